/*
 * Shows the lines of an order as rows of product name, unit price, size, quantity and a computed
 * total. The total is worked out at bind time from the quantity and the price string shown, so
 * nothing is summed on the model itself.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.Models.CartModel;
import com.obrefen.app.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    Context context;
    private ArrayList<CartModel> mList;

    public OrderAdapter(Context context, ArrayList<CartModel> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_details, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final CartModel model = mList.get(holder.getAdapterPosition());

        holder.product_name.setText(model.getProduct_name());
        holder.price.setText(model.getPrice());
        // A size of "0" is shown as "-"; any other value is shown as it is. getSize must not
        // return null here.
        if (!model.getSize().equals("0")) {
            holder.size.setText(model.getSize());
        } else {
            holder.size.setText("-");
        }
        // The price is read back from the text view just filled, so both price and qty must be
        // whole-number strings. qty "3" and price "20" give 60, shown as "₪60". A value like
        // "19.5" would throw NumberFormatException, so the product forms take whole prices only.
        int sum = Integer.parseInt(model.getQty()) * (Integer.parseInt(holder.price.getText().toString()));
        holder.total.setText("\u20AA" + sum);
        // Quantity is set after the total, but the total uses the model's value, so the order of
        // these two lines does not change the result.
        holder.qty.setText(model.getQty());


    }


    @Override
    public int getItemCount() {
        // A null list makes size() throw, and that case reports zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Caches the row's view lookups. Only the text views are filled in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row_store;

        TextView product_name;
        TextView price;
        TextView size;
        TextView total;
        TextView qty;

        RoundedImageView image_view_store;


        public ViewHolder(View itemView) {
            super(itemView);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            total = (TextView) itemView.findViewById(R.id.total);
            size = (TextView) itemView.findViewById(R.id.size);
            price = (TextView) itemView.findViewById(R.id.price);
            qty = (TextView) itemView.findViewById(R.id.qty);
            row_store = (LinearLayout) itemView.findViewById(R.id.row_store);
            image_view_store = (RoundedImageView) itemView.findViewById(R.id.image_view_store);
        }
    }
}
