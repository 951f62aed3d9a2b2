package RalriTia;

import java.util.Date;

/**
 * <p>Represents a FinanceChart. A FinanceChart is a MultiChart made up of a main chart 
 * showing the stock prices, and a number of optional indicator charts below that.</p>
 *
 * <p>The FinanceChart class includes the ability to process the stock price history data 
 * to compute a large number of financial indicators.</p>
 */
public class FinanceChart extends MultiChart
{
	// Width of the chart
	int chartWidth = 0;

	// Total height of the charts added so far
	int indicatorHeight = 0;

	// Whether to use anti-aliasing or not
	boolean antiAlias = true;

	// Whether to use log scale or not
	boolean logScale = false;

	// Whether the axis on the right side (default) or not.
	boolean axisOnRight = true;

	// The margins around each plot area
	int leftMargin = 40;
	int rightMargin = 40;
	int topMargin = 30;
	int bottomMargin = 30;

	// The plot area background color, vertical and horizontal grid colors, and
	// sub-grid colors.
	int plotAreaColor = 0xfffff0;
	int gridColor = 0xdddddd;
	int vGridColor = 0xdddddd;
	int subGridColor = 0xdddddd;
	int subVGridColor = 0xdddddd;

	// The legend font, font size, font color and background color
	String legendFont = "normal";
	double legendFontSize = 8;
	int legendFontColor = -65534;
	int legendBgColor = 0x80ccccff;

	// The font, font size and font color for the Y axis labels
	String yAxisFont = "normal";
	double yAxisFontSize = 8;
	int yAxisFontColor = -65534;

	// The left (or right) axis margins
	int axisMargin = 13;

	// The font, font size and font color for the X axis labels
	String xAxisFont = "normal";
	double xAxisFontSize = 8;
	int xAxisFontColor = -65534;
	double xAxisFontAngle = 0;

	// The timestamps, highs, lows, opens, closes, and volume data series.
	double[] timestamps = null;
	double[] highs = null;
	double[] lows = null;
	double[] opens = null;
	double[] closes = null;
	double[] volumes = null;
	String volumeUnit = "";

	// The first valid data index
	int trimIndex = 0;

	// The label fonts for dates, and the mixed date/time labels (as used in
	// long term chart for both major and minor tick)
	String yearLabelFormat = "{value|yyyy}";
	String monthYearLabelFormat = "<*font=bold*>{value|mmm yy}";
	String monthLabelFormat = "{value|mmm}";
	String dayMonthLabelFormat = "<*font=bold*>{value|d mmm}";
	String dayLabelFormat = "{value|d}";
	String dayTimeLabelFormat = "<*font=bold*>{value|d mmm\nh:nna}";
	String timeLabelFormat = "{value|h:nna}";
	int dateLabelSpacing = 50;

	// The default font format for number labels
	String numberLabelFormat = "G";

	// The date format to use for tool tip, as it depends on the time range
	// covered by the data set.
	String monthToolTipFormat = "[{xLabel|mmm yyyy}]";
	String dayToolTipFormat = "[{xLabel|mmm d, yyyy}]";
	String timeToolTipFormat = "[{xLabel|mmm d, yyyy hh:nn:ss}]";

	// The mainChart - the main chart in this MultiChart
	XYChart mainChart = null;

	// Memorize the previous chart
	XYChart prevChart = null;

	/**
	 * A FinanceChart is a MultiChart made up of a main chart showing the stock
	 * prices, and a number of optional indicator charts below that.
	 * <p>
	 * The FinanceChart class includes the ability to process the stock price
	 * history data to compute a large number of financial indicators.
	 * </p>
	 *
	 * @param width
	 *            width of the FinanceChart in pixels
	 */
	public FinanceChart(int width) {
		// The MultiChart starts only 1 pixel tall; addIndicator resizes it as charts are stacked.
		super(width, 1);
		chartWidth = width;
	}

	/**
	 * Enables or disables anti-aliasing. Anti-aliasing makes the rendered image
	 * look smoother.
	 *
	 * @param enabled
	 *		  Whether anti-aliasing should be enabled or not.
	 */
	public void enableAntiAlias(boolean enabled) {
		antiAlias = enabled;
	}

	/**
	 * Sets the plot area margins.
	 *
	 * @param left
	 *            the left margin in pixels
	 * @param top
	 *            the top margin in pixels
	 * @param right
	 *            the right margin in pixels
	 * @param bottom
	 *            the bottom margin in pixels
	 */
	public void setMargins(int left, int top, int right, int bottom) {
		// Margins are read when each chart is created, so call this before addMainChart for all
		// charts to line up.
		leftMargin = left;
		rightMargin = right;
		topMargin = top;
		bottomMargin = bottom;
	}

	/**
	 * Adds a title at the top of a plot area.
	 *
	 * @param position
	 *            the alignment of the text within the title area
	 * @param text
	 *            the text for the title
	 */
	public TextBox addPlotAreaTitle(int position, String text) {
		// Add text box at the top area
		TextBox t = addText(leftMargin, 0, text, "bold", 10, -65534, position);
		// Spans the plot width plus one pixel and fills the top margin less one pixel, so the
		// title sits above the first plot area.
		t.setSize(chartWidth - leftMargin - rightMargin + 1, topMargin - 1);
		t.setMargin(0);
		return t;
	}

	/**
	 * Sets the plot area style.
	 *
	 * @param plotColor
	 *            the plot area background color
	 * @param gridCol
	 *            the major horizontal and vertical grid color
	 * @param subGridCol
	 *            the minor horizontal grid color
	 * @param vGridCol
	 *            the major vertical grid color
	 * @param subVGridCol
	 *            the minor vertical grid color
	 */
	public void setPlotAreaStyle(int plotColor, int gridCol, int subGridCol, int vGridCol, int subVGridCol) {
		plotAreaColor = plotColor;
		gridColor = gridCol;
		subGridColor = subGridCol;
		vGridColor = vGridCol;
		subVGridColor = subVGridCol;
	}

	/**
	 * Sets the chart legend style.
	 *
	 * @param font
	 *            the font name for the legend
	 * @param fontSize
	 *            the font size in points for the legend
	 * @param fontColor
	 *            the font color
	 * @param bgColor
	 *            the background color
	 */
	public void setLegendStyle(String font, double fontSize, int fontColor, int bgColor) {
		legendFont = font;
		legendFontSize = fontSize;
		legendFontColor = fontColor;
		legendBgColor = bgColor;
	}

	/**
	 * Sets the style for the X-axes.
	 *
	 * @param font
	 *            the font name for the labels on the axis
	 * @param fontSize
	 *            the font size in points for the labels on the axis
	 * @param fontColor
	 *            the font color
	 * @param fontAngle
	 *            the angle to rotate the axis labels
	 */
	public void setXAxisStyle(String font, double fontSize, int fontColor, double fontAngle) {
		xAxisFont = font;
		xAxisFontSize = fontSize;
		xAxisFontColor = fontColor;
		xAxisFontAngle = fontAngle;
	}

	/**
	 * Sets the style for the Y-axes.
	 *
	 * @param font
	 *            the font name for the labels on the axis
	 * @param fontSize
	 *            the font size in points for the labels on the axis
	 * @param fontColor
	 *            the font color
	 * @param margin
	 *            the axis margin in pixels
	 */
	public void setYAxisStyle(String font, double fontSize, int fontColor, int margin) {
		yAxisFont = font;
		yAxisFontSize = fontSize;
		yAxisFontColor = fontColor;
		axisMargin = margin;
	}

	/**
	 * Sets whether the Y axes of the charts are on the right side (the
	 * default) or not.
	 *
	 * @param onRight
	 *            If true, the Y axes are on the right side.
	 */
	public void setAxisOnRight(boolean onRight) {
		axisOnRight = onRight;
	}

	/**
	 * Whether to use log scale or not on the price chart.
	 *
	 * @param enabled
	 *            Boolean indicating whether to use log scale or not.
	 */
	public void setLogScale(boolean enabled) {
		logScale = enabled;
		// Before addMainChart there is no chart yet; the flag is kept and applied when the main
		// chart is created.
		if (mainChart != null) {
			if (logScale) {
				mainChart.yAxis().setLogScale();
			} else {
				mainChart.yAxis().setLinearScale();
			}
		}
	}

	/**
	 * Sets the label formats to use on the X axis for various situations. You
	 * can use this method to change the default formats. A null argument keeps
	 * the current format.
	 *
	 * @param year
	 *            the label format to use if only year information is
	 *            displayed
	 * @param monthYear
	 *            the label format to use for month labels that show the year
	 * @param month
	 *            the label format to use if only month information is
	 *            displayed
	 * @param dayMonth
	 *            the label format to use for day labels that show the month
	 * @param day
	 *            the label format to use if only day information is displayed
	 * @param dayTime
	 *            the label format to use for time labels that show the day
	 * @param time
	 *            the label format to use if only time information is displayed
	 */
	public void setDateLabelFormat(String year, String monthYear, String month, String dayMonth, String day,
			String dayTime, String time) {
		if (year != null) {
			yearLabelFormat = year;
		}
		if (monthYear != null) {
			monthYearLabelFormat = monthYear;
		}
		if (month != null) {
			monthLabelFormat = month;
		}
		if (dayMonth != null) {
			dayMonthLabelFormat = dayMonth;
		}
		if (day != null) {
			dayLabelFormat = day;
		}
		if (dayTime != null) {
			dayTimeLabelFormat = dayTime;
		}
		if (time != null) {
			timeLabelFormat = time;
		}
	}

	/**
	 * Sets the spacing of the date/time labels on the X axis.
	 *
	 * @param spacing
	 *            The average spacing between date/time labels on the X-axis.
	 */
	public void setDateLabelSpacing(int spacing) {
		// Zero or negative spacing is stored as 0, which makes every step below pick the finest
		// label format and a tick step of 1.
		if (spacing > 0) {
			dateLabelSpacing = spacing;
		} else {
			dateLabelSpacing = 0;
		}
	}

	/**
	 * Sets the date formats to use in the tool tips for various situations. You
	 * can use this method to change the default formats.
	 *
	 * @param monthFormat
	 *            the label format to use if only monthly data is in the chart
	 * @param dayFormat
	 *            the label format to use if only daily data is in the chart
	 * @param timeFormat
	 *            the label format to use if only intra-day data is in the
	 *            chart
	 */
	public void setToolTipDateFormat(String monthFormat, String dayFormat, String timeFormat) {
		if (monthFormat != null) {
			monthToolTipFormat = monthFormat;
		}
		if (dayFormat != null) {
			dayToolTipFormat = dayFormat;
		}
		if (timeFormat != null) {
			timeToolTipFormat = timeFormat;
		}
	}

	/**
	 * Gets the date formats to use in the tool tips.
	 *
	 * @return the date format for the tool tip.
	 */
	public String getToolTipDateFormat() {
		// With no timestamps, or only leading extra points, the most detailed (time) format is
		// used.
		if ((timestamps == null) || (timestamps.length <= trimIndex)) {
			return timeToolTipFormat;
		}

		// The average x-axis interval between data points
		double avgTimeInterval = (timestamps[timestamps.length - 1] - timestamps[0]) / (double) Math.max(1,
				timestamps.length - 1);

		// The average interval is the full span, including the leading extra points, divided by
		// the number of gaps between points. 86400 * 30 is 2,592,000 seconds, about a month; 86400
		// is one day. For example, 101 daily points span 100 days, average 1 day and get the day
		// format.
		if (avgTimeInterval >= (86400.0 * 30)) {
			return monthToolTipFormat;
		} else if (avgTimeInterval >= 86400) {
			return dayToolTipFormat;
		} else {
			return timeToolTipFormat;
		}
	}

