/*
 * Holds a midpoint helper that treats Chart.NoValue as a missing bound, e.g. midpoint(2, 6) is 4
 * and midpoint(NoValue, 6) is 6.
 */
package RalriTia;

/**
 * Numeric helpers for the scale mappers.
 */
class MathUtil
{
    //
    // The value halfway between two bounds; a NoValue bound gives the other bound
    //
    static double midpoint(double lowerValue, double upperValue)
    {
        if (lowerValue == Chart.NoValue)
            return upperValue;
        if (upperValue == Chart.NoValue)
            return lowerValue;
        return (lowerValue + upperValue) / 2;
    }
}
