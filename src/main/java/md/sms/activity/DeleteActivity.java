/*
 * Lets the user tick messages from the shared app.linkedList and delete them after a confirmation
 * dialog. onItemClick collects ticked Sms objects in toRemove, and OK opens the dialog only when
 * something is ticked. Confirming copies the ticked messages into app.removeSmsList and deletes by
 * their phone numbers through app.smsService. It then sets app.type to 3, sets app.linkedList to
 * null and closes the screen.
 */
package md.sms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;

import md.sms.domain.Sms;
import md.sms.ui.SelectedWillDeleteSmsAdapter;
import md.sms.utils.UIEventListener;

/**
 *@description：选择删除的条目
 */
public class DeleteActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private SMSApplication app;
	private Intent intent;
	private ListView listView;
	private LinkedList<Sms> smsList;
	private Button okBtn;
	private Button cancelBtn;
	private ArrayList<Sms> toRemove;
	private SelectedWillDeleteSmsAdapter selectedWillDeleteSmsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_will_delete_sms);
		
		app = (SMSApplication) getApplication();
		intent = getIntent();
		// The list comes from the application object; adapter positions index it directly in
		// onItemClick.
		smsList = app.linkedList;
		
		View bottom = findViewById(R.id.selected_will_delete_sms_bottom);
		okBtn = (Button) bottom.findViewById(R.id.ok_cancel_bottom_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) bottom.findViewById(R.id.ok_cancel_bottom_cancel);
		cancelBtn.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.selected_will_delete_sms_lv);
		
		if(smsList != null && smsList.size() > 0) {
			selectedWillDeleteSmsAdapter = new SelectedWillDeleteSmsAdapter(smsList, this);
			listView.setAdapter(selectedWillDeleteSmsAdapter);
			listView.setOnItemClickListener(this);
			okBtn.setClickable(true);
			listView.setVisibility(View.VISIBLE);
		} else {
			// With nothing to show, OK is made unclickable and the list is hidden.
			okBtn.setClickable(false);
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case UIEventListener.EVENT_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.delete)
			.setMessage(R.string.delete_all)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// arrayList gets one phone number per ticked message, repeats included.
					if(toRemove != null && toRemove.size() > 0) {
						//将选中的被删除短信的手机号码放到手机号码的ArrayList集合中
						ArrayList<String> arrayList=new ArrayList<String>();
					   // removeSmsList is reused across runs: it is created on first use and
					   // cleared otherwise, so it holds only this deletion's messages.
					   if(app.removeSmsList==null)
					   {
						   app.removeSmsList=new ArrayList<Sms>();
					    }
					    else{
					    	app.removeSmsList.clear();
					     }
					     ArrayList<Sms> list=app.removeSmsList;
						for(int i = 0; i < toRemove.size(); i++) {
							      Sms sms = toRemove.get(i);
							      arrayList.add(sms.phoneNum);
							      list.add(sms);
							      }
						 app.smsService.deleteSmsByMobile(arrayList);
						 app.type = 3;
						 // Later readers of the shared field see null until something sets it
						 // again.
						 app.linkedList = null;
						 finish();
					}
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing rather than dismissing makes the next showDialog build the dialog
					// again.
					removeDialog(UIEventListener.EVENT_DELETE);
				}
			})
			.create();
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.selected_will_delete_sms_item_cb);
		Sms smsInfo = smsList.get(position);
		// toRemove is created on the first tick; until then it is null, which onClick treats as
		// nothing selected.
		if(toRemove == null) {
			toRemove = new ArrayList<Sms>();
		}
		
		if(cb.isChecked()) {
			cb.setChecked(false);
			toRemove.remove(smsInfo);
		} else {
			cb.setChecked(true);
			toRemove.add(smsInfo);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == okBtn) {
			// OK does nothing until at least one message is ticked.
			if(toRemove != null && toRemove.size() > 0) {
			   showDialog(UIEventListener.EVENT_DELETE);
			}
		} else if(v == cancelBtn) {
			finish();
		}
	}
}
