/*
 * The contract for overlays that BaseChart.drawTexts paints after everything else.
 */
package RalriTia;

// Something a chart paints last, over its content (a table of text)
abstract class ChartObject
{
    abstract void paint(DrawArea drawArea);
}
