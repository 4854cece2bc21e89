/*
 * Expandable-list adapter whose groups are branches and whose children are one shared child list.
 * That list is shown only under the group at index select. setGroupArray, setChildArray and
 * setSelect each redraw the list. The selected group is drawn in the primary colour with its check
 * mark showing, and all other groups in the main text colour without it.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.BranchListRsp;

import java.util.List;

/**
 * Right-hand list of question banks in the chosen category. The selected bank is marked; the
 * child rows, when given, belong to the selected bank.
 */
public class ExamGuideListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<BranchListRsp.BranchSub> groupArray;
    /**
     * Holds the children of the selected group only, not one list per group.
     */
    private List<BranchListRsp.BranchSub> childArray;
    /**
     * Starts at 0, so group 0 is treated as selected and owns the children until setSelect is
     * called.
     */
    private int select;

    public ExamGuideListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setGroupArray(List<BranchListRsp.BranchSub> groupArray) {
        this.groupArray = groupArray;
        notifyDataSetChanged();
    }

    /**
     * The caller should set this to the children of the group at index select, because that is the
     * only group they are shown under.
     */
    public void setChildArray(List<BranchListRsp.BranchSub> childArray) {
        this.childArray = childArray;
        notifyDataSetChanged();
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupArray == null ? 0 : groupArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With select 2 and five children, group 2 reports 5 and every other group reports 0. A
        // null childArray gives 0 everywhere.
        if (groupPosition != select || childArray == null) return 0;
        return childArray.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored, because only the selected group has children and they all come
        // from childArray.
        return childArray.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the lists are replaced, so they are not declared
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (null == convertView) {
            holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.item_exam_guide_group, parent, false);
            holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.tv_bank_check = (TextView) convertView.findViewById(R.id.tv_bank_check);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tv_bank_name.setText(groupArray.get(groupPosition).getBranch_name());
        // Both branches set the colour and the check mark's visibility, so a recycled group row
        // does not keep the mark of another bank.
        if (groupPosition == select) {
            holder.tv_bank_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.tv_bank_check.setVisibility(View.VISIBLE);
        } else {
            holder.tv_bank_name.setTextColor(context.getResources().getColor(R.color.text_main));
            // GONE also removes the check mark's space from the row layout.
            holder.tv_bank_check.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (null == convertView) {
            holder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.item_exam_guide_child, parent, false);
            holder.tv_bank_child_name = (TextView) convertView.findViewById(R.id.tv_bank_child_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The child text comes only from childPosition, for the same reason as in getChild.
        holder.tv_bank_child_name.setText(childArray.get(childPosition).getBranch_name());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the list delivers child clicks for them.
        return true;
    }

    class GroupHolder {
        TextView tv_bank_name;
        TextView tv_bank_check;
    }

    class ChildHolder {
        TextView tv_bank_child_name;
    }
}
