/*
 * Lists users in row_user rows, each showing the full name and a rounded picture. Picasso loads
 * the picture from AppConfig.URL_GET_IMAGE plus the image name. Tapping a row opens
 * ProfileActivity and passes only the user's id, so that screen gets nothing else about the user
 * from here.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.Models.UsersModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.ProfileActivity;
import com.obrefen.app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    /**
     * Kept by reference from the caller and only read here.
     */
    private ArrayList<UsersModel> mList;
    Context context;


    public UsersAdapter(Context context, ArrayList<UsersModel> list) {
        mList = list;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView user_name;
        LinearLayout linear_user;
        RoundedImageView image_view;


        public ViewHolder(View view) {
            super(view);
            user_name = (TextView) view.findViewById(R.id.user_name);
            linear_user = (LinearLayout) view.findViewById(R.id.linear_user);
            image_view = (RoundedImageView) view.findViewById(R.id.image_view);
        }
    }


    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user, viewGroup, false);
        return new UsersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsersAdapter.ViewHolder holder, int i) {
        // Reads the holder's current adapter position; the i argument is not used.
        final UsersModel model = mList.get(holder.getAdapterPosition());
        holder.user_name.setText(model.getFull_name());


        // For example, an image named "u.png" loads from the base URL followed by "u.png". A
        // failed load shows the launcher icon.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+model.getImage()).error(R.mipmap.ic_launcher).into(holder.image_view);

        // The listener sits on the row's LinearLayout, so a tap anywhere in it opens the profile.
        holder.linear_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context,ProfileActivity.class);
                    // The id goes under the key "id", the only extra passed.
                    intent.putExtra("id",model.getId());
                    context.startActivity(intent);

            }
        });



    }


    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when mList.size() throws, for example on a null list.
        try {
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }
}
