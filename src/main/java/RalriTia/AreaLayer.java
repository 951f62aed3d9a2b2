package RalriTia;

import java.util.Arrays;
import java.util.Vector;

/**
 * Lays out area layers, either as data sets stacked in depth or as cumulative bands, and records
 * each point's active area for image maps.
 */
public class AreaLayer extends Layer
{
    // A point on the area chart
    private static class Point
    {
        int x;          // x-position
        int y;          // y-position

        int index;      // index into the data array

        boolean gap;    // true if the next segment is a gap

        Point(int x, int y, int index)
        {
            this.x = x;
            this.y = y;
            this.index = index;
            this.gap = false;
        }
    }

    // An object used to track the active area of the area chart
    private static class HexMap
    {
        // The area is a hexagonal area specified as (x1, y1, ...). However
        // when we compute it, it may be missing the ymin/ymax values in
        // some cases. So we use (midX1, minY1, maxY1), (x1, minY2, maxY2)
        // and (midX2, minY3, maxY3) on all 3 line segments of the hexagon.
        private int midX1 = -1;
        private int x1 = -1;
        private int midX2 = -1;
        private int minY1, maxY1, minY2, maxY2, minY3, maxY3;

        //
        // Update the active area using the coordinate of the first line segment
        // connected by a data point where it is the current data point.
        //
        void updateFirstSegment(int[] coor)
        {
            // The shape layout is {prevX, prevTopY, x, topY, x, baseY, prevX, prevBaseY}, so this
            // covers the half of the segment nearer this point. The midpoint rounds up: prevX 10
            // and x 21 give midX1 16.
            midX1 = (coor[0] + coor[2] + 1) / 2;
            minY1 = (coor[1] + coor[3] + 1) / 2;
            maxY1 = (coor[5] + coor[7] + 1) / 2;
            if (minY1 > maxY1)
            {
                int temp = minY1;
                minY1 = maxY1;
                maxY1 = temp;
            }
            x1 = coor[2];
            minY2 = coor[3];
            maxY2 = coor[5];
            if (minY2 > maxY2)
            {
                int temp = minY2;
                minY2 = maxY2;
                maxY2 = temp;
            }
        }

        //
        // Update the active area using the coordinate of the second line
        // segment connected by a data point where it is the current data
        // point.
        //
        void updateSecondSegment(int[] coor)
        {
            // The first point of a run never receives updateFirstSegment, so its x and y range
            // come from the start of the segment leaving it. Here coor[7] is the base y at that
            // point.
            if (x1 == -1)
            {
                x1 = coor[0];
                minY2 = coor[1];
                maxY2 = coor[7];
                if (minY2 > maxY2)
                {
                    int temp = minY2;
                    minY2 = maxY2;
                    maxY2 = temp;
                }
            }
            // This rounds down, unlike updateFirstSegment, so two points sharing a segment split
            // it without overlap. With x 10 and next x 21, this point gets midX2 15 and the next
            // point gets midX1 16.
            midX2 = (coor[0] + coor[2]) / 2;
            minY3 = (coor[1] + coor[3]) / 2;
            maxY3 = (coor[5] + coor[7]) / 2;
            if (minY3 > maxY3)
            {
                int temp = minY3;
                minY3 = maxY3;
                maxY3 = temp;
            }
        }

        // Convert to hexagonal vertices.
        int[] toVertices()
        {
            // A value of -1 in x1, midX1 or midX2 marks a side not yet set. With no side set the
            // point has no area. With one side set the result is 4 vertices. Otherwise it is 6
            // vertices: down at midX1, across the max-y side, up at midX2 and back along the min-y
            // side.
            if (x1 == -1)
            {
                // empty
                return null;
            }
            else if (midX1 == -1)
            {
                // only second line is present.
                int[] coor = new int[8];
                coor[0] = coor[2] = x1;
                coor[1] = minY2;
                coor[3] = maxY2;
                coor[4] = coor[6] = midX2;
                coor[5] = maxY3;
                coor[7] = minY3;
                return coor;
            }
            else if (midX2 == -1)
            {
                // only first line is present.
                int[] coor = new int[8];
                coor[0] = coor[2] = midX1;
                coor[1] = minY1;
                coor[3] = maxY1;
                coor[4] = coor[6] = x1;
                coor[5] = maxY2;
                coor[7] = minY2;
                return coor;
            }
            else
            {
                // first and second line are present.
                int[] coor = new int[12];
                coor[0] = coor[2] = midX1;
                coor[1] = minY1;
                coor[3] = maxY1;
                coor[4] = coor[10] = x1;
                coor[5] = maxY2;
                coor[11] = minY2;
                coor[6] = coor[8] = midX2;
                coor[7] = maxY3;
                coor[9] = minY3;
                return coor;
            }
        }

