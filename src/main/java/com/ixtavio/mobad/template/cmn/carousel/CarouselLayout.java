/*
 * Displays a list as a centered, snapping carousel: the FrameLayout sizes itself from its width or
 * height and a visible-neighbor factor, then hosts a RecyclerView subclass driven by
 * CarouselLayoutManager. Callers pass items and an ItemBinder through setItems, which builds or
 * reuses one adapter per orientation. The adapter sizes each item view so the centered item plus
 * the chosen fraction of each neighbor fill the space. The RecyclerView turns flings into scrolls
 * that end with an item centered, reorders drawing so overlapping items keep the center on top,
 * and claims drags along its axis from ancestors. Position and scrolling queries are forwarded to
 * the layout manager.
 */
package com.ixtavio.mobad.template.cmn.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavio.cmn.an.ui.screen.ScreenUtils;
import com.ixtavio.mobad.template.cmn.ViewDecorator;

import java.util.List;

public class CarouselLayout<T> extends FrameLayout
{
    /**
     * RecyclerView that replaces default fling handling with item-aligned smooth scrolls and keeps
     * its touch slop and drawing order in step with the paging mode and fling scale.
     */
    private static class CarouselRecyclerView extends RecyclerView
    {
        /**
         * 1 means each fling moves exactly one item; any other value scales the move by the
         * predicted fling distance.
         */
        private int pagingMode = 1;
        /**
         * Set directly by init; only onInterceptTouchEvent reads it, while onFling reads the
         * layout manager's orientation.
         */
        private int orientation;
        /**
         * Kept exactly as passed to setFlingScale; also the gap between items as a fraction of
         * item size, where a negative value means overlap.
         */
        private float flingScale;
        /**
         * flingScale clamped to [-0.9, 1] plus one, applied to item counts outside paging mode.
         */
        private float flingMultiplier;
        private int touchSlop;
        private float lastTouchX;
        private float lastTouchY;
        /**
         * Used only to predict fling travel distance, not to animate.
         */
        private Scroller scroller;

        private CarouselRecyclerView(Context context)
        {
            super(context);
            orientation = RecyclerView.HORIZONTAL;
            touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
            setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
            setChildrenDrawingOrderEnabled(true);
            scroller = new Scroller(context, new DecelerateInterpolator());

            // Turns a fling faster than the minimum into a smoothScrollBy that leaves an item
            // centered; returning false leaves the fling to RecyclerView.
            setOnFlingListener(new OnFlingListener()
            {
                @Override
                public boolean onFling(int velocityX, int velocityY)
                {
                    int minFlingVelocity = getMinFlingVelocity();

                    if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity)
                    {
                        LayoutManager layoutManager = getLayoutManager();
                        if (layoutManager instanceof CarouselLayoutManager)
                        {
                            CarouselLayoutManager layoutManager2 = (CarouselLayoutManager)layoutManager;
                            View centerView = layoutManager2.getCenterView();
                            if (centerView != null)
                            {
                                OrientationHelper orientationHelper = layoutManager2.getOrientationHelper();
                                int size = orientationHelper.getDecoratedMeasurement(centerView);
                                // One item plus its gap: a 300 px item gives 330 px with
                                // flingScale 0.1 and 240 px with -0.2.
                                int spacing = (int)(size * flingScale) + size;
                                int orientation = layoutManager2.getOrientation();
                                int velocity = orientation == RecyclerView.HORIZONTAL ? velocityX : velocityY;
                                // Paging mode moves one item; otherwise predicted travel over
                                // spacing, scaled and truncated, e.g. 2000 px at 330 spacing and
                                // multiplier 1.1 gives 6. A slow fling can give 0, leaving only
                                // the centering correction below.
                                int count = pagingMode == 1 ?
                                        1 : (int)(computeFlingDistance(velocityX, velocityY, orientation) / spacing * flingMultiplier);
                                int distance = count * spacing;
                                int direction;
                                int start;
                                // Forward flings measure from the center view's trailing edge,
                                // backward ones from its leading edge.
                                if (velocity > 0)
                                {
                                    direction = 1;
                                    start = orientationHelper.getDecoratedEnd(centerView);
                                }
                                else
                                {
                                    direction = -1;
                                    start = orientationHelper.getDecoratedStart(centerView);
                                }

                                // Where that edge would sit if the center view were exactly
                                // centered. Example: total 1000, size 300, end at 700 going
                                // forward: centeredEdge 650, offset -50, so distance 330 becomes
                                // 380, moving a next item that starts 30 px after it from 730 to
                                // 350, the centered start.
                                int centeredEdge = (int)((orientationHelper.getTotalSpace() + size * direction) / 2f);
                                int edgeOffset = centeredEdge - start;
                                distance -= edgeOffset * direction;

                                if (orientation == RecyclerView.HORIZONTAL)
                                {
                                    smoothScrollBy(distance * direction, 0);
                                }
                                else
                                {
                                    smoothScrollBy(0, distance * direction);
                                }

                                return true;
                            }
                        }
                    }

                    return false;
                }
            });
        }

