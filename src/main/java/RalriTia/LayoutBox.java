package RalriTia;

/**
 * A LayoutBox is a TextBox that draws text with an optional background box
 */
class LayoutBox extends TextBox implements Cloneable
{
    /**
     * Fields holding -2147483647, NoValue or -3 are unset, and their getters fall back to this
     * shared instance. It has no area, so it is always empty and never draws.
     */
    static private LayoutBox defaults = new LayoutBox(null);

    private String text;
    private int posX = -2147483647;
    private int posY = -2147483647;
    private int sizeWidth = -2147483647;
    private int sizeHeight = -2147483647;
    private int marginLeft = -2147483647;
    private int marginTop = -2147483647;
    private int marginRight = -2147483647;
    private int marginBottom = -2147483647;
    private String fontName;
    private int fontStyle = -2147483647;
    private double fontWidth = Chart.NoValue;
    private double fontHeight = 8.0;
    private double fontAngle = Chart.NoValue;
    private boolean fitToGlyph = false;
    private int fontColor = -3;
    private int alignment = -2147483647;
    private int maxWidth = -2147483647;
    private int edgeColor = -3;
    private int fillColor = -3;
    private int edgeWidth = -2147483647;
    private TTFText cachedLayer;
    private DrawArea area;

    /**
     * Every value a getter reads on defaults must be set here. getDefaults() on defaults returns
     * itself, so an unset field would recurse without end.
     */
    static
    {
        defaults.setFontSize(8, 8);
        defaults.setFontStyle(null, 0);
        defaults.setFontAngle(0, false);
        defaults.setFontColor(0xffff0002);
        defaults.setAlignment(Chart.Center);
        defaults.setMaxWidth(Integer.MAX_VALUE);
        defaults.setBackground(Chart.Transparent, -1, 0);
        defaults.setMargin(-1);
        defaults.setPos(0, 0);
        defaults.setSize(0, 0);
    }

    /*
     * Constructs LayoutBox, a box on the image, which can contain some text
     */
    LayoutBox(DrawArea area)
    {
        cachedLayer = null;

        this.area = area;
    }

