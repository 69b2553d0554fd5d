/*
 * Shows the websites screen by setting activity_websites as its content view after the base
 * class's creation runs.
 */
package com.mirevio.hayainotify;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class WebsitesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_websites);
    }
}
