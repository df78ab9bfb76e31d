/*
 * Lists the items of an order received by a store, one OrderStoreModel per row, showing product
 * name, quantity, option value and sum as strings. Unlike OrderAdapter, no arithmetic is done
 * here: the sum comes ready-made from the model.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrefen.app.Models.OrderStoreModel;
import com.obrefen.app.R;

import java.util.ArrayList;

public class OrderStoreAdapter extends RecyclerView.Adapter<OrderStoreAdapter.ViewHolder> {
    Context context;
    private ArrayList<OrderStoreModel> mList;

    public OrderStoreAdapter(Context context, ArrayList<OrderStoreModel> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_store, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final OrderStoreModel model = mList.get(holder.getAdapterPosition());

        holder.product_name.setText(model.getProduct_name());
        holder.qty.setText(model.getQty());
        // An option value of the four-letter string "null" is shown as "-", so the model must hold
        // that text rather than a Java null, which would throw here.
        if (model.getOption_value().equals("null")) {
            holder.size.setText("-");
        } else {
            holder.size.setText(model.getOption_value());
        }
        // The sum is shown exactly as the model holds it, without a currency sign or recomputing
        // it from quantity.
        holder.sum.setText(model.getSum());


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

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView qty;
        TextView size;
        TextView sum;
        TextView product_name;
        public CardView row_image;

        public ViewHolder(View itemView) {
            super(itemView);
            row_image = (CardView) itemView.findViewById(R.id.row_image);

            product_name = (TextView) itemView.findViewById(R.id.product_name);
            qty = (TextView) itemView.findViewById(R.id.qty);
            size = (TextView) itemView.findViewById(R.id.size);
            sum = (TextView) itemView.findViewById(R.id.sum);

        }
    }
}
