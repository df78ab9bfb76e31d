/*
 * Lists the user's purchase orders, one card per PurchasesModel. Each card shows the id, date,
 * total with shipping, and a status label. Tapping a card opens EditOrderActivity for that order
 * id.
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

import com.obrefen.app.EditOrderActivity;
import com.obrefen.app.Models.PurchasesModel;
import com.obrefen.app.R;

import java.util.ArrayList;

public class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.ViewHolder> {
    /**
     * The caller's list is stored by reference. This adapter only reads from it.
     */
    private ArrayList<PurchasesModel> mList;
    Context context;
    public PurchasesAdapter(Context context,ArrayList<PurchasesModel> mList){
        this.mList=mList;
        this.context=context;
    }
    @Override
    public PurchasesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchase, parent, false);

        return new PurchasesAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final PurchasesAdapter.ViewHolder holder, final int position) {
        // Uses the holder's current adapter position. The model is final so that the click
        // listener opens the order bound here.
        final PurchasesModel model = mList.get(holder.getAdapterPosition());

        holder.order_id.setText(model.getId());
        holder.date.setText(model.getDate());

        // Both fields must be integer strings. Total "120" with shipping "15" shows "₪135", while
        // a value such as "12.5" throws NumberFormatException out of binding.
        int total_all= Integer.parseInt(model.getTotal())+Integer.parseInt(model.getShipping());
        holder.total_all.setText("₪"+total_all);

        // Status codes are matched exactly, including the spelling "inprogess". Any other status
        // clears the text, so a recycled row keeps no earlier order's status.
        if(model.getStatus().equals("inprogess"))
            holder.status.setText("قيد الموافقة");
        else if(model.getStatus().equals("complete"))
            holder.status.setText("تم التوصيل");
        else if(model.getStatus().equals("reject"))
            holder.status.setText("رفض");
        else if(model.getStatus().equals("shipping"))
            holder.status.setText("قيد التوصيل");
        else if(model.getStatus().equals("return"))
            holder.status.setText("إرجاع");
        else
            holder.status.setText("");

        // Sends the order id as the extra "id". EditOrderActivity gets nothing else from this row.
        holder.card_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, EditOrderActivity.class);
                intent.putExtra("id",model.getId());
                context.startActivity(intent);
            }
        });


    }
    @Override
    public int getItemCount() {
        try {

            // A null list is caught and counted as zero rows.
            return  mList.size();
        }
        catch (Exception ex){
            return 0;
        }

    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView order_id;
        public TextView date;
        public TextView total_all;
        public TextView status;
        /**
         * Package-private, unlike the text fields; it is only used in onBindViewHolder to attach
         * the click listener.
         */
        CardView card_id;

        public ViewHolder(View itemView) {
            super(itemView);
            order_id=itemView.findViewById(R.id.order_id);
            date =itemView.findViewById(R.id.date);
            total_all =itemView.findViewById(R.id.total_all);
            status =itemView.findViewById(R.id.status);
            card_id =itemView.findViewById(R.id.card_id);


        }
    }
}
