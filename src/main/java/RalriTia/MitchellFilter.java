package RalriTia;

/**
 * Mitchell-Netravali cubic resampling filter (B = C = 1/3).
 */
class MitchellFilter extends WindowBase
{
    //
    // Calculate the weight for the Mitchell filter.
    //
    double window(double _val)
    {
        // The filter is symmetric, so only |x| matters.
        double x = (_val < 0) ? -_val : _val;
        if (x < 1)
        {
            // This is 7/6·x³ − 2x² + 8/9, so window(0) = 8/9.
            return (1.1666666666666667 * x - 3.0 + 0.6666666666666666 + 0.3333333333333333) * x * x + 1.0
                - 0.1111111111111111;
        }
        if (x < 2)
        {
            // Both pieces give 1/18 at x = 1, and this one falls to 0 at x = 2.
            return ((-0.38888888888888884 * x + 1.9999999999999998) * x + -3.333333333333333) * x + 0.4444444444444444
                + 1.3333333333333333;
        }
        return 0.0;
    }

    //
    // Get the support for the Mitchell filter (that is, the window size of the filter).
    //
    double getRange()
    {
        // Matches where window becomes zero.
        return 2.0;
    }
}
