/*
 * Shows a shake or rotation prompt (circle, phone icon, guide arrows and two text lines) and reads
 * the gyroscope, plus the accelerometer when needed, to report a completed gesture to a
 * ShakeListener. setConfig validates and normalizes the config, and start() optionally shows the
 * view and posts sensor registration after a delay. onSensorChanged integrates gyro rates into
 * angles and measures acceleration magnitude, then checkShake decides through an instant,
 * angle-gated or delayed timed check. A notify method sets sensorStopped, calls the listener and
 * clears all gesture state. onDraw reads the same rotationAngle (from the animator) and progress
 * (from the gyro), using rectangles laid out in onMeasure.
 */
package com.elravo.sdk.service;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.sensor.SensorUtils;
import com.elravo.sdk.util.ResourceUtil;

public class NativeShakeView extends View implements SensorEventListener {
    private static final String TAG = "NoahNativeShakeView";
    // 纳秒转成秒
    private static final float NANO_SCALE = 1.0f / 1000000000.0f;

    /**
     * Passed as hideDelay to showWithAutoHide; since -1 is not greater than zero, no hide task is
     * ever posted from start().
     */
    private final static long NO_HIDE_DELAY = -1;
    /**
     * The accelerometer path is used only when accThreshold is above this value, and
     * normalizeConfig raises thresholds at or below it to defaultAccValue.
     */
    private final float defaultAccMin = 10.0f;
    private final float defaultAccValue = 13.0f;

    /**
     * One full swing 0, 45, 0, -45, 0 degrees takes this many milliseconds, so each quarter lasts
     * 500 ms.
     */
    private final static long ANIMATION_DURATION = 2000;
    private final static long ANIMATION_START_DELAY = 166;

    private Context mContext;

    private Paint paint;

    /**
     * May be null if the resource is missing; onDraw then skips the icon, and iconScales is never
     * created.
     */
    private Bitmap shapeBitmap;

    /**
     * 左右晃动图标icon分辨率 不随着View大小变化而发生变化
     */
    private int[] iconSizes;

    /**
     * 定制 晃动图标icon与原图的比例
     */
    private float[] iconScales;

    /**
     * 整个View的高度
     */
    private int viewHeight;
    /**
     * Absolute position of the icon, centered inside circleRect; computed in onMeasure and also
     * used as the center for arrows and arcRect.
     */
    private Rect iconRect;
    /**
     * Blocks a second start(); only stop() clears it, so after recycle() a regained window focus
     * can restart sensing.
     */
    private boolean running;
    /**
     * Icon rectangle centered on the origin, drawn after the canvas is translated to iconRect's
     * center so that rotation pivots on the icon center.
     */
    private Rect iconDrawRect;
    private Bitmap splashCircleBitmap;
    private int circleSize;
    private Rect circleRect;
    /**
     * Current animator value in degrees, between -45 and 45, used as the 2D or 3D icon rotation.
     */
    private float rotationAngle;
    private String titleText;
    private String subtitleText;
    private Rect titleRect;
    private Rect subtitleRect;
    private int titleColor;
    private int subtitleColor;
    private float titleSize;
    private float subtitleSize;
    private float titleHeight;
    private float subtitleHeight;
    private ValueAnimator animator;
    /**
     * Reused on every draw to hold the white filled prefix of each arrow path.
     */
    private final Path leftSegment = new Path();
    private final Path rightSegment = new Path();
    /**
     * Circle of radius 22 dp around the icon center, set in onMeasure and used by the twist arcs.
     */
    private final RectF arcRect = new RectF();

    private final PathMeasure leftMeasure = new PathMeasure();
    private final PathMeasure rightMeasure = new PathMeasure();

    /**
     * Integrated angles captured from the first integrated gyro sample after a reset; getNowAngle
     * measures rotation relative to them and returns 0 while this is null.
     */
    private float[] baseAngles = null;
    private float[] startAngles = null;
    /**
     * Latest integrated angles in degrees for x, y and z; stale values remain after resetState but
     * are ignored until baseAngles is set again.
     */
    private final float[] currentAngles = new float[3];
    private Camera camera;
    private Matrix matrix;

    /**
     * Running integral of gyroscope rates per axis, in radians; replaced with zeros by resetState.
     */
    private float[] gyroAngles = new float[3];
    //上次陀螺仪的时间戳
    private float lastGyroTime = 0;

    private Path leftPath;
    private Path rightPath;

