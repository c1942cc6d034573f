/*
 * Builds a CarouselLayout in a Robolectric activity, with five string items bound to TextViews. It
 * then checks item sizing and centring, the scaling of the centre item, positioning by
 * setCurrentItem, wrap-around for negative positions and the effect of disabling scrolling. The
 * main looper is idled after each call that changes layout, so posted layout and smooth-scroll
 * work runs before the assertions.
 */
package com.ixtavio.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavio.mobad.template.cmn.carousel.CarouselLayout;
import com.ixtavio.mobad.template.cmn.carousel.CarouselViewHolder;
import com.ixtavio.mobad.template.cmn.carousel.ItemBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    @Test
    public void showsItemsCentredAndScrollsRoundTheLoop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarouselLayout<String> carousel = new CarouselLayout<>(activity, 0.1f, 0.5f, 1f, 300, RecyclerView.HORIZONTAL, 1);
        activity.setContentView(carousel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        carousel.setItems(Arrays.asList("a", "b", "c", "d", "e"), new ItemBinder<String>() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                // The views start at zero size, so the 150 px items asserted below must be sized
                // by the carousel.
                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return view;
            }

            @Override
            public void bindView(CarouselViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item);
            }
        }, false);
        shadowOf(Looper.getMainLooper()).idle();

        // 300 px wide with half an item visible on each side: items 150 px square, centred
        assertEquals(150, carousel.getHeight());
        View center = carousel.getCenterView();
        assertEquals("a", ((TextView) center).getText().toString());
        // Centred means (300 − 150) / 2 = 75 px from the left edge.
        assertEquals(75, center.getLeft());
        // The centre item is at full scale, and every other attached child is drawn smaller.
        assertEquals(1f, center.getScaleX(), 0.001f);
        RecyclerView recyclerView = (RecyclerView) carousel.getChildAt(0);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != center) {
                assertTrue(child.getScaleX() < 1f);
            }
        }

        carousel.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, carousel.getFirstVisiblePosition());
        assertEquals("c", ((TextView) carousel.getCenterView()).getText().toString());

        // Scrolling 165 px, a little more than one 150 px item, moves the first visible position
        // from 2 to 3.
        recyclerView.scrollBy(165, 0);
        assertEquals(3, carousel.getFirstVisiblePosition());

        // before the first item comes the last
        carousel.setCurrentItem(-2, true);
        // Smooth scrolls need looper time, so two seconds of idling lets each one finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, carousel.getFirstVisiblePosition());
        // With five items, -1 reaches "e", the fifth item.
        carousel.setCurrentItem(-1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("e", ((TextView) carousel.getCenterView()).getText().toString());

        carousel.setScrollingEnabled(false);
        // Even with scrolling disabled, a direct scrollBy from code still moves the list from 3 to
        // 4.
        recyclerView.scrollBy(165, 0);
        assertEquals(4, carousel.getFirstVisiblePosition());
    }
}
