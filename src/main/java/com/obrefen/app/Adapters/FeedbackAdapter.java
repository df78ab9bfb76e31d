/*
 * Lists feedback entries as cards showing product name, author name and creation date. Tapping a
 * card opens FeedbackDetailsActivity and passes every field of that entry as an intent extra, so
 * the details screen receives the whole entry through the intent.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrefen.app.FeedbackDetailsActivity;
import com.obrefen.app.Models.FeedbackModel;
import com.obrefen.app.R;

import java.util.ArrayList;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    Context context;
    /**
     * This list is shared with the caller and not copied; a null list is shown as no rows.
     */
    private ArrayList<FeedbackModel> mList;

    public FeedbackAdapter(Context context, ArrayList<FeedbackModel> list) {
        this.mList = list;
        this.context = context;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, date, products_name;
        CardView row_feedback;

        public ViewHolder(View view) {
            super(view);
            user_name = (TextView) view.findViewById(R.id.user_name);
            date = (TextView) view.findViewById(R.id.date);
            products_name = (TextView) view.findViewById(R.id.products_name);
            row_feedback = (CardView) view.findViewById(R.id.row_feedback);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FeedbackModel model = mList.get(holder.getAdapterPosition());

        holder.products_name.setText(model.getProducts_name());
        holder.user_name.setText(model.getFull_name());
        holder.date.setText(model.getCreated_at());

        // The listener captures the model from this bind, and each bind replaces the previous
        // listener, so a recycled card always opens the entry it was last bound to.
        holder.row_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys repeat the model's field names, so the receiving activity must
                // read them with these keys and with the types the getters return.
                Intent intent = new Intent(context, FeedbackDetailsActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("products_name", model.getProducts_name());
                intent.putExtra("note", model.getNote());
                intent.putExtra("phone", model.getPhone());
                intent.putExtra("email", model.getEmail());
                intent.putExtra("user_id", model.getUser_id());
                intent.putExtra("type", model.getType());
                intent.putExtra("created_at", model.getCreated_at());
                intent.putExtra("updated_at", model.getUpdated_at());
                intent.putExtra("full_name", model.getFull_name());
                intent.putExtra("order_id", model.getOrder_id());
                context.startActivity(intent);

            }
        });


    }




    @Override
    public int getItemCount() {
        // A null list throws from size(); the catch turns that into zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }
    }


}
