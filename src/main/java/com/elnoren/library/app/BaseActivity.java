package com.elnoren.library.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the library's activities (AppCompat). AppManager tracks every activity through the
 * Application's lifecycle callbacks, so nothing is registered here.
 */
public class BaseActivity extends AppCompatActivity {
}
