package RalriTia;

/// <summary>A TextLabel represents a text box drawn at a certain position.</summary>
class TextLabel extends TextBox implements Cloneable
{
    //
    // Implementation
    //

    //
    // Positions
    //

    // The x and y position to draw the text box.
    int originX = 0;
    int originY = 0;

    // The width and height of the text box. If they are 0, the text box will be auto-sized.
    int boxWidth = 0;
    int boxHeight = 0;

    // The edge color of the text box. -1 means the fill color is used.
    int edgeColor = -1;

    // The color to fill the text box.
    int fillColor = Chart.Transparent;

    // The border width of the text box.
    int borderWidth = 0;

    //
    // Methods
    //

    public void setPos(int x, int y)
    {
        originX = x;
        originY = y;
    }


    public void setSize(int w, int h)
    {
        boxWidth = w;
        boxHeight = h;
    }


    public void setBackground(int fillColor, int edgeColor, int borderWidth)
    {
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
        this.borderWidth = borderWidth;
    }


    public int getWidth()
    {
        return boxWidth;
    }


    public int getHeight()
    {
        return boxHeight;
    }


    ///<summary>Get the image coordinate for a point on the text box.</summary>
    public String getImageCoor(int x, int y)
    {
        // Right and bottom are inclusive, hence -1, e.g. origin 10 with width 50 spans 10 to 59.
        return CoordUtil.getRectCoor(new int[] {originX, originY, originX + boxWidth - 1, originY + boxHeight - 1}, x, y);
    }

    //
    // Implementation
    //

    //
    // Text
    //

    // The TTFText object that represents the text in this text box.
    private TTFText textShape = null;

    // The text to be drawn.
    String text;

    //
    // Format
    //

    // The font style.
    String fontName;
    int fontStyle = 0;

    // The font size and angle.
    double fontWidth = 0;
    double fontHeight = 8;
    double fontAngle = 0;
    boolean fitToGlyph = false;

    // The text color.
    int fontColor = -65534;

    // Text alignment.
    int alignment = Chart.Center;

    //
    // Positions
    //

    // The maximum width of the text box. Word wrapping is applied to ensure the width is not exceeded.
    // If <= 0, the max width is given by boxWidth if it is > 0.
    int maxWidth = 0;

    // The left, right, top and bottom margins of the text box.
    int marginLeft = -1;
    int marginRight = -1;
    int marginTop = -1;
    int marginBottom = -1;

    //
    // Methods
    //

    public Object clone()
    {
        try
        {
            TextLabel copy = (TextLabel)super.clone();
            // The copy is shallow. Clearing the cached text shape makes the copy run its own
            // layout instead of sharing this one's. A layout already added the border to the
            // margins, and the copy's layout adds it again, so it is taken off here.
            if (textShape != null)
            {
                int borderThickness = Math.abs(borderWidth);
                copy.marginLeft -= borderThickness;
                copy.marginRight -= borderThickness;
                copy.marginTop -= borderThickness;
                copy.marginBottom -= borderThickness;
            }
            copy.textShape = null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // The "this" is not cloneable. Should not happen.
            return null;
        }
    }


