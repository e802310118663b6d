/*
 * Builds a home dashboard from values cached in the app's SharedPreferences and local database.
 * onCreateView inflates the layout, shows or hides cards by language, package name and purchase
 * flags, wires navigation taps, and fills horizontal lists of favorites, today's diet-plan day,
 * home categories, diet plans, articles and recent videos. Several sections change once per
 * calendar day by comparing today's date string with a stored date key. A sixteen-glass water
 * tracker keeps its count in prefs, and each glass tap animates a range of glasses through
 * fillGlasses or emptyGlasses. Handlers and loaders use prefs, rootView, dataHelper and view
 * fields that onCreateView assigns first.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import articleadapters.ArticleAdapter;
import articles.ArticleItem;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import data.DataHelper;
import favorites.FavoriteAdapter;
import cz.msebera.android.httpclient.Header;
import homecategories.HomeCategoryAdapter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.ixnonor.crafts.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import planlist.DietPlanAdapter;
import plans.DietPlanItem;
import recentvideos.RecentVideoAdapter;
import tracking.ExercisePlanAdapter;
import tracking.ExercisePlanItem;
import tracking.HomeCategoryItem;
import tracking.RecentVideoItem;

/**
 * All state lives in prefs and in view fields assigned during onCreateView. The public load
 * methods rebuild their lists from stored JSON, so calling one again, as the article download
 * does, re-renders that section from the latest cached string.
 */
public class TrackingFragment extends Fragment {

    /**
     * Filled from the stored plan's target weight, or from the targetWeight pref once that has
     * been copied, with the localized goal label in front.
     */
    TextView goalWeightText, dayWalkTotalTimeText;
    ImageView walkImageView;
    ImageView decreaseWeightButton, increaseWeightButton;
    TextView mainSetTextViewHead;
    /**
     * Section containers whose visibility onCreateView and the load methods switch between VISIBLE
     * and GONE, depending on cached data, language and package name.
     */
    RelativeLayout homePremiumLayout, articleLayout, featureHeadLayout, recentVideoLayout, exerciseLayout, recentPlansLayout, recipeLayout, dietLayout;
    ImageView dietDayArrow;
    /**
     * The store is named after the package and opened in private mode. Later calls that open
     * getSharedPreferences with getActivity().getPackageName() name the same file, so they read
     * and write these same keys.
     */
    SharedPreferences prefs;
    /**
     * Taken from the host MainActivity when it already has one, otherwise built here. Used for the
     * favorites and home-category database reads, the article URL parameters and the HTTP client.
     */
    DataHelper dataHelper;
    TextView exercisesText;
    /**
     * Starts null and is made visible when the articles, recent videos or home categories have
     * data to show.
     */
    View settingsTopView = null;
    private View rootView;
    /**
     * Assigned inside the load methods and the favorites block, and only when their data is
     * present, so they stay null for sections with no data.
     */
    RecyclerView recentFavRecycler, articleRecycler, dietPlanRecycler, recentPlanRecycler, recipeRecycler, recentVideoRecycler;
    TextView favCountText;
    TextView dietPlanDayText, todayDietNameText;
    TextView exerciseNameText, currentWeightText, todayDateText;
    /**
     * waterLevelText gets the Roboto typeface near the end of onCreateView. currentWaterText shows
     * the day's glass count as "N glass".
     */
    TextView waterLevelText = null, currentWaterText = null;
    /**
     * Glasses are numbered one to sixteen and assigned in onCreateView just before the water
     * block. fillGlasses and emptyGlasses dereference them, so calling either earlier would throw
     * a NullPointerException.
     */
    ImageView glassOne, glassTwo, glassThree, glassFour, glassFive, glassSix, glassSeven, glassEight, glassNine, glassTen, glassEleven, glassTwelve, glassThirteen, glassFourteen, glassFifteen, glassSixteen;
    /**
     * Holds the most recent goal-sound player created by the sixteenth glass.
     */
    MediaPlayer drinkGoalPlayer = null;

