/*
 * A static screen: onCreate calls the superclass, then inflates activity_contact_us. Nothing else
 * runs, and no data is read from the intent.
 */
package com.jalvovik.indusindbank.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovik.indusindbank.R;

/**
 * Shows the bank's contact details, opened from the login screen.
 */
public class Contact_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
