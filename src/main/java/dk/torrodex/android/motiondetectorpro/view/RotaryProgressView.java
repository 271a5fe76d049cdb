/*
 * Draws a stroked, dashed arc over a RelativeLayout as a progress indicator. onMeasure fits the
 * arc's bounding rectangle inside the measured size. setValue turns a shifted knob angle into the
 * arc's start and sweep, then asks for a redraw. onDraw paints from startAngle through plusAngle.
 * Color, width and dash pattern all live on the one progressPaint, so the setters change it in
 * place.
 */
package dk.torrodex.android.motiondetectorpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class RotaryProgressView extends RelativeLayout {

    private static final String TAG = "RotaryProgressView";

    /**
     * Canvas degrees, 0 at three o'clock and growing clockwise.
     */
    private float startAngle = 130;
    private RectF progressCircle;
    private Paint progressPaint;
    private int color = Color.RED;
    private float plusAngle = 0;
    private int internalStrokeWidth = 20;
    private DashPathEffect mDashPathEffect;
    private int dashWith = 5;
    private int dashSpace = 5;

    public RotaryProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RotaryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressCircle = new RectF();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(internalStrokeWidth);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);

        // Dashes of 5 on and 5 off, with the pattern started one gap length in.
        mDashPathEffect = new DashPathEffect(new float[] {dashWith, dashSpace}, dashSpace);
        progressPaint.setPathEffect(mDashPathEffect);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(progressCircle, startAngle, plusAngle, false, progressPaint);

    }

    public void setColor(int color) {
        this.color = color;
        progressPaint.setColor(color);
    }

    public void setStrokeWidth(int internalStrokeWidth) {
        this.internalStrokeWidth = internalStrokeWidth;
        progressPaint.setStrokeWidth(internalStrokeWidth);
    }

    public void setAngleInterval(int angleInterval) {
            // Uses the interval directly as the start angle until setValue replaces it with 270 -
            // interval.
            this.startAngle = angleInterval;
    }

    public void setAngle(float angle, int angleInterval) {
        // With interval 130, angle 230 becomes -40 and angle 0 becomes 90.
        float angleToSet = angle > angleInterval ? angle - 270 : angle + 90;
        setValue(angleToSet, angleInterval);
    }

    public void setValue(float value, int angleInterval) {
        Log.e(TAG, "Value: " + value + ", deltaAngle: " + angleInterval);

        // The start is 270 - interval, so the arc is symmetric about the bottom. With interval 130
        // the start is 140, and values -40, 90 and 220 give sweeps of 0, 130 and 260, which are
        // empty, half and full.
        this.plusAngle = value + (angleInterval - 90);
        this.startAngle = angleInterval + 2*(135 - angleInterval);
       invalidate();
    }

    public void setDashPathEffect(DashPathEffect pathEffect) {
        mDashPathEffect = pathEffect;
        progressPaint.setPathEffect(mDashPathEffect);
        invalidate();
    }

    //initializes the RectF
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int strokeWidwt = internalStrokeWidth / 2;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Insets by half the stroke so it isn't clipped; the rectangle is recomputed only here, on
        // each measure pass.
        progressCircle.set(strokeWidwt,strokeWidwt,width-internalStrokeWidth/2,height-internalStrokeWidth / 2);
        setMeasuredDimension(width, height);
    }

}
