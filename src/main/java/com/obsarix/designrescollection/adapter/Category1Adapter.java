/*
 * Adapter for a one-column list of branch names in which the row at index select is highlighted.
 * setList and setSelect each store their value and redraw all rows. getView paints the selected
 * row with the card background and primary text colour, and every other row with the window
 * background and main text colour.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.BranchListRsp;

import java.util.List;

/**
 * Left-hand list of top-level bank categories. The selected row is drawn like the page beside it,
 * the others stay grey.
 */
public class Category1Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<BranchListRsp.BranchSub> list;
    /**
     * Starts at 0, so the first row shows as selected until setSelect is called.
     */
    private int select;

    public Category1Adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<BranchListRsp.BranchSub> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, so the old selection loses its highlight and the new one gains it.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = mInflater.inflate(R.layout.item_category1, parent, false);
            holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row views are reused through the holder kept in their tag, so the name is rebound on
        // each call.
        holder.tv_category_name.setText(list.get(position).getBranch_name());
        // Both branches set the background and the text colour, because a recycled row may still
        // carry the selected look from another position.
        if (position == select) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.card_bg));
            holder.tv_category_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            holder.tv_category_name.setTextColor(context.getResources().getColor(R.color.text_main));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_category_name;
    }
}
