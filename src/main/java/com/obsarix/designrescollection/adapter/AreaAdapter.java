/*
 * Adapter that shows one area name per row for an AdapterView. setAreaList replaces the list and
 * redraws, and getView reuses row views through a tag-held ViewHolder.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;

import java.util.List;

/**
 * Spinner of area names (provinces or the cities of one province), in list order.
 */
public class AreaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setAreaList is called; getCount reports 0 in that case, so no rows are asked for.
     */
    private List<AreaListRsp.Area> areaList;

    public AreaAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setAreaList(List<AreaListRsp.Area> areaList) {
        this.areaList = areaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areaList == null ? 0 : areaList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its TextView is stored in the row's tag. Recycled rows take
        // the holder back from the tag instead of searching for the view again.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_area, parent, false);
            holder.tv_area_name = (TextView) convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the text again, because a recycled row still holds the name of its
        // previous area.
        holder.tv_area_name.setText(areaList.get(position).getArea_name());
        return convertView;
    }

    class ViewHolder {
        TextView tv_area_name;
    }
}