        // Merge map2 into the current map
        HexMap merge(HexMap map2)
        {
            if (map2 == null)
            {
                return this;
            }

            // Merging widens the area: the left midpoint takes the smaller x, the right midpoint
            // the larger, and each y range becomes the union. An unset side in map2 leaves this
            // side unchanged, while an unset side here is copied from map2 as is.
            if (midX1 == -1)
            {
                midX1 = map2.midX1;
                minY1 = map2.minY1;
                maxY1 = map2.maxY1;
            }
            else if (map2.midX1 != -1)
            {
                midX1 = Math.min(midX1, map2.midX1);
                minY1 = Math.min(minY1, map2.minY1);
                maxY1 = Math.max(maxY1, map2.maxY1);
            }

            // x1 keeps the first value set; only its y range grows.
            if (x1 == -1)
            {
                x1 = map2.x1;
                minY2 = map2.minY2;
                maxY2 = map2.maxY2;
            }
            else if (map2.x1 != -1)
            {
                minY2 = Math.min(minY2, map2.minY2);
                maxY2 = Math.max(maxY2, map2.maxY2);
            }

            if (midX2 == -1)
            {
                midX2 = map2.midX2;
                minY3 = map2.minY3;
                maxY3 = map2.maxY3;
            }
            else if (map2.midX2 != -1)
            {
                midX2 = Math.max(midX2, map2.midX2);
                minY3 = Math.min(minY3, map2.minY3);
                maxY3 = Math.max(maxY3, map2.maxY3);
            }

            return this;
        }
    }

    // A LineObj that represents the slope and intercept of a line
    private static class AreaLine extends LineObj
    {
        private double slope;
        private double intercept;

        // Based on an infinite line passing through two points defined by the
        // coords (x0, y0, x1, y1).
        AreaLine(double x0, double y0, double x1, double y1)
        {
            // A vertical line keeps the marker NoValue as its slope and x0 as its intercept, so
            // valueAt returns x0 for every x.
            if (x0 == x1)
            {
                slope = Chart.NoValue;
                intercept = x0;
            }
            else
            {
                slope = (y0 - y1) / (x0 - x1);
                intercept = y0 - slope * x0;
            }
        }

        // Compute the y value based on an x value such that it falls on the line.
        double valueAt(double x) {
            return (slope == Chart.NoValue) ? intercept : (slope * x + intercept);
        }
    }

    // A painter that draws the area segments together with their 3D depth
    private static class AreaPainter
    {
        // x-offset and y-offset for the area
        private int shadowX, shadowY;

        // The y coordinate of the base line, or -2147483647 if there is none.
        private int limit;

        // The layer painter that implements the drawing
        private LayerPainter painter;

        /**
         * currentX/currentY is the last point added, and lastBaseY is the base y recorded with it.
         * startX is the first x since the last reset. crossX holds -2147483647 while no limit
         * crossing is open.
         */
        private int startX, currentX, currentY, lastBaseY, crossX, pointCount;

        // Initialize for painting a segment
        void init(LayerPainter painter, int shadowX, int shadowY, int limit)
        {
            this.painter = painter;
            this.shadowX = shadowX;
            this.shadowY = shadowY;
            this.limit = limit;

            reset();
        }

        // Reset to initial state.
        void reset()
        {
            pointCount = 0;
            crossX = -2147483647;
        }

        private void recordPoint(int x, int y, int baseY)
        {
            if (++pointCount == 1)
                startX = x;
            currentX = x;
            currentY = y;
            lastBaseY = baseY;
        }

        // Add a point to the area, and return the shape of the area segment
        // ending at the point for image map generation purpose.
        int[] addPointAndGetShape(int x, int y, int color, int overColor)
        {
            // Order matters here. The shadow, the limit check and the fill all read
            // currentX/currentY as the previous point, so recordPoint goes last. The first point
            // after a reset draws nothing and returns null.
            drawShadow(x, y, color, overColor);

            clipAtLimit(x, y, color, overColor);

            int[] result = buildShape(x, y, limit, color, overColor);

            recordPoint(x, y, limit);

            return result;
        }

