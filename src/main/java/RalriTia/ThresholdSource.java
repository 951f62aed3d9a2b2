package RalriTia;

/**
 * A color source that returns one of two colors depending on which side of a
 * threshold value on an axis a point lies.
 */
class ThresholdSource extends ColorSource
{
    private XYChart chart;
    private Layer layer;
    private Axis axis;
    private double value;
    private int high;
    private int low;
    private int threshold;
    private boolean vertical;
    private boolean computed;

    /**
     * Create a color source with the areas on the two sides of a given threshold filled
     * with different colors.
     *
     * @param chart the XYChart that contains the plot area.
     * @param layer the layer used to convert the threshold value to pixel coordinates.
     *           If it is null, the chart is used.
     * @param axis the axis used for the threshold value.
     * @param value the value on the axis where the color changes from one to
     *           another.
     * @param low the color used where the pixel coordinate does not exceed the threshold.
     * @param high the color used where the pixel coordinate exceeds the threshold. The two
     *           colors are swapped depending on the axis orientation.
     */
    ThresholdSource(XYChart chart, Layer layer, Axis axis, double value, int low, int high)
    {
        this.chart = chart;
        this.layer = layer;
        this.axis = axis;
        this.value = value;
        this.low = low;
        this.high = high;

        // The threshold need to be computed in the first sample.
        computed = false;
    }

    // Get color for the given x and y coor
    int sample(int x, int y)
    {
        // Computed on the first sample, because the chart's pixel mapping may not be ready when
        // this object is constructed.
        if (!computed)
        {
            computed = true;
            computeThreshold();
        }

        // A pixel exactly at the threshold gets the low color. For a vertical axis the y
        // coordinate is compared, otherwise x.
        return (threshold >= (vertical ? y : x)) ? low : high;
    }

    // Compute the threshold in the pixel coordinates
    void computeThreshold()
    {
        vertical = axis.isVertical();
        // When this axis's orientation differs from the chart's y axis, the value is converted as
        // an x pixel. Otherwise it is converted as a y pixel on this axis.
        double z = vertical ^ chart.yAxis().isVertical() ?
            ((layer == null) ? chart.toXPixel(value) : layer.getXCoor(value)) :
            ((layer == null) ? chart.toYPixel(value, axis) : layer.getYCoor(value, axis));
        threshold = (int)Math.ceil(z);

        // This swaps the stored colors themselves. It relies on computeThreshold running only
        // once, since a second run would swap them back.
        if (vertical ^ axis.isReversed())
        {
            int temp = low;
            low = high;
            high = temp;
        }
    }
}