    /*
     * Sets the position of the box on the image.
     */
    public void setPos(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    // Sets the size of the box on the image.
    public void setSize(int width, int height)
    {
        sizeWidth = width;
        sizeHeight = height;
    }

    // Sets the background and border style of the box.
    public void setBackground(int fillColor, int edgeColor, int raisedEffect)
    {
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
        edgeWidth = raisedEffect;
        // The border width is part of the padding the cached text was wrapped for.
        clearCache();
    }

    /*
     * Sets the text to be displayed in the box.
     */
    public void setText(String text)
    {
        this.text = text;
        clearCache();
    }

    // Sets text alignment of the box.
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    // Sets the font style of the box.
    public void setFontStyle(String fontName, int fontStyle)
    {
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        clearCache();
    }

    // Sets the font size of the box in pixels.
    public void setFontSize(double height, double width)
    {
        fontHeight = height;
        fontWidth = width;
        clearCache();
    }

    // Sets the rotation angle of the box text to draw the box in any angle.
    public void setFontAngle(double angle, boolean fitToGlyph)
    {
        fontAngle = ChartUtil.modulo(angle, 360.0);
        this.fitToGlyph = fitToGlyph;
        clearCache();
    }

    // Sets the font color of the box text.
    public void setFontColor(int color)
    {
        fontColor = color;
    }

    // Sets the four margins of the box.
    public void setMargin(int left, int right, int top, int bottom)
    {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        // The cached text was wrapped for the old padding.
        clearCache();
    }

    /*
     * Sets the width of the box, which also limits the width of the text.
     */
    public void setWidth(int width)
    {
        sizeWidth = width;
        setMaxWidth(width);
    }

    // Sets the height of the box.
    public void setHeight(int height)
    {
        sizeHeight = height;
    }

    /*
     * Set the maximum width of the text
     */
    public void setMaxWidth(int maxWidth)
    {
        // fitCache must run before the assignment, because it compares against the old
        // getMaxWidth().
        fitCache(maxWidth);
        this.maxWidth = maxWidth;
    }

    // Get default settings
    LayoutBox getDefaults()
    {
        return defaults;
    }

    // Get the font style name
    String getFontName()
    {
        // setFontStyle sets both fields together, so the fontStyle sentinel decides whether the
        // name is set.
        return (fontStyle == -2147483647) ? getDefaults().getFontName() : fontName;
    }

    // Get the font style number
    int getFontStyle()
    {
        return (fontStyle == -2147483647) ? getDefaults().getFontStyle() : fontStyle;
    }

    // Get font height
    double getFontHeight()
    {
        // Height and width are set together, so the width sentinel decides both. A height of zero
        // or less falls back to the width.
        if (fontWidth == Chart.NoValue)
            return getDefaults().getFontHeight();
        else
            return (fontHeight <= 0) ? fontWidth : fontHeight;
    }

    // Get font width
    double getFontWidth()
    {
        if (fontWidth == Chart.NoValue)
            return getDefaults().getFontWidth();
        else
            return (fontWidth <= 0) ? fontHeight : fontWidth;
    }

    // Get the font angle for the TextBox
    double getFontAngle()
    {
        return (fontAngle == Chart.NoValue) ? getDefaults().getFontAngle() : fontAngle;
    }

    // Get the font angle flag for the TextBox
    boolean isFitToGlyph()
    {
        // The flag is set together with the angle, so the angle sentinel decides it.
        return (fontAngle == Chart.NoValue) ? getDefaults().isFitToGlyph() : fitToGlyph;
    }

    // Get the text color for the TextBox
    int getFontColor()
    {
        return (fontColor == -3) ? getDefaults().getFontColor() : fontColor;
    }

    // Get the TextBox alignment
    int getAlignment()
    {
        return (alignment == -2147483647) ? getDefaults().getAlignment() : alignment;
    }

    // Get the max TextBox width
    int getMaxWidth()
    {
        return (maxWidth == -2147483647) ? getDefaults().getMaxWidth() : maxWidth;
    }

    // Get the TextBox border color; -1 means the same as the fill color
    int getEdgeColor()
    {
        int ret = (edgeColor == -3) ? getDefaults().getEdgeColor() : edgeColor;
        // An edge color of -1 means the fill color.
        return (ret == -1) ? getFillColor() : ret;
    }

    // Get the TextBox fill color
    int getFillColor()
    {
        return (fillColor == -3) ? getDefaults().getFillColor() : fillColor;
    }

    // Get the border width
    int getEdgeWidth()
    {
        return (edgeWidth == -2147483647) ? getDefaults().getEdgeWidth() : edgeWidth;
    }

    // Get the left margin
    int getMarginLeft()
    {
        return (marginLeft == -2147483647) ? getDefaults().getMarginLeft() : marginLeft;
    }

    // Get the top margin
    int getMarginTop()
    {
        return (marginTop == -2147483647) ? getDefaults().getMarginTop() : marginTop;
    }

    // Get the right margin
    int getMarginRight()
    {
        return (marginRight == -2147483647) ? getDefaults().getMarginRight() : marginRight;
    }

    // Get the bottom margin
    int getMarginBottom()
    {
        return (marginBottom == -2147483647) ? getDefaults().getMarginBottom() : marginBottom;
    }

    // Get the x position
    int getPosX()
    {
        return (posX == -2147483647) ? getDefaults().getPosX() : posX;
    }

    // Get the y position
    int getPosY()
    {
        return (posY == -2147483647) ? getDefaults().getPosY() : posY;
    }

    // Get the width of the TextBox
    int getSizeWidth()
    {
        return (sizeWidth == -2147483647) ? getDefaults().getSizeWidth() : sizeWidth;
    }

    // Get the height of the TextBox
    int getSizeHeight()
    {
        return (sizeHeight == -2147483647) ? getDefaults().getSizeHeight() : sizeHeight;
    }

    // Get the actual x coor of the TextBox
    private int getDrawX()
    {
        // Only applies to auto-sized boxes. For alignments 3, 6 and 9 the position is the right
        // edge: posX 100 with width 40 gives 61, covering 61..100. For 2, 5 and 8 it is the text's
        // center.
        if (!isEmpty() && (area != null) && (getSizeWidth() <= 0))
        {
            switch (getAlignment())
            {
                case Chart.BottomRight:
                case Chart.Right:
                case Chart.TopRight:
                    return getPosX() - getWidth() + 1;
                case Chart.Bottom:
                case Chart.Center:
                case Chart.Top:
                    return getPosX() - (getTextLayer().getWidth() / 2) - getLeftPadding();
            }
        }

        return getPosX();
    }

    // Get the actual y coor of the TextBox
    private int getDrawY()
    {
        if (!isEmpty() && (getSizeHeight() <= 0))
        {
            switch (getAlignment())
            {
                case Chart.BottomLeft:
                case Chart.Bottom:
                case Chart.BottomRight:
                    // For alignments 1, 2 and 3 the position is the bottom edge. For 4, 5 and 6 it
                    // is the text's vertical center.
                    return getPosY() - getHeight() + 1;
                case Chart.Left:
                case Chart.Center:
                case Chart.Right:
                    return getPosY() - (getTextLayer().getHeight() / 2) - getTopPadding();
            }
        }

        return getPosY();
    }

    // Get the width of the TextBox
    public int getWidth()
    {
        int ret = getSizeWidth();
        if (ret > 0)
            return ret;

        // A positive explicit size overrides the measured text plus padding.
        return isEmpty() ? 0 : (getTextLayer().getWidth() + getLeftPadding() + getRightPadding());
    }

    // Get the height of the TextBox
    public int getHeight()
    {
        int ret = getSizeHeight();
        if (ret > 0)
            return ret;

        return isEmpty() ? 0 : (getTextLayer().getHeight() + getTopPadding() + getBottomPadding());
    }

    // Get the image map coordinates of the box
    public String getImageCoor(int x, int y)
    {
        int width = getWidth();
        int height = getHeight();

        // A box with no text and no positive explicit size has no map area.
        if ((width <= 0) || (height <= 0))
            return null;

        int drawX = getDrawX();
        int drawY = getDrawY();
        int coor[] = {drawX, drawY, drawX + width - 1, drawY + height - 1};
        return CoordUtil.getRectCoor(coor, x, y);
    }

    // Draw the TextBox
    void drawAt(DrawArea dest, int x, int y)
    {
        // If the box has no text, just draw the background
        if (isEmpty())
        {
            // An empty box draws its background only when both explicit sizes are positive.
            int width = getSizeWidth();
            int height = getSizeHeight();
            if ((width > 0) && (height > 0))
                fillRect(dest, x + getPosX(), y + getPosY(), width, height);

            return;
        }

        // Get coors of the text cell within the drawing area
        int drawX = getDrawX();
        int drawY = getDrawY();
        int width = getWidth();
        int height = getHeight();

        // Adjust the coors according to the alignment
        int textX = drawX + getLeftPadding() + DrawArea.alignOffsetX(width - getLeftPadding() - getRightPadding(),
            getAlignment());
        int textY = drawY + getTopPadding() + DrawArea.alignOffsetY(height - getTopPadding() - getBottomPadding(),
            getAlignment());

        // Draw the background first
        fillRect(dest, x + drawX, y + drawY, width, height);

        // Draw the text
        getTextLayer().drawOn(dest, x + textX, y + textY, getFontColor(), getAlignment());
    }

    // Calculate the padding based on the angle and side
    private int edgeSpan(int padding, int side)
    {
        // User has specified a padding
        if (padding >= 0)
            return padding;

        // Compute the side, with the first side facing the user being 0.
        int quadrant = ((int)getFontAngle() + 45) / 90;
        // The angle is rounded to the nearest quarter turn, and the side is rotated with it. For
        // example, 359° gives quadrant 4, which wraps to side + 0.
        side = (side + quadrant) % 4;

        // More than 15° from a right angle uses one padding for all sides. An 8x8 font gives (8 +
        // 8 + 3) / 6 = 3.
        if (Math.abs(quadrant * 90 - getFontAngle()) > 15)
        {
            // Arbitrary angles
            return (int)(getFontHeight() + getFontWidth() + 3) / 6;
        }
        else
        {
            // Perpendicular angles
            return ((side == 0) || (side == 2)) ? (int)getFontHeight() / 12 :
                (((int)getFontWidth() + 2) / 4 + ((side == 1) ? 0 : 1));
        }
    }

    // Get the top padding
    private int getTopPadding()
    {
        int borderWidth = Math.abs(getEdgeWidth());
        return borderWidth + edgeSpan(getMarginTop(), 0) + ((borderWidth != 0) ? 1 : 0);
    }

    // Get the right padding
    private int getRightPadding()
    {
        int borderWidth = Math.abs(getEdgeWidth());
        return borderWidth + edgeSpan(getMarginRight(), 1) + ((borderWidth != 0) ? 1 : 0);
    }

    // Get the bottom padding
    private int getBottomPadding()
    {
        int borderWidth = Math.abs(getEdgeWidth());
        return borderWidth + edgeSpan(getMarginBottom(), 2) + ((borderWidth != 0) ? 1 : 0);
    }

    // Get the left padding
    private int getLeftPadding()
    {
        int borderWidth = Math.abs(getEdgeWidth());
        // Padding is the border, plus the margin or computed span, plus one pixel when a border
        // exists. For example, border 2 and margin 3 give 6.
        return borderWidth + edgeSpan(getMarginLeft(), 3) + ((borderWidth != 0) ? 1 : 0);
    }

    // Helper method to draw a rectangle on display with the border and fill color
    private void fillRect(DrawArea dest, int x, int y, int width, int height)
    {
        dest.rect(x, y, x + width - 1, y + height - 1, getEdgeColor(), getFillColor(),
            getEdgeWidth());
    }

    // Check if the text box is empty
    private boolean isEmpty()
    {
        // Any box without an area, including defaults, counts as empty.
        return ChartUtil.isBlank(text) || (area == null);
    }

    // Get the text within this textbox
    private TTFText getTextLayer()
    {
        // Built on first use. Text wraps to the max width minus horizontal padding. Text and font
        // setters clear the cache.
        if ((cachedLayer == null) && (area != null))
        {
            cachedLayer = area.createText(text, getFontName(), getFontStyle(),
                getFontHeight(), getFontWidth(), getFontAngle(), isFitToGlyph(),
                getMaxWidth() - getLeftPadding() - getRightPadding());
        }

        return cachedLayer;
    }

    // Resize the cache if necessary
    private void fitCache(int maxWidth)
    {
        if (cachedLayer == null)
            return;

        int paddingWidth = getLeftPadding() + getRightPadding();
        maxWidth -= paddingWidth;
        int currentMaxWidth = getMaxWidth() - paddingWidth;

        if (currentMaxWidth == maxWidth)
            return;

        // The cache is dropped if the old limit was in 1..0x10000000, since text may have wrapped,
        // or if the new limit is narrower than the cached text. Going from MAX_VALUE to 200 with
        // text 150 wide keeps it.
        if (ChartUtil.inRange(1, currentMaxWidth, 0x10000000) ||
            (ChartUtil.inRange(1, maxWidth, 0x10000000) && (maxWidth < cachedLayer.getWidth())))
        {
            clearCache();
        }
    }

    // Clear the cache - force the text layer to be recreated
    void clearCache()
    {
        cachedLayer = null;
    }
}
