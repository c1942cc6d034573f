// Stand-in support for the ad network SDK stand-ins (stubs/): the plain view of a booked ad that their ad objects hand
// out, the ad's title in a TextView. Attached to a window it tells its ad object, once, that it was shown; a click on it
// tells it that it was clicked.
package adnetworks;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BookedAdView extends FrameLayout {
    private final Runnable shown;
    private boolean exposed;

    public BookedAdView(Context context, AdBook.Ad ad, Runnable shown, final Runnable clicked) {
        super(context);
        this.shown = shown;
        TextView title = new TextView(context);
        title.setText(ad.title);
        addView(title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked.run();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed) {
            exposed = true;
            AdBook.answer(shown);
        }
    }
}
