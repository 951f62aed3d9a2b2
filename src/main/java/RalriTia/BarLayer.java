/*
 * Lays out and draws a bar chart layer. drawLayer splits the x span into one slot per point and
 * divides each slot among data sets or data groups. Each bar then goes to a stacking,
 * percent-stacking or overlaid routine, which turns values into pixel positions and passes them in
 * order through createGroupBar to an HBar or VBar, chosen by swapXY. The bar records its segments,
 * draws them in depth order when finished, adds an optional 3-D polygon or ellipse cap, and
 * supplies label anchors. Shapes are looked up per point from barShapes with fallbacks, and each
 * drawn segment's rectangle is kept in squareMaps for getItemCoords.
 */
package RalriTia;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the bar layout settings and the rectangles from the last drawLayer pass; the nested Bar
 * classes draw one bar at a time.
 */
public class BarLayer extends Layer
{
    /**
     * Fraction of each point's slot left empty. Chart.NoValue means fixedWidth is used instead,
     * and a negative value widens slots beyond their share of the span.
     */
    private double barGap;
    /**
     * Slot width in pixels, used only while barGap is NoValue.
     */
    private int fixedWidth;
    /**
     * Sub-bar width taken as it is when overlapRatio is NoValue; setBarWidth clears overlapRatio
     * only when this is positive.
     */
    private int maxWidth;
    /**
     * Gap between the sub-bars of one slot, as a multiple of a sub-bar's width. A negative value
     * makes them overlap, and NoValue means maxWidth is used.
     */
    private double overlapRatio;
    /**
     * Together with a negative overlapRatio, this reverses the draw order of per-data-set bars in
     * drawLayer; isOverlapOff reports its inverse.
     */
    private boolean overlapFlag;
    /**
     * Segments shorter than this many pixels get no label; the default -1 labels every segment and
     * limits each label to its segment's length.
     */
    private int minLabelSize;
    /**
     * Rectangles indexed by [data set][point], rebuilt by each drawLayer that has points and read
     * by getItemCoords; entries for bars not drawn stay all zero.
     */
    private SquareAreaMap[][] squareMaps;
    /**
     * -1 means unset; addLegendKey takes a missing side from the other side or from the legend's
     * key size.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * Shape outlines keyed by shapeKey(data set or group, point), where -1 stands for any; it
     * stays null until the first non-null setBarShape.
     */
    Hashtable barShapes;

    BarLayer()
    {
        // By default a quarter of each slot is left as gap, and sub-bars are spaced apart by 0.2
        // of their width.
        barGap = 0.25;
        fixedWidth = 0;
        maxWidth = 0;
        overlapRatio = 0.2;
        overlapFlag = true;
        minLabelSize = -1;
        squareMaps = null;
        iconHeight = -1;
        iconWidth = -1;
        barShapes = null;
        // -2 marks the border colour as unset; prepare copies it into the data sets and only then
        // replaces it.
        borderColor = -2;
    }

    public DataSet addDataSet(double data[], int color, String name) throws
            CloneNotSupportedException
    {
        DataSet dataset = super.addDataSet(data, color, name);
        // -2 marks the edge colour as unset so that prepare can fill it from the layer's border
        // colour.
        dataset.edgeColor = -2;
        return dataset;
    }

    public void setBarGap(double gap)
    {
        // NoValue keeps the current overlap ratio.
        setBarGap(gap, Chart.NoValue);
    }

    public void setBarGap(double gap, double overlap)
    {
        barGap = gap;
        // NoValue leaves the overlap ratio unchanged.
        if(Chart.NoValue != overlap)
        {
            overlapRatio = overlap;
        }
    }

    public void setBarWidth(int width)
    {
        setBarWidth(width, -1);
    }

    public void setBarWidth(int width, int maxWidth)
    {
        // Setting barGap to NoValue makes drawLayer use this width as the slot width instead of
        // deriving one from the axis span.
        fixedWidth = width;
        barGap = Chart.NoValue;
        this.maxWidth = maxWidth;

        if(this.maxWidth > 0)
        {
            // A positive maxWidth is used directly as the sub-bar width, so the ratio is switched
            // off.
            overlapRatio = Chart.NoValue;
        }
    }

    public void setOverlapRatio(double overlapRatio)
    {
        setOverlapRatio(overlapRatio, true);
    }

    public void setOverlapRatio(double overlapRatio, boolean overlapFlag)
    {
        // The ratio is stored negated. In drawLayer a negative ratio shrinks the divisor, so
        // sub-bars widen and spacing goes negative, and the bars overlap. setBarGap stores its
        // ratio as given, which spaces bars apart.
        this.overlapRatio = -overlapRatio;
        // This flag is consulted in drawLayer only when the stored ratio is negative.
        this.overlapFlag = overlapFlag;
    }

    public void setMinLabelSize(int size)
    {
        minLabelSize = size;
    }

    // Packs the data set index and the point index into one lookup key
    private int shapeKey(int dataSet, int point)
    {
        // The point takes the low 20 bits and the data set the bits above. A point of -1 fills its
        // 20 bits with ones, so -1 in either field still gives a distinct key. Examples: (2, 5)
        // gives 2097157, (-1, 5) gives -1048571, and (-1, -1) gives -1.
        return dataSet << 20 | point & 1048575;
    }

    public void setBarShape(int shape)
    {
        setBarShape(shape, -1, -1);
    }

    public void setBarShape(int shape, int dataSet)
    {
        setBarShape(shape, dataSet, -1);
    }

    public void setBarShape(int shape, int dataSet, int point)
    {
        // Converts a built-in shape number with Chart.shapeArray and stores the outline it
        // returns.
        setBarShape2(Chart.shapeArray(shape), dataSet, point);
    }

    public void setBarShape2(int shape[])
    {
        setBarShape(shape, -1, -1);
    }

    public void setBarShape2(int shape[], int dataSet)
    {
        setBarShape(shape, dataSet, -1);
    }

    public void setBarShape2(int shape[], int dataSet, int point)
    {
        // Delegates to the array form of setBarShape with the same arguments.
        setBarShape(shape, dataSet, point);
    }

    public void setBarShape(int shape[])
    {
        setBarShape(shape, -1, -1);
    }

    public void setBarShape(int shape[], int dataSet)
    {
        setBarShape(shape, dataSet, -1);
    }

    public void setBarShape(int shape[], int dataSet, int point)
    {
        // A dataSet or point of -1 stores the shape as the fallback for every data set or every
        // point.
        Integer key = new Integer(shapeKey(dataSet, point));

        // A null shape deletes the entry for this exact key, so getShape falls back to the less
        // specific entries.
        if(shape == null)
        {
            if(barShapes != null)
            {
                barShapes.remove(key);
            }
        }
        else
        {
            if(barShapes == null)
            {
                // Created only when needed, so a layer without shapes keeps barShapes null, which
                // getShape and prepare treat as having no custom shapes.
                barShapes = new Hashtable();
            }
            barShapes.put(key, shape);
        }
    }