        // Close the current segment and draw its edges
        void flushTo(int color, int overColor)
        {
            closeSegment(lastBaseY, color, overColor);
            drawEdges(color, overColor);
        }

        // Add a point without filling the area
        void addSegment(int x, int y, int color, int overColor)
        {
            drawShadow(x, y, color, overColor);

            clipAtLimit(x, y, color, overColor);

            recordPoint(x, y, limit);
        }

        // Close a segment
        void closeSegment(int baseY, int color, int overColor)
        {
            // Nothing was added since the last reset, so there is nothing to close.
            if (pointCount <= 0)
                return;

            // Carries the shadow from the last point down to baseY before the closing depth edge.
            drawShadow(currentX, baseY, color, overColor);
            if ((pointCount <= 0) || ((shadowX == 0) && (shadowY == 0)))
            {
                // do nothing
            }
            else
            {
                painter.drawEdge(currentX, baseY, currentX + shadowX,
                    baseY + shadowY, overColor);
            }

            // Running the limit check at the limit itself closes any crossing still open at the
            // end of the run.
            clipAtLimit(currentX, limit, color, overColor);
        }

        // Add a point with the given base y coordinate, and return the shape
        // of the area segment ending at the point for image map generation purpose.
        int[] addAndClose(int x, int y, int baseY, int color, int overColor)
        {
            int[] result = buildShape(x, y, baseY, color, overColor);

            recordPoint(x, y, baseY);

            return result;
        }

        // Draw the edge at the last point and the base line
        void drawEdges(int color, int overColor)
        {
            // Closes the right end at the last point and, when a base line exists, draws it from
            // the first x of the run to the last.
            painter.drawEdge(currentX, lastBaseY , currentX, currentY, overColor);
            if (limit != -2147483647)
                painter.drawEdge(startX, limit, currentX, limit, overColor);
        }

        // Draw a shadow to the given point
        private void drawShadow(int x, int y, int color, int overColor)
        {
            if ((pointCount <= 0) || ((shadowX == 0) && (shadowY == 0)))
                return;

            painter.fillDepth(currentX, currentY, x, y, Chart.Transparent, color);
            painter.drawEdge(currentX + shadowX, currentY + shadowY,
                x + shadowX, y + shadowY, overColor);
            painter.drawEdge(currentX, currentY, currentX + shadowX,
                currentY + shadowY, overColor);
        }

        // Draws the depth along the limit where the drawing crosses the limit
        private void clipAtLimit(int x, int y, int color, int overColor)
        {
            if (limit == -2147483647)
                return;

            // With shadowY > 0 a crossing opens when the line goes from y >= limit to y < limit,
            // and it closes when the line comes back; shadowY < 0 mirrors this. The cross x is
            // interpolated: from (10, 50) to (20, 30) with limit 40, crossX = 10 + round(10 * 10 /
            // 20) = 15. A first point already past the limit opens a crossing at its own x. With
            // shadowY 0 nothing is recorded.
            if (pointCount == 0)
            {
                 // record down the first cross point
                if (((shadowY > 0) && (y < limit)) || ((shadowY < 0) && (y > limit)))
                    crossX = x;
            }
            else if (((shadowY > 0) && (y < limit) && (currentY >= limit)) || ((shadowY < 0) &&
                (y > limit) && (currentY <= limit)))
            {
                // the drawing crosses the limit, record the cross point
                crossX = currentX + (int)Math.round((x - currentX) *
                    ((double)currentY - limit) / (currentY - y));
            }
            else if (((shadowY > 0) && (y >= limit) && (currentY < limit)) ||
                ((shadowY < 0) && (y <= limit) && (currentY > limit)))
            {
                // compute a second cross point
                int crossX2 = currentX + (int)Math.round((x - currentX) *
                    ((double)currentY - limit) / (currentY - y));

                // Between the opening and closing cross points the depth is filled along the
                // limit, with an edge at each end, and crossX is then cleared to -2147483647.
                if (crossX != crossX2)
                {
                    // fill the depth along the limit between the cross points
                    painter.fillDepth(crossX, limit, crossX2, limit, Chart.Transparent, color);

                    // draw the depth edges at both cross points
                    painter.drawEdge(crossX, limit, crossX + shadowX, limit + shadowY,
                        overColor);
                    painter.drawEdge(crossX2, limit, crossX2 + shadowX, limit + shadowY,
                        overColor);
                }
                else
                {
                    // only draw one edge if two points are on the same x-position
                    painter.drawEdge(crossX, limit, crossX + shadowX, limit + shadowY,
                        overColor);
                }

                // reset the crossX
                crossX = -2147483647;
            }
        }

