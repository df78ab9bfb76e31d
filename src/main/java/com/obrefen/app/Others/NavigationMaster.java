/*
 * Base activity for screens with an end-side navigation drawer. init reads the saved user name,
 * image and store id from the "user_data" preferences, fills the drawer header, and shows or hides
 * each menu row to match. It also keeps the store id for later use. Each click handler starts its
 * target screen with FLAG_ACTIVITY_CLEAR_TOP or opens a dialog, and most of them then close the
 * drawer if it is open. Logout wipes the saved user fields before returning to MainActivity. Most
 * handlers and onBackPressed dereference drr, so init must have run before they are called.
 */
package com.obrefen.app.Others;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class NavigationMaster extends MasterActivity {

    
    /**
     * Only delegates to MasterActivity. No view lookup happens here, so drr and the menu rows stay
     * null until init is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
         
    }

    /**
     * The drawer holding the menu. It is opened, checked and closed on the END edge throughout, so
     * the layout's drawer view must sit on that edge for open_menu and the close checks to find
     * it.
     */
    public DrawerLayout drr;
    public LinearLayout sign_up_linear,search_button,purchases_linear;
    public ImageView plypal_image;
    public LinearLayout linear_line;
    /**
     * These are the menu rows whose visibility init toggles. Each id must exist in the subclass
     * layout: findViewById returns null for a missing id, and the setVisibility calls below would
     * then throw.
     */
    public LinearLayout my_shop_linear,login_linear, profile_linear, favorite_linear, cart_linear, shops_linear, categories_linear, official_sponsors_linear, own_store_linear, privacy_policy_linear, about_us_linear, contact_us_linear, logout_linear;

    public TextView user_name;
    public RoundedImageView image_view;

    /**
     * Read once in init, falling back to "0" when no value is stored. Both "0" and null mean the
     * user has no store. go_to_my_shop sends this cached value, so a store created after init is
     * not seen until init runs again.
     */
    public String store_id;

    @Override
    public void init() {
        // The lookups search the content view the subclass has already set, so init only works
        // after setContentView.
        drr = (DrawerLayout) findViewById(R.id.drr);
        sign_up_linear = (LinearLayout) findViewById(R.id.sign_up_linear);
        search_button = (LinearLayout) findViewById(R.id.search_button);
        plypal_image = (ImageView) findViewById(R.id.plypal_image);
        linear_line = (LinearLayout) findViewById(R.id.linear_line);
        my_shop_linear = (LinearLayout) findViewById(R.id.my_shop_linear);
        login_linear = (LinearLayout) findViewById(R.id.login_linear);
        profile_linear = (LinearLayout) findViewById(R.id.profile_linear);
        favorite_linear = (LinearLayout) findViewById(R.id.favorite_linear);
        cart_linear = (LinearLayout) findViewById(R.id.cart_linear);
        shops_linear = (LinearLayout) findViewById(R.id.shops_linear);
        categories_linear = (LinearLayout) findViewById(R.id.categories_linear);
        official_sponsors_linear = (LinearLayout) findViewById(R.id.official_sponsors_linear);
        own_store_linear = (LinearLayout) findViewById(R.id.own_store_linear);
        privacy_policy_linear = (LinearLayout) findViewById(R.id.privacy_policy_linear);
        about_us_linear = (LinearLayout) findViewById(R.id.about_us_linear);
        purchases_linear = (LinearLayout) findViewById(R.id.purchases_linear);
        contact_us_linear = (LinearLayout) findViewById(R.id.contact_us_linear);
        logout_linear = (LinearLayout) findViewById(R.id.logout_linear);


        user_name = (TextView) findViewById(R.id.user_name);
        image_view = (RoundedImageView) findViewById(R.id.image_view);

        // The preferences are read again on every init, so the menu reflects the current sign-in
        // state only as of the last init call. Here a non-null full_name is the test for being
        // signed in, while go_to_cart tests "id" instead.
        SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        String full_name = sharedPreferences.getString("full_name", null);
        String image = sharedPreferences.getString("image", null);
        store_id = sharedPreferences.getString("store_id", "0");

        // In the signed-in case, Picasso loads the avatar from AppConfig.URL_GET_IMAGE followed by
        // the stored image name. The header name and avatar keep the visibility the layout gives
        // them, because only the signed-out branch changes it.
        if (full_name != null) {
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
           // This value is provisional: the store_id block below sets own_store_linear again in
           // every case.
           own_store_linear.setVisibility(View.VISIBLE);
            privacy_policy_linear.setVisibility(View.VISIBLE);
            contact_us_linear.setVisibility(View.GONE);
            logout_linear.setVisibility(View.VISIBLE);
            official_sponsors_linear.setVisibility(View.VISIBLE);

            linear_line.setVisibility(View.VISIBLE);
            plypal_image.setVisibility(View.GONE);
        } else {

            // In the signed-out case, the only rows this branch makes visible are sign-up, login,
            // categories, privacy policy and official sponsors. The header name and avatar are
            // hidden in favour of plypal_image.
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


        // This block runs after both branches and overrides own_store_linear, with null handled
        // the same as "0". Signed in with store_id "0": own store is shown and my shop is hidden.
        // Signed in with store_id "12": my shop is shown and own store is hidden. Signed out with
        // "0": both are hidden.
        if (store_id == null || store_id.equals("0")) {
            my_shop_linear.setVisibility(View.GONE);

            if (full_name == null) {
                own_store_linear.setVisibility(View.GONE);
            } else {
                own_store_linear.setVisibility(View.VISIBLE);
            }
        } else {
            my_shop_linear.setVisibility(View.VISIBLE);
          own_store_linear.setVisibility(View.GONE);
        }
    }

    
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it calls finish() directly instead of
        // super.onBackPressed().
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        } else
            finish();
    }

    
    @Override
    public void go_to_profile(View view) {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity is already in the task, the activities
        // above it are finished and it receives this intent instead of a second copy being
        // stacked. The "screen" extra set to "profile" is left for MainActivity to read.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("screen", "profile");
        startActivity(intent);
        // The drawer is closed after startActivity in each handler that checks it, so it is not
        // left open behind the new screen.
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_favorite(View view) {
        Intent intent = new Intent(getBaseContext(), FavoritesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_shops(View view) {
        Intent intent = new Intent(getBaseContext(), ShopsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_cart(View view) {

        SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        // A missing "id" falls back to "0", which counts as signed out and routes to the login
        // prompt instead of the cart.
        String id = sharedPreferences.getString("id", "0");

        if (!id.equals("0")) {
            Intent intent = new Intent(getBaseContext(), CartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (drr.isDrawerOpen(Gravity.END)) {
                drr.closeDrawer(Gravity.END);
            }
        } else {

            // In the signed-out case a cancelable dialog appears. Its positive button opens
            // LoginActivity without CLEAR_TOP, its negative button only dismisses, and the drawer
            // stays open on this path.
            AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
            myDialog.setTitle("تسجيل الدخول");
            myDialog.setCancelable(true);
            myDialog.setMessage("يجب عليك تسجيل الدخول لتتمكن عرض سلة المشتريات !");
            myDialog.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            myDialog.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            myDialog.create().show();
        }
    }

    @Override
    public void go_to_categories(View view) {
        Intent intent = new Intent(getBaseContext(), CategoriesActivity.class);
        // The "sub_category" extra set to "no" is passed for CategoriesActivity to read.
        intent.putExtra("sub_category", "no");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_official_sponsors(View view) {
        Intent intent = new Intent(getBaseContext(), OfficialSponsorsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_own_store(View view) {

            // Opens SelectSponsorDialog instead of a new screen. This handler does no sign-in
            // check of its own; init hides the row when signed out or when a store id is stored.
            SelectSponsorDialog selectSponsorDialog = new SelectSponsorDialog(this);
            // getWindow() is called before show() to give the dialog window a white background.
            selectSponsorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
            selectSponsorDialog.setCancelable(true);
            selectSponsorDialog.show();
            if (drr.isDrawerOpen(Gravity.END)) {
                drr.closeDrawer(Gravity.END);
            }
    }

    @Override
    public void privacy_policy(View view) {
        Intent intent = new Intent(getBaseContext(), PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_about_us(View view) {
        Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_contact_us(View view) {
        Intent intent = new Intent(getBaseContext(), ContactUsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void open_menu(View view) {
        // Opens the drawer on the same END edge that every close check uses.
        drr.openDrawer(Gravity.END);
    }

    @Override
    public void Logout(View view) {
        // Clears each stored user field, including store_id and access_token, and resets the int
        // "notification" value to 0. commit() writes synchronously, so the cleared values are
        // saved before MainActivity is started.
        SharedPreferences.Editor editor = getSharedPreferences("user_data", MODE_PRIVATE).edit();
        editor.putString("id", null);
        editor.putString("full_name", null);
        editor.putString("email", null);
        editor.putString("phone", null);
        editor.putString("city_id", null);
        editor.putString("gender", null);
        editor.putString("birthdate", null);
        editor.putString("image", null);
        editor.putString("cover", null);
        editor.putString("created_at", null);
        editor.putString("store_id", null);
        editor.putString("country_id", null);
        editor.putString("admin", null);
        editor.putString("access_token", null);
        editor.putInt("notification", 0);
        editor.commit();

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }

        // finish() removes this screen so that Back from MainActivity does not land on a menu
        // still built for the signed-in state.
        finish();
    }

    @Override
    public void go_to_home(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }


    @Override
    public void go_to_posts(View view) {
        Intent intent = new Intent(this, PostsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_sign_up(View view) {
        Intent intent = new Intent(this, RegesterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_my_shop(View view) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Sends the store_id cached by init under the "id" extra.
        intent.putExtra("id", store_id);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_purchases(View view) {
        Intent intent = new Intent(this, PurchasesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_add_order_return(View view) {
        Intent intent = new Intent(this, AddOrderReturn.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_order_change(View view) {
        Intent intent = new Intent(this, OrderChangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (drr.isDrawerOpen(Gravity.END)) {
            drr.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void go_to_notifications(View view) {
        // Unlike most handlers, this one and go_to_login leave the drawer as it is.
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void go_to_login(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void open_categories_dialog(View view) {

       // Opens CategoriesDialog with the argument "none" and a white window background. The drawer
       // is not touched.
       CategoriesDialog categoriesDialog = new CategoriesDialog(this,"none");
        categoriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        categoriesDialog.setCancelable(true);
        categoriesDialog.show();
    }
}