    private int[] getShape(int dataSetIndex, int point)
    {
        // In mode 3 shapes are keyed by data set index; in every other mode they are keyed by the
        // data set's group index.
        int group = dataCombineMethod == 3 ? dataSetIndex : getDataSet(dataSetIndex).groupIndex;
        if(barShapes == null)
        {
            return BarLayer.DEFAULT_POINTS;
        }
        // Lookup runs from most to least specific: this group at this point, any group at this
        // point, this group at any point, the layer-wide shape, and finally DEFAULT_POINTS.
        int shape[] = (int[])barShapes.get(new Integer(shapeKey(group, point)));
        if(shape == null)
        {
            shape = (int[])barShapes.get(new Integer(shapeKey(-1, point)));
        }
        if(shape == null)
        {
            shape = (int[])barShapes.get(new Integer(shapeKey(group, -1)));
        }
        if(shape == null)
        {
            shape = (int[])barShapes.get(new Integer(shapeKey(-1, -1)));
        }
        if(shape == null)
        {
            shape = BarLayer.DEFAULT_POINTS;
        }
        return shape;
    }

    public void setIconSize(int width)
    {
        setIconSize(width, -1);
    }

    public void setIconSize(int width, int height)
    {
        // A non-positive height makes addLegendKey reuse the width, and a non-positive width
        // reuses the height.
        iconWidth = width;
        iconHeight = height;
    }

    boolean isOverlapOff()
    {
        return !overlapFlag;
    }

    void prepare()
    {
        // Each unset edge colour first takes the layer's border colour. If that is also unset and
        // no custom shapes exist, the edge becomes -1. With custom shapes it stays -2, so the Bar
        // classes derive the edge from a darkened fill.
        for(int i = 0; i < dataSets.size(); i++)
        {
            DataSet dataset = getDataSet(i);
            if(dataset.edgeColor == -2)
            {
                dataset.edgeColor = borderColor;
            }
            if(dataset.edgeColor == -2 && (barShapes == null || barShapes.size() == 0))
            {
                dataset.edgeColor = -1;
            }
        }

        // This replacement comes after the loop, so data sets copy the unset -2 rather than this
        // default.
        if(borderColor == -2)
        {
            borderColor = -65535;
        }

        super.prepare();
    }

    void addLegendKey(int index)
    {
        LegendBox legend = chart.getLegend();
        DataSet dataset = getDataSet(index);
        // Without an icon size, or with no 3-D depth, the key is a plain colour swatch.
        if(iconHeight == 0 || iconWidth == 0 || depthX == 0 && depthY == 0)
        {
            legend.addKey(legendText(index), new LayerLegend(this, index), dataset.fillColor);
            return;
        }
        // Each side falls back to the other; for example, iconWidth 12 with iconHeight -1 gives a
        // 12 by 12 icon.
        int height = iconHeight <= 0 ? iconWidth : iconHeight;
        int width = iconWidth <= 0 ? iconHeight : iconWidth;
        // When both sides are unset, the legend's key size is used, or 10 pixels when that is not
        // positive.
        if(width <= 0)
        {
            width = legend.keyWidth();
            if(width <= 0)
            {
                width = 10;
            }
            height = legend.keyHeight();
            if(height <= 0)
            {
                height = 10;
            }
            if(barShapes != null && barShapes.size() > 0)
            {
                // With custom shapes the icon becomes a square one pixel larger than the smaller
                // side, so a 10 by 8 key gives 9 by 9.
                width = height = Math.min(width, height) + 1;
            }
        }
        int point;
        // Finds the first point that has a value, stopping at the last index, so the icon takes
        // the shape of the first visible bar.
        for(point = 0; dataset.data != null && point + 1 < dataset.data.length && dataset.data[point] == Chart.NoValue; point++) { }
        int shape[] = getShape(index, point);
        int color = dataset.fillColor;
        drawArea.mapColor(dataset.fillColor, -65529);
        // An unset edge becomes the fill at 0.75 brightness, and an edge that resolves to
        // transparent falls back to the fill colour.
        int edgeColor = drawArea.getARGBColor(dataset.edgeColor != -2 ? dataset.edgeColor : drawArea.adjustBrightness(color, 0.75D));
        if(edgeColor == Chart.Transparent)
        {
            edgeColor = color;
        }
        BarIcon icon = new BarIcon(shape, height, width, color, edgeColor);
        legend.addIconKey(legendText(index), new LayerLegend(this, index), dataset.fillColor, 0, icon);
    }

