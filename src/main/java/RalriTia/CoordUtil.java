/*
 * Builds the parts of an HTML image map: the query format, the href made from a url and a query,
 * coordinates moved by an offset, and the <area> line itself. Coordinates are flat int arrays of
 * alternating x and y values. Four values form a rectangle given by two corners, and more values
 * form a polygon.
 */
package RalriTia;

/**
 * Helpers that build the HTML image map: query formats, coordinates and area lines.
 */
class CoordUtil
{
    //
    // The query format to use: the default one when the pattern is empty, else the pattern with
    // each "{default}" replaced by the default one
    //
    static String expandFormat(String pattern, String defaultFormat)
    {
        if (ChartUtil.isBlank(pattern))
            return defaultFormat;
        // e.g. pattern "id=7&{default}" with default "x={x}" gives "id=7&x={x}".
        return pattern.replace("{default}", defaultFormat);
    }

    //
    // Joins a url and a query: "" when the url is empty, else url?query (url&query when the url
    // already has a query)
    //
    static String joinUrl(String url, String query)
    {
        if (ChartUtil.isBlank(url))
            return "";
        if (ChartUtil.isBlank(query))
            return url;
        // e.g. "a.jsp?id=1" joined with "x=3" gives "a.jsp?id=1&x=3", and "a.jsp" gives
        // "a.jsp?x=3".
        return url + ((url.indexOf('?') >= 0) ? "&" : "?") + query;
    }

    //
    // The coordinates moved by (dx, dy); x values at even indexes, y values at odd ones
    //
    static int[] translate(int[] coords, int dx, int dy)
    {
        if (coords == null)
            return null;
        int[] ret = new int[coords.length];
        for (int i = 0; i < coords.length; ++i)
            ret[i] = coords[i] + ((i % 2 == 0) ? dx : dy);
        return ret;
    }

    //
    // Appends one <area> line: a rectangle for 4 values, a polygon for more, with the href when
    // not empty and the extra attributes as given
    //
    static void appendArea(StringBuffer sb, int[] coords, String href, String extraAttr)
    {
        // Fewer than four values cannot form an area, so nothing is appended.
        if ((coords == null) || (coords.length < 4))
            return;
        int[] c = coords;
        if (c.length == 4)
            c = new int[] { Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.max(c[0], c[2]), Math.max(c[1], c[3]) };
        sb.append("<area shape=\"").append((c.length == 4) ? "rect" : "poly").append("\" coords=\"");
        for (int i = 0; i < c.length; ++i)
            sb.append((i > 0) ? "," : "").append(c[i]);
        sb.append("\"");
        if (!ChartUtil.isBlank(href))
            sb.append(" href=\"").append(href).append("\"");
        if (!ChartUtil.isBlank(extraAttr))
            sb.append(" ").append(extraAttr);
        sb.append(">\n");
    }

    //
    // The image map coordinates of a rectangle {x1, y1, x2, y2} moved by (x, y)
    //
    static String getRectCoor(int[] coor, int x, int y)
    {
        int[] c = translate(coor, x, y);
        // Unlike appendArea, this keeps the corners in their given order, and coor must hold at
        // least four values.
        return "shape=\"rect\" coords=\"" + c[0] + "," + c[1] + "," + c[2] + "," + c[3] + "\"";
    }
}
