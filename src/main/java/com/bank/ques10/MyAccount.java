/*
 * Shows the signed-in user's account screen. Profile fields come from the TinyDB store, and the
 * plan status is worked out from the stored VALIDITY time. Buttons let the user edit name, mobile
 * and email through a remote update API. Upgrading loads PRICING from Firebase, rebuilds a dialog
 * offering four plans, can check a promo code against COUPONS, and then passes the chosen amount,
 * days and coupon data to PaytmActivity. The fields cost, days, total, disountTotal, GET_DAYS,
 * GET_COST and the coupon_* values carry state between these callbacks, so a plan must be picked
 * before payment is allowed.
 */
package com.bank.ques10;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bank.ques10.service.DeleteTokenService;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.iamhabib.easy_preference.EasyPreference;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ru.katso.livebutton.LiveButton;

/**
 * Implements View.OnClickListener so that one onClick switch, keyed by view id, handles the
 * profile edit buttons, contact links, upgrade button and logout registered in updateView.
 */
public class MyAccount extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    TextView tvNo, tvemail, tvfName, tvMobileNo, tvShare,
            tvValidTill, tvDaysRemaining, tvTotal, tvDiscountTotal, tvPromo;
    ShimmerTextView tvPlan;
    ImageView ivProfile;
    ImageButton mailq10, fbq10, websiteq10, whatsapp;
    Shimmer shimmer;
    EditText etPromo;
    Button bPromo;
    /**
     * GET_DAYS and GET_COST hold the days and cost strings of the plan picked in the upgrade
     * dialog, and GET_COST is parsed into total. getName, getEmailId and getMobileNumber mirror
     * the stored profile values and are "" when nothing is stored.
     */
    String getName, getEmailId, getUid, GET_DAYS, GET_COST, getMobileNumber;
    FirebaseAuth authData;
    DatabaseReference ref;
    LinearLayout llPromo, llPayment;
    ProgressBar progressBar, pbPromo;
    MaterialDialog dialog;
    Button makePayment;
    TinyDB tinydb;
    RadioGroup plan;
    RadioButton rbPlan1, rbPlan2, rbPlan3, rbPlan4;
    ArrayList<String> preference_null = new ArrayList<>();
    ArrayList<String> purchaseName_null = new ArrayList<>();
    LiveButton buyCedits;
    /**
     * Parallel lists read from PRICING/cost and PRICING/days, where index i of each list describes
     * plan i+1. The dialog reads indexes 0 to 3, so both lists need at least four entries once
     * loaded.
     */
    ArrayList<String> cost = new ArrayList<>();
    ArrayList<String> days = new ArrayList<>();
    /**
     * total is the undiscounted price of the chosen plan and stays 0 until a plan is picked, which
     * is how the payment button detects that no plan is selected. disountTotal is the price after
     * a coupon, and a nonzero value makes ContinueToPayment send the coupon data.
     */
    int total = 0, disountTotal = 0;
    ProgressDialog progressDialog;
    /**
     * The countdown is created only in the last day of validity. It is kept in a field so that a
     * repeated updateView, or onDestroy, can cancel the running one.
     */
    CountDownTimer timer;
    /**
     * phone_no receives CONTACT_NO just before a chat link is built from it.
     */
    String EMAIL = "none", MOBILE_NO = "none", phone_no = "";
    /**
     * These are copied from the matched COUPONS record in chkPromoCode. coupon_used_counter and
     * coupon_user_id are advanced in memory to their after-use values and passed to the payment
     * screen; they are not written to the database here.
     */
    private String coupon_key, coupon_code, coupon_value, coupon_validity, coupon_quantity, coupon_used_counter;
    private ArrayList<String> coupon_user_id = new ArrayList<>();
    /**
     * The literal string "null" marks a coupon with no creator_id. This value is sent to the
     * payment screen whether or not a coupon was applied.
     */
    private String coupon_creator_user_id = "null";

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // The store and the Firebase handles must exist before updateView runs, because it reads
        // tinydb straight away.
        tinydb = new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();
        authData = FirebaseAuth.getInstance();
        // The user id is used in the account update URL and in the tokens sent by updateName,
        // updateEmail and updatePhone.
        getUid = tinydb.getString("USER_ID");
        updateView();
        // Built here while the price lists are still empty so that the dialog's views exist. The
        // upgrade button rebuilds it once PRICING has loaded.
        initilaizeDialog();
      findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openBrowser("http://www.studyapp.example/info/policy");
        }
      });
      findViewById(R.id.tvRefund).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openBrowser("http://www.studyapp.example/info/refund");
        }
      });
      findViewById(R.id.tvAboutUs).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openBrowser("http://www.studyapp.example/info/about");
        }
      });
      findViewById(R.id.ibInfo).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          new SweetAlertDialog(MyAccount.this, SweetAlertDialog.NORMAL_TYPE)
              .setTitleText("Why Upgrade?")
              .setContentText("Upgrading to premium account will give you unlimited access to all Subjects!")
              .setConfirmText("close")
              .show();
        }
      });

      findViewById(R.id.llshare).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Explains the referral offer, then on the positive button shares the user's own
          // COUPON_CODE as plain text through a chooser.
          new MaterialDialog.Builder(MyAccount.this)
              .title("How this works")
              .content("Every time your friends apply your code during purchase, they get a 18% OFF " +
                  "and you get a 7 day FREE validity")
              .contentColor(getResources().getColor(R.color.black))
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  // The code shared here is the same one the promo handlers reject, so a user
                  // cannot apply their own referral code.
                  String shareBody = "Use code '" + tinydb.getString("COUPON_CODE") + "' at checkout to get 18% OFF. " +
                      "App link - https://play.google.com/store/apps/details?id=com.bank.ques10";
                  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Promo code");
                  sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                  startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
              })
              .positiveText("Share Code").show();
        }
      });

      // Shows the same account icon while loading, for an empty URL and on failure. It caches in
      // memory and on disk, honours EXIF orientation, and draws the image as a circle with an
      // accent-coloured stroke of width 3.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.ic_account_circle_white_48dp_1)
          .showImageForEmptyUri(R.drawable.ic_account_circle_white_48dp_1)
          .showImageOnFail(R.drawable.ic_account_circle_white_48dp_1)
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.accentColor_dark), 3))
          .considerExifParams(true)
          .build();
      // progressBar is assigned in updateView, which runs earlier in onCreate, so these listener
      // callbacks can use it.
      ImageLoader.getInstance().displayImage(tinydb.getString("PROFILE_PIC_URL"), ivProfile, options,
          new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
              progressBar.setProgress(0);
              progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              progressBar.setVisibility(View.GONE);
            }
          }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
              // Turns loaded bytes into a percentage; for example, 300 of 1200 gives round(25.0) =
              // 25.
              progressBar.setProgress(Math.round(100.0f * current / total));
            }
          });
    }


    /**
     * Builds the upgrade dialog and binds all of its views into fields. Each call replaces the
     * dialog and those fields, so the listeners registered here always act on the newest instance.
     * The plan listener reads the cost and days fields at selection time rather than when it is
     * registered.
     */
    private void initilaizeDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title("Upgrade Validity")
                .customView(R.layout.dialog_upgrade_validity, true)
                .build();
        plan = dialog.getCustomView().findViewById(R.id.plan);
        rbPlan1 = dialog.getCustomView().findViewById(R.id.rbPlan1);
        rbPlan2 = dialog.getCustomView().findViewById(R.id.rbPlan2);
        rbPlan3 = dialog.getCustomView().findViewById(R.id.rbPlan3);
        rbPlan4 = dialog.getCustomView().findViewById(R.id.rbPlan4);

        // cost is empty on the first call from onCreate, so the labels are filled only after
        // pricing has been fetched. Filling them needs four entries in both lists.
        if (!cost.isEmpty()) {
            rbPlan1.setText("Rs " + cost.get(0) + " for " + days.get(0) + " days");
            rbPlan2.setText("Rs " + cost.get(1) + " for " + days.get(1) + " days");
            rbPlan3.setText("Rs " + cost.get(2) + " for " + days.get(2) + " days");
            rbPlan4.setText("Rs " + cost.get(3) + " for " + days.get(3) + " days");
        }
        // Choosing a plan copies its days and cost and resets total to the undiscounted price. If
        // a coupon check has already hidden bPromo, the check runs again so the discount is
        // recomputed for the new price.
        plan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.rbPlan1) {
                    GET_DAYS = days.get(0);
                    GET_COST = cost.get(0);
                } else if (checkedId == R.id.rbPlan2) {
                    GET_DAYS = days.get(1);
                    GET_COST = cost.get(1);
                } else if (checkedId == R.id.rbPlan3) {
                    GET_DAYS = days.get(2);
                    GET_COST = cost.get(2);
                } else if (checkedId == R.id.rbPlan4) {
                    GET_DAYS = days.get(3);
                    GET_COST = cost.get(3);
                }
                // GET_COST must be a whole-number string; for example, "499" makes total 499 and
                // the label shows the rupee sign followed by 499.
                total = Integer.parseInt(GET_COST);
                tvTotal.setText("₹ " + String.valueOf(total));
                // bPromo is GONE while a coupon lookup is in progress and after a valid coupon has
                // been applied. It becomes visible again on any failure.
                if (bPromo.getVisibility() == View.GONE) {
                    chkPromoCode();
                }
            }

        });
        // These lookups happen after the plan listener is registered but before the dialog can be
        // shown, so any selection already finds tvTotal, bPromo and the other promo views bound.
        llPromo = dialog.getCustomView().findViewById(R.id.llPromo);
        etPromo = dialog.getCustomView().findViewById(R.id.etPromo);
        tvPromo = dialog.getCustomView().findViewById(R.id.tvPromo);
        bPromo = dialog.getCustomView().findViewById(R.id.bPromo);
        pbPromo = dialog.getCustomView().findViewById(R.id.pbPromo);
        tvTotal = dialog.getCustomView().findViewById(R.id.tvTotal);
        tvDiscountTotal = dialog.getCustomView().findViewById(R.id.tvDiscountTotal);
        makePayment = dialog.getCustomView().findViewById(R.id.bMakePayment);
        llPayment = dialog.getCustomView().findViewById(R.id.llpayment);
        tvTotal.setText("₹ " + String.valueOf(total));

        // Rejects an empty entry, and rejects the user's own code by comparing it with the
        // upper-cased input, before querying the database.
        bPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPromo.getText().toString().isEmpty()) {
                    makeToast("Promo Code cannot be empty");
                } else if (tinydb.getString("COUPON_CODE").contentEquals(etPromo.getText().toString().toUpperCase())) {
                    notiwarning("Error", "Cannot apply this code");
                } else {
                    chkPromoCode();
                }
            }
        });

        // Applies the same checks as the apply button, but triggered by the keyboard's Done
        // action.
        etPromo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etPromo.getText().toString().isEmpty()) {
                        makeToast("Promo Code cannot be empty");
                    } else if (tinydb.getString("COUPON_CODE").contentEquals(etPromo.getText().toString().toUpperCase())) {
                        notiwarning("Error", "Cannot apply this code");
                    } else {
                        chkPromoCode();
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's default Done
                // handling still runs.
                return handled;
            }
        });

        makePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // total is 0 until a plan is selected, so this blocks payment when no plan has
                // been chosen.
                if (total == 0) {
                    makeToast("Please select a plan");
                } else {
                    dialog.dismiss();
                    ContinueToPayment();
                }
            }
        });
    }

    /**
     * Looks up the entered code in COUPONS by its code child using a one-shot read. While the read
     * runs, the apply button and payment row are hidden and a spinner is shown. On a match, the
     * record is checked for remaining uses and expiry, and on success the original total is struck
     * through and the discounted price is shown. Every failure path makes the apply button visible
     * again so the user can retry.
     */
    private void chkPromoCode() {
        // Hiding bPromo here also sets the flag the plan listener checks to decide whether to
        // rerun this lookup.
        pbPromo.setVisibility(View.VISIBLE);
        bPromo.setVisibility(View.GONE);
        llPayment.setVisibility(View.GONE);
        // Matches the upper-cased text exactly, so typing abc10 queries ABC10 and only codes
        // stored in upper case can match.
        Query queryRef = ref.child("COUPONS").orderByChild("code").equalTo(etPromo.getText().toString().toUpperCase());
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                pbPromo.setVisibility(View.GONE);
                llPayment.setVisibility(View.VISIBLE);
                // A value query returns zero or more children. Each match is processed in turn,
                // and the last one processed leaves its values in the coupon fields.
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        coupon_key = dataSnapshot.getKey();
                        // Each matched record is expected to have code, value, validity, quantity
                        // and used_counter. Later steps parse value, quantity and used_counter as
                        // int and validity as long.
                        coupon_code = dataSnapshot.child("code").getValue().toString();
                        coupon_value = dataSnapshot.child("value").getValue().toString();
                        coupon_validity = dataSnapshot.child("validity").getValue().toString();
                        coupon_quantity = dataSnapshot.child("quantity").getValue().toString();
                        coupon_used_counter = dataSnapshot.child("used_counter").getValue().toString();
                        // When present, user_id is read as the stored list of user ids that have
                        // used this coupon, and the current user is appended to it on success.
                        if (dataSnapshot.child("user_id").exists()) {
                            coupon_user_id = (ArrayList<String>) dataSnapshot.child("user_id").getValue();
                        }
                        // A record without creator_id resets the creator to the "null" marker, so
                        // a previous coupon's creator is not carried over.
                        if (dataSnapshot.child("creator_id").exists()) {
                            coupon_creator_user_id = dataSnapshot.child("creator_id").getValue().toString();
                        } else {
                            coupon_creator_user_id = "null";
                        }

                        // The coupon is usable only while used_counter is below quantity; for
                        // example, 4 used of 5 passes, while 5 of 5 falls to "Promo Code Expired".
                        if (Integer.parseInt(coupon_used_counter) < Integer.parseInt(coupon_quantity)) {
                            // validity is an expiry time on the same scale as
                            // Utils.getCurrentTimeInLong, and a difference of exactly zero still
                            // counts as valid.
                            if ((Long.parseLong(coupon_validity) - Utils.getCurrentTimeInLong()) >= 0) {
                                // The counter and user list are advanced here to give the values
                                // the payment screen receives, for example used_counter "4"
                                // becomes "5".
                                int counter = Integer.parseInt(coupon_used_counter);
                                coupon_used_counter = String.valueOf(counter + 1);
                                coupon_user_id.add(tinydb.getString("USER_ID"));
                                bPromo.setVisibility(View.GONE);
                                tvPromo.setVisibility(View.VISIBLE);
                                tvPromo.setText(coupon_value + " % OFF");
                                // ORs the strike-through flag into the existing paint flags so the
                                // other flags on the total are kept.
                                tvTotal.setPaintFlags(tvTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                tvTotal.setTextColor(getResources().getColor(R.color.black_20));
                                tvDiscountTotal.setVisibility(View.VISIBLE);
                                // For example, total 499 with value 18 gives 499 - 89.82 = 409.18,
                                // which rounds up to 410.
                                disountTotal = Integer.parseInt(calculateDiscount(total, Integer.parseInt(coupon_value)));
                                tvDiscountTotal.setText(" ₹ " + disountTotal);

                            } else {
                                // Restoring bPromo lets the user enter another code. disountTotal
                                // keeps whatever value it had before.
                                bPromo.setVisibility(View.VISIBLE);
                                tvPromo.setVisibility(View.GONE);
                                notifailure("Error!", "Promo validity Expired");
                            }
                        } else {
                            bPromo.setVisibility(View.VISIBLE);
                            tvPromo.setVisibility(View.GONE);
                            notifailure("Error!", "Promo Code Expired");
                        }
                    }
                } else {
                    // No COUPONS record has this code.
                    bPromo.setVisibility(View.VISIBLE);
                    notifailure("Error!", "Promo Code Invalid");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Hides the spinner, brings back the apply button and shows the database error
                // text.
                pbPromo.setVisibility(View.GONE);
                bPromo.setVisibility(View.VISIBLE);
                makeToast(databaseError.getMessage());
            }
        });
    }

    /**
     * Asks for an email address, stores it in tinydb and in EasyPreference under
     * EMAIL_FOR_EDITTEXT, and then continues straight to payment without calling the account
     * update API.
     */
    private void updateEmail() {
        if (isNetworkAvailable()) {
            new MaterialDialog.Builder(this)
                    .title("Your email id")
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .positiveText("update")
                    .input("Email id", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (!input.toString().isEmpty()) {
                                progressDialog = ProgressDialog.show(MyAccount.this, "Please Wait", "Processing your request ...", true);
                                progressDialog.setCancelable(false);
                                tinydb.putString("EMAIL_ID", input.toString());
                                EasyPreference.with(MyAccount.this).addString("EMAIL_FOR_EDITTEXT",input.toString()).save();
                                dialog.dismiss();
                                ContinueToPayment();
                            } else
                                makeToast("Cannot be Empty");
                        }
                    }).show();

        } else {
            notiwarning("Network Error", "Make sure you are connected to the Internet");
        }
    }

    /**
     * Asks for a mobile number of at most 10 digits, stores it only in tinydb, and continues to
     * payment.
     */
    private void updateMobile() {
        if (isNetworkAvailable()) {
            new MaterialDialog.Builder(this)
                    .title("Your mobile number")
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .positiveText("update")
                    .inputMaxLength(10)
                    .input("Mobile number", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (!input.toString().isEmpty()) {
                                progressDialog = ProgressDialog.show(MyAccount.this, "Please Wait", "Processing your request ...", true);
                                progressDialog.setCancelable(false);
                                tinydb.putString("MOBILE_NUMBER", input.toString());
                                dialog.dismiss();
                                ContinueToPayment();
                            } else
                                makeToast("Cannot be Empty");
                        }
                    }).show();

        } else {
            notiwarning("Network Error", "Make sure you are connected to the Internet");
        }
    }

    /**
     * Sends amounts as strings. A nonzero disountTotal means a coupon was applied, so the
     * discounted amount goes along with the coupon key, the advanced counter and the user list.
     * Otherwise the plain total is sent. DAYS and the creator id are included in both cases.
     */
    private void ContinueToPayment() {
        Intent intent = new Intent(this, PaytmActivity.class);
        if(disountTotal !=0){
            intent.putExtra("AMOUNT", String.valueOf(disountTotal));
            intent.putExtra("COUPON_KEY", coupon_key);
            intent.putExtra("COUPON_USED_COUNTER", coupon_used_counter);
            // The ArrayList is sent as a Serializable extra.
            intent.putExtra("COUPON_USER_ID", coupon_user_id);
            intent.putExtra("DAYS", GET_DAYS);
            intent.putExtra("COUPON_CREATOR_USER_ID", coupon_creator_user_id);
        }else {
            intent.putExtra("AMOUNT", String.valueOf(total));
            intent.putExtra("DAYS", GET_DAYS);
            intent.putExtra("COUPON_CREATOR_USER_ID", coupon_creator_user_id);
        }
        startActivity(intent);
    }

    // Price after a percentage discount, rounded up
    private String calculateDiscount(int total, int coupon_value){
        // The result is rounded up with ceil, so a fractional price goes up; for example, 299 with
        // 10 gives 299 - 29.9 = 269.1, which becomes 270.
        double val = total - total* coupon_value*(0.01);
        int value = (int)Math.ceil(val);
        return String.valueOf(value);
    }

    /**
     * Opens the page in an in-app web view with custom open and close animations and coloured
     * progress and refresh indicators.
     */
    private void openBrowser(String url){
        new FinestWebView.Builder(this)
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .progressBarColorRes(R.color.white)
                .swipeRefreshColorRes(R.color.accentColor).show(url);
    }

    /**
     * Rebinds the toolbar and every profile view, reattaches the click listeners and fills the
     * views from storage. It runs from onCreate and again on each onResume, so it must tolerate
     * repeated calls. It then sets the plan area to free or premium from VALIDITY, and in the last
     * day it starts a per-second countdown.
     */
    private void updateView() {
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvNo = findViewById(R.id.tvNo);
        tvNo.setText(tinydb.getString("CONTACT_NO"));
        ivProfile = findViewById(R.id.ivProfile);
        progressBar = findViewById(R.id.progressBar);
        mailq10 = findViewById(R.id.ibmail_q10);
        fbq10 = findViewById(R.id.ibfb_q10);
        websiteq10 = findViewById(R.id.ibwebsite_q10);
        whatsapp = findViewById(R.id.ibWhatsapp);
        mailq10.setOnClickListener(this);
        fbq10.setOnClickListener(this);
        websiteq10.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvShare = findViewById(R.id.tvShare);
        tvfName = findViewById(R.id.tvFname);
        tvMobileNo = findViewById(R.id.tvMobileNo);
        tvemail = findViewById(R.id.tvEmail);
        tvPlan = findViewById(R.id.tvPlan);
        tvValidTill = findViewById(R.id.tvValidTill);
        tvDaysRemaining = findViewById(R.id.tvDaysRemaining);
        buyCedits = findViewById(R.id.ibBuyCredits);
      // Html.fromHtml renders the user's code in bold inside the share prompt.
      String mess = "Share your code <b>"+tinydb.getString("COUPON_CODE")+"</b> to get FREE validity";
      tvShare.setText(Html.fromHtml(mess));

        findViewById(R.id.ibMobileNo).setOnClickListener(this);
        findViewById(R.id.ibFullName).setOnClickListener(this);
        findViewById(R.id.ibEmailId).setOnClickListener(this);
        buyCedits.setOnClickListener(this);
        preference_null.add("null");
        purchaseName_null.add("null");
        // The isEmpty check keeps firstCap from indexing an empty name. Empty values leave the
        // getter fields as "", which the upgrade button checks to demand email and mobile first.
        if (!tinydb.getString("FULL_NAME").isEmpty()) {
            getName = tinydb.getString("FULL_NAME");
            tvfName.setText(firstCap(getName));
        } else {
            getName = "";
            tvfName.setText(getName);
        }
        if (!tinydb.getString("MOBILE_NUMBER").isEmpty()) {
            getMobileNumber = tinydb.getString("MOBILE_NUMBER");
            tvMobileNo.setText(getMobileNumber);
        } else {
            getMobileNumber = "";
            tvMobileNo.setText(getMobileNumber);
        }
        if (!tinydb.getString("EMAIL_ID").isEmpty()) {
            getEmailId = tinydb.getString("EMAIL_ID");
            tvemail.setText(getEmailId);
        } else {
            getEmailId = "";
            tvemail.setText(getEmailId);
        }
        // A new shimmer is made on each call, running 2000 ms after a 100 ms delay. It must exist
        // before any freeAccount call below, because freeAccount cancels it.
        shimmer = new Shimmer().setDuration(2000).setStartDelay(100);
        if (!tinydb.getString("VALIDITY").isEmpty()) {
            // VALIDITY is compared with Utils.getCurrentTimeInLong and the difference is converted
            // as milliseconds. TimeUnit.DAYS.convert truncates, so 36 hours left (129,600,000 ms)
            // shows 1 day and anything under 24 hours shows 0.
            final Long daysRemaining = TimeUnit.DAYS.convert(Long.valueOf(tinydb.getString("VALIDITY")) - Utils.getCurrentTimeInLong(), TimeUnit.MILLISECONDS);
            // A validity time already in the past shows the free state.
            if (Long.valueOf(tinydb.getString("VALIDITY")) - Utils.getCurrentTimeInLong() < 0) {
                freeAccount();
            } else {
                tvPlan.setBackground(getResources().getDrawable(R.drawable.attended));
                tvValidTill.setVisibility(View.VISIBLE);
                tvDaysRemaining.setVisibility(View.VISIBLE);
                findViewById(R.id.ibInfo).setVisibility(View.GONE);
                tvPlan.setText("Premium");
                tvPlan.setTextColor(getResources().getColor(R.color.black));
                buyCedits.setText("      Extend Validity      ");
                shimmer.start(tvPlan);
                tvValidTill.setText("valid till " + Utils.convertMilisecondTimeToDate(Long.valueOf(tinydb.getString("VALIDITY"))));
                tvDaysRemaining.setText("(" + String.valueOf(daysRemaining) + " days remaining)");
                // Fewer than five whole days remaining turns the count dark red.
                if (daysRemaining < 5) {
                    tvDaysRemaining.setTextColor(getResources().getColor(R.color.darkRed));
                }
                // Below one whole day the count reads 0, so a live countdown replaces it. Any
                // earlier timer is cancelled first, because updateView runs on every resume.
                if (daysRemaining < 1) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Counts down the exact remaining time, ticking once every 1000 ms.
                    timer = new CountDownTimer(Long.valueOf(tinydb.getString("VALIDITY")) - Utils.getCurrentTimeInLong(), 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Formats HH:MM:SS by subtracting the whole units already counted; for
                            // example, 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 -
                            // 3720 = 5 seconds, shown as 01:02:05.
                            String time = String.format("%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                            tvDaysRemaining.setText("Time Remaining - " + time);
                        }

                        public void onFinish() {
                            // When the countdown reaches zero, the screen switches to the free
                            // state without reading storage again.
                            freeAccount();
                        }
                    }.start();
                }
            }
        } else {
            freeAccount();
        }
        findViewById(R.id.blogOut).setOnClickListener(this);
    }

    /**
     * Called when VALIDITY is missing or past, and when the countdown ends. It shows the info
     * button, stops the shimmer, hides the validity texts and relabels the buy button for
     * upgrading.
     */
    private void freeAccount() {
        findViewById(R.id.ibInfo).setVisibility(View.VISIBLE);
        tvPlan.setText("Free");
        shimmer.cancel();
        tvPlan.setBackground(getResources().getDrawable(R.drawable.free));
        tvValidTill.setVisibility(View.GONE);
        tvDaysRemaining.setVisibility(View.GONE);
        buyCedits.setText("      Upgrade Account      ");
    }

    /**
     * Upper-cases only the first character, so "hello world" becomes "Hello world". charAt(0)
     * needs a non-empty name, which the caller guarantees.
     */
    public CharSequence firstCap(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigates to the declared parent activity with CLEAR_TOP, so an existing parent
        // instance is reused and the activities above it are finished.
        if (item.getItemId() == android.R.id.home) {
            Intent i = NavUtils.getParentActivityIntent(this);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(MyAccount.this, i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the shared custom toast layout. isbottom chooses the bottom with a 100-pixel
     * vertical offset, or the centre with no offset.
     */
    public void makeToast(String string, Boolean isbottom) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        if (isbottom)
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        else
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Dispatches every registered click by view id. Mail and link cases open external apps, edit
     * cases open input dialogs, ibBuyCredits starts the upgrade flow and blogOut signs out.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibmail_q10:
                String[] TO = {"team@studyapp.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));

                // The message/rfc822 type limits the chooser to apps that handle email messages,
                // with the recipient and subject passed as extras.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "StudyApp App");
                // The try/catch turns a missing handler app into a short toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibfb_q10:
                String url = "https://www.facebook.com/studyappteam";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.ibwebsite_q10:
                String urlw = "http://www.studyapp.example";
                Intent iw = new Intent(Intent.ACTION_VIEW);
                iw.setData(Uri.parse(urlw));
                startActivity(iw);
                break;
            case R.id.ibmail:
                String[] TOa = {"developer@mail.example"};
                Intent emailIntenta = new Intent(Intent.ACTION_SEND);
                emailIntenta.setData(Uri.parse("mailto:"));

                emailIntenta.setType("message/rfc822");
                emailIntenta.putExtra(Intent.EXTRA_EMAIL, TOa);
                emailIntenta.putExtra(Intent.EXTRA_SUBJECT, "From Kt280 App");
                try {
                    startActivity(Intent.createChooser(emailIntenta, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibfb:
                String urla = "https://www.facebook.com/example.developer";
                Intent ia = new Intent(Intent.ACTION_VIEW);
                ia.setData(Uri.parse(urla));
                startActivity(ia);
                break;
            case R.id.ibwebsite:
                String urlaa = "http://www.developer.example";
                Intent iaa = new Intent(Intent.ACTION_VIEW);
                iaa.setData(Uri.parse(urlaa));
                startActivity(iaa);
                break;
            case R.id.ibFullName:
                // Each edit dialog is pre-filled with the current value. On a non-empty entry it
                // dismisses itself, shows a non-cancellable progress dialog and calls the matching
                // update method, whose callback dismisses that progress dialog.
                if (isNetworkAvailable()) {
                    new MaterialDialog.Builder(this)
                            .title("Edit Full Name")
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .positiveText("update")
                            .input("Full Name", getName, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if (!input.toString().isEmpty()) {
                                        dialog.dismiss();
                                        progressDialog = ProgressDialog.show(MyAccount.this, "Please Wait", "Processing your request ...", true);
                                        progressDialog.setCancelable(false);
                                        updateName(input.toString());
                                    } else
                                        makeToast("Cannot be Empty", true);
                                }
                            }).show();

                } else {
                    notiwarning("Network Error", "Make sure you are connected to the Internet");
                }
                break;

            case R.id.ibMobileNo:
                if (isNetworkAvailable()) {
                    new MaterialDialog.Builder(this)
                            .title("Edit Mobile Number")
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .positiveText("update")
                            .inputMaxLength(10)
                            .input("Mobile Number", getMobileNumber, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if (!input.toString().isEmpty()) {
                                        dialog.dismiss();
                                        progressDialog = ProgressDialog.show(MyAccount.this, "Please Wait", "Processing your request ...", true);
                                        progressDialog.setCancelable(false);
                                        updatePhone(input.toString());
                                    } else
                                        makeToast("Cannot be Empty", true);
                                }
                            }).show();
                } else {
                    notiwarning("Network Error", "Make sure you are connected to the Internet");
                }
                break;

            case R.id.ibEmailId:
                if (isNetworkAvailable()) {
                    new MaterialDialog.Builder(this)
                            .title("Edit Email Id")
                            .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                            .positiveText("update")
                            .input("Email Id", getEmailId, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if (!input.toString().isEmpty()) {
                                        dialog.dismiss();
                                        progressDialog = ProgressDialog.show(MyAccount.this, "Please Wait", "Processing your request ...", true);
                                        progressDialog.setCancelable(false);
                                        updateEmail(input.toString());
                                    } else
                                        makeToast("Cannot be Empty", true);
                                }
                            }).show();

                } else {
                    notiwarning("Network Error", "Make sure you are connected to the Internet");
                }
                break;
            case R.id.ibBuyCredits:
                // Email must be set first, then mobile. The missing one shakes its label and shows
                // a prompt instead of loading prices.
                if (getEmailId.contentEquals("")) {
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .playOn(findViewById(R.id.tvEmail1));
                    makeToast("Update Email Id");
                } else if (getMobileNumber.contentEquals("")) {
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .playOn(findViewById(R.id.tvMobileNo1));
                    makeToast("Update Mobile Number");
                } else {
                    progressDialog = ProgressDialog.show(this, "Please Wait", "Processing your request ...", true);
                    // This progress dialog can be cancelled, unlike the ones shown for profile
                    // edits.
                    progressDialog.setCancelable(true);
                    DatabaseReference mref = ref.child("PRICING");
                    // Reads PRICING once. The dialog is rebuilt with fresh views before being
                    // shown, and its plan labels are filled from the new lists after show.
                    mref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            progressDialog.dismiss();
                            if (dataSnapshot.exists()) {
                                cost.clear();
                                days.clear();
                                // PRICING/cost and PRICING/days are expected to be lists of at
                                // least four strings each. Indexes 0 to 3 fill the four plans, and
                                // the plan listener parses the chosen cost as an int.
                                cost = (ArrayList<String>) dataSnapshot.child("cost").getValue();
                                days = (ArrayList<String>) dataSnapshot.child("days").getValue();
                                initilaizeDialog();
                                dialog.show();
                                rbPlan1.setText("Rs " + cost.get(0) + " for " + days.get(0) + " days");
                                rbPlan2.setText("Rs " + cost.get(1) + " for " + days.get(1) + " days");
                                rbPlan3.setText("Rs " + cost.get(2) + " for " + days.get(2) + " days");
                                rbPlan4.setText("Rs " + cost.get(3) + " for " + days.get(3) + " days");
                            } else
                                makeToast("Error, Please try later!");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.dismiss();
                            makeToast("Error, Please try later!");
                        }
                    });
                }
                break;
            case R.id.ibWhatsapp:
                // Opens a chat link to CONTACT_NO with the +91 prefix. Nothing happens when no
                // number is stored, and any exception shows an install prompt.
                if (!tinydb.getString("CONTACT_NO").isEmpty()) {
                    phone_no = tinydb.getString("CONTACT_NO");
                    try {
                        String urlt = "https://api.whatsapp.com/send?phone=+91 " + phone_no;
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(urlt));
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToast("Please Install WhatsApp");
                    }
                }
                break;
            // Tapping the displayed number opens the same chat link as the dedicated button.
            case R.id.tvNo:
                if (!tinydb.getString("CONTACT_NO").isEmpty()) {
                    phone_no = tinydb.getString("CONTACT_NO");
                    try {
                        String urlt = "https://api.whatsapp.com/send?phone=+91 " + phone_no;
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(urlt));
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToast("Please Install WhatsApp");
                    }
                }
                break;

            case R.id.blogOut:
                // Clears web view cookies with removeAllCookies and flush on API 22 and later.
                // Older versions use the CookieSyncManager sequence instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
                // Signs out, wipes local storage and starts DeleteTokenService. It then opens the
                // login screen with CLEAR_TASK and NEW_TASK, so back cannot return to this account
                // screen.
                FirebaseAuth.getInstance().signOut();
                tinydb.clear();
                startService(new Intent(this, DeleteTokenService.class));
                finish();
                Intent intent = new Intent(this, LoginOption.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a token from the user id, the client_id resource, the stored SECRET and the new name,
     * and posts it as the data field to api_account_update/uid/update/. The callback always
     * dismisses the caller's progress dialog first. A JSON reply with an error key shows that
     * text, any other reply saves the name locally and updates the view, and a null result shows a
     * failure.
     */
    private void updateName(final String name) {
        String token = Utils.createJWTWithName(getUid, getResources().getString(R.string.client_id), tinydb.getString("SECRET"), name);
        Ion.with(this)
                .load(getResources().getString(R.string.api_account_update)
                        .concat("/").concat(getUid).concat("/update/"))
                .setBodyParameter("data", token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        if (result != null) {
                            if (result.has("error")) {
                                notiwarning("Error", result.get("error").getAsString());
                            } else {
                                tinydb.putString("FULL_NAME", name);
                                getName = name;
                                tvfName.setText(name);
                                notisucess("Success", "Successfully Updated!");
                            }
                        } else
                            notifailure("Error", "Could not update Name");
                    }
                });
    }

    /**
     * Follows the same request and reply pattern as updateName. On success the email is saved to
     * both tinydb and EasyPreference, and getEmailId is updated, which clears the email
     * requirement of the upgrade button.
     */
    private void updateEmail(final String email) {
        String token = Utils.createJWTWithEmail(getUid, getResources().getString(R.string.client_id), tinydb.getString("SECRET"), email);
        Ion.with(this)
                .load(getResources().getString(R.string.api_account_update)
                        .concat("/").concat(getUid).concat("/update/"))
                .setBodyParameter("data", token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        if (result != null) {
                            if (result.has("error")) {
                                notiwarning("Error", result.get("error").getAsString());
                            } else {
                                tinydb.putString("EMAIL_ID", email);
                                EasyPreference.with(MyAccount.this).addString("EMAIL_FOR_EDITTEXT",email).save();
                                getEmailId = email;
                                tvemail.setText(email);
                                notisucess("Success", "Successfully Updated!");
                            }
                        } else
                            notifailure("Error", "Could not update Email Id");
                    }
                });

    }

    /**
     * Follows the same request and reply pattern as updateName. On success it stores MOBILE_NUMBER
     * and updates getMobileNumber, which the upgrade button checks before loading prices.
     */
    private void updatePhone(final String phone) {

        String token = Utils.createJWTWithPhone(getUid, getResources().getString(R.string.client_id), tinydb.getString("SECRET"), phone);
        Ion.with(this)
                .load(getResources().getString(R.string.api_account_update)
                        .concat("/").concat(getUid).concat("/update/"))
                .setBodyParameter("data", token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        if (result != null) {
                            if (result.has("error")) {
                                notiwarning("Error", result.get("error").getAsString());
                            } else {
                                tinydb.putString("MOBILE_NUMBER", phone);
                                getMobileNumber = phone;
                                tvMobileNo.setText(phone);
                                notisucess("Success", "Successfully Updated!");
                            }
                        } else
                            notifailure("Error", "Could not update Phone");
                    }
                });
    }

    /**
     * notisucess, notifailure and notiwarning differ only in the SweetAlertDialog type, which sets
     * the icon shown with the title and message.
     */
    public void notisucess(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notifailure(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notiwarning(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. It checks the
     * connection state, not whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Behaves like makeToast(string, true): the toast always appears at the bottom with a
     * 100-pixel offset.
     */
    public void makeToast(String string) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.textViewtoast);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops its ticks and onFinish from updating views after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so the custom animation applies to this
        // activity's closing.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