    void drawLayer()
    {
        // Without points nothing is laid out, and squareMaps keeps its previous contents.
        if(pointCount <= 0)
        {
            return;
        }
        // One map per data set and point, each starting empty, so points that draw no bar report
        // all-zero coordinates.
        squareMaps = new SquareAreaMap[dataSets.size()][];
        for(int i = 0; i < dataSets.size(); i++)
        {
            DataSet dataset = getDataSet(i);
            SquareAreaMap maps[] = new SquareAreaMap[dataset.data == null ? 0 : dataset.data.length];
            squareMaps[i] = maps;
            for(int j = 0; j < maps.length; j++)
            {
                maps[j] = new SquareAreaMap();
            }
        }

        int slotWidth = fixedWidth;
        boolean fillSlot = false;
        // NoValue marks the gap as unset by setBarWidth, and fixedWidth is then used as it is.
        if(Chart.NoValue != barGap)
        {
            // Pixel span from half a unit before the first x to half a unit after the last. For
            // example, 400 pixels over 4 points with barGap 0.25 gives slots of 400 × 0.75 / 4 =
            // 75.
            int span = Math.abs(getXCoor(maxX() + 0.5D) - getXCoor(minX() - 0.5D));
            slotWidth = Math.max(1, (int)(span * (1.0D - barGap) / pointCount));
            // A slightly negative gap that truncates to exactly the even share switches to
            // fillSlot, which stretches each bar to the midpoints with its neighbours. For
            // example, 400 × 1.005 / 4 = 100.5 truncates to 100, which equals 400 / 4.
            if(barGap < 0.0D && slotWidth == span / pointCount)
            {
                fillSlot = true;
                slotWidth = Math.max(1, Math.round(span / pointCount));
            }
        }
        if(slotWidth <= 0)
        {
            slotWidth = 1;
        }
        // Bars per slot: one per data set in mode 3, otherwise one per group.
        int count = dataCombineMethod == 3 ? dataSets.size() : dataGroups.size();
        int subWidth = maxWidth;
        boolean splitEvenly = fillSlot;
        if(Chart.NoValue != overlapRatio)
        {
            // Sized so that count sub-bars plus count−1 gaps of overlapRatio times a sub-bar fill
            // the slot, e.g. 75 / (3 + 0.2 × 2) = 22.06, truncated to 22.
            subWidth = Math.max(1, (int)(slotWidth / (count + overlapRatio * (count - 1))));
            // A small negative ratio that truncates to the even share makes the sub-bars tile the
            // slot exactly instead of overlapping.
            if(overlapRatio < 0.0D && subWidth == slotWidth / count)
            {
                splitEvenly = true;
            }
        }
        int spacing = 0;
        if(count > 0)
        {
            // Leftover pixels are shared among the gaps. With the numbers above this gives (75 −
            // 66) / 2 = 4, and ratio −0.2 gives (75 − 3 × 28) / 2 = −4, so neighbours overlap.
            // With a count of 1 the only sub-bar has index 0, so the spacing is multiplied by
            // zero.
            spacing = (int)(((double)slotWidth - subWidth * count) / (count - 1));
        }
        for(int n = 0; n < pointCount; n++)
        {
            // On a reversed x axis the points are visited starting from the last one.
            int point = chart.xAxis().isReversed() ? pointCount - n - 1 : n;
            double xValue = xValueAt(point);
            if(xValue == Chart.NoValue)
            {
                continue;
            }
            int xCoor = getXCoor(xValue);
            // Slot centred on the point's pixel; x 200 with a 75-pixel slot gives 163 to 237.
            int left = xCoor - slotWidth / 2;
            int right = left + slotWidth - 1;
            // In fillSlot mode the slot's edges move to the midpoints with the previous and next
            // points.
            if(fillSlot)
            {
                if(swapXY)
                {
                    int temp = left;
                    left = right;
                    right = temp;
                }

                // Previous point along the axis direction; mirrored, computed below, is the next
                // one.
                int neighbour = chart.xAxis().isReversed() ? point + 1 : point - 1;

                // At the end of the series, an edge closer than a fifth of a slot to the plot area
                // boundary snaps onto it, e.g. closer than 15 pixels for a 75-pixel slot. With
                // swapped axes the far end of the plot area is used for left.
                if(ChartUtil.inRange(0, neighbour, pointCount - 1))
                {
                    double neighbourX = xValueAt(neighbour);
                    if(neighbourX != Chart.NoValue)
                    {
                        left = (xCoor + getXCoor(neighbourX)) / 2;
                    }
                }
                else if(swapXY)
                {
                    if(plotAreaStart + plotAreaLength - left < slotWidth / 5)
                    {
                        left = plotAreaStart + plotAreaLength;
                    }
                }
                else if(left - plotAreaStart < slotWidth / 5)
                {
                    left = plotAreaStart;
                }

                // Neighbour on the opposite side
                int mirrored = point * 2 - neighbour;

                if(ChartUtil.inRange(0, mirrored, pointCount - 1))
                {
                    double neighbourX = xValueAt(mirrored);
                    if(neighbourX != Chart.NoValue)
                    {
                        right = (xCoor + getXCoor(neighbourX)) / 2;
                    }
                }
                else if(swapXY)
                {
                    if(right - plotAreaStart < slotWidth / 5)
                    {
                        right = plotAreaStart;
                    }
                }
                else if(plotAreaStart + plotAreaLength - right < slotWidth / 5)
                {
                    right = plotAreaStart + plotAreaLength;
                }
                // Midpoints or snapping can leave the ends swapped, so they are put back in order
                // before the width is taken.
                if(right < left)
                {
                    int temp = left;
                    left = right;
                    right = temp;
                }
            }
            int barWidth = right - left + 1;
            if(dataCombineMethod == 3)
            {
                for(int k = 0; k < dataSets.size(); k++)
                {
                    // Position for draw step k. It is reversed when exactly one of swapXY and
                    // (overlapFlag with a negative ratio) holds, so 3 data sets draw positions 2,
                    // 1, 0 and the lowest position is painted last.
                    int index = swapXY ^ (overlapFlag && overlapRatio < 0.0D) ? (dataSets.size() - k) - 1 : k;
                    int offset = left + index * (subWidth + spacing);
                    int width = subWidth;
                    if(splitEvenly)
                    {
                        // Even split in which the last bar takes the remainder: barWidth 100 with
                        // 3 data sets gives offsets 0, 33 and 66 and widths 33, 33 and 34.
                        offset = left + (barWidth * index) / dataSets.size();
                        if(index + 1 < dataSets.size())
                        {
                            width = left + (barWidth * (index + 1)) / dataSets.size() - offset;
                        }
                        else
                        {
                            width = left + barWidth - offset;
                        }
                    }
                    // Each data set on its own forms a one-segment stack.
                    drawStacked(index, index + 1, point, offset, width);
                }
                continue;
            }
            for(int k = 0; k < dataGroups.size(); k++)
            {
                // Swapped axes draw the groups in reverse order, while the position still comes
                // from the group index.
                int group = swapXY ? (dataGroups.size() - k) - 1 : k;
                int first;
                // first and last bound the first run of consecutive data sets in this group; data
                // sets of the group outside that run are not drawn here.
                for(first = 0; first < dataSets.size(); first++)
                {
                    if(getDataSet(first).groupIndex == group)
                    {
                        break;
                    }
                }

                int last;
                for(last = first; last < dataSets.size(); last++)
                {
                    if(getDataSet(last).groupIndex != group)
                    {
                        break;
                    }
                }

                // A group without data sets draws nothing.
                if(first >= last)
                {
                    continue;
                }
                int offset = left + group * (subWidth + spacing);
                int width = subWidth;
                if(splitEvenly)
                {
                    offset = left + (barWidth * group) / dataGroups.size();
                    if(group + 1 < dataGroups.size())
                    {
                        width = left + (barWidth * (group + 1)) / dataGroups.size() - offset;
                    }
                    else
                    {
                        width = left + barWidth - offset;
                    }
                }
                // Mode 1 stacks values, mode 4 stacks percentages, and any other mode overlays
                // each value from the base.
                switch(dataCombineMethod)
                {
                    case 1:
                        drawStacked(first, last, point, offset, width);
                        break;

                    case 4:
                        drawPercentStacked(first, last, point, offset, width);
                        break;

                    default:
                        drawExtremes(first, last, point, offset, width);
                        break;
                }
            }

        }
    }

    /**
     * A negative index returns the union of all data sets' rectangles at this point, which is all
     * zeros before drawLayer. An index out of range, or a call before layout with an index of 0
     * or more, gives null.
     */
    int[] getItemCoords(int dataSetIndex, int point)
    {
        if(dataSetIndex < 0)
        {
            SquareAreaMap union = new SquareAreaMap();
            for(int k = 0; k < (squareMaps == null ? 0 : squareMaps.length); k++)
            {
                SquareAreaMap maps[] = squareMaps[k];
                if(maps != null && point < maps.length)
                {
                    // Empty maps leave the union unchanged, so undrawn data sets do not pull it
                    // toward the origin.
                    union.merge(maps[point]);
                }
            }

            return union.toArray();
        }
        if(dataSetIndex >= (squareMaps == null ? 0 : squareMaps.length))
        {
            return null;
        }
        SquareAreaMap maps[] = squareMaps[dataSetIndex];
        if(maps != null && point < maps.length)
        {
            return maps[point].toArray();
        }
        return null;
    }

    private Bar createBar(int start, int end, int shape[])
    {
        // start and end span the bar's thickness along the category axis. A bar lying wholly
        // outside the plot area on one side gives null, and callers skip it. Otherwise both ends
        // are clamped, so a plot area of 50..450 turns 30..80 into 50..80.
        if(start < plotAreaStart && end < plotAreaStart || start > plotAreaStart + plotAreaLength && end > plotAreaStart + plotAreaLength)
        {
            return null;
        }
        int from = ChartUtil.clamp(plotAreaStart, start, plotAreaStart + plotAreaLength);
        int to = ChartUtil.clamp(plotAreaStart, end, plotAreaStart + plotAreaLength);
        double base = baseCoor();
        boolean baseAbove = isBaseAbove();
        // Horizontal bars receive the layer's depths in swapped order, so inside HBar depthX holds
        // the layer's depthY and the other way round.
        if(swapXY)
        {
            return new HBar(drawArea, shape, from, to, base, baseAbove, depthY, depthX, raisedEffect);
        }
        return new VBar(drawArea, shape, from, to, base, baseAbove, depthX, depthY, raisedEffect);
    }

    private void drawLabel(int dataSetIndex, int point, double value, TextPos labelPos)
    {
        drawValueLabel(dataSetIndex, point, value, dataLabelAt(dataSetIndex, point), labelPos.x, labelPos.y, labelPos.align);
    }

