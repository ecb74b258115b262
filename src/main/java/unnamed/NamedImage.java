/*
 * Pairs an image with a name; both fields are public and can be reassigned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NamedImage
{
	public String name;
	public Image image;
	public NamedImage() { }
	public NamedImage(String name, Image image) {
		this.name = name;
		this.image = image;
	}
}
