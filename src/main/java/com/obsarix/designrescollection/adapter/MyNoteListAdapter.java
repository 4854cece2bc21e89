/*
 * List adapter that shows one row per note, with the question title above the note text.
 * setRemark_list replaces the list and redraws. Rows are recycled through a tag-held ViewHolder.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.RemarkListRsp;

import java.util.List;

/**
 * The user's notes: the question and the note written on it. Each row's tv_title carries the
 * question id as tag, which the screen reads back on a tap.
 */
public class MyNoteListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setRemark_list is called; getCount reports 0 in that case.
     */
    private List<RemarkListRsp.Remark> remark_list;

    public MyNoteListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setRemark_list(List<RemarkListRsp.Remark> remark_list) {
        this.remark_list = remark_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return remark_list == null ? 0 : remark_list.size();
    }

    @Override
    public Object getItem(int position) {
        return remark_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row's own tag holds the ViewHolder, so the question id below has to go on a child
        // view instead.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_my_note, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title, id tag and note are all set again on every bind, so a recycled row keeps nothing
        // from its previous note.
        RemarkListRsp.Remark remark = remark_list.get(position);
        holder.tv_title.setText(remark.getQuestion_title());
        // The question id is kept on tv_title so a tap can read which question the row belongs to.
        // It is reset on each bind, so it always matches the shown title.
        holder.tv_title.setTag(remark.getQuestion_id());
        holder.tv_remark.setText(remark.getRemark());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_remark;
    }
}
