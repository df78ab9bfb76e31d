/*
 * Shows a dialog for adding a product to the cart with a chosen size option and quantity, showing
 * the unit price and a running total in shekels. onCreate splits the given size models into
 * parallel lists of display values and option ids, so one spinner position indexes both. The
 * selection listener stores the chosen id in option_value, which addCart later sends. The plus and
 * minus buttons rewrite the quantity field and recompute the total as quantity times price. The
 * add and visit-cart buttons both check the stored user id and show a login prompt when it is "0";
 * addCart posts the form with OkHttp and handles the reply on the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.CartActivity;
import com.obrefen.app.LoginActivity;
import com.obrefen.app.Models.SizeModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class CartDialog extends Dialog {

    /**
     * Host activity, used as the context for views, preferences and intents, and for runOnUiThread
     * in the network callbacks.
     */
    public Activity c;
    public Dialog d;
    Spinner spinner_size;
    LinearLayout add_to_cart, visit_cart;
    /**
     * Size options for the product. onNothingSelected and addCart read entry 0, so the list must
     * hold at least one model.
     */
    List<SizeModel> mList;
    /**
     * Parallel lists filled from mList in the same order: value feeds the spinner labels, and
     * option_id holds the id for the same position.
     */
    List<String> value, option_id;
    /**
     * option_value holds the option id of the current spinner selection and is sent as the
     * "option_value" form field.
     */
    String option_value = null, id = null;
    /**
     * price is kept as text and parsed as an int whenever a total is computed; for example "25"
     * with quantity 3 gives ₪75.
     */
    String product_id, price;
    TextView price_tv, total_tv;
    ImageView image_plus, image_minus;
    EditText qty_edit_text;

    public CartDialog(Activity a, String product_id, List<SizeModel> mList, String price) {
        super(a);
        this.c = a;
        this.product_id = product_id;
        this.mList = mList;
        this.price = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cart_dialog);
        value = new ArrayList<String>();
        option_id = new ArrayList<String>();
        value.clear();
        option_id.clear();
        // Both lists are filled from the same model at each index r, so spinner position p always
        // maps to option_id.get(p).
        for (int r = 0; r < mList.size(); r++) {
            value.add(mList.get(r).getValue());
            option_id.add(mList.get(r).getId());
        }
        spinner_size = (Spinner) findViewById(R.id.spinner_size);
        add_to_cart = (LinearLayout) findViewById(R.id.add_to_cart);
        visit_cart = (LinearLayout) findViewById(R.id.visit_cart);
        price_tv = (TextView) findViewById(R.id.price);
        total_tv = (TextView) findViewById(R.id.total);
        image_plus = (ImageView) findViewById(R.id.image_plus);
        image_minus = (ImageView) findViewById(R.id.image_minus);
        qty_edit_text = (EditText) findViewById(R.id.qty_edit_text);
        // Before any button press, the total shows the price of a single unit.
        price_tv.setText("₪" + price);
        total_tv.setText("₪" + price);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item,
                value);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With a non-empty adapter the spinner selects position 0 and fires onItemSelected. This
        // sets option_value even if the user never touches the spinner.
        spinner_size.setAdapter(adapter);

        image_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int total = 0;
                // An empty field is reset to 1 rather than incremented, and the total becomes one
                // unit's price.
                if (qty_edit_text.getText().toString().length() == 0) {
                    qty_edit_text.setText("1");
                    total = 1 * Integer.parseInt(price);
                    total_tv.setText("₪" + total);
                } else {
                    // Adds one to whatever is typed; for example quantity 2 at price "25" becomes
                    // 3 and shows ₪75.
                    int qty = Integer.parseInt(qty_edit_text.getText().toString());
                    qty = (qty + 1);
                    qty_edit_text.setText("" + qty);
                    total = qty * Integer.parseInt(price);
                    total_tv.setText("₪" + total);
                }
            }
        });

        spinner_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The position indexes option_id directly, which depends on the parallel order
                // built above.
                option_value = option_id.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first option id.
                option_value = option_id.get(0);
            }
        });

        image_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int total = 0;
                // An empty field is treated the same way as in the plus handler: it is set to 1
                // with a one-unit total.
                if (qty_edit_text.getText().toString().length() == 0) {
                    qty_edit_text.setText("1");
                    total = 1 * Integer.parseInt(price);
                    total_tv.setText("₪" + total);
                } else {
                    int qty = Integer.parseInt(qty_edit_text.getText().toString());
                    // The quantity never drops below 1 here: 4 at price "25" becomes 3 (₪75),
                    // while 1 stays 1 (₪25).
                    if (qty > 1) {
                        qty = (qty - 1);
                        qty_edit_text.setText("" + qty);
                        total = qty * Integer.parseInt(price);
                        total_tv.setText("₪" + total);
                    } else {
                        qty_edit_text.setText("1");
                        total = 1 * Integer.parseInt(price);
                        total_tv.setText("₪" + total);
                    }
                }
            }
        });


        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart();
            }
        });

        visit_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the cart requires a stored user id other than "0".
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing CartActivity in the task and clears
                // the activities above it. This dialog is not dismissed.
                final SharedPreferences sp = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                String user_id = sp.getString("id", "0");
                if (!user_id.equals("0")) {
                    Intent intent = new Intent(c, CartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    c.startActivity(intent);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
                    alertDialog.setTitle("تسجيل الدخول");
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage("يجب عليك تسجيل الدخول لتتمكن من عرض سلة المشتريات !");
                    alertDialog.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(c, LoginActivity.class);
                            c.startActivity(intent);
                        }
                    });
                    alertDialog.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.create().show();
                }

            }
        });

    }

    /**
     * Posts the cart entry for the stored user. It returns at once, and the result is shown
     * through the enqueued callback.
     */
    void addCart() {
        final SharedPreferences sp = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String user_id = sp.getString("id", "0");
        if (!user_id.equals("0")) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();
            // qty is sent as the raw text of the field, so the server receives exactly what is
            // typed, including text changed without the buttons.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .addFormDataPart("product_id", product_id)
                    .addFormDataPart("qty", qty_edit_text.getText().toString())
                    .addFormDataPart("option_value",option_value)
                    .addFormDataPart("option_id",mList.get(0).getOption_id())
                    .build();

            client.newCall(new Request.Builder().url(AppConfig.URL_ADD_CART).post(formBody).build())
                    .enqueue(new Callback() {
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
                            // The body is read once on the background thread, and the string is
                            // captured for the UI-thread runnable.
                            final String myresponse = response.body().string();
                            if (response.isSuccessful()) {
                                c.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("add_cart", myresponse);
                                        try {
                                            JSONObject jsonObject = new JSONObject(myresponse);
                                            if (jsonObject.has("status")) {
                                                // On a "true" status the dialog opens CartActivity
                                                // and then dismisses itself. Any other status keeps
                                                // the dialog open.
                                                if (jsonObject.getString("status").equals("true")) {
                                                    Toast.makeText(c, "تم الإضافة الى سلة المشتريات", Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(c, CartActivity.class);
                                                    c.startActivity(intent);
                                                    dismiss();
                                                } else if (jsonObject.getString("status").equals("false")) {
                                                    Toast.makeText(c, "false", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Unlike the post dialog, a parse failure here is also
                                            // shown to the user as a toast with the exception
                                            // message.
                                            Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                });
                            } else {
                                // Non-success HTTP replies are passed to MasterActivity.sendFailed
                                // with the activity. This call is made on OkHttp's callback
                                // thread, not through runOnUiThread.
                                MasterActivity.sendFailed(c);
                            }
                        }
                    });
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
            alertDialog.setTitle("تسجيل الدخول");
            alertDialog.setCancelable(true);
            alertDialog.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة منتجات الى سلة المشتريات !");
            alertDialog.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(c, LoginActivity.class);
                    c.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the login alert here also dismisses the cart dialog, unlike the
                    // visit-cart alert, whose close button leaves it open.
                    dismiss();
                }
            });
            alertDialog.create().show();
        }
    }


}
