/*
 * The size-and-draw contract for fixed-size items such as BarIcon, placed by their top left
 * corner.
 */
package RalriTia;

/**
 * Something of a fixed size that draws itself at a position, such as a legend icon.
 */
abstract class ChartElement
{
    abstract int getWidth();

    abstract int getHeight();

    // Draw the element with its top left corner at (x, y).
    abstract void drawOn(DrawArea d, int x, int y);
}
