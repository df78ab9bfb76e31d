/*
 * Shows a title-less dialog offering three sponsorship durations, each displayed next to the same
 * today value passed in by the caller. onCreate fills the labels from the constructor's strings,
 * creates a hidden progress dialog and starts PayPalService with a sandbox configuration before
 * wiring the rows. Tapping a row hands the activity, today and that row's duration to
 * OwnSponsorActivity.send_sponsor, then closes the dialog.
 */
package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.OwnSponsorActivity;
import com.obrefen.app.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

public class PackageDialog extends Dialog {
    public Activity c;
    public Dialog d;

    TextView today_one,week_tv,tow_week_tv,three_week_tv,today_tow,today_three;
    LinearLayout week_linear,linear_tow_week,linear_three_week;
    public static ProgressDialog dialog;
    /**
     * Set once by the constructor; today appears in three labels and is sent with every choice,
     * while each of the other three belongs to exactly one row.
     */
    String today,week,tow_week,three_week;

    PayPalConfiguration mPayPalConfiguration ;
    String mPayPalClientId = "YOUR_PAYPAL_CLIENT_ID";
    Intent m_serves; // m_paypal service
    int m_PayPalRequestCode = 102;
    /**
     * Only stores the arguments; the views do not exist until onCreate runs, so nothing here may
     * touch the layout.
     */
    public PackageDialog(Activity activity,String today,String week,String tow_week,String three_week) {
        super(activity);
        this.c = activity;
        this.today = today;
        this.week = week;
        this.tow_week = tow_week;
        this.three_week = three_week;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_package);
        // Shown and hidden at once, so after onCreate an invisible progress dialog sits in the
        // public static field, reachable without a reference to this dialog.
        dialog = ProgressDialog.show(c, "","جاري الإرسال ، إنتظر لحظة . . .", true);
        dialog.hide();
                today_one = (TextView)findViewById(R.id.today_one);
        today_tow = (TextView)findViewById(R.id.today_tow);
        today_three = (TextView)findViewById(R.id.today_three);
        week_tv = (TextView)findViewById(R.id.week_tv);
        tow_week_tv = (TextView)findViewById(R.id.tow_week_tv);
        three_week_tv = (TextView)findViewById(R.id.three_week_tv);
        week_linear = (LinearLayout)findViewById(R.id.week_linear);
        linear_tow_week = (LinearLayout)findViewById(R.id.linear_tow_week);
        linear_three_week = (LinearLayout)findViewById(R.id.linear_three_week);


        today_one.setText(today);
        today_tow.setText(today);
        week_tv.setText(week);
        tow_week_tv.setText(tow_week);
        today_three.setText(today);
        three_week_tv.setText(three_week);


        mPayPalConfiguration = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                .clientId(mPayPalClientId);
        // The configuration reaches the service as an intent extra, and the service is started
        // through the activity's context rather than the dialog's.
        m_serves = new Intent(c ,PayPalService.class);
        m_serves.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION , mPayPalConfiguration);
        c.startService(m_serves);

        week_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row differs only in the duration it passes; dismiss follows so the dialog
                // closes once the choice has been handed off.
                OwnSponsorActivity.send_sponsor(c,today,week);
                dismiss();
            }
        });

        linear_tow_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OwnSponsorActivity.send_sponsor(c,today,tow_week);
                dismiss();
            }
        });

        linear_three_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OwnSponsorActivity.send_sponsor(c,today,three_week);
                dismiss();
            }
        });
    }
}
