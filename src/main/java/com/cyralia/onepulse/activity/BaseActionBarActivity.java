/*
 * A base for screens with a back arrow. It shows the action bar's up button and turns a tap on it
 * into onBackPressed, consuming the event. Every other item goes on to BaseActivity.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

/**
 * A screen with the window's action bar, whose up arrow goes back.
 */
public class BaseActionBarActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
