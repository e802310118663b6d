package com.ixnonor.crafts.diet_list;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The diet explorer, outside this code: it opens with appName, dietName and youOrAll.
 */
public class DietExploreActivity extends AppCompatActivity {
}
