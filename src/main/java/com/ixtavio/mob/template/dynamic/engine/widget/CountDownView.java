/*
 * A text view that counts down once per second on the main thread, starting as soon as it is
 * constructed. Each tick shows the current number and decrements it, then either posts the next
 * tick a second later or stops once the value falls below zero. The start value comes from a
 * styled attribute and defaults to 80.
 */
package com.ixtavio.mob.template.dynamic.engine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountDownView extends TextView {
    private int countDown = 80;
    private final int tickWhat = 100;
    /**
     * Bound to the main looper so tick, which calls setText, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == tickWhat){
                tick();
            }else{
                super.handleMessage(msg);
            }

        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CountDownView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, com.heytap.msp.mobad.api.R.styleable.opos_dt_CountDownView);
        countDown = typedArray.getInt(com.heytap.msp.mobad.api.R.styleable.opos_dt_CountDownView_opos_dt_countDown, countDown);
        typedArray.recycle();

        // The first tick runs at once, so the start value shows immediately.
        tick();
    }

    // Shows the current value and schedules the next tick one second later
    private void tick(){
        setText(String.format(Locale.getDefault(),"%d", countDown));
        // With a start of 2 the view shows 2, 1, 0, then countDown becomes -1 and no further tick
        // is posted; a start of 80 shows 81 values over 80 seconds.
        countDown--;
        if(countDown<0){
            handler.removeMessages(tickWhat);
        }else{
            handler.sendEmptyMessageDelayed(tickWhat, 1000);
        }
    }

    /**
     * Only changes the field, and the next scheduled tick displays it; once the countdown has
     * ended, no tick is pending, so the new value is never shown.
     */
    public void setCountDown(int count){
        countDown = count;
    }




}
