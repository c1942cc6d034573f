/*
 * Shows a list of remote images in a ViewPager, with optional dot indicators and timed
 * auto-advance, wrapping from the last image to the first. setImages fills imageViews as [copy of
 * last, images..., copy of first], and the adapter reads that list by position. The page listener
 * maps the copies back to the real pages and, once scrolling stops, jumps there without animation.
 * direction picks a horizontal ViewPager or the vertical LoopViewPager and also sets the dot
 * layout. Auto-play is a self-reposting Handler message, which is cancelled on detach and
 * rescheduled on attach.
 */
package com.ixtavio.mob.template.dynamic.engine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtavio.mob.template.dynamic.engine.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageListView extends RelativeLayout {
    private final Context context;
    private int direction;
    private boolean hasIndicator;
    /**
     * 0, 1 (default) or 2; updateIndicator turns it into start/top, centre or end/bottom.
     */
    private int indicatorPosition;
    private boolean autoPlay;
    private ViewPager pager;
    /**
     * Written by both the auto-play handler and the page listener; the listener stores real page
     * indices here.
     */
    private int currentPosition = 0;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Message 100 advances one page from the pager's current item and reposts itself, reading
     * loopInterval each time, so a new interval takes effect from the next tick.
     */
    private final Handler autoPlayHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100){
                currentPosition = pager.getCurrentItem();
                currentPosition++;
                pager.setCurrentItem(currentPosition);
                autoPlayHandler.sendEmptyMessageDelayed(100, loopInterval);
            }
        }
    };
    private int loopInterval = 2000;
    /**
     * Each pair is the url and cache key passed to ImageLoader.loadImageView for one image.
     */
    List<Pair<String, String>> pairs = new ArrayList<>();
    /**
     * Holds the pager pages including the two wrap copies, so with n images its size is n + 2 once
     * setImages has run.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private LinearLayout indicatorLayout = null;
    /**
     * One dot per real image; dot i belongs to imageViews index i + 1.
     */
    private final List<View> dots = new ArrayList<>();
    private final ImagePagerAdapter adapter = new ImagePagerAdapter();

    public ImageListView(Context context) {
        this(context, null);
    }

    public ImageListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ImageListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        // Attribute defaults: horizontal direction, no indicator, indicator position 1 (centred),
        // no auto-play, 2000 ms interval.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView);
        direction = typedArray.getInt(com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView_opos_dt_direction, 0);
        hasIndicator = typedArray.getBoolean(com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView_opos_dt_hasIndicator, false);
        indicatorPosition = typedArray.getInt(com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView_opos_dt_indicatorPosition, 1);
        autoPlay = typedArray.getBoolean(com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView_opos_dt_autoPlay, false);
        loopInterval = typedArray.getInt(com.heytap.msp.mobad.api.R.styleable.opos_dt_ImageListView_opos_dt_loopInterval, loopInterval);
        typedArray.recycle();

        updatePager();
        updateIndicator();
        updateAutoPlay();

    }

    private void updatePager(){
        // The adapter is shared between pagers, so the old pager lets go of it before a new one
        // takes it.
        if(this.pager!=null){
            removeView(this.pager);
            this.pager.setAdapter(null);
            this.pager =null;
        }
        // direction 1 selects the vertical LoopViewPager; any other value gives a horizontal
        // ViewPager.
        pager = this.direction == 1 ? new LoopViewPager(context) : new ViewPager(context);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // If a swipe lands on a copy page, onPageSelected has already stored the matching
                // real page; jumping there without animation once idle hides the switch.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pager.setCurrentItem(currentPosition, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The first and last pages are copies; map them back to the real pages
                if (position == imageViews.size() - 1) {
                    // With three images (imageViews size 5), page 4, the copy of the first, maps
                    // to 1, and page 0, the copy of the last, maps to 3; pages 1 to 3 keep their
                    // index.
                    currentPosition = 1;
                } else if (position == 0) {
                    currentPosition = imageViews.size() - 2;
                } else {
                    currentPosition = position;
                }

                if(hasIndicator){
                    // Real pages start at index 1, so the dot index is one less: page 1 lights dot
                    // 0.
                    int index = currentPosition - 1;
                    for(int i=0;i<dots.size(); i++){
                        View dot = dots.get(i);
                        // Every dot is redrawn: the selected one filled, the rest as rings.
                        dot.setBackground(getResources().getDrawable( index == i? com.heytap.msp.mobad.api.R.drawable.white_dot : com.heytap.msp.mobad.api.R.drawable.white_ring_dot, getContext().getTheme()));
                    }
                }

            }
        });

        // Inserted at child index 0 so the indicator layout is drawn above the pager.
        addView(pager, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateIndicator(){
        if(hasIndicator){
            // An existing indicator layout keeps its dots; it is only removed so that it can be
            // added back with new layout params.
            if(indicatorLayout!=null){
                removeView(indicatorLayout);
            }else{
                indicatorLayout = new LinearLayout(context);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Vertical pager: the dots stack in a column on the end edge, at the top for position
            // 0, the bottom for 2, otherwise centred vertically.
            if(direction == 1){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                indicatorLayout.setOrientation(LinearLayout.VERTICAL);
                if(indicatorPosition == 0){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }else if(indicatorPosition == 2){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }else{
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                layoutParams.setMarginEnd(com.ixtavio.cmn.an.ui.screen.ScreenUtils.dipToPx(context, 8));
            }else{
                // Horizontal pager: the dots form a row along the bottom, at the start for
                // position 0, the end for 2, otherwise centred.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
                if(indicatorPosition == 0){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                }else if(indicatorPosition == 2){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }else{
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                layoutParams.bottomMargin = com.ixtavio.cmn.an.ui.screen.ScreenUtils.dipToPx(context, 12);
            }
            addView(indicatorLayout, layoutParams);
        }else{
            if(indicatorLayout!=null){
                // Turning the indicator off drops the layout, so turning it on again creates an
                // empty one until setImages adds dots.
                removeView(indicatorLayout);
                indicatorLayout =null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first ensures that re-attaching never leaves two pending auto-play messages.
        autoPlayHandler.removeMessages(100);
        updateAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops advancing while detached; onAttachedToWindow starts it again.
        autoPlayHandler.removeMessages(100);
        super.onDetachedFromWindow();
    }

    private void updateAutoPlay(){
        if(autoPlay){
            // The first advance comes one interval after this call, not at once.
            autoPlayHandler.sendEmptyMessageDelayed(100, loopInterval);
        }else{
            if(autoPlayHandler!=null){
                autoPlayHandler.removeMessages(100);
            }
        }
    }


    /**
     * Rebuilds the pager only on a real change; the adapter and its pages are kept.
     */
    public void setDirection(int direction){
        if(this.direction != direction){
            this.direction = direction;
            updatePager();
        }
    }

    /**
     * Applies only to images created by later setImages calls; existing pages keep their scale
     * type.
     */
    public void setScaleType(ImageView.ScaleType scaleType){
        this.scaleType = scaleType;
    }

    public void setImages(List<Pair<String,String>> urls){
        // Null or empty input is ignored, and the current images stay.
        if(urls==null || urls.size() <=0){
            return;
        }
        pairs.clear();
        pairs.addAll(urls);
        imageViews.clear();
        dots.clear();
        if(indicatorLayout!=null){
            indicatorLayout.removeAllViews();
        }
        // Tells the pager about the emptied list before the new pages are built.
        adapter.notifyDataSetChanged();
        int dotSpace = com.ixtavio.cmn.an.ui.screen.ScreenUtils.dipToPx(getContext(), 6);
        for(int i=0;i<pairs.size();i++){
            Pair<String, String> pair = pairs.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            ImageLoader.getInstance().loadImageView(pair.first, pair.second, imageView);
            imageViews.add(imageView);
            if(hasIndicator){
                View dot = new View(getContext());
                dots.add(dot);
                dots.get(i).setBackground(getResources().getDrawable( i == 0 ? com.heytap.msp.mobad.api.R.drawable.white_dot : com.heytap.msp.mobad.api.R.drawable.white_ring_dot, getContext().getTheme()));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(com.ixtavio.cmn.an.ui.screen.ScreenUtils.dipToPx(getContext(), 6), com.ixtavio.cmn.an.ui.screen.ScreenUtils.dipToPx(getContext(), 6));
                // Each dot gets a dotSpace margin before it along the row (left, direction 0) or
                // column (top, direction 1), and the last dot gets one after it as well; three
                // horizontal dots give space, dot, space, dot, space, dot, space.
                layoutParams.setMargins( direction == 0? dotSpace : 0, direction == 1? dotSpace : 0 , direction ==0 && i==urls.size()-1 ? dotSpace : 0, direction ==1 && i==urls.size()-1 ? dotSpace : 0);
                // indicatorLayout exists whenever hasIndicator is true, because updateIndicator
                // creates it in that case.
                indicatorLayout.addView(dot, layoutParams);
            }
        }
        // Copies of the first and last images at both ends let the pager wrap around
        Pair<String,String> firstPair = pairs.get(0);
        ImageView first = new ImageView(getContext());
        ImageLoader.getInstance().loadImageView(firstPair.first, firstPair.second, first);

        Pair<String,String> lastPair = pairs.get(pairs.size()-1);
        ImageView last = new ImageView(getContext());
        ImageLoader.getInstance().loadImageView(lastPair.first, lastPair.second, last);
        // The copy of the last image goes first and the copy of the first goes last, so swiping
        // back from the first real page or forward from the last lands on the neighbour in wrap
        // order.
        imageViews.add(0, last);
        imageViews.add(first);
        if(hasIndicator){
            indicatorLayout.invalidate();
        }
        adapter.notifyDataSetChanged();
    }

    public void setHasIndicator(boolean hasIndicator){
        if(hasIndicator != this.hasIndicator ){
            this.hasIndicator = hasIndicator;
            updateIndicator();
        }
    }

    public void setIndicatorPosition(int position){
        if(position != this.indicatorPosition){
            this.indicatorPosition = position;
            updateIndicator();
        }
    }

    public void setAutoPlay(boolean autoPlay){
        if(autoPlay != this.autoPlay){
            this.autoPlay = autoPlay;
            updateAutoPlay();
        }
    }

    public void setLoopInterval(int interval){
        this.loopInterval = interval;
    }

    /**
     * Pages come straight from imageViews by position, and each page view is its own key object,
     * so isViewFromObject is an identity check.
     */
    class ImagePagerAdapter extends PagerAdapter{
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