	/**
	 * Sets the format to use in the axis labels and tool tips.
	 *
	 * @param format
	 *            The default format for number labels.
	 */
	public void setNumberLabelFormat(String format) {
		if (format != null) {
			numberLabelFormat = format;
		}
	}

	//
	// Calculates a triangular moving average.
	//
	private double[] triangularMovAvg(double[] dataSeries, int period) throws CloneNotSupportedException
	{
		// Integer division. Period 10 gives two passes of a 6-point SMA, and period 5 gives two
		// passes of a 3-point SMA.
		int movAvgPeriod = period / 2 + 1;
		return new ArrayMath(dataSeries).movAvg(movAvgPeriod).movAvg(movAvgPeriod).result();
	}

	//
	// Calculates a weighted moving average.
	//
	private double[] weightedMovAvg(double[] dataSeries, int period) throws CloneNotSupportedException
	{
		ArrayMath wma = new ArrayMath(dataSeries);

		// Add the previous data at weight 2, 3, 4, etc.
		for (int i = 2; i < period + 1; ++i) {
			// movAvg(i) * i is the sum of the last i values. Adding these sums for i = 2..period
			// to the raw series (weight 1) gives each point a weight equal to how many windows
			// contain it. With period 3, the newest point has weight 3, the one before 2, and the
			// oldest 1, for a total of 6.
			wma.add(new ArrayMath(dataSeries).movAvg(i).mul(i).result());
		}

		// Normalize with division by the sum of weights (which is period *
		// (period + 1) / 2).
		return wma.div((1 + period) * period / 2).result();
	}

	// Find the index of the last valid value in a data series
	private int lastValidIndex(double[] data)
	{
		// Returns -1 for an empty array or one holding only NoValue; callers check for a negative
		// index.
		int i = data.length - 1;
		while ((i >= 0) && (data[i] == Chart.NoValue)) {
			--i;
		}
		return i;
	}

	/**
	 * <p>
	 * Sets the main data series of the chart, including all the stock prices
	 * and trading volumes.
	 * </p>
	 *
	 * @param timeStamps
	 *            the timestamp for each data point.
	 * @param highData
	 *            the high value for each data point.
	 * @param lowData
	 *            the low value for each data point.
	 * @param openData
	 *            the open value for each data point.
	 * @param closeData
	 *            the close value for each data point.
	 * @param volData
	 *            the volume value for each data point.
	 * @param extraPoints
	 *            the number of leading data points that are used only for
	 *            computing the indicators and are not displayed.
	 */
	public void setData(Date[] timeStamps, double[] highData, double[] lowData, double[] openData,
			double[] closeData, double[] volData, int extraPoints) {
		setData(Chart.CTime(timeStamps), highData, lowData, openData, closeData, volData, extraPoints);
	}

	/**
	 * <p>
	 * This is an overloaded method. The usage of this method is similar to
	 * {@link #setData(java.util.Date[],double[],double[],double[],double[],double[],int)
	 * setData}. The only difference is that the timeStamps are passed as an
	 * array of doubles in chart time.
	 * </p>
	 * <p>
	 * Sets the main data series of the chart, including all the stock prices
	 * and trading volumes.
	 * </p>
	 *
	 * @param timeStamps
	 *            the timestamp for each data point in chart time.
	 * @param highData
	 *            the high value for each data point.
	 * @param lowData
	 *            the low value for each data point.
	 * @param openData
	 *            the open value for each data point.
	 * @param closeData
	 *            the close value for each data point.
	 * @param volData
	 *            the volume value for each data point.
	 * @param extraPoints
	 *            the number of leading data points that are used only for
	 *            computing the indicators and are not displayed.
	 */
	public void setData(double[] timeStamps, double[] highData, double[] lowData, double[] openData, double[] closeData,
			double[] volData, int extraPoints) {
		// The caller's arrays are kept by reference, and every later indicator reads them. All
		// series are matched to timestamps by index.
		timestamps = timeStamps;
		highs = highData;
		lows = lowData;
		opens = openData;
		closes = closeData;

		// Negative extraPoints is treated as 0, so all points are shown.
		if (extraPoints > 0) {
			trimIndex = extraPoints;
		} else {
			trimIndex = 0;
		}

		//
		// Scale the volumes to K, M or B units
		//

		double maxVolume = new ArrayMath(volData).max();
		String[] units = { "", "K", "M", "B" };
		int unitIndex;
		// The loop body is empty on purpose. It stops at the largest unitIndex with maxVolume >=
		// 1000^unitIndex, or at 0 (also when no volume is valid). For example, a maximum of
		// 2,500,000 fails 1e9, passes 1e6, and selects "M".
		for (unitIndex = units.length - 1; (unitIndex > 0) & ((maxVolume < Math.pow(1000, unitIndex)) | (maxVolume
				== Chart.NoValue)); --unitIndex) {
		}

		// From here on every indicator reads these scaled volumes, not volData. With "M", a volume
		// of 2,500,000 is stored as 2.5, so cumulative volume indicators such as OBV and ADI come
		// out in the same K/M/B units.
		volumes = new ArrayMath(volData).div(Math.pow(1000, unitIndex)).result();
		volumeUnit = units[unitIndex];
	}

	//
	// Format the the dateAxis using the current data set date/time info
	//
	private void formatDateAxis(Axis axis)
	{
		//
		// Set the labels on the x axis using the default format
		//

		axis.setLabels2(timestamps);

		if (trimIndex < timestamps.length) {
			// Minimum tick step in data points, so labels land roughly dateLabelSpacing pixels
			// apart. Only the visible points after trimIndex are counted. For example, 250 visible
			// points, spacing 50 and a 720 pixel plot width give 250 * 50 / 720 = 17 in integer
			// arithmetic, so the step is 18. The plot width must not be zero, or this integer
			// division throws ArithmeticException.
			int minTickInc = 1 + (timestamps.length - trimIndex) * dateLabelSpacing / (chartWidth - leftMargin
					- rightMargin);
			// Seconds of data covered by one label spacing. It is based on the visible range,
			// timestamps[trimIndex] to the last timestamp. For example, a 365 day span on a 720
			// pixel plot with spacing 50 gives 365 * 86400 / 720 * 50, about 25.3 days per label.
			// That falls in the month branch, with a month filter step of (int)(25.3 / 31) + 1 =
			// 1.
			double pixelToDuration = (timestamps[timestamps.length - 1] - timestamps[trimIndex]) / (double) (
					chartWidth - leftMargin - rightMargin) * dateLabelSpacing;

			// One label per more than 90 days, so only year starts are labelled.
			if (pixelToDuration > 86400 * 90) {
				// Only years are labelled
				axis.setMultiFormat2(Chart.StartOfYearFilter(), yearLabelFormat, minTickInc);
			} else if (pixelToDuration > 86400 * 7) {
				//
				// Format if the inter-label spacing is more than one week
				//

				// months are labelled, with the year at the start of each year
				axis.setMultiFormat(Chart.StartOfYearFilter(), monthYearLabelFormat, Chart.StartOfMonthFilter((
						int) (pixelToDuration / 31 / 86400) + 1), monthLabelFormat);

				// secondary format at the start of each month
				axis.setMultiFormat2(Chart.StartOfMonthFilter(), "-", 1, false);
			} else if (pixelToDuration > 3600 * 6) {
				//
				// Format if the inter-label spacing is more than six hours
				//

				// days are labelled, with the month at the start of each month
				axis.setMultiFormat(Chart.StartOfMonthFilter(), dayMonthLabelFormat, Chart.StartOfDayFilter(1,
						0.5), dayLabelFormat, minTickInc);
			} else {
				//
				// Use hour:minute format
				//

				// times are labelled, with the date at the start of each day
				axis.setMultiFormat(Chart.StartOfDayFilter(1, 0.5), dayTimeLabelFormat, Chart.StartOfHourFilter(1,
						0.5), timeLabelFormat, minTickInc);
			}
		}
	}

	//
	// Get the Close/HLOC tool tip HTML
	//
	private String buildOhlcTooltip()
	{
		// The tool tip shows the date and the open, high, low and close values
		return new StringBuffer("title='").append(getToolTipDateFormat()).append(" Op:{open|").append(
				numberLabelFormat).append("}, Hi:{high|").append(numberLabelFormat).append("}, Lo:{low|").append(
						numberLabelFormat).append("}, Cl:{close|").append(numberLabelFormat).append("}'").toString();
	}

	/**
	 * Adds an XY chart as the main chart.
	 *
	 * @param height
	 *            the height of the XY chart in pixels
	 * @return the XYChart object representing the main chart.
	 */
	public XYChart addMainChart(int height) {
		// The main chart is an ordinary indicator chart placed first in the stack. Call this
		// before addCandleStick, addHLOC, the price lines and the bands, which all use mainChart.
		mainChart = addIndicator(height);

		// The main chart uses twice the axis margin
		mainChart.yAxis().setMargin(axisMargin * 2);

		// Use log scale if required
		if (logScale) {
			mainChart.yAxis().setLogScale();
		} else {
			mainChart.yAxis().setLinearScale();
		}

		return mainChart;
	}

	/**
	 * Add a CandleStickLayer to the main chart.
	 *
	 * @param upColor
	 *            color to use when close&gt;=open
	 * @param downColor
	 *            color to use when close&lt;open
	 * @return the CandleStickLayer object created.
	 */
	public CandleStickLayer addCandleStick(int upColor, int downColor) throws CloneNotSupportedException
	{
		// Add the key to the main chart
		addOhlcLegendKey(upColor, downColor, true);

		// Add the candlestick layer to the main chart
		CandleStickLayer c = mainChart.addCandleStickLayer(this.highs, this.lows, this.opens, this.closes, upColor,
				downColor);

		// Tooltip displays the Open, High, Low, Close data
		c.setHTMLImageMap("", "", buildOhlcTooltip());

		// Remove the gaps between the candles when there are more than 60
		// visible data points.
		if (this.highs.length - trimIndex > 60) {
			// Counted on visible points only, so leading extra points do not change the look.
			c.setDataGap(0);
		}

		return c;
	}

	/**
	 * Add a HLOC layer to the main chart.
	 *
	 * @param upColor
	 *            color to use when the close is up
	 * @param downColor
	 *            color to use when the close is down
	 * @return the HLOCLayer object created.
	 */
	public HLOCLayer addHLOC(int upColor, int downColor) throws CloneNotSupportedException
	{
		// Add the key to the main chart
		addOhlcLegendKey(upColor, downColor, false);

		// Add the HLOC layer to the main chart, colored by up and down
		HLOCLayer c = mainChart.addHLOCLayer(highs, lows, opens, closes);
		// Setting a color method means one HLOC layer can show both up and down bars.
		c.setColorMethod(2, upColor, downColor);

		// Tooltip displays the Open, High, Low, Close data
		c.setHTMLImageMap("", "", buildOhlcTooltip());

		// Remove the gaps by setting halfGapWidth=0.
		c.setDataGap(0);

		return c;
	}

