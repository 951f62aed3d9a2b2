/*
 * Checks the HTML image map: for a finance chart, one area per shown candle with a title built
 * from its values; for a bar and a line layer, how template fields, number formats and each
 * layer's own settings fill href and title. Charts are always drawn before their map is read.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

// The image map of the layers
public class ImageMapTest
{
    @Test
    public void oneAreaPerVisibleCandleCoveringItWithItsValuesInTheTitle() throws Exception
    {
        // 80 points with 30 held back leave 50 visible candles.
        int n = 80;
        Date[] t = new Date[n];
        double[] h = new double[n], l = new double[n], o = new double[n], c = new double[n], v = new double[n];
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.JANUARY, 1);
        for (int i = 0; i < n; ++i)
        {
            t[i] = cal.getTime();
            // Points are two days apart, so point 79 is 158 days after the first.
            cal.add(Calendar.DAY_OF_MONTH, 2);
            o[i] = 100 + (i % 7) * 1.5;
            // Every third point falls by 2.5 and the others rise by 3.25; high and low sit 1 above
            // and below the body.
            c[i] = o[i] + ((i % 3 == 0) ? -2.5 : 3.25);
            h[i] = Math.max(o[i], c[i]) + 1;
            l[i] = Math.min(o[i], c[i]) - 1;
            v[i] = 1000 + i;
        }
        FinanceChart f = new FinanceChart(640);
        f.setData(t, h, l, o, c, v, 30);
        f.addMainChart(240);
        f.addCandleStick(0x00ff00, 0xff0000);
        f.addSimpleMovingAvg(10, 0x663300);
        f.addVolBars(60, 0x99ff99, 0xff9999, 0x808080);
        BufferedImage img = BarLayerTest.draw(f);
        String[] lines = f.getHTMLImageMap("", "", "").split("\n");

        int candles = 0;
        String last = null;
        for (int i = 0; i < lines.length; ++i)
        {
            // Only candle titles contain "Op:".
            if (lines[i].indexOf("Op:") >= 0)
            {
                ++candles;
                last = lines[i];
            }
        }
        assertEquals(50, candles);
        // areas of the volume bars and the average line
        assertTrue(lines.length - candles >= 90);
        // day 79 is 158 days after Jan 1, 2024: Jun 7; o 100 + 2 * 1.5, c o + 3.25, up
        assertTrue(last, last.endsWith("title='[Jun 7, 2024] Op:103, Hi:107.25, Lo:102, Cl:106.25'>"));

        // Area 49 is the last candle; its centre is green while the pixels just left and right of
        // it are not, so the area matches the candle's width.
        int[] r = BarLayerTest.areas(f)[49];
        int mid = (r[1] + r[3]) / 2;
        assertEquals(0x00ff00, img.getRGB((r[0] + r[2]) / 2, mid) & 0xffffff);
        assertNotEquals(0x00ff00, img.getRGB(r[0] - 1, mid) & 0xffffff);
        assertNotEquals(0x00ff00, img.getRGB(r[2] + 1, mid) & 0xffffff);
    }

    private static XYChart chart(BarLayer[] bars) throws Exception
    {
        XYChart c = new XYChart(300, 200);
        // The deprecated Date constructor counts years from 1900 and months from 0, so these are
        // three days in a row.
        c.xAxis().setLabels2(new double[] {Chart.CTime(new Date(124, 2, 5)), Chart.CTime(new Date(124, 2, 6)),
            Chart.CTime(new Date(124, 2, 7))});
        bars[0] = c.addBarLayer(new double[] {30, 45.25, 20}, 0xff0000, "Sales");
        c.addLineLayer(new double[] {10, 20, 15}, 0x0000ff, "Trend");
        c.makeChart(java.io.File.createTempFile("map", ".png").getPath());
        return c;
    }

    @Test
    public void fieldsFormatsAndLayerSettings() throws Exception
    {
        BarLayer[] bars = new BarLayer[1];
        XYChart c = chart(bars);
        // {value|1} gives one decimal and {={value}*2} evaluates an expression on the value.
        String map = c.getHTMLImageMap("a.html", "", "title='{dataSetName}|{x}|{xLabel|mmm d}|{value|1}|{={value}*2}'");
        String[] lines = map.split("\n");
        // Three bar areas and three line areas; after the bars are disabled only the line's three
        // remain.
        assertEquals(6, lines.length);
        // At point 1: 45.25 shows as 45.3 and doubles to 90.5; an empty query gives x, xLabel,
        // dataSet, dataSetName and value.
        assertTrue(lines[1], lines[1].endsWith(" href=\"a.html?x=1&xLabel=" + c.formatValue(Chart.CTime(new Date(124, 2, 6)), "")
            + "&dataSet=0&dataSetName=Sales&value=45.25\" title='Sales|1|Mar 6|45.3|90.5'>"));
        assertTrue(lines[3], lines[3].indexOf("title='Trend|0|Mar 5|10.0|20'") >= 0);

        // the layer's own settings replace the call's where not empty; {disable} leaves it out
        bars[0].setHTMLImageMap("", "q={value}", "");
        assertTrue(c.getHTMLImageMap("b.html", "", "").indexOf("href=\"b.html?q=30\"") >= 0);
        bars[0].setHTMLImageMap("{disable}", "", "");
        assertEquals(3, c.getHTMLImageMap("b.html", "", "").split("\n").length);
        assertTrue(c.getHTMLImageMap("b.html", "", "").indexOf("dataSetName=Sales") < 0);
    }
}
