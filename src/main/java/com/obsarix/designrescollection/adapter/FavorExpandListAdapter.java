/*
 * Adapter for a flat ExpandableListView of the user's classes with no child rows. Each row shows a
 * class name and a "finished/all" count. Tapping a row starts PracticeActivity for that class. The
 * practice type chosen depends on whether userClassType equals the wrong-question type, and the
 * branch id comes from UserInfoKeeper.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.activity.PracticeActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.UserClass;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.List;

/**
 * The classes holding the user's wrong (userClassType "1") or favourite questions, one row each
 * with its counts. Tapping a row practises the wrong or favourite questions of that class.
 */
public class FavorExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<UserClass> class_list;
    /**
     * Read only when a row is tapped. A value equal to UserClassType.WRONG opens wrong-question
     * practice; any other value, null included, opens favourites.
     */
    private String userClassType;

    public FavorExpandListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not redraw, which is fine because the type is read only when a row is tapped, not while
     * rows are drawn.
     */
    public void setUserClassType(String userClassType) {
        this.userClassType = userClassType;
    }

    public void setClass_list(List<UserClass> class_list) {
        this.class_list = class_list;
        // A null list counts as empty in getGroupCount.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return class_list == null ? 0 : class_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always 0, so rows never expand, and getChild and getChildView, which return null, are
        // not asked for views.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return class_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position serves as the id; no child ever exists, since every group reports 0
        // children.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_favor_class, parent, false);
            holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.tv_class_num = (TextView) convertView.findViewById(R.id.tv_class_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Held in a final local so the click listener below opens this row's class.
        final UserClass userClass = class_list.get(groupPosition);
        holder.tv_class_name.setText(userClass.getClass_name());
        // Shown as finished over total, for example "3/10".
        holder.tv_class_num.setText(userClass.getFinished_num() + "/" + userClass.getAll_num());
        // The listener is replaced on every bind, so a recycled row opens the class it now shows
        // and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One class: "4" for its wrong questions, "6" for its favourites; both extras agree.
                String type = CommonConstants.UserClassType.WRONG.equals(userClassType)
                        ? CommonConstants.PracticeType.WRONG_CT : CommonConstants.PracticeType.FAVOR_CT;
                Intent intent = new Intent(context, PracticeActivity.class);
                intent.putExtra("practiceType", type);
                intent.putExtra("orderReqType", type);
                // The branch id is read when the row is tapped, so UserInfoKeeper must hold branch
                // info by then.
                intent.putExtra("branch_id", UserInfoKeeper.getBranchInfo().getBranch_id());
                intent.putExtra("class_id", userClass.getClass_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list has no children, so this applies to no row.
        return false;
    }

    class ViewHolder {
        TextView tv_class_name;
        TextView tv_class_num;
    }
}