        /**
         * Runs the Scroller's fling math from the origin with no bounds and returns the absolute
         * final offset on the chosen axis.
         */
        private double computeFlingDistance(int velocityX, int velocityY, int orientation)
        {
            scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            int finalValue = orientation == RecyclerView.HORIZONTAL ? scroller.getFinalX() : scroller.getFinalY();
            return Math.abs(finalValue);
        }

        /**
         * The field keeps the raw value, which drawing order checks for sign; only the multiplier
         * uses the clamp, so 1.5 gives 2.0 and -2 gives 0.1.
         */
        private void setFlingScale(float flingScale)
        {
            this.flingScale = flingScale;
            if (flingScale < 0)
            {
                flingScale = Math.max(-0.9f, flingScale);
            }
            else
            {
                flingScale = Math.min(1.0f, flingScale);
            }
            this.flingMultiplier = flingScale + 1;
        }

        /**
         * Mode 1 uses the larger paging slop both for this view's own axis check and for
         * RecyclerView's drag detection; other modes use the standard slop.
         */
        private void setPagingMode(int pagingMode)
        {
            this.pagingMode = pagingMode;
            if (pagingMode == 1)
            {
                touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
                setScrollingTouchSlop(TOUCH_SLOP_PAGING);
            }
            else
            {
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                setScrollingTouchSlop(TOUCH_SLOP_DEFAULT);
            }
        }

        @Override
        protected int getChildDrawingOrder(int childCount, int i)
        {
            //间距为负时项目相互重叠，居中项及其后的项倒序绘制，使居中项位于最上层
            if (flingScale < 0)
            {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof CarouselLayoutManager)
                {
                    CarouselLayoutManager layoutManager2 = (CarouselLayoutManager)layoutManager;
                    View centerView = layoutManager2.getCenterView();
                    int centerViewIndex = indexOfChild(centerView);
                    // With 5 children and the center at index 2, steps 0 to 4 draw children 0, 1,
                    // 4, 3, 2, so the center is drawn last. The clamp keeps the result within 0 to
                    // childCount - 1, e.g. when indexOfChild returns -1.
                    int offset = i - centerViewIndex;
                    int order = offset < 0 ? i : childCount - 1 - offset;
                    return order < 0 ? 0 : order > childCount - 1 ? childCount - 1 : order;
                }
            }

