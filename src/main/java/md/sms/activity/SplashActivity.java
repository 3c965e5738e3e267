/*
 * Shows a splash while an AsyncTask reads phone and SIM contacts into a number-to-name map shared
 * through SMSApplication, then loads saved user data. With saved data it fills the application's
 * account fields, creates the SmsService and opens MainActivity; without it, it opens
 * LoginActivity. Either way the handler waits one second before switching and then finishes the
 * splash, and Back is ignored meanwhile.
 */
package md.sms.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.KeyEvent;

import java.util.HashMap;

import md.sms.utils.SmsService;
import md.sms.utils.Tools;

public class SplashActivity extends Activity {
	private HashMap<String, Object> userData;
	private static final int STOPSPLASH = 0;
	private static final int TOMAINPAGE = 1;
	private HashMap<String, String> contact = null;
	
	private SMSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		app = ((SMSApplication) getApplication());

		GetContactTask task = new GetContactTask();
		task.execute(new String[] { "" });
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 屏蔽返回键.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * An empty add reads the phone's contacts provider; otherwise it reads the given URI. A row is
	 * kept only with a non-empty name and a number that Tools.isPhoneNum accepts, and a number
	 * already in the map is skipped. Across the three calls, the first source to list a number
	 * supplies its name. Any exception is printed and ends only that source, and the cursor is
	 * closed in finally.
	 */
	private void getLocalContact(String add) {
		Cursor cursor = null;
		try {
			if ("".equals(add)) {
				cursor = getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null, null);
			} else {
				cursor = getContentResolver().query(Uri.parse(add), null, null, null, null);
			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = null;
					String number = null;
					if ("".equals(add)) {
						name = cursor.getString(cursor.getColumnIndex("name"));
						number = Tools.getNumber(cursor.getString(cursor.getColumnIndex("number")));
					} else {
						name = cursor.getString(cursor.getColumnIndex("name"));
						number = Tools.getNumber(cursor.getString(cursor.getColumnIndex("number")));
					}
					if (!"".equals(name) && !"".equals(number)
							&& Tools.isPhoneNum(number) && !contact.containsKey(number) ) {
						contact.put(number, name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获取手机联系人
	private class GetContactTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			contact = new HashMap<String, String>();
			// The map is published before it is filled, so app.mobileNameHashMap and contact are
			// the same object while entries are added.
			app.mobileNameHashMap = contact;
			getLocalContact("");
			getLocalContact("content://icc/adn");
			getLocalContact("content://sim/adn");
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground; the casts need updateTimeItem stored as an
		 * Integer and updateTime as a Long.
		 */
		protected void onPostExecute(String result) {
			Message message = new Message();
			userData = Tools.getUserData(SplashActivity.this);
			if (userData != null) {
				app.account = (String) userData.get("account");
				app.passWord = (String) userData.get("passWord");
				app.pwd = (String) userData.get("pwd");
				app.updateTimeItem = (Integer) userData.get("updateTimeItem");
				app.updateTime = (Long) userData.get("updateTime");
				// Hyphens in the account become underscores, so "ab-12" gives "ab_12".
				app.smsService = new SmsService(getApplicationContext(), app.account.replaceAll("-", "_"));
				message.what = TOMAINPAGE;
				splashHandler.sendMessageDelayed(message, 1000);
			} else {
				message.what = STOPSPLASH;
				splashHandler.sendMessageDelayed(message, 1000);
			}
		}
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case TOMAINPAGE:
				intent.setClass(SplashActivity.this, MainActivity.class);
				break;
			case STOPSPLASH:
				intent.setClass(SplashActivity.this, LoginActivity.class);
				break;
			}
			// Both cases finish the splash, so Back from the next screen does not return here.
			startActivity(intent);
			SplashActivity.this.finish();
		}
	};

}
