/*
 * Composes and sends a text message, either within a conversation passed in through the "sms"
 * intent extra or to a typed number plus contacts picked in other activities. sendMessage fills
 * currentSms, and sendSmsOperate builds an XML request for HttpManager. HttpManager reports back
 * through action, which turns the outcome into a Message for publishHandler. The handler then
 * shows the result, stores the sent message and updates the list. currentSms is shared by every
 * step, so it must be set before a request starts. Dialog ids 266, 270, 277 and 263 are built in
 * onCreateDialog and are shown or removed by the other methods.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.sms.domain.ContactsInfo;
import md.sms.domain.Sms;
import md.sms.net.HttpManager;
import md.sms.net.HttpRequestListener;
import md.sms.ui.SMSAdapter;
import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

/**
 * 发布短消息
 */
public class PublishActivity extends Activity implements View.OnClickListener, HttpRequestListener {

	/** 应用对象 */
	private SMSApplication app;

	/** 输入接收人 */
	private EditText publishPhoneET;
	/** 显示联系人提示 */
	private TextView publishNameBarTV;
	/** 输入发送内容 */
	private EditText publishContentET;
	/** 发送短消息 */
	private Button publishSendBT;
	/** 本地联系人图标 */
	private ImageButton publishContactsIB;
	/** 选中本地联系人文本框 */
	private Button publishContactsBT;
	/** 显示联系人 */
	private LinearLayout publishNameBarLL;
	/**  输入发送手机号控件 */
	private LinearLayout publishSearchBarLL;
	/** 短信息列表 */
	private ListView publishSmsLV;
	/** 显示短消息数量 */
	private TextView publishContentNumTV;

	/** 意图 */
	private Intent intent;
	/** 联系人集合 */
	private ArrayList<ContactsInfo> contactsList;
	/** 短信息集合 */
	private LinkedList<Sms> smsList;
	/** 短信息适配器 */
	private SMSAdapter smsAdapter;
	/** 当前短信息 */
	private Sms currentSms;

	/** 删除短消息 */
	private static final int MENU_DELETE = Menu.FIRST + 1;

