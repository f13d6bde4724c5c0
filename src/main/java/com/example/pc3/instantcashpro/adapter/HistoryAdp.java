/*
 * Shows payout history records in a RecyclerView, one row per History entry. Each row shows a
 * colored status, the amount with a rupee sign, the mobile number and the payment time. The list
 * is held by reference and its size sets the row count.
 */
package com.example.pc3.instantcashpro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.ws.models.History;

import java.util.List;

public class HistoryAdp extends RecyclerView.Adapter<HistoryAdp.MyViewHolder> {

    private Activity mContext;
    private TinyDB tinyDB;
    private List<History> historyList;

    private final String STATUS_DECLINE = "Declined!";
    private final String STATUS_ACCEPTED = "Successful!";
    private final String STATUS_PENDING = "Pending!";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_Status, txt_Number, txt_Amount, txt_Time;

        public MyViewHolder(View view) {
            super(view);
            txt_Status = view.findViewById(R.id.txt_Status);
            txt_Number = view.findViewById(R.id.txt_Number);
            txt_Amount = view.findViewById(R.id.txt_Amount);
            txt_Time = view.findViewById(R.id.txt_Time);
        }
    }

    public HistoryAdp(Activity mContext, List<History> historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
        tinyDB = new TinyDB(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_history, parent, false);

        return new HistoryAdp.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A pay status of "0" shows Declined in red and "1" shows Successful in green. Any other
        // value, including an unexpected code, shows Pending in blue.
        if (historyList.get(position).getPayStatus().equals("0")) {
            holder.txt_Status.setText(STATUS_DECLINE);
            holder.txt_Status.setTextColor(Color.RED);
        } else if (historyList.get(position).getPayStatus().equals("1")) {
            holder.txt_Status.setText(STATUS_ACCEPTED);
            holder.txt_Status.setTextColor(Color.GREEN);
        } else {
            holder.txt_Status.setText(STATUS_PENDING);
            holder.txt_Status.setTextColor(Color.BLUE);
        }
        // Prefixes the amount with the Indian rupee sign and a space; the amount text is shown as
        // received.
        holder.txt_Amount.setText("\u20B9 " + historyList.get(position).getAmount());
        holder.txt_Number.setText(historyList.get(position).getMobile());
        holder.txt_Time.setText(historyList.get(position).getPay_datetime());
    }

    @Override
    public int getItemCount() {
        // Reads the size of the stored list on every call, so changes the caller makes to the same
        // list affect the count.
        return historyList.size();
    }
}
