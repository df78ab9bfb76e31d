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
     * The image name also goes into the arguments, which onCreateView reads: the system keeps them
     * when it re-creates the fragment with the no-argument constructor after a rotation or a
     * process restore.
     */
    @SuppressLint("ValidFragment")
    public ImagesFragment(SliderImagesModel model) {
        this.model = model;
        Bundle arguments = new Bundle();
        arguments.putString("name", model.getName());
        setArguments(arguments);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        // The image name is used as a relative path under the image base URL, with no error
        // placeholder.
        Picasso.with(getContext()).load(AppConfig.URL_GET_IMAGE+getArguments().getString("name")).into(image);
        return view;



    }

}
