/*
 * Shows a small rounded badge in the bottom-right corner of a bitmap ad. The badge counts down to
 * a start time taken from the ad data, then switches to an end label. The constructor builds the
 * label and, when the start time is still ahead, prepares a one-second CountDownTimer without
 * starting it. Attaching to a window starts the timer and detaching cancels it. Each tick
 * recomputes the remaining time from the wall clock, so a restart after re-attachment still shows
 * the right value.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.api.IAdInteractionListener;
import com.elravo.baseutil.StringUtil;

import java.util.Locale;

/**
 * 倒计时组件，提供了如下数字展示方式：
 * [即将开始 00:10:00]
 */
public class TickAdView extends BitmapAdView {

    private static final String TAG = "HCTickAdView";

    /**
     * Null below Android P or when the font asset fails to load; the digits then keep the default
     * typeface.
     */
    private ParcelableSpan fontSpan;
    /**
     * Set only when a future start time exists; null for a static label, which makes the attach
     * and detach hooks do nothing.
     */
    private CountDownTimer countDownTimer;
    private TextView timerView;

    public TickAdView(boolean calloutOn, Context context, IAdInteractionListener callback, AdData data) {
        super(calloutOn, context, callback, data);
        setupTimerView();
    }

    private static ParcelableSpan createDinFontSpan(Context context) {
        // The TypefaceSpan(Typeface) constructor exists only from API 28, hence the early null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "UCMobile/app_external/DIN-Bold.otf");
            return new TypefaceSpan(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int[] colors, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    private int getTextColor() {
        int color;
        try {
            // A missing adContent or color string also lands in the catch, because any exception
            // is caught, giving the light red fallback.
            color = Color.parseColor(adData.adContent.countdownTextColor);
        } catch (Exception e) {
            color = Color.rgb(255, 112, 112);
            e.printStackTrace();
        }
        return color;
    }

    private int[] getBackgroundColors() {
        int color;
        try {
            color = Color.parseColor(adData.adContent.countdownBgColor);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.WHITE;
        }
        ColorDrawable drawable = new ColorDrawable(color);
        // ColorDrawable scales the base alpha by about 5/256, so an opaque color ends up with
        // alpha 4 of 255, nearly clear.
        drawable.setAlpha(5);
        int frontColor = color;
        int backColor = drawable.getColor();
        // Four evenly spread stops along the diagonal give solid color for two thirds, then a fade
        // to almost clear at the bottom-right.
        return new int[]{
                frontColor,
                frontColor,
                frontColor,
                backColor
        };
    }

    private int dipToPx(float dip) {
        return CommonUtils.dip2px(getContext(), dip);
    }

    private void setupTimerView() {
        timerView = new TextView(getContext());
        int height = dipToPx(16);
        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        viewLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        viewLayoutParams.setMargins(0, 0, dipToPx(36), dipToPx(6));
        addView(timerView, viewLayoutParams);

        // The initial text, which stays unchanged when there is no content or no usable start
        // time.
        String startText = adData.adContent != null && StringUtil.isNotEmpty(adData.adContent.countdownStartText) ? adData.adContent.countdownStartText : "即将开始";
        timerView.setSingleLine();
        timerView.setGravity(Gravity.CENTER);
        timerView.setText(startText);
        timerView.setTextColor(getTextColor());
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        timerView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        timerView.setPadding(dipToPx(8), 0, dipToPx(8), 0);
        timerView.setBackground(createGradientDrawable(GradientDrawable.Orientation.TL_BR, getBackgroundColors(), dipToPx(4.86f)));

        if (adData.adContent == null) {
            return;
        }
        // Epoch milliseconds, compared with System.currentTimeMillis; a missing or unparseable
        // value gives 0 and keeps the static label.
        long startTime = StringUtil.parseLong(adData.adContent.countdownStartTime, 0);
        if (startTime == 0) {
            return;
        }
        String endText = StringUtil.isNotEmpty(adData.adContent.countdownEndText) ? adData.adContent.countdownEndText : "已开始";
        long remainingMillis = startTime - System.currentTimeMillis();
        // A start time already past shows the end label at once and creates no timer.
        if (remainingMillis <= 0) {
            timerView.setText(endText);
            return;
        }
        // The builder and span objects are made once; each tick clears the text and reattaches the
        // same spans, so the countdown span from labelLength also covers the space before the
        // digits.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        AbsoluteSizeSpan labelSpan = new AbsoluteSizeSpan(9, true);
        AbsoluteSizeSpan countdownSpan = new AbsoluteSizeSpan(10, true);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getTextColor());
        int labelLength = startText.length();

        fontSpan = createDinFontSpan(getContext());
        // Each start counts down the full remainingMillis again.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isShown()) {
                    // The first tick after a start arrives with nearly all of remainingMillis
                    // left, so a hidden view skips it without cancelling. A later tick while
                    // hidden stops the timer until the next attach.
                    if (remainingMillis - millisUntilFinished >= 1000) {
                        cancel();
                        Log.e(TAG, "onTick called, isShown false, cancel time ticker~!!");
                    }
                    return;
                }
                // Uses the wall clock, not millisUntilFinished, so the display stays correct after
                // a restart.
                long millis = startTime - System.currentTimeMillis();
                if (millis <= 0) {
                    cancel();
                    onFinish();
                    return;
                }
                // Example: 3,725,000 ms gives hour 1, then 125,000 ms gives minute 2, then 5,000
                // ms gives second 5, shown as the label plus 01:02:05. Hours do not wrap at 24, so
                // 30 hours shows 30.
                int hour = (int) (millis / (60 * 60 * 1000));
                millis -= hour * 60 * 60 * 1000L;
                int minute = (int) (millis / (60 * 1000));
                millis -= minute * 60 * 1000L;
                int second = (int) (millis / 1000);

                String countdownText = String.format(Locale.getDefault(), "%s %02d:%02d:%02d", startText, hour, minute, second);
                builder.clear();
                builder.append(countdownText);
                builder.setSpan(labelSpan, 0, labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(colorSpan, 0, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(countdownSpan, labelLength, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (fontSpan != null) {
                    builder.setSpan(fontSpan, labelLength, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                timerView.setText(builder);
            }

            @Override
            public void onFinish() {
                timerView.setText(endText);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A timer cancelled while hidden resumes here on the next attach.
        if (countDownTimer != null) {
            countDownTimer.start();
            Log.e(TAG, "onAttachedToWindow called, start mCountDownTimer!!");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            Log.e(TAG, "onDetachedFromWindow called, cancel mCountDownTimer!!");
            countDownTimer.cancel();
        }
    }
}