    /**
     * All segments are mapped before finish draws the bar, and labels come after finish so they
     * paint over it. Each position is written into squareMaps, so drawLayer must have allocated
     * it first.
     */
    private Bar createGroupBar(int dataSetIndex, int point, int offset, int width, Vector positions)
    {
        // The shape comes from the group's first data set at this point.
        Bar bar = createBar(offset, offset + width - 1, getShape(dataSetIndex, point));
        if(bar == null)
        {
            return null;
        }
        for(int k = 0; k < positions.size(); k++)
        {
            BarPosition position = (BarPosition)positions.elementAt(k);
            DataSet dataset = getDataSet(position.index);
            drawArea.mapColor(dataset.fillColor, -65529);
            // Segments are recorded in the order of positions set by each caller: stacking order,
            // or ascending absolute value in drawExtremes.
            squareMaps[position.index][point] = bar.mapSegment(position.pos, dataset.fillColor, dataset.edgeColor);
        }

        DataSet firstDataSet = getDataSet(dataSetIndex);
        drawArea.mapColor(firstDataSet.fillColor, -65529);
        // Draws all recorded segments and the end cap in one pass.
        bar.finish();
        double base = baseCoor();
        // The end of the last segment on each side of the base (0 the low side), as positions
        // on the two sides stack separately
        int previous[] = {(int)Math.round(base), (int)Math.round(base)};
        for(int k = 0; k < positions.size(); k++)
        {
            BarPosition position = (BarPosition)positions.elementAt(k);
            DataSet dataset = getDataSet(position.index);
            // Pixel positions at or below the base pixel count as the low side.
            int side = position.pos <= base ? 0 : 1;
            drawArea.mapColor(dataset.fillColor, -65529);
            TextLabel label = dataLabelAt(position.index, point);
            if(label != null)
            {
                // This is the segment's pixel length from the previous position, which starts at
                // the base. Labels on segments shorter than minLabelSize are skipped. When
                // minLabelSize is 0 or more, a label that is drawn gets no size limit. The default
                // -1 passes every segment and limits each label to its segment length, which bounds
                // its height, or its width with swapXY.
                int maxHeight = Math.abs((int)position.pos - previous[side]);
                int maxWidth = -1;
                if(maxHeight >= minLabelSize)
                {
                    if(minLabelSize >= 0)
                    {
                        maxHeight = -1;
                    }
                    if(swapXY)
                    {
                        int temp = maxHeight;
                        maxHeight = maxWidth;
                        maxWidth = temp;
                    }
                    // Centre-aligned labels sit in the middle of their own segment instead of
                    // at the bar's label position.
                    if(label.alignment == Chart.Center)
                    {
                        int x = offset + width / 2;
                        int y = ((int)position.pos + previous[side]) / 2;
                        if(swapXY)
                        {
                            int temp = x;
                            x = y;
                            y = temp;
                        }
                        drawSizedValueLabel(position.index, point, position.value, label, x, y, Chart.Center, maxHeight, maxWidth);
                    }
                    else
                    {
                        TextPos labelPos = bar.barLabelPos(position.pos);
                        drawSizedValueLabel(position.index, point, position.value, label, labelPos.x, labelPos.y, labelPos.align, maxHeight, maxWidth);
                    }
                }
            }
            // This is updated even when no label is drawn, so the next segment's length is
            // measured from this one.
            previous[side] = (int)position.pos;
        }

        return bar;
    }

    /**
     * Positive and negative values stack separately from the base, so negatives grow the other
     * way. Example: 3, -2 and 4 end at 3, -2 and 7. NoValue entries are skipped.
     */
    private void drawStacked(int first, int last, int point, int offset, int width)
    {
        Vector vector = new Vector();
        // Every segment of the stack uses the first data set's y axis.
        DataSet dataset = getDataSet(first);

        double positiveSum = 0.0D;
        double negativeSum = 0.0D;
        for(int i = first; i < last; i++)
        {
            double value = valueAt(i, point);
            if(value != Chart.NoValue)
            {
                if(value < 0.0D)
                {
                    negativeSum += value;
                    // Each segment ends at the running sum on its own side of zero.
                    vector.add(new BarPosition(value, valueToCoor(negativeSum, dataset.yAxis), i));
                }
                else
                {
                    positiveSum += value;
                    vector.add(new BarPosition(value, valueToCoor(positiveSum, dataset.yAxis), i));
                }
            }
        }

        // A point where every value is NoValue draws nothing.
        if(vector.size() <= 0)
        {
            return;
        }
        Bar bar = createGroupBar(first, point, offset, width, vector);
        if(bar == null)
        {
            return;
        }
        drawArea.mapColor(dataset.fillColor, -65529);
        // The positive total is also labelled when there are no negative values, so an all-zero
        // stack still gets a label. The label index -groupIndex-2 gives −2 for group 0 and −3 for
        // group 1.
        if(positiveSum > 0.0D || negativeSum == 0.0D)
        {
            drawLabel(-getDataSet(first).groupIndex - 2, point, positiveSum, bar.labelPos(valueToCoor(positiveSum, dataset.yAxis)));
        }
        // Values 3, -2 and 4 give two total labels: 7 at the positive end and -2 at the negative
        // end.
        if(negativeSum < 0.0D)
        {
            drawLabel(-getDataSet(first).groupIndex - 2, point, negativeSum, bar.labelPos(valueToCoor(negativeSum, dataset.yAxis)));
        }
    }

    /**
     * Values stack as cumulative shares of the total by absolute value. Example: 20, 30 and 50 end
     * at 20%, 50% and 100%, and 40, -10 and 20 at 57%, 71% and 100%. A zero total puts every
     * segment at 100; sum then stays 0, so the total label shows 0.
     */
    private void drawPercentStacked(int first, int last, int point, int offset, int width)
    {
        Vector vector = new Vector();
        DataSet dataset = getDataSet(first);
        // sum adds absolute values, so negative values stack in the same direction as positive
        // ones.
        double total = getAbsSum(first, last, point);
        double sum = 0.0D;
        for(int i = first; i < last; i++)
        {
            double value = valueAt(i, point);
            if(value != Chart.NoValue)
            {
                double percent;
                if(total == 0.0D)
                {
                    percent = 100D;
                }
                else
                {
                    percent = (sum += Math.abs(value)) / total * 100D;
                }
                vector.add(new BarPosition(value, valueToCoor(percent, dataset.yAxis), i));
            }
        }

        if(vector.size() <= 0)
        {
            return;
        }
        Bar bar = createGroupBar(first, point, offset, width, vector);
        if(bar == null)
        {
            return;
        }
        drawArea.mapColor(dataset.fillColor, -65529);
        // The total label sits at the 100% position and shows the summed absolute values, e.g. 70
        // for 40, -10 and 20.
        drawLabel(-getDataSet(first).groupIndex - 2, point, sum, bar.labelPos(valueToCoor(100D, dataset.yAxis)));
    }

