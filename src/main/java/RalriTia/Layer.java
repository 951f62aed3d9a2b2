/*
 * Holds a chart layer's data sets and turns them into what the chart needs: value ranges for axis
 * scaling, pixel positions, value labels, image-map areas and legend keys. The chart attaches the
 * layer with setChart, then calls prepare to trim the data once and resolve each set's axis and
 * colours. It then asks getDataRange and getXRange to scale the axes before drawLayer, which
 * subclasses implement. Subclasses record item positions while drawing and return them from
 * getItemCoords, which getHTMLImageMap reads afterwards. Label text and links both come from
 * templates whose {fields} labelContext fills through resolveField.
 */
package RalriTia;

import java.util.Arrays;
import java.util.Vector;

/**
 * The base of the chart layers: data sets, x values, coordinate helpers, data labels, legend keys
 * and the image map of the items a layer draws.
 */
public abstract class Layer
{
    // The chart the layer is on and the canvas it draws into
    XYChart chart;
    DrawArea drawArea;

    // The data sets in the order added; all of them form one data group
    Vector dataSets = new Vector();
    Vector dataGroups = new Vector();

    // The number of points: the length of the longest data set
    int pointCount;

    // 1 stack, 3 side by side, 4 percentage, anything else overlay
    int dataCombineMethod;

    // The 3D depth of the layer in pixels
    int depthX;
    int depthY;

    // Whether x runs vertically (no public call sets it)
    boolean swapXY;

    // The pixel start and length of the plot area along the x axis
    int plotAreaStart;
    int plotAreaLength;

    // The edge colour that data sets take when their own is not set (-3)
    int borderColor = -65535;

    // The width of the raised border of the items (negative for sunken)
    int raisedEffect;

    // The y axis of the data sets added from now on (null for the primary one)
    Axis yAxis;

    // The layer's own image map settings, replacing the chart's where not empty
    private String mapUrl = "";
    private String mapQuery = "";
    private String mapExtraAttr = "";

    // The styles of the data labels and of the totals (null when not shown)
    TextLabel dataLabelStyle;
    TextLabel aggregateLabelStyle;

    // Whether the chart's trim has been applied to the data
    boolean trimmed;

    void setChart(XYChart c)
    {
        chart = c;
        drawArea = c.getDrawArea();
    }

    /**
     * Adds a data set; its edge colour follows the layer's border colour until set.
     */
    public DataSet addDataSet(double[] data, int color, String name) throws CloneNotSupportedException
    {
        // The data is copied, so later changes to the caller's array do not reach the chart. A
        // null array becomes empty, giving a set with no points.
        DataSet ds = new DataSet((data == null) ? new double[0] : (double[])data.clone(), color, name);
        // The axis is null unless setUseYAxis2 was called first; prepare gives null axes the
        // primary y axis.
        ds.yAxis = yAxis;
        if (dataGroups.isEmpty())
            dataGroups.addElement(new Integer(0));
        dataSets.addElement(ds);
        // pointCount grows to the longest set, so shorter sets read NoValue past their end through
        // valueAt.
        pointCount = Math.max(pointCount, (ds.data == null) ? 0 : ds.data.length);
        return ds;
    }

    public DataSet getDataSet(int i)
    {
        return (DataSet)dataSets.elementAt(i);
    }

    /**
     * How several data sets combine: 1 stacked, 3 side by side, 4 as percentages, anything else
     * overlaid (the default).
     */
    public void setDataCombineMethod(int method)
    {
        dataCombineMethod = method;
    }

