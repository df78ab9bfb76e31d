/*
 * Fills a read-only request screen from intent extras. The title is picked from "type", each other
 * text field is copied from the extra of the same name, and the back control only finishes the
 * screen.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * One return or change request, shown from the extras FeedbackAdapter passes.
 */
public class FeedbackDetailsActivity extends AppCompatActivity {
    Bundle extras;
    TextView title, full_name, products_name, order_id, phone, email, note, created_at;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_details);
        // The screen must be started with extras. A null bundle would throw on the first getString
        // below.
        extras = getIntent().getExtras();
        title = (TextView) findViewById(R.id.title);
        full_name = (TextView) findViewById(R.id.full_name);
        products_name = (TextView) findViewById(R.id.products_name);
        order_id = (TextView) findViewById(R.id.order_id);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        note = (TextView) findViewById(R.id.note);
        created_at = (TextView) findViewById(R.id.created_at);

        // FeedbackActivity loads return requests for type "return" and change requests otherwise.
        if ("return".equals(extras.getString("type"))) {
            title.setText("طلب إرجاع");
        } else {
            title.setText("طلب تبديل");
        }
        full_name.setText(extras.getString("full_name"));
        products_name.setText(extras.getString("products_name"));
        order_id.setText(extras.getString("order_id"));
        phone.setText(extras.getString("phone"));
        email.setText(extras.getString("email"));
        note.setText(extras.getString("note"));
        created_at.setText(extras.getString("created_at"));
    }

    /**
     * Public, with a single View parameter, which is the signature a layout's onClick attribute
     * needs.
     */
    public void click_back(View view) {
        finish();
    }
}
