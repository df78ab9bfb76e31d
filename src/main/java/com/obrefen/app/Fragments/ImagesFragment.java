package com.obrefen.app.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrefen.app.Models.SliderImagesModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

public class ImagesFragment extends Fragment {
    SliderImagesModel model;
    ImageView image;

    public ImagesFragment() {

    }

    /**
     * The model must be set before onCreateView, which reads it directly. The no-argument
     * constructor leaves it null.
     */
    @SuppressLint("ValidFragment")
    public ImagesFragment(SliderImagesModel model) {
        this.model = model;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        // The image name is used as a relative path under the image base URL, with no error
        // placeholder.
        Picasso.with(getContext()).load(AppConfig.URL_GET_IMAGE+model.getName()).into(image);
        return view;



    }

}