    /**
     * Uptime in milliseconds of the previous accelerometer sample, used to add elapsed time to
     * lowAccDuration.
     */
    private long lastAccTime = 0;
    /**
     * Wall-clock time when any axis first passed 5 degrees; reported as the start of a turn
     * gesture.
     */
    private long turnStartTime = 0;
    /**
     * Latch in the accelerometer path so over-threshold samples do not start a new check while one
     * is pending or already passed.
     */
    private boolean shakeTriggered = false;
    private float currentAcc;
    /**
     * Per-axis peaks since the last reset; starting from 0, only positive peaks are kept.
     */
    private float maxAccX;
    private float maxAccY;
    private float maxAccZ;
    private ShakeConfig config;
    private ShakeListener listener;
    private SensorManager sensorManager;
    /**
     * When true, onSensorChanged ignores all events; set after a shake is reported, on release and
     * when checkVisibility finds the window hidden.
     */
    private boolean sensorStopped;
    //低于加速度阈值的持续时间
    private long lowAccDuration = 0;
    /**
     * Absolute ratio of current angle to angleThreshold, e.g. -17.5 degrees against 35 gives 0.5;
     * it scales how much of each arrow is drawn white.
     */
    private float progress;
    /**
     * True from the moment shakeCheckTask is posted until it runs or the state is reset.
     */
    private boolean waitingTimedCheck;

    // 延迟执行的[加速度+操作时间]判断
    private final Runnable shakeCheckTask = new Runnable() {
        // Runs accDuration ms after the first over-threshold sample; it passes only if the angle
        // condition holds and the time spent below the threshold stayed under accValidDuration.
        // With the default 400 ms, 5 low samples 80 ms apart add 400 ms and fail the check.
        @Override
        public void run() {
            boolean accValid = true;
            boolean angleValid;
            // An angleThreshold of 0 means no angle condition is applied.
            if (config.angleThreshold == 0) {
                angleValid = true;
            } else {
                float nowAngle = getNowAngle();
                // Compared as a signed value, unlike the rotation path in checkShake which uses
                // the absolute angle.
                angleValid = nowAngle > config.angleThreshold;
                logDebug("判断角度，最大角度差:" + nowAngle + " 阈值:" + config.angleThreshold);
            }
            if (lowAccDuration >= config.accValidDuration) {
                accValid = false;
            }
            logDebug("执行操作时间判断加速度是否符合要求:" + accValid + "角度是否符合要求:" + angleValid);
            if (angleValid && accValid) {
                notifyAccelerationShake();
            }
            // Cleared whether or not the shake was accepted, so the next over-threshold sample can
            // open a new timed window.
            lowAccDuration = 0;
            shakeTriggered = false;
            startAngles = null;
            waitingTimedCheck = false;
        }
    };

    public NativeShakeView(Context context) {
        super(context);
        init(context);
    }