	//
	// Add the key to the main chart
	//
	private void addOhlcLegendKey(int upColor, int downColor, boolean useCandleStick) throws CloneNotSupportedException
	{
		int lastIndex = lastValidIndex(closes);
		if (lastIndex >= 0) {
			double lastRealOpen = Chart.NoValue;
			double lastRealLow = Chart.NoValue;
			double lastRealHigh = Chart.NoValue;
			double lastRealClose = Chart.NoValue;

			// lastIndex comes from closes, but the other series may be shorter. A field missing at
			// that index stays NoValue and is left out of the legend.
			if (lastIndex < opens.length) {
				lastRealOpen = opens[lastIndex];
			}
			if (lastIndex < closes.length) {
				lastRealClose = closes[lastIndex];
			}
			if (lastIndex < highs.length) {
				lastRealHigh = highs[lastIndex];
			}
			if (lastIndex < lows.length) {
				lastRealLow = lows[lastIndex];
			}

			//
			// Construct the legend from the OHLC values
			//

			String openText = "";
			String highText = "";
			String lowText = "";
			String closeText = "";
			// Starts empty so the first field shown has no leading comma. For example, with open
			// missing the text begins "Hi:".
			String seperator = "";

			if (lastRealOpen != Chart.NoValue) {
				openText = new StringBuffer("Op:").append(formatValue(lastRealOpen, numberLabelFormat)).toString();
				seperator = ", ";
			}

			if (lastRealHigh != Chart.NoValue) {
				highText = new StringBuffer(seperator).append("Hi:").append(formatValue(lastRealHigh,
						numberLabelFormat)).toString();
				seperator = ", ";
			}

			if (lastRealLow != Chart.NoValue) {
				lowText = new StringBuffer(seperator).append("Lo:").append(formatValue(lastRealLow,
						numberLabelFormat)).toString();
				seperator = ", ";
			}

			if (lastRealClose != Chart.NoValue) {
				closeText = new StringBuffer(seperator).append("Cl:").append(formatValue(lastRealClose,
						numberLabelFormat)).toString();
				seperator = ", ";
			}

			String lastLegend = new StringBuffer(openText).append(highText).append(lowText).append(closeText).toString();

			//
			// Add the key - The up/down color is based on whether it is a
			// candlestick or HLOC,
			//

			boolean isUp = lastRealClose >= lastRealOpen;
			// HLOC bars are colored by the day-over-day change in close, not close versus open.
			// The legend uses the last valid change, and counts as up when there is none.
			if (!useCandleStick) {
				// For HLOC, the up/down color is based on whether the closing
				// price is up or down.
				double[] deltaData = new ArrayMath(closes).delta().result();
				int deltaIndex = lastValidIndex(deltaData);
				if (deltaIndex < 0) {
					isUp = true;
				} else {
					isUp = deltaData[deltaIndex] >= 0;
				}
			}
			int color = isUp ? upColor : downColor;
			mainChart.getLegend().addKey(lastLegend, color);
		}
	}

	/**
	 * Add a close line layer to the main chart.
	 *
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addCloseLine(int color) throws CloneNotSupportedException
	{
		return addLineIndicator2(mainChart, closes, color, "Closing Price");
	}

	/**
	 * Add a weighted close (2*close+high+low)/4 line layer to the main chart.
	 *
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addWeightedClose(int color) throws CloneNotSupportedException
	{
		// High, low and the close counted twice, divided by 4. For example, H 12, L 10, C 11 give
		// (12 + 10 + 22) / 4 = 11.
		double[] weighted = new ArrayMath(highs).add(lows).add(closes).add(closes).div(4).result();
		return addLineIndicator2(mainChart, weighted, color, "Weighted Close");
	}

	/**
	 * Add a typical price (high+low+close)/3 line layer to the main chart.
	 *
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addTypicalPrice(int color) throws CloneNotSupportedException
	{
		double[] typical = new ArrayMath(highs).add(lows).add(closes).div(3).result();
		return addLineIndicator2(mainChart, typical, color, "Typical Price");
	}

	/**
	 * Add a median price (high+low)/2 line layer to the main chart.
	 *
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addMedianPrice(int color) throws CloneNotSupportedException
	{
		double[] median = new ArrayMath(highs).add(lows).div(2).result();
		return addLineIndicator2(mainChart, median, color, "Median Price");
	}

	/**
	 * Add a simple moving average line to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addSimpleMovingAvg(int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("SMA (").append(period).append(")").toString();
		return addLineIndicator2(mainChart, new ArrayMath(closes).movAvg(period).result(), color, name);
	}

	/**
	 * Add an exponential moving average to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addExpMovingAvg(int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("EMA (").append(period).append(")").toString();
		// 2d keeps the division in floating point; 2 / (period + 1) in int would be 0 for any
		// period above 0. Period 10 gives about 0.182.
		double k = 2d / (period + 1);
		return addLineIndicator2(mainChart, new ArrayMath(closes).expAvg(k).result(), color, name);
	}

	/**
	 * Add a triangular moving average to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addTriMovingAvg(int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("TMA (").append(period).append(")").toString();
		double[] tma = triangularMovAvg(closes, period);
		return addLineIndicator2(mainChart, tma, color, name);
	}

	/**
	 * Add a weighted moving average to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param color
	 *            The color to use for the line.
	 * @return the LineLayer object.
	 */
	public LineLayer addWeightedMovingAvg(int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("WMA (").append(period).append(")").toString();
		double[] wma = weightedMovAvg(closes, period);
		return addLineIndicator2(mainChart, wma, color, name);
	}

	//
	// Utility to add a band region to the main chart using a given upper and
	// lower values
	//
	public InterLineLayer addBand(double[] upperData, double[] lowerData, int lineColor, int fillColor, String name)
			throws CloneNotSupportedException
	{
		// Get last valid value
		int lastIndex = upperData.length - 1;
		// The two bands may differ in length, so only indices present in both are searched.
		if (lastIndex >= lowerData.length) {
			lastIndex = lowerData.length - 1;
		}

		// Walks back to the last point where both bounds are valid, so the legend shows a matched
		// lower - upper pair.
		while ((lastIndex >= 0) && ((upperData[lastIndex] == Chart.NoValue) | (lowerData[lastIndex] == Chart.NoValue))) {
			--lastIndex;
		}

		if (lastIndex >= 0) {
			// String.valueOf turns a null name into "null" rather than throwing.
			name = new StringBuffer(String.valueOf(name)).append(": ").append(formatValue(lowerData[lastIndex],
					numberLabelFormat)).append(" - ").append(formatValue(upperData[lastIndex], numberLabelFormat)).
					toString();
		}

		// Add the top line. Use the band name as the name for the top line.
		LineLayer topLine = mainChart.addLineLayer(upperData, lineColor, name);
		// The bottom line gets no name, so each band adds a single legend entry.
		LineLayer bottomLine = mainChart.addLineLayer(lowerData, lineColor);
		return mainChart.addInterLineLayer(topLine.getLine(), bottomLine.getLine(), fillColor);
	}

	/**
	 * Add a Bollinger Band to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param bandWidth
	 *            the band width in terms of standard deviations.
	 * @param lineColor
	 *            the color of the upper/lower boundaries.
	 * @param fillColor
	 *            the fill color.
	 * @return the InterLineLayer object.
	 */
	public InterLineLayer addBollingerBand(int period, double bandWidth, int lineColor, int fillColor) throws CloneNotSupportedException
	{
		// Compute Bollinger Band
		double[] dev = new ArrayMath(closes).movStdDev(period).mul(bandWidth).result();
		double[] ma = new ArrayMath(closes).movAvg(period).result();
		double[] top = new ArrayMath(ma).add(dev).result();
		double[] bottom = new ArrayMath(ma).sub(dev).result();

		String name = new StringBuffer("Bollinger (").append(period).append(", ").append(bandWidth).append(")").
				toString();
		return addBand(top, bottom, lineColor, fillColor, name);
	}

	/**
	 * Add a donchian channel to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param lineColor
	 *            the color of the upper/lower boundaries.
	 * @param fillColor
	 *            the fill color.
	 * @return the InterLineLayer object.
	 */
	public InterLineLayer addDonchianChannel(int period, int lineColor, int fillColor) throws CloneNotSupportedException
	{
		double[] upper = new ArrayMath(highs).movMax(period).result();
		double[] lower = new ArrayMath(lows).movMin(period).result();

		String name = new StringBuffer("Donchian (").append(period).append(")").toString();
		return addBand(upper, lower, lineColor, fillColor, name);
	}

	/**
	 * Add a moving average envelop around the close prices to the main chart.
	 *
	 * @param period
	 *            the period to average over.
	 * @param percent
	 *            the width of the envelop as a fraction of the average.
	 * @param lineColor
	 *            the color of the upper/lower boundaries.
	 * @param fillColor
	 *            the fill color.
	 * @return the InterLineLayer object.
	 */
	public InterLineLayer addEnvelop(int period, double percent, int lineColor, int fillColor) throws CloneNotSupportedException
	{
		// Compute an SMA with a period n, and then an upper band and a lower
		// band of d% above/below the SMA line.
		double[] dataSeries = new ArrayMath(closes).movAvg(period).result();
		// percent is a fraction: 0.1 gives bounds at 1.1 and 0.9 times the SMA.
		double[] upper = new ArrayMath(dataSeries).mul(1 + percent).result();
		double[] lower = new ArrayMath(dataSeries).mul(1 - percent).result();

		// The percentage in the name is truncated: 0.1 shows as 10%, and 0.125 shows as 12%.
		String name = new StringBuffer("Envelop (SMA ").append(period).append(" +/- ").append((int) (percent * 100)).
				append("%)").toString();
		return addBand(upper, lower, lineColor, fillColor, name);
	}

	/**
	 * Add volume bars to the main chart, stacked at the bottom of the plot
	 * area and using the secondary Y axis.
	 *
	 * @param height
	 *            the height of the volume bars in pixels
	 * @param upColor
	 *            the color for an 'up' day
	 * @param downColor
	 *            the color for a 'down' day
	 * @param flatColor
	 *            the color for when the day is unchanged
	 * @return the BarLayer object carrying the legend entry of the volume
	 *         bars.
	 */
	public BarLayer addVolBars(int height, int upColor, int downColor, int flatColor) throws CloneNotSupportedException
	{
		return addVolumeBars(mainChart, height, upColor, downColor, flatColor);
	}

