/*
 * Maps a range to its midpoint; the bounded variant returns lowerX unchanged.
 */
package RalriTia;

class ScalarMapper extends AxisScale
{
    double evaluate(double lowerValue, double upperValue)
    {
        return MathUtil.midpoint(lowerValue, upperValue);
    }


    double evaluateWithBounds(double lowerX, double upperX, double lowerY, double upperY)
    {
        return lowerX;
    }
}
