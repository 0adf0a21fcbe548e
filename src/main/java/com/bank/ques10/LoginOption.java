/*
 * Routes the launcher. With a current Firebase user, it starts MainActivity and finishes at once;
 * otherwise it shows a login button that opens LoginWebViewActivity on the portal login page.
 */
package com.bank.ques10;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: a signed-in user goes straight to MainActivity, anyone else gets a login button
 * that opens the portal's login page.
 */
public class LoginOption extends AppCompatActivity {

    /**
     * Passed as the "KEY" extra, with "Login" as the title; LaunchTest asserts this exact value.
     */
    static final String LOGIN_URL = "https://www.studyportal.example/accounts/login/?next=/accounts/login/firebase&client=app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(LoginOption.this, MainActivity.class));
            finish();
            // Returning before setContentView leaves the finishing screen with no layout and no
            // listener.
            return;
        }
        setContentView(R.layout.activity_login_option);
        findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginOption.this, LoginWebViewActivity.class);
                i.putExtra("KEY", LOGIN_URL);
                i.putExtra("TITLE", "Login");
                startActivity(i);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
    }
}
