package com.ixnonor.crafts.onboarding_activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The premium onboarding screen, outside this code: it opens with fromCardView and sets no purchase flag.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
}
