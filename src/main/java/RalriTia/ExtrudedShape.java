package RalriTia;

/// <summary>A shape that can be extruded along the z axis.</summary>
class ExtrudedShape
{
    //
    // Implementation
    //

    // The custom top shape, or null for the default.
    private int[] customTop = null;

    // The shape of the side of the shape. Null for a default side shape.
    private int[] customSide = null;

    // The width of the basic bar shape.
    private int baseWidth = 8;

    // The scale factor of the basic bar shape.
    private int scaleFactor = 8;

    // The height of the bar.
    private int heightOverride = 0;

    // The width of the bar.
    private int widthOverride = 0;

    //
    // Default side shape
    //
    private static final int[] defaultSide = new int[] {-5, 0, -5, 100, 5, 100, 5, 0};

    //
    // Default top shape
    //
    private static final int[] defaultTop = new int[] {-5, -5, 0, 0, 5, -5, 0, 5};

    //
    // Constructor
    //
    ExtrudedShape()
    {
        // With the defaults the top bounds are -5..5 in both x and y. The side bounds are x 0..0
        // and y 0..100.
        computeTopBounds();
        computeSideBounds();
    }


    //
    // Top region management
    //
    void setCustomTop(int[] top)
        throws CloneNotSupportedException
    {
        // Arrays with fewer than 5 entries fall back to the default top. A 5-entry array is
        // stored, but getActiveTop needs at least 6 entries, so the default top is still drawn. A
        // custom top uses base width 1, the default uses 8.
        if ((top != null) && (top.length >= 5))
        {
            // Set custom top
            customTop = top.clone();
            setBaseScale(1, 0);
        }
        else
        {
            // Use a default top
            customTop = null;
            setBaseScale(8, 0);
        }
    }


    void setBaseScale(int width, int depth)
    {
        baseWidth = width;
        // A depth of 0 or less makes the scale equal the width, so createShape gets dy = dx.
        scaleFactor = (depth <= 0) ? baseWidth : depth;
        computeTopBounds();
    }


    //
    // Side region management
    //
    void setCustomSide(int[] side)
        throws CloneNotSupportedException
    {
        if ((side != null) && (side.length >= 5))
        {
            // Set custom side
            customSide = side.clone();
        }
        else
        {
            // Use a default side
            customSide = null;
        }

        computeSideBounds();
    }


    //
    // Get the top shape in use
    //
    private int[] getActiveTop()
    {
        return (customTop != null) && (customTop.length >= 6) ? customTop : defaultTop;
    }


    //
    // Compute top boundaries
    //
    private void computeTopBounds()
    {
        int[] activeTop = getActiveTop();

        // Get the bounding box
        minX = maxX = activeTop[0];
        minY = maxY = activeTop[1];
        // Coordinates are x, y pairs. Stopping at length - 1 ignores an odd trailing value.
        for (int i = 2; i < activeTop.length - 1; i += 2)
        {
            minX = Math.min(minX, activeTop[i]);
            maxX = Math.max(maxX, activeTop[i]);
            minY = Math.min(minY, activeTop[i + 1]);
            maxY = Math.max(maxY, activeTop[i + 1]);
        }
    }


    //
    // Bounding box of the top shape
    //
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    //
    // Compute side boundaries
    //
    private void computeSideBounds()
    {
        if (customSide != null)
        {
            // Compute bounding box
            sideMinX = sideMaxX = customSide[0];
            sideMinY = sideMaxY = customSide[1];
            for (int i = 2; i < customSide.length - 1; i += 2)
            {
                sideMinX = Math.min(sideMinX, customSide[i]);
                sideMaxX = Math.max(sideMaxX, customSide[i]);
                sideMinY = Math.min(sideMinY, customSide[i + 1]);
                sideMaxY = Math.max(sideMaxY, customSide[i + 1]);
            }
        }
        else
        {
            // Default bounding box
            sideMinX = sideMaxX = 0;
            sideMinY = 0;
            sideMaxY = 100;
        }
    }

    private int sideMinX;
    private int sideMaxX;
    private int sideMinY;
    private int sideMaxY;

    //
    // Methods
    //