        /**
         * Fills between the previous point and (x, y), from the top line down to the line through
         * (prevX, lastBaseY) and (x, baseY), inside their bounding box. The box is one pixel wide when
         * x equals the previous x. Returns null when there is no previous point.
         */
        private int[] buildShape(int x, int y, int baseY, int color, int overColor)
        {
            if (pointCount <= 0)
                return null;

            // First fill the area, using coordinates relative to the
            // rectangle that contains the area.
            int xMin = Math.min(currentX, x);
            int yMin = Math.min(currentY, Math.min(y, Math.min(lastBaseY, baseY)));
            int yMax = Math.max(currentY, Math.max(y, Math.max(lastBaseY, baseY)));
            AreaLine topLine = new AreaLine(currentX - xMin, currentY - yMin, x - xMin, y - yMin);
            AreaLine bottomLine = new AreaLine(currentX - xMin, lastBaseY - yMin, x - xMin, baseY
                 - yMin);
            LineObj.fillArea(painter, topLine, bottomLine, color, color,
                xMin, yMin, Math.abs(x - currentX) + 1, yMax - yMin + 1);

            // Only the first segment of a run draws its left vertical edge; each later segment
            // starts where a filled one ended.
            if (pointCount == 1)
                painter.drawEdge(currentX, lastBaseY, currentX, currentY, overColor);

            // return the shape of the segment for image map generation purpose.
            return new int[]{currentX, currentY, x, y, x, baseY, currentX, lastBaseY};
        }
    }

    // The area maps for generating image maps.
    private HexMap[][] hexMaps = null;

    // Data labels are omitted for points where the area is thinner than this size.
    private int minLabelSize = -1;

    // The color to draw the gaps in the chart.
    private int gapColor = -65529;

    public void setMinLabelSize(int minLabelSize)
    {
        this.minLabelSize = minLabelSize;
    }

    public void setGapColor(int gapColor)
    {
        this.gapColor = gapColor;
    }

    /**
     * One HexMap per data value of each data set is allocated before either layout runs, since
     * both write into them by data index. With no data, hexMaps is left as it was.
     */
    void drawLayer()
    {
        if (pointCount <= 0)
            return;

        // Initialize areas for image map generation
        hexMaps = new HexMap[dataSets.size()][];
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            HexMap[] mapForLayer = new HexMap[(dataSet.data == null) ? 0 : dataSet.data.length];
            hexMaps[i] = mapForLayer;
            for (int j = 0; j < mapForLayer.length; ++j)
                mapForLayer[j] = new HexMap();
        }

