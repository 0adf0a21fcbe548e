/*
 * Home screen with two buttons, one opening SubjectList and one opening MyAccount. Both go through
 * open, so every launch from here uses the same transition.
 */
package com.bank.ques10;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Home screen after sign-in: opens the subject list and the account screen.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        findViewById(R.id.bSubjects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SubjectList.class);
            }
        });
        findViewById(R.id.bMyAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyAccount.class);
            }
        });
    }

    /**
     * Starts the given activity class, then overrides its transition with open_next/close_main.
     * The override has to come after startActivity for it to apply to that launch.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(MainActivity.this, screen));
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }
}
