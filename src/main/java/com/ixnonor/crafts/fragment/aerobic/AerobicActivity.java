package com.ixnonor.crafts.fragment.aerobic;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The aerobics screen, outside this code.
 */
public class AerobicActivity extends AppCompatActivity {
}
