/*
 * Shows a list of subjects fetched as a JSON array from the subject-list endpoint. The list holds
 * either every subject or only those matching a university/branch/semester filter kept in TinyDB
 * preferences. onCreate builds the reusable filter dialog, then picks the filtered or the
 * unfiltered load. Both loaders fill five parallel lists, save them to TinyDB and install a fresh
 * adapter that draws one row per entry. Each pick in the filter dialog writes a slug to
 * preferences, and Update reloads the list. Each row's buttons either send the subject to the
 * user's library with a token built from the user id, or open LessonList for it.
 */
package com.bank.ques10;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bhargavms.dotloader.DotLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import dmax.dialog.SpotsDialog;

import hari.bounceview.BounceView;

import java.util.ArrayList;

/**
 * State lives in fields because the network callbacks, the filter dialog listeners and the adapter
 * all read and write the same lists and views.
 */
public class SubjectList extends AppCompatActivity {

    /**
     * Shown when a load starts and hidden again in that load's callback, whatever the outcome.
     */
    DotLoader dotloader;
    private Toolbar toolbar;
    ListView lv;
    SpotsDialog progressDialog;
    /**
     * Preference store holding the three filter slugs, the SECRET value used for library tokens,
     * and the saved SUB_LIST_* lists.
     */
    TinyDB tinydb;
    /**
     * Replaced by a new instance after every successful load rather than refreshed in place.
     */
    MyBaseAdapter adapter;
    /**
     * id, title, author, introduction and thumbnail are parallel: index i in each describes the
     * same subject. All five are cleared and refilled in one loop, and getCount reads only id's
     * size, so they must keep the same length.
     */
    ArrayList<String> id = new ArrayList<String>();
    ArrayList<String> title = new ArrayList<String>();
    ArrayList<String> author = new ArrayList<String>();
    ArrayList<String> introduction = new ArrayList<String>();
    ArrayList<String> thumbnail = new ArrayList<String>();
    /**
     * Supplies the uid that goes into the add-to-library token.
     */
    FirebaseAuth authUser;
    DatabaseReference ref;
    /**
     * Built once in initDialog and shown again by openFilter, so its inner views are looked up
     * only once.
     */
    MaterialDialog dialog;

    /**
     * Each label holds either the placeholder "..." (nothing chosen yet) or a stored value; the
     * Update handler treats "..." as blank.
     */
    TextView tvUniversity, tvBranch, tvSemester;
    LinearLayout rlUniversity, rlBranch, rlSemester;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        // Must exist before initDialog and the load choice below, since both read preferences.
        tinydb = new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();
        authUser = FirebaseAuth.getInstance();
        
        toolbar = this.findViewById(R.id.app_bar);
        // Must come before getSupportActionBar, which returns null until a support action bar is
        // set.
        this.setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv = findViewById(R.id.lv);
        dotloader = findViewById(R.id.dot_loader);
        dotloader.initAnimation();

        // Assigns dialog and the row views that openFilter later uses, so it must run before the
        // filter menu item can be used.
        initDialog();

