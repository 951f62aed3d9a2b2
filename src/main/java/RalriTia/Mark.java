/*
 * Describes one mark on an axis: its value, its colours and tick width, whether its line goes
 * under or over the layers, and the axis that turns the value into a pixel. setMarkColor sets the
 * line, tick and label colours in one call. getLine wraps the mark as a line object so it can
 * bound a filled region.
 */
package RalriTia;

/**
 * A mark on an axis: a value with a line across the plot area, a tick and an optional label on
 * the axis.
 */
public class Mark extends TextLabel
{
    // The value of the mark on its axis
    double value;

    // The colour of the line across the plot area, and the colour and width of the tick (the
    // width is also the line width)
    int lineColor = -65535;
    int tickColor = -65535;
    int tickWidth = 1;

    // Whether the mark is shown on the axis (false draws its label along the line instead)
    boolean visible = true;

    // Whether the line is drawn under the layers (false draws it over them)
    boolean inside = false;

    // Pixel position of the mark, measured from the top on vertical axes
    int position;

    // The axis the mark belongs to
    Axis axis;

    Mark()
    {
        // -1 lets the axis choose the alignment of the label from its side
        alignment = -1;
    }

    /**
     * Sets the colour of the mark line, its tick and its label.
     */
    public void setMarkColor(int color)
    {
        lineColor = color;
        tickColor = color;
        fontColor = color;
    }

    /**
     * The mark line as a line in image coordinates, for filling between it and another line.
     */
    public LineObj getLine()
    {
        return new LineObj()
        {
            double valueAt(double x)
            {
                // The axis must be set before this runs; x is ignored, so the line is flat at the
                // mark's image coordinate.
                return axis.getCoor(value);
            }
        };
    }
}
