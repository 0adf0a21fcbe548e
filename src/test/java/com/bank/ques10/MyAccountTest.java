/*
 * Robolectric tests for MyAccount and the PaytmActivity it starts. open signs in one of two test
 * users with a given phone, email and validity, builds the screen and idles; after that, tinydb
 * refers to that user's store. The tests cover the profile and plan display, the edit dialogs and
 * their refusals, the upgrade checks, promo code validation, both payment outcomes and their
 * effect on VALIDITY and the coupon, the outward links and log out. Where the screen waits on a
 * server, the test waits on TestHost for the resulting alert or view state.
 */
package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bank.ques10.service.DeleteTokenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import payment.PaymentGateway;

/** Account view, edits, upgrade and payment, links and log out. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * One day in milliseconds, used to set validities relative to now.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Database key of the coupon entered as "save18"; the payment tests read its used_counter
     * under COUPONS.
     */
    static final String SAVE18 = "-NaQ1vXk3Lb7Rt2Yw9Ea";
    /**
     * Set by open, so it refers to the store of the most recently signed-in user.
     */
    TinyDB tinydb;

    @Before
    public void setUp() {
        TestHost.startServers();
    }

    private MyAccount open(String uid, String phone, String email, long validity) {
        // "user1" gets one stored full name and any other uid gets another; phone and email may be
        // empty to model an incomplete profile.
        tinydb = TestHost.signIn(uid, uid.equals("user1") ? "asha rao" : "ravi", phone, email, validity);
        MyAccount screen = Robolectric.buildActivity(MyAccount.class).setup().get();
        TestHost.idle();
        return screen;
    }

    private MyAccount premium() {
        // The extra hour keeps the whole-day count at 10 while the test runs; with exactly 10
        // days, the time left would already be just under that.
        return open("user1", "9000000001", "asha@example.com", System.currentTimeMillis() + 10 * DAY + 3600000);
    }

    @Test
    public void premiumAccountShowsProfileValidityAndDaysRemaining() {
        MyAccount screen = premium();
        // The stored lower-case name is shown with its first letter capitalised.
        assertEquals("Asha rao", screen.tvfName.getText().toString());
        assertEquals("9000000001", screen.tvMobileNo.getText().toString());
        assertEquals("asha@example.com", screen.tvemail.getText().toString());
        assertEquals("9876543210", screen.tvNo.getText().toString());
        assertEquals("Premium", screen.tvPlan.getText().toString());
        assertEquals("valid till " + Utils.convertMilisecondTimeToDate(Long.parseLong(tinydb.getString("VALIDITY"))),
                screen.tvValidTill.getText().toString());
        // Ten days and an hour left shows as whole days, and at this length the text is not
        // darkRed.
        assertEquals("(10 days remaining)", screen.tvDaysRemaining.getText().toString());
        assertNotEquals(screen.getResources().getColor(R.color.darkRed), screen.tvDaysRemaining.getCurrentTextColor());
        // The info button that explains upgrading is hidden on a premium plan.
        assertEquals(View.GONE, screen.findViewById(R.id.ibInfo).getVisibility());
        assertEquals("Extend Validity", screen.buyCedits.getText().toString().trim());
        // The share text carries the user's referral code in upper case.
        assertTrue(screen.tvShare.getText().toString().contains("USER1CODE"));
    }

    @Test
    public void planFollowsTheValidity() {
        // A validity one day in the past makes the plan Free, hides the validity line, shows the
        // info button and labels the purchase button Upgrade Account.
        MyAccount expired = open("user2", "", "", System.currentTimeMillis() - DAY);
        assertEquals("Free", expired.tvPlan.getText().toString());
        assertEquals(View.GONE, expired.tvValidTill.getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.ibInfo).getVisibility());
        assertEquals("Upgrade Account", expired.buyCedits.getText().toString().trim());

        // Three days and an hour gives "(3 days remaining)" in darkRed, unlike the ten-day case.
        MyAccount fewDays = open("user1", "9000000001", "asha@example.com", System.currentTimeMillis() + 3 * DAY + 3600000);
        assertEquals("(3 days remaining)", fewDays.tvDaysRemaining.getText().toString());
        assertEquals(fewDays.getResources().getColor(R.color.darkRed), fewDays.tvDaysRemaining.getCurrentTextColor());

        // Less than a day left switches to an hours:minutes:seconds countdown; the pattern allows
        // 01 or 02 hours because time passes between setup and the check.
        MyAccount hours = open("user1", "9000000001", "asha@example.com", System.currentTimeMillis() + 7200000);
        assertTrue(hours.tvDaysRemaining.getText().toString().matches("Time Remaining - 0[12]:[0-5][0-9]:[0-5][0-9]"));
    }

    /**
     * Opens the edit dialog behind the given button, types the input, presses the positive action,
     * and returns the dialog.
     */
    private static MaterialDialog edit(MyAccount screen, int button, String input) {
        screen.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void editsGoToThePortalAndShow() {
        MyAccount screen = premium();
        // Each edit waits for the success alert before checking both the view and the TinyDB key
        // it updates.
        edit(screen, R.id.ibFullName, "asha r");
        TestHost.waitForAlert("Success: Successfully Updated!");
        assertEquals("asha r", screen.tvfName.getText().toString());
        assertEquals("asha r", tinydb.getString("FULL_NAME"));
        edit(screen, R.id.ibMobileNo, "9000000009");
        TestHost.waitForAlert("Success: Successfully Updated!");
        assertEquals("9000000009", tinydb.getString("MOBILE_NUMBER"));
        edit(screen, R.id.ibEmailId, "asha.rao@example.com");
        TestHost.waitForAlert("Success: Successfully Updated!");
        assertEquals("asha.rao@example.com", screen.tvemail.getText().toString());
    }

    @Test
    public void editsRefuseEmptyInputNoNetworkAndPortalErrors() {
        MyAccount screen = open("user2", "", "", System.currentTimeMillis() - DAY);
        // Empty input is refused with a toast.
        MaterialDialog dialog = edit(screen, R.id.ibFullName, "");
        assertEquals("Cannot be Empty", TestHost.toast());

        // The portal rejects an email already held by the other test user, and the stored EMAIL_ID
        // stays empty.
        edit(screen, R.id.ibEmailId, "asha@example.com");
        TestHost.waitForAlert("Error: Email already in use");
        assertEquals("", tinydb.getString("EMAIL_ID"));

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping an edit button shows the network alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.ibMobileNo).performClick();
        assertEquals("Network Error: Make sure you are connected to the Internet", TestHost.alert());
    }

    @Test
    public void upgradeNeedsEmailAndMobile() {
        MyAccount screen = open("user2", "", "", System.currentTimeMillis() - DAY);
        // Email is checked first: with neither email nor mobile set, the toast asks for the email.
        screen.buyCedits.performClick();
        assertEquals("Update Email Id", TestHost.toast());
        screen = open("user2", "", "ravi@example.com", System.currentTimeMillis() - DAY);
        screen.buyCedits.performClick();
        assertEquals("Update Mobile Number", TestHost.toast());
        // With an email but no mobile, the toast asks for the mobile number and the plan dialog
        // stays closed.
        assertFalse(screen.dialog.isShowing());
    }

    private MyAccount upgradeDialog() {
        MyAccount screen = premium();
        screen.buyCedits.performClick();
        // Waits until the dialog is up and plan 4's label starts with "Rs", so its prices are
        // filled in before any plan is picked.
        TestHost.waitUntil(() -> screen.dialog.isShowing() && screen.rbPlan4.getText().toString().startsWith("Rs"));
        return screen;
    }

    private static void promo(MyAccount screen, String code) {
        screen.etPromo.setText(code);
        screen.bPromo.performClick();
        // The promo progress bar is gone once a check finishes, whatever the result.
        TestHost.waitUntil(() -> screen.pbPromo.getVisibility() == View.GONE);
    }

    @Test
    public void promoCodesAreChecked() {
        MyAccount screen = upgradeDialog();
        // Paying before choosing a plan only shows a toast.
        screen.makePayment.performClick();
        assertEquals("Please select a plan", TestHost.toast());
        screen.rbPlan2.setChecked(true);
        assertEquals("₹ 199", screen.tvTotal.getText().toString());
        promo(screen, "");
        assertEquals("Promo Code cannot be empty", TestHost.toast());
        // The user's own referral code is refused, even when typed in lower case.
        promo(screen, "user1code");
        assertEquals("Error: Cannot apply this code", TestHost.alert());
        // Next come an unknown code, a code whose uses have run out, and a code past its validity
        // date, each with its own alert.
        promo(screen, "NOPE");
        assertEquals("Error!: Promo Code Invalid", TestHost.alert());
        promo(screen, "usedup");
        assertEquals("Error!: Promo Code Expired", TestHost.alert());
        promo(screen, "OLDCODE");
        assertEquals("Error!: Promo validity Expired", TestHost.alert());
        // A valid code, typed in lower case, is accepted and gives 18 % off.
        promo(screen, "save18");
        assertEquals("18 % OFF", screen.tvPromo.getText().toString());
        // 18% off 199 is 163.18, rounded up.
        assertEquals(" ₹ 164", screen.tvDiscountTotal.getText().toString());
    }

    private Intent payWithSave18() {
        MyAccount screen = upgradeDialog();
        // Plan 2 is 199 for 90 days; with save18 applied, the charged amount becomes 164.
        assertEquals("Rs 199 for 90 days", screen.rbPlan2.getText().toString());
        screen.rbPlan2.setChecked(true);
        promo(screen, "save18");
        screen.makePayment.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void paymentIsUnpaidAndChangesNothing() {
        Intent pay = payWithSave18();
        assertEquals(PaytmActivity.class.getName(), pay.getComponent().getClassName());
        // The rounded discounted total is passed as AMOUNT, and the plan's days as DAYS.
        assertEquals("164", pay.getStringExtra("AMOUNT"));
        assertEquals("90", pay.getStringExtra("DAYS"));
        assertEquals(SAVE18, pay.getStringExtra("COUPON_KEY"));
        // The counter passed is one more than the stored 3 checked below, and the user list
        // already holds this user; neither is written to the database yet.
        assertEquals("4", pay.getStringExtra("COUPON_USED_COUNTER"));
        assertTrue(pay.getStringArrayListExtra("COUPON_USER_ID").contains("user1"));
        String validity = tinydb.getString("VALIDITY");
        // The gateway has not been set to paid, so the screen ends with a Payment Failed alert.
        Robolectric.buildActivity(PaytmActivity.class, pay).setup();
        TestHost.waitUntil(() -> TestHost.alert().startsWith("Payment Failed: "));
        // An unpaid order leaves both VALIDITY and the coupon's counter unchanged.
        assertEquals(validity, tinydb.getString("VALIDITY"));
        assertEquals("3", TestHost.valueAt("COUPONS/" + SAVE18 + "/used_counter"));
    }

    @Test
    public void paidOrderAddsTheDaysAndUsesTheCoupon() {
        Intent pay = payWithSave18();
        long validity = Long.parseLong(tinydb.getString("VALIDITY"));
        // Has to be set before the activity is built, because PaytmActivity calls pay from
        // onCreate.
        PaymentGateway.setPaid(true);
        Robolectric.buildActivity(PaytmActivity.class, pay).setup();
        TestHost.waitUntil(() -> TestHost.alert().startsWith("Success: "));
        // The premium validity still lies ten days ahead, so the 90 days are added to it rather
        // than to now, and the counter becomes the passed 4.
        assertEquals(validity + 90 * DAY, Long.parseLong(tinydb.getString("VALIDITY")));
        assertEquals("4", TestHost.valueAt("COUPONS/" + SAVE18 + "/used_counter"));
    }

    /**
     * Returns the intent the click started, unwrapping a chooser to the intent inside it.
     */
    private static Intent opened(MyAccount screen, int id) {
        screen.findViewById(id).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void linksAndInfoOpenTheirTargets() {
        MyAccount screen = premium();
        // Each link or button is checked against its web target, its email recipient, or the
        // messaging link that ends in the contact number.
        assertEquals("http://www.studyapp.example/info/policy", opened(screen, R.id.tvTerms).getDataString());
        assertEquals("http://www.studyapp.example/info/refund", opened(screen, R.id.tvRefund).getDataString());
        assertEquals("http://www.studyapp.example/info/about", opened(screen, R.id.tvAboutUs).getDataString());
        assertEquals("team@studyapp.example", opened(screen, R.id.ibmail_q10).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://www.facebook.com/studyappteam", opened(screen, R.id.ibfb_q10).getDataString());
        assertEquals("http://www.studyapp.example", opened(screen, R.id.ibwebsite_q10).getDataString());
        assertEquals("developer@mail.example", opened(screen, R.id.ibmail).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://www.facebook.com/example.developer", opened(screen, R.id.ibfb).getDataString());
        assertEquals("http://www.developer.example", opened(screen, R.id.ibwebsite).getDataString());
        assertTrue(opened(screen, R.id.ibWhatsapp).getDataString().endsWith("phone=+91 9876543210"));
        assertTrue(opened(screen, R.id.tvNo).getDataString().endsWith("phone=+91 9876543210"));

        // The info button shows the Why Upgrade? alert.
        screen.findViewById(R.id.ibInfo).performClick();
        assertTrue(TestHost.alert().startsWith("Why Upgrade?: "));

        // Share opens an explanation dialog, and its positive button starts a chooser whose text
        // begins with the referral code.
        screen.findViewById(R.id.llshare).performClick();
        MaterialDialog share = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("How this works", share.getTitleView().getText().toString());
        share.getActionButton(DialogAction.POSITIVE).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Use code 'USER1CODE' at checkout"));
    }

    @Test
    public void logOutClearsEverythingAndStartsOver() {
        MyAccount screen = premium();
        // The token is read before log out, so the test can show that the service replaces it.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Log out signs out of Firebase, clears TinyDB, finishes the screen and restarts
        // LoginOption in a new task.
        screen.findViewById(R.id.blogOut).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", tinydb.getString("USER_ID"));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginOption.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, which clears the old task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so the test runs it by hand to check that
        // the token changes.
        Robolectric.buildIntentService(DeleteTokenService.class, service).create().handleIntent();
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