    private void drawExtremes(int first, int last, int point, int offset, int width)
    {
        Vector vector = new Vector();
        // Both extremes start at 0, so maxIndex is set only by values of 0 or more and minIndex
        // only by negative values. Ties for the maximum go to the later data set.
        double minValue = 0.0D;
        double maxValue = 0.0D;
        int minIndex = -1;
        int maxIndex = -1;
        for(int i = first; i < last; i++)
        {
            double value = valueAt(i, point);
            if(value == Chart.NoValue)
            {
                continue;
            }
            if(value >= maxValue)
            {
                maxValue = value;
                maxIndex = i;
            }
            if(value < minValue)
            {
                minValue = value;
                minIndex = i;
            }
            // Each value keeps its own data set's y axis and is not accumulated.
            vector.add(new BarPosition(value, valueToCoor(value, getDataSet(i).yAxis), i));
        }

        if(vector.size() <= 0)
        {
            return;
        }
        // Sorting by ascending absolute value lets each bar extend the previous one on its side.
        // Values 5, 2 and -3 become 2, -3, 5, drawn from the base to 2, from the base to -3, and
        // from 2 to 5.
        Collections.sort(vector);
        Bar bar = createGroupBar(first, point, offset, width, vector);
        if(bar == null)
        {
            return;
        }
        // Labels the largest non-negative value and the most negative value, each positioned on
        // its own data set's axis.
        if(maxIndex >= 0)
        {
            drawArea.mapColor(getDataSet(maxIndex).fillColor, -65529);
            drawLabel(-getDataSet(first).groupIndex - 2, point, maxValue, bar.labelPos(valueToCoor(maxValue, getDataSet(maxIndex).yAxis)));
        }
        if(minIndex >= 0)
        {
            drawArea.mapColor(getDataSet(minIndex).fillColor, -65529);
            drawLabel(-getDataSet(first).groupIndex - 2, point, minValue, bar.labelPos(valueToCoor(minValue, getDataSet(minIndex).yAxis)));
        }
    }
    /**
     * Table handed to drawArea.shadedColor for the shaded flat and cylinder fills.
     */
    private static final int SHADING[] = {
        0, 768, 101, 4096, 128, 5120, 149, 4096, 256, 768
    };
    /**
     * Rectangle outline as x,y pairs in thousandths. In VBar, x from -500 to 500 spans the bar's
     * width and y from 0 to 1000 its depth; HBar uses x for depth and y across the bar.
     */
    private static final int DEFAULT_POINTS[] = {
        -500, 0, 500, 0, 500, 1000, -500, 1000
    };

    /**
     * Returns the shared array itself, so writing to it would change every later shaded fill.
     */
    static int[] shading()
    {
        return BarLayer.SHADING;
    }



    /**
     * One recorded stretch of a bar between two pixel positions on the value axis, kept until
     * finish draws them all in order.
     */
    private static class BarSegment implements Comparable
    {

        private int from;
        private int to;
        private int fillColor;
        private int edgeColor;

        /**
         * Orders by midpoint: 10..30 (sum 40) comes before 20..25 (sum 45). finish relies on this
         * to draw along the value axis.
         */
        public int compareTo(Object obj)
        {
            BarSegment other = (BarSegment)obj;
            int sum = from + to;
            int otherSum = other.from + other.to;
            if(sum < otherSum)
            {
                return -1;
            }
            if(sum > otherSum)
            {
                return 1;
            }
            return 0;
        }

        BarSegment(int from, int to, int fillColor, int edgeColor)
        {
            this.from = from;
            this.to = to;
            this.fillColor = fillColor;
            this.edgeColor = edgeColor;
        }
    }

    /**
     * A data set's value, its pixel position on the value axis and the data set's index.
     */
    private static class BarPosition implements Comparable
    {

        double value;
        double pos;
        int index;

        /**
         * Orders by absolute value only, so 2 sorts before -3; drawExtremes uses this order.
         */
        public int compareTo(Object obj)
        {
            double abs = Math.abs(value);
            double otherAbs = Math.abs(((BarPosition)obj).value);
            if(abs < otherAbs)
            {
                return -1;
            }
            if(abs > otherAbs)
            {
                return 1;
            }
            return 0;
        }

        BarPosition(double value, double pos, int index)
        {
            this.value = value;
            this.pos = pos;
            this.index = index;
        }
    }

    /**
     * Anchor point and alignment for one label.
     */
    private static class TextPos
    {

        int x;
        int y;
        int align;

        TextPos(int x, int y, int align)
        {
            this.x = x;
            this.y = y;
            this.align = align;
        }
    }

    /**
     * Bar whose value axis runs horizontally. top and bottom are its fixed pixel edges, and low
     * and high mark the span covered so far, which starts at the base.
     */
    private static class HBar extends Bar
    {

        private DrawArea drawArea;
        private int shape[];
        private int top;
        private int bottom;
        private double base;
        /**
         * Decides which side a position lying exactly on the base belongs to.
         */
        private boolean baseCountsAfter;
        private double low;
        private double high;
        private int depthX;
        private int depthY;
        private int raisedEffect;
        /**
         * Colour of the segment at the far end, used for the end cap; -1 means none has been
         * recorded yet.
         */
        private int topColor;
        private int topBorderColor;
        private Vector segments;
        /**
         * Shape vertex indexes in the order their side faces are drawn; computed on the first 3-D
         * drawSegment and reused after that.
         */
        private long faceOrder[];
        private boolean reversedWinding;
        private double shadeScale;

        /**
         * Extends the bar from its high end when value is at or beyond it, and from its low end
         * otherwise. With base 100, the positions 160, 40 and 190 record 100 to 160, 100 to 40,
         * and 160 to 190.
         */
        SquareAreaMap mapSegment(double value, int color, int borderColor)
        {
            double start = value >= high ? high : low;
            int end = clampX(value);
            int begin = clampX(start);
            if(end != begin)
            {
                segments.add(new BarSegment(begin, end, color, borderColor));
            }
            // The cap colour follows the segment that last pushed the high end outward, or the
            // first segment if none did.
            if(topColor == -1 || value > high || value == high && baseCountsAfter)
            {
                topColor = color;
                topBorderColor = borderColor;
            }
            if(value >= high)
            {
                high = value;
            }
            else
            {
                low = value;
            }
            // The map covers the new segment across the bar's thickness; when end equals begin it
            // has zero width.
            return new SquareAreaMap(end, top, begin, bottom);
        }

        SquareAreaMap finish()
        {
            // Midpoint order, reversed for a negative depth, decides which segments paint over the
            // 3-D sides of others.
            Collections.sort(segments);
            if(depthX < 0)
            {
                Collections.reverse(segments);
            }
            for(int k = 0; k < segments.size(); k++)
            {
                BarSegment segment = (BarSegment)segments.elementAt(k);
                drawSegment(segment.from, segment.to, segment.fillColor, segment.edgeColor);
            }

            int left = clampX(low);
            int right = clampX(high);
            // Flat bars get no end cap, and the result covers the whole bar.
            if(depthX == 0 && depthY == 0)
            {
                return new SquareAreaMap(left, top, right, bottom);
            }
            // The polygon cap places each outline vertex at the high end. With depthX 20, depthY
            // 10, top 100 and bottom 130, the default rectangle maps to (right, 130), (right+20,
            // 120), (right+20, 90) and (right, 100).
            if(shape != null && shape.length >= 6)
            {
                // Using path to render shape
                int xs[] = new int[shape.length / 2];
                int ys[] = new int[xs.length];
                for(int k = 0; k < xs.length; k++)
                {
                    int px = shape[k * 2];
                    int py = shape[k * 2 + 1];
                    xs[k] = right + widthAt(px, py);
                    ys[k] = yAt(px, py);
                }

                int fill = drawArea.adjustBrightness(topColor, 0.75D);
                int edge = topBorderColor != -2 ? topBorderColor : drawArea.adjustBrightness(fill, 0.75D);
                drawArea.polygon(xs, ys, edge, fill);
            }
            else
            {
                // Using ellipse to render shape
                int halfDepth = depthX / 2;
                int halfHeight = (bottom - top) / 2;
                // Short shapes starting with a non-zero value get a cap darkened to 0.75, and the
                // others one brightened to 1.5. depthX 10 across 100..130 draws an ellipse centred
                // at (right+5, 115) with radii 5 and 15.
                int fill = drawArea.adjustBrightness(topColor, shape != null && shape.length > 0 && shape[0] != 0 ? 0.75D : 1.5D);
                int edge = topBorderColor != -2 ? topBorderColor : drawArea.adjustBrightness(fill, 0.65D);
                drawArea.circle(right + halfDepth, top + halfHeight, Math.abs(halfDepth), Math.abs(halfHeight), edge, fill);
            }
            return new SquareAreaMap(left, top, right, bottom);
        }

