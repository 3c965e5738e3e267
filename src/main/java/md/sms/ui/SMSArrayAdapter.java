/*
 * Binds per-contact conversation summaries from a list of Sms to sms_array_list_item rows: a
 * sender label, a message count, a new-message marker, a formatted time and the content. Sender
 * resolution follows the same rules as SMSAdapter. The difference is that when a lookup runs, the
 * resolved text is also written into that Sms's name field, so the record carries the display name
 * afterwards. Rows are recycled through a ViewHolder kept in the view tag, and the list and map
 * are held by reference.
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

public class SMSArrayAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private LinkedList<Sms> list = null;
    private Sms sms = null;
    private HashMap<String, String> hashMap = null;//存储的联系人<num,人名>

    public SMSArrayAdapter(LinkedList<Sms> list, HashMap<String, String> hashMap, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.hashMap = hashMap;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh row is inflated and its five TextViews are cached in a new holder. A recycled
        // row reuses the holder from its tag, so every field below must be reset on each bind.
        if (convertView == null) {
            //获得ViewHolder对象
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sms_array_list_item, null);
            holder.smsArrayListItemNameTV = (TextView) convertView
                    .findViewById(R.id.sms_array_list_item_name_tv);
            holder.smsArrayListItemNumTV = (TextView) convertView
                    .findViewById(R.id.sms_array_list_item_num_tv);
            holder.smsArrayListItemNewTV = (TextView) convertView
                    .findViewById(R.id.sms_array_list_item_new_tv);
            holder.smsArrayListItemTimeTV = (TextView) convertView
                    .findViewById(R.id.sms_array_list_item_time_tv);
            holder.smsArrayListItemContentTV = (TextView) convertView
                    .findViewById(R.id.sms_array_list_item_content_tv);
            //为view设置标签
            convertView.setTag(holder);
        } else {
            //取出ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // sms is a shared field reassigned per call; it only stands for the row being bound.
        sms = list.get(position);
        if (sms.isMySelf) {
            holder.smsArrayListItemNameTV.setText("我");
        } else {
            // hashMap <num, name >
            if (null != hashMap && hashMap.size() > 0) {
                if (sms.phoneNum.contains(",")) {
                    StringBuilder sb = new StringBuilder();
                    // Each part maps to its name or stays as the number. With map {111=Ann},
                    // "111,222" yields "Ann,222,", which is then trimmed.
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

                    String name = sb.toString().substring(0, sb.toString().length() - 1);
                    // In the comma case name is always written, even when no part matched. With
                    // map {999=Bo}, "111,222" stores "111,222" as the name.
                    sms.name = name;
                    holder.smsArrayListItemNameTV.setText(name);
                } else {
                    if (hashMap.containsKey(sms.phoneNum)) {
                        String name = hashMap.get(sms.phoneNum);
                        sms.name = name;
                        holder.smsArrayListItemNameTV.setText(name);
                    } else {
                        // An unmatched single number leaves sms.name at whatever it held before.
                        holder.smsArrayListItemNameTV.setText(sms.phoneNum);
                    }
                }
            } else {
                holder.smsArrayListItemNameTV.setText(sms.phoneNum);
            }
        }

        // Both branches set visibility because a recycled row may still carry the previous row's
        // marker.
        if (sms.isNew) {
            holder.smsArrayListItemNewTV.setVisibility(View.VISIBLE);
        } else {
            holder.smsArrayListItemNewTV.setVisibility(View.GONE);
        }

        // smsNum defaults to 1, so a record whose count was never set shows a count of 1.
        holder.smsArrayListItemNumTV.setText("信息(" + sms.smsNum + ")");
        holder.smsArrayListItemTimeTV.setText(Tools.getSmsTimestampFormat(sms.time));
        holder.smsArrayListItemContentTV.setText(list.get(position).content);
        return convertView;
    }

    static class ViewHolder {
        TextView smsArrayListItemNameTV; //联系人名称
        TextView smsArrayListItemNumTV; //联系人拥有的短信条数
        TextView smsArrayListItemNewTV; //是否属于新消息的标识(勾)
        TextView smsArrayListItemTimeTV; //短信时间戳
        TextView smsArrayListItemContentTV; //短信内容
    }
}
