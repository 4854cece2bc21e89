/*
 * RecyclerView adapter that binds each Message to a row with its title, date and an unread marker.
 * A tap starts MsgDetailActivity with the notice id and info. The list given to the constructor is
 * kept by reference, so the code that owns it must notify the adapter after changing it.
 */
package com.obsarix.designrescollection.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.activity.MsgDetailActivity;
import com.obsarix.designrescollection.entity.Message;

import java.util.ArrayList;

/**
 * RecyclerView adapter over the message list given at construction (the screen fills that same
 * list). Unread messages show a marker; a tap opens the message.
 */
public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {

    /**
     * The same list object the caller passed in; it must not be null, because getItemCount reads
     * its size directly.
     */
    private ArrayList<Message> datas;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_msg_title;
        public TextView tv_msg_date;
        public TextView tv_msg_unread;

        /**
         * Looks up the three row views once per holder, so binding does not search the layout
         * again.
         */
        public ViewHolder(View rootView) {
            super(rootView);
            tv_msg_title = (TextView) rootView.findViewById(R.id.tv_msg_title);
            tv_msg_date = (TextView) rootView.findViewById(R.id.tv_msg_date);
            tv_msg_unread = (TextView) rootView.findViewById(R.id.tv_msg_unread);
        }

    }

    public MessageCenterAdapter(Context context, ArrayList<Message> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below sends this message's id and info.
        final Message data = datas.get(position);
        holder.tv_msg_title.setText(data.getNotice_title());
        holder.tv_msg_date.setText(data.getNotice_date());
        // is_read: "1" read, "0" unread
        holder.tv_msg_unread.setVisibility("1".equals(data.getIs_read()) ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind, so a recycled row opens the message it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MsgDetailActivity.class);
                // Only the id and the info text are passed on; MsgDetailActivity works from these
                // two extras.
                intent.putExtra(MsgDetailActivity.EXTRA_ID, data.getNotice_id());
                intent.putExtra(MsgDetailActivity.EXTRA_INFO, data.getNotice_info());
                context.startActivity(intent);
            }
        });
    }

}
