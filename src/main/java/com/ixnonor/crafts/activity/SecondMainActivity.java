package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Another screen of the app (player, search), outside this code: it opens with the extras its caller passes.
 */
public class SecondMainActivity extends AppCompatActivity {
}
