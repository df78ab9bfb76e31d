package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.R;

/**
 * Writes a message to the given address: the subject and text go to the user's mail app through
 * an ACTION_SENDTO "mailto:" intent.
 */
public class dialgo_email extends Dialog {
    public Activity c;
    public Dialog d;
    String email;
    TextView email_tv;
    EditText subject, message;
    LinearLayout send_linear;

    public dialgo_email(Activity activity, String email) {
        super(activity);
        this.c = activity;
        this.email = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_email);
        email_tv = (TextView) findViewById(R.id.email);
        subject = (EditText) findViewById(R.id.subject);
        message = (EditText) findViewById(R.id.message);
        send_linear = (LinearLayout) findViewById(R.id.send_linear);

        email_tv.setText(email);

        send_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                // The chooser lets the user pick the mail app, and says so when there is none.
                c.startActivity(Intent.createChooser(intent, "إرسال بريد إلكتروني"));
                dismiss();
            }
        });
    }
}
