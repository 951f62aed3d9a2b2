/*
 * Turns the settings gathered by the public setters into a scale each time the chart is drawn.
 * scaleX or scaleY collects the data range from the layers, then the linear, log or label path
 * sets minValue, maxValue and a sorted ticks array, with one TickInfo per tick keyed by its value.
 * Tick spacing and the label step both read the axis length, so setLayout must run before scaling,
 * and the pixel mapping in toPixelFloat and getCoor is only current after both. Label axes tick
 * integer point indices, chosen by even spacing or by date-filter rules that pack unit, margin and
 * step into one int.
 */
package RalriTia;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * An axis of an XYChart: its scale (linear, log, or labels one slot a point), its ticks and
 * labels, and its marks. It draws itself with an AxisLayer.
 */
public class Axis
{
    // A label rule: the points a date filter selects get a tick, labelled with the format
    private static class LabelRule
    {
        int filter;
        String format;
        int labelStep;
        boolean updateTicks;

        LabelRule(int filter, String format, int labelStep, boolean updateTicks)
        {
            this.filter = filter;
            this.format = format;
            // With a step of one, the distance check in makeLabelTicks rejects only a point that
            // is already labelled.
            this.labelStep = Math.max(1, labelStep);
            this.updateTicks = updateTicks;
        }
    }

    // Scale types: linear, log, and a label axis with one slot a point
    private static final int LINEAR = 0;
    private static final int LOG = 1;
    static final int LABEL = 2;

    private AxisLayer layer = new AxisLayer();

    // Position: the origin (the left end, or the bottom end of a vertical axis) and length
    private boolean vertical;
    private int originX;
    private int originY;
    /**
     * Starts at 1 so the pixel arithmetic never divides by zero before the first setLayout.
     */
    private int length = 1;

    // Scale settings
    private int scaleType;
    private boolean fixedScale = false;
    private double fixedMin;
    private double fixedMax;
    private double topExtension = 0.1;
    private double bottomExtension = 0.1;
    /**
     * Example: data from 60 to 100 starts at zero, since 60 is at most 0.8 x 100.
     */
    private double zeroAffinity = 0.8;
    private int tickDensity = 30;
    private int margin = 0;
    private boolean indent = true;

    // Label settings: the label values of setLabels2 (all points), the label rules, the format
    private double[] labels = null;
    /**
     * Rules apply in order, and earlier rules win where labels would be too close.
     */
    private Vector rules = new Vector();
    private String labelFormat = null;

    // The scale as computed for the chart being drawn
    private double[] visibleLabels = new double[0];
    private double minValue = 0;
    private double maxValue = 1;
    private double[] ticks = new double[0];
    /**
     * Keyed by the exact double of each tick (the point index on a label axis), so a lookup must
     * use that same value.
     */
    private Hashtable tickInfos = new Hashtable();

    Axis(boolean vertical)
    {
        this.vertical = vertical;
        // Vertical axes start as value axes and horizontal ones as label axes.
        scaleType = vertical ? LINEAR : LABEL;
        layer.setSide(vertical ? Chart.Left : Chart.Bottom);
    }

    //
    // Scale settings
    //

    /**
     * Makes the axis linear, scaled automatically from the data.
     */
    public void setLinearScale()
    {
        scaleType = LINEAR;
        fixedScale = false;
    }

    /**
     * Makes the axis linear from lowerLimit to upperLimit.
     */
    public void setLinearScale(double lowerLimit, double upperLimit)
    {
        scaleType = LINEAR;
        // The limits are not ordered here; scaleLinear swaps them if upperLimit is the smaller.
        fixedScale = true;
        fixedMin = lowerLimit;
        fixedMax = upperLimit;
    }

    /**
     * Makes the axis logarithmic, scaled automatically from the data.
     */
    public void setLogScale()
    {
        scaleType = LOG;
        fixedScale = false;
    }

