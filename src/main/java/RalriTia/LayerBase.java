package RalriTia;

/**
 * The base of a layer that draws itself on a canvas in one step, with a kind and a 3D depth.
 */
abstract class LayerBase
{
    // The kind of the layer and its 3D depth in pixels
    int type;
    double depth;

    LayerBase(int type, double depth)
    {
        this.type = type;
        this.depth = depth;
    }

    abstract void draw(DrawArea d);
}
