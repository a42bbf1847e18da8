/*
 * Inflates the about layout and does nothing else; the screen keeps no state and takes no input.
 */
package com.dormetro.myloancalc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The About screen that the main menu opens: the app's name and what it does.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);
    }
}
