/*
 * Checks that makeChart picks its output format from the file extension and writes an image the
 * JDK can read back. Each test builds a chart, writes it into a per-test temporary folder, and
 * checks the pixels through ImageIO and sometimes the raw file bytes. The helpers chart, make,
 * read and colourCount are combined in that order: build, write, read back with a 200 x 150 size
 * check, then count colours. PNG is expected to be exact, GIF is palette-reduced, BMP switches
 * depth with the colour count, WBMP is 1-bit, and other extensions are rejected.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// makeChart in each format, read back with the JDK's image readers
public class OutputFormatTest
{
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so files of the same name in
     * different tests never collide.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static final int BG = 0xccddee;
    private static final int PLOT = 0x222222;

    // A 200 x 150 chart, light background, dark plot area at (30, 10) 150 x 110, with the given
    // number of anti-aliased lines of distinct hues (12 lines give over a thousand colours)
    private static XYChart chart(int lines) throws Exception
    {
        XYChart c = new XYChart(200, 150, BG);
        c.setPlotArea(30, 10, 150, 110, PLOT);
        for (int k = 0; k < lines; ++k)
        {
            double[] data = new double[6];
            for (int i = 0; i < 6; ++i)
                data[i] = (i * (k + 3)) % 7 + k * 0.3;
            // Hue k/lines spreads the lines evenly round the colour wheel, and the mask drops the
            // alpha byte that HSBtoRGB sets to opaque.
            c.addLineLayer(data, java.awt.Color.HSBtoRGB(k / (float)lines, 1, 1) & 0xffffff, "L" + k);
        }
        return c;
    }

    private File make(XYChart c, String name) throws Exception
    {
        File f = new File(dir.getRoot(), name);
        c.makeChart(f.getPath());
        return f;
    }

    private static BufferedImage read(File f) throws Exception
    {
        BufferedImage img = ImageIO.read(f);
        assertEquals(200, img.getWidth());
        assertEquals(150, img.getHeight());
        return img;
    }

    /**
     * Alpha is masked off so an opaque pixel and a pixel with the same RGB but another alpha count
     * once.
     */
    private static int colourCount(BufferedImage img)
    {
        HashSet<Integer> colours = new HashSet<Integer>();
        for (int y = 0; y < img.getHeight(); ++y)
            for (int x = 0; x < img.getWidth(); ++x)
                colours.add(img.getRGB(x, y) & 0xffffff);
        return colours.size();
    }

    /**
     * Compares the blue, green and red bytes separately, each within tolerance, and shows the
     * actual value in hex on failure.
     */
    private static void assertNear(int expected, int actual, int tolerance)
    {
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= tolerance);
    }

    @Test
    public void pngKeepsTheColours() throws Exception
    {
        BufferedImage img = read(make(chart(12), "c.PNG"));
        // (2, 2) lies outside the plot area, and (35, 15) lies inside it near its top-left corner,
        // away from the lines.
        assertEquals(BG, img.getRGB(2, 2) & 0xffffff);
        assertEquals(PLOT, img.getRGB(35, 15) & 0xffffff);
        // More than 256 distinct colours shows that PNG output was not reduced to a palette.
        assertTrue(colourCount(img) > 256);
    }

    @Test
    public void gifIsQuantizedTo256Colours() throws Exception
    {
        BufferedImage img = read(make(chart(12), "c.gif"));
        int n = colourCount(img);
        // Over 64 colours rules out a coarse fixed palette, and 256 is the GIF palette limit.
        assertTrue("" + n, (n <= 256) && (n > 64));
        // Quantizing may move a colour slightly, so only nearness within 8 per channel is
        // required.
        assertNear(BG, img.getRGB(2, 2), 8);
        assertNear(PLOT, img.getRGB(35, 15), 8);
    }

    @Test
    public void bmpIsIndexedUpTo256ColoursElse24Bit() throws Exception
    {
        File few = make(chart(1), "few.bmp");
        // Byte 28 of a BMP file is the bits-per-pixel field, so 8 means indexed and 24 means true
        // colour; one line keeps the chart within 256 colours.
        assertEquals(8, Files.readAllBytes(few.toPath())[28]);
        BufferedImage img = read(few);
        assertEquals(BG, img.getRGB(2, 2) & 0xffffff);
        assertEquals(PLOT, img.getRGB(35, 15) & 0xffffff);
        // Equal counts with the PNG of the same chart show the indexed BMP lost no colours.
        assertEquals(colourCount(read(make(chart(1), "few.png"))), colourCount(img));

        File many = make(chart(12), "many.bmp");
        assertEquals(24, Files.readAllBytes(many.toPath())[28]);
        assertEquals(colourCount(read(make(chart(12), "many.png"))), colourCount(read(many)));
    }

    @Test
    public void wbmpIsBlackAndWhite() throws Exception
    {
        File f = make(chart(12), "c.wbmp");
        byte[] b = Files.readAllBytes(f.toPath());
        // type 0, fixed header 0, then width 200 and height 150 as 7-bit groups
        assertEquals(0, b[0]);
        assertEquals(0, b[1]);
        // Worked: 200 = 1 x 128 + 72, which gives 0x81 (continuation bit set) then 0x48; 150 = 128
        // + 22 gives 0x81 then 0x16.
        assertEquals(0x81, b[2] & 0xff);
        assertEquals(0x48, b[3]);
        assertEquals(0x81, b[4] & 0xff);
        assertEquals(0x16, b[5]);
        // Six header bytes, then 150 rows of 200 one-bit pixels, which is 25 bytes per row.
        assertEquals(6 + 25 * 150, b.length);
        BufferedImage img = read(f);
        assertEquals(2, colourCount(img));
        // The light background maps to white and the dark plot area maps to black.
        assertEquals(0xffffff, img.getRGB(2, 2) & 0xffffff);
        assertEquals(0x000000, img.getRGB(35, 15) & 0xffffff);
    }

    @Test
    public void unknownExtensionIsRefused() throws Exception
    {
        File f = new File(dir.getRoot(), "c.jpg");
        try
        {
            chart(1).makeChart(f.getPath());
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertTrue(e.getMessage().contains("c.jpg"));
        }
        // The failed call must leave no file behind.
        assertFalse(f.exists());
    }

    @Test
    public void translucentColoursBlendAndRaisedBordersShade() throws Exception
    {
        // 0x80 transparency: half of the red plot area over the white background
        XYChart c = new XYChart(200, 150, 0xffffff);
        c.setPlotArea(30, 10, 150, 110, 0x80ff0000);
        // a box of 60 x 30 at (100, 60) with a raised border 3 wide and no edge
        TextBox t = c.addText(100, 60, "Hi", "normal", 10, 0x000000, Chart.TopLeft);
        t.setSize(60, 30);
        t.setBackground(0x8080c0, Chart.Transparent, 3);
        BufferedImage img = read(make(c, "c.png"));
        // Half of 0xff0000 over white comes out near 0xff8080, within 1 per channel for rounding.
        assertNear(0xff8080, img.getRGB(50, 30), 1);
        // (101, 61) is inside the top-left border of the box spanning 100..159 and 60..89, and is
        // lightened halfway toward white; (158, 88) is in the bottom-right border, darkened to
        // half; (150, 80) is interior fill.
        assertEquals(0xc0c0e0, img.getRGB(101, 61) & 0xffffff);
        assertEquals(0x404060, img.getRGB(158, 88) & 0xffffff);
        assertEquals(0x8080c0, img.getRGB(150, 80) & 0xffffff);
    }
}
