/*
 * Tests the app's phone-side work under Robolectric: contacts from the phone and both SIM address
 * books going into the number-to-name map, the main list grouping messages by number, and opening,
 * answering and deleting a conversation. They also cover the contact picker with its sorting,
 * search, ticks and review screen, and the about, agreement and exit menu. Each test builds its
 * state through helpers inherited from AppTestCase and follows the app from screen to screen with
 * next. Rows are checked by building them from each list's adapter. openPicker fills the compose
 * field, and the picker tests later hand their results back to that screen.
 */
package md.sms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import md.sms.domain.Sms;
import md.sms.utils.SmsService;
import md.sms.utils.Tools;

/** The jobs on the phone itself: contacts, the stored conversations, and the app's own screens. */
public class PhoneJobsTest extends AppTestCase {

    /** Stores messages for a saved user, as earlier sessions of the app left them, and starts the app. */
    private MainActivity startWithStored(String... numberContentPairs) throws Exception {
        // The arguments are read two at a time, number then content, so their count must be even;
        // an odd count throws ArrayIndexOutOfBoundsException when numberContentPairs[i + 1] is
        // read, and no arguments store an empty list.
        ArrayList<Sms> messages = new ArrayList<Sms>();
        for (int i = 0; i < numberContentPairs.length; i += 2) {
            // Timestamps grow with the argument position: i steps by 2, so pairs lie two minutes
            // apart, the first at 1785000000000 and the third at 1785000000000 + 4 × 60000 =
            // 1785000240000, which makes later pairs the newer messages.
            messages.add(new Sms(numberContentPairs[i], String.valueOf(1785000000000L + i * 60000L),
                    numberContentPairs[i + 1], false, false));
        }
        // The store is opened under SDK_P while the saved account is SDK-P; the list tests seeing
        // these messages on the main screen is what ties the two names together.
        new SmsService(app, "SDK_P").saveSms(messages);
        // A saved account with the MD5 of name plus password sends the splash straight to the main
        // list, as StartTest checks, so no login screen is passed.
        Tools.saveAccount(app, "SDK-P", "pw", Tools.getMD5("SDK-Ppw"), null);
        return next(launch(), MainActivity.class);
    }

    /**
     * The row is built from the adapter instead of taken from the ListView's children, so it works
     * before the list is laid out; performItemClick then calls the list's item click listener with
     * that row, position and id.
     */
    private static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void startReadsPhoneAndSimContactsIntoTheNumberToNameMap() throws Exception {
        // The country code, spaces and dashes are stripped before the number becomes a key, so
        // this entry lands under 13800000001.
        addContact("contacts/people", "张三", "+86 138-0000-0001");
        // Cleaned, this is 01012345678, which Tools.isPhoneNum rejects in ToolsTest, and the
        // landline is absent from the expected map.
        addContact("contacts/people", "王五", "010-12345678");
        // Same number as the phone book's 张三: the map keeps the phone book's name, not the SIM's.
        addContact("icc/adn", "SIM张三", "13800000001");
        addContact("icc/adn", "赵六", "13700000003");
        // sim/adn is read as well as icc/adn, so a contact found only there still appears.
        addContact("sim/adn", "钱七", "15800000004");
        // The map is checked once the login screen is reached, so it is filled by then without
        // anyone logging in.
        toLogin();
        HashMap<String, String> expected = new HashMap<String, String>();
        expected.put("13800000001", "张三");
        expected.put("13700000003", "赵六");
        expected.put("15800000004", "钱七");
        // Comparing whole maps also proves nothing else went in.
        assertEquals(expected, app.mobileNameHashMap);
    }

