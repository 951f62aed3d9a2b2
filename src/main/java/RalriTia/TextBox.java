/*
 * Declares the operations a chart text box offers for placing, sizing, styling and filling it with
 * text. Implementations supply every abstract setter, and the two concrete overloads only forward
 * to the fuller forms with default arguments.
 */
package RalriTia;

/// <summary>A box of text drawn on a chart: position, size, background, text, font and margins.</summary>
public abstract class TextBox
{
    public abstract void setPos(int x, int y);

    public abstract void setSize(int w, int h);

    public abstract void setBackground(int fillColor, int edgeColor, int raisedEffect);

    /// <summary>Sets the fill and edge colours, with a flat border.</summary>
    public void setBackground(int fillColor, int edgeColor)
    {
        // Forwards so implementations only need to handle the three-argument form.
        setBackground(fillColor, edgeColor, 0);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getImageCoor(int x, int y);

    public abstract void setText(String text);

    public abstract void setAlignment(int alignment);

    public abstract void setFontStyle(String font, int fontStyle);

    public abstract void setFontSize(double height, double width);

    public abstract void setFontAngle(double angle, boolean fitToGlyph);

    public abstract void setFontColor(int color);

    public abstract void setMargin(int left, int right, int top, int bottom);

    public abstract void setWidth(int width);

    public abstract void setHeight(int height);

    public abstract void setMaxWidth(int max);

    /// <summary>Sets all four margins to the same number of pixels.</summary>
    public void setMargin(int m)
    {
        // The four arguments go in the order left, right, top, bottom, as in the abstract
        // setMargin.
        setMargin(m, m, m, m);
    }
}