	//
	// Utility to add volume bars to a chart
	//
	private BarLayer addVolumeBars(XYChart c, int height, int upColor, int downColor, int flatColor)
			throws CloneNotSupportedException
	{
		// Add bar layers for the up, down and flat days
		double[] deltaData = new ArrayMath(closes).delta().result();
		BarLayer up = addBarIndicator2(c, new ArrayMath(volumes).selectGTZ(deltaData).result(), upColor, "");
		BarLayer down = addBarIndicator2(c, new ArrayMath(volumes).selectLTZ(deltaData).result(), downColor, "");
		BarLayer even = addBarIndicator2(c, new ArrayMath(volumes).selectEQZ(deltaData).result(), flatColor, "");
		double maxVolume = new ArrayMath(volumes).max();

		// Set the bar layer to stack at the bottom of the plot area, as a
		// secondary y-axis scale (this will not affect the primary y-axis
		// scale).
		if (c == mainChart) {
			// Set up the axis for bars layer
			Axis volumeAxis = c.yAxis2();
			setupIndicatorAxis(volumeAxis, height);

			// Limit the bars to the given height at the bottom of the plot
			// area
			int volumeTopMargin = c.getDrawArea().getHeight() - this.topMargin - this.bottomMargin - height + axisMargin;
			// Top margin of the volume axis is the plot height minus the bar height plus
			// axisMargin, which confines the bars to the bottom height pixels. For example, a draw
			// area of 330 with 30/30 margins, height 60 and axisMargin 13 gives 330 - 30 - 30 - 60
			// + 13 = 223. If the bars are taller than the plot, the margin is clamped to 0.
			if (volumeTopMargin < 0) {
				volumeTopMargin = 0;
			}
			volumeAxis.setMargin(volumeTopMargin);
			up.setUseYAxis2();
			down.setUseYAxis2();
			even.setUseYAxis2();
		}

		// The axis that shows the volume scale
		Axis a = c.yAxis2();
		// Volume bars on the main chart use the secondary axis so they leave the price scale
		// alone. A separate volume indicator uses its own primary axis.
		if (c != mainChart) {
			a = c.yAxis();
		}

		// Set y axis labels to use K, M or B units
		if (maxVolume < 10) {
			// After K/M/B scaling a maximum under 10 means values like 2.5, so one decimal place
			// is kept; larger maximums use the default format.
			a.setLabelFormat(new StringBuffer("{value|1}").append(volumeUnit).toString());
		} else {
			a.setLabelFormat(new StringBuffer("{value}").append(volumeUnit).toString());
		}

		// Set up the legend key for the volume bars
		String name = "Vol";
		// lastValidIndex returns -1 when every volume is NoValue, and the name then stays "Vol".
		int lastIndex = lastValidIndex(volumes);
		if (lastIndex >= 0) {
			name = new StringBuffer("Vol: ").append(formatValue(volumes[lastIndex], numberLabelFormat)).append(
					volumeUnit).toString();
		}

		BarLayer keyLayer = null;
		if ((lastIndex < 0) || (deltaData[lastIndex] == 0) | (deltaData[lastIndex] == Chart.NoValue)) {
			keyLayer = even;
		} else if (deltaData[lastIndex] > 0) {
			keyLayer = up;
		} else {
			keyLayer = down;
		}

		// Only one of the three layers gets the legend name: the one matching the last day's close
		// change, so the legend key color matches that day.
		keyLayer.getDataSet(0).setDataName(name);

		return keyLayer;
	}

	//
	// Set up the style of an indicator Y axis.
	//
	private void setupIndicatorAxis(Axis axis, int height)
	{
		axis.setAutoScale(0, 0.05, 0);

		// use a lower tick density for small charts
		if (height < 100) {
			// Charts under 100 pixels tall use a lower tick density, so labels are spaced further
			// apart.
			axis.setTickDensity(15);
		}

		// The indicator axes use a single axisMargin, while the main chart's y axis uses twice
		// that.
		axis.setMargin(axisMargin);
		axis.setLabelStyle(yAxisFont, yAxisFontSize, yAxisFontColor, 0);
		axis.setLabelFormat("{value|" + numberLabelFormat + "}");

		// the ticks extend inwards into the plot area
		axis.setTickLength(-4, -2);
	}

	/**
	 * Add a XY chart as an indicator to the FinanceChart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @return the XYChart object representing the indicator
	 */
	public XYChart addIndicator(int height)
	{
		// The chart is stacked below the previous one, and the first chart formats the date axis
		// from timestamps. setData must therefore be called before addMainChart or any indicator,
		// or timestamps is null when the axis is formatted. Margins, colors, fonts and
		// anti-aliasing are read now, so their setters only affect charts added later.
		XYChart c = new XYChart(chartWidth, height + topMargin + bottomMargin, Chart.Transparent);

		// Hide the leading extra data points
		c.setTrimData(trimIndex);

		// Copy the x axis of the previous chart, and hide the labels on the
		// previous chart's x axis.
		if (prevChart != null) {
			prevChart.xAxis().setColors(-65535, Chart.Transparent);
			// Later charts copy the first chart's x axis, so every chart shares the same date
			// scale and trimmed range.
			c.xAxis().copyAxis(prevChart.xAxis());
		} else {
			// The first chart sets up the date labels
			formatDateAxis(c.xAxis());
		}

		// Remember the chart
		prevChart = c;

		// Add the new chart as a child chart
		addChart(0, indicatorHeight, c);
		// Each chart's top-left is placed at the running height, and the running height then grows
		// by only height + 1. Each child's top margin therefore overlays the previous child's
		// bottom margin, and consecutive plot areas sit one pixel apart. For example, a 270 main
		// chart puts its plot at 30..300 and the next plot at 301.
		indicatorHeight += (height + 1);

		// The multi-chart may be larger after adding the indicator
		setSize(chartWidth, indicatorHeight + topMargin + bottomMargin);

		// Set all charts to have the same plotarea grid color
		c.setPlotArea(leftMargin, topMargin, chartWidth - leftMargin - rightMargin, height, plotAreaColor)
				.setGridColor(gridColor, subGridColor, vGridColor, subVGridColor);

		// Add the legend at the top
		c.setAntiAlias(antiAlias);
		// Each chart gets its own legend at the top of its plot area, so the legend entries of a
		// chart describe only that chart's layers.
		LegendBox b = c.addLegend(leftMargin, topMargin, false, legendFont, legendFontSize);
		b.setBackground(legendBgColor);
		b.setFontColor(legendFontColor);
		b.setMargin2(5, 0, 2, 0);
		b.setSize(chartWidth - leftMargin - rightMargin, 0);

		// Use small ticks on the x-axis
		Axis xAxis = c.xAxis();
		xAxis.setIndent(true);
		xAxis.setTickLength(2, 0);

		// Set the x axis labels for this chart
		xAxis.setLabelStyle(xAxisFont, xAxisFontSize, xAxisFontColor, xAxisFontAngle);

		// Use User's axis style
		c.setYAxisOnRight(axisOnRight);
		setupIndicatorAxis(c.yAxis(), height);

		return c;
	}

	/**
	 * Add a line indicator to the bottom of the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param dataSeries
	 *            the data points for the line.
	 * @param color
	 *            the color of the line.
	 * @param name
	 *            the name of the line (that will appear in the legend box).
	 * @return the XYChart object representing the indicator.
	 */
	public XYChart addLineIndicator(int height, double[] dataSeries, int color, String name)
			throws CloneNotSupportedException
	{
		// Add a new indicator chart
		XYChart c = addIndicator(height);

		// Add a line layer to it
		addLineIndicator2(c, dataSeries, color, name);
		return c;
	}

	//
	// Add the line layer to an XYChart
	//
	public LineLayer addLineIndicator2(XYChart c, double[] dataSeries, int color, String name)
			throws CloneNotSupportedException
	{
		// Add the line to the chart with data values
		return c.addLineLayer(dataSeries, color, appendValueToName(name, dataSeries));
	}

	/**
	 * Add a bar indicator to the bottom of the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param dataSeries
	 *            the data points for the bars.
	 * @param color
	 *            the color of the bars
	 * @param name
	 *            the name of the bars (that will appear in the legend box).
	 * @return the XYChart object representing the indicator.
	 */
	public XYChart addBarIndicator(int height, double[] dataSeries, int color, String name)
			throws CloneNotSupportedException
	{
		// Add a new indicator chart
		XYChart c = addIndicator(height);

		// Add a bar layer to it
		addBarIndicator2(c, dataSeries, color, name);
		return c;
	}

	//
	// Add the bar layer to an XYChart
	//
	public BarLayer addBarIndicator2(XYChart c, double[] dataSeries, int color, String name)
			throws CloneNotSupportedException
	{
		// Add the bars to the chart with data values
		BarLayer bars = c.addBarLayer(dataSeries, color, appendValueToName(name, dataSeries));
		bars.setBorderColor(Chart.Transparent);
		return bars;
	}

	//
	// Add two threshold marks to an indicator chart, filling the region
	// between the indicator line and each mark.
	//
	public void addThreshold(XYChart c, LineLayer layer, double threshold0, int c0, double threshold1, int c1)
	{
		Mark m0 = c.yAxis().addMark(threshold0, c0, formatValue(threshold0, numberLabelFormat));
		Mark m1 = c.yAxis().addMark(threshold1, c1, formatValue(threshold1, numberLabelFormat));
		// The region between the indicator line and each mark is filled with that mark's color.
		c.addInterLineLayer(layer.getLine(), m0.getLine(), c0, Chart.Transparent);
		c.addInterLineLayer(layer.getLine(), m1.getLine(), Chart.Transparent, c1);
	}

	//
	// Add the last value in the data series to the name to form the legend
	// entry.
	//
	private String appendValueToName(String name, double[] dataSeries)
	{
		int lastIndex = lastValidIndex(dataSeries);
		// With no name, or no valid value in the series, the name is returned unchanged.
		if ((name == null) | (name == "") | (lastIndex < 0)) {
			return name;
		}

		return new StringBuffer(name).append(": ").append(formatValue(dataSeries[lastIndex], numberLabelFormat)).
				toString();
	}

	/**
	 * Add an Accumulation/Distribution Index (ADI) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the ADI line
	 * @return the XYChart object representing the ADI indicator.
	 */
	public XYChart addAccDist(int height, int color) throws CloneNotSupportedException
	{
		// Compute the Accumulation/Distribution data series
		ArrayMath hl = new ArrayMath(highs).sub(lows);
		// For example, close 11, low 10, high 12 and volume 2 give (22 - 10 - 12) * 2 / 2 = 0, so
		// a close at mid-range adds nothing to the running total.
		double[] adi = new ArrayMath(closes).mul(2).sub(lows).sub(highs).mul(volumes).financeDiv(hl.result(),
				0).acc().result();

		// Add an ADI indicator chart
		return addLineIndicator(height, adi, color, "Accumulation/Distribution");
	}

	//
	// Compute the Aroon Up values
	//
	private double[] aroonUp(int period)
	{
		double[] aroon = new double[highs.length];

		for (int i = 0; i < highs.length; ++i) {
			// The high data series
			double highValue = highs[i];
			if (highValue == Chart.NoValue) {
				aroon[i] = Chart.NoValue;
			} else {
				// Find the position of the highest high during the period
				// before i. In case of a tie, the most recent one is kept.
				int currIndex = i;
				// highIndex counts the valid bars still left in the window when the highest high
				// was met. If the current bar is itself the highest, it stays at period and the
				// result is 100. One valid bar back gives period - 1, two back gives period - 2.
				// With period 5, a high two bars ago gives 100 * 3 / 5 = 60.
				int highIndex = period;
				int currPeriod = period;
				// The loop stops once period valid earlier values are seen. It also stops when
				// fewer indices remain than values still needed, since those could never fill the
				// window. NoValue entries are skipped and do not use up the period.
				while ((currPeriod > 0) & (currIndex >= currPeriod)) {
					--currIndex;
					double currValue = this.highs[currIndex];
					if (currValue != Chart.NoValue) {
						--currPeriod;
						if (currValue > highValue) {
							highValue = currValue;
							highIndex = currPeriod;
						}
					}
				}

				// Not enough valid history before i to fill the period, so no Aroon value is
				// produced for this point.
				if (currPeriod > 0) {
					aroon[i] = Chart.NoValue;
				} else {
					// Deduce the Aroon value from the number of bars ago the
					// highest high occurred
					aroon[i] = 100.0 * highIndex / period;
				}
			}
		}

		return aroon;
	}

	//
	// Compute the Aroon Down values
	//
	private double[] aroonDown(int period)
	{
		double[] aroon = new double[lows.length];

		for (int i = 0; i < lows.length; ++i) {
			// The low data series
			double lowValue = lows[i];
			if (lowValue == Chart.NoValue) {
				aroon[i] = Chart.NoValue;
			} else {
				// Find the position of the lowest low during the period
				// before i. In case of a tie, the most recent one is kept.
				int currIndex = i;
				// Same counting as aroonUp, with the lowest low in place of the highest high. With
				// period 5, a low one valid bar back gives 100 * 4 / 5 = 80.
				int lowIndex = period;
				int currPeriod = period;
				while ((currPeriod > 0) & (currIndex >= currPeriod)) {
					--currIndex;
					double currValue = this.lows[currIndex];
					if (currValue != Chart.NoValue) {
						--currPeriod;
						if (currValue < lowValue) {
							lowValue = currValue;
							lowIndex = currPeriod;
						}
					}
				}

				if (currPeriod > 0) {
					aroon[i] = Chart.NoValue;
				} else {
					// Deduce the Aroon value from the number of bars ago the
					// lowest low occurred
					aroon[i] = 100.0 * lowIndex / period;
				}
			}
		}

		return aroon;
	}

