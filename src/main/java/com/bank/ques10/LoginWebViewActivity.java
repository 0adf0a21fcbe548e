/*
 * Hosts a web sign-in page in a WebView and turns a completed web login into a Firebase session
 * plus a locally stored profile. Handlers in the inner client react to specific page addresses as
 * pages finish. They reload the portal root, retry the Google account page once with a different
 * user agent, prefill the saved email, and on the completion page read the fjwt cookie and sign in
 * with it as a custom token. After sign-in, single-shot steps run in a fixed order: the
 * user-record device check, the CONF read in getSecretKey, the account request in
 * getAccountDetails, and then MainActivity starts. Fields such as user, ref, tinydb and
 * progressDialog carry state between these asynchronous callbacks.
 */
package com.bank.ques10;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bank.ques10.service.DeleteTokenService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.iamhabib.easy_preference.EasyPreference;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginWebViewActivity extends AppCompatActivity {

    /**
     * Its back/forward state is written into the saved bundle by onSaveInstanceState.
     */
    WebView web;
    /**
     * Start address taken from the "KEY" extra; reloadPage loads it again when the portal root
     * finishes.
     */
    String url;
    FirebaseUser user;
    /**
     * Local key-value store filled during login; several failure paths and logOut clear it
     * completely.
     */
    TinyDB tinydb;
    /**
     * Created only after custom-token sign-in succeeds; the later steps each dismiss it, and
     * onDestroy cancels it if it is still showing.
     */
    SpotsDialog progressDialog;
    /**
     * ref is the database root; mref points at the signed-in user's record under USERS_V2.
     */
    DatabaseReference ref, mref;
    private FirebaseAuth mAuth;
    private Toolbar toolbar;
    /**
     * This device's id, computed during the device check and written to the user record if the
     * user chooses to continue here.
     */
    String deviceId;
    /**
     * Set after the first Google account page retry, so the user-agent swap and reload happen at
     * most once per activity instance.
     */
    Boolean googleLoaded = false;
    Boolean fbLoaded = false;
    /**
     * getVersion, getSecret and getContact hold the CONF values read in getSecretKey; currVersion
     * holds the VERSION stored before that read, or "none".
     */
    String getVersion;
    String getSecret;
    String getContact;
    String currVersion;
    /**
     * The loading animation and its container are shown while a page loads and hidden when
     * progress reaches 100.
     */
    LVCircularZoom lvAnim;
    LinearLayout llLoadingView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        web.saveState(outState);
    }

    /**
     * The WebViewClient is attached before the first loadUrl so that the first page's finish event
     * already goes through ourViewClient's address handlers. The chrome client is attached right
     * after it and drives the loading overlay.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_login);
        tinydb = new TinyDB(getApplicationContext());
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        mAuth = FirebaseAuth.getInstance();
        ref= FirebaseDatabase.getInstance().getReference();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When there are no extras, url and the title stay unset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("KEY");
            setTitle(extras.getString("TITLE"));
        }
        web = findViewById(R.id.webview);
        llLoadingView = findViewById(R.id.llLoadingView);
        lvAnim = findViewById(R.id.lv_anim);
        lvAnim.setViewColor(getResources().getColor(R.color.white));
        web.setWebViewClient(new ourViewClient());
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.loadUrl(url);
        web.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(lvAnim.getVisibility() == View.GONE) {
                    lvAnim.setVisibility(View.VISIBLE);
                    llLoadingView.setVisibility(View.VISIBLE);
                    lvAnim.startAnim();
                }
                if(progress == 100){
                    lvAnim.stopAnim();
                    lvAnim.setVisibility(View.GONE);
                    llLoadingView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Adds no items; returning true still lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Needs a parent activity declared for this activity. CLEAR_TOP brings back an
                // existing parent instance and removes the activities above it.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the custom toast layout with the given text and places it either at the bottom,
     * raised by 100 pixels, or in the center, for the short duration.
     */
    public void makeToast(String string, Boolean isbottom) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        if (isbottom) {
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


    public class ourViewClient extends WebViewClient {

        /**
         * Every navigation stays in this WebView; returning true marks the request as handled, so
         * no other app opens the link.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            v.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        /**
         * The checks below are independent ifs rather than a chain, so a page address that matches
         * several rules triggers each of them in turn.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // An exact match on the portal root, over either scheme, sends the WebView back to the
            // start address.
            if(url.contentEquals("http://www.studyportal.example") || url.contentEquals("https://www.studyportal.example")){
                reloadPage();
            }
            if(url.contains("accounts.google.com") && !googleLoaded){
                // The user-agent change persists in the settings, so later pages also load with
                // it; only this first Google page is reloaded.
                web.getSettings().setUserAgentString("Chrome");
                web.loadUrl(url);
                googleLoaded = true;
            }
            // The app-client login page gets the email saved by a previous successful login, via
            // getAccountDetails, filled in.
            if(url.contentEquals("https://www.studyportal.example/accounts/login/?next=/accounts/login/firebase&client=app")){
                String emailId = EasyPreference.with(LoginWebViewActivity.this).getString("EMAIL_FOR_EDITTEXT","");
                // Escape the value for use inside a single-quoted JavaScript string
                emailId = emailId.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // An empty email is falsy in JavaScript, so the script clears and focuses the
                // login field; otherwise it fills the field and moves focus to the password. The
                // page's own $ helper is used. For example, the saved value a'b is inserted into
                // the script as a\'b.
                final String scriptCode =  "if('"+emailId+"'){\n" +
                        "    $('#id_login').val('"+emailId+"');$('#id_password').focus();\n" +
                        "}else{\n" +
                        "    $('#id_login').val('');$('#id_login').focus()\n" +
                        "}";

                // evaluateJavascript exists from API 19; older versions run the script through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    web.evaluateJavascript(scriptCode, null);
                } else {
                    web.loadUrl("javascript:" + scriptCode);
                }
            }

            if (url.contains("https://www.studyportal.example/accounts/login/firebase/")) {
                // The fjwt cookie set for the completion path is used as the Firebase custom
                // token.
                String fjwt = getCookie("https://www.studyportal.example/accounts/login/firebase/", "fjwt");
                if(fjwt != null) {
                    // A listener registered with an activity is removed when that activity stops,
                    // so the callback runs only while this screen is active.
                    mAuth.signInWithCustomToken(fjwt).addOnCompleteListener(LoginWebViewActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // From here on every branch must dismiss this dialog, because the
                                // following steps finish asynchronously.
                                progressDialog = new SpotsDialog(LoginWebViewActivity.this, R.style.CustomProgressDialog);
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                user = mAuth.getCurrentUser();
                                tinydb.putString("USER_ID",user.getUid());
                                mref = ref.child("USERS_V2").child(user.getUid());
                                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot snapshot) {
                                        // A missing user record, or a record without deviceId,
                                        // skips the device check and goes straight to
                                        // getSecretKey; a coupon code is stored only when present.
                                        if(snapshot.exists()){
                                            if (snapshot.child("coupon_code").exists()) {
                                                tinydb.putString("COUPON_CODE", snapshot.child("coupon_code").getValue().toString());
                                            }if (snapshot.child("deviceId").exists()) {
                                                    String getDeviceId = snapshot.child("deviceId").getValue().toString();
                                                    // getDeviceId needs the phone-state permission; a
                                                    // SecurityException is treated as having no
                                                    // telephony id.
                                                    final TelephonyManager tm = (TelephonyManager) LoginWebViewActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                                                    try {
                                                        deviceId = tm.getDeviceId();
                                                    } catch (SecurityException e) {
                                                        deviceId = null;
                                                    }
                                                    // Without a telephony id the platform's own device id stands in.
                                                    if (deviceId == null) {
                                                        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    }
                                                    // A stored id that differs from this device's id
                                                    // prompts the user. The positive button, labelled
                                                    // "No", logs out. The negative button, labelled
                                                    // "Yes", writes this device's id and continues.
                                                    if(!getDeviceId.equals(deviceId)){
                                                        new MaterialDialog.Builder(LoginWebViewActivity.this)
                                                                .title("Multiple Login found")
                                                                .content("You seem to have Logged in on multiple devices, Would you like to continue here?")
                                                                .contentColor(getResources().getColor(R.color.black))
                                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                        dialog.dismiss();
                                                                        logOut();
                                                                    }
                                                                })
                                                                .positiveText("No")
                                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                        dialog.dismiss();
                                                                        // updateChildren replaces only deviceId and keeps
                                                                        // the record's other fields; getSecretKey starts
                                                                        // without waiting for the write to complete.
                                                                        DatabaseReference saveid = ref.child("USERS_V2").child(user.getUid());
                                                                        Map<String, Object> data = new HashMap<String, Object>();
                                                                        data.put("deviceId", deviceId);
                                                                        saveid.updateChildren(data);
                                                                        getSecretKey();
                                                                    }
                                                                })
                                                                .negativeText("Yes")
                                                                .show();
                                                    }else{
                                                        getSecretKey();
                                                    }

                                                }
                                            else{
                                                getSecretKey();
                                            }
                                        }else{
                                                getSecretKey();
                                            }
                                        }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read undoes the sign-in: it dismisses the
                                        // dialog, signs out of Firebase, clears tinydb and shows
                                        // an error dialog.
                                        progressDialog.dismiss();
                                        FirebaseAuth.getInstance().signOut();
                                        tinydb.clear();
                                        notifailure("Error",databaseError.getMessage());
                                    }
                                });
                            }else{
                                // At this point no progress dialog exists yet; the user sees the
                                // exception message and stays on the web page.
                                Toast.makeText(LoginWebViewActivity.this, "Authentication failed."+task.getException().getMessage().toString(),Toast.LENGTH_LONG).show();

                            }
                        }
                    });
                }else{
                    // Reaching the completion page without an fjwt cookie only logs the fact; no
                    // sign-in is attempted.
                    Log.e("COOKIE","fjwt is null");
                }
            }

            super.onPageFinished(view, url);
        }


    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the CONF node once and stores VERSION, SECRET and CONTACT_NO in tinydb, then continues
     * to getAccountDetails. The VERSION stored before this read is captured first, as currVersion.
     */
    private void getSecretKey(){
        DatabaseReference chkversion = ref.child("CONF");
        chkversion.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()) {
                    // An empty stored VERSION, as on a first login, becomes "none".
                    if(!tinydb.getString("VERSION").isEmpty()) {
                        currVersion = tinydb.getString("VERSION");
                    }
                    else{
                        currVersion = "none";
                    }
                    // Each of the three children must exist, because getValue is converted with
                    // toString directly.
                    getVersion = dataSnapshot.child("VERSION").getValue().toString();
                    getSecret = dataSnapshot.child("SECRET").getValue().toString();
                    getContact = dataSnapshot.child("CONTACT_NO").getValue().toString();
                        tinydb.putString("VERSION", getVersion);
                        tinydb.putString("SECRET", getSecret);
                        tinydb.putString("CONTACT_NO", getContact);
                        // SECRET must be stored before this call, because getAccountDetails reads
                        // it from tinydb to sign its request.
                        getAccountDetails();

                }else{
                    // A missing CONF node only warns; the user stays signed in to Firebase and
                    // tinydb is kept.
                    progressDialog.dismiss();
                    notiwarning("Error", "Could not generate token");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                FirebaseAuth.getInstance().signOut();
                tinydb.clear();
                notifailure("Error",databaseError.getMessage());
            }
        });
    }

    /**
     * Requests the account record at the configured address with the uid appended between slashes.
     * For example, base .../details and uid abc give .../details/abc/. The body parameter "data"
     * carries a token from Utils.createJWT built from the uid, the client id and the stored
     * SECRET.
     */
    private void getAccountDetails(){
        Ion.with(LoginWebViewActivity.this)
                .load(getResources().getString(R.string.api_get_account_details).concat("/").concat(user.getUid()).concat("/"))
                .setBodyParameter("data",
                        Utils.createJWT(user.getUid(), getResources().getString(R.string.client_id), tinydb.getString("SECRET")))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed on both outcomes, since this is the last asynchronous step.
                        progressDialog.dismiss();
                        // A null result means the request or the JSON parsing failed. On success
                        // the five profile fields are stored, and the email is copied into the
                        // preference that the login page prefill reads.
                        if (result != null) {
                            tinydb.putString("FULL_NAME",result.get("name").getAsString());
                            tinydb.putString("MOBILE_NUMBER",result.get("phone").getAsString());
                            tinydb.putString("EMAIL_ID",result.get("email").getAsString());
                            tinydb.putString("PROFILE_PIC_URL",result.get("profile_pic_url").getAsString());
                            tinydb.putString("VALIDITY",result.get("validity").getAsString());
                            EasyPreference.with(LoginWebViewActivity.this)
                                    .addString("EMAIL_FOR_EDITTEXT", tinydb.getString("EMAIL_ID"))
                                    .save();
                            logInTheUser();
                        }else{
                            FirebaseAuth.getInstance().signOut();
                            tinydb.clear();
                            notifailure("Error","Could not get Account Details");
                        }

                    }
                });

    }


    /**
     * Removes the WebView cookies, including the fjwt session, signs out of Firebase, clears
     * tinydb and starts DeleteTokenService. From API 22 removeAllCookies plus flush is used; older
     * versions go through CookieSyncManager.
     */
    private void logOut(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(LoginWebViewActivity.this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        FirebaseAuth.getInstance().signOut();
        tinydb.clear();
        startService(new Intent(LoginWebViewActivity.this, DeleteTokenService.class));
        finish();
        Intent i = new Intent(LoginWebViewActivity.this, LoginOption.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so LoginOption
        // becomes the only screen and back cannot return here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    private void reloadPage(){
        // Loads the start address from the intent again, not the page currently shown.
        web.loadUrl(url);
    }
    /**
     * notisucess, notifailure and notiwarning differ only in the SweetAlertDialog type they show.
     */
    public void notisucess(String header,String message){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(header)
                .setContentText(message)
                .show();
    }
    public void notifailure(String header,String message){
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(header)
                .setContentText(message)
                .show();
    }
    public void notiwarning(String header,String message){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(header)
                .setContentText(message)
                .show();
    }
    /**
     * Splits the cookie header for the site on ";" and returns the text after the first "=" in the
     * first piece containing the name. For example, "a=1; fjwt=xyz" with name fjwt yields "xyz".
     * The match is by substring, and the first hit wins.
     */
    public String getCookie(String siteName,String CookieName){
        String CookieValue = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        // No cookies stored for this site
        if (cookies == null) {
            return null;
        }
        String[] temp=cookies.split(";");
        for (String ar1 : temp ){
            if(ar1.contains(CookieName)){
                String[] temp1=ar1.split("=");
                CookieValue = temp1[1];
                break;
            }
        }
        return CookieValue;
    }
    /**
     * Closes this screen and opens MainActivity with a slide transition; the transition call must
     * follow startActivity to apply to it.
     */
    private void logInTheUser(){
        finish();
        startActivity(new Intent(LoginWebViewActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    /**
     * Back steps through the WebView's page history first and only leaves the screen when there is
     * none.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        //Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing, such as one whose callback never arrived, so its window
        // does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }
}
