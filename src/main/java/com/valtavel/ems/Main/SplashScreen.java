/*
 * Shows the splash layout for 300 ms and then opens LoginScreen. If the "ScannedQR" preference in
 * UserInformation's storage location holds anything other than "-1", it first shows an "Already
 * Registered" toast.
 */
package com.valtavel.ems.Main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavel.ems.Login.LoginScreen;
import com.valtavel.ems.R;
import com.valtavel.hextools.Storage.HexSharedPreferences;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // in onCreate, so the delayed runnable runs on the UI thread.
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(HexSharedPreferences.getString(SplashScreen.this,"ScannedQR","-1",UserInformation.locationString).equalsIgnoreCase("-1"))
                {
                    Intent in= new Intent(SplashScreen.this, LoginScreen.class);
                    startActivity(in);
                }
                else
                {
                    Toast.makeText(SplashScreen.this,"Already Registered",Toast.LENGTH_SHORT).show();
                    Intent in= new Intent(SplashScreen.this, LoginScreen.class);
                    startActivity(in);

                }
            }
        },300);
    }
}
