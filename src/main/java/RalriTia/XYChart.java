/*
 * Owns the plot area, three axes, the layers and an optional legend; drawChart renders in a fixed
 * order: axis layout from the plot area, layer preparation, axis scaling from the layers,
 * background and grid, marks under the layers, the layers, marks over them, the axes, the legend,
 * then text boxes. The grid and the pixel helpers read coordinates from the axes, so they only
 * give chart positions after scaling.
 */
package RalriTia;

import java.util.Vector;

/**
 * A chart with a plot area, an x axis, two y axes, layers of data and a legend.
 */
public class XYChart extends BaseChart
{
    private PlotArea plotArea;
    private Axis xAxis = new Axis(false);
    private Axis yAxis = new Axis(true);
    private Axis yAxis2 = new Axis(true);
    private boolean yAxisOnRight = false;
    private LegendBox legend = null;

    // The layers in the order added
    private Vector layers = new Vector();

    // The index of the first data point shown
    private int trimStart = 0;

    public XYChart(int width, int height)
    {
        this(width, height, 0xffffff);
    }

    public XYChart(int width, int height, int bgColor)
    {
        super(width, height, bgColor);
        // The default plot area leaves 40 pixels left and right, 20 above and 30 below, and never
        // shrinks below 1 pixel; 400 by 300 gives 320 by 250 at (40, 20).
        plotArea = new PlotArea(40, 20, Math.max(1, width - 80), Math.max(1, height - 50), 0xffffff);
    }

    /**
     * Sets the position, size and background colour of the plot area.
     */
    public PlotArea setPlotArea(int x, int y, int width, int height, int bgColor)
    {
        // A new object replaces the old, so grid colours set on a PlotArea returned earlier are
        // lost.
        plotArea = new PlotArea(x, y, width, height, bgColor);
        return plotArea;
    }

    PlotArea getPlotArea()
    {
        return plotArea;
    }

    public Axis xAxis()
    {
        return xAxis;
    }

    public Axis yAxis()
    {
        return yAxis;
    }

    public Axis yAxis2()
    {
        return yAxis2;
    }

    /**
     * Puts the primary y axis on the right of the plot area (the secondary on the left), or back.
     */
    public void setYAxisOnRight(boolean onRight)
    {
        yAxisOnRight = onRight;
    }

    /**
     * Hides the first points of every data set and of the x labels: the chart starts at point
     * start.
     */
    public void setTrimData(int start)
    {
        trimStart = Math.max(0, start);
    }

    int getTrimStart()
    {
        return trimStart;
    }

    /**
     * Adds a legend box with its top left corner at (x, y).
     */
    public LegendBox addLegend(int x, int y, boolean vertical, String font, double fontSize)
    {
        // Calling again replaces the legend; only one is ever drawn.
        legend = new LegendBox(x, y, vertical, font, fontSize);
        return legend;
    }

    public LegendBox getLegend()
    {
        return legend;
    }

    // Add a layer to the chart
    private Layer addLayer(Layer layer)
    {
        layers.addElement(layer);
        // Every add method goes through here, so each layer gets its chart set and keeps its place
        // in the drawing order.
        layer.setChart(this);
        return layer;
    }

    public LineLayer addLineLayer(double[] data, int color, String name) throws CloneNotSupportedException
    {
        LineLayer layer = new LineLayer();
        layer.addDataSet(data, color, name);
        return (LineLayer)addLayer(layer);
    }

    public LineLayer addLineLayer(double[] data, int color) throws CloneNotSupportedException
    {
        return addLineLayer(data, color, null);
    }

    public BarLayer addBarLayer(double[] data, int color, String name) throws CloneNotSupportedException
    {
        BarLayer layer = new BarLayer();
        layer.addDataSet(data, color, name);
        return (BarLayer)addLayer(layer);
    }

    public AreaLayer addAreaLayer(double[] data, int color, String name) throws CloneNotSupportedException
    {
        AreaLayer layer = new AreaLayer();
        layer.addDataSet(data, color, name);
        return (AreaLayer)addLayer(layer);
    }

