/*
 * Lets the user pick message recipients from the phone's contacts and SIM cards. onCreate resets
 * the shared lists and starts GetContactTask. That task reads phone contacts and then two SIM
 * content URIs off the UI thread, skipping numbers already seen and filling app.mobileNameHashMap.
 * onPostExecute sorts the list by name and binds it to the ListView and to the autocomplete box.
 * It also attaches a floating letter view, which onScroll shows and a delayed RemoveWindow hides.
 * Checked contacts collect in selectedContactsList, which goes back to the caller on OK or to
 * SelectedContactsActivity from the menu.
 */
package md.sms.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.sms.domain.ContactsInfo;
import md.sms.ui.ContactAdapter;
import md.sms.utils.Tools;
import md.sms.utils.UIEventListener;

/**
 *@description：选择联系人界面 
 */
public class ContactListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	private SMSApplication app;
	private ListView listView;
	private View bottom;
	private Button okBtn;
	private Button cancelBtn;
	private AutoCompleteTextView receiverACTV;
	private ContactAdapter contactAdapter;
	/**
	 * Contacts the user has ticked, in tick order; these are the same ContactsInfo objects as in
	 * contactList, and onItemClick and dealWithAutoComplete keep their isChecked flags in step.
	 */
	private ArrayList<ContactsInfo> selectedContactsList;
	/**
	 * Held as a field so the catch block in getSimContact can close whichever SIM cursor was open
	 * when a query or read threw.
	 */
	private Cursor mCursor = null;
	private  ArrayList<ContactsInfo> contactList=null;
	private  String numberStr="";
	private String[] wNumStr = null;
	/**
	 * Dropdown entries for the autocomplete box, one "name(number)" string per contact, in the
	 * sorted order of contactList.
	 */
	private String[] autoContact = null;
	private Dialog dialog;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	/**
	 * True while the letter overlay is visible; removeWindow clears it.
	 */
	private boolean mShowing;
	/**
	 * Gates onScroll: true from onResume or from load completion until onPause or onDestroy.
	 */
	private boolean mReady;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
	/**
	 * Initial seen on the previous scroll event; the overlay is re-shown only when the initial
	 * changes while it is hidden.
	 */
	private char mPrevLetter = (char) 0;
    
	private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String autoText = s.toString();
            // A picked dropdown entry looks like name(number); 13 characters is the shortest text
            // that can hold two parentheses and an 11-digit number, so shorter input is not
            // scanned.
            if(autoText.length() >= 13){
                  // Captures the number between parentheses: a 1, then one or more characters from
                  // the class [3,5,8], then nine digits. For example "Ann(13912345678)" yields
                  // 13912345678.
                  Pattern pt = Pattern.compile("\\(([1][3,5,8]+\\d{9})\\)");
                  Matcher mc = pt.matcher(autoText);
                  if(mc.find()){
                	  String sNumber = mc.group(1);
                	  // dealWithAutoComplete clears this box, which fires onTextChanged again with
                	  // empty text; the length check stops that from rescanning.
                	  dealWithAutoComplete(contactList,sNumber);
                	  Toast.makeText(ContactListActivity.this, "已选中您搜索的结果!", Toast.LENGTH_LONG).show();
                    
                }
            }
            
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // don't need to do anything here
        }

        public void afterTextChanged(Editable s) {
            // we don't care about this  
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		app = (SMSApplication) getApplication();
		listView = (ListView) findViewById(R.id.contact_list_lv);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		bottom = findViewById(R.id.contact_list_bottom);
		okBtn = (Button) bottom.findViewById(R.id.ok_cancel_bottom_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) bottom.findViewById(R.id.ok_cancel_bottom_cancel);
		cancelBtn.setOnClickListener(this);
		
		receiverACTV = (AutoCompleteTextView) findViewById(R.id.receiver_actv);
		
		// Existing lists are emptied rather than replaced and the shared mobileNameHashMap is
		// cleared, so a reload starts from nothing; the map is only cleared here, never created.
		if(contactList==null)
		{
			contactList=new ArrayList<ContactsInfo>();
		}
		else
		{
			contactList.clear();
		}
		
		if(selectedContactsList==null)
		{
			selectedContactsList=new ArrayList<ContactsInfo>();
		}
		else
		{
			selectedContactsList.clear();
		}
		
		if(app.mobileNameHashMap!=null)
		{
			app.mobileNameHashMap.clear();
		}
		
		LayoutInflater inflate = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// The letter overlay is inflated now but kept invisible, and it is added to the window
		// manager only in onPostExecute.
		mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		// Loading runs off the UI thread; the adapter, the autocomplete data and the text watcher
		// are attached only when it finishes.
		new GetContactTask().execute("");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.seleted_contacts).setIcon(R.drawable.menu_selected_contacts);
		return true;
	}
	
	/* 
	 * 获得手机联系人*/

			private void getLocalContact() {
				// Reads the NAME and NUMBER columns of the Contacts.People provider.
				Cursor cursor= getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null,null);
					
				if (cursor != null) {
			    	String contactName = "";
			    	String phoneNum = "";
			        while (cursor.moveToNext()) {
			           
                        contactName= cursor.getString(cursor.getColumnIndex(Contacts.People.NAME));
                        phoneNum = cursor.getString(cursor.getColumnIndex(Contacts.People.NUMBER));
                        phoneNum = Tools.getNumber(phoneNum);
                        // A row is kept only when the name is non-empty and the number returned by
                        // Tools.getNumber is not empty.
                        if (contactName != null && !"".equals(contactName) && !"".equals(phoneNum)) {
						ContactsInfo cts = new ContactsInfo(contactName,phoneNum);
						// The initial drives the letter overlay shown while scrolling.
						cts.initial = Tools.Char2Alpha(contactName.charAt(0));
						cts.isSim = false;
				    	// Numbers already in the list are skipped, so phone contacts, which load
				    	// first, win over SIM entries with the same number, and each number
				    	// appears once. isContain is a linear scan, so the load is quadratic in
				    	// the number of contacts.
				    	if(Tools.isPhoneNum(phoneNum) && !(isContain(contactList,phoneNum)))
				    	{
						// The shared map is filled from the background thread, mapping number to
						// name for every kept contact.
						app.mobileNameHashMap.put(cts.phoneNum,cts.contactsName);
						contactList.add(cts);
				    	}
                      }
			        }
			        cursor.close();
				}
			}
	    
		/**
		 * 获取sim联系人
		 * 
		 * @param add
		 *            //Sim卡的联系人存在不同的地址当中
		 */
		private void getSimContact(String add) {
			// Called once per SIM URI; if the query returns null or throws, nothing is added, and
			// exceptions are only logged.
			try {
				Uri uri = Uri.parse(add);
				mCursor = getContentResolver().query(uri, null, null, null, null);
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String contactName = mCursor.getString(mCursor
								.getColumnIndex(android.provider.Contacts.People.NAME));
						String phoneNum = mCursor.getString(mCursor
								.getColumnIndex(android.provider.Contacts.People.NUMBER));
						phoneNum = Tools.getNumber(phoneNum);
						 if (contactName != null && !"".equals(contactName) && !"".equals(phoneNum)) {
					    ContactsInfo scts = new ContactsInfo(contactName,phoneNum);
						scts.initial = Tools.Char2Alpha(contactName.charAt(0));
						// Same filtering as getLocalContact, but these entries are flagged as SIM
						// entries.
						scts.isSim = true;
						if(Tools.isPhoneNum(phoneNum)&&!(isContain(contactList,phoneNum)))
						{
							app.mobileNameHashMap.put(scts.phoneNum,scts.contactsName);
							contactList.add(scts);
						}
						 }
					}
					mCursor.close();
				}
			} catch (Exception e) {
				Log.i("eoe",e.toString() );
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		
		/**
		 * Returns true when any contact in list has exactly the number pn.
		 */
		private boolean isContain(ArrayList<ContactsInfo> list , String pn){
			for(int i = 0;i<list.size();i++){
				if(pn.equals(list.get(i).phoneNum)){
					return true;
				}
			}
			return false;
		}

        /**
         * Ticks each unchecked contact whose number equals phoneNumber and appends it to
         * selectedContactsList. Loading keeps one contact per number, so at most one matches; an
         * already-checked contact is left alone so it is not added twice.
         */
        private void dealWithAutoComplete(ArrayList<ContactsInfo> list , String phoneNumber){
        	for(int i = 0;i<list.size();i++){
            	if(phoneNumber.equals(list.get(i).phoneNum) && list.get(i).isChecked==false)
            	{
            		
            			list.get(i).isChecked=true;
                		selectedContactsList.add(list.get(i));
                		receiverACTV.setText("");
            	}
        	}
        	// Redraws the rows so the new tick shows; contactAdapter exists by now because the
        	// text watcher is attached only after the adapter.
        	contactAdapter.notifyDataSetChanged();
            	
        }

        /**
         * Returns true when phoneNumber equals any entry of numbers; numbers must not be null.
         */
        private boolean isAlreadyCheck(String[] numbers, String phoneNumber) {
        	for (int i = 0; i < numbers.length; i++) {
        		if(phoneNumber.equals(numbers[i])){
        			return true;
        		}
        	}
        	return false;
        }

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case UIEventListener.EVENT_LOAD_DATA:
			// This progress dialog is shown from GetContactTask.onPreExecute, and onPostExecute
			// removes it with removeDialog, so the next load builds a fresh one.
			dialog = Tools.createProgressDialog(this, getString(R.string.load_data));
			dialog.show();
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		// The launching intent is reused as the result, so the caller gets its own extras back,
		// plus the selection on OK.
		Intent intent = getIntent();
		if (v == okBtn) {
			intent.putExtra("selectedContactsList", selectedContactsList);
			setResult(Activity.RESULT_OK, intent);
		} else if (v == cancelBtn) {
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent();
			intent.putExtra("selectedContactsList", selectedContactsList);
			intent.setClass(this, SelectedContactsActivity.class);
			// Request code 2; onActivityResult ignores request codes and acts only on RESULT_OK.
			this.startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) {
		case Activity.RESULT_OK:
			// An OK from the selected-contacts screen is passed straight through as this screen's
			// result, so the caller receives that screen's data instead of this screen's
			// selection.
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.contact_list_item_cb);
		// position indexes contactList, which is sorted before it is given to the adapter, so the
		// row and the contact match. The checkbox, the isChecked flag and the selection are
		// toggled together to keep all three in step.
		ContactsInfo info = contactList.get(position);
		if(cb.isChecked()) {
			cb.setChecked(false);
			selectedContactsList.remove(info);
			info.isChecked = false;
		} else {
			cb.setChecked(true);
			selectedContactsList.add(info);
			info.isChecked = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReady = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the overlay and clearing mReady on pause keep scroll events from showing it while
		// the activity is paused.
		removeWindow();
		mReady = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The letter view is added only once the contacts have loaded.
		if (mDialogText.getParent() != null) {
			mWindowManager.removeView(mDialogText);
		}
		mReady = false;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Hides the overlay but leaves it attached; onDestroy detaches it.
	 */
	private void removeWindow(){
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount - 1;
		if (mReady) {
            if (contactList != null && contactList.size() > 0) {
				// The overlay shows the initial of the top visible row.
				char firstLetter = contactList.get(firstVisibleItem).initial;

				// The overlay is made visible only when it is hidden and the initial differs from
				// the last one, but its text is refreshed on every scroll event.
				if (!mShowing && firstLetter != mPrevLetter) {
					mShowing = true;
					mDialogText.setVisibility(View.VISIBLE);
				}
				
                mDialogText.setText(((Character)firstLetter).toString());
                // The hide is re-posted on each scroll event, so the overlay disappears 2000 ms
                // after the last scroll rather than the first.
                mHandler.removeCallbacks(mRemoveWindow);
                mHandler.postDelayed(mRemoveWindow, 2000);
				mPrevLetter = firstLetter;
				}
			}	
		}
	 
	  private final class RemoveWindow implements Runnable {	
			public void run() {
				removeWindow();
			}
		}
		  
	
	private class GetContactTask extends AsyncTask<String, String, String>{
		@Override
		public String doInBackground(String... params) {
			getLocalContact();
			// Both SIM URIs are queried in turn; one that fails adds nothing, and duplicates
			// across them are skipped.
			getSimContact("content://icc/adn");
			getSimContact("content://sim/adn");
			return "";
		}
		
		@Override
		protected void onPreExecute() {
			showDialog(UIEventListener.EVENT_LOAD_DATA);
		}
		
		@Override
		public void onPostExecute(String result){
			
		    // An empty result only shows a toast, leaving the list without an adapter and the
		    // autocomplete box without a watcher.
		    if(contactList.size()!=0)
		    {				
			Comparator comp = new MyComparator(); 
			// Sorting must come before the adapter and autoContact are built, because onItemClick
			// and the dropdown rely on contactList positions.
			Collections.sort(contactList, comp); 	
			contactAdapter = new ContactAdapter(ContactListActivity.this, contactList);
			listView.setAdapter(contactAdapter);
			listView.setTextFilterEnabled(true);
			
			autoContact = new String[contactList.size()];
			for(int c=0;c<contactList.size();c++){
				// Each entry has the form name(number), the shape the text watcher's pattern looks
				// for.
				autoContact[c] = (contactList.get(c).contactsName+"("+contactList.get(c).phoneNum+")");
			}
			//this是 当前Context 对象 第二个参数是 当前支持的样式， 第三个是数据源，这里直接用 autoContact数组
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ContactListActivity.this, android.R.layout.simple_dropdown_item_1line, autoContact);
			receiverACTV.setAdapter(adapter);
			receiverACTV.addTextChangedListener(mTextWatcher);
		}
		else{
			Toast.makeText(ContactListActivity.this, getString(R.string.search_phonenum_failure), Toast.LENGTH_LONG).show();
			}		
			
			removeDialog(UIEventListener.EVENT_LOAD_DATA);
			// If the activity is already finishing, the overlay is not added, so onDestroy finds
			// no parent and nothing is left attached.
			if (isFinishing()) {
				return;
			}
			mReady = true;
			  // A small window above the activity that neither takes focus nor receives touches,
			  // so the list underneath keeps scrolling.
			  WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT,
				        WindowManager.LayoutParams.TYPE_APPLICATION,
				        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				        PixelFormat.TRANSLUCENT);
		     mWindowManager.addView(mDialogText, lp);
		}
	}	

    /**
     * 比较类
     */
    public class MyComparator implements Comparator { 
       
    	public int compare(Object o1, Object o2) { 
       
    		ContactsInfo c1 = (ContactsInfo) o1; 
    		ContactsInfo c2 = (ContactsInfo) o2; 
            
    		// Names are ordered by a Locale.CHINA Collator, so Chinese names follow that locale's
    		// collation rules rather than raw char values; a collator is fetched on every
    		// comparison.
    		Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);  
            return cmp.compare(c1.contactsName,c2.contactsName);  
        } 
            
    } 
}
