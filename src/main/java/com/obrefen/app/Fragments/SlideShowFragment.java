/*
 * Shows one featured item as a slide. onCreateView loads the item's image through Picasso and
 * makes the whole view tappable. A tap opens SponsorActivity with the item's sponsor fields, but
 * only when the item's type is "slide_show"; any other type ignores the tap. The model comes only
 * from the one-argument constructor, and the view reads it both when it is built and again on each
 * tap.
 */
package com.obrefen.app.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrefen.app.Models.FeaturedModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SponsorActivity;
import com.squareup.picasso.Picasso;

public class SlideShowFragment extends Fragment {

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    FeaturedModel model;
    ImageView image_slide_show,image_overlay,image_play;
    RelativeLayout linear_slide_show;
    String ContentType ="image";

    public SlideShowFragment() {

    }

    @SuppressLint("ValidFragment")
    public SlideShowFragment(FeaturedModel model) {
        this.model = model;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_show, container, false);

        image_slide_show = (ImageView) view.findViewById(R.id.image_slide_show);
        image_overlay= (ImageView) view.findViewById(R.id.image_overlay);
        image_play= (ImageView) view.findViewById(R.id.image_play);
        linear_slide_show= (RelativeLayout) view.findViewById(R.id.linear_slide_show);
        // Any exception while starting the load is shown as a short toast of its message. The ""
        // prefix turns a null message into the text "null".
        try {
            Picasso.with(getContext()).load(AppConfig.URL_GET_IMAGE+model.getImage()).into(image_slide_show);
        } catch (Exception er){
            Toast.makeText(getContext(), ""+er.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The listener is on the root view, so taps on child images that have no listener of their
        // own also reach it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this handler, including one from a null type, is dropped
                // without feedback.
                try {
                    // The extras use the same twelve keys as SponsorsAdapter, so SponsorActivity
                    // reads both senders the same way.
                    if (model.getType().equals("slide_show")) {
                        Intent intent = new Intent(getActivity(), SponsorActivity.class);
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
                        getActivity().startActivity(intent);
                    }
                } catch (Exception er){

                }
            }
        });
        return view;



    }

}
