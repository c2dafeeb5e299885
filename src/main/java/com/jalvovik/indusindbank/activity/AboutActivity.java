/*
 * A static screen: onCreate only calls the superclass and inflates activity_about. It reads no
 * intent extras and keeps no state.
 */
package com.jalvovik.indusindbank.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovik.indusindbank.R;

/**
 * Shows the "About" text, opened from the login screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
