/*
 * Lists the sections of a chapter, each row showing its name, progress as answered over total, and
 * the wrong count. setClass_list swaps in a list and refreshes. getView reuses rows through a
 * ViewHolder kept in the row view's tag, and attaches the bound Section to tv_name as its tag so a
 * tap handler can recover it.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.SectionListRsp;

import java.util.List;

/**
 * Sections of a chapter with how many questions were answered of all, and how many wrong. Each
 * row's tv_name carries its Section as tag, which the screen reads back on a tap.
 */
public class PracListTwoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setClass_list is called, and getCount then gives zero.
     */
    private List<SectionListRsp.Section> class_list;

    public PracListTwoAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setClass_list(List<SectionListRsp.Section> class_list) {
        this.class_list = class_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return class_list == null ? 0 : class_list.size();
    }

    @Override
    public Object getItem(int position) {
        return class_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_prac_list_two, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_done_num = (TextView) convertView.findViewById(R.id.tv_done_num);
            holder.tv_err_num = (TextView) convertView.findViewById(R.id.tv_err_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SectionListRsp.Section section = class_list.get(position);
        holder.tv_name.setText(section.getSection_name());
        // Reset on each bind so a recycled row never hands back the Section it showed earlier. It
        // is kept on tv_name because the row view's own tag is the ViewHolder.
        holder.tv_name.setTag(section);
        // The counts are strings joined as they are, e.g. answer_num "3" and question_num "20"
        // give "已做 3/20"; a null count prints as "null".
        holder.tv_done_num.setText("已做 " + section.getAnswer_num() + "/" + section.getQuestion_num());
        // e.g. err_num "2" shows "错 2".
        holder.tv_err_num.setText("错 " + section.getErr_num());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_done_num;
        TextView tv_err_num;
    }
}
