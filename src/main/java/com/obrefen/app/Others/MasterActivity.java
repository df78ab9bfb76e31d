/*
 * Base activity for screens that share a bottom navigation bar and an end-side navigation drawer.
 * A subclass calls init() once its layout holds the referenced view ids. init() binds the views,
 * reads the "user_data" preferences to switch the drawer between signed-in and guest rows, and
 * starts an asynchronous cart-count request that fills the badge. The public handlers take a View
 * so they can act as click handlers, and most of them start an activity with
 * FLAG_ACTIVITY_CLEAR_TOP and then close the drawer. Two static helpers report failed requests on
 * the UI thread for any activity.
 */
package com.obrefen.app.Others;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.AboutUsActivity;
import com.obrefen.app.AddOrderReturn;
import com.obrefen.app.CartActivity;
import com.obrefen.app.CategoriesActivity;
import com.obrefen.app.ContactUsActivity;
import com.obrefen.app.FavoritesActivity;
import com.obrefen.app.LoginActivity;
import com.obrefen.app.MainActivity;
import com.obrefen.app.NotificationsActivity;
import com.obrefen.app.OfficialSponsorsActivity;
import com.obrefen.app.OrderChangeActivity;
import com.obrefen.app.PostsActivity;
import com.obrefen.app.PrivacyPolicyActivity;
import com.obrefen.app.PurchasesActivity;
import com.obrefen.app.R;
import com.obrefen.app.RegesterActivity;
import com.obrefen.app.ShopsActivity;
import com.obrefen.app.StoreActivity;
import com.obrefen.app.dialogs.CategoriesDialog;
import com.obrefen.app.dialogs.SelectSponsorDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields let subclasses reach the shared views after init(). They stay null until
 * init() runs, so the handlers below that use drr need init() to have been called first.
 */
public class MasterActivity extends AppCompatActivity {
    /**
     * The drawer is always opened and closed at Gravity.END, so the layout must attach its menu
     * panel to that edge.
     */
    public DrawerLayout drr;
    /**
     * These rows, and those on the next line, are drawer entries whose visibility init() switches
     * by login state.
     */
    public LinearLayout profile_linear,cart_linear,favorite_linear,official_sponsors_linear,own_store_linear,about_us_linear;
    public LinearLayout purchases_linear,contact_us_linear,logout_linear,search_button,shops_linear,categories_linear,privacy_policy_linear;
   /**
    * Badge that shows the cart item count. Only getCartNumber changes it, and it stays in its
    * layout state until a successful response arrives.
    */
   TextView notification_cart;
    public ImageView plypal_image;
    /**
     * Store id read in init(), with a default of "0". Any value other than "0" or null counts as
     * owning a shop, and go_to_my_shop passes it as the "id" extra.
     */
    public String store_id;
    public LinearLayout sign_up_linear,login_linear,my_shop_linear,linear_line;


