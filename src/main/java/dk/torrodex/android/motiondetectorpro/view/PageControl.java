/*
 * Draws one dot per page of a ViewPager, at full opacity for the current page and 0.4 for the
 * rest. It registers itself as the pager's listener, so selecting a page moves the mark. Each
 * pager event is then passed on to the listener set through setOnPageChangeListener, if any.
 * setViewPager needs the pager to have its adapter already, since it reads the page count from it.
 */
package dk.torrodex.android.motiondetectorpro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dot for each page of a ViewPager, the current one marked. Forwards the pager's page changes.
 */
public class PageControl extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final float ALPHA_CURRENT = 1.0f;
    private static final float ALPHA_OTHER = 0.4f;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The dot count is read once here, and calling this again clears and rebuilds the dots.
     */
    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView dot = new TextView(getContext());
            dot.setText("\u25CF");
            dot.setPadding(8, 0, 8, 0);
            addView(dot);
        }
        viewPager.addOnPageChangeListener(this);
        // Marks the pager's current page right away, since onPageSelected fires only on later
        // changes.
        markCurrent(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * A position past the last dot leaves every dot dimmed.
     */
    private void markCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? ALPHA_CURRENT : ALPHA_OTHER);
        }
    }

    @Override
    public void onPageSelected(int position) {
        markCurrent(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
