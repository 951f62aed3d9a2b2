package RalriTia;

/**
 * The base of the mappers that pick a scale value from a range of values.
 */
abstract class AxisScale
{
    //
    // The scale value for the range from lowerValue to upperValue
    //
    abstract double evaluate(double lowerValue, double upperValue);

    //
    // The scale value for an x range and a y range
    //
    abstract double evaluateWithBounds(double lowerX, double upperX, double lowerY, double upperY);
}
