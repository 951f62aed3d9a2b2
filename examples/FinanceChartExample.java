/*
 * Reads the command-line arguments, gathers the CSV rows as string arrays, converts them column by
 * column into equal-length date and price arrays, and only then hands them to the chart. The
 * chart's panels and indicators are added after setData and before makeChart, and the image map is
 * printed once the chart has been written.
 */
import RalriTia.FinanceChart;
import RalriTia.XYChart;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//
// Reads daily prices from a CSV file (date,open,high,low,close,volume), draws a candlestick chart
// with volume bars, a 20-day moving average and an RSI(14) chart, writes it to the output path and
// prints the image map.
//
public class FinanceChartExample
{
    public static void main(String[] args) throws Exception
    {
        if(args.length < 2)
        {
            System.err.println("usage: FinanceChartExample prices.csv chart.png");
            System.exit(2);
        }
        ArrayList rows = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(args[0]));
        // The first line is taken as a header and discarded; on an empty file it is null and the
        // loop below never runs.
        reader.readLine();
        for(String line = reader.readLine(); line != null; line = reader.readLine())
        {
            // Blank lines are skipped, so they never become rows with too few columns.
            if(line.trim().length() > 0)
            {
                rows.add(line.split(","));
            }
        }
        reader.close();

        int n = rows.size();
        Date[] dates = new Date[n];
        double[] open = new double[n], high = new double[n], low = new double[n];
        double[] close = new double[n], volume = new double[n];
        // Each date must be written year-month-day. A bad date, a bad number or a row with fewer
        // than six columns ends the program with the exception that main throws.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for(int i = 0; i < n; i++)
        {
            String[] row = (String[])rows.get(i);
            dates[i] = format.parse(row[0].trim());
            open[i] = Double.parseDouble(row[1]);
            high[i] = Double.parseDouble(row[2]);
            low[i] = Double.parseDouble(row[3]);
            close[i] = Double.parseDouble(row[4]);
            volume[i] = Double.parseDouble(row[5]);
        }

        FinanceChart chart = new FinanceChart(640);
        // setData takes high and low before open and close, which differs from the CSV's column
        // order.
        chart.setData(dates, high, low, open, close, volume, 30);
        chart.addMainChart(240);
        chart.addCandleStick(0x00ff00, 0xff0000);
        chart.addVolBars(75, 0x99ff99, 0xff9999, 0x808080);
        chart.addSimpleMovingAvg(20, 0x663300);
        chart.addRSI(75, 14, 0x800080, 20, 0xff6666, 0x6666ff);
        chart.makeChart(args[1]);
        System.out.println(chart.getHTMLImageMap("", "", ""));
    }
}
