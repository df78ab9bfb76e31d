/*
 * Shows a user's profile, with their details in an about panel and their posts in a list, fetched
 * as one JSON object from AppConfig.URL_GET_PROFILE followed by a user id. onCreate takes that id
 * from the intent extra "id", or from the "user_data" preferences when the extra is "0" or absent,
 * then calls getProfile. The response is handled on the UI thread. "user_data" fills the header
 * and about fields, and "posts" goes to SetJSON, which appends PostModel items to mList, the list
 * the PostsAdapter also holds. show_posts and show_about switch which of the two panels is
 * visible.
 */
package com.obrefen.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.PostsAdapter;
import com.obrefen.app.Models.PostModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends MasterActivity {
    RecyclerView recycler_view_posts;
    List<PostModel> mList;
    PostsAdapter adapter;
    SpinKitView spin_kit;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayout about_linear;
    LinearLayout edit_linear;
    ImageView image_view;
    ImageView cover;
    TextView full_name;
    TextView gender;
    TextView email;
    TextView phone;
    TextView birthdate;
    TextView user_name;
    /**
     * Intent extras, read in onCreate to choose whose profile is shown.
     */
    Bundle b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        super.init();
        // The id check below reads b directly, so this screen expects to be started with extras.
        b = getIntent().getExtras();
        recycler_view_posts = findViewById(R.id.recycler_view_posts);
        about_linear = findViewById(R.id.about_linear);
        edit_linear = findViewById(R.id.edit_linear);
        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_posts.setLayoutManager(mLayoutManager);
        recycler_view_posts.setHasFixedSize(true);
        adapter = new PostsAdapter(this, (ArrayList<PostModel>) mList);
        recycler_view_posts.setAdapter(adapter);
        user_name = findViewById(R.id.user_name);
        full_name = findViewById(R.id.full_name);
        gender = findViewById(R.id.gender);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        birthdate = findViewById(R.id.birthdate);
        spin_kit = findViewById(R.id.spin_kit);
        image_view = findViewById(R.id.image_view);
        cover = findViewById(R.id.cover);
        // A missing extra and the value "0" both mean the saved user's own profile. For another
        // id, the edit panel shows only when it matches the saved id. An extra of "15" with a
        // saved id of "15" shows it, and a saved id of "7" hides it.
        if (!b.getString("id", "0").equals("0")) {
            if (getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("id", "0").equals(b.getString("id", "-1"))) {
                edit_linear.setVisibility(View.VISIBLE);
            } else {
                edit_linear.setVisibility(View.GONE);
            }
            // On this path the header stays empty until the response arrives, unlike the else
            // branch, which shows cached values first.
            getProfile(b.getString("id"));
        } else {
            // The cached name and images show at once, and getProfile later overwrites them with
            // server data. edit_linear keeps its layout visibility on this path.
            SharedPreferences prefs = getSharedPreferences("user_data", Context.MODE_PRIVATE);
            // These locals hide the fields of the same name, which is why the cover ImageView is
            // reached as this.cover below.
            String full_name = prefs.getString("full_name", null);
            String cover = prefs.getString("cover", null);
            String image = prefs.getString("image", null);
            user_name.setText(full_name);
            Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + image).into(image_view);
            Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + cover).into(this.cover);
            // Without a saved id, the request goes out with "0".
            getProfile(prefs.getString("id", "0"));
        }
    }

    void getProfile(String id) {
        // The spinner goes up here and is hidden first in every callback branch, before any
        // parsing.
        spin_kit.setVisibility(View.VISIBLE);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PROFILE + id)
                .build();
        // Callbacks arrive on a background thread, so each branch posts its view work with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the background thread before the status check. A non-2xx
                // status hides the spinner and shows an error.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Log.d("rsponseCategories", myresponse);
                            try {
                                // The body must be a JSON object. An array or other text throws,
                                // and the parser message is shown.
                                JSONObject json = new JSONObject(myresponse);
                                // user_data is taken as text and re-parsed as an object. If any
                                // key read below is absent, a JSONException ends the whole try.
                                // That skips the remaining fields and the posts too, and its
                                // message is shown.
                                if (json.has("user_data")) {
                                    JSONObject jsonObject = new JSONObject(json.getString("user_data"));
                                    // The header name and the about panel's full_name both come
                                    // from the same "full_name" key.
                                    user_name.setText(jsonObject.getString("full_name"));
                                    Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + jsonObject.getString("image")).into(image_view);
                                    Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + jsonObject.getString("cover")).into(cover);
                                    full_name.setText(jsonObject.getString("full_name"));
                                    email.setText(jsonObject.getString("email"));
                                    phone.setText(jsonObject.getString("phone"));
                                    birthdate.setText(jsonObject.getString("birthdate"));
                                    // Only "male" and "female" map to fixed labels, and any other
                                    // value leaves the gender text as it was.
                                    if (jsonObject.getString("gender").equals("male")) {
                                        gender.setText("ذكر");
                                    } else if (jsonObject.getString("gender").equals("female")) {
                                        gender.setText("انثى");
                                    }
                                }
                                // The array is passed on as text and parsed again by SetJSON.
                                // mList is not cleared first, so a second call would append to the
                                // posts already shown.
                                if (json.has("posts")) {
                                    SetJSON(json.getString("posts"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Every key is required here, unlike the has() checks in the other lists. A missing key stops
     * the loop, and the posts already added are still shown. The "user_like" value feeds
     * setLike_status.
     */
    void SetJSON(String myresponse) {
        try {
            JSONArray json = new JSONArray(myresponse);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                PostModel post = new PostModel();
                post.setId(jsonObject.getString("id"));
                post.setProduct_id(jsonObject.getString("product_id"));
                post.setNote(jsonObject.getString("note"));
                post.setUser_id(jsonObject.getString("user_id"));
                post.setImage(jsonObject.getString("image"));
                post.setFull_name(jsonObject.getString("full_name"));
                post.setUser_image(jsonObject.getString("user_image"));
                post.setCreated_at(jsonObject.getString("created_at"));
                post.setCount_like(jsonObject.getString("count_like"));
                post.setLike_status(jsonObject.getString("user_like"));
                post.setComments(jsonObject.getString("comments"));
                mList.add(post);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other screens, a parse failure in the posts array shows no message. Only
            // the partial list is redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    public void go_to_edit(View view) {
        // Starts EditProfileActivity without passing any extras.
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    /**
     * The posts list and the about panel are shown one at a time, and these two handlers swap
     * them.
     */
    public void show_posts(View view) {
        recycler_view_posts.setVisibility(View.VISIBLE);
        about_linear.setVisibility(View.GONE);
    }

    public void show_about(View view) {
        recycler_view_posts.setVisibility(View.GONE);
        about_linear.setVisibility(View.VISIBLE);
    }
}