    ///<summary>Set the height and width of the bar.</summary>
    ///<param name="width">The width of the bar.</param>
    ///<param name="height">The hight of the bar.</param>
    void setOverrideSize(int width, int height)
    {
        widthOverride = width;
        heightOverride = height;
    }


    ///<summary>Create a shape object given the specified attributes.</summary>
    ///<param name="color">The color of the extruded shape. If color is 1 and the default side is used, the
    ///side is drawn as a line.</param>
    ///<param name="depth2d">Passed to the drawing of the top surface.</param>
    ///<param name="edgeColor">The edge color of the top surface.</param>
    ///<param name="edgeWidth">The edge width.</param>
    ///<param name="shade">The shade of the side of the shape.</param>
    ///<returns>The shape.</returns>
    ChartElement createShape(int color, int depth2d, int edgeColor, int edgeWidth, int shade)
    {
        // The actual width and depth() to use
        int dx = (widthOverride <= 0) ? baseWidth : widthOverride;
        int dy = scaleFactor * dx / baseWidth;

        // The depth of the shape beyond the top shape.
        int mx = heightOverride <= 0 ? (maxY - minY) * dy / 4 : heightOverride;
        int rx = (mx < maxY * dy / 10) ? 0 : mx - maxY * dy / 10;

        // Compute the bounding box of the shape
        int minZX = Math.min(minX * dx, sideMinX);
        int maxZX = Math.max(maxX * dx, sideMaxX);
        // Default example: minZY = min(0, -4 + 16) = 0 and maxZY = max(16, 4 + 16) = 20.
        int minZY = Math.min(sideMinY * rx / 100, minY * dy / 10 + rx);
        int maxZY = Math.max(sideMaxY * rx / 100, maxY * dy / 10 + rx);
        minZX /= 10;
        maxZX /= 10;

        // The axes are swapped because drawOn extrudes at 90 degrees, along x. The default example
        // gives offsets (0, 4) and a 21 by 9 element.
        return new VectorShape(this, -minZY, -minZX, maxZX - minZX, mx, dx, dy, color, depth2d, edgeColor, edgeWidth, shade);
    }


    private static class VectorShape extends ChartElement
    {
        ExtrudedShape owner;
        int offsetX;
        int offsetY;
        int maxY;
        int maxX;
        int dx;
        int dy;
        int color;
        int depth2d;
        int edgeColor;
        int edgeWidth;
        int shade;

        VectorShape(ExtrudedShape owner, int offsetX, int offsetY, int maxY, int maxX, int dx, int dy, int color,
            int depth2d, int edgeColor, int edgeWidth, int shade)
        {
            this.owner = owner;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.maxY = maxY;
            this.maxX = maxX;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
            this.depth2d = depth2d;
            this.edgeColor = edgeColor;
            this.edgeWidth = edgeWidth;
            this.shade = shade;
        }

        int getWidth()
        {
            return maxX + 1;
        }

        int getHeight()
        {
            return maxY + 1;
        }

        void drawOn(DrawArea drawArea, int originX, int originY)
        {
            // Angle 90 sends the extrusion along +x, so maxX is the depth.
            owner.drawExtruded(drawArea, originX + offsetX, originY + offsetY, 90, maxX, dx, dy, color,
                depth2d, edgeColor, edgeWidth, shade);
        }
    }

