/*
 * A popup that lets a signed-in user pick a quantity for one product with no size choice, shows
 * the running total, and posts the item to the cart endpoint. The constructor stores the owning
 * activity, the product id and the unit price as strings. onCreate binds the views and wires plus
 * and minus, which keep the quantity field and the total text in step. addCart reads the user id
 * from the "user_data" preferences, where "0" (the default when no id is stored) means nobody is
 * signed in. Signed-in users get an asynchronous OkHttp multipart POST whose callbacks hop back to
 * the UI thread; others get a login prompt.
 */
package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.CartActivity;
import com.obrefen.app.LoginActivity;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CartWithOutSizeDialog extends Dialog {

    /**
     * Owning activity, used as the context for preferences, intents, toasts and alerts, and for
     * runOnUiThread, because OkHttp callbacks arrive off the main thread.
     */
    public Activity c;
    public Dialog d;
    LinearLayout add_to_cart, visit_cart;
    Spinner spinner_size;
    TextView price_tv, total_tv;
    ImageView image_plus, image_minus;
    EditText qty_edit_text;
    /**
     * price must be a plain whole-number string such as "20", because every total is computed with
     * Integer.parseInt on it.
     */
    String product_id, price;

    public CartWithOutSizeDialog(Activity a, String product_id, String price) {
        super(a);
        this.c = a;
        this.product_id = product_id;
        this.price = price;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so these two calls cannot
        // swap order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cart_with_out_size_dialog);
        spinner_size = (Spinner) findViewById(R.id.spinner_size);
        add_to_cart = (LinearLayout) findViewById(R.id.add_to_cart);
        visit_cart = (LinearLayout) findViewById(R.id.visit_cart);
        price_tv = (TextView) findViewById(R.id.price);
        total_tv = (TextView) findViewById(R.id.total);
        image_plus = (ImageView) findViewById(R.id.image_plus);
        image_minus = (ImageView) findViewById(R.id.image_minus);
        qty_edit_text = (EditText) findViewById(R.id.qty_edit_text);

        // Both texts start at the unit price. The total is only recomputed when plus or minus is
        // tapped, so typing into the quantity field by hand leaves the total unchanged.
        price_tv.setText("₪" + price);
        total_tv.setText("₪" + price);


        image_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field counts as no quantity yet, so plus sets it to 1 rather than 2,
                // and the total becomes one unit price.
                if (qty_edit_text.getText().toString().length() == 0) {
                    qty_edit_text.setText("1");

                    int total = Integer.parseInt(price);
                    total_tv.setText("₪" + total);

                } else {
                    // Example: field "3" and price "20" give current 4 and a total of 80, shown
                    // after the currency sign.
                    int current = Integer.parseInt(qty_edit_text.getText().toString()) + 1;
                    qty_edit_text.setText("" + current);
                    int total = current * Integer.parseInt(price);
                    total_tv.setText("₪" + total);
                }

            }
        });

        image_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus on an empty field also lands on 1, the same as plus.
                if (qty_edit_text.getText().toString().length() == 0) {
                    qty_edit_text.setText("1");
                    int total = Integer.parseInt(price);
                    total_tv.setText("₪" + total);

                } else {
                    int current = Integer.parseInt(qty_edit_text.getText().toString());

                    // quantity never goes below 1
                    if (current > 1) {

                        // Example: field "3" and price "20" give current 2 and a total of 40.
                        current--;
                        qty_edit_text.setText(current + "");

                        int total = current * Integer.parseInt(price);
                        total_tv.setText("₪" + total);
                    } else {
                        // A typed value of 1 or less, such as 0 or a negative number, is reset to
                        // 1 with a total of one unit price.
                        qty_edit_text.setText("1");
                        int total = Integer.parseInt(price);
                        total_tv.setText("₪" + total);
                    }
                }
            }
        });

        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addCart();

            }
        });

        visit_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same "0" means not signed in check as addCart.
                SharedPreferences sharedpref = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                final String userId = sharedpref.getString("id", "0");

                if (!userId.equals("0")) {

                    Intent intent = new Intent(c, CartActivity.class);
                    // If CartActivity is already in the task, the activities above it are cleared
                    // and it comes to the front instead of a second copy opening. This popup is
                    // not dismissed here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    c.startActivity(intent);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setTitle("تسجيل الدخول");
                    builder.setCancelable(true);
                    builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من عرض سلة المشتريات !");
                    builder.setPositiveButton(
                            "تسجيل الدخول",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(c, LoginActivity.class);
                                    c.startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(
                            "إغلاق",
                            new DialogInterface.OnClickListener() {
                                // An empty listener still lets the button close the alert, leaving
                                // this popup open.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

            }
        });

    }


    /**
     * Sends the current quantity for this product to the cart endpoint, or asks the user to sign
     * in when no user id is stored. Success opens the cart and closes this popup.
     */
    void addCart() {


        SharedPreferences sharedpref = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        final String userId = sharedpref.getString("id", "0");

        if (!userId.equals("0")) {
            // A new client is built on each call, with connect, write and read timeouts given in
            // seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // qty is sent as the raw field text, so an empty field sends an empty value. Both
            // option fields are fixed at "0" because this popup offers no option choice.
            formBody.
                    addFormDataPart("user_id", userId)
                    .addFormDataPart("product_id", product_id)
                    .addFormDataPart("qty", qty_edit_text.getText().toString())
                    .addFormDataPart("option_value", "0")
                    .addFormDataPart("option_id", "0");

            RequestBody requestBody = formBody.build();
            Request request = new Request.Builder()
                    .url(AppConfig.URL_ADD_CART)
                    .post(requestBody)
                    .build();

            // enqueue runs the call on OkHttp's own thread, so every view or toast touch below
            // goes through c.runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the background thread before the success check, and the
                    // final copy is what the UI-thread runnable uses.
                    final String myresponse = response.body().string();
                    // Non-2xx responses show a message and leave the dialog open.
                    if (response.isSuccessful()) {

                        c.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("add_cart_with_out_size", myresponse);
                                try {
                                    JSONObject object = new JSONObject(myresponse);


                                    // Only a "status" of "true" or "false" gives feedback. A
                                    // missing or other status leaves the dialog open silently;
                                    // unparsable JSON shows the parser's message.
                                    if (object.has("status")) {
                                        if (object.getString("status").equals("true")) {

                                            // This opens CartActivity without the clear-top flag
                                            // used by the visit button, then closes the popup.
                                            Toast.makeText(c, "تم الإضافة الى سلة المشتريات", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(c, CartActivity.class);
                                            c.startActivity(intent);
                                            dismiss();
                                        } else if (object.getString("status").equals("false")) {

                                            // The literal text "false" is what the user sees.
                                            Toast.makeText(c, "false", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // The toast shows the parser's exception message.
                                    Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        // This call runs directly on OkHttp's callback thread, not through
                        // runOnUiThread.
                        MasterActivity.sendFailed(c);
                    }

                }
            });

        } else {

            // Unlike the visit-cart alert, the negative button here also dismisses this popup,
            // while the positive one opens LoginActivity and leaves it open.
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle("تسجيل الدخول");
            builder.setCancelable(true);
            builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة منتجات الى سلة المشتريات !");
            builder.setPositiveButton(
                    "تسجيل الدخول",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(c, LoginActivity.class);
                            c.startActivity(intent);
                        }
                    });
            builder.setNegativeButton(
                    "إغلاق",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

}
