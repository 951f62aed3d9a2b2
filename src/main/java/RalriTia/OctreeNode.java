package RalriTia;

/// <summary>An octree node to be used in color quantizer.</summary>
class OctreeNode
{
    ///<summary>Constructor.</summary>
    ///<param name="level">The level of the node.</param>
    ///<param name="leaf">Whether the node is leaf.</param>
    OctreeNode(int level, boolean leaf)
    {
        _level = level;
        _leaf = leaf;
    }


    ///<summary>Whether the node is leaf.</summary>
    final boolean isLeaf()
    {
        return _leaf;
    }


    ///<summary>Whether the node is reducible.</summary>
    final boolean isReducible()
    {
        return _reducible;
    }


    ///<summary>The pixel count of the node.</summary>
    final int getPixelCount()
    {
        return _pixelCount;
    }


    ///<summary>The average color of the node.</summary>
    final int getAverageColor()
    {
        // Rounds each channel to the nearest value by adding half the count before dividing, e.g.
        // red sum 5 over 2 pixels gives (5 + 1) / 2 = 3. The integer division needs a pixel count
        // above zero.
        return (((_redSum + _pixelCount / 2) / _pixelCount & 0xff) << 16) |
            (((_greenSum + _pixelCount / 2) / _pixelCount & 0xff) << 8) |
            ((_blueSum + _pixelCount / 2) / _pixelCount & 0xff);
    }


    ///<summary>The color index of the node.</summary>
    final int getIndex()
    {
        return _index;
    }


    ///<summary>The level of the node.</summary>
    final int getLevel()
    {
        return _level;
    }


    ///<summary>Get the index of a child according to the color.</summary>
    final int childIndexFor(int color)
    {
        // Takes bit (7 - level) of red, green and blue and packs them as bits 2, 1 and 0. Level 0
        // uses the top bit of each channel, e.g. 0xFF0000 at level 0 gives index 4. Only levels 0
        // to 7 give an index in 0..7.
        return (color >> (21 - _level) & 0x04) | (color >> (14 - _level) & 0x02) |
            (color >> (8 - _level - 1) & 0x01);
    }


    ///<summary>Get the child with a given index.</summary>
    ///<param name="childIndex">The index of the child.</param>
    final OctreeNode getChild(int childIndex)
    {
        return _children[childIndex];
    }


    ///<summary>Get the next reducible node.</summary>
    final OctreeNode getNextReducible()
    {
        return _nextReducible;
    }


    ///<summary>Get the next leaf node.</summary>
    final OctreeNode getNextLeaf()
    {
        return _nextLeaf;
    }


    ///<summary>Get the ref count.</summary>
    final int getRefCount()
    {
        return _refCount;
    }


    ///<summary>Add a color into the node.</summary>
    final void addColor(int color)
    {
        // The color is read as 0xRRGGBB; any bits above 24 are ignored. The sums are plain ints.
        _redSum += (color >> 16) & 0xff;
        _greenSum += (color >> 8) & 0xff;
        _blueSum += color & 0xff;
        ++_pixelCount;
    }


    ///<summary>Decrement the ref count.</summary>
    final void decRefCount()
    {
        --_refCount;
    }


    ///<summary>Increment the ref count.</summary>
    final void incRefCount()
    {
        ++_refCount;
    }


    ///<summary>Set a child node with a given index.</summary>
    ///<param name="childIndex">The index of the child.</param>
    /// <param name="child">The child node.</param>
    final void setChild(int childIndex, OctreeNode child)
    {
        _children[childIndex] = child;
    }


    ///<summary>Set the color index of the node.</summary>
    ///<param name="index">The index of the node.</param>
    final void setIndex(int index)
    {
        _index = index;
    }


    ///<summary>Set whether the node is leaf.</summary>
    ///<param name="leaf">Whether the node is leaf.</param>
    final void setLeaf(boolean leaf)
    {
        _leaf = leaf;
    }


    ///<summary>Set whether the node is reducible.</summary>
    ///<param name="reducible">Whether the node is reducible.</param>
    final void setReducible(boolean reducible)
    {
        _reducible = reducible;
    }


    ///<summary>Set the next reducible node.</summary>
    ///<param name="nextReducible">The next reducible node.</param>
    final void setNextReducible(OctreeNode nextReducible)
    {
        _nextReducible = nextReducible;
    }


    ///<summary>Set the next leaf node.</summary>
    ///<param name="nextLeaf">The next leaf node.</param>
    final void setNextLeaf(OctreeNode nextLeaf)
    {
        _nextLeaf = nextLeaf;
    }


    private boolean _reducible;
    private boolean _leaf;
    private int _level;
    private int _pixelCount;
    private int _redSum;
    private int _greenSum;
    private int _blueSum;
    private int _refCount;
    /**
     * One slot for each index that childIndexFor can return.
     */
    private OctreeNode[] _children = new OctreeNode[8];
    /**
     * Links this node into a chain of reducible nodes; the chain is kept by the caller.
     */
    private OctreeNode _nextReducible;
    /**
     * Links this node into a chain of leaf nodes; the chain is kept by the caller.
     */
    private OctreeNode _nextLeaf;
    private int _index;
}
