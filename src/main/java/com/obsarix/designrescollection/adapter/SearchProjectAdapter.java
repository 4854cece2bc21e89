/*
 * Shows search results as a list of Branch names, one row each. setBranchList replaces the list
 * and asks the list to redraw. getView inflates a row view only when none is recycled; otherwise
 * it takes its ViewHolder back from the view's tag. Rows carry no tag for their item, so a tap
 * handler must look the Branch up by position in the same list.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Branch;

import java.util.List;

/**
 * Banks found by a search, one name a row, in the order of the list given (the screen indexes
 * that list by row position).
 */
public class SearchProjectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setBranchList is called, and getCount treats that as no rows.
     */
    private List<Branch> branchList;

    public SearchProjectAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setBranchList(List<Branch> branchList) {
        this.branchList = branchList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return branchList == null ? 0 : branchList.size();
    }

    @Override
    public Object getItem(int position) {
        return branchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_search_project, parent, false);
            holder.tv_branch_name = (TextView) convertView.findViewById(R.id.tv_branch_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads straight from the list by position rather than through getItem.
        holder.tv_branch_name.setText(branchList.get(position).getBranch_name());
        return convertView;
    }

    class ViewHolder {
        TextView tv_branch_name;
    }
}
