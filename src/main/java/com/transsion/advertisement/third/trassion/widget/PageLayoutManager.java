/*
 * Lays out RecyclerView items as side-by-side pages of a fixed columns-by-rows grid and scrolls
 * them horizontally. onLayoutChildren caches every item's rectangle in page space by adapter
 * position. Scrolling only moves offsetX, clamped between zero and the start of the last page.
 * fill then re-adds, measures and places the items whose cached rectangles meet the visible
 * window, shifted left by offsetX.
 */
package com.transsion.advertisement.third.trassion.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Arrange views in a grid page
 */
public class PageLayoutManager extends RecyclerView.LayoutManager
{

    /**
     * Keyed by adapter position and rebuilt on every layout pass, so it matches the current item
     * count and size.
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
        this.itemsPerPage = columns * rows;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * How far the pages are scrolled to the left, in pixels.
     */
    private int offsetX;

    @Override
    public boolean canScrollHorizontally()
    {
        return true;
    }

    /**
     * Pages sit side by side, each the size of the RecyclerView, holding columns x rows items.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        itemRects.clear();
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int itemWidth = pageWidth / columns;
        int itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        for (int i = 0; i < getItemCount(); i++) {
            // The position within its page picks the cell, and the page number picks the
            // horizontal page: with 2 columns, 2 rows and a 400px page, item 5 is cell 1 of page
            // 1, so left = paddingLeft + 400 + 200 and top = paddingTop.
            int index = i % itemsPerPage;
            int left = getPaddingLeft() + i / itemsPerPage * pageWidth + index % columns * itemWidth;
            int top = getPaddingTop() + index / columns * itemHeight;
            itemRects.put(i, new Rect(left, top, left + itemWidth, top + itemHeight));
        }
        // Pulls a previous scroll offset back when the item count or width has shrunk, so the view
        // doesn't stay past the last page.
        offsetX = Math.min(offsetX, maxOffset());
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Limits dx so offsetX stays in 0..maxOffset; at offsetX 0 a dx of -50 gives max(0, -50) =
        // 0, and the returned amount tells RecyclerView how much was used.
        int consumed = Math.max(-offsetX, Math.min(dx, maxOffset() - offsetX));
        offsetX += consumed;
        fill(recycler);
        return consumed;
    }

    private int maxOffset()
    {
        // Ceiling division: 5 items at 4 per page make 2 pages, so the offset can reach one page
        // width.
        int pages = (getItemCount() + itemsPerPage - 1) / itemsPerPage;
        return Math.max(0, (pages - 1) * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Lays out the items whose bounds meet the visible part and recycles the others.
     */
    private void fill(RecyclerView.Recycler recycler)
    {
        detachAndScrapAttachedViews(recycler);
        Rect visible = new Rect(offsetX, 0, offsetX + getWidth(), getHeight());
        for (int i = 0; i < itemRects.size(); i++) {
            Rect rect = itemRects.get(i);
            if (rect == null || !Rect.intersects(visible, rect)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            layoutDecorated(child, rect.left - offsetX, rect.top, rect.right - offsetX, rect.bottom);
        }
        // Iterates over a copy because recycling a scrapped view takes it out of the scrap list;
        // the views left in scrap are the ones no longer visible.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

}
