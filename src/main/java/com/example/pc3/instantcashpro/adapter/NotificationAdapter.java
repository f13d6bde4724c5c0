/*
 * Lists notifications with their message and date in a RecyclerView. Tapping a row opens a dialog
 * with that row's full message. The list is held by reference, and the row count follows its size.
 */
package com.example.pc3.instantcashpro.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.ws.models.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private Activity mContext;
    private TinyDB tinyDB;
    private List<Notification> notificationList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_Notification, txt_NotificationDate;

        public MyViewHolder(View view) {
            super(view);
            txt_Notification = view.findViewById(R.id.txt_Notification);
            txt_NotificationDate = view.findViewById(R.id.txt_NotificationDate);
        }
    }

    public NotificationAdapter(Activity mContext, List<Notification> notificationList) {
        this.mContext = mContext;
        this.notificationList = notificationList;
        tinyDB = new TinyDB(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification, parent, false);

        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txt_Notification.setText(notificationList.get(position).getMsg());
        holder.txt_NotificationDate.setText(notificationList.get(position).getDate());
        // A new listener is attached on every bind. It keeps the position it was bound with and
        // uses it to look up the message when the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinalDialog(notificationList.get(position).getMsg());
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Builds a cancelable AlertDialog with an empty title, the message, and a Dismiss button that
     * only closes it. show() creates and displays the dialog from the builder, including the
     * button added after create().
     */
    private void showFinalDialog(String msg) {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(mContext);
        newDialog.setTitle("");
        newDialog.setCancelable(true);
        newDialog.setMessage(msg);
        newDialog.create();
        newDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        newDialog.show();
    }
}
