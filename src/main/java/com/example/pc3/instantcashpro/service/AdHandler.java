package com.example.pc3.instantcashpro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;

import java.sql.Time;

public class AdHandler extends Service {
    Handler handler;
    Runnable runnable;
    TinyDB tinyDB;
    private Time time;
    private int hours;
    private int mins;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //Service will start after killed
    }

    @Override
    public void onCreate() {
        tinyDB = new TinyDB(getApplicationContext());
        startHandler();
        super.onCreate();
    }

    private void startHandler() {
        time = new Time(System.currentTimeMillis());
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hours = time.getHours();
                mins = time.getMinutes();
                if(hours == 23 && mins == 55){
                    tinyDB.putInt(AppConstants.TAP_RESTRICTION_FOR_TASKS, 0);
                }
                handler.removeCallbacks(runnable);
                startHandler();
            }
        };

        handler.postDelayed(runnable, 30 * 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
