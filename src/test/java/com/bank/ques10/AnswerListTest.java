/*
 * Robolectric tests of AnswerList, opened through the same intent chain SubjectList builds for a
 * signed-in free account. openAt returns the screen after idling so its pages have loaded, and
 * page finds a fragment by the question number in its rendered title. The tests cover the lesson
 * title and the "k of n questions" subtitle, the arrow visibility at each end, the pages surviving
 * recreation, and the upgrade dialog on a locked answer.
 */
package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reading answers, opened from a subject's lessons as the app does for a free account. */
@RunWith(RobolectricTestRunner.class)
public class AnswerListTest {

    @Before
    public void setUp() {
        TestHost.startServers();
        TestHost.signIn("user2", "ravi", "", "", 1500000000000L);
    }

    /**
     * Uses SubjectListTest's helpers to build the question intent for lesson and question indexes
     * counted from zero, starts AnswerList, then idles so page content loads.
     */
    static AnswerList openAt(int lesson, int question) {
        Intent intent = SubjectListTest.question(SubjectListTest.preview(SubjectListTest.open(4), 0, 2), lesson, question);
        AnswerList answers = Robolectric.buildActivity(AnswerList.class, intent).setup().get();
        TestHost.idle();
        return answers;
    }

    static String subtitle(AnswerList answers) {
        return answers.getSupportActionBar().getSubtitle().toString();
    }

    /** The page whose rendered title starts with "n. ". */
    static AnswersFragment page(AnswerList answers, int n) {
        // Every fragment is cast to AnswersFragment, so the screen must hold no other kind;
        // returns null when no title matches.
        for (Fragment f : answers.getSupportFragmentManager().getFragments()) {
            AnswersFragment page = (AnswersFragment) f;
            // Matches on the HTML last loaded into the title web view, so only pages that have
            // rendered can be found.
            if (shadowOf(page.mvTitle).getLastLoadDataWithBaseURL().data.contains("<h3>" + n + ". ")) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void opensAtTheChosenQuestionWithItsPage() {
        // Lesson index 1, question index 1: the second lesson's title and "2 of 3", with both
        // arrows shown because the question is in the middle.
        AnswerList answers = openAt(1, 1);
        assertEquals("Stacks and Queues", answers.getSupportActionBar().getTitle().toString());
        assertEquals("2 of 3 questions", subtitle(answers));
        assertEquals(View.VISIBLE, answers.bLeft.getVisibility());
        assertEquals(View.VISIBLE, answers.bRight.getVisibility());
        AnswersFragment shown = page(answers, 2);
        String html = shadowOf(shown.mvTitle).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>2. Balanced brackets</h3>"));
        assertTrue(html.contains("<em>balanced</em>"));
        // The shown question's info line is hidden, while the neighbouring page for question 1,
        // which also exists, shows "5 marks".
        assertEquals(View.GONE, shown.tvInfo.getVisibility());
        assertEquals("5 marks", page(answers, 1).tvInfo.getText().toString());
        assertEquals(View.VISIBLE, page(answers, 1).tvInfo.getVisibility());
    }

    @Test
    public void pagesComeBackWhenTheScreenIsRecreated() {
        Intent intent = SubjectListTest.question(SubjectListTest.preview(SubjectListTest.open(4), 0, 2), 1, 1);
        ActivityController<AnswerList> screen = Robolectric.buildActivity(AnswerList.class, intent).setup();
        TestHost.idle();
        // Recreation rebuilds the activity; after idling, the page for question 2 must render
        // again.
        screen.recreate();
        TestHost.idle();
        assertTrue(shadowOf(page(screen.get(), 2).mvTitle).getLastLoadDataWithBaseURL().data.contains("<h3>2. Balanced brackets</h3>"));
    }

    @Test
    public void arrowsStepAndHideAtEitherEnd() {
        // Starting at the first question hides the left arrow. Two steps right reach the last
        // question and hide the right arrow, and one step back shows it again.
        AnswerList answers = openAt(0, 0);
        assertEquals("1 of 3 questions", subtitle(answers));
        assertEquals(View.GONE, answers.bLeft.getVisibility());
        assertEquals(View.VISIBLE, answers.bRight.getVisibility());
        answers.bRight.performClick();
        assertEquals("2 of 3 questions", subtitle(answers));
        assertEquals(View.VISIBLE, answers.bLeft.getVisibility());
        answers.bRight.performClick();
        assertEquals("3 of 3 questions", subtitle(answers));
        assertEquals(View.GONE, answers.bRight.getVisibility());
        answers.bLeft.performClick();
        assertEquals("2 of 3 questions", subtitle(answers));
        assertEquals(View.VISIBLE, answers.bRight.getVisibility());
    }

    @Test
    public void lockedAnswerOffersTheUpgrade() {
        // The third question of the first lesson is locked for this account, so it shows the
        // Upgrade Account dialog, and the dialog's positive button starts MyAccount.
        AnswerList answers = openAt(0, 2);
        assertEquals("3 of 3 questions", subtitle(answers));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Upgrade Account", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MyAccount.class.getName(), LaunchTest.next(answers));
    }
}
