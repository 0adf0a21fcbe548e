/*
 * Robolectric tests for the launcher and the home screen. A signed-out launcher opens the login
 * web view with the portal address, while a signed-in one goes to MainActivity and finishes. The
 * home buttons start SubjectList and MyAccount.
 */
package com.bank.ques10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start and home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestHost.startServers();
    }

    /**
     * Returns the class name of the next started activity, or null if there is none. Each call
     * takes that intent off Robolectric's queue, so successive calls see successive launches.
     */
    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signedOutLauncherOpensThePortalLoginPage() {
        LoginOption launcher = Robolectric.buildActivity(LoginOption.class).setup().get();
        launcher.findViewById(R.id.bLogin).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.studyportal.example/accounts/login/?next=/accounts/login/firebase&client=app", next.getStringExtra("KEY"));
    }

    @Test
    public void signedInLauncherGoesHome() {
        // After signIn there is a current user, so onCreate starts MainActivity and finishes
        // before any layout is set.
        TestHost.signIn("user1", "asha rao", "9000000001", "asha@example.com", 4102444800000L);
        LoginOption launcher = Robolectric.buildActivity(LoginOption.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void homeReachesSubjectsAndAccount() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.bSubjects).performClick();
        assertEquals(SubjectList.class.getName(), next(home));
        // Relies on next having already consumed the SubjectList intent, so this call sees
        // MyAccount.
        home.findViewById(R.id.bMyAccount).performClick();
        assertEquals(MyAccount.class.getName(), next(home));
    }
}