    @Test
    public void theListShowsOneRowANumberWithItsCountAndName() throws Exception {
        addContact("contacts/people", "张三", "13800000001");
        // Four messages over two numbers: three for 13800000001 (一, 二, 三 in order of time) and one
        // for 13900000002.
        MainActivity main = startWithStored("13800000001", "一", "13900000002", "你好",
                "13800000001", "二", "13800000001", "三");
        ListView list = main.findViewById(R.id.main_lv);
        // Three rows for two numbers: position 0 is not a conversation, so conversations start at
        // 1, which every main-list check here relies on.
        assertEquals(3, list.getAdapter().getCount());
        // The name comes from the contact map; 13900000002 has no contact, so its row shows the
        // bare number.
        assertEquals("张三", rowText(list, 1, R.id.sms_array_list_item_name_tv));
        assertEquals("信息(3)", rowText(list, 1, R.id.sms_array_list_item_num_tv));
        // 三 was stored last, at 1785000000000 + 6 × 60000, so it is the newest message and the one
        // the row previews.
        assertEquals("三", rowText(list, 1, R.id.sms_array_list_item_content_tv));
        assertEquals("13900000002", rowText(list, 2, R.id.sms_array_list_item_name_tv));
        assertEquals("信息(1)", rowText(list, 2, R.id.sms_array_list_item_num_tv));
    }

    @Test
    public void aTappedRowOpensItsHistoryMarkedReadAndASendThereJoinsIt() throws Exception {
        addContact("contacts/people", "张三", "13800000001");
        MainActivity main = messagesWaitingFor("一", "二");
        recharge(main, "80010002", "654321");
        menu(main, R.string.menu_receive);
        ListView list = main.findViewById(R.id.main_lv);
        // Receiving finishes later, so the list is polled until row 0 plus one conversation are
        // there; both messages fold into that one row.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        // Fetched messages start unread, which the row shows with the new marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sms_array_list_item_new_tv).getVisibility());

        tapRow(list, 1);
        PublishActivity publish = next(main, PublishActivity.class);
        // The history rows name 张三, so both messages came from his number.
        assertEquals("张三", text(publish, R.id.publish_name_bar_tv));
        ListView history = publish.findViewById(R.id.publish_sms_lv);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("张三", rowText(history, 0, R.id.sms_list_item_name_tv));
        // The row is built again so it reflects the current data: opening the history marked the
        // messages read and the marker is now gone.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.sms_array_list_item_new_tv).getVisibility());

        // Two replies: each is its own row with its own text.
        for (String reply : new String[] { "回复一", "回复二" }) {
            type(publish, R.id.publish_content_et, reply);
            // Each reply waits for its own success toast before the next is typed, so the two
            // sends never overlap.
            clickAndWaitForToast(publish, R.id.publish_send_bt);
            assertEquals(app.getString(R.string.send_sms_success), ShadowToast.getTextOfLatestToast());
        }
        // Two fetched plus two sent make 4, and the last reply sits at position 0, so the history
        // lists newest first.
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("回复二", rowText(history, 0, R.id.sms_list_item_content_tv));
        assertEquals("回复一", rowText(history, 1, R.id.sms_list_item_content_tv));
        backTo(main);
        // Back on the main list the same row counts 4 and previews the last reply, and the store
        // holds all four for the number.
        assertEquals("信息(4)", rowText(list, 1, R.id.sms_array_list_item_num_tv));
        assertEquals("回复二", rowText(list, 1, R.id.sms_array_list_item_content_tv));
        assertEquals(4, app.smsService.findSmsByMobile("13800000001").size());
    }

    @Test
    public void deletingAConversationFromItsScreenEmptiesItAndDropsTheRow() throws Exception {
        MainActivity main = startWithStored("13800000001", "一", "13800000001", "二", "13900000002", "你好");
        ListView list = main.findViewById(R.id.main_lv);
        // Row 1 is the conversation of 13800000001, as the store check after the delete confirms.
        tapRow(list, 1);
        PublishActivity publish = next(main, PublishActivity.class);
        menu(publish, R.string.menu_delete);
        // The delete menu asks first with delete_all_by_mobile; nothing is removed until
        // confirmed.
        assertEquals(app.getString(R.string.delete_all_by_mobile), dialogMessage());
        confirm();
        assertEquals(0, ((ListView) publish.findViewById(R.id.publish_sms_lv)).getAdapter().getCount());
        assertTrue(app.smsService.findSmsByMobile("13800000001").isEmpty());
        backTo(main);
        // Row 0 plus the remaining conversation, now 13900000002 at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13900000002", rowText(list, 1, R.id.sms_array_list_item_name_tv));
    }

