/*
 * Shows the user's profile screen. The name, avatar and cover come first from the "user_data"
 * preferences, then the server refreshes them and adds the user's posts and a cart count badge.
 * onCreateView binds the views and sets up the post list. With no stored full_name it shows a
 * sign-in dialog; otherwise it starts getCartNumber and getProfile. Both requests run
 * asynchronously through OkHttp and post their view changes back to the UI thread through the
 * hosting Activity. getProfile passes the posts array to SetJSON, which fills mList for the
 * adapter, and onResume reapplies the stored name and images each time the fragment resumes.
 */
package com.obrefen.app.NavigationFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.PostsAdapter;
import com.obrefen.app.EditProfileActivity;
import com.obrefen.app.LoginActivity;
import com.obrefen.app.MainActivity;
import com.obrefen.app.Models.PostModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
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

public class ProfileFragment extends Fragment {
    /**
     * Set once in onCreateView and then used by every method and network callback, including the
     * Activity casts that switch to the UI thread.
     */
    Context context;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recycler_view_posts;
    PostsAdapter adapter;
    /**
     * show_posts and show_about act as a pair of tabs that show either recycler_view_posts or
     * about_linear. edit_linear opens the profile editor.
     */
    LinearLayout show_posts,edit_linear,show_about,about_linear;
    /**
     * Created empty in onCreateView and given to the adapter. SetJSON only appends to it, so a
     * second SetJSON call adds its posts after the existing ones.
     */
    List<PostModel> mList;
    /**
     * The full_name field is the TextView. Inside onCreateView a local String of the same name
     * hides it, so only getProfile writes this field.
     */
    TextView user_name, full_name,phone, email, birthdate, gender,notification_cart;
    ImageView image_view,cover;
    SpinKitView spin_kit;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Get an instance of the View to be returned
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // getContext is read here, while the view is being built, so the fragment is attached and
        // the value is the hosting Activity's context that later casts rely on.
        context = getContext();
        recycler_view_posts=view.findViewById(R.id.recycler_view_posts);
        show_posts=view.findViewById(R.id.show_posts);
        notification_cart=view.findViewById(R.id.notification_cart);
        edit_linear=view.findViewById(R.id.edit_linear);
        about_linear=view.findViewById(R.id.about_linear);
        show_about=view.findViewById(R.id.show_about);
        mList=new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view_posts.setLayoutManager(mLayoutManager);
        recycler_view_posts.setHasFixedSize(true);
        // The adapter receives mList itself. SetJSON adds to that list object and then calls
        // notifyDataSetChanged so new rows appear.
        adapter = new PostsAdapter(context, (ArrayList<PostModel>) mList);
        recycler_view_posts.setAdapter(adapter);
        user_name = view.findViewById(R.id.user_name);
        full_name = view.findViewById(R.id.full_name);
        gender = view.findViewById(R.id.gender);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        birthdate = view.findViewById(R.id.birthdate);
        spin_kit=view.findViewById(R.id.spin_kit);
        image_view=view.findViewById(R.id.image_view);
        cover=view.findViewById(R.id.cover);
        // The "user_data" preferences hold the signed-in user's id, full_name, image and cover.
        // Every method here reads from this one file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String full_name = sharedPreferences.getString("full_name", null);
        String cover_name = sharedPreferences.getString("cover", null);
        String image_name = sharedPreferences.getString("image", null);

