package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Up and back on every screen, with the transitions of going back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        TestHost.startServers();
        TestHost.signIn("user1", "asha rao", "9000000001", "asha@example.com", 4102444800000L);
    }

    private static void check(Class<? extends Activity> screen, Class<? extends Activity> parent, boolean backTransition) {
        // The same extras go to every screen: the login URL under KEY, and the amount and the day
        // count as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("KEY", LoginOption.LOGIN_URL).putExtra("AMOUNT", "99").putExtra("DAYS", "30");
        // Each list extra holds only the id ds-101, which SubjectListTest finds first in the
        // portal's subject list.
        ArrayList<String> one = new ArrayList<>(Arrays.asList("ds-101"));
        for (String list : new String[]{"SEQ", "TITLE", "DES", "INFO", "ANS"}) {
            intent.putStringArrayListExtra(list, one);
        }
        // AnswerList gets ID as a string list; every other screen gets the same id as a plain
        // string.
        if (screen == AnswerList.class) {
            intent.putStringArrayListExtra("ID", one);
        } else {
            intent.putExtra("ID", "ds-101");
        }
        // Up is the framework's navigateUpTo, to the parent the manifest names.
        AppCompatActivity up = (AppCompatActivity) Robolectric.buildActivity(screen, intent).setup().get();
        // The mask tests only the DISPLAY_HOME_AS_UP bit, whatever other display options are set.
        assertTrue((up.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Comparing the component's class name checks the declared parent without starting it.
        assertEquals(parent.getName(), NavUtils.getParentActivityIntent(up).getComponent().getClassName());
        // The home click only has to run without throwing; nothing is checked after it.
        shadowOf(up).clickMenuItem(android.R.id.home);

        // A fresh instance is built because the Up click may already have finished the first one,
        // which would let isFinishing pass without any back key.
        Activity back = Robolectric.buildActivity(screen, intent).setup().get();
        // Both down and up are sent, because an activity tracks the back key on down and handles
        // the press on up.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The simple name is the failure message, so a failure names the screen that failed.
        assertTrue(screen.getSimpleName(), back.isFinishing());
        if (backTransition) {
            assertEquals(R.anim.open_main, shadowOf(back).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.close_next, shadowOf(back).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void upOpensTheParentAndBackCloses() {
        // The login web view goes up to LoginOption, and its back press is checked only for
        // finishing.
        check(LoginWebViewActivity.class, LoginOption.class, false);
        // The other calls follow the app's chains: MainActivity, then SubjectList, LessonList and
        // AnswerList; and MainActivity, then MyAccount and PaytmActivity.
        check(SubjectList.class, MainActivity.class, true);
        check(LessonList.class, SubjectList.class, true);
        check(AnswerList.class, LessonList.class, true);
        check(MyAccount.class, MainActivity.class, true);
        check(PaytmActivity.class, MyAccount.class, true);
    }
}
