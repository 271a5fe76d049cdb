/*
 * Stores an ordered sequence of introduction views as five parallel lists, with one entry per
 * view. Each getter reads one field of the view at a given position.
 */
package dk.torrodex.android.motiondetectorpro.model;

import java.util.ArrayList;
import java.util.List;

public class IntroductionSettings {

    private List<String> mHeadlineList = new ArrayList<>();
    private List<String> mTextList = new ArrayList<>();
    private List<Integer> mRequestIdList = new ArrayList<>();
    private List<Integer> mBackgroundResIdList = new ArrayList<>();
    private List<Boolean> mShowBackButtonList = new ArrayList<>();

    /**
     * Appends to all five lists together, so they keep the same length and index i refers to the
     * same view in each one.
     */
    public void addView(String headline, String text, int requestId, int backgroundResId, boolean showBackButton) {
        mHeadlineList.add(headline);
        mTextList.add(text);
        mRequestIdList.add(requestId);
        mBackgroundResIdList.add(backgroundResId);
        mShowBackButtonList.add(showBackButton);
    }

    /**
     * Counting the headline list is enough because addView keeps every list the same length; valid
     * indexes run from 0 to getCount() - 1.
     */
    public int getCount() {
        return mHeadlineList.size();
    }

    public String getHeadline(int index) {
        return mHeadlineList.get(index);
    }

    public String getText(int index) {
        return mTextList.get(index);
    }

    /**
     * Unboxes the stored Integer; an index out of range throws from the list.
     */
    public int getRequestId(int index) {
        return mRequestIdList.get(index);
    }

    public int getBackgroundResId(int index) {
        return mBackgroundResIdList.get(index);
    }

    public boolean isShowBackButton(int index) {
        return mShowBackButtonList.get(index);
    }
}