        // The filtered API is used only when all three preferences are non-empty. If, say,
        // university and branch are set but semester was never picked, the unfiltered list loads
        // instead.
        if(!tinydb.getString("PREF_UNIVERSITY").isEmpty() && !tinydb.getString("PREF_BRANCH").isEmpty() && !tinydb.getString("PREF_SEMESTER").isEmpty()){
            filterSubjects(); // Call Filter API
        }else{
            downLoadData(); // Call Non-Filter API
        }

    }

    /**
     * Keeps two sets of lists paired by index: display labels for the pickers (upper case) and
     * slugs written to preferences and sent to the server (lower case). An added option needs an
     * entry at the same index in both lists, or a pick stores the wrong slug or throws
     * IndexOutOfBoundsException.
     */
    private void initDialog() {
        ArrayList<String> UNIVERSITY_LIST = new ArrayList<String>();
        final ArrayList<String> BRANCH_LIST = new ArrayList<String>();
        final ArrayList<String> SEMESTER_LIST = new ArrayList<String>();

        UNIVERSITY_LIST.add("All");
        UNIVERSITY_LIST.add("Mumbai University");
        UNIVERSITY_LIST.add("Pune University");

        BRANCH_LIST.add("All");
        BRANCH_LIST.add("First Year Engineering");
        BRANCH_LIST.add("Computer Engineering");
        BRANCH_LIST.add("Information-technology");
        BRANCH_LIST.add("Electronics-Telecomm Engineering");
        BRANCH_LIST.add("Electronics Engineering");
        BRANCH_LIST.add("Mechanical Engineering");
        BRANCH_LIST.add("Civil Engineering");

        SEMESTER_LIST.add("All");
        SEMESTER_LIST.add("Semester 1");
        SEMESTER_LIST.add("Semester 2");
        SEMESTER_LIST.add("Semester 3");
        SEMESTER_LIST.add("Semester 4");
        SEMESTER_LIST.add("Semester 5");
        SEMESTER_LIST.add("Semester 6");
        SEMESTER_LIST.add("Semester 7");
        SEMESTER_LIST.add("Semester 8");

        // Slugs at the same index as the labels above; these, not the labels, go into the browse
        // query.
        final ArrayList<String> university_list = new ArrayList<String>();
        final ArrayList<String> branch_list = new ArrayList<String>();
        final ArrayList<String> semester_list = new ArrayList<String>();

        university_list.add("all");
        university_list.add("mumbai-university");
        university_list.add("pune-university");

        branch_list.add("all");
        branch_list.add("first-year-engineering");
        branch_list.add("computer-engineering");
        branch_list.add("information-technology");
        branch_list.add("electronics-telecomm-engineering");
        branch_list.add("electronics-engineering");
        branch_list.add("mechanical-engineering");
        branch_list.add("civil-engineering");

        semester_list.add("all");
        semester_list.add("semester1");
        semester_list.add("semester2");
        semester_list.add("semester3");
        semester_list.add("semester4");
        semester_list.add("semester5");
        semester_list.add("semester6");
        semester_list.add("semester7");
        semester_list.add("semester8");

        // Built but not shown here; the true argument to customView wraps the layout in a scroll
        // view.
        dialog = new MaterialDialog.Builder(this)
                    .title("Set Filter")
                    .customView(R.layout.dialog_filter, true)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    })
                .build();

        // These views live inside the dialog's custom layout, so they are reached through
        // getCustomView rather than the activity.
        rlUniversity = dialog.getCustomView().findViewById(R.id.llUniversity);
        rlBranch = dialog.getCustomView().findViewById(R.id.llBranch);
        rlSemester = dialog.getCustomView().findViewById(R.id.llSemester);

        tvUniversity = dialog.getCustomView().findViewById(R.id.tvUniversity);
        tvBranch = dialog.getCustomView().findViewById(R.id.tvBranch);
        tvSemester = dialog.getCustomView().findViewById(R.id.tvSemester);

        // Seeds each label from its preference or "..."; openFilter repeats this so a reopened
        // dialog shows the latest stored values.
        if(tinydb.getString("PREF_UNIVERSITY").isEmpty()){
            tvUniversity.setText("...");
        }else{
            tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));
        }

        if(tinydb.getString("PREF_BRANCH").isEmpty()){
            tvBranch.setText("..." );
        }else{
            tvBranch.setText(tinydb.getString("PREF_BRANCH"));
        }

        if(tinydb.getString("PREF_SEMESTER").isEmpty()){
            tvSemester.setText("..." );
        }else{
            tvSemester.setText(tinydb.getString("PREF_SEMESTER"));
        }

        dialog.getCustomView().findViewById(R.id.bUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first; offline, only a toast appears and the dialog
                // stays open.
                if(isNetworkAvailable()) {

                    // Checks run in order and stop at the first blank. Example: university and
                    // branch chosen but semester still "..." gives "Semester cannot be blank", the
                    // dialog stays open and no request is sent.
                    if (tvUniversity.getText().toString().contentEquals("...")) {
                        makeToast("University cannot be blank");
                    } else if (tvBranch.getText().toString().contentEquals("...")) {
                        makeToast("Branch cannot be blank");
                    } else if (tvSemester.getText().toString().contentEquals("...")) {
                        makeToast("Semester cannot be blank");
                    } else {

                        // No save is needed here because each picker already wrote its slug;
                        // filterSubjects reads those preferences directly.
                        dialog.dismiss();
                        filterSubjects();
                    }
                }else{
                    makeToast("No Internet!");
                }
            }
        });

        // Opens a picker over the university labels; the other two rows below work the same way
        // with their own lists.
        rlUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(SubjectList.this)
                        .title("Select University")
                        .items(UNIVERSITY_LIST)
                        .contentColor(getResources().getColor(R.color.black))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Label and slug are taken at the same index. Example: which = 1
                                // shows "Mumbai University" and stores "mumbai-university" at
                                // once, so the choice is persisted even if the filter dialog is
                                // closed without pressing Update.
                                tvUniversity.setText(UNIVERSITY_LIST.get(which));
                                tinydb.putString("PREF_UNIVERSITY", university_list.get(which));
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();

            }
        });

        rlBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(SubjectList.this)
                        .title("Select Branch")
                        .items(BRANCH_LIST)
                        .contentColor(getResources().getColor(R.color.black))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which = 2 shows "Computer Engineering" and stores
                                // "computer-engineering".
                                tvBranch.setText(BRANCH_LIST.get(which));
                                tinydb.putString("PREF_BRANCH", branch_list.get(which));
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();
            }
        });

        rlSemester.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(SubjectList.this)
                        .title("Select Semester")
                        .items(SEMESTER_LIST)
                        .contentColor(getResources().getColor(R.color.black))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which = 3 shows "Semester 3" and stores "semester3".
                                tvSemester.setText(SEMESTER_LIST.get(which));
                                tinydb.putString("PREF_SEMESTER", semester_list.get(which));
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();

            }
        });

    }

    /**
     * Builds the browse query from the three stored slugs, e.g. "mumbai-university",
     * "computer-engineering" and "semester3" give the subject-list URL plus
     * "?browse=mumbai-university/computer-engineering/semester3". Parsing and storage then match
     * downLoadData.
     */
    private void filterSubjects() {

        String apiUrl;
        dotloader.setVisibility(View.VISIBLE);
        apiUrl = getResources().getString(R.string.api_subject_list)+ "?browse="
                + tinydb.getString("PREF_UNIVERSITY")+ "/"
                + tinydb.getString("PREF_BRANCH")+ "/"
                + tinydb.getString("PREF_SEMESTER");

        Ion.with(this)
                .load(apiUrl)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Hidden before checking the result, so the loader stops on both success
                        // and failure.
                        dotloader.setVisibility(View.GONE);
                        // A null result means the request or JSON parse failed (the reason is in
                        // e); the lists and the current adapter are left unchanged.
                        if (result != null) {

                            // Cleared first so a reload replaces the previous rows instead of
                            // appending to them.
                            id.clear();
                            title.clear();
                            author.clear();
                            introduction.clear();
                            thumbnail.clear();

                            // Each array element must be an object whose five keys all hold
                            // non-null primitive values; a missing key makes get return null, and
                            // getAsString on it throws.
                            for(int i = 0; i < result.size(); i++ ){
                                JsonObject obj = result.get(i).getAsJsonObject();
                                id.add(obj.get("id").getAsString());
                                title.add(obj.get("title").getAsString());
                                author.add(obj.get("author").getAsString());
                                introduction.add(obj.get("introduction").getAsString());
                                thumbnail.add(obj.get("thumbnail").getAsString());
                            }

                            // Saves the freshly loaded lists to preferences under the SUB_LIST_*
                            // keys.
                            tinydb.putListString("SUB_LIST_ID", id);
                            tinydb.putListString("SUB_LIST_TITLE", title);
                            tinydb.putListString("SUB_LIST_AUTHOR", author);
                            tinydb.putListString("SUB_LIST_INTRODUCTION", introduction);
                            tinydb.putListString("SUB_LIST_THUMBNAIL", thumbnail);

                            // Only after all five lists are filled, so the new adapter sees them
                            // at matching lengths.
                            buildListView();

                        }else{

                            notiwarning("Error","Could not load Subject List");

                        }
                    }
                });
    }

    /**
     * Same flow as filterSubjects but loads the base subject-list URL with no browse query, giving
     * the unfiltered list.
     */
    private void downLoadData() {

        dotloader.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load(getResources().getString(R.string.api_subject_list))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        dotloader.setVisibility(View.GONE);
                        if (result != null) {

                            id.clear();
                            title.clear();
                            author.clear();
                            introduction.clear();
                            thumbnail.clear();

                            for(int i = 0; i < result.size(); i++ ){
                                JsonObject obj = result.get(i).getAsJsonObject();
                                id.add(obj.get("id").getAsString());
                                title.add(obj.get("title").getAsString());
                                author.add(obj.get("author").getAsString());
                                introduction.add(obj.get("introduction").getAsString());
                                thumbnail.add(obj.get("thumbnail").getAsString());
                            }

                            tinydb.putListString("SUB_LIST_ID", id);
                            tinydb.putListString("SUB_LIST_TITLE", title);
                            tinydb.putListString("SUB_LIST_AUTHOR", author);
                            tinydb.putListString("SUB_LIST_INTRODUCTION", introduction);
                            tinydb.putListString("SUB_LIST_THUMBNAIL", thumbnail);

                            buildListView();

                        }else{

                            notiwarning("Error","Could not load Subject List");

                        }
                    }
                });
    }

    /**
     * The adapter reads the activity's lists directly, so a new adapter here is enough to show
     * whatever those lists now hold.
     */
    public void buildListView() {

        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);

    }

    /**
     * Shows a cancellable spinner, posts the token as the form field "data", and reports the
     * server's answer in an alert. The title is used only in the success message.
     */
    private void updateToLibrary(String id, final String title){

        progressDialog = new SpotsDialog(this, R.style.CustomProgressDialog1);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Token built by Utils from the signed-in user's uid, a fixed app id, the stored SECRET
        // preference and the subject id.
        String token = Utils.createJWTWithSubjectId(authUser.getUid(),"APP_ID_PLACEHOLDER",tinydb.getString("SECRET"),id);
        Ion.with(this)
                .load(getResources().getString(R.string.api_add_sub_to_library))
                .setBodyParameter("data", token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before any branch, so the spinner closes on success, server
                        // error and failure alike.
                        progressDialog.dismiss();
                        if(result!=null){
                            // The server signals failure with an "error" key in the JSON body, and
                            // its text is shown as-is; any other object counts as success.
                            if(result.has("error")){
                                notiwarning("Error",result.get("error").getAsString());
                            }else{
                                notisucess("Success","Successfully added "+title);
                            }
                        }else{
                            // Null means the request or the JSON parse failed.
                            notiwarning("Error","Could not add book to your shelf");
                        }
                    }
                });

    }

    /**
     * Upper-cases only the first character and leaves the rest untouched: "smith" becomes "Smith",
     * "dR x" becomes "DR x".
     */
    public CharSequence firstCap(String oldString){
        // Returned unchanged because charAt(0) would throw on an empty string.
        if (oldString.isEmpty()) {
            return oldString;
        }
        StringBuilder mystring=new StringBuilder(oldString);
        mystring.setCharAt(0, Character.toUpperCase(mystring.charAt(0)));
        return mystring.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_subjects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        // Home is handled here, so super doesn't navigate up a second time; other items go on to super.
        if(id == android.R.id.home) {
            // Builds an intent for the parent activity declared for this one.
            Intent intent = NavUtils.getParentActivityIntent(this);
            // CLEAR_TOP finishes activities above an existing parent instance so navigation
            // returns to it rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, intent);
            return true;
        }

        // Opens the dialog, then falls through to super, whose result is returned.
        if(id == R.id.filter) {

            openFilter();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the prebuilt dialog, forces its rows and Update button visible, and refreshes the
     * labels from preferences. Since preferences hold slugs, a reopened dialog shows e.g.
     * "computer-engineering" rather than "Computer Engineering"; either differs from "..." and so
     * passes the Update checks.
     */
    private void openFilter() {

        dialog.show();
        rlUniversity.setVisibility(View.VISIBLE);
        rlBranch.setVisibility(View.VISIBLE);
        rlSemester.setVisibility(View.VISIBLE);

        dialog.getCustomView().findViewById(R.id.bUpdate).setVisibility(View.VISIBLE);

        if(tinydb.getString("PREF_UNIVERSITY").isEmpty()){
            tvUniversity.setText("...");
        }else{
            tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));
        }

        if(tinydb.getString("PREF_BRANCH").isEmpty()){
            tvBranch.setText("..." );
        }else{
            tvBranch.setText(tinydb.getString("PREF_BRANCH"));
        }

        if(tinydb.getString("PREF_SEMESTER").isEmpty()){
            tvSemester.setText("..." );
        }else{
            tvSemester.setText(tinydb.getString("PREF_SEMESTER"));
        }
    }

    /**
     * Inflates a custom toast layout holding the given text and shows it near the bottom, 100
     * pixels up, for the short duration.
     */
    public void makeToast(String string){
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
     * Success-styled alert; notifailure and notiwarning below differ only in the dialog type.
     */
    public void notisucess(String title, String description){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(description)
                .show();
    }

    public void notifailure(String title, String description){
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(description)
                .show();
    }

    public void notiwarning(String title, String description){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(description)
                .show();
    }

    /**
     * Returns false when there is no active network at all, and otherwise whether that network is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Draws rows straight from the activity's parallel lists; the row count comes from id, so the
     * other lists must be at least as long.
     */
    public class MyBaseAdapter extends BaseAdapter{

        MyBaseAdapter() {
        }

        @Override
        public int getCount() {
            return id.size();
        }

        @Override
        public String getItem(int position) {
            // The item for a row is its subject id.
            return id.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Reuses convertView when the ListView passes one and gets its holder from the tag;
         * otherwise it inflates a row and makes a new holder. Every field is then rebound for this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if(convertView == null){
                // The parent is given for layout parameters, but with false so the ListView
                // attaches the row itself.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_subject_list, parent, false);
                viewHolder = new ViewHolder(convertView);


            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvTitle.setText(title.get(position));
            viewHolder.tvAuthor.setText(firstCap(author.get(position)));
            viewHolder.tvIntro.setText(introduction.get(position));


            // Applied on every bind, including rows that are recycled.
            BounceView.addAnimTo(viewHolder.bAddtoShelf);
            BounceView.addAnimTo(viewHolder.bPreview);

            // Visibility is set in both branches, so a recycled row hidden for an empty
            // introduction becomes visible again for one with text.
            if(introduction.get(position).contentEquals("")){
                viewHolder.tvIntro.setVisibility(View.GONE);
            }else{
                viewHolder.tvIntro.setVisibility(View.VISIBLE);
            }

            // Universal Image Loader display options
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_book_holder)
                    .showImageForEmptyUri(R.drawable.ic_book_holder)
                    .showImageOnFail(R.drawable.ic_book_holder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true);

            // Draws the thumbnail as a circle with a border in the black_20 color, 3 wide.
            DisplayImageOptions options = builder.displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.black_20), 3))
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(thumbnail.get(position), viewHolder.logo, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });


            viewHolder.bAddtoShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the row from the button's parent view in the ListView, so the id and
                    // title come from whichever position that view currently shows.
                    int position = lv.getPositionForView((View) v.getParent());
                    updateToLibrary(id.get(position),title.get(position));
                }
            });

            viewHolder.bPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = lv.getPositionForView((View) v.getParent());
                    // Opens LessonList for this subject; SHOW_REMOVE_BUTTON is passed as the
                    // string "false", not a boolean.
                    Intent i = new Intent(SubjectList.this, LessonList.class);
                    i.putExtra("ID",id.get(position));
                    i.putExtra("TITLE",title.get(position));
                    i.putExtra("SHOW_REMOVE_BUTTON","false");
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            });


            convertView.setTag(viewHolder);

            return convertView;
        }


        /**
         * Caches a row's views so rebinding a recycled row needs no findViewById calls; the
         * constructor also stores itself as the row's tag.
         */
        public class ViewHolder{

            TextView tvTitle, tvAuthor, tvIntro;
            Button bAddtoShelf, bPreview;
            ImageView logo;

            ViewHolder(View v) {
                tvTitle = v.findViewById(R.id.tvTitle);
                tvAuthor = v.findViewById(R.id.tvAuthor);
                tvIntro = v.findViewById(R.id.tvIntroduction);
                logo = v.findViewById(R.id.ivLogo);
                bAddtoShelf = v.findViewById(R.id.bAddToshelf);
                bPreview = v.findViewById(R.id.bPreview);
                v.setTag(this);
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the return transition after the default back handling finishes the activity.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

}
