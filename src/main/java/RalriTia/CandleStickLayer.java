package RalriTia;

//
// This class represents the layer that plots the data using candlesticks.
//
public class CandleStickLayer extends BaseBoxLayer 
{
    //
    // Draw a candlestick. i is the data item for the candlestick. x is the
    // horizontal position of the candlestick.
    //
    void drawItem(ItemPainter painter, int i, int x)
    {
        DataSet upDataSet = getDataSet(0);
        DataSet downDataSet = getDataSet(1);
                
        //
        // Get the high, low, open and close values
        //
        double highValue = valueAt(0, i);
        double lowValue = valueAt(1, i);
        double openValue = valueAt(2, i);
        double closeValue = valueAt(3, i);
        
        //
        // If one of the open and close values is Chart.NoValue, it takes 
        // the other one's value.
        //
        if (openValue == Chart.NoValue)
            openValue = closeValue;
        // After these two lines, open and close are either both present or both NoValue. With only
        // one present, the candle is drawn flat at that value, e.g. a missing open and a close of
        // 10 give open = close = 10.
        if (closeValue == Chart.NoValue)
            closeValue = openValue;

        //
        // If the close value is >= the open value, it uses the color of the
        // first data set. Otherwise it uses the color of the second one.
        //
        drawArea.mapColor((closeValue >= openValue) ? upDataSet.fillColor :
            downDataSet.fillColor, -65529);            
        
        //
        // Draw the line from the high value to the low value
        //
        if ((highValue != Chart.NoValue) && (lowValue != Chart.NoValue))
        {
            int highCoor = getYCoor(highValue, upDataSet.yAxis);
            int lowCoor = getYCoor(lowValue, upDataSet.yAxis);
            // < binds tighter than ^, so the comparison is done first and its result is xor-ed
            // with swapXY.
            if (highCoor < lowCoor ^ swapXY)
            {
                //
                // Swap the two coordinates to put them in the expected order
                //
                int tmp = highCoor;
                highCoor = lowCoor;
                lowCoor = tmp;
            }

            painter.line(x, highCoor, x, lowCoor, 
                downDataSet.edgeColor, lineWidth);

        }
        
        //
        // Draw the candle. The side height represents the difference 
        // between open value and close value.
        //
        if ((openValue != Chart.NoValue) && (closeValue != Chart.NoValue))
        {
            // Drawn only when open and close are both present after the substitution above.
            painter.rect(x - leftExtent, getYCoor(openValue, upDataSet.yAxis),
                x + rightExtent, getYCoor(closeValue, upDataSet.yAxis),
                ((leftExtent != 0) && (rightExtent != 0)) ? upDataSet.edgeColor : 
                -65529, -65529, raisedEffect);
        }
    }
}
