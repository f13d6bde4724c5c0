/*
 * Hosts the main screen. onCreate starts the AdHandler service, wires five tab views to one click
 * handler and, on a fresh start only, shows the home tab. Each tab click builds a new fragment,
 * swaps it into R.id.container and copies the clicked tab's text into the action bar title. No
 * fragment state is kept between tabs, because each switch replaces whatever the container held.
 */
package com.example.pc3.instantcashpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.fragments.HistoryFragment;
import com.example.pc3.instantcashpro.fragments.HomeFragment;
import com.example.pc3.instantcashpro.fragments.NotificationFragment;
import com.example.pc3.instantcashpro.fragments.PaytmReqFragment;
import com.example.pc3.instantcashpro.fragments.TasksFragment;
import com.example.pc3.instantcashpro.service.AdHandler;

/**
 * The home screen: one tab per fragment, the home fragment first.
 */
public class NewMainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        startService(new Intent(this, AdHandler.class));
        findViewById(R.id.tab_Home).setOnClickListener(this);
        findViewById(R.id.tab_Tasks).setOnClickListener(this);
        findViewById(R.id.tab_Withdraw).setOnClickListener(this);
        findViewById(R.id.tab_History).setOnClickListener(this);
        findViewById(R.id.tab_Notifications).setOnClickListener(this);
        // Skipped when the activity is recreated, because the fragment manager restores the
        // fragment that was in the container; calling onClick again would replace it with a new
        // HomeFragment.
        if (savedInstanceState == null) {
            onClick(findViewById(R.id.tab_Home));
        }
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        // Any id not matched below, tab_Home included, falls to the default and yields a
        // HomeFragment.
        switch (view.getId()) {
            case R.id.tab_Tasks:
                fragment = new TasksFragment();
                break;
            case R.id.tab_Withdraw:
                fragment = new PaytmReqFragment();
                break;
            case R.id.tab_History:
                fragment = new HistoryFragment();
                break;
            case R.id.tab_Notifications:
                fragment = new NotificationFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The cast requires every clicked view to be a TextView, since its label becomes the
        // title.
        getSupportActionBar().setTitle(((TextView) view).getText());
    }
}
