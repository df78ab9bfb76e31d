package com.obrefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.obrefen.app.NavigationFragments.HomeFragment;
import com.obrefen.app.NavigationFragments.ProfileFragment;
import com.obrefen.app.Others.MasterActivity;

/**
 * The main screen: HomeFragment in frameLayout, or ProfileFragment for the extra "screen" =
 * "profile". "notification" and "posts" have no fragment, so they open their own screens.
 */
public class MainActivity extends MasterActivity {
    public static BottomNavigationView navigation;
    public static LinearLayout hint_2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init() runs before a fragment is added, so its lookups find the drawer's views and not
        // the fragment's user_name and image_view.
        super.init();
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        hint_2 = (LinearLayout) findViewById(R.id.hint_2);

        // The second first-run hint, shown by HomeFragment's hint_1; a tap hides it and shows
        // HomeFragment's hint_4.
        hint_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hint_2.setVisibility(View.GONE);
                if (HomeFragment.hint_4 != null)
                    HomeFragment.hint_4.setVisibility(View.VISIBLE);
            }
        });

        String screen = getIntent().getStringExtra("screen");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (screen != null && screen.equals("profile")) {
            fragmentTransaction.replace(R.id.frameLayout, new ProfileFragment());
        } else {
            fragmentTransaction.replace(R.id.frameLayout, new HomeFragment());
        }
        fragmentTransaction.commit();

        if (screen != null && screen.equals("notification")) {
            startActivity(new Intent(this, NotificationsActivity.class));
        } else if (screen != null && screen.equals("posts")) {
            startActivity(new Intent(this, PostsActivity.class));
        }
    }
}
