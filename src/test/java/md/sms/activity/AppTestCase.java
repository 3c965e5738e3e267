package md.sms.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
        for (int i = 0; i < 1000; i++) {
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
        Intent intent = parcelled(shadowOf(from).getNextStartedActivity());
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
        Intent result = shadowOf(callee).getResultIntent();
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                result == null ? null : parcelled(result));
    }

    /** Intents cross to another screen as a parcel, so their extras arrive as copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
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

    /** Presses the latest dialog's positive button. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the row at position of the list (the main list's header is 0). */
    protected static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void recharge(MainActivity main, String cardNo, String cardPassWord) throws Exception {
        menu(main, R.string.menu_recharge);
        RechargeActivity recharge = next(main, RechargeActivity.class);
        type(recharge, R.id.recharge_card_no_et, cardNo);
        type(recharge, R.id.recharge_pass_word_et, cardPassWord);
        clickAndWaitForToast(recharge, R.id.recharge_btn);
    }

    protected String balance(MainActivity main) throws Exception {
        String message = balanceShown(main);
        confirm();
        return message;
    }

    /** Queries the balance and leaves its dialog open. */
    protected String balanceShown(MainActivity main) throws Exception {
        ShadowAlertDialog.reset();
        menu(main, R.string.menu_query_balance);
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    /** Clicks a button whose reply from the gateway the screen shows as a toast. */
    protected static void clickAndWaitForToast(Activity activity, int id) throws InterruptedException {
        ShadowToast.reset();
        click(activity, id);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    protected void send(MainActivity main, String number, String content) throws Exception {
        menu(main, R.string.menu_new);
        PublishActivity publish = next(main, PublishActivity.class);
        type(publish, R.id.publish_phone_et, number);
        type(publish, R.id.publish_content_et, content);
        clickAndWaitForToast(publish, R.id.publish_send_bt);
        backTo(main);
    }

    /** SDK-FROM (13800000001) sends the messages to SDK-TO (13800000002), who then logs in. */
    protected MainActivity messagesWaitingFor(String... contents) throws Exception {
        register(toLogin(), "SDK-TO", "pw", "13800000002");
        MainActivity main = registerAndLogin("SDK-FROM", "pw", "13800000001");
        recharge(main, "80010003", "888888");
        for (String content : contents) {
            send(main, "13800000002", content);
        }
        return switchTo(main, "SDK-TO", "pw");
    }

    /** Logs out and logs in as another account. */
    protected MainActivity switchTo(MainActivity main, String account, String passWord) throws Exception {
        menu(main, R.string.menu_logout);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_account_et, account);
        type(login, R.id.login_pass_word_et, passWord);
        return login(login);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
