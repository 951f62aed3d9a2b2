/*
 * Checks text drawn by addText: font choice by name or font file, size and stretch, inline style
 * tags, multi-line alignment, wrapping, rotation, and raised-border boxes. Each test compares
 * reported TextBox sizes with each other, then draws the chart to a temporary PNG and finds where
 * coloured pixels landed with ink.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

// Text drawn through BaseChart.addText, checked by its measured size and its pixels
public class TextTest
{
    private static BufferedImage draw(BaseChart c) throws Exception
    {
        File f = File.createTempFile("text", ".png");
        f.deleteOnExit();
        c.makeChart(f.getPath());
        return ImageIO.read(f);
    }

    // {x0, y0, x1, y1} of the pixels whose colour passes the test, or null when none
    private static int[] ink(BufferedImage img, int rgb, int tolerance)
    {
        int[] r = null;
        for (int y = 0; y < img.getHeight(); ++y)
            for (int x = 0; x < img.getWidth(); ++x)
            {
                int p = img.getRGB(x, y);
                boolean hit = (rgb < 0) ? ((p & 0xffffff) != 0xffffff) : (Math.abs(((p >> 16) & 0xff) - ((rgb >> 16) & 0xff))
                    + Math.abs(((p >> 8) & 0xff) - ((rgb >> 8) & 0xff)) + Math.abs((p & 0xff) - (rgb & 0xff)) <= tolerance);
                if (hit)
                    r = (r == null) ? new int[] {x, y, x, y} : new int[] {Math.min(r[0], x), Math.min(r[1], y),
                        Math.max(r[2], x), Math.max(r[3], y)};
            }
        return r;
    }

    @Test
    public void fontsByNameAndAntiAliasedEdges() throws Exception
    {
        BaseChart c = new BaseChart(300, 100, 0xffffff);
        TextBox normal = c.addText(10, 10, "Wide text", "normal", 12, 0x000000, Chart.TopLeft);
        TextBox bold = c.addText(10, 40, "Wide text", "bold", 12, 0x000000, Chart.TopLeft);
        // A font file name selects that font; it is monospaced, so "iiii" and "MMMM" must measure
        // the same.
        TextBox narrow = c.addText(10, 70, "iiii", "DejaVuSansMono.ttf", 12, 0x000000, Chart.TopLeft);
        TextBox wide = c.addText(150, 70, "MMMM", "DejaVuSansMono.ttf", 12, 0x000000, Chart.TopLeft);
        assertTrue(bold.getWidth() > normal.getWidth());
        assertEquals(narrow.getWidth(), wide.getWidth());
        assertTrue(c.addText(0, 0, "Wide text", "normal", 24, 0, Chart.TopLeft).getWidth() > normal.getWidth() * 3 / 2);
        // the second size is the horizontal one: 12 by 36 is three times as wide, as high
        TextBox stretched = c.addText(0, 0, "Wide text", "normal", 12, 0, Chart.TopLeft);
        stretched.setFontSize(12, 36);
        assertTrue(stretched.getWidth() > normal.getWidth() * 5 / 2);
        assertEquals(normal.getHeight(), stretched.getHeight());

        BufferedImage img = draw(c);
        int grey = 0;
        for (int y = 10; y < 30; ++y)
            for (int x = 10; x < 10 + normal.getWidth(); ++x)
                if (((img.getRGB(x, y) & 0xff) > 40) && ((img.getRGB(x, y) & 0xff) < 215))
                    ++grey;
        assertTrue("anti-aliased edges", grey > 10);
    }

    @Test
    public void styleTags() throws Exception
    {
        BaseChart c = new BaseChart(300, 120, 0xffffff);
        TextBox plain = c.addText(10, 10, "A word", "normal", 12, 0x000000, Chart.TopLeft);
        TextBox big = c.addText(10, 40, "A <*size=24*>word", "normal", 12, 0x000000, Chart.TopLeft);
        // The size tag is closed by the reset tag before any text, so the result measures like
        // plain text.
        TextBox reset = c.addText(10, 80, "A <*size=24*><*/*>word", "normal", 12, 0x000000, Chart.TopLeft);
        // The advance tag adds exactly 40 pixels of horizontal space.
        TextBox moved = c.addText(150, 10, "A<*advance=40*> word", "normal", 12, 0x000000, Chart.TopLeft);
        c.addText(150, 80, "a <*color=FF0000,underline=1*>red<*/*> word", "normal", 12, 0x000000, Chart.TopLeft);
        assertTrue(big.getHeight() > plain.getHeight() + 8);
        assertEquals(plain.getWidth(), reset.getWidth());
        assertEquals(plain.getWidth() + 40, moved.getWidth());

        int[] red = ink(draw(c), 0xff0000, 60);
        assertNotNull(red);
        // The red word belongs to the text at (150, 80), so its box must fall right of x = 150 and
        // within y 80..109.
        assertTrue(red[0] > 150 && red[1] >= 80 && red[3] < 110);
        // the underline runs across the whole red word
        assertTrue(red[2] - red[0] > 12);
    }

    @Test
    public void linesStackedAndAligned() throws Exception
    {
        BaseChart c = new BaseChart(300, 100, 0xffffff);
        TextBox one = c.addText(0, 0, "abcdefgh", "normal", 12, 0x000000, Chart.TopLeft);
        TextBox two = c.addText(150, 10, "ab\nabcdefgh", "normal", 12, 0x000000, Chart.Top);
        // The block is as wide as its longest line.
        assertEquals(one.getWidth(), two.getWidth());
        // Two stacked lines, with 6 pixels of slack for line spacing.
        assertTrue(two.getHeight() >= 2 * one.getHeight() - 6);

        // the short first line is centred on x = 150
        BufferedImage img = draw(c);
        // Chart.Top centres the block on x = 150, so in this 100-pixel strip starting at x = 100
        // the first line's ink centres near 50, within 2 pixels.
        BufferedImage first = img.getSubimage(100, 10, 100, 14);
        int[] box = ink(first, -1, 0);
        assertEquals(50, (box[0] + box[2]) / 2, 2);
    }

    @Test
    public void wrapsAtTheWidth() throws Exception
    {
        BaseChart c = new BaseChart(300, 200, 0xffffff);
        TextBox line = c.addText(0, 150, "A long sentence that is wrapped inside a box of 120 pixels.", "normal", 10,
            0x000000, Chart.TopLeft);
        TextBox w = c.addText(10, 10, "A long sentence that is wrapped inside a box of 120 pixels.", "normal", 10,
            0x000000, Chart.TopLeft);
        w.setWidth(120);
        assertEquals(120, w.getWidth());
        // At 120 pixels the sentence needs at least three lines.
        assertTrue(w.getHeight() >= 3 * line.getHeight() - 6);
        // Only the top 140 rows are searched, leaving out the unwrapped copy at y = 150.
        int[] box = ink(draw(c).getSubimage(0, 0, 300, 140), -1, 0);
        assertTrue(box[0] >= 10 && box[2] < 130);
    }

    @Test
    public void rotatedTextReadsUpwards() throws Exception
    {
        BaseChart c = new BaseChart(300, 300, 0xffffff);
        TextBox flat = c.addText(0, 0, "RRRR", "bold", 14, 0x000000, Chart.TopLeft);
        TextBox up = c.addText(50, 150, "<*color=FF0000*>RRRR<*color=0000FF*>BBBB", "bold", 14, 0, Chart.Center);
        up.setFontAngle(90, false);
        TextBox slant = c.addText(200, 150, "<*color=FF0000*>RRRR<*color=0000FF*>BBBB", "bold", 14, 0, Chart.Center);
        slant.setFontAngle(45, false);
        // Turned 90 degrees, the box swaps its sides, so the long text is much taller than wide.
        assertTrue(up.getHeight() > 2 * up.getWidth());
        // At 45 degrees the bounding box is roughly square, within 2 pixels.
        assertTrue(Math.abs(slant.getWidth() - slant.getHeight()) <= 2);

        BufferedImage img = draw(c);
        int[] upRed = ink(img.getSubimage(0, 50, 100, 200), 0xff0000, 90);
        int[] upBlue = ink(img.getSubimage(0, 50, 100, 200), 0x0000ff, 90);
        // Text reads upwards, so the first (red) run ends lower: the top of the red lies at or
        // below the bottom of the blue, with 2 pixels of slack.
        assertTrue("red (first) below blue", upRed[1] > upBlue[3] - 2);
        int[] slRed = ink(img.getSubimage(100, 50, 200, 200), 0xff0000, 90);
        int[] slBlue = ink(img.getSubimage(100, 50, 200, 200), 0x0000ff, 90);
        assertTrue("red left of and below blue", slRed[0] < slBlue[0] && slRed[3] > slBlue[3]);
        assertTrue(flat.getWidth() > 0);
    }

    @Test
    public void boxWithRaisedBorderAndReportedCoordinates() throws Exception
    {
        BaseChart c = new BaseChart(200, 100, 0xffffff);
        TextBox b = c.addText(20, 20, "Raised", "normal", 14, 0x000000, Chart.TopLeft);
        b.setBackground(0x808080, -1, 3);
        b.setMargin(5);
        assertEquals("20,20," + (20 + b.getWidth() - 1) + "," + (20 + b.getHeight() - 1),
            b.getImageCoor(0, 0).replaceAll(".*coords=\"([^\"]*)\".*", "$1"));

        BufferedImage img = draw(c);
        int light = img.getRGB(21, 21) & 0xff;
        int dark = img.getRGB(20 + b.getWidth() - 2, 20 + b.getHeight() - 2) & 0xff;
        // x = 24 is past the 3-pixel border, so it is fill; the top-left border must be lighter
        // and the bottom-right border darker.
        int fill = img.getRGB(24, 20 + b.getHeight() / 2) & 0xff;
        assertTrue(light > fill && dark < fill);
    }
}
