/*
 * Snaps a horizontally scrolling RecyclerView to whole pages, each one RecyclerView width wide.
 * The scroll listener keeps mOffsetX as the running sum of scrolled pixels, and the touch listener
 * records in restOffset where a gesture began. A fling, a drag that stops between pages, or
 * scrollToPosition each drive one shared ValueAnimator from the current offset to a page boundary,
 * feeding the difference into scrollBy. attachToRecyclerView must run first, because every other
 * method uses the stored RecyclerView.
 */
package com.transsion.advertisement.third.trassion.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class PageSnapHelper
{

    private int restOffset; // Position was settled last time

    private int mOffsetX;  // Position was scrolled

    private RecyclerView recyclerView;

    private ScrollListener scrollListener = new ScrollListener();

    private FlingListener flingListener = new FlingListener();

    private ValueAnimator animator;

    private boolean isIdle = true;

    private PageChangeListener pageChangeListener;

    private TouchListener touchListener = new TouchListener();

    /**
     * Both offsets are reset to zero, which assumes the list is unscrolled when it is attached.
     */
    public void attachToRecyclerView(RecyclerView recyclerView)
    {

        this.recyclerView = recyclerView;

        // Listen fling event
        recyclerView.setOnFlingListener(flingListener);
        recyclerView.addOnScrollListener(scrollListener);

        // Listen touch event
        recyclerView.setOnTouchListener(touchListener);

        // Clear last snap animation
        if (animator != null) {
            animator.cancel();
        }
        this.restOffset = 0;
        this.mOffsetX = 0;
    }

    // Animate to the page at position
    public void scrollToPosition(int position)
    {
        // Init animator for scrolling
        if (animator == null) {
            // With no animator yet, a zero-velocity fling builds it; the call is then made again
            // to go on to position.
            flingListener.onFling(0, 0);
            scrollToPosition(position);
        } else {
            // Scroll direct to position
            final int currentValue = mOffsetX;
            // Targets are absolute offsets: page 2 in a 720px-wide list is 1440.
            final int distance = recyclerView.getWidth() * position;

            if (currentValue == distance) {
                return;
            }

            animator.setIntValues(currentValue, distance);
            animator.start();
        }
    }

    public int getPageIndex()
    {
        // Before measurement the width is 0, and this guard avoids dividing by it; otherwise
        // integer division gives the page holding the left edge, e.g. 1000 / 720 = 1.
        if (recyclerView.getMeasuredHeight() == 0 || recyclerView.getMeasuredWidth() == 0) {
            return 0;
        }
        return mOffsetX / recyclerView.getMeasuredWidth();
    }

    private int getSettledPageIndex()
    {
        if (recyclerView.getMeasuredHeight() == 0 || recyclerView.getMeasuredWidth() == 0) {
            return 0;
        }
        return restOffset / recyclerView.getMeasuredWidth();
    }

    private class ScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Sums the pixels the layout actually moved, so mOffsetX is the absolute position used
            // by every page calculation.
            mOffsetX += dx;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // A drag too slow to fling stops between pages; it snaps back like a zero-velocity fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mOffsetX % recyclerView.getWidth() != 0) {
                flingListener.onFling(0, 0);
            }
        }
    }

    private class FlingListener extends RecyclerView.OnFlingListener
    {

        @Override
        public boolean onFling(int velocityX, int velocityY)
        {

            // Counts from the offset where the gesture or the last snap began, so one fling moves
            // at most one page from there.
            int oldSettledIndex = getSettledPageIndex();

            final int start = mOffsetX;
            int newSettledIndex = oldSettledIndex;

            // Move one page in the direction of the fling
            if (velocityX < 0) {
                newSettledIndex = oldSettledIndex - 1;
            } else if (velocityX > 0) {
                newSettledIndex = oldSettledIndex + 1;
            }

            int end = newSettledIndex * recyclerView.getWidth();
            // Only the low end is clamped, so a backward fling on page 0 stays on page 0.
            if (end < 0) {
                end = 0;
            }

            if (animator == null) {
                animator = ValueAnimator.ofInt(start, end);
                animator.setDuration(100);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator)
                    {
                        // The animated value is an absolute offset, and subtracting mOffsetX turns
                        // it into the step scrollBy needs: value 150 with mOffsetX 300 scrolls by
                        // -150.
                        final int offset = (Integer) valueAnimator.getAnimatedValue() - mOffsetX;
                        recyclerView.scrollBy(offset, 0);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageChange(getPageIndex());
                        }
                        recyclerView.stopScroll();
                        // Settling here makes the next fling count pages from this boundary.
                        restOffset = mOffsetX;
                    }
                });
            } else {
                // If a snap is still running, cancelling it fires its end listener, so the
                // interrupted position is reported and settled before the restart.
                animator.cancel();
                animator.setIntValues(start, end);
            }

            animator.start();

            // Returning true tells RecyclerView the fling is handled, so it runs no fling scroll
            // of its own.
            return true;
        }
    }

    public class TouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The first event of a gesture records the starting offset; UP or CANCEL re-arms this
            // for the next touch, and returning false leaves the event to RecyclerView.
            if (isIdle) {
                isIdle = false;
                restOffset = mOffsetX;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isIdle = true;
            }
            return false;
        }
    }

    public void setPageChangeListener(PageChangeListener listener)
    {
        this.pageChangeListener = listener;
    }

    public interface PageChangeListener
    {
        void onPageChange(int index);
    }

}
