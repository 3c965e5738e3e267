/*
 * Shows the contacts passed in the "selectedContactsList" extra, each with a tick box, and lets
 * taps toggle them. On OK it returns only the contacts still ticked, under the same key. Cancel
 * returns RESULT_CANCELED with no data, and an empty or absent list hides the ListView.
 */
package md.sms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import md.sms.domain.ContactsInfo;
import md.sms.ui.SelectedContactAdapter;

/**
 * 已选联系人
 * 
 * @ClassName: SelectedContactsActivity
 */
public class SelectedContactsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Intent intent;
	private View bottom;
	private ListView listView;
	private Button okBtn, cancelBtn;
	private SelectedContactAdapter selectedContactAdapter;
	private ArrayList<ContactsInfo> selectedContactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_contacts);

		intent = getIntent();
		// Unchecked cast: the caller must put an ArrayList of ContactsInfo under this key, and an
		// absent extra gives null.
		selectedContactsList = (ArrayList<ContactsInfo>) intent.getSerializableExtra("selectedContactsList");

		bottom = findViewById(R.id.selected_contacts_bottom);
		okBtn = (Button) bottom.findViewById(R.id.ok_cancel_bottom_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) bottom
				.findViewById(R.id.ok_cancel_bottom_cancel);
		cancelBtn.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.selected_contacts_lv);
		// Item clicks are wired only when there are rows, so onItemClick never runs for an empty
		// list.
		if (selectedContactsList != null && selectedContactsList.size() > 0) {
			selectedContactAdapter = new SelectedContactAdapter(
					selectedContactsList, SelectedContactsActivity.this);
			listView.setAdapter(selectedContactAdapter);
			listView.setOnItemClickListener(this);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}

	}

	/**
	 * Both buttons end the activity, and the result is set just before finish().
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v == okBtn) {
			// Returns the contacts that are still ticked; onItemClick only flips their flags.
			ArrayList<ContactsInfo> checkedList = new ArrayList<ContactsInfo>();
			for (ContactsInfo info : selectedContactsList) {
				if (info.isChecked) {
					checkedList.add(info);
				}
			}
			// With three contacts where the second was unticked, checkedList holds the first and
			// third, in list order.
			intent.putExtra("selectedContactsList", checkedList);
			SelectedContactsActivity.this.setResult(Activity.RESULT_OK, intent);
		} else if (v == cancelBtn) {
			SelectedContactsActivity.this.setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox cb = (CheckBox) view
				.findViewById(R.id.selected_contact_list_item_cb);
		// The list keeps every row in place; a tap only toggles that row's contact.
		ContactsInfo contactsInfo = selectedContactsList.get(position);
		// The tap flips the on-screen box and contactsInfo.isChecked together, so the view and the
		// flag OK reads stay in step.
		if (cb.isChecked()) {
			cb.setChecked(false);
			contactsInfo.isChecked = false;
		} else {
			cb.setChecked(true);
			contactsInfo.isChecked = true;
		}
	}

}