    public NativeShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Loads both bitmaps, converts the fixed dp sizes to pixels and sets the default texts and
     * colors; layout rectangles are filled later in onMeasure.
     */
    private void init(Context context) {
        mContext = context;
        shapeBitmap = ResourceUtil.getBitmap("noah_shape_shake_phone");
        splashCircleBitmap = ResourceUtil.getBitmap("noah_splash_shake_circle");

        // Target icon width and height of 21 and 31 dp, independent of the view size.
        iconSizes = new int[]{CommonUtils.dip2px(context, 21),
                CommonUtils.dip2px(context, 31)};
        paint = new Paint();
        iconRect = new Rect();

        iconRect = new Rect();

        camera = new Camera();
        matrix = new Matrix();
        leftPath = new Path();
        rightPath = new Path();

        circleRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
        iconDrawRect = new Rect();

        circleSize = CommonUtils.dip2px(context, 77);

        viewHeight = CommonUtils.dip2px(context, 129);

        titleSize = CommonUtils.dip2px(mContext, 11);
        subtitleSize = CommonUtils.dip2px(mContext, 11);
        titleHeight = CommonUtils.dip2px(mContext, 15);
        subtitleHeight = CommonUtils.dip2px(mContext, 12);
        titleText = "摇摇手机 开启惊喜";
        subtitleText = "互动跳转详情页或三方应用";
        titleColor = Color.parseColor("#FFFFFF");
        subtitleColor = Color.parseColor("#B2FFFFFF");

        if (shapeBitmap != null) {
            // Scales that map bitmap pixels to the target icon size, e.g. a 126-pixel-wide bitmap
            // drawn 63 pixels wide gives 0.5; used only by the 3D rotation drawing.
            iconScales = new float[]{iconSizes[0] * 1.0f / shapeBitmap.getWidth(),
                    iconSizes[1] * 1.0f / shapeBitmap.getHeight()};
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setBackgroundResource(ResourceUtil.getDrawableId("noah_hc_splash_shake_layout_bg"));
    }

    /**
     * Rejects null configs and any type other than SHAKE or the three rotation types, keeping the
     * previous config. An accepted config is stored by reference and normalizeConfig writes its
     * defaults into that same object.
     */
    public void setConfig(ShakeConfig config) {
        if (config == null || config.type == null) {
            logDebug("数据异常！");
            return;
        }
        if (!(config.type == InteractionType.SHAKE
                || config.type == InteractionType.SHAKE_ROTATION_FALL
                || config.type == InteractionType.SHAKE_ROTATION_TURN
                || config.type == InteractionType.SHAKE_ROTATION_TWIST)) {
            logDebug("类型异常！");
            return;
        }
        this.config = config;
        normalizeConfig();
        if (this.config.state == 0) {
            updateHintText();
        }
    }

    /**
     * For SHAKE, a negative angle becomes 0, and a low accThreshold is raised to 13 when no angle
     * is required or a timed check is used. For example angleThreshold 0 with accThreshold 8
     * becomes 13, enabling the accelerometer; angleThreshold 30, accDuration 0, accThreshold 8
     * stays at 8, so SHAKE is then detected by angle alone.
     */
    private void normalizeConfig() {
        if (config != null) {
            if (config.type == InteractionType.SHAKE) {
                if (config.angleThreshold < 0) {
                    config.angleThreshold = 0;
                }
                if ((config.angleThreshold == 0 || config.accDuration > 0) && config.accThreshold <= defaultAccMin) {
                    config.accThreshold = defaultAccValue;
                }
                // A timed check without a valid-duration limit gets 400 ms.
                if (config.accDuration > 0 && config.accValidDuration <= 0) {
                    config.accValidDuration = 400;
                }
            } else {
                // Rotation types default to 35 degrees, which also keeps the progress divisor
                // non-zero for every type that draws progress.
                if (config.angleThreshold <= 0) {
                    config.angleThreshold = 35;
                }
            }
            logDebug("旋转类型:" + config.type + " 转动角度阈值:" + config.angleThreshold + " ACC加速度阈值:" + config.accThreshold + " ACC加速度持续检测时长:" + config.accDuration + " ACC加速度有效时长阈值:" + config.accValidDuration);
        }
    }

    /**
     * Picks the title for each rotation type; SHAKE keeps the default title, and singleShake
     * overrides every type.
     */
    private void updateHintText() {
        if (config == null) {
            return;
        }
        switch (config.type) {
            case SHAKE_ROTATION_FALL:
                titleText = ("前后倾斜手机或点击按钮");
                break;
            case SHAKE_ROTATION_TURN:
                titleText = ("左右扭转手机或点击按钮");
                break;
            case SHAKE_ROTATION_TWIST:
                titleText = ("左右摆动手机或点击按钮");
                break;
            default:
                break;
        }
        if (config.singleShake) {
            titleText = ("动一动手机或点击按钮");
        }
    }

    /**
     * Decides both whether the accelerometer is registered and which branch checkShake takes.
     */
    private boolean needsAccelerometer() {
        return config != null && config.type == InteractionType.SHAKE && config.accThreshold > defaultAccMin;
    }

    private boolean isRotationMode() {
        return config != null && config.type != InteractionType.SHAKE;
    }

    public void setShakeCallBack(ShakeListener shakeCallBack) {
        this.listener = shakeCallBack;
    }

    /**
     * 启动View 和 晃动事件检测
     *
     * @param autoShow    自动显示
     * @param waitTime    等待时间
     * @param sensorDelay 传感器启动延迟
     */
    public void start(boolean autoShow, long waitTime, long sensorDelay) {
        // setConfig must succeed first; without a config nothing is shown and no sensor is
        // scheduled.
        if (config == null) {
            return;
        }
        if (running) {
            return;
        }
        running = true;

        // Shown without an automatic hide.
        showWithAutoHide(autoShow, waitTime, NO_HIDE_DELAY);

        scheduleStartSensor(sensorDelay);
    }

    private final Runnable startSensorTask = new Runnable() {
        @Override
        public void run() {
            startSensor();
        }
    };

    private void scheduleStartSensor(long delay) {
        // The task runs at least 10 ms after the call, even for a zero delay; recycle and stop
        // remove it if it is still pending.
        ThreadUtil.postDelayed(2, startSensorTask, delay + 10);
    }

    /**
     * When autoShow is false the current visibility is left untouched. A non-positive waitTime
     * shows the view at once on the calling thread; otherwise showing, and any later hide, are
     * posted.
     */
    private void showWithAutoHide(boolean autoShow, long waitTime, final long hideDelay) {
        if (!autoShow) {
            return;
        }
        final Runnable delayShowTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                if (hideDelay > 0) {
                    ThreadUtil.postDelayed(2, new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    }, hideDelay);
                }
            }
        };
        if (waitTime > 0) {
            ThreadUtil.postDelayed(2, delayShowTask, waitTime);
        } else {
            delayShowTask.run();
        }
    }

    /**
     * Clears sensorStopped before registering, so events are processed again; called from the
     * delayed start task and when window focus returns.
     */
    private void startSensor() {
        if (config == null) {
            return;
        }
        sensorStopped = false;
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Log.i(TAG, "startNativeSensor");
        registerSensors();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An inactive config draws nothing beyond the background.
        if (config != null && config.state != 0) {
            return;
        }
        if (splashCircleBitmap != null) {
            canvas.drawBitmap(splashCircleBitmap, null, circleRect, paint);
        }
        if (config != null && shapeBitmap != null) {
            // SHAKE type: a flat rotation of the icon by the animator angle around the icon
            // center.
            if (config.type == InteractionType.SHAKE) {
                canvas.save();
                canvas.translate(iconRect.centerX(), iconRect.centerY());
                canvas.rotate(rotationAngle);
                canvas.drawBitmap(shapeBitmap, null, iconDrawRect, paint);
                canvas.restore();
            } else if (iconScales != null) {
                canvas.save();
                matrix.reset();
                camera.save();
                switch (config.type) {
                    case SHAKE_ROTATION_FALL:
                        camera.rotateX(rotationAngle);
                        break;
                    case SHAKE_ROTATION_TURN:
                        camera.rotateY(rotationAngle);
                        break;
                    case SHAKE_ROTATION_TWIST:
                        camera.rotateZ(rotationAngle);
                        break;
                    default:
                        break;
                }
                camera.getMatrix(matrix);
                camera.restore();

                //缩放,调整中心点
                float targetCenterX = shapeBitmap.getWidth() / 2f;
                float targetCenterY = shapeBitmap.getHeight() / 2f;
                float targetEdgeX = iconRect.centerX();
                float targetEdgeY = iconRect.centerY();

                // Order matters: the bitmap center is moved to the origin before the camera
                // rotation, the result is scaled to icon size, then moved to the icon center, so
                // the icon spins in place.
                matrix.preTranslate(-targetCenterX, -targetCenterY);
                matrix.postScale(iconScales[0], iconScales[1]);
                matrix.postTranslate(targetEdgeX, targetEdgeY);

                paint.setColor(Color.WHITE);
                canvas.drawBitmap(shapeBitmap, matrix, paint);
                canvas.restore();
            }
        }
        // Each arrow is drawn as a translucent track, and then the first progress fraction of its
        // length is drawn again in white.
        if (isRotationMode()) {
            int centerX = iconRect.centerX();
            int centerY = iconRect.centerY();

            float arrowSize = CommonUtils.dip2px(getContext(), 14);
            float arrowOffset = CommonUtils.dip2px(getContext(), 21);

            leftPath.reset();
            rightPath.reset();

            float currentAngle = getNowAngle();

            // Fall uses vertical arrows left and right of the icon, turn uses horizontal arrows
            // above and below, and twist uses two 45-degree arcs that start at the top of arcRect
            // and sweep counterclockwise and clockwise respectively.
            switch (config.type) {
                case SHAKE_ROTATION_FALL:
                    leftPath.moveTo(centerX - arrowOffset, centerY + arrowSize / 2);
                    leftPath.lineTo(centerX - arrowOffset, centerY - arrowSize / 2);
                    leftPath.lineTo(centerX - arrowOffset - arrowSize / 4f, centerY - arrowSize / 4f);
                    rightPath.moveTo(centerX + arrowOffset, centerY - arrowSize / 2);
                    rightPath.lineTo(centerX + arrowOffset, centerY + arrowSize / 2);
                    rightPath.lineTo(centerX + arrowOffset + arrowSize / 4f, centerY + arrowSize / 4f);
                    break;
                case SHAKE_ROTATION_TURN:
                    leftPath.moveTo(centerX + arrowSize / 2, centerY - arrowOffset);
                    leftPath.lineTo(centerX - arrowSize / 2, centerY - arrowOffset);
                    leftPath.lineTo(centerX - arrowSize / 2 + arrowSize / 4f, centerY - arrowOffset - arrowSize / 4f);
                    rightPath.moveTo(centerX - arrowSize / 2, centerY + arrowOffset);
                    rightPath.lineTo(centerX + arrowSize / 2, centerY + arrowOffset);
                    rightPath.lineTo(centerX + arrowSize / 2 - arrowSize / 4f, centerY + arrowOffset + arrowSize / 4f);
                    break;
                case SHAKE_ROTATION_TWIST:
                    float twistAngle = 90;
                    float radius = CommonUtils.dip2px(getContext(), 22);
                    rightPath.moveTo(centerX, centerY - radius);
                    rightPath.arcTo(arcRect, -twistAngle, -twistAngle / 2);
                    rightPath.rLineTo(-CommonUtils.dip2px(getContext(), 2), -CommonUtils.dip2px(getContext(), 3));
                    leftPath.moveTo(centerX, centerY - radius);
                    leftPath.arcTo(arcRect, -twistAngle, twistAngle / 2);
                    leftPath.rLineTo(+CommonUtils.dip2px(getContext(), 2), -CommonUtils.dip2px(getContext(), 3));
                    break;
                default:
                    break;
            }
            drawStrokePath(canvas, leftPath);
            drawStrokePath(canvas, rightPath);

            leftMeasure.setPath(leftPath, false);
            rightMeasure.setPath(rightPath, false);

            leftSegment.reset();
            rightSegment.reset();

            // Twist fills both arcs by the absolute progress; the other types fill only the left
            // arrow for a negative angle or the right arrow for a positive one, and neither at
            // exactly zero.
            if (config.type == InteractionType.SHAKE_ROTATION_TWIST) {
                leftMeasure.getSegment(0, leftMeasure.getLength() * Math.abs(progress), leftSegment, true);
                drawWhitePath(canvas, leftSegment);

                rightMeasure.getSegment(0, rightMeasure.getLength() * Math.abs(progress), rightSegment, true);
                drawWhitePath(canvas, rightSegment);
            } else {
                if (currentAngle < 0) {
                    leftMeasure.getSegment(0, leftMeasure.getLength() * progress, leftSegment, true);
                    drawWhitePath(canvas, leftSegment);
                } else if (currentAngle > 0) {
                    rightMeasure.getSegment(0, rightMeasure.getLength() * progress, rightSegment, true);
                    drawWhitePath(canvas, rightSegment);
                }
            }
        }
        // Restored because drawStrokePath left the shared paint in STROKE style.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        drawText(canvas, paint, titleText, titleRect, titleSize, titleColor, true);
        drawText(canvas, paint, subtitleText, subtitleRect, subtitleSize, subtitleColor, false);
    }

    /**
     * Uses whatever style, width and caps the shared paint already has, so the white segment is
     * stroked like the track drawn just before.
     */
    private void drawWhitePath(Canvas canvas, Path leftSegment) {
        paint.setColor(Color.WHITE);
        canvas.drawPath(leftSegment, paint);
    }

    private void drawStrokePath(Canvas canvas, Path path1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#88FFFFFF"));
        paint.setStrokeWidth(CommonUtils.dip2px(getContext(), 3));
        canvas.drawPath(path1, paint);
    }

    /**
     * The baseline is placed so the font's top-to-bottom box is centered on the rect. For top -30
     * and bottom 8, the height is 38 and the offset is 19 - 8 = 11, so the box spans center-19 to
     * center+19.
     */
    private void drawText(Canvas canvas, Paint paint, String titleText, Rect rect, float titleSize, int color, boolean bold) {
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(titleSize);
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float textY = textHeight / 2 - fm.bottom;
        canvas.drawText(titleText, rect.centerX(), rect.centerY() + textY, paint);
    }

    /**
     * All drawing rectangles derive from the measured width and fixed dp sizes, so they must be
     * recomputed here before onDraw uses them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        int topPadding = CommonUtils.dip2px(getContext(), 7);
        int circleTop = topPadding;
        circleRect.set(width / 2 - circleSize / 2, circleTop, width / 2 + circleSize / 2, circleTop + circleSize);
        // Centers the icon vertically in the circle; at 1 px per dp this is 7 + 38 - 15 = 30.
        int iconTop = circleTop + (circleSize / 2 - iconSizes[1] / 2);
        iconRect.set(width / 2 - iconSizes[0] / 2, iconTop, width / 2 + iconSizes[0] / 2, iconTop + iconSizes[1]);
        iconDrawRect.set(-iconSizes[0] / 2, -iconSizes[1] / 2, iconSizes[0] / 2, iconSizes[1] / 2);
        // Title starts 5 dp below the circle (89 dp at 1 px per dp), and the subtitle 2 dp below
        // the title (106 dp), ending within the fixed height.
        int titleTop = CommonUtils.dip2px(getContext(), 7) + circleSize + CommonUtils.dip2px(getContext(), 5);
        titleRect.set(getPaddingLeft(), titleTop, width - getPaddingRight(), titleTop + (int) titleHeight);
        int subtitleTop = (int) (titleTop + titleHeight + CommonUtils.dip2px(getContext(), 2));
        subtitleRect.set(getPaddingLeft(), subtitleTop, width - getPaddingRight(), subtitleTop + (int) subtitleHeight);

        int cx = iconRect.centerX();
        int cy = iconRect.centerY();
        float radius = CommonUtils.dip2px(getContext(), 22);
        arcRect.left = cx - radius;
        arcRect.top = cy - radius;
        arcRect.right = cx + radius;
        arcRect.bottom = cy + radius;
        // The height is always viewHeight, whatever the parent's height spec.
        setMeasuredDimension(widthMeasureSpec, viewHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Releases sensors, the animation and pending tasks, but leaves running set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * Pauses processing without unregistering sensors; a visible result clears sensorStopped,
     * which also resumes processing after a shake was already reported.
     */
    public void checkVisibility(View decorView) {
        boolean visible = decorView.isShown() && decorView.getVisibility() == View.VISIBLE && decorView.hasWindowFocus();
        sensorStopped = !visible;
        if (!visible) {
            resetState();
        }
    }

    /**
     * Skipped for singleShake or an inactive config; any running animator is cancelled first so
     * only one drives rotationAngle.
     */
    public void startAnimation() {
        if (config != null && config.singleShake) {
            return;
        }
        if (config != null && config.state != 0) {
            return;
        }
        stopAnimation();

        animator = ValueAnimator.ofFloat(0, 45, 0, -45, 0);

        animator.removeAllUpdateListeners();
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(ANIMATION_START_DELAY);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        addScaleListener(animator);

        animator.start();
    }

    private void stopAnimation() {
        if (null != animator) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    /**
     * postInvalidate lets updates request a redraw regardless of the thread the animator runs on.
     */
    private void addScaleListener(final ValueAnimator valueAnimator) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rotationAngle = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
    }

    /**
     * Unlike stop(), leaves running set, so onWindowFocusChanged can restart sensing later.
     */
    public void recycle() {
        ThreadUtil.removeRunnable(startSensorTask);
        releaseSensor();
        stopAnimation();

        ThreadUtil.removeRunnable(shakeCheckTask);
    }

    public void stop() {
        running = false;
        ThreadUtil.removeRunnable(startSensorTask);
        releaseSensor();
        stopAnimation();

        ThreadUtil.removeRunnable(shakeCheckTask);
    }

    /**
     * Nulling sensorManager is the signal that onWindowFocusChanged uses to restart sensing.
     */
    private void releaseSensor() {
        sensorStopped = true;
        if (sensorManager != null) {
            unregisterSensors();
            sensorManager = null;
        }
    }

    /**
     * Zeroes the integration so the next gyro sample only records a timestamp and the one after it
     * becomes the new baseAngles reference; any pending timed check is cancelled.
     */
    private void resetState() {
        gyroAngles = new float[3];
        baseAngles = null;
        startAngles = null;
        lastGyroTime = 0;

        maxAccX = 0;
        maxAccY = 0;
        maxAccZ = 0;

        lastAccTime = 0;
        turnStartTime = 0;
        shakeTriggered = false;
        lowAccDuration = 0;
        progress = 0;
        waitingTimedCheck = false;

        ThreadUtil.removeRunnable(shakeCheckTask);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events still arriving after a shake was reported are dropped here because the notify
        // methods set sensorStopped.
        if (sensorStopped || config == null || event == null || event.sensor == null) {
            return;
        }
        int sensorType = event.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            long timeDelta = SystemClock.uptimeMillis() - lastAccTime;
            float xValue = event.values[0];
            float yValue = event.values[1];
            float zValue = event.values[2];
            maxAccX = Math.max(xValue, maxAccX);
            maxAccY = Math.max(yValue, maxAccY);
            maxAccZ = Math.max(zValue, maxAccZ);
            // The magnitude includes gravity, about 9.8 at rest, so useful thresholds sit above
            // 10; for example (3, 4, 12) gives 13 and meets the default.
            currentAcc = (float) Math.sqrt(xValue * xValue + yValue * yValue + zValue * zValue);
            boolean shakeDetected = currentAcc >= config.accThreshold;
            if (shakeDetected) {
                checkShake();
            }
            if (waitingTimedCheck) {
                if (!shakeDetected) {
                    // Only below-threshold samples add the time since the previous sample.
                    lowAccDuration += timeDelta;
                }
                logDebug("低于加速度阈值的持续时间:" + lowAccDuration + " 瞬时加速度:" + currentAcc);
            }
            lastAccTime = SystemClock.uptimeMillis();
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (lastGyroTime != 0.0f) {
                // Rate in rad/s times elapsed seconds, e.g. 2 rad/s over 0.02 s adds 0.04 rad,
                // about 2.29 degrees.
                float deltaTime = (event.timestamp - lastGyroTime) * NANO_SCALE;
                gyroAngles[0] += event.values[0] * deltaTime;
                gyroAngles[1] += event.values[1] * deltaTime;
                gyroAngles[2] += event.values[2] * deltaTime;
                float angleX = (float) Math.toDegrees(gyroAngles[0]);
                float angleY = (float) Math.toDegrees(gyroAngles[1]);
                float angleZ = (float) Math.toDegrees(gyroAngles[2]);
                if (turnStartTime == 0L && (Math.abs(angleX) > 5 || Math.abs(angleY) > 5 || Math.abs(angleZ) > 5)) {
                    turnStartTime = System.currentTimeMillis();
                }
                // baseAngles is kept until reset, while startAngles is also cleared when a timed
                // check starts or ends.
                if (baseAngles == null) {
                    baseAngles = new float[]{angleX, angleY, angleZ};
                }
                if (startAngles == null) {
                    startAngles = new float[]{angleX, angleY, angleZ};
                }
                currentAngles[0] = angleX;
                currentAngles[1] = angleY;
                currentAngles[2] = angleZ;

                float nowAngle = getNowAngle();
                progress = Math.abs(nowAngle / config.angleThreshold);

                // Runs on every gyro sample, while accelerometer samples call it only when over
                // the threshold.
                checkShake();
            }
            lastGyroTime = event.timestamp;
        }
    }

    /**
     * With the accelerometer there are three modes: instant report, report only if the angle
     * already exceeds the threshold, or a timed check after accDuration. Without it, the absolute
     * angle against angleThreshold decides. A SHAKE config with angleThreshold 0 always takes the
     * accelerometer branch after normalization.
     */
    private void checkShake() {
        if (needsAccelerometer()) {
            if (shakeTriggered) {
                return;
            }
            shakeTriggered = true;
            if (config.angleThreshold == 0 && config.accDuration == 0) {
                logDebug("通过判断[加速度]触发摇一摇,当前加速度:" + currentAcc);
                notifyAccelerationShake();
            } else if (config.accDuration == 0) {
                float nowAngle = getNowAngle();
                if (nowAngle > config.angleThreshold) {
                    logDebug("通过判断[加速度+角度]触发摇一摇,当前最大角度:" + nowAngle + " 当前加速度:" + currentAcc);
                    notifyAccelerationShake();
                } else {
                    logDebug("通过判断[加速度+角度] 不能触发摇一摇，角度不够,当前最大角度:" + nowAngle + " 当前加速度:" + currentAcc);
                    // Released so the next over-threshold sample tries again.
                    shakeTriggered = false;
                }
            } else {
                // shakeTriggered stays set, so later over-threshold samples do not post the task
                // again until it runs.
                lowAccDuration = 0;
                startAngles = null;
                waitingTimedCheck = true;
                logDebug(config.accDuration + " 毫秒后执行[加速度+操作时间]判断");
                ThreadUtil.postDelayed(2, shakeCheckTask, config.accDuration);
            }
        } else {
            //超过了指定角度
            float nowAngle = getNowAngle();
            if (Math.abs(nowAngle) > config.angleThreshold) {
                logDebug("通过判断[角度]触发摇一摇,当前最大角度:" + nowAngle);
                notifyTurnShake();
            }
        }
    }

    /**
     * Truncates the current angle to an int before subtracting, e.g. 12.9 against a base of 3.4
     * gives 12 - 3.4 = 8.6; SHAKE instead delegates to SensorUtils.getAngleDiff on both arrays.
     */
    private float getNowAngle() {
        float nowAngle = 0;
        if (baseAngles == null || config == null) {
            return nowAngle;
        }
        switch (config.type) {
            case SHAKE_ROTATION_FALL:
                //绕x轴
                nowAngle = (int) currentAngles[0] - baseAngles[0];
                break;
            case SHAKE_ROTATION_TURN:
                //绕y轴
                nowAngle = (int) currentAngles[1] - baseAngles[1];
                break;
            case SHAKE_ROTATION_TWIST:
                //绕z轴
                nowAngle = (int) currentAngles[2] - baseAngles[2];
                break;
            case SHAKE:
                return SensorUtils.getAngleDiff(baseAngles, currentAngles);
            default:
                break;
        }
        return nowAngle;
    }

    /**
     * Sets sensorStopped before calling the listener so no further event is processed during or
     * after the report; the per-axis deltas use the same int truncation as getNowAngle.
     */
    private void notifyTurnShake() {
        sensorStopped = true;
        if (listener != null) {
            ShakeParams params = new ShakeParams();
            params.clickType = ShakeParams.ClickType.TURN;
            params.turnX = (int) currentAngles[0] - baseAngles[0];
            params.turnY = (int) currentAngles[1] - baseAngles[1];
            params.turnZ = (int) currentAngles[2] - baseAngles[2];
            params.turnTime = (System.currentTimeMillis() - turnStartTime);
            listener.onShake(params);
        }
        //在内部重置状态
        resetState();
    }

    /**
     * Reports the positive per-axis acceleration peaks since the last reset, and is called either
     * from the sensor callback or from shakeCheckTask.
     */
    private void notifyAccelerationShake() {
        sensorStopped = true;
        if (listener != null) {
            ShakeParams params = new ShakeParams();
            params.clickType = ShakeParams.ClickType.SHACK;
            params.shackMaxAccX = maxAccX;
            params.shackMaxAccY = maxAccY;
            params.shackMaxAccZ = maxAccZ;
            listener.onShake(params);
        }
        //在内部重置状态
        resetState();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Registration here has no effect while sensorManager is null, i.e. before startSensor or
     * after releaseSensor; showing the view also restarts the animation.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.i(TAG, changedView.hashCode() + " onVisibilityChanged changedView.isShown()" + changedView.isShown() + " changedView.getVisibility()" + visibility);
        if (!(changedView.isShown() && changedView.getVisibility() == View.VISIBLE)) {
            unregisterSensors();
        } else {
            registerSensors();
            startAnimation();
        }
    }

    /**
     * Losing focus releases everything; regaining it restarts only if start() was called and
     * sensors were released, which excludes the case where a shake was reported but the manager is
     * still held.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.i(TAG, "onWindowFocusChanged " + hasWindowFocus);
        if (!hasWindowFocus) {
            recycle();
        } else if (running && sensorStopped && sensorManager == null) {
            resetState();
            startSensor();
            startAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.i(TAG, "setVisibility " + visibility);
    }

    private static void logDebug(String message) {
        RunLog.i(TAG, message);
    }

    /**
     * The gyroscope is always registered because it drives both angle checks and arrow progress;
     * the accelerometer is added only for SHAKE with a threshold above 10.
     */
    private void registerSensors() {
        Log.i(TAG, "注册传感器 mSenSensorManager=" + sensorManager);
        if (sensorManager == null) {
            return;
        }
        Log.i(TAG, "注册传感器");
        Sensor gryo = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, gryo, SensorManager.SENSOR_DELAY_UI);
        if (needsAccelerometer()) {
            Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensors() {
        if (sensorManager == null) {
            return;
        }
        Log.i(TAG, "反注册传感器");
        // Removes this listener from every sensor at once.
        sensorManager.unregisterListener(this);
    }

    /**
     * Angles are in degrees, accThreshold is a magnitude in m/s^2, and both durations are in
     * milliseconds; singleShake changes the title and disables the animation.
     */
    public static class ShakeConfig {
        public InteractionType type;
        public int state;//0-生效 非0-不生效
        public int angleThreshold;
        public float accThreshold;
        public long accDuration;
        public long accValidDuration;
        public boolean singleShake;
    }

    public interface ShakeListener {
        void onShake(ShakeParams params);
    }

    /**
     * setConfig accepts only SHAKE and the three SHAKE_ROTATION types.
     */
    public enum InteractionType {

        DEFAULT("interaction_default", "0"),
        SHAKE("interaction_shack", "1"),
        SLIDE_UNLOCK_VERTICAL("interaction_slide_vertical", "2"),
        SLIDE_UNLOCK_HORIZONTAL("interaction_slide_horizontal", "3"),
        SLIDE_UNLOCK_VERTICAL_LP("interaction_slide_lp", "4"),
        TWO_BUTTON("interaction_two_btn", "5"),
        THREE_BUTTON("interaction_three_btn", "6"),
        SLIDE_UNLOCK_VERTICAL_BUTTON("interaction_slide_vertical_btn", "7"),
        SHAKE_ROTATION_TURN("shake_rotation_turn", "8"),
        SHAKE_ROTATION_TWIST("shake_rotation_twist", "9"),
        SHAKE_ROTATION_FALL("shake_rotation_fall", "10"),
        MULTI_SLIDE("multi_direct_slide", "11"),
        MULTI_SLIDE_WITH_SHAKE("multi_slide_and_shake", "12"),
        MULTI_SLIDE_WITH_TURN("multi_slide_and_turn", "13");

        public String key;

        public String value;

        public String getKey() {
            return key;
        }

        InteractionType(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
