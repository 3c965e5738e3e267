/*
 * Collects an account and a password, checks that neither is blank, and stores them on the
 * application object with an MD5 of their concatenation before moving on to LoginMonitorActivity.
 * Every message on this screen is a dialog that onCreateDialog builds by event id. These are the
 * blank-field errors, an exit confirmation on Back, and a list of saved accounts read from
 * app.accountSB. RegisterActivity can be started for a result that pre-fills both fields.
 */
package md.sms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

/**
 *@description：登录编辑界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	
	private SMSApplication app;
	private EditText loginAccountET;
	private EditText loginPassWordET;
	private Button loginBTN;
	private Button registerBTN;
	private ImageButton loginAccontsIBTN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		app = (SMSApplication) getApplication();
		loginAccountET = (EditText) findViewById(R.id.login_account_et);
		loginPassWordET = (EditText) findViewById(R.id.login_pass_word_et);
		loginBTN = (Button) findViewById(R.id.login_btn);
		loginBTN.setOnClickListener(this);
		registerBTN = (Button) findViewById(R.id.login_register_btn);
		registerBTN.setOnClickListener(this);
		loginAccontsIBTN = (ImageButton) findViewById(R.id.login_acconts_ibtn);
		loginAccontsIBTN.setOnClickListener(this);
		
		// The saved-accounts button shows only when app.accountSB holds text.
		if(app.accountSB != null && app.accountSB.toString().length() > 0) {
			loginAccontsIBTN.setVisibility(View.VISIBLE);
		} else {
			loginAccontsIBTN.setVisibility(View.GONE);
		}
		
		loginAccountET = (EditText) findViewById(R.id.login_account_et);
		loginPassWordET = (EditText) findViewById(R.id.login_pass_word_et);
	}
	
	/**
	 * 进入登录界面
	 */
	private void toLoginMonitorPage() {
		String acountStr = loginAccountET.getText().toString();
		String passWordStr = loginPassWordET.getText().toString();
		
		// The blank checks use trimmed text, so input of only spaces counts as empty, but the
		// untrimmed strings are what get stored.
		if(acountStr.trim().length() <= 0) {
			showDialog(UIEventListener.EVENT_ACCOUNT_NULL);
		} else if(passWordStr.trim().length() <= 0) {
			showDialog(UIEventListener.EVENT_PASSWORD_NULL);
		} else {
			app.account = acountStr;
			app.passWord = passWordStr;
			// The hash input is the account followed by the password with no separator; for
			// example, account "ann" and password "123" hash the string "ann123".
			app.pwd = Tools.getMD5(acountStr + passWordStr);
			Intent intent = new Intent();
			intent.setClass(this, LoginMonitorActivity.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack once the login screen starts.
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case UIEventListener.EVENT_EXIT:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.exit_notice)
			.setMessage(R.string.exit_message)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// removeDialog drops the cached dialog, so the next showDialog builds it anew.
					removeDialog(UIEventListener.EVENT_EXIT);
				}
			})
			.create();
			break;
		case UIEventListener.EVENT_ACCOUNT_NULL:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.account_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Focus returns to the empty field before the dialog is discarded.
					loginAccountET.setFocusable(true);
					loginAccountET.requestFocus();
					removeDialog(UIEventListener.EVENT_ACCOUNT_NULL);
				}
			})
			.create();
			break;
		case UIEventListener.EVENT_PASSWORD_NULL:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.pass_word_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginPassWordET.setFocusable(true);
					loginPassWordET.requestFocus();
					removeDialog(UIEventListener.EVENT_PASSWORD_NULL);
				}
			})
			.create();
			break;
		case UIEventListener.EVENT_ACCOUNT_LIST:
			// Saved accounts are one comma-separated string, and each piece becomes one list
			// entry; for example, "a,b" gives two entries.
			final String[] accountArray = app.accountSB.toString().split(",");
            dialog = new AlertDialog.Builder(LoginActivity.this)
            .setTitle(R.string.account_list)
            .setItems(accountArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing an account fills only the account field; the password is left as it
					// was.
					loginAccountET.setText(accountArray[which]);
				}
            })
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(UIEventListener.EVENT_ACCOUNT_LIST);
				}
			})
            .create();
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed and shows the exit confirmation instead of closing the screen; all
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(UIEventListener.EVENT_EXIT);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		if(v == loginBTN) {
			toLoginMonitorPage();
		} else if(v == registerBTN) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			// Request code 7; onActivityResult does not check it.
			startActivityForResult(intent, 7);
		} else if(v == loginAccontsIBTN) {
			showDialog(UIEventListener.EVENT_ACCOUNT_LIST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) {
		case Activity.RESULT_OK:
			// Any RESULT_OK fills both fields from the "account" and "passWord" extras, so data
			// must be non-null in that case.
			loginAccountET.setText(data.getStringExtra("account"));
			loginPassWordET.setText(data.getStringExtra("passWord"));
			break;
		}
	}
}
