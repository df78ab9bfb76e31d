/*
 * Shows the contact layout and then runs MasterActivity's shared init.
 */
package com.obrefen.app;

import android.os.Bundle;

import com.obrefen.app.Others.MasterActivity;

public class ContactUsActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        super.init();
    }
}
