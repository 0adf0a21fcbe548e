/*
 * Shows a swipeable series of answered questions for one lesson, with one page per question. The
 * launching intent supplies a start index, a lesson title and six parallel string lists: id,
 * sequence, title, description, info and answer. All six lists must be the same length, because
 * the pager adapter reads every list at the same index. Swipes and the left and right buttons both
 * go through one page listener, which updates the subtitle, hides the button at either end and
 * offers an upgrade when an answer is marked locked. The rest of the class holds dialog, toast and
 * navigation helpers.
 */
package com.bank.ques10;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import hari.bounceview.BounceView;

import java.util.ArrayList;

public class AnswerList extends AppCompatActivity {
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    ViewPager page;
    FirebaseAuth authUser;
    TinyDB tinydb;
    DatabaseReference ref;
    /**
     * Index of the question to open first, taken from the POSITION extra; the buttons also step
     * it, but the page listener works from its own parameter, not this field.
     */
    int position;
    /**
     * Parallel lists where entry i of each describes question i; when extras exist, each list is
     * replaced by the one from the intent.
     */
    ArrayList<String> question_id = new ArrayList<String>();
    ArrayList<String> question_seq = new ArrayList<String>();
    ArrayList<String> question_title = new ArrayList<String>();
    ArrayList<String> question_desc = new ArrayList<String>();
    ArrayList<String> question_info = new ArrayList<String>();
    ArrayList<String> question_answer = new ArrayList<String>();
    String lesson_title;
    /**
     * Zero-based index of the page last reported as selected; the subtitle shows it plus one.
     */
    Integer fragmentPositionSelected = 0;
    Button bLeft;
    Button bRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list);

        tinydb = new TinyDB(getApplicationContext());

        ref= FirebaseDatabase.getInstance().getReference();
        authUser=FirebaseAuth.getInstance();
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras every list stays empty, position stays 0 and the title is null, so the
        // subtitle reads 1 of 0 questions and the pager has no pages.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("POSITION");
            lesson_title = extras.getString("LESSON_TITLE");
            question_id=extras.getStringArrayList("ID");
            question_seq=extras.getStringArrayList("SEQ");
            question_title=extras.getStringArrayList("TITLE");
            question_desc=extras.getStringArrayList("DES");
            question_info=extras.getStringArrayList("INFO");
            question_answer=extras.getStringArrayList("ANS");
        }
        getSupportActionBar().setTitle(lesson_title);
        getSupportActionBar().setSubtitle("1 of "+question_id.size()+" questions");
        bLeft = findViewById(R.id.ibLeft);
        bRight = findViewById(R.id.ibRight);
        BounceView.addAnimTo(bLeft);
        BounceView.addAnimTo(bRight);
        // Both buttons are shown first, and then any button pointing past an end is hidden; with a
        // single question both are hidden, and at position 2 of 5 both stay visible.
        bLeft.setVisibility(View.VISIBLE);
        bRight.setVisibility(View.VISIBLE);
        if(position==0){
            bLeft.setVisibility(View.GONE);
        }
        if(position==question_id.size()-1){
            bRight.setVisibility(View.GONE);
        }

        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        page = findViewById(R.id.pager);
        page.setAdapter(pagerAdapter);

        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any answer containing the marker locked:: triggers the upgrade prompt; the page
                // is still selected, and the steps below run whatever the user chooses.
                if(question_answer.get(position).contains("locked::")){
                    new MaterialDialog.Builder(AnswerList.this)
                            .title("Upgrade Account")
                            .content("Only first two Answers are available for Free Account, Please upgrade your account to view all Answers")
                            .negativeText("No, Cancel")
                            .positiveText("Yes, Please")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Accepting opens the account screen with the forward
                                    // transition.
                                    startActivity(new Intent(AnswerList.this, MyAccount.class));
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                }
                            })
                            .show();
                }
                fragmentPositionSelected = position;
                getSupportActionBar().setTitle(lesson_title);
                // For example, selecting index 4 of 10 questions sets the subtitle to 5 of 10
                // questions.
                getSupportActionBar().setSubtitle(String.valueOf(fragmentPositionSelected + 1) + " of " + question_id.size()+" questions");
                bLeft.setVisibility(View.VISIBLE);
                bRight.setVisibility(View.VISIBLE);
                if(position==0){
                    bLeft.setVisibility(View.GONE);
                }
                if(position==question_id.size()-1){
                    bRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When position is not 0, this moves the pager and the listener above fires, correcting
        // the subtitle; at 0 the pager is already on that page, so no selection event occurs and
        // the values set earlier stand.
        page.setCurrentItem(position , true);

        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step relative to the page actually shown, which may have been swiped
                page.setCurrentItem(page.getCurrentItem() - 1, true);
                // Keeps the field counting button presses; it is not clamped here, but this button
                // is hidden on the first page.
                position--;
            }
        });

        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.setCurrentItem(page.getCurrentItem() + 1, true);
                position++;
            }
        });
    }

    /**
     * Builds each page on demand from the parallel lists; FragmentStatePagerAdapter may destroy
     * pages that are out of view and keep only their saved state, which is why AnswersFragment
     * saves its own fields.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AnswersFragment fragment = new AnswersFragment();
            // Data reaches the fragment through setAsset rather than arguments, so a fragment that
            // the system recreates holds none of it until its saved state is read back.
            fragment.setAsset(position, question_id.get(position),question_seq.get(position),question_title.get(position),question_desc.get(position),question_info.get(position),question_answer.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count comes from question_id alone, so every other list must be at least
            // this long.
            return question_id.size();
        }
    }

    /**
     * Returns the input with its first character upper-cased, so answer becomes Answer; an empty
     * string makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public CharSequence firstCap(String input) {
        StringBuilder builder = new StringBuilder(input);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation targets the parent activity declared for this one;
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing parent instance in
            // the task.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a short toast using the custom toast layout, placed at the bottom of the screen and
     * raised 100 pixels, with string as its text.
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

    /**
     * This helper and the two after it differ only in the SweetAlertDialog type they use: success,
     * error or warning.
     */
    public void notisucess(String title, String mssg) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(mssg)
                .show();
    }

    public void notifailure(String title, String mssg) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(mssg)
                .show();
    }

    public void notiwarning(String title, String mssg) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(mssg)
                .show();
    }

    /**
     * Returns true only when an active network exists and is connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super so that it applies to the closing of this activity
        // that super starts.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
