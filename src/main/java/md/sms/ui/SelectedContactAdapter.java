/*
 * Shows a list of ContactsInfo as selectable selected_contact_list_item rows with name, number and
 * a checkbox. Every bind copies the checkbox state from the record's isChecked, so the records,
 * not the views, hold the selection. A checkbox change that is not stored in isChecked is lost on
 * the next redraw. Rows are recycled through a ViewHolder in the view tag.
 */
package md.sms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import md.sms.activity.R;
import md.sms.domain.ContactsInfo;

/**
 *          选择联系人界面显示的listview的adapter
 */

public class SelectedContactAdapter extends BaseAdapter {
    /**
     * Held by reference; edits to this list or its records appear once the list view redraws.
     */
    private ArrayList<ContactsInfo> contactsList = null;  //联系人列表
    private LayoutInflater inflater = null;
    private Context context = null;
    
    public SelectedContactAdapter(ArrayList<ContactsInfo> contactsList, Context context) {
        this.contactsList = contactsList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ContactsInfo; callers index contactsList to
        // get the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selected_contact_list_item, null);
            holder = new ViewHolder();
            holder.contactsNameTV = (TextView) convertView
                    .findViewById(R.id.selected_contact_list_item_contacts_name_tv);
            holder.phoneNumTV = (TextView) convertView
                    .findViewById(R.id.selected_contact_list_item_phone_num_tv);
            holder.isCheckedCB = (CheckBox) convertView
                    .findViewById(R.id.selected_contact_list_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactsInfo contactsInfo = contactsList.get(position);
        holder.contactsNameTV.setText(contactsInfo.contactsName);
        holder.phoneNumTV.setText(contactsInfo.phoneNum);
        // This is set on every bind, recycled rows included, so a reused checkbox always reflects
        // this contact rather than the last one shown.
        holder.isCheckedCB.setChecked(contactsInfo.isChecked);
        return convertView;
    }

    static class ViewHolder {
        TextView contactsNameTV;
        TextView phoneNumTV;
        CheckBox isCheckedCB;
    }

}
