/*
 * Loads one subject's lessons from the lesson-list API and shows them as an expandable list, with
 * lesson titles as groups and numbered question titles as children. onCreate reads the subject id
 * and title from the intent, wires the child click, then calls downLoadLessons. That method's
 * callback fills the seven parallel lists and only then calls buildListView to set the adapter.
 * Touching a question hands AnswerList that group's six question lists plus the tapped child
 * index, so the lists must stay aligned with the adapter rows.
 */
package com.bank.ques10;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subject's lessons, each opening to its questions. A question opens AnswerList at its index,
 * with its lesson's parallel lists.
 */
public class LessonList extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    FirebaseAuth authUser;
    ExpandableListView elvLessons;
    /**
     * Read from the "ID" extra and signed into the request token; it stays null when the intent
     * carries no extras.
     */
    String subjectId;
    /**
     * Index i of lesson_title belongs to index i of each question list, and each question list
     * holds that lesson's questions in order.
     */
    ArrayList<String> lesson_title = new ArrayList<String>();
    /**
     * All these lists are filled only in downLoadLessons, so until its callback runs every list is
     * empty and no adapter is set.
     */
    ArrayList<ArrayList<String>> question_id = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> question_seq = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> question_title = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> question_desc = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> question_info = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> question_answer = new ArrayList<ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_list);
        tinydb = new TinyDB(getApplicationContext());
        authUser = FirebaseAuth.getInstance();
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras, both the toolbar title and subjectId are left unset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subjectId = extras.getString("ID");
            getSupportActionBar().setTitle(extras.getString("TITLE"));
        }
        elvLessons = findViewById(R.id.elvLessons);
        // Returning true from the listener marks the child click as handled.
        elvLessons.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent i = new Intent(LessonList.this, AnswerList.class);
                // childPosition is the index within the group, so it matches the index into each
                // list passed below. For example, the second question of the third lesson sends
                // POSITION 1 together with question_id.get(2).
                i.putExtra("POSITION", childPosition);
                i.putExtra("LESSON_TITLE", lesson_title.get(groupPosition));
                i.putStringArrayListExtra("ID", question_id.get(groupPosition));
                i.putStringArrayListExtra("SEQ", question_seq.get(groupPosition));
                i.putStringArrayListExtra("TITLE", question_title.get(groupPosition));
                i.putStringArrayListExtra("DES", question_desc.get(groupPosition));
                i.putStringArrayListExtra("INFO", question_info.get(groupPosition));
                i.putStringArrayListExtra("ANS", question_answer.get(groupPosition));
                startActivity(i);
                // Must follow startActivity to apply to this launch; onBackPressed uses the
                // reverse pair.
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                return true;
            }
        });
        // Called after the listener is in place; the list stays blank until the response arrives.
        downLoadLessons();
    }

    private void downLoadLessons() {
        // The request body is a token carrying the user's uid, the app's client id and the subject
        // id, signed with the SECRET kept in TinyDB.
        String token = Utils.createJWTWithSubjectId(authUser.getUid(), getResources().getString(R.string.client_id), tinydb.getString("SECRET"), subjectId);
        // Ion posts the token as the form field "data" and parses the reply as a JSON array; the
        // callback receives either that array or null.
        Ion.with(this)
                .load(getResources().getString(R.string.api_lesson_list))
                .setBodyParameter("data", token)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // A null result shows a warning dialog and leaves the lists and the screen
                        // empty.
                        if (result != null) {
                            // Each array element must be an object with a string "title" and a
                            // "questions" array; if a key is missing, get returns null and the
                            // loop throws.
                            for (int i = 0; i < result.size(); i++) {
                                JsonObject lesson = result.get(i).getAsJsonObject();
                                lesson_title.add(lesson.get("title").getAsString());
                                // One new inner list per lesson is appended to each of the six
                                // lists in the same pass, so get(i) below always finds lesson i's
                                // list.
                                question_id.add(new ArrayList<String>());
                                question_seq.add(new ArrayList<String>());
                                question_title.add(new ArrayList<String>());
                                question_desc.add(new ArrayList<String>());
                                question_info.add(new ArrayList<String>());
                                question_answer.add(new ArrayList<String>());
                                JsonArray questions = lesson.get("questions").getAsJsonArray();
                                for (int j = 0; j < questions.size(); j++) {
                                    JsonObject q = questions.get(j).getAsJsonObject();
                                    // Every question object supplies id, seq, title, desc, info
                                    // and answer, appended in the server's order, so index j is
                                    // the same question in all six lists.
                                    question_id.get(i).add(q.get("id").getAsString());
                                    question_seq.get(i).add(q.get("seq").getAsString());
                                    question_title.get(i).add(q.get("title").getAsString());
                                    question_desc.get(i).add(q.get("desc").getAsString());
                                    question_info.get(i).add(q.get("info").getAsString());
                                    question_answer.get(i).add(q.get("answer").getAsString());
                                }
                            }
                            // Built once after every lesson is parsed; an empty array gives an
                            // adapter with no groups.
                            buildListView();
                        } else {
                            new SweetAlertDialog(LessonList.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Error")
                                    .setContentText("Could not load Lessons")
                                    .show();
                        }
                    }
                });
    }

    /**
     * Turns the parallel lists into the row maps that SimpleExpandableListAdapter reads: one map
     * per lesson and one per question.
     */
    private void buildListView() {
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (int i = 0; i < lesson_title.size(); i++) {
            groups.add(row(lesson_title.get(i)));
            List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
            for (int j = 0; j < question_title.get(i).size(); j++) {
                // Display numbers start at one, so question index 0 titled "Queues" shows as "1.
                // Queues".
                questions.add(row((j + 1) + ". " + question_title.get(i).get(j)));
            }
            children.add(questions);
        }
        // Groups and children share the single "TITLE" key, which each row layout shows in text1.
        String[] from = {"TITLE"};
        int[] to = {android.R.id.text1};
        elvLessons.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
    }

    /**
     * Wraps a title in a one-entry map under "TITLE", the key named by both from arrays.
     */
    private Map<String, String> row(String title) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("TITLE", title);
        return row;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays open_main/close_next as the screen closes, the reverse of the pair used when
        // leaving it for AnswerList.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