    /**
     * Sets how far an automatic scale extends beyond the data (fractions of the data range at the
     * top and the bottom), and how readily it starts at zero (it does when the smaller end of the
     * data is at most zeroAffinity times the larger).
     */
    public void setAutoScale(double topExtension, double bottomExtension, double zeroAffinity)
    {
        this.topExtension = topExtension;
        this.bottomExtension = bottomExtension;
        this.zeroAffinity = zeroAffinity;
    }

    /**
     * Sets the least distance in pixels between two major ticks.
     */
    public void setTickDensity(int pixels)
    {
        // Raised to at least one pixel.
        tickDensity = Math.max(1, pixels);
    }

    /**
     * Leaves the given number of pixels at the top (the far end) of the axis free of data.
     */
    public void setMargin(int topMargin)
    {
        margin = Math.max(0, topMargin);
    }

    /**
     * Whether the points of a label axis sit in the middle of their slots (half a slot from the
     * ends) or at the ends.
     */
    public void setIndent(boolean indent)
    {
        this.indent = indent;
    }

    //
    // Labels
    //

    /**
     * Makes this a label axis with one slot a point, whose labels are made from the values (chart
     * time on a date axis) by the label rules.
     */
    public void setLabels2(double[] values)
    {
        // The array is held, not copied, so changes to it show at the next scaling. Clearing the
        // rules means label rules must be set after this call.
        labels = values;
        scaleType = LABEL;
        rules.removeAllElements();
    }

    /**
     * Replaces the label rules: points selected by filter1 are labelled with format1, and the
     * points selected by filter2 with format2 where no label of the first rule is too close.
     */
    public void setMultiFormat(int filter1, String format1, int filter2, String format2)
    {
        setMultiFormat(filter1, format1, filter2, format2, 1);
    }

    /**
     * As setMultiFormat, with labels never closer than labelStep points.
     */
    public void setMultiFormat(int filter1, String format1, int filter2, String format2, int labelStep)
    {
        // Both rules share the label step and make major ticks.
        rules.removeAllElements();
        rules.addElement(new LabelRule(filter1, format1, labelStep, true));
        rules.addElement(new LabelRule(filter2, format2, labelStep, true));
    }

    /**
     * Adds a label rule: the points selected by the filter are labelled with the format ("-"
     * gives a tick with no label).
     */
    public void setMultiFormat2(int filter, String format)
    {
        setMultiFormat2(filter, format, 1, true);
    }

    public void setMultiFormat2(int filter, String format, int labelStep)
    {
        setMultiFormat2(filter, format, labelStep, true);
    }

    /**
     * As setMultiFormat2; with updateTicks false the rule's ticks are minor ticks.
     */
    public void setMultiFormat2(int filter, String format, int labelStep, boolean updateTicks)
    {
        rules.addElement(new LabelRule(filter, format, labelStep, updateTicks));
    }

    /**
     * Sets the format of the labels, such as "{value|2}" or "{value}K".
     */
    public void setLabelFormat(String format)
    {
        labelFormat = format;
    }

