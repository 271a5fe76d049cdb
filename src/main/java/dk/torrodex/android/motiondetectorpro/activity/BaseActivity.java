/*
 * Shared base for the app's screens: it caches the Application, sets up the toolbar, drawer toggle
 * and navigation drawer, and routes drawer picks to other activities. A subclass calls onCreate,
 * sets its layout, then calls onCreateNavigationAndToolbar, which looks up views in that layout.
 * After that, onPostCreate and onConfigurationChanged keep the toggle in step, and
 * syncNavigationAndToolbar re-marks the subclass's entry from getSelfNavDrawerItem. Drawer picks
 * are launched after a Handler delay, and showToast gives subclasses a centred toast.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import dk.torrodex.android.motiondetectorpro.MotionDetectorProApplication;

public class BaseActivity extends AppCompatActivity {
    public MotionDetectorProApplication app;

    private Toolbar mToolbar;
    protected DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;

    /**
     * Created in onCreate on the main thread; it delays the activity launches picked from the
     * drawer.
     */
    private Handler mHandler;
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Milliseconds between closing the drawer and starting the picked activity.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the application context to be a MotionDetectorProApplication; any
        // other Application type throws ClassCastException here.
        app = (MotionDetectorProApplication)getApplicationContext();
        mHandler = new Handler();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Re-marks the current screen's drawer entry; it does nothing until
     * onCreateNavigationAndToolbar has found a NavigationView.
     */
    public void syncNavigationAndToolbar() {
        if (mNavigationView != null) {
            mNavigationView.setCheckedItem(getSelfNavDrawerItem());
        }
    }

    /**
     * Must run after setContentView, because the toolbar and drawer are looked up in the current
     * layout. displaySideNavIcon set to true shows the drawer icon; false turns the indicator off
     * so the home-as-up arrow shows. Without a NavigationView the indicator is always off.
     */
    public void onCreateNavigationAndToolbar(boolean displaySideNavIcon) {

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        //Create the action Button
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.action_drawer_open, R.string.action_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        if (mNavigationView != null) {
            mNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first layout pass, so the entry is
                    // checked once. The removal method's name differs from Jelly Bean on, hence
                    // the branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mNavigationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    mNavigationView.setCheckedItem(getSelfNavDrawerItem());
                }
            });

            mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    final int itemId = menuItem.getItemId();

                    // The drawer closes at once while the launch waits NAVDRAWER_LAUNCH_DELAY (250
                    // ms), so the close starts before the new screen appears.
                    mDrawerLayout.closeDrawers();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (itemId)
                            {
                                case R.id.menuDetectionSetup:
                                    Intent setupIntent = new Intent(BaseActivity.this, MotionDetectionSetupActivity.class);
                                    // Setup starts as the root of a fresh task and this activity
                                    // finishes, so back from setup leaves the app instead of
                                    // returning through earlier screens. The other entries stack
                                    // on top of this one.
                                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(setupIntent);
                                    finish();
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menuSurveillanceImages:
                                    Intent vidImgIntent = new Intent(BaseActivity.this, SurveillanceImagesActivity.class);
                                    startActivity(vidImgIntent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menuSettings:
                                    Intent settingsIntent = new Intent(BaseActivity.this, SettingsActivity.class);
                                    startActivity(settingsIntent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;
                                case R.id.menuHelp:
                                    Intent intent = new Intent(BaseActivity.this, HelpActivity.class);
                                    intent.putExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, R.string.eula_text);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    break;


                            }
                        }
                    }, NAVDRAWER_LAUNCH_DELAY);

                    // Returning false tells NavigationView not to show the tapped item as
                    // selected; the checked entry comes from getSelfNavDrawerItem instead.
                    return false;
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (displaySideNavIcon) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            } else {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
            mNavigationView.getMenu();
            mDrawerToggle.syncState();
        } else {
            Log.e(TAG, "NO Navigation view found");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * The entry checked in the drawer for this screen; subclasses override it, and the default is
     * the setup entry.
     */
    protected int getSelfNavDrawerItem()
    {
        return R.id.menuDetectionSetup;
    }

    protected String getToolbarTitle() { return ""; }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The null check covers subclasses that never call onCreateNavigationAndToolbar.
        if (mDrawerToggle != null)
        {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(config);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toggle gets first pick of the home button, so it opens the drawer when its indicator
        // is enabled; otherwise home finishes this activity. This needs
        // onCreateNavigationAndToolbar to have created mDrawerToggle.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == android.R.id.home) {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setScreen() {
    }

    public void showToast(final String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * The toast is centred on screen instead of the default bottom position; duration is a Toast
     * length constant such as Toast.LENGTH_SHORT.
     */
    public void showToast(final String message, final int duration) {
        Toast toast = Toast.makeText(BaseActivity.this, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
