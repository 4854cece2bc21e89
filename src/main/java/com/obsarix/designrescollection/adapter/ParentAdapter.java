/*
 * Adapter for a three-level guide tree built from two nested ExpandableListViews. Each outer group
 * is a GuideList. If it has sub-lists it gets exactly one child: a ChildTreeView driven by a
 * ChildAdapter over those sub-lists, which draws the second level as groups and the third as
 * children. Taps inside the nested list are passed to the registered OnChildTreeViewClickListener
 * along with the outer group position. ChildTreeView measures itself at full height so the whole
 * nested list fits inside the outer row.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.GuideListRsp;

import java.util.List;

/**
 * Three-level guide tree. The first level is this list's groups; an opened group has one child, a
 * nested ExpandableListView whose groups are the second level and whose children the third.
 * Taps in the nested list are reported through OnChildTreeViewClickListener.
 */
public class ParentAdapter extends BaseExpandableListAdapter {

    /**
     * Callback for taps inside the nested list. Both methods receive the outer group position as
     * parentPosition.
     */
    public interface OnChildTreeViewClickListener {

        /**
         * A second-level entry was tapped.
         */
        void onGroupClick(int parentPosition, int groupPosition);

        /**
         * A third-level entry was tapped.
         */
        void onClickPosition(int parentPosition, int groupPosition, int childPosition);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GuideListRsp.GuideList> mParents;
    /**
     * Optional; every call checks for null, so taps do nothing when no listener is set.
     */
    private OnChildTreeViewClickListener mTreeViewClickListener;

    /**
     * The list may be null, and it is kept by reference.
     */
    public ParentAdapter(Context context, List<GuideListRsp.GuideList> parents) {
        this.mContext = context;
        this.mParents = parents;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the first level and redraws the tree.
     */
    public void setmParents(List<GuideListRsp.GuideList> parents) {
        this.mParents = parents;
        notifyDataSetChanged();
    }

    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener treeViewClickListener) {
        this.mTreeViewClickListener = treeViewClickListener;
    }

    @Override
    public int getGroupCount() {
        return mParents == null ? 0 : mParents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<GuideListRsp.SubList> subLists = mParents.get(groupPosition).getSub_list();
        // Any non-empty sub-list gives exactly one child, because that one nested list shows all
        // the second-level entries together.
        return subLists == null || subLists.size() == 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole sub-list, matching the single child row that shows it.
        return mParents.get(groupPosition).getSub_list();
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // There is no holder here, so the views are looked up on each call.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_guide_parent, parent, false);
        }
        TextView tv_guide_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
        TextView tv_guide_arrow = (TextView) convertView.findViewById(R.id.tv_guide_arrow);
        tv_guide_title.setText(mParents.get(groupPosition).getGuide_title());
        // No arrow when there is nothing to open; otherwise ▲ when open and ▼ when closed.
        tv_guide_arrow.setText(getChildrenCount(groupPosition) == 0 ? "" : (isExpanded ? "▲" : "▼"));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildTreeView treeView;
        // A recycled convertView is reused only if it is already a ChildTreeView.
        if (convertView instanceof ChildTreeView) {
            treeView = (ChildTreeView) convertView;
        } else {
            treeView = new ChildTreeView(mContext);
            // Removes the built-in group indicator, since the row layouts draw their own arrows.
            // Reused views already had it removed when they were first made.
            treeView.setGroupIndicator(null);
        }
        // A new ChildAdapter is set on every bind, so a reused view shows this group's sub-lists.
        treeView.setAdapter(new ChildAdapter(mParents.get(groupPosition).getSub_list()));
        // groupPosition is captured from this bind, so callbacks report the outer group the nested
        // list belongs to.
        treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
                if (mTreeViewClickListener != null) {
                    mTreeViewClickListener.onGroupClick(groupPosition, group);
                }
                // Returning false lets the nested list still open or close the tapped group after
                // the listener is told.
                return false;
            }
        });
        treeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                if (mTreeViewClickListener != null) {
                    mTreeViewClickListener.onClickPosition(groupPosition, group, child);
                }
                // Returning true marks the child click as handled by this listener.
                return true;
            }
        });
        return treeView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The single child row must be selectable for touches to reach the nested list.
        return true;
    }

    /**
     * A nested ExpandableListView that takes the full height of its rows, so it shows whole inside
     * the outer list's child row.
     */
    static class ChildTreeView extends ExpandableListView {

        public ChildTreeView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
            // two bits store the mode. AT_MOST with that size makes the list measure all its rows
            // instead of scrolling inside the outer row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    /**
     * Second level as groups, third level as children.
     */
    class ChildAdapter extends BaseExpandableListAdapter {

        /**
         * Only non-empty lists reach this adapter, because getChildrenCount gives the outer group
         * no child otherwise.
         */
        private List<GuideListRsp.SubList> subLists;

        ChildAdapter(List<GuideListRsp.SubList> subLists) {
            this.subLists = subLists;
        }

        @Override
        public int getGroupCount() {
            return subLists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Third-level entries are SubLists too, read from each second-level entry's own
            // sub-list; a null sub-list gives 0 children.
            List<GuideListRsp.SubList> children = subLists.get(groupPosition).getSub_list();
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subLists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return subLists.get(groupPosition).getSub_list().get(childPosition);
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
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_guide_group, parent, false);
            }
            TextView tv_guide_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
            TextView tv_guide_arrow = (TextView) convertView.findViewById(R.id.tv_guide_arrow);
            tv_guide_title.setText(subLists.get(groupPosition).getGuide_title());
            // Uses the same arrow rule as the outer groups.
            tv_guide_arrow.setText(getChildrenCount(groupPosition) == 0 ? "" : (isExpanded ? "▲" : "▼"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_guide_child, parent, false);
            }
            TextView tv_guide_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
            // childPosition is only asked for within the count from getChildrenCount, so the
            // sub-list here is not null.
            tv_guide_title.setText(subLists.get(groupPosition).getSub_list().get(childPosition).getGuide_title());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Third-level rows must be selectable for onChildClick to reach the listener.
            return true;
        }
    }
}
