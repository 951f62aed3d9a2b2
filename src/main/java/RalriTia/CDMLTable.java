package RalriTia;

/**
 * Cells are stored in one row-major array. A cell that spans several positions is a single Cell
 * object stored at every position it covers. It always forms a full rectangle whose top-left slot
 * is the position recorded in the cell. A cell's style lookup goes to its column and row styles,
 * then to the table default.
 */
public class CDMLTable extends ChartObject
{
    ////////////////////////////////////////////////////////////////////////
    // The DrawArea that owns the table.
    //
    private DrawArea drawArea;
    
    ////////////////////////////////////////////////////////////////////////
    // The position and alignment of the table.
    //
    private int offsetX = 0;
    private int offsetY = 0;
    private int alignment = Chart.TopLeft;
    
    ////////////////////////////////////////////////////////////////////////
    // The data structures for recording the cell contents and properties.
    //
    private int rowCount;
    private int colCount;
    /**
     * Length is always rowCount * colCount. Position (col, row) is at row * colCount + col, so
     * with 4 columns (1, 2) is slot 9. A null slot is an empty position.
     */
    private Cell[] cells;
    /**
     * Created on the first paint of an empty position and reused for every empty position. Its
     * indices are rewritten before each use.
     */
    private Cell emptyCell = null;
    /**
     * Counts the row and column styles created so far. Each new style takes the next number as its
     * priority, so a style created earlier has a smaller priority than one created later.
     */
    private int styleCount;
    /**
     * Its priority of Integer.MAX_VALUE marks it as the end of every style lookup.
     */
    private Cell defaultStyle;
    private Cell[] colStyles = null;
    /**
     * Both stay null until the first getColStyle or getRowStyle call. After that, an entry is null
     * for a column or row that has no style.
     */
    private Cell[] rowStyles = null;
    
    ////////////////////////////////////////////////////////////////////////
    // Save the cell width  and cell height.
    //
    private boolean layoutDirty = true;
    /**
     * Valid only while layoutDirty is false. Read them through getColWidth and getRowHeight, which
     * recompute first.
     */
    private int[] colWidths = null;
    private int[] rowHeights = null;
    
    ////////////////////////////////////////////////////////////////////////
    // The column and row whose styles are still to be returned by 
    // pickStyle. -1 means none.
    //
    private int styledCol;
    /**
     * Set by findStyledIndices and consumed by pickStyle. This state is shared by the whole table,
     * so one style lookup must finish before the next cell's lookup starts.
     */
    private int styledRow;
      
    
    ////////////////////////////////////////////////////////////////////////
    // Constructs the CDMTable for the given number of columns and rows. In 
    // a CDML text, row and column indices start from 0.
    //
    CDMLTable(DrawArea drawArea, int colCount, int rowCount)
    {
        this.drawArea = drawArea;
        this.colCount = colCount;
        this.rowCount = rowCount;
        
        // All positions start empty. Zero rows or columns give an empty array.
        cells = new Cell[rowCount * colCount];
        styleCount = 0;
        
        // Null drawArea, no position and the largest priority. Cell.getDefaults shows how this ends the
        // lookup chain.
        defaultStyle = new Cell(null, this, -1, -1, Integer.MAX_VALUE);
        defaultStyle.setBackground(Chart.Transparent, 0);
    }    

    ////////////////////////////////////////////////////////////////////////
    // Gets the cell at the specified position. (0 &le; <i>col</i>
    // &lt;<i>numCols</i>, 0 &le; <i>row</i> &lt; <i>numRows</i>.)
    //
    // Returns null if the specified cell does not exist. For cells it 
    // spans, it will return the origin cell.
    //
    private Cell cellAt(int col, int row)
    {
        // There is no range check here, so callers must keep col in 0..colCount-1. An out-of-range
        // col does not fail but reads another row's slot. For example, with 3 columns (3, 0) reads
        // slot 3, which is (0, 1).
        return cells[row * colCount + col];
    }

    ////////////////////////////////////////////////////////////////////////
    // Sets the <i>cell</i> at the specified position. (0 &le; <i>col</i> 
    // &lt;<i>numCols</i>, 0 &le; <i>row</i> &lt; <i>numRows</i>.)
    //
    private void putCell(int col, int row, Cell cell)
    {
        cells[row * colCount + col] = cell;
    }
   
