/*
 * Lists Sms records as selected_will_delete_sms_item rows showing a sender label and the content,
 * each with a checkbox. The sender is a fixed label for the user's own messages, otherwise the
 * record's name, or its raw number when that name is still the empty default. Rows are recycled
 * through a ViewHolder in the view tag, and the list is held by reference.
 */
package md.sms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.LinkedList;

import md.sms.activity.R;
import md.sms.domain.Sms;

/**
 *            列表显示短信的适配器
 */

public class SelectedWillDeleteSmsAdapter extends BaseAdapter {

    private LinkedList<Sms> smsList = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Reassigned on each getView call, so it only stands for the row being bound.
     */
    private Sms smsInfo;
    
    public SelectedWillDeleteSmsAdapter(LinkedList<Sms> smsList, Context context) {
        this.smsList = smsList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return smsList.size();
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
        // Only a fresh row is inflated and has its three views looked up; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selected_will_delete_sms_item, null);
            holder = new ViewHolder();
            holder.contactsNameTV = (TextView) convertView
                    .findViewById(R.id.selected_will_delete_sms_item_name_tv);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.selected_will_delete_sms_item_content_tv);
            holder.isCheckedCB = (CheckBox) convertView
                    .findViewById(R.id.selected_will_delete_sms_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        smsInfo = smsList.get(position);
        //设置item显示数据
        if(smsInfo.isMySelf) {
            holder.contactsNameTV.setText("我");
        } else {
            String name = smsInfo.name;
            // Sms.name starts as "", so a record whose name was never filled shows its number:
            // name "" with phoneNum "111" displays 111. Comparing from the literal side means a
            // null name does not throw here.
            if (("").equals(name)) {
                holder.contactsNameTV.setText(smsInfo.phoneNum);
            } else {
                holder.contactsNameTV.setText(smsInfo.name);
            }
        }
       
        // Content is set on every bind so a recycled row never keeps the previous message text.
        holder.contentTV.setText(smsInfo.content);
        return convertView;
    }

    static class ViewHolder {
        TextView contactsNameTV;
        TextView contentTV;
        CheckBox isCheckedCB;
    }

}