        // Method 4, and method 1 with more than one data set, draw cumulative bands; everything
        // else is drawn as stacked layers shifted in depth.
        if ((dataCombineMethod == 4) || ((dataCombineMethod == 1) && (dataSets.size() > 1)))
            layoutCumulativeArea();
        else
            layoutStackedArea();
    }

    /**
     * layerIndex picks the outer array of hexMaps and pointIndex the entry inside it; a negative
     * layerIndex merges that entry across every outer array. Returns null when an index is out of
     * range or the area is empty. For swapXY the pairs are swapped in place in the new array from
     * toVertices.
     */
    int[] getItemCoords(int layerIndex, int pointIndex)
    {
        int[] coor = null;
        if (layerIndex < 0)
        {
            // combine the maps of all data sets at the given index.
            HexMap map = new HexMap();

            for (int i = 0; i < ((hexMaps == null) ? 0 : hexMaps.length); ++i)
            {
                HexMap[] mapForLayer = hexMaps[i];
                if (mapForLayer != null)
                {
                    if (pointIndex < mapForLayer.length)
                        map.merge(mapForLayer[pointIndex]);
                }
            }

            coor = map.toVertices();
        }
        else
        {
            // non-overlapped indexes, just return the corresponding map.
            if (layerIndex >= ((hexMaps == null) ? 0 : hexMaps.length))
                return null;

            HexMap[] mapForLayer = hexMaps[layerIndex];
            if (mapForLayer == null)
                return null;

            if (pointIndex < mapForLayer.length)
                coor = mapForLayer[pointIndex].toVertices();
        }

        // For horizontal layout, need to swap x and y for the coordinates
        if (swapXY && (coor != null))
        {
            for (int j = 0; j < coor.length; j += 2)
            {
                int t = coor[j];
                coor[j] = coor[j + 1];
                coor[j + 1] = t;
            }
        }

        return coor;
    }

    // Draw the outline along the data points of an area
    private void drawOutline(LayerPainter painter, Vector points, int lineColor, int lineWidth)
    {
        // A segment leaving a gap point is skipped only when gapColor is Transparent; with any other
        // gap color the outline runs across the gap.
        painter.startPath();

        for (int i = 1; (points != null) && (i < points.size()); ++i)
        {
            Point p1 = (Point)points.elementAt(i - 1);
            if ((!p1.gap) || (gapColor != Chart.Transparent))
            {
                Point p2 = (Point)points.elementAt(i);

                painter.drawLine(p1.x, p1.y, p2.x, p2.y, lineColor, lineWidth);
            }
        }
    }

    // Draw the data labels 
    private void drawDataLabels(Vector points, Vector prevPoints, int layerIndex,
        double[] data, int baseY, boolean insideArea, int shadowX, int shadowY)
    {
        for (int i = 0; (points != null) && (i < points.size()); ++i)
        {
            Point topPoint = (Point)points.elementAt(i);

            double dataValue = data[topPoint.index];

            if (dataValue == Chart.NoValue)
                continue;

            TextLabel textObj = dataLabelAt(layerIndex, topPoint.index);
            if (textObj == null)
                continue;

            int x = topPoint.x;
            int topY = topPoint.y;

            // For labels inside the area, the height of the area at the point
            // is used as the label size. Points where the area is thinner
            // than minLabelSize get no label.
            int maxHeight = -1;
            int maxWidth = -1;
            if (insideArea)
            {
                // The label size is the band thickness: the distance to the point at the same
                // position in the previous series, or to baseY for the first series. topY 100 over
                // 130 gives 30, so a minLabelSize of 40 drops the label. The default of -1 drops
                // none.
                if ((prevPoints == null) || (prevPoints.size() <= i))
                    maxHeight = Math.abs(topY - baseY);
                else
                {
                    // length between the bottom points and the top points
                    maxHeight = Math.abs(topY - ((Point)prevPoints.elementAt(i)).y);
                }

                if (maxHeight < minLabelSize)
                    continue;

                // The label size is not passed on if minLabelSize is set.
                if (minLabelSize >= 0)
                    maxHeight = -1;
            }

            // Default alignment logic
            int alignment;
            if (swapXY)
            {
                // The XOR flips the chosen side when insideArea is true.
                alignment = (topY >= baseY ^ insideArea) ? Chart.Left : Chart.Right;
            }
            else
            {
                alignment = (topY <= baseY ^ insideArea) ? Chart.Bottom : Chart.Top;
            }

            // For center aligned labels inside the area, place them in the
            // middle of the top and bottom points.
            if (insideArea && (textObj.alignment == Chart.Center))
            {
                alignment = Chart.Center;

                // Use the midpoint between the top and bottom points
                if ((prevPoints == null) || (prevPoints.size() <= i))
                    topY = (topY + baseY) / 2;
                else
                    topY = (topY + ((Point)prevPoints.elementAt(i)).y) / 2;
            }

            // Override the default alignment for points near the left or
            // right edges to prevent the data labels from getting cut off.
            if (topPoint.x <= plotAreaStart)
            {
                // At or past a plot edge only the listed alignments are remapped; any other value
                // is kept.
                if (swapXY)
                {
                    switch (alignment)
                    {
                        case Chart.Left:
                            alignment = Chart.TopLeft;
                            break;
                        case Chart.Center:
                            alignment = Chart.Top;
                            break;
                        case Chart.Right:
                            alignment = Chart.TopRight;
                            break;
                    }
                }
                else
                {
                    switch (alignment)
                    {
                        case Chart.Bottom:
                            alignment = Chart.BottomLeft;
                            break;
                        case Chart.Center:
                            alignment = Chart.Left;
                            break;
                        case Chart.Top:
                            alignment = Chart.TopLeft;
                            break;
                    }
                }
            }

            if (topPoint.x >= (plotAreaStart + plotAreaLength))
            {
                if (swapXY)
                {
                    switch (alignment)
                    {
                    case Chart.Left:
                        alignment = Chart.BottomLeft;
                        break;
                    case Chart.Center:
                        alignment = Chart.Bottom;
                        break;
                    case Chart.Right:
                        alignment = Chart.BottomRight;
                        break;
                    }
                }
                else
                {
                    switch (alignment)
                    {
                        case Chart.Bottom:
                            alignment = Chart.BottomRight;
                            break;
                        case Chart.Center:
                            alignment = Chart.Right;
                            break;
                        case Chart.Top:
                            alignment = Chart.TopRight;
                            break;
                    }
                }
            }

            // Labels of points on the upper side of the base are moved by the shadow offset, in a
            // direction that depends on swapXY.
            if (!insideArea)
            {
                // indent the data labels at the upper area if there is
                // a shadow.
                if (swapXY && (topPoint.y >= baseY))
                {
                    x -= shadowX;
                    topY += shadowY;
                }
                else if (!swapXY && (topPoint.y <= baseY))
                {
                    x += shadowX;
                    topY -= shadowY;
                }
            }

            // Coordinates and the two label sizes are swapped last, after every offset was applied
            // in the unswapped frame.
            if (swapXY)
            {
                // for horizontal layout, need to swap x and y values
                int tempX = x;
                x = topY;
                topY = tempX;

                // for horizontal layout, need to swap the first and
                // second label sizes.
                int temp = maxHeight;
                maxHeight = maxWidth;
                maxWidth = temp;
            }

            drawSizedValueLabel(layerIndex, topPoint.index, dataValue, textObj,
                x, topY, alignment, maxHeight, maxWidth);
        }
    }

    //
    // Draws the data sets on top of each other, each data set shifted by
    // its share of the 3D depth.
    //
    private void layoutStackedArea()
    {
        // The depth offset of each data set
        int xOffset = depthX / dataSets.size();
        // Each data set gets an equal, truncated share of the depth: depthX 30 over 3 sets gives
        // 10, and depthX 10 over 3 gives 3.
        int yOffset = depthY / dataSets.size();
        int baseY = (int)baseCoor();
        // The painter gets the shares before they are negated for swapXY. Only the AreaPainter and
        // the point positions use the negated values.
        LayerPainter painter = createPainter(xOffset, yOffset);
        AreaPainter areaPainter = new AreaPainter();

        // Draw each layer
        Vector points = new Vector();  // used to hold the points in the data series
        if (swapXY)
        {
            xOffset = -xOffset;
            yOffset = -yOffset;
        }

        // Data sets are painted from last to first, so each lower index is drawn later, over the
        // higher ones. Set i is shifted by i shares of the depth.
        for (int i = dataSets.size() - 1; i >= 0; --i)
        {
            DataSet dataSet = getDataSet(i);
            int shiftX = xOffset * i;
            int shiftY = yOffset * i;
            int currentBaseY = baseY - shiftY;
            boolean isGap = false;

            points.clear();
            points.ensureCapacity((dataSet.data == null) ? 0 : dataSet.data.length);

            // Draw the area of the data set
            drawArea.mapColor(dataSet.fillColor, -65529);
            areaPainter.init(painter, xOffset, -yOffset, currentBaseY);

            HexMap[] mapForLayer = hexMaps[i];
            for (int j = 0; (dataSet.data != null) && (j < dataSet.data.length); ++j)
            {
                // With a reversed x axis the data is walked backward, but maps and labels still
                // use the real index effectiveJ.
                int effectiveJ = chart.xAxis().isReversed() ? dataSet.data.length - 1 - j : j;

                double dataValue = dataSet.data[effectiveJ];
                double xValue = xValueAt(effectiveJ);

                // NoValue in either x or the value marks a gap.
                if ((xValue != Chart.NoValue) && (dataValue != Chart.NoValue))
                {
                    int yCoor = getYCoor(dataValue, dataSet.yAxis) - shiftY;
                    int xCoor = getXCoor(xValue) + shiftX;

                    // add the point and get the shape of the segment for image map
                    int[] shape = areaPainter.addPointAndGetShape(xCoor, yCoor, isGap ? gapColor :
                        dataSet.fillColor, dataSet.edgeColor);

                    // The segment ending here is the first segment of this point and the second
                    // segment of the previous kept point.
                    if (shape != null)
                    {
                        // use the segment shape to update the active area
                        mapForLayer[effectiveJ].updateFirstSegment(shape);

                        if (points.size() > 0)
                        {
                            Point p = (Point)points.lastElement();
                            mapForLayer[p.index].updateSecondSegment(shape);
                        }
                    }

                    points.addElement(new Point(xCoor, yCoor, effectiveJ));

                    isGap = false;
                }
                else
                {
                    // Break the drawing at gap positions
                    if (points.size() > 0)
                    {
                        Point lastPoint = (Point)points.lastElement();
                        lastPoint.gap = true;
                    }

                    // When gapColor is Transparent the run ends at the gap and a new one starts.
                    // Otherwise the next segment bridges the gap and is filled with gapColor.
                    if (gapColor == Chart.Transparent)
                    {
                        // flush and reset the areadrawer if gap color is transparent
                        areaPainter.flushTo(dataSet.fillColor, dataSet.edgeColor);
                        areaPainter.reset();
                    }

                    isGap  = true;
                }
            }

            // Closes the last run, whose fill stays gapColor when the series ended in a gap.
            areaPainter.flushTo(isGap ? gapColor : dataSet.fillColor, dataSet.edgeColor);

            if (points.size() > 0)
            {
                drawOutline(painter, points, dataSet.edgeColor, dataSet.lineWidth);

                // Draw the data labels at the top of the area
                drawDataLabels(points, null, i, dataSet.data, currentBaseY, false, xOffset,
                    yOffset);
            }
        }
    }

    // Returns true if all layers have no data value at index i (ie. all
    // values are NoValue).
    private boolean isEmptyAt(int i)
    {
        // This is also true when no data set is long enough to reach index i.
        for (int j = 0; j < dataSets.size(); ++j)
        {
            DataSet dataSet = getDataSet(j);
            if ((dataSet.data != null) && (dataSet.data.length > i) && (dataSet.data[i] != Chart.NoValue))
                return false;
        }
        return true;
    }

    //
    // A cumulative area chart is an area chart where stacking is used to show
    // the cumulative value of the layers.
    //
    private void layoutCumulativeArea()
    {
        // Compute cumulative data and total
        double[] cumulativeData = new double[pointCount];
        // NoValue means nothing has been accumulated yet at that index.
        Arrays.fill(cumulativeData, Chart.NoValue);

        // Compute 100% values if percentage mode
        double[] percentageFactor = null;
        if (dataCombineMethod == 4)
        {
            percentageFactor = new double[pointCount];
            for (int i = 0; i < pointCount; ++i)
            {
                // The 100% value is the sum of the absolute values, as the bands stack absolute
                // values: 3 and -5 store 8, and the bands end at 37.5 and 100.
                percentageFactor[i] = getAbsSum(0, dataSets.size(), i);
            }
        }

        int xOffset = swapXY ? -depthX : depthX;
        int yOffset = swapXY ? -depthY : depthY;
        int baseY = (int)baseCoor();
        Axis yAxis = getDataSet(0).yAxis;

        // Compute the coordinates of the points on the chart
        Vector series = new Vector(dataSets.size());
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            Vector points = new Vector((dataSet.data == null) ? 0 : dataSet.data.length);
            series.addElement(points);

            for (int j = 0; (dataSet.data != null) && (j < dataSet.data.length); ++j)
            {
                int effectiveJ = chart.xAxis().isReversed() ? dataSet.data.length - 1 - j : j;

                double xValue = xValueAt(effectiveJ);
                double dataValue = dataSet.data[effectiveJ];

                // A position is a gap only when x is missing or every data set lacks a value
                // there. A value missing in just this set keeps the point on the running total, or
                // at baseY if nothing was accumulated yet.
                if ((xValue == Chart.NoValue) || ((dataValue == Chart.NoValue) &&
                    isEmptyAt(effectiveJ)))
                {
                    // Break the drawing at gap positions
                    if (points.size() > 0)
                    {
                        Point p = ((Point)points.lastElement());
                        p.gap = true;
                    }
                    continue;
                }

                // Accumulate the value
                if ((dataValue != Chart.NoValue) && (dataCombineMethod == 4))
                    dataValue = Math.abs(dataValue);

                if (cumulativeData[effectiveJ] == Chart.NoValue)
                    cumulativeData[effectiveJ] = dataValue;
                else if (dataValue != Chart.NoValue)
                    cumulativeData[effectiveJ] += dataValue;

                // Compute percentage value
                double displayValue = cumulativeData[effectiveJ];
                if ((displayValue != Chart.NoValue) && (dataCombineMethod == 4))
                {
                    // A zero factor, as when every value is 0, shows 100.
                    if (percentageFactor[effectiveJ] == 0)
                        displayValue = 100.0;
                    else
                        displayValue = displayValue / percentageFactor[effectiveJ] * 100.0;
                }

                // Calculate the point coordinates
                int xCoor = getXCoor(xValue);
                int yCoor = (displayValue == Chart.NoValue) ? baseY : getYCoor(displayValue,
                    yAxis);

                points.addElement(new Point(xCoor, yCoor, effectiveJ));
            }
        }

        // Draw each layer
        LayerPainter painter = createPainter(depthX, depthY);
        AreaPainter areaPainter = new AreaPainter();

        // Shadows get their own first pass so every face drawn later covers them. Only set 0 has a
        // base line to clip against.
        if ((depthX != 0) || (depthY != 0))
        {
            // Draw the areas with shadow
            for (int i = 0; i < dataSets.size(); ++i)
            {
                DataSet dataSet = getDataSet(i);

                drawArea.mapColor(dataSet.fillColor, -65529);

                boolean isGap = false;

                areaPainter.init(painter, xOffset, -yOffset, (i == 0) ? baseY :
                    -2147483647);

                Vector points = (Vector)series.elementAt(i);
                for (int j = 0; j < points.size(); ++j)
                {
                    Point p = (Point)points.elementAt(j);

                    if (isGap && (gapColor == Chart.Transparent))
                    {
                        // The segment closes down to the previous series' point one position back,
                        // which relies on the series lists lining up position by position.
                        areaPainter.closeSegment((i == 0) ? baseY : ((Point)((
                            Vector)series.elementAt(i - 1)).elementAt(j - 1)).y,
                            dataSet.fillColor, dataSet.edgeColor);
                        areaPainter.reset();
                    }

                    areaPainter.addSegment(p.x, p.y, isGap ? gapColor : dataSet.fillColor,
                        dataSet.edgeColor);

                    isGap = p.gap;
                }

                areaPainter.closeSegment((i == 0) ? baseY : ((Point)((Vector)series.elementAt(
                    i - 1)).lastElement()).y, isGap ? gapColor : dataSet.fillColor, dataSet.edgeColor);
            }
        }

        // Draw the areas
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);

            drawArea.mapColor(dataSet.fillColor, -65529);

            boolean isGap = false;

            areaPainter.init(painter, xOffset, -yOffset, baseY);

            Vector points = (Vector)series.elementAt(i);
            Vector prevPoints = (i == 0) ? null : (Vector)series.elementAt(i - 1);

            HexMap[] mapForLayer = hexMaps[i];
            for (int j = 0; j < points.size(); ++j)
            {
                Point p = (Point)points.elementAt(j);

                // Each band is filled down to the previous series at the same position, or to
                // baseY for the first series.
                int prevY = (prevPoints == null) ? baseY : ((Point)prevPoints.elementAt(
                    j)).y;

                if (isGap && (gapColor == Chart.Transparent))
                {
                    // reset the areadrawer if gap color is transparent
                    areaPainter.reset();
                    areaPainter.drawEdges(isGap ? gapColor : dataSet.fillColor, dataSet.edgeColor);
                }

                // add the point and get the shape of the segment
                // for image map generation purpose.
                int[] shape = areaPainter.addAndClose(p.x, p.y, prevY, isGap ? gapColor : dataSet.fillColor, dataSet.edgeColor);

                if (shape != null)
                {
                    // use the segment shape to update the area
                    mapForLayer[p.index].updateFirstSegment(shape);

                    if (j > 0)
                    {
                        Point prevP = (Point)points.elementAt(j - 1);
                        mapForLayer[prevP.index].updateSecondSegment(shape);
                    }
                }

                isGap = p.gap;
            }

            areaPainter.drawEdges(isGap ? gapColor : dataSet.fillColor, dataSet.edgeColor);
        }

        // Outlines come after all faces so no later band covers them, and labels come after all
        // outlines.
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            Vector points = (Vector)series.elementAt(i);

            drawArea.mapColor(dataSet.fillColor, -65529);

            drawOutline(painter, points, dataSet.edgeColor, dataSet.lineWidth);
        }

        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            Vector points = (Vector)series.elementAt(i);

            drawArea.mapColor(dataSet.fillColor, -65529);

            drawDataLabels(points, i > 0 ? (Vector)series.elementAt(i - 1) : null,
                i, dataSet.data, baseY, true, depthX, depthY);
        }

        // Draw the labels for the cumulative totals at the top of the stack
        drawArea.mapColor(getDataSet(dataSets.size() - 1).fillColor, -65529);

        // Totals are placed at the positions of the last series and use layerIndex -1.
        drawDataLabels((Vector)series.lastElement(), null, -1, cumulativeData, baseY,
            false, depthX, depthY);
    }
}
