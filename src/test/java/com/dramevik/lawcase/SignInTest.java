/*
 * Drives the login, register and main screens through their views, then checks the toasts and the
 * next screens they produce, with ServerTestBase's server answering behind them. Accounts and the
 * SDK's login and auto-login flags carry over between the steps of a test, so the order of steps
 * in each test matters.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.dramevik.lawcase.snapo.ui.LoginActivity;
import com.dramevik.lawcase.snapo.ui.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, auto-login, register and logout from their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {
    /** Fills the views, clicks, and returns the toast that follows. */
    private static String click(Activity screen, int button, Object... idsAndTexts) throws InterruptedException {
        // idsAndTexts holds pairs: an Integer view id, then its String text. An odd count fails on
        // the missing text. Fields that are not named keep what an earlier call typed.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        // The count is taken before the click, so the wait ends only on a toast this click caused
        // and not on one left from an earlier step.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static LoginActivity login(String name, String password, boolean autoLogin) throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.cb_auto_login)).setChecked(autoLogin);
        click(screen, R.id.btn_login, R.id.edt_account, name, R.id.edt_pwd, password);
        return screen;
    }

    private static String nextScreen(Activity from) throws InterruptedException {
        // peek leaves the intent queued while waiting, and get then removes it, so a second call
        // on the same activity waits for a later start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginShowsSuccessOrWhyNot() throws Exception {
        signIn("ann", "secret1");
        // Logging the SDK out after signIn means the login through the screen below starts from no
        // session.
        EcgOpenApiHelper.getInstance().loginOut();
        LoginActivity screen = login("ann", "secret1", false);
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(XindianActivity.class.getName(), nextScreen(screen));
        login("ann", "wrong", false);
        // A failed login's toast is the general failure text followed directly by the reason: here
        // a wrong password, and below an unknown user.
        assertEquals(screen.getString(R.string.login_fail) + screen.getString(R.string.login_account_pwd_mismatch),
                ShadowToast.getTextOfLatestToast());
        login("nobody", "secret1", false);
        assertEquals(screen.getString(R.string.login_fail) + screen.getString(R.string.login_user_not_exist),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginDecidesTheNextStart() throws Exception {
        signIn("ben", "secret2");
        login("ben", "secret2", true);
        // A fresh launcher follows the flag left by the last login: checked, it goes on to
        // XindianActivity; unchecked, it goes back to LoginActivity.
        assertEquals(XindianActivity.class.getName(), nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get()));
        login("ben", "secret2", false);
        assertEquals(LoginActivity.class.getName(), nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void registerChecksThenAsksTheServer() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(screen.getString(R.string.two_password_inconsistent),
                click(screen, R.id.btn_register, R.id.edt_account, "cat", R.id.edt_pwd, "pw1", R.id.edt_confirm_pwd, "pw2"));
        // The screen keeps its fields, so each later click sets only what changes. This one makes
        // both passwords pw1 but gives an age of 121; the next gives a valid age.
        assertEquals(screen.getString(R.string.register_err_age),
                click(screen, R.id.btn_register, R.id.edt_confirm_pwd, "pw1", R.id.edt_age, "121"));
        assertEquals(screen.getString(R.string.register_success),
                click(screen, R.id.btn_register, R.id.edt_age, "30", R.id.edt_phone, "13812345678", R.id.edt_sex, "female"));
        waitUntil(screen::isFinishing);
        // The sex typed as "female" reaches the server as "2".
        assertEquals("2", server.sexOf("cat"));
        // The same filled form, sent again, is refused because "cat" now exists.
        assertEquals(screen.getString(R.string.register_fail) + screen.getString(R.string.register_user_exist),
                click(screen, R.id.btn_register));
    }

    @Test
    public void logoutLeavesForTheLoginScreen() throws Exception {
        signIn("dan", "secret4");
        // Auto-login is turned on so that the last assertion shows logging out undoes it.
        EcgOpenApiHelper.getInstance().setAutoLogin(true);
        XindianActivity main = Robolectric.buildActivity(XindianActivity.class).setup().get();
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertFalse(EcgOpenApiHelper.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
