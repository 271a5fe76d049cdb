/*
 * Turns an ImageView into a rotary knob. Drags around the view's center become an angle that
 * rotates the drawn image, and each drag is reported to a listener. On each ACTION_MOVE, getTheta
 * measures the finger's polar angle, and the change since the previous move (kept in thetaOld) is
 * added to the stored angle by calculateAngle. The result is kept only if it lies within
 * angleInterval degrees either side of 0. ACTION_UP clears thetaOld, so the next drag starts
 * without a jump, and reports a selection.
 */
package dk.torrodex.android.motiondetectorpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import dk.torrodex.android.motiondetectorpro.activity.R;

public class RotaryKnobView  extends ImageView {
    private static final String TAG = "RotaryKnobView";

    /**
     * Default width in degrees of the accepted band on each side of 0: kept angles are [0,
     * interval) and (360 - interval, 360).
     */
    private static final int DEFAULT_ANGLE_INTERVAL = 100;

    /**
     * Current rotation in degrees, held in [0, 360) by the touch path; 0 draws the image
     * unrotated.
     */
    private float angle = 0;
    private RotaryKnobListener listener;
    /**
     * Polar angle of the previous move; -1 means no drag is in progress, because getTheta lifts
     * negative results by 360.
     */
    private float thetaOld = -1;

    private int angleInterval = DEFAULT_ANGLE_INTERVAL;

    public RotaryKnobView(Context context) {
        super(context);
        initialize();
    }

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }


    protected void onDraw(Canvas canvas) {
        // Rotates the canvas about the view center before the image draws, so the bitmap itself is
        // never altered.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setKnobListener(RotaryKnobListener listener) {
        this.listener = listener;
    }

    private float getTheta(float x, float y) {
        // Offsets from the center; screen y grows downward, so theta rises clockwise: right of
        // center gives 0, below 90, left 180, above 270.
        float X = x - getWidth() / 2.0F;
        float Y = y - getHeight() / 2.0F;
        float d = (float) Math.sqrt(X * X + Y * Y);
        // Radians to degrees
        float theta = (float) Math.atan2(Y / d, X / d) * 57.29578F;
        if (theta < 0) {
            theta += 360;
        }
        return theta;
    }

    public void setAngleInterval(int angleInterval) {
            this.angleInterval = angleInterval;
    }

    private float calculateAngle(float currentAngle, float deltaAngle, int direction) {
        // Direction is the sign of delta, so |delta| * direction equals delta; Java's % keeps the
        // sign, so 10 + (-30) gives -20, which the next line turns into 340.
        float newAngle = (currentAngle + Math.abs(deltaAngle) * direction) % 360;
        newAngle = newAngle < 0 ? newAngle + 360 : newAngle;
        return newAngle;
    }

    public void initialize() {
        setImageResource(R.drawable.rotaryview);
        // To detect rotation
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Disallow ScrollView to intercept touch events.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                float dx, dy, theta, delta;
                int angleDirection;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_MOVE:
                        float newAngle;
                        dx = event.getX(0);
                        dy = event.getY(0);
                        theta = getTheta(dx, dy);
                        // The first move of a drag has no previous theta, so it adds 0 and only
                        // records the start position.
                        delta = thetaOld > -1 ? theta - thetaOld : 0;
                        // Takes the shorter way round across the 0/360 line: going from 350 to 10
                        // gives a raw change of -340, which becomes +20.
                        if (delta > 180) delta -= 360;
                        else if (delta < -180) delta += 360;

                        thetaOld = theta;
                        // A zero delta counts as -1, which still leaves the angle unchanged
                        // because calculateAngle multiplies by |delta|.
                        angleDirection = delta > 0 ? 1 : -1;

                        // Calculate the new angle
                        newAngle = calculateAngle(angle, delta, angleDirection);

                        // With interval 130, only results in [0, 130) or (230, 360) are stored; a
                        // rejected move leaves the knob where it was.
                        if ((newAngle > (360 - angleInterval)) || (newAngle < angleInterval) ) {

                            angle = newAngle;
                            invalidate();
                        }
                        // Shifts by 90 degrees: 0 becomes 90, 300 becomes 30.
                        float angleToSet = angle < 270 ? angle + 90 : angle - 270;
                        // Runs on every move, including rejected ones, which report the unchanged
                        // angle.
                        notifyListener(angleDirection, angle, angleToSet);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clearing thetaOld stops the next drag from being measured against where
                        // this one ended.
                        thetaOld = -1;
                        if (listener != null) {
                            listener.onKnobSelected();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    private void notifyListener(int angleDirection, float angle, float angleToSet) {
        if (listener != null) {
            listener.onKnobChanged(angleDirection, angle, angleToSet, angleInterval);
        }
    }

    public interface RotaryKnobListener {
        void onKnobChanged(int direction, float angle, float degreesChanged, int angleInterval);
        void onKnobSelected();
    }
}
