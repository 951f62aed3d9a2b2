/*
 * Tests area layers end to end by rendering an XYChart and reading pixels back. Each chart is 400
 * by 300 with a white plot, no grid and a fixed y scale; the checks cover a single fill, stacked
 * and percentage bands, gaps at missing points and a 3D depth face.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

// Area layers through XYChart
public class AreaLayerTest
{
    static final double NV = Chart.NoValue;
    static final int RED = 0xcc0000, BLUE = 0x0000cc, WHITE = 0xffffff;

    private XYChart c;

    /**
     * Each call replaces c, so toXPixel and toYPixel in a test refer to the chart built last.
     */
    private AreaLayer area(double[] data, double max) throws Exception
    {
        c = new XYChart(400, 300);
        c.setPlotArea(50, 40, 320, 220, WHITE).setGridColor(Chart.Transparent, Chart.Transparent,
            Chart.Transparent, Chart.Transparent);
        c.yAxis().setLinearScale(0, max);
        return c.addAreaLayer(data, RED, "A");
    }

    // The colour dy pixels below the pixel of the value at x
    private int near(BufferedImage img, double x, double value, int dy)
    {
        return img.getRGB((int)x, c.toYPixel(value, c.yAxis()) + dy) & 0xffffff;
    }

    @Test
    public void oneDataSetFillsExactlyTheRegionUnderItsLine() throws Exception
    {
        double[] d = {30, 50, 20, 40};
        area(d, 60);
        BufferedImage img = BarLayerTest.draw(c);
        // Quarter steps from 0.5 to 2.5 keep t within the segments, so i + 1 never goes past index
        // 3.
        for (double t = 0.5; t <= 2.5; t += 0.25)
        {
            int i = (int)t;
            // the line's value at the x pixel of t
            int x = c.toXPixel(t);
            // Interpolating at the rounded pixel rather than at t keeps the expected value on the
            // drawn line; at t = 0.5 it is close to 40.
            double lineV = d[i] + (d[i + 1] - d[i]) * ((x - c.toXPixel(i)) / (double)(c.toXPixel(i + 1) - c.toXPixel(i)));
            assertEquals(RED, near(img, x, lineV, 3));
            assertEquals(WHITE, near(img, x, lineV, -3));
            assertEquals(RED, near(img, x, 0, -2));
        }
    }

    @Test
    public void stackedBandsEndAtTheRunningSumsAndPercentagesAt100() throws Exception
    {
        double[] a = {30, 50, 20, 40}, b = {20, 10, 30, 25};
        // method takes only 1 and 4: plain stacking against a 0 to 80 scale, then percentage
        // stacking against 0 to 100.
        for (int method = 1; method <= 4; method += 3)
        {
            AreaLayer l = area(a, (method == 1) ? 80 : 100);
            l.addDataSet(b, BLUE, "B");
            l.setDataCombineMethod(method);
            BufferedImage img = BarLayerTest.draw(c);
            for (int i = 0; i < 4; ++i)
            {
                // beside the point, inside the area (its ends have the edge lines)
                double x = c.toXPixel(i) + ((i < 3) ? 1 : -1);
                double top = (method == 1) ? a[i] + b[i] : 100;
                // For percentages the boundary sits at a's share, so 30 and 20 put it at 60.
                double mid = (method == 1) ? a[i] : 100 * a[i] / (a[i] + b[i]);
                assertEquals(BLUE, near(img, x, top, 3));
                assertEquals(WHITE, near(img, x, top, -3));
                assertEquals(RED, near(img, x, mid, 3));
                assertEquals(BLUE, near(img, x, mid, -3));
            }
        }
    }

    @Test
    public void aNoValuePointLeavesAGapOrTheGapColour() throws Exception
    {
        double[] d = {30, 50, NV, 40, 35};
        area(d, 60).setGapColor(Chart.Transparent);
        BufferedImage img = BarLayerTest.draw(c);
        // With a transparent gap colour the missing point at 2 shows background, while just inside
        // the neighbouring segments stays filled.
        assertEquals(WHITE, near(img, c.toXPixel(2), 10, 0));
        assertEquals(RED, near(img, c.toXPixel(0.9), 10, 0));
        assertEquals(RED, near(img, c.toXPixel(3.1), 10, 0));
        area(d, 60).setGapColor(0x00cc00);
        img = BarLayerTest.draw(c);
        assertEquals(0x00cc00, near(img, c.toXPixel(2), 10, 0));
        assertEquals(RED, near(img, c.toXPixel(0.5), 10, 0));
    }

    @Test
    public void a3DAreaShowsItsDepthFace() throws Exception
    {
        double[] d = {40, 40, 40, 40};
        area(d, 60);
        BufferedImage img = BarLayerTest.draw(c);
        // Without depth the band just above the flat top edge is background.
        assertEquals(WHITE, near(img, c.toXPixel(1.5), 40, -5));
        area(d, 60).set3D(10);
        img = BarLayerTest.draw(c);
        // the face behind the top edge, shaded darker than the front
        int face = near(img, c.toXPixel(1.5), 40, -5);
        assertNotEquals(WHITE, face);
        // The face's red channel must be darker than the front's 0xcc yet above 0x40, and the
        // front stays red just below the edge.
        assertTrue((face >> 16) < (RED >> 16) && (face >> 16) > 0x40);
        assertEquals(RED, near(img, c.toXPixel(1.5), 40, 3));
    }
}
