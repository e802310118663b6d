package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.R;

import data.DataHelper;

/**
 * The launcher: a navigation host whose home tab is the tracking dashboard, with the bottom bar
 * wired to the NavController (navigation-ui is not used).
 */
public class MainActivity extends AppCompatActivity {
    public NavController navController;
    public DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new DataHelper(this, null, null);
        setContentView(R.layout.activity_main);

        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHost.getNavController();
        BottomNavigationView navView = findViewById(R.id.nav_view_keto);

        // Selecting an item opens its destination once; the bar follows every destination change,
        // including those the dashboard cards make.
        navView.setOnItemSelectedListener(item -> {
            navController.navigate(item.getItemId(), null, new NavOptions.Builder().setLaunchSingleTop(true).build());
            return true;
        });
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            MenuItem item = navView.getMenu().findItem(destination.getId());
            if (item != null) {
                item.setChecked(true);
            }
        });
    }
}
