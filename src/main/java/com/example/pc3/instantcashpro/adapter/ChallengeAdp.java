/*
 * Lists 30 challenges in a RecyclerView and marks each one done, current or locked, based on one
 * 1-based progress number, unlockPOS. Tapping a row looks at the icon it shows. A current row
 * stores whether the task is a click task in TinyDB and opens MakeTaskReadyActivity, and the other
 * rows only show a toast.
 */
package com.example.pc3.instantcashpro.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.activity.MakeTaskReadyActivity;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;

public class ChallengeAdp extends RecyclerView.Adapter<ChallengeAdp.MyViewHolder> {

    private Activity mContext;
    private TinyDB tinyDB;
    /**
     * The 1-based number of the current challenge. It stays 0 when the one-argument constructor is
     * used.
     */
    private int unlockPOS;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_Challenge;
        private final FrameLayout frameLock;
        private final ImageView iv_Image;

        public MyViewHolder(View view) {
            super(view);
            tv_Challenge = itemView.findViewById(R.id.tv_Challenge);
            frameLock = itemView.findViewById(R.id.frameLock);
            iv_Image = itemView.findViewById(R.id.iv_Image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the row's state from its icon. The ConstantState matches when the
                    // image was set from the same drawable resource in onBindViewHolder.
                    if (iv_Image.getDrawable().getConstantState() == ContextCompat.getDrawable(mContext, R.drawable.yellow_eye).getConstantState()) {
                        // Passes the adapter-wide unlockPOS, not the tapped row's position; only
                        // the row at unlockPOS - 1 carries the eye icon.
                        startTask(unlockPOS);
                    } else if (iv_Image.getDrawable().getConstantState() == ContextCompat.getDrawable(mContext, R.drawable.green_tick).getConstantState()) {
                        Utilities.showToast(mContext, "Challenge is completed");
                    } else {
                        Utilities.showToast(mContext, "Challenge is locked");
                    }
                }
            });
        }
    }


    /**
     * Sets IS_CLICK_TASK to true for every third challenge (3, 6, …, 30) and false for the rest of
     * 1 to 30. For example, 9 gives true and 10 gives false. A value outside 1 to 30 leaves the
     * stored flag unchanged but still opens the next screen.
     */
    private void startTask(int unlockPOS) {
        switch (unlockPOS) {
            case 1:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 2:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 3:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 4:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 5:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 6:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 7:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 8:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 9:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 10:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 11:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 12:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 13:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 14:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 15:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 16:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 17:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 18:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 19:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 20:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 21:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 22:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 23:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 24:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 25:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 26:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 27:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
            case 28:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 29:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
                break;
            case 30:
                tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, true);
                break;
        }
        // MakeTaskReadyActivity is opened after the flag is written, whichever case matched.
        Utilities.launchEntryIntent(mContext, MakeTaskReadyActivity.class);
    }

    /**
     * With unlockPOS left at 0, no position equals -1 or is below it, so every row binds as
     * locked.
     */
    public ChallengeAdp(Activity mContext) {
        this.mContext = mContext;
        tinyDB = new TinyDB(mContext);
    }

    public ChallengeAdp(Activity mContext, int unlockPOS) {
        this.mContext = mContext;
        this.unlockPOS = unlockPOS;
        tinyDB = new TinyDB(mContext);
    }

    @Override
    public ChallengeAdp.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_challenge, parent, false);

        return new ChallengeAdp.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_Challenge.setText("Challenge " + (position + 1));
        // Example with unlockPOS = 3: positions 0 and 1 get the tick, position 2 gets the eye, and
        // positions 3 to 29 get the lock.
        if (position == unlockPOS - 1) {
            holder.frameLock.setVisibility(View.VISIBLE);
            holder.tv_Challenge.setVisibility(View.GONE);
            holder.iv_Image.setImageResource(R.drawable.yellow_eye);
        } else if (position < unlockPOS - 1) {
            holder.frameLock.setVisibility(View.VISIBLE);
            holder.tv_Challenge.setVisibility(View.GONE);
            holder.iv_Image.setImageResource(R.drawable.green_tick);
        } else {
            // All three branches show frameLock and hide the title, so the icon is the only
            // visible difference between rows.
            holder.frameLock.setVisibility(View.VISIBLE);
            holder.tv_Challenge.setVisibility(View.GONE);
            holder.iv_Image.setImageResource(R.drawable.red_lock);
        }
    }

    @Override
    public int getItemCount() {
        // A fixed 30 rows, matching the 30 cases in startTask.
        return 30;
    }
}
