/*
 * Shows sponsor logos in row_sponsors. Each logo is loaded by Picasso from AppConfig.URL_GET_IMAGE
 * plus the sponsor's logo name, with the launcher icon as fallback. Tapping a logo opens
 * SponsorActivity and copies the whole sponsor record into intent extras. SlideShowFragment sends
 * the same twelve extra keys, so both senders and SponsorActivity have to change together.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrefen.app.Models.SponsorsModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SponsorActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.ViewHolder> {
    /**
     * Kept by reference from the caller; the adapter never copies or edits it.
     */
    private ArrayList<SponsorsModel> mList;
    Context context;

    public SponsorsAdapter(Context context, ArrayList<SponsorsModel> list) {
        mList = list;
        this.context = context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_logo;
        public ViewHolder(View view) {
            super(view);
            img_logo = (ImageView) view.findViewById(R.id.img_logo);
        }
    }


    @Override
    public SponsorsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sponsors, viewGroup, false);
        return new SponsorsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SponsorsAdapter.ViewHolder holder, int i) {
        // Reads the holder's current adapter position rather than the i argument.
        final SponsorsModel model = mList.get(holder.getAdapterPosition());

        // For example, a logo named "s.png" loads from the base URL followed by "s.png".
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+model.getLogo()).error(R.mipmap.ic_launcher).into(holder.img_logo);
        // Only the logo image gets a click listener here.
        holder.img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends twelve extras taken unchanged from the model: id, name, logo, description,
                // the four social and web links, email and three images.
                Intent intent = new Intent(context, SponsorActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("name", model.getName());
                intent.putExtra("logo", model.getLogo());
                intent.putExtra("description", model.getDescription());
                intent.putExtra("facebook", model.getFacebook());
                intent.putExtra("instagram", model.getInstagram());
                intent.putExtra("twitter", model.getTwitter());
                intent.putExtra("website", model.getWebsite());
                intent.putExtra("email", model.getEmail());
                intent.putExtra("img1", model.getImg1());
                intent.putExtra("img2", model.getImg2());
                intent.putExtra("img3", model.getImg3());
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
