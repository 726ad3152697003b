/*
 * Draws a gauge on a text view: 100 tick marks and a thin white arc along a 224° sweep from 158°.
 * Once a value is set, it adds a green arc and a dot bitmap up to that value's angle. setValue
 * converts a value to an absolute canvas angle using the dialMin and dialMax attributes and
 * requests a redraw. Every onDraw recomputes sizes from the view width, which serves for both
 * axes. The draw steps share one Paint and one RectF, so their order decides which stroke and
 * bounds each step inherits.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.CanvasUtil;
import com.jaltatec.library.utils.DisplayUtil;
import com.jaltatec.library.utils.zhy.L;

public class HrmTestDialView extends AppCompatTextView {
    private static final float CIRCLE_PADDING_DIP = 22;
    private static final float CIRCLE_WIDTH_DIP = 1.5f;
    private static final float DIAL_HEIGHT_DIP = 12f;
    private static final int DIAL_COUNT = 100;
    private static final float DIAL_ANGLE = 0.7f;


    private static final int CIRCLE_PERCENT_COLOR = Color.parseColor("#23FF00"); //圆圈的进度条背景色
    private static final int DIAL_PERCENT_COLOR = Color.parseColor("#22FF00");   //刻度的进度颜色

    private final Paint paint = new Paint();
    private final RectF oval = new RectF();
    /**
     * Decoded once in the constructor; spotRadius is half its width and centres it on the arc.
     */
    private final Bitmap bitmap;

    // 画弧的开始点的度数
    private static final int START_ANGLE = 158;
    /**
     * Canvas angles run clockwise from 3 o'clock, so the arc runs from 158° to 382° (22°), leaving
     * a 136° gap centred on the bottom.
     */
    private static final int SWIPE_ANGLE = 224;

    private int viewDiameter; //控件的直径
    private int circleDiameter; //圆圈的直径
    private int spotRadius; //进度条上原点的半径
    /**
     * An absolute canvas angle, not a sweep; it stays 0 until setValue is called, and onDraw draws
     * no progress while it is 0.
     */
    private float bpmAngle; //心率指针转动的角度

    //HRM min-max
    private int minBpm = 0;
    private int maxBpm = 240;

    public HrmTestDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_img_test_point);
        spotRadius = bitmap.getWidth() / 2;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.dialView);
        // The minimum and maximum default to 0 and 240.
        minBpm = ta.getInt(R.styleable.dialView_dialMin, 0);
        maxBpm = ta.getInt(R.styleable.dialView_dialMax, 240);
        ta.recycle();
    }

    public void setValue(float value) {
        bpmAngle = getBpmAngle(value);
        if (L.isDebug) {
            L.d("bpm angle=%f", bpmAngle);
        }
        invalidate();
    }

    // 根据心率换算出相应的扇形角度
    private float getBpmAngle(float value) {
        // Linear map onto the arc. With 0–240, a value of 120 gives 120 * 224 / 240 + 158 = 270°.
        // Values outside minBpm..maxBpm land outside the arc.
        return (value - minBpm) * SWIPE_ANGLE / (maxBpm - minBpm) + START_ANGLE; // 总角度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (L.isDebug) {
            L.d("onDraw: getwidth()=" + getWidth() + " ,getheight()=" + getHeight());
        }
        init();

        //画刻度，刻度的进度条
        drawDial(canvas);
        //画之前设置的这块圆圈，背景色为白色，进度条是半径为圈圈半径的圆
        drawBackgroundArc(canvas);

        // 进度条
        if (bpmAngle == 0) return;
        drawPercentArc(canvas);

        //进度条的圆点
        drawPercentSpot(canvas);
    }

    private void init() {

        viewDiameter = getWidth();

        int padding = DisplayUtil.dip2px(getContext(), CIRCLE_PADDING_DIP);
        // The spot is placed on a circle of this diameter, the same circle that drawBackgroundArc
        // strokes.
        circleDiameter = viewDiameter - padding * 2;

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true); // 设置图像的抖动
    }

    private void drawDial(Canvas canvas) {
        final float dialHeight = DisplayUtil.dip2px(getContext(), DIAL_HEIGHT_DIP);
        final float dialOffset = dialHeight / 2;                                    // 刻度离边界，也就是圆圈的边界线的距离
        // Inset by half the stroke width so the thick tick stroke stays inside the view.
        oval.set(dialOffset, dialOffset, viewDiameter - dialOffset, viewDiameter - dialOffset);    // 刻度的边界为圆圈的内边界

        paint.setStrokeWidth(dialHeight);                                           // 刻度的宽度为圆圈的宽度，也就是自定义属性的宽度的宽度

        float startAngle = START_ANGLE;                                             // 起始角度为圈圈的开始角度
        // 100 ticks take 99 steps: 158 + 99 × 2.2555556 ≈ 381.3, and the last tick's 0.7° sweep
        // ends at 382, the end of the arc.
        float angle = 2.2555556f;                                                   // 相邻刻度之间的步进角度

        for (int i = 0; i < DIAL_COUNT; i++) {
            // A tick turns green when it starts at or before the value's angle; 120 on a 0 to 240
            // range maps to 270°, so ticks 0 through 49 are green.
            if (startAngle > bpmAngle) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(DIAL_PERCENT_COLOR);
            }

            canvas.drawArc(oval, startAngle, DIAL_ANGLE, false, paint);
            startAngle += angle;
        }
    }

    private void drawBackgroundArc(Canvas canvas) {
        int padding = DisplayUtil.dip2px(getContext(), CIRCLE_PADDING_DIP);         // 圈圈离View的边界的距离
        // Leaves oval set to the circle bounds, which drawPercentArc reuses without resetting.
        oval.set(padding, padding,
                getWidth() - padding, getWidth() - padding);                        // 圈圈离View的边界的距离

        int circleWidth = DisplayUtil.dip2px(getContext(), CIRCLE_WIDTH_DIP);       // 圈圈的宽度
        // This stroke width stays on the paint and is used by drawPercentArc as well.
        paint.setStrokeWidth(circleWidth);
        paint.setColor(Color.WHITE);
        canvas.drawArc(oval, START_ANGLE, SWIPE_ANGLE, false, paint);
    }

    private void drawPercentArc(Canvas canvas) {
        paint.setColor(CIRCLE_PERCENT_COLOR);
        // The sweep is measured from the arc start; an angle of 270° gives a sweep of 112°.
        canvas.drawArc(oval, START_ANGLE, bpmAngle - START_ANGLE, false, paint);
    }

    private void drawPercentSpot(Canvas canvas) {

        PointF targetPoint = CanvasUtil.getCirclePoint(new PointF(viewDiameter / 2, viewDiameter / 2), circleDiameter / 2, bpmAngle);
        float left = targetPoint.x - spotRadius;
        float top = targetPoint.y - spotRadius;
        // Subtracting spotRadius from both coordinates centres the bitmap on the point.
        canvas.drawBitmap(bitmap, (int) left, (int) top, null);
    }

}