    @Test
    public void whenTheStoreFailsFetchedMessagesStillShowAndTheirScreenOpensEmpty() throws Exception {
        // SDK-TO's table name is taken by a view of a dropped table, so every statement on it fails.
        SQLiteDatabase db = app.openOrCreateDatabase("md_sms.db", Context.MODE_PRIVATE, null);
        // SQLite keeps a view when its table is dropped, so after these three statements SDK_TO
        // exists but reading it fails on the missing table, and a view takes no inserts or
        // deletes.
        db.execSQL("create table gone(x integer)");
        db.execSQL("create view SDK_TO as select x from gone");
        db.execSQL("drop table gone");
        db.close();
        MainActivity main = messagesWaitingFor("存不下");
        menu(main, R.string.menu_receive);
        ListView list = main.findViewById(R.id.main_lv);
        // With the store failing, the adapter may not be set yet, hence the null check; a count of
        // 2 shows the fetched message got a row anyway.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        tapRow(list, 1);
        PublishActivity publish = next(main, PublishActivity.class);
        // Its history can't be read, so the conversation screen opens with no rows instead of
        // failing.
        assertEquals(0, ((ListView) publish.findViewById(R.id.publish_sms_lv)).getAdapter().getCount());
        backTo(main);
        menu(main, R.string.menu_delete);
        DeleteActivity delete = next(main, DeleteActivity.class);
        // The delete screen has no extra top row: position 0 is the first conversation, here the
        // only one.
        tapRow((ListView) delete.findViewById(R.id.selected_will_delete_sms_lv), 0);
        click(delete, R.id.ok_cancel_bottom_ok);
        confirm();
        backTo(main);
        // Only row 0 is left: the conversation leaves the list even though the store can't delete
        // it.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deletingTickedConversationsDropsThemAndOkWithNoneTickedDoesNothing() throws Exception {
        MainActivity main = startWithStored("13800000001", "一", "13900000002", "二", "15800000003", "三");
        menu(main, R.string.menu_delete);
        DeleteActivity delete = next(main, DeleteActivity.class);
        // Clears recorded dialogs so the null check below sees only a dialog that OK itself opens.
        ShadowAlertDialog.reset();
        click(delete, R.id.ok_cancel_bottom_ok);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With nothing ticked, OK opens no dialog and the screen stays open.
        assertFalse(delete.isFinishing());

        ListView rows = delete.findViewById(R.id.selected_will_delete_sms_lv);
        // Ticks 13800000001 and 15800000003, the first and third conversations, leaving
        // 13900000002.
        tapRow(rows, 0);
        tapRow(rows, 2);
        click(delete, R.id.ok_cancel_bottom_ok);
        assertEquals(app.getString(R.string.delete_all), dialogMessage());
        confirm();
        assertTrue(delete.isFinishing());
        backTo(main);
        ListView list = main.findViewById(R.id.main_lv);
        // Row 0 plus 13900000002, and the store keeps only its single message.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13900000002", rowText(list, 1, R.id.sms_array_list_item_name_tv));
        assertEquals(1, app.smsService.findSms().size());
    }

    /** The compose screen that the contact picker was opened from. */
    private PublishActivity compose;

