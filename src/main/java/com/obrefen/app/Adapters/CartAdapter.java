/*
 * Shows the cart lines from a shared CartModel list and keeps CartActivity's static total in step
 * with them. Each bind fills one row, prices it as qty times price, and then recomputes the whole
 * cart sum through set_total. The delete button hands its model to removeCart, which posts the
 * line's id in the background. Only a reply whose status is "true" drops the model, redraws the
 * list and recomputes the total, all on the UI thread. The list is the caller's own ArrayList
 * reference, so a removal here also changes the caller's list.
 */
package com.obrefen.app.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.CartActivity;
import com.obrefen.app.Models.CartModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.Others.MasterActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Cart rows, drawn as OrderAdapter draws order lines. The adapter keeps CartActivity.total and
 * total_tv at the sum of qty * price over the rows, and removes a line through removeCart.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    /**
     * Typed as CartActivity rather than Context, so the network callbacks can call runOnUiThread
     * on it without a cast.
     */
    CartActivity context;
    private ArrayList<CartModel> mList;

    public CartAdapter(CartActivity context, ArrayList<CartModel> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CartModel model = mList.get(holder.getAdapterPosition());

        // The image name is appended to the image base URL, and a failed load shows the logo
        // instead.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + model.getImage()).error(R.mipmap.logo).into(holder.image);
        holder.product_name.setText(model.getProduct_name());
        holder.price.setText(model.getPrice());
        // A size of "0" means the product has no size and is shown as a dash.
        if (!model.getSize().equals("0")) {
            holder.size.setText(model.getSize());
        } else {
            holder.size.setText("-");
        }
        // Both fields must be whole-number strings, or parseInt throws NumberFormatException. For
        // example, qty "3" and price "20" give 60, shown as "₪60".
        int sum = Integer.parseInt(model.getQty()) * Integer.parseInt(model.getPrice());
        holder.total.setText("\u20AA" + sum);
        holder.qty.setText(model.getQty());
        // Runs on every bind and sums all of mList, not only the visible rows, so the header total
        // never depends on which rows have been drawn.
        set_total();

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCart(model);
            }
        });
    }

    /**
     * Sums the rows again, so a bind or a removal never counts a row twice.
     */
    void set_total() {
        // For example, rows of 2 x 10 and 1 x 35 leave total at 55. An empty list leaves it at 0.
        CartActivity.total = 0;
        for (int i = 0; i < mList.size(); i++) {
            CartActivity.total += Integer.parseInt(mList.get(i).getQty()) * Integer.parseInt(mList.get(i).getPrice());
        }
        // total_tv is a static view that CartActivity must have set before the first bind, or this
        // line throws a NullPointerException.
        CartActivity.total_tv.setText("₪" + CartActivity.total);
    }

    void removeCart(final CartModel model) {
        // Builds a new client for each removal, with very long timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", model.getId())
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_REMOVE_CART)
                .post(formBody)
                .build();
        // enqueue returns at once, and OkHttp runs both callbacks on its own thread. That is why
        // every UI change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read off the UI thread, before the success check. The body can be consumed only
                // once.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(myresponse);
                                // Any other status leaves the row as it is and shows nothing. A
                                // reply without "status" throws JSONException, which is only
                                // printed.
                                if (json.getString("status").equals("true")) {
                                    // ArrayList.remove(Object) drops the first element equal to
                                    // model, whatever position the row now has.
                                    mList.remove(model);
                                    notifyDataSetChanged();
                                    // Called after the removal, so the total matches the shorter
                                    // list.
                                    set_total();
                                    Toast.makeText(context, "تم حذف المنتج من السلة", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // Called directly on OkHttp's callback thread, not through runOnUiThread.
                    MasterActivity.sendFailed(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null mList makes size() throw, and the adapter then reports zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView product_name;
        TextView price;
        TextView size;
        TextView total;
        TextView qty;
        ImageView image;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            total = (TextView) itemView.findViewById(R.id.total);
            size = (TextView) itemView.findViewById(R.id.size);
            price = (TextView) itemView.findViewById(R.id.price);
            qty = (TextView) itemView.findViewById(R.id.qty);
            image = (ImageView) itemView.findViewById(R.id.image);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }
    }
}
