/*
 * Robolectric test of the help screen, which is launched with headline and text string ids as
 * extras. It must show both strings, with the phone's unique key from DbHandler included in the
 * text, and must finish when its close control is clicked.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsHeadlineAndTextWithThePhonesKeyAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra(HelpActivity.BUNDLE_KEY_HEADLINE_ID, R.string.eula_headline)
                .putExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, R.string.eula_text);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        assertEquals("Terms of use", ((TextView) activity.findViewById(R.id.showtext_headline)).getText().toString());
        String text = ((TextView) activity.findViewById(R.id.showtext_text)).getText().toString();
        // The expected key comes from DbHandler, so the shown text must be built with that same
        // key.
        assertTrue(text, text.contains("under the key of this phone: " + new DbHandler(activity).getUniqueKey()));

        // The close control is taken as the last child of the view holding the toolbar, so this
        // depends on that layout order.
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.toolbar).getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }
}