        // A missing stored name means no signed-in user. The dialog does not stop this method: the
        // name and images below still run, but getProfile only for a signed-in user.
        if (full_name == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("تسجيل الدخول");
            builder.setCancelable(false);
            builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من عرض ملفك الشخصي !");
            builder.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        // Only LoginActivity is started. This fragment stays in place behind it,
                        // and onResume later reloads the stored values.
                        Intent mIntent=new Intent(context,LoginActivity.class);
                        startActivity(mIntent);

                }
            });
            builder.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closing the dialog swaps this fragment for HomeFragment in R.id.frameLayout.
                    // It also moves the MainActivity bottom navigation to home so the selected
                    // item matches the screen shown.
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, homeFragment);
                    fragmentTransaction.commit();
                    MainActivity.navigation.setSelectedItemId(R.id.home);

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            // The cart badge is requested only for a signed-in user. With no stored name the badge
            // keeps its layout state.
            getCartNumber();
        }

        // Uses the local String from preferences, not the TextView field, so the header shows the
        // cached name before the server reply arrives.
        user_name.setText(full_name);


        // The image URL is the AppConfig base followed directly by the stored file name. When
        // nothing is stored, Java string concatenation appends the text "null".
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+image_name).into(image_view);
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+cover_name).into(cover);

        if (full_name != null) getProfile();

        show_posts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two click handlers always set opposite visibilities, so exactly one of the
                // post list and the about section is visible after either tab is tapped.
                recycler_view_posts.setVisibility(View.VISIBLE);
                about_linear.setVisibility(View.GONE);

            }
        });
        show_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycler_view_posts.setVisibility(View.GONE);
                about_linear.setVisibility(View.VISIBLE);

            }
        });
        edit_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,EditProfileActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

  /**
   * Loads the profile and posts for the stored id. The spinner is hidden on failure and on any
   * reply.
   */
  void getProfile(){
      SharedPreferences sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);

      String id_usr = sharedPreferences.getString("id", null);

      spin_kit.setVisibility(View.VISIBLE);
      // A new client is built on each call. The request is queued with enqueue, so this method
      // returns at once and results arrive in the callbacks.
      OkHttpClient client = new OkHttpClient.Builder()
              .connectTimeout(9999, TimeUnit.SECONDS)
              .writeTimeout(9999, TimeUnit.SECONDS)
              .readTimeout(9999, TimeUnit.SECONDS)
              .build();

      // The profile URL is the AppConfig base with the stored id appended directly, with no
      // separator.
      Request request = new Request.Builder()
              .url(AppConfig.URL_GET_PROFILE+id_usr)
              .build();
      client.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
              ((Activity)context).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      spin_kit.setVisibility(View.GONE);
                      Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                  }
              });
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
              // The body is read in full here on the background thread, before the status check,
              // because the Runnable needs a final String.
              final String myresponse = response.body().string();

              if (response.isSuccessful()) {

                  ((Activity)context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          spin_kit.setVisibility(View.GONE);
                          Log.d("rsponseCategories", myresponse);
                          try {
                              JSONObject jsonObject=new JSONObject(myresponse);
                              if(jsonObject.has("user_data")){
                                  // The user_data value is parsed as a JSON object of its own. A
                                  // missing field throws JSONException, which skips the remaining
                                  // fields and the posts.
                                  JSONObject user_data=new JSONObject(jsonObject.getString("user_data"));
                                  user_name.setText(user_data.getString("full_name"));
                                  Picasso.with(context).load(AppConfig.URL_GET_IMAGE+user_data.getString("image")).into(image_view);
                                  Picasso.with(context).load(AppConfig.URL_GET_IMAGE+user_data.getString("cover")).into(cover);
                                  full_name.setText(user_data.getString("full_name"));
                                  email.setText(user_data.getString("email"));
                                  phone.setText(user_data.getString("phone"));
                                  birthdate.setText(user_data.getString("birthdate"));
                                  // Only "male" and "female" set a label. Any other value leaves
                                  // the gender text unchanged.
                                  if(user_data.getString("gender").equals("male")){
                                   gender.setText("ذكر");
                                  }else if(user_data.getString("gender").equals("female")){
                                     gender.setText("انثى");
                                  }

                              }
                              // Posts are handled after user_data, so a failure inside user_data
                              // means SetJSON is never reached.
                              if(jsonObject.has("posts")){
                                  SetJSON(jsonObject.getString("posts"));
                              }

                          } catch (JSONException e) {
                              e.printStackTrace();
                              Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                          }

                      }
                  });
              }else{
                  ((Activity)context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          // For a non-success status the body is not parsed. The user only gets a
                          // generic failure message.
                          spin_kit.setVisibility(View.GONE);
                          Toast.makeText(context, "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();

                      }
                  });
              }
          }
      });
  }
    void SetJSON(String result){
        try {

            // A missing key stops the loop in the catch below. Posts added before it stay in
            // mList and are still shown.
            JSONArray jsonArray=new JSONArray(result);
            // Each array element becomes one PostModel. All eleven keys are read with getString,
            // so every key must be present.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                PostModel postModel=new PostModel();
                postModel.setId(jsonObject.getString("id"));
                postModel.setProduct_id(jsonObject.getString("product_id"));
                postModel.setNote(jsonObject.getString("note"));
                postModel.setUser_id(jsonObject.getString("user_id"));
                postModel.setImage(jsonObject.getString("image"));
                postModel.setFull_name(jsonObject.getString("full_name"));
                postModel.setUser_image(jsonObject.getString("user_image"));
                postModel.setCreated_at(jsonObject.getString("created_at"));
                postModel.setCount_like(jsonObject.getString("count_like"));
                // The server key is "user_like", but it is stored through setLike_status.
                postModel.setLike_status(jsonObject.getString("user_like"));
                postModel.setComments(jsonObject.getString("comments"));
                mList.add(postModel);

            }
            // The adapter is notified once after the loop rather than once per item.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Repeats the notification in the error path, so posts added before the failing
            // element are still drawn.
            adapter.notifyDataSetChanged();
        }
    }
    void getCartNumber(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);


        // Falls back to "-1" when no id is stored. This method is only reached from onCreateView
        // once a full_name exists.
        String user_id= sharedPreferences.getString("id","-1");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // Unlike getProfile, this URL puts a "/" between the base and the user id.
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CART_NUMBER+"/"+user_id)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On failure only a message is shown. There is no spinner to hide for this
                        // request.
                        Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                // A non-success status has no else branch, so the badge silently keeps its current
                // state.
                if (response.isSuccessful()) {

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Log.d("count_notification", myresponse);
                                JSONObject jsonObject=new JSONObject(myresponse);
                                if(jsonObject.has("count_number")){
                                    // The count is compared as text first. "0" hides the badge;
                                    // any other value shows it. For example, "12" parses to 12,
                                    // which is above 9, so the badge reads "+9", while "5" is
                                    // shown as "5".
                                    if(jsonObject.getString("count_number").equals("0")){
                                        notification_cart.setVisibility(View.GONE);
                                    }else{
                                        notification_cart.setVisibility(View.VISIBLE);
                                        // The badge is already visible before parseInt runs. A
                                        // non-numeric value like "a" throws here, so the badge
                                        // stays visible with its previous text.
                                        if(Integer.parseInt(jsonObject.getString("count_number"))>9){
                                            notification_cart.setText("+9");
                                        }else{
                                            notification_cart.setText(jsonObject.getString("count_number"));
                                        }


                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (Exception ex){
                                // a non-numeric count is ignored
                            }





                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onCreateView and on every return to this fragment. For instance, after
        // LoginActivity or EditProfileActivity closes, the header shows whatever "user_data" holds
        // at that point.
        super.onResume();
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String full_name = sharedPreferences.getString("full_name", null);
        String cover_name = sharedPreferences.getString("cover", null);
        String image_name = sharedPreferences.getString("image", null);
        // This overwrites the header with the cached name and images. Only getProfile's reply
        // later replaces them with server values.
        user_name.setText(full_name);
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+image_name).into(image_view);
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+cover_name).into(cover);

    }
}