        TextPos labelPos(double d)
        {
            // Total labels go just past the far end: at high plus depthX, raised by depthY and
            // aligned Left, or at low aligned Right on the other side.
            if(isAfterBase(d))
            {
                return new TextPos((int)Math.round(high + depthX), (top + bottom) / 2 - depthY, Chart.Left);
            } else {
                return new TextPos((int)Math.round(low), (top + bottom) / 2, Chart.Right);
            }
        }

        TextPos barLabelPos(double d)
        {
            // Segment labels anchor at the segment's end, aligned Right after the base and Left
            // before it.
            return new TextPos((int)Math.round(d), (top + bottom) / 2, isAfterBase(d) ? Chart.Right : Chart.Left);
        }

        private int widthAt(int x, int y)
        {
            // Rounded depth offset of a shape vertex: with depthX 20, x -500 gives 0 and x 500
            // gives 20; y has no effect.
            return (depthX * (x + 500) + 500) / 1000;
        }

        private int yAt(int x, int y)
        {
            // Screen y of a shape vertex: y runs across the thickness from bottom to top, and x
            // adds its share of depthY. For example, (500,1000) with top 100, bottom 130 and
            // depthY 10 gives 130 − 40 = 90.
            return bottom - ((bottom - top) * y + depthY * (x + 500) + 500) / 1000;
        }

