/*
 * Runs a recharge screen that reads a card number and card password, rejects blank fields with
 * dialogs, and sends both, with the account and password held on the application object, as a SOAP
 * ChargUp body through HttpManager. A progress dialog stays up while the request runs. Replies
 * come back through action, which pulls out the ChargUpResult text and posts a Message to
 * rechargeHandle. The handler closes the progress dialog and shows a toast, or a dialog that
 * offers wireless settings when there is no network. Every dialog is built by id in
 * onCreateDialog.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.sms.net.HttpManager;
import md.sms.net.HttpRequestListener;
import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

public class RechargeActivity extends Activity implements HttpRequestListener {
	private EditText rechargeCardNoET;
	private EditText rechargePassWordET;
	private Button rechargeBTN;
	/**
	 * Read only in sendRechargeRequest, so the account and password values used are the ones
	 * present when the button is pressed.
	 */
	private SMSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		app = (SMSApplication) getApplication();
		rechargeCardNoET = (EditText) findViewById(R.id.recharge_card_no_et);
		rechargePassWordET = (EditText) findViewById(R.id.recharge_pass_word_et);
		rechargeBTN = (Button) findViewById(R.id.recharge_btn);
		rechargeBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so whitespace-only input counts as empty; the card
				// number is checked first, so with both blank only the card-number dialog appears.
				String rechargeCardNoETStr = rechargeCardNoET.getText()
						.toString().trim();
				String rechargePassWordETStr = rechargePassWordET.getText()
						.toString().trim();
				if ("".equals(rechargeCardNoETStr)) {
					showDialog(UIEventListener.EVENT_ACCOUNT_NULL);
				} else if ("".equals(rechargePassWordETStr)) {
					showDialog(UIEventListener.EVENT_PASSWORD_NULL);
				} else {
					sendRechargeRequest(rechargeCardNoETStr,
							rechargePassWordETStr);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Chooses a dialog by id through a chained conditional; any other id yields null.
		return id == UIEventListener.EVENT_RECHARGE_NOTICE ? Tools.createProgressDialog(this, getString(R.string.recharge_loading))
				: id == UIEventListener.EVENT_ACCOUNT_NULL ? new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setCancelable(false)
						.setTitle(R.string.error_notice)
						.setMessage(R.string.recharge_card_no_null_error_notice)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Moves the cursor back to the empty field; removeDialog
										// drops the cached dialog, so the next showDialog for this
										// id builds a fresh one.
										rechargeCardNoET.setFocusable(true);
										rechargeCardNoET.requestFocus();
										removeDialog(UIEventListener.EVENT_ACCOUNT_NULL);
									}
								}).create()
						: id == UIEventListener.EVENT_PASSWORD_NULL ? new AlertDialog.Builder(this)
								.setIcon(R.drawable.icon)
								.setCancelable(false)
								.setTitle(R.string.error_notice)
								.setMessage(
										R.string.recharge_pass_word_null_error_notice)
								.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												rechargePassWordET
														.setFocusable(true);
												rechargePassWordET
														.requestFocus();
												removeDialog(UIEventListener.EVENT_PASSWORD_NULL);
											}
										}).create()
								: id == UIEventListener.EVENT_CURRENT_NOT_NETWORD ? new AlertDialog.Builder(this)
										.setTitle(R.string.notice_message)
										.setMessage(R.string.apn_set)
										.setPositiveButton(
												R.string.btn_ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Opens the system wireless settings so the user can
														// turn on a connection; this button does not remove
														// the dialog.
														startActivity(new Intent(
																Settings.ACTION_WIRELESS_SETTINGS));
													}
												})
										.setNegativeButton(
												R.string.btn_cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														removeDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
													}
												}).create() : null;
	}

	private void sendRechargeRequest(String rechargeCardNo,
			String rechargePassWord) {
		// The progress dialog is removed only in rechargeHandle, so each reply that reaches action
		// must end in a message to it.
		showDialog(UIEventListener.EVENT_RECHARGE_NOTICE);
		String account = app.account;
		String passWord = app.passWord;
		StringBuffer soapInfo = new StringBuffer();
		// Each value is escaped before it goes between tags, e.g. a card password "a<b" is sent as
		// "a&lt;b".
		soapInfo.append(
				"<ChargUp xmlns=\"http://tempuri.org/\"><sn>").append(escapeXml(account))
				.append("</sn><pwd>").append(escapeXml(passWord))
				.append("</pwd><cardno>").append(escapeXml(rechargeCardNo))
				.append("</cardno><cardpwd>").append(escapeXml(rechargePassWord))
				.append("</cardpwd></ChargUp>");
		// The instance is not stored; this activity is passed as the listener, and results are
		// handled through action.
		new HttpManager(this, this, soapInfo.toString(), "http://tempuri.org/ChargUp",
				true, "utf-8");
	}

	// Escapes characters that would otherwise break out of the SOAP element text
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replaces are not escaped
		// again; "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	@Override
	public void action(int actionCode, Object object) {
		// For an actionCode not listed below, what stays 0 and obj stays null, and the handler
		// still closes the progress dialog.
		Message msg = new Message();
		switch (actionCode) {
		case EVENT_GET_DATA_SUCCESS:
			String result = (String) object;
			// For a reply holding "<ChargUpResult>5</ChargUpResult>", group 1 is "5".
			Pattern pattern = Pattern
					.compile("<ChargUpResult>(.*)</ChargUpResult>");
			Matcher matcher = pattern.matcher(result);
			// The loop keeps the last match; with no match, null is passed on.
			result = null;
			while (matcher.find()) {
				result = matcher.group(1);
			}
			msg.what = UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS;
			msg.obj = result;
			break;
		case EVENT_NOT_NETWORD:
		case EVENT_NETWORD_ERROR:
		case EVENT_GET_DATA_ERROR:
			msg.what = UIEventListener.EVENT_NETWORK_ERROR;
			// The code is boxed as an Integer so the handler can unbox it to pick a message.
			msg.obj = actionCode;
			break;
		}
		// The Handler was created with the activity on its thread, so handleMessage runs there and
		// can touch dialogs and toasts.
		rechargeHandle.sendMessage(msg);
	}
	
	private Handler rechargeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before the switch, so the progress dialog closes for every message, including
			// ones matching no case.
			removeDialog(UIEventListener.EVENT_RECHARGE_NOTICE);
			switch (msg.what) {
			case UIEventListener.EVENT_NETWORK_ERROR:
				int errorCode = (Integer) msg.obj;
				// Only a no-network code opens the settings dialog; the two other error codes each
				// show their own toast.
				if (errorCode == EVENT_NOT_NETWORD) {
					showDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
				}
				if (errorCode == EVENT_NETWORD_ERROR) {
					Toast.makeText(RechargeActivity.this,
							getString(R.string.error_link), Toast.LENGTH_LONG)
							.show();
				}
				if (errorCode == EVENT_GET_DATA_ERROR) {
					Toast.makeText(RechargeActivity.this,
							getString(R.string.netword_data_error), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS:
				String resultCodeStr = (String) msg.obj;
				if(resultCodeStr != null){
					// A leading minus marks a failure code that is shown as is, e.g. "-3" is
					// toasted as "-3", while "0" or "12" shows the success text.
					if(resultCodeStr.startsWith("-")){
						Toast.makeText(RechargeActivity.this,
								resultCodeStr, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(RechargeActivity.this,
								getString(R.string.recharge_success), Toast.LENGTH_LONG)
								.show();
					}
				}else{
					// A null result means action found no ChargUpResult element in the reply.
					Toast.makeText(RechargeActivity.this,
							getString(R.string.netword_data_error), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};
}
