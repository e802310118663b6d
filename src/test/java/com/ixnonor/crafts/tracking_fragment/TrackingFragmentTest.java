/*
 * Checks the home tracking screen that MainActivity shows: the premium banner, cards that start
 * other activities or move the nav controller, and rows filled from shared preferences, the app
 * database or a local article server. Each test seeds preferences, and sometimes database rows
 * through a first launch, then calls launch(). launch() builds a fresh MainActivity and stores it
 * in activity, so view, text, titles and clickAndGetStarted always read from the newest one. Date
 * keys such as dietClear, waterClear and the seed keys are set to TODAY to keep the day's state,
 * or to 01-Jan-2000 to force a daily reset.
 */
package com.ixnonor.crafts.tracking_fragment;

import static com.ixnonor.crafts.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.Support;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingFragmentTest {
    /**
     * The dd-MMM-yyyy form matches the date keys the fragment compares, such as dietClear and
     * articleSeed.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());

    /**
     * Replaced on every launch(). Helpers read views only from the latest activity.
     */
    private MainActivity activity;

    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null if none was started. Reading it removes it
     * from the queue.
     */
    private Intent clickAndGetStarted(int id) {
        view(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The titles a row's adapter binds, in order. */
    private List<String> titles(int recyclerId) {
        // Binds every adapter position in turn and reads its cardTitle, so the order matches
        // adapter positions.
        RecyclerView list = view(recyclerId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Support.bound(list, i).itemView.findViewById(R.id.cardTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Builds an array of count objects, each holding one key. For example, items("title", 2, "Meal
     * 3.") gives [{"title":"Meal 3.0"},{"title":"Meal 3.1"}].
     */
    private static String items(String key, int count, String prefix) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put(key, prefix + i));
        }
        return array.toString();
    }

    @Test
    public void premiumBannerShowsUntilAnyPurchaseAndOpensOnboarding() {
        launch();
        assertEquals(View.VISIBLE, view(R.id.homePremiumLayout).getVisibility());
        // The banner and the premium card both open onboarding with the extra fromCardView.
        for (int id : new int[] {R.id.homePremiumLayout, R.id.premiumGoCard}) {
            Intent intent = clickAndGetStarted(id);
            assertEquals(OnBoardingMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("fromCardView", intent.getStringExtra("fromCardView"));
        }
        for (String flag : new String[] {"purchased", "monthlySubscribed", "sixMonthSubscribed"}) {
            // Preferences are cleared before each flag is set, so each purchase flag hides the
            // banner on its own.
            prefs().edit().clear().putBoolean(flag, true).commit();
            launch();
            assertEquals(flag, View.GONE, view(R.id.homePremiumLayout).getVisibility());
        }
    }

    @Test
    public void aerobicsCardHiddenAndSearchCardOpensSearch() {
        launch();
        assertEquals(View.GONE, view(R.id.aerobicsCard).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.searchCard).getVisibility());
        Intent intent = clickAndGetStarted(R.id.searchCard);
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("searchFragment", false));

        // Setting languageset to de hides the search card on the next launch.
        prefs().edit().putString("languageset", "de").commit();
        launch();
        assertEquals(View.GONE, view(R.id.searchCard).getVisibility());
    }

    @Test
    public void dietCardsOpenTheDietScreensAndTabs() {
        // When courseVisibility contains the package name and no diet plan is chosen, the default
        // diet card shows instead of the diet layout.
        prefs().edit().putString("courseVisibility", "x," + Support.context().getPackageName()).commit();
        launch();
        assertEquals(View.VISIBLE, view(R.id.dietDefaultCard).getVisibility());
        assertEquals(View.GONE, view(R.id.dietLayout).getVisibility());
        BottomNavigationView bar = view(R.id.nav_view_keto);
        int[][] cardToDestination = {{R.id.dietDefaultCard, R.id.dietListFragment}, {R.id.recipeCard, R.id.newHome}, {R.id.recipeLayout, R.id.newHome}};
        for (int[] pair : cardToDestination) {
            // The bar is reset to the tracking tab before each click, so every card is tapped from
            // the home screen. Both the nav destination and the selected bar item must then match.
            bar.setSelectedItemId(R.id.trackingFragment);
            Support.idle();
            view(pair[0]).performClick();
            Support.idle();
            assertEquals(pair[1], activity.navController.getCurrentDestination().getId());
            assertEquals(pair[1], bar.getSelectedItemId());
        }

        // Once a current plan and diet name are stored, the diet layout replaces the default card.
        // The layout and its arrow both pass these values to DietExploreActivity.
        prefs().edit().putString("currentDietPlan", "keto.plan").putString("dietNameSelected", "Keto").commit();
        launch();
        assertEquals(View.VISIBLE, view(R.id.dietLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.dietDefaultCard).getVisibility());
        for (int id : new int[] {R.id.dietLayout, R.id.dietDayArrow}) {
            Intent intent = clickAndGetStarted(id);
            assertEquals(DietExploreActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("keto.plan", intent.getStringExtra("appName"));
            assertEquals("Keto", intent.getStringExtra("dietName"));
            assertEquals("you", intent.getStringExtra("youOrAll"));
        }
        view(R.id.settingsCard).performClick();
        Support.idle();
        assertEquals(R.id.settingsFragment2, activity.navController.getCurrentDestination().getId());
        // Popping the settings screen brings the tracking fragment back, so the stories card can
        // be found.
        activity.navController.popBackStack();
        Support.idle();
        view(R.id.storiesCard).performClick();
        Support.idle();
        assertEquals(R.id.favorite2, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void favouritesFromTheDatabaseFillTheRow() {
        // The first launch gives access to the app database, where the rows are inserted. The
        // second launch reads them back, in insertion order.
        MainActivity first = launch();
        for (String title : new String[] {"Soup", "Salad"}) {
            ContentValues row = new ContentValues();
            row.put("title", title);
            first.dataHelper.database.getWritableDatabase().insert("favorites", null, row);
        }
        launch();
        assertEquals(View.VISIBLE, view(R.id.recentFav).getVisibility());
        assertEquals("2 Favorites", text(R.id.favCountText));
        assertEquals(List.of("Soup", "Salad"), titles(R.id.recentFavRv));
    }

    /**
     * Stores three days of two meals each as dietPlanData. lastDay is the stored day index and
     * lastDate is the day it was last advanced.
     */
    private void seedDietPlan(int lastDay, String lastDate) throws Exception {
        JSONArray days = new JSONArray();
        for (int d = 0; d < 3; d++) {
            days.put(new JSONObject().put("title", "Day " + (d + 1))
                    .put("exercises", new JSONArray(items("title", 2, "Meal " + (d + 1) + "."))));
        }
        prefs().edit().putString("dietPlanData", days.toString()).putInt("dietNumberOfDays", lastDay)
                .putString("dietClear", lastDate).putString("courseVisibility", Support.context().getPackageName())
                .putString("currentDietPlan", "keto.plan").commit();
    }

    private boolean firstMealLocked() {
        return Support.bound(view(R.id.dietPlanRv), 0).itemView.findViewById(R.id.cardLock).getVisibility() == View.VISIBLE;
    }

    @Test
    public void todaysDietPlanAdvancesOnceADayAndLocksFromTheThirdDay() throws Exception {
        // The stored date is old, so the index advances once from 1 to 2 and is saved. The screen
        // shows index + 1 as Day 3, and without a purchase its meals are locked.
        seedDietPlan(1, "01-Jan-2000");
        launch();
        assertEquals(2, prefs().getInt("dietNumberOfDays", -1));
        assertEquals("Day 3", text(R.id.dietPlanDay));
        assertEquals(List.of("Meal 3.0", "Meal 3.1"), titles(R.id.dietPlanRv));
        assertTrue(firstMealLocked());
    }

    @Test
    public void dietPlanDayRules() throws Exception {
        // Today's date means no advance, so index 1 shows as Day 2, and that day is not locked.
        seedDietPlan(1, TODAY);                   // same day: no advance, day index 1 is free
        launch();
        assertEquals("Day 2", text(R.id.dietPlanDay));
        assertTrue(!firstMealLocked());

        // Advancing from index 2, the last of three days, wraps around to index 0.
        seedDietPlan(2, "01-Jan-2000");           // past the last day: wraps to the first
        launch();
        assertEquals(0, prefs().getInt("dietNumberOfDays", -1));
        assertEquals("Day 1", text(R.id.dietPlanDay));

        seedDietPlan(1, "01-Jan-2000");           // day index 2 with a purchase: no lock
        prefs().edit().putBoolean("sixMonthSubscribed", true).commit();
        launch();
        assertEquals("Day 3", text(R.id.dietPlanDay));
        assertTrue(!firstMealLocked());
    }

    @Test
    public void courseCardOpensThePlayerAtTheCurrentVideo() throws Exception {
        // The chapter list holds v0, v1 and v2, so the current video v2 is passed with videoPos 2,
        // its place in that list.
        prefs().edit().putString("currentPlanName", "Watercolour").putString("currentVideoId", "v2")
                .putString("currentVideoTitle", "Skies").putString("chapterListArray", items("video", 3, "v")).commit();
        launch();
        assertEquals(View.VISIBLE, view(R.id.exercise_layout).getVisibility());
        assertEquals("Watercolour", text(R.id.exerciseNameText));
        assertEquals("Skies", text(R.id.dayWalkTotalTime));
        Intent intent = clickAndGetStarted(R.id.todaysWalking);
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("playerLearningfragment", false));
        assertEquals("v2", intent.getStringExtra("code"));
        assertEquals("Skies", intent.getStringExtra("title"));
        assertEquals(2, intent.getIntExtra("videoPos", -1));
    }

    private int glasses() {
        return prefs().getInt("currentGlassDrink", -1);
    }

    @Test
    public void tappingGlassesCountsTheWater() {
        launch();
        // Tapping glass three sets the count to 3; tapping glass two after that brings it down to
        // 1.
        view(R.id.glass_three).performClick();
        assertEquals(3, glasses());
        assertEquals("3 Glasses", text(R.id.currentWaterText));
        view(R.id.glass_two).performClick();
        assertEquals(1, glasses());
        assertEquals("1 Glasses", text(R.id.currentWaterText));
    }

    @Test
    public void glassRules() {
        // waterClear holds an old date, so the launch resets the stored count of five glasses to
        // 0.
        prefs().edit().putString("waterClear", "01-Jan-2000").putInt("currentGlassDrink", 5).putInt("currentDrinkAmount", 5).commit();
        launch();
        assertEquals("a new day starts empty", 0, glasses());
        assertEquals("0 Glasses", text(R.id.currentWaterText));

        // Tapping glass one at 1 goes back to 0. Tapping glass nine at 9 adds one more, giving 10.
        view(R.id.glass_one).performClick();
        assertEquals(1, glasses());
        view(R.id.glass_one).performClick();
        assertEquals(0, glasses());

        view(R.id.glass_nine).performClick();
        assertEquals(9, glasses());
        view(R.id.glass_nine).performClick();
        assertEquals(10, glasses());
        // The count is read from preferences on each tap. At 30, a tap leaves it at 30 and shows
        // the water warning.
        prefs().edit().putInt("currentGlassDrink", 30).commit();
        view(R.id.glass_nine).performClick();
        assertEquals(30, glasses());
        assertEquals(activity.getString(R.string.water_warning), ShadowToast.getTextOfLatestToast());

        // Gives every media source a 300 ms duration so drinkGoalPlayer can be prepared. Reaching
        // 16 glasses must start it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        prefs().edit().putInt("currentGlassDrink", 0).commit();
        view(R.id.glass_sixteen).performClick();
        assertEquals(16, glasses());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(((TrackingFragment) Support.shownFragment(activity)).drinkGoalPlayer).getState());
    }

    @Test
    public void weightIsCopiedOnceThenSteppedByATenth() {
        prefs().edit().putString("prefsPlan", "{\"weight\":\"72.3 Kg\",\"tweight\":\"65 Kg\"}").commit();
        launch();
        // The plan's weight text is shown as is. Each button steps by 0.1, so 72.3 goes to 72.2,
        // then 72.4 after two increases.
        assertEquals("72.3 Kg", text(R.id.currentWeightText));
        assertEquals("Goal: 65 Kg", text(R.id.goalWeightText));
        view(R.id.decreaseWeight).performClick();
        assertEquals("72.2 Kg", text(R.id.currentWeightText));
        view(R.id.increaseWeight).performClick();
        view(R.id.increaseWeight).performClick();
        assertEquals("72.4 Kg", text(R.id.currentWeightText));

        // The second plan has a different weight, yet the weight stored by the first launch is
        // still shown.
        prefs().edit().putString("prefsPlan", "{\"weight\":\"150 lb\",\"tweight\":\"140 lb\"}").commit();
        launch();
        assertEquals("the stored weight wins over the plan", "72.4 Kg", text(R.id.currentWeightText));
    }

    @Test
    public void todaysDateAndWaterFont() {
        launch();
        Date now = new Date();
        // The expected text is the full weekday name, a comma, and the medium date, both in the
        // default locale.
        String expected = new SimpleDateFormat("EEEE", Locale.getDefault()).format(now) + ", "
                + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(now);
        assertEquals(expected, text(R.id.todaysDate));
        Typeface font = ((TextView) view(R.id.waterLevelText)).getTypeface();
        // The water level text must use a typeface set by the fragment, not the default one.
        assertNotEquals(Typeface.DEFAULT, font);
    }

    @Test
    public void recentPlansShowAWindowOfThree() throws Exception {
        // Six plans, Plan 0 to Plan 5, with the start index seeded for today. These cases expect a
        // start whose three-plan window would run past the end to move back two places (5 to 3, 4
        // to 2), while a start of 1 stays.
        String plans = "{\"home\":{\"plans\":" + items("name", 6, "Plan ") + "}}";
        int[][] startToFirst = {{5, 3}, {4, 2}, {1, 1}};
        for (int[] pair : startToFirst) {
            prefs().edit().putString("dietListJson", plans).putString("categoryPlanSeed", TODAY).putInt("randomPlanNo", pair[0]).commit();
            launch();
            assertEquals(View.VISIBLE, view(R.id.recentPlansLayout).getVisibility());
            int first = pair[1];
            assertEquals(List.of("Plan " + first, "Plan " + (first + 1), "Plan " + (first + 2)), titles(R.id.recentPlanRv));
        }
    }

    @Test
    public void homeCategoriesShowAWindowOfThree() throws Exception {
        MainActivity first = launch();
        JSONArray categories = new JSONArray(items("category", 10, "Cat "));
        // Category 6 gets a buypremium image, which the row must leave out.
        categories.getJSONObject(6).put("imgurl", "http://x/buypremium.png");
        ContentValues row = new ContentValues();
        row.put("json", categories.toString());
        first.dataHelper.database.getWritableDatabase().insert("home_categories", null, row);

        prefs().edit().putString("categoryHomeSeed", TODAY).putInt("randomCatefory", 2).commit();
        launch();
        assertEquals(List.of("Cat 2", "Cat 3", "Cat 4"), titles(R.id.recipeHomeRv));
        prefs().edit().putInt("randomCatefory", 8).commit();
        launch();
        // A start of 8 in a list of ten is moved back to begin at Cat 5. Skipping the premium Cat
        // 6 leaves only two titles.
        assertEquals("shifted back from the end, premium skipped", List.of("Cat 5", "Cat 7"), titles(R.id.recipeHomeRv));
    }

    @Test
    public void articlesShowTheMiddleThree() throws Exception {
        // articleSeed is today, so no fetch runs. With eight stored articles the row shows indices
        // 3 to 5.
        prefs().edit().putString("jsonval", items("Title", 8, "A")).putString("articleSeed", TODAY).commit();
        launch();
        assertEquals(View.VISIBLE, view(R.id.articleLayout).getVisibility());
        assertEquals(List.of("A3", "A4", "A5"), titles(R.id.articleRv));
    }

    @Test
    public void articlesAreFetchedOnceADayFromTheArticleServer() throws Exception {
        // With no articleSeed stored, launch fetches the articles. The wait ends once jsonval no
        // longer begins with the seeded A0 entry.
        StandInServer server = Support.startServer();
        try {
            prefs().edit().putString("jsonval", items("Title", 8, "A")).commit();
            launch();
            Support.waitFor(() -> !prefs().getString("jsonval", "").startsWith("[{\"Title\":\"A0\""));
            assertEquals(TODAY, prefs().getString("articleSeed", ""));
            assertEquals(List.of("Walk after dinner", "Sleep on time", "Plan your week"), titles(R.id.articleRv));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedArticleFetchLeavesTheList() throws Exception {
        String stored = items("Title", 8, "A");
        prefs().edit().putString("jsonval", stored).commit();
        launch();
        // No server is running. Sleeping and idling 25 times gives the background fetch about half
        // a second to fail. The seed is still set to today, and the stored list stays untouched.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            Support.idle();
        }
        assertEquals(TODAY, prefs().getString("articleSeed", ""));
        assertEquals(stored, prefs().getString("jsonval", ""));
        assertEquals(List.of("A3", "A4", "A5"), titles(R.id.articleRv));
    }

    @Test
    public void recentVideosFillTheirRow() throws Exception {
        // The videos are wrapped under a recentVideo key, and their titles come from Effect_name.
        prefs().edit().putString("recentVideo", "{\"recentVideo\":" + items("Effect_name", 2, "Video ") + "}").commit();
        launch();
        assertEquals(View.VISIBLE, view(R.id.recentVideoLayout).getVisibility());
        assertEquals(List.of("Video 0", "Video 1"), titles(R.id.recentVideoRv));
    }
}
