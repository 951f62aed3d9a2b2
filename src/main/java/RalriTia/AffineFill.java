package RalriTia;

/**
 * This class fills with colors looked up on a DrawArea through an affine mapping of the
 * coordinates (in 12-bit fixed point).
 */
class AffineFill extends ColorSource
{
    private DrawArea area;
    private int color;

    private int m00;
    private int m01;
    private int m02;
    private int m10;
    private int m11;
    private int m12;

    AffineFill(DrawArea area, int color, int m00, int m01, int m02, int m10, int m11, int m12)
    {
        this.area = area;
        this.color = color;

        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    // Get color for the given x and y coor
    int sample(int x, int y)
    {
        // Coefficients are 12-bit fixed point, with 4096 meaning 1.0. For example, m00 = 4096 and
        // m01 = m02 = 0 map x to itself. >> 12 rounds toward negative infinity.
        return area.getARGBColor(color, (m00 * x + m01 * y + m02) >> 12, (m10 * x + m11 * y + m12) >> 12);
    }
}
