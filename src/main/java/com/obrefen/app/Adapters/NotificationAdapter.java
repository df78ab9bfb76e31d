/*
 * Renders the user's notifications, choosing fixed Arabic text and a date field by the
 * notification's type and count, and routes a tap to the matching screen. Comment and like
 * notifications open PostDetailsActivity for the related item id, order notifications open
 * OrderStoreActivity, and note notifications show their own text and do nothing on tap. Each row
 * also loads an image through Picasso from AppConfig.URL_GET_IMAGE.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.app.Models.NotificationModel;
import com.obrefen.app.OrderStoreActivity;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.PostDetailsActivity;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    Context context;

    private ArrayList<NotificationModel> mList;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final NotificationModel notification = mList.get(holder.getAdapterPosition());

        // A type matching none of the four branches sets no text on this bind.
        if (notification.getType().equals("comment")) {

            // The count is compared as the string "1". One comment shows a fixed sentence with the
            // creation date; any other count is put into the sentence and shown with the update
            // date instead.
            if (notification.getCount_notification().equals("1")) {
                holder.text_notification.setText("هناك تعليق على منشورك الذي قمت بنشره مؤخراً");
                // substring(0, 10) keeps the first ten characters, and a string shorter than ten
                // throws StringIndexOutOfBoundsException.
                holder.date.setText(notification.getCreated_at().substring(0, 10));

            } else {
                holder.text_notification.setText("هناك " + notification.getCount_notification() + " من التعليقات على منشورك الذي قمت بنشره مؤخراً");
                holder.date.setText(notification.getUpdated_at().substring(0, 10));

            }

        } else if (notification.getType().equals("note")) {

            // Note and order notifications show the server's own note text rather than a fixed
            // sentence, with the creation date.
            holder.date.setText(notification.getCreated_at().substring(0, 10));
            holder.text_notification.setText(notification.getNote());

        } else if (notification.getType().equals("like")) {

            // Same rule as comments: a count of "1" uses the singular sentence and creation date,
            // and any other count uses the count with the update date.
            if (notification.getCount_notification().equals("1")) {
                holder.text_notification.setText("هناك إعجاب على منشورك الذي قمت بنشره مؤخراً");
                holder.date.setText(notification.getCreated_at().substring(0, 10));

            } else {
                holder.text_notification.setText("هناك " + notification.getCount_notification() + " من الإعجابات على منشورك الذي قمت بنشره مؤخراً");
                holder.date.setText(notification.getUpdated_at().substring(0, 10));

            }


        } else if (notification.getType().equals("order")) {

            holder.text_notification.setText(notification.getNote());
            holder.date.setText(notification.getCreated_at().substring(0, 10));


        }

        holder.card_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comment and like taps both open PostDetailsActivity with the extra "comment" set
                // to "comment" and "id" set to the notification's tool id. An order tap opens
                // OrderStoreActivity with no extras.
                if (notification.getType().equals("comment")) {
                    Intent i = new Intent(context, PostDetailsActivity.class);
                    i.putExtra("comment", "comment");
                    i.putExtra("id", notification.getTool_id());
                    context.startActivity(i);

                } else if (notification.getType().equals("note")) {

                } else if (notification.getType().equals("like")) {
                    Intent i = new Intent(context, PostDetailsActivity.class);
                    i.putExtra("comment", "comment");
                    i.putExtra("id", notification.getTool_id());
                    context.startActivity(i);
                } else if (notification.getType().equals("order")) {
                    Intent i = new Intent(context, OrderStoreActivity.class);
                    context.startActivity(i);
                }

            }
        });


        // The logo resource replaces the image when the load fails.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + notification.getImage()).error(R.mipmap.logo).into(holder.image);


    }


    @Override
    public int getItemCount() {
        // A null list makes size() throw, and that case reports zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text_notification;
        public TextView date;


        CardView card_notification;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            text_notification = (TextView) itemView.findViewById(R.id.text_notification);
            date = (TextView) itemView.findViewById(R.id.date);

            card_notification = (CardView) itemView.findViewById(R.id.card_notification);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
