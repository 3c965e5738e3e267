package md.sms.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsStubProvider;
import gateway.GatewayStub;

/**
 * Runs the app in Robolectric with the stand-ins of stubs/ running: the gateway on its port and
 * the phone's and SIM's address books registered. Screens are followed as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected GatewayStub gateway;
    protected SMSApplication app;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startStandIns() throws Exception {
        gateway = GatewayStub.start(Paths.get("stubs/cards.txt"));
        Robolectric.setupContentProvider(ContactsStubProvider.class, "contacts");
        Robolectric.setupContentProvider(ContactsStubProvider.class, "icc");
        Robolectric.setupContentProvider(ContactsStubProvider.class, "sim");
        app = (SMSApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Adds a row to an address book: "contacts/people", "icc/adn" or "sim/adn". */
    protected void addContact(String book, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        app.getContentResolver().insert(Uri.parse("content://" + book), values);
    }

    /** Runs the main looper, its clock moving in small steps, while background work goes on. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there");
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another and builds that one as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(type, intent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    /** The user comes back to a screen that another one covered. */
    protected void backTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the app from the manifest's launcher activity. */
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    /** Hands the result of a screen started for result back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    protected LoginActivity toLogin() throws Exception {
        return next(launch(), LoginActivity.class);
    }

    /** Registers an account from the login screen, which the register screen then fills in. */
    protected void register(LoginActivity login, String account, String passWord, String mobile)
            throws InterruptedException {
        click(login, R.id.login_register_btn);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_account_et, account);
        type(register, R.id.register_pass_word_et, passWord);
        type(register, R.id.register_contact_et, "联系人");
        type(register, R.id.register_moblie_et, mobile);
        click(register, R.id.register_btn);
        waitUntil(register::isFinishing);
        returnResult(login, register);
    }

    /** Logs in with the account and password that the login screen holds. */
    protected MainActivity login(LoginActivity login) throws InterruptedException {
        click(login, R.id.login_btn);
        return next(next(login, LoginMonitorActivity.class), MainActivity.class);
    }

    protected MainActivity registerAndLogin(String account, String passWord, String mobile) throws Exception {
        LoginActivity login = toLogin();
        register(login, account, passWord, mobile);
        return login(login);
    }

    /** Picks an options menu item by its title, from the menu that the activity itself makes. */
    protected static void menu(Activity activity, int titleId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findMenuItem(activity.getString(titleId));
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