        private void drawSegment(int barStart, int barEnd, int fillColor, int edgeColor)
        {
            if(depthX == 0 && depthY == 0)
            {
                // Null shapes and short shapes starting with 0 get a fill shaded across the bar;
                // all others use the flat colour. An edge that resolves to Transparent takes the
                // fill colour.
                int fill = shape != null && shape.length > 0 && (shape.length >= 6 || shape[0] != 0) ? fillColor : drawArea.shadedColor(BarLayer.shading(), fillColor, 0.0D, (bottom - top) / 256D, 0, top);
                int edge = drawArea.getARGBColor(edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.75D));
                if(edge == Chart.Transparent)
                {
                    edge = fill;
                }
                drawArea.rect(barStart, top, barEnd, bottom, edge, fill, raisedEffect);
            } else {
            // Short or missing shapes draw a cylinder lying along the bar, with edge lines along
            // its top and bottom and an arc at its left end.
            if(shape == null || shape.length < 6)
            {
                int halfDepth = depthX / 2;
                int halfHeight = (bottom - top) / 2;
                int fill = shape != null && shape.length > 0 && shape[0] != 0 ? fillColor : drawArea.shadedColor(BarLayer.shading(), fillColor, 0.0D, (bottom - top) / 256D, 0, top);
                int edge = edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.65D);
                drawArea.cylinder(barEnd + halfDepth, top + halfHeight, Math.abs(halfDepth), Math.abs(halfHeight), 180D, 0.0D, barStart - barEnd, 0, fill, fill);
                drawArea.line(barStart + halfDepth, top, barEnd + halfDepth, top, edge);
                drawArea.line(barStart + halfDepth, top + halfHeight * 2, barEnd + halfDepth, top + halfHeight * 2, edge);
                drawArea.arc(Math.min(barStart, barEnd) + halfDepth, top + halfHeight, Math.abs(halfDepth), Math.abs(halfHeight), 180D, 0.0D, edge);
            } else {
            // faceOrder, the winding and shadeScale depend only on the shape and the depths, which
            // are fixed for this bar, so they are computed once.
            if(faceOrder == null)
            {
                int area = 0;
                faceOrder = new long[shape.length / 2];
                for(int k = 0; k < shape.length; k += 2)
                {
                    int px = shape[(k + shape.length - 2) % shape.length];
                    int py = shape[(k + shape.length - 1) % shape.length];
                    int x = shape[k];
                    int y = shape[k + 1];
                    int face = k / 2;
                    // Sort key for drawing the side faces back to front; the low 16 bits keep the vertex index
                    faceOrder[face] = (65536L - (x + px) / 2) << 16;
                    faceOrder[face] += (y + py) / 2 * (depthY >= 0 ? -1 : 1);
                    faceOrder[face] = (faceOrder[face] << 16) + k;
                    // Shoelace sum, giving twice the signed area of the outline. For
                    // DEFAULT_POINTS it is 2000000, so reversedWinding stays false.
                    area += px * y - py * x;
                }

                // Sorted by decreasing edge-midpoint x, then by midpoint y, which is descending
                // when depthY ≥ 0. For DEFAULT_POINTS this gives vertices 4, 6, 2, 0.
                Arrays.sort(faceOrder);
                for(int k = 0; k < faceOrder.length; k++)
                {
                    faceOrder[k] = faceOrder[k] & 65535L;
                }

                reversedWinding = area < 0;
                // shadeScale cancels the shade of a face whose edge runs along -y, such as
                // DEFAULT_POINTS' closing edge from (-500,1000) to (-500,0), so that face keeps
                // fillColor. The root cannot be zero because the all-zero depth case returned
                // earlier.
                shadeScale = 1.0D / (0.75D + depthX / Math.sqrt(8D * (depthX * depthX + depthY * depthY)));
            }
            // Draws only faces whose edge runs toward larger screen y, reversed when the signed
            // area is negative. With the default rectangle, depthX 20 and depthY 10, these are
            // vertex 6, drawn as a surface because its depth changes, and then vertex 0, the
            // zero-depth face, drawn as a rect.
            for(int k = 0; k < faceOrder.length; k++)
            {
                int vertex = (int)faceOrder[k];
                int px = shape[(vertex + shape.length - 2) % shape.length];
                int py = shape[(vertex + shape.length - 1) % shape.length];
                int x = shape[vertex];
                int y = shape[vertex + 1];
                int y0 = yAt(px, py);
                int y1 = yAt(x, y);
                if(y0 != y1 && (y1 > y0 ^ reversedWinding))
                {
                    double dx = (x - px) / 1000D;
                    double dy = (y - py) / 1000D;
                    double shade = 0.75D + (dx * depthY + dy * depthX) * (reversedWinding ? 1 : -1) / Math.sqrt(8D * (dx * dx + dy * dy) * (depthX * depthX + depthY * depthY));
                    int fill = drawArea.adjustBrightness(fillColor, shadeScale * shade);
                    int edge = edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.75D);
                    int w0 = widthAt(px, py);
                    int w1 = widthAt(x, y);
                    if(w1 == w0)
                    {
                        drawArea.rect(barEnd + w0, y0, barStart + w0, y1, edge, fill, raisedEffect);
                    } else
                    {
                        drawArea.surface(barEnd + w0, y0, barStart + w0, y0, w1 - w0, y0 - y1, fill, fill);
                        drawArea.line(barEnd + w0, y0, barStart + w0, y0, edge);
                        drawArea.line(barEnd + w1, y1, barStart + w1, y1, edge);
                        drawArea.line(Math.min(barStart, barEnd) + w0, y0, Math.min(barStart, barEnd) + w1, y1, edge);
                    }
                }
            }

        }
            }
        }

        /**
         * A position exactly on the base takes the side given by baseCountsAfter.
         */
        private boolean isAfterBase(double d)
        {
            if(d > base)
            {
                return true;
            }
            if(d < base)
            {
                return false;
            }
            return baseCountsAfter;
        }

        private int clampX(double d)
        {
            // Keeps positions within −depthX−1 to width+1; with depthX 20 and a width of 600 the
            // range is −21..601.
            return ChartUtil.clamp(-depthX - 1, (int)Math.round(d), drawArea.getWidth() + 1);
        }

        HBar(DrawArea drawArea, int shape[], int top, int bottom, double base, boolean baseCountsAfter, int depthX, int depthY, 
                int raisedEffect)
        {
            segments = new Vector();
            this.drawArea = drawArea;
            this.shape = shape;
            this.top = top;
            this.bottom = bottom;
            this.base = base;
            this.baseCountsAfter = baseCountsAfter;
            // Both ends start at the base, so the first segment always grows from it.
            low = base;
            high = base;
            this.depthX = depthX;
            this.depthY = depthY;
            this.raisedEffect = raisedEffect;
            topColor = -1;
            topBorderColor = -1;
        }
    }

    /**
     * Vertical counterpart of HBar. left and right are its fixed pixel edges, and low and high are
     * the smallest and largest y covered so far.
     */
    private static class VBar extends Bar
    {

        private DrawArea drawArea;
        private int shape[];
        private int left;
        private int right;
        private double base;
        private boolean baseCountsAbove;
        private double low;
        private double high;
        private int depthX;
        private int depthY;
        private int raisedEffect;
        private int topColor;
        private int topBorderColor;
        private Vector segments;
        private long faceOrder[];
        private boolean reversedWinding;
        private double shadeScale;

        SquareAreaMap mapSegment(double value, int color, int borderColor)
        {
            // A position at or above the current low, meaning smaller or equal y, extends the top
            // end; any other position extends the high end. With base 300, the positions 240, 350
            // and 200 record 300 to 240, 300 to 350, and 240 to 200.
            double start = value <= low ? low : high;
            int end = clampY(value);
            int begin = clampY(start);
            if(end != begin)
            {
                segments.add(new BarSegment(begin, end, color, borderColor));
            }
            // The cap colour follows the segment that last pushed the top, the smallest y, further
            // up, or the first segment if none did.
            if(topColor == -1 || value < low || value == low && !baseCountsAbove)
            {
                topColor = color;
                topBorderColor = borderColor;
            }
            if(value <= low)
            {
                low = value;
            }
            else
            {
                high = value;
            }
            return new SquareAreaMap(left, begin, right, end);
        }

        SquareAreaMap finish()
        {
            Collections.sort(segments);
            // Ascending midpoint order, reversed when depthY is positive, so the segment with the
            // smallest midpoint y is drawn last; otherwise the largest is drawn last.
            if(depthY > 0)
            {
                Collections.reverse(segments);
            }
            for(int k = 0; k < segments.size(); k++)
            {
                BarSegment segment = (BarSegment)segments.elementAt(k);
                drawSegment(segment.from, segment.to, segment.fillColor, segment.edgeColor);
            }

            int top = clampY(low);
            int bottom = clampY(high);
            if(depthX == 0 && depthY == 0)
            {
                return new SquareAreaMap(left, top, right, bottom);
            }
            // The polygon cap sits on top. With left 100, right 140, depthX 10 and depthY 10, the
            // default rectangle maps to x 100, 140, 150 and 110, raised by 0, 0, 10 and 10.
            if(shape != null && shape.length >= 6)
            {
                // Using path to render shape
                int xs[] = new int[shape.length / 2];
                int ys[] = new int[xs.length];
                for(int k = 0; k < xs.length; k++)
                {
                    int px = shape[k * 2];
                    int py = shape[k * 2 + 1];
                    xs[k] = xAt(px, py);
                    ys[k] = top - heightAt(px, py);
                }

                int fill = drawArea.adjustBrightness(topColor, 0.85D);
                int edge = topBorderColor != -2 ? topBorderColor : drawArea.adjustBrightness(fill, 0.75D);
                drawArea.polygon(xs, ys, edge, fill);
            }
            else
            {
                // Using ellipse to render shape
                int halfWidth = (right - left) / 2;
                int halfDepth = depthY / 2;
                // The cap is darkened to 0.85 or brightened to 1.75. left 100, right 140 and
                // depthY 10 give an ellipse centred at (120, top−5) with radii 20 and 5.
                int fill = drawArea.adjustBrightness(topColor, shape != null && shape.length > 0 && shape[0] != 0 ? 0.85D : 1.75D);
                int edge = topBorderColor != -2 ? topBorderColor : drawArea.adjustBrightness(fill, 0.65D);
                drawArea.circle(left + halfWidth, top - halfDepth, Math.abs(halfWidth), Math.abs(halfDepth), edge, fill);
            }
            return new SquareAreaMap(left, top, right, bottom);
        }

        TextPos labelPos(double d)
        {
            // Past the base toward larger y, the total anchors at high, aligned Top. Otherwise it
            // anchors at low, shifted by depthX and raised by depthY, aligned Bottom.
            if(isAbove(d))
            {
                return new TextPos((left + right) / 2, (int)Math.round(high), Chart.Top);
            } else {
                return new TextPos((left + right) / 2 + depthX, (int)Math.round(low - depthY), Chart.Bottom);
            }
        }

        TextPos barLabelPos(double d)
        {
            // Segment labels anchor at the segment's end, aligned Bottom past the base and Top
            // before it.
            return new TextPos((left + right) / 2, (int)Math.round(d), isAbove(d) ? Chart.Bottom : Chart.Top);
        }

        private int xAt(int x, int y)
        {
            // Shape x spans the width, and shape y shifts the point right by its share of depthX,
            // rounded.
            return left + ((right - left) * (x + 500) + depthX * y + 500) / 1000;
        }

        private int heightAt(int x, int y)
        {
            // Rise of a shape vertex by its share of depthY; shape x has no effect.
            return (depthY * y + 500) / 1000;
        }

        private void drawSegment(int barBottom, int barTop, int fillColor, int edgeColor)
        {
            if(depthX == 0 && depthY == 0)
            {
                // Null shapes and short shapes starting with 0 get a fill shaded across the bar;
                // all others use the flat colour. An edge that resolves to Transparent takes the
                // fill colour.
                int fill = shape != null && shape.length > 0 && (shape.length >= 6 || shape[0] != 0) ? fillColor : drawArea.shadedColor(BarLayer.shading(), fillColor, 90D, (right - left) / 256D, left, 0);
                int edge = drawArea.getARGBColor(edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.75D));
                if(edge == Chart.Transparent)
                {
                    edge = fill;
                }
                drawArea.rect(left, barTop, right, barBottom, edge, fill, raisedEffect);
            } else {
            // Short or missing shapes draw an upright cylinder, with edge lines on both sides and
            // an arc at the lower end.
            if(shape == null || shape.length < 6)
            {
                int halfWidth = (right - left) / 2;
                int halfDepth = depthY / 2;
                int fill = shape != null && shape.length > 0 && shape[0] != 0 ? fillColor : drawArea.shadedColor(BarLayer.shading(), fillColor, 90D, (right - left) / 256D, left, 0);
                int edge = edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.65D);
                drawArea.cylinder(left + halfWidth, barTop - halfDepth, Math.abs(halfWidth), Math.abs(halfDepth), 90D, 270D, 0, barBottom - barTop, fill, fill);
                drawArea.line(left, barBottom - halfDepth, left, barTop - halfDepth, edge);
                drawArea.line(left + halfWidth * 2, barBottom - halfDepth, left + halfWidth * 2, barTop - halfDepth, edge);
                drawArea.arc(left + halfWidth, Math.max(barBottom, barTop) - halfDepth, Math.abs(halfWidth), Math.abs(halfDepth), 90D, 270D, edge);
            } else {
            // Computed once per bar, as in HBar.
            if(faceOrder == null)
            {
                int area = 0;
                faceOrder = new long[shape.length / 2];
                for(int k = 0; k < shape.length; k += 2)
                {
                    int px = shape[(k + shape.length - 2) % shape.length];
                    int py = shape[(k + shape.length - 1) % shape.length];
                    int x = shape[k];
                    int y = shape[k + 1];
                    int face = k / 2;
                    // Sort key for drawing the side faces back to front; the low 16 bits keep the vertex index
                    faceOrder[face] = (65536L - (y + py) / 2) << 16;
                    faceOrder[face] += (x + px) / 2 * (depthX >= 0 ? 1 : -1);
                    faceOrder[face] = (faceOrder[face] << 16) + k;
                    area += px * y - py * x;
                }

                // Sorted by decreasing midpoint y, then by midpoint x, which is ascending when
                // depthX ≥ 0. For DEFAULT_POINTS this gives vertices 6, 0, 4, 2.
                Arrays.sort(faceOrder);
                for(int k = 0; k < faceOrder.length; k++)
                {
                    faceOrder[k] = faceOrder[k] & 65535L;
                }

                reversedWinding = area < 0;
                // shadeScale cancels the shade of a face whose edge runs along +x, so that face
                // keeps fillColor unchanged. Example: DEFAULT_POINTS' first edge has dx 1 and dy 0,
                // giving shade 0.75 + depthY/sqrt(8·(depthX²+depthY²)), the exact inverse of
                // shadeScale. The root cannot be zero here because the all-zero depth case
                // returned earlier.
                shadeScale = 1.0D / (0.75D + depthY / Math.sqrt(8D * (depthX * depthX + depthY * depthY)));
            }
            // With the default rectangle, left 100, right 140 and depths of 10, only vertex 4 is
            // drawn, as the right side surface, and then vertex 2, the zero-depth face, as a rect.
            for(int k = 0; k < faceOrder.length; k++)
            {
                int vertex = (int)faceOrder[k];
                int px = shape[(vertex + shape.length - 2) % shape.length];
                int py = shape[(vertex + shape.length - 1) % shape.length];
                int x = shape[vertex];
                int y = shape[vertex + 1];
                int x0 = xAt(px, py);
                int x1 = xAt(x, y);
                if(x0 != x1 && (x1 > x0 ^ reversedWinding))
                {
                    double dx = (x - px) / 1000D;
                    double dy = (y - py) / 1000D;
                    double shade = 0.75D + (dx * depthY - dy * depthX) * (reversedWinding ? -1 : 1) / Math.sqrt(8D * (dx * dx + dy * dy) * (depthX * depthX + depthY * depthY));
                    int fill = drawArea.adjustBrightness(fillColor, shadeScale * shade);
                    int edge = edgeColor != -2 ? edgeColor : drawArea.adjustBrightness(fill, 0.75D);
                    int h0 = heightAt(px, py);
                    int h1 = heightAt(x, y);
                    if(h1 == h0)
                    {
                        drawArea.rect(x0, barTop - h0, x1, barBottom - h0, edge, fill, raisedEffect);
                    } else
                    {
                        drawArea.surface(x0, barTop - h0, x0, barBottom - h0, x1 - x0, h1 - h0, fill, fill);
                        drawArea.line(x0, barBottom - h0, x0, barTop - h0, edge);
                        drawArea.line(x1, barBottom - h1, x1, barTop - h1, edge);
                        drawArea.line(x0, Math.max(barBottom, barTop) - h0, x1, Math.max(barBottom, barTop) - h1, edge);
                    }
                }
            }

        }
            }
        }

        /**
         * A position exactly on the base takes the side given by baseCountsAbove.
         */
        private boolean isAbove(double d)
        {
            if(d > base)
            {
                return true;
            }
            if(d < base)
            {
                return false;
            }
            return baseCountsAbove;
        }

        private int clampY(double d)
        {
            // Keeps y within −1 to height+depthY+1; a height of 400 with depthY 10 allows −1..411.
            return ChartUtil.clamp(-1, (int)Math.round(d), drawArea.getHeight() + depthY + 1);
        }

        VBar(DrawArea drawArea, int shape[], int left, int right, double base, boolean baseCountsAbove, int depthX, int depthY, 
                int raisedEffect)
        {
            segments = new Vector();
            this.drawArea = drawArea;
            this.shape = shape;
            this.left = left;
            this.right = right;
            this.base = base;
            this.baseCountsAbove = baseCountsAbove;
            low = base;
            high = base;
            this.depthX = depthX;
            this.depthY = depthY;
            this.raisedEffect = raisedEffect;
            topColor = -1;
            topBorderColor = -1;
        }
    }

    /**
     * Contract used by createGroupBar: mapSegment is called once per position in order, then
     * finish once, then labelPos and barLabelPos for the labels.
     */
    private static abstract class Bar
    {

        abstract SquareAreaMap mapSegment(double value, int color, int borderColor);

        abstract SquareAreaMap finish();

        abstract TextPos labelPos(double d);

        abstract TextPos barLabelPos(double d);
    }

    /**
     * Rectangle given by two corners in any order; all zeros counts as empty.
     */
    private static class SquareAreaMap
    {

        private int x1;
        private int y1;
        private int x2;
        private int y2;

        boolean isEmpty()
        {
            return x1 == 0 && x2 == 0 && y1 == 0 && y2 == 0;
        }

        /**
         * Grows this rectangle to cover other and normalises the corners, first copying other when
         * this one is empty. (10,20,30,40) merged with (50,5,25,35) gives (10,5,50,40).
         */
        SquareAreaMap merge(SquareAreaMap other)
        {
            if(isEmpty())
            {
                x1 = other.x1;
                y1 = other.y1;
                x2 = other.x2;
                y2 = other.y2;
            }
            if(!other.isEmpty())
            {
                int min = Math.min(Math.min(x1, x2), Math.min(other.x1, other.x2));
                x2 = Math.max(Math.max(x1, x2), Math.max(other.x1, other.x2));
                x1 = min;
                min = Math.min(Math.min(y1, y2), Math.min(other.y1, other.y2));
                y2 = Math.max(Math.max(y1, y2), Math.max(other.y1, other.y2));
                y1 = min;
            }
            return this;
        }

        int[] toArray()
        {
            // Negative corners are reported as 0.
            return (new int[] {
                Math.max(0, x1), Math.max(0, y1), Math.max(0, x2), Math.max(0, y2)
            });
        }

        SquareAreaMap()
        {
            this(0, 0, 0, 0);
        }

        SquareAreaMap(int x1, int y1, int x2, int y2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }
}
