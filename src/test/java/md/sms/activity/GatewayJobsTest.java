package md.sms.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStub;
import md.sms.utils.Tools;

/** The jobs that talk to the gateway, each through its screen, HttpManager and the stand-in. */
public class GatewayJobsTest extends AppTestCase {

    @Test
    public void registerFillsTheLoginFormAfterTheFieldsAreChecked() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.login_register_btn);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_account_et, "SDK-R");
        type(register, R.id.register_pass_word_et, "pw");
        type(register, R.id.register_contact_et, "张三");
        // No mobile yet: the dialog is read right after the click without waiting, so this check
        // runs before any request.
        click(register, R.id.register_btn);
        assertEquals(app.getString(R.string.mobile_null_error_notice), dialogMessage());

        type(register, R.id.register_moblie_et, "13800000001");
        click(register, R.id.register_btn);
        waitForToast(app.getString(R.string.register_success));
        returnResult(login, register);
        assertEquals("SDK-R", text(login, R.id.login_account_et));
        assertEquals("pw", text(login, R.id.login_pass_word_et));

        // The same account again: the gateway's code is shown as it is.
        click(login, R.id.login_register_btn);
        register = next(login, RegisterActivity.class);
        type(register, R.id.register_account_et, "SDK-R");
        type(register, R.id.register_pass_word_et, "pw");
        type(register, R.id.register_contact_et, "张三");
        type(register, R.id.register_moblie_et, "13800000001");
        click(register, R.id.register_btn);
        // Waiting for the exact toast "-3" proves the reply came back before the finishing check
        // below.
        waitForToast("-3");
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginOpensTheMainListAndAWrongPasswordGoesBackToLogin() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.login_btn);
        // Empty fields stop the login with a dialog before the monitor screen starts.
        assertEquals(app.getString(R.string.account_null_error_notice), dialogMessage());
        register(login, "SDK-L", "pw", "13800000001");

        type(login, R.id.login_pass_word_et, "wrong");
        click(login, R.id.login_btn);
        LoginMonitorActivity monitor = next(login, LoginMonitorActivity.class);
        // The monitor shows the code -2 as its message text, then hands back to a new login
        // screen.
        waitUntil(() -> Tools.passFailureMessage(-2).equals(text(monitor, R.id.login_monitor_tv)));
        login = next(monitor, LoginActivity.class);
        // A refused login leaves no saved user; only the successful login below stores the
        // account.
        assertNull(Tools.getUserData(app));

        type(login, R.id.login_account_et, "SDK-L");
        type(login, R.id.login_pass_word_et, "pw");
        login(login);
        assertEquals("SDK-L", Tools.getUserData(app).get("account"));
    }

    @Test
    public void balanceAndRechargeWithACardOfTheCardsFile() throws Exception {
        MainActivity main = registerAndLogin("SDK-B", "pw", "13800000001");
        // A new account starts at 0, and the query leaves its dialog open for the checks below.
        assertEquals(String.format(app.getString(R.string.balance_message), "0"), balanceShown(main));
        // Back leaves it open; only OK closes it, so the next query shows the new balance.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.onBackPressed();
        assertTrue(shown.isShowing());
        confirm();

        // Card 80010001 from stubs/cards.txt works once; the second try gets -5, shown as the bare
        // code, and the balance then reads 100.
        recharge(main, "80010001", "123456");
        assertEquals(app.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());
        recharge(main, "80010001", "123456");
        assertEquals("-5", ShadowToast.getTextOfLatestToast());
        assertEquals(String.format(app.getString(R.string.balance_message), "100"), balance(main));
    }

    @Test
    public void sendNeedsANumberAndEnoughBalance() throws Exception {
        LoginActivity login = toLogin();
        register(login, "SDK-TO", "pw", "13800000002");
        MainActivity main = registerAndLogin("SDK-FROM", "pw", "13800000001");

        send(main, "13800000002", "你好");
        // Before any recharge the balance of 0 is too low, so the send fails with the -4 text.
        assertEquals(Tools.passFailureMessage(-4), ShadowToast.getTextOfLatestToast());

        menu(main, R.string.menu_new);
        PublishActivity publish = next(main, PublishActivity.class);
        type(publish, R.id.publish_content_et, "你好");
        click(publish, R.id.publish_send_bt);
        // With no number the toast appears at once, before any request, since no wait comes before
        // the assert.
        assertEquals(app.getString(R.string.phone_num_null), ShadowToast.getTextOfLatestToast());

        recharge(main, "80010003", "888888");
        // A send that finds no network leaves the number open to change.
        menu(main, R.string.menu_new);
        publish = next(main, PublishActivity.class);
        type(publish, R.id.publish_phone_et, "13800000003");
        type(publish, R.id.publish_content_et, "你好");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        click(publish, R.id.publish_send_bt);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.apn_set), dialogMessage());
        shadowOf(cm).setActiveNetworkInfo(network);
        type(publish, R.id.publish_phone_et, "13800000002");
        clickAndWaitForToast(publish, R.id.publish_send_bt);
        backTo(main);
        assertEquals(app.getString(R.string.send_sms_success), ShadowToast.getTextOfLatestToast());
        ListView list = main.findViewById(R.id.main_lv);
        // Row 0 is the list header and row 1 the conversation with 13800000002, so one sent
        // message gives a count of 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("你好", rowText(list, 1, R.id.sms_array_list_item_content_tv));
        // The sent message is also kept in the local store under the recipient's number.
        assertEquals(1, app.smsService.findSmsByMobile("13800000002").size());
    }

    @Test
    public void receivedMessagesBecomeRowsAndASecondFetchHasNothingNew() throws Exception {
        MainActivity main = messagesWaitingFor("第一条", "第二条, 50% off");
        ListView list = main.findViewById(R.id.main_lv);
        // Messages waiting at the gateway are not fetched by login alone, so only the header row
        // shows.
        assertEquals(1, list.getAdapter().getCount());

        menu(main, R.string.menu_receive);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800000001", rowText(list, 1, R.id.sms_array_list_item_name_tv));
        // One row per sender: its label counts both messages and its text is the later one, with
        // comma and percent sign intact.
        assertEquals("信息(2)", rowText(list, 1, R.id.sms_array_list_item_num_tv));
        assertEquals("第二条, 50% off", rowText(list, 1, R.id.sms_array_list_item_content_tv));
        assertEquals(2, app.smsService.findSmsByMobile("13800000001").size());

        ShadowToast.reset();
        menu(main, R.string.menu_receive);
        // The gateway hands each message out once, so a second receive finds nothing and shows the
        // no-data toast.
        waitForToast(app.getString(R.string.no_data_receive));
    }

    @Test
    public void theAutoReceiveChoiceIsKeptAndFetchesAfterItsInterval() throws Exception {
        MainActivity main = messagesWaitingFor("定时");
        menu(main, R.string.menu_setup);
        // Item 1 of the setting list is stored as updateTimeItem 1 right away, before any restart.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, Tools.getUserData(app).get("updateTimeItem"));
        menu(main, R.string.menu_logout);
        next(main, LoginActivity.class);

        // The next start reads the choice back and fetches after five minutes.
        MainActivity restarted = next(launch(), MainActivity.class);
        // Item 1 maps to 300000 ms, that is 5 × 60 × 1000, the five minutes the fetch waits.
        assertEquals(300000L, app.updateTime);
        // Cancel in the setting keeps the fetch.
        menu(restarted, R.string.menu_setup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ListView list = restarted.findViewById(R.id.main_lv);
        // 290 seconds is just short of the interval, so the list must still hold only its header.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(290));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The fetch comes while a balance query waits for the gateway, held here by the lock that
        // the stand-in answers under: each reply is read as what it answers.
        ShadowAlertDialog.reset();
        synchronized (gateway) {
            menu(restarted, R.string.menu_query_balance);
            // The 10 seconds take the clock from 290 past 300, so the timed fetch starts while the
            // balance reply is still stalled.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("定时", rowText(list, 1, R.id.sms_array_list_item_content_tv));
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The balance dialog still shows SDK-TO's 0, not a message reply.
        assertEquals(String.format(app.getString(R.string.balance_message), "0"), dialogMessage());
        confirm();

        // Exit stops the fetch too: what comes next shows on the list of the next start.
        MainActivity from = switchTo(restarted, "SDK-FROM", "pw");
        send(from, "13800000002", "退出后");
        MainActivity exited = switchTo(from, "SDK-TO", "pw");
        // Back asks for confirmation before exiting, which the positive button gives.
        exited.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        // A minute passes before the relaunch, so the new screen's five-minute timer ends later
        // than the old one's would have.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        ListView again = next(launch(), MainActivity.class).findViewById(R.id.main_lv);
        // The exited screen's fetch would have come by now and taken the message.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(290));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The message is on the new screen's list only if the exited screen's fetch did not take
        // it first.
        waitUntil(() -> "退出后".equals(rowText(again, 1, R.id.sms_array_list_item_content_tv)));
    }

    @Test
    public void withoutANetworkLoginOffersTheSettingsAndAFailedLinkIsShown() throws Exception {
        LoginActivity login = toLogin();
        register(login, "SDK-N", "pw", "13800000001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network HttpManager reports before any connection, and the monitor offers
        // the settings in a dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.login_btn);
        LoginMonitorActivity monitor = next(login, LoginMonitorActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.not_network), dialogMessage());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A stopped gateway refuses the connection, an IOException that reaches the screen as the
        // link error.
        gateway.stop();
        login = toLogin();
        type(login, R.id.login_account_et, "SDK-N");
        type(login, R.id.login_pass_word_et, "pw");
        click(login, R.id.login_btn);
        LoginMonitorActivity failed = next(login, LoginMonitorActivity.class);
        waitUntil(() -> app.getString(R.string.error_link).equals(text(failed, R.id.login_monitor_tv)));
        // After the error the monitor returns to login by itself.
        next(failed, LoginActivity.class);
    }

    @Test
    public void aReplyWithoutItsResultIsADataErrorOnEveryScreen() throws Exception {
        LoginActivity login = toLogin();
        register(login, "SDK-E", "pw", "13800000001");
        // A page in place of the gateway answers every call with 200 and no SOAP result.
        gateway.stop();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", GatewayStub.PORT), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>请先登录网络</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            String dataError = app.getString(R.string.netword_data_error);
            click(login, R.id.login_btn);
            LoginMonitorActivity monitor = next(login, LoginMonitorActivity.class);
            waitUntil(() -> dataError.equals(text(monitor, R.id.login_monitor_tv)));
            login = next(monitor, LoginActivity.class);
            assertNull(Tools.getUserData(app));

            click(login, R.id.login_register_btn);
            RegisterActivity register = next(login, RegisterActivity.class);
            type(register, R.id.register_account_et, "SDK-F");
            type(register, R.id.register_pass_word_et, "pw");
            type(register, R.id.register_contact_et, "联系人");
            type(register, R.id.register_moblie_et, "13800000002");
            clickAndWaitForToast(register, R.id.register_btn);
            assertEquals(dataError, ShadowToast.getTextOfLatestToast());

            // Saving the account directly makes the next launch go straight to the main screen
            // without a login request.
            Tools.saveAccount(app, "SDK-E", "pw", Tools.getMD5("SDK-Epw"), null);
            MainActivity main = next(launch(), MainActivity.class);
            assertEquals(dataError, balance(main));
            ShadowToast.reset();
            menu(main, R.string.menu_receive);
            waitForToast(dataError);
            recharge(main, "80010003", "888888");
            assertEquals(dataError, ShadowToast.getTextOfLatestToast());
            send(main, "13800000002", "你好");
            assertEquals(dataError, ShadowToast.getTextOfLatestToast());
            // A send whose reply is unreadable stores nothing locally.
            assertTrue(app.smsService.findSmsByMobile("13800000002").isEmpty());
        } finally {
            // Stopping the page frees the port even when an assert fails.
            page.stop(0);
        }
    }

    @Test
    public void afterLogoutTheStoredAccountsFillTheAccountField() throws Exception {
        LoginActivity login = toLogin();
        register(login, "SDK-ONE", "pw", "13800000001");
        MainActivity main = login(login);
        menu(main, R.string.menu_logout);
        login = next(main, LoginActivity.class);
        register(login, "SDK-TWO", "pw", "13800000002");
        main = login(login);
        menu(main, R.string.menu_logout);
        login = next(main, LoginActivity.class);
        // Logging out finishes the main screen rather than leaving it under the login.
        assertTrue(main.isFinishing());

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_acconts_ibtn).getVisibility());
        click(login, R.id.login_acconts_ibtn);
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = accounts.getListView().getAdapter();
        // Both accounts are listed once each, in the order they were first saved, so item 0 is
        // SDK-ONE.
        assertEquals(2, items.getCount());
        shadowOf(accounts).clickOnItem(0);
        assertEquals("SDK-ONE", text(login, R.id.login_account_et));
    }
}