    /**
     * Gives the layer a 3D depth in pixels (0 flat).
     */
    public void set3D(int depth)
    {
        depthX = depth;
        depthY = depth;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    /**
     * Puts the data sets of the layer on the secondary y axis.
     */
    public void setUseYAxis2()
    {
        // Needs the chart attached, since it reads the secondary axis from it. Sets already added
        // move to it here, and later ones take it through the yAxis field.
        yAxis = chart.yAxis2();
        for (int i = 0; i < dataSets.size(); ++i)
            getDataSet(i).yAxis = yAxis;
    }

    /**
     * The layer's image map settings; where not empty they replace the ones given to the chart,
     * and "{disable}" in any of them leaves the layer out of the image map.
     */
    public void setHTMLImageMap(String url, String queryFormat, String extraAttr)
    {
        mapUrl = url;
        mapQuery = queryFormat;
        mapExtraAttr = extraAttr;
    }

    /**
     * Shows the value of each item as a label; the returned box sets its style.
     */
    public TextBox setDataLabelStyle()
    {
        if (dataLabelStyle == null)
            dataLabelStyle = newLabelStyle();
        return dataLabelStyle;
    }

    /**
     * Shows the total of each stack (the extreme of overlaid items) as a label.
     */
    public TextBox setAggregateLabelStyle()
    {
        if (aggregateLabelStyle == null)
            aggregateLabelStyle = newLabelStyle();
        return aggregateLabelStyle;
    }

    private static TextLabel newLabelStyle()
    {
        TextLabel t = new TextLabel();
        t.setFontStyle("normal", 0);
        // Any alignment but Center: the layer then places the label at the item's end
        t.setAlignment(Chart.Bottom);
        return t;
    }

    //
    // Drawing steps the chart calls
    //

    // Apply the chart's trim once, resolve the axes and colours, read the plot area
    void prepare()
    {
        drawArea = chart.getDrawArea();
        PlotArea p = chart.getPlotArea();
        // With swapXY the x axis runs along the plot's height, so start and length come from its
        // top and height.
        plotAreaStart = swapXY ? p.getTopY() : p.getLeftX();
        plotAreaLength = swapXY ? p.getHeight() : p.getWidth();

        int trim = chart.getTrimStart();
        pointCount = 0;
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet ds = getDataSet(i);
            // The trimmed flag makes the trim happen once even when prepare runs several times.
            // For example, a trim start of 2 turns a 5-value set into 3 values.
            if (!trimmed)
                ds.data = slice(ds.data, trim);
            if (ds.yAxis == null)
                ds.yAxis = chart.yAxis();
            if (ds.edgeColor == -3)
                ds.edgeColor = borderColor;
            if (ds.fillColor == -2)
                ds.fillColor = -65535;
            // pointCount is recomputed from the trimmed data, so it can shrink from what
            // addDataSet counted.
            pointCount = Math.max(pointCount, (ds.data == null) ? 0 : ds.data.length);
        }
        trimmed = true;
    }

    // The part of a per-point array from index start on
    static double[] slice(double[] a, int start)
    {
        // A start past the end is clamped to the length, giving an empty array rather than an
        // exception.
        return ((a == null) || (start <= 0)) ? a : Arrays.copyOfRange(a, Math.min(start, a.length), a.length);
    }

    // Draw the layer; the axes are scaled
    abstract void drawLayer();

