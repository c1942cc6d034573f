/*
 * Draws an animated splash overlay on a transparent SurfaceView and turns user gestures into one
 * callback. A Timer redraws every 28 ms: it draws a bottom banner, a background panel, two text
 * lines, and up to four arrow animations that are painted once and then rotated into four
 * directions. A touch that lifts within 100 ms inside the banner is reported as a click (action
 * type 1). A longer drag that covers the slide threshold is reported as a slide (type 2), and
 * sensor triggers set up in configure are reported as type 3. Every result goes through onShake,
 * which posts it to the callback via ThreadUtil, so configure must run before the view is shown
 * for its sensors to register.
 */
package com.elravo.sdk.business.splash.view.multislide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.sensor.MotionSensor;
import com.elravo.sdk.business.sensor.SensorListener;
import com.elravo.sdk.business.sensor.ShakeSensor;
import com.elravo.sdk.business.splash.view.shake.ShakeUtils;
import com.elravo.sdk.util.ResourceUtil;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏多方向滑动效果 View
 */
public class MultiSlideView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int DEFAULT_PERCENT = 100;
    /**
     * Period of the drawing Timer in milliseconds, 28 ms, which is about 35 frames per second.
     */
    private static final int FRAME_INTERVAL_MS = 14 * 2;

    private final InteractiveCallback callback;
    private final int animationDurationMs;
    /**
     * Set only by the surface callbacks; drawFrame runs on the Timer thread and draws only while
     * this is true.
     */
    private AtomicBoolean surfaceReady;
    private final Paint paint;
    private final TouchRecord touchRecord = new TouchRecord();

    private final int textSize;
    private final int bannerWidth;
    private final int bannerHeight;
    private final int bottomMargin;
    private final int shakeBgHeight;

    private final int arrowOffsetX;
    /**
     * Straight-line pixel distance between ACTION_DOWN and ACTION_UP needed for a slide; configure
     * overwrites the 100 dp default with the dip value it is given.
     */
    private int slideThreshold;

    /**
     * Static, so the nested static SlideArrowItem can read these in updateItem; onMeasure sets
     * them, and every instance shares them.
     */
    private static int arrowCenterX;
    private static int arrowCenterY;

    private final Point arrowSize;
    private Timer timer;
    private SurfaceHolder mSurfaceHolder;

    private Drawable clickBanner;
    private Bitmap arrowBitmap;
    private Drawable shakeBackground;
    private final Object lock = new Object();
    /**
     * Arrow animations in start order, guarded by lock because addItem and drawFrame run on
     * different threads.
     */
    private final ArrayDeque<SlideArrowItem> runningTasks = new ArrayDeque<>();

    /**
     * Bottom share of the view height, as a percentage, where a slide may start or end; 100 means
     * the whole height.
     */
    private int slidePercent = DEFAULT_PERCENT;

    /**
     * Off-screen buffer holding one direction of arrows, which drawFrame then stamps four times
     * with rotation.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private final Matrix matrix = new Matrix();
    private int titleWidth;
    private final Rect titleRect;
    private final String subTitle;
    private final int subTitleWidth;
    private final Rect subTitleRect;

    private String title;
    private static int titleColor;
    private static int subTitleColor;
    private final Rect bannerRect;
    private SensorManager sensorManager;
    private SensorListener sensorListener;

    public MultiSlideView(Context context, InteractiveCallback callback, int animationDurationMs, boolean isIrregularScreen) {
        super(context);
        this.callback = callback;
        this.animationDurationMs = animationDurationMs;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Registers the surface callbacks before the size fields are set; init uses none of them.
        init();

        textSize = dipToPx(14f);
        bannerWidth = dipToPx(308f);
        bannerHeight = dipToPx(56f);
        bottomMargin = dipToPx(isIrregularScreen ? 45f : 27f);
        shakeBgHeight = dipToPx(isIrregularScreen ? 218f : 184f);
        arrowOffsetX = dipToPx(9f);
        slideThreshold = dipToPx(100f);
        arrowSize = new Point(dipToPx(9f), dipToPx(22f));

        clickBanner = ResourceUtil.getDrawable("noah_splash_click_banner");
        arrowBitmap = ResourceUtil.getBitmap("noah_multi_slide_arrow");
        shakeBackground = ResourceUtil.getDrawable("noah_hc_splash_shake_layout_bg");

        titleColor = Color.parseColor("#ffffff");
        subTitleColor = Color.parseColor("#b2ffffff");
        titleRect = new Rect();
        subTitleRect = new Rect();
        bannerRect = new Rect();

        subTitle = "";
        // Measured from a fixed sample string, so the subtitle rect keeps that width whatever
        // subTitle holds.
        subTitleWidth = measureTextWidth("互动跳转详情页面或第三方应用");
    }

    /**
     * Picks the sensor mode: a non-empty shakeInfo selects an accelerometer shake sensor, a
     * rotation config selects a motion sensor, and otherwise no sensor is created. It also clamps
     * slidePercent and sets the slide threshold.
     */
    public void configure(int slidePercent, final int slideDis, String shakeInfo, com.elravo.sdk.business.splash.view.rotaion.RotationView.RotationConfig config) {
        if (StringUtil.isNotEmpty(shakeInfo)) {
            title = "";
            // noinspection ConstantConditions
            sensorListener = new ShakeSensor(new ShakeSensor.ShakeCallback() {
                @Override
                public void onShakeTriggered(ShakeParams params) {
                    // Sensor-triggered actions are marked as type 3, apart from click (1) and
                    // slide (2) in dispatchTouchEvent.
                    params.multiSlideActionType = 3;
                    onShake(params);
                }
            });
            // noinspection ConstantConditions
            ((ShakeSensor) sensorListener).setData(shakeInfo);
        } else if (config == null || config.rotationInfo == null) {
            title = "";
        } else {
            title = "";
            // noinspection ConstantConditions
            sensorListener = new MotionSensor(new MotionSensor.MotionCallback() {

                @Override
                public void onMotionStart() {

                }

                @Override
                public void onMotionTriggered(ShakeParams params) {
                    params.multiSlideActionType = 3;
                    onShake(params);
                }
            });

            ShakeUtils.log("" + config.rotationInfo);
            ShakeUtils.log("" + config.rotationAngle);
            // A rotation angle of zero or below is replaced by 35 before the sensor params are
            // built from the config.
            config.rotationAngle = config.rotationAngle > 0 ? config.rotationAngle : 35;
            // noinspection ConstantConditions
            ((MotionSensor) sensorListener).setParams(ShakeUtils.buildSensorParams(config));
        }

        titleWidth = measureTextWidth(title);
        // Values outside 0..100 fall back to 100; for example, 120 or -5 both become 100.
        this.slidePercent = (slidePercent >= 0 && slidePercent <= 100) ? slidePercent : DEFAULT_PERCENT;
        this.slideThreshold = dipToPx(slideDis);
        // sensorManager stays null until this runs, so startSensor and stopSensor do nothing on an
        // unconfigured view.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int viewHeight = getMeasuredHeight();
        final int viewWidth = getMeasuredWidth();

        // Skips layout while either dimension is still zero, so the rects and the buffer bitmap
        // are built only from a real size.
        if (viewHeight <= 0 || viewWidth <= 0) {
            return;
        }

        final int centerX = viewWidth / 2;

        // Centers the banner horizontally and puts its bottom bottomMargin above the view bottom;
        // bottomMargin is larger on irregular screens.
        bannerRect.set(centerX - bannerWidth / 2, viewHeight - bottomMargin - bannerHeight, centerX + bannerWidth / 2, viewHeight - bottomMargin);
        int y = bannerRect.top + dipToPx(9f);
        titleRect.set(centerX - titleWidth / 2, y, centerX + subTitleWidth / 2, y + textSize);

        y = titleRect.bottom + dipToPx(7f);
        subTitleRect.set(centerX - subTitleWidth / 2, y, centerX + subTitleWidth / 2, y + textSize);
        if (clickBanner != null) {
            clickBanner.setBounds(bannerRect);
        }
        if (shakeBackground != null) {
            shakeBackground.setBounds(0, viewHeight - shakeBgHeight, viewWidth, viewHeight);
        }

        arrowCenterX = centerX + arrowOffsetX;
        // The arrows sit 62 dp above the banner top, and their left edge starts arrowOffsetX to
        // the right of the view center.
        arrowCenterY = bannerRect.top - dipToPx(50f) - dipToPx(12f);

        // The buffer is created on the first valid measure only, so it keeps the first measured
        // size.
        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // release() cancels the timer at each detach, so every attach starts a new one
        timer = new Timer();
        // The Timer runs drawFrame on its own background thread, not on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                drawFrame();
            }
        }, 0, FRAME_INTERVAL_MS);

        // 延迟启动箭头动画
        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                // Starts only the first arrow; each arrow then starts the next one at its halfway
                // point, until addItem's limit is reached.
                addItem();
            }
        }, 200 + 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Counts the view as shown only if it and all its ancestors are visible and the changed
        // view itself is VISIBLE.
        boolean isShow = changedView.isShown() && changedView.getVisibility() == VISIBLE;

        if (sensorListener != null) {
            sensorListener.setInBackground(!isShow);
        }
        // Hiding unregisters the sensors and pauses the listener, and showing registers them
        // again, so shakes are not detected while the view is hidden.
        if (!isShow) {
            stopSensor();
            pauseShake();
        } else {
            startSensor();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN makes this view receive the MOVE and UP events of
                // the same gesture.
                touchRecord.recordDown(event.getX(), event.getY(), System.currentTimeMillis());
                return true;
            case MotionEvent.ACTION_MOVE:
                // do nothing
                break;
            case MotionEvent.ACTION_UP:
                // The touch is classified only on UP, from the DOWN point and time and the UP
                // point; the path taken in between is ignored.
                if (callback != null) {
                    // 小于 100ms，则判定为 click
                    if (System.currentTimeMillis() - touchRecord.startTime < 100) {
                        // 只有点击 banner 区域才回调点击事件
                        if (bannerRect.contains((int) event.getX(), (int) event.getY())) {
                            final ShakeParams params = new ShakeParams();
                            params.multiSlideActionType = 1;
                            params.clickType = ShakeParams.ClickType.CLICK;
                            onShake(params);
                            return true;
                        }
                    } else if (getHeight() > 0 && slidePercent > 0) {
                        // Example: with a height of 2000 and slidePercent 30, limitPos is 2000 ×
                        // 70 × 0.01 = 1400, so only the band below y = 1400 is active.
                        final int limitPos = (int) (getHeight() * (100 - slidePercent) * 0.01f);
                        // 1. 如果从非限制区域 ACTION_DOWN ，直到 ACTION_UP 都在非限制区域内停留，则抬手 ACTION_UP 不做回调。
                        if (touchRecord.downPoint.y < limitPos && event.getY() < limitPos) {
                            Log.e("", "ACTION_UP , down/up y pos not match; limitPos = " + limitPos);
                        }
                        // 2. 否则不考虑中间轨迹，如果 ACTION_DOWN, ACTION_UP 的距离大于阈值，则抬手 ACTION_UP 执行回调。
                        else {
                            // Euclidean distance between the DOWN and UP points; for example, DOWN
                            // (100,1500) and UP (160,1580) give sqrt(3600 + 6400) = 100 pixels.
                            final double value = Math.sqrt(Math.pow(Math.abs(event.getX() - touchRecord.downPoint.x), 2) + Math.pow(Math.abs(event.getY() - touchRecord.downPoint.y), 2));
                            if (value >= slideThreshold) {
                                Log.e("", "ACTION_UP , value = " + value + ", limitPos = " + limitPos);
                                final ShakeParams params = new ShakeParams();
                                params.multiSlideActionType = 2;
                                params.clickType = ShakeParams.ClickType.SLIDE;
                                onShake(params);
                                return true;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void onShake(final ShakeParams params) {
        // The sensor and touch callbacks can run on different threads, so every action is
        // delivered through the same ThreadUtil post.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShake(params);
                }
            }
        });
    }

    private int dipToPx(float dip) {
        return CommonUtils.dip2px(getContext(), dip);
    }

    private void pauseShake() {
        if (sensorListener != null) {
            sensorListener.pause();
        }
    }

    private void startSensor() {
        if (sensorManager != null && sensorListener != null) {
            if (sensorListener instanceof ShakeSensor) {
                ShakeUtils.log("注册开屏摇一摇传感器");
                // A shake sensor is registered for the accelerometer here and then also for the
                // gyroscope below; a motion sensor gets only the gyroscope.
                sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            } else {
                ShakeUtils.log("注册开屏扭一扭传感器");
            }
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void stopSensor() {
        if (sensorManager != null) {
            ShakeUtils.log("反注册开屏摇一摇/扭一扭传感器");
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private void init() {
        // 置于窗口顶层
        setZOrderOnTop(true);
        mSurfaceHolder = getHolder();

        // 半透明格式
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        mSurfaceHolder.addCallback(this);

        surfaceReady = new AtomicBoolean(false);
    }

    private int measureTextWidth(final String text) {
        paint.setTextSize(textSize);
        // Adds 1 before casting to int, so truncation cannot make the measured width narrower than
        // the drawn text.
        return (int) (paint.measureText(text) + 1);
    }

    private void drawText(Canvas canvas, Paint paint, String text, Rect limit, float textSize, int color, boolean isTitle) {
        if (isTitle) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(textSize);
        paint.setColor(color);
        // Text fades with the view's own alpha, because the surface does not apply View alpha to
        // what is drawn on it.
        paint.setAlpha((int) (getAlpha() * 255));

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Offset from the rect center to the baseline that centers the glyphs; for example, ascent
        // -13 and descent 3 give 16/2 - 3 = 5, so the baseline is centerY + 5.
        float descent = (metrics.descent - metrics.ascent) / 2 - metrics.descent;

        canvas.drawText(text, limit.left, limit.centerY() + descent, paint);
    }

    private void addItem() {
        synchronized (lock) {
            // 最多同时存在 4 个 item
            if (runningTasks.size() < 4) {
                // Repeat count is the duration in seconds plus 3, truncated; for example, 5000 ms
                // gives 8 repeats, which is nine one-second cycles.
                SlideArrowItem item = new SlideArrowItem(getContext(), (int) (animationDurationMs / 1000f + 3), this.arrowSize);
                // The index is the item's start position, 0 to 3, taken before the item is queued.
                item.index = runningTasks.size();

                item.setListener(new HalfwayListener() {
                    @Override
                    public void onHalfway() {
                        addItem();
                    }
                });

                item.run();
                Log.d("", "mRunningTaskQueue.add(itemInfo); index = " + item.index);
                runningTasks.offer(item);
            }
        }
    }

    private void drawFrame() {
        // Draws only while the view is shown and the surface exists; otherwise it logs and skips
        // the tick.
        if (isShown() && surfaceReady.get()) {
            Canvas canvas = null;

            try {
                canvas = mSurfaceHolder.lockCanvas();
                // Note: surface 被释放后，返回的画布为 null
                if (canvas == null) {
                    return;
                }

                // Clears the whole surface to transparent each frame, so the previous frame's
                // pixels do not remain.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                paint.setAlpha(255);
                if (clickBanner != null) {
                    clickBanner.setAlpha((int) (getAlpha() * 255));
                    clickBanner.draw(canvas);
                }
                if (shakeBackground != null) {
                    shakeBackground.setAlpha((int) (getAlpha() * 255));
                    shakeBackground.draw(canvas);
                }
                drawText(canvas, paint, title, titleRect, textSize, titleColor, true);
                drawText(canvas, paint, subTitle, subTitleRect, textSize, subTitleColor, false);

                synchronized (lock) {
                    if (arrowBitmap != null && !runningTasks.isEmpty() && frameBitmap != null) {
                        // 先在 frameBitmap 上绘制一个方向，再旋转绘制四次
                        frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.save();

                        // All items draw into one buffer, so later items are painted over earlier
                        // ones.
                        for (SlideArrowItem itemInfo : runningTasks) {
                            // 更新坐标系，为绘制做准备
                            SlideArrowItem.updateItem(itemInfo);

                            // Scales the bitmap to the item's current rect, then shifts it left by
                            // half its width and up to rect.top.
                            float ratioW = itemInfo.rect.width() / arrowBitmap.getWidth();
                            float ratioH = itemInfo.rect.height() / arrowBitmap.getHeight();

                            matrix.reset();
                            matrix.postScale(ratioW, ratioH);
                            matrix.postTranslate(itemInfo.rect.left - itemInfo.rect.width() / 2, itemInfo.rect.centerY() - itemInfo.rect.height() / 2);
                            if (itemInfo.rotated) {
                                // On alternate animation cycles the arrows are turned 45° about
                                // the view center at arrowCenterY, so the four copies point
                                // diagonally.
                                matrix.postRotate(45f, arrowCenterX - arrowOffsetX, arrowCenterY);
                            }
                            paint.setAlpha(itemInfo.alpha);

                            frameCanvas.drawBitmap(arrowBitmap, matrix, paint);
                        }

                        // The canvas was saved once before the loop, so each 90° rotation adds to
                        // the last; the copies are drawn at 0°, 90°, 180° and 270° and restored
                        // afterwards.
                        for (int i = 0; i < 4; i++) {
                            // The pivot arrowCenterX - arrowOffsetX equals the horizontal view
                            // center from onMeasure.
                            canvas.rotate(i == 0 ? 0 : 90, arrowCenterX - arrowOffsetX, arrowCenterY);
                            canvas.drawBitmap(frameBitmap, 0, 0, null);

                        }
                        canvas.restore();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // a locked canvas is unlocked even when the surface was destroyed meanwhile, as its teardown waits for it
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }

            }
            return;
        }
        Log.e("", "data is invalidate, view is not shown or state invalidate. mIsSurfaceCreated = " + surfaceReady.get());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady.set(true);
        Log.d("", "surfaceCreated !!");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady.set(false);
        Log.d("", "surfaceDestroyed !!");
    }

    /**
     * Called on every detach: it stops the frame Timer created on attach and unregisters the
     * sensors before dropping the references.
     */
    private void release() {
        frameBitmap = null;
        arrowBitmap = null;
        clickBanner = null;
        shakeBackground = null;
        timer.cancel();

        if (sensorManager != null) {
            stopSensor();

            sensorManager = null;
            sensorListener = null;
        }
    }

    private static class TouchRecord {
        private final Point downPoint;
        private long startTime;

        public TouchRecord() {
            downPoint = new Point();
        }

        private void recordDown(float x, float y, long startTime) {
            downPoint.set((int) x, (int) y);
            this.startTime = startTime;
        }
    }

    private static class SlideArrowItem implements Runnable {
        /**
         * Progress runs from 0 to 60 in each one-second cycle, so one progress step is about 16.7
         * ms.
         */
        private static final int MAX_PROGRESS = 60;
        private final ValueAnimator animator;
        /**
         * 箭头基础大小, 绘制时随 progress 值放大
         */
        private final Point arrowSize;
        private final RectF rect;
        /**
         * 每次动画重复时翻转
         */
        private boolean rotated;

        /**
         * 5.1 × 50 = 255, so alpha rises from 0 to full over progress 0..50; 25.5 × 10 = 255, so
         * it falls back to 0 over 50..60.
         */
        private static final float ALPHA_STEP_UP = 5.1f;
        private static final float ALPHA_STEP_DOWN = 25.5f;

        private HalfwayListener listener = null;
        /**
         * Set after the first halfway call, so the listener fires once per item and not on every
         * repeat.
         */
        private boolean halfwayNotified = false;

        private int index = 0;
        private int alpha = 255;
        private int progress = 0;

        private final float speedX;
        private final float speedY;
        private final int travelDistance;

        public SlideArrowItem(Context context, int count, Point arrowSize) {
            this.rect = new RectF();
            // Width and height grow by 30% of the base size over a cycle; with a base width of 27
            // px, the width goes from 18.9 px to 27 px.
            this.speedX = arrowSize.x * 0.3f / MAX_PROGRESS;
            this.speedY = arrowSize.y * 0.3f / MAX_PROGRESS;
            this.travelDistance = CommonUtils.dip2px(context, 40f);
            this.arrowSize = arrowSize;

            animator = ValueAnimator.ofInt(MAX_PROGRESS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Integer) animation.getAnimatedValue();
                    // Fires once progress reaches 10 (MAX_PROGRESS / 6), about 167 ms into the
                    // first cycle, and starts the next arrow.
                    if (progress >= MAX_PROGRESS / 6 && !halfwayNotified) {
                        if (listener != null) {
                            listener.onHalfway();
                        }

                        halfwayNotified = true;
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Flips the 45° tilt at each repeat, so the cycles alternate between straight
                    // and diagonal arrows.
                    rotated = !rotated;
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            // The ValueAnimator is started from the UI thread through ThreadUtil, while its
            // progress is read by drawFrame on the Timer thread.
            animator.setRepeatCount(count);
            animator.setDuration(1_000);
        }

        public void setListener(HalfwayListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            animator.start();
        }

        private static void updateItem(SlideArrowItem item) {
            final int progress = item.progress;
            // Progress also sets the size: at progress 0 the arrow is 70% of the base size, and at
            // 60 it is full size.
            final float arrowWidth = item.speedX * progress + item.arrowSize.x * 0.7f;
            final float arrowHeight = item.speedY * progress + item.arrowSize.y * 0.7f;
            // The left edge moves outward from arrowCenterX by up to travelDistance (40 dp); at
            // progress 30 it is 20 dp out.
            item.rect.left = arrowCenterX + item.travelDistance * progress * 1.0f / MAX_PROGRESS;
            item.rect.top = arrowCenterY - arrowHeight / 2;
            item.rect.right = item.rect.left + arrowWidth;
            item.rect.bottom = item.rect.top + arrowHeight;

            // At progress 50 alpha is 255, and at 55 it is 255 - 127.5 = 127.5, truncated to 127.
            if (progress <= 50) {
                item.alpha = (int) (ALPHA_STEP_UP * progress);
            } else {
                item.alpha = (int) (255 - ALPHA_STEP_DOWN * (progress - 50));
            }
        }
    }

    private interface HalfwayListener {
        void onHalfway();
    }
}