    private void drawExtruded(DrawArea d, int originX, int originY, double angle, double depth, int dx,
        int dy, int color, int depth2d, int edgeColor, int edgeWidth, int shade)
    {
        // Only the depth beyond the top's maxY extent is extruded, clamped at 0, e.g. depth 20,
        // maxY 5, dy 8 gives 16.
        double actualDepth = Math.max(0, depth - maxY * dy / 10.0);
        double rad = Math.toRadians(angle);
        // The far end of the extrusion, rounded to whole pixels; the top is drawn there. At 90
        // degrees xx = originX + depth and yy = originY.
        double xx = (int)Math.round(originX + actualDepth * Math.sin(rad));
        double yy = (int)Math.round(originY - actualDepth * Math.cos(rad));
        if (actualDepth > 0)
        {
            if (customSide == null)
            {
                // With the default side, color 1 draws a line instead of a prism.
                if (color == 1)
                {
                    // This is a line
                    d.line(originX, originY, xx, yy, edgeWidth);
                }
                else
                {
                    // defaultSide spans 10 units wide and 100 long. A width scale of 0.1 * color
                    // makes it color pixels wide, and 0.01 * actualDepth makes it actualDepth
                    // long.
                    d.drawPrism(defaultSide, originX, originY, angle, 0.1 * color, 0.01 * actualDepth, shade,
                        edgeWidth);
                }
            }
            else
            {
                // Use custom shape
                d.drawPrism(customSide, originX, originY, angle, 0.1, 0.01 * actualDepth, shade, edgeWidth);
            }
        }

        // The top is drawn after the side so it sits on it. It is skipped unless dx and dy are
        // both positive. The 0.1 scale makes a 10-unit top dx pixels wide.
        if ((dx > 0) && (dy > 0))
        {
            // Draw the front of the prism
            d.drawPrism(getActiveTop(), xx, yy, angle, 0.1 * dx, 0.1 * dy, edgeColor, depth2d);
        }
    }


    /**
     * Uses the base width and scale and ignores any size override. Unlike drawExtruded, rx is not
     * clamped, so it can be negative. Returns four corners as x, y pairs.
     */
    int[] projectCorners(int originX, int originY, double depth, double angle)
    {
        // The actual width and depth() used in rendering the shape
        int dx = baseWidth;
        int dy = scaleFactor;

        // The depth of the shape beyond the top shape.
        double rx = depth - maxY * dy / 10.0;

        // Compute the bounding box of the shape top and sides.
        double minZX = Math.min(minX * dx, sideMinX) / 10.0;
        double maxZX = Math.max(maxX * dx, sideMaxX) / 10.0;
        double minZY = Math.min(sideMinY * rx / 100.0, minY * dy / 10.0 + rx);
        double maxZY = Math.max(sideMaxY * rx / 100.0, maxY * dy / 10.0 + rx);

        // Compute the four corners of the projected xy bounding box
        double rad = Math.toRadians(angle);
        double cosv = Math.cos(rad);
        double sinv = Math.sin(rad);
        int corner[] = new int[8];
        // The extrusion runs along (sin, -cos), matching the end point in drawExtruded.
        corner[0] = (int)Math.round(originX + cosv * minZX + sinv * minZY);
        corner[1] = (int)Math.round(originY + sinv * minZX - cosv * minZY);
        corner[2] = (int)Math.round(originX + cosv * minZX + sinv * maxZY);
        corner[3] = (int)Math.round(originY + sinv * minZX - cosv * maxZY);
        corner[4] = (int)Math.round(originX + cosv * maxZX + sinv * maxZY);
        corner[5] = (int)Math.round(originY + sinv * maxZX - cosv * maxZY);
        corner[6] = (int)Math.round(originX + cosv * maxZX + sinv * minZY);
        corner[7] = (int)Math.round(originY + sinv * maxZX - cosv * minZY);

        return corner;
    }


    ///<summary>Draw the shape on the given image.</summary>
    ///<param name="d">The DrawArea.</param>
    ///<param name="originX">The x coordinate of the starting point of the shape.</param>
    ///<param name="originY">The y coordinate of the starting point of the shape.</param>
    ///<param name="angle">The direction of the extrusion in degrees.</param>
    ///<param name="depth">The depth of the extrusion.</param>
    ///<param name="color">The color of the extruded shape.</param>
    ///<param name="depth2d">Passed to the drawing of the top surface.</param>
    ///<param name="edgeColor">The edge color of the top surface.</param>
    ///<param name="edgeWidth">The edge width.</param>
    ///<param name="shade">The shade of the side of the shape.</param>
    void draw(DrawArea d, int originX, int originY, double angle, double depth, int color, int depth2d,
        int edgeColor, int edgeWidth, int shade)
    {
        // Uses the base width and scale factor and ignores any size override.
        drawExtruded(d, originX, originY, angle, depth, baseWidth, scaleFactor, color, depth2d, edgeColor, edgeWidth,
            shade);
    }
}
