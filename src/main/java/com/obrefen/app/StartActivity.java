package com.obrefen.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

/**
 * Entry screen. It shows the logo for 3 seconds only on the very first launch, then sends admins
 * to the dashboard and everyone else to MainActivity.
 */
public class StartActivity extends AppCompatActivity {
    // this the SharedPreferences simple
    SharedPreferences prefs;
    // The splash timer of a first launch; onDestroy cancels it, so leaving the splash with Back
    // opens no next screen.
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init SharedPreferences this the important
        prefs= getSharedPreferences("user_data", Context.MODE_PRIVATE);
        if(prefs.getString("start",null)==null){

            // The flag is committed synchronously before the timer starts, so leaving during the
            // splash still counts as the first launch.
            SharedPreferences.Editor edt=prefs.edit();
            edt.putString("start","yes");
            edt.commit();
            // this the activity start we make this configraion for Show the Logo Page Avaliable 3000 ms if he is FIrst Time Open Application :)
            setContentView(R.layout.activity_start);

            // CountDownTimer for 3000 ms = 3 seconds for Default CountDownTimer
            timer = new CountDownTimer(3000,1000) {

                // The 1000 ms ticks do nothing; only onFinish, after 3000 ms, matters.
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {


                    // Only the exact string "1" under "admin" means admin. A missing key defaults
                    // to "" and leads to MainActivity.
                    if (prefs.getString("admin", "").equals("1")) {
                        Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }.start();

        }else {

            // no CountDownTimer because the he is open before.
            if (prefs.getString("admin", "").equals("1")) {

                // Later launches set no layout, so nothing is drawn before the redirect. finish()
                // keeps Back from returning here.
                startActivity(new Intent(getBaseContext(),DashboardActivity.class));
                finish();
            }else {

                startActivity(new Intent(getBaseContext(),MainActivity.class));
                finish();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }
}