    public TextView user_name;
    public RoundedImageView image_view;
    BottomNavigationView navigation;
    /**
     * Binds no views and calls nothing beyond super, so a subclass must set its content view and
     * call init() itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Maps the bottom-bar items to screens. Home reopens MainActivity plainly. Notification,
     * profile and posts reopen it with a "screen" extra that names the tab to show. "more" only
     * opens the drawer.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.home:
                    Intent main_activity = new Intent(getBaseContext(), MainActivity.class);
                    main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main_activity);
                    break;
                case R.id.notification:
                    Intent main_activity0 = new Intent(getBaseContext(), MainActivity.class);
                    main_activity0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main_activity0.putExtra("screen","notification");
                    startActivity(main_activity0);
                    break;
                case R.id.profile:
                    Intent main_activity1 = new Intent(getBaseContext(), MainActivity.class);
                    main_activity1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main_activity1.putExtra("screen","profile");
                    startActivity(main_activity1);
                    break;
                case R.id.posts:
                    Intent main_activity2 = new Intent(getBaseContext(), MainActivity.class);
                    main_activity2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main_activity2.putExtra("screen","posts");
                    startActivity(main_activity2);
                    break;
                case R.id.more:
                    drr.openDrawer(Gravity.END);
                    break;

            }
            // Returning false means the bar does not mark the tapped item as selected, so the
            // highlighted item stays the same whatever is tapped.
            return false;
        }
    };

    /**
     * Must run after setContentView, because every findViewById here expects its id in the current
     * layout. Each call rereads the preferences, so calling it again after login or logout
     * refreshes the drawer.
     */
    public void init() {

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        drr = (DrawerLayout) findViewById(R.id.drr);
        sign_up_linear = (LinearLayout) findViewById(R.id.sign_up_linear);
        search_button = (LinearLayout) findViewById(R.id.search_button);
        plypal_image = (ImageView) findViewById(R.id.plypal_image);
        linear_line= (LinearLayout) findViewById(R.id.linear_line);
            my_shop_linear= (LinearLayout) findViewById(R.id.my_shop_linear);
        login_linear= (LinearLayout) findViewById(R.id.login_linear);

        profile_linear= (LinearLayout) findViewById(R.id.profile_linear);
            favorite_linear= (LinearLayout) findViewById(R.id.favorite_linear);
            cart_linear= (LinearLayout) findViewById(R.id.cart_linear);
            shops_linear= (LinearLayout) findViewById(R.id.shops_linear);
        categories_linear= (LinearLayout) findViewById(R.id.categories_linear);
        official_sponsors_linear= (LinearLayout) findViewById(R.id.official_sponsors_linear);
        own_store_linear= (LinearLayout) findViewById(R.id.own_store_linear);
            privacy_policy_linear= (LinearLayout) findViewById(R.id.privacy_policy_linear);
            about_us_linear= (LinearLayout) findViewById(R.id.about_us_linear);
            purchases_linear= (LinearLayout) findViewById(R.id.purchases_linear);
            contact_us_linear= (LinearLayout) findViewById(R.id.contact_us_linear);
            logout_linear= (LinearLayout) findViewById(R.id.logout_linear);
            user_name= (TextView) findViewById(R.id.user_name);
            image_view= (RoundedImageView) findViewById(R.id.image_view);
        notification_cart= (TextView) findViewById(R.id.notification_cart);

        // Holds the same "user_data" preferences that Logout clears and that go_to_cart and
        // getCartNumber read.
        SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        String full_name = sharedPreferences.getString("full_name", null);
        String image = sharedPreferences.getString("image", null);
        // A missing key gives "0", which the shop check below treats as having no shop.
        store_id = sharedPreferences.getString("store_id", "0");

        // A stored full name is the only sign of a signed-in user here. The user id is not checked
        // in this method.
        if (full_name != null) {

            // The avatar URL is the configured image base with the stored image name appended.
            // Picasso loads it asynchronously into the rounded view.
            Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + image).into(image_view);
            user_name.setText(full_name);
    sign_up_linear.setVisibility(View.GONE);
            login_linear.setVisibility(View.GONE);
            profile_linear.setVisibility(View.VISIBLE);
            favorite_linear.setVisibility(View.VISIBLE);
            cart_linear.setVisibility(View.VISIBLE);
            shops_linear.setVisibility(View.GONE);
            purchases_linear.setVisibility(View.VISIBLE);
            categories_linear.setVisibility(View.VISIBLE);
            own_store_linear.setVisibility(View.VISIBLE);
            privacy_policy_linear.setVisibility(View.VISIBLE);
            contact_us_linear.setVisibility(View.GONE);
            logout_linear.setVisibility(View.VISIBLE);
            official_sponsors_linear.setVisibility(View.VISIBLE);
            linear_line.setVisibility(View.VISIBLE);
            plypal_image.setVisibility(View.GONE);
        }else{
            sign_up_linear.setVisibility(View.VISIBLE);
            login_linear.setVisibility(View.VISIBLE);
            profile_linear.setVisibility(View.GONE);
            favorite_linear.setVisibility(View.GONE);
            purchases_linear.setVisibility(View.GONE);
            cart_linear.setVisibility(View.GONE);
            shops_linear.setVisibility(View.GONE);
            categories_linear.setVisibility(View.VISIBLE);
            own_store_linear.setVisibility(View.GONE);
            privacy_policy_linear.setVisibility(View.VISIBLE);
            contact_us_linear.setVisibility(View.GONE);
            logout_linear.setVisibility(View.GONE);
            official_sponsors_linear.setVisibility(View.VISIBLE);
            user_name.setVisibility(View.GONE);
            image_view.setVisibility(View.GONE);
            plypal_image.setVisibility(View.VISIBLE);
        }

