package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.iamhabib.easy_preference.EasyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in through the portal's pages, with its error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * finishLogin sets the cookie for this URL and reports this URL as finished; the tests use
     * that as the end of the portal's login pages.
     */
    static final String FIREBASE_PAGE = "https://www.studyportal.example/accounts/login/firebase/";
    Application app;
    TinyDB tinydb;

    @Before
    public void setUp() {
        TestHost.startServers();
        app = RuntimeEnvironment.getApplication();
        tinydb = new TinyDB(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The cookie is set before onPageFinished is called, so it is in place when the client's
     * handler runs.
     */
    private LoginWebViewActivity finishLogin(String cookie, String deviceId) {
        // A null id leaves telephony with no device id; withoutATelephonyIdThePlatformIdStandsIn
        // relies on that case.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        Intent intent = new Intent(app, LoginWebViewActivity.class).putExtra("KEY", LoginOption.LOGIN_URL);
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
        CookieManager.getInstance().setCookie(FIREBASE_PAGE, "fjwt=" + cookie);
        WebView web = login.findViewById(R.id.webview);
        // The client is called directly and no page is loaded, so only the client's own handling
        // runs.
        shadowOf(web).getWebViewClient().onPageFinished(web, FIREBASE_PAGE);
        return login;
    }

    @Test
    public void signInStoresTheAccountAndOpensHome() {
        LoginWebViewActivity login = finishLogin(TestHost.customToken("user1"), "device-1");
        // Waiting until MainActivity is the next started activity gives the asynchronous token,
        // sign-in and account steps time to finish before the stored values are read.
        TestHost.waitUntil(() -> MainActivity.class.getName().equals(LaunchTest.next(login)));
        // These expected values equal the ones TestHost.signIn stores for user1, so other tests
        // start from the state this sign-in leaves.
        assertEquals("user1", tinydb.getString("USER_ID"));
        assertEquals("USER1CODE", tinydb.getString("COUPON_CODE"));
        assertEquals("portal-test-secret", tinydb.getString("SECRET"));
        assertEquals("9876543210", tinydb.getString("CONTACT_NO"));
        assertEquals("asha rao", tinydb.getString("FULL_NAME"));
        assertEquals("9000000001", tinydb.getString("MOBILE_NUMBER"));
        // Validity is kept as a decimal string of epoch milliseconds.
        assertEquals("4102444800000", tinydb.getString("VALIDITY"));
        // The email is kept in EasyPreference, apart from TinyDB;
        // loginPagePrefillsTheRememberedEmail reads it back.
        assertEquals("asha@example.com", EasyPreference.with(app).getString("EMAIL_FOR_EDITTEXT", ""));
    }

    @Test
    public void loginPagePrefillsTheRememberedEmail() {
        // The apostrophe tests escaping, because the email is placed inside a single-quoted
        // JavaScript string.
        EasyPreference.with(app).addString("EMAIL_FOR_EDITTEXT", "o'neil@example.com").save();
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class,
                new Intent(app, LoginWebViewActivity.class).putExtra("KEY", LoginOption.LOGIN_URL)).setup().get();
        WebView web = login.findViewById(R.id.webview);
        // Creating the screen loads the URL given in the KEY extra.
        assertEquals(LoginOption.LOGIN_URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, LoginOption.LOGIN_URL);
        // The script fills #id_login through jQuery, and the apostrophe must arrive escaped as a
        // backslash and a quote.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("$('#id_login').val('o\\'neil@example.com')"));
    }

    @Test
    public void anotherDeviceAsksAndContinuingHereSavesThisDevice() {
        // device-2 differs from the device-1 that the database holds for user1
        // (anotherDeviceAndNoLogsOut reads it), which brings up the dialog.
        LoginWebViewActivity login = finishLogin(TestHost.customToken("user1"), "device-2");
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Multiple Login found", dialog.getTitleView().getText().toString());
        // The negative button continues on this device: it stores device-2 as user1's device and
        // goes on to MainActivity.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        TestHost.waitUntil(() -> MainActivity.class.getName().equals(LaunchTest.next(login)));
        assertEquals("device-2", TestHost.valueAt("USERS_V2/user1/deviceId"));
    }

    @Test
    public void withoutATelephonyIdThePlatformIdStandsIn() {
        // A distinct ANDROID_ID lets the stored value be traced to the platform id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
        // With no telephony id, the id written to the database must come from ANDROID_ID.
        LoginWebViewActivity login = finishLogin(TestHost.customToken("user1"), null);
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        TestHost.waitUntil(() -> MainActivity.class.getName().equals(LaunchTest.next(login)));
        assertEquals("tablet-1", TestHost.valueAt("USERS_V2/user1/deviceId"));
    }

    @Test
    public void anotherDeviceAndNoLogsOut() {
        LoginWebViewActivity login = finishLogin(TestHost.customToken("user1"), "device-2");
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button logs out: it starts LoginOption, signs out of Firebase and empties
        // USER_ID.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginOption.class.getName(), next.getComponent().getClassName());
        // The flags are compared as a whole, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", tinydb.getString("USER_ID"));
        // device-1 staying in place shows that choosing to log out writes no device id.
        assertEquals("device-1", TestHost.valueAt("USERS_V2/user1/deviceId"));
    }

    @Test
    public void missingConfCannotMakeAToken() {
        FirebaseDatabase.getInstance().getReference().child("CONF").setValue(null);
        finishLogin(TestHost.customToken("user2"), "device-1");
        TestHost.waitForAlert("Error: Could not generate token");
    }

    @Test
    public void accountApiFailureSignsOut() {
        // Here the token is well formed but the account request fails for uid nobody; the app then
        // signs out, empties SECRET and starts no screen.
        LoginWebViewActivity login = finishLogin(TestHost.customToken("nobody"), "device-1");
        TestHost.waitForAlert("Error: Could not get Account Details");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", tinydb.getString("SECRET"));
        assertNull(LaunchTest.next(login));
    }

    @Test
    public void malformedTokenFailsAuthentication() {
        // A string that is not a JWT makes the Firebase custom-token sign-in fail.
        finishLogin("not-a-token", "device-1");
        // The failure arrives asynchronously, so the test waits for any toast before reading it.
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
