/*
 * Binds a list of Sms records to sms_list_item rows showing a sender label, a formatted time and
 * the content. getView reuses a recycled row through a ViewHolder stored in the view tag, then
 * resolves the sender. The user's own messages get a fixed label; otherwise each number is looked
 * up in the number-to-name map and shown raw when absent. The list and map are held by reference,
 * so each bind shows whatever they hold at draw time.
 */
package md.sms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

import md.sms.activity.R;
import md.sms.domain.Sms;
import md.sms.utils.Tools;

public class SMSAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private LinkedList<Sms> list = null;
    private Sms sms = null;
    private HashMap<String, String> hashMap = null;//存储的联系人<num,人名>

    public SMSAdapter(LinkedList<Sms> list, HashMap<String, String> hashMap, Context context) {
        this.list = list;
        this.hashMap = hashMap;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the Sms; callers that need the record must index the
        // list themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a fresh row is inflated and has its three TextViews looked up; a recycled row takes
        // the holder from its tag and skips findViewById.
        if (convertView == null) {
            //根据自定义的item布局加载布局
            convertView = inflater.inflate(R.layout.sms_list_item, null);
            holder = new ViewHolder();
            holder.smsListItemNameTV = (TextView) convertView
                    .findViewById(R.id.sms_list_item_name_tv);
            holder.smsListItemTimeTV = (TextView) convertView
                    .findViewById(R.id.sms_list_item_time_tv);
            holder.smsListItemContentTV = (TextView) convertView
                    .findViewById(R.id.sms_list_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // sms is a field overwritten on every call, so it only means the row currently being
        // bound.
        sms = list.get(position);
        if (sms.isMySelf) {
            holder.smsListItemNameTV.setText("我");
        } else {
            // hashMap <num, name >
            if (null != hashMap && hashMap.size() > 0) {
                if (sms.phoneNum.contains(",")) {
                    StringBuilder sb = new StringBuilder();
                    // Each comma-separated number is resolved on its own and followed by a comma.
                    // With map {111=Ann}, "111,222" builds "Ann,222,", and the substring drops the
                    // final comma to give "Ann,222".
                    String[] nums = sms.phoneNum.split(",");
                    for (int i = 0; i < nums.length; i++) {
                        String phoneNum = nums[i];
                        if (hashMap.containsKey(phoneNum)) {
                            sb.append(hashMap.get(phoneNum));
                        } else {
                            sb.append(phoneNum);
                        }
                        sb.append(",");
                    }
                    String tmp = sb.toString();
                    holder.smsListItemNameTV.setText(tmp.substring(0, tmp.length() - 1));
                } else {
                    if (hashMap.containsKey(sms.phoneNum)) {
                        holder.smsListItemNameTV.setText(hashMap.get(sms.phoneNum));
                    } else {
                        holder.smsListItemNameTV.setText(sms.phoneNum);
                    }
                }
            } else {
                holder.smsListItemNameTV.setText(sms.phoneNum);
            }
        }

        holder.smsListItemTimeTV.setText(Tools.getSmsTimestampFormat(sms.time));
        // This reads the same Sms as sms, since both come from list.get(position).
        holder.smsListItemContentTV.setText(list.get(position).content);
        return convertView;
    }

    static class ViewHolder {
        TextView smsListItemNameTV;
        TextView smsListItemTimeTV;
        TextView smsListItemContentTV;
    }
}
