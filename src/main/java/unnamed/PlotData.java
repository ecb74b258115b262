/*
 * Plots a surface z = f(x, y) for the current input on a full-screen canvas. On its first paint it
 * samples the parsed expression over a square grid and flattens the samples into (x, y, z) points.
 * It then fits the axis ranges to those points, projects the bounding box through static azimuth
 * and elevation angles and a zoom factor, and draws axes, mesh lines and filled quads. Ranges,
 * bounds, box corners and their screen positions are shared fields: each paint refreshes them in
 * that order before drawing. keyPressed changes the angles, the zoom or the help flag and requests
 * a repaint; static methods also draw a help page and a key-mapping splash with a bitmap font.
 */
package unnamed;

import ValdaLin.TextInputMIDlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlotData extends Canvas
{
	public TextInputMIDlet midlet;
	public Hashtable variables;
	public static double DefaultMargin = 0.15;
	/**
	 * Fraction of the screen width and height left blank on each side; computeScreenPoints maps
	 * the unit square into the remaining 1 - 2*margin, so 0.15 uses the middle 70%.
	 */
	public double margin = DefaultMargin;
	/**
	 * Optional per-axis offsets, in fractions of each axis edge, that both projections add after
	 * the axis terms; null means no offset.
	 */
	public double[] shift;
	/**
	 * Optional pixel offset that both projections add last.
	 */
	public int[] screenShift;
	public int axisFontSize;
	/**
	 * Static, so angles set through keyPressed carry over to every PlotData instance.
	 */
	public static double azimuth = Math.PI / 4;
	public static double elevation = Math.PI / 4;
	public double[] xGrid, yGrid;
	/**
	 * Rows follow yGrid and columns follow xGrid, so zValues[j][i] is the height at (xGrid[i],
	 * yGrid[j]); evaluation replaces this array with one sized from the grids.
	 */
	public double[][] zValues;
	/**
	 * Set until the first paint has sampled the expression; later paints reuse the same points.
	 */
	public boolean needsInit = true;
	public boolean showMesh = true;
	public boolean showSurface = true;
	public boolean showHelp = false;
	public int gridSize = 20;
	public int pointIndex;
	
	/**
	 * The grids hold gridSize + 1 samples each, so the default 20 gives 21 points per axis. The
	 * canvas makes itself current and stores its size in the static screenSize, which
	 * computeScreenPoints uses.
	 */
	public PlotData (TextInputMIDlet _midlet)
	{
		super();
		xGrid = new double[gridSize + 1];
		yGrid = new double[gridSize + 1];
		zValues = new double[gridSize][gridSize];
		variables = new Hashtable();
		this.midlet = _midlet;
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
		screenSize[0] = getWidth();
		screenSize[1] = getHeight();
	}
	
	public final void refresh()
	{
		repaint();
	}

	/**
	 * setData must run first, because labelAxes sizes the axis array from the dimension it sets.
	 */
	private void setupAxes(final Graphics g, double[] min, double[] max, String[] scales, String[] names)
	{
		setData(min, max, scales);
		labelAxes(g, names);
	}

	/**
	 * Projection is recomputed before the axes are rebuilt so the AxisBuilders see the new
	 * screenCorners.
	 */
	private void updateView(final Graphics g)
	{
		updateProjection();
		rebuildAxes(g);
	}

	private void updateProjection()
	{
		computeScreenPoints();
	}

	/**
	 * With plotCount 1 the ranges are refitted to the points on every paint; otherwise they only
	 * grow, since extendRanges never shrinks them.
	 */
	private int autoScale(final Graphics g)
	{
		if (plotCount == 1)
		{
			fitToPoints(g);
		}
		else
		{
			extendToPoints(g);
		}
		return plotCount - 1;
	}
	
	public boolean painting = false;
	/**
	 * The help screen replaces the plot entirely, and the painting flag makes any paint that
	 * starts while it is set return at once.
	 */
	public final void paint(final Graphics g) 
	{
		if(showHelp)
		{
			drawHelpScreen(g);
			return;
		}
		if(painting)
		{
			return;
		}
		clear(g);
		// Sampling runs only once, after the hourglass has been drawn; needsInit is cleared first
		// so later paints skip it.
		if(needsInit) 
		{
			painting = true;
			showHourglass(g);
			needsInit = false;
			painting = false;
			evaluatePoints(g);
		}
		// Ranges, projection and axes are recomputed from the current angles and zoom before any
		// drawing, so the draw calls below rely on fresh screenCorners.
		autoScale(g);
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		drawAxes(g);
		drawSurface(g);
		drawCorners(g);
	}

	/**
	 * The back icon goes at the bottom right and the help icon at the bottom left, except on the
	 * help screen; errors while drawing either image are ignored.
	 */
	private void drawCorners(final Graphics g)
	{
		try
		{
			g.drawImage(TextInputMIDlet.BackToScreen,
						getWidth()-TextInputMIDlet.BackToScreen.getWidth(),
						getHeight()-TextInputMIDlet.BackToScreen.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			if(!showHelp)
			{
				g.drawImage(TextInputMIDlet.Help,
						0,
						getHeight()-TextInputMIDlet.Help.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * The smaller of each bound pair becomes the start, so reversed bounds give the same grid;
	 * bounds 5 and -5 with gridSize 20 give step 0.5 and xGrid -5, -4.5, ..., 5.
	 */
	private void evaluatePoints(final Graphics g)
	{
		double step;
		double start;
		if (Layout.plotBounds[0] < Layout.plotBounds[1])
		{
			step = (Layout.plotBounds[1] - Layout.plotBounds[0]) / gridSize;
			start = Layout.plotBounds[0];
		}
		else
		{
			step = (Layout.plotBounds[0] - Layout.plotBounds[1]) / gridSize;
			start = Layout.plotBounds[1];
		}
		pointIndex = 0;
		xGrid[pointIndex] = start;
		pointIndex++;
		xGrid[pointIndex] = start;
		pointIndex++;
		xGrid[pointIndex] = start;
		pointIndex++;
		xGrid[pointIndex] = start;
		pointIndex++;
		xGrid[pointIndex] = start;
		pointIndex++;
		xGrid[pointIndex] = start;
		// Each entry adds one step to the one before, so entry gridSize lands on the upper bound
		// up to rounding.
		for (pointIndex = 1; pointIndex <= gridSize; pointIndex++)
		{
			xGrid[pointIndex] = xGrid[pointIndex-1] + step;
		}

		if (Layout.plotBounds[2] < Layout.plotBounds[3])
		{
			step = (Layout.plotBounds[3] - Layout.plotBounds[2]) / gridSize;
			start = Layout.plotBounds[2];
		}
		else
		{
			step = (Layout.plotBounds[2] - Layout.plotBounds[3]) / gridSize;
			start = Layout.plotBounds[3];
		}
		pointIndex = 0;
		yGrid[pointIndex] = start;
		pointIndex++;
		yGrid[pointIndex] = start;
		pointIndex++;
		yGrid[pointIndex] = start;
		pointIndex++;
		yGrid[pointIndex] = start;
		pointIndex++;
		yGrid[pointIndex] = start;
		pointIndex++;
		yGrid[pointIndex] = start;
		for (pointIndex = 1; pointIndex <= gridSize; pointIndex++)
		{
			yGrid[pointIndex] = yGrid[pointIndex-1] + step;
		}
		
		// setupAxes must come before the final setData because it builds the AxisBuilder array
		// from placeholder 0..10 ranges; the second setData then applies the real column extremes
		// of the points.
		zValues = evaluateGrid(g, xGrid, yGrid);
		buildPoints();
		setupAxes(g, new double[] {0.0, 0.0, 0.0}, new double[] {10.0, 10.0, 10.0},
				new String[] {"lin", "lin", "lin"}, new String[] {"x", "y", "z"});
		setData(ColumnExtremes.columnMin(points), ColumnExtremes.columnMax(points), defaultScaleTypes);
	}
	
	public static double answer;

	/**
	 * The expression text starts at the first tab in Layout.assignSource; with no tab, charAt runs
	 * past the end and throws. A new Parser is built on every call, so each grid point parses the
	 * input again.
	 */
	private void evaluateExpression()
	{
		int start;
		// locate the tab separator of the current input
		for (start = 0; Layout.assignSource.charAt(start) != '\t'; start++)
		{
		}
		Parser parser = new Parser(Layout.assignSource, start, 0);
		Expression expression = parser.parse(midlet);
		answer = expression.evaluate(variables);
		double value;
		// A NaN left in parser.lastNaN overrides a numeric result, so that point evaluates to NaN.
		if (!Double.isNaN(answer) && Double.isNaN(value = parser.lastNaN))
		{
			answer = value;
		}
	}

	/**
	 * The result comes back through the static answer, so the header and coordinates must be set
	 * before evaluation.
	 */
	private double getz(final Graphics gr, final double x, final double y)
	{
		PageCanvas.header = Layout.currentInput;
		Layout.setCoordinates(x, y);
		evaluateExpression();
		return answer;
	}
	
	/**
	 * Visits every (x, y) pair: 21 by 21 samples make 441 calls to getz.
	 */
	private double[][] evaluateGrid(final Graphics g, final double[] xs, final double[] ys)
	{
		double[][] values = new double[ys.length][xs.length];
		for (int i=0; i<xs.length; ++i)
		{
			for (int j=0; j<ys.length; ++j)
			{
				values[j][i] = getz(g, xs[i], ys[j]);
			}
		}
		return values;
	}

	public int[][] screenCorners;
	private double[][] points;

	/**
	 * Flattens the grid into (x, y, z) rows for ColumnExtremes; sample (i, j) goes to index i + j
	 * * xGrid.length, so with 21 columns (3, 2) lands at 45.
	 */
	private void buildPoints()
	{
		points = new double[xGrid.length * yGrid.length][3];
		for (int i=0; i<xGrid.length; ++i)
		{
			for (int j=0; j<yGrid.length; ++j)
			{
				points[i+j*xGrid.length][0] = xGrid[i];
				points[i+j*xGrid.length][1] = yGrid[j];
				points[i+j*xGrid.length][2] = zValues[j][i];
			}
		}
	}

	/**
	 * Joins consecutive points with n - 1 segments and leaves the shape open; fewer than two
	 * points draw nothing.
	 */
	private static void drawPolyline(final Graphics g, final int[] px, final int[] py, final int color)
	{
		int segmentCount = px.length-1;
		
		g.setColor(color);
		for (int i=0;i<segmentCount; ++i)
		{
			g.drawLine(px[i], py[i], px[i+1], py[i+1]);
		}
	}
	
	// Fills a polygon by clipping triangles off its leftmost vertex; a vertex lying
	// inside such a triangle splits the polygon in two parts instead.
	private static void fillPolygon(final Graphics g, int[] px, int[] py)
	{
		// Each pass either removes one ear vertex or hands two smaller pieces to recursive calls
		// and stops.
		while (px.length > 2)
		{
			int vertex = PolygonUtil.leftmostIndex(px);
			int next = (vertex + 1) % px.length;
			// Neighbours wrap around: for vertex 0 the previous vertex is the last one.
			int previous = (vertex <= 0 ? px.length : vertex) - 1;
			int leftmostInside = -1;
			boolean insideFound = false;
			// A triangle has no other vertex to test, so it is filled directly.
			if (px.length > 3)
			{
				for (int i=0; i<px.length; ++i)
				{
					// Of the vertices outside the ear that lie inside its triangle, the leftmost
					// one is kept as the split target.
					if (i != vertex && i != next && i != previous
						&& PolygonUtil.isInsideTriangle(px[i],py[i], px[vertex],py[vertex], px[next],py[next],
							px[previous],py[previous])
						&& (!insideFound || px[i] < px[leftmostInside]))
					{
						leftmostInside = i;
						insideFound = true;
					}
				}
			}
			
			if (!insideFound)
			{
				// The fill uses the colour already set on g; drawSurface sets surfaceColor before
				// filling.
				g.fillTriangle(px[vertex],py[vertex], px[next],py[next], px[previous],py[previous]);
				int[][] n = PolygonUtil.removeVertex(px,py, vertex);
				px = n[0];
				py = n[1];
				continue;
			}
			// Splits along the diagonal from the leftmost vertex to the inner vertex and fills
			// each half separately.
			int[][][] n = PolygonUtil.split(px,py, vertex,leftmostInside);
			int[][] q = n[0];
			int[][] r = n[1];
			fillPolygon(g, q[0], q[1]);
			fillPolygon(g, r[0], r[1]);
			break;
		}
	} 

	/**
	 * Draws the hourglass centred horizontally with its top at mid-height, then serviceRepaints
	 * waits for pending repaints so the image shows before the slow sampling starts.
	 */
	private void showHourglass(final Graphics g)
	{
		try
		{
			g.drawImage(TextInputMIDlet.hourglass,(getWidth()-TextInputMIDlet.hourglass.getWidth())/2,
						getHeight()/2,
						Graphics.LEFT | Graphics.TOP);
		}
		catch(Exception e)
		{
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Puts the text's top-left corner at the projected data position and switches g to a small
	 * bold system font, which stays set for later drawing.
	 */
	public final void drawLabel(final Graphics g, final String s, final double[] pos)
	{
		int[] point = projectScaled(pos);
		Font font = g.getFont();
		int x = point[0];
		int y = point[1];
		font.stringWidth(s);
		font.getHeight();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * pos is given in fractions of each axis edge, not data values. align moves the text left by
	 * its horizontal fraction of the width and by its vertical fraction of the height, less 5
	 * pixels; horizontal 0.5 on a 30-pixel string puts left at x - 15.
	 */
	public final void drawAlignedLabel(final Alignment align, final Graphics g, final String s, final double[] pos)
	{
		int[] point = projectLinear(pos);
		Font font = g.getFont();
		int x = point[0];
		int y = point[1];
		double width = font.stringWidth(s);
		double height = font.getHeight();
		int left = x - (int) (width * align.horizontal);
		int top = y + ((int) (height * align.vertical) - 5);
		g.setColor(0);
		g.drawString(s, left, top, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The mesh draws each x column along y and each y row along x, 420 segments each way for 21
	 * points per axis; the surface then fills 400 cell quads after it.
	 */
	private void drawSurface(final Graphics g)
	{
		if (showMesh)
		{
			for (int i = 0; i < xGrid.length; i++)
			{
				for (int j = 0; j < yGrid.length - 1; j++)
				{
					drawLine(g, new double[] {xGrid[i], yGrid[j], zValues[j][i]},
							new double[] {xGrid[i], yGrid[j + 1], zValues[j + 1][i]}, meshColor);
				}
			}
			for (int i = 0; i < yGrid.length; i++)
			{
				for (int j = 0; j < xGrid.length - 1; j++)
				{
					drawLine(g, new double[] {xGrid[j], yGrid[i], zValues[i][j]},
							new double[] {xGrid[j + 1], yGrid[i], zValues[i][j + 1]}, meshColor);
				}
			}
		}
		if (showSurface)
		{
			g.setColor(surfaceColor);
			for (int i = 0; i < yGrid.length - 1; i++)
			{
				for (int j = 0; j < xGrid.length - 1; j++)
				{
					// Corners go round the cell in order (j, i), (j+1, i), (j+1, i+1), (j, i+1),
					// so their projections form a closed outline for fillPolygon.
					fillQuad(g, new double[] {xGrid[j], yGrid[i], zValues[i][j]},
							new double[] {xGrid[j + 1], yGrid[i], zValues[i][j + 1]},
							new double[] {xGrid[j + 1], yGrid[i + 1], zValues[i + 1][j + 1]},
							new double[] {xGrid[j], yGrid[i + 1], zValues[i + 1][j]});
				}
			}
		}
	}

	/**
	 * Projects the four data points and fills them as one polygon in g's current colour.
	 */
	private void fillQuad(final Graphics g, final double[] p1, final double[] p2, final double[] p3, final double[] p4)
	{
		int[][] point = new int[4][2];
		point[0] = projectScaled(p1);
		point[1] = projectScaled(p2);
		point[2] = projectScaled(p3);
		point[3] = projectScaled(p4);
		int[] x = new int[point.length];
		for (int i=0; i<point.length; ++i)
			x[i] = point[i][0];
		int[] y = new int[point.length];
		for (int i=0; i<point.length; ++i)
			y[i] = point[i][1];
		fillPolygon(g, x, y);
	}

	/**
	 * Projects both ends with axis scaling and draws a single segment.
	 */
	public final void drawLine(final Graphics g, final double[] start, final double[] end, final int color)
	{
		int[][] point = new int[2][];
		g.setColor(color);
		point[0] = projectScaled(start);
		point[1] = projectScaled(end);
		drawLineStrip(g, point, color);
	}

	private static void drawLineStrip(final Graphics g, final int point[][], int color)
	{
		g.setColor(color);
		int[] x = new int[point.length];
		for (int i=0; i<point.length; ++i)
			x[i] = point[i][0];
		int[] y = new int[point.length];
		for (int i=0; i<point.length; ++i)
			y[i] = point[i][1];
		drawPolyline(g, x, y, color);
	}
	

	public int dimension = 3;

	public double axisTickSpacing[];

	public String[] defaultScaleTypes = {"lin", "lin", "lin"};
	public int surfaceColor = 0x00FF0000;
	public int meshColor = 0x00EEDDFF;
	/**
	 * Number of point sets the ranges cover; with 1, autoScale refits on every paint.
	 */
	public int plotCount = 1;
	
	/**
	 * plotCount above zero fits the ranges to the points; otherwise each axis gets a default range
	 * of 0..1 for "lin" or 1..10 for "log".
	 */
	private void fitToPoints(final Graphics g)
	{
		double[] myMin, myMax;
		if (plotCount > 0)
		{
			myMin = ColumnExtremes.columnMin(points);
			myMax = ColumnExtremes.columnMax(points); 
		}
		else
		{
			myMin = new double[dimension];
			myMax = new double[dimension];
			for (int i=0; i<dimension; ++i)
			{
				if (getScaleType(i).equalsIgnoreCase("lin"))
				{
					myMin[i] = 0;
					myMax[i] = 1;
				}
				else if (getScaleType(i).equalsIgnoreCase("log"))
				{
					myMin[i] = 1;
					myMax[i] = 10;
				}
			}
		}
		updateRanges(myMin, myMax);
		// Runs only when plotCount exceeds 1.
		for (int i=1; i<plotCount; ++i)
		{
			extendRanges(ColumnExtremes.columnMin(points));
			extendRanges(ColumnExtremes.columnMax(points));
		}
		updateView(g);
	}

	/**
	 * Widens the current ranges just enough to hold the points' extremes, then recomputes the
	 * view.
	 */
	private void extendToPoints(final Graphics g)
	{
		extendRanges(ColumnExtremes.columnMin(points));
		extendRanges(ColumnExtremes.columnMax(points));
		updateView(g);
	}

	public double[][] cornerPoints;
	public double[] minBounds, maxBounds;
	public String[] scaleType;
	public static int[] screenSize = new int[2];

	/**
	 * Maps each of the dimension + 1 box corners into pixels inside the margins and flips y,
	 * because screen y grows downward. With margin 0.15 on a 240-pixel width, unit x 0.5 gives 240
	 * * (0.15 + 0.7 * 0.5) = 120.
	 */
	private void computeScreenPoints()
	{
		double[] temp;
		screenCorners = new int[cornerPoints.length][2];
		for (int i = 0; i < dimension+1; ++i)
		{
			temp = rotateToUnitCube(cornerPoints[i]);
			screenCorners[i][0] = (int)(screenSize[0] *
				  (margin + (1-2*margin ) * temp[0]));
			screenCorners[i][1] = (int)(screenSize[1] - screenSize[1] *
				  (margin + (1-2*margin) * (temp[1])));
		}
	}

	/**
	 * Starts at corner 0's pixel position and moves along each axis's screen edge by the fraction
	 * of the way from its minimum to its maximum: on a lin axis 0..10, the value 5 moves halfway.
	 * Log axes measure that fraction in ln, and other scale types add nothing. screenCorners must
	 * already be filled by computeScreenPoints.
	 */
	private int[] projectScaled(final double[] pos)
	{
		double position[] = new double[2];
		position[0] = screenCorners[0][0];
		position[1] = screenCorners[0][1];
		for (int i = 0; i < dimension; ++i)
		{
			if (scaleType[i].equalsIgnoreCase("log"))
			{
				position[0] += (MathUtil.ln(pos[i]) - MathUtil.ln(cornerPoints[0][i]))
					 / (MathUtil.ln(cornerPoints[i+1][i]) -
						MathUtil.ln(cornerPoints[0][i]))
					 * (screenCorners[i+1][0] - screenCorners[0][0]);
				position[1] += (MathUtil.ln(pos[i]) - MathUtil.ln(cornerPoints[0][i]))
					 / (MathUtil.ln(cornerPoints[i+1][i]) -
						MathUtil.ln(cornerPoints[0][i]))
					 * (screenCorners[i+1][1] - screenCorners[0][1]);
			}
			else if (scaleType[i].equalsIgnoreCase("lin"))
			{
				position[0] += (pos[i] - cornerPoints[0][i])
					 / (cornerPoints[i+1][i] - cornerPoints[0][i]) 
					 * (screenCorners[i+1][0] - screenCorners[0][0]);
				position[1] += (pos[i] - cornerPoints[0][i])
					 / (cornerPoints[i+1][i] - cornerPoints[0][i]) 
					 * (screenCorners[i+1][1] - screenCorners[0][1]);
			}
		}

		// shift counts in axis fractions and screenShift in pixels; the sum is truncated to int.
		if (shift != null)
		{
			for (int i = 0; i < dimension; ++i)
			{
				position[0] += shift[i] * (screenCorners[i+1][0] - screenCorners[0][0]);
				position[1] += shift[i] * (screenCorners[i+1][1] - screenCorners[0][1]);
			}
		}

		if (screenShift != null)
		{
			position[0] += screenShift[0];
			position[1] += screenShift[1];
		}

		return new int[] {(int) position[0], (int) position[1]};
	}

	/**
	 * Same steps as projectScaled, but pos is already a fraction of each axis, so no scale type is
	 * consulted.
	 */
	private int[] projectLinear(final double[] pos)
	{
		double position[] = new double[2];
		position[0] = screenCorners[0][0];
		position[1] = screenCorners[0][1];
		for (int i = 0; i < dimension; ++i)
		{
				position[0] += pos[i] * (screenCorners[i+1][0] - screenCorners[0][0]);
				position[1] += pos[i] * (screenCorners[i+1][1] - screenCorners[0][1]);
		}

		if (shift != null)
		{
			for (int i = 0; i < dimension; ++i)
			{
				position[0] += shift[i] * (screenCorners[i+1][0] - screenCorners[0][0]);
				position[1] += shift[i] * (screenCorners[i+1][1] - screenCorners[0][1]);
			}
		}

		if (screenShift != null)
		{
			position[0] += screenShift[0];
			position[1] += screenShift[1];
		}

		return new int[] {(int) position[0], (int) position[1]};
	}

	// Rotates a point of the bounding box by azimuth and elevation into unit screen coordinates.
	private double[] rotateToUnitCube(double[] point)
	{
		// Each coordinate is centred on the box and divided by its range, giving -0.5..0.5;
		// setBounds keeps each range nonzero. Dividing by zoom means a larger zoom draws the box
		// smaller. With azimuth PI/4, a point at -0.5 in both x and y lands at unit x 0.5.
		double[] unit = new double[2];
		unit[0] = 0.5 + (( Math.cos(azimuth)
					* ((point[1] - ((maxBounds[1] + minBounds[1]) / 2)) / (maxBounds[1] - minBounds[1]))
					- Math.sin(azimuth)
					* ((point[0] - ((maxBounds[0] + minBounds[0]) / 2)) / (maxBounds[0] - minBounds[0])))
					/ zoom);
		unit[1] = 0.5 + (( Math.cos(elevation)
					* ((point[2] - ((maxBounds[2] + minBounds[2]) / 2)) / (maxBounds[2] - minBounds[2]))
					- Math.sin(elevation) * Math.cos(azimuth)
					* ((point[0] - ((maxBounds[0] + minBounds[0]) / 2)) / (maxBounds[0] - minBounds[0]))
					- Math.sin(elevation) * Math.sin(azimuth)
					* ((point[1] - ((maxBounds[1] + minBounds[1]) / 2)) / (maxBounds[1] - minBounds[1])))
					/ zoom);

		return unit;
	}

	/**
	 * allocateArrays replaces valMin and valMax with fresh zero arrays, so the given values reach
	 * them only through updateRanges; the corners are rebuilt last from the new bounds. scaleTypes
	 * is kept by reference.
	 */
	private void setData(double[] minValue, double[] maxValue, String[] scaleTypes)
	{
		valMin = minValue;
		valMax = maxValue;
		dimension = valMin.length;
		scaleType = scaleTypes;
		allocateArrays(valMin.length);
		updateRanges(minValue, maxValue);
		buildCorners();
	}

	private void allocateArrays(int size)
	{
		axisTickSpacing = new double[size];
		minBounds = new double[size];
		maxBounds = new double[size];
		valMin = new double[size];
		valMax = new double[size];
	}

	public double zoom = 1.2;
	public double maxZoom = 1.4;
	public double minZoom = 0.8;

	/**
	 * Row 0 holds every minimum, and row i is the same point with axis i-1 at its maximum, so row
	 * 2 is (minX, maxY, minZ): the box origin and the far end of each edge leaving it. Rows are
	 * 100 wide, but only the first minBounds.length entries are set.
	 */
	private void buildCorners()
	{
		cornerPoints = new double[dimension + 1][100];
		for (int i = 0; i < cornerPoints.length; ++i)
		{
			for (int k = 0; k < minBounds.length; ++k)
			{
				cornerPoints[i][k] = minBounds[k];
			}
			if (i > 0) cornerPoints[i][i - 1] = maxBounds[i - 1];
		}
	}

	/**
	 * Picks the largest power of ten not above the range: a range of 37 gives 10 and 0.5 gives
	 * 0.1, while an empty or negative range gives 1.
	 */
	private void computeTickSpacing(int i, double valMin, double valMax)
	{
		if (valMax - valMin > 0)
			axisTickSpacing[i] = MathUtil.power(10, Math.floor(MathUtil.ln(valMax - valMin) / MathUtil.ln(10)));
		else
			axisTickSpacing[i] = 1;
	}

	public final String getScaleType(int i)
	{
		return scaleType[i];
	}

	/**
	 * Log axes need a positive minimum. Equal bounds widen to max - 1..max, so 3..3 becomes 2..3
	 * and later divisions by the range never meet zero; a minimum above the maximum throws.
	 */
	private void setBounds(int i, double min, double max)
	{
		if (min <= 0 && scaleType[i].equalsIgnoreCase("log"))
		{
			throw new IllegalArgumentException(
				 new StringBuffer().append("Error while bounding dimension ")
						.append(i + 1)
						.append(" : bounds [")
						.append(min)
						.append(",")
						.append(max)
						.append("] are incompatible with Logarithm scale.").toString());
		}
		else
		if (min == max)
		{
			min = max - 1;
		}
		if (min > max) 
		{
			throw new IllegalArgumentException(
				 new StringBuffer().append("Error while bounding dimension ")
										.append(i + 1)
										.append(" : min ")
										.append(min)
										.append(" must be < to max ")
										.append(max).toString());
		}
		minBounds[i] = min;
		maxBounds[i] = max;
		buildCorners();
	}

	/**
	 * Leaves the colour set to blue for whatever draws next.
	 */
	private void clear(final Graphics g)
	{
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x000000FF);
	}

	public double[] valMin, valMax;

	/**
	 * Rounds the data range outward: lin axes go to multiples of the tick spacing, so -3.2..7.9
	 * with spacing 10 becomes -10..10, and log axes go to powers of ten, so 3..250 becomes
	 * 1..1000. Other scale types keep their previous bounds.
	 */
	private void adjustBounds(int i)
	{
		computeTickSpacing(i, valMin[i], valMax[i]);
		if (scaleType[i].equalsIgnoreCase("log"))
		{
			setBounds(i, MathUtil.power(10,
								  Math.floor(MathUtil.ln(valMin[i]) / MathUtil.ln(10))),
						   MathUtil.power(10,
								  Math.ceil(MathUtil.ln(valMax[i]) / MathUtil.ln(10))));
		}
		else if (scaleType[i].equalsIgnoreCase("lin"))
		{
			setBounds(i, axisTickSpacing[i] * Math.floor(valMin[i] / axisTickSpacing[i]),
						axisTickSpacing[i] * Math.ceil(valMax[i] / axisTickSpacing[i]));
		}
		else
		{
			return;
		}
	}

	/**
	 * min.length decides how many axes are updated, so it must not exceed the arrays
	 * allocateArrays made.
	 */
	private void updateRanges(double[] min, double[] max)
	{
		for (int i = 0; i < min.length; i++)
		{
			valMin[i] = min[i];
			valMax[i] = max[i];
			adjustBounds(i);
		}
	}

	/**
	 * Only widens: each axis keeps the smaller minimum and the larger maximum, then its bounds are
	 * rounded again.
	 */
	private void extendRanges(double[] values)
	{
		for (int i = 0; i < minBounds.length; i++)
		{
			if (values[i] < valMin[i])
			{
				valMin[i] = values[i];
			}
		}
		for (int i = 0; i < maxBounds.length; i++)
		{
			if (values[i] > valMax[i])
			{
				valMax[i] = values[i];
			}
		}

		updateRanges(valMin, valMax);
	}

	public AxisBuilder[] axes;
	public static int DefaultAxisFontSize = 255;

	private void labelAxes(Graphics g, String[] names)
	{
		labelAxes(g, DefaultAxisFontSize, names);
	}

	/**
	 * Throws unless there is one name per axis; the new AxisBuilder array replaces any earlier
	 * one.
	 */
	private void labelAxes(Graphics g, int fontSize, String[] names)
	{
		if (names.length != dimension)
		{
			throw new IllegalArgumentException("String array of axes names must have " + dimension +  " elements.");
		}

		axisFontSize = fontSize;
		axes = new AxisBuilder[dimension];
		for (int i = 0; i < dimension; i++)
		{
			axes[i] = new AxisBuilder(g, this, names[i], axisFontSize, i);
		}
	}

	/**
	 * Lays out the six control icons in rows 2 to 7, one font height apart, with each label 4
	 * pixels right of its icon; any error stops the page silently.
	 */
	private static void drawHelpPage(final BitmapFont f, final Graphics g)
	{
		try
		{
			g.drawImage(TextInputMIDlet.RP, 0, 2*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawImage(TextInputMIDlet.RM, 0, 3*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawImage(TextInputMIDlet.RL, 0, 4*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawImage(TextInputMIDlet.RR, 0, 5*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawImage(TextInputMIDlet.RUP, 0, 6*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawImage(TextInputMIDlet.RDOWN, 0, 7*BitmapFont.fontHeight, Graphics.LEFT | Graphics.TOP);

			f.drawText(g, "Help", 0, 0);
			f.drawText(g, "Resize(+)", TextInputMIDlet.RP.getWidth()+4, 2*BitmapFont.fontHeight);
			f.drawText(g, "Resize(-)", TextInputMIDlet.RM.getWidth()+4, 3*BitmapFont.fontHeight);
			f.drawText(g, "Rotate left", TextInputMIDlet.RL.getWidth()+4, 4*BitmapFont.fontHeight);
			f.drawText(g, "Rotate right", TextInputMIDlet.RR.getWidth()+4, 5*BitmapFont.fontHeight);
			f.drawText(g, "Rotate up", TextInputMIDlet.RUP.getWidth()+4, 6*BitmapFont.fontHeight);
			f.drawText(g, "Rotate down", TextInputMIDlet.RDOWN.getWidth()+4, 7*BitmapFont.fontHeight);
			
		}
		catch(Exception e)
		{
		}
	}
		
	public boolean axesDrawingNeeded = true;

	/**
	 * Needs labelAxes to have created the axes, after which each AxisBuilder draws itself.
	 */
	private void drawAxes(final Graphics g)
	{
		if (!axesDrawingNeeded)
		{
			return;
		}
		for (int i = 0; i < axes.length; i++)
		{
			axes[i].drawAll(this, g);
		}
	}
	
	/**
	 * Loads the bitmap font on every call; if that throws IOException, only a plain Help title is
	 * drawn with the system font.
	 */
	private static void drawHelp(final Graphics g)
	{
		boolean fontMissing = false;
		try 
		{
			BitmapFont.load("/Images/mediumeight.bin");
		} 
		catch (IOException e) 
		{
			fontMissing  = true;
		}
		BitmapFont f = BitmapFont.getInstance();
		if(!fontMissing)
		{
			drawHelpPage(f,g);
		}
		else
		{
			g.setColor(0);
			g.drawString("Help", 0, 0,
						  Graphics.LEFT | Graphics.TOP);
		}

	}

	private void rebuildAxes(final Graphics g)
	{
		for (int i = 0; i < axes.length; i++)
		{
			axes[i].rebuild(g, this);
		}
	}


	/**
	 * Arrow keys turn azimuth or elevation by PI/16. Star and pound step zoom by 0.2 inside
	 * minZoom..maxZoom, so from 1.2 pound works once, up to 1.4, and star works twice, down to
	 * about 0.8. While help shows, only the right soft key acts, closing the help. Keys that
	 * change nothing return without a repaint.
	 */
	public final synchronized void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case -4 : // right
			{
				if(showHelp)
				{
					return;
				}
				azimuth -= Math.PI / 16;
				break;
			}
			case -3 : // left
			{
				if(showHelp)
				{
					return;
				}
				azimuth += Math.PI / 16;
				break;
			}
			case -2 : // down
			{
				if(showHelp)
				{
					return;
				}
				elevation += Math.PI / 16;
				break;
			}
			case -1 : // up
			{
				if(showHelp)
				{
					return;
				}
				elevation -= Math.PI / 16;
				break;
			}
			case Canvas.KEY_STAR :
			{
				if(showHelp)
				{
					return;
				}
				if (zoom <= minZoom)
				{
					return;
				}
				else
				{
					zoom -= .2;
				}
				break;
			}
			case Canvas.KEY_POUND :
			{
				if(showHelp)
				{
					return;
				}
				if (zoom >= maxZoom)
				{
					return;
				}
				else
				{
					zoom += .2;
				}
				break;
			}
			
			case -7 : // right soft key
			{
				if(showHelp)
				{
					showHelp = false;
					repaint();
					return;
				}
				// Hands control back to the midlet's canvas without repainting this one.
				midlet.canvas.activate();
				return;
			}
			case -6 : // left soft key
			{
				if(showHelp)
				{
					return;
				}
				showHelp = true;
				break;
			}
			default:
			{
				return;
			}
		}
		repaint();
	}
	
	/**
	 * drawCorners leaves out the help icon here because showHelp is set.
	 */
	private void drawHelpScreen(final Graphics g)
	{
		clear(g);
		drawCorners(g);
		drawHelp(g);
	}
	
	/**
	 * Static, so the key-mapping screen can be drawn without a PlotData; it fills Layout's screen
	 * size before drawing the text.
	 */
	public static void drawSplash(final Graphics g)
   	{
		g.setColor(0xD3DCFF);
		g.fillRect(0,0,Layout.screenWidth,Layout.screenHeight);
		drawKeysHelp(g);
	}
   	
	/**
	 * Uses the same font loading and plain-title fallback as drawHelp.
	 */
	private static void drawKeysHelp(Graphics g)
	{
		boolean fontMissing = false;
		try 
		{
			BitmapFont.load("/Images/mediumeight.bin");
		} 
		catch (IOException e) 
		{
			fontMissing  = true;
		}
		BitmapFont f = BitmapFont.getInstance();
		if(!fontMissing)
		{
			drawKeysText(f,g);
		}
		else
		{
			g.setColor(0);
			g.drawString("Help", 0, 0,
						  Graphics.LEFT | Graphics.TOP);
		}

	}

	/**
	 * Writes the key-mapping lines one font height apart, 2 pixels from the left edge; errors are
	 * ignored.
	 */
	private static void drawKeysText(BitmapFont f, Graphics g)
	{
		try
		{
		
			f.drawText(g, "Keys Mapping", 0, 0);
			f.drawText(g, "Use keys:", 2, 2*BitmapFont.fontHeight);
			f.drawText(g, "2: for up key", 2, 3*BitmapFont.fontHeight);
			f.drawText(g, "8: for down key", 2, 4*BitmapFont.fontHeight);
			f.drawText(g, "4: for softleft key", 2, 5*BitmapFont.fontHeight);
			f.drawText(g, "5: for enter key", 2, 6*BitmapFont.fontHeight);
			f.drawText(g, "to configure your", 2, 7*BitmapFont.fontHeight);
			f.drawText(g, "keys if necessary.", 2, 8*BitmapFont.fontHeight);
			
			f.drawText(g, "press any key...", 2, 9*BitmapFont.fontHeight);
		}
		catch(Exception e)
		{
		}
	}
}
