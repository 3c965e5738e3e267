/*
 * Shows the SMS conversation list and drives the balance query, manual and timed message fetches,
 * and local list updates. onCreate loads stored messages into list and binds them through
 * SMSArrayAdapter. receiveSMS and queryBalance post SOAP-style requests through HttpManager, and
 * the replies come back through action. action turns each reply into a Message for mainHandler,
 * which updates dialogs, list and storage. A self-rescheduling handler message repeats the fetch
 * at app.updateTime, and onResume merges changes other screens left in the shared SMSApplication
 * fields (type, sendSms, mobileNumStr, removeSmsList).
 */
package md.sms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.sms.domain.Sms;
import md.sms.net.HttpManager;
import md.sms.net.HttpRequestListener;
import md.sms.ui.SMSArrayAdapter;
import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

/**
 * The activity is both the network reply callback and the list click handler, so every reply
 * funnels through action and every row tap through onItemClick.
 */
public class MainActivity extends Activity implements HttpRequestListener,
        AdapterView.OnItemClickListener {
    private static final int MENU_DELETE = Menu.FIRST;
    private static final int MENU_NEW = Menu.FIRST + 1;
    private static final int MENU_RECEIVE = Menu.FIRST + 2;
    private static final int MENU_SETUP = Menu.FIRST + 3;
    private static final int MENU_EXIT = Menu.FIRST + 4;
    private static final int MENU_QUERY_BALANCE = Menu.FIRST + 5;
    private static final int MENU_RECHARGE = Menu.FIRST + 6;
    private static final int MENU_LOGOUT = Menu.FIRST + 7;
    private static final int MENU_ABOUT = Menu.FIRST + 8;
    private static final int MENU_AGREEMENT = Menu.FIRST + 9;
    private SMSArrayAdapter smsArrayAdapter;
    private ListView mainLV;
    private SMSApplication app;
    /**
     * Set to 1 by queryBalance and 2 by receiveSMS before a request; action reads it to pick the
     * reply pattern when the reply names neither result, and dialog 266 reads it to pick its loading text. It stays -1 until the first
     * request.
     */
    private int type = -1;
    /**
     * Filled by the balance branch of mainHandler before dialog 268 is created, because that
     * dialog copies its message text at creation.
     */
    private String balanceStr = "";
    /**
     * Holds one Sms per phone number, newest first; the adapter shows this same object, so changes
     * here appear after notifyDataSetChanged.
     */
    private LinkedList<Sms> list;
    /**
     * Reused for each fetch: it holds only the messages of the latest reply, which are what gets
     * saved to storage.
     */
    private ArrayList<Sms> receiverList;
    /**
     * Parses the time column of fetched messages into epoch milliseconds.
     */
    private static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Scratch marker for the merge loops: it is set when a matching phone number is found, and
     * reset to false right after each use so the next merge starts clean.
     */
    private boolean flag = false;
    /**
     * Copied from receiveSMS's argument and cleared when the reply is handled; while true, the
     * handler shows no progress dialog or toasts.
     */
    private boolean isAutoReceive = false;// 是否自动接收短信

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        app = (SMSApplication) getApplication();
        mainLV = (ListView) findViewById(R.id.main_lv);
        mainLV.setOnItemClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.main_list_header, null);
        mainLV.addHeaderView(headerView);
        // The dialog is shown and removed around a synchronous load, with type still -1, so it
        // shows the load_data text.
        showDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
        // When nothing is stored, no adapter is set here; the receive and refresh branches of
        // mainHandler create it later once list has entries.
        list = app.smsService.findSms();
        if (list != null && list.size() > 0) {
            smsArrayAdapter = new SMSArrayAdapter(list, app.mobileNameHashMap,
                    MainActivity.this);
            mainLV.setAdapter(smsArrayAdapter);
        }
        removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
        // Starts the timed fetch chain only when a non-zero interval was chosen; branch 278 of
        // mainHandler then keeps rescheduling itself.
        if (app.updateTimeItem > 0) {
            Message msg = new Message();
            msg.what = UIEventListener.EVENT_AUTO_RECEIVE_SMS;
            mainHandler.sendMessageDelayed(msg, app.updateTime);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(
                R.drawable.menu_delete);
        menu.add(0, MENU_NEW, 0, R.string.menu_new).setIcon(
                R.drawable.menu_new);
        menu.add(0, MENU_RECEIVE, 0, R.string.menu_receive).setIcon(
                R.drawable.menu_receive);
        menu.add(0, MENU_QUERY_BALANCE, 0, R.string.menu_query_balance).setIcon(
                R.drawable.menu_query_balance);
        menu.add(0, MENU_SETUP, 0, R.string.menu_setup).setIcon(
                R.drawable.menu_setup);
        menu.add(0, MENU_RECHARGE, 0, R.string.menu_recharge);
        menu.add(0, MENU_LOGOUT, 0, R.string.menu_logout);
        menu.add(0, MENU_ABOUT, 0, R.string.about);
        menu.add(0, MENU_AGREEMENT, 0, R.string.agreement);
        menu.add(0, MENU_EXIT, 0, R.string.menu_exit).setIcon(
                R.drawable.menu_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                Intent deleteSmsIntent = new Intent();
                // Hands the current list to DeleteActivity through the application object;
                // selections come back in app.removeSmsList and are applied in onResume.
                if (list != null && list.size() > 0) {
                    app.linkedList = list;
                }
                deleteSmsIntent.setClass(this, DeleteActivity.class);
                startActivity(deleteSmsIntent);
                break;
            case MENU_NEW:
                Intent publishIntent = new Intent();
                publishIntent.setClass(this, PublishActivity.class);
                startActivity(publishIntent);
                break;
            case MENU_RECEIVE:
                receiveSMS(false);
                break;
            case MENU_SETUP:
                showDialog(UIEventListener.EVENT_SETTING);
                break;
            case MENU_EXIT:
                showDialog(UIEventListener.EVENT_EXIT);
                break;
            case MENU_QUERY_BALANCE:
                queryBalance();
                break;
            case MENU_RECHARGE:
                Intent rechargeIntent = new Intent();
                rechargeIntent.setClass(this, RechargeActivity.class);
                startActivity(rechargeIntent);
                break;
            case MENU_LOGOUT:
                // Rebuilds app.accountSB from the stored accounts before switching to
                // LoginActivity.
                app.accountSB = new StringBuilder();
                app.accountSB.append(Tools.getAccountArray(
                        getApplicationContext()));
                Intent logoutIntent = new Intent();
                logoutIntent.setClass(this, LoginActivity.class);
                startActivity(logoutIntent);
                // Removes every pending timed fetch so the chain stops once this activity is
                // finished.
                while (mainHandler.hasMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS)) {
                    mainHandler.removeMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS);
                }
                finish();
                break;
            case MENU_ABOUT:
                showDialog(UIEventListener.EVENT_ABOUT);
                break;
            case MENU_AGREEMENT:
                Intent agreementIntent = new Intent();
                agreementIntent.setClass(this, AgreementActivity.class);
                startActivity(agreementIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        switch (keyCode) {
            // Back shows the exit confirmation instead of closing; returning true consumes the
            // key.
            case KeyEvent.KEYCODE_BACK:
                showDialog(UIEventListener.EVENT_EXIT);
                isExit = true;
                break;
            default:
                isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == UIEventListener.EVENT_EXIT) {
            // exit confirmation
            dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.exit_notice)
                    .setMessage(R.string.exit_message)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Stops the timed fetch as logout does, so the finished
                                    // screen fetches no more.
                                    while (mainHandler.hasMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS)) {
                                        mainHandler.removeMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS);
                                    }
                                    MainActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    removeDialog(UIEventListener.EVENT_EXIT);
                                }
                            }).create();
        } else if (id == UIEventListener.EVENT_LOAD_DATA_NOTICE) {
            // progress dialog
            String message = "";
            // The loading text is fixed when the dialog is built. Every caller therefore uses
            // removeDialog(266) rather than dismissing it, so the next showDialog rebuilds it with
            // the current type.
            if (type == 1) {
                message = getString(R.string.query_balance_loading);
            } else if (type == 2) {
                message = getString(R.string.receive_sms_loading);
            } else {
                message = getString(R.string.load_data);
            }
            dialog = Tools.createProgressDialog(this, message);
        } else if (id == UIEventListener.EVENT_SHOW_BALANCE) {
            // balance result
            dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.notice_message)
                    .setMessage(balanceStr)
                    // Only OK closes it, and OK removes it, so the next query rebuilds its text.
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    removeDialog(UIEventListener.EVENT_SHOW_BALANCE);
                                }
                            }).create();
        } else if (id == UIEventListener.EVENT_SETTING) {
            // auto receive interval setting
            final String[] updateTimeArray = getResources().getStringArray(
                    R.array.setting_updata_time_array);
            return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                    .setTitle(R.string.auto_setting).setSingleChoiceItems(
                            updateTimeArray, app.updateTimeItem,
                            new DialogInterface.OnClickListener() {

                                // Start from the current setting so an unchanged choice is not
                                // saved again.
                                int updateTimeItem = app.updateTimeItem;

                                long updateTime = app.updateTime;

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                        case 0:
                                            updateTimeItem = 0;
                                            updateTime = 0;
                                            break;
                                        case 1:
                                            updateTimeItem = 1;
                                            // Intervals are in milliseconds: 5 * 60 * 1000 =
                                            // 300000, or five minutes.
                                            updateTime = 5 * 60 * 1000;
                                            break;
                                        case 2:
                                            updateTimeItem = 2;
                                            updateTime = 10 * 60 * 1000;
                                            break;
                                        case 3:
                                            updateTimeItem = 3;
                                            updateTime = 30 * 60 * 1000;
                                            break;
                                    }
                                    // Writes to the application fields and persistent settings
                                    // only when the selection differs from the current one.
                                    if (updateTimeItem != app.updateTimeItem) {
                                        app.updateTimeItem = updateTimeItem;
                                        app.updateTime = updateTime;
                                        Tools.saveSetting(MainActivity.this,
                                                updateTimeItem, updateTime);
                                    }
                                    // Clears the queued fetch, so the choice schedules exactly
                                    // one new chain: an interval of 0 (item 0) leaves it stopped;
                                    // any other choice starts it again from now. Cancel keeps it.
                                    while (mainHandler.hasMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS)) {
                                        mainHandler.removeMessages(UIEventListener.EVENT_AUTO_RECEIVE_SMS);
                                    }
                                    if (updateTime > 0) {
                                        Message msg = new Message();
                                        msg.what = UIEventListener.EVENT_AUTO_RECEIVE_SMS;
                                        mainHandler.sendMessageDelayed(msg,
                                                updateTime);
                                    }
                                    // Removed instead of dismissed, so the next open shows
                                    // app.updateTimeItem as the checked item.
                                    removeDialog(UIEventListener.EVENT_SETTING);
                                }
                            }).setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    removeDialog(UIEventListener.EVENT_SETTING);
                                }
                            }).create();
        } else if (id == UIEventListener.EVENT_DELETE) {
            // delete all
            return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                    .setTitle(R.string.delete).setMessage(R.string.delete_all)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Empties both the stored messages and the in-memory list that
                                    // the adapter shows.
                                    app.smsService.deleteAllSms();
                                    list.clear();
                                    smsArrayAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    removeDialog(UIEventListener.EVENT_DELETE);
                                }
                            }).create();
        } else if (id == UIEventListener.EVENT_CURRENT_NOT_NETWORD) {
            // APN setting hint
            return new AlertDialog.Builder(this).setTitle(R.string.notice_message)
                    .setMessage(R.string.apn_set).setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Opens the system wireless settings so the user can adjust
                                    // the connection.
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    removeDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
                                }
                            }).create();
        } else if (id == UIEventListener.EVENT_ABOUT) {
            // about
            return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
            .setTitle(R.string.about).setMessage(R.string.about_message)
            .setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            removeDialog(UIEventListener.EVENT_ABOUT);
                        }
                    }).create();
        }
        return dialog;
    }

    /**
     * Escapes the five XML special characters so account and password can be embedded in element
     * text. For example, a<b&c becomes a&lt;b&amp;c. A null input returns null, which string
     * concatenation writes as "null".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first; otherwise the & in the entities added later would be escaped a
        // second time.
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Marks the pending request as a balance query, shows the loading dialog and sends the account
     * credentials. The reply is matched against balanceResult in action.
     */
    private void queryBalance() {
        type = 1;
        showDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
        String account = app.account;
        String pwd = app.pwd;
        // The body, action string and gb2312 charset are passed to HttpManager along with this
        // activity, whose action method handles the reply.
        new HttpManager(this, this,
                "<balance xmlns=\"http://tempuri.org/\"><sn>" + escapeXml(account)
                        + "</sn><pwd>" + escapeXml(pwd) + "</pwd></balance>",
                "http://tempuri.org/balance", false, "gb2312");
    }

    /**
     * Same request shape as queryBalance but for incoming messages; a timed call passes true, so
     * it runs without a progress dialog.
     */
    private void receiveSMS(boolean isAutoReceive) {
        this.isAutoReceive = isAutoReceive;
        type = 2;
        if (!isAutoReceive) {
            showDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
        }
        String account = app.account;
        String pwd = app.pwd;
        new HttpManager(this, this,
                "<mo xmlns=\"http://tempuri.org/\"><sn>" + escapeXml(account)
                        + "</sn><pwd>" + escapeXml(pwd) + "</pwd></mo>",
                "http://tempuri.org/mo", false, "gb2312");
    }

    /**
     * Runs all UI and list changes for replies, timed fetches and refreshes. Messages: 265 network
     * error, 267 balance text, 276 fetched messages, 278 timed fetch tick, 279 list refresh.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIEventListener.EVENT_NETWORK_ERROR:
                    // network error
                    if (!isAutoReceive) {
                        removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                        // obj is the action code that action forwarded: 257 shows the settings
                        // hint dialog, while 258 and 259 show toasts.
                        int errorCode = (Integer) msg.obj;
                        if (errorCode == EVENT_NOT_NETWORD) {
                            showDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
                        } else if (errorCode == EVENT_NETWORD_ERROR) {
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.error_link),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (errorCode == EVENT_GET_DATA_ERROR) {
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.netword_data_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        isAutoReceive = false;
                    }
                    break;
                case UIEventListener.EVENT_QUERY_BALANCE_SUCCESS:
                    // balance result
                    removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                    String queryBalanceCodeStr = (String) msg.obj;
                    if (queryBalanceCodeStr != null) {
                        // A leading minus marks a failure code, which Tools.passFailureMessage
                        // turns into text; anything else is shown as the balance inside the
                        // balance_message format.
                        if (queryBalanceCodeStr.startsWith("-")) {
                            balanceStr = Tools.passFailureMessage(Integer
                                    .parseInt(queryBalanceCodeStr));
                        } else {
                            balanceStr = String.format(
                                    getString(R.string.balance_message),
                                    queryBalanceCodeStr);
                        }
                    } else {
                        balanceStr = getString(R.string.netword_data_error);
                    }
                    showDialog(UIEventListener.EVENT_SHOW_BALANCE);
                    break;
                case UIEventListener.EVENT_RECEIVE_SMS_SUCCESS:
                    // received messages
                    String receiveSmsCodeStr = (String) msg.obj;
                    // A reply without moResult (null) or an empty one is treated as a data error.
                    if (receiveSmsCodeStr == null
                            || "".equals(receiveSmsCodeStr)) {
                        if (!isAutoReceive) {
                            removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.netword_data_error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            isAutoReceive = false;
                        }
                        return;
                    }
                    // A negative reply is shown as-is in a toast for manual fetches.
                    if (receiveSmsCodeStr.startsWith("-")) {
                        if (!isAutoReceive) {
                            removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                            Toast.makeText(MainActivity.this,
                                    receiveSmsCodeStr, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            isAutoReceive = false;
                        }
                        return;
                    }
                    // A reply of exactly "1" is shown as no new messages.
                    if ("1".equals(receiveSmsCodeStr)) {
                        if (!isAutoReceive) {
                            removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.no_data_receive),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            isAutoReceive = false;
                        }
                        return;
                    }
                    // Each line is one message; its comma-separated fields are read by position: 2
                    // is the phone number, 3 the URL-encoded gb2312 content, 4 the time as
                    // yyyy-MM-dd HH:mm:ss.
                    String result[] = receiveSmsCodeStr.split("\n");
                    if (receiverList == null) {
                        receiverList = new ArrayList<Sms>();
                    } else {
                        receiverList.clear();
                    }
                    for (int i = 0; i < result.length; i++) {
                        String strList[] = result[i].split(",");
                        Sms sms = new Sms();
                        sms.phoneNum = strList[2];
                        try {
                            // If decoding fails, content keeps the default value that Sms gives
                            // it.
                            sms.content = URLDecoder
                                    .decode(strList[3], "gb2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Time is stored as an epoch-millisecond string; an unparseable time
                            // becomes "0".
                            sms.time = format.parse(strList[4]).getTime()
                                    + "";
                        } catch (ParseException e) {
                            sms.time = "0";
                            e.printStackTrace();
                        }
                        sms.isMySelf = false;
                        sms.isNew = true;
                        receiverList.add(sms);
                        // Merges the message into the one-per-number list: a matching entry is
                        // replaced, with its count plus one, and moved to the front; otherwise the
                        // message is added at the front. For example, with list [A(3), B(1)], a
                        // new message from B gives [B(2), A(3)].
                        if (list != null) {
                            for (int j = 0; j < list.size(); j++) {
                                if (sms.phoneNum
                                        .equals(list.get(j).phoneNum)) {
                                    sms.smsNum = list.get(j).smsNum + 1;
                                    list.remove(j);
                                    list.add(0, sms);
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                list.add(0, sms);
                            }
                            flag = false;
                        } else {
                            list = new LinkedList<Sms>();
                            list.add(sms);
                        }
                    }
                    // Only this reply's messages are saved, not the whole merged list.
                    app.smsService.saveSms(receiverList);
                    // The adapter may not exist yet if the list was empty at startup.
                    if (smsArrayAdapter == null) {
                        smsArrayAdapter = new SMSArrayAdapter(list,
                                app.mobileNameHashMap, MainActivity.this);
                        mainLV.setAdapter(smsArrayAdapter);
                    } else {
                        smsArrayAdapter.notifyDataSetChanged();
                    }
                    // Closes the manual progress dialog, or clears the timed flag so the next
                    // manual fetch gets its dialog and toasts back.
                    if (!isAutoReceive) {
                        removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
                    } else {
                        isAutoReceive = false;
                    }
                    break;
                case UIEventListener.EVENT_AUTO_RECEIVE_SMS:
                    // Fetches quietly, then queues the next tick at the current app.updateTime, so
                    // the chain repeats until its messages are removed.
                    receiveSMS(true);
                    Message autoMsg = new Message();
                    autoMsg.what = UIEventListener.EVENT_AUTO_RECEIVE_SMS;
                    // 接收短信
                    sendMessageDelayed(autoMsg, app.updateTime);
                    break;
                case UIEventListener.EVENT_UPDATE_MAIN_SMS_LIST:
                    // refresh list
                    if (smsArrayAdapter == null) {
                        smsArrayAdapter = new SMSArrayAdapter(list,
                                app.mobileNameHashMap, MainActivity.this);
                        mainLV.setAdapter(smsArrayAdapter);
                    } else {
                        smsArrayAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }

    };

    /**
     * Maps reply codes to handler messages: 257 to 259 become a 265 error carrying the code, and
     * 260 is a successful reply, whose body is parsed according to type.
     */
    public void action(int actionCode, Object object) {
        Message msg = new Message();
        switch (actionCode) {
            case EVENT_NOT_NETWORD:
            case EVENT_NETWORD_ERROR:
            case EVENT_GET_DATA_ERROR:
                msg.what = UIEventListener.EVENT_NETWORK_ERROR;
                msg.obj = actionCode;
                break;
            case EVENT_GET_DATA_SUCCESS:
                // Extracts the text between the result tags of the request that the reply names,
                // so a timed fetch that overlaps a balance query is read right; type decides only
                // when the reply holds neither.
                String result = (String) object;
                Pattern pattern = null;
                if (result.contains("<balanceResult>") || type == 1 && !result.contains("<moResult>")) {
                    pattern = Pattern
                            .compile("<balanceResult>(.*)</balanceResult>");
                    msg.what = UIEventListener.EVENT_QUERY_BALANCE_SUCCESS;
                } else if (type == 2 || result.contains("<moResult>")) {
                    pattern = Pattern.compile("<moResult>(.*)</moResult>", Pattern.DOTALL);
                    msg.what = UIEventListener.EVENT_RECEIVE_SMS_SUCCESS;
                }
                Matcher matcher = pattern.matcher(result);
                // Keeps group 1 of the last match; if nothing matches, null is forwarded.
                result = null;
                while (matcher.find()) {
                    result = matcher.group(1);
                }
                msg.obj = result;
                break;
        }
        mainHandler.sendMessage(msg);
    }

    /**
     * Opens the compose screen, prefilled with the tapped conversation when a row is tapped.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Intent publishIntent = new Intent();
        // Position 0 is the header view added in onCreate, so a header tap opens an empty compose
        // screen.
        if (position > 0) {
            // The row id is used as the index into list; the entry is marked read before being
            // passed in the intent.
            Sms sms = list.get((int) id);
            sms.isNew = false;
            publishIntent.putExtra("sms", sms);
        }
        publishIntent.setClass(this, PublishActivity.class);
        startActivity(publishIntent);
    }

    /**
     * Applies changes that other screens recorded in app.type, then resets it to 0 so each change
     * is applied once, and finally refreshes the list.
     */
    protected void onResume() {
        super.onResume();
        // type 1: the conversation whose number is in app.mobileNumStr is removed from the list.
        if (app.type == 1) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // The pending number is cleared only when a match is found.
                    if (app.mobileNumStr.equals(list.get(i).phoneNum)) {
                        list.remove(i);
                        app.type = 0;
                        app.mobileNumStr = "";
                        break;
                    }
                }
                Message msg = new Message();
                msg.what = UIEventListener.EVENT_UPDATE_MAIN_SMS_LIST;
                mainHandler.sendMessage(msg);
            }
        } else if (app.type == 2) {
            // type 2: the last message sent is merged like a received one, replacing its number's
            // entry with the count of messages stored for it (one screen may send several) and
            // moving it to the front.
            Sms sms = app.sendSms;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (sms.phoneNum.equals(list.get(i).phoneNum)) {
                        sms.smsNum = app.smsService.findSmsByMobile(sms.phoneNum).size();
                        list.remove(i);
                        list.add(0, sms);
                        app.sendSms = null;
                        flag = true;
                        break;
                    }
                }
                // No existing conversation for this number, so the sent message starts a new one
                // at the front.
                if (!flag) {
                    list.add(0, sms);
                }
                flag = false;
            } else {
                list = new LinkedList<Sms>();
                list.add(sms);
            }

            app.type = 0;
        } else if (app.type == 3) {
            // type 3: entries chosen in DeleteActivity are removed by object identity from list,
            // and the handover list is emptied.
            ArrayList<Sms> arrayList = app.removeSmsList;
            if (arrayList != null && arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    list.remove(arrayList.get(i));
                }
                arrayList.clear();
            }
            app.type = 0;
        }
        // Always queues a refresh so the adapter reflects whatever changed above.
        Message msg = new Message();
        msg.what = UIEventListener.EVENT_UPDATE_MAIN_SMS_LIST;
        mainHandler.sendMessage(msg);
    }
}
