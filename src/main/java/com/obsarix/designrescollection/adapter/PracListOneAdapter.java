/*
 * Lists the chapters of a subject by name, one row per SubjectListRsp.Subject. setClass_list
 * replaces the list and refreshes it. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. On every bind it also stores the row's Subject as tv_title's own tag, so a click
 * handler can get the item back from the view alone.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.SubjectListRsp;

import java.util.List;

/**
 * Chapters of a practice subject. Each row's tv_title carries its Subject as tag, which the screen
 * reads back on a tap.
 */
public class PracListOneAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setClass_list is called, and getCount treats that as zero rows.
     */
    private List<SubjectListRsp.Subject> class_list;

    public PracListOneAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setClass_list(List<SubjectListRsp.Subject> class_list) {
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
            convertView = mInflater.inflate(R.layout.item_prac_list_one, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubjectListRsp.Subject subject = class_list.get(position);
        holder.tv_title.setText(subject.getClass_name());
        // Set on every bind, not only at inflation, because a recycled view would otherwise still
        // carry the Subject of the row it showed before. It goes on tv_title because the row
        // view's own tag already holds the ViewHolder.
        holder.tv_title.setTag(subject);
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
    }
}
