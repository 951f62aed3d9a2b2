/*
 * Holds the small numeric and string helpers, plus the formatting behind labels and image map
 * queries. formatValue chooses between a general number format, a fixed count of decimals and a
 * date format on chart time. formatTemplate walks a template, copies CDML tags unchanged and
 * replaces each brace field with its context value passed through formatValue. An expression field
 * first has its own fields filled in recursively, and the result is then handed to
 * ExpressionParser.
 */
package RalriTia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Small numeric and string helpers, and the format engine for values and label templates.
 */
class ChartUtil
{
    private static final String[] monthNames = { "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December" };

    //
    // a modulo b, in the range [0, b) for a positive b
    //
    static double modulo(double a, double b)
    {
        double r = a % b;
        // Java's % keeps the sign of a; e.g. modulo(-1, 360) takes -1 % 360 = -1 and adds 360 to
        // give 359.
        return (r < 0) ? r + b : r;
    }

    //
    // True for a null string or one holding only white space
    //
    static boolean isBlank(String s)
    {
        return (s == null) || (s.trim().length() == 0);
    }

    //
    // True if v lies within [min, max]
    //
    static boolean isBetween(double min, double v, double max)
    {
        return (v >= min) && (v <= max);
    }

    //
    // True if v lies within the range of min and max (either order), allowing a tolerance
    // relative to the range size
    //
    static boolean isWithin(double min, double v, double max, double tolerance)
    {
        double lo = Math.min(min, max);
        double hi = Math.max(min, max);
        // The tolerance scales with the size of the range; e.g. min 10, max 0 and tolerance 0.1
        // accept -1..11.
        double tol = (hi - lo) * tolerance;
        return (v >= lo - tol) && (v <= hi + tol);
    }

