package com.bank.ques10;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import payment.PaymentGateway;
import portal.PortalServer;

/**
 * What the tests share: the stand-ins started from their data, a signed-in user, waiting on the
 * main looper, and reading what a screen shows in dialogs and toasts.
 */
final class TestHost {

    static final String SECRET = "portal-test-secret";

    static void startServers() {
        PortalServer.start();
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        PaymentGateway.setPaid(false);
    }

    /** The portal's custom token for uid, as the fjwt cookie carries it. */
    static String customToken(String uid) {
        return JWT.create().withClaim("uid", uid).sign(Algorithm.HMAC256("portal-signing-key"));
    }

    /** The state sign-in leaves: a Firebase user and what TinyDB keeps of the account. */
    static TinyDB signIn(String uid, String name, String phone, String email, long validity) {
        FirebaseAuth.getInstance().signInWithCustomToken(customToken(uid));
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        tinydb.putString("USER_ID", uid);
        tinydb.putString("SECRET", SECRET);
        tinydb.putString("CONTACT_NO", "9876543210");
        tinydb.putString("COUPON_CODE", uid.toUpperCase() + "CODE");
        tinydb.putString("FULL_NAME", name);
        tinydb.putString("MOBILE_NUMBER", phone);
        tinydb.putString("EMAIL_ID", email);
        tinydb.putString("PROFILE_PIC_URL", "");
        tinydb.putString("VALIDITY", String.valueOf(validity));
        idle();
        return tinydb;
    }

    /** The value the database stand-in holds at path, read as the app reads it. */
    static Object valueAt(String path) {
        final Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> (Boolean) value[1]);
        return value[0];
    }

    /** Runs what the main looper has due, a bounded number of tasks, as endless loading animations never let it rest. */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** "title: content" of the latest SweetAlert dialog, or "" when none is showing. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof cn.pedant.SweetAlert.SweetAlertDialog && d.isShowing()) {
            cn.pedant.SweetAlert.SweetAlertDialog a = (cn.pedant.SweetAlert.SweetAlertDialog) d;
            return a.getTitleText() + ": " + a.getContentText();
        }
        return "";
    }

    static void waitForAlert(String expected) {
        waitUntil(() -> alert().equals(expected));
    }

    /** The text of the latest toast, made with the app's toast layout or plainly. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        if (ShadowToast.getLatestToast().getView() != null) {
            return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewtoast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
