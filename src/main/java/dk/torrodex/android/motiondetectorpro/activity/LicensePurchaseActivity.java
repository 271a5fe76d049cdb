/*
 * Maps the clicked licence button to a length in months and a product id, then buys that product.
 * For a paid result it starts a LicenseUpdateThread on a new thread. The thread's outcome comes
 * back as a message to licenseHandler, which toasts success or failure.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.appstore.billing.AppStoreBilling;

import dk.torrodex.android.motiondetectorpro.servicethread.LicenseUpdateThread;

/**
 * Offers the licence products; a paid purchase is sent to the licence server.
 */
public class LicensePurchaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setScreen();
        setContentView(R.layout.license_purchase);
    }

    public void purchase(View view) {
        switch (view.getId()) {
            case R.id.license_purchase_6_months: purchase(6, "license_6_months"); break;
            case R.id.license_purchase_12_months: purchase(12, "license_12_months"); break;
            // Any view other than the 6- and 12-month buttons buys the one-month licence.
            default: purchase(1, "license_1_month"); break;
        }
    }

    private void purchase(int months, String productId) {
        AppStoreBilling purchase = AppStoreBilling.purchase(productId);
        if (purchase.paid) {
            // purchaseTime is turned into a string by concatenating it with the empty string
            // before it is handed to the thread.
            LicenseUpdateThread licenseUpdateThread = new LicenseUpdateThread(this, licenseHandler, months,
                    purchase.orderId, "" + purchase.purchaseTime, purchase.productId);
            new Thread(licenseUpdateThread).start();
        } else {
            showToast(getString(R.string.purchase_not_paid));
        }
    }

    /**
     * The no-argument Handler is created while the activity object is constructed, so it is bound
     * to the main thread's looper and may show toasts. A message without KEY_STATUS reads as false
     * and is shown as a failure.
     */
    public Handler licenseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().getBoolean(LicenseUpdateThread.KEY_STATUS)) {
                showToast(getString(R.string.license_purchase_updated));
            } else {
                showToast(getString(R.string.license_purchase_failed));
            }
        }
    };
}