    // {min, max} of what the layer shows on the axis, or null
    double[] getDataRange(Axis axis)
    {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        // Percentage layers add up like stacks, but their range is fixed at 0..100 for each point
        // with a value.
        boolean stacked = (dataCombineMethod == 1) || (dataCombineMethod == 4);
        for (int i = 0; i < pointCount; ++i)
        {
            double pos = 0;
            double neg = 0;
            boolean any = false;
            for (int k = 0; k < dataSets.size(); ++k)
            {
                double v = valueAt(k, i);
                // Only sets on the given axis count. The axis is compared by identity, so sets
                // match their axis only after prepare has filled in the null ones.
                if ((getDataSet(k).yAxis != axis) || (v == Chart.NoValue))
                    continue;
                any = true;
                if (!stacked)
                {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                else if (v < 0)
                    neg += v;
                else
                    pos += v;
            }
            // Stacks reach from the negative total to the positive total: values 5, -2 and 3 at
            // one point give -2 and 8.
            if (any && stacked)
            {
                min = Math.min(min, (dataCombineMethod == 4) ? 0 : neg);
                max = Math.max(max, (dataCombineMethod == 4) ? 100 : pos);
            }
        }
        // No value on the axis leaves min above max, giving null.
        if (min > max)
            return null;
        // Bars and areas reach from the base, so zero is part of what they show
        if ((this instanceof BarLayer) || (this instanceof AreaLayer))
        {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        return new double[] {min, max};
    }

    // {min, max} of the x values, or null
    double[] getXRange()
    {
        // x runs over point indices, so 4 points give 0..3.
        return (pointCount <= 0) ? null : new double[] {0, pointCount - 1};
    }

    //
    // Values and coordinates
    //

    // The x value of a point: its index
    double xValueAt(int i)
    {
        return i;
    }

    double minX()
    {
        double[] r = getXRange();
        return (r == null) ? 0 : r[0];
    }

    double maxX()
    {
        double[] r = getXRange();
        return (r == null) ? 0 : r[1];
    }

    // The value of a data set at a point, NoValue where there is none
    double valueAt(int dataSet, int i)
    {
        // Any out-of-range set or point gives NoValue, so callers never index past the data.
        if ((dataSet < 0) || (dataSet >= dataSets.size()))
            return Chart.NoValue;
        double[] data = getDataSet(dataSet).data;
        return ((data != null) && (i >= 0) && (i < data.length)) ? data[i] : Chart.NoValue;
    }

    // The sum of the absolute values of the data sets first..last-1 at a point
    double getAbsSum(int first, int last, int i)
    {
        // The positive and the negative values are summed apart
        double positive = 0;
        double negative = 0;
        for (int k = first; k < last; ++k)
        {
            double v = valueAt(k, i);
            if ((v != Chart.NoValue) && (v > 0))
                positive += v;
            else if (v < 0)
                negative += v;
        }
        // Subtracting the negative sum adds its magnitude: values 3 and -2 give 5.
        return positive - negative;
    }

    int getXCoor(double x)
    {
        return chart.toXPixel(x);
    }

    int getYCoor(double value, Axis axis)
    {
        // A null axis means the primary y axis, matching data sets that prepare has not yet
        // resolved.
        return chart.toYPixel(value, (axis == null) ? chart.yAxis() : axis);
    }

    double valueToCoor(double value, Axis axis)
    {
        return getYCoor(value, axis);
    }

    // The axis of the first data set
    private Axis baseAxis()
    {
        Axis a = dataSets.isEmpty() ? null : getDataSet(0).yAxis;
        return (a == null) ? chart.yAxis() : a;
    }

    // The pixel of the base the items start from: zero, or the axis end nearer to it
    double baseCoor()
    {
        Axis a = baseAxis();
        double lo = Math.min(a.getMinValue(), a.getMaxValue());
        double hi = Math.max(a.getMinValue(), a.getMaxValue());
        // Zero is clamped into the axis range: axis 10..50 gives 10, -20..-5 gives -5, and -10..10
        // gives 0. Taking min and max makes a reversed axis work the same.
        return getYCoor(Math.max(lo, Math.min(hi, 0)), a);
    }

    // Whether a value at the base counts as lying below it in pixels (a reversed axis)
    boolean isBaseAbove()
    {
        return baseAxis().isReversed();
    }

    LayerPainter createPainter(int depthX, int depthY)
    {
        return new LayerPainter(drawArea, depthX, depthY);
    }

    //
    // Data labels
    //

    // The label style of a data set, or of the totals for a negative index; null when not shown
    TextLabel dataLabelAt(int dataSet, int point)
    {
        // Every data set shares one style; the point is not used for the choice.
        return (dataSet >= 0) ? dataLabelStyle : aggregateLabelStyle;
    }

    void drawValueLabel(int dataSet, int point, double value, TextLabel style, int x, int y, int align)
    {
        drawSizedValueLabel(dataSet, point, value, style, x, y, align, -1, -1);
    }

    // Draw the label of an item at (x, y) with the alignment; a label taller than maxHeight or
    // wider than maxWidth (when not negative) is left out
    void drawSizedValueLabel(int dataSet, int point, double value, TextLabel style, int x, int y, int align,
        int maxHeight, int maxWidth)
    {
        if ((style == null) || (value == Chart.NoValue))
            return;
        // A blank style text falls back to the layer's default format, which is "{value}" unless a
        // subclass overrides it.
        String format = ChartUtil.isBlank(style.text) ? getDefaultLabelFormat() : style.text;
        // The shared style is cloned so the text, position and alignment set for one item do not
        // carry over to the next.
        TextLabel t = (TextLabel)style.clone();
        t.setText(ChartUtil.formatTemplate(format, labelContext(format, dataSet, point, value)));
        t.setPos(x, y);
        t.setAlignment(align);
        // Layout comes before the size check, since width and height are only known once the text
        // is measured.
        t.layout(drawArea);
        if (((maxHeight >= 0) && (t.getHeight() > maxHeight)) || ((maxWidth >= 0) && (t.getWidth() > maxWidth)))
            return;
        t.draw(drawArea, 0, 0);
    }

    //
    // Label fields and the image map
    //

    String getDefaultQueryFormat()
    {
        return "x={x}&xLabel={xLabel}&dataSet={dataSet}&dataSetName={dataSetName}&value={value}";
    }

    String getDefaultLabelFormat()
    {
        return "{value}";
    }

    // The fields the template names, filled for an item
    LabelContext labelContext(String template, int dataSet, int point, double value)
    {
        LabelContext ctx = new LabelContext();
        // Each '{' starts a field name that ends at the next '{', '|' or '}', or at the end of the
        // template. For example, "{value|2} at {x}" asks for value and x.
        for (int pos = template.indexOf('{'); pos >= 0; pos = template.indexOf('{', pos + 1))
        {
            int end = ChartUtil.indexOfAny(template, pos + 1, "{|}");
            String field = template.substring(pos + 1, (end < 0) ? template.length() : end).trim();
            // Names starting with '=' are not resolved, and a name already filled is skipped, so a
            // repeated field is looked up once.
            if (!field.startsWith("=") && (ctx.get(field) == null))
                resolveField(ctx, field, dataSet, point, value);
        }
        return ctx;
    }

    // Put the value of a field of an item into the context; layers add their own fields
    void resolveField(LabelContext ctx, String field, int dataSet, int point, double value)
    {
        boolean hasSet = (dataSet >= 0) && (dataSet < dataSets.size());
        // Names not matched here stay unset; subclasses override this method to add their own
        // fields.
        if (field.equals("value"))
            ctx.put(field, new Double(value));
        else if (field.equals("x"))
            ctx.put(field, new Double(xValueAt(point)));
        else if (field.equals("dataSet"))
            ctx.put(field, new Double(dataSet));
        else if (field.equals("dataSetName"))
            ctx.put(field, (hasSet && (getDataSet(dataSet).dataName != null)) ? getDataSet(dataSet).dataName : "");
        else if (field.equals("xLabel"))
        {
            // The label's value (chart time on a date axis), else its text, else the x value
            double x = xValueAt(point);
            // x is rounded to the nearest label index, so 2.6 reads label 3.
            int index = (int)Math.round(x);
            double labelValue = chart.xAxis().getLabelValue(index);
            String label = chart.xAxis().getLabel(index);
            if (labelValue != Chart.NoValue)
                ctx.put(field, new Double(labelValue));
            else if (!ChartUtil.isBlank(label))
                ctx.put(field, label);
            else
                ctx.put(field, new Double(x));
        }
    }

    // Put the field into the context when it is one of the keys: the value of the data set of
    // the same index at the point
    boolean resolveDataSetField(LabelContext ctx, String[] keys, String field, int point)
    {
        for (int k = 0; k < keys.length; ++k)
        {
            // Key k stands for data set k, so its value at the point is stored; past the last set
            // it is NoValue.
            if (keys[k].equals(field))
            {
                ctx.put(field, new Double(valueAt(k, point)));
                return true;
            }
        }
        return false;
    }

    // The image-map coordinates of an item (4 values a rectangle, more a polygon), or null
    int[] getItemCoords(int dataSet, int point)
    {
        // The base layer records no items, so it adds nothing to the image map until a subclass
        // overrides this.
        return null;
    }

    // The <area> lines of the items drawn, moved by the offset
    String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY)
    {
        // Each non-blank setting of the layer overrides the chart's one.
        if (!ChartUtil.isBlank(mapUrl))
            url = mapUrl;
        if (!ChartUtil.isBlank(mapQuery))
            queryFormat = mapQuery;
        if (!ChartUtil.isBlank(mapExtraAttr))
            extraAttr = mapExtraAttr;
        url = (url == null) ? "" : url;
        extraAttr = (extraAttr == null) ? "" : extraAttr;
        // "{disable}" has to be the whole setting to leave the layer out.
        if (url.equals("{disable}") || "{disable}".equals(queryFormat) || extraAttr.equals("{disable}"))
            return "";
        String query = CoordUtil.expandFormat(queryFormat, getDefaultQueryFormat());
        // The three templates are joined so that one labelContext scan finds the fields of the
        // URL, query and attributes alike.
        String all = url + "\n" + query + "\n" + extraAttr;

        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < dataSets.size(); ++k)
        {
            for (int i = 0; i < pointCount; ++i)
            {
                int[] coords = getItemCoords(k, i);
                // Items with no coordinates, fewer than four, or an all-zero rectangle get no
                // area.
                if ((coords == null) || (coords.length < 4) || ((coords.length == 4) && (coords[0] == 0)
                    && (coords[1] == 0) && (coords[2] == 0) && (coords[3] == 0)))
                    continue;
                LabelContext ctx = labelContext(all, k, i, valueAt(k, i));
                String href = CoordUtil.joinUrl(ChartUtil.formatTemplate(url, ctx),
                    ChartUtil.formatTemplate(query, ctx));
                CoordUtil.appendArea(sb, CoordUtil.translate(coords, offsetX, offsetY), href,
                    ChartUtil.formatTemplate(extraAttr, ctx));
            }
        }
        return sb.toString();
    }

