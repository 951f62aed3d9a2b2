/*
 * Builds FinanceChart instances from synthetic price series, draws them to temporary PNGs and
 * checks colours at data-to-pixel positions, counts of dark pixels in screen regions, and tick
 * labels read from the axes. Each test sets the data, then options, then adds the main chart and
 * its layers, draws, and only then inspects the image, pixel positions and axis labels. The
 * helpers draw, rgb and dark work on the PNG read back, labels on the axis after drawing.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.Test;

// The price chart end to end, and the FinanceChart options and axes
public class FinanceChartTest
{
    /**
     * Epoch seconds of a fixed UTC midnight; all series times count from it.
     */
    private static final double T0 = LocalDateTime.of(2024, 1, 2, 0, 0).toEpochSecond(ZoneOffset.UTC);

    // {time, high, low, open, close, volume}: n points step seconds apart; open 100, close 104 on
    // even points and 96 on odd ones, all prices times growth^i
    private static double[][] series(int n, double step, double growth)
    {
        double[][] d = new double[6][n];
        for (int i = 0; i < n; ++i)
        {
            // Growth 1 keeps prices flat; with 1.025 over 200 points the last prices are about 136
            // times the first.
            double f = Math.pow(growth, i);
            d[0][i] = T0 + i * step;
            d[3][i] = 100 * f;
            // Even points close above their open, odd points below.
            d[4][i] = ((i % 2 == 0) ? 104 : 96) * f;
            d[1][i] = 106 * f;
            d[2][i] = 94 * f;
            d[5][i] = 1e6;
        }
        return d;
    }

    private static FinanceChart chart(double[][] d, int extra)
    {
        FinanceChart c = new FinanceChart(640);
        // The last argument counts leading points kept off the plot; with 30, visible point 0 is
        // data point 30.
        c.setData(d[0], d[1], d[2], d[3], d[4], d[5], extra);
        return c;
    }

    private static BufferedImage draw(BaseChart c) throws Exception
    {
        File f = File.createTempFile("finance", ".png");
        f.deleteOnExit();
        c.makeChart(f.getPath());
        return ImageIO.read(f);
    }

    private static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
    }

    // The number of dark pixels in a rectangle
    private static int dark(BufferedImage img, int x0, int y0, int x1, int y1)
    {
        int n = 0;
        // A pixel counts when both green and blue are below 0x80, so black and pure red text count
        // but white and light fills do not.
        for (int y = y0; y <= y1; ++y)
            for (int x = x0; x <= x1; ++x)
                if ((img.getRGB(x, y) & 0xff) < 0x80 && ((img.getRGB(x, y) >> 8) & 0xff) < 0x80)
                    ++n;
        return n;
    }

    // The labels of the major ticks of an axis, in order
    private static Vector labels(Axis a)
    {
        Vector v = new Vector();
        double[] ticks = a.getTicks();
        // Ticks with flag 4 and ticks with blank labels are skipped; the tests treat the rest as
        // major labels.
        for (int i = 0; i < ticks.length; ++i)
            if (!a.getTickInfo(ticks[i]).hasFlag(4) && !ChartUtil.isBlank(a.getTickInfo(ticks[i]).getLabel()))
                v.addElement(a.getTickInfo(ticks[i]).getLabel());
        return v;
    }

    @Test
    public void priceChartShowsCandlesVolumeAndLegend() throws Exception
    {
        double[][] d = series(130, 86400, 1);
        // One very low point keeps the other candles above the volume bars
        d[2][30] = 10;
        // 30 leading points are held back.
        FinanceChart c = chart(d, 30);
        XYChart main = c.addMainChart(250);
        c.addCandleStick(0x00ff00, 0xff0000);
        c.addVolBars(75, 0x99ff99, 0xff9999, 0x808080);
        XYChart rsi = c.addRSI(75, 14, 0x800080, 20, 0xff6666, 0x6666ff);
        BufferedImage img = draw(c);

        // Visible point i is data point i + 30: even points close above their open
        assertEquals(0x00ff00, rgb(img, main.toXPixel(10), main.toYPixel(102, main.yAxis())));
        // Point 11 is odd: its body spans 96..100 and 98 is red.
        assertEquals(0xff0000, rgb(img, main.toXPixel(11), main.toYPixel(98, main.yAxis())));
        // The volume bars at the bottom of the plot area, coloured by the change of the close
        int bottom = main.getPlotArea().getTopY() + main.getPlotArea().getHeight();
        assertEquals(0x99ff99, rgb(img, main.toXPixel(10), bottom - 3));
        assertEquals(0xff9999, rgb(img, main.toXPixel(11), bottom - 3));
        // The legend: its background and text at the top of the plot area
        assertNotEquals(0xfffff0, rgb(img, 42, 31));
        assertTrue(dark(img, 40, 30, 600, 44) > 50);
        // Price labels on the right of the main chart
        assertTrue(dark(img, 602, 60, 639, 200) > 20);
        // The RSI chart, placed one pixel below the main plot area, has its threshold line at 70
        assertEquals(0xff6666, rgb(img, 300, 251 + rsi.toYPixel(70, rsi.yAxis())));
    }

    @Test
    public void intradayLabelsShowTimesAndTheDateAtEachDayStart() throws Exception
    {
        // 160 points 15 minutes apart span 40 hours, so the axis crosses one midnight.
        FinanceChart c = chart(series(160, 900, 1), 0);
        XYChart main = c.addMainChart(250);
        c.addCandleStick(0x00ff00, 0xff0000);
        draw(c);
        Vector v = labels(main.xAxis());
        assertTrue(v.size() > 3);
        assertTrue(v.contains("<*font=bold*>3 Jan\n12:00am"));
        assertTrue(v.contains("4:00am"));
    }

    @Test
    public void dateLabelsFollowTheTimeSpan() throws Exception
    {
        // Weekly points over years: years only
        FinanceChart c = chart(series(400, 7 * 86400, 1), 0);
        XYChart main = c.addMainChart(250);
        draw(c);
        Vector v = labels(main.xAxis());
        assertTrue(v.size() >= 5);
        for (int i = 0; i < v.size(); ++i)
            assertTrue((String)v.elementAt(i), ((String)v.elementAt(i)).matches("20\\d\\d"));

        // Daily points over months: month names, the year at the year start
        c = chart(series(200, 86400, 1), 0);
        main = c.addMainChart(250);
        draw(c);
        v = labels(main.xAxis());
        assertTrue(v.toString(), v.contains("<*font=bold*>Jan 24") && v.contains("Feb") && !v.contains("Jan"));

        // Daily points over weeks: day numbers, the month at the month start
        c = chart(series(50, 86400, 1), 0);
        main = c.addMainChart(250);
        draw(c);
        v = labels(main.xAxis());
        assertTrue(v.toString(), v.contains("<*font=bold*>1 Feb") && v.contains("7"));
    }

    @Test
    public void dateLabelSpacingKeepsLabelsApart() throws Exception
    {
        FinanceChart c = chart(series(40, 86400, 1), 0);
        c.setDateLabelSpacing(100);
        XYChart main = c.addMainChart(250);
        draw(c);
        Axis x = main.xAxis();
        // Starting far left lets the first labelled tick always pass.
        int last = -1000;
        int count = 0;
        double[] ticks = x.getTicks();
        for (int i = 0; i < ticks.length; ++i)
            if (!ChartUtil.isBlank(x.getTickInfo(ticks[i]).getLabel()))
            {
                // Each labelled tick must be at least 100 pixels right of the previous one.
                assertTrue(main.toXPixel(ticks[i]) - last >= 100);
                last = main.toXPixel(ticks[i]);
                ++count;
            }
        assertTrue(count >= 4);
    }

    @Test
    public void logScaleTicksAtOneTwoFiveStepsSpacedByRatio() throws Exception
    {
        double[][] d = series(200, 86400, 1.025);
        // Pass 0 sets the log scale before the main chart is added and pass 1 after; both must
        // give the same axis.
        for (int pass = 0; pass < 2; ++pass)
        {
            // Set before and after the main chart is added
            FinanceChart c = chart(d, 0);
            if (pass == 0)
                c.setLogScale(true);
            XYChart main = c.addMainChart(300);
            if (pass == 1)
                c.setLogScale(true);
            c.addCandleStick(0x00ff00, 0xff0000);
            draw(c);
            Axis y = main.yAxis();
            Vector v = labels(y);
            assertTrue(v.toString(), v.contains("100") && v.contains("200") && v.contains("500") && v.contains("1000"));
            // On a log scale equal ratios take equal distances: 100 to 200 and 500 to 1000 are
            // both a doubling, within 1 pixel.
            assertEquals(main.toYPixel(100, y) - main.toYPixel(200, y), main.toYPixel(500, y) - main.toYPixel(1000, y),
                1);
        }
    }

    @Test
    public void axisOnLeftMovesLabelsAndTicks() throws Exception
    {
        FinanceChart c = chart(series(100, 86400, 1), 0);
        c.setAxisOnRight(false);
        XYChart main = c.addMainChart(250);
        c.addCandleStick(0x00ff00, 0xff0000);
        BufferedImage img = draw(c);
        // Labels fill the left margin and none are in the right one.
        assertTrue(dark(img, 0, 60, 37, 270) > 20);
        assertEquals(0, dark(img, 602, 60, 639, 270));
        // The ticks point into the plot area from the left axis line
        int y = main.toYPixel(100, main.yAxis());
        assertEquals(0, rgb(img, 41, y));
    }

    @Test
    public void plotAreaAndAxisStyles() throws Exception
    {
        FinanceChart c = chart(series(100, 86400, 1), 0);
        c.setPlotAreaStyle(0xeeffee, 0x0000ff, 0x0000ff, Chart.Transparent, Chart.Transparent);
        c.setXAxisStyle("normal", 8, 0xff0000, 0);
        XYChart main = c.addMainChart(250);
        BufferedImage img = draw(c);
        assertEquals(0xeeffee, rgb(img, 300, 50));
        // The second y tick is where the blue horizontal grid line is sampled.
        assertEquals(0x0000ff, rgb(img, 300, main.toYPixel(main.yAxis().getTicks()[1], main.yAxis())));
        // Red x labels below the plot area
        int red = 0;
        for (int x = 40; x < 600; ++x)
            for (int yy = 283; yy < 300; ++yy)
                red += (rgb(img, x, yy) >> 16) > 0xc0 && (rgb(img, x, yy) & 0xff) < 0x80 ? 1 : 0;
        assertTrue(red > 20);
    }

    @Test
    public void plotAreaTitleInTheTopMarginAsAligned() throws Exception
    {
        // Added before the main chart, while the chart is still 1 pixel tall
        FinanceChart c = chart(series(100, 86400, 1), 0);
        c.addPlotAreaTitle(Chart.TopLeft, "Price Title");
        c.addMainChart(250);
        BufferedImage img = draw(c);
        // The title text lies in the left of the top margin and nothing dark is in its right part.
        assertTrue(dark(img, 40, 0, 140, 28) > 20);
        assertEquals(0, dark(img, 300, 0, 600, 28));
    }
}
