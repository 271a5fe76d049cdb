/*
 * Builds a rotary percent selector from an inflated layout: a knob, a solid static arc marking the
 * full track, a dashed arc for the current value, and a percent label. The constructor reads size,
 * color, dash and angleInterval attributes, pushes them into the children, and hooks the knob
 * listener. Each knob move becomes an arc value and a 0 to 100 percent via convertAngleToPercent,
 * which is shown and passed to the change listener. Release reports the last percent as selected.
 * setValue goes the other way, mapping a percent to a knob angle through convertPercentAngle.
 */
package dk.torrodex.android.motiondetectorpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.DashPathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.activity.R;

public class RotaryView extends RelativeLayout {

    public static final String TAG = "RotaryView";
    private Context mContext;
    private RotaryProgressView mRotaryProgressView;
    private RotaryProgressView mRotaryProgressStaticView;
    private RotaryKnobView mRotaryKnobView;
    private LayoutInflater mLayoutInflator;
    private int mViewWidth;
    /**
     * Last percent from the knob or setValue, always assigned together with mValue; onKnobSelected
     * reports it.
     */
    private int mConvertedAngleToPercent;
    private int mProgressViewColor;
    private int mProgressViewStaticColor;
    private int mProgressStrokeWidth = 20;
    private int mRotaryKnobMargin = 20;
    /**
     * Degrees of knob travel on each side of angle 0, so the whole track spans twice this.
     */
    private int mAngleInterval = 130;
    private TextView mRotaryPercent;
    private int mValue = 0;
    private int mDashWidth = 5;
    private int mDashHeight = 5;

    private OnRotaryViewChangeListener mOnRotaryViewChangeListener;
    private OnRotarySelectorAngleListener mAngleListener;

    public RotaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflator = LayoutInflater.from(context);
        mLayoutInflator.inflate(R.layout.rotary_selector, this);

        // Dimensions come back in pixels and are truncated to int; the TypedArray is recycled in
        // finally even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RotaryView, 0, 0);
        try {
            mProgressStrokeWidth = (int) typedArray.getDimension(R.styleable.RotaryView_progressStrokeWidth,
                    20.0F);
            mRotaryKnobMargin = (int) typedArray.getDimension(R.styleable.RotaryView_jogMargin,
                                20.0F);
            mAngleInterval = typedArray.getInteger(R.styleable.RotaryView_angleInterval, 130);
            mProgressViewColor = typedArray.getColor(R.styleable.RotaryView_progressColor,
                    getResources().getColor(android.R.color.holo_green_dark));

            mProgressViewStaticColor = typedArray.getColor(R.styleable.RotaryView_staticProgressColor,
                    getResources().getColor(android.R.color.holo_blue_bright));

            mDashWidth = (int) typedArray.getDimension(R.styleable.RotaryView_dash_width, 5.0F);
            mDashHeight = (int) typedArray.getDimension(R.styleable.RotaryView_dash_height, 5.0F);

        } finally {
            typedArray.recycle();
        }

        Log.e(TAG, "Angle interval from xml: " + mAngleInterval);
        mRotaryPercent = (TextView) findViewById(R.id.rotaryPercentView);
        mRotaryProgressView = (RotaryProgressView) findViewById(R.id.rotaryProgressView);
        mRotaryProgressStaticView = (RotaryProgressView) findViewById(R.id.rotaryProgressStaticView);
        mRotaryKnobView = (RotaryKnobView) findViewById(R.id.jogView);

        // Only the dynamic arc receives the interval as its start angle; both arcs compute their
        // own start once setValue runs.
        mRotaryKnobView.setAngleInterval(mAngleInterval);
        mRotaryProgressView.setAngleInterval(mAngleInterval);
        setMargins(mRotaryKnobView, mRotaryKnobMargin, mRotaryKnobMargin, mRotaryKnobMargin,mRotaryKnobMargin);

        mRotaryProgressStaticView.setColor(mProgressViewStaticColor);
        mRotaryProgressView.setColor(mProgressViewColor);
        mRotaryProgressView.setDashPathEffect(new DashPathEffect(new float[] {mDashWidth, mDashHeight}, mDashHeight));

        // Value interval + 90 gives a sweep of twice the interval, so the static arc covers the
        // whole track (260 degrees for interval 130); the null effect makes it solid.
        mRotaryProgressStaticView.setValue(mAngleInterval + 90, mAngleInterval);
        mRotaryProgressStaticView.setDashPathEffect(null);

