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
    void a(ItemPainter painter, int i, int x)
    {
        DataSet closeDataSet = getDataSet(0);
        DataSet upDataSet = getDataSet(1);
                
        //
        // Get the high, low, open and close values
        //
        double upValue = e(0, i);
        double downValue = e(1, i);
        double openValue = e(2, i);
        double closeValue = e(3, i);
        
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
        j.g((closeValue >= openValue) ? closeDataSet.f :
            upDataSet.f, -65529);            
        
        //
        // Draw the line from the high value to the low value
        //
        if ((upValue != Chart.NoValue) && (downValue != Chart.NoValue))
        {
            int upCoor = getYCoor(upValue, closeDataSet.a);
            int downCoor = getYCoor(downValue, closeDataSet.a);
            // < binds tighter than ^, so the comparison is done first and its result is xor-ed
            // with S.
            if (upCoor < downCoor ^ S)
            {
                //
                // Swap the two coordinates to put them in the expected order
                //
                int tmp = upCoor;
                upCoor = downCoor;
                downCoor = tmp;
            }

            painter.a(x, upCoor, x, downCoor, 
                upDataSet.j, p);

        }
        
        //
        // Draw the candle. The side height represents the difference 
        // between open value and close value.
        //
        if ((openValue != Chart.NoValue) && (closeValue != Chart.NoValue))
        {
            // Drawn only when open and close are both present after the substitution above.
            painter.a(x - K, getYCoor(openValue, closeDataSet.a),
                x + n, getYCoor(closeValue, closeDataSet.a),
                ((K != 0) && (n != 0)) ? closeDataSet.j : 
                -65529, -65529, c);
        }
    }
    
    //
    // Default format string listing the fields of a candlestick.
    //
    String e()
    {
        // Every field here except x and xLabel is one of labelKeys, which this layer fills itself.
        return "x={x}&xLabel={xLabel}&high={high}&low={low}&open={open}&" +
            "close={close}";
    }

    //
    // Default multi-line format string of the candlestick values.
    //
    String p()
    {
        return "{open}\n{high}\n{low}\n{close}";
    }
    
    //
    // The field names this layer fills in itself.
    //
    private static final String[] labelKeys = {"high", "low", "open", "close"};

    void a(cL ctx, String label, int dataColor, int i,
        double z)
    {
        // When this call returns false, the inherited handling fills the label.
        if (!a(ctx, labelKeys, label, i))
            super.a(ctx, label, dataColor, i, z);
    }
}