	/**
	 * Add an Aroon indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param upColor
	 *            the color of the Aroon Up line
	 * @param downColor
	 *            the color of the Aroon Down line
	 * @return the XYChart object representing the Aroon indicator.
	 */
	public XYChart addAroon(int height, int period, int upColor, int downColor) throws CloneNotSupportedException
	{
		// Add an Aroon indicator chart
		XYChart c = addIndicator(height);

		// Add the Aroon up and down lines
		addLineIndicator2(c, aroonUp(period), upColor, "Aroon Up");
		addLineIndicator2(c, aroonDown(period), downColor, "Aroon Down");
		// Both Aroon lines lie between 0 and 100 by construction.
		c.yAxis().setLinearScale(0, 100);
		return c;
	}

	/**
	 * Add an Aroon indicator to the chart. Aroon oscillator is the difference
	 * between Aroon Up and Aroon Down.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the Aroon oscillator line
	 * @return the XYChart object representing the Aroon oscillator.
	 */
	public XYChart addAroonOsc(int height, int period, int color) throws CloneNotSupportedException
	{
		// Add an Aroon oscillator indicator chart
		String name = new StringBuffer("Aroon Oscillator (").append(period).append(")").toString();
		// Up minus down spans -100 to 100, which matches the fixed scale set below.
		XYChart c = addLineIndicator(height, new ArrayMath(aroonUp(period)).sub(aroonDown(period)).result(), color,
				name);
		c.yAxis().setLinearScale(-100, 100);

		return c;
	}

	//
	// Compute the True Range
	//
	private double[] trueRange() throws CloneNotSupportedException
	{
		// The previous close data series
		double[] prevClose = new ArrayMath(closes).shift().result();

		// Initalize the true range to high - low range
		double[] trueRange = new ArrayMath(highs).sub(lows).result();

		for (int i = 0; i < highs.length; ++i) {
			// Only when both the high-low range and the previous close are valid. Otherwise the
			// high-low range is kept as is. For example, high 12, low 10 and previous close 8 give
			// max(2, 4, 2) = 4.
			if ((trueRange[i] != Chart.NoValue) & (prevClose[i] != Chart.NoValue)) {
				double value = Math.abs(highs[i] - prevClose[i]);
				if (value > trueRange[i]) {
					trueRange[i] = value;
				}

				value = Math.abs(prevClose[i] - lows[i]);
				if (value > trueRange[i]) {
					trueRange[i] = value;
				}
			}
		}

		return trueRange;
	}

	/**
	 * Add an Average Directional Index (ADX) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param posDIColor
	 *            the color of the Plus Direction Indicator (+DI) line
	 * @param negDIColor
	 *            the color of the Minus Direction Indicator (-DI) line
	 * @param ADXColor
	 *            the color of the ADX line
	 * @return the XYChart object representing the ADX indicator.
	 */
	public XYChart addADX(int height, int period, int posDIColor, int negDIColor, int ADXColor) throws CloneNotSupportedException
	{
		// +DM is set to be the high price of the current period minus the high
		// price of the previous period, if this value is positive, otherwise it
		// is set to zero.
		ArrayMath pDM = new ArrayMath(highs).delta().selectGTZ();

		// -DM is set to be the low price of the previous period minus the low
		// price of the current period, if this value is positive, otherwise it
		// is set to zero.
		ArrayMath mDM = new ArrayMath(lows).delta().mul(-1).selectGTZ();

		// Keep only the greater of +DM and -DM
		double[] dmDiff = new ArrayMath(pDM.result()).sub(mDM.result()).result();
		// Where +DM exceeds -DM only +DM is kept, and where -DM exceeds +DM only -DM is kept.
		pDM.selectGTZ(dmDiff);
		mDM.selectLTZ(dmDiff);

		// The true range
		double[] trueRange = trueRange();

		// +DI and -DI (computed in place)
		pDM.financeDiv(trueRange, 0.25).mul(100).expAvg(2d / (period + 1));
		// The factor 2 / (period + 1) is the EMA smoothing factor; period 14 gives about 0.133.
		mDM.financeDiv(trueRange, 0.25).mul(100).expAvg(2d / (period + 1));

		// The Average Directional Index
		double[] DX = new ArrayMath(pDM.result()).add(mDM.result()
		).result();
		ArrayMath ADX = new ArrayMath(pDM.result()).sub(mDM.result()).abs(
		).financeDiv(DX, 0).mul(100).expAvg(2d / (period + 1));

		// Add an ADX indicator chart
		XYChart c = addIndicator(height);
		String plusName = new StringBuffer("+DI (").append(period).append(")").toString();
		String minusName = new StringBuffer("-DI (").append(period).append(")").toString();
		String adxName = new StringBuffer("ADX (").append(period).append(")").toString();
		addLineIndicator2(c, pDM.result(), posDIColor, plusName);
		addLineIndicator2(c, mDM.result(), negDIColor, minusName);
		addLineIndicator2(c, ADX.result(), ADXColor, adxName);
		return c;
	}

	/**
	 * Add an Average True Range (ATR) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param TRColor
	 *            the color of the true range line
	 * @param aveLineColor
	 *            the color of the average true range line
	 * @return the XYChart object representing the ATR indicator.
	 */
	public XYChart addATR(int height, int period, int TRColor, int aveLineColor) throws CloneNotSupportedException
	{
		// Compute the True Range
		double[] trueRange = trueRange();

		// Add a true range line as the indicator
		XYChart c = addLineIndicator(height, trueRange, TRColor, "True Range");

		// Add the average true range line to the indicator
		String name = new StringBuffer("Average True Range (").append(period).append(")").toString();
		// The average true range uses an EMA with factor 2 / (period + 1), not an SMA.
		addLineIndicator2(c, new ArrayMath(trueRange).expAvg(2d / (period + 1)).result(), aveLineColor, name);

		// Return the chart
		return c;
	}

	/**
	 * Add a Bollinger Band Width indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period of the standard deviation
	 * @param width
	 *            the band width in terms of number of standard deviations
	 * @param color
	 *            the color of the Bollinger Band Width line
	 * @return the XYChart object representing the Bollinger Band Width
	 *         indicator.
	 */
	public XYChart addBollingerWidth(int height, int period, int width, int color)
			throws CloneNotSupportedException
	{
		// Compute the Bollinger Band Width from the period standard
		// deviation
		double[] bbw = new ArrayMath(closes).movStdDev(period).mul(width * 2).result();
		// Add the Bollinger Band Width indicator chart
		String name = new StringBuffer("Bollinger Width (").append(period).append(", ").append(width).append(")").
				toString();
		return addLineIndicator(height, bbw, color, name);
	}

	/**
	 * Add a Commodity Channel Index (CCI) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the CCI line
	 * @param threshold
	 *            the threshold in term of +/-threshold for oversold and
	 *            overbought.
	 * @param upper
	 *            the color of the CCI upper bound line
	 * @param lower
	 *            the color of the CCI lower bound line
	 * @return the XYChart object representing the CCI indicator.
	 */
	public XYChart addCCI(int height, int period, int color, double threshold, int upper, int lower)
			throws CloneNotSupportedException
	{
		// Typical Price = (High + Low + Close) / 3
		double[] TP = new ArrayMath(highs).add(lows).add(closes).div(3).result();

		// SMA_TP = Simple Moving Average of Typical Price
		double[] SMA_TP = new ArrayMath(TP).movAvg(period).result();

		// Compute TP-SMA_TP and the Mean Deviation
		double[] meanDeviation = new double[SMA_TP.length];
		for (int i = 0; i < SMA_TP.length; ++i) {
			double avg = SMA_TP[i];

			// The current average array and the TP array
			if (avg != Chart.NoValue) {
				double sum = 0;
				int currIndex = i + 1;
				int currPeriod = period;

				while ((currPeriod > 0) & (currIndex >= currPeriod)) {
					--currIndex;
					double value = TP[currIndex];

					if (value != Chart.NoValue) {
						--currPeriod;
						sum += Math.abs(avg - value);
					}
				}

				// The mean deviation
				if (currPeriod > 0) {
					meanDeviation[i] = Chart.NoValue;
				} else {
					meanDeviation[i] = sum / period;
				}
			} else {
				meanDeviation[i] = Chart.NoValue;
			}
		}

		// CCI = (Typical Price - SMA_TP) / (0.015 * Mean Deviation)
		double[] CCI = new ArrayMath(TP).sub(SMA_TP).financeDiv(meanDeviation,
				0).div(0.015).result();

		// Add the CCI chart
		XYChart a = addIndicator(height);
		String name = new StringBuffer("CCI (").append(period).append(")").toString();
		LineLayer layer = addLineIndicator2(a, CCI, color, name);
		// The two marks are symmetric around zero at +threshold and -threshold.
		addThreshold(a, layer, threshold, upper, -threshold, lower);
		return a;
	}

	/**
	 * Add a Chaikin Money Flow indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the indicator bars
	 * @return the XYChart object representing the Chaikin Money Flow indicator.
	 */
	public XYChart addChaikinMoneyFlow(int height, int period, int color) throws CloneNotSupportedException
	{
		// Money Flow Multiplier = ((Close - Low) - (High - Close)) / (High -
		// Low)   = (2 * Close - Low - High) / (High - Low)

		// Money Flow Volume = Money Flow Multiplier * Volume
		double[] hl = new ArrayMath(highs).sub(lows).result();
		double[] mfv = new ArrayMath(closes).mul(2).sub(lows).sub(highs).mul(volumes).financeDiv(hl, 0).result();

		// Chaikin Money Flow = Sum of Money Flow Volume over period / Sum of
		// Volume over period
		mfv = new ArrayMath(mfv).movAvg(period).result();
		double[] vol = new ArrayMath(volumes).movAvg(period).result();
		// Both series are moving averages over the same period, so their ratio equals the ratio of
		// the period sums. For example, an average money flow volume of 0.3M against an average
		// volume of 1.5M gives 0.2.
		mfv = new ArrayMath(mfv).financeDiv(vol, 0).result();

		// Add the Chaikin Money Flow layer
		String name = new StringBuffer("Chaikin Money Flow (").append(period).append(")").toString();
		return addBarIndicator(height, mfv, color, name);
	}

	/**
	 * Add a Chaikin Accumulation/Distribution Oscillator indicator to the
	 * chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the CAO indicator.
	 */
	public XYChart addChaikinOscillator(int height, int color) throws CloneNotSupportedException
	{
		// Money Flow Multiplier = ((Close - Low) - (High - Close)) / (High -
		// Low)   = (2 * Close - Low - High) / (High - Low)

		// Money Flow Volume = Money Flow Multiplier * Volume
		ArrayMath hl = new ArrayMath(highs).sub(lows);
		double[] mfv = new ArrayMath(closes).mul(2).sub(lows).sub(highs).mul(volumes).financeDiv(
				hl.result(), 0).result();

		// Accumulation/Distribution Line is the the cumulative sum of Money
		// Flow Volume
		double[] ADLine = new ArrayMath(mfv).acc().result();

		// Chaikin Oscillator is the difference of the 3-day and 10-day Exp
		// Moving Averages of ADLine.
		double[] osc = new ArrayMath(ADLine).expAvg(2.0 / 11).result();
		// 0.5 is 2 / (3 + 1), the 3-period EMA factor, and 2.0 / 11 above is the 10-period factor.
		// The result is the 3-period EMA minus the 10-period EMA of the A/D line.
		osc = new ArrayMath(ADLine).expAvg(0.5).sub(osc).result();

		return addLineIndicator(height, osc, color, "Chaikin Oscillator");
	}

