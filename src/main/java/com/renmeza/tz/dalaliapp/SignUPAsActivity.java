/*
 * Presents the sign-up choices; tapping the dalali option opens ValidatePhonenumberActivity, and
 * this screen stays on the back stack because it is not finished.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class SignUPAsActivity extends AppCompatActivity {

    //views
    private TextView textViewClientOption,textViewDalaliOption;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_upas);

        //get views instance
        textViewClientOption=(TextView) findViewById(R.id.text_view_client_option);
        textViewDalaliOption=(TextView) findViewById(R.id.text_view_dalali_option);

        /**
         * SET CLICK LISTENER ON Dalali option
         */
        textViewDalaliOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the phone validation screen receives no data
                // from this choice.
                Intent i= new Intent(SignUPAsActivity.this,ValidatePhonenumberActivity.class);
                startActivity(i);
            }
        });

    }
}