	/** 聊天消息处理handler */
	private Handler publishHandler = new Handler() {
		// Handles every outcome posted by action, and removes the sending dialog 270 first in both
		// branches. For what 265, obj is the error code from action: 257 opens the network
		// settings prompt and stops, 258 and 259 show a toast, and any other code shows nothing.
		public void handleMessage(Message msg) {
			// 关闭发送中对话框
			removeDialog(UIEventListener.EVENT_SEND_SMS_NOTICE);
			switch (msg.what) {
			case UIEventListener.EVENT_NETWORK_ERROR: // 请求失败
				int errorCode = (Integer) msg.obj;
				if (errorCode == EVENT_NOT_NETWORD) {
					showDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
					break;
				}
				if (errorCode == EVENT_NETWORD_ERROR) {
					Toast.makeText(PublishActivity.this, getString(R.string.send_sms_failure), Toast.LENGTH_LONG).show();
				}
				if (errorCode == EVENT_GET_DATA_ERROR) {
					Toast.makeText(PublishActivity.this, getString(R.string.netword_data_error), Toast.LENGTH_LONG).show();
				}
				break;
			case UIEventListener.EVENT_SEND_SMS: // 请求成功
				// 发送短信息
				String resultCodeStr = (String) msg.obj;
				// obj is the text found between the mtResult tags, or null if no tags were
				// found. A value starting with "-" or equal to "1" is parsed and passed
				// to Tools.passFailureMessage, so "-2" becomes -2. Any other value counts as sent.
				if (resultCodeStr != null) {
					if (resultCodeStr.startsWith("-") || "1".equals(resultCodeStr)) {
						Toast.makeText(PublishActivity.this, Tools.passFailureMessage(Integer.parseInt(resultCodeStr)), Toast.LENGTH_LONG).show();
					} else {
						// The list is null when the activity opened without a conversation, so the
						// first success creates the list and the adapter. The new message goes to
						// index 0, the top of the list.
						if (smsList == null) {
							smsList = new LinkedList<Sms>();
						}
						smsList.add(0, currentSms);
						if (smsAdapter == null) {
							smsAdapter = new SMSAdapter(smsList, app.mobileNameHashMap, PublishActivity.this);
							publishSmsLV.setAdapter(smsAdapter);
						} else {
							smsAdapter.notifyDataSetChanged();
						}
						// Only the one sent message is saved. app.type and app.sendSms are left on
						// the application object for other screens to read.
						ArrayList<Sms> smsSaveList = new ArrayList<Sms>();
						smsSaveList.add(currentSms);
						app.smsService.saveSms(smsSaveList);
						app.type = 2;
						app.sendSms = currentSms;
						Toast.makeText(PublishActivity.this, getString(R.string.send_sms_success), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PublishActivity.this, getString(R.string.netword_data_error), Toast.LENGTH_LONG).show();
				}
				// After any reply, the number entry bar is swapped for the name bar. An empty name
				// falls back to the phone number.
				publishSearchBarLL.setVisibility(View.GONE);
				publishNameBarLL.setVisibility(View.VISIBLE);
				if ("".equals(currentSms.name)) {
					publishNameBarTV.setText(currentSms.phoneNum);
				} else {
					publishNameBarTV.setText(currentSms.name);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);
		app = (SMSApplication) getApplication();
		publishPhoneET = (EditText) findViewById(R.id.publish_phone_et);
		publishContactsIB = (ImageButton) findViewById(R.id.publish_contacts_ib);
		publishContactsIB.setOnClickListener(this);
		publishContactsBT = (Button) findViewById(R.id.publish_contacts_bt);
		publishContactsBT.setOnClickListener(this);
		publishSmsLV = (ListView) findViewById(R.id.publish_sms_lv);
		publishContentET = (EditText) findViewById(R.id.publish_content_et);
		publishSendBT = (Button) findViewById(R.id.publish_send_bt);
		publishSendBT.setOnClickListener(this);
		publishContentNumTV = (TextView) findViewById(R.id.publish_content_num_tv);

		publishSearchBarLL = (LinearLayout) findViewById(R.id.publish_search_bar_ll);
		publishNameBarLL = (LinearLayout) findViewById(R.id.publish_name_bar_ll);
		publishNameBarTV = (TextView) findViewById(R.id.publish_name_bar_tv);
		// 当前意图
		intent = this.getIntent();
		// A non-null extra means an existing conversation, so the header shows its name or number
		// and the history for that number is loaded from smsService. Without it, the entry bar is
		// shown, and smsList and smsAdapter stay null until a send succeeds.
		currentSms = (Sms) intent.getSerializableExtra("sms");
		if (currentSms != null) {
			// 加载数据对话框
			showDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
			publishSearchBarLL.setVisibility(View.GONE);
			publishNameBarLL.setVisibility(View.VISIBLE);
			if ("".equals(currentSms.name)) {
				publishNameBarTV.setText(currentSms.phoneNum);
			} else {
				publishNameBarTV.setText(currentSms.name);
			}
			smsList = app.smsService.findSmsByMobile(currentSms.phoneNum);
			smsAdapter = new SMSAdapter(smsList, app.mobileNameHashMap, this);
			publishSmsLV.setAdapter(smsAdapter);
			removeDialog(UIEventListener.EVENT_LOAD_DATA_NOTICE);
		} else {
			publishSearchBarLL.setVisibility(View.VISIBLE);
			publishNameBarLL.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Contact picks use request code 1 and the selected-contacts screen uses request code 3.
		// onActivityResult ignores the code and reads the same selectedContactsList extra for
		// both. The current list is passed to the selected screen so it starts from the existing
		// choice.
		Intent intent = new Intent();
		if (v == publishContactsIB) {
			intent.setClass(this, ContactListActivity.class);
			startActivityForResult(intent, 1);
		}
		if (v == publishContactsBT) {
			intent.putExtra("selectedContactsList", contactsList);
			intent.setClass(this, SelectedContactsActivity.class);
			startActivityForResult(intent, 3);
		}
		if (v == publishSendBT) {
			sendMessage();
		}
	}

	/** 发送短信息 */
	private void sendMessage() {
		String publishContentStr = publishContentET.getText().toString();
		// In a conversation, the send is a new Sms with its number, name and count, so rows already
		// shown keep their text. A new screen turns into one when a reply shows the name bar; until
		// then each send goes to the number and contacts entered.
		if (currentSms != null && publishNameBarLL.getVisibility() == View.VISIBLE) {
			showDialog(UIEventListener.EVENT_SEND_SMS_NOTICE);
			// 添加发送项
			Sms lastSms = currentSms;
			currentSms = new Sms();
			currentSms.name = lastSms.name;
			currentSms.phoneNum = lastSms.phoneNum;
			currentSms.smsNum = lastSms.smsNum;
			currentSms.isMySelf = true;
			currentSms.content = publishContentStr;
			currentSms.time = System.currentTimeMillis() + "";
			currentSms.smsNum++;
			sendSmsOperate(publishContentStr, currentSms.phoneNum);
		} else {
			String publishPhoneStr = publishPhoneET.getText().toString().trim();
			// A send needs a typed number or at least one picked contact. Otherwise a toast asks
			// for a number and nothing is sent.
			if (publishPhoneStr.length() > 0 || (contactsList != null && contactsList.size() > 0)) {
				showDialog(UIEventListener.EVENT_SEND_SMS_NOTICE);
				StringBuilder mobile = new StringBuilder();
				StringBuilder nikeName = new StringBuilder();
				// The typed number comes first and is named from app.mobileNameHashMap when it has
				// an entry, else by the number itself. For example, typed 123 with no map entry
				// and one contact A with 456 gives mobile 123,456 and names 123,A once the
				// trailing commas are cut.
				if (publishPhoneStr.length() > 0) {
					mobile.append(publishPhoneStr + ",");
					if (app.mobileNameHashMap != null) {
						if (app.mobileNameHashMap.containsKey(publishPhoneStr)) {
							nikeName.append(app.mobileNameHashMap.get(publishPhoneStr) + ",");
						} else {
							nikeName.append(publishPhoneStr + ",");
						}
					} else {
						nikeName.append(publishPhoneStr + ",");
					}
				}
				if (contactsList != null) {
					for (int i = 0; i < contactsList.size(); i++) {
						mobile.append(contactsList.get(i).phoneNum);
						mobile.append(",");
						nikeName.append(contactsList.get(i).contactsName);
						nikeName.append(",");
					}
				}
				String mobileStr = mobile.toString();
				if (mobileStr.endsWith(",")) {
					mobileStr = mobileStr.substring(0, mobileStr.length() - 1);
				}
				String nikeNameStr = nikeName.toString();
				if (nikeNameStr.endsWith(",")) {
					nikeNameStr = nikeNameStr.substring(0, nikeNameStr.length() - 1);
				}
				// A new Sms is built here so that publishHandler can show and save it once the
				// reply arrives.
				currentSms = new Sms();
				currentSms.isMySelf = true;
				currentSms.content = publishContentStr;
				currentSms.name = nikeNameStr;
				currentSms.phoneNum = mobileStr;
				currentSms.time = System.currentTimeMillis() + "";
				sendSmsOperate(publishContentStr, mobileStr);
			} else {
				Toast.makeText(this, getString(R.string.phone_num_null), Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 发送短消息方法 */
	private void sendSmsOperate(String publishContentStr, String mobileStr) {
		// Builds the request body as one XML element holding the account, password, target numbers
		// and text. Every value goes through escapeXml, so a character such as < in the message
		// cannot break the markup. ext, stime and rrid are sent empty. Constructing HttpManager
		// with this activity as listener starts the request, and its reply comes back through
		// action.
		String account = app.account;
		String pwd = app.pwd;
		StringBuilder postDataBuilder = new StringBuilder();
		postDataBuilder.append("<mt xmlns=\"http://tempuri.org/\">");
		postDataBuilder.append("<sn>").append(escapeXml(account));
		postDataBuilder.append("</sn><pwd>").append(escapeXml(pwd));
		postDataBuilder.append("</pwd><mobile>").append(escapeXml(mobileStr));
		postDataBuilder.append("</mobile><content>").append(escapeXml(publishContentStr));
		postDataBuilder.append("</content><ext></ext><stime></stime><rrid></rrid>");
		postDataBuilder.append("</mt>");
		new HttpManager(this, this, postDataBuilder.toString(), "http://tempuri.org/mt", false, "gb2312");
	}

	/** 转义XML特殊字符 */
	private static String escapeXml(String text) {
		// Replaces the five XML special characters with entities and keeps every other char, so
		// a<b becomes a&lt;b. A null input stays null.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(R.drawable.menu_delete);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The delete item shows only while the list holds messages.
		if (smsList != null && smsList.size() > 0) {
			menu.findItem(MENU_DELETE).setVisible(true);
		} else {
			menu.findItem(MENU_DELETE).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Deleting goes through confirmation dialog 277 rather than happening at once.
			showDialog(UIEventListener.EVENT_DELETE);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 发送中
		if (id == UIEventListener.EVENT_SEND_SMS_NOTICE) {
			return Tools.createProgressDialog(PublishActivity.this, getString(R.string.send_sms_loading));
		}
		// 确认删除该号码的全部短信息
		if (id == UIEventListener.EVENT_DELETE) {
			return new AlertDialog.Builder(PublishActivity.this).setIcon(R.drawable.icon).setTitle(R.string.delete).setMessage(R.string.delete_all_by_mobile).setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes every stored message for currentSms.phoneNum and empties the
							// list in place so the adapter shows nothing. It then records the
							// number and app.type 1 on the application object.
							ArrayList<String> phoneNumList = new ArrayList<String>();
							phoneNumList.add(currentSms.phoneNum);
							app.smsService.deleteSmsByMobile(phoneNumList);
							smsList.clear();
							smsAdapter.notifyDataSetChanged();
							app.type = 1;
							app.mobileNumStr = currentSms.phoneNum;
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PublishActivity.this.removeDialog(UIEventListener.EVENT_DELETE);
						}
					}).create();
		}
		// 加载数据
		if (id == UIEventListener.EVENT_LOAD_DATA_NOTICE) {
			return Tools.createProgressDialog(PublishActivity.this, getString(R.string.load_data));
		}
		// 提示设置网络
		if (id == UIEventListener.EVENT_CURRENT_NOT_NETWORD) {
			return new AlertDialog.Builder(PublishActivity.this).setTitle(R.string.notice_message).setMessage(R.string.apn_set).setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system wireless settings.
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PublishActivity.this.removeDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
				}
			}).create();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			// The picked contacts replace any earlier choice. Their names, joined by commas,
			// become the button text, so A and B give A,B. An empty result hides the button.
			contactsList = (ArrayList<ContactsInfo>) data.getSerializableExtra("selectedContactsList");
			if (contactsList != null && contactsList.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (ContactsInfo info : contactsList) {
					sb.append(info.contactsName);
					sb.append(",");
				}
				String strSB = sb.toString();
				publishContactsBT.setText(strSB.substring(0, strSB.length() - 1));
				publishContactsBT.setVisibility(View.VISIBLE);
			} else {
				publishContactsBT.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void action(int actionCode, Object object) {
		// Called by HttpManager. Codes 257 to 259 are passed on as failures with the code in obj,
		// and 260 is passed on as success with the response text.
		Message msg = new Message();
		switch (actionCode) {
		case EVENT_NOT_NETWORD:
		case EVENT_NETWORD_ERROR:
		case EVENT_GET_DATA_ERROR:
			msg.what = UIEventListener.EVENT_NETWORK_ERROR;
			msg.obj = actionCode;
			break;
		case EVENT_GET_DATA_SUCCESS:
			String result = (String) object;
			// The pattern has no DOTALL flag and .* is greedy, so it takes the text between the
			// first opening tag and the last closing tag on one line. The loop keeps the last
			// match. For example, a body holding <mtResult>-2</mtResult> yields -2, and a body
			// without it null.
			final Pattern pattern = Pattern.compile("<mtResult>(.*)</mtResult>");
			final Matcher matcher = pattern.matcher(result);
			result = null;
			while (matcher.find()) {
				result = matcher.group(1);
			}
			msg.what = UIEventListener.EVENT_SEND_SMS;
			msg.obj = result;
			break;
		// For any other code, msg.what stays 0, which publishHandler ignores apart from removing
		// the sending dialog.
		default:
			break;
		}
		// All UI work is left to publishHandler, which runs on the thread whose looper it was
		// created with.
		publishHandler.sendMessage(msg);

	}

}
