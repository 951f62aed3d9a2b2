/*
 * Base of layers that draw themselves onto a given canvas in one draw call.
 */
package RalriTia;

/**
 * The base of a layer that draws itself on a canvas in one step.
 */
abstract class LayerBase
{
    // The kind of the layer and its 3D depth in pixels, which no drawing reads
    LayerBase(int type, double depth)
    {
    }

    abstract void draw(DrawArea d);
}
