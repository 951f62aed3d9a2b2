/*
 * Lays out and draws a legend. draw first measures each entry's text in the legend's font and
 * takes the tallest key or text as the row height. It then places entries left to right, starting
 * a new row when an entry would pass the box's inner width or the legend is vertical. A box with
 * no set width or height is sized to fit the rows. Each key is drawn centred in its row as an
 * icon, a layer-drawn key or a plain colour box, in that order of preference, with its text after
 * it.
 */
package RalriTia;

import java.util.Vector;

/**
 * A legend box: a key (colour box, line or icon) and a text for each entry, laid out in rows
 * within the width of the box (one entry a row for a vertical legend).
 */
public class LegendBox extends TextLabel
{
    // One entry of the legend
    private static class Key
    {
        String text;
        int color;
        LayerLegend key;
        ChartElement icon;

        Key(String text, int color, LayerLegend key, ChartElement icon)
        {
            this.text = text;
            this.color = color;
            this.key = key;
            this.icon = icon;
        }
    }

    // Whether the entries are stacked one a row
    private boolean vertical;

    // The entries in the order added
    private Vector keys = new Vector();

    // The gap between a key and its text, and between two entries in a row
    private static final int keyGap = 4;
    private static final int entryGap = 12;

    LegendBox(int x, int y, boolean vertical, String font, double fontSize)
    {
        originX = x;
        originY = y;
        this.vertical = vertical;
        fontName = font;
        fontHeight = fontSize;
    }

    /**
     * Adds an entry with a colour box as its key.
     */
    public void addKey(String text, int color)
    {
        keys.addElement(new Key(text, color, null, null));
    }

    // Adds an entry whose key the layer draws
    void addKey(String text, LayerLegend key, int color)
    {
        keys.addElement(new Key(text, color, key, null));
    }

    // Adds an entry with an icon as its key
    void addIconKey(String text, LayerLegend key, int color, int lineWidth, ChartElement icon)
    {
        keys.addElement(new Key(text, color, key, icon));
    }

    // The width and height of the key box of an entry
    int keyWidth()
    {
        // The key is a square one pixel larger than the font height, so a 10-pixel font gives 11
        // by 11.
        return (int)effectiveFontHeight() + 1;
    }

    int keyHeight()
    {
        return keyWidth();
    }

    /**
     * Sets the background colour of the box, with no border.
     */
    public void setBackground(int color)
    {
        setBackground(color, -1, 0);
    }

    /**
     * Sets the left, right, top and bottom margins of the box.
     */
    public void setMargin2(int left, int right, int top, int bottom)
    {
        setMargin(left, right, top, bottom);
    }

    // The margin on one side, 3 pixels when not set
    private static int margin(int m)
    {
        return (m < 0) ? 3 : m;
    }

    // Lay out the entries, size the box when its size is not set, and draw it
    void draw(DrawArea d)
    {
        // The texts of the entries, laid out
        TextLabel[] labels = new TextLabel[keys.size()];
        int rowHeight = keyHeight();
        for (int i = 0; i < labels.length; ++i)
        {
            Key k = (Key)keys.elementAt(i);
            labels[i] = new TextLabel();
            labels[i].text = k.text;
            labels[i].fontName = fontName;
            labels[i].fontStyle = fontStyle;
            labels[i].fontHeight = fontHeight;
            labels[i].fontWidth = fontWidth;
            labels[i].fontColor = fontColor;
            labels[i].alignment = Chart.TopLeft;
            labels[i].setMargin(0, 0, 0, 0);
            // Each text is laid out with no margins and top-left alignment, so its box size is
            // just the text, known before placement needs it.
            labels[i].layout(d);
            // Row height is the largest of the key box, every text and every icon, so all rows
            // share one height.
            rowHeight = Math.max(rowHeight, Math.max(labels[i].boxHeight, keyHeight(k)));
        }

        int left = margin(marginLeft);
        int right = margin(marginRight);
        int top = margin(marginTop);
        int bottom = margin(marginBottom);
        // Without a set width the row width is unbounded, so a horizontal legend stays on one row.
        int maxRowWidth = (boxWidth > 0) ? boxWidth - left - right : Integer.MAX_VALUE;

        // Place the entries: x offset within the row and row number of each
        int[] xs = new int[labels.length];
        int[] rows = new int[labels.length];
        int x = 0;
        int row = 0;
        int widest = 0;
        for (int i = 0; i < labels.length; ++i)
        {
            int w = keyWidth((Key)keys.elementAt(i)) + keyGap + labels[i].boxWidth;
            // The first entry of a row never wraps, so an entry wider than the box still takes a
            // row of its own. For example, with an inner width of 100 and entries 40 and 50 wide,
            // the second would start at 52 and end at 102, so it moves to row 1.
            if ((x > 0) && (vertical || (x + w > maxRowWidth)))
            {
                ++row;
                x = 0;
            }
            xs[i] = x;
            rows[i] = row;
            widest = Math.max(widest, x + w);
            x += w + entryGap;
        }

        // Size the box to its content where the size is not set
        if (boxWidth <= 0)
            boxWidth = left + widest + right;
        if (boxHeight <= 0)
            boxHeight = top + (labels.length == 0 ? 0 : (row + 1) * rowHeight) + bottom;

        // The background is drawn after sizing, so it covers the fitted box.
        drawBackground(d, 0, 0);

        for (int i = 0; i < labels.length; ++i)
        {
            Key k = (Key)keys.elementAt(i);
            int kx = originX + left + xs[i];
            int ky = originY + top + rows[i] * rowHeight;
            int kw = keyWidth(k);
            int kh = keyHeight(k);
            // Keys are centred in the row: a row 16 high with an 11-pixel key puts the key 2
            // pixels down.
            int keyY = ky + (rowHeight - kh) / 2;
            if (k.icon != null)
                k.icon.drawOn(d, kx, keyY);
            else if (k.key != null)
                k.key.drawOn(d, kx, keyY);
            else
                d.rect(kx, keyY, kx + kw - 1, keyY + kh - 1, -65535, k.color);

            // The text starts past the key and the gap, using the same per-entry key width as the
            // layout.
            labels[i].originX = kx + kw + keyGap;
            labels[i].originY = ky + (rowHeight - labels[i].boxHeight) / 2;
            labels[i].draw(d, 0, 0);
        }
    }

    // The width of the key of an entry
    private int keyWidth(Key k)
    {
        return (k.icon != null) ? k.icon.getWidth() : keyWidth();
    }

    // The height of the key of an entry
    private int keyHeight(Key k)
    {
        return (k.icon != null) ? k.icon.getHeight() : keyHeight();
    }
}
