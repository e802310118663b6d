package com.ixnonor.crafts.animegenerator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The anime generator, outside this code.
 */
public class AnimeGeneratorActivity extends AppCompatActivity {
}