        mRotaryKnobView.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int direction, float angle, float degreesChanged, int angleInterval) {
                if (mAngleListener != null) {
                    mAngleListener.onProgressChangedAngleListener(angle, degreesChanged);
                }

                // With interval 130, knob angle 230 gives -40 (empty arc), 0 gives 90 (half) and
                // 130 gives 220 (full).
                float angleToSet = angle > angleInterval ? angle - 270 : 90 + angle;
                // Re-applies the static arc's width and solid style on every move.
                mRotaryProgressStaticView.setStrokeWidth(mProgressStrokeWidth);
                mRotaryProgressStaticView.setDashPathEffect(null);

                mRotaryProgressView.setValue(angleToSet, angleInterval);
                // The angle is rounded first, so 129.6 counts as 130 and gives 100 percent.
                mValue = mConvertedAngleToPercent = convertAngleToPercent(Math.round(angle));
                mRotaryPercent.setText("" + mConvertedAngleToPercent);

                if (mOnRotaryViewChangeListener != null) {
                    mOnRotaryViewChangeListener.onRotaryProgressChanged(mConvertedAngleToPercent);
                }
            }

            @Override
            public void onKnobSelected() {
                Log.e(TAG, "onKnobSelected");
                if (mOnRotaryViewChangeListener != null) {
                    mOnRotaryViewChangeListener.onRotaryProgressSelected(mConvertedAngleToPercent);
                }

            }
        });

        // Applied last so both arcs get the width read from the attributes.
        setProgressStrokeWidth(mProgressStrokeWidth);

    }

    public void setMargins (View v, int l, int t, int r, int b) {
        // Margins apply only when the knob's layout params support them; otherwise nothing
        // changes.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setProgressStrokeWidth(int progressStrokeWidth) {
        this.mProgressStrokeWidth = progressStrokeWidth;
        mRotaryProgressView.setStrokeWidth(mProgressStrokeWidth);
        mRotaryProgressStaticView.setStrokeWidth(mProgressStrokeWidth);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    public void setListener(OnRotarySelectorAngleListener angleListener) {
        this.mAngleListener = angleListener;
    }

    public interface OnRotaryViewChangeListener {
        public void onRotaryProgressSelected(int percent);
        public void onRotaryProgressChanged(int percent);
    }

    /**
     * Updates label, knob and arc but calls no listener, so a value set from code isn't reported
     * as a change.
     */
    public void setValue(int value) {
        this.mValue = mConvertedAngleToPercent = value;
        mRotaryPercent.setText("" + this.mValue);
        mRotaryKnobView.setAngle(convertPercentAngle(value));
        mRotaryProgressView.setAngle(convertPercentAngle(value), mAngleInterval);

    }

    public int getValue() {
        return mValue;
    }

    /**
     * Overload of setListener chosen by parameter type; each listener has its own slot.
     */
    public void setListener(OnRotaryViewChangeListener listener) {
        this.mOnRotaryViewChangeListener = listener;
    }

    public interface OnRotarySelectorAngleListener {
        void onProgressChangedAngleListener(float angle, float angleSet);
    }

    private int convertPercentAngle(int percent) {
        // Maps 0..100 percent onto the arc running from (360 - interval) over the top to interval
        double percentAngle = (2 * mAngleInterval) / 100.0 * percent;
        double convertedAngle;
        // With interval 130: 0 percent gives 0, so the else branch yields 230; 50 gives 130, not
        // above it, so 360, which draws like 0; 100 gives 260, above it, so 130.
        if (percentAngle > mAngleInterval) {
            convertedAngle = percentAngle - mAngleInterval;
        } else {
            convertedAngle = (360 - mAngleInterval) + percentAngle;
        }
        return (int) Math.round(convertedAngle);
    }

    private int convertAngleToPercent(int angle) {
        double convertedAngle;
        // Inverse of convertPercentAngle: with interval 130, angles 230, 0 (or 360) and 130 move
        // to 0, 130 and 260 along the track, which are 0, 50 and 100 percent.
        if (angle > mAngleInterval) {
            convertedAngle = angle - (360- mAngleInterval);
        } else {
            convertedAngle = angle + mAngleInterval;
        }
        // Convert in percent
        // angle / 2*(angleInterval) = x / 100
        // x = 100 * angle / 2*(angleInterval)
        double percent = convertedAngle / (2.0*(mAngleInterval)) * 100.0;

        return (int) Math.round(percent);
    }
}