    ////////////////////////////////////////////////////////////////////////
    // Sets the position and alignment of the table.
    //     * <i>offsetX</i> - the horizontal offset. 
    //     * <i>offsetY</i> - the vertical offset. 
    //     * <i>alignment</i> - the alignment to anchor the table.
    //
    public void setPos(int offsetX, int offsetY, int alignment)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.alignment = alignment;
    }

    ////////////////////////////////////////////////////////////////////////
    // This is the same as <i>setPos(offsetX, offsetY,
    // Chart.TopLeft)</i>.
    //
    public void setPos(int x, int y)
    {
        setPos(x, y, Chart.TopLeft);
    }

    ////////////////////////////////////////////////////////////////////////
    // Sets the text content of a cell. This is the same as
    // <i>setCell(x, y, 1, 1, string).</i>
    //     * <i>x</i> - specifies the destination column of the cell to 
	// set. The leftmost column is 0.
    //     * <i>y</i> - specifies the destination row of the cell to 
	// set. The topmost row is 0.
    //     * <i>string</i> - the text string to set
    //
    public void setCell(int x, int y, String text)
    {
        setCell(x, y, 1, 1, text);
    }

    ////////////////////////////////////////////////////////////////////////
    // Sets the text content of a cell that can span multiple cells.
    //     * <i>x</i> - specifies the destination column of the cell to 
	// set. The leftmost column is 0.
    //     * <i>y</i> - specifies the destination row of the cell to 
	// set. The topmost row is 0.
    //     * <i>colSpan</i> - specifies how many columns this cell spans. 1 
	// - 1 column, 2 - 2 columns, etc
    //     * <i>rowSpan</i> - specifies how many rows this cell spans. 1 - 1
	// row, 2 - 2 rows, etc
    //     * <i>str</i> - a CDML text string
    //
    // The span is cut to stay within the table. Any existing span that 
    // overlaps the new span area is broken.
    //
    public void setCell(int x, int y, int colSpan, int rowSpan, String text)
    {
        //
        // Checks whether the cell position is valid.
        //
        if (!ChartUtil.inRange(0, x, colCount - 1)) 
            return;
        if (!ChartUtil.inRange(0, y, rowCount - 1)) 
            return;
        
        //
        // Restricts the span to stay inside the table.
        //
        int effectiveColSpan = ChartUtil.clamp(1, colSpan, colCount - x);
        // colCount - x is the number of columns from x to the right edge, e.g. 5 columns and x = 3
        // leave 2. rowCount - y does the same for rows.
        int effectiveRowSpan = ChartUtil.clamp(1, rowSpan, rowCount - y);

        //
        // Sees if the destination cell already exists.
        //
        Cell cell = originAt(x, y);
        // Only an origin is reused, so new text on an existing cell keeps its style settings. A
        // position inside a span that starts elsewhere gives null and gets a new cell. Every old
        // span in the new area is cleared before the new cell is stored, because clearSpan finds
        // span edges by comparing references and would erase slots already holding the new cell.
        // Reusing the origin works because clearSpan first removes its old area. For example, a
        // 3x3 cell reset to 1x1 ends up covering only (x, y).
        if (cell == null)
        {
            //
            // The destination does not exist now.
            //
            cell = new Cell(drawArea, this, x, y, 0);
        }
        
        //
        // Set the cell content.
        //
        cell.setText(text);
        
        //
        // Breaks the old cell span in the new span area.
        //
        for (int i = 0; i < effectiveColSpan; ++i)
            for (int j = 0; j < effectiveRowSpan; ++j)
                clearSpan(x + i, y + j);

        //
        // Set the new cell.
        //
        for (int i = 0; i < effectiveColSpan; ++i)
            for (int j = 0; j < effectiveRowSpan; ++j)
                putCell(x + i, y + j, cell);
    }

    ////////////////////////////////////////////////////////////////////////
    // Breaks the cell span containing the given cell.
    //     * <i>x</i> - the column index of the cell
    //     * <i>y</i> - the row index of the cell
    //
    private void clearSpan(int x, int y)
    {
        //
        // Checks whether the cell position is valid.
        //
        if (!ChartUtil.inRange(0, x, colCount - 1)) 
            return;
        if (!ChartUtil.inRange(0, y, rowCount - 1)) 
            return;

        //
        // Checks whether the given cell position is in a span.
        //
        Cell cell = cellAt(x, y);
        // An empty position has no span to break.
        if (cell == null)
            return;

        //
        // Finds the origin cell of that span.
        //
        while ((x > 0) && (cell == cellAt(x - 1, y)))
            --x;
        // Walking left along the row and then up the reached column finds the top-left corner.
        // This works only because every span is a full rectangle of one reference.
        while ((y > 0) && (cell == cellAt(x, y - 1)))
            --y;
        
        //
        // Finds the destination cell of the span.
        //
        int endX = x + 1;
        // endX and endY are exclusive. From (2, 2) in a span covering columns 1..2 and rows 1..3,
        // the origin is (1, 1), endX is 3 and endY is 4.
        int endY = y + 1;
        while ((endX < this.colCount) && (cell == cellAt(endX, y)))
            ++endX;
        while ((endY < this.rowCount) && (cell == cellAt(x, endY)))
            ++endY;
        
        //
        // Breaks the span.
        //
        for (int i = x; i < endX; ++i)
            for (int j = y; j < endY; ++j)
                putCell(i, j, null);
    }

    ////////////////////////////////////////////////////////////////////////
    // Inserts a row of cells into the table. (The existing rows from the 
    // row index shift downwards.)
    //     * <i>row</i> - the row index of the new row. 0 means the first 
	// row (top), 1 means the second row, etc. Values that are too large 
	// append the row at the bottom.
    //
    // Returns the total number of rows in the table.
    //
    public int insertRow(int row)
    {
        //
        // Bounds checks.
        //
        row = ChartUtil.clamp(0, row, rowCount);

        //
        // Creates the new row.
        //
        Cell[] newCells = new Cell[colCount * (rowCount + 1)];
        // Rows before the insert point keep their slots, and the rest move down one row, leaving
        // the new row's slots null. With 3 columns and row 1, old slots 3.. go to 6.. and slots
        // 3..5 stay empty.
        System.arraycopy(cells, 0, newCells, 0, row * colCount);
        System.arraycopy(cells, row * colCount, newCells, (row + 1) *
            colCount, cells.length - row * colCount);
        cells = newCells;
        
        //
        // Updates the row styles.
        //
        if (rowStyles != null)
        {
            Cell[] newStyles = new Cell[rowCount + 1];
            // The new row gets no style. Later rows keep their own styles at their new indices.
            copyWithGap(rowStyles, 0, newStyles, 0, rowCount, row);
            rowStyles = newStyles;
        }
        // Incremented only after copying, because the copies use the old count and the span fix-up
        // below uses the new one.
        ++rowCount;
        
        //
        // When a row is inserted, there can be spans which originally extend
        // across the new row. This code updates those spans to extend 
		// across the new row.
        //
        for (int y = row + 1; y < rowCount; ++y)
        {
    		// This is the start of row y in the new layout. Only rows after the inserted one are
    		// scanned; each holds old row y - 1.
    		int rowStart = y * colCount;
            for (int x = 0; x < colCount; ++x)
            {
                //
                // Sees if the given position is in the middle of some cell
                // that spans multiples rows, or at the start or end of such 
				// a cell.
                //
                if (null != cells[x + rowStart])
                {
                    //
                    // Sees if the cell is in a row after the inserted row.
                    //
                    Cell cell = cells[x + rowStart];
                    // Example: a cell spanning old rows 1..2, with a row inserted at 2, is seen at
                    // y = 3 with origin row 1. The empty row 2 gets the cell, and the span then
                    // covers rows 1..3. A cell that ends right above the insert point never
                    // appears at row + 1, so it is not stretched.
                    if (cell.rowIndex >= row)
                    {
                        //
                        // The cell starts at or after the inserted row, so it 
                        // has moved down by one row. Update its row index once,
                        // at the first position where it is found.
                        //
                        if (((x == 0) || (cell != cells[x + rowStart - 1])) &&
                                (cell != cells[x + rowStart - colCount]))
                        {
                            // A span is visited once per covered slot, so its index is bumped only
                            // at its top-left slot, where neither the left nor the upper neighbour
                            // holds the same cell. For the first scanned row, the upper neighbour
                            // is the inserted row, which holds only cells starting above it.
                            ++cell.rowIndex;
                        }
                    }
                    else if (y == row + 1)
                    {
                        //
                        // This cell starts above the inserted row and continues
                        // below it, so it spans across the inserted row. Let 
                        // the inserted row reference this cell too.
                        //
                        cells[x + rowStart - colCount] = cell;
                    }
                }
            }
        }

        //
        // Re-layout the table as it has changed.
        //
        layout();
        
        // The new sizes are computed on the next size query.
        return rowCount;
    }

    ////////////////////////////////////////////////////////////////////////
    // Appends a row of cells to the end of the table.
    //
    // Returns the total number of rows in the table.
    //
    public int appendRow()
    {
        return insertRow(Integer.MAX_VALUE);
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the total number of rows in the table.
    //
    public int getNoOfRows()
    {
        return rowCount;
    }

    ////////////////////////////////////////////////////////////////////////
    // Inserts a column of cells into the table. (The existing columns from
    // the column index shift rightwards.)
    //     * <i>col</i> - the column index of the new column. 0 means the 
	// first column (leftmost), 1 means the second column, etc. Values 
	// that are too large append the column at the right.
    //
    // Returns the total number of columns in the table.
    //
    public int insertCol(int col)
    {
        //
        // Bounds checks.
        //
        col = ChartUtil.clamp(0, col, colCount);

        //
        // Creates the new column.
        //
        Cell[] newCells = new Cell[(colCount + 1) * rowCount];
        // Each row is copied with an empty slot at col. The source offset uses the old row length
        // and the destination offset the new one.
        for (int i = 0; i < rowCount; ++i)
            copyWithGap(cells, i * colCount, newCells, i * (colCount + 1),
                colCount, col);
        cells = newCells;
        
        //
        // Updates the column styles.
        //
        if (colStyles != null)
        {
            Cell[] newStyles = new Cell[colCount + 1];
            copyWithGap(colStyles, 0, newStyles, 0, colCount, col);
            colStyles = newStyles;
        }
        // As in insertRow, incremented after copying, since the fix-up below uses the new width.
        ++colCount;
        
        //
        // When a column is inserted, there can be spans which originally
		// extend across the new column. This code updates those spans to 
		// extend across the new column.
        //
        for (int y = 0; y < rowCount; ++y)
        {
    		int rowStart = y * colCount;
            for (int x = col + 1; x < colCount; ++x)
            {
                //
                // Sees if the given position is in the middle of some cell 
				// that spans multiples columns, or at the start or end of 
				// such a cell.
                //
                if (null != cells[x + rowStart])
                {
                    //
                    // Sees if the cell is in a column after the inserted 
					// column.
                    //
                    Cell cell = cells[x + rowStart];
                    // A cell whose origin is left of col and that is seen at col + 1 spans the new
                    // column, so it is copied into it. A cell ending just left of col never
                    // appears at col + 1 and is not widened.
                    if (cell.colIndex >= col)
                    {
                        //
                        // The cell starts at or after the inserted column, so 
                        // it has moved right by one column. Update its column
                        // index once, at the first position where it is found.
                        //
                        if ((cell != cells[x + rowStart - 1]) && ((y == 0) || 
							(cell != cells[x + rowStart - colCount])))
                        {
                            // Bumped once, at the span's top-left slot. Since x is at least col +
                            // 1, a left neighbour always exists.
                            ++cell.colIndex;
                        }
                    }
                    else if (x == col + 1)
                    {
                        //
                        // This cell starts left of the inserted column and 
                        // continues right of it, so it spans across the 
                        // inserted column. Let the inserted column reference 
                        // this cell too.
                        //
                        cells[col + rowStart] = cell;
                    }
                }
            }
        }

        //
        // Re-layout the table as it has changed.
        //
        layout();
        
        return colCount;
    }

    ////////////////////////////////////////////////////////////////////////
    // Appends a column of cells to the end of the table.
    //
    // Returns the total number of columns in the table.
    //
    public int appendCol()
    {
        return insertCol(Integer.MAX_VALUE);
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the total number of columns in the table.
    //
    public int getNoOfCols()
    {
        return colCount;
    }

    ////////////////////////////////////////////////////////////////////////
    // Copy src to dest with a gap.
    //     * <i>src</i> - the array to copy from.
    //     * <i>srcPos</i> - the starting position in src.
    //     * <i>dest</i> - the array to copy to.
    //     * <i>destPos</i> - the starting position in dest.
    //     * <i>length</i> - the number of elements to copy.
    //     * <i>gap</i> - the index of the gap.
    //
	private void copyWithGap(Cell[] src, int srcPos, Cell[] dest, 
			int destPos, int length, int gap)
	{
		// Copies gap elements, skips one destination slot, then copies the remaining length -
		// gap. With length 4 and gap 1: src[0] goes to dest[0], src[1..3] to dest[2..4], and
		// dest[1] is untouched. gap must be in 0..length, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(src, srcPos, dest, destPos, gap);
		System.arraycopy(src, srcPos + gap, dest, destPos + gap + 1,
			length - gap);
	}

    ////////////////////////////////////////////////////////////////////////
    // Gets the default cell style. This is the default style that applies 
    // to all cells.
    //
    public TextBox getStyle()
    {
        // Settings here reach every cell whose column and row styles leave them unset, since this
        // style ends every lookup.
        return defaultStyle;        
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Gets the style of a row, creating it on first use.
    //     * <i>row</i> - the row number. 0 means the first row 
	// (top), 1 means the second row, etc.
    //
    // Returns null if the row does not exist.
    //
    public TextBox getRowStyle(int row)
    {
        if (!ChartUtil.inRange(0, row, rowCount - 1))
            return null;
        
        // Sized to the current row count. After that, insertRow keeps it in step.
        if (rowStyles == null)
            rowStyles = new Cell[rowCount];
        
        // The priority taken here sets the lookup order. Where a cell has both a column and a row
        // style, the one created first is consulted first.
        if (rowStyles[row] == null)
            rowStyles[row] = new Cell(null, this, -1, row, ++styleCount);
        
		return rowStyles[row];
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Gets the style of a column, creating it on first use.
    //     * <i>col </i>- the column number. 0 means the first column 
	// (leftmost), 1 means the second column, etc.
    //
    // Returns null if the column does not exist.
    //
    public TextBox getColStyle(int col)
    {
        if (!ChartUtil.inRange(0, col, colCount - 1)) 
            return null;

        if (colStyles == null)
            colStyles = new Cell[colCount];
        
        // Takes the next priority, as in getRowStyle.
        if (colStyles[col] == null)
            colStyles[col] = new Cell(null, this, col, -1, ++styleCount);

		return colStyles[col];
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Gets the style of a cell, creating an empty cell if needed.
    //     * <i>x</i> - the column number. 0 means the first column 
	// (leftmost), 1 means the second column, etc.
    //     * <i>y</i> -  the row number. 0 means the first row (top), 1 
	// means the second row, etc.
    //
    // Returns null if the position is outside the table.
    //
    public TextBox getCellStyle(int x, int y)
    {
        // Bounds check.
        if (!ChartUtil.inRange(0, x, colCount - 1))
            return null;
        if (!ChartUtil.inRange(0, y, rowCount - 1))
            return null;
        
        // Inside a span this returns the origin cell, so styling any covered position styles the
        // whole span.
        Cell cell = cellAt(x, y);
        if (cell == null)
        {
            // An empty position gets a 1x1 cell with null text, so the returned style belongs to a
            // real cell.
            setCell(x, y, null);
            cell = cellAt(x, y);
        }

        return cell;
    }
    

    ////////////////////////////////////////////////////////////////////////
    // Records the column and row whose styles exist, for use by pickStyle.
    //     * <i>col </i>- the column number.
    //     * <i>row</i> -  the row number.
    //
    private void findStyledIndices(int col, int row)
    {
        // col and row must be within the style arrays. They come from a cell's stored indices.
        styledCol = (colStyles != null) && (colStyles[col] != null) ? col : - 1;
        styledRow = (rowStyles != null) && (rowStyles[row] != null) ? row : - 1;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Select a column style or row style to use.
    //
    // Returns the style with the smaller priority number among the 
    // remaining column and row styles and removes it from the selection. 
    // If none remains, returns the default style.
    //
    private LayoutBox pickStyle()
    {
        Cell c = ((styledCol >= 0) ? colStyles[styledCol] : null);
        Cell r = ((styledRow >= 0) ? rowStyles[styledRow] : null);
        // For a cell with both styles, successive calls give the style with the smaller priority,
        // then the other, then the default.
        if ((c != null) && (r != null))
        {
            if (c.priority < r.priority)
            {
                styledCol = -1;
                return c;
            }
            else
            {
                styledRow = -1;
                return r;
            }
        }
        else
        {
            // Clearing both makes the next call return defaultStyle.
            styledRow = styledCol = -1;
            if (c != null)
                return c;
            else if (r != null)
                return r;
            else
                return defaultStyle;
        }            
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the cell at the given position if it is the origin of its span.
    //     * <i>x</i> - the column index of the cell
    //     * <i>y</i> - the row index of the cell
    //
    // Returns null for empty positions and for positions covered by a 
    // span that starts elsewhere.
    //
    private Cell originAt(int x, int y)
    {
        Cell cell = cellAt(x, y);
        // A cell's stored indices are its top-left position, so only that slot matches.
        if ((cell != null) && 
			(x == cell.colIndex) && 
			(y == cell.rowIndex))
            return cell;
        else
            return null;
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // Requests layout update of the CDMLTable.
    //
    public void layout()
    {
        // Only marks the layout stale. recalcLayout runs on the next getColWidth or getRowHeight.
        layoutDirty = true;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Sum the widths of the first i columns.
    //     * <i>i </i>- the specified number of columns.
    //
    // Returns the widths of the first i columns.
    //
    private int sumColWidths(int i)
    {
        // Gives the left edge of column i relative to the table, e.g. widths 40, 30, 50 and i = 2
        // give 70.
        int result = 0;
        for (int c = 0; c < i; ++c)
            result += getColWidth(c);
        return result;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Sum the heights of the first i rows.
    //     * <i>i </i>- the specified number of rows.
    //
    // Returns the heights of the first i rows.
    //
    private int sumRowHeights(int i)
    {
        int result = 0;
        for (int r = 0; r < i; ++r)
            result += getRowHeight(r);
        return result;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Gets the width of a column as specified by the col style.
    //     * <i>col </i>- the column index of the specified column.
    //
    // Returns the width of this column as specified in the col style.
    // Return -1 if this column does not have a col style.
    //
    private int colStyleValue(int col)
    {
        // Callers treat any value of 0 or below, including this -1, as no fixed width.
        if ((colStyles != null) && (colStyles[col] != null))
            return colStyles[col].getSizeWidth();
        else
            return -1;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Gets the height of a row as specified by the row style.
    //     * <i>row </i>- the row index of the specified row.
    //
    // Returns the height of this row as specified in the row style.
    // Return -1 if this row does not have a row style.
    //
    private int rowStyleValue(int row)
    {
        if ((rowStyles != null) && (rowStyles[row] != null))
            return rowStyles[row].getSizeHeight();
        else
            return -1;
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the width of a given column.
    //     * <i>col </i>- the column index.
    //
    // Returns the column width.
    //
    public int getColWidth(int col)
    {
        //
        // Updates the cached layout if necessary.
        //
        if (layoutDirty) 
            recalcLayout();
        
        return colWidths[col];
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the height of a given row.
    //     * <i>row </i>- the row index.
    //
    // Returns the row height.
    //
    public int getRowHeight(int row)
    {
        //
        // Updates the cached layout if necessary.
        //
        if (layoutDirty) 
            recalcLayout();
        
        return rowHeights[row];
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the table width.
    //
    // Returns the table width.
    //
    public int getWidth()
    {
        int w = 0;
        for (int col = 0; col < colCount; ++col)
            w += getColWidth(col);
        return w;
    }

    ////////////////////////////////////////////////////////////////////////
    // Gets the table height.
    //
    // Returns the table height.
    //
    public int getHeight()
    {
        int h = 0;
        for (int row = 0; row < rowCount; ++row)
            h += getRowHeight(row);
        return h;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Recalculate the layout for the table.
    //
    private void recalcLayout()
    {
        // Column widths must be computed before row heights, because each height is measured at
        // the final column width.
        for (int r = 0; r < rowCount; ++r)
        {
            for (int c = 0; c < colCount; ++c)
            {
                LayoutBox box = originAt(c, r);
                if (box != null)
                    box.clearCache();
            }
        }

		//
		// Calculate the widths for all columns.
		//
		computeColWidths();
		
		//
		// Calculate the heights for all rows. 
		//
		computeRowHeights();

		//
		// Layout is updated.
		//
		layoutDirty = false;
    }
   
    ////////////////////////////////////////////////////////////////////////
    // Calculate the widths for all columns. 
    //
	private void computeColWidths()
	{
		//
		// Initializing the column widths array.
		//
		if ((colWidths == null) || (colWidths.length != colCount))
			colWidths = new int[colCount];
		
		//
		// Calculate initial column widths without spans.
		//
		boolean hasSpannedTextBox = false;
		for (int col = 0; col < colCount; ++col)
		{
			//
			// Tenatively set the column width to the width specified in the 
			// colStyle. If unspecified, the width is measured from the cells.
			//
			int largestWidth = colStyleValue(col);
			// A positive styled width fixes the column, and its cells are not measured. The cells
			// are still scanned to detect spans. A column with no style and no measured cell ends
			// at width 0.
			boolean isColMaxNeeded = (largestWidth <= 0);
			for (int row = 0; row < rowCount; ++row)
			{
				LayoutBox box = originAt(col, row);
				// A cell that continues into the next column is measured only in the span pass
				// below. A cell that spans only rows is measured here.
				if (box != null)
				{
					//
					// Ignore text boxes that spans multiple columns. Defer that to 
					// the later process.
					//
					if ((col < (colCount - 1)) && (box == cellAt(col + 1, row)))
						hasSpannedTextBox = true;
					else if (isColMaxNeeded)
					{
						//
						// Update the largest width in the column.
						//
                        box.setWidth(0);
						// The width is reset to 0 first, so the reading is not the size left by
						// paintBox or an earlier pass.
						largestWidth = Math.max(largestWidth, box.getWidth());
					}
				}
			}
			
			//
			// Set column width.
			//
			colWidths[col] = Math.max(0, largestWidth);
		}

		//
		// If spans have not been used, the column widths will not change after 
		// processing just the single-column text boxes.
		//
		if (!hasSpannedTextBox)
			return;
		
		
		//
		// Allows the span columns to share excessive width.
		//
		int[] newColWidths = new int[colCount];
		// The span pass reads first-pass widths from colWidths and writes into this copy, keeping
		// the larger value. Spans do not see each other's growth, and columns only grow.
		System.arraycopy(colWidths, 0, newColWidths, 0, colCount);
		for (int col = 0; col < (colCount - 1); ++col)
		{
			//
			// Ignore cells that does not span two columns.
			//
			for (int row = 0; row < rowCount; ++row)
			{
				LayoutBox box = originAt(col, row);
				if ((box == null) || (box != cellAt(col + 1, row)))
					continue;
				
				//
				// Counts how many columns the span text box across. 
				//
				int endCol = col + 2; 
				// endCol is exclusive, so a span over columns 2..4 gives endCol 5.
				while ((endCol < colCount) && (box == cellAt(endCol, row)))
					++endCol;
				
				//
				// For the span, sum up the existing widths of all spanned 
				// columns, the total of their styled widths, and count the 
				// auto width columns that can be resized.
				//
				int numAutoWidthCol = 0;
				int totalColWidth = 0;
				int totalStyleWidth = 0;
				for (int i = col; i < endCol; ++i)
				{
					totalColWidth += colWidths[i];
					
					//
					// The auto width columns can be resized.
					//
					int w = colStyleValue(i);
					if (w > 0)
						//
						// This column cannot be adjusted.
						//
						totalStyleWidth += w;
					else
						++numAutoWidthCol;
				}
			
				// If all its columns have fixed widths, the span keeps that size even when its
				// text needs more.
				if (numAutoWidthCol == 0)
					//
					// There is no resizable columns in a span. So skip to the 
					// next span.
					//
					continue;
				
				//
				// Set the auto width columns to accomodate the span.
				//
                box.setWidth(0);
				int spanTargetWidth = box.getWidth();
                if (totalColWidth >= spanTargetWidth)
                    //
                    // The current columns already have a sufficient size 
                    // for the span.
                    //
                    continue;

                // Fixed columns contribute exactly their style width, so equal totals mean every
                // auto column is still 0 wide. The missing width is split evenly and rounded up.
                // Target 100, fixed 30 and 3 auto columns give (100 - 30 + 2) / 3 = 24 each, 72 in
                // all.
                if (totalStyleWidth == totalColWidth)
                {
                    //
                    // The auto width columns have no width yet, so the 
                    // missing width is shared evenly among them.
                    //
    				int w = ((spanTargetWidth - totalColWidth +
    					numAutoWidthCol - 1) / numAutoWidthCol);
    				for (int i = col; i < endCol; ++i)
    				{
    					int styledWidth = colStyleValue(i);
    					if (styledWidth <= 0)
    						newColWidths[i] = Math.max(newColWidths[i], w);
    				}
                    continue;
                }

                //
                // Scale the auto width columns in proportion to their widths.
                //
                double ratio = ((double) spanTargetWidth - totalStyleWidth) /
                    (totalColWidth - totalStyleWidth);
                // ratio scales the auto columns to fill the width left after the fixed ones,
                // rounding up. Target 120, fixed 20 and auto widths 30 and 20 give a ratio of 100
                // / 50 = 2, so the auto widths become 60 and 40. The divisor is nonzero here,
                // because totalColWidth exceeds totalStyleWidth.
                for (int i = col; i < endCol; ++i)
                {
                    if (colStyleValue(i) <= 0)
                        newColWidths[i] = Math.max(newColWidths[i],
                            (int) Math.ceil(colWidths[i] * ratio));
                }
			}
		}
		
		//
		// Update the column widths. 
		//
		colWidths = newColWidths;
	}
	
	
    ////////////////////////////////////////////////////////////////////////
    // Calculate the heights for all rows. 
    //
	private void computeRowHeights()
	{
		//
		// Initializing the row heights array.
		//
		if ((rowHeights == null) || (rowHeights.length != rowCount))
			rowHeights = new int[rowCount];
		
		//
		// Calculate initial row heights without spans.
		//
		boolean hasSpannedTextBox = false;
		for (int row = 0; row < rowCount; ++row)
		{
			//
			// Tenatively set the row height to the height specified in the 
			// rowStyle. If unspecified, the height is measured from the cells.
			//
			int largestHeight = rowStyleValue(row);
			boolean isRowMaxNeeded = (largestHeight <= 0);
			for (int col = 0; col < colCount; ++col)
			{
				LayoutBox box = originAt(col, row);
				if (box != null)
				{
					//
					// Ignore text boxes that spans multiple rows. Defer that to the 
					// later process.
					//
					if ((row < (rowCount - 1)) && (box == cellAt(col, row + 1)))
						hasSpannedTextBox = true;
					else if (isRowMaxNeeded)
					{
						//
						// Update the largest height in the row. The height is 
						// measured with the box set one pixel wider than the 
						// column.
						//
						int cw = colWidths[col];
						// A cell spanning columns is measured at their total width, as it is painted.
						for (int c = col + 1; (c < colCount) && (box == cellAt(c, row)); ++c)
							cw += colWidths[c];
						// A cell in a 0-wide column adds no height.
						if (cw > 0)
						{
							// The extra pixel matches paintBox, which draws each box one pixel
							// wider than its cell, so the measured height fits the drawn width.
							box.setWidth(cw + 1);
							box.setHeight(0);
							largestHeight = Math.max(largestHeight, box.getHeight());
						}
					}
				}
			}
			
			//
			// Set row height.
			//
			rowHeights[row] = Math.max(0, largestHeight);
		}

		
		//
		// If spans have not been used, the row heights will not change after 
		// processing just the single-row text boxes.
		//
		if (!hasSpannedTextBox)
			return;
		
		
		//
		// Allows the span rows to share excessive height.
		//
		int[] newRowHeights = new int[rowCount];
		// As for columns, first-pass heights are read, the copy keeps the larger values, and rows
		// only grow.
		System.arraycopy(rowHeights, 0, newRowHeights, 0, rowCount);
		for (int row = 0; row < rowCount - 1; ++row)
		{
			//
			// Ignore cells that does not span two rows.
			//
			for (int col = 0; col < colCount; ++col)
			{
				LayoutBox box = originAt(col, row);
				if ((box == null) || (box != cellAt(col, row + 1)))
					continue;
				
				//
				// Counts how many rows the span text box across. 
				//
				int endRow = row + 2; 
				while ((endRow < rowCount) && (box == cellAt(col, endRow)))
					++endRow;
				
				//
				// For the span, sum up the existing heights of all spanned 
				// rows, the total of their styled heights, and count the auto 
				// height rows that can be resized.
				//
				int numAutoHeightRow = 0;
				int totalRowHeight = 0;
				int totalStyleHeight = 0;
				for (int i = row; i < endRow; ++i)
				{
					totalRowHeight += rowHeights[i];
					
					//
					// The auto height rows can be resized.
					//
					int h = rowStyleValue(i);
					if (h > 0)
						//
						// This row cannot be adjusted.
						//
						totalStyleHeight += h;
					else
						++numAutoHeightRow;
				}
			
				if (numAutoHeightRow == 0)
					//
					// There is no resizable rows in a span. So skip to the next 
					// span.
					//
					continue;
				
				//
				// Set the auto height rows to accomodate the span.
				//
				{
					//
					// Counts how many columns the span text box across.
					//
					int endCol = col + 1;
					// The box is measured at the total width of all its columns plus one pixel,
					// the same as when it is painted.
					while ((endCol < colCount) && (box == cellAt(endCol, row)))
						++endCol;

					//
					// Set the text box for the span to the spanned column width.
					//
					int cw = 0;
					for (int i = col; i < endCol; ++i)
						cw += colWidths[i];
					
					//
					// Measure the height with the box one pixel wider, as in the
					// first pass.
					//
					box.setWidth(cw + 1);
					box.setHeight(0);
					int spanTargetHeight = box.getHeight();
                    if (totalRowHeight >= spanTargetHeight)
                        //
                        // The current rows already have a sufficient size for the 
                        // span.
                        //
                        continue;

                    // Equal totals mean every auto row is still 0 high. The missing height is
                    // split evenly and rounded up.
                    if (totalStyleHeight == totalRowHeight)
                    {
                        //
                        // The auto height rows have no height yet, so the 
                        // missing height is shared evenly among them.
                        //
        				int h = ((spanTargetHeight - totalRowHeight +
        					numAutoHeightRow - 1) / numAutoHeightRow);
        				for (int i = row; i < endRow; ++i)
        				{
        					int styledHeight = rowStyleValue(i);
        					if (styledHeight <= 0)
        						newRowHeights[i] = Math.max(newRowHeights[i], h);
        				}
                        continue;
                    }

                    //
                    // Scale the auto height rows in proportion to their heights.
                    //
                    double ratio = ((double) spanTargetHeight - totalStyleHeight) /
                        (totalRowHeight - totalStyleHeight);
                    // Auto rows scale by the same rule as columns. Target 60, fixed 10 and auto
                    // heights 20 and 5 give a ratio of 2 and heights 40 and 10.
                    for (int i = row; i < endRow; ++i)
                    {
                        if (rowStyleValue(i) <= 0)
                            newRowHeights[i] = Math.max(newRowHeights[i],
                                (int) Math.ceil(rowHeights[i] * ratio));
                    }
				}				
			}
		}
		
		//
		// Update the row heights. 
		//
		rowHeights = newRowHeights;
	}
	
	
    ////////////////////////////////////////////////////////////////////////
    // Paint the table.
    //     * <i>drawArea</i> - the drawArea to paint in.
    //
    void paint(DrawArea drawArea)
    {
        // getWidth and getHeight lay out the table first if it is stale.
        int x = offsetX - DrawArea.alignOffsetX(getWidth(), alignment);
        int y = offsetY - DrawArea.alignOffsetY(getHeight(), alignment);
        paintCells(drawArea, x, y);
    }
        
    ////////////////////////////////////////////////////////////////////////
    // Draw the cells in the table.
    //     * <i>drawArea</i> - the drawArea to paint in.
    //     * <i>x</i> - the x cooridinate to paint at.
    //     * <i>y</i> - the y cooridinate to paint at.
    //
    private void paintCells(DrawArea drawArea, int x, int y)
    {
        //
        // Loops through all the cells.
        //
        for (int row = 0; row < rowCount; ++row)
        {
            for (int col = 0; col < colCount; ++col)
            {
                //
                // It only paints the cell if it is the origin of a span.
                //
                Cell cell = originAt(col, row);
                Cell boxToPaint = cell;
                if (boxToPaint == null)
                {
                    // The scan is row-major and spans are rectangles, so a span's top-left origin
                    // is always reached and painted before its other slots.
                    if (cellAt(col, row) != null)
                    {
                        //
                        // This is a spanned cell. The origin cell was already
                        // painted.
                        //
                        continue;
                    }
                    
                    //
                    // If no cell is defined at the given position, paint a 
                    // shared empty cell there.
                    //
                    if (emptyCell == null)
                        emptyCell = new Cell(this.drawArea, this, -1, -1, 0);
                    // The shared empty cell has priority 0, so setting its position makes it take
                    // that column's and row's styles.
                    emptyCell.setIndices(col, row);
                    boxToPaint = emptyCell;
                }

                    
                //
                // Calculate the cell size.
                //
                int cellWidth = getColWidth(col);
                int cellHeight = getRowHeight(row);

                // Only a real cell spans. The empty cell stays one column by one row.
                if (cell != null)
                {
                    //
                    // Consider the cell spans.
                    //
                    for (int c = col + 1; (c < colCount) && (cell == cellAt(c, 
                        row)); ++c)
                        cellWidth += getColWidth(c);
                    // The span height is summed down the origin column. Because spans are
                    // rectangular, one column is enough.
                    for (int r = row + 1; (r < rowCount) && (cell == cellAt(col, 
                        r)); ++r)
                        cellHeight += getRowHeight(r);
                }
                
                //
                // Ignore zero sized cells.
                //
                if ((cellWidth <= 0) || (cellHeight <= 0))
                    continue;
                
                //
                // Draw the cell
                //
                paintBox(drawArea, boxToPaint, x + sumColWidths(col), y + 
                    sumRowHeights(row), cellWidth, cellHeight);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Paint a cell.
    //     * <i>drawArea</i> - the drawArea to paint in.
    //     * <i>box</i> - the box to paint.
    //     * <i>x</i> - the x cooridinate to paint at.
    //     * <i>y</i> - the y cooridinate to paint at.
    //     * <i>width</i> - the width to paint.
    //     * <i>height</i> - the height to paint.
    //
    private void paintBox(DrawArea drawArea, LayoutBox box, int x, int y, 
        int width, int height)
    {
        //
        // The box is set one pixel larger than the cell.
        //
        box.setWidth(width + 1);
        // The next cell starts exactly width pixels to the right and height pixels below, so each
        // box overlaps the first pixel of its neighbours.
        box.setHeight(height + 1);
        
        //
        // Paint the box.
        //
        box.drawAt(drawArea, x, y);
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // Cell is a text box with extended properties to represent cells and
    // styles in the CDMLTable. It is private to CDMLTable.
    //
    private static class Cell extends LayoutBox
    {
        ////////////////////////////////////////////////////////////////////////
        // The CDMLTable that contains this cell.
        //
        private CDMLTable table;
        
        ////////////////////////////////////////////////////////////////////////
        // For a real cell, it contains the position of the origin cell of its
        // span.
        //
        // A column style holds (col, -1) and a row style holds (-1, row). The
        // default table style holds (-1, -1). The shared empty cell holds the 
        // position it is being painted at.
        //
        private int colIndex;
        /**
         * Updated by insertRow and insertCol when the cell moves. For a real cell it always names
         * the top-left of its span.
         */
        private int rowIndex;
        
        ////////////////////////////////////////////////////////////////////////
        // A priority number. 0 for real cells, Integer.MAX_VALUE for the 
        // default table style. Among column and row styles, the one with the
        // smaller number is looked up first.
        //
        private int priority;
        
    
        ////////////////////////////////////////////////////////////////////////
        // Constructs an instance.
        //     * <i>drawArea </i>- the drawArea that owns this instance.
        //     * <i>table </i>- the CDML Table that contains this cell.
        //     * <i>colIndex </i>- the column index.
        //     * <i>rowIndex </i>- the row index.
        //     * <i>priority</i> -  a priority number.
        //
        Cell(DrawArea drawArea, CDMLTable table, int colIndex, int rowIndex, 
            int priority)
        {
            super(drawArea);
            this.table = table;
            this.colIndex = colIndex;
            this.rowIndex = rowIndex;
            this.priority = priority;
        }

        ////////////////////////////////////////////////////////////////////////
        // Sets the column index and row index.
        //     * <i>colIndex </i>- the column index.
        //     * <i>rowIndex </i>- the row index.
        //
        void setIndices(int colIndex, int rowIndex)
        {
            this.colIndex = colIndex;
            this.rowIndex = rowIndex;
        }

        ////////////////////////////////////////////////////////////////////////
        // Gets the style this box falls back to. The default table style uses
        // the inherited behaviour. A real cell starts a new lookup of its 
        // column and row styles; each style then falls back to the next 
        // remaining style, and finally to the default table style.
        //
        LayoutBox getDefaults()
        {
            // The default style ends the chain.
            if (priority == Integer.MAX_VALUE)
                return super.getDefaults();
            // Only a priority-0 cell starts a new lookup, and a column or row style continues the
            // one in progress. The chain therefore runs: cell, first style, second style, default
            // style.
            if (priority == 0)
                table.findStyledIndices(colIndex, rowIndex);
            return table.pickStyle();
        }
        
        ////////////////////////////////////////////////////////////////////////
        // Sets the cell size. Sets only the height/width for cells that use
        // the rowStyle/colStyle.
        //
        public void setSize(int width, int height)
        {
            // A row style (-1, row) takes only the height and a column style (col, -1) only the
            // width. The default style (-1, -1) and cells take both.
            if ((colIndex == -1) && (rowIndex != -1))
                //
                // A rowStyle.
                //
                setHeight(height);
            else if ((rowIndex == -1) && (colIndex != -1))
                //
                // A colStyle.
                //
                setWidth(width);
            else
            {
                //
                // Any other cell.
                //
                setHeight(height);
                setWidth(width);
            }
        }
    }
}
