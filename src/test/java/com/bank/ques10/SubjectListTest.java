package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import portal.PortalServer;

/** Subjects, filter, add to library and preview, against the portal's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListTest {

    TinyDB tinydb;

    @Before
    public void setUp() {
        TestHost.startServers();
        // A validity of 1500000000000 ms is long past, and the answer lock checked in
        // previewShowsLessonsAndOpensAQuestion depends on it.
        tinydb = TestHost.signIn("user2", "ravi", "", "", 1500000000000L);
    }

    static SubjectList open(int rows) {
        SubjectList screen = Robolectric.buildActivity(SubjectList.class).setup().get();
        // Both counts are awaited: the adapter holds its rows before the list has made child
        // views, and the tests read the rows from those child views.
        TestHost.waitUntil(() -> screen.lv.getAdapter() != null && screen.lv.getAdapter().getCount() == rows
                && screen.lv.getChildCount() == rows);
        return screen;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEverySubjectAndKeepsTheList() {
        SubjectList screen = open(4);
        // Row 1 is the second subject; it has no introduction, so tvIntroduction is hidden there
        // while row 0 shows its own.
        View thermo = screen.lv.getChildAt(1);
        assertEquals("Applied Thermodynamics", text(thermo, R.id.tvTitle));
        assertEquals(View.GONE, thermo.findViewById(R.id.tvIntroduction).getVisibility());
        assertEquals(View.VISIBLE, screen.lv.getChildAt(0).findViewById(R.id.tvIntroduction).getVisibility());
        // Only the case of the first letter is checked, so the screen must capitalise the author's
        // name.
        assertTrue(Character.isUpperCase(text(thermo, R.id.tvAuthor).charAt(0)));
        // The ids are kept as one string joined by the separator shown here, in the portal's
        // order.
        assertEquals(Arrays.asList("ds-101", "thermo-201", "dbms-301", "dm-102"),
                Arrays.asList(tinydb.getString("SUB_LIST_ID").split("‚‗‚")));
        // The loading dots are hidden once the list has loaded.
        assertEquals(View.GONE, screen.dotloader.getVisibility());
    }

    @Test
    public void unreachablePortalWarns() {
        // The portal is stopped before the screen is built, so the first subject request fails.
        PortalServer.stop();
        Robolectric.buildActivity(SubjectList.class).setup();
        TestHost.waitForAlert("Error: Could not load Subject List");
    }

    @Test
    public void filterChecksEachFieldAndTheNetworkThenBrowses() {
        SubjectList screen = open(4);
        shadowOf(screen).clickMenuItem(R.id.filter);
        View update = screen.dialog.getCustomView().findViewById(R.id.bUpdate);
        assertTrue(screen.dialog.isShowing());
        // The fields are checked in order (university, branch, then semester), and each has its
        // own toast, so filling one field brings up the next message.
        update.performClick();
        assertEquals("University cannot be blank", TestHost.toast());
        // Picking item 1 shows its label and stores its slug in PREF_UNIVERSITY at once, before
        // update is pressed.
        pick(screen.rlUniversity, 1);
        assertEquals("Mumbai University", screen.tvUniversity.getText().toString());
        assertEquals("mumbai-university", tinydb.getString("PREF_UNIVERSITY"));
        update.performClick();
        assertEquals("Branch cannot be blank", TestHost.toast());
        pick(screen.rlBranch, 2);
        update.performClick();
        assertEquals("Semester cannot be blank", TestHost.toast());
        pick(screen.rlSemester, 3);

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is saved so it can be restored after the offline case.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, update toasts No Internet! and keeps the dialog open.
        shadowOf(cm).setActiveNetworkInfo(null);
        update.performClick();
        assertEquals("No Internet!", TestHost.toast());
        assertTrue(screen.dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once back online, update closes the dialog and reloads with the filter; only ds-101
        // matches, so SUB_LIST_ID shrinks to that single id.
        update.performClick();
        assertFalse(screen.dialog.isShowing());
        TestHost.waitUntil(() -> screen.lv.getAdapter().getCount() == 1 && screen.lv.getChildCount() == 1);
        assertEquals("Data Structures", text(screen.lv.getChildAt(0), R.id.tvTitle));
        assertEquals("ds-101", tinydb.getString("SUB_LIST_ID"));

        // The stored filter is used when the screen opens again, and shown when the filter reopens.
        SubjectList again = open(1);
        shadowOf(again).clickMenuItem(R.id.filter);
        // The semester picked above is shown again from the stored filter.
        assertEquals("semester3", again.tvSemester.getText().toString());
    }

    /**
     * Opens the field's list dialog and selects item which through the dialog's own item-click
     * handler, as a tap on that row would.
     */
    private static void pick(View field, int which) {
        field.performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The field view stands in for the row view, and which is given as both the position and
        // the id.
        list.onItemClick(list.getListView(), field, which, which);
    }

    @Test
    public void addToLibrarySucceedsOnceThenTellsWhy() {
        SubjectList screen = open(4);
        View add = screen.lv.getChildAt(0).findViewById(R.id.bAddToshelf);
        add.performClick();
        // The first add succeeds; the second tap on the same button gets the portal's refusal, and
        // the third, with the portal stopped, gets the connection error.
        TestHost.waitForAlert("Success: Successfully added Data Structures");
        // Each alert is dismissed so that the next waitForAlert cannot match a dialog that is
        // still showing.
        ShadowDialog.getLatestDialog().dismiss();
        add.performClick();
        TestHost.waitForAlert("Error: Already in your library");
        ShadowDialog.getLatestDialog().dismiss();
        PortalServer.stop();
        add.performClick();
        TestHost.waitForAlert("Error: Could not add book to your shelf");
    }

    /** Opens the subject's lessons from its row and waits for them. */
    static LessonList preview(SubjectList screen, int row, int lessons) {
        // Robolectric only records the intent that Preview starts, so LessonList is built from
        // that intent here.
        screen.lv.getChildAt(row).findViewById(R.id.bPreview).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        LessonList lessonList = Robolectric.buildActivity(LessonList.class, intent).setup().get();
        TestHost.waitUntil(() -> lessonList.elvLessons.getExpandableListAdapter() != null
                && lessonList.elvLessons.getExpandableListAdapter().getGroupCount() == lessons);
        return lessonList;
    }

    /** Taps question `question` of lesson `lesson` and gives the intent it starts. */
    static Intent question(LessonList lessonList, int lesson, int question) {
        ExpandableListView elv = lessonList.elvLessons;
        // The group is expanded first, because a child has a flat position only while its group is
        // open.
        elv.expandGroup(lesson);
        // The packed child position is turned into the flat position the click needs; the view
        // passed is null and the id is 0.
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(lesson, question)), 0);
        return shadowOf(lessonList).getNextStartedActivity();
    }

    @Test
    public void previewShowsLessonsAndOpensAQuestion() {
        LessonList lessonList = preview(open(4), 0, 2);
        assertEquals("Data Structures", lessonList.getSupportActionBar().getTitle().toString());
        // The regex keeps what follows the last = and drops the closing brace, so a group printed
        // as {title=Stacks and Queues} gives Stacks and Queues.
        assertEquals("Stacks and Queues", lessonList.elvLessons.getExpandableListAdapter().getGroup(1).toString().replaceAll(".*=|}", ""));
        // Lesson 1, question 2 is the third question of the second lesson.
        Intent answers = question(lessonList, 1, 2);
        assertEquals(AnswerList.class.getName(), answers.getComponent().getClassName());
        // POSITION is the index of the tapped child; -1 would mean the extra is missing.
        assertEquals(2, answers.getIntExtra("POSITION", -1));
        assertEquals("Stacks and Queues", answers.getStringExtra("LESSON_TITLE"));
        // The id and info lists hold all three questions of the lesson, not just the tapped one.
        assertEquals(3, answers.getStringArrayListExtra("ID").size());
        assertEquals(3, answers.getStringArrayListExtra("INFO").size());
        // user2's validity has passed: the third answer of each lesson is locked.
        assertEquals("locked::", answers.getStringArrayListExtra("ANS").get(2));
        // The second answer stays readable; only the third is locked.
        assertFalse(answers.getStringArrayListExtra("ANS").get(1).contains("locked::"));
    }

    @Test
    public void lessonsThatCannotLoadWarn() {
        SubjectList screen = open(4);
        PortalServer.stop();
        // The portal is stopped after the subjects have loaded, so only the lessons request fails.
        screen.lv.getChildAt(0).findViewById(R.id.bPreview).performClick();
        Robolectric.buildActivity(LessonList.class, shadowOf(screen).getNextStartedActivity()).setup();
        TestHost.waitForAlert("Error: Could not load Lessons");
    }
}
