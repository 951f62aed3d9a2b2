package RalriTia;

import java.util.Vector;

//
// AxisLayer is the building block for an x-axis or y-axis.
//

class AxisLayer
{
    //
    // x, y coordinate of the axis origin
    //
    private int originX;
    private int originY;

    //
    // the side of the plot area the axis is on
    //
    private int side;

    //
    // angle for polar axes
    //
    private double angle;

    //
    // pixel coordinates of the crossing points
    //
    private int limitFirst;
    private int limitSecond;

    //
    // Controls hiding the axis
    //
    private boolean alwaysShow;

    //
    // axis color and width, tick offset, tick lengths, tick colors and widths
    //
    private int lineColor;
    private int lineWidth;
    private int tickOffset;
    private int tickLength;
    private int tickHalfLength;
    private int primaryColor;
    private int primaryWidth;
    private int secondaryColor;
    private int secondaryWidth;

    private static class Zone
    {
        double start;
        double end;
        int color;

        Zone(double s, double e, int c)
        {
            start = s;
            end = e;
            color = c;
        }
    }

    private static class Span
    {
        int start;
        int end;

        Span(int s, int e)
        {
            start = s;
            end = e;
        }
    }

    //
    // Tick label and axis title
    //
    private TextLabel tickLabel;
    private TextLabel title;
    private int titleGap;

    //
    // Marks and zone colors
    //
    private Vector marks;
    private Vector zones;

    //
    // The span that the ticks and labels occupy, relative to the axis line
    //
    private Span labelSpan;

    // draw an individual tick
    private void drawTickAt(DrawArea d, int offset, boolean minor)
    {
        drawTickLine(d, offset, (minor ? tickHalfLength : tickLength),
            (minor ? primaryWidth : primaryColor),
            (minor ? secondaryWidth : secondaryColor));
    }

    // draw an individual tick line
    private void drawTickLine(DrawArea d, int offset, int len, int color, int width)
    {
        // A transparent color, zero length or zero width draws nothing.
        if ((color == Chart.Transparent) || (len == 0) || (width == 0))
            return;

        // Left and Top axes draw ticks toward smaller coordinates (leftwards or upwards); Right
        // and Bottom axes draw them the other way.
        int tickDir = ((side == Chart.Left) || (side == Chart.Top)) ? -1 : 1;

        if (isVerticalSide())
        {
            // On a vertical axis the tick runs along x. The tick starts one pixel off the
            // axis line, on the side given by the sign of len. For example, on side Left with
            // originX 100 and len 4, it spans x 96 to 99.
            int x1 = originX + (len > 0 ? tickDir : -tickDir);
            int x2 = originX + len * tickDir;
            // The offset is measured upwards from originY. The min and max keep the end points
            // ordered.
            d.line(Math.min(x1, x2), originY - offset, Math.max(x1, x2),
                   originY - offset, color, width);
        }
        else
        {
            // On a horizontal axis the tick runs along y, and the offset is measured
            // rightwards from originX.
            int y1 = originY + (len > 0 ? tickDir : -tickDir);
            int y2 = originY + len * tickDir;
            d.line(originX + offset, Math.max(y1, y2), originX + offset,
                   Math.min(y1, y2), color, width);
        }
    }

    //
    // For angular axes only
    //

    private void drawRadialTickAt(DrawArea d, double offset, double sinA,
        double cosA, boolean minor)
    {
        drawRadialTickLine(d, offset, sinA, cosA, (minor ? tickHalfLength :
            tickLength), (minor ? primaryWidth : primaryColor), (minor ?
            secondaryWidth : secondaryColor));
    }

    private void drawRadialTickLine(DrawArea d, double offset, double sinA, double cosA, int len, int color, int width)
    {
        if ((color == Chart.Transparent) || (len == 0) || (width == 0))
            return;

        // Angle 0 points up, so a point along the axis is (sin, -cos) times the offset. The tick
        // runs perpendicular along (cos, sin). At angle 0 it points right.
        double x1 = originX + offset * sinA;
        double y1 = originY - offset * cosA;
        d.line(x1, y1, x1 + len * cosA, y1 + len * sinA, color, width);
    }