    public void setText(String text)
    {
        this.text = text;
    }


    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }


    public void setFontStyle(String font, int fontStyle)
    {
        this.fontName = font;
        this.fontStyle = fontStyle;
    }


    public void setFontSize(double height, double width)
    {
        fontHeight = height;
        fontWidth = width;
    }


    double effectiveFontHeight()
    {
        // Use the width as the height if the height value is 0.
        return (fontHeight <= 0) ? fontWidth : fontHeight;
    }


    double effectiveFontWidth()
    {
        // Use the height as the width if the width value is 0.
        return (fontWidth <= 0) ? fontHeight : fontWidth;
    }


    public void setFontAngle(double angle, boolean fitToGlyph)
    {
        fontAngle = angle;
        this.fitToGlyph = fitToGlyph;
    }


    public void setFontColor(int color)
    {
        fontColor = color;
    }


    public void setMargin(int left, int right, int top, int bottom)
    {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }


    public void setWidth(int width)
    {
        this.boxWidth = width;
        // Setting the width also caps word wrapping at that width.
        setMaxWidth(width);
    }


    public void setHeight(int height)
    {
        boxHeight = height;
    }


    public void setMaxWidth(int max)
    {
        maxWidth = max;
    }


    //
    // Delayed layout computation. Can be called after the initialization is complete.
    //
    void layout(DrawArea d)
    {
        // Is layout already computed?
        if (textShape != null)
            return;

        // Nothing to lay out if the text is blank.
        if (ChartUtil.isBlank(text))
            return;

        // If no margin is specified, we use the font size as the default
        int defaultTopMargin = (int)effectiveFontHeight() / 12;
        int defaultBottomMargin = (int)effectiveFontHeight() / 12;
        int defaultLeftMargin = ((int)effectiveFontWidth() + 2) / 4 + 1;
        int defaultRightMargin = ((int)effectiveFontWidth() + 2) / 4;

        // Adjust the default margins for the text angle
        fontAngle = ChartUtil.modulo(fontAngle, 360);
        // Near 90 and 270 degrees the four defaults are rotated by one side. Other angles away
        // from 0 and 180 use the average, e.g. 1, 3, 4 and 1 give 9 / 4 = 2.
        if (fontAngle >= 75 && fontAngle <= 105)
        {
            int t = defaultLeftMargin;
            defaultLeftMargin = defaultTopMargin;
            defaultTopMargin = defaultRightMargin;
            defaultRightMargin = defaultBottomMargin;
            defaultBottomMargin = t;
        }
        else if (fontAngle >= 255 && fontAngle <= 285)
        {
            int t = defaultLeftMargin;
            defaultLeftMargin = defaultBottomMargin;
            defaultBottomMargin = defaultRightMargin;
            defaultRightMargin = defaultTopMargin;
            defaultTopMargin = t;
        }
        else if ((fontAngle > 15 && fontAngle < 165) || (fontAngle > 195 && fontAngle < 345))
        {
            defaultTopMargin = defaultRightMargin = defaultLeftMargin = defaultBottomMargin =
                (defaultTopMargin + defaultRightMargin + defaultLeftMargin + defaultBottomMargin) / 4;
        }

        // Size computations depend on the border
        int borderThickness = Math.abs(borderWidth);

        // Apply default value for the margin parameters if they are not defined
        marginLeft = ((marginLeft != -1) ? marginLeft : defaultLeftMargin) + borderThickness;
        marginRight = ((marginRight != -1) ? marginRight : defaultRightMargin) + borderThickness;
        marginTop = ((marginTop != -1) ? marginTop : defaultTopMargin) + borderThickness;
        marginBottom = ((marginBottom != -1) ? marginBottom : defaultBottomMargin) + borderThickness;

        // If the width is not specified, the textbox can grow freely with the width depending on text.
        int maxTextWidth;
        // Integer.MAX_VALUE means no wrapping. The Math.max(1, ...) below keeps the limit at least
        // 1 when the margins exceed the width.
        if (maxWidth <= 0)
            maxTextWidth = (boxWidth > 0) ? (boxWidth - marginLeft - marginRight) : Integer.MAX_VALUE;
        else
            maxTextWidth = maxWidth - (marginLeft + marginRight);

        // Create the TTFText object that represents the text in this text box.
        textShape = d.createText(text, fontName, fontStyle, fontHeight, fontWidth, fontAngle, fitToGlyph,
            Math.max(1, maxTextWidth));

        //
        // Handles auto-sizing
        //
        if (boxWidth <= 0)
        {
            int textWidth = textShape.getWidth();
            boxWidth = textWidth + marginLeft + marginRight;
            // Only auto-sized widths move the origin. Alignments 2, 5 and 8 center the box on
            // originX, 3, 6 and 9 make originX its right edge, and others keep it as the left
            // edge. E.g. text 40 wide with margins 4 and 3 gives boxWidth 47; centering moves
            // originX by 20 + 4.
            switch (alignment)
            {
            case Chart.Bottom:
            case Chart.Center:
            case Chart.Top:
                originX -= textWidth / 2 + marginLeft;
                break;
            case Chart.BottomRight:
            case Chart.Right:
            case Chart.TopRight:
                originX -= boxWidth - 1;
                break;
            }
        }

        if (boxHeight <= 0)
        {
            int textHeight = textShape.getHeight();
            boxHeight = textHeight + marginTop + marginBottom;
            // Only auto-sized heights move the origin. Alignments 1, 2 and 3 make originY the
            // bottom edge, 4, 5 and 6 center it, and others keep it as the top edge.
            switch (alignment)
            {
            case Chart.BottomLeft:
            case Chart.Bottom:
            case Chart.BottomRight:
                originY -= boxHeight - 1;
                break;
            case Chart.Left:
            case Chart.Center:
            case Chart.Right:
                originY -= textHeight / 2 + marginTop;
                break;
            }
        }
    }


    //
    // Draw the text box background
    //
    void drawBackground(DrawArea d, int x, int y)
    {
        // An edge color of -1 draws the edge in the fill color.
        int actualEdgeColor = (edgeColor == -1) ? fillColor : edgeColor;

        // Draw the rectangle as the background
        d.rect(originX + x, originY + y, originX + x + boxWidth - 1, originY + y + boxHeight - 1,
            actualEdgeColor, fillColor, borderWidth);
    }


    //
    // Draw the text box with the given position and alignment
    //
    void draw(DrawArea d, int x, int y)
    {
        // Need delayed layout computation
        layout(d);

        // If visible, draw the background of the text box
        if (textShape == null)
        {
            // The layout failed, perhaps because the text is blank. In this case, we will draw the background
            // only if the width and height is defined.
            if ((boxWidth > 0) && (boxHeight > 0))
                drawBackground(d, x, y);

            // Without a text shape, a background is drawn only for a box with an explicit width
            // and height.
            return;
        }

        // Draw the text in the box
        int xText = originX + marginLeft + DrawArea.alignOffsetX(boxWidth - marginLeft - marginRight, alignment);
        int yText = originY + marginTop + DrawArea.alignOffsetY(boxHeight - marginTop - marginBottom, alignment);
        // The background goes first so the text is drawn on top of it.
        drawBackground(d, x, y);
        textShape.draw(xText + x, yText + y, fontColor, alignment);
    }
}
