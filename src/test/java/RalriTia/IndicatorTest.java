/*
 * Computes each indicator independently from one synthetic 60-point price series and compares it
 * with the value FinanceChart shows in its legend and the last value in its image map. It also
 * draws every indicator with NoValue gaps and with all volumes NoValue, and checks the NoValue
 * rules of ArrayMath and the value formats. JUnit 4 makes a new instance for each test, so the
 * arrays filled in the constructor and changed by one test start fresh in the next.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;
import java.util.regex.*;
import org.junit.Test;

// Each indicator's last legend value and its last plotted value against an independent
// computation, NoValue gaps and an all-NoValue volume, and the rules of ArrayMath and the formats.
public class IndicatorTest
{
    static final double N = Chart.NoValue;
    static final int n = 60;
    double[] t = new double[n], h = new double[n], l = new double[n], o = new double[n], c = new double[n],
        v = new double[n];

    public IndicatorTest()
    {
        for (int i = 0; i < n; ++i)
        {
            // Daily timestamps from a fixed epoch second.
            t[i] = 1704067200 + 86400.0 * i;
            // A sine wave with a slow upward drift, so the indicators move both ways.
            c[i] = 50 + 5 * Math.sin(i * 0.4) + 0.1 * i;
            // Each open is near the previous close, offset by -0.2..0.2 by i % 5.
            o[i] = (i == 0) ? 50 : c[i - 1] + 0.1 * (i % 5 - 2);
            h[i] = Math.max(o[i], c[i]) + 0.5 + 0.2 * (i % 3);
            l[i] = Math.min(o[i], c[i]) - 0.4 - 0.1 * (i % 4);
            // Volumes cycle through 1000..1370.
            v[i] = 1000 + 37 * (i % 11);
        }
    }

    FinanceChart chart()
    {
        FinanceChart f = new FinanceChart(600);
        // 10 leading points are held back.
        f.setData(t, h, l, o, c, v, 10);
        return f;
    }

    // Legend name (without its value) -> {legend value, last plotted value}, read from the image map
    static Map<String, double[]> legend(XYChart x)
    {
        Map<String, double[]> m = new HashMap<String, double[]>();
        // Group 1 is the name before ":", group 3 the legend value after ": " and group 4 the
        // {value} field; an area without ": " gives NaN as legend value.
        Matcher r = Pattern.compile("title='([^:|']*)(: ([^|']*))?\\|([^']*)'").matcher(
            x.getHTMLImageMap("", "", "title='{dataSetName}|{value}'"));
        while (r.find())
        {
            // a band reads "lower - upper"; a volume value ends with its K/M/B unit
            String[] band = (r.group(3) == null) ? new String[] { "NaN" } : r.group(3).replaceAll("[KMB]$", "")
                .split(" - ");
            // put overwrites, so each name keeps its last area in map order; [0] is the upper or
            // only legend value, [1] the plotted value, [2] the lower band value.
            m.put(r.group(1), new double[] { Double.parseDouble(band[band.length - 1]),
                Double.parseDouble(r.group(4)), Double.parseDouble(band[0]) });
        }
        return m;
    }

    // Checks that the legend value and the last plotted value of a line are the expected value
    static void check(Map<String, double[]> m, String name, double expected)
    {
        assertTrue(name + " missing in " + m.keySet(), m.containsKey(name));
        // The tolerance is relative, 1e-9 of the expected size, but never below 1e-9.
        assertEquals(name + " legend", expected, m.get(name)[0], 1e-9 * Math.max(1, Math.abs(expected)));
        assertEquals(name + " line", expected, m.get(name)[1], 1e-9 * Math.max(1, Math.abs(expected)));
    }

    static double[] ema(double[] x, double k)
    {
        // The average starts at the first value and moves by k of each difference, with k = 2 /
        // (period + 1).
        double[] e = x.clone();
        for (int i = 1; i < x.length; ++i)
            e[i] = e[i - 1] + k * (x[i] - e[i - 1]);
        return e;
    }

    // Mean (p = 1) or population standard deviation (p = 2) of the n values ending at the last
    static double stat(double[] x, int len, int p)
    {
        double s = 0, q = 0;
        // The window is the last len values; the variance divides by len, not len - 1.
        for (int i = x.length - len; i < x.length; ++i)
            s += x[i];
        for (int i = x.length - len; i < x.length; ++i)
            q += (x[i] - s / len) * (x[i] - s / len);
        return (p == 1) ? s / len : Math.sqrt(q / len);
    }

    static double last(double[] x)
    {
        return x[x.length - 1];
    }

    @Test
    public void priceOverlays() throws Exception
    {
        FinanceChart f = chart();
        XYChart m = f.addMainChart(200);
        f.addCandleStick(0xff00, 0xff0000);
        f.addSimpleMovingAvg(10, 1);
        f.addExpMovingAvg(10, 2);
        f.addWeightedMovingAvg(3, 3);
        f.addWeightedClose(4);
        f.addBollingerBand(20, 2, 5, 0x80ff0000);
        f.addDonchianChannel(10, 6, 0x800000ff);
        Map<String, double[]> g = legend(m);
        check(g, "SMA (10)", stat(c, 10, 1));
        // k = 2 / (10 + 1).
        check(g, "EMA (10)", last(ema(c, 2.0 / 11)));
        // Weights 3, 2 and 1 sum to 6.
        check(g, "WMA (3)", (3 * c[n - 1] + 2 * c[n - 2] + c[n - 3]) / 6);
        check(g, "Weighted Close", (h[n - 1] + l[n - 1] + 2 * c[n - 1]) / 4);
        double upper = stat(c, 20, 1) + 2 * stat(c, 20, 2);
        check(g, "Bollinger (20, 2.0)", upper);
        assertEquals(stat(c, 20, 1) - 2 * stat(c, 20, 2), g.get("Bollinger (20, 2.0)")[2], 1e-9);
        // The highs of points 50..59, the last ten.
        double hi = Collections.max(Arrays.asList(h[50], h[51], h[52], h[53], h[54], h[55], h[56], h[57], h[58], h[59]));
        check(g, "Donchian (10)", hi);
    }

    @Test
    public void macdPpoPvoAreFastMinusSlow() throws Exception
    {
        FinanceChart f = chart();
        f.addMainChart(100);
        // Periods 12 and 26 give k = 2/13 and 2/27; the signal period 9 gives 2/10 = 0.2.
        double[] macd = ema(c, 2.0 / 13);
        double[] slow = ema(c, 2.0 / 27);
        for (int i = 0; i < n; ++i)
            macd[i] -= slow[i];
        Map<String, double[]> g = legend(f.addMACD(80, 12, 26, 9, 1, 2, 3));
        check(g, "MACD (12, 26)", last(macd));
        check(g, "EXP (9)", last(ema(macd, 0.2)));
        check(g, "Divergence", last(macd) - last(ema(macd, 0.2)));
        // PPO is MACD divided by the slow average, in percent.
        check(legend(f.addPPO(80, 12, 26, 9, 1, 2, 3)), "PPO (12, 26)", last(macd) / last(slow) * 100);
        double[] vk = new double[n];
        for (int i = 0; i < n; ++i)
            vk[i] = v[i] / 1000;
        // PVO is a ratio, so volumes in thousands give the same value.
        double s = last(ema(vk, 2.0 / 27));
        check(legend(f.addPVO(80, 12, 26, 9, 1, 2, 3)), "PVO (12, 26)", (last(ema(vk, 2.0 / 13)) - s) / s * 100);
    }

    @Test
    public void trixCciBollingerWidth() throws Exception
    {
        FinanceChart f = chart();
        f.addMainChart(100);
        // A triple average with k = 2/13; TRIX is the percent change of its last two values.
        double[] e3 = ema(ema(ema(c, 2.0 / 13), 2.0 / 13), 2.0 / 13);
        check(legend(f.addTRIX(80, 12, 1)), "TRIX (12)", (e3[n - 1] / e3[n - 2] - 1) * 100);

        double[] tp = new double[n];
        for (int i = 0; i < n; ++i)
            tp[i] = (h[i] + l[i] + c[i]) / 3;
        double mean = stat(tp, 20, 1), dev = 0;
        for (int i = n - 20; i < n; ++i)
            dev += Math.abs(tp[i] - mean) / 20;
        // CCI divides the distance of the typical price from its mean by 0.015 times the mean
        // deviation.
        check(legend(f.addCCI(80, 20, 1, 100, 2, 3)), "CCI (20)", (tp[n - 1] - mean) / (0.015 * dev));

        // Upper minus lower band is 2 + 2 = 4 standard deviations.
        check(legend(f.addBollingerWidth(80, 10, 2, 1)), "Bollinger Width (10, 2)", 4 * stat(c, 10, 2));
    }

    @Test
    public void otherIndicators() throws Exception
    {
        FinanceChart f = chart();
        f.addMainChart(100);
        double up = 0, all = 0;
        for (int i = n - 14; i < n; ++i)
        {
            up += Math.max(0, c[i] - c[i - 1]);
            all += Math.abs(c[i] - c[i - 1]);
        }
        // The gains over the last 14 changes divided by all absolute changes, in percent.
        check(legend(f.addRSI(80, 14, 1, 20, 2, 3)), "RSI (14)", 100 * up / all);
        check(legend(f.addStdDev(80, 10, 1)), "Moving StdDev (10)", stat(c, 10, 2));
        // c[n - 6] is five points before the last.
        check(legend(f.addROC(80, 5, 1)), "ROC (5)", (c[n - 1] / c[n - 6] - 1) * 100);
        double hi = h[n - 1], lo = l[n - 1];
        for (int i = n - 14; i < n; ++i)
        {
            hi = Math.max(hi, h[i]);
            lo = Math.min(lo, l[i]);
        }
        // %R is 0 at the high and -100 at the low of the last 14 points.
        check(legend(f.addWilliamR(80, 14, 1, 30, 2, 3)), "William %R", (hi - c[n - 1]) / (hi - lo) * -100);
        Map<String, double[]> vol = legend(f.addVolIndicator(80, 1, 2, 3));
        // The volume legend is in thousands; legend strips the K unit.
        assertEquals(v[n - 1] / 1000, vol.get("Vol")[0], 1e-9);
    }

    @Test
    public void gapsAndAllNoValueVolumeDoNotThrow() throws Exception
    {
        // Points 15, 24, 33, 42 and 51 become NoValue in every column.
        for (int i = 15; i < n; i += 9)
            h[i] = l[i] = o[i] = c[i] = v[i] = N;
        for (int pass = 0; pass < 2; ++pass)
        {
            // The second pass also makes every volume NoValue.
            if (pass == 1)
                Arrays.fill(v, N);
            FinanceChart f = chart();
            f.addMainChart(150);
            f.addCandleStick(0xff00, 0xff0000);
            f.addBollingerBand(20, 2, 5, 0x80ff0000);
            f.addVolBars(40, 1, 2, 3);
            f.addVolIndicator(60, 1, 2, 3);
            f.addMACD(60, 12, 26, 9, 1, 2, 3);
            f.addCCI(60, 20, 1, 100, 2, 3);
            f.addOBV(60, 1);
            f.addPVO(60, 12, 26, 9, 1, 2, 3);
            f.addMFI(60, 14, 1, 30, 2, 3);
            f.addADX(60, 14, 1, 2, 3);
            File file = File.createTempFile("indicator", ".png");
            file.deleteOnExit();
            f.makeChart(file.getPath());
            // Only checks that drawing finishes and writes a non-empty file.
            assertTrue(file.length() > 0);
        }
    }

    static double[] a(double... x)
    {
        return x;
    }

    @Test
    public void arrayMathNoValueRules()
    {
        // A scalar leaves NoValue as it is.
        assertArrayEquals(a(2, N, 4), new ArrayMath(a(1, N, 3)).add(1).result(), 0);
        // a shorter second array reads NoValue past its end; the length is kept
        assertArrayEquals(a(0, N, N), new ArrayMath(a(1, 2, 3)).sub(a(1)).result(), 0);
        // A point is NoValue when it or the point before it is, and the first point always is.
        assertArrayEquals(a(N, 1, N, N), new ArrayMath(a(1, 2, N, 4)).delta().result(), 0);
        // 1 / 0 gives the supplied 7, NoValue stays, and 2 / 4 = 0.5.
        assertArrayEquals(a(7, N, 0.5), new ArrayMath(a(1, N, 2)).financeDiv(a(0, 0, 4), 7).result(), 0);
        // A value is kept where the selector is above 0, becomes 0 where it is not and NoValue
        // where it is NoValue.
        assertArrayEquals(a(0, 5, N), new ArrayMath(a(4, 5, 6)).selectGTZ(a(-1, 2, N)).result(), 0);
        // The running sum skips NoValue: 1, then 1 + 3 = 4.
        assertArrayEquals(a(1, N, 4), new ArrayMath(a(1, N, 3)).acc().result(), 0);
        assertEquals(N, new ArrayMath(a(N, N)).max(), 0);
    }

    @Test
    public void arrayMathMovingWindows()
    {
        // windows skip NoValue points and give NoValue until n valid points are seen
        assertArrayEquals(a(N, 1.5, N, 3, 4.5), new ArrayMath(a(1, 2, N, 4, 5)).movAvg(2).result(), 0);
        // The first full window is 1, 3, 2 at point 3, then 3, 2, 1; both give 3.
        assertArrayEquals(a(N, N, N, 3, 3), new ArrayMath(a(1, 3, N, 2, 1)).movMax(3).result(), 0);
        // population standard deviation
        assertEquals(2, last(new ArrayMath(a(2, 4, 4, 4, 5, 5, 7, 9)).movStdDev(8).result()), 1e-12);
        // the exponential average starts from the first valid value
        assertArrayEquals(a(N, 10, N, 15), new ArrayMath(a(N, 10, N, 20)).expAvg(0.5).result(), 0);
    }

    @Test
    public void formatSpecs()
    {
        FinanceChart f = new FinanceChart(100);
        // NoValue formats as an empty string.
        assertEquals("", f.formatValue(N, "2"));
        // "G" gives the short form 0.3 of 0.30000000000000004.
        assertEquals("0.3", f.formatValue(0.1 + 0.2, "G"));
        // 2.675 is stored just below itself in binary, yet the format gives 2.68.
        assertEquals("2.68", f.formatValue(2.675, "2"));
        // A negative value that rounds to zero shows without a sign.
        assertEquals("0.00", f.formatValue(-0.001, "2"));
        // daily points get the day tool tip format
        assertEquals("[{xLabel|mmm d, yyyy}]", chart().getToolTipDateFormat());
        // The default zone is restored in finally so other tests keep it.
        TimeZone zone = TimeZone.getDefault();
        try
        {
            // chart time is the local wall-clock time
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            double ct = Chart.CTime(new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime());
            assertEquals("Mar 5, 2024 14:07:09", f.formatValue(ct, "mmm d, yyyy hh:nn:ss"));
            // After dd, mm is the month; nn is minutes, a gives am or pm and mmmm the full month
            // name.
            assertEquals("05/03/24 2:07pm March", f.formatValue(ct, "dd/mm/yy h:nna mmmm"));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
        LabelContext ctx = new LabelContext();
        ctx.put("value", Double.valueOf(12.5));
        ctx.put("name", "Up");
        // {missing} has no entry and gives an empty string; 12.5 with two decimals is 12.50 and
        // 12.5 * 2 + 1 = 26 with one decimal.
        assertEquals("<*font=bold*>Up 12.50 x 26.0", ChartUtil.formatTemplate("<*font=bold*>{name} {value|2} {missing}x "
            + "{={value}*2+1|1}", ctx));
    }
}