    //
    // Legend
    //

    String legendText(int i)
    {
        return getDataSet(i).dataName;
    }

    // Add the keys of the named data sets to the chart's legend
    void addLegendKeys()
    {
        // No legend on the chart means no keys; only data sets with a non-blank name get one.
        if (chart.getLegend() == null)
            return;
        for (int i = 0; i < dataSets.size(); ++i)
        {
            if (!ChartUtil.isBlank(legendText(i)))
                addLegendKey(i);
        }
    }

    void addLegendKey(int i)
    {
        // The key is drawn later through LayerLegend, which calls back into drawLegendKey, so
        // subclasses can draw their own key shape.
        chart.getLegend().addKey(legendText(i), new LayerLegend(this, i), getDataSet(i).fillColor);
    }

    // Draw the legend key of a data set in the box x, y, w, h: a box in its colours
    void drawLegendKey(DrawArea d, int x, int y, int w, int h, int i)
    {
        DataSet ds = getDataSet(i);
        // An edge of -2 takes the fill at 0.75 brightness, and a transparent edge takes the fill
        // itself, so the key's outline is never left transparent.
        int edge = (ds.edgeColor == -2) ? d.adjustBrightness(ds.fillColor, 0.75) : ds.edgeColor;
        if (d.getARGBColor(edge) == Chart.Transparent)
            edge = ds.fillColor;
        // The box is inclusive of both corners, so it covers exactly w by h pixels.
        d.rect(x, y, x + w - 1, y + h - 1, edge, ds.fillColor);
    }
}
