/*
 * Shows the about-us layout, then calls the inherited init, which runs only after the layout is
 * set.
 */
package com.obrefen.app;

import android.os.Bundle;

import com.obrefen.app.Others.MasterActivity;

public class AboutUsActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		super.init();
	}
}
