package md.sms.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;

import md.sms.domain.Sms;

/**
 * Sms DB operation class
 */

public class SmsService
{
	private DataBaseOpenHelper dbOpenHelper;

	private Sms sms 			= null;
	private String tableName 	= "";

	/**
	 * 
	 * @param context
	 * @param tableName		new MD_SMS main page data table name
	 */
	public SmsService(Context context, String tableName)
	{
		this.tableName = tableName;

		dbOpenHelper = new DataBaseOpenHelper(context, tableName);
	}

	/**
	 * save the sms data to the table
	 * 
	 * @param smsList 		save the sms data
	 */
	public void saveSms(ArrayList<Sms> smsList)
	{
		SQLiteDatabase dataBase = dbOpenHelper.getWritableDatabase();
		// All inserts share one transaction, so either every sms in the list is stored or none is.
		dataBase.beginTransaction();

		try
		{
			for (int i=0; i<smsList.size(); i++)
			{
				// Each row goes through the shared sms field, so after the loop it holds the last
				// saved item.
				sms = smsList.get(i);
				
				// The table name is joined into the SQL text, while row values are bound as
				// parameters.
				dataBase.execSQL(
						"insert into "
								+ tableName
								+ "(from_mobile, nike_name, content, time, is_myself) "
								+ "values(?, ?, ?, ?, ?)", 
						new Object[] { sms.phoneNum, sms.name, sms.content, sms.time, sms.isMySelf});
			}

			dataBase.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();

			try
			{
				// Without setTransactionSuccessful, ending the transaction rolls back every insert
				// of this call; it must end before the database closes.
				dataBase.endTransaction();
				dataBase.close();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return;
		}
		dataBase.endTransaction();

		dataBase.close();
	}

	/**
	 * find data from sms table, one entry per phone number
	 * (the newest sms) with smsNum counting the further ones
	 * 
	 * @return the data list
	 */
	public LinkedList<Sms> findSms()
	{
		SQLiteDatabase dataBase 	= dbOpenHelper.getReadableDatabase();

		// A failed query gives an empty list, as an empty table does.
		LinkedList<Sms> list 		= new LinkedList<Sms>();
		String oldPhoneNum			= "";
		Cursor cursor 				= null;

		try
		{
			// Columns are read by position, so the table must keep id, from_mobile, nike_name,
			// content, time, is_myself in this order.
			cursor = dataBase.rawQuery(
							"select * from " + tableName + " order by from_mobile, time desc", 
							null);

			if (cursor != null)
			{
				list = new LinkedList<Sms>();
				Sms sms = null;
				
				while (cursor.moveToNext()) 
				{
					// Rows come sorted by phone number, then newest time first, so the first row
					// of each number is its newest sms and later rows only raise smsNum.
					String newPhoneNum  = cursor.getString(1);
					
					// sms stays null until the first row, so a first number equal to the initial
					// "" still gets its own entry.
					if (sms != null && oldPhoneNum.equals(newPhoneNum))
					{
						sms.smsNum++;
						continue;
					}
					
					sms = new Sms();
					
					oldPhoneNum = newPhoneNum;
					sms.phoneNum = newPhoneNum;
					sms.name     = cursor.getString(2);
					sms.content  = cursor.getString(3);					
					sms.time 	= cursor.getString(4);
					
					// Column 5 holds is_myself; only the value 1 counts as sent by myself, any
					// other value as received.
					int mySelfFlag = cursor.getShort(5);
					if (mySelfFlag == 1)
					{
						sms.isMySelf = true;
					}
					else
					{
						sms.isMySelf = false;
					}
					
					list.add(sms);
				}

				cursor.close();
				dataBase.close();
				return list;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();

			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}

			if (dataBase != null)
			{
				try
				{
					dataBase.close();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}

		return list;
	}
	
	/**
	 * find all sms of one phone number, newest first
	 * 
	 * @param fromMobile the phone number
	 * @return the data list
	 */
	public LinkedList<Sms> findSmsByMobile(String fromMobile)
	{
		SQLiteDatabase dataBase 	= dbOpenHelper.getReadableDatabase();
		Cursor cursor 				= null;
		LinkedList<Sms> list 		= new LinkedList<Sms>();
		
		try
		{
			cursor = dataBase.rawQuery(
							"select * from " + tableName + " where from_mobile = ? order by time desc", 
							new String[]{fromMobile});

			if (cursor != null)
			{
				list = new LinkedList<Sms>();

				while (cursor.moveToNext()) 
				{
					Sms sms = new Sms();

					sms.phoneNum = cursor.getString(1);
					sms.name     = cursor.getString(2);
					sms.content  = cursor.getString(3);
					sms.time 	 = cursor.getString(4);
					
					// Here the flag is read as text, so only a stored value reading exactly "1"
					// marks the sms as my own.
					if ("1".equals(cursor.getString(5)))
					{
						sms.isMySelf = true;
					}
					else
					{
						sms.isMySelf = false;
					}

					list.add(sms);
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}

			if (dataBase != null)
			{
				try
				{
					dataBase.close();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			// The failed query leaves the cursor null; callers get an empty list.
			return list;
		}
		
		cursor.close();
		dataBase.close();
		
		return list;
	}
	
	/**
	 * delete sms by cell phone id
	 * 
	 * @param mobileList the cell phone list
	 */
	public void deleteSmsByMobile(ArrayList<String> mobileList)
	{
		SQLiteDatabase dataBase = dbOpenHelper.getWritableDatabase();
		dataBase.beginTransaction();
		try
		{
			// An empty list deletes nothing, yet the empty transaction still commits.
			for (int i=0; i<mobileList.size(); i++)
			{
				dataBase.execSQL(
						"delete from " + tableName + " where from_mobile = ?",
						new String[]{mobileList.get(i)});
			}

			dataBase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			try
			{
				dataBase.endTransaction();
				dataBase.close();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return;
		}
		dataBase.endTransaction();

		dataBase.close();
	}
	
	/**
	 * delete all contact's sms
	 */
	public void deleteAllSms()
	{		
		SQLiteDatabase dataBase = dbOpenHelper.getWritableDatabase();

		try
		{
			dataBase.execSQL("delete from " + tableName);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			
			try
			{
				if (dataBase != null)
				{
					dataBase.close();
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		
		dataBase.close();
	}
}
