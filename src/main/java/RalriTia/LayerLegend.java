/*
 * A legend entry's key that sizes itself to the chart legend's key box and hands drawing to the
 * layer's drawLegendKey, so each layer type draws its own key shape.
 */
package RalriTia;

/**
 * The legend key of a data set of a layer, drawn by the layer in the legend's key size.
 */
class LayerLegend extends ChartElement
{
    private Layer layer;
    private int index;

    LayerLegend(Layer layer, int index)
    {
        this.layer = layer;
        this.index = index;
    }

    int getWidth()
    {
        // Needs the chart to have a legend, since it reads the key size from it.
        return layer.chart.getLegend().keyWidth();
    }

    int getHeight()
    {
        return layer.chart.getLegend().keyHeight();
    }

    void drawOn(DrawArea d, int x, int y)
    {
        layer.drawLegendKey(d, x, y, getWidth(), getHeight(), index);
    }
}
