/*
 * RecyclerView layout manager for a centred carousel that can loop. One float offset, in pixels
 * along the scroll axis, is the whole scroll state: item i sits at i times the interval, and the
 * item whose slot is nearest the offset is centred. onLayoutChildren and every scroll rebuild all
 * children through fill, while scrolling changes only the offset. When scrolling goes idle, the
 * snap step smooth-scrolls the nearest item back to the centre. That step needs the RecyclerView
 * stored by attachToRecyclerView, so snapping only works after that call.
 */
package com.ixtavio.mobad.template.cmn.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays the items out along one line with the current item centred, flingScale of an item's size between two
 * items (negative: they overlap). With loop the first item follows the last.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager
{
    private final int orientation;
    private final boolean loop;
    private final float flingScale;
    /**
     * Flips the direction in which children run and the sign of scroll movement; the offset itself
     * is never negated.
     */
    private boolean reversed;
    private boolean scrollingEnabled = true;
    private boolean snapEnabled = true;
    /**
     * Extra items laid out on each side of the centre, beyond those needed to cover the visible
     * space.
     */
    private int extraItemCount;
    private PageTransformer pageTransformer;
    private OrientationHelper orientationHelper;
    private RecyclerView recyclerView;
    /**
     * Kept in range by normalize: from 0 up to count times the interval with loop, and from 0 to
     * (count-1) times the interval without it.
     */
    private float offset;
    /**
     * The decorated size along the axis of the item at position 0, measured at each layout and
     * used to space every item.
     */
    private int itemSize;
    /**
     * Position requested through scrollToPosition, applied at the next layout and then cleared.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean loop, boolean reversed, float flingScale)
    {
        this.orientation = orientation;
        this.loop = loop;
        this.reversed = reversed;
        this.flingScale = flingScale;
    }

    public void attachToRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
    }

    public void setExtraItemCount(int extraItemCount)
    {
        this.extraItemCount = extraItemCount;
        requestLayout();
    }

    public void setPageTransformer(PageTransformer pageTransformer)
    {
        this.pageTransformer = pageTransformer;
        requestLayout();
    }

    public void setLayoutReversed(boolean reversed)
    {
        this.reversed = reversed;
        requestLayout();
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        this.scrollingEnabled = scrollingEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled)
    {
        this.snapEnabled = snapEnabled;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public OrientationHelper getOrientationHelper()
    {
        if (orientationHelper == null)
        {
            orientationHelper = OrientationHelper.createOrientationHelper(this, orientation);
        }
        return orientationHelper;
    }

    public int getCurrentPosition()
    {
        int count = getItemCount();
        if (count == 0)
        {
            return 0;
        }
        // With offset 500 and interval 240, 2.08 rounds to index 2. With loop the index wraps, so
        // index 5 of 5 items gives 0; without loop it is clamped to the last item.
        int index = Math.round(offset / interval());
        return loop ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Returns null when the current item has no attached child, for example before the first
     * layout.
     */
    public View getCenterView()
    {
        int current = getCurrentPosition();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (getPosition(child) == current)
            {
                return child;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally()
    {
        return scrollingEnabled && orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically()
    {
        return scrollingEnabled && orientation == RecyclerView.VERTICAL;
    }

    private float interval()
    {
        // Spacing between item centres: a size of 300 with flingScale -0.2 gives 240, so
        // neighbours overlap by 60. The floor of 1 keeps divisions by the interval away from zero
        // before any item has been measured.
        return Math.max(1f, itemSize * (1 + flingScale));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int count = state.getItemCount();
        if (count == 0)
        {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Position 0 is fetched, measured and scrapped only to learn itemSize; fill then takes the
        // view back from the scrap.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemSize = orientation == RecyclerView.HORIZONTAL ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);
        if (pendingPosition != RecyclerView.NO_POSITION)
        {
            // The position is clamped before conversion, so scrollToPosition(99) with 5 items
            // centres item 4, with or without loop.
            offset = Math.max(0, Math.min(count - 1, pendingPosition)) * interval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Normalised again because the item count or the interval may have changed since the
        // offset was last set.
        offset = normalize(offset, count);
        fill(recycler, count);
    }

    private float normalize(float value, int count)
    {
        if (loop)
        {
            float total = count * interval();
            // Java's % keeps the sign of the dividend, so adding total and taking % again maps
            // negatives into range: with 5 items at 240 the total is 1200, and -100 becomes 1100.
            return ((value % total) + total) % total;
        }
        return Math.max(0, Math.min((count - 1) * interval(), value));
    }

    // Places the centred item first, then its neighbours outwards on both sides, each adapter item at most once
    private void fill(RecyclerView.Recycler recycler, int count)
    {
        float interval = interval();
        int center = Math.round(offset / interval);
        int space = getOrientationHelper().getTotalSpace();
        // Items needed on each side: a space of 1080 with an interval of 240 gives ceil(2.25) = 3,
        // plus extraItemCount.
        int reach = (int)Math.ceil(space / 2f / interval) + extraItemCount;
        Set<Integer> placed = new HashSet<>();
        for (int step = 0; step <= 2 * reach; step++)
        {
            // Alternates around the centre: steps 0, 1, 2, 3 and 4 give offsets 0, -1, +1, -2 and
            // +2.
            int index = center + (step % 2 == 0 ? step / 2 : -(step + 1) / 2);
            int position = loop ? Math.floorMod(index, count) : index;
            // Without loop, out-of-range indexes are skipped. With loop and few items, several
            // indexes wrap to the same position, and the set keeps only the first copy, which is
            // the nearest to the centre.
            if (position < 0 || position >= count || !placed.add(position))
            {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // This item's pixel distance from the centre, with the sign flipped when reversed;
            // divided by the interval it becomes the transformer's position in items.
            float delta = (index * interval - offset) * (reversed ? -1 : 1);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left;
            int top;
            if (orientation == RecyclerView.HORIZONTAL)
            {
                // Centred within the total space along the axis, shifted by delta, and centred
                // across the other axis.
                left = getPaddingLeft() + (space - width) / 2 + Math.round(delta);
                top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
            }
            else
            {
                left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
                top = getPaddingTop() + (space - height) / 2 + Math.round(delta);
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            if (pageTransformer != null)
            {
                pageTransformer.transformPage(view, delta / interval, orientation);
            }
        }
        // Views still in the scrap were not re-added by this pass, so they are recycled. The list
        // is copied first because recycling removes entries from the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList()))
        {
            recycler.recycleView(holder.itemView);
        }
    }

    private int scrollBy(int distance, RecyclerView.Recycler recycler)
    {
        int count = getItemCount();
        if (count == 0 || distance == 0)
        {
            return 0;
        }
        float move = reversed ? -distance : distance;
        float target = normalize(offset + move, count);
        // Returns the pixels consumed: with loop always the full request, without it only what
        // fits before an end, so RecyclerView sees the shortfall at the edges. For example, offset
        // 100 with distance -300 clamps to 0 and consumes -100.
        int consumed = loop ? distance : Math.round((target - offset) * (reversed ? -1 : 1));
        offset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, count);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        return orientation == RecyclerView.HORIZONTAL ? scrollBy(dx, recycler) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        return orientation == RecyclerView.VERTICAL ? scrollBy(dy, recycler) : 0;
    }

    @Override
    public void scrollToPosition(int position)
    {
        // Only recorded here; the jump happens in onLayoutChildren.
        pendingPosition = position;
        requestLayout();
    }

    // The scroll distance, in pixels, that centres the item; with loop the shorter way round
    private int distanceTo(int position)
    {
        float delta = position * interval() - offset;
        if (loop)
        {
            // With loop the delta is folded into half a lap: 5 items at 240 make a lap of 1200, so
            // moving from offset 1100 to position 0 gives -1100, which folds to +100.
            float total = getItemCount() * interval();
            if (delta > total / 2)
            {
                delta -= total;
            }
            else if (delta < -total / 2)
            {
                delta += total;
            }
        }
        return Math.round(delta) * (reversed ? -1 : 1);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        // Uses the RecyclerView argument rather than the stored one and never reads state, so the
        // snap step can pass null.
        int distance = distanceTo(position);
        if (orientation == RecyclerView.HORIZONTAL)
        {
            recyclerView.smoothScrollBy(distance, 0);
        }
        else
        {
            recyclerView.smoothScrollBy(0, distance);
        }
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        // Snaps only when scrolling comes to rest off-centre. The smooth scroll it starts ends
        // idle again with a distance of zero, which stops the chain.
        if (snapEnabled && state == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null && getItemCount() > 0)
        {
            int distance = distanceTo(getCurrentPosition());
            if (distance != 0)
            {
                smoothScrollToPosition(recyclerView, null, getCurrentPosition());
            }
        }
    }
}
