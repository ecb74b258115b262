package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Constructs all elements associated with an axis, including
 * tick marks, tick labels, grid segments and the axis on
 * a PlotData.
 */
public final class AxisBuilder {
	/* Axis data */
	public double[] baseline, offsets;
	public GridSegment[][] segments;
	public TickLabel[] tickLabels;
	public Axis axis;
	
	/* Plot parameters */
	public double[] tickValues, gridValues;
	public int axisIndex;
	public int plotIndex;
	
	/* Customization */
	public String title;
	public double zeroOffset = 0,  padding  = .05;
	public int divisions = 10;
	public String[] customLabels;

	/**
	 * Offsets and the axis must exist before buildAll, which fills ticks, segments and labels from
	 * the plot data.
	 */
	public AxisBuilder(Graphics g, PlotData plotData, String name, int plotId, int axisId) {
		title = name;
		axisIndex = axisId;
		plotIndex = plotId;

		setUnitOffset(plotData);
		initAxis(plotData);
		buildAll(g, plotData);
	}
	
	private void setUnitOffset(PlotData plotData) {
		double[] unitOffsets = new double[plotData.dimension];
		unitOffsets[axisIndex] = 1.0;
	}
	
	private void initAxis(PlotData plotData) {
		offsets = new double[plotData.dimension];
		
		for(int i=0; i<plotData.dimension;i++){
			if(i != axisIndex){
				offsets[i] = 0;
			} else {
				// The axis label sits beyond the far end of its own dimension by the padding
				// fraction, and at 0 on the others.
				offsets[i] = 1+ padding;
			}
		}
		axis = new Axis(title, plotIndex, offsets);
		
	}
	
	public final void drawAll(PlotData p, Graphics g) {
		/**
		 *  Draw grid segments and the last tick label
		 */
		
		g.setStrokeStyle(Graphics.SOLID);
		for (int i = 0; i < segments.length; i++) {
			for (int j = 1; j < segments[i].length; j++) {
				// j starts at 1 because column 0 of each row is the baseline, which is drawn
				// afterwards in black.
				segments[i][j].draw(p, g, 13884671);
			}
		}
		int i = tickLabels.length -1;
		// Only the last tick label is drawn.
		tickLabels[i].draw(p, g, 65280);
		
		/**
		 *  Draw baseline and axis
		 */
		g.setStrokeStyle(Graphics.SOLID);
		for (i = 0; i < segments.length; i++) {
		          segments[i][0].draw(p, g, 0);
		}
		 axis.draw(p, g);
	}
	
	public final void rebuild(Graphics g, PlotData plotData) {
		buildAll(g, plotData);
	}
	
	private void buildAll(Graphics g, PlotData plotData) {
		setBaseline(plotData);
		computeTicks(plotData);
		computeSegments(plotData);
		computeTickLabels(plotData);
	}
	
	private void setBaseline(PlotData p) {
		// The baseline is the plot's origin corner, used as the origin of every grid segment.
		baseline = p.cornerPoints[0];
	}
	
	private void computeTicks(PlotData p) {
		/**
		 * Compute tick marks and grid lines where grid
		 * lines are drawn at labeled/major tick marks
		 */
		
		if (p.getScaleType(axisIndex).equalsIgnoreCase("log")) {
		
			// The decade count is the truncated log10 of max/min, and is at least 1. For min 1 and
			// max 1000 it is 3, giving 28 tick slots and grid values 10^0 to 10^3.
			int decades = (int) (logValue(p.maxBounds[axisIndex]/
								 p.minBounds[axisIndex])/logValue(10));
			decades = Math.max(decades, 1);
			
			double firstDecade = (int) (logValue(p.minBounds[axisIndex])/
							logValue(10));
			
			
			tickValues = new double[(decades * 9) + 1];
			gridValues = new double[decades + 1];
			
			int i = 0;
			
			for (i = 0; i < gridValues.length; i++) {
				gridValues[i] = MathUtil.power(10,(i + firstDecade));
			}
			
			for (i = 0; i < decades; i++) {
				for (int j = 0; j < 10; j++) {
					// With j up to 9, index i*9+9 is the next decade's first slot, which that
					// decade then overwrites. Only the last decade's 10^(n+1) value is kept in the
					// final slot. Example: ticks 1, 2, ..., 9, 10.
					tickValues[(i * 9) + j] = MathUtil.power(10, i + firstDecade) * (j + 1);
				}
			}
			
		} else {
			tickValues = new double[divisions + 1];
			gridValues = new double[divisions + 1];
		
			// The step is the span from the origin corner to the axis's far corner,
			// cornerPoints[axisIndex+1], divided by divisions. A span of 0..50 with 10 divisions gives a
			// step of 5.
			double tickRes = (p.cornerPoints[axisIndex + 1][axisIndex] -
			p.cornerPoints[0][axisIndex])/ divisions;
			double tickOrigin = p.minBounds[axisIndex];
			
			for (int i = 0; i < divisions + 1; i++) {
				tickValues[i] = tickOrigin + i *tickRes;
				gridValues[i] = tickOrigin + i * tickRes;
			}
		}
		
	}
	
