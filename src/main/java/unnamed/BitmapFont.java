package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Even though much of the interface is similar, this is not a Java ME font class - the glyphs come from a resource
 * file, and colors are handled by making one color transparent.
 * <p/>
 * The font file format specifications are as follows:
 * <p/>
 * [no magic number]
 * [number of characters] integer
 * [printable character][character width] char, byte pairs times number of characters
 * [length of PNG data] integer
 * [PNG data]
 * <p/>
 * The PNG data represents ALL the characters in the font, side by side, in the above order
 * <p/>
 * After that, it is a very simple matter of starting at left, and pulling out subimages that are the width of each
 * character, as defined by the file.
 */
public final class BitmapFont
{
    /**
     * These are static, so they are shared with whichever instance load created last. totalWidth
     * holds the width of the last composed text.
     */
    public static boolean renderFailed = false;
    public static int totalWidth, fontHeight;

    private char[] glyphChars;
    private byte[] glyphWidths;
    private Image[] glyphImages;

    private static BitmapFont instance = null;

    // cache of the last rendered text and its image
    private String lastText = null;
    private Image lastImage;

    private BitmapFont()
    {
    }

    /**
     * The shared instance is replaced before anything is read, so getInstance returns the new font
     * even if reading then throws.
     */
    public static void load(String fontPath) throws IOException
    {
        instance = new BitmapFont();

        Image sheet = null;
        int sheetLength;
        InputStream data = instance.getClass().getResourceAsStream(fontPath);

        DataInputStream stream = new DataInputStream(data);

        // This count sizes the three parallel glyph arrays; entry i in each describes the same
        // character.
        sheetLength = stream.readInt();
        instance.glyphChars = new char[sheetLength];
        instance.glyphImages = new Image[sheetLength];
        instance.glyphWidths = new byte[sheetLength];

        for (int i = 0; i < sheetLength; i++)
        {
            instance.glyphChars[i] = stream.readChar();
            instance.glyphWidths[i] = stream.readByte();
        }

        final byte[] pngData;

        // sheetLength is reused here as the byte length of the PNG data that follows the width
        // table.
        pngData = new byte[sheetLength = stream.readInt()];
        stream.readFully(pngData, 0, sheetLength);
        stream.close();

        // Glyphs are cut left to right in file order. For example, widths 5 and 7 put the second
        // glyph at sheet x = 5.
        if ((sheet = Image.createImage(pngData, 0, sheetLength)) != null)
        {
            fontHeight = sheet.getHeight();
            int offset = 0;

            for (int i = 0; i < instance.glyphChars.length; i++)
            {
                instance.glyphImages[i] = Image.createImage(instance.glyphWidths[i], fontHeight);
                final Graphics imageGraphics = instance.glyphImages[i].getGraphics();
                // The clip stops the rest of the sheet from spilling into this glyph's image.
                imageGraphics.setClip(0, 0, instance.glyphWidths[i], fontHeight);

                // shift the sheet image to the left and draw each subimage
                imageGraphics.drawImage(sheet, -offset, 0, Graphics.TOP | Graphics.LEFT);
                offset += instance.glyphWidths[i];
            }
        }
    }

    public static BitmapFont getInstance()
    {
        return instance;
    }

    /**
     * Returns the cached image when t matches the last text. Characters with no glyph are skipped
     * and add no width.
     */
    private Image renderText(String t)
    {
        // Reset on every call, so callers see only this call's outcome.
        renderFailed = false;

        if (t.equals(lastText)) // we don't need to render the image again, so don't
        {
            return lastImage;
        }
        else
        {
            totalWidth = 0;

            final int[] indices = new int[t.length()];

            for (int i = 0; i < indices.length; i++)
            {
                indices[i] = indexOfGlyph(t.charAt(i));

                if (indices[i] != -1)
                {
                    totalWidth += glyphWidths[indices[i]];
                }
            }

            final Image buffer;

            try
            {
                // When no character matches, totalWidth is 0; a zero-size image is rejected, so
                // this reports failure as null.
                buffer = Image.createImage(totalWidth, fontHeight);
            }
            catch (IllegalArgumentException e)
            {
                renderFailed = true;
                return null;
            }

            final int width = buffer.getWidth();
            int x = 0;

            final Graphics g = buffer.getGraphics();

            for (int index = 0; index < indices.length; index++)
            {
                final int glyphIndex = indices[index];

                if (glyphIndex != -1)
                {
                    // Clip to this glyph's cell, then restore the full clip for the next one.
                    g.setClip(x, 0, glyphWidths[glyphIndex], fontHeight);
                    g.drawImage(glyphImages[glyphIndex], x, 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, width, fontHeight);
                    x += glyphWidths[glyphIndex];
                }
            }

            lastText = t;

            try
            {
                // The immutable copy is what gets cached and returned, not the drawing buffer.
                lastImage = Image.createImage(buffer);
            }
            catch (IllegalArgumentException e)
            {
                renderFailed = true;
                return null;
            }

            return lastImage;
        }
    }

    private Image renderTransparent(String text, int transparentColor)
    {
        renderText(text);

        if (renderFailed)
        {
            return null;
        }
        else
        {
            // The processed image is written back into lastImage, so a later call with the same
            // text starts from this image.
            return lastImage = makeColorTransparent(lastImage, transparentColor);
        }
    }

    /**
     * White (0xffffff) pixels become transparent. Nothing is drawn when rendering set renderFailed.
     */
    public final void drawText(Graphics g, String text, int x, int y)
    {
        final Image image = renderTransparent(text, 0xffffff);

        if (renderFailed)
        {
            return;
        }
        else
        {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Linear search that returns the first matching index, or -1 when the font has no glyph for c.
     */
    private int indexOfGlyph(char c)
    {
        int index = 0;
        boolean found = false;

        loop:
        while (!found && index < glyphChars.length)
        {
            if (glyphChars[index] == c)
            {
                found = true;
                continue loop;
            }

            index++;
        }

        if (!found)
        {
            index = -1;
        }

        return index;
    }

    /**
     * Every pixel becomes fully opaque except exact RGB matches of color, which become fully
     * transparent. Any alpha the source had is discarded.
     */
    private static Image makeColorTransparent(Image image, int color)
    {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] imageData = new int[width * height];

        image.getRGB(imageData, 0, width, 0, 0, width, height);

        for (int i = 0; i < imageData.length; ++i)
        {
            int alpha = 0xff;
            final int rgbColor = imageData[i] & 0xffffff;

            if (color == rgbColor)
            {
                alpha = 0x00;
            }

            // rgbColor has no alpha bits, so adding the shifted alpha equals OR-ing it in.
            imageData[i] = rgbColor + (alpha << 24);
        }

        return Image.createRGBImage(imageData, width, height, true);
    }
}
