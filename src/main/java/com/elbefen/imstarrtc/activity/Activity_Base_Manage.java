/*
 * Screen that only inflates the activity_base_manage layout on creation and adds no other
 * behaviour to its AppCompat base.
 */
package com.elbefen.imstarrtc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elbefen.imstarrtc.R;

public class Activity_Base_Manage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_manage);
    }
}
