package com.bradalia.luna.framework;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activities' base.
 */
public class BaseActivity extends AppCompatActivity {
}
