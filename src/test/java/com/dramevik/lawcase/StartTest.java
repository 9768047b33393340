/*
 * With no user kept, the launcher first starts LoginActivity, and the login screen must open from
 * that very intent.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dramevik.lawcase.snapo.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWhenNoUserIsKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No assertion follows; this line fails only if the login screen throws while being set up
        // from the launcher's intent.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
