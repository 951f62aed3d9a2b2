/*
 * Gathers the constants and static helpers that the chart classes share. The alignment codes
 * follow a numeric key pad: 1..3 are the bottom row, 7..9 the top row and 5 the centre. Chart time
 * is a count of seconds that ChartUtil's date formats read as UTC, so a date shows its local
 * wall-clock time. The label filters return codes built by Axis.dateFilter from a level code, a
 * step and a margin.
 */
package RalriTia;

import java.util.Date;
import java.util.TimeZone;

/**
 * Constants and static helpers shared by the charts: alignment codes, special colours and values,
 * chart time conversion and the date label filters.
 */
public class Chart
{
    // Alignment codes, laid out as a numeric key pad
    public static final int BottomLeft = 1;
    public static final int Bottom = 2;
    public static final int BottomRight = 3;
    public static final int Left = 4;
    public static final int Center = 5;
    public static final int Right = 6;
    public static final int TopLeft = 7;
    public static final int Top = 8;
    public static final int TopRight = 9;

    // The fully transparent colour
    public static final int Transparent = 0xff000000;

    // The value that marks a missing data point
    public static final double NoValue = 1.7E308;

    private Chart()
    {
    }

    /**
     * Converts a date to chart time: the local wall-clock time in seconds from 1970-01-01 00:00.
     */
    public static double CTime(Date d)
    {
        if (d == null)
            return NoValue;
        long t = d.getTime();
        // The zone offset at that very instant is added, so daylight saving counts; e.g. 12:00 UTC
        // in a zone two hours ahead gives the seconds of 14:00.
        return (t + TimeZone.getDefault().getOffset(t)) / 1000.0;
    }

    /**
     * Converts an array of dates to chart time (a null date gives NoValue).
     */
    public static double[] CTime(Date[] d)
    {
        if (d == null)
            return null;
        double[] ret = new double[d.length];
        for (int i = 0; i < d.length; ++i)
            ret[i] = CTime(d[i]);
        return ret;
    }

    /** A label filter that keeps the first point of each year. */
    public static int StartOfYearFilter()
    {
        // The year and month filters use a fixed margin of 0.05, while the day and hour filters
        // take it as an argument.
        return Axis.dateFilter(0, 1, 0.05);
    }

    /** A label filter that keeps the first point of each month. */
    public static int StartOfMonthFilter()
    {
        return Axis.dateFilter(1, 1, 0.05);
    }

    /** A label filter that keeps the first point of every step-th month. */
    public static int StartOfMonthFilter(int step)
    {
        return Axis.dateFilter(1, step, 0.05);
    }

    /** A label filter that keeps the first point of every step-th day. */
    public static int StartOfDayFilter(int step, double initialMargin)
    {
        return Axis.dateFilter(2, step, initialMargin);
    }

    /** A label filter that keeps the first point of every step-th hour. */
    public static int StartOfHourFilter(int step, double initialMargin)
    {
        return Axis.dateFilter(3, step, initialMargin);
    }

    /** A one-value shape: a bar drawn as a cylinder of that shape code. */
    public static int[] shapeArray(int shape)
    {
        // BarIcon draws a one-element shape as an ellipse: filled plain for a non-zero code,
        // shaded for 0.
        return new int[] { shape };
    }
}
