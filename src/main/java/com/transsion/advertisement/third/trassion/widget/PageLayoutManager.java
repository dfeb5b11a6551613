package com.transsion.advertisement.third.trassion.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

/**
 * Arrange views in a grid page
 */
public class PageLayoutManager extends RecyclerView.LayoutManager
{

    /**
     * Item bounds keyed by adapter position.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();

    private int rows;

    private int columns;

    private int itemsPerPage;

    public PageLayoutManager(int columns, int rows)
    {
        setGridSize(columns, rows);
    }

    private void setGridSize(int columns, int rows)
    {
        this.columns = columns;
        this.rows = rows;
        // Number of items per page, e.g. 4 columns by 2 rows gives 8.
        this.itemsPerPage = columns * rows;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        // Children are sized by their own content unless they supply other params.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

}
