/*
 * Shows one post with its author, text, image and like count, lists the post's comments, and lets
 * a signed-in user add a comment or toggle a like. onCreate fills the views from intent extras and
 * starts getComments. When the "noteif" extra is "yes", or the "comment" extra is "comment", it
 * also refetches the post by id, and the result overwrites the views and the user, post_id and
 * product_id fields. Each network call builds its own OkHttp client, runs asynchronously and posts
 * its UI work back to the main thread with runOnUiThread. send and AddLike read the signed-in
 * user's id from the "user_data" preferences and show a login dialog when none is stored.
 */
package com.obrefen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.CommentsAdapter;
import com.obrefen.app.Models.CommentsModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.obrefen.app.dialogs.AddPostDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods that take a single View parameter have the signature Android expects for
 * click handlers named in a layout; nothing in this class calls them, except send_comment calling
 * send.
 */
public class PostDetailsActivity extends MasterActivity {

    /**
     * Slid down and back by comment_img by the same distance as navigation, so the comment bar
     * follows the bottom navigation.
     */
    LinearLayout comment_linear;
    /**
     * One loading indicator shared by the post fetch, getComments and both loadImage calls.
     * Whichever callback finishes first hides it, even if another request is still running.
     */
    SpinKitView spin_kit;

    /**
     * Set to this in onCreate so that callbacks inside anonymous Runnables can pass the activity
     * to hideKeyboard; in those callbacks this refers to the Runnable.
     */
    Activity activity;
    LinearLayoutManager mLayoutManager;
    CommentsAdapter adapter;
    /**
     * The list the adapter is built with. SetJSON clears and refills this same instance and then
     * notifies the adapter, so it is never reassigned after onCreate.
     */
    List<CommentsModel> mList;
    RecyclerView recycler_view_comments;
    RoundedImageView user_image;
    TextView user_name, count_like, post_title;
    EditText comment_text;
    BottomNavigationView navigation;
    ImageView like;
    ImageView image_post;
    ScrollView scroll;
    /**
     * Read again long after onCreate: getComments, send and share all take the post id or product
     * id from here. onCreate dereferences it at once, so the activity must be started with extras.
     */
    Bundle extras;
    /**
     * Starts as the "product_id" extra and is replaced by the fetched post's value. go_to_product
     * forwards whatever it holds when tapped.
     */
    String product_id = null;
    /**
     * user and post_id start as the "user_id" and "id" extras and are replaced when the post is
     * fetched from the server. AddLike sends them as to_user and post_id, send sends user as
     * to_user.
     */
    String user = null;
    String post_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        super.init();
        extras = getIntent().getExtras();
        user_name = findViewById(R.id.user_name);
        comment_linear = findViewById(R.id.comment_linear);
        navigation = findViewById(R.id.navigation);
        scroll = findViewById(R.id.scroll);
        post_title = findViewById(R.id.post_title);
        count_like = findViewById(R.id.count_like);
        comment_text = findViewById(R.id.comment_text);
        recycler_view_comments = findViewById(R.id.recycler_view_comments);
        spin_kit = findViewById(R.id.spin_kit);
        user_image = findViewById(R.id.user_image);
        image_post = findViewById(R.id.image_post);
        like = findViewById(R.id.like);

        // Extras fill the header at once, so the post shows before any network call; a refetch
        // below overwrites these same views.
        user_name.setText(extras.getString("full_name"));
        // Shown as text here, but AddLike parses it back with Integer.parseInt, so this extra must
        // be a plain integer string such as "5".
        count_like.setText(extras.getString("count_like"));
        post_title.setText(extras.getString("note"));

        // loadImage prepends AppConfig.URL_GET_IMAGE, so these extras hold only the part that
        // follows that base URL.
        loadImage(user_image, extras.getString("user_image"));
        loadImage(image_post, extras.getString("image"));
        activity = this;

