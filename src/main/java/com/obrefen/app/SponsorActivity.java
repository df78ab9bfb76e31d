/*
 * Fills the sponsor screen from extras in onCreate, loading the logo and the first image through
 * Picasso from AppConfig.URL_GET_IMAGE plus each file name. SlideShow turns "img1" to "img3" into
 * pager_list, attaches an adapter that creates a SlideShowFragment per entry, and starts a
 * CountDownTimer that cycles the pager; onDestroy stops that timer. The go_to_ methods open link
 * extras with an ACTION_VIEW intent, and go_to_email opens a dialog instead.
 */
package com.obrefen.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.app.Fragments.SlideShowFragment;
import com.obrefen.app.Models.FeaturedModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.obrefen.app.dialogs.dialgo_email;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsor profile built entirely from intent extras: name, description, logo, three slide images
 * (the first also as its picture), social links and an email address.
 */
public class SponsorActivity extends MasterActivity {

    Bundle b;

    public List<FeaturedModel> pager_list;

    TextView sponsor_name,description;
    ViewPager view_pager;
    ImageView image_sponsor,sponsor_logo;
    /**
     * Created in SlideShow and cancelled in onDestroy, it is what moves the pager without user
     * input.
     */
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

        super.init();
        b = getIntent().getExtras();
        pager_list = new ArrayList<FeaturedModel>();
        sponsor_name=(TextView)findViewById(R.id.sponsor_name);
        view_pager = (ViewPager)findViewById(R.id.view_pager);
        description=(TextView)findViewById(R.id.description);
        image_sponsor=(ImageView)findViewById(R.id.image_sponsor);
        sponsor_logo=(ImageView)findViewById(R.id.sponsor_logo);

        sponsor_name.setText(b.getString("name"));
        description.setText(b.getString("description"));

        Picasso.with(this).load(AppConfig.URL_GET_IMAGE+b.getString("logo")).into(sponsor_logo);
        Picasso.with(this).load(AppConfig.URL_GET_IMAGE+b.getString("img1")).into(image_sponsor);
        SlideShow();

    }

    private void SlideShow(){

            // There are always three slides: an absent "imgN" key gives a model whose image is
            // null.
            for (int i=1;i<=3;i++){
                FeaturedModel model = new FeaturedModel();
                model.setImage(b.getString("img"+i));
                pager_list.add(model);
            }
            adapter adapter1 = new adapter(getSupportFragmentManager(), pager_list.size());
            view_pager.setAdapter(adapter1);
            // advance the slide every 10 seconds, wrapping back to the first, until onDestroy
            // cancels it
             timer = new CountDownTimer(300000000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Wraps after the last slide. Example with three slides: at item 2, 3 == 2 +
                    // 1, so it returns to 0; at item 1 it moves to 2.
                    if (pager_list.size() == view_pager.getCurrentItem() + 1) {
                        view_pager.setCurrentItem(0);
                    } else {
                        view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
                    }
                }

                // The total of 300000000 ms is about 83 hours, or 30000 ten-second ticks; after
                // that, the slides stop advancing.
                @Override
                public void onFinish() {

                }
            }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from moving a pager whose activity is gone.
        timer.cancel();
    }

    public class adapter extends FragmentPagerAdapter {
        int size;
        public adapter(FragmentManager fm, int size) {
            super(fm);
            this.size=size;
        }
        @Override
        public Fragment getItem(int position) {

            // pager_list is read live, so getItem and getCount stay in step.
            FeaturedModel model=pager_list.get(position);
            return new SlideShowFragment(model);
        }

        @Override
        public int getCount() {
            return pager_list.size();
        }
    }

    /**
     * Opens the "facebook" extra as a URI with ACTION_VIEW; the View parameter is the signature
     * android:onClick handlers need.
     */
    public void go_to_facebook(View view) {
        String url = b.getString("facebook");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void go_to_instagram(View view) {
        String url =b.getString("instagram");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void go_to_twitter(View view) {
        String url = b.getString("twitter");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Same pattern as the social links, using the "website" extra.
     */
    public void go_to_website(View view) {

        String url =b.getString("website");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }
    public void go_to_email(View view) {

        // Passes the "email" extra to the dialog; setCancelable(true) lets the Back key dismiss
        // it.
        dialgo_email dialog=new dialgo_email(this,b.getString("email"));
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.WHITE));
        dialog.setCancelable(true);
        dialog.show();

    }
}
