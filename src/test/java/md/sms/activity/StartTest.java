/*
 * Checks where the splash leads: with no saved account it opens login and finishes itself, and
 * with one it opens the main list and loads the name and the MD5 of name plus password into the
 * application object.
 */
package md.sms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;

import md.sms.utils.Tools;

public class StartTest extends AppTestCase {

    @Test
    public void withNobodyLoggedInTheSplashOpensLogin() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // Back is swallowed while the splash waits.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withASavedUserTheSplashOpensTheMainList() throws Exception {
        Tools.saveAccount(app, "SDK-A-01", "secret", Tools.getMD5("SDK-A-01secret"), null);
        next(launch(), MainActivity.class);
        assertEquals("SDK-A-01", app.account);
        assertEquals(Tools.getMD5("SDK-A-01secret"), app.pwd);
    }
}
