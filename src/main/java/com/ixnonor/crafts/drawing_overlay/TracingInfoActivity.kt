/*
 * Runs a two-page introduction to tracing by swapping the image, texts, option layouts and button
 * labels in place. One flag, secondPageShown, records the visible page and decides what both
 * buttons do. On page two, next saves a preference flag, opens DrawingImageListActivity and closes
 * this screen. Previous only acts on page two, restoring every view the forward step changed.
 */
package com.ixnonor.crafts.drawing_overlay

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

class TracingInfoActivity : AppCompatActivity() {
    /**
     * False while page one shows; each click listener reads it to pick its branch and flips it
     * when changing pages.
     */
    private var secondPageShown = false
    private lateinit var imageView: ImageView
    private lateinit var buttonNext: Button
    private lateinit var previousButton: Button
    private lateinit var firstSelectLayout: LinearLayout
    private lateinit var secondSelectLayout: LinearLayout
    private lateinit var headingTextView : TextView
    private lateinit var descriptionTextView : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracing_info)

        // Preferences file named after the package, captured by the next listener and written only
        // when leaving page two.
        val sharedPref: SharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

        imageView = findViewById(R.id.imageView)
        buttonNext = findViewById(R.id.buttonNext)
        previousButton = findViewById(R.id.previousButton)
        firstSelectLayout = findViewById(R.id.select_tracing_gesture_layout)
        secondSelectLayout = findViewById(R.id.tracing_image_size_layout)
        headingTextView = findViewById(R.id.headingTextView)
        descriptionTextView = findViewById(R.id.tracing_info_description_text)

        Glide.with(this).load(R.drawable.tracing_info_kid).centerCrop().into(imageView)


        previousButton.setOnClickListener {
            // On page one this listener does nothing, so clicks there are ignored.
            if (secondPageShown) {
                previousButton.visibility = View.INVISIBLE
                buttonNext.text = resources.getString(R.string.skip)
                secondPageShown = false
                Glide.with(this).load(R.drawable.tracing_info_kid).centerCrop().into(imageView)
                headingTextView.text = resources.getString(R.string.tracing_info)
                descriptionTextView.text = resources.getString(R.string.tracing_info_description)
                firstSelectLayout.visibility = View.VISIBLE
                secondSelectLayout.visibility = View.GONE
            }
        }

        buttonNext.setOnClickListener {
            if (secondPageShown) {
                // apply queues the write without blocking the click.
                sharedPref.edit().putBoolean("TracingInfoPageShown",true).apply()
                startActivity(
                    Intent(
                        this,
                        DrawingImageListActivity::class.java
                    )
                )
                // Finishing removes this screen from the back stack, so returning from the list
                // does not reopen the introduction.
                finish()
            } else {
                secondPageShown = true
                Glide.with(this).load(R.drawable.tracing_page_two).centerCrop().into(imageView)
                // Show the label in lower case with only its first letter capitalized
                var doneLabel = resources.getString(R.string.Done)
                doneLabel = doneLabel.lowercase()
                // The check keeps an empty label from failing at index 0; "DONE" becomes "done"
                // and then "Done".
                if (doneLabel.isNotEmpty()) {
                    doneLabel = doneLabel[0].uppercaseChar().toString() + doneLabel.substring(1)
                }
                buttonNext.text = doneLabel
                headingTextView.text = resources.getString(R.string.tracing_size_heading)
                descriptionTextView.text = resources.getString(R.string.tracing_size_description)
                // Hides the first option layout and shows the second, the reverse of what the
                // previous listener restores.
                firstSelectLayout.visibility = View.GONE
                secondSelectLayout.visibility = View.VISIBLE
                previousButton.visibility = View.VISIBLE
            }
        }
    }
}
