/*
 * Shows a help text, plus an optional headline, given by string resource ids in the launch extras,
 * rendered as HTML inside the shared drawer layout. onCreate reads the ids, fills in the unique
 * key from DbHandler and renders the text; onResume re-marks the help drawer entry.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.splunk.mint.Mint;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

public class HelpActivity extends BaseActivity {
    public final static String BUNDLE_KEY_SHOW_BACK = "SHOW_BACK";
    public final static String BUNDLE_KEY_HEADLINE_ID = "HEADLINEID";
    public final static String BUNDLE_KEY_TEXT_ID = "TEXTID";

    private String mHeadline = "";
    private String mText = "";
    private int mHeadlineId;
    private int mTextId;
    private Toolbar mToolBar;
    private DbHandler mDbHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setScreen();

        Mint.initAndStartSession(HelpActivity.this, getString(R.string.splunk_id));
        setContentView(R.layout.activity_help);

        mDbHandler = new DbHandler(this);

        // If the extras or a key are missing, the headline and text stay empty strings. getString
        // throws if an id is not a string resource.
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            if (extraData.containsKey(HelpActivity.BUNDLE_KEY_HEADLINE_ID)) {
                mHeadlineId = extraData.getInt(HelpActivity.BUNDLE_KEY_HEADLINE_ID);
                mHeadline = getString(mHeadlineId);
            }

            if (extraData.containsKey(HelpActivity.BUNDLE_KEY_TEXT_ID)) {
                mTextId = extraData.getInt(HelpActivity.BUNDLE_KEY_TEXT_ID);
                mText = getString(mTextId);
            }

        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Help");
        onCreateNavigationAndToolbar(true);

        TextView headline = (TextView) findViewById(R.id.showtext_headline);
        headline.setText(mHeadline);
        TextView text = (TextView) findViewById(R.id.showtext_text);
        // Replaces every [uniqueid] placeholder with the key from DbHandler before the HTML is
        // parsed.
        mText = mText.replace("[uniqueid]", mDbHandler.getUniqueKey());
        text.setText(Html.fromHtml(mText));
        text.setText(Html.fromHtml(mText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Every img tag gets the same manual drawable whatever its source. Its bounds must
                // be set, or Html renders it with zero size.
                Drawable drawable = getResources().getDrawable(R.drawable.manual);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        }, null));
    }


    public void onClickCloseHelp(View view) {
        finish();
    }

    public void onResume()
    {
        super.onResume();
        syncNavigationAndToolbar();
    }

    @Override
    protected int getSelfNavDrawerItem()
    {
        return R.id.menuHelp;
    }

    @Override
    protected String getToolbarTitle() { return "Help"; }
}
