/*
 * Displays a swipeable pager of images described by the JSON array in the "images" extra. onCreate
 * parses that array into pager_list, then attaches a FragmentPagerAdapter that builds one
 * ImagesFragment per element, reading pager_list for both the item and the page count.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.obrefen.app.Fragments.ImagesFragment;
import com.obrefen.app.Models.SliderImagesModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowActivity extends AppCompatActivity {
    public List<SliderImagesModel> pager_list;

    Bundle b;

    ViewPager view_pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);


        b = getIntent().getExtras();

        view_pager=(ViewPager) findViewById(R.id.view_pager);
        pager_list = new ArrayList<SliderImagesModel>();


        JsonSlideShow(b.getString("images"));

    }


    // Parse the images JSON passed in the extras and fill the pager
    private void JsonSlideShow(String res) {

        try {
            // Clears the list first so it holds only this array's entries.
            pager_list.clear();
            JSONArray jsonArr = new JSONArray(res);
            JSONObject jsonobj;
            for (int i = 0; i < jsonArr.length(); i++) {
                // Each element needs "id" and "name"; a missing key stops parsing, and the earlier
                // entries stay in the pager.
                jsonobj = jsonArr.getJSONObject(i);
                SliderImagesModel model = new SliderImagesModel();
                model.setId(jsonobj.getString("id"));
                model.setName(jsonobj.getString("name"));
                pager_list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try, so the pager is attached even when parsing fails; an invalid array
        // gives zero pages.
        adapter adapter1 = new adapter(getSupportFragmentManager(), pager_list.size());
        view_pager.setAdapter(adapter1);
    }


    public class adapter extends FragmentPagerAdapter {
        int size;

        public adapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public Fragment getItem(int position) {

            SliderImagesModel model = pager_list.get(position);
            return new ImagesFragment(model);
        }


        @Override
        public int getCount() {
            // Reads the list's current size, so the count always matches the entries getItem can
            // fetch.
            return pager_list.size();
        }
    }
}
