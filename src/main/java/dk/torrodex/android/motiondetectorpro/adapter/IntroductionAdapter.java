/*
 * Supplies the pages of a swipeable introduction, one per entry in IntroductionSettings, which
 * sets both the page count and each page's content. Each page is a new IntroductionFragment that
 * receives its settings through an argument Bundle.
 */
package dk.torrodex.android.motiondetectorpro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.torrodex.android.motiondetectorpro.fragment.IntroductionFragment;
import dk.torrodex.android.motiondetectorpro.model.IntroductionSettings;

public class IntroductionAdapter extends FragmentStatePagerAdapter {

    private IntroductionSettings mIntroductionSettings;


    public IntroductionAdapter(FragmentManager fm, IntroductionSettings introductionSettings) {
        super(fm);
        this.mIntroductionSettings = introductionSettings;
    }

    @Override
    public int getCount() {
        return mIntroductionSettings.getCount();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // These keys are plain literals, so IntroductionFragment must read the same spellings and
        // types, for example an int under "requestid".
        bundle.putInt("requestid", mIntroductionSettings.getRequestId(i));
        bundle.putString("headline", mIntroductionSettings.getHeadline(i));
        bundle.putString("text", mIntroductionSettings.getText(i));
        bundle.putInt("backgroundResId", mIntroductionSettings.getBackgroundResId(i));
        bundle.putBoolean("showbackbutton", mIntroductionSettings.isShowBackButton(i));
        fragment = new IntroductionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
