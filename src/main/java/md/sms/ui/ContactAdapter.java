/*
 * Feeds a contacts list view with one row per ContactsInfo in the list it was given, showing name,
 * number, checked state and a SIM or phone icon. Rows are inflated once and then recycled, with
 * their child views kept in a ViewHolder stored as the row's tag.
 */
package md.sms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import md.sms.activity.R;
import md.sms.domain.ContactsInfo;

/**
 *          联系人列表的adapter, 手机和SIM卡联系人以图标区分
 */

public class ContactAdapter extends BaseAdapter {
    /**
     * The caller's own list, read on every getCount and getView, so after changing it the caller
     * must notify the adapter.
     */
    private ArrayList<ContactsInfo> contactsList = null;  //联系人列表
    private LayoutInflater inflater = null;

    public ContactAdapter(Context context, ArrayList<ContactsInfo> contactsList) {
        this.contactsList = contactsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder is filled once here and kept as the tag, so
            // later reuse skips the findViewById lookups.
            convertView = inflater.inflate(R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.iconIV = (ImageView) convertView
                    .findViewById(R.id.contact_list_item_icon_iv);
            holder.contactsNameTV = (TextView) convertView
                    .findViewById(R.id.contact_list_item_contacts_name_tv);
            holder.phoneNumTV = (TextView) convertView
                    .findViewById(R.id.contact_list_item_phone_num_tv);
            holder.isCheckedCB = (CheckBox) convertView
                    .findViewById(R.id.contact_list_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view of the holder is set for the current position, so a recycled row shows
        // nothing of the contact it held before.
        ContactsInfo contactsInfo = contactsList.get(position);
        holder.iconIV.setImageResource(contactsInfo.isSim ? R.drawable.simcard : R.drawable.local);
        holder.contactsNameTV.setText(contactsInfo.contactsName);
        holder.phoneNumTV.setText(contactsInfo.phoneNum);
        // 复用的行也要按当前联系人设置勾选状态
        holder.isCheckedCB.setChecked(contactsInfo.isChecked);
        return convertView;
    }

    static class ViewHolder {
        ImageView iconIV;
        TextView contactsNameTV;
        TextView phoneNumTV;
        CheckBox isCheckedCB;
    }

}
