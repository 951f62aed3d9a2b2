/*
 * Holds one series of values with its colours, line width, y axis, group and legend name; apart
 * from the name, the fields are set only from inside the package.
 */
package RalriTia;

/**
 * One series of values of a layer with its colours, y axis, line width and name.
 */
public class DataSet
{
    // The values, NoValue where a point has none
    double[] data;

    // The colour of the item (bar, area, line); -2 unset
    int fillColor;

    // The colour of the item's edge; -3 takes the layer's border colour, -2 one derived from the
    // fill colour
    int edgeColor = -3;

    // The y axis of the values (null until the layer resolves it to the primary one)
    Axis yAxis;

    // The width of the line in pixels
    int lineWidth = 1;

    // The data group the data set belongs to
    int groupIndex;

    // The name shown in the legend
    String dataName;

    DataSet(double[] data, int color, String name)
    {
        // The array is kept as given, not copied, so later changes by the caller show in the
        // chart.
        this.data = data;
        fillColor = color;
        dataName = name;
    }

    public void setDataName(String name)
    {
        dataName = name;
    }
}