    //
    // -1, 0 or 1 for the sign of v
    //
    static int signum(double v)
    {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    //
    // True if v lies within [min, max]
    //
    static boolean inRange(int min, int v, int max)
    {
        return isBetween(min, v, max);
    }

    //
    // v limited to [min, max]
    //
    static int clamp(int min, int v, int max)
    {
        return (v < min) ? min : ((v > max) ? max : v);
    }

    //
    // The number a string holds, 0 if it holds none
    //
    static double parseNumber(String s)
    {
        try
        {
            // Any runtime failure, including a null string, gives 0 instead of an exception.
            return Double.parseDouble(s.trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    //
    // The index of the first non-space character at or after pos, -1 if none
    //
    static int skipSpaces(String s, int pos)
    {
        for (int i = Math.max(0, pos); i < s.length(); ++i)
            if (!Character.isWhitespace(s.charAt(i)))
                return i;
        return -1;
    }

    //
    // The index of the first character at or after pos that is one of chars, -1 if none
    //
    static int indexOfAny(String s, int pos, String chars)
    {
        for (int i = Math.max(0, pos); i < s.length(); ++i)
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        return -1;
    }

    //
    // v rounded to the nearest multiple of precision (unchanged for a precision of 0)
    //
    static double roundTo(double v, double precision)
    {
        // e.g. roundTo(7.3, 0.5) rounds 14.6 to 15 and gives 7.5.
        return (precision <= 0) ? v : Math.round(v / precision) * precision;
    }

    //
    // Formats a value with a spec: empty or "G" the general format (no trailing zeros), digits
    // the number of decimals, or a date format on chart time. NoValue gives "".
    //
    static String formatValue(double value, String spec)
    {
        // NaN and infinities print as empty, the same as NoValue.
        if ((value == Chart.NoValue) || Double.isNaN(value) || Double.isInfinite(value))
            return "";
        String s = (spec == null) ? "" : spec.trim();
        if ((s.length() == 0) || s.equalsIgnoreCase("G"))
        {
            if (value == 0)
                return "0";
            // new BigDecimal(double) holds the exact binary value, and rounding to 15 significant
            // digits removes the binary tail; e.g. 0.1 prints as 0.1. toPlainString keeps exponent
            // notation out.
            return new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        }
        if (s.matches("[0-9]+"))
        {
            BigDecimal d = BigDecimal.valueOf(value).setScale(Integer.parseInt(s), RoundingMode.HALF_UP);
            // valueOf works on the decimal form of the double, so e.g. spec "2" gives 2.35 for
            // 2.345 and 0.00 for -0.001.
            return ((d.signum() == 0) ? d.abs() : d).toPlainString();
        }
        // Any other spec, passed on untrimmed, is read as a date format.
        return formatDate(value, spec);
    }

    //
    // Formats chart time (seconds, read as UTC) with a date spec
    //
    private static String formatDate(double value, String spec)
    {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // Rounds to the nearest millisecond; UTC is used because chart time already holds local
        // wall-clock seconds.
        c.setTimeInMillis((long)Math.floor(value * 1000 + 0.5));
        // An 'a' anywhere in the spec switches every h field to the 12-hour clock.
        boolean ampm = spec.indexOf('a') >= 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < spec.length();)
        {
            char ch = spec.charAt(i);
            int n = 1;
            // n is the length of a run of the same letter; e.g. "yyyy-mm-dd" is read as the runs
            // yyyy, -, mm, -, dd.
            while ((i + n < spec.length()) && (spec.charAt(i + n) == ch))
                ++n;
            if ("ymdhnsa".indexOf(ch) < 0)
            {
                sb.append(ch);
                ++i;
                continue;
            }
            i += n;
            int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
            switch (ch)
            {
            case 'y':
                int year = c.get(java.util.Calendar.YEAR);
                // Three or more y give the full year, while one or two give the last two digits
                // padded to two.
                sb.append((n >= 3) ? String.valueOf(year) : pad(year % 100, 2));
                break;
            case 'm':
                int month = c.get(java.util.Calendar.MONTH);
                // Four or more m give the month name, three give its first three letters, and one
                // or two give the number 1..12, padded for mm.
                sb.append((n >= 4) ? monthNames[month] : (n == 3) ? monthNames[month].substring(0, 3) : pad(month
                    + 1, n));
                break;
            case 'd':
                sb.append(pad(c.get(java.util.Calendar.DAY_OF_MONTH), n));
                break;
            case 'h':
                // (hour + 11) % 12 + 1 maps 0 to 12 and 13 to 1, so midnight reads 12 am.
                sb.append(pad(ampm ? ((hour + 11) % 12 + 1) : hour, n));
                break;
            case 'n':
                sb.append(pad(c.get(java.util.Calendar.MINUTE), n));
                break;
            case 's':
                sb.append(pad(c.get(java.util.Calendar.SECOND), n));
                break;
            default: // 'a'
                sb.append((hour < 12) ? "am" : "pm");
                break;
            }
        }
        return sb.toString();
    }

    // v with leading zeros to 2 digits when width is 2 or more
    private static String pad(int v, int width)
    {
        return ((width >= 2) && (v < 10)) ? "0" + v : String.valueOf(v);
    }

    //
    // Fills a template: each {field} or {field|spec} from the context (a Double through
    // formatValue with the spec, a String as it is, a missing field ""), and each
    // {=expression|spec} evaluated after its own fields are filled. CDML tags <*...*> are kept.
    //
    static String formatTemplate(String template, LabelContext ctx)
    {
        if (template == null)
            return "";
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (pos < template.length())
        {
            // A CDML tag that starts before the next brace is handled first, so braces inside a
            // tag are copied unchanged.
            int tag = template.indexOf("<*", pos);
            int open = template.indexOf('{', pos);
            if ((tag >= 0) && ((open < 0) || (tag < open)))
            {
                // Copy a CDML tag untouched
                int tagEnd = template.indexOf("*>", tag + 2);
                int end = (tagEnd < 0) ? template.length() : tagEnd + 2;
                sb.append(template.substring(pos, end));
                pos = end;
                continue;
            }
            if (open < 0)
                break;

            // The matching close brace, counting nested braces
            int close = open + 1;
            // depth counts nested braces, so a field such as {={high}-{low}|2} ends at its own
            // closing brace.
            for (int depth = 1; close < template.length(); ++close)
            {
                char ch = template.charAt(close);
                depth += (ch == '{') ? 1 : ((ch == '}') ? -1 : 0);
                if (depth == 0)
                    break;
            }
            // An unmatched brace ends the scan, and the rest of the template from pos is copied as
            // text below.
            if (close >= template.length())
                break;

            sb.append(template.substring(pos, open));
            String field = template.substring(open + 1, close);
            boolean isExpression = field.startsWith("=");
            // The expression's own fields are filled first; e.g. {high} and {low} become numbers
            // before parsing.
            if (isExpression)
                field = formatTemplate(field.substring(1), ctx);
            // The last bar splits off the spec, so a bar inside an inner field, already replaced
            // by its value, cannot be taken for it.
            int bar = field.lastIndexOf('|');
            String spec = (bar < 0) ? "" : field.substring(bar + 1);
            String name = (bar < 0) ? field : field.substring(0, bar);
            if (isExpression)
                sb.append(formatValue(new ExpressionParser(name, 0, name.length()).evaluate(), spec));
            else
            {
                Object v = (ctx == null) ? null : ctx.get(name.trim());
                if (v instanceof Double)
                    sb.append(formatValue(((Double)v).doubleValue(), spec));
                else if (v != null)
                    sb.append(v.toString());
            }
            pos = close + 1;
        }
        sb.append(template.substring(Math.min(pos, template.length())));
        return sb.toString();
    }
}