    /**
     * Only defers to the superclass, so nothing is refreshed on return. Counts, weights and lists
     * keep the values set when the view was created.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Animates glasses back to empty, walking from currentAmount down to drankAmount inclusive.
     * For example, emptyGlasses(5, 3) animates glasses 5, 4 and 3. If currentAmount is below
     * drankAmount, the loop body never runs. Indices above 16 or below 1 match no branch and
     * change nothing, so emptyGlasses(20, 10) animates only glasses 16 down to 10.
     */
    public void emptyGlasses(int currentAmount, final int drankAmount) {

        // The loop counts down so the highest glass starts its animation first and the clicked
        // glass last.
        for (int j = currentAmount; j >= drankAmount; j--) {

            if (j == 1) {
                // The cast requires the resource to be an animation list, because getDrawable
                // returns the newly set drawable. start is needed because an AnimationDrawable
                // does not run by itself when it is set.
                glassOne.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassOne.getDrawable()).start();

            } else if (j == 2) {
                glassTwo.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTwo.getDrawable()).start();

            } else if (j == 3) {
                glassThree.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassThree.getDrawable()).start();

            } else if (j == 4) {
                glassFour.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFour.getDrawable()).start();

            } else if (j == 5) {
                glassFive.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFive.getDrawable()).start();

            } else if (j == 6) {
                glassSix.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSix.getDrawable()).start();

            } else if (j == 7) {
                glassSeven.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSeven.getDrawable()).start();

            } else if (j == 8) {
                glassEight.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassEight.getDrawable()).start();

            } else if (j == 9) {
                glassNine.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassNine.getDrawable()).start();

            } else if (j == 10) {
                glassTen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTen.getDrawable()).start();

            } else if (j == 11) {
                glassEleven.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassEleven.getDrawable()).start();

            } else if (j == 12) {
                glassTwelve.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassTwelve.getDrawable()).start();

            } else if (j == 13) {
                glassThirteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassThirteen.getDrawable()).start();

            } else if (j == 14) {
                glassFourteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFourteen.getDrawable()).start();

            } else if (j == 15) {
                glassFifteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassFifteen.getDrawable()).start();

            } else if (j == 16) {
                glassSixteen.setImageResource(R.drawable.water_empty_animation);
                ((AnimationDrawable) glassSixteen.getDrawable()).start();

            }

        }


    }

    /**
     * The mirror of emptyGlasses. It walks from currentAmount up to drankAmount inclusive and
     * starts the filling animation on each glass. For example, fillGlasses(3, 5) animates glasses
     * 3, 4 and 5, while fillGlasses(6, 5) does nothing. Out-of-range indices are ignored the same
     * way.
     */
    public void fillGlasses(int currentAmount, final int drankAmount) {

        // The start value is usually the stored count plus one, so glasses that are already full
        // are not animated again.
        for (int j = currentAmount; j <= drankAmount; j++) {

            if (j == 1) {
                glassOne.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassOne.getDrawable()).start();

            } else if (j == 2) {
                glassTwo.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTwo.getDrawable()).start();

            } else if (j == 3) {
                glassThree.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassThree.getDrawable()).start();

            } else if (j == 4) {
                glassFour.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFour.getDrawable()).start();

            } else if (j == 5) {
                glassFive.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFive.getDrawable()).start();

            } else if (j == 6) {
                glassSix.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSix.getDrawable()).start();

            } else if (j == 7) {
                glassSeven.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSeven.getDrawable()).start();

            } else if (j == 8) {
                glassEight.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassEight.getDrawable()).start();

            } else if (j == 9) {
                glassNine.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassNine.getDrawable()).start();

            } else if (j == 10) {
                glassTen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTen.getDrawable()).start();

            } else if (j == 11) {
                glassEleven.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassEleven.getDrawable()).start();

            } else if (j == 12) {
                glassTwelve.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassTwelve.getDrawable()).start();

            } else if (j == 13) {
                glassThirteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassThirteen.getDrawable()).start();

            } else if (j == 14) {
                glassFourteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFourteen.getDrawable()).start();

            } else if (j == 15) {
                glassFifteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassFifteen.getDrawable()).start();

            } else if (j == 16) {
                glassSixteen.setImageResource(R.drawable.filling_animation);
                ((AnimationDrawable) glassSixteen.getDrawable()).start();

            }

        }


    }

    /**
     * Adds nothing beyond the superclass call. All view wiring happens in onCreateView before the
     * view is returned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does all setup in order: view lookups, data helper, visibility rules, click handlers, the
     * daily diet-day advance, the water tracker, the weight controls, the date text, the list
     * loaders and the daily article fetch. Most steps sit in their own try blocks, so a failure in
     * one section is printed and the next section still runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_tracking, container, false);

        // Every later read in this fragment goes through this store, so it must be opened before
        // anything else uses prefs.
        prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);

        Log.d("courseVisibility", prefs.getString("courseVisibility", ""));
        // These locals are declared before the try so that the listener code after it can still
        // refer to them if the lookups throw part way through.
        CardView aerobicsCard = null;
        RelativeLayout recentFav = null;
        CardView dietDefaultCard = null;
        CardView recipeCard = null;
        CardView premiumGoCard = null;
        CardView todaysWalking = null;

        CardView settingsCard = null;
        CardView searchCard = null;
        CardView storiesCard = null;


        // A failed cast here stops the remaining lookups, and every field after that point stays
        // null.
        try {

            todaysWalking = (CardView) rootView.findViewById(R.id.todaysWalking);
            walkImageView = (ImageView) rootView.findViewById(R.id.walkImageView);
            storiesCard = (CardView) rootView.findViewById(R.id.storiesCard);
            settingsCard = (CardView) rootView.findViewById(R.id.settingsCard);
            searchCard = (CardView) rootView.findViewById(R.id.searchCard);
            todayDateText = (TextView) rootView.findViewById(R.id.todaysDate);
            recipeLayout = (RelativeLayout) rootView.findViewById(R.id.recipeLayout);
            RelativeLayout finalWeightLayout = (RelativeLayout) rootView.findViewById(R.id.finalWeightLayout);
            homePremiumLayout = (RelativeLayout) rootView.findViewById(R.id.homePremiumLayout);
            articleLayout = (RelativeLayout) rootView.findViewById(R.id.articleLayout);
            featureHeadLayout = (RelativeLayout) rootView.findViewById(R.id.featureHeadLayout);
            recentVideoLayout = (RelativeLayout) rootView.findViewById(R.id.recentVideoLayout);
            exerciseLayout = (RelativeLayout) rootView.findViewById(R.id.exercise_layout);
            RelativeLayout noWeightLayout = (RelativeLayout) rootView.findViewById(R.id.noWeightLayout);
            recentPlansLayout = (RelativeLayout) rootView.findViewById(R.id.recentPlansLayout);
            favCountText = (TextView) rootView.findViewById(R.id.favCountText);
            dietDefaultCard = (CardView) rootView.findViewById(R.id.dietDefaultCard);
            recipeCard = (CardView) rootView.findViewById(R.id.recipeCard);
            premiumGoCard = (CardView) rootView.findViewById(R.id.premiumGoCard);
            aerobicsCard = (CardView) rootView.findViewById(R.id.aerobicsCard);
            currentWeightText = (TextView) rootView.findViewById(R.id.currentWeightText);
            dietPlanDayText = (TextView) rootView.findViewById(R.id.dietPlanDay);
            dietLayout = (RelativeLayout) rootView.findViewById(R.id.dietLayout);
            todayDietNameText = (TextView) rootView.findViewById(R.id.todayDietName);
            EditText weightEditText = (EditText) rootView.findViewById(R.id.weightEditText);
            EditText tWeightEditText = (EditText) rootView.findViewById(R.id.tWeightEditText);
            goalWeightText = (TextView) rootView.findViewById(R.id.goalWeightText);
            dayWalkTotalTimeText = (TextView) rootView.findViewById(R.id.dayWalkTotalTime);
            dietDayArrow = (ImageView) rootView.findViewById(R.id.dietDayArrow);
            recentFav = (RelativeLayout) rootView.findViewById(R.id.recentFav);
            mainSetTextViewHead = (TextView) rootView.findViewById(R.id.mainSetTextViewHead);
            exercisesText = (TextView) rootView.findViewById(R.id.exercisesText);
            settingsTopView = rootView.findViewById(R.id.settingsTopView);
            currentWaterText = (TextView) rootView.findViewById(R.id.currentWaterText);
            decreaseWeightButton = (ImageView) rootView.findViewById(R.id.decreaseWeight);
            increaseWeightButton = (ImageView) rootView.findViewById(R.id.increaseWeight);
            TextView kgOrLbsButton = (TextView) rootView.findViewById(R.id.kgOrLbsButton);
            TextView workoutAppTextView = (TextView) rootView.findViewById(R.id.workoutAppText);
            TextView dayCountWalkText = (TextView) rootView.findViewById(R.id.dayCountWalkText);
            exerciseNameText = (TextView) rootView.findViewById(R.id.exerciseNameText);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast throws ClassCastException when the host is not MainActivity. That case and a
        // null helper both fall back to a new DataHelper built with null extra arguments.
        try {
            if (((MainActivity) getActivity()).dataHelper != null) {
                dataHelper = ((MainActivity) getActivity()).dataHelper;
            } else {
                dataHelper = new DataHelper(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataHelper = new DataHelper(getActivity(), null, null);
        }

        // Any one of the three purchase flags hides the upgrade banner. It is shown only when all
        // three are false or unset.
        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                prefs.getBoolean("sixMonthSubscribed", false)) {
            homePremiumLayout.setVisibility(View.GONE);
        } else {
            homePremiumLayout.setVisibility(View.VISIBLE);
        }

        // For English only, a coin flip (nextInt(2) gives 0 or 1) picks one of two upgrade
        // headings. Other languages keep the heading from the layout.
        if (prefs.getString("languageset", "en").equals("en")) {
            if (new Random().nextInt(2) == 0) {
                mainSetTextViewHead.setText(getResources().getString(R.string.upgrade_to_premium));
            } else {
                mainSetTextViewHead.setText(getResources().getString(R.string.thirty_off_premium));
            }
        }

        // The card needs a specific package name and a language code found in the aerobicLangs
        // list. contains is a substring test on the whole comma-separated string, so "en" matches
        // wherever those letters appear in it.
        if ((getActivity().getPackageName().equals("learn.dance.move.step"))
                && (prefs.getString("aerobicLangs", "tr,it,fr,zh-CN,th,en,de,vi,ja,ar,nl,ru,ko,es,id,pl,pt,ro").contains(prefs.getString("languageset", "en")))) {
            aerobicsCard.setVisibility(View.VISIBLE);
        } else {
            aerobicsCard.setVisibility(View.GONE);
        }

        // The listener is attached even while the card is GONE, so it takes effect if the
        // visibility changes later.
        aerobicsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(getActivity(), AerobicActivity.class);
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Search is offered only when the language setting is "en". Any other code hides the card.
        if (prefs.getString("languageset", "en").equals("en")) {
            searchCard.setVisibility(View.VISIBLE);
        } else {
            searchCard.setVisibility(View.GONE);
        }

        // The boolean extra tells SecondMainActivity which screen to open. The try keeps a
        // detached fragment, where getActivity() is null, from crashing the tap.
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent i = new Intent(getActivity(), SecondMainActivity.class);
                    i.putExtra("searchFragment", true);
                    getActivity().startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens diet exploration for the user's current plan. When currentDietPlan or
        // dietNameSelected are unset, the defaults shown here are sent instead, together with the
        // "you" marker.
        dietLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), DietExploreActivity.class);
                    intent.putExtra("appName", prefs.getString("currentDietPlan", "keto.weightloss.diet.plan"));
                    intent.putExtra("dietName", prefs.getString("dietNameSelected", "Explore"));
                    intent.putExtra("youOrAll", "you");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends the same intent as the diet layout tap, so the arrow and the card behave the same.
        dietDayArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), DietExploreActivity.class);
                    intent.putExtra("appName", prefs.getString("currentDietPlan", "keto.weightloss.diet.plan"));
                    intent.putExtra("dietName", prefs.getString("dietNameSelected", "Explore"));
                    intent.putExtra("youOrAll", "you");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The favorites row appears only when the database returns a non-empty list. Otherwise
        // recentFav keeps its layout visibility and no recycler or adapter is created. With 3
        // favorites, the text reads "3 " followed by the localized favorites word.
        try {
            ArrayList favoriteList = dataHelper.database.getFavorites();
            if ((favoriteList != null) && (favoriteList.size() > 0)) {
                favCountText.setText("" + favoriteList.size() + " " + getActivity().getResources().getString(R.string.favorites));
                recentFav.setVisibility(View.VISIBLE);

                recentFavRecycler = (RecyclerView) rootView.findViewById(R.id.recentFavRv);
                // Caching 20 item views and high-quality drawing cache keeps horizontal scrolling
                // from rebinding items. The same settings are repeated for every list on this
                // screen.
                recentFavRecycler.setItemViewCacheSize(20);
                recentFavRecycler.setDrawingCacheEnabled(true);
                recentFavRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // A horizontal, non-reversed linear layout gives a single scrolling row.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recentFavRecycler.setLayoutManager(mLayoutManager);

                FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getActivity(), favoriteList);
                recentFavRecycler.setAdapter(favoriteAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card and the banner below send the same intent. The fromCardView extra tells the
        // onboarding screen where it was opened from.
        premiumGoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        homePremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The diet cards need English and a courseVisibility string that contains this package
        // name. When both hold, a chosen plan (non-empty currentDietPlan) shows the diet layout
        // and no plan shows the default card. In every other case both are hidden.
        try {
            if ((prefs.getString("languageset", "en").equals("en")) && (prefs.getString("courseVisibility", "").contains(getActivity().getPackageName()))) {
                if (prefs.getString("currentDietPlan", "").equals("")) {
                    dietLayout.setVisibility(View.GONE);
                    dietDefaultCard.setVisibility(View.VISIBLE);
                } else {
                    dietLayout.setVisibility(View.VISIBLE);
                    dietDefaultCard.setVisibility(View.GONE);
                }
            } else {
                dietLayout.setVisibility(View.GONE);
                dietDefaultCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Navigates through the host's NavController and then selects the same item in the bottom
        // navigation, so the highlighted tab matches the new destination.
        dietDefaultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.dietListFragment, null);

                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view_keto);
                    navView.setSelectedItemId(R.id.dietListFragment);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same pattern as the default diet card, but it opens the newHome destination and selects
        // its tab.
        recipeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome, null);

                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view_keto);
                    navView.setSelectedItemId(R.id.newHome);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This part runs only when a plan's day list is stored in dietPlanData, a JSON array with
        // one object per day.
        if (!prefs.getString("dietPlanData", "").equals("")) {
            ArrayList<ExercisePlanItem> planList = new ArrayList<ExercisePlanItem>();

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String formattedDate = df.format(c);

            // The default of -1 makes the first increment land on day index 0.
            int numberOfDays = prefs.getInt("dietNumberOfDays", -1);
            try {
                // The first open on a new date stores that date and advances the day by one. The
                // date is saved before the JSON is parsed, so a parse failure still counts the day
                // as handled and the index is not saved. Later opens on the same date reuse the
                // stored index.
                if (!prefs.getString("dietClear", "").equals(formattedDate)) {
                    prefs.edit().putString("dietClear", formattedDate).apply();
                    numberOfDays++;

                    String itemval = prefs.getString("dietPlanData", "");
                    JSONArray jsonArray = new JSONArray(itemval);

                    // Wraps past the last day. For a 7-day plan, a stored 6 becomes 7 and then 7 %
                    // 7 = 0, so the plan restarts. A stored value beyond the length, such as 9 in
                    // a 5-day plan, becomes 10 % 5 = 0.
                    if (numberOfDays >= jsonArray.length()) {
                        numberOfDays = numberOfDays % (jsonArray.length());
                    }

                    prefs.edit().putInt("dietNumberOfDays", numberOfDays).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The array is parsed again because the earlier parse is skipped on days that were
            // already advanced.
            try {
                String itemval = prefs.getString("dietPlanData", "");
                JSONArray jsonArray = new JSONArray(itemval);

                // Non-paying users get items flagged from day index 2, the third day, onward. Any
                // one of the three purchase flags clears the flag for every item.
                boolean needsPurchase = false;
                if ((numberOfDays >= 2) && (!prefs.getBoolean("purchased", false) &&
                        !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false))) {
                    needsPurchase = true;
                }
                try {
                    // Reads the exercises array of the current day. Each optional field keeps its
                    // empty string or zero when absent, so a sparse item still produces a list
                    // entry.
                    if (jsonArray.getJSONObject(numberOfDays).has("exercises")) {
                        Log.d("dietPlanData", "has exercise size: " + planList.size());
                        JSONArray exercisePlanDatasArray = jsonArray.getJSONObject(numberOfDays).getJSONArray("exercises");
                        for (int j = 0; j < exercisePlanDatasArray.length(); j++) {
                            // an item with a broken field is skipped
                            try {
                                String title = "";
                                String codes = "";
                                int time = 0;
                                String name = "";
                                String img = "";
                                String code = "";
                                String serves = "";
                                String calories = "";
                                String fats = "";
                                String carbs = "";
                                String proteins = "";

                                if (exercisePlanDatasArray.getJSONObject(j).has("title")) {
                                    title = exercisePlanDatasArray.getJSONObject(j).getString("title");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("_id")) {
                                    codes = exercisePlanDatasArray.getJSONObject(j).getString("_id");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("duration")) {
                                    time = exercisePlanDatasArray.getJSONObject(j).getInt("duration");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("name")) {
                                    name = exercisePlanDatasArray.getJSONObject(j).getString("name");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("img")) {
                                    img = exercisePlanDatasArray.getJSONObject(j).getString("img");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("code")) {
                                    code = exercisePlanDatasArray.getJSONObject(j).getString("code");
                                }

                                if (exercisePlanDatasArray.getJSONObject(j).has("serves")) {
                                    serves = exercisePlanDatasArray.getJSONObject(j).getString("serves");
                                }

                                // Nutrition values are read as strings from a nested object, and
                                // each one is optional on its own.
                                if (exercisePlanDatasArray.getJSONObject(j).has("nutrition")) {
                                    if ((exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").has("cal"))) {
                                        calories = exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").getString("cal");
                                    }


                                    if ((exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").has("fat"))) {
                                        fats = exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").getString("fat");
                                    }

                                    if ((exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").has("carb"))) {
                                        carbs = exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").getString("carb");
                                    }

                                    if ((exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").has("prot"))) {
                                        proteins = exercisePlanDatasArray.getJSONObject(j).getJSONObject("nutrition").getString("prot");
                                    }

                                }

                                // Arguments follow the constructor order, which takes carbs before
                                // fats.
                                planList.add(new ExercisePlanItem(title, codes, time, name, img, code, serves, calories, carbs, fats, proteins, needsPurchase));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("dietPlanData", "tracking size: " + planList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows the day's title when present. Otherwise the text keeps its layout value.
                if (jsonArray.getJSONObject(numberOfDays).has("title")) {
                    dietPlanDayText.setText(jsonArray.getJSONObject(numberOfDays).getString("title"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The heading joins the localized "your plan" text and the stored diet name with " -
            // ", even when the name is empty.
            todayDietNameText.setText(getResources().getString(R.string.your_plan) + " - " + prefs.getString("dietNameSelected", ""));
            dietPlanRecycler = (RecyclerView) rootView.findViewById(R.id.dietPlanRv);
            dietPlanRecycler.setItemViewCacheSize(20);
            dietPlanRecycler.setDrawingCacheEnabled(true);
            dietPlanRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            dietPlanRecycler.setLayoutManager(layoutManager);

            // The adapter is always set, even with an empty list, so the row shows nothing instead
            // of stale items.
            ExercisePlanAdapter dietPlanAdapter = new ExercisePlanAdapter(getActivity(), planList);
            dietPlanRecycler.setAdapter(dietPlanAdapter);
        }

        // The course card needs a stored course name, the "en" language and a package name other
        // than one specific app. Any other combination hides it.
        if (!prefs.getString("currentPlanName", "").equals("")) {
            if (prefs.getString("languageset", "en").equals("en")) {

                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                    exerciseLayout.setVisibility(View.GONE);
                } else {
                    exerciseLayout.setVisibility(View.VISIBLE);
                }
            } else {
                exerciseLayout.setVisibility(View.GONE);
            }
        } else {
            exerciseLayout.setVisibility(View.GONE);
        }

        // Fills the course card texts from stored values. Glide loads the stored image URL, or a
        // built-in default address when the key is unset, and shows the placeholder drawable until
        // it arrives.
        try {
            exercisesText.setText(getResources().getString(R.string.your_course));
            exerciseNameText.setText(prefs.getString("currentPlanName", ""));
            dayWalkTotalTimeText.setText(prefs.getString("currentVideoTitle", ""));

            Glide.with(getActivity())
                    .load(prefs.getString("homeWorkoutTop", "http://images.example/packs/default-plan.png"))
                    .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                    .into(walkImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For one specific package the tap opens the yoga-style player with the course name as its
        // category. Every other package opens the learning player with the current video's code
        // and title.
        todaysWalking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                        try {
                            Intent i = new Intent(getActivity(), SecondMainActivity.class);
                            i.putExtra("playerYogafragment", true);
                            i.putExtra("category", prefs.getString("currentPlanName", ""));
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent i = new Intent(getActivity(), SecondMainActivity.class);
                        i.putExtra("playerLearningfragment", true);
                        i.putExtra("code", prefs.getString("currentVideoId", ""));
                        i.putExtra("title", prefs.getString("currentVideoTitle", ""));

                        try {
                            // When a chapter list and a current video are both stored, the index
                            // of the first chapter whose "video" equals that id is passed as
                            // videoPos. For chapters [a, b, c] with current b, videoPos is 1. With
                            // no match, the extra is left out.
                            if ((!prefs.getString("chapterListArray", "").equals("")) && (!prefs.getString("currentVideoId", "").equals(""))) {
                                JSONArray array1 = new JSONArray(prefs.getString("chapterListArray", ""));
                                for (int j = 0; j < array1.length(); j++) {
                                    if (prefs.getString("currentVideoId", "").equals(array1.getJSONObject(j).getString("video"))) {
                                        i.putExtra("videoPos", j);
                                        break;
                                    }
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The sixteen glasses are looked up here, after the other views and before the restore
        // step below that calls fillGlasses.
        glassOne = (ImageView) rootView.findViewById(R.id.glass_one);
        glassTwo = (ImageView) rootView.findViewById(R.id.glass_two);
        glassThree = (ImageView) rootView.findViewById(R.id.glass_three);
        glassFour = (ImageView) rootView.findViewById(R.id.glass_four);
        glassFive = (ImageView) rootView.findViewById(R.id.glass_five);
        glassSix = (ImageView) rootView.findViewById(R.id.glass_six);
        glassSeven = (ImageView) rootView.findViewById(R.id.glass_seven);
        glassEight = (ImageView) rootView.findViewById(R.id.glass_eight);
        glassNine = (ImageView) rootView.findViewById(R.id.glass_nine);
        glassTen = (ImageView) rootView.findViewById(R.id.glass_ten);
        glassEleven = (ImageView) rootView.findViewById(R.id.glass_eleven);
        glassTwelve = (ImageView) rootView.findViewById(R.id.glass_twelve);
        glassThirteen = (ImageView) rootView.findViewById(R.id.glass_thirteen);
        glassFourteen = (ImageView) rootView.findViewById(R.id.glass_fourteen);
        glassFifteen = (ImageView) rootView.findViewById(R.id.glass_fifteen);
        glassSixteen = (ImageView) rootView.findViewById(R.id.glass_sixteen);


        {

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String formattedDate = df.format(c);

            // The first open on a new date stores that date and clears the glass count, the drink
            // amount and the waterMax flag. apply updates the in-memory values at once, so the
            // reads right below already see zero.
            if (!prefs.getString("waterClear", "").equals(formattedDate)) {
                prefs.edit().putString("waterClear", formattedDate).apply();

                prefs.edit().putInt("currentGlassDrink", 0).apply();
                prefs.edit().putInt("currentDrinkAmount", 0).apply();
                prefs.edit().putBoolean("waterMax", false).apply();
                this.currentWaterText.setText("0 " + getResources().getString(R.string.glass));
            }

            Log.d("currentWaterText", "water: " + prefs.getInt("currentDrinkAmount", 0));
            // Shows the stored drink amount. A zero amount and an unset key both show "0".
            if (!(prefs.getInt("currentDrinkAmount", 0) == 0)) {
                if (!(prefs.getInt("currentDrinkAmount", 0) == 0)) {
                    this.currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                }
            } else {
                this.currentWaterText.setText("0 " + getResources().getString(R.string.glass));
            }


            // Restores the glass images from the stored count. Up to 8, glasses 1 through that
            // count are filled. From 9 on, glasses 1 to 8 are filled and glass nine shows the plus
            // image, so with a count of 12 the text reads 12 while only eight glasses look full.
            if (prefs.getInt("currentGlassDrink", 0) >= 1) {
                if (prefs.getInt("currentGlassDrink", 0) >= 9) {
                    fillGlasses(1, 8);
                    glassNine.setImageResource(R.drawable.img_glass_plus);
                } else {
                    fillGlasses(1, prefs.getInt("currentGlassDrink", 0));
                }
            }

            // Glass one toggles. With any glass drunk, the tap empties from the current count down
            // to glass one and sets both counts to 0. With none drunk, it fills glass one and sets
            // both counts to 1.
            glassOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 1) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 1);

                        prefs.edit().putInt("currentGlassDrink", 0).apply();

                        prefs.edit().putInt("currentDrinkAmount", 0).apply();
                    } else {
                        fillGlasses(1, 1);
                        prefs.edit().putInt("currentGlassDrink", 1).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass N sets the day's count to N, or to N-1 if glass N is already full. With count
            // 5, tapping glass 2 empties 5, 4, 3 and 2 and leaves 1. With count 0, it fills
            // glasses 1 and 2 and stores 2. currentDrinkAmount always receives the same number as
            // the count.
            glassTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 2) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 2);

                        prefs.edit().putInt("currentGlassDrink", 1).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 1).apply();
                    } else {
                        // The default of 1 is not reached here, because the daily reset above
                        // writes currentGlassDrink before any tap can happen.
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 2);
                        prefs.edit().putInt("currentGlassDrink", 2).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 2).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Same rule for glass three. With count 7, a tap empties 7 down to 3 and stores 2.
            // With count 1, it fills 2 and 3 and stores 3.
            glassThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 3) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 3);

                        prefs.edit().putInt("currentGlassDrink", 2).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 2).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 3);
                        prefs.edit().putInt("currentGlassDrink", 3).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 3).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass four, same rule. With count 4, a tap empties only glass 4 and stores 3, so
            // tapping the top full glass undoes one glass.
            glassFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (prefs.getInt("currentGlassDrink", 0) >= 4) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 4);

                        prefs.edit().putInt("currentGlassDrink", 3).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 3).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 4);
                        prefs.edit().putInt("currentGlassDrink", 4).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 4).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass five. With count 2, a tap fills 3, 4 and 5 and stores 5. With count 9,
            // emptyGlasses(9, 5) animates 9 down to 5 and stores 4.
            glassFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 5) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 5);

                        prefs.edit().putInt("currentGlassDrink", 4).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 4).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 5);
                        prefs.edit().putInt("currentGlassDrink", 5).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 5).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass six. From count 6 or more a tap stores 5. Below 6 it fills from count+1 up to
            // 6 and stores 6.
            glassSix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefs.getInt("currentGlassDrink", 0) >= 6) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 6);

                        prefs.edit().putInt("currentGlassDrink", 5).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 5).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 6);
                        prefs.edit().putInt("currentGlassDrink", 6).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 6).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass seven. With count 3, a tap fills 4 to 7 and stores 7. With count 12, glasses
            // 12 down to 7 animate empty and the count drops to 6.
            glassSeven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 7) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 7);

                        prefs.edit().putInt("currentGlassDrink", 6).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 6).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 7);
                        prefs.edit().putInt("currentGlassDrink", 7).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 7).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass eight. With count 8, a tap empties glass 8 and stores 7. With count 7, it
            // fills glass 8 alone and stores 8.
            glassEight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefs.getInt("currentGlassDrink", 0) >= 8) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 8);

                        prefs.edit().putInt("currentGlassDrink", 7).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 7).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 8);
                        prefs.edit().putInt("currentGlassDrink", 8).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 8).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Glass nine adds glasses one at a time up to a cap of 30. Below 9, a tap fills up to
            // glass nine and stores 9. From 9 on, it only raises the count by one, so 9 becomes 10
            // without emptying anything. At 30 or more, nothing is added and a warning is shown
            // instead.
            glassNine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (!(prefs.getInt("currentGlassDrink", 0) >= 30)) {
                        int newGlassCount = 9;
                        if (prefs.getInt("currentGlassDrink", 0) >= 9) {
                            newGlassCount = prefs.getInt("currentGlassDrink", 0) + 1;
                        } else {
                            fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 9);
                        }

                        // The filling animation replays on glass nine even when fillGlasses
                        // already animated it, so every tap shows feedback.
                        try {
                            glassNine.setImageResource(R.drawable.filling_animation);
                            ((AnimationDrawable) glassNine.getDrawable()).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After 350 ms glass nine returns to the plus image, so it keeps looking
                        // like an add button. The no-argument Handler posts to the current
                        // thread's looper, here the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                glassNine.setImageResource(R.drawable.img_glass_plus);
                            }
                        }, 350);


                        prefs.edit().putInt("currentGlassDrink", newGlassCount).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * newGlassCount).apply();
                        try {
                            currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            // At the cap, the glass ignores taps for 2100 ms and is then
                            // re-enabled, which stops repeated warning toasts while the tap is
                            // held or repeated.
                            glassNine.setEnabled(false);
                            glassNine.setClickable(false);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    glassNine.setEnabled(true);
                                    glassNine.setClickable(true);
                                }
                            }, 2100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Toast.makeText(getActivity(), getResources().getString(R.string.water_warning), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Glass ten follows the N-glass rule, but the count can exceed 16 through glass nine.
            // With count 20, a tap calls emptyGlasses(20, 10), which animates only 16 down to 10,
            // and stores 9.
            glassTen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 10) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 10);

                        prefs.edit().putInt("currentGlassDrink", 9).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 9).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 10);
                        prefs.edit().putInt("currentGlassDrink", 10).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 10).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass eleven. With count 9, a tap fills glasses 10 and 11 and stores 11. With count
            // 11 or more, it stores 10.
            glassEleven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 11) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 11);

                        prefs.edit().putInt("currentGlassDrink", 10).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 10).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 11);
                        prefs.edit().putInt("currentGlassDrink", 11).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 11).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass twelve. With count 12, a tap empties glass 12 alone and stores 11. Below 12,
            // it fills from count+1 up to 12.
            glassTwelve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefs.getInt("currentGlassDrink", 0) >= 12) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 12);

                        prefs.edit().putInt("currentGlassDrink", 11).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 11).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 12);
                        prefs.edit().putInt("currentGlassDrink", 12).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 12).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass thirteen. With count 10, a tap fills 11, 12 and 13 and stores 13. From 13 on,
            // it stores 12.
            glassThirteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefs.getInt("currentGlassDrink", 0) >= 13) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 13);

                        prefs.edit().putInt("currentGlassDrink", 12).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 12).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 13);
                        prefs.edit().putInt("currentGlassDrink", 13).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 13).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass fourteen. With count 16, a tap empties 16, 15 and 14 and stores 13.
            glassFourteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 14) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 14);

                        prefs.edit().putInt("currentGlassDrink", 13).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 13).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 14);
                        prefs.edit().putInt("currentGlassDrink", 14).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 14).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Glass fifteen. With count 0, a tap fills all glasses 1 through 15 at once and stores
            // 15.
            glassFifteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs.getInt("currentGlassDrink", 0) >= 15) {
                        emptyGlasses(prefs.getInt("currentGlassDrink", 1), 15);

                        prefs.edit().putInt("currentGlassDrink", 14).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 14).apply();
                    } else {
                        fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 15);
                        prefs.edit().putInt("currentGlassDrink", 15).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 15).apply();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reaching sixteen plays the goal sound. A new MediaPlayer is created on every such
            // tap and released when its sound ends; the field keeps only the latest one.
            glassSixteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // At 16 or more, the tap empties back down to glass sixteen and stores 15
                        // without sound. The goal sound plays only when this tap raises the count
                        // to 16.
                        if (prefs.getInt("currentGlassDrink", 0) >= 16) {
                            emptyGlasses(prefs.getInt("currentGlassDrink", 1), 16);

                            prefs.edit().putInt("currentGlassDrink", 15).apply();
                            prefs.edit().putInt("currentDrinkAmount", 1 * 15).apply();
                        } else {
                            fillGlasses(prefs.getInt("currentGlassDrink", 1) + 1, 16);
                            prefs.edit().putInt("currentGlassDrink", 16).apply();
                            prefs.edit().putInt("currentDrinkAmount", 1 * 16).apply();
                            // MediaPlayer.create returns null if the sound cannot be prepared. The
                            // catch below then absorbs the failure, and the text update after it
                            // still runs.
                            drinkGoalPlayer = MediaPlayer.create(getActivity(), R.raw.drink_goal_achieved);
                            // Releasing in the completion callback frees each player once its
                            // sound has finished.
                            drinkGoalPlayer.setOnCompletionListener(MediaPlayer::release);
                            drinkGoalPlayer.start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        currentWaterText.setText("" + prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        Log.d("prefsPlan", "itemval prefsPlan: " + prefs.getString("prefsPlan", ""));
        // prefsPlan holds a JSON object with the user's weight and target weight. While
        // userWeightVal is empty, the weight string picks the unit ("kg" in any case means Kg,
        // anything else Lb) and both values are copied into their own keys. Later opens show only
        // the copied values, which the plus and minus buttons change.
        if (!prefs.getString("prefsPlan", "").equals("")) {
            try {
                Log.d("prefsPlan", "itemval: " + prefs.getString("prefsPlan", ""));
                String itemval = prefs.getString("prefsPlan", "");
                JSONObject jsonObject = new JSONObject(itemval);

                if (jsonObject.has("weight")) {
                    if (prefs.getString("userWeightVal", "").equals("")) {
                        if (jsonObject.getString("weight").toLowerCase().contains("kg")) {
                            prefs.edit().putString("WeightKgorLb", "Kg").apply();
                        } else {
                            prefs.edit().putString("WeightKgorLb", "Lb").apply();
                        }

                        prefs.edit().putString("userWeightVal", jsonObject.getString("weight")).apply();
                        prefs.edit().putString("targetWeight", jsonObject.getString("tweight")).apply();

                        currentWeightText.setText(jsonObject.getString("weight"));
                        goalWeightText.setText(getResources().getString(R.string.goal_text) + ": " + jsonObject.getString("tweight"));
                    } else {
                        goalWeightText.setText(getResources().getString(R.string.goal_text) + ": " + prefs.getString("targetWeight", ""));
                        currentWeightText.setText(prefs.getString("userWeightVal", ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each tap lowers the stored weight by 0.1 and keeps its unit suffix. Nothing happens
        // while no weight is stored.
        decreaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("prefsPlan", "decrease clicked");
                try {
                    if (!prefs.getString("userWeightVal", "").equals("")) {

                        // Keeps only digits and dots, so "72.35 Kg" becomes "72.35". A value with
                        // no digits fails to parse, the catch below absorbs the error and nothing
                        // is saved.
                        String finalWeightVal = prefs.getString("userWeightVal", "").replaceAll("[^\\d.]", "");

                        Log.d("prefsPlan", " decrease number: " + finalWeightVal);
                        Log.d("prefsPlan", " decrease weight: " + Float.parseFloat(finalWeightVal));
                        Log.d("prefsPlan", " decrease weight: " + Double.parseDouble(finalWeightVal));

                        // round to one decimal, step down by 0.1, round again
                        double weight = Double.parseDouble(finalWeightVal);
                        // The factor is 10, so the rounding below works to one decimal place.
                        double factor = (int) Math.pow(10.0, 1.0);
                        // Example: 72.35 times 10 is 723.5, which rounds to 724, giving 72.4.
                        // Subtracting 0.1 gives 72.30000000000001. The second rounding turns that
                        // back into 72.3, which is stored as "72.3 Kg".
                        double newWeight = Math.round((Math.round(weight * factor) / factor - 0.1) * factor) / factor;

                        String finalWeightVal1 = newWeight + " " + prefs.getString("WeightKgorLb", "");
                        prefs.edit().putString("userWeightVal", finalWeightVal1).apply();
                        currentWeightText.setText(prefs.getString("userWeightVal", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Raises the stored weight by 0.1, using the same stripping and one-decimal rounding as
        // the decrease button.
        increaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("prefsPlan", "increase clicked");
                try {
                    if (!(prefs.getString("userWeightVal", "") == "")) {

                        // round to one decimal, step up by 0.1, round again
                        double weight = Double.parseDouble(prefs.getString("userWeightVal", "").replaceAll("[^\\d.]", ""));
                        double factor = (int) Math.pow(10.0, 1.0);
                        // Example: "80 Lb" parses to 80.0. That rounds to 80.0, becomes 80.1 after
                        // the step, and rounds again to 80.1, stored as "80.1 Lb".
                        double newWeight = Math.round((Math.round(weight * factor) / factor + 0.1) * factor) / factor;

                        String finalWeightVal1 = newWeight + " " + prefs.getString("WeightKgorLb", "");
                        prefs.edit().putString("userWeightVal", finalWeightVal1).apply();
                        currentWeightText.setText(prefs.getString("userWeightVal", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the full weekday name, a comma, then the medium-style date, both in the device's
        // default locale.
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            Date today = Calendar.getInstance().getTime();
            DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String dayOfTheWeek = dayFormat.format(today) + ", " + mediumDateFormat.format(today);

            todayDateText.setText(dayOfTheWeek);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The typeface is read from the assets folder. If the file is missing, createFromAsset
        // throws and the text keeps its default font.
        try {
            waterLevelText = (TextView) rootView.findViewById(R.id.waterLevelText);
            Typeface typeface = getRobotoTypeface(requireContext());
            waterLevelText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The recent plans section needs a stored dietListJson and the "en" language.
        // loadDietPlans can still hide it later if parsing fails.
        if (!prefs.getString("dietListJson", "").equals("") && prefs.getString("languageset", "en").equals("en")) {
            recentPlansLayout.setVisibility(View.VISIBLE);
        } else {
            recentPlansLayout.setVisibility(View.GONE);
        }

        // The loaders run after prefs, dataHelper, rootView and settingsTopView are assigned,
        // because all of them use those fields. loadArticles shows whatever was cached before the
        // daily fetch below replaces it.
        loadHomeCategories();
        loadDietPlans();
        loadArticles();

        loadRecentVideos();

        // Articles need a cached jsonval and one of six language codes. Otherwise the section
        // stays hidden.
        try {
            if (prefs.getString("jsonval", "").equals("")) {
                articleLayout.setVisibility(View.GONE);
            } else {
                if (!((prefs.getString("languageset", "en").equals("ar")) || (prefs.getString("languageset", "en").equals("en")) ||
                        (prefs.getString("languageset", "en").equals("ru")) || (prefs.getString("languageset", "en").equals("fr")) || (prefs.getString("languageset", "en").equals("es")) || (prefs.getString("languageset", "en").equals("pl")))) {
                    articleLayout.setVisibility(View.GONE);
                } else {
                    articleLayout.setVisibility(View.VISIBLE);
                    featureHeadLayout.setVisibility(View.VISIBLE);
                    settingsTopView.setVisibility(View.VISIBLE);

                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    final String formattedDate = df.format(c);

                    // Fetches once per date. articleSeed is saved before the request is sent, so a
                    // failed request is not retried until the next day, and the cached list stays
                    // on screen.
                    if (!requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(formattedDate)) {
                        requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", formattedDate).apply();

                        // The URL is the base string plus dataHelper's parameters. For two
                        // specific packages, some languages add an appname suffix, while English
                        // and unlisted languages add none. Paging parameters asking for page 1
                        // with 60 items are appended last.
                        String url = requireContext().getString(R.string.app_article_url) + dataHelper.getUrlParams(getActivity());
                        if (requireContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                            if (prefs.getString("languageset", "en").equals("ar")) {
                                url = url + "&appname=com.ixnonor.ketorecipes_ar";
                            } else if (prefs.getString("languageset", "en").equals("ru")) {
                                url = url + "&appname=com.ixnonor.ketorecipes_ru";
                            } else if (prefs.getString("languageset", "en").equals("fr")) {
                                url = url + "&appname=com.ixnonor.ketorecipes_fr";
                            } else if (prefs.getString("languageset", "en").equals("es")) {
                                url = url + "&appname=com.ixnonor.ketorecipes_es";
                            } else if (prefs.getString("languageset", "en").equals("pl")) {
                                url = url + "&appname=com.ixnonor.ketorecipes_pl";
                            }
                        } else if (requireContext().getPackageName().equals("learn.all.anime.drawing")) {
                            if (prefs.getString("languageset", "en").equals("ar")) {
                                url = url + "&appname=learn.all.anime.drawing_ar";
                            } else if (prefs.getString("languageset", "en").equals("fr")) {
                                url = url + "&appname=learn.all.anime.drawing_fr";
                            } else if (prefs.getString("languageset", "en").equals("th")) {
                                url = url + "&appname=learn.all.anime.drawing_th";
                            }
                        }
                        try {
                            url = url + "&rstream&page=1&num=60";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // onSuccess overwrites jsonval with the raw response body and redraws
                            // the article row. onFailure does nothing, so the old cache remains.
                            dataHelper.getHttpClient().get(requireContext(), url, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    try {

                                        String itemval = new String(responseBody);
                                        prefs.edit().putString("jsonval", "" + itemval).apply();
                                        loadArticles();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Recent videos, like articles, reveal the shared feature heading and the top view
            // when they have data.
            if (prefs.getString("recentVideo", "").equals("")) {
                recentVideoLayout.setVisibility(View.GONE);
            } else {
                recentVideoLayout.setVisibility(View.VISIBLE);
                featureHeadLayout.setVisibility(View.VISIBLE);
                settingsTopView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String totalCalorieDate = prefs.getString("totalCalorieAmount", "");

        if (totalCalorieDate != null) {
            if (!totalCalorieDate.equals("")) {

            }
        }

        try {
            int todaysTotal = prefs.getInt("todaysTotal", 0);
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String yourFormattedString = formatter.format(todaysTotal);

        } catch (Resources.NotFoundException e2) {
            e2.printStackTrace();
        }

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        final String formattedDate = df.format(c);

        String currentFatDate = prefs.getString("fCurrentDate", "");

        if (!((currentFatDate == null) || (currentFatDate.equals("")))) {
            Date startDate = null;
            Date endDate = null;

            try {

                startDate = df.parse(currentFatDate);
                endDate = df.parse(formattedDate);
                long endTime = endDate.getTime();

                long startTime = startDate.getTime();

            } catch (ParseException e) {
                Log.d("fCurrentDate", "error " + e.getMessage());
                e.printStackTrace();
            }
        }

        // The ripple drawable set as the card's foreground gives touch feedback over its content.
        storiesCard.setForeground(getResources().getDrawable(R.drawable.ripple));

        // Opens settings through the host's NavController. Bottom navigation is not updated here.
        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.settingsFragment2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        try {
            // Opens the favorites destination through the host's NavController.
            storiesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainActivity) getActivity()).navController.navigate(R.id.favorite2, null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    /**
     * Reads the font from the assets path on every call. Nothing is cached, so each caller gets a
     * new Typeface.
     */
    public Typeface getRobotoTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "onboarding/Roboto-Regular.ttf");
        return typeface;
    }

    /**
     * Parses the recentVideo pref, a JSON object whose "recentVideo" array holds video entries,
     * into one horizontal row. An empty pref leaves the recycler unset. Any parse error is printed
     * and leaves the section as it was.
     */
    public void loadRecentVideos() {
        try {
            final ArrayList<RecentVideoItem> videoList = new ArrayList<RecentVideoItem>();

            String itemVal = prefs.getString("recentVideo", "");
            if (!itemVal.equals("")) {
                JSONObject mainObject = new JSONObject(itemVal);
                JSONArray itemArray = mainObject.getJSONArray("recentVideo");

                // These are declared once, outside the loop, so an item that lacks a key carries
                // the previous item's value for that field.
                String code = "";
                String name = "";
                String imgUrl = "";
                String channel = "";

                for (int i = 0; i < itemArray.length(); i++) {
                    try {
                        if (itemArray.getJSONObject(i).has("Effect_code")) {
                            code = itemArray.getJSONObject(i).getString("Effect_code");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (itemArray.getJSONObject(i).has("Effect_name")) {
                            name = itemArray.getJSONObject(i).getString("Effect_name");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (itemArray.getJSONObject(i).has("image_url")) {
                            imgUrl = itemArray.getJSONObject(i).getString("image_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (itemArray.getJSONObject(i).has("channel")) {
                            channel = itemArray.getJSONObject(i).getString("channel");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Inserting at index i appends in array order, because the list grows by
                    // exactly one item on each pass.
                    videoList.add(i, new RecentVideoItem(channel, name, code, imgUrl));
                }


                recentVideoRecycler = (RecyclerView) rootView.findViewById(R.id.recentVideoRv);
                recentVideoRecycler.setItemViewCacheSize(20);
                recentVideoRecycler.setDrawingCacheEnabled(true);
                recentVideoRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recentVideoRecycler.setLayoutManager(mLayoutManager);
                RecentVideoAdapter recentVideoAdapter = new RecentVideoAdapter(getActivity(), videoList);
                recentVideoRecycler.setAdapter(recentVideoAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows three articles taken from the middle of the cached jsonval array, each with a randomly
     * chosen label. Nothing is drawn if the cache is empty or holds three items or fewer.
     */
    public void loadArticles() {
        try {
            final ArrayList<ArticleItem> articleList = new ArrayList<ArticleItem>();

            String itemVal = prefs.getString("jsonval", "");
            if (itemVal.equals("")) {
                return;
            }
            JSONArray itemArray = new JSONArray(itemVal);

            // At least four items are needed so that mid-1 and mid+1 both exist. With 4 items, mid
            // is 2 and items 1, 2 and 3 are used. With 10 items, mid is 5 and items 4, 5 and 6 are
            // used.
            if (itemArray.length() <= 3) {
                return;
            }

            int mid = itemArray.length() / 2; //get the middle of the array

            String category = "";

            ArrayList<String> categoriesList = new ArrayList<String>();
            categoriesList.add(getResources().getString(R.string.newly_added));
            categoriesList.add(getResources().getString(R.string.discover_article));
            categoriesList.add(getResources().getString(R.string.trending_now));
            categoriesList.add(getResources().getString(R.string.popular_near_view));
            categoriesList.add(getResources().getString(R.string.more_button));

            for (int i = 0; i < 3; i++) {
                JSONObject jsonObject = null;
                if (i == 0) {
                    jsonObject = itemArray.getJSONObject(mid - 1);
                } else if (i == 1) {
                    jsonObject = itemArray.getJSONObject(mid);
                } else {
                    jsonObject = itemArray.getJSONObject(mid + 1);
                }

                try {
                    // Each of the three articles draws its own label from the five strings, so
                    // labels can repeat and change on every load.
                    category = categoriesList.get(new Random().nextInt(categoriesList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                    category = "";
                }

                int articleId = 0;
                String Title = "";
                String imgUrl = "";
                String htmlValue = "";

                try {
                    if (jsonObject.has("id")) {
                        articleId = jsonObject.getInt("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObject.has("Title")) {
                        Title = jsonObject.getString("Title");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // img and the description key each hold an array, and only the first element is
                // used. A missing or empty array leaves the value empty.
                try {
                    if (jsonObject.has("img")) {
                        imgUrl = jsonObject.getJSONArray("img").getString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (jsonObject.has("decsription")) {
                        htmlValue = jsonObject.getJSONArray("decsription").getString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                articleList.add(i, new ArticleItem(category, Title, articleId, imgUrl, htmlValue));
            }

            articleRecycler = (RecyclerView) rootView.findViewById(R.id.articleRv);
            articleRecycler.setItemViewCacheSize(20);
            articleRecycler.setDrawingCacheEnabled(true);
            articleRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            articleRecycler.setLayoutManager(mLayoutManager);
            ArticleAdapter articleAdapter = new ArticleAdapter(getActivity(), articleList);
            articleRecycler.setAdapter(articleAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the category JSON from the database and shows up to three entries in a row. The
     * starting index is picked at random once per date and stored under randomCatefory, so the
     * same window is shown all day. On any failure the recipe section is hidden.
     */
    public void loadHomeCategories() {
        try {
            String itemVal = dataHelper.database.getHomeCategories();
            Log.d("homeCategoryJson", "" + itemVal);
            if (!itemVal.equals("")) {
                settingsTopView.setVisibility(View.VISIBLE);
                JSONArray itemArray = new JSONArray(itemVal);

                try {
                    // nextInt throws for an empty array. The catch then leaves the stored index
                    // and date untouched.
                    int rand = new Random().nextInt(itemArray.length());
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    if (!requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryHomeSeed", "").equals(formattedDate)) {
                        requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryHomeSeed", formattedDate).apply();
                        requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomCatefory", rand).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When no index has been stored yet, the middle of the array is used as the start.
                int tracker = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomCatefory", itemArray.length() / 2);
                String category = "";
                String imgUrl = "";

                int end = Math.min(itemArray.length() - 1, 2);

                // With more than 4 items, the window is tracker..tracker+2. Near the end it shifts
                // back: with 10 items and tracker 8, it becomes 5..7. With 4 or fewer items it is
                // 0..2, cut at the last item.
                if (itemArray.length() > 4) {
                    if (tracker > itemArray.length() - 3) {
                        end = tracker - 1;
                        tracker = tracker - 3;
                    } else {
                        end = tracker + 2;
                    }
                } else {
                    tracker = 0;
                }

                final ArrayList<HomeCategoryItem> categoryList = new ArrayList<HomeCategoryItem>();

                int counter = 0;
                // Entries with a blank category or with an image URL containing "buypremium" are
                // skipped, so the row can hold fewer than three items.
                for (int i = tracker; i <= end; i++) {
                    try {
                        if (itemArray.getJSONObject(i).has("category")) {
                            category = itemArray.getJSONObject(i).getString("category");
                            if (category.trim().equals("")) {
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (itemArray.getJSONObject(i).has("imgurl")) {
                            imgUrl = itemArray.getJSONObject(i).getString("imgurl");
                            if (imgUrl.contains("buypremium")) {
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    categoryList.add(counter, new HomeCategoryItem(category, imgUrl));
                    counter++;

                }

                recipeRecycler = (RecyclerView) rootView.findViewById(R.id.recipeHomeRv);
                recipeRecycler.setItemViewCacheSize(20);
                recipeRecycler.setDrawingCacheEnabled(true);
                recipeRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recipeRecycler.setLayoutManager(mLayoutManager);
                HomeCategoryAdapter homeCategoryAdapter = new HomeCategoryAdapter(getActivity(), categoryList);
                recipeRecycler.setAdapter(homeCategoryAdapter);

            }
        } catch (Exception e) {
            // Any parse failure or a null database result hides the whole recipe section.
            recipeLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // The listener is attached even when the section was hidden, and it navigates like the
        // recipe card.
        recipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome, null);

                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view_keto);
                    navView.setSelectedItemId(R.id.newHome);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows three consecutive plans from dietListJson, under home.plans. The start index is picked
     * at random once per date and stored under randomPlanNo, then moved back near the end of the
     * array so the window stays in range. Any failure hides the recent plans section.
     */
    public void loadDietPlans() {
        try {
            String itemVal = prefs.getString("dietListJson", "");
            if (!itemVal.equals("")) {
                JSONObject mainObject = new JSONObject(itemVal);
                JSONArray itemArray = mainObject.getJSONObject("home").getJSONArray("plans");

                int end = Math.min(itemArray.length(), 2);

                try {
                    int rand = new Random().nextInt(itemArray.length());

                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    if (!requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryPlanSeed", "").equals(formattedDate)) {
                        requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryPlanSeed", formattedDate).apply();
                        requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomPlanNo", rand).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a stored index, the middle of the array is used.
                int tracker = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomPlanNo", itemArray.length() / 2);

                // Example with 10 plans: a start of 9 becomes 7 to 9, a start of 8 becomes 6 to 8,
                // and a start of 3 gives 3 to 5. With 2 plans, a start of 1 gives 0 to 1 and a
                // start of 0 gives only plan 0. With 1 plan, only plan 0 is shown.
                int end1 = 2;
                if (tracker == (itemArray.length() - 1)) {
                    tracker = Math.max(0, itemArray.length() - 3);
                    end1 = itemArray.length() - 1;
                } else if (tracker == (itemArray.length() - 2)) {
                    tracker = Math.max(0, itemArray.length() - 4);
                    end1 = itemArray.length() - 2;
                } else {
                    end1 = tracker + 2;
                }

                final ArrayList<DietPlanItem> planList = new ArrayList<DietPlanItem>();

                int counter = 0;
                for (int i = tracker; i <= end1; i++) {
                    ArrayList<String> goalsList = new ArrayList<String>();
                    String name = "";
                    if (itemArray.getJSONObject(i).has("name")) {
                        name = itemArray.getJSONObject(i).getString("name");
                    }
                    String packageName = "";
                    if (itemArray.getJSONObject(i).has("package_name")) {
                        packageName = itemArray.getJSONObject(i).getString("package_name");

                    }

                    String coverImage = "";
                    if (itemArray.getJSONObject(i).has("coverImage")) {
                        coverImage = itemArray.getJSONObject(i).getString("coverImage");
                    }

                    String description = "";
                    if (itemArray.getJSONObject(i).has("description")) {
                        description = itemArray.getJSONObject(i).getString("description");
                    }

                    String description2 = "";
                    if (itemArray.getJSONObject(i).has("description")) {
                        description2 = itemArray.getJSONObject(i).getString("description");
                    }
                    String quote = "";
                    if (itemArray.getJSONObject(i).has("quote")) {
                        quote = itemArray.getJSONObject(i).getString("quote");
                    }
                    // Goals are copied in order. An unreadable entry is skipped, which would make
                    // later add(j) calls throw on a shorter list and end the loop through the
                    // outer catch.
                    if (itemArray.getJSONObject(i).has("goals")) {
                        JSONArray jsonArray = itemArray.getJSONObject(i).getJSONArray("goals");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                goalsList.add(j, jsonArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String category = "";
                    try {
                        // nextInt(6) returns 0 to 5. Both 0 and 5 fall to the last branch, so the
                        // trending label comes up with probability 2 in 6 and each other label
                        // with 1 in 6.
                        int value = new Random().nextInt(6);

                        if (value == 1) {
                            category = requireContext().getResources().getString(R.string.featured);
                        } else if (value == 2) {
                            category = requireContext().getResources().getString(R.string.our_favorites);
                        } else if (value == 3) {
                            category = requireContext().getResources().getString(R.string.try_something_new);
                        } else if (value == 4) {
                            category = requireContext().getResources().getString(R.string.newly_added);
                        } else {
                            category = requireContext().getResources().getString(R.string.trending);
                        }
                    } catch (Resources.NotFoundException e2) {
                        e2.printStackTrace();
                    }

                    // The item also carries the plan's full JSON text, so the adapter can pass the
                    // complete plan along without parsing the array again.
                    planList.add(counter, new DietPlanItem(name, packageName, coverImage, description, category, description2, quote, goalsList, itemArray.getJSONObject(i).toString()));
                    counter++;

                }

                recentPlanRecycler = (RecyclerView) rootView.findViewById(R.id.recentPlanRv);
                recentPlanRecycler.setItemViewCacheSize(20);
                recentPlanRecycler.setDrawingCacheEnabled(true);
                recentPlanRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recentPlanRecycler.setLayoutManager(mLayoutManager);
                // Unlike the other adapters, this one also receives dataHelper.
                DietPlanAdapter dietListAdapter = new DietPlanAdapter(getActivity(), planList, dataHelper);
                recentPlanRecycler.setAdapter(dietListAdapter);
            }


        } catch (Exception e) {
            // Any failure while parsing or building the row hides the recent plans section,
            // overriding the earlier visibility rule.
            recentPlansLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