	private void computeSegments(PlotData p) {
		/**
		 * Compute grid segments: for every other dimension and
		 * every tick value, a segment from the baseline to the
		 * far end of that dimension.
		 */
		
		int pos = 0;
		double[] basePoint = null,
			 currPoint = null;
		// There is one row per other dimension. pos walks those dimensions and skips axisIndex.
		segments = new GridSegment[p.dimension - 1][tickValues.length];
	
		for (int i = 0; i < p.dimension - 1; i++) {
			if (pos == axisIndex) pos++;
			
			for (int j = 0; j < segments[i].length; j++) {
				basePoint = new double[p.dimension];
				currPoint = new double[p.dimension];
				System.arraycopy(baseline, 0, basePoint, 0, p.dimension);
				System.arraycopy(baseline, 0, currPoint, 0, p.dimension);
				// Each segment runs from the baseline to the far end of dimension pos, at the
				// height of tick j on this axis.
				currPoint[pos] = p.cornerPoints[pos + 1][pos];
				basePoint[axisIndex] = tickValues[j];
				currPoint[axisIndex] = tickValues[j];
				
				segments[i][j] = new GridSegment(0, basePoint, currPoint);
				
			}
			pos++;
		}
	}
	
	private void computeTickLabels(PlotData p) {
		double[] position;
		int decimals = 0;
		
		double[] paddings = new double[p.dimension];
		
		for (int i = 0; i < p.dimension; i++) {
			if (i != axisIndex) {
				// Minus the padding on every dimension except this axis; paddings is not read.
				paddings[i] = - padding;
			}
		}
		
		tickLabels = new TickLabel[gridValues.length];
		for (int i = 0; i < tickLabels.length; i++) {
			position = new double[p.dimension];
			System.arraycopy(p.cornerPoints[axisIndex + 1],0,
					 position, 0,p.dimension);
			
			position[axisIndex] = gridValues[i];
			
			if (p.getScaleType(axisIndex).startsWith("lin")) {
				// On a linear scale the decimals come from axisTickSpacing: a value of 1 gives
				// -log10(0.01) = 2.
				decimals = (int) (logValue(p.axisTickSpacing[axisIndex]/100.0)/
								logValue(10));
				decimals = -decimals;
			} else if (p.getScaleType(axisIndex).startsWith("log")) {
				// On a log scale the decimals are -floor(log10(value)): 0.01 gives 2 and 100 gives
				// -2.
				decimals = (int)(roundDown(logValue(gridValues[i]) /
							logValue(10)));
				decimals =-decimals;
			}
			String tLabel = customLabels != null ?
				customLabels[i % customLabels.length]:
				(new StringBuffer()).append(TickLabel.format(gridValues[i], decimals)).append("").toString();
			tickLabels[i] = new TickLabel(tLabel, 0, position);

		}	
	}
	

	
	private static double logValue(double value) {
		return MathUtil.log(value);
	}
	
	private static double roundDown(double value) {
		return Math.floor(value);
	}
	
	/**
	 * Joins the charMap entries for each key code, in keyCodes order.
	 */
	public static String joinSymbols() {
			String str = "";
			for (int i = 0; i < AppConstants.keyCodes.length; i++) {
				str = (new StringBuffer()).append(str).append(AppConstants.charMap[AppConstants.keyCodes[i]]).toString();
			}
			return str;
		}
}
