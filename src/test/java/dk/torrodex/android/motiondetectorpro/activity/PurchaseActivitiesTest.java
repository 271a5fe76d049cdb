/*
 * Robolectric tests for the donation and licence purchase screens. The billing class's
 * setPaidForTest switches purchases between unpaid and paid with an order id and time, and
 * unpaid() clears it after each test. Unpaid buttons must show the not-paid toast. The licence
 * test also runs a local server in a child JVM and waits for the failure toast after a paid
 * purchase.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.appstore.billing.AppStoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivitiesTest {

    @After
    public void unpaid() {
        // A null order and zero time put billing back to unpaid, so the next test starts unpaid.
        AppStoreBilling.setPaidForTest(null, 0);
    }

    /**
     * Looks up the button by the resolved string's displayed text and clicks the first match.
     */
    private static void click(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void donationThanksOnlyWhenPaid() {
        DonationPurchaseActivity activity = Robolectric.buildActivity(DonationPurchaseActivity.class).setup().get();
        click(activity, R.string.donation_small);
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());

        AppStoreBilling.setPaidForTest("order-1", 1500000000000L);
        click(activity, R.string.donation_large);
        assertEquals(activity.getString(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidLicenceBuysNothingAndAPaidOneShowsTheLicenceServersRefusal() throws Exception {
        LicensePurchaseActivity activity = Robolectric.buildActivity(LicensePurchaseActivity.class).setup().get();
        click(activity, R.string.license_purchase_6_months);
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());

        // Launches the server source file with this JVM's java launcher on port 8765, discarding
        // its output; it is destroyed in finally even if the test fails.
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "stubs/server/CloudServer.java", "8765")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Retries the connection every 100 ms until the server listens. The attempt with i ==
            // 300, the 301st, rethrows, which is about 30 seconds.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("localhost", 8765)) {
                    break;
                } catch (IOException e) {
                    if (i == 300) throw e;
                    Thread.sleep(100);
                }
            }
            AppStoreBilling.setPaidForTest("order-2", 1500000000000L);
            click(activity, R.string.license_purchase_12_months);
            String refused = activity.getString(R.string.license_purchase_failed);
            // The refusal arrives later, so the loop sleeps 50 ms and idles the main looper up to
            // 200 times, about 10 seconds, until the failure toast shows.
            for (int i = 0; i < 200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        } finally {
            server.destroy();
        }
    }
}
