package RalriTia;

/// <summary>A reference to a chart object on a multi-chart object.</summary>
class ChartRef
{
    ///<summary>Constructor.</summary>
    ///<param name="x">The x coordinate of the chart.</param>
    ///<param name="y">The y coordinate of the chart.</param>
    ///<param name="chart">The chart object.</param>
    ChartRef(int x, int y, BaseChart chart)
    {
        // The chart reference is stored as given, not copied, so this entry shares the chart with
        // the caller.
        left = x;
        top = y;
        this.chart = chart;
    }


    /// <summary>The x coordinate of the chart.</summary>
    public int left;

    /// <summary>The y coordinate of the chart.</summary>
    public int top;

    /// <summary>The chart object.</summary>
    public BaseChart chart;
}