    /** Opens the contact picker from a new message of a logged-in user with some balance. */
    private ContactListActivity openPicker() throws Exception {
        MainActivity main = registerAndLogin("SDK-C", "pw", "13800000009");
        recharge(main, "80010003", "888888");
        menu(main, R.string.menu_new);
        // Kept in the field so a test can hand the picker's result back to this screen with
        // returnResult.
        compose = next(main, PublishActivity.class);
        click(compose, R.id.publish_contacts_ib);
        return next(compose, ContactListActivity.class);
    }

    /** Opens the picker over four contacts, three on the phone and one on the SIM, once they show. */
    private ContactListActivity openPickerOverFourContacts() throws Exception {
        addContact("contacts/people", "张三", "13800000001");
        addContact("contacts/people", "李四", "13900000002");
        addContact("contacts/people", "阿明", "15800000003");
        addContact("sim/adn", "王五", "18800000004");
        ContactListActivity picker = openPicker();
        ListView contacts = picker.findViewById(R.id.contact_list_lv);
        // Contacts load in an AsyncTask, as the test that holds back its executor shows, so this
        // waits for the adapter to be set.
        waitUntil(() -> contacts.getAdapter() != null);
        return picker;
    }

    @Test
    public void pickedContactsAreSortedTickedByTapOrSearchAndAllGetTheMessage() throws Exception {
        ContactListActivity picker = openPickerOverFourContacts();
        ListView contacts = picker.findViewById(R.id.contact_list_lv);
        // Sorted by initial, 阿 A, 李 L, 王 W, 张 Z, the letters Tools.Char2Alpha gives in ToolsTest,
        // with the SIM's 王五 sorted in among the phone's.
        String[] names = { "阿明", "李四", "王五", "张三" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(contacts, i, R.id.contact_list_item_contacts_name_tv));
        }
        // Scrolled to 王五, the list shows the initial W.
        picker.onScroll(contacts, 2, 2, 4);
        // The overlay is added to the window manager, not to the layout, so it is found there as
        // the last view added.
        ShadowWindowManagerImpl windows = Shadow.extract(picker.getSystemService(Context.WINDOW_SERVICE));
        TextView letter = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("W", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());

        tapRow(contacts, 1);
        View row = contacts.getAdapter().getView(1, null, contacts);
        assertTrue(((CheckBox) row.findViewById(R.id.contact_list_item_cb)).isChecked());
        // A contact typed in name(number) form into the search box is ticked as a tap would tick
        // it; idling the main looper lets that work run before the check.
        type(picker, R.id.receiver_actv, "张三(13800000001)");
        shadowOf(getMainLooper()).idle();
        // The contact's row on the screen shows the tick too.
        assertTrue(((CheckBox) contacts.getChildAt(3).findViewById(R.id.contact_list_item_cb)).isChecked());
        click(picker, R.id.ok_cancel_bottom_ok);
        returnResult(compose, picker);
        assertEquals("李四,张三", text(compose, R.id.publish_contacts_bt));

