package RalriTia;

/// <summary>The Hamming window is a raised cosine window (a window
/// whose shape is based on the cosine function). It has a range of 1.</summary>
class HammingWindow extends WindowBase
{
    double window(double x)
    {
        // Gives 1.0 at x = 0 and 0.08 at x = plus or minus 1.
        return 0.54 + 0.46 * Math.cos(Math.PI * x);
    }


    double getRange()
    {
        return 1.0;
    }
}
