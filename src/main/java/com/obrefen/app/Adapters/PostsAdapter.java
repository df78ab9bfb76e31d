/*
 * Binds each PostModel to a post row. The author's name, date, note and like count are copied as
 * text. Two Picasso loads fill the avatar and the post image, each with its own fallback picture.
 * The like icon is chosen from the like status. Tapping the row copies the model's fields into
 * extras for PostDetailsActivity, so that screen can draw the post before it reloads it.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obrefen.app.Models.PostModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.PostDetailsActivity;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Post rows: author, avatar, date, note, image and likes. A tap opens PostDetailsActivity, which
 * fetches the post again ("comment" = "comment").
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {
    Context context;
    private ArrayList<PostModel> mList;

    public PostsAdapter(Context context, ArrayList<PostModel> mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The model is final so the row's click listener can read it after the bind returns.
        final PostModel model = mList.get(holder.getAdapterPosition());
        holder.user_name.setText(model.getFull_name());
        holder.date.setText(model.getCreated_at());
        holder.note.setText(model.getNote());
        holder.count_like.setText(model.getCount_like());
        // A missing avatar falls back to the user placeholder. A missing post image, on the next
        // line, falls back to the logo.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + model.getUser_image()).error(R.mipmap.user1).into(holder.user_image);
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + model.getImage()).error(R.mipmap.logo).into(holder.image_post);
        // "0" means the user has not liked the post.
        if (model.getLike_status().equals("0")) {
            holder.like.setImageResource(R.mipmap.unlike);
        } else {
            holder.like.setImageResource(R.mipmap.like);
        }

        holder.row_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies every field the details screen needs from the model, including
                // product_id, which this row never displays.
                Intent intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("user_id", model.getUser_id());
                intent.putExtra("full_name", model.getFull_name());
                intent.putExtra("user_image", model.getUser_image());
                intent.putExtra("note", model.getNote());
                intent.putExtra("image", model.getImage());
                intent.putExtra("product_id", model.getProduct_id());
                intent.putExtra("count_like", model.getCount_like());
                intent.putExtra("like_status", model.getLike_status());
                intent.putExtra("comment", "comment");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        try {
            // Returns zero instead of crashing when the list is null.
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row_post;
        /**
         * The avatar uses RoundedImageView, so the layout's rounding is applied to the loaded
         * picture.
         */
        RoundedImageView user_image;
        TextView user_name, date, note, count_like;
        ImageView image_post, like;

        public ViewHolder(View itemView) {
            super(itemView);
            row_post = itemView.findViewById(R.id.row_post);
            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            date = itemView.findViewById(R.id.date);
            note = itemView.findViewById(R.id.note);
            count_like = itemView.findViewById(R.id.count_like);
            image_post = itemView.findViewById(R.id.image_post);
            like = itemView.findViewById(R.id.like);
        }
    }
}
