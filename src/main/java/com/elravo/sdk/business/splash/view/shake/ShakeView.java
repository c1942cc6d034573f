/*
 * Draws a splash shake prompt: a circle image with a phone image swinging inside it, plus a title
 * and a subtitle line, and forwards shakes sensed by the accelerometer and gyroscope to an
 * InteractiveCallback. bindData must run before sensors can register, because it stores the
 * callback and creates the ShakeSensor that registerSensors requires. onMeasure computes the
 * layout rectangles that onDraw reads, and the swing animator writes the rotation field and
 * requests a redraw. Attaching starts the animation, visibility changes register or unregister the
 * sensors, and detaching tears everything down through recycle.
 */
package com.elravo.sdk.business.splash.view.shake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.sensor.ShakeSensor;
import com.elravo.sdk.util.ResourceUtil;

public class ShakeView extends View implements ShakeContract {
    private SensorManager sensorManager = null;
    private int viewHeight;
    private Paint paint;
    private Bitmap shakePhoneBitmap;
    private Bitmap circleBitmap;
    /**
     * Phone placement in view coordinates; only its centre is used, as the point the canvas is
     * translated to before rotating.
     */
    private Rect phoneRect;
    /**
     * Phone bounds centred on the origin, so that after translating to the phone centre the
     * rotation pivots about the phone's middle.
     */
    private Rect phoneDrawRect;
    private Rect circleRect;
    private Rect titleRect;
    private Rect subtitleRect;
    private String titleText;
    private String subtitleText;
    private int titleColor;
    private int subtitleColor;
    private float titleTextSize;
    private float subtitleTextSize;
    private float titleHeight;
    private float subtitleHeight;
    /**
     * Current swing angle in degrees, written by the animator and applied in onDraw.
     */
    private float rotation;
    private int circleSize;
    private int[] sizes; // 0: phone width, 1: phone height
    private ValueAnimator rotationAnimator;
    private static final long ANIM_START_DELAY = 166;
    private static final long ANIM_DURATION = 666;
    private InteractiveCallback callback;
    private ShakeSensor sensorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public ShakeView(Context context) {
        super(context);
        init(context);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakePhoneBitmap = ResourceUtil.getBitmap("noah_shape_shake_phone");
        circleBitmap = ResourceUtil.getBitmap("noah_splash_shake_circle");
        circleSize = CommonUtils.dip2px(context, 110);
        viewHeight = CommonUtils.dip2px(context, 180);
        sizes = new int[]{CommonUtils.dip2px(context, 30), CommonUtils.dip2px(context, 44)};
        titleTextSize = CommonUtils.dip2px(context, 16);
        subtitleTextSize = CommonUtils.dip2px(context, 16);
        titleHeight = CommonUtils.dip2px(context, 22);
        subtitleHeight = CommonUtils.dip2px(context, 17);
        paint = new Paint();
        phoneRect = new Rect();
        phoneDrawRect = new Rect();
        circleRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        titleText = "摇摇手机 开启惊喜";
        subtitleText = "互动跳转详情页面或第三方应用";
        titleColor = Color.parseColor("#ffffff");
        subtitleColor = Color.parseColor("#b2ffffff");
        setBackground(ResourceUtil.getDrawable("noah_hc_splash_shake_layout_bg"));

        // phone swinging animation
        rotationAnimator = ValueAnimator.ofFloat(0f, 20f, -30f, 20f, -10f, 0f);
        // Each cycle runs the keyframes 0, 20, -30, 20, -10, 0 degrees in 666 ms. With 4 repeats
        // the phone swings through 5 cycles, about 3.3 s in all, after a 166 ms delay that applies
        // only before the first cycle.
        rotationAnimator.setDuration(ANIM_DURATION);
        rotationAnimator.setStartDelay(ANIM_START_DELAY);
        rotationAnimator.setRepeatCount(4);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // postInvalidate schedules onDraw, which reads this angle.
                rotation = (float) valueAnimator.getAnimatedValue();
                ShakeView.this.postInvalidate();
            }
        };
        rotationAnimator.addUpdateListener(updateListener);
    }

    /**
     * The callback must not be null, since its tip text is read at once. The height becomes 218 dp
     * in full screen and 184 dp otherwise, replacing the 180 dp set in init, and onMeasure reports
     * that height.
     */
    @Override
    public void bindData(InteractiveCallback callback, String data, boolean isFullScreen) {
        this.callback = callback;
        if (StringUtil.isNotEmpty(callback.getInteractTipText())) {
            // An empty tip text keeps the default title.
            titleText = this.callback.getInteractTipText();
        }
        if (isFullScreen) {
            viewHeight = CommonUtils.dip2px(getContext(), 218);
        } else {
            viewHeight = CommonUtils.dip2px(getContext(), 184);
        }
        setMeasuredDimension(getMeasuredWidth(), viewHeight);

        // Until this listener exists, registerSensors does nothing. Each shake is forwarded to
        // whichever callback is stored at that moment, and is skipped if none is stored.
        sensorListener = new ShakeSensor(new ShakeSensor.ShakeCallback() {
            @Override
            public void onShake(ShakeParams shakeParams) {
                if (ShakeView.this.callback != null) {
                    ShakeView.this.callback.onShake(shakeParams);
                }
            }
        });
        sensorListener.setData(data);
    }

    /**
     * Draws the circle, then the rotated phone, then both texts, so the phone sits over the
     * circle. A bitmap that failed to load, or was cleared by recycle, is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleBitmap != null) {
            canvas.drawBitmap(circleBitmap, null, circleRect, paint);
        }
        if (shakePhoneBitmap != null) {
            // Save and restore keep the translate and rotate from affecting the text drawn
            // afterwards.
            canvas.save();
            canvas.translate(phoneRect.centerX(), phoneRect.centerY());
            canvas.rotate(rotation);
            canvas.drawBitmap(shakePhoneBitmap, null, phoneDrawRect, paint);
            canvas.restore();
        }
        // Centre alignment makes the x passed to drawText the horizontal midpoint of each text
        // rect.
        paint.setTextAlign(Paint.Align.CENTER);
        drawText(canvas, paint, titleText, titleRect, titleTextSize, titleColor, true);
        drawText(canvas, paint, subtitleText, subtitleRect, subtitleTextSize, subtitleColor, false);
    }

    /**
     * Typeface, size and colour are set on the shared paint at every call, so the title's bold
     * style does not carry over into the subtitle.
     */
    private void drawText(Canvas canvas, Paint paint, String text, Rect rect, float textSize, int textColor, boolean bold) {
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // Font metrics are relative to the baseline. For example, with top -20 and bottom 5 the
        // baseline lands 7.5 px below the rect centre, so the glyph box spans 12.5 px above and
        // below that centre.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // baseline that centers the text vertically in rect
        float baseline = rect.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        canvas.drawText(text, rect.centerX(), baseline, paint);
    }

    /**
     * Does nothing once recycle has cleared the animator.
     */
    private void startAnimation() {
        if (rotationAnimator != null) {
            rotationAnimator.start();
        }
    }

    /**
     * Lays out every rect from the measured width, in dp. The circle is 110 wide, centred
     * horizontally, from y 10 to 120. The 30 by 44 phone is centred in the circle, its top at 10 +
     * (55 - 22) = 43. The title runs from 127 (10 + 110 + 7) to 149, and the subtitle from 152
     * (149 + 3) to 169. Both texts span the width inside the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int centerX = width / 2;

        int startTop = CommonUtils.dip2px(getContext(), 10);
        // circle
        circleRect.set(centerX - circleSize / 2, startTop, centerX + circleSize / 2, startTop + circleSize);
        // phone, centered inside the circle
        int relSt = startTop + (circleSize / 2 - sizes[1] / 2);
        phoneRect.set(centerX - sizes[0] / 2, relSt, centerX + sizes[0] / 2, relSt + sizes[1]);
        // phone bounds around the origin, used while rotated
        phoneDrawRect.set(-sizes[0] / 2, -sizes[1] / 2, sizes[0] / 2, sizes[1] / 2);

        // texts
        startTop = CommonUtils.dip2px(getContext(), 10) + circleSize;
        startTop += CommonUtils.dip2px(getContext(), 7);
        titleRect.set(getPaddingLeft(), startTop, width - getPaddingRight(), startTop + (int) (titleHeight));
        startTop = startTop + (int) (titleHeight + CommonUtils.dip2px(getContext(), 3));
        subtitleRect.set(getPaddingLeft(), startTop, width - getPaddingRight(), startTop + (int) (subtitleHeight));
        // The reported height comes from viewHeight, set in init or bindData, and not from the
        // parent's height spec.
        setMeasuredDimension(widthMeasureSpec, viewHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the swing; the matching detach below calls recycle.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * The view counts as shown only when it and its ancestors are shown and the changed view is
     * VISIBLE. Hiding pauses, unregisters and releases the listener. Showing resumes and registers
     * it again, which takes effect only after bindData has created it.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isShown = changedView.isShown() && changedView.getVisibility() == View.VISIBLE;
        if (sensorListener != null) {
            sensorListener.setPaused(!isShown);
        }
        if (!isShown) {
            unregisterSensors();
            releaseSensor();
        } else {
            registerSensors();
        }
    }

    private void releaseSensor() {
        if (sensorListener != null) {
            sensorListener.release();
        }
    }

    /**
     * Clears sensors, the animator and the bitmap references. Afterwards onDraw skips both
     * bitmaps, and registerSensors does nothing because sensorManager is null.
     */
    public void recycle() {
        if (sensorManager != null) {
            unregisterSensors();
            sensorManager = null;
            sensorListener = null;
        }

        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            if (updateListener != null) {
                rotationAnimator.removeUpdateListener(updateListener);
            }
            rotationAnimator = null;
        }
        if (shakePhoneBitmap != null) {
            shakePhoneBitmap = null;
        }
        if (circleBitmap != null) {
            circleBitmap = null;
        }
        if (sensorListener != null) {
            sensorListener.release();
        }
    }

    /**
     * Needs both the system sensor manager and the listener from bindData. One listener receives
     * both sensors' events at UI delay.
     */
    private void registerSensors() {
        if (sensorManager != null && sensorListener != null) {
            ShakeUtils.log("注册开屏摇一摇传感器");
            // accelerometer and gyroscope
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensors() {
        // SensorManager.unregisterListener with only a listener detaches it from every sensor it
        // was registered for.
        if (sensorManager != null) {
            ShakeUtils.log("反注册开屏摇一摇传感器");
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
