/*
 * Runs the login check. It posts the stored account and password to a balance web service, then
 * either opens the main screen or returns to the login screen. HttpManager reports back through
 * action, which turns each outcome into a message for loginMonitorHandle. That handler updates the
 * status text and does all the navigation. Failures show their text for one second before
 * returning to login, and a missing network opens a settings dialog instead.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.sms.net.HttpManager;
import md.sms.net.HttpRequestListener;
import md.sms.utils.SmsService;
import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

public class LoginMonitorActivity extends Activity implements HttpRequestListener {

	private TextView loginMonitorTV;
	private SMSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_monitor);
		app = (SMSApplication) getApplication();
		loginMonitorTV = (TextView) findViewById(R.id.login_monitor_tv);
		loginMonitorTV.setText(getString(R.string.logining));
		String account = app.account;
		String pwd = app.pwd;
		// The request is a balance element in the tempuri namespace; account and password are
		// HTML-encoded so characters such as < or & cannot break the XML, and the reply arrives
		// later through action.
		new HttpManager(
				LoginMonitorActivity.this,
				this,
				"<balance xmlns=\"http://tempuri.org/\"><sn>"
						+ TextUtils.htmlEncode(account)
						+ "</sn><pwd>"
						+ TextUtils.htmlEncode(pwd)
						+ "</pwd></balance>",
				"http://tempuri.org/balance", false, "gb2312");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed by returning true, so the user cannot leave while the request is
		// pending; this screen leaves only through the handler's routes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case UIEventListener.EVENT_CURRENT_NOT_NETWORD:
			// setCancelable(false) forces a choice between the two buttons; both end at the login
			// page, the settings one by way of onActivityResult with request code 6.
			return new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(R.string.not_network)
					.setPositiveButton(R.string.menu_setup,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivityForResult(
											new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS),
											6);
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
									Message msg = new Message();
									msg.what = UIEventListener.EVENT_BACK_LOGIN_PAGE;
									loginMonitorHandle.sendMessage(msg);
								}
							}).create();

		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 6 is the request code used when opening wireless settings; the result code is ignored
		// and the user is always sent back to login.
		case 6:
			Message msg = new Message();
			msg.what = UIEventListener.EVENT_BACK_LOGIN_PAGE;
			loginMonitorHandle.sendMessage(msg);
			break;
		}
	}

	private Handler loginMonitorHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 跳转到菜单
			 * */
			case UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS:
				String resultCodeStr = (String) msg.obj;
				// Null when the reply held no balanceResult, as an error page does.
				if (resultCodeStr != null) {
					// A leading minus marks a failure code, for example "-2" is parsed to -2 and
					// Tools.passFailureMessage maps it to the text shown; the return to login is
					// delayed 1000 ms so that text can be read.
					if(resultCodeStr.startsWith("-")){
						loginMonitorTV.setText(Tools
								.passFailureMessage((Integer
										.parseInt(resultCodeStr))));
						
						Message message = new Message();
						message.what = UIEventListener.EVENT_BACK_LOGIN_PAGE;
						loginMonitorHandle.sendMessageDelayed(message, 1000);					
					}else{
						// Any result without a leading minus counts as success: credentials are
						// saved and the SmsService is rebuilt with every "-" in the account
						// replaced by "_", so "ab-12" becomes "ab_12".
						Tools.saveAccount(LoginMonitorActivity.this,
								app.account, app.passWord, app.pwd,
								app.accountSB);
						// 再次启动处理短信后续事件的服务
						app.smsService = new SmsService(
								getApplicationContext(),
								app.account.replaceAll("-", "_"));
	
						Intent i = new Intent();
						i.setClass(LoginMonitorActivity.this,
								MainActivity.class);
						startActivity(i);
						
						// Finishing here keeps Back on the main screen from returning to this
						// monitor.
						finish();
					}
				} else {
					loginMonitorTV
							.setText(LoginMonitorActivity.this.getString(R.string.netword_data_error));
					
					Message message = new Message();
					message.what = UIEventListener.EVENT_BACK_LOGIN_PAGE;
					loginMonitorHandle.sendMessageDelayed(message, 1000);
				}

				break;

			/**
			 * 跳转到登录界面
			 * */
			case UIEventListener.EVENT_BACK_LOGIN_PAGE:
				Intent intent = new Intent();
				intent.setClass(LoginMonitorActivity.this, LoginActivity.class);
				startActivity(intent);
				
				finish();
				
				break;
			case UIEventListener.EVENT_NETWORK_ERROR:
				int errorCode = (Integer) msg.obj;
				// No network shows the dialog and returns early, skipping the delayed return
				// below; the dialog's buttons handle navigation instead.
				if (errorCode == EVENT_NOT_NETWORD) {
					showDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
					return;
				}
				if (errorCode == EVENT_NETWORD_ERROR) {
					loginMonitorTV.setText(getString(R.string.error_link));
				}
				if (errorCode == EVENT_GET_DATA_ERROR) {
					loginMonitorTV.setText(getString(R.string.netword_data_error));
				}
				
				// For link and data errors the status text stays visible for one second before the
				// login page opens.
				Message message = new Message();
				message.what = UIEventListener.EVENT_BACK_LOGIN_PAGE;
				loginMonitorHandle.sendMessageDelayed(message, 1000);
				
				break;
			}
		}
	};

	@Override
	public void action(int actionCode, Object object) {
		// Each callback becomes a handler message, so text changes and navigation run in
		// handleMessage; the three error codes share one message that carries the code in obj as
		// an Integer.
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
			Pattern pattern = Pattern
					.compile("<balanceResult>(.*)</balanceResult>");
			Matcher matcher = pattern.matcher(result);
			// Every match overwrites result, so the last <balanceResult> wins; with no match
			// null is passed on.
			result = null;
			while (matcher.find()) {
				result = matcher.group(1);
			}
			msg.what = UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS;
			msg.obj = result;
			break;
		}

		loginMonitorHandle.sendMessage(msg);
	}
}
