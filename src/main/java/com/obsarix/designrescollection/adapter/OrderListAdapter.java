/*
 * RecyclerView adapter for purchase orders, showing the order number, the purchase type, the
 * channel, the expiry date, the amount paid and the purchase date. It keeps the list passed to its
 * constructor and reads it directly, so the list must not be null, and the caller must notify the
 * adapter after changing the list.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.OrderListRsp;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private ArrayList<OrderListRsp.OrderList> datas;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_orderId;
        public TextView tv_orderType;
        public TextView tv_channelname;
        public TextView tv_datevalid;
        public TextView tv_price;
        public TextView tv_buydate;

        public ViewHolder(View rootView) {
            super(rootView);
            tv_orderId = (TextView) rootView.findViewById(R.id.tv_orderId);
            tv_orderType = (TextView) rootView.findViewById(R.id.tv_orderType);
            tv_channelname = (TextView) rootView.findViewById(R.id.tv_channelname);
            tv_datevalid = (TextView) rootView.findViewById(R.id.tv_datevalid);
            tv_price = (TextView) rootView.findViewById(R.id.tv_price);
            tv_buydate = (TextView) rootView.findViewById(R.id.tv_buydate);
        }

    }

    public OrderListAdapter(Context context, ArrayList<OrderListRsp.OrderList> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_orderlist_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderListRsp.OrderList data = datas.get(position);
        holder.tv_orderId.setText(data.getOrder_num());
        // Type "payall" is shown as a whole-branch purchase with the branch name, and any other
        // type as a per-section purchase with the section name.
        holder.tv_orderType.setText(data.getOrder_type().equals("payall") ? "全科购买" : "分科购买");
        holder.tv_channelname.setText(data.getOrder_type().equals("payall") ? data.getBranch_name() : data.getSection_name());
        holder.tv_datevalid.setText(data.getDate_expiry());
        // Html.fromHtml keeps "实付:" in the normal color and shows the amount in red, so a
        // pay_money of 99 shows as a red "￥99".
        holder.tv_price.setText(Html.fromHtml("实付:<font color='red'> ￥" + data.getPay_money() + "</font>"));
        holder.tv_buydate.setText(data.getDate_create());
    }

}
