package dk.torrodex.android.motiondetectorpro.activity;

// SKELETON: compiles only; to be written
public class DonationPurchaseActivity extends BaseActivity {
}