    /**
     * Sets the font, size, colour and angle of the labels.
     */
    public TextBox setLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        return layer.setTickLabel(font, fontSize, fontColor, fontAngle);
    }

    /**
     * Sets the length of the major and minor ticks (negative lengths point into the plot area).
     */
    public void setTickLength(int majorTickLength, int minorTickLength)
    {
        layer.setTickSize(majorTickLength, minorTickLength);
    }

    /**
     * Sets the colour of the axis line and ticks, and of the labels.
     */
    public void setColors(int axisColor, int labelColor)
    {
        layer.setTickStyle(axisColor, labelColor, -1, -1);
    }

    /**
     * Takes the scale settings and labels of another axis (not its colours or styles).
     */
    public void copyAxis(Axis axis)
    {
        scaleType = axis.scaleType;
        fixedScale = axis.fixedScale;
        fixedMin = axis.fixedMin;
        fixedMax = axis.fixedMax;
        topExtension = axis.topExtension;
        bottomExtension = axis.bottomExtension;
        zeroAffinity = axis.zeroAffinity;
        tickDensity = axis.tickDensity;
        indent = axis.indent;
        labels = axis.labels;
        // The rule list is cloned so that rules added later to either axis stay apart; the labels
        // array itself is shared.
        rules = (Vector)axis.rules.clone();
        labelFormat = axis.labelFormat;
    }

    /**
     * Adds a mark: a line across the plot area at the value, in the colour.
     */
    public Mark addMark(double value, int lineColor)
    {
        return addMark(value, lineColor, null);
    }

    /**
     * Adds a mark with a label on the axis.
     */
    public Mark addMark(double value, int lineColor, String text)
    {
        Mark m = layer.addMark(value, lineColor, text, null, 8);
        m.axis = this;
        return m;
    }

    /**
     * A date label filter: it selects the points that start a calendar unit (0 year, 1 month,
     * 2 day, 3 hour) whose number, counted from 1970, is a multiple of step. The first point
     * counts as a start when it lies within initialMargin (a fraction) of its period.
     */
    static int dateFilter(int unit, int step, double initialMargin)
    {
        // The unit sits in the low 2 bits, the margin as a whole percent from 0 to 100 above it,
        // and the step from bit 9 up. Example: month unit 1, step 3, margin 0.05 packs to 1 | 5<<2
        // | 3<<9 = 1557. A unit above 3 is masked to its low two bits.
        int m = (int)Math.round(Math.max(0, Math.min(1, initialMargin)) * 100);
        return (unit & 3) | (m << 2) | (Math.max(1, step) << 9);
    }

    //
    // What the chart, the layers and the AxisLayer read
    //

    boolean isReversed()
    {
        // No call reverses an axis
        return false;
    }

    boolean isVertical()
    {
        return vertical;
    }

    int getScaleType()
    {
        return scaleType;
    }

    double getMinValue()
    {
        return minValue;
    }

    double getMaxValue()
    {
        return maxValue;
    }

    int getLength()
    {
        return length;
    }

    double getMarkOffset()
    {
        return 0;
    }

    double getLabelOffset()
    {
        return 0;
    }

    double[] getTicks()
    {
        return ticks;
    }

    // The tick at a value, or null where there is none
    TickInfo getTickInfo(double value)
    {
        // Double keys compare by exact value, so a value a rounding step off finds no tick.
        return (TickInfo)tickInfos.get(Double.valueOf(value));
    }

    // The label of a point of a label axis ("" where it has none)
    String getLabel(int index)
    {
        TickInfo t = getTickInfo(index);
        // Flag 4 marks a tick made by a "-" rule, which shows no label.
        return ((t == null) || t.hasFlag(4) || (t.getLabel() == null)) ? "" : t.getLabel();
    }

    // The label value of a point of a label axis (NoValue where there is none)
    double getLabelValue(int index)
    {
        return ((index >= 0) && (index < visibleLabels.length)) ? visibleLabels[index] : Chart.NoValue;
    }

    // Fill a format with the {value} and {label} of a value on the axis
    String formatLabel(String format, double value, int mode)
    {
        if (format == null)
            return "";
        LabelContext ctx = new LabelContext();
        // On a label axis {value} is the label value of the nearest point, not the slot position.
        ctx.put("value", Double.valueOf((scaleType == LABEL) ? getLabelValue((int)Math.round(value)) : value));
        TickInfo t = getTickInfo(value);
        ctx.put("label", ((t == null) || (t.getLabel() == null)) ? "" : t.getLabel());
        return ChartUtil.formatTemplate(format, ctx);
    }

    // The length in pixels that holds the data (the axis less its margin)
    private int dataLength()
    {
        // Never below one, even when the margin takes the whole length, so the scale functions
        // never divide by zero.
        return Math.max(1, length - margin);
    }

    // Pixels from the origin along the axis
    double toPixelFloat(double value)
    {
        // A zero-width scale maps every value to the origin.
        if (maxValue == minValue)
            return 0;
        double f;
        if (scaleType == LOG)
            f = (value <= 0) ? -1e6 : (Math.log10(value) - Math.log10(minValue)) / (Math.log10(maxValue) -
                Math.log10(minValue));
        else
            f = (value - minValue) / (maxValue - minValue);
        // The clamp keeps extreme and infinite results small enough for toPixel's rounding to fit
        // an int.
        return Math.max(-1e7, Math.min(1e7, f * dataLength()));
    }

    int toPixel(double value)
    {
        return (int)Math.round(toPixelFloat(value));
    }

    // The value at pixels from the origin
    double toValue(double pixel)
    {
        // The inverse of toPixelFloat, without its clamp or its zero-range guard.
        double f = pixel / dataLength();
        if (scaleType == LOG)
            return Math.pow(10, Math.log10(minValue) + f * (Math.log10(maxValue) - Math.log10(minValue)));
        return minValue + f * (maxValue - minValue);
    }

    // The image coordinate (x for a horizontal axis, y for a vertical one) of a value
    int getCoor(double value)
    {
        // Image y grows downward, so on a vertical axis a larger value gives a smaller y above
        // originY.
        return vertical ? originY - toPixel(value) : originX + toPixel(value);
    }

    // Place the axis: origin, length and side of the plot area
    void setLayout(int x, int y, int length, int side)
    {
        originX = x;
        originY = y;
        // Kept at least one, like dataLength.
        this.length = Math.max(1, length);
        layer.setOrigin(x, y);
        layer.setSide(side);
    }

    // Draw the axis line, ticks, labels and marks
    void draw(DrawArea d, BaseChart chart)
    {
        layer.draw(this, d, chart);
    }

    // Draw the lines of the marks across the plot area, those under or over the layers
    void drawMarkLines(DrawArea d, PlotArea p, boolean under)
    {
        // Mark lines are laid from the bottom edge of the plot area across its width or up its
        // height.
        int bottom = p.getTopY() + p.getHeight();
        if (vertical)
            layer.drawMarkLinesHorizontal(d, this, p.getLeftX(), bottom, p.getWidth(), 0, 0, under, false);
        else
            layer.drawMarkLinesVertical(d, this, p.getLeftX(), bottom, p.getHeight(), 0, 0, under, false);
    }

    //
    // Scaling
    //

    // Scale an x axis: a label axis over the labels and points from trimStart on, else from the
    // layers' x ranges
    void scaleX(Vector layers, int trimStart)
    {
        // Labels before trimStart are dropped, so visible point 0 is label trimStart; tick indices
        // and getLabelValue count from there.
        visibleLabels = ((labels == null) || (trimStart >= labels.length)) ? new double[0] :
            Arrays.copyOfRange(labels, trimStart, labels.length);

        // lo starts above hi, so lo <= hi holds only when some layer reports an x range.
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        for (int i = 0; i < layers.size(); ++i)
        {
            double[] r = ((Layer)layers.elementAt(i)).getXRange();
            if (r != null)
            {
                lo = Math.min(lo, r[0]);
                hi = Math.max(hi, r[1]);
            }
        }

        if (scaleType != LABEL)
        {
            scaleValue(lo, hi, lo <= hi);
            return;
        }

        int count = visibleLabels.length;
        if (lo <= hi)
            count = Math.max(count, (int)Math.floor(hi) + 1);
        // With indent, 5 slots span -0.5 to 4.5, so each point sits in the middle of a slot one
        // unit wide; without it they span 0 to 4.
        minValue = indent ? -0.5 : 0;
        maxValue = Math.max(0, count - 1) + (indent ? 0.5 : 0);
        // Without indent, one point or none would give an empty range; a single slot around zero
        // is used instead.
        if (maxValue <= minValue)
        {
            minValue = -0.5;
            maxValue = 0.5;
        }
        makeLabelTicks();
    }

    // Scale a y axis from the data of the layers that use it. An unused secondary axis with an
    // automatic scale gets no ticks.
    void scaleY(Vector layers, boolean primary)
    {
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        for (int i = 0; i < layers.size(); ++i)
        {
            double[] r = ((Layer)layers.elementAt(i)).getDataRange(this);
            // Ranges that hold NoValue or are inverted add nothing.
            if ((r != null) && (r[0] != Chart.NoValue) && (r[1] != Chart.NoValue) && (r[0] <= r[1]))
            {
                lo = Math.min(lo, r[0]);
                hi = Math.max(hi, r[1]);
            }
        }

        // A primary axis, or one with fixed limits, is scaled even with no data and falls back to
        // the default range.
        if (!primary && (lo > hi) && !fixedScale)
        {
            minValue = 0;
            maxValue = 1;
            ticks = new double[0];
            tickInfos.clear();
            return;
        }
        scaleValue(lo, hi, lo <= hi);
    }

    // The value m x 10^e, exact in decimal
    private static double decimal(long m, int e)
    {
        // Scaling in BigDecimal keeps a tick such as 2 x 10^-1 exactly the double nearest 0.2, so
        // equal ticks give equal hash keys.
        return BigDecimal.valueOf(m).scaleByPowerOfTen(e).doubleValue();
    }

    // Scale a linear or log axis from the data range lo..hi
    private void scaleValue(double lo, double hi, boolean hasData)
    {
        Vector values = new Vector();
        Vector minors = new Vector();
        // Only the linear path makes minor ticks.
        if (scaleType == LOG)
            scaleLog(lo, hi, hasData, values);
        else
            scaleLinear(lo, hi, hasData, values, minors);

        ticks = new double[values.size() + minors.size()];
        tickInfos.clear();
        String format = (labelFormat != null) ? labelFormat : "{value}";
        for (int i = 0; i < values.size(); ++i)
        {
            double v = ((Double)values.elementAt(i)).doubleValue();
            ticks[i] = v;
            // Major ticks carry flag 0 and a formatted label; minor ticks carry flag 1 and no
            // label.
            tickInfos.put(Double.valueOf(v), new TickInfo(v, formatText(format, v), 0));
        }
        for (int i = 0; i < minors.size(); ++i)
        {
            double v = ((Double)minors.elementAt(i)).doubleValue();
            ticks[values.size() + i] = v;
            tickInfos.put(Double.valueOf(v), new TickInfo(v, "", 1));
        }
        // Sorting merges the majors and minors into value order.
        Arrays.sort(ticks);
    }

    // Linear scale: ticks at 1, 2 or 5 x 10^k, no closer than the tick density; an automatic
    // scale is extended, drawn to zero by the zero affinity and rounded out to whole ticks
    private void scaleLinear(double lo, double hi, boolean hasData, Vector values, Vector minors)
    {
        // With no data and no fixed limits the scale starts as 0 to 10.
        double min = fixedScale ? fixedMin : (hasData ? lo : 0);
        double max = fixedScale ? fixedMax : (hasData ? hi : 10);
        if (!fixedScale)
        {
            if (min == max)
            {
                // A flat series is widened. Example: 50 to 50 becomes 45 to 55, and 0 to 0 becomes
                // 0 to 1.
                double d = (min == 0) ? 1 : Math.abs(min) * 0.1;
                min -= (min == 0) ? 0 : d;
                max += d;
            }
            // Example: 60 to 100 with affinity 0.8 starts at 0; likewise -100 to -60 ends at 0,
            // since -60 >= -80.
            if ((min > 0) && (min <= max * zeroAffinity))
                min = 0;
            else if ((max < 0) && (max >= min * zeroAffinity))
                max = 0;
            double range = max - min;
            double newMin = min - range * bottomExtension;
            double newMax = max + range * topExtension;
            // The extensions do not cross zero
            min = ((min >= 0) && (newMin < 0)) ? 0 : newMin;
            max = ((max <= 0) && (newMax > 0)) ? 0 : newMax;
        }
        if (max < min)
        {
            double t = max;
            max = min;
            min = t;
        }

        // The smallest step m x 10^e (m 1, 2 or 5) whose ticks are no closer than the density
        int len = dataLength();
        double range = (max > min) ? max - min : 1;
        // The search starts one decade below the estimated step and only climbs from there.
        int e = (int)Math.floor(Math.log10(range * tickDensity / len)) - 1;
        int[] mantissas = {1, 2, 5};
        int mi = 0;
        long kMin = 0;
        long kMax = 0;
        // Tries 1, 2 and 5 x 10^e, then the next decade; 100 tries bound the loop.
        for (int guard = 0; guard < 100; ++guard)
        {
            double step = decimal(mantissas[mi], e);
            // With fixed limits the k bounds are the ticks inside the limits. Automatic scales
            // round the bounds outward so the scale ends on ticks, and the density test uses that
            // widened span. The 1e-9 tolerances keep a value that sits on a tick from being pushed
            // one step out by rounding.
            kMin = (long)Math.ceil(min / step - 1e-9);
            kMax = (long)Math.floor(max / step + 1e-9);
            double span = range;
            if (!fixedScale)
            {
                kMin = (long)Math.floor(min / step + 1e-9);
                kMax = (long)Math.ceil(max / step - 1e-9);
                span = Math.max(step, (kMax - kMin) * step);
            }
            // step * len / span is the pixel gap between ticks. Example: automatic 0 to 110,
            // length 300, density 30: e starts at 0, and steps 1, 2 and 5 fail. Step 10 gives 27.3
            // pixels; step 20 rounds up to 0 to 120 with a 50-pixel gap and is taken.
            if (step * len / span >= tickDensity - 1e-9)
            {
                if (!fixedScale)
                {
                    min = decimal(kMin * mantissas[mi], e);
                    max = decimal(kMax * mantissas[mi], e);
                    // If rounding collapses the range, the top moves up one step.
                    if (max == min)
                        max = decimal((kMax + 1) * mantissas[mi], e);
                }
                break;
            }
            if (++mi == 3)
            {
                mi = 0;
                ++e;
            }
        }
        minValue = min;
        maxValue = max;

        // Starts one step below kMin so that the minor tick before the first major is also tried.
        for (long k = kMin - 1; k <= kMax; ++k)
        {
            double v = decimal(k * mantissas[mi], e);
            if ((k >= kMin) && (v >= min) && (v <= max))
                values.addElement(Double.valueOf(v));
            // The minor tick half way to the next
            double half = decimal((2 * k + 1) * mantissas[mi] * 5, e - 1);
            if ((half > min) && (half < max))
                minors.addElement(Double.valueOf(half));
        }
    }

    // Log scale: the data range extended in ratio; ticks at 1-2-5 steps, at whole decades, or at
    // a linear step, whichever gives the most ticks no closer than the density
    private void scaleLog(double lo, double hi, boolean hasData, Vector values)
    {
        if (!hasData || (hi <= 0))
        {
            // Without positive data the range becomes 1 to 10, and a non-positive low end becomes
            // a thousandth of the high end, since a log scale cannot show it.
            lo = 1;
            hi = 10;
        }
        if (lo <= 0)
            lo = hi / 1000;
        if (lo == hi)
        {
            lo /= 1.5;
            hi *= 1.5;
        }
        double lmin = Math.log10(lo);
        double lmax = Math.log10(hi);
        double r = lmax - lmin;
        // The extensions are fractions of the range in decades. Example: 1 to 100 with 0.1 extends
        // 0.2 decades each way, to about 0.63 and 158.
        minValue = Math.pow(10, lmin - r * bottomExtension);
        maxValue = Math.pow(10, lmax + r * topExtension);

        Vector best = new Vector();

        // 1-2-5 steps
        Vector v = new Vector();
        int[] mantissas = {1, 2, 5};
        // The exponents run from one decade below the floor to the ceiling, so every 1, 2 and 5
        // value in range is made; addIfInRange drops the rest.
        for (int e = (int)Math.floor(Math.log10(minValue)) - 1; e <= (int)Math.ceil(Math.log10(maxValue)); ++e)
            for (int i = 0; i < 3; ++i)
                addIfInRange(v, decimal(mantissas[i], e));
        best = betterLogTicks(best, v);

        // A linear step
        double range = maxValue - minValue;
        for (int e = (int)Math.floor(Math.log10(range)) - 3; e <= (int)Math.ceil(Math.log10(range)); ++e)
            for (int i = 0; i < 3; ++i)
            {
                v = new Vector();
                long kMin = (long)Math.ceil(minValue / decimal(mantissas[i], e) - 1e-9);
                long kMax = (long)Math.floor(maxValue / decimal(mantissas[i], e) + 1e-9);
                // k starts at 1 so no zero or negative tick is made, and 1000 values cap each
                // candidate.
                for (long k = Math.max(1, kMin); (k <= kMax) && (v.size() < 1000); ++k)
                    addIfInRange(v, decimal(k * mantissas[i], e));
                best = betterLogTicks(best, v);
            }

        // Every n-th decade
        for (int n = 1; n <= 20; ++n)
        {
            v = new Vector();
            for (int e = (int)Math.floor(Math.log10(minValue)); e <= (int)Math.ceil(Math.log10(maxValue)); ++e)
                if (Math.floorMod(e, n) == 0)
                    addIfInRange(v, decimal(1, e));
            best = betterLogTicks(best, v);
        }
        // Candidates are tried in a fixed order, and a later one must have strictly more ticks to
        // win. If none keeps the density, the axis has no value ticks.
        values.addAll(best);
    }

    private void addIfInRange(Vector v, double value)
    {
        // The relative tolerance lets ends that are slightly off from rounding still count.
        if ((value >= minValue * (1 - 1e-9)) && (value <= maxValue * (1 + 1e-9)))
            v.addElement(Double.valueOf(value));
    }

    // The candidate if its ticks are no closer than the density and more than the best so far's
    private Vector betterLogTicks(Vector best, Vector candidate)
    {
        if (candidate.size() <= best.size())
            return best;
        // Every candidate is built in ascending order, so checking neighbouring gaps is enough.
        for (int i = 1; i < candidate.size(); ++i)
            if (toPixelFloat(((Double)candidate.elementAt(i)).doubleValue()) - toPixelFloat(((Double)
                candidate.elementAt(i - 1)).doubleValue()) < tickDensity - 1e-9)
                return best;
        return candidate;
    }

    // Fill a label format with a value
    private static String formatText(String format, double value)
    {
        LabelContext ctx = new LabelContext();
        ctx.put("value", Double.valueOf(value));
        return ChartUtil.formatTemplate(format, ctx);
    }

    // Ticks of a label axis: from the label rules, or, with none, every n-th label so that labels
    // stand no closer than the label spacing
    private void makeLabelTicks()
    {
        TreeMap map = new TreeMap();
        int n = visibleLabels.length;
        String format = (labelFormat != null) ? labelFormat : "{value}";
        if (rules.isEmpty())
        {
            // Pixels per point. Example: a length of 600 over 120 slots gives 5, so a label
            // spacing of 40 labels every 8th point.
            double pointWidth = length / (maxValue - minValue);
            int step = Math.max(1, (int)Math.ceil(layer.getLabelSpacing() / pointWidth));
            for (int i = 0; i < n; i += step)
                if (visibleLabels[i] != Chart.NoValue)
                    map.put(Integer.valueOf(i), new TickInfo(visibleLabels[i], formatText(format, visibleLabels[i]), 0));
        }

        // The points labelled so far
        TreeSet labelled = new TreeSet();
        // The labelled set is shared by all rules, which is why earlier rules keep their labels
        // against later ones.
        for (int r = 0; r < rules.size(); ++r)
        {
            LabelRule rule = (LabelRule)rules.elementAt(r);
            boolean noLabel = "-".equals(rule.format);
            // Flag 1 marks a minor tick from a rule that does not update ticks, 4 a tick with no
            // label, and 8 a labelled tick from any rule after the first.
            int flags = (rule.updateTicks ? 0 : 1) | (noLabel ? 4 : 0) | ((r > 0) && !noLabel ? 8 : 0);
            for (int i = 0; i < n; ++i)
            {
                if ((visibleLabels[i] == Chart.NoValue) || !selects(rule.filter, i))
                    continue;
                Integer key = Integer.valueOf(i);
                if (noLabel)
                {
                    // A "-" tick never replaces a tick already placed and does not count as
                    // labelled, so later rules may still label that point.
                    if (!map.containsKey(key))
                        map.put(key, new TickInfo(visibleLabels[i], "", flags));
                    continue;
                }

                // A label no closer than the step to any label before it; the first rule wins
                Integer before = (Integer)labelled.floor(key);
                Integer after = (Integer)labelled.ceiling(key);
                if (((before != null) && (i - before.intValue() < rule.labelStep)) || ((after != null) &&
                    (after.intValue() - i < rule.labelStep)))
                    continue;
                // This may overwrite a "-" tick placed earlier at the same point.
                map.put(key, new TickInfo(visibleLabels[i], formatText(rule.format, visibleLabels[i]), flags));
                labelled.add(key);
            }
        }

        ticks = new double[map.size()];
        tickInfos.clear();
        int j = 0;
        // TreeMap keys come in ascending order, so the ticks array is already sorted.
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ++j)
        {
            Integer key = (Integer)it.next();
            ticks[j] = key.intValue();
            tickInfos.put(Double.valueOf(ticks[j]), map.get(key));
        }
    }

    // Whether a date filter selects point i of the visible labels: the point starts a new period
    // (step units, counted from 1970) against the point before; the first point when it lies
    // within the filter's margin of the start of its period
    private boolean selects(int filter, int i)
    {
        int unit = filter & 3;
        double marginFraction = ((filter >> 2) & 127) / 100.0;
        int step = Math.max(1, filter >>> 9);
        // floorDiv gives times before 1970 their proper negative period. Example: with a step of 3
        // months, months 0 to 2 form period 0.
        long period = Math.floorDiv(unitIndex(unit, visibleLabels[i]), (long)step);

        int p = i - 1;
        // NoValue points are skipped, so the comparison is with the last valid point before this
        // one.
        while ((p >= 0) && (visibleLabels[p] == Chart.NoValue))
            --p;
        if (p >= 0)
            return period != Math.floorDiv(unitIndex(unit, visibleLabels[p]), (long)step);

        double start = unitStart(unit, period * step);
        double end = unitStart(unit, (period + 1) * step);
        // Example: a monthly filter with margin 0.1 over a 31-day month selects the first point
        // only within 3.1 days of the month's start.
        return visibleLabels[i] - start <= marginFraction * (end - start);
    }

    // The number of the calendar unit holding chart time t, counted from 1970
    private static long unitIndex(int unit, double t)
    {
        // Chart time is read as whole seconds since 1970 in UTC, with the fraction dropped.
        long s = (long)Math.floor(t);
        switch (unit)
        {
            case 0:
                return LocalDateTime.ofEpochSecond(s, 0, ZoneOffset.UTC).getYear() - 1970;
            case 1:
                LocalDateTime d = LocalDateTime.ofEpochSecond(s, 0, ZoneOffset.UTC);
                // Example: March 1971 gives 12 + 2 = 14.
                return (d.getYear() - 1970) * 12L + d.getMonthValue() - 1;
            case 2:
                // Days and hours are fixed blocks of 86400 and 3600 seconds in UTC.
                return Math.floorDiv(s, 86400L);
            default:
                return Math.floorDiv(s, 3600L);
        }
    }

    // The chart time at which calendar unit k (counted from 1970) starts
    private static double unitStart(int unit, long k)
    {
        switch (unit)
        {
            case 0:
                return LocalDateTime.of((int)(1970 + k), 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC);
            case 1:
                return LocalDateTime.of((int)(1970 + Math.floorDiv(k, 12L)), (int)Math.floorMod(k, 12L) + 1, 1, 0, 0)
                    .toEpochSecond(ZoneOffset.UTC);
            case 2:
                return k * 86400.0;
            default:
                return k * 3600.0;
        }
    }
}
