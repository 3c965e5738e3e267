/*
 * Holds process-wide state as public fields that activities read and write through
 * getApplication(). SplashActivity fills the account, password, pwd, update settings, contact map
 * and SmsService; each field starts empty, zero or null until set.
 */
package md.sms.activity;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import md.sms.domain.Sms;
import md.sms.utils.SmsService;

/**
 * 全局的对象、变量
 * @ClassName: SMSApplication
 */
public class SMSApplication extends Application {
	
	//  保存信息
	
	//用户名
	public String account = "";
	//密码
	public String passWord = "";
	//Pwd用户名
	public String pwd = "";
	//时间
	public long updateTime = 0;
	public int updateTimeItem = 0;
	public int type = 0;
	//选择的联系人
	public String mobileNumStr = "";
	//发送的短信
	public Sms sendSms = null;
	//联系人
	public HashMap<String, String> mobileNameHashMap = null;
	//账户
	public StringBuilder accountSB = null;
	//删除短信
	public ArrayList<Sms> removeSmsList = null;
	//发送短信列表
	public LinkedList<Sms> linkedList = null;
	//消息服务
	public SmsService smsService;
	
}
