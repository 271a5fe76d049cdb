/*
 * Shows the donation layout and, on a donate click, buys the product whose id is the clicked
 * view's tag (which must be a String). It then toasts thanks if the result is paid, or a not-paid
 * notice otherwise.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.os.Bundle;
import android.view.View;

import com.appstore.billing.AppStoreBilling;

/**
 * Offers the donation products; thanks only for a paid purchase.
 */
public class DonationPurchaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setScreen();
        setContentView(R.layout.donation_purchase);
    }

    public void donate(View view) {
        if (AppStoreBilling.purchase((String) view.getTag()).paid) {
            showToast(getString(R.string.donation_thanks));
        } else {
            showToast(getString(R.string.purchase_not_paid));
        }
    }
}