    /**
     * Adds candlesticks: the body in upColor where the close is not below the open, else in
     * downColor.
     */
    public CandleStickLayer addCandleStickLayer(double[] highData, double[] lowData, double[] openData,
        double[] closeData, int upColor, int downColor) throws CloneNotSupportedException
    {
        CandleStickLayer layer = new CandleStickLayer();
        // The four series go in the order high, low, open, close; the up and down colours ride on
        // the first two and -2 is passed for open and close.
        layer.addDataSet(highData, upColor, null);
        layer.addDataSet(lowData, downColor, null);
        layer.addDataSet(openData, -2, null);
        layer.addDataSet(closeData, -2, null);
        return (CandleStickLayer)addLayer(layer);
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData)
        throws CloneNotSupportedException
    {
        HLOCLayer layer = new HLOCLayer();
        // The series take the same order as for candlesticks, all with colour -2.
        layer.addDataSet(highData, -2, null);
        layer.addDataSet(lowData, -2, null);
        layer.addDataSet(openData, -2, null);
        layer.addDataSet(closeData, -2, null);
        return (HLOCLayer)addLayer(layer);
    }

    /**
     * Fills the region between two lines in one colour.
     */
    public InterLineLayer addInterLineLayer(LineObj line1, LineObj line2, int color)
    {
        return addInterLineLayer(line1, line2, color, color);
    }

    /**
     * Fills the region between two lines: color12 where the first line is above the second,
     * color21 where it is below.
     */
    public InterLineLayer addInterLineLayer(LineObj line1, LineObj line2, int color12, int color21)
    {
        return (InterLineLayer)addLayer(new InterLineLayer(line1, line2, color12, color21));
    }

    // The x pixel (image coordinates) of an x value
    int toXPixel(double xValue)
    {
        return xAxis.getCoor(xValue);
    }

    // The y pixel (image coordinates) of a value on a y axis
    int toYPixel(double value, Axis axis)
    {
        // The axis is passed in, so values on the secondary y axis map to pixels by yAxis2's own
        // scale.
        return axis.getCoor(value);
    }

    // Lay out the axes, scale them from the layers and draw everything
    void drawChart()
    {
        int left = plotArea.getLeftX();
        int top = plotArea.getTopY();
        int right = left + plotArea.getWidth();
        int bottom = top + plotArea.getHeight();

        // Axes are laid out from the current plot area at each render, so setPlotArea may be
        // called any time before drawing.
        xAxis.setLayout(left, bottom, plotArea.getWidth(), Chart.Bottom);
        // With yAxisOnRight the two y axes swap sides; both start at the bottom edge and span the
        // plot height.
        yAxis.setLayout(yAxisOnRight ? right : left, bottom, plotArea.getHeight(), yAxisOnRight ? Chart.Right : Chart.Left);
        yAxis2.setLayout(yAxisOnRight ? left : right, bottom, plotArea.getHeight(), yAxisOnRight ? Chart.Left : Chart.Right);

        for (int i = 0; i < layers.size(); ++i)
            ((Layer)layers.elementAt(i)).prepare();

        // trimStart is passed only to the x scale here.
        xAxis.scaleX(layers, trimStart);
        yAxis.scaleY(layers, true);
        yAxis2.scaleY(layers, false);

        plotArea.drawBackground(drawArea);
        // Only the primary y axis drives the horizontal grid lines.
        plotArea.drawGrid(drawArea, xAxis, yAxis);

        // Marks under the layers, the layers (the last added first), marks over the layers
        drawMarks(true);
        // Drawing from the last layer back puts the first-added layer on top.
        for (int i = layers.size() - 1; i >= 0; --i)
            ((Layer)layers.elementAt(i)).drawLayer();
        drawMarks(false);

        xAxis.draw(drawArea, this);
        yAxis.draw(drawArea, this);
        yAxis2.draw(drawArea, this);

        if (legend != null)
        {
            // Legend keys are collected only when a legend exists, in the order the layers were
            // added.
            for (int i = 0; i < layers.size(); ++i)
                ((Layer)layers.elementAt(i)).addLegendKeys();
            legend.draw(drawArea);
        }

        // Text boxes are drawn last, over everything else.
        drawTexts();
    }

    // Draw the mark lines of the axes across the plot area
    private void drawMarks(boolean under)
    {
        // The under flag is forwarded so each axis draws only the marks for this pass.
        xAxis.drawMarkLines(drawArea, plotArea, under);
        yAxis.drawMarkLines(drawArea, plotArea, under);
        yAxis2.drawMarkLines(drawArea, plotArea, under);
    }

    // The image map of the layers, moved by the offset
    String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < layers.size(); ++i)
            sb.append(((Layer)layers.elementAt(i)).getHTMLImageMap(url, queryFormat, extraAttr, offsetX, offsetY));
        return sb.toString();
    }
}
