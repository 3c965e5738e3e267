/*
 * Collects account, password, contact and mobile from a form and checks that none is empty. It
 * then posts a SOAP Register body through HttpManager, with this activity as its listener. Each
 * empty field has its own alert, built in onCreateDialog, whose OK button focuses that field. The
 * reply comes back through action, which turns it into a Message for registerHandle. handleMessage
 * then closes the progress dialog and either shows an error or toast, or ends the activity with
 * RESULT_OK carrying the account and password.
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
import android.text.TextUtils;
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

/**
 * 注册Activity
 * @ClassName: RegisterActivity
 */
public class RegisterActivity extends Activity implements HttpRequestListener,OnClickListener {
	
    //UI对象
	private EditText registerAccountET,registerPassWordET,registerContactET,registerMobileET;
	private Button registerBTN;
	/**
	 * Trimmed, unescaped account and password from the last click, kept so a successful result can
	 * hand them back to the caller; both are empty until onClick runs.
	 */
	private String  registerAccountETStr="",registerPassWordETStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		//创建对象
		registerAccountET = (EditText)findViewById(R.id.register_account_et);
		registerPassWordET = (EditText)findViewById(R.id.register_pass_word_et);
		registerContactET = (EditText)findViewById(R.id.register_contact_et);
		registerMobileET = (EditText)findViewById(R.id.register_moblie_et);
		registerBTN = (Button)findViewById(R.id.register_btn);
		//设置监听
		registerBTN.setOnClickListener(this);
	}
	
	private void sendRegisterRequest(String sn,String passWord,String linkman,String mobile) {
		// The progress dialog stays up until registerHandle removes it at the start of
		// handleMessage, whatever the outcome.
		showDialog(UIEventListener.EVENT_REGISTER_NOTICE);
		//转义用户输入, 防止破坏XML结构
		sn = TextUtils.htmlEncode(sn);
		passWord = TextUtils.htmlEncode(passWord);
		linkman = TextUtils.htmlEncode(linkman);
		mobile = TextUtils.htmlEncode(mobile);
		//个人信息
		String province = this.getString(R.string.personal);
		String city = this.getString(R.string.personal);
		String trade = this.getString(R.string.personal);
		String entname = this.getString(R.string.personal);
		String address = this.getString(R.string.personal);
		
		// The mobile number is sent as phone, mobile and fax, and the contact name as both linkman
		// and sign; the remaining values are fixed.
		String soapObject = "<Register xmlns=\"http://tempuri.org/\">" +
				"<sn>"+sn+"</sn>"+
				"<pwd>"+passWord+"</pwd>" +
				"<province>"+province+"</province>"+
				"<city>"+city+"</city>"+
				"<trade>"+trade+"</trade>"+
				"<entname>"+entname+"</entname>"+
				"<linkman>"+linkman+"</linkman>"+
				"<phone>"+mobile+"</phone>"+
				"<mobile>"+mobile+"</mobile>"+
				"<email>contact@mail.example</email>"+
				"<fax>"+mobile+"</fax>"+
				"<address>"+address+"</address>"+
				"<postcode>100000</postcode>"+
				"<sign>"+linkman+"</sign>"+
				"</Register>";
		// The second string is the SOAP action matching the Register element's namespace; the
		// reply is delivered later through action, since this activity is passed as the listener.
		new HttpManager(this, this, soapObject, "http://tempuri.org/Register", true, "utf-8");	
	}
	
	/**
	 * Builds each dialog the first time its id is shown; Android keeps it for later showDialog
	 * calls with that id, so the handlers call removeDialog to have it rebuilt next time. An id
	 * not listed here returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id==UIEventListener.EVENT_REGISTER_NOTICE) {
			dialog = Tools.createProgressDialog(this, this.getString(R.string.register_loading));
		} else if(id==UIEventListener.EVENT_ACCOUNT_NULL) {
			// The four empty-field alerts differ only in message and in which EditText gets focus;
			// setCancelable(false) means Back cannot dismiss them, only OK.
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.account_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					//获得焦点
					registerAccountET.setFocusable(true);
					registerAccountET.requestFocus();
					//消除对话框
					removeDialog(UIEventListener.EVENT_ACCOUNT_NULL);
				}
			})
			.create();
		} else if(id==UIEventListener.EVENT_PASSWORD_NULL) {
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.pass_word_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					//获得焦点
					registerPassWordET.setFocusable(true);
					registerPassWordET.requestFocus();
					//消除对话框
					removeDialog(UIEventListener.EVENT_PASSWORD_NULL);
				}
			})
			.create();
		} else if(id==UIEventListener.EVENT_CONTACTS_NULL) {
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.contacts_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					//获得焦点
					registerContactET.setFocusable(true);
					registerContactET.requestFocus();
					//消除对话框
					removeDialog(UIEventListener.EVENT_CONTACTS_NULL);
				}
			})
			.create();
		} else if(id==UIEventListener.EVENT_MOBILE_NULL) {
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setTitle(R.string.error_notice)
			.setMessage(R.string.mobile_null_error_notice)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					//获得焦点
					registerMobileET.setFocusable(true);
					registerMobileET.requestFocus();
					//消除对话框
					removeDialog(UIEventListener.EVENT_MOBILE_NULL);
				}
			})
			.create();
		} else if(id==UIEventListener.EVENT_CURRENT_NOT_NETWORD) {
			// Shown when no network is available: OK opens the system wireless settings and Cancel
			// discards the dialog.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.notice_message)
				.setMessage(R.string.apn_set)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
					}
				})
				.create();
		}
		return dialog;
	}
	
	/**
	 * The three failure codes all become EVENT_NETWORK_ERROR, with the original code kept in obj
	 * so handleMessage can tell them apart.
	 */
	public void action(int actionCode, Object object) {  
		Message message = new Message();
        switch(actionCode) {
        case EVENT_NOT_NETWORD:
        case EVENT_NETWORD_ERROR:
        case EVENT_GET_DATA_ERROR:
        	message.what = UIEventListener.EVENT_NETWORK_ERROR;
			message.obj = actionCode;
			break;
        case EVENT_GET_DATA_SUCCESS:
        	String resultCodeStr = (String) object;
        	// The capture is greedy: for "<RegisterResult>-2</RegisterResult>" group 1 is "-2".
        	// The dot does not match line breaks, so a value split across lines is not found.
        	Pattern pattern = Pattern.compile("<RegisterResult>(.*)</RegisterResult>");
        	Matcher matcher = pattern.matcher(resultCodeStr);
        	// Keeps the last match; with no RegisterResult tag null is passed on.
        	resultCodeStr = null;
        	while (matcher.find()) {
        		resultCodeStr = matcher.group(1);
        	}
        	message.what = UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS;
        	message.obj = resultCodeStr;
        	break;
        }
        // Sending through the handler moves the UI work onto the thread that created
        // registerHandle, which is the main thread for a field initialised during construction.
        registerHandle.sendMessage(message);
	}
	
	//动态更新Handler
	private Handler registerHandle = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			// Removing the progress dialog first means it closes on every message, success or
			// error.
			removeDialog(UIEventListener.EVENT_REGISTER_NOTICE);
			switch(msg.what) {
			case UIEventListener.EVENT_NETWORK_ERROR:
				// obj holds the boxed listener code placed there by action; EVENT_NOT_NETWORD
				// opens the settings prompt, while the other two show toasts.
				int errorCode = (Integer)msg.obj;
				if(errorCode==EVENT_NOT_NETWORD) {
					showDialog(UIEventListener.EVENT_CURRENT_NOT_NETWORD);
				} else if(errorCode==EVENT_NETWORD_ERROR) {
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.error_link), Toast.LENGTH_LONG).show();
				} if(errorCode==EVENT_GET_DATA_ERROR) {
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.netword_data_error), Toast.LENGTH_LONG).show();
				}
				break;
            case UIEventListener.EVENT_GET_NETWORD_DATA_SUCCESS:
            	String resultCodeStr = (String) msg.obj;
            	// null means the reply had no RegisterResult element, which is reported as a data
            	// error.
            	if(resultCodeStr!=null) {
            		// A result starting with "-" is treated as a failure and shown raw; anything
            		// else counts as success.
            		if(resultCodeStr.startsWith("-")==true) {
            			Toast.makeText(RegisterActivity.this, resultCodeStr, Toast.LENGTH_LONG).show();
            		} else {
            			Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_success), Toast.LENGTH_LONG).show();
            	        // The caller receives the trimmed, unescaped values from onClick under the
            	        // keys "account" and "passWord".
            	        Intent intent = new Intent();
            	        intent.putExtra("account", registerAccountETStr);
            	        intent.putExtra("passWord", registerPassWordETStr);
            			RegisterActivity.this.setResult(Activity.RESULT_OK, intent); 
            			finish();
            		}
            	} else {
            		Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.netword_data_error), Toast.LENGTH_LONG).show();
            	}
            	break;
			}
		}
	};
	
	/**
	 * Checks the fields in the order account, password, contact, mobile and stops at the first one
	 * empty after trim. So "   " counts as empty, and only one alert shows at a time. The request
	 * is sent only when all four have text.
	 */
	public void onClick(View v) {
		//账户
		registerAccountETStr = registerAccountET.getText().toString().trim();
		if("".equals(registerAccountETStr)) {
			showDialog(UIEventListener.EVENT_ACCOUNT_NULL);
		} else {
			//密码
			registerPassWordETStr = registerPassWordET.getText().toString().trim();
			if("".equals(registerPassWordETStr)) {
				showDialog(UIEventListener.EVENT_PASSWORD_NULL);
			} else {
				//联系人
				String registerContactETStr = registerContactET.getText().toString().trim();
				if("".equals(registerContactETStr)) {
					showDialog(UIEventListener.EVENT_CONTACTS_NULL);
				} else {
					//手机号
					String registerMobileETStr = registerMobileET.getText().toString().trim();
					if("".equals(registerMobileETStr)) {
						showDialog(UIEventListener.EVENT_MOBILE_NULL);
					} else {
						sendRegisterRequest(registerAccountETStr, registerPassWordETStr, registerContactETStr, registerMobileETStr);
					}
				}
			}
		}
	}
	
}
