package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.drawing_overlay.SparklesFragment;
import com.ixnonor.crafts.tracking_fragment.TrackingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnTheHomeTabAndTheBottomBarSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.nav_view_keto);
        assertTrue(Support.shownFragment(activity) instanceof TrackingFragment);
        assertEquals(R.id.trackingFragment, bar.getSelectedItemId());

        bar.setSelectedItemId(R.id.sparklesFragment);
        Support.idle();
        assertTrue(Support.shownFragment(activity) instanceof SparklesFragment);
        assertEquals(R.id.sparklesFragment, activity.navController.getCurrentDestination().getId());
    }
}