	/**
	 * Add a Chaikin Volatility indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param rocPeriod
	 *            the period to use for rate of change.
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the Chaikin Volatility indicator.
	 */
	public XYChart addChaikinVolatility(int height, int period, int rocPeriod, int color) throws CloneNotSupportedException
	{
		// Chaikin Volatility = ( EMA(H - L, N) - EMA(H - L, N)n periods ago) /
		// EMA(H - L, N) * 100

		// Compute the moving average of high minus low
		double[] exp = new ArrayMath(highs).sub(lows).expAvg(2d / (period + 1)).result();

		// Compute the Chaikin Volatility
		double[] rate = new ArrayMath(exp).rate(rocPeriod).sub(1).mul(100).result();

		// Add the Chaikin Volatility indicator chart
		String name = new StringBuffer("Chaikin Volatility (").append(period).append(", ").append(rocPeriod).append(
				")").toString();
		return addLineIndicator(height, rate, color, name);
	}

	/**
	 * Add a Close Location Value (CLV) indicator { Close Location Value (CLV) =
	 * ((Close - Low) - (High - Close)) / (High - Low) = (2*Close - Low - High)
	 * / (High - Low) } to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the CLV indicator.
	 */
	public XYChart addCLV(int height, int color) throws CloneNotSupportedException
	{
		// Compute the CLV
		ArrayMath hl = new ArrayMath(highs).sub(lows);
		double[] clv = new ArrayMath(closes).mul(2).sub(lows).sub(highs).financeDiv(hl.result(), 0).result();

		// Add the CLV indicator layer
		return addLineIndicator(height, clv, color, "Close Location Value");
	}

	/**
	 * Add a Detrended Price Oscillator (DPO) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the DPO line
	 * @return the XYChart object representing the DPO indicator.
	 */
	public XYChart addDPO(int height, int period, int color) throws CloneNotSupportedException
	{
		// DPO = Close - moving average shifted by (n/2 + 1) periods
		double[] dpo = new ArrayMath(closes).movAvg(period).shift((period / 2) + 1).sub(closes).mul(-1).result();

		// Add the indicator chart
		String name = new StringBuffer("DPO (").append(period).append(")").toString();
		// The plotted values are close minus the SMA shifted by period / 2 + 1 points. Period 20
		// gives a shift of 11.
		return addLineIndicator(height, dpo, color, name);
	}

	/**
	 * Add a Donchian Channel Width indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the Donchian Channel Width line
	 * @return the XYChart object representing the Donchian Channel Width
	 *         indicator.
	 */
	public XYChart addDonchianWidth(int height, int period, int color) throws CloneNotSupportedException
	{
		// Donchian Channel Width = highest high - lowest low over the period
		double[] dw = new ArrayMath(highs).movMax(period).sub(new ArrayMath(lows).movMin(period).result()
		).result();

		// Add the indicator
		String name = new StringBuffer("Donchian Width (").append(period).append(")").toString();
		return addLineIndicator(height, dw, color, name);
	}

	/**
	 * Add an Ease of Movement (also known as Ease of Motion) (EMV) indicator to
	 * the chart, together with a moving average line.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to average the EMV over.
	 * @param color
	 *            the color of the EMV line
	 * @param avgColor
	 *            the color of the moving average line
	 * @return the XYChart object representing the Ease of Movement values.
	 */
	public XYChart addEaseOfMovement(int height, int period, int color, int avgColor) throws CloneNotSupportedException
	{
		// 1-period Ease of Motion := (((High + Low) / 2) - ((Prev High + Prev
		// Low) / 2)) * (High - Low) / Volume

		double[] emv = new ArrayMath(highs).sub(lows).financeDiv(volumes, 0).result();
		// The high-low range over volume is multiplied by the day-over-day change of the midpoint.
		// For example, range 2, volume 4 and a midpoint change of 1 give 0.5.
		emv = new ArrayMath(highs).add(lows).div(2).delta().mul(emv).result();

		// Add the Ease of Motion indicator
		XYChart a = addLineIndicator(height, emv, color, "EMV");

		// Add the moving average line of period n
		String name = new StringBuffer("EMV EMA (").append(period).append(")").toString();
		addLineIndicator2(a, new ArrayMath(emv).movAvg(period).result(), avgColor, name);
		return a;
	}

	/**
	 * Add a Stochiastic Oscillator (Fast) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param periodD
	 *            the period to average the %K values over to form the %D value.
	 * @param K_Color
	 *            the color of the %K line
	 * @param D_Color
	 *            the color of the %D line
	 * @return the XYChart object representing the Stochastic Oscillator
	 *         indicator.
	 */
	public XYChart addFastStochastic(int height, int period, int periodD, int K_Color, int D_Color)
			throws CloneNotSupportedException
	{
		// %K = (Close - n-period Low) / (n-period High - n-period Low) * 100
		// %D = m-period SMA of %K

		double[] L = new ArrayMath(lows).movMin(period).result();
		double[] HL = new ArrayMath(highs).movMax(period).sub(L).result();
		// For example, close 15, a 10 period low and a 20 period high give (15 - 10) / (20 - 10) *
		// 100 = 50.
		double[] K = new ArrayMath(closes).sub(L).financeDiv(HL,
				0.5).mul(100).result();

		// Add the %K indicator line
		XYChart a = addLineIndicator(height, K, K_Color,
			new StringBuffer("Fast Stochastic %K (").append(period).append(")").toString());
		String name = new StringBuffer("%D (").append(periodD).append(")").toString();
		addLineIndicator2(a, new ArrayMath(K).movAvg(periodD).result(
		), D_Color, name);
		a.yAxis().setLinearScale(0, 100);
		return a;
	}

	/**
	 * Add a Moving Average Convergence/Divergence (MACD) indicator to the
	 * chart. The MACD line, the signal line and the divergence bars are all
	 * put in the indicator chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param fast
	 *            the period of the fast exponential moving average.
	 * @param slow
	 *            the period of the slow exponential moving average.
	 * @param signal
	 *            the period of the signal exponential moving average.
	 * @param c1
	 *            the color of the MACD line
	 * @param c2
	 *            the color of the signal line
	 * @param c3
	 *            the color of the divergence bars
	 * @return the XYChart object representing the MACD indicator.
	 */
	public XYChart addMACD(int height, int fast, int slow, int signal, int c1, int c2, int c3)
			throws CloneNotSupportedException
	{
		XYChart a = addIndicator(height);

		// EMA over the fast period
		double[] fastEMA = new ArrayMath(closes).expAvg(2d / (fast + 1)).result();

		// MACD is the fast period EMA minus the slow period EMA
		double[] slowEMA = new ArrayMath(closes).expAvg(2d / (slow + 1)).result();
		double[] macd = new ArrayMath(fastEMA).sub(slowEMA).result();
		addLineIndicator2(a, macd, c1,
			new StringBuffer("MACD (").append(fast).append(", ").append(slow).append(")").toString());

		// Signal line is the moving average of MACD
		double[] signalLine = new ArrayMath(macd).expAvg(2d / (signal + 1)).result();
		addLineIndicator2(a, signalLine, c2, new StringBuffer("EXP (").append(signal).append(")").toString());

		// Divergence is the difference between MACD and signal lines
		double[] divergence = new ArrayMath(macd).sub(signalLine).result();
		addBarIndicator2(a, divergence, c3, "Divergence");

		return a;
	}

	/**
	 * Add a Mass Index indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the Mass Index line
	 * @param highColor
	 *            the color of the mark at 27.
	 * @param lowColor
	 *            the color of the mark at 26.5.
	 * @return the XYChart object representing the Mass Index indicator.
	 */
	public XYChart addMassIndex(int height, int color, int highColor, int lowColor) throws CloneNotSupportedException
	{
		// 2 / 10 is the EMA factor for a 9-period average, since 2 / (9 + 1).
		double exp_k = 2d / 10;

		// Mass Index = Sum(i=1...m, (EMA(High - Low, i) / EMA(EMA(High - Low,
		// i), i)))   where n =9 and m = 25

		// Obtain the single smoothed
		double[] singleSmoothed = new ArrayMath(highs).sub(lows).expAvg(exp_k).result();

		// Obtain the double smoothed
		double[] doubleSmoothed = new ArrayMath(singleSmoothed).expAvg(exp_k).result();

		// Mass Index is the sum of 25-periods of the single smoothed /
		// double smoothed
		double[] massIndex = new ArrayMath(singleSmoothed).financeDiv(doubleSmoothed, 1).movAvg(25).mul(25).result();

		// movAvg(25) * 25 is the 25-period sum of single/double ratios. With a ratio near 1 the
		// index sits near 25, below the 26.5 and 27 marks added next.
		XYChart a = addLineIndicator(height, massIndex, color, "Mass Index");
		a.yAxis().addMark(27, highColor);
		a.yAxis().addMark(26.5, lowColor);
		return a;
	}

	/**
	 * Add a Money Flow Index (MFI) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the MFI line
	 * @param threshold
	 *            the threshold lines are drawn at 50 +/- threshold.
	 * @param upper
	 *            the color of the upper bound line
	 * @param lower
	 *            the color of the lower bound line
	 * @return the XYChart object representing the MFI indicator.
	 */
	public XYChart addMFI(int height, int period, int color, double threshold, int upper, int lower)
			throws CloneNotSupportedException
	{
		// Typical Price = (High + Low + Close) / 3
		double[] typicalPrice = new ArrayMath(highs).add(lows).add(closes).div(3).result();

		// Raw Money Flow = Typical Price * Volume
		double[] moneyFlow = new ArrayMath(typicalPrice).mul(volumes).result();

		// Get the day to day delta of the typical price
		double[] delta = new ArrayMath(typicalPrice).delta().result();

		// Positive Money Flow = Sum(Positive Raw Money Flow in the period)
		// Negative Money Flow = Sum(Negative Raw Money Flow in the period)
		double[] posMoneyFlow = new ArrayMath(moneyFlow).selectGTZ(delta).movAvg(period).result();
		// The total of negative and positive money flow is the divisor of the MFI. For example,
		// positive 60 and negative 40 give 60 / 100 * 100 = 60.
		double[] totalMoneyFlow = new ArrayMath(moneyFlow).selectLTZ(delta).movAvg(period).add(posMoneyFlow
		).result();

		// MFI = Positive Money Flow / (Positive Money Flow + Negative Money
		// Flow)

		// Add MFI indicator layer
		XYChart a = addIndicator(height);
		String name = new StringBuffer("Money Flow Index (").append(period).append(")").toString();
		LineLayer layer = addLineIndicator2(a, new ArrayMath(posMoneyFlow).financeDiv(
				totalMoneyFlow, 0.5).mul(100).result(), color, name);

		// Add threshold indicator lines
		addThreshold(a, layer, 50 + threshold, upper, 50 - threshold, lower);

		a.yAxis().setLinearScale(0, 100);
		return a;
	}