        // Runs after the login branch and overrides its own_store setting. Signed in with store_id
        // "12": my_shop shown, own_store hidden. Signed in with "0": own_store shown. Guest: both
        // hidden.
        if(store_id != null && !store_id.equals("0")) {

            my_shop_linear.setVisibility(View.VISIBLE);
            own_store_linear.setVisibility(View.GONE);

        }
        else{
            my_shop_linear.setVisibility(View.GONE);
            if (full_name == null) {
                own_store_linear.setVisibility(View.GONE);
            } else {
                own_store_linear.setVisibility(View.VISIBLE);
            }
        }




// The badge request is only started here and finishes later on a network thread. Any exception
// thrown while starting it is swallowed so that init() still completes.
try {
    getCartNumber();
}catch (Exception e){

}
    }

    /**
     * When the drawer is open, Back only closes it. Otherwise the activity handles Back normally.
     */
    @Override
    public void onBackPressed() {
        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Opens the profile tab of MainActivity through the same "screen" extra that the bottom bar
     * uses.
     */
    public void go_to_profile(View view) {
        Intent main_activity = new Intent(getBaseContext(), MainActivity.class);
        main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main_activity.putExtra("screen","profile");

        startActivity(main_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_favorite(View view) {
        Intent favorites_activity = new Intent(getBaseContext(), FavoritesActivity.class);
        favorites_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(favorites_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_shops(View view) {
        Intent shops_activity = new Intent(getBaseContext(), ShopsActivity.class);
        shops_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(shops_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Uses the stored user id rather than full_name as the login test. A missing id reads as "0"
     * and leads to the login prompt.
     */
    public void go_to_cart(View view) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_data", MODE_PRIVATE);
        String user_id=sharedPreferences.getString("id", "0");
        if(!user_id.equals("0")) {
            Intent cart_activity = new Intent(getBaseContext(), CartActivity.class);
            cart_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(cart_activity);

            if (drr.isDrawerOpen(Gravity.END)) {
                drr.closeDrawer(Gravity.END);
            }
        }else{
            // The prompt cannot be cancelled by tapping outside, so the user must pick a button.
            // The positive button opens LoginActivity and the negative one only dismisses.
            AlertDialog.Builder a_builder = new AlertDialog.Builder(MasterActivity.this);
            a_builder.setTitle("تسجيل الدخول");
            a_builder.setCancelable(false);
            a_builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من عرض سلة المشتريات !");
            a_builder.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Starts LoginActivity without CLEAR_TOP, unlike the other navigation here, so
                    // this activity stays below it.
                    Intent i=new Intent(getBaseContext(),LoginActivity.class);
                    startActivity(i);


                }
            });
            a_builder.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = a_builder.create();
            alertDialog.show();

        }
    }

    /**
     * The "sub_category" extra of "no" is the value CategoriesActivity receives from this entry
     * point.
     */
    public void go_to_categories(View view) {
        Intent categories_activity = new Intent(getBaseContext(), CategoriesActivity.class);
        categories_activity.putExtra("sub_category","no");
        categories_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(categories_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_official_sponsors(View view) {
        Intent official_sponsors_activity = new Intent(getBaseContext(), OfficialSponsorsActivity.class);
        official_sponsors_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(official_sponsors_activity);

        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Opens a dialog in place rather than a new screen. The white window background is set before
     * show() so the dialog appears with it.
     */
    public void go_to_own_store(View view) {
        SelectSponsorDialog selectSponsorDialog=new SelectSponsorDialog(this);
        selectSponsorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        selectSponsorDialog.setCancelable(true);
        selectSponsorDialog.show();

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void privacy_policy(View view) {
        Intent privacy_policy_activity = new Intent(getBaseContext(), PrivacyPolicyActivity.class);
        privacy_policy_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(privacy_policy_activity);

        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_about_us(View view) {
        Intent about_us_activity = new Intent(getBaseContext(), AboutUsActivity.class);
        about_us_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(about_us_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_contact_us(View view) {
        Intent contact_us_activity = new Intent(getBaseContext(), ContactUsActivity.class);
        contact_us_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(contact_us_activity);

        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Only opens the drawer and does not toggle it, so a second tap leaves it open.
     */
    public void open_menu(View view) {
        drr.openDrawer(Gravity.END);
    }

    /**
     * Clears every stored profile field, resets the notification counter and returns to
     * MainActivity. On Android, putString with null removes the key, so later reads fall back to
     * their defaults: "0" for id and store_id, and null for full_name, which makes init() show the
     * guest drawer.
     */
    public void Logout(View view) {

        SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("id",null);
        editor.putString("full_name",null);
        editor.putString("email",null);
        editor.putString("phone",null);
        editor.putString("city_id",null);
        editor.putString("gender",null);
        editor.putString("birthdate",null);
        editor.putString("image",null);
        editor.putString("cover",null);
        editor.putString("created_at",null);
        editor.putString("store_id",null);
        editor.putString("country_id",null);
        editor.putString("admin",null);
        editor.putString("access_token",null);
        editor.putInt("notification",0);
        // commit() writes synchronously, so the cleared values are on disk before MainActivity
        // starts and reads them.
        editor.commit();


        Intent main_activity = new Intent(getBaseContext(), MainActivity.class);
        main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_activity);
        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
        // Removes this screen so Back cannot return to a view built for the signed-out user.
        finish();
    }

    public void go_to_home(View view) {
        Intent main_activity = new Intent(MasterActivity.this, MainActivity.class);
        main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_activity);
        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_posts(View view) {
        Intent posts_activity = new Intent(MasterActivity.this, PostsActivity.class);
        posts_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(posts_activity);
        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Like Logout, this finishes the current screen after opening registration, so Back from
     * registration does not return here.
     */
    public void go_to_sign_up(View view) {
        Intent regester_activity = new Intent(MasterActivity.this, RegesterActivity.class);
        regester_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(regester_activity);
        if (drr.isDrawerOpen(Gravity.END)){
            drr.closeDrawer(Gravity.END);
        }
        finish();
    }

    /**
     * Passes the store_id read in init(). It is only meaningful when init() showed this row, which
     * needs a non-"0" id.
     */
    public void go_to_my_shop(View view) {
        Intent store_activity = new Intent(MasterActivity.this, StoreActivity.class);
        store_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        store_activity.putExtra("id",store_id);
        startActivity(store_activity);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_purchases(View view) {
        Intent purchases_activity = new Intent(MasterActivity.this, PurchasesActivity.class);
        purchases_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(purchases_activity);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_add_order_return(View view) {
        Intent add_order_return_activity = new Intent(MasterActivity.this, AddOrderReturn.class);
        add_order_return_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(add_order_return_activity);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    public void go_to_order_change(View view) {
        Intent order_change_activity = new Intent(MasterActivity.this, OrderChangeActivity.class);
        order_change_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(order_change_activity);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Unlike the other entries, this does not close the drawer.
     */
    public void go_to_notifications(View view) {
        Intent notifications_activity = new Intent(MasterActivity.this, NotificationsActivity.class);
        notifications_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(notifications_activity);

    }

    public void go_to_login(View view) {
        Intent login_activity = new Intent(MasterActivity.this, LoginActivity.class);
        login_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login_activity);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    /**
     * Shows the categories dialog with "none" as its second argument. Cancelable, so Back or an
     * outside tap dismisses it.
     */
    public void open_categories_dialog(View view) {
        CategoriesDialog categoriesDialog=new CategoriesDialog(this,"none");
        categoriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        categoriesDialog.setCancelable(true);
        categoriesDialog.show();
    }
    /**
     * Asks the server for the cart count of the stored user and updates the badge. A missing id
     * reads as "-1" here, not the "0" used in go_to_cart, so a guest's request goes to the URL
     * ending in "/-1".
     */
    void getCartNumber(){
        SharedPreferences sharedPreferences= getSharedPreferences("user_data", MODE_PRIVATE);
        String user_id=sharedPreferences.getString("id", "-1");

        // A new client is built on every call, with connect, write and read timeouts each set to
        // 9999 seconds.
        OkHttpClient client1 = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();

        // The user id is appended as the last path segment, for example the base count URL
        // followed by "/57".
        Request request1 = new Request.Builder().url(AppConfig.URL_GET_CART_NUMBER + "/" + user_id).build();

        // enqueue returns at once. OkHttp runs the callbacks on a background thread, so each view
        // change below is posted back to the UI thread.
        client1.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                MasterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The exception message is shown as given, and prefixing "" turns a null
                        // message into the text "null" rather than failing.
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read before the status check, and it can be read only once, so the
                // string is kept for the UI-thread runnable.
                final String myresponse = response.body().string();
                // Non-success statuses are dropped without a message, and the badge keeps whatever
                // state it had.
                if (response.isSuccessful()) {
                    MasterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Logs the raw response under a fixed tag, which helps compare
                                // server output with what the badge shows.
                                Log.d("count_notification_m",myresponse);

                                final JSONObject jsonObject = new JSONObject(myresponse);

                                // A response without "count_number" leaves the badge unchanged. A
                                // value that is neither "0" nor a number makes parseInt throw
                                // inside the else branch, after the badge is already visible, and
                                // the catch-all below absorbs it.
                                if (jsonObject.has("count_number")) {

                                    // Compared as a string, so "0" hides the badge. Trace: "4"
                                    // shows "4", and "15" goes through the else branch.
                                    if(jsonObject.getString("count_number").equals("0")){
                                        notification_cart.setVisibility(View.GONE);
                                    }else{
                                        notification_cart.setVisibility(View.VISIBLE);
                                        // counts above 9 are shown as "+9"
                                        if(Integer.parseInt(jsonObject.getString("count_number"))>9){
                                            // The badge text stays at most two characters,
                                            // whatever the count above nine.
                                            notification_cart.setText("+9");
                                        }else{
                                            notification_cart.setText(jsonObject.getString("count_number"));
                                        }

                                    }
                                }
                            }catch (JSONException e) {
                                // Malformed JSON is only printed, and the badge stays as it was.
                                e.printStackTrace();
                            }catch (Exception e){

                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Ends a fetch that the server answered with an error status: on the UI thread, hides the
     * given spinners and tells the user.
     */
    public static void fetchFailed(final Activity activity, final View... spinners) {
        // The spinners may be an empty array, in which case only the toast appears. Each given
        // view must be non-null, because the loop calls setVisibility on every one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden spinners also give up their layout
                // space.
                for (View spinner : spinners) spinner.setVisibility(View.GONE);
                // The toast uses the activity as its context, which is why the activity is passed
                // in rather than read from a field.
                Toast.makeText(activity, "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The same for a send: hides the given progress dialogs and tells the user. */
    public static void sendFailed(final Activity activity, final Dialog... dialogs) {
        // Posts to the UI thread so it can be called from a network callback, just as fetchFailed
        // can.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide() only makes each dialog invisible without dismissing it, so it is still
                // attached and a later show() can bring it back.
                for (Dialog dialog : dialogs) dialog.hide();
                Toast.makeText(activity, "حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