        type(compose, R.id.publish_content_et, "群发");
        click(compose, R.id.publish_send_bt);
        waitForToast(app.getString(R.string.send_sms_success));
        // One send goes to both numbers, joined by commas in the same order as the names.
        assertEquals("13900000002,13800000001", app.sendSms.phoneNum);
    }

    @Test
    public void leavingThePickerBeforeItsContactsLoadClosesIt() {
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTask work is queued in this list instead of run, so the picker comes up with its
        // contact load still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ContactListActivity> picker =
                Robolectric.buildActivity(ContactListActivity.class).setup();
        click(picker.get(), R.id.ok_cancel_bottom_cancel);
        picker.pause().stop().destroy();
        // The queued load runs only after the picker is destroyed; idling the main looper then
        // delivers its result to the closed screen.
        loads.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        // The letter that shows while scrolling is not put on the closed screen.
        ShadowWindowManagerImpl windows = Shadow.extract(picker.get().getSystemService(Context.WINDOW_SERVICE));
        // No TextView in the window manager means the scroll letter was never added after the
        // screen closed.
        assertTrue(windows.getViews().stream().noneMatch(view -> view instanceof TextView));
    }

    @Test
    public void withNoContactsThePickerSaysSo() throws Exception {
        ContactListActivity picker = openPicker();
        // With no contacts anywhere, the picker shows search_phonenum_failure and never sets an
        // adapter.
        waitForToast(app.getString(R.string.search_phonenum_failure));
        assertNull(((ListView) picker.findViewById(R.id.contact_list_lv)).getAdapter());
    }

    @Test
    public void reviewedContactsCanBeUntickedBeforeTheyReturn() throws Exception {
        addContact("contacts/people", "Bob", "13600000005");
        ContactListActivity picker = openPickerOverFourContacts();
        ListView contacts = picker.findViewById(R.id.contact_list_lv);
        // Bob takes row 0 ahead of 阿明, so the others move down one: 阿明 1, 李四 2, 王五 3, 张三 4.
        assertEquals("Bob", rowText(contacts, 0, R.id.contact_list_item_contacts_name_tv));
        // Ticks 阿明, Bob and 张三; the review screen lists them in tap order, as 阿明 at its row 0
        // shows.
        tapRow(contacts, 1);
        tapRow(contacts, 0);
        tapRow(contacts, 4);
        menu(picker, R.string.seleted_contacts);
        SelectedContactsActivity selected = next(picker, SelectedContactsActivity.class);
        // The first and the last row unticked: every row stays in place.
        ListView rows = selected.findViewById(R.id.selected_contacts_lv);
        // Unticking 阿明 at row 0 and 张三 at row 2 leaves Bob; the rows stay listed and only their
        // boxes change.
        tapRow(rows, 0);
        tapRow(rows, 2);
        assertEquals("阿明", rowText(rows, 0, R.id.selected_contact_list_item_contacts_name_tv));
        View row = rows.getAdapter().getView(0, null, rows);
        assertFalse(((CheckBox) row.findViewById(R.id.selected_contact_list_item_cb)).isChecked());
        click(selected, R.id.ok_cancel_bottom_ok);
        returnResult(picker, selected);
        // OK on the review screen also closes the picker, carrying the remaining choice through.
        assertTrue(picker.isFinishing());
        returnResult(compose, picker);
        // The names button shows the names as they are.
        Button names = compose.findViewById(R.id.publish_contacts_bt);
        // A transformation method such as all caps would change what the button shows, so it is
        // applied when set and the shown text must still be exactly Bob.
        TransformationMethod shown = names.getTransformationMethod();
        assertEquals("Bob", shown == null ? names.getText().toString()
                : shown.getTransformation(names.getText(), names).toString());

        // The names button on the compose screen reviews them too.
        click(compose, R.id.publish_contacts_bt);
        selected = next(compose, SelectedContactsActivity.class);
        tapRow((ListView) selected.findViewById(R.id.selected_contacts_lv), 0);
        click(selected, R.id.ok_cancel_bottom_ok);
        returnResult(compose, selected);
        // Unticking the only remaining contact leaves no recipient, and the names button is
        // hidden.
        assertEquals(View.GONE, compose.findViewById(R.id.publish_contacts_bt).getVisibility());
    }

    @Test
    public void aboutAgreementAndExit() throws Exception {
        // No pairs give an empty store but a saved user, so the main list opens.
        MainActivity main = startWithStored();
        menu(main, R.string.about);
        assertEquals(app.getString(R.string.about_message), dialogMessage());
        menu(main, R.string.agreement);
        AgreementActivity agreement = next(main, AgreementActivity.class);
        assertTrue(text(agreement, R.id.agreement_content_tv).contains("软件许可协议"));
        assertTrue(text(agreement, R.id.agreement_message_tv).length() > 0);

        // Back goes to onKeyDown directly; it asks with exit_message instead of closing, and only
        // confirming finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.exit_message), dialogMessage());
        confirm();
        assertTrue(main.isFinishing());
    }
}
