/*
 * Holds integer event codes as constants, each a distinct offset from one base, so together they
 * run without gaps or repeats from 257 to 281.
 */
package md.sms.utils;

public class UIEventListener
{
	/**
	 * Every code below is computed from this base, so changing it shifts all 25 codes together and
	 * keeps them distinct, but the trailing numeric comments would then no longer match.
	 */
	public static final int EVENT_BASE 						= 256;
	
	public static final int EVENT_LOAD_DATA 				= EVENT_BASE +  1; 	//257
	public static final int EVENT_EXIT 						= EVENT_BASE +  2; 	//258
	public static final int EVENT_ACCOUNT_NULL 				= EVENT_BASE +  3; 	//259
	public static final int EVENT_PASSWORD_NULL 			= EVENT_BASE +  4; 	//260
	
	/**
	 * The offsets continue in order across the blank-line groups; for example, 256 + 5 gives 261
	 * here.
	 */
	public static final int EVENT_GET_NETWORD_DATA_SUCCESS 	= EVENT_BASE +  5;	//261 get data from netword success 
	public static final int EVENT_GET_NETWORD_DATA_FAILURE	= EVENT_BASE +  6;	//262 get data from netword failure 
	public static final int EVENT_CURRENT_NOT_NETWORD		= EVENT_BASE +  7;	//263
	public static final int EVENT_BACK_LOGIN_PAGE			= EVENT_BASE +  8;	//264
	public static final int EVENT_NETWORK_ERROR 			= EVENT_BASE +  9; 	//265
	
	public static final int EVENT_LOAD_DATA_NOTICE 			= EVENT_BASE + 10; 	//266

	public static final int EVENT_QUERY_BALANCE_SUCCESS 	= EVENT_BASE + 11; 	//267
	public static final int EVENT_SHOW_BALANCE 				= EVENT_BASE + 12; 	//268
	public static final int EVENT_SEND_SMS 					= EVENT_BASE + 13; 	//269
	public static final int EVENT_SEND_SMS_NOTICE 			= EVENT_BASE + 14; 	//270
	public static final int EVENT_REGISTER_NOTICE 			= EVENT_BASE + 15; 	//271
	public static final int EVENT_CONTACTS_NULL 			= EVENT_BASE + 16; 	//272
	public static final int EVENT_MOBILE_NULL 				= EVENT_BASE + 17; 	//273
	public static final int EVENT_RECHARGE_NOTICE 			= EVENT_BASE + 18; 	//274
	public static final int EVENT_SETTING 					= EVENT_BASE + 19; 	//275
	public static final int EVENT_RECEIVE_SMS_SUCCESS 		= EVENT_BASE + 20; 	//276
	public static final int EVENT_DELETE 					= EVENT_BASE + 21; 	//277
	public static final int EVENT_AUTO_RECEIVE_SMS 		= EVENT_BASE + 22; 	//278
	public static final int EVENT_UPDATE_MAIN_SMS_LIST 		= EVENT_BASE + 23; 	//279
	public static final int EVENT_ACCOUNT_LIST 				= EVENT_BASE + 24; 	//280
	/**
	 * This is the highest offset; a new code should use EVENT_BASE + 26 (282), because reusing an
	 * offset would make two events share one value.
	 */
	public static final int EVENT_ABOUT 					= EVENT_BASE + 25; 	//281
}
