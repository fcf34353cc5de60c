package com.calletro.activities.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's single screens.
 */
public abstract class APBaseActivity extends AppCompatActivity {
}
