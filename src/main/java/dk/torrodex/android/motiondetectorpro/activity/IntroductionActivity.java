/*
 * Runs a three-page introduction in a ViewPager, with pages built from IntroductionSettings and
 * shown through IntroductionAdapter. Each page reports Next and Previous taps back through the
 * fragment listener with its INTRODUCTION_ constant, and this activity maps those to pager
 * positions 0 to 2. Finishing the last page writes a record through DbHandler and hands over to
 * the setup screen. Back moves one page left, or on the first page needs a second press within
 * four seconds to close.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import dk.torrodex.android.motiondetectorpro.adapter.IntroductionAdapter;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.fragment.IntroductionFragment;
import dk.torrodex.android.motiondetectorpro.model.IntroductionSettings;

public class IntroductionActivity extends BaseActivity implements IntroductionFragment.OnIntroductionFragmentListener {
    private static final String TAG = IntroductionActivity.class.getSimpleName();
    /**
     * Page ids start at 1, one above their pager positions: INTRODUCTION_1 is position 0 and
     * INTRODUCTION_3 is position 2.
     */
    public static final int INTRODUCTION_1 = 1;
    public static final int INTRODUCTION_2 = 2;
    public static final int INTRODUCTION_3 = 3;

    private static final long DELAY_BACKBUTTON = 4000; // 4 sec.
    /**
     * Starting at zero makes the first back press always show the toast rather than close.
     */
    private long mBackButtonTimestamp = 0;

    private ViewPager mViewPager;
    private IntroductionAdapter mIntroductionAdapter;
    private DbHandler mDbHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        IntroductionSettings settings = new IntroductionSettings();
        mDbHandler = new DbHandler(this);

        settings.addView("test", "text", INTRODUCTION_1, R.drawable.background, false);
        settings.addView("test2", "text2", INTRODUCTION_2, R.drawable.background, true);
        settings.addView("test3", "text3", INTRODUCTION_3, R.drawable.background, true);
        mIntroductionAdapter = new IntroductionAdapter(getSupportFragmentManager(), settings);
        mViewPager.setAdapter(mIntroductionAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        int currentView = mViewPager.getCurrentItem();
        if (currentView == 0 ) {
            // Double-press example: a back at 10,000 ms shows the toast and stores 10,000. A back
            // at 12,500 ms is 2,500 ms later, within 4,000, so the activity finishes; a back at
            // 15,000 ms instead would toast again.
            if ((System.currentTimeMillis() - mBackButtonTimestamp) > DELAY_BACKBUTTON) {
                showToast("Press back again to close Motion Detector Pro", Toast.LENGTH_SHORT);
                mBackButtonTimestamp = System.currentTimeMillis();
            } else {
                finish();
            }
        } else if (currentView == 1) {
            mViewPager.setCurrentItem(0, true);
        } else if (currentView == 2) {
            mViewPager.setCurrentItem(1, true);
        }

    }

    @Override
    public void onIntroductionFragmentNext(int viewId) {
        if (viewId == INTRODUCTION_1) {
            mViewPager.setCurrentItem(1, true);
        } else if (viewId == INTRODUCTION_2) {
            mViewPager.setCurrentItem(2, true);
        } else if (viewId == INTRODUCTION_3) {
            // Stores the record through DbHandler before leaving, then starts setup in place of
            // this activity.
            mDbHandler.addData(15, false);
            finish();
            startActivity(new Intent(this, MotionDetectionSetupActivity.class));
        } else {
            // Unknown ids fall back to the first page.
            mViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onIntroductionFragmentPrevious(int viewId) {
        if (viewId == INTRODUCTION_1) {
            // From the first page, Previous stays on position 0.
            mViewPager.setCurrentItem(0, true);
        } else if (viewId == INTRODUCTION_2) {
            mViewPager.setCurrentItem(0, true);
        } else if (viewId == INTRODUCTION_3) {
            mViewPager.setCurrentItem(1, true);
        } else {
            mViewPager.setCurrentItem(0, true);
        }
    }


}