	/**
	 * Add a Momentum indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the momentum indicator.
	 */
	public XYChart addMomentum(int height, int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("Momentum (").append(period).append(")").toString();
		return addLineIndicator(height, new ArrayMath(closes).delta(period
		).result(), color, name);
	}

	/**
	 * Add a Negative Volume Index (NVI) indicator to the chart. This version of
	 * NVI includes a moving average line.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period of the moving average.
	 * @param color
	 *            the color of the indicator line
	 * @param EMAColor
	 *            the color of the moving average line
	 * @return the XYChart object representing the NVI indicator.
	 */
	public XYChart addNVI(int height, int period, int color, int EMAColor) throws CloneNotSupportedException
	{
		// If today's volume is less than yesterday, then Current NVI = Previous
		// NVI + ((Today's Close - Previous Day's Close) / Previous Day's
		// Close   * Previous NVI). Otherwise, Current NVI = Previous NVI.

		// The initial previous NVI value is arbitrarily set to 100, and the
		// initial previous volume and close are set to undefined.

		double[] NVIValue = new double[volumes.length];
		// The starting level is 100, so the line reads as an index relative to the first day.
		double prevNVI = 100;
		double prevVol = Chart.NoValue;
		double prevClose = Chart.NoValue;

		for (int i = 0; i < volumes.length; ++i) {
			// The close and vol values of the current day
			double currVol = volumes[i];
			// A day with NoValue volume is skipped without updating the previous values, so the
			// next day compares with the last valid day.
			if (currVol == Chart.NoValue) {
				NVIValue[i] = Chart.NoValue;
			} else {
				if ((prevVol != Chart.NoValue) & (currVol < prevVol) & (prevClose != Chart.NoValue) &
						(closes[i] != Chart.NoValue)) {
					// For example, a previous NVI of 100, a previous close of 50 and a close of 51
					// give 100 + 100 * 1 / 50 = 102.
					NVIValue[i] = prevNVI + prevNVI * (closes[i] - prevClose) / prevClose;
				} else {
					NVIValue[i] = prevNVI;
				}

				// The current NVI becomes the previous NVI for the next day
				prevNVI = NVIValue[i];
				prevVol = currVol;
				prevClose = closes[i];
			}
		}

		// Add NVI indicator layer
		XYChart a = addLineIndicator(height, NVIValue, color, "NVI");

		// Add the moving average layer
		if (NVIValue.length > period) {
			// The SMA line is only added when there are more points than the period.
			String name = new StringBuffer("NVI SMA (").append(period).append(")").toString();
			addLineIndicator2(a, new ArrayMath(NVIValue).movAvg(period).result(), EMAColor, name);
		}

		return a;
	}

	/**
	 * Add a On Balance Volume indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the OBV indicator.
	 */
	public XYChart addOBV(int height, int color) throws CloneNotSupportedException
	{
		// On Balance Volume = Volume * sign(delta(close)) Cumulated from the
		// first day.
		double[] deltaClose = new ArrayMath(closes).delta().result();
		double[] upVolume = new ArrayMath(volumes).selectGTZ(deltaClose).result();
		double[] downVolume = new ArrayMath(volumes).selectLTZ(deltaClose).result();
		// Days with an unchanged close fall in neither selection and leave OBV unchanged.
		double[] OBV = new ArrayMath(upVolume).sub(downVolume).acc().result();

		// Add the indicator line
		return addLineIndicator(height, OBV, color, "OBV");
	}

	/**
	 * Add a performance (Close Rate) indicator to the chart. Performance is the
	 * close price rate against that at the start of the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the performance line
	 * @return the XYChart object representing the Performance indicator.
	 */
	public XYChart addPerformance(int height, int color) throws CloneNotSupportedException
	{
		// Find the first non-zero close value in the data series.
		int index = trimIndex;
		// The scan starts at trimIndex, so the baseline is the first visible close that is neither
		// NoValue nor zero; a zero baseline would make the division meaningless.
		while ((index < closes.length) && ((closes[index] == Chart.NoValue) | (closes[index] == 0))) {
			++index;
		}

		// For example, a baseline close of 50 and a later close of 55 give 55 / 50 - 1 = 0.1,
		// shown as 10.
		if (index < closes.length) {
			// Add the performance (Close divided by first close) layer
			return addLineIndicator(height, new ArrayMath(closes).div(closes[index]
			).sub(1).mul(100).result(), color, "Performance");
		} else {
			// All zero or No Value in series - an empty indicator
			return addIndicator(height);
		}
	}

	/**
	 * Add a Percentage Price Oscillator (PPO) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param fast
	 *            the period of the fast exponential moving average.
	 * @param slow
	 *            the period of the slow exponential moving average.
	 * @param signal
	 *            the period of the signal exponential moving average.
	 * @param c1
	 *            the color of the PPO line
	 * @param c2
	 *            the color of the signal line
	 * @param c3
	 *            the color of the divergence bars
	 * @return the XYChart object representing the PPO indicator.
	 */
	public XYChart addPPO(int height, int fast, int slow, int signal, int c1, int c2, int c3)
			throws CloneNotSupportedException
	{
		// Percentage Price Oscillator = (Fast EMA - Slow EMA)/Slow EMA * 100
		double[] fastEMA = new ArrayMath(closes).expAvg(2d / (fast + 1)).result();

		double[] slowEMA = new ArrayMath(closes).expAvg(2d / (slow + 1)).result();

		ArrayMath ppo = new ArrayMath(fastEMA).sub(slowEMA).financeDiv(slowEMA, 0).mul(100);
		double[] signalLine = new ArrayMath(ppo.result()).expAvg(2d / (signal + 1)).result();

		// Add PPO indicator layer
		String ppoName = new StringBuffer("PPO (").append(fast).append(", ").append(slow).append(
			")").toString();
		String expName = new StringBuffer("EMA (").append(signal).append(")").toString();
		// The PPO line and the signal line are built from ppo before ppo.sub(signalLine) is
		// applied for the divergence bars. Keep that sub call last.
		XYChart a = addLineIndicator(height, ppo.result(), c1, ppoName);

		// Add signal line
		addLineIndicator2(a, signalLine, c2, expName);

		// Add divergence bars
		addBarIndicator2(a, ppo.sub(signalLine).result(), c3, "Divergence");

		return a;
	}

	/**
	 * Add a Positive Volume Index (PVI) indicator to the chart. This version of
	 * PVI includes a moving average line.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period of the moving average.
	 * @param color
	 *            the color of the indicator line
	 * @param EMAColor
	 *            the color of the moving average line
	 * @return the XYChart object representing the PVI indicator.
	 */
	public XYChart addPVI(int height, int period, int color, int EMAColor) throws CloneNotSupportedException
	{
		// If today's volume is more than yesterday, then Current PVI = Previous
		// PVI + ((Today's Close - Previous Day's Close) / Previous Day's
		// Close   * Previous PVI). Otherwise, Current PVI = Previous PVI.

		// The initial previous PVI value is arbitrarily set to 100, and the
		// initial previous volume and close are set to undefined.
		double[] PVIValue = new double[volumes.length];
		double prevPVI = 100;
		double prevVol = Chart.NoValue;
		double prevClose = Chart.NoValue;

		for (int i = 0; i < volumes.length; ++i) {
			// The close and vol values of the current day
			double currVol = volumes[i];
			if (currVol == Chart.NoValue) {
				PVIValue[i] = Chart.NoValue;
			} else {
				if ((prevVol != Chart.NoValue) & (currVol > prevVol) & (prevClose != Chart.NoValue) &
						(closes[i] != Chart.NoValue)) {
					// Same step as NVI but on rising volume. For example, 100 with closes 50 then
					// 49 gives 98.
					PVIValue[i] = prevPVI + prevPVI * (closes[i] - prevClose) / prevClose;
				} else {
					PVIValue[i] = prevPVI;
				}

				// The current PVI becomes the previous PVI for the next day
				prevPVI = PVIValue[i];
				prevVol = currVol;
				prevClose = closes[i];
			}
		}

		// Add PVI indicator layer
		XYChart a = addLineIndicator(height, PVIValue, color, "PVI");

		// Add the moving average layer
		if (PVIValue.length > period) {
			String name = new StringBuffer("PVI SMA (").append(period).append(")").toString();
			addLineIndicator2(a, new ArrayMath(PVIValue).movAvg(period).result(), EMAColor, name);
		}

		return a;
	}

	/**
	 * Add a Percentage Volume Oscillator (PVO) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param fast
	 *            the period of the fast exponential moving average.
	 * @param slow
	 *            the period of the slow exponential moving average.
	 * @param signal
	 *            the period of the signal exponential moving average.
	 * @param c1
	 *            the color of the PVO line
	 * @param c2
	 *            the color of the signal line
	 * @param c3
	 *            the color of the divergence bars
	 * @return the XYChart object representing the PVO indicator.
	 */
	public XYChart addPVO(int height, int fast, int slow, int signal, int c1, int c2, int c3)
			throws CloneNotSupportedException
	{
		// Percentage Volume Oscillator = (Fast EMA of Volume - Slow EMA of
		// Volume)/Slow EMA of Volume * 100
		double[] fastEMA = new ArrayMath(volumes).expAvg(2d / (fast + 1)).result();
		double[] slowEMA = new ArrayMath(volumes).expAvg(2d / (slow + 1)).result();

		// Percentage Volume Oscillator
		ArrayMath pvo = new ArrayMath(fastEMA).sub(slowEMA).financeDiv(slowEMA, 0).mul(100);

		// Add the signal line, which is an EMA of PVO
		double[] signalLine = new ArrayMath(pvo.result()).expAvg(2d / (signal + 1)).result();

		// Add PVO indicator layer
		String pvoName = new StringBuffer("PVO (").append(fast).append(", ").append(slow).append(
			")").toString();
		String expName = new StringBuffer("EMA (").append(signal).append(")").toString();
		// As in addPPO, the PVO line and its signal line must be added before pvo.sub(signalLine)
		// is applied for the divergence bars.
		XYChart a = addLineIndicator(height, pvo.result(), c1, pvoName);

		// Add signal line
		addLineIndicator2(a, signalLine, c2, expName);

		// Add divergence bars
		addBarIndicator2(a, pvo.sub(signalLine).result(), c3, "Divergence");

		return a;
	}

	/**
	 * Add a Price Volume Trend (PVT) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param color
	 *            the color of the PVT line
	 * @return the XYChart object representing the PVT indicator.
	 */
	public XYChart addPVT(int height, int color) throws CloneNotSupportedException
	{
		// Price Volume Trend (PVT) = ROCp * Volume and accumulate from the
		// first day.
		double[] pvt = new ArrayMath(closes).rate().sub(1).mul(volumes).acc().result();

		// Add PVT indicator layer
		return addLineIndicator(height, pvt, color, "PVT");
	}

	/**
	 * Add a Rate of Change (ROC) indicator to the chart. ROC = (close -
	 * closen-days-ago) / closen-days-ago * 100
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the ROC line
	 * @return the XYChart object representing the ROC indicator.
	 */
	public XYChart addROC(int height, int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("ROC (").append(period).append(")").toString();
		// rate(period) gives the ratio to the close period points earlier. For example, 110
		// against 100 gives 1.1, which becomes 10.
		double[] rate = new ArrayMath(closes).rate(period).sub(1).mul(100).result();
		return addLineIndicator(height, rate, color, name);
	}

