/*
 * Holds the chart's canvas and overlays and draws the chart lazily. makeChart and getHTMLImageMap
 * both call render, which runs drawChart only once until setSize makes a new canvas. Subclasses
 * override drawChart to paint their content and then call drawTexts, so the text boxes and tables
 * from addText and addTable land on top.
 */
package RalriTia;

import java.util.Vector;

/**
 * The base of every chart: its size, background, canvas, text boxes and tables, and the output.
 */
public class BaseChart
{
    // Background colour
    int bgColor;

    // The canvas, remade by setSize
    DrawArea drawArea;
    boolean antiAlias = true;

    // Text boxes and tables, painted last over the content
    Vector texts = new Vector();
    Vector objects = new Vector();

    // Whether the chart has been drawn on its canvas
    private boolean drawn = false;

    public BaseChart(int width, int height)
    {
        this(width, height, 0xffffff);
    }

    public BaseChart(int width, int height, int bgColor)
    {
        this.bgColor = bgColor;
        // setSize builds the canvas, so bgColor must be set first to become the canvas background.
        setSize(width, height);
    }

    /**
     * Sets the size of the chart. The canvas is made anew.
     */
    public void setSize(int width, int height)
    {
        drawArea = new DrawArea(width, height, bgColor);
        // A new canvas starts with anti-aliasing on, so the chart's own setting is applied again
        // after every resize.
        drawArea.setAntiAlias(antiAlias);
        // The new canvas is blank, so the next render draws everything again.
        drawn = false;
    }

    DrawArea getDrawArea()
    {
        return drawArea;
    }

    /**
     * Turns anti-aliasing of lines and shapes on or off.
     */
    public void setAntiAlias(boolean antiAlias)
    {
        this.antiAlias = antiAlias;
        drawArea.setAntiAlias(antiAlias);
    }

    /**
     * Adds a text box at (x, y), aligned to that point by the alignment code.
     */
    public TextBox addText(int x, int y, String text, String font, double fontSize, int fontColor, int alignment)
    {
        LayoutBox b = new LayoutBox(drawArea);
        b.setPos(x, y);
        b.setText(text);
        b.setFontStyle(font, 0);
        b.setFontSize(fontSize, fontSize);
        b.setFontColor(fontColor);
        b.setAlignment(alignment);
        texts.addElement(b);
        return b;
    }

    /**
     * Adds a table of CDML text cells at (x, y), aligned to that point by the alignment code.
     */
    public CDMLTable addTable(int x, int y, int alignment, int col, int row)
    {
        CDMLTable t = new CDMLTable(drawArea, col, row);
        t.setPos(x, y, alignment);
        objects.addElement(t);
        return t;
    }

    /**
     * Formats a value with a number or date format (see ChartUtil.formatValue).
     */
    public String formatValue(double value, String format)
    {
        return ChartUtil.formatValue(value, format);
    }

    /**
     * Draws the chart and writes it to a file, in the format given by the extension (.png, .gif,
     * .bmp or .wbmp).
     */
    public void makeChart(String path) throws java.io.IOException
    {
        // render does nothing once the chart is drawn, so a second makeChart writes the same image
        // without drawing over it.
        render();
        drawArea.writeImage(path);
    }

    /**
     * Draws the chart and gives the image map of its data items.
     */
    public String getHTMLImageMap(String url, String queryFormat, String extraAttr)
    {
        render();
        // A (0, 0) offset leaves every area at its image coordinates.
        return getHTMLImageMap(url, queryFormat, extraAttr, 0, 0);
    }

    // The image map of the chart moved by the offset
    String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY)
    {
        return "";
    }

    // Draw the chart on its canvas once
    void render()
    {
        if (drawn)
            return;
        // The flag is set before drawing, so a render reached again while drawing returns at once.
        drawn = true;
        drawChart();
    }

    // Draw the content of the chart; subclasses draw theirs and then call drawTexts
    void drawChart()
    {
        drawTexts();
    }

    // Paint the text boxes and the tables over the content
    void drawTexts()
    {
        // Text boxes go first and tables after, so a table covers a text box where they overlap.
        for (int i = 0; i < texts.size(); ++i)
            ((LayoutBox)texts.elementAt(i)).drawAt(drawArea, 0, 0);
        for (int i = 0; i < objects.size(); ++i)
            ((ChartObject)objects.elementAt(i)).paint(drawArea);
    }
}
