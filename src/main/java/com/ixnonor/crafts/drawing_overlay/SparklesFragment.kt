/*
 * Inflates a screen with two clickable rows. One starts AnimeGeneratorActivity. The other opens
 * the tracing flow, which goes to TracingInfoActivity until the preference flag
 * "TracingInfoPageShown" is true, and then goes straight to DrawingImageListActivity. Preferences
 * come from the file named after the package, which is the same file DrawingImageListActivity uses
 * for its cache.
 */
package com.ixnonor.crafts.drawing_overlay

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.ixnonor.crafts.R
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity

class SparklesFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sparkles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val premiumAppsLL = view.findViewById<LinearLayout>(R.id.premiumAppsLL)

        val shareAppsLL = view.findViewById<LinearLayout>(R.id.shareAppsLL)

        // Retrieve the shared preferences instance using the context of the fragment
        val sharedPreferences: SharedPreferences? = context?.let { context ->
            context.getSharedPreferences(this.context?.packageName, Context.MODE_PRIVATE)
        }

        premiumAppsLL.setOnClickListener {
            openAnimeGenerator(it)
        }
        shareAppsLL.setOnClickListener {
            openTracingFlow(sharedPreferences, it)
        }

    }


    private fun openAnimeGenerator(view: View) {
        // Launch the anime generator
        val intent = Intent(requireContext(), AnimeGeneratorActivity::class.java)
        startActivity(intent)
    }

    private fun openTracingFlow(sharedPreferences: SharedPreferences?, view: View) {
        // The flag is read on every click, so a change made after this view was created takes
        // effect. A null preferences object or a missing key both give false, which opens the info
        // screen.
        if (sharedPreferences?.getBoolean("TracingInfoPageShown", false) == true) {
            // Means TracingInfoActivity was opened before, now open DrawingImageListActivity
            val intent = Intent(requireContext(), DrawingImageListActivity::class.java)
            startActivity(intent)

        } else {
            // First time, open TracingInfoActivity
            val intent = Intent(requireContext(), TracingInfoActivity::class.java)
            startActivity(intent)
        }

    }


}