    //
    // Draw the marks on the axis
    //
    private void drawMarks(DrawArea d, Axis a)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);
            if (m.visible)
                drawTickLine(d, a.toPixel(m.value), tickLength, m.tickColor,
                        m.tickWidth);

            if (m.visible && (m.text != null) && (m.text.length() > 0) && (m.fontColor !=
                Chart.Transparent))
                m.draw(d, 0, 0);
        }
    }

    // Draw the marks on a polar axis
    private void drawMarksAt(DrawArea d, Axis a, double sinA, double cosA)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);

            if (m.visible)
                drawRadialTickLine(d, a.toPixelFloat(m.value), sinA, cosA, tickLength,
                    m.tickColor, m.tickWidth);

            if (m.visible && (m.text != null) && (m.text.length() > 0) && (m.fontColor !=
                Chart.Transparent))
                m.draw(d, 0, 0);
        }
    }

    //
    // The following methods are to determine the correct text box origin and
    // alignment to draw the labels, ticks and titles.
    //

    // Set the box origin so that the box is aligned to the given point
    private void placeBox(TextLabel tl, int baseX, int baseY, int align)
    {
        // The base point is moved back by the part of the box size that DrawArea.alignOffsetX and
        // alignOffsetY return for this alignment.
        tl.originX = baseX - DrawArea.alignOffsetX(tl.boxWidth, align);
        tl.originY = baseY - DrawArea.alignOffsetY(tl.boxHeight, align);
    }

    // horizontal mirror image of an alignment
    private int mirrorHorizontal(int align)
    {
        switch (align)
        {
            case Chart.TopLeft:
                return Chart.TopRight;
            case Chart.TopRight:
                return Chart.TopLeft;
            case Chart.Left:
                return Chart.Right;
            case Chart.Right:
                return Chart.Left;
            case Chart.BottomLeft:
                return Chart.BottomRight;
            case Chart.BottomRight:
                return Chart.BottomLeft;
            default:
                return align;
        }
    }

    // vertical mirror image of an alignment
    private int flipVertical(int align)
    {
        switch (align)
        {
            case Chart.TopLeft:
                return Chart.BottomLeft;
            case Chart.Top:
                return Chart.Bottom;
            case Chart.TopRight:
                return Chart.BottomRight;
            case Chart.BottomLeft:
                return Chart.TopLeft;
            case Chart.Bottom:
                return Chart.Top;
            case Chart.BottomRight:
                return Chart.TopRight;
            default:
                return align;
        }
    }

    // Choose alignment based on the angle. If the angle is close to horizontal
    // or vertical, normal is used. Otherwise, it is either firstAlign or
    // secondAlign
    private int chooseAlignment(double angle, int normal, int firstAlign, int
        secondAlign)
    {
        // The angle is folded by 180, so 20 and 200 choose the same alignment. Both ranges are
        // exclusive. For example, 45 gives firstAlign, 120 gives secondAlign, and 10 or 90 give
        // normal.
        double ang = ChartUtil.modulo(angle, 180.0);
        if ((ang > 15) && (ang < 75))
            return firstAlign;
        else if ((ang > 105) && (ang < 165))
            return secondAlign;
        else
            return normal;
    }

    // Position a label beside a vertical axis
    private void placeLabel(DrawArea d, Axis a, TextLabel tl, int baseX, int
        baseY, boolean first)
    {
        // Choose the alignment based on the font angle
        int align = chooseAlignment(tl.fontAngle, (first ? Chart.Left :
            Chart.Right), (first ? Chart.BottomLeft : Chart.TopRight), (first ?
            Chart.TopLeft : Chart.BottomRight));

        // -1 means the alignment is unset. Only then is the computed value stored. The box itself
        // is always placed with the computed alignment.
        if (tl.alignment == -1)
            tl.alignment = align;

        // Vertically move by half of the effective font height
        int extraX = tl.originX;
        int extraY = tl.originY;
        switch (align)
        {
            case Chart.BottomLeft:
            case Chart.BottomRight:
                // (h + 1) / 2 rounds half up, so a font height of 9 gives a shift of 5.
                extraY += ((int)tl.effectiveFontHeight() + 1) / 2;
                break;
            case Chart.TopLeft:
            case Chart.TopRight:
                extraY -= ((int)tl.effectiveFontHeight() + 1) / 2;
                break;
        }

        // Layout runs before getHeight and placeBox read the box size.
        tl.layout(d);

        // For labels at the crossing points of a y-axis, shift them by half
        // their height
        if (((baseY == limitFirst) || (baseY == limitSecond)) && ((tl.alignment ==
            Chart.Left) || (tl.alignment == Chart.Right)))
        {
            // At a crossing point, the label moves half its height away from the crossing axis. It
            // moves down at originY and up elsewhere; for example, a height of 12 gives 6 pixels.
            extraY += (baseY == originY ? tl.getHeight() : -tl.getHeight()) / 2;
        }

        // Need to set the x, y, to the correct text box origin
        placeBox(tl, baseX + extraX, baseY + extraY, align);
    }

    // Position a label below or above a horizontal axis
    private void placeLabelVertical(DrawArea d, Axis a, TextLabel tl, int baseX,
        int baseY, boolean first)
    {
        // Choose the alignment based on the font angle
        int align = chooseAlignment(tl.fontAngle, (first ? Chart.Top :
            Chart.Bottom), (first ? Chart.TopRight : Chart.BottomLeft), (first ?
            Chart.TopLeft : Chart.BottomRight));

        if (tl.alignment == -1)
            tl.alignment = align;

        // Horizontally move by half of the effective font height
        int extraX = tl.originX;
        int extraY = tl.originY;
        switch (align)
        {
            case Chart.TopLeft:
            case Chart.BottomLeft:
                extraX -= ((int)tl.effectiveFontHeight() + 1) / 2;
                break;
            case Chart.TopRight:
            case Chart.BottomRight:
                extraX += ((int)tl.effectiveFontHeight() + 1) / 2;
                break;
        }

        tl.layout(d);

        // For labels at the crossing points of an x-axis, shift them by half
        // their width
        if (((baseX == limitFirst) || (baseX == limitSecond)) && ((tl.alignment ==
            Chart.Top) || (tl.alignment == Chart.Bottom)))
            extraX += (baseX == originX + a.getLength() ? -tl.getWidth() :
                tl.getWidth()) / 2;

        // Need to set the x, y, to the correct text box origin
        placeBox(tl, baseX + extraX, baseY + extraY, align);
    }

    // Position the label for polar axes whose orentiation is at the given angle
    // (0 = vertical = up direction)
    private void placeLabelAtAngle(DrawArea d, Axis a, TextLabel tl, int baseX,
        int baseY, int offset)
    {
        // With a zero offset the label is centred on the point. Any offset already held in
        // originX/originY is kept.
        if (offset == 0)
        {
            // Always draw at centre
            if (tl.alignment == -1)
                tl.alignment = Chart.Center;

            int extraX = tl.originX;
            int extraY = tl.originY;
            tl.layout(d);
            placeBox(tl, baseX + extraX, baseY + extraY, Chart.Center);
        }
        else
        {
            // Choose the closest vertical or horizontal direction based on angle
            boolean verticalMode = (angle >= 315) || (angle <= 45) ||
                (angle >= 135) && (angle <= 225);
            boolean rightAlign = (angle >= 135) && (angle <= 225);

            // Depending on the offset and vertical mode, use either horizontal
            // or vertical alignment to the axis
            if (verticalMode || rightAlign)
                placeLabel(d, a, tl, baseX, baseY, ((offset > 0) ^ rightAlign));
            else
                placeLabelVertical(d, a, tl, baseX, baseY, ((offset > 0) ^
                    ((angle > 225) && (angle < 315))));
        }
    }

    // determines the top, bottom pixel position of a label in its vertical
    // direction.
    private Span getVerticalSpan(TextLabel tl)
    {
        int start = 0;
        int end = 0;

        // The top and bottom pixel position depends on the vertical alignment
        // of the label box
        switch (tl.alignment)
        {
            case Chart.BottomLeft:
            case Chart.BottomRight:
                // Bottom aligned - use the actual text height
                end = tl.originY + tl.boxHeight - 1;
                // Top- and bottom-aligned labels measure only the font height from the anchored
                // edge, not the full box. For example, originY 100, boxHeight 30 and a font height
                // of 10 give the span 119..129.
                start = end - (int)tl.effectiveFontHeight();
                break;

            case Chart.TopRight:
            case Chart.TopLeft:
                // Top aligned
                start = tl.originY;
                end = start + (int)tl.effectiveFontHeight();
                break;

            default:
                // Other alignments use box height
                start = tl.originY;
                end = start + tl.boxHeight - 1;
                break;
        }

        // end is never below start, so an empty box gives a one-point span.
        if (end < start)
            end = start;

        return new Span(start, end);
    }

    // determines the left, right pixel position of a label in its horizontal
    // direction.
    private Span getHorizontalSpan(TextLabel tl)
    {
        int start = 0;
        int end = 0;

        // The left and right pixel position depends on the horizontal
        // alignment of the label box
        switch (tl.alignment)
        {
            case Chart.BottomLeft:
            case Chart.TopLeft:
                // Left aligned - use the font width
                start = tl.originX;
                end = start + (int)tl.effectiveFontWidth();
                break;

            case Chart.TopRight:
            case Chart.BottomRight:
                // Right aligned
                end = tl.originX + tl.boxWidth - 1;
                // A right-aligned label measures the font width back from the box's right edge.
                start = end - (int)tl.effectiveFontWidth();
                break;

            default:
                // Other alignments use box width
                start = tl.originX;
                end = start + tl.boxWidth - 1;
                break;
        }

        if (end < start)
            end = start;

        return new Span(start, end);
    }

    // determines the (left, right) or (top, bottom) pixel position of a label.
    private Span getSpan(TextLabel tl)
    {
        // Use vertical direction for the span
        boolean vertical = (angle >= 315) || (angle <= 45) || (angle >= 135)
            && (angle <= 225);

        return vertical ? getVerticalSpan(tl) : getHorizontalSpan(tl);
    }

    // position and draw the title of a vertical axis
    private void placeTitleVertical(DrawArea d, Axis a, int minX, int maxX)
    {
        if (ChartUtil.isBlank(title.text))
            return;

        if (title.alignment == -1)
        {
            // The axis counts as not crossing when each limit is either unset (Integer.MAX_VALUE)
            // or lies 0 or getLength() pixels above originY, at the bottom or top end.
            if (((limitFirst == Integer.MAX_VALUE) || (limitFirst - originY ==
                0) || (originY - limitFirst == a.getLength())) && ((limitSecond
                == Integer.MAX_VALUE) || (limitSecond - originY == 0) ||
                (originY - limitSecond == a.getLength())))
                // The axis does not cross the other axes, so the title alignment is
                // the same as the axis alignment
                title.alignment = side;
            else if ((a.getMinValue() * a.getMaxValue() < 0) || (Math.abs(
                a.getMinValue()) < Math.abs(a.getMaxValue())))
                title.alignment = a.isReversed() ? Chart.Bottom : Chart.Top;
            else
                title.alignment = a.isReversed() ? Chart.Top : Chart.Bottom;
        }

        // NoValue means the angle is unset. Top, Bottom and codes 10 to 13 get horizontal text;
        // every other placement gets 90 degrees.
        if (title.fontAngle == Chart.NoValue)
        {
            switch (title.alignment)
            {
                case Chart.Bottom:
                case Chart.Top:
                case 10:
                case 11:
                case 12:
                case 13:
                    title.fontAngle = 0;
                    break;
                default:
                    title.fontAngle = 90;
                    break;
            }
        }

        // vertical position of the title
        switch (title.alignment)
        {
            // Positions are added with +=, so any offset already in title.originX/originY is kept.
            case Chart.BottomLeft:
            case Chart.BottomRight:
                title.originY += originY;
                break;
            case Chart.Bottom:
            case 12:
            case 13:
                // The title sits beyond the gap plus three quarters of the tick label font height.
                // For example, a gap of 3 and height 8 give 3 + 6 = 9 pixels.
                title.originY += originY + titleGap + (int)(tickLabel.effectiveFontHeight() * 3.0 /
                    4.0);
                break;
            case Chart.Left:
            case Chart.Center:
            case Chart.Right:
                title.originY += originY - a.getLength() / 2;
                break;
            case Chart.TopLeft:
            case Chart.TopRight:
                title.originY += originY - a.getLength();
                break;
            case Chart.Top:
            case 10:
            case 11:
                title.originY += originY - a.getLength() - titleGap -
                    (int)(tickLabel.effectiveFontHeight() * 3.0 / 4.0);
                break;
        }

        // horizontal position of the title
        switch (title.alignment)
        {
            case Chart.BottomLeft:
            case Chart.Left:
            case Chart.TopLeft:
                title.originX += minX - titleGap;
                break;
            case Chart.Bottom:
            case Chart.Center:
            case Chart.Top:
            case 10:
            case 11:
            case 12:
            case 13:
                title.originX += originX;
                break;
            case Chart.BottomRight:
            case Chart.Right:
            case Chart.TopRight:
                title.originX += maxX + titleGap;
                break;
        }

        // effective alignment of the title box
        switch (title.alignment)
        {
            case Chart.BottomLeft:
            case 10:
                title.alignment = Chart.BottomRight;
                break;
            case Chart.Bottom:
                title.alignment = Chart.Top;
                break;
            case Chart.BottomRight:
            case 11:
                title.alignment = Chart.BottomLeft;
                break;
            case Chart.Left:
                title.alignment = Chart.Right;
                break;
            case Chart.Center:
                title.alignment = Chart.Center;
                break;
            case Chart.Right:
                title.alignment = Chart.Left;
                break;
            case Chart.TopLeft:
            case 12:
                title.alignment = Chart.TopRight;
                break;
            case Chart.Top:
                title.alignment = Chart.Bottom;
                break;
            case Chart.TopRight:
            case 13:
                title.alignment = Chart.TopLeft;
                break;
        }

        // layout and draw the title
        title.draw(d, 0, 0);
    }

    // position and draw the title of a horizontal axis
    private void placeTitleHorizontal(DrawArea d, Axis a, int minY, int maxY)
    {
        if (ChartUtil.isBlank(title.text))
            return;

        if (title.alignment == -1)
        {
            // This uses the same no-crossing test as for vertical axes, measured from originX.
            if (((limitFirst == Integer.MAX_VALUE) || (limitFirst - originX ==
                0) || (limitFirst - originX == a.getLength())) && ((limitSecond
                == Integer.MAX_VALUE) || (limitSecond - originX == 0) ||
                (limitSecond - originX == a.getLength())))
                // The axis does not cross the other axes, so the title alignment is
                // the same as the axis alignment
                title.alignment = side;
            else if ((a.getMinValue() * a.getMaxValue() < 0) || (Math.abs(
                a.getMinValue()) < Math.abs(a.getMaxValue())))
                title.alignment = a.isReversed() ? Chart.BottomLeft : Chart.BottomRight;
            else
                title.alignment = a.isReversed() ? Chart.BottomRight : Chart.BottomLeft;
        }

        // Horizontal axis titles default to horizontal text.
        if (title.fontAngle == Chart.NoValue)
            title.fontAngle = 0;

        // vertical position of the title
        switch (title.alignment)
        {
            case Chart.BottomLeft:
            case Chart.Bottom:
            case Chart.BottomRight:
                title.originY += maxY + titleGap;
                break;
            case Chart.Left:
            case Chart.Center:
            case Chart.Right:
            case 10:
            case 11:
            case 12:
            case 13:
                title.originY += originY;
                break;
            case Chart.TopLeft:
            case Chart.Top:
            case Chart.TopRight:
                title.originY += minY - titleGap;
                break;
        }

        // horizontal position of the title
        switch (title.alignment)
        {
            case Chart.BottomLeft:
            case Chart.TopLeft:
                title.originX += originX;
                break;
            case Chart.Bottom:
            case Chart.Center:
            case Chart.Top:
                title.originX += originX + a.getLength() / 2;
                break;
            case Chart.BottomRight:
            case Chart.TopRight:
                title.originX += originX + a.getLength();
                break;
            case Chart.Left:
            case 10:
            case 12:
                title.originX += originX - titleGap;
                break;
            case Chart.Right:
            case 11:
            case 13:
                title.originX += originX + a.getLength() + titleGap;
                break;
        }

        // effective alignment of the title box
        switch (title.alignment)
        {
            case Chart.BottomLeft:
            case 13:
                title.alignment = Chart.TopLeft;
                break;
            case Chart.Bottom:
                title.alignment = Chart.Top;
                break;
            case Chart.BottomRight:
            case 12:
                title.alignment = Chart.TopRight;
                break;
            case Chart.Left:
                title.alignment = Chart.Right;
                break;
            case Chart.Center:
                title.alignment = Chart.Center;
                break;
            case Chart.Right:
                title.alignment = Chart.Left;
                break;
            case Chart.TopLeft:
            case 11:
                title.alignment = Chart.BottomLeft;
                break;
            case Chart.Top:
                title.alignment = Chart.Bottom;
                break;
            case Chart.TopRight:
            case 10:
                title.alignment = Chart.BottomRight;
                break;
        }

        // layout and draw the title
        title.draw(d, 0, 0);
    }

    // draws the axis line itself. This is a thin wrapper around d.line.
    private void drawAxisLine(DrawArea d, Axis a, boolean xaxis)
    {
        // X-axes run rightwards from the origin; y-axes run upwards, toward smaller y.
        if (xaxis)
            d.line(originX, originY, originX + a.getLength(), originY, lineColor,
                lineWidth);
        else
            d.line(originX, originY, originX, originY - a.getLength(), lineColor,
                lineWidth);
    }

    // position and draw the axis title beyond the given span
    private void placeTitle(DrawArea d, Axis a, int start, int end, boolean xaxis)
    {
        // start and end are relative to the origin across the axis. They are turned into absolute
        // bounds here.
        if (xaxis)
            placeTitleHorizontal(d, a, start + originY, end + originY);
        else
            placeTitleVertical(d, a, start + originX, end + originX);
    }

    // position a tick or mark label at the given pixel position along the axis
    private void placeLabelAt(DrawArea d, Axis a, TextLabel tl, int pos, int shove,
        boolean first, boolean xaxis)
    {
        // On an x-axis, pos runs right from originX and shove moves down. On a y-axis, pos runs up
        // from originY and shove moves sideways.
        if (xaxis)
            placeLabelVertical(d, a, tl, originX + pos, originY + shove, first);
        else
            placeLabel(d, a, tl, originX + shove, originY - pos, first);
    }

    // extend the span to include the label box, relative to the axis origin
    private void extendSpan(Span span, TextLabel tl, boolean xaxis)
    {
        // The span only ever grows. It is kept relative to the origin, across the axis.
        span.start = Math.min(span.start, xaxis ? tl.originY - originY : tl.originX - originX);
        span.end = Math.max(span.end, xaxis ? tl.originY + tl.boxHeight - originY :
            tl.originX + tl.boxWidth - originX);
    }

    // the span of a label along the axis direction
    private Span getSpanFor(TextLabel tl, boolean xaxis)
    {
        // This is the extent along the axis, used for overlap tests.
        return xaxis ? getHorizontalSpan(tl) : getVerticalSpan(tl);
    }

    //
    // draw regular axis
    //
    private void drawTicks(Axis a, DrawArea d, BaseChart r, boolean xaxis)
    {
        double[] ticks = a.getTicks();
        // With no content and no ticks, even the axis line is not drawn.
        if (!hasContent() && ((ticks == null) || (ticks.length == 0)))
            return;

        drawAxisLine(d, a, xaxis);

        int tickDir = ((side == Chart.Top) || (side == Chart.Left)) ? -1 : 1;

        // Sign of (2 * tickOffset + 1) * tickDir. The extra tickDir breaks the tie so that an
        // offset of 0 counts as pointing the way the ticks do. For example, side Bottom with
        // offset 0 gives 1 (true), side Top with offset 0 gives -1 (false), and side Top with
        // offset -1 gives 1 (true).
        boolean bottomAlign = (tickOffset * tickDir * 2 + tickDir) > 0;

        // Labels are moved beyond the ticks if both point the same way
        int labelOffset = tickOffset;
        // Labels move past the tick tip only when the offset and the length share a sign, with a
        // zero offset counting as positive. For example, offset 1 and length 4 give 5, while
        // offset 1 and length -4 give 1.
        if (((tickOffset >= 0) && (tickLength >= 0)) || ((tickOffset < 0) &&
            (tickLength < 0)))
            labelOffset += tickLength;

        int shoveDelta = labelOffset * tickDir;

        double markOffset = a.getMarkOffset();
        // The axis label offset, in value units
        double axisLabelOffset = a.getLabelOffset();
        // When the label offset equals the mark offset, tick labels get the same shove as marks.
        // Otherwise they are shifted by the pixel offset alone, without the tick length.
        int tickDelta = axisLabelOffset == markOffset ? shoveDelta : tickOffset *
            tickDir;

        // The span starts by covering both tick lengths on the tick side. For example, tickDir -1
        // with lengths 4 and 3 gives (-4, -3).
        labelSpan = new Span(Math.min(tickDir * tickLength, tickDir *
            tickHalfLength), Math.max(tickDir * tickLength, tickDir *
            tickHalfLength));

        //
        // First draw the marks
        //
        for (int row = 0; row < marks.size(); ++row)
        {
            Mark m = (Mark)marks.elementAt(row);

            // mark the mark outside of the axis range using a transparent color
            if (!ChartUtil.isWithin(a.getMinValue(), m.value, a.getMaxValue(),
                0.0001))
                m.fontColor = Chart.Transparent;

            if (m.visible && !ChartUtil.isBlank(m.text) && (m.fontColor !=
                Chart.Transparent))
            {
                placeLabelAt(d, a, m, a.toPixel(m.value), shoveDelta, bottomAlign,
                    xaxis);
                extendSpan(labelSpan, m, xaxis);
            }
        }

        // The span of the last drawn tick label
        Span lastSpan = new Span(-2147483647, -2147483647);

        double edgeTickValue = Chart.NoValue;
        // A label axis with a label offset of +/-0.5 gets one extra tick on the far side of the end
        // value. For example, with min 0 and offset 0.5, the tick for value 0 is drawn at 0.5 and
        // the extra one at -0.5.
        if ((a.getScaleType() == Axis.LABEL) && (axisLabelOffset == 0.5))
            edgeTickValue = Math.min(a.getMaxValue(), a.getMinValue());
        else if ((a.getScaleType() == Axis.LABEL) && (axisLabelOffset ==
            -0.5))
            edgeTickValue = Math.max(a.getMaxValue(), a.getMinValue());

        //
        // Draw the ticks and labels
        //
        if (tickLabel.fontColor != Chart.Transparent)
            for (int tickIndex = 0; tickIndex < ticks.length; ++tickIndex)
            {
                TickInfo tickInfo = a.getTickInfo(ticks[tickIndex]);

                // flag 2 hides the tick
                if (!tickInfo.hasFlag(2))
                {
                    // Extra tick at the starting point for category axis
                    if (ticks[tickIndex] == edgeTickValue)
                        drawTickAt(d, a.toPixel(edgeTickValue - axisLabelOffset), false);

                    // Draw the tick marks
                    int pixelPos = a.toPixel(ticks[tickIndex] + axisLabelOffset);
                    // Ticks that fall outside 0..getLength() pixels are not drawn.
                    if ((pixelPos >= 0) && (pixelPos <= a.getLength()))
                        drawTickAt(d, pixelPos, tickInfo.hasFlag(1));
                }

                // flag 4 hides the label
                if (tickInfo.hasFlag(4) || ChartUtil.isBlank(
                    tickInfo.getLabel()))
                    continue;

                // Labels are placed using the mark offset, while tick lines above use the label
                // offset. The two can differ.
                int pixelPos = a.toPixel(ticks[tickIndex] + markOffset);
                if ((pixelPos < 0) || (pixelPos > a.getLength()))
                    continue;

                int imagePos = (xaxis ? originX + pixelPos : originY -
                    pixelPos);

                // Skip a zero label with flag 8 at a crossing point, except inside
                // an x-axis
                if (((imagePos == limitFirst) || (imagePos ==
                    limitSecond)) && ((ticks[tickIndex] == 0.0) && tickInfo.hasFlag(
                    8)) && (!xaxis || (pixelPos == 0) ||
                    (pixelPos == a.getLength())))
                    continue;

                // Each label is placed on a clone, so placement writes to originX, originY and
                // alignment leave the template unchanged. The template keeps alignment -1, so the
                // alignment is chosen again for every tick.
                TextLabel t = (TextLabel)tickLabel.clone();
                t.text = tickInfo.getLabel();

                placeLabelAt(d, a, t, pixelPos, tickDelta, bottomAlign, xaxis);
                Span span = getSpanFor(t, xaxis);

                //
                // a label with flag 8 on an x-axis is skipped if it overlaps the
                // last drawn label
                //
                boolean overlap = xaxis && tickInfo.hasFlag(8) &&
                    (lastSpan.start < span.end) && (lastSpan.end > span.start);

                //
                // Draw if does not overlap any drawn marks. Touching is not
                // considered as overlapping.
                //
                if (!overlap)
                {
                    for (int row = 0; row < marks.size(); ++row)
                    {
                        Mark m = (Mark)marks.elementAt(row);
                        if (m.visible && !ChartUtil.isBlank(m.text) && (m.fontColor !=
                            Chart.Transparent))
                        {
                            Span markSpan = getSpanFor(m, xaxis);
                            if ((markSpan.start < span.end) && (markSpan.end >
                                span.start))
                            {
                                overlap = true;
                                break;
                            }
                        }
                    }
                }

                if (!overlap)
                {
                    t.draw(d, 0, 0);
                    // lastSpan moves only when a label is drawn, so a skipped label never causes
                    // the next one to be skipped.
                    lastSpan.start = span.start;
                    lastSpan.end = span.end;
                    extendSpan(labelSpan, t, xaxis);
                }
            }

        //
        // Draw the marks and the title
        //
        drawMarks(d, a);
        placeTitle(d, a, labelSpan.start, labelSpan.end, xaxis);
    }

    //
    // draw tick marks and labels for polar axis
    //
    private void drawRadialTicks(Axis a, DrawArea d, BaseChart r)
    {
        double radianAngle = Math.toRadians(angle);
        // Angle 0 points up. The axis runs along (sin, -cos), and ticks and label shoves run along
        // (cos, sin). At 90 degrees the line goes right.
        double tickDirX = Math.cos(radianAngle);
        double tickDirY = Math.sin(radianAngle);

        // Draw the line
        d.line(originX, originY, originX + a.getLength() * tickDirY, originY -
            a.getLength() * tickDirX, lineColor, lineWidth);

        // Only render when there are ticks or marks
        double[] ticks = a.getTicks();
        if (((ticks != null) && (ticks.length != 0)) || (marks.size() != 0))
        {
            // Labels are moved beyond the ticks if both point the same way
            int labelOffset = tickOffset;
            // The label is pushed past the tick tip only when the offset is nonzero and has the
            // same sign as the tick length.
            if (((labelOffset > 0) && (tickLength >= 0)) || ((labelOffset < 0) &&
                (tickLength < 0)))
                labelOffset += tickLength;

            double shoveDX = labelOffset * tickDirX;
            double shoveDY = labelOffset * tickDirY;

            //
            // First the marks
            //
            for (int row = 0; row < marks.size(); ++row)
            {
                Mark m = (Mark)marks.elementAt(row);

                // mark the mark outside of the axis range using a transparent color
                if (!ChartUtil.isWithin(a.getMinValue(), m.value, a.getMaxValue(),
                    0.0001))
                    m.fontColor = Chart.Transparent;

                if (m.visible && !ChartUtil.isBlank(m.text) && (m.fontColor !=
                    Chart.Transparent))
                {
                    double pos = a.toPixelFloat(m.value);
                    // The unextended pixel offset is passed, so a zero setting still centres the
                    // label on the point.
                    placeLabelAtAngle(d, a, m, (int)(originX + pos * tickDirY +
                        shoveDX), (int)(originY - pos * tickDirX + shoveDY), this.tickOffset);
                }
            }

            if (tickLabel.fontColor != Chart.Transparent)
                for (int i = 0; i < ticks.length; ++i)
                {
                    TickInfo tickInfo = a.getTickInfo(ticks[i]);

                    // Draw the tick marks unless hidden by flag 2
                    double pos = a.toPixelFloat(ticks[i]);
                    if (!tickInfo.hasFlag(2))
                        drawRadialTickAt(d, pos, tickDirY, tickDirX,
                            tickInfo.hasFlag(1));

                    // flag 4 hides the label
                    if (tickInfo.hasFlag(4) || ChartUtil.isBlank(
                        tickInfo.getLabel()))
                        continue;

                    TextLabel t = (TextLabel)tickLabel.clone();
                    t.text = tickInfo.getLabel();

                    placeLabelAtAngle(d, a, t, (int)(originX + pos * tickDirY +
                        shoveDX), (int)(originY - pos * tickDirX + shoveDY), this.tickOffset);

                    // If label does not intersect any drawn marks, draw the
                    // label.
                    boolean overlap = false;
                    Span span = getSpan(t);
                    for (int row = 0; row < marks.size(); ++row)
                    {
                        Mark m = (Mark)marks.elementAt(row);
                        if (!m.visible || ChartUtil.isBlank(m.text) || (m.fontColor ==
                            Chart.Transparent))
                            continue;

                        Span markSpan = getSpan(m);
                        if ((markSpan.start < span.end) && (markSpan.end > span.start))
                        {
                            overlap = true;
                            break;
                        }
                    }

                    if (!overlap)
                        t.draw(d, 0, 0);
                }

            //
            // Draw the marks
            //
            drawMarksAt(d, a, tickDirY, tickDirX);
        }
    }

    //
    // Constructor
    //
    AxisLayer()
    {
        // default axis position, line color and line width
        originX = 0;
        originY = 0;
        // The side stays Center, which means radial, until setSide is called.
        side = Chart.Center;
        angle = 0;
        alwaysShow = false;
        lineColor = -65535;
        lineWidth = 1;

        // not limit
        limitFirst = Integer.MAX_VALUE;
        limitSecond = Integer.MAX_VALUE;

        // Tick labels setting
        tickOffset = 1;
        tickLabel = new TextLabel();
        // -1 lets each label choose its alignment from its font angle.
        tickLabel.alignment = -1;
        tickLength = 4;
        tickHalfLength = 3;
        primaryColor = -65535;
        primaryWidth = -1;
        secondaryColor = 1;
        secondaryWidth = -1;

        // axis title
        title = new TextLabel();
        titleGap = 3;
        title.fontName = "bold";
        title.fontHeight = 8;
        title.alignment = -1;
        // NoValue lets the title placement choose the angle.
        title.fontAngle = Chart.NoValue;

        // initialize the marks and zone color array
        marks = new Vector();
        zones = new Vector();

        // the span that the ticks occupy
        labelSpan = new Span(0, 0);
    }

    // always display even if it is empty
    void setAlwaysShow(boolean should)
    {
        alwaysShow = should;
    }

    // check if axis has anything to show
    boolean hasContent()
    {
        if (alwaysShow || (marks.size() > 0) || !ChartUtil.isBlank(title.text))
            return true;

        return false;
    }

    // axis origin
    void setOrigin(int baseX, int baseY)
    {
        originX = baseX;
        originY = baseY;
    }

    // axis origin
    void translate(int dx, int dy)
    {
        originX += dx;
        originY += dy;
    }

    // the axis alignment with respect to the plot region
    void setSide(int side)
    {
        this.side = side;
    }

    int getSide()
    {
        return side;
    }

    // whether it is a horizontal axis
    private boolean isNormalSide()
    {
        return !isVerticalSide() && !isRadialSide();
    }

    // whether it is a vertical axis on the left or right side
    private boolean isVerticalSide()
    {
        return (side == Chart.Left) || (side == Chart.Right);
    }

    // whether it is radar axes or not
    private boolean isRadialSide()
    {
        return side == Chart.Center;
    }

    // axis limits to cross the other axes
    void setLimits(int crossing, int otherCrossing)
    {
        limitFirst = crossing;
        limitSecond = otherCrossing;
    }

    //
    // polar axis angle
    //
    void setAngle(double a)
    {
        angle = ChartUtil.modulo(a, 360.0);
    }

    //
    // Ticks setting
    //
    void setTickStyle(int axisColor, int labelColor, int titleColor, int tickColor)
    {
        // default title color is the label color and tick color is the axis color
        if (titleColor == -1)
            titleColor = labelColor;

        if (tickColor == -1)
            tickColor = axisColor;

        lineColor = axisColor;
        tickLabel.fontColor = labelColor;
        title.fontColor = titleColor;
        primaryColor = tickColor;
    }

    void setLineWidth(int width)
    {
        lineWidth = width;
    }

    void setTickLength(int len)
    {
        tickLength = len;
        // The half length rounds away from zero. For example, 4 gives 2, 5 gives 3, -5 gives -3
        // and -4 gives -2.
        if (len >= 0)
            tickHalfLength = (len + 1) / 2;
        else
            tickHalfLength = (len - 1) / 2;
    }

    void setTickSize(int tickLength, int tickHalfLength)
    {
        this.tickLength = tickLength;
        this.tickHalfLength = tickHalfLength;
    }

    void setSecondaryStyle(int color, int width)
    {
        secondaryColor = color;
        secondaryWidth = width;
    }

    void setPrimaryStyle(int color, int width)
    {
        primaryColor = color;
        primaryWidth = width;
    }

    void setTickOffset(int o)
    {
        tickOffset = o;
    }

    TextBox setTickLabel(String font, double fontHeight, int fontColor, double
        fontAngle)
    {
        tickLabel.fontName = font;
        tickLabel.fontHeight = fontHeight;
        tickLabel.fontColor = fontColor;
        tickLabel.fontAngle = fontAngle;
        return tickLabel;
    }

    TextBox getTickLabel()
    {
        return tickLabel;
    }

    int getLabelSpacing()
    {
        // The absolute angle is folded by 180, so -90 behaves as 90.
        double foldedAngle = Math.abs(tickLabel.fontAngle) % 180;
        // && binds tighter than ||. The first branch covers vertical axes and radial axes within
        // 60 degrees of up or down; there, near-vertical text (75.1 to 104.9) gets 50 and other
        // text 20. On horizontal axes, slanted text (15 to 165) gets 20 and other text 50.
        return isVerticalSide() || isRadialSide() && (((angle >= 300) || (angle <=
            60)) || (angle >= 120) && (angle <= 240)) ? (ChartUtil.isBetween(75.1,
            foldedAngle, 104.9) ? 50 : 20) : (ChartUtil.isBetween(15, foldedAngle,
            165) ? 20 : 50);
    }

    // Set axis title
    TextBox setTitle(String title, String font, double size, int fontColor)
    {
        this.title.text = title;
        // A blank font falls back to "bold".
        this.title.fontName = ChartUtil.isBlank(font) ? "bold" : font;
        this.title.fontHeight = size;
        this.title.fontColor = fontColor;
        return this.title;
    }

    void setTitlePlacement(int alignment, int gap)
    {
        title.alignment = alignment;
        titleGap = gap;
    }

    // add a new mark to this layer
    Mark addMark(double value, int color, String label, String fontName, double fontSize)
    {
        Mark m = new Mark();
        m.value = value;
        m.setMarkColor(color);
        m.text = label;
        m.fontName = fontName;
        m.fontHeight = fontSize;
        marks.addElement(m);
        return m;
    }

    // add an zone color to this layer
    void addZone(double startValue, double endValue, int color)
    {
        zones.addElement(new Zone(startValue, endValue, color));
    }

    // update the pixel positions of the marks, measured from the top for
    // vertical axes
    void updateMarkPositions(Axis a)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)(marks.elementAt(i));
            m.position = a.toPixel(m.value);

            // Vertical axes measure positions from the top. For example, length 200 and pixel 50
            // give 150.
            if (isVerticalSide())
                m.position = a.getLength() - m.position;
        }
    }

    // draw the axis
    void draw(Axis a, DrawArea d, BaseChart r)
    {
        if (primaryWidth == -1)
            primaryWidth = primaryColor;
        if (secondaryWidth == -1)
            secondaryWidth = secondaryColor;

        // Side Center selects the radial drawing.
        if (isRadialSide())
            drawRadialTicks(a, d, r);
        else
            drawTicks(a, d, r, isNormalSide());
    }

    //
    // draw horizontal mark lines through the plot area
    //
    void drawMarkLinesHorizontal(DrawArea d, Axis a, int left, int bottom, int
        plotWidth, int xDir, int yDir, boolean drawUnder, boolean mirror)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);

            // skip marks of the other layer and marks outside the axis range
            if ((m.inside != drawUnder) || !ChartUtil.isWithin(a.getMinValue(),
                m.value, a.getMaxValue(), 0.0001))
                continue;

            // draw the mark lines
            int y = bottom - a.toPixel(m.value);

            if ((m.lineColor != Chart.Transparent) && (m.tickWidth > 0))
                if (!drawUnder)
                {
                    // In front, the line is drawn at the depth offset (xDir, -yDir). A short
                    // diagonal joins it to the plot edge when that offset is nonzero.
                    d.line(left + xDir, y - yDir, left + xDir + plotWidth, y - yDir,
                        m.lineColor, m.tickWidth);

                    if ((xDir > 0) || (yDir > 0))
                        d.line(left, y, left + xDir, y - yDir, m.lineColor, m.tickWidth);
                }
                else
                {
                    if (!mirror)
                    {
                        d.line(left, y, left + xDir + plotWidth, y, m.lineColor, m.tickWidth);
                    }
                    else
                    {
                        // When mirrored, the line spans the plot width and then turns diagonally
                        // at the far end.
                        d.line(left, y, left + plotWidth, y, m.lineColor, m.tickWidth);

                        if ((xDir > 0) || (yDir > 0))
                            d.line(left + plotWidth, y, left + plotWidth + xDir, y - yDir,
                                m.lineColor, m.tickWidth);
                    }
                }

            // labels of marks not shown on the axis are drawn along the mark line
            if (!m.visible)
            {
                // The label of a mark hidden on the axis is placed along the line at the
                // alignment-chosen point. The offset in originX/originY is added to.
                m.originX += left + 1 + DrawArea.alignOffsetX(plotWidth - 1, m.alignment);
                m.originY += y - m.tickWidth / 2 + DrawArea.alignOffsetY(m.tickWidth, m.alignment);
                // The alignment is flipped so the box extends away from the line on the chosen
                // side.
                m.alignment = flipVertical(m.alignment);

                if (!drawUnder)
                {
                    m.originX += xDir;
                    m.originY -= yDir;
                }

                m.draw(d, 0, 0);
            }
        }
    }

    //
    // draw vertical mark lines through the plot area
    //
    void drawMarkLinesVertical(DrawArea d, Axis a, int left, int bottom, int
        plotHeight, int xDir, int yDir, boolean drawUnder, boolean mirror)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);

            // skip marks of the other layer and marks outside the axis range
            if ((m.inside != drawUnder) || !ChartUtil.isWithin(a.getMinValue(),
                m.value, a.getMaxValue(), 0.0001))
                continue;

            // draw the mark lines
            int x = left + a.toPixel(m.value);

            if ((m.lineColor != Chart.Transparent) && (m.tickWidth > 0))
                if (!drawUnder)
                {
                    d.line(x + xDir, bottom - yDir, x + xDir, bottom - yDir - plotHeight,
                        m.lineColor, m.tickWidth);

                    if ((xDir > 0) || (yDir > 0))
                        d.line(x, bottom, x + xDir, bottom - yDir, m.lineColor, m.tickWidth);
                }
                else
                {
                    if (!mirror)
                    {
                        d.line(x, bottom, x, bottom - yDir - plotHeight, m.lineColor, m.tickWidth);
                    }
                    else
                    {
                        d.line(x, bottom, x, bottom - plotHeight, m.lineColor, m.tickWidth);

                        if ((xDir > 0) || (yDir > 0))
                            d.line(x, bottom - plotHeight, x + xDir, bottom - plotHeight - yDir,
                                m.lineColor, m.tickWidth);
                    }
                }

            // labels of marks not shown on the axis are drawn along the mark line
            if (!m.visible)
            {
                m.originX += x - m.tickWidth / 2 + DrawArea.alignOffsetX(m.tickWidth, m.alignment);
                m.originY += bottom - plotHeight + 1 + DrawArea.alignOffsetY(plotHeight - 1,
                    m.alignment);
                // The alignment is mirrored so the box extends away from the line on the chosen
                // side.
                m.alignment = mirrorHorizontal(m.alignment);

                if (!drawUnder)
                {
                    m.originX += xDir;
                    m.originY -= yDir;
                }

                m.draw(d, 0, 0);
            }
        }
    }

    //
    // draw marks for polar axis
    //
    void drawRadialMarks(DrawArea d, Axis a, int cx, int cy, double[] polygon,
        boolean drawUnder)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);

            // only marks of this layer and within the axis range
            if ((m.inside == drawUnder) && ChartUtil.isWithin(a.getMinValue(),
                m.value, a.getMaxValue(), 0.0001))
                RadialAxis.drawRadialMark(d, cx, cy, a.toPixel(m.value), polygon,
                    m.lineColor, m.tickWidth);
        }
    }

    //
    // fill the zone colors as horizontal bands
    //
    void fillZonesVertical(DrawArea d, Axis a, int left, int bottom, int
        thickness, int xDir, int yDir)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);

            // clip the zone to the axis
            int lowerEnd = ChartUtil.clamp(0, a.toPixel(z.start), a.getLength());
            int upperEnd = ChartUtil.clamp(0, a.toPixel(z.end), a.getLength());

            d.rect(left + xDir, bottom - upperEnd - yDir, left + xDir + thickness,
                bottom - yDir - lowerEnd, z.color, z.color);

            // The side face is drawn only when there is a depth offset.
            if ((xDir > 0) || (yDir > 0))
                d.surface(left, bottom - lowerEnd, left, bottom - upperEnd, xDir, yDir, z.color,
                    z.color);
        }
    }

    //
    // fill the zone colors as vertical bands
    //
    void fillZonesHorizontal(DrawArea d, Axis a, int left, int bottom, int
        thickness, int xDir, int yDir)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);

            // clip the zone to the axis
            int leftEnd = ChartUtil.clamp(0, a.toPixel(z.start), a.getLength());
            int rightEnd = ChartUtil.clamp(0, a.toPixel(z.end), a.getLength());

            d.rect(left + xDir + leftEnd, bottom - yDir, left + xDir + rightEnd,
                bottom - yDir - thickness, z.color, z.color);

            if ((xDir > 0) || (yDir > 0))
                d.surface(left + leftEnd, bottom, left + rightEnd, bottom, xDir, yDir,
                    z.color, z.color);
        }
    }

    //
    // fill the zone color for the polar axis
    //
    void fillZonesRadial(DrawArea d, Axis a, int cx, int cy, double[] polygon)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);

            RadialAxis.drawRadialZone(d, cx, cy, ChartUtil.clamp(0, a.toPixel(
                z.start), a.getLength()), ChartUtil.clamp(0, a.toPixel(z.end),
                a.getLength()), polygon, z.color);
        }
    }

    //
    // Format axis labels
    //
    String formatAxisLabels(Axis a, String dataURL, String dataPattern, String tooltip, int offsetX, int offsetY)
    {
        int originX = offsetX + this.originX;
        int originY = offsetY + this.originY;

        // "{disable}" returns null, which means no clickable regions.
        if ((dataURL != null) && dataURL.equals("{disable}"))
            return null;
        else
            dataURL = CoordUtil.joinUrl(dataURL, CoordUtil.expandFormat(dataPattern, getDefaultFormat()));

        double min = a.getMinValue();
        double max = a.getMaxValue();
        int len = a.getLength();

        // how far label box may extend beyond axis start and end.
        int labelSize = (int)Math.round(tickLabel.effectiveFontHeight());

        // The extent of the label boxes perpendicular to the axis
        int maxLeft;
        int maxRight;
        double offset;
        if (side != Chart.Center)
        {
            maxLeft = labelSpan.start;
            maxRight = labelSpan.end;

            // The extent always reaches the axis line
            if ((maxLeft < 0) && (maxRight < 0))
                maxRight = 0;
            if ((maxLeft > 0) && (maxRight > 0))
                maxLeft = 0;

            offset = a.getMarkOffset();
        }
        else
        {
            // Radial axes use a symmetric band of at least 2 pixels on each side.
            maxRight = Math.max(2, labelSize);
            maxLeft = -maxRight;
            offset = 0;
        }

        // Skew the boxes for slanted labels
        double skew = 0;
        // Labels slanted between 30 and 60 degrees get slanted regions with skew -1/tan(angle). At
        // 45 degrees the skew is -1, so maxLeft -20 gives topLeft 20 and topRight 20 - labelSize.
        // A nonzero shift makes computeCorners return 8 values.
        if (ChartUtil.isBetween(30, ChartUtil.modulo(tickLabel.fontAngle, 180), 60))
            skew = -1 / Math.tan(Math.toRadians(tickLabel.fontAngle));

        int topLeft = (int)Math.round(maxLeft * skew);
        int topRight = topLeft - ChartUtil.signum(topLeft) * labelSize;

        int bottomLeft = (int)Math.round(maxRight * skew);
        int bottomRight = bottomLeft - ChartUtil.signum(bottomLeft) * labelSize;

        StringBuffer imageMap = new StringBuffer();

        if (a.getScaleType() == Axis.LABEL)
        {
            // One region per integer value, stepping over values when there are
            // more values than pixels
            int step = Math.max(1, (int)((max - min + 1.0) / len));
            int labelSpacing = Math.max(1, (int)Math.ceil(len / (max - min + 1.0)));
            for (int i = (int)min; i <= (int)max; i += step)
            {
                // Use the first value in the step that has a label, or else the
                // last one that has a value
                int j = i;
                if (step > 1)
                    for (int k = j; k < i + step; ++k)
                    {
                        TickInfo tickInfo = a.getTickInfo(k);
                        if (tickInfo != null)
                            if (!ChartUtil.isBlank(tickInfo.getLabel()))
                            {
                                j = k;
                                break;
                            }
                            else if (tickInfo.getValue() != Chart.NoValue)
                                j = k;
                    }

                // The region is placed at value j, is labelSpacing wide and is centred on it.
                int pixelPos = a.toPixel(j + offset);
                if (!ChartUtil.inRange(0, pixelPos, len))
                    continue;

                CoordUtil.appendArea(imageMap, CoordUtil.translate(computeCorners(a, pixelPos - labelSpacing / 2, pixelPos - labelSpacing / 2 + labelSpacing, maxLeft, maxRight, topRight, bottomRight), originX, originY), a.formatLabel(dataURL, j, 2), a.formatLabel(tooltip, j, 1));
            }
        }
        else
        {
            // One region per tick

            int prevL = -1;
            int prevR = -1;
            double[] tickArray = a.getTicks();
            for (int n = 0; n < tickArray.length; ++n)
            {
                // Position of the label
                int labelPos = a.toPixel(tickArray[n] + offset);

                // The midpoint of the left neighbour (or small distance if it is the
                // first label) to the midpoint of the right neighbour is used as the
                // affinity range for a label.
                int leftAdj = (n > 0) ? (labelPos + a.toPixel(tickArray[n - 1] + offset)) / 2 : a.toPixel(Math.min(min, max)) + (a.isReversed() ? labelSize : -labelSize);
                int rightAdj = (n < tickArray.length - 1) ? (labelPos + a.toPixel(tickArray[n + 1] + offset)) / 2 : a.toPixel(Math.max(min, max)) + (a.isReversed() ? -labelSize : labelSize);

                // If the affinity range is outside the axis, there is no need to
                // process the label.
                if ((leftAdj < 0) && (rightAdj < 0))
                    continue;

                if ((leftAdj > len) && (rightAdj > len))
                    continue;

                // Clip the range to limit the size of the box
                leftAdj = ChartUtil.clamp(-labelSize, leftAdj, len + labelSize);
                rightAdj = ChartUtil.clamp(-labelSize, rightAdj, len + labelSize);

                // Append a clickable region for the label
                if ((leftAdj != prevL) || (rightAdj != prevR))
                {
                    prevL = leftAdj;
                    prevR = rightAdj;
                    CoordUtil.appendArea(imageMap, CoordUtil.translate(computeCorners(a, leftAdj, rightAdj, maxLeft, maxRight, topRight, bottomRight), originX, originY), a.formatLabel(dataURL, tickArray[n], 2), a.formatLabel(tooltip, tickArray[n], 1));
                }
            }
        }

        return imageMap.toString();
    }

    //
    // Format clickable regions for evenly spaced segments along the axis
    //
    String formatEvenLabels(Axis a, int count, int thickness, String dataURL, String dataPattern, String tooltip, int offsetX, int offsetY)
    {
        // A count of zero or less is treated as 1.
        int segments = Math.max(1, count);
        int originX = offsetX + this.originX;
        int originY = offsetY + this.originY;

        if ((dataURL != null) && dataURL.equals("{disable}"))
            return null;
        else
            dataURL = CoordUtil.joinUrl(dataURL, CoordUtil.expandFormat(dataPattern, getDefaultFormat()));

        // rounding precision of the segment values
        double precision = (a.getScaleType() == Axis.LABEL) ? Math.abs(a.getMaxValue() - a.getMinValue()) / (segments * 100) : 0.0;

        double currLen = a.getLength();

        StringBuffer imageMap = new StringBuffer();
        for (int i = 0; i < segments; ++i)
        {
            // The bounds are computed in doubles and rounded only at use. For example, length 100
            // in 3 segments gives 0, 33, 67 and 100.
            double startPos = currLen * i / segments;
            double endPos = currLen * (i + 1) / segments;

            // the value at the middle of the segment
            double midValue = ChartUtil.roundTo(a.toValue((startPos + endPos) / 2.0), precision);

            // The thickness is split as -t/2 to t - t/2. For example, 5 gives -2..3.
            CoordUtil.appendArea(imageMap, CoordUtil.translate(computeCorners(a, (int)Math.round(startPos), (int)Math.round(endPos), -thickness / 2, thickness - thickness / 2, 0, 0), originX, originY), a.formatLabel(dataURL, midValue, 2), a.formatLabel(tooltip, midValue, 1));
        }

        return imageMap.toString();
    }

    //
    // Calculates the corners of the area for a given image map label
    //
    private int[] computeCorners(Axis a, int start, int end, int nearEdge, int farEdge, int nearShift, int farShift)
    {
        // 4 values mean two opposite corners of a rectangle; 8 values mean a four-corner polygon.
        if (isRadialSide())
        {
            //
            // Code for polar charts
            //
            int halfWidth = Math.abs(farEdge);

            double axisAngle = ChartUtil.modulo(angle, 360.0);

            // axes pointing straight up, down, right or left
            if (axisAngle == 0)
                return new int[]{-halfWidth, -start, halfWidth, -end};
            else if (axisAngle == 180)
                return new int[]{-halfWidth, start, halfWidth, end};
            else if (axisAngle == 90)
                return new int[]{start, -halfWidth, end, halfWidth};
            else if (axisAngle == 270)
                return new int[]{-start, -halfWidth, -end, halfWidth};
            else
            {
                double radianAngle = Math.toRadians(axisAngle);
                double cosAngle = Math.cos(radianAngle);
                double sinAngle = Math.sin(radianAngle);

                // the start and end points along the axis, and the offset
                // perpendicular to it
                int startX = (int)Math.round(start * sinAngle);
                int startY = (int)Math.round(-start * cosAngle);
                int endX = (int)Math.round(end * sinAngle);
                int endY = (int)Math.round(-end * cosAngle);
                int dx = (int)Math.round(halfWidth * cosAngle);
                int dy = (int)Math.round(halfWidth * sinAngle);

                return new int[]{startX - dx, startY - dy, startX + dx, startY + dy, endX + dx, endY + dy, endX - dx, endY - dy};
            }
        }
        else
            if (isVerticalSide())
            {
                //
                // Code for vertical axis
                //
                if ((nearShift == 0) && (farShift == 0))
                    return new int[]{nearEdge, -start, farEdge, -end};
                else
                    return new int[]{nearEdge, -start + nearShift, nearEdge, -end + nearShift, farEdge, -end + farShift, farEdge, -start + farShift};
            }
            else
                //
                // Code for horizontal axis
                //
                if ((nearShift == 0) && (farShift == 0))
                    return new int[]{start, nearEdge, end, farEdge};
                else
                    return new int[]{start + nearShift, nearEdge, end + nearShift, nearEdge, end + farShift, farEdge, start + farShift, farEdge};
    }

    //
    // Get default URL format
    //
    private String getDefaultFormat()
    {
        return "value={value}&label={label}";
    }
}
