/*
 * Builds an XYChart with three data sets in one bar layer, draws it to a temporary PNG and checks
 * bar edges, stacking, shapes, legend icons and labels against the image map coordinates and the
 * pixels. Each test first calls bars, which replaces the shared chart c, then changes the layer,
 * and only then draws, because the map and pixels are read from the drawn chart. The areas of the
 * map come in data set order with four points each, so index 4 * k + i is data set k at point i.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.Test;

// Bar layers through XYChart
public class BarLayerTest
{
    /**
     * At each point the three values sum to 100, 100, 100 and 65, so stacked tops stay inside the
     * fixed 0..120 scale.
     */
    static final double[] A = {30, 50, 20, 40}, B = {20, 10, 30, 5}, C = {50, 40, 50, 20};

    /**
     * Each call to bars replaces this chart, so the helpers that take no chart act on the latest
     * one.
     */
    private XYChart c;

    // A plot area of 4 slots of 80 pixels (x 90, 170, 250, 330), y 0..120
    private BarLayer bars(int method) throws Exception
    {
        c = new XYChart(400, 300);
        // The grid is transparent so that empty plot area reads as pure 0xffffff, which the shape
        // checks compare against.
        c.setPlotArea(50, 40, 320, 220, 0xffffff).setGridColor(Chart.Transparent, Chart.Transparent,
            Chart.Transparent, Chart.Transparent);
        // A fixed scale keeps toYPixel of the sums independent of automatic scaling.
        c.yAxis().setLinearScale(0, 120);
        BarLayer l = c.addBarLayer(A, 0xffcccc, "A");
        l.addDataSet(B, 0xccffcc, "B");
        l.addDataSet(C, 0xccccff, "C");
        // The tests use 3 for bars side by side, 1 for stacked bars and 4 for percentages, as
        // their assertions show.
        l.setDataCombineMethod(method);
        return l;
    }

    /**
     * Tests draw before reading the image map, and the pixels come from the PNG read back from the
     * file.
     */
    static BufferedImage draw(BaseChart c) throws Exception
    {
        File f = File.createTempFile("layer", ".png");
        f.deleteOnExit();
        c.makeChart(f.getPath());
        return ImageIO.read(f);
    }

    // The coords of each <area> of the image map
    static int[][] areas(BaseChart c)
    {
        // A rectangle area gives x1, y1, x2, y2; the pattern also accepts negative numbers.
        Vector v = new Vector();
        Matcher m = Pattern.compile("coords=\"([-0-9,]+)\"").matcher(c.getHTMLImageMap("", "", ""));
        while (m.find())
        {
            String[] s = m.group(1).split(",");
            int[] a = new int[s.length];
            for (int i = 0; i < s.length; ++i)
                a[i] = Integer.parseInt(s[i]);
            v.addElement(a);
        }
        return (int[][])v.toArray(new int[0][]);
    }

    static int rgb(BufferedImage img, int x, int y)
    {
        // Masking drops the alpha byte so colours compare as 0xRRGGBB.
        return img.getRGB(x, y) & 0xffffff;
    }

    // The edges of the three bars side by side at point 0
    private int[] edges() throws Exception
    {
        draw(c);
        int[][] r = areas(c);
        // Areas 0, 4 and 8 are point 0 of A, B and C; the result holds the left and right x of
        // each.
        return new int[] {r[0][0], r[0][2], r[4][0], r[4][2], r[8][0], r[8][2]};
    }

    @Test
    public void widthsGapsAndOverlapFollowTheLayout() throws Exception
    {
        // slot 320 * 0.75 / 4 = 60 from 60; bars 60 / 3.4 = 17 wide, 4 apart
        BarLayer l = bars(3);
        // Right edges are inclusive: 60 + 17 - 1 = 76, and the next bar starts 4 pixels after 77,
        // at 81.
        assertArrayEquals(new int[] {60, 76, 81, 97, 102, 118}, edges());
        // gap 0.5: slot 40 from 70; bars 11 wide, 3 apart
        l = bars(3);
        l.setBarGap(0.5);
        assertArrayEquals(new int[] {70, 80, 84, 94, 98, 108}, edges());
        // a fixed slot of 20 from 80 with bars of 8 overlapping by 2
        l = bars(3);
        l.setBarWidth(20, 8);
        // With overlap the next bar starts before the previous one ends: 80..87, then 86.
        assertArrayEquals(new int[] {80, 87, 86, 93, 92, 99}, edges());
        // overlap 0.5: bars 60 / 2 = 30 wide, each starting 15 after the one before
        l = bars(3);
        l.setOverlapRatio(0.5);
        assertArrayEquals(new int[] {60, 89, 75, 104, 90, 119}, edges());
    }

    @Test
    public void stackedBarsReachTheSumsAndPercentagesReach100() throws Exception
    {
        bars(1);
        draw(c);
        int[][] r = areas(c);
        for (int i = 0; i < 4; ++i)
        {
            // With method 1, B ends at A + B and C at A + B + C, e.g. point 0 at 50 and 100.
            assertEquals(c.toYPixel(A[i] + B[i], c.yAxis()), r[4 + i][1]);
            assertEquals(c.toYPixel(A[i] + B[i] + C[i], c.yAxis()), r[8 + i][1]);
        }
        BarLayer l = bars(4);
        // D is added after the combine method is set and is negative only at point 0.
        l.addDataSet(new double[] {-10, 0, 0, 0}, 0xcccccc, "D");
        draw(c);
        r = areas(c);
        // a negative value counts by its size: 30, 20, 50, -10 end at 27%, 45%, 91% and 100%
        assertEquals(c.toYPixel(50 * 100.0 / 110, c.yAxis()), r[4][1]);
        // Area 12 is D at point 0, the last of the stack, which ends at 100%.
        assertEquals(c.toYPixel(100, c.yAxis()), r[12][1]);
        // At points 1..3 D is 0, so C already reaches 100%.
        for (int i = 1; i < 4; ++i)
            assertEquals(c.toYPixel(100, c.yAxis()), r[8 + i][1]);
    }

    // A cylinder bar and a triangle bar
    private int[][] shapes(boolean threeD, BufferedImage[] img) throws Exception
    {
        BarLayer l = bars(3);
        // Data set 0 gets shape 0 and data set 1 the polygon given by the array.
        l.setBarShape(0, 0);
        l.setBarShape(new int[] {-500, 0, 0, 1000, 500, 0}, 1);
        if (threeD)
            l.set3D(12);
        img[0] = draw(c);
        int[][] r = areas(c);
        // Returns the areas of A and B at point 0.
        return new int[][] {r[0], r[4]};
    }

    @Test
    public void shapesDrawFlatAndIn3D() throws Exception
    {
        BufferedImage[] img = new BufferedImage[1];
        int[][] r = shapes(false, img);
        int cylY = (r[0][1] + r[0][3]) / 2;
        int cylMid = (r[0][0] + r[0][2]) / 2;
        // a shaded cylinder, a flat triangle, nothing above
        assertNotEquals(rgb(img[0], r[0][0] + 2, cylY), rgb(img[0], cylMid, cylY));
        int triMid = (r[1][0] + r[1][2]) / 2;
        // Near its base the triangle is solid fill both 2 pixels inside its left edge and at its
        // middle.
        assertEquals(0xccffcc, rgb(img[0], r[1][0] + 2, r[1][3] - 2));
        assertEquals(0xccffcc, rgb(img[0], triMid, r[1][3] - 2));
        // In the flat chart the rows 3 pixels above each bar are background.
        assertEquals(0xffffff, rgb(img[0], cylMid, r[0][1] - 3));
        assertEquals(0xffffff, rgb(img[0], triMid, r[1][1] - 3));
        // in 3D each has its end above the front face
        r = shapes(true, img);
        // With set3D the same spots above the front face are painted.
        assertNotEquals(0xffffff, rgb(img[0], (r[0][0] + r[0][2]) / 2, r[0][1] - 3));
        assertNotEquals(0xffffff, rgb(img[0], (r[1][0] + r[1][2]) / 2, r[1][1] - 3));
    }

    // The longest run of the colour in a legend row
    private static int legendRun(BufferedImage img, int color)
    {
        // Scans the top 30 rows, where the legend at y 5 lies; any other colour resets the run.
        int best = 0;
        for (int y = 0; y < 30; ++y)
            for (int x = 0, run = 0; x < img.getWidth(); ++x)
                best = Math.max(best, run = (rgb(img, x, y) == color) ? run + 1 : 0);
        return best;
    }

    @Test
    public void a3DLayerWithAnIconSizeShowsBarIcons() throws Exception
    {
        BarLayer l = bars(3);
        c.addLegend(50, 5, false, "normal", 9);
        // The icon width of C without 3D, as the baseline.
        int plain = legendRun(draw(c), 0xccccff);
        // The chart is rebuilt, so the legend must be added again.
        l = bars(3);
        c.addLegend(50, 5, false, "normal", 9);
        l.set3D(10);
        l.setIconSize(16);
        // The flat icon is shorter than 14 pixels, while the 3D icon with size 16 spans at least
        // 15.
        assertTrue(plain < 14);
        assertTrue(legendRun(draw(c), 0xccccff) >= 15);
    }

    // The text pixels in the rows y1..y2 over the bar
    private static int textPixels(BufferedImage img, int[] bar, int y1, int y2)
    {
        // Counts pixels whose blue byte is below 100; the fills 0xffcccc, 0xccffcc, 0xccccff and
        // the white background all have blue of at least 0xcc, so only dark text counts.
        int n = 0;
        for (int y = y1; y <= y2; ++y)
            for (int x = bar[0]; x <= bar[2]; ++x)
                n += ((img.getRGB(x, y) & 0xff) < 100) ? 1 : 0;
        return n;
    }

    @Test
    public void labelsShowValuesAndTotalsAndThinSegmentsLoseTheirs() throws Exception
    {
        // Runs once with no minimum label size and once with 12.
        for (int min = 0; min <= 12; min += 12)
        {
            BarLayer l = bars(1);
            l.setDataLabelStyle().setAlignment(Chart.Center);
            l.setAggregateLabelStyle();
            l.setMinLabelSize(min);
            BufferedImage img = draw(c);
            int[][] r = areas(c);
            // point 3: B's 5 is 9 pixels high; the total is above the stack
            int midB = (r[7][1] + r[7][3]) / 2;
            int midA = (r[3][1] + r[3][3]) / 2;
            assertTrue(textPixels(img, r[3], midA - 2, midA + 2) > 0);
            // A's label shows in both passes; B's label shows only when the minimum is 0, as 9
            // pixels is below 12.
            assertEquals(min == 0, textPixels(img, r[7], midB - 1, midB + 1) > 0);
                // Area 11 is C at point 3, the top of the stack; the total label lies 2..12 pixels
                // above it.
                assertTrue(textPixels(img, r[11], r[11][1] - 12, r[11][1] - 2) > 0);
        }
    }
}
