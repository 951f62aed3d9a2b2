/*
 * Checks CDMLTable layout and drawing: column widths sized to their text or fixed, spans over
 * several cells, rows and columns inserted inside a span, anchoring, and which style wins when
 * several apply. Sizes are checked against plain text boxes measured in the same fonts, and pixels
 * by drawing the chart to a temporary PNG and reading it back.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

// Tables of CDML text through BaseChart.addTable
public class TableTest
{
    private static BufferedImage draw(BaseChart c) throws Exception
    {
        // The temporary file is removed when the JVM exits, not after the test.
        File f = File.createTempFile("table", ".png");
        f.deleteOnExit();
        c.makeChart(f.getPath());
        return ImageIO.read(f);
    }

    @Test
    public void columnsFitTheirTextAndCellsDrawInPlace() throws Exception
    {
        BaseChart c = new BaseChart(400, 200, 0xffffff);
        // Cells are addressed (column, row) by setCell, so this is 3 columns by 3 rows.
        CDMLTable t = c.addTable(10, 10, Chart.TopLeft, 3, 3);
        TextBox header = t.getRowStyle(0);
        header.setBackground(0xccccff, 0x000000);
        header.setFontStyle("bold", 0);
        t.getColStyle(2).setWidth(70);
        t.setCell(0, 0, "Name");
        t.setCell(1, 0, "Value");
        t.setCell(2, 0, "Fixed");
        t.setCell(0, 1, "Alpha");
        t.setCell(1, 1, "1.5");
        // Starting at column 0, row 2, the cell spans 2 columns and 1 row.
        t.setCell(0, 2, 2, 1, "A cell spanning two columns");

        // the widths the same texts have as text boxes in the cells' fonts
        int name = c.addText(0, 0, "Name", "bold", 8, 0, Chart.TopLeft).getWidth();
        int alpha = c.addText(0, 0, "Alpha", "normal", 8, 0, Chart.TopLeft).getWidth();
        int span = c.addText(0, 0, "A cell spanning two columns", "normal", 8, 0, Chart.TopLeft).getWidth();
        int oneLine = c.addText(0, 0, "Alpha", "normal", 8, 0, Chart.TopLeft).getHeight();
        // A column is at least as wide as its widest text: the bold header and the normal body
        // text are both measured.
        assertTrue(t.getColWidth(0) >= Math.max(name, alpha));
        // A width set on the column style overrides its text's width.
        assertEquals(70, t.getColWidth(2));
        assertTrue(t.getColWidth(0) + t.getColWidth(1) >= span);
        // the span is one line high, as wide as its two columns
        assertEquals(oneLine, t.getRowHeight(2));
        assertEquals(t.getColWidth(0) + t.getColWidth(1) + 70, t.getWidth());
        assertEquals(3, t.getNoOfCols());

        BufferedImage img = draw(c);
        // header row: its background inside the cells, the border on the cell edges
        int x1 = 10 + t.getColWidth(0);
        // x1 is the edge between columns 0 and 1, so two pixels right of it is inside the second
        // header cell.
        assertEquals(0xccccff, img.getRGB(x1 + 2, 11) & 0xffffff);
        assertEquals(0x000000, img.getRGB(x1, 11 + t.getRowHeight(0) / 2) & 0xffffff);
        // no border between the two spanned columns on the span's row
        int y2 = 10 + t.getRowHeight(0) + t.getRowHeight(1);
        // Just below y2, which is the top of row 2, the span's row shows white background at x1
        // where a column edge would otherwise be.
        assertEquals(0xffffff, img.getRGB(x1, y2 + 1) & 0xffffff);
        assertEquals(0x000000, img.getRGB(x1, y2 - 2) & 0xffffff);
    }

    @Test
    public void insertingInsideASpanStretchesIt()
    {
        BaseChart c = new BaseChart(200, 200, 0xffffff);
        // 2 columns by 3 rows; the cell at (0, 0) below spans rows 0 and 1.
        CDMLTable t = c.addTable(0, 0, Chart.TopLeft, 2, 3);
        t.setCell(0, 0, 1, 2, "tall");
        t.setCell(1, 1, "b");
        TextBox b = t.getCellStyle(1, 1);
        // insertRow returns the new row count. Row 1 lies inside the span, so the span grows to
        // rows 0 to 2 and every covered cell returns the same TextBox.
        assertEquals(4, t.insertRow(1));
        assertSame(t.getCellStyle(0, 0), t.getCellStyle(0, 1));
        assertSame(t.getCellStyle(0, 0), t.getCellStyle(0, 2));
        assertNotSame(t.getCellStyle(0, 0), t.getCellStyle(0, 3));
        // the cell below the insert moved down with its row
        assertSame(b, t.getCellStyle(1, 2));
        assertNotSame(b, t.getCellStyle(1, 1));
        // appendCol likewise returns the new column count, and the new column gets its own cells.
        assertEquals(3, t.appendCol());
        assertNotSame(t.getCellStyle(1, 0), t.getCellStyle(2, 0));
        // a new cell over part of the span breaks it
        t.setCell(0, 2, "cut");
        assertNotSame(t.getCellStyle(0, 0), t.getCellStyle(0, 1));
    }

    @Test
    public void bottomRightAnchorEndsAtThePoint() throws Exception
    {
        BaseChart c = new BaseChart(200, 150, 0xffffff);
        CDMLTable t = c.addTable(150, 100, Chart.BottomRight, 2, 2);
        t.getStyle().setBackground(0xffffcc, 0x008000);
        t.setCell(0, 0, "one");
        t.setCell(1, 1, "two");
        BufferedImage img = draw(c);
        // With BottomRight the anchor point itself is drawn in the border colour, and the pixels
        // just right of and below it stay white.
        assertEquals(0x008000, img.getRGB(150, 100) & 0xffffff);
        assertEquals(0x008000, img.getRGB(150 - t.getWidth(), 100 - t.getHeight()) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(151, 100) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(150, 101) & 0xffffff);
    }

    @Test
    public void earlierStyleWinsTableStyleLast() throws Exception
    {
        BaseChart c = new BaseChart(200, 100, 0xffffff);
        CDMLTable t = c.addTable(10, 10, Chart.TopLeft, 2, 2);
        t.getStyle().setBackground(0x00ff00, -1);
        t.getColStyle(0).setBackground(0xff0000, -1);
        t.getRowStyle(0).setBackground(0x0000ff, -1);
        t.setCell(0, 0, "a");
        t.setCell(1, 0, "b");
        t.setCell(0, 1, "c");
        t.setCell(1, 1, "d");
        BufferedImage img = draw(c);
        // Each sample is one pixel inside a cell's top-left corner.
        int x0 = 11;
        int x1 = 11 + t.getColWidth(0);
        int y0 = 11;
        int y1 = 11 + t.getRowHeight(0);
        // Column 0 and row 0 both style (0, 0), and the column's red wins; the table's green
        // appears only in (1, 1), where neither applies.
        assertEquals(0xff0000, img.getRGB(x0, y0) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(x1, y0) & 0xffffff);
        assertEquals(0xff0000, img.getRGB(x0, y1) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(x1, y1) & 0xffffff);
    }
}
