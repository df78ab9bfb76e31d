/*
 * Admin entry screen. Its layout buttons call these public View handlers, and each opens one
 * screen: orders, categories, added products, notification form, statistics, or the main app. None
 * of them finishes this activity, so Back returns here.
 */
package com.obrefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }

    public void go_to_order_admin(View view) {
        startActivity(new Intent(this , OrderAdminActivity.class));
    }

    public void go_to_category_admin(View view) {
        startActivity(new Intent(this , CategoryAdminActivity.class));
    }

    /**
     * Starts MainActivity on top without clearing the stack, so the dashboard stays beneath it.
     */
    public void go_to_app(View view) {
        startActivity(new Intent(this , MainActivity.class));
    }

    public void go_to_add_notification(View view) {
        startActivity(new Intent(this , AddNotificationActivity.class));
    }

    public void go_to_products_added(View view) {
        startActivity(new Intent(this , ProductAddedActivity.class));
    }

    public void go_to_statics(View view) {
        startActivity(new Intent(this , StaticsActivity.class));
    }
}
