// Stand-in support for the ad network SDK stand-ins (stubs/): the plain view of a booked ad that their ad objects hand
// out, the ad's title in a TextView. Attached to a window it tells its ad object, once, that it was shown; a click on it
// tells it that it was clicked. The stand-ins whose ad views are their own (or the app's) fill them and hear of their
// showing the same way (fill, whenShown).
package adnetworks;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BookedAdView extends FrameLayout {

    public BookedAdView(Context context, AdBook.Ad ad, Runnable shown, final Runnable clicked) {
        super(context);
        fill(this, ad, null);
        whenShown(this, shown);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked.run();
            }
        });
    }

    /** Fills the layout with the ad's title and, when close is given, a "×" control (content description "close"). */
    public static void fill(FrameLayout layout, AdBook.Ad ad, View.OnClickListener close) {
        TextView title = new TextView(layout.getContext());
        title.setText(ad.title);
        layout.addView(title);
        if (close == null) {
            return;
        }
        TextView closeView = new TextView(layout.getContext());
        closeView.setText("×");
        closeView.setContentDescription("close");
        closeView.setOnClickListener(close);
        layout.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Runs shown (once, on the main thread) when the view is attached to a window: at once if it already is. */
    public static void whenShown(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            AdBook.answer(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                AdBook.answer(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
