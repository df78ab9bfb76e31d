/*
 * Presents a title-less menu with three choices: close the dialog, open OwnSponsorActivity or open
 * OwnStoreActivity. Every choice ends by dismissing the dialog, and both screen launches go
 * through the hosting activity c.
 */
package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obrefen.app.OwnSponsorActivity;
import com.obrefen.app.OwnStoreActivity;
import com.obrefen.app.R;

public class SelectSponsorDialog extends Dialog {
    public Activity c;
    public Dialog d;
    LinearLayout dismiss_linear,own_sponsor,linear_own_store;
    /**
     * Keeps the activity because the click handlers start new screens from it rather than from the
     * dialog itself.
     */
    public SelectSponsorDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since requesting a window feature after content is set
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_sponsor);
        dismiss_linear = (LinearLayout)findViewById(R.id.dismiss_linear);
        own_sponsor = (LinearLayout)findViewById(R.id.own_sponsor);
        linear_own_store = (LinearLayout)findViewById(R.id.linear_own_store);

        dismiss_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        own_sponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent own_sponsor_intent = new Intent(c , OwnSponsorActivity.class);
                // With CLEAR_TOP, if OwnSponsorActivity is already in the task, the activities
                // above it are removed instead of another copy being stacked on top.
                own_sponsor_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                c.startActivity(own_sponsor_intent);
                dismiss();
            }
        });
        linear_own_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent own_store_intent = new Intent(c , OwnStoreActivity.class);
                own_store_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Follows the same pattern as the sponsor row, so a store screen already in the
                // task is reused rather than duplicated.
                c.startActivity(own_store_intent);
                dismiss();
            }
        });
    }
}