	//
	// Compute the relative strength index of a data series
	//
	private double[] rsiValues(int n) throws CloneNotSupportedException
	{
		// RS_AUD = Average of the absolute movements in last n periods
		// RS_AU = Average of Up movements in last n periods

		// RSI = 100 * RS_AU / RS_AUD
		double[] RS_AUD = new ArrayMath(closes).delta().abs().movAvg(n).result();
		// Both averages use the same n, so the ratio is the sum of up moves over the sum of all
		// moves. For example, ups totalling 10 and downs totalling 5 give 10 / 15 * 100 = 66.7.
		return new ArrayMath(closes).delta().selectGTZ().movAvg(n).financeDiv(RS_AUD, 0.5).mul(100).result();
	}

	/**
	 * Add a Relative Strength Index (RSI) indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the RSI line
	 * @param threshold
	 *            the threshold lines are drawn at 50 +/- threshold for
	 *            oversold and overbought.
	 * @param upper
	 *            the color of the RSI upper bound line
	 * @param lower
	 *            the color of the RSI lower bound line
	 * @return the XYChart object representing the RSI indicator.
	 */
	public XYChart addRSI(int height, int period, int color, double threshold, int upper, int lower)
			throws CloneNotSupportedException
	{
		// Add the RSI indicator layer
		XYChart a = addIndicator(height);
		String name = new StringBuffer("RSI (").append(period).append(")").toString();
		LineLayer layer = addLineIndicator2(a, rsiValues(period), color, name);

		// Add threshold indicator lines
		if ((threshold > 0) & (threshold < 50)) {
			// Threshold lines are only drawn when 50 +/- threshold stays strictly inside the
			// 0..100 axis.
			addThreshold(a, layer, 50 + threshold, upper, 50 - threshold, lower);
		}

		a.yAxis().setLinearScale(0, 100);
		return a;
	}

	/**
	 * Add a Slow Stochiastic Oscillator indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param periodD
	 *            the period to average the %K values over to form the %D value.
	 * @param K_Color
	 *            the color of the %K line
	 * @param D_Color
	 *            the color of the %D line
	 * @return the XYChart object representing the Stochastic Oscillator
	 *         indicator.
	 */
	public XYChart addSlowStochastic(int height, int period, int periodD, int K_Color, int D_Color)
			throws CloneNotSupportedException
	{
		// %K = (Close - n-period Low) / (n-period High - n-period Low) * 100

		// %K' = 3-period simple moving average of %K

		// %D' = m-period simple average of %K'

		// %K' is the Slow Stochastic Oscillator
		// %D' is the 'slow' %D line

		double[] L = new ArrayMath(lows).movMin(period).result();
		double[] HL = new ArrayMath(highs).movMax(period).sub(L).result();
		ArrayMath K = new ArrayMath(closes).sub(L).financeDiv(HL,
				0.5).mul(100).movAvg(3);

		// Add Slow %K and %D indicator layers
		String kName = new StringBuffer("Slow Stochastic %K (").append(period).append(")").toString();
		String dName = new StringBuffer("%D (").append(periodD).append(")").toString();
		XYChart a = addLineIndicator(height, K.result(), K_Color, kName);
		// K is turned into %D by this movAvg call. The %K line must therefore be added from
		// K.result() before this call, and these two statements must not be swapped.
		addLineIndicator2(a, K.movAvg(periodD
		).result(), D_Color, dName);

		a.yAxis().setLinearScale(0, 100);

		return a;
	}

	/**
	 * Add a Standard Deviation indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the indicator line
	 * @return the XYChart object representing the Standard Deviation indicator.
	 */
	public XYChart addStdDev(int height, int period, int color) throws CloneNotSupportedException
	{
		String name = new StringBuffer("Moving StdDev (").append(period).append(")").toString();
		return addLineIndicator(height, new ArrayMath(closes).movStdDev(
				period).result(), color, name);
	}

	/**
	 * Add a Stochastic RSI (StochRSI) indicator to the chart.
	 * <code>StochRSI = (RSI - n-period RSI Low) / (n-period RSI High - n-period
	 * RSI Low) * 100</code>
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the StochRSI line
	 * @param threshold
	 *            the threshold lines are drawn at 50 +/- threshold for
	 *            oversold and overbought.
	 * @param upper
	 *            the color of the StochRSI upper bound line
	 * @param lower
	 *            the color of the StochRSI lower bound line
	 * @return the XYChart object representing the StochRSI indicator.
	 */
	public XYChart addStochRSI(int height, int period, int color, double threshold, int upper, int lower)
			throws CloneNotSupportedException
	{
		// The RSIs as the input for the Stochastic
		double[] rsi = rsiValues(period);
		double[] L = new ArrayMath(rsi).movMin(period).result();
		double[] HL = new ArrayMath(rsi).movMax(period).sub(L).result();

		// Add the Stochastic RSI layer
		XYChart a = addIndicator(height);
		String name = new StringBuffer("StochRSI (").append(period).append(")").toString();
		LineLayer layer = addLineIndicator2(a, new ArrayMath(rsi).sub(L).financeDiv(HL,
				0.5).mul(100).result(), color, name);

		// Add threshold indicator lines
		if ((threshold > 0) & (threshold < 50)) {
			// Same rule as addRSI: both threshold lines must lie strictly between 0 and 100.
			addThreshold(a, layer, 50 + threshold, upper, 50 - threshold, lower);
		}

		a.yAxis().setLinearScale(0, 100);
		return a;
	}

	/**
	 * Add a TRIX indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the TRIX line
	 * @return the XYChart object representing the TRIX indicator.
	 */
	public XYChart addTRIX(int height, int period, int color) throws CloneNotSupportedException
	{
		// TRIX = 1-period rate of change, in percent, of a triple n-period EMA of closes.
		double k = 2d / (period + 1);
		double[] TRIX = new ArrayMath(closes).expAvg(k).expAvg(
				k).expAvg(k).rate().sub(1).mul(100).result();

		// Add the TRIX indicator layer
		String name = new StringBuffer("TRIX (").append(period).append(")").toString();
		return addLineIndicator(height, TRIX, color, name);
	}

	//
	// Compute true low
	//
	private double[] trueLow() throws CloneNotSupportedException
	{
		double[] prevClose = new ArrayMath(closes).shift().result();
		double[] trueLow = new double[lows.length];

		for (int i = 0; i < lows.length; ++i) {
			// True Low = Min(Low, Prev Close)
			if ((lows[i] != Chart.NoValue) & (prevClose[i] != Chart.NoValue)) {
				// For example, low 10 and previous close 9 give a true low of 9. If either value
				// is NoValue, the result is NoValue.
				if (lows[i] < prevClose[i]) {
					trueLow[i] = lows[i];
				} else {
					trueLow[i] = prevClose[i];
				}
			} else {
				trueLow[i] = Chart.NoValue;
			}
		}

		return trueLow;
	}

	/**
	 * Add an Ultimate Oscillator indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period1
	 *            period for the first moving average.
	 * @param period2
	 *            period for the second moving average.
	 * @param period3
	 *            period for the third moving average.
	 * @param color
	 *            the color of the UO line
	 * @param threshold
	 *            the threshold lines are drawn at 50 +/- threshold.
	 * @param upper
	 *            the color of the upper bound line
	 * @param lower
	 *            the color of the lower bound line
	 * @return the XYChart object representing the Ultimate Oscillator.
	 */
	public XYChart addUltimateOscillator(int height, int period1, int period2, int period3, int color, double threshold,
			int upper, int lower) throws CloneNotSupportedException
	{
		// True Low = Min(Low, Prev Close)
		double[] trueLow = trueLow();

		// Buying Pressure (BP) = Close - True Low
		double[] BP = new ArrayMath(closes).sub(trueLow).result();

		// True Range (TR) = True High - True Low

		// True High = Max(High, Prev Close)

		// True Low = Min(Low, Prev Close)
		double[] TR = trueRange();

		// Average 7 = 7-period of Sum(BP) / 7-period of Sum(TR)

		// Average 14 = 14-period of Sum(BP) / 14-period of Sum(TR)

		// Average 28 = 28-period of Sum(BP) / 28-period of Sum(TR)

		// Ultimate Oscillator = 100 x [(4 x Average 7) + (2 x Average 14) +
		// Average 28] / (4 + 2 + 1)   = 100 x [(4 x Average 7) + (2 x Average
		// 14) + Average 28] / 7

		double[] avg1 = new ArrayMath(BP).movAvg(period1).financeDiv(
				new ArrayMath(TR).movAvg(period1).result(), 0.5).mul(4).result();
		double[] avg2 = new ArrayMath(BP).movAvg(period2).financeDiv(
				new ArrayMath(TR).movAvg(period2).result(), 0.5).mul(2).result();
		double[] avg3 = new ArrayMath(BP).movAvg(period3).financeDiv(
				new ArrayMath(TR).movAvg(period3).result(), 0.5).mul(1).result();

		// Add UO indicator layer
		XYChart a = addIndicator(height);
		// Weights 4, 2 and 1 sum to 7. If all three BP/TR ratios are 0.5, the result is (2 + 1 +
		// 0.5) * 100 / 7 = 50.
		double[] U = new ArrayMath(avg1).add(avg2).add(avg3).mul(100.0 / 7).result();
		String name = new StringBuffer("Ultimate Oscillator (").append(period1).append(", ").append(period2).append(
			", ").append(period3).append(")").toString();
		LineLayer layer = addLineIndicator2(a, U, color, name);

		// Add threshold indicator lines
		addThreshold(a, layer, 50 + threshold, upper, 50 - threshold, lower);

		a.yAxis().setLinearScale(0, 100);

		return a;
	}

	/**
	 * Add volume bars as an indicator.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param upColor
	 *            the color for an 'up' day
	 * @param downColor
	 *            the color for a 'down' day
	 * @param flatColor
	 *            the color for when the day is unchanged
	 * @return the XYChart object representing the volume indicator.
	 */
	public XYChart addVolIndicator(int height, int upColor, int downColor, int flatColor)
			throws CloneNotSupportedException
	{
		XYChart a = addIndicator(height);
		addVolumeBars(a, height, upColor, downColor, flatColor);
		return a;
	}

	/**
	 * Add William's %R indicator to the chart.
	 *
	 * @param height
	 *            the height of the indicator in pixels
	 * @param period
	 *            the period to use to compute the indicator.
	 * @param color
	 *            the color of the %R line
	 * @param threshold
	 *            the threshold lines are drawn at -50 +/- threshold for
	 *            oversold and overbought.
	 * @param upper
	 *            the color of the %R upper bound line
	 * @param lower
	 *            the color of the %R lower bound line
	 * @return the XYChart object representing the %R indicator.
	 */
	public XYChart addWilliamR(int height, int period, int color, double threshold, int upper, int lower)
			throws CloneNotSupportedException
	{
		// %R = (Highest High - Close) / (Highest High - Lowest Low) * -100
		double[] L = new ArrayMath(lows).movMin(period).result();
		double[] H = new ArrayMath(highs).movMax(period).result();
		double[] HL = new ArrayMath(H).sub(L).result();
		// For example, a highest high of 20, a lowest low of 10 and a close of 18 give (20 - 18) /
		// 10 * -100 = -20, so values run from -100 to 0.
		double[] R = new ArrayMath(H).sub(closes).financeDiv(HL,
				0.5).mul(-100).result();

		// Add %R indicator
		XYChart a = addIndicator(height);
		LineLayer layer = addLineIndicator2(a, R, color, "William %R");

		// Add threshold indicator lines
		addThreshold(a, layer, -50 + threshold, upper, -50 - threshold, lower);

		// The scale matches the -100..0 range of %R, with thresholds placed around -50.
		a.yAxis().setLinearScale(-100, 0);
		return a;
	}

}
