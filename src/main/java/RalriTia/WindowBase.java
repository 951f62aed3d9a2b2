package RalriTia;

/**
 * The base of the window (filter) functions used in resampling: a weight for each distance from
 * the centre, zero beyond the range.
 */
abstract class WindowBase
{
    //
    // The weight at distance x from the centre
    //
    abstract double window(double x);

    //
    // The distance beyond which the weight is zero
    //
    abstract double getRange();
}
