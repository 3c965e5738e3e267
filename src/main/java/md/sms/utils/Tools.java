/*
 * Static helpers for number cleanup and checks, MD5 hex digests, the saved login and settings in
 * the user_data preferences, a progress dialog, gateway code messages, initial letters and message
 * times. saveAccount writes account, passWord, pwd and the comma-joined accounts list, saveSetting
 * writes the two update keys, and getUserData reads all five back.
 */
package md.sms.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 工具类: 号码处理、MD5、用户数据的保存与读取、对话框和提示文字
 */
public class Tools {

	/** 保存用户数据的文件 */
	private static final String USER_DATA = "user_data";

	/** 拼音首字母A到Z在GB2312一级汉字中的起始区位码, 最后一项为一级汉字的结束 */
	private static final int[] GB2312_INITIAL_CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA,
			0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE,
			0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/** 与上面区位码对应的首字母(没有以I、U、V开头的拼音) */
	private static final char[] GB2312_INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 取得号码中的数字, 去掉分隔符和开头的+86
	 */
	public static String getNumber(String phoneNum) {
		if (phoneNum == null) {
			return "";
		}
		// Keeps only digits and '+': "+86 138-0000-0001" becomes "+8613800000001", then
		// "13800000001" once the prefix goes; a '+' anywhere else is simply removed.
		String number = phoneNum.replaceAll("[^0-9+]", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number.replace("+", "");
	}

	/**
	 * 是否手机号码: 11位, 以13、15或18开头
	 */
	public static boolean isPhoneNum(String phoneNum) {
		// The regex must match the whole string, so "13800000001" passes while a 12-digit number
		// or one still carrying +86 fails.
		return phoneNum != null && phoneNum.matches("1[358]\\d{9}");
	}

	/**
	 * 32位十六进制的MD5
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive and %02x pads, so byte -1 gives
				// "ff" and 10 gives "0a"; 16 bytes make 32 chars.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 读取保存的用户, 没有登录过时返回null
	 */
	public static HashMap<String, Object> getUserData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		String account = sp.getString("account", null);
		// Only a missing account means no saved user; the other fields fall back to "" or 0.
		if (account == null) {
			return null;
		}
		HashMap<String, Object> userData = new HashMap<String, Object>();
		userData.put("account", account);
		userData.put("passWord", sp.getString("passWord", ""));
		userData.put("pwd", sp.getString("pwd", ""));
		userData.put("updateTimeItem", sp.getInt("updateTimeItem", 0));
		userData.put("updateTime", sp.getLong("updateTime", 0));
		return userData;
	}

	/**
	 * 保存登录的用户, 并把帐号加入帐号列表(只加一次)
	 */
	public static void saveAccount(Context context, String account, String passWord, String pwd,
			StringBuilder accountSB) {
		SharedPreferences sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		String accounts = sp.getString("accounts", "");
		// The stored list grows only by new names: "" plus A gives "A", "A" plus B gives "A,B",
		// and A again leaves it unchanged.
		if (!containsAccount(accounts, account)) {
			accounts = accounts.length() > 0 ? accounts + "," + account : account;
		}
		sp.edit().putString("account", account).putString("passWord", passWord)
				.putString("pwd", pwd).putString("accounts", accounts).commit();
		// The caller's builder, if given, gets the same no-duplicate append as the stored list.
		if (accountSB != null && !containsAccount(accountSB.toString(), account)) {
			if (accountSB.length() > 0) {
				accountSB.append(",");
			}
			accountSB.append(account);
		}
	}

	private static boolean containsAccount(String accounts, String account) {
		// Matches whole comma-separated entries, so "AB" is not found in "ABC,X".
		for (String item : accounts.split(",")) {
			if (item.equals(account)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存过的帐号, 以逗号分隔
	 */
	public static String getAccountArray(Context context) {
		return context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).getString("accounts", "");
	}

	/**
	 * 保存自动接收短信的设置
	 */
	public static void saveSetting(Context context, int updateTimeItem, long updateTime) {
		context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).edit()
				.putInt("updateTimeItem", updateTimeItem).putLong("updateTime", updateTime).commit();
	}

	/**
	 * 创建进度对话框(未显示)
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * 网关返回码的提示文字
	 */
	public static String passFailureMessage(int code) {
		switch (code) {
		case -1:
			return "必填参数为空";
		case -2:
			return "帐号或密码错误";
		case -3:
			return "帐号已被注册";
		case -4:
			return "余额不足";
		case -5:
			return "充值卡号或密码错误，或该卡已使用";
		case 1:
			return "没有可接收的短信或短信未发送";
		default:
			return "未知错误(" + code + ")";
		}
	}

	/**
	 * 首字母: 英文字母为其大写, 汉字为拼音首字母, 其他为#
	 */
	public static char Char2Alpha(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return Character.toUpperCase(ch);
		}
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			// Only a two-byte encoding is looked up; digits, or characters GB2312 cannot encode,
			// come out as one byte and fall through to '#'.
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < GB2312_INITIALS.length; i++) {
					// Ranges are half-open and the codes array has one more entry than the
					// letters, so i + 1 stays in range and the last entry only closes the Z range.
					if (code >= GB2312_INITIAL_CODES[i] && code < GB2312_INITIAL_CODES[i + 1]) {
						return GB2312_INITIALS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return '#';
	}

	/**
	 * 把毫秒时间显示为yyyy-MM-dd HH:mm, 其他文字原样返回
	 */
	public static String getSmsTimestampFormat(String time) {
		try {
			// Digits are read as epoch milliseconds in the default time zone; text that is not a
			// long, or null, comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