        product_id = extras.getString("product_id");
        post_id = extras.getString("id");
        user = extras.getString("user_id");
        // A missing "like_status" defaults to "0" and shows the empty icon; any other value, for
        // example "1", shows the filled icon.
        if (!extras.getString("like_status", "0").equals("0")) {

            like.setImageResource(R.mipmap.like);
        } else {
            like.setImageResource(R.mipmap.unlike);

        }

        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_comments.setLayoutManager(mLayoutManager);
        recycler_view_comments.setHasFixedSize(true);
        adapter = new CommentsAdapter(this, (ArrayList<CommentsModel>) mList);
        recycler_view_comments.setNestedScrollingEnabled(false);
        recycler_view_comments.setAdapter(adapter);

        // Started before the branch below and independent of it: comments load by the "id" extra
        // whether or not the post itself is refetched.
        getComments();

        // Branches on the extras. With "noteif" equal to "yes", the post is always refetched.
        // Otherwise, "comment" equal to "true" focuses the comment box and asks for the keyboard;
        // "comment" equal to "comment" refetches the post; any other value or a missing key does
        // nothing more.
        if (!extras.getString("noteif", "no").equals("yes")) {

            if (extras.getString("comment", "").equals("true")) {

                // The field is focused first because showSoftInput targets a focused view.
                // SHOW_IMPLICIT is a non-forced request, so the input method may decline to open.
                comment_text.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(comment_text, InputMethodManager.SHOW_IMPLICIT);

            } else if (extras.getString("comment", "").equals("comment")) {
                SharedPreferences info = getSharedPreferences("user_data", MODE_PRIVATE);
                // Here a signed-out user falls back to "0", which still goes into the URL. send
                // and AddLike use "no_user" instead to detect a missing login.
                final String user_id = info.getString("id", "0");

                spin_kit.setVisibility(View.VISIBLE);

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(9999, TimeUnit.SECONDS)
                        .writeTimeout(9999, TimeUnit.SECONDS)
                        .readTimeout(9999, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(AppConfig.URL_GET_POST_BY_ID + "/" + extras.getString("id") + "/" + user_id)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                    /*
                     * Error
                     */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                spin_kit.setVisibility(View.GONE);
                                Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on OkHttp's background thread, before switching
                        // threads, because string() does blocking I/O and a response body can be
                        // consumed only once.
                        final String myresponse = response.body().string();
                        // Only a 2xx status reaches the UI; for other statuses this callback
                        // neither hides spin_kit nor shows a message.
                        if (response.isSuccessful()) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    spin_kit.setVisibility(View.GONE);
                                    try {
                                        JSONArray jsonArray = new JSONArray(myresponse);
                                        // The server is expected to answer with a JSON array whose
                                        // first element is the post. An empty array makes
                                        // getJSONObject(0) throw, and the catch keeps the values
                                        // taken from the extras.
                                        JSONObject obj = jsonArray.getJSONObject(0);
                                        post_title.setText(obj.getString("note"));
                                        // These overwrite the fields AddLike sends, so a like made
                                        // after this fetch uses the server's ids rather than the
                                        // extras.
                                        user = obj.getString("user_id");
                                        post_id = obj.getString("id");
                                        user_name.setText(obj.getString("full_name"));
                                        count_like.setText(obj.getString("count_like"));
                                        loadImage(user_image, obj.getString("user_image"));
                                        loadImage(image_post, obj.getString("image"));
                                        // Assignments run in order, so a missing key stops
                                        // partway. For example, if "full_name" is absent, the
                                        // title, user and post_id are already updated, but the
                                        // like count, both images and product_id keep their
                                        // earlier values.
                                        product_id = obj.getString("product_id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Log.d("response_post", myresponse);


                                }
                            });

                        }
                    }
                });

            }

        } else {

            // Same request and handling as the "comment" branch, taken whenever "noteif" is "yes",
            // whatever "comment" holds.
            SharedPreferences info = getSharedPreferences("user_data", MODE_PRIVATE);
            final String user_id = info.getString("id", "0");

            spin_kit.setVisibility(View.VISIBLE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(AppConfig.URL_GET_POST_BY_ID + "/" + extras.getString("id") + "/" + user_id)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    /*
                     * Error
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            spin_kit.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myresponse = response.body().string();
                    if (response.isSuccessful()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                spin_kit.setVisibility(View.GONE);
                                try {
                                    // Parsed the same way as the other branch: first array
                                    // element, with fields replaced in order until a key is
                                    // missing.
                                    JSONArray jsonArray = new JSONArray(myresponse);
                                    JSONObject obj = jsonArray.getJSONObject(0);
                                    post_title.setText(obj.getString("note"));
                                    user = obj.getString("user_id");
                                    post_id = obj.getString("id");
                                    user_name.setText(obj.getString("full_name"));
                                    count_like.setText(obj.getString("count_like"));
                                    loadImage(user_image, obj.getString("user_image"));
                                    loadImage(image_post, obj.getString("image"));
                                    product_id = obj.getString("product_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("response_post", myresponse);


                            }
                        });

                    }
                }
            });

        }



    }

    /**
     * Android calls this only for configuration changes the manifest declares this activity
     * handles itself; other changes recreate the activity and run onCreate again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Toast.makeText(PostDetailsActivity.this, "onConfigurationChanged", Toast.LENGTH_SHORT).show();

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(PostDetailsActivity.this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(PostDetailsActivity.this, "portrait", Toast.LENGTH_SHORT).show();
        }

        // Checks whether a hardware keyboard is available
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(PostDetailsActivity.this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(PostDetailsActivity.this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the comment box text as a multipart form to URL_ADD_COMMENT, on behalf of the
     * signed-in user. On status "true" it clears the box, hides the keyboard and reloads the list;
     * on "false" it shows an error toast; any other or missing status does nothing. send_comment
     * calls it only after checking the box is not empty.
     */
    void send() {

        SharedPreferences info2 = getSharedPreferences("user_data", MODE_PRIVATE);
        // "no_user" marks a signed-out user; any stored id, even "0", counts as signed in and is
        // sent.
        final String id_user = info2.getString("id", "no_user");

        if (!id_user.equals("no_user")) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();

            //Request Body
            MultipartBody.Builder requestBody =
                    new MultipartBody.Builder().setType(MultipartBody.FORM);

            // post_id comes from the intent extra "id"; to_user is the post's author, from the
            // "user_id" extra or the fetched post (a notification passes no "user_id").
            requestBody.
                    addFormDataPart("user_id", id_user)
                    .addFormDataPart("post_id", extras.getString("id"))
                    .addFormDataPart("to_user", user)
                    .addFormDataPart("note", comment_text.getText().toString());

            final MultipartBody body = requestBody.build();

            Request request = new Request.Builder()
                    .url(AppConfig.URL_ADD_COMMENT)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    /*
                     * Error
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read off the main thread for the same reason as in the post
                    // fetch: string() blocks and can run once.
                    final String myresponse = response.body().string();
                    if (response.isSuccessful()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("add_comment", myresponse);
                                try {
                                    JSONObject obj = new JSONObject(myresponse);
                                    // Responses without "status" are logged above and otherwise
                                    // ignored, and so is a non-JSON body, through the catch.
                                    if (obj.has("status")) {

                                        if (obj.getString("status").equals("true")) {
                                            comment_text.setText("");
                                            // activity is passed because this inside the Runnable
                                            // is not the activity.
                                            hideKeyboard(activity);
                                            // The whole list is reloaded from the server rather
                                            // than the new comment being added locally, so the
                                            // shown comment carries the server's own fields.
                                            getComments();

                                        } else if (obj.getString("status").equals("false")) {
                                            Toast.makeText(getBaseContext(), "حصل خطأ حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                }
            });

        } else {
            // Shown when no user id is stored. The positive button opens LoginActivity, the
            // negative button only closes the dialog, and setCancelable lets back or an outside
            // tap dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("تسجيل الدخول");
            builder.setCancelable(true);
            builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة تعليق !");
            builder.setPositiveButton(
                    "تسجيل الدخول",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);

                        }
                    });

            builder.setNegativeButton(
                    "إغلاق",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Loads URL_GET_IMAGE + url into img, scaled to the view's current width with its aspect ratio
     * kept. An image that arrives before the view's first layout (width 0) keeps its own width.
     */
    void loadImage(final ImageView img, String url) {

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // A view not yet measured reports width 0; in that case the image keeps the
                // bitmap's own width.
                int desiredWidth = img.getWidth() > 0 ? img.getWidth() : source.getWidth();

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // Height follows the source's ratio. For example, an 800x600 source in a
                // 400-pixel-wide view gives a ratio of 0.75 and a 400x300 result.
                int height = (int) (desiredWidth * aspectRatio);

                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, height, false);
                // createScaledBitmap can return the source itself when the size is unchanged, as
                // in the width-0 case. Picasso expects a transformation to recycle its source only
                // when it returns a different bitmap.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key. The string is fixed, so every load of
                // the same URL through this transformation shares one key regardless of the width
                // used.
                return "transformation" + " desiredWidth";
            }
        };

        Picasso.with(this)
                .load(AppConfig.URL_GET_IMAGE + url)
                .error(android.R.drawable.stat_notify_error)
                .transform(transformation)
                .into(img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                        // Both outcomes hide spin_kit, even while the post fetch or getComments
                        // may still be running.
                        spin_kit.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError() {
                        spin_kit.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches the comments of the post named by the "id" extra. It expects a JSON object whose
     * "data" member holds the comment array, and passes that array to SetJSON, which rebuilds the
     * list. It is called from onCreate and again after a successful comment.
     */
    void getComments() {

        spin_kit.setVisibility(View.VISIBLE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_COMMENTS + extras.getString("id"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                /*
                 * Error
                 */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            spin_kit.setVisibility(View.GONE);
                            try {
                                JSONObject mainObject = new JSONObject(myresponse);
                                // getString on a member that holds an array returns the array's
                                // JSON text, which SetJSON then parses again.
                                SetJSON(mainObject.getString("data"));
                            } catch (JSONException e) {
                                // A body that is not an object, or that has no "data" member,
                                // shows the parser's message as a toast instead of changing the
                                // list.
                                Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            Log.d("rsponseCategories", myresponse);


                        }
                    });

                }
            }
        });
    }

    /**
     * Replaces the contents of mList with the comments parsed from the JSON array text in item. It
     * then notifies the adapter, so each call shows only the latest response.
     */
    void SetJSON(String item) {

        // Clearing before parsing makes each reload replace the previous comments instead of
        // adding to them.
        mList.clear();
        try {
            JSONArray Jarray = new JSONArray(item);

            for (int i = 0; Jarray.length() > i; i++) {
                JSONObject object = Jarray.getJSONObject(i);
                CommentsModel comment = new CommentsModel();

                // Each key is optional; a missing key leaves that CommentsModel field at whatever
                // its constructor set.
                if (object.has("id"))
                    comment.setId(object.getString("id"));
                if (object.has("note"))
                    comment.setNote(object.getString("note"));
                if (object.has("post_id"))
                    comment.setPost_id(object.getString("post_id"));
                if (object.has("user_id"))
                    comment.setUser_id(object.getString("user_id"));
                if (object.has("full_name"))
                    comment.setFull_name(object.getString("full_name"));
                if (object.has("user_image"))
                    comment.setUser_image(object.getString("user_image"));

                mList.add(comment);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        comment_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Sends only when the box has at least one character; otherwise it shows an inline error on
     * the field. A single space counts as length 1 and is sent.
     */
    public void send_comment(View view) {

        if (comment_text.getText().length() < 1) {

            comment_text.setError("اكتب تعليقاً !");

        } else {

            send();

        }

    }

    /**
     * Opens ProductActivity with product_id as the "id" extra; it is null if neither the extras
     * nor a fetch supplied one.
     */
    public void go_to_product(View view) {

        Intent intent = new Intent(PostDetailsActivity.this, ProductActivity.class);
        intent.putExtra("id", product_id);
        startActivity(intent);

    }

    /**
     * Focuses the comment box and toggles the bottom navigation. When navigation is visible, it
     * and comment_linear slide down by navigation's height over one second, and it becomes
     * INVISIBLE. Otherwise, both slide back to zero. INVISIBLE rather than GONE keeps navigation's
     * measured height, so the next toggle uses the same distance.
     */
    public void comment_img(View view) {

        comment_text.requestFocus();

        if (navigation.getVisibility() == View.VISIBLE) {

            navigation.animate().translationY(navigation.getHeight()).setDuration(1000).start();
            comment_linear.animate().translationY(navigation.getHeight()).setDuration(1000).start();
            navigation.setVisibility(View.INVISIBLE);

        } else {

            navigation.setVisibility(View.VISIBLE);
            navigation.animate().translationY(0).setDuration(1000).start();
            comment_linear.animate().translationY(0).setDuration(1000).start();

        }
    }

    public void share(View view) {

        // Builds the dialog from the original extras, not from the fetched post, so it uses the
        // intent's product id and image even after a refetch.
        AddPostDialog dialog = new AddPostDialog(this, extras.getString("product_id"), extras.getString("image"));
        // In the #AARRGGBB form the alpha byte is 00, so the window background is fully
        // transparent and only the dialog's own layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C7C6C6")));

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sends the signed-in user, post_id and user to URL_ADD_LIKE, and the server decides whether
     * the like is added or removed. The answer's status drives the icon and the shown count; no
     * count is sent or read back.
     */
    public void AddLike(View view) {
        SharedPreferences info2 = getSharedPreferences("user_data", MODE_PRIVATE);
        final String id_user = info2.getString("id", "no_user");

        if (!id_user.equals("no_user")) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();

            //Request Body
            MultipartBody.Builder requestBody =
                    new MultipartBody.Builder().setType(MultipartBody.FORM);

            requestBody.
                    addFormDataPart("user_id", id_user)
                    .addFormDataPart("post_id", post_id)
                    .addFormDataPart("to_user", user);

            final MultipartBody body = requestBody.build();

            Request request = new Request.Builder()
                    .url(AppConfig.URL_ADD_LIKE)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    /*
                     * Error
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myresponse = response.body().string();
                    if (response.isSuccessful()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("add_cart_with_out_size", myresponse);
                                try {
                                    JSONObject obj = new JSONObject(myresponse);
                                    if (obj.has("status")) {

                                        if (obj.getString("status").equals("add_like")) {
                                            like.setImageResource(R.mipmap.like);
                                            // The displayed count is adjusted locally. For
                                            // example, "5" with "add_like" becomes "6". The text
                                            // must parse as an integer, because only JSONException
                                            // is caught here.
                                            int c = Integer.parseInt(count_like.getText().toString());
                                            c++;
                                            count_like.setText(c + "");

                                        } else if (obj.getString("status").equals("delete_like")) {
                                            like.setImageResource(R.mipmap.unlike);
                                            int c = Integer.parseInt(count_like.getText().toString());
                                            // The count never goes below zero: "0" with
                                            // "delete_like" stays "0", while "3" becomes "2".
                                            if (c != 0)
                                                c--;
                                            count_like.setText(c + "");
                                        } else if (obj.getString("status").equals("false")) {
                                            Toast.makeText(getBaseContext(), "حصل خطأ حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                }
            });

        } else {
            // Same login prompt as in send, with a message about likes instead of comments.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("تسجيل الدخول");
            builder.setCancelable(true);
            builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة إعجاب !");
            builder.setPositiveButton(
                    "تسجيل الدخول",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);

                        }
                    });

            builder.setNegativeButton(
                    "إغلاق",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();

        }


    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view. It is static
     * and takes the activity explicitly, so anonymous callbacks can call it.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, getCurrentFocus returns null. A new, unattached View is used so
        // the token lookup below does not dereference null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
