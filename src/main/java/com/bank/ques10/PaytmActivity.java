/*
 * Charges the amount MyAccount sends and, on success, extends the stored VALIDITY and writes the
 * applied coupon back to the database. onCreate reads the extras, shows the amount and days,
 * builds an order id and calls PaymentGateway.pay. Its callback calls either onPaid or
 * notifailure. Only onPaid writes anything, so a failed payment leaves TinyDB and the coupon as
 * they were.
 */
package com.bank.ques10;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import payment.PaymentGateway;

/**
 * Pays for the plan MyAccount chose. AMOUNT is charged; on payment DAYS are added to VALIDITY
 * and, when a promo code was applied (COUPON_KEY), the coupon's new COUPON_USED_COUNTER and
 * COUPON_USER_ID are written back to COUPONS. Unpaid, nothing changes.
 */
public class PaytmActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    DatabaseReference ref;
    /**
     * All of these come from extras; coupon_key is null when no promo code was applied, which
     * tells onPaid to skip the coupon write.
     */
    String amount, days, coupon_key, coupon_used_counter;
    ArrayList<String> coupon_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        tinydb = new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getString("AMOUNT");
            days = extras.getString("DAYS");
            coupon_key = extras.getString("COUPON_KEY");
            coupon_used_counter = extras.getString("COUPON_USED_COUNTER");
            // Read as a Serializable and cast; the test shows that this list already includes the
            // paying user once a code is applied.
            coupon_user_id = (ArrayList<String>) extras.getSerializable("COUPON_USER_ID");
        }
        ((TextView) findViewById(R.id.tvAmount)).setText("₹ " + amount + " for " + days + " days");

        // The order id is the stored USER_ID, an underscore and the current epoch milliseconds,
        // e.g. "user1_1500000000000", so repeat orders by one user differ by time.
        String orderId = tinydb.getString("USER_ID") + "_" + Utils.getCurrentTimeInLong();
        PaymentGateway.pay(orderId, amount, new PaymentGateway.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                if (paid) {
                    onPaid();
                } else {
                    notifailure("Payment Failed", message);
                }
            }
        });
    }

    private void onPaid() {
        // The coupon's new counter and user list are written only after payment succeeds; a failed
        // payment never reaches this point, so the stored counter stays as it was.
        if (coupon_key != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("used_counter", coupon_used_counter);
            data.put("user_id", coupon_user_id);
            ref.child("COUPONS").child(coupon_key).updateChildren(data);
        }
        // Days are added from now, or from the end of a validity that has not run out yet.
        long from = Utils.getCurrentTimeInLong();
        // An unset VALIDITY reads as "" from TinyDB, so the parse is skipped and the days count
        // from now.
        if (!tinydb.getString("VALIDITY").isEmpty()) {
            from = Math.max(from, Long.parseLong(tinydb.getString("VALIDITY")));
        }
        // Example: with VALIDITY ten days ahead and DAYS "90", the result is that validity plus 90
        // days; if the validity has already passed, it is replaced by now, giving now plus 90
        // days.
        long validity = from + TimeUnit.DAYS.toMillis(Long.parseLong(days));
        tinydb.putString("VALIDITY", String.valueOf(validity));
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText("Valid till " + Utils.convertMilisecondTimeToDate(validity))
                .show();
    }

    /**
     * Shows the gateway's failure message in an error dialog and changes nothing else.
     */
    public void notifailure(String title, String mssg) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(mssg)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