            return super.getChildDrawingOrder(childCount, i);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // Movement is measured from the down position, and the event still goes to
            // RecyclerView's own interception afterwards.
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    float x = ev.getX(), y = ev.getY();
                    float xDiff = Math.abs(x - lastTouchX), yDiff = Math.abs(y - lastTouchY);
                    if ((orientation == RecyclerView.HORIZONTAL && xDiff > touchSlop && xDiff > yDiff) ||
                            (orientation == RecyclerView.VERTICAL && yDiff > touchSlop && yDiff > xDiff))
                    {
                        //沿滚动方向滑动时，阻止父组件拦截触摸事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }

            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Sizes each created item view from the parent's measured size, binds items through the
     * ItemBinder and applies the optional decorator on every bind.
     */
    static class CarouselAdapter<T> extends RecyclerView.Adapter<CarouselViewHolder>
    {
        /**
         * Held by reference; setItems swaps the list and refreshes all rows.
         */
        private List<T> items;
        private ItemBinder<T> binder;
        private float visibleFactor;
        private int orientation;
        /**
         * Height over width: height = width * aspectRatio in both orientations.
         */
        private float aspectRatio;
        private ViewDecorator decorator;

        CarouselAdapter(List<T> items, ItemBinder<T> binder, float visibleFactor, int orientation, float aspectRatio, ViewDecorator decorator)
        {
            this.items = items;
            this.binder = binder;
            this.visibleFactor = visibleFactor;
            this.orientation = orientation;
            this.aspectRatio = aspectRatio;
            this.decorator = decorator;
        }

        @Override
        public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView recyclerView = (RecyclerView)parent;
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = binder.createView(layoutInflater, parent);
            // The binder's view must already carry RecyclerView.LayoutParams or this cast fails.
            RecyclerView.LayoutParams viewLayoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();

            if (orientation == RecyclerView.HORIZONTAL)
            {
                // The centered item plus visibleFactor of an item on each side fill the parent:
                // 1080 px with factor 0.25 gives 720 px; margins are subtracted so the item with
                // margins is 720 wide and 720 * aspectRatio tall.
                int itemWidth = Math.round(parent.getMeasuredWidth() / (visibleFactor * 2 + 1));
                viewLayoutParams.width = itemWidth -
                        viewLayoutParams.leftMargin - viewLayoutParams.rightMargin;
                viewLayoutParams.height = Math.round(itemWidth * aspectRatio) -
                        viewLayoutParams.topMargin - viewLayoutParams.bottomMargin;
            }
            else
            {
                // Vertical mirror: height comes from the parent's height, width from height
                // divided by aspectRatio.
                int itemHeight = Math.round(parent.getMeasuredHeight() / (visibleFactor * 2 + 1));
                viewLayoutParams.height = itemHeight -
                        viewLayoutParams.topMargin - viewLayoutParams.bottomMargin;
                viewLayoutParams.width = Math.round(itemHeight / aspectRatio) -
                        viewLayoutParams.leftMargin - viewLayoutParams.rightMargin;
            }

            CarouselViewHolder viewHolder = new CarouselViewHolder(view);

            return viewHolder;
        }

        List<T> getItems()
        {
            return items;
        }

        @Override
        public void onBindViewHolder(CarouselViewHolder holder, int position)
        {
            T item = items.get(position);
            binder.bindView(holder, item, position);
            // Runs on each bind, including rebinds of recycled views.
            if (decorator != null)
            {
                ViewDecorator.apply(holder.itemView, decorator);
            }
        }

        void setItems(List<T> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    private CarouselLayoutManager layoutManager;
    /**
     * One adapter per orientation; setItems and getItems choose by the layout manager's current
     * orientation.
     */
    private CarouselAdapter<T> primaryAdapter;
    private CarouselAdapter<T> secondaryAdapter;
    private CarouselRecyclerView recyclerView;
    /**
     * Always true here; passed to the layout manager and enables index wrapping in setCurrentItem.
     */
    private boolean loop;
    private float visibleFactor;
    private float aspectRatio;
    /**
     * Fallback width in pixels for onMeasure when no exact size is given.
     */
    private int defaultSize;
    /**
     * Read only when an adapter is created, so it must be set before the setItems call that builds
     * one.
     */
    private ViewDecorator decorator;

    public CarouselLayout(Context context, float flingScale, float visibleRatio, float aspectRatio, int defaultSize, int orientation, int pagingMode)
    {
        super(context);
        init(context, flingScale, visibleRatio, aspectRatio, defaultSize, orientation, pagingMode);
    }

    private void init(Context context, float flingScale, float visibleFactor, float aspectRatio, int defaultSize, int orientation, int pagingMode)
    {
        // Non-positive sizes fall back to 300 dp, converted to pixels below.
        if (defaultSize <= 0)
        {
            defaultSize = 300;
        }
        this.defaultSize = ScreenUtils.dipToPx(getContext(), defaultSize);
        this.loop = true;
        this.visibleFactor = visibleFactor;
        this.aspectRatio = aspectRatio;
        // Clamped to [0, 1], so at most one whole neighbor shows on each side.
        this.visibleFactor = Math.min(1, Math.max(0, visibleFactor));

        recyclerView = new CarouselRecyclerView(context);
        // Must match the layout manager's orientation because touch interception reads this copy.
        recyclerView.orientation = orientation;
        recyclerView.setPagingMode(pagingMode);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setFlingScale(flingScale);

        addView(recyclerView);

        layoutManager = new CarouselLayoutManager(orientation, loop, false, flingScale);
        layoutManager.setExtraItemCount(1);
        // Default transformer; setPageTransformer replaces it.
        layoutManager.setPageTransformer(new ScalePageTransformer());
        layoutManager.attachToRecyclerView(recyclerView);
    }

    public int getOrientation()
    {
        return layoutManager.getOrientation();
    }

    public int getViewPosition(View view)
    {
        return layoutManager.getPosition(view);
    }

    public void setCurrentItem(int index, boolean animate)
    {
        int itemCount = getItemCount();

        if (itemCount <= 0)
        {
            return;
        }

        // Compared before wrapping, so an out-of-range alias of the current index still proceeds.
        if (index == getFirstVisiblePosition())
        {
            return;
        }

        // With 5 items, -1 becomes 4 and 7 becomes 2; -7 becomes -2 and the range check below
        // drops it.
        if (loop)
        {
            if (index < 0)
            {
                index = (index + itemCount) % itemCount;
            }

            if (index >= itemCount)
            {
                index = index % itemCount;
            }
        }

        if (index < 0 || index >= itemCount)
        {
            return;
        }

        if (animate)
        {
            recyclerView.smoothScrollToPosition(index);
        }
        else
        {
            recyclerView.scrollToPosition(index);
        }
    }

    public void setPageTransformer(PageTransformer transformer)
    {
        layoutManager.setPageTransformer(transformer);
    }

    public void setDecorator(ViewDecorator decorator)
    {
        this.decorator = decorator;
    }

    /**
     * Reuses the current orientation's adapter and only swaps its list, ignoring the binder; a new
     * adapter, taking the current binder, sizes and decorator, is built when none exists or
     * ifOrientationChanged is true.
     */
    public void setItems(List<T> items, ItemBinder<T> binder, boolean ifOrientationChanged)
    {
        int orientation = getOrientation();
        if (orientation == RecyclerView.HORIZONTAL)
        {
            if (primaryAdapter == null || ifOrientationChanged)
            {
                primaryAdapter = new CarouselAdapter<>(items, binder, visibleFactor, orientation, aspectRatio, decorator);
                recyclerView.setAdapter(primaryAdapter);
            }
            else
            {
                primaryAdapter.setItems(items);
            }
        }
        else
        {
            if (secondaryAdapter == null || ifOrientationChanged)
            {
                secondaryAdapter = new CarouselAdapter<>(items, binder, visibleFactor, orientation, aspectRatio, decorator);
                recyclerView.setAdapter(secondaryAdapter);
            }
            else
            {
                secondaryAdapter.setItems(items);
            }
        }
    }

    public void setReverseLayout(boolean reverseLayout)
    {
        layoutManager.setLayoutReversed(reverseLayout);
    }

    public List<T> getItems()
    {
        int orientation = getOrientation();
        if (orientation == RecyclerView.HORIZONTAL)
        {
            // Null until setItems has built an adapter for the current orientation.
            return primaryAdapter != null ? primaryAdapter.getItems() : null;
        }
        else
        {
            return secondaryAdapter != null ? secondaryAdapter.getItems() : null;
        }
    }

    public void setScrollingEnabled(boolean value)
    {
        layoutManager.setScrollingEnabled(value);
    }

    public int getItemCount()
    {
        return layoutManager.getItemCount();
    }

    public void setSnapEnabled(boolean value)
    {
        layoutManager.setSnapEnabled(value);
    }

    public int getFirstVisiblePosition()
    {
        // The layout manager's current position, not RecyclerView's first attached child.
        return layoutManager.getCurrentPosition();
    }

    public View getCenterView()
    {
        return layoutManager.getCenterView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // An exact width derives height from item width and aspectRatio; an exact height then
        // overrides the height and, only if width was not exact, derives width. Children are
        // always measured with exact specs.
        int measuredWidth = 0;
        int measuredHeight = 0;
        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY)
        {
            width = MeasureSpec.getSize(widthMeasureSpec);
            int itemWidth = Math.round((width - getPaddingLeft() - getPaddingRight()) / (visibleFactor * 2 + 1));
            measuredHeight = Math.round(itemWidth * aspectRatio) + getPaddingTop() + getPaddingBottom();
            measuredWidth = width;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = MeasureSpec.getSize(heightMeasureSpec);
            measuredHeight = height;
            if (width == 0)
            {
                int itemHeight = Math.round((height - getPaddingTop() - getPaddingBottom()) / (visibleFactor * 2 + 1));
                measuredWidth = Math.round(itemHeight / aspectRatio) + getPaddingLeft() + getPaddingRight();
            }
        }

        // Also reached when a side computes to 0. Example: defaultSize 900 px, visibleFactor 0.5
        // and aspectRatio 1 give 450 px items and a 450 px height plus padding.
        if (measuredWidth == 0 || measuredHeight == 0)
        {
            width = defaultSize;
            int itemWidth = Math.round((width - getPaddingLeft() - getPaddingRight()) / (visibleFactor * 2 + 1));
            measuredHeight = Math.round(itemWidth * aspectRatio) + getPaddingTop() + getPaddingBottom();
            measuredWidth = width;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }
}
