/*
 * Shows an image, loaded from a content URI passed in the "bitmap_uri" extra, as an overlay that
 * can be dragged, zoomed and faded. A bottom seek bar panel can slide down so that only a fixed
 * peek height stays visible. The offset, scale and locked fields are shared by the touch handler,
 * the zoom listener and the lock button. While locked, both dragging and zooming stop. The panel's
 * slide limits are measured in a posted runnable after layout, and togglePanel uses those values.
 */
package com.ixnonor.crafts.drawing_overlay

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

class ScreenTracingActivity : androidx.appcompat.app.AppCompatActivity() {

    private var offsetX = 0f
    private var offsetY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var locked = false

    /**
     * Stays null when the "bitmap_uri" extra is missing.
     */
    private var finalBitmap: Bitmap? = null

    private lateinit var zoomSeekBar: SeekBar
    private lateinit var overlayImageView: ImageView

    private lateinit var opacitySeekBar: SeekBar

    private lateinit var seekbarLayout: LinearLayout

    private var scale = 1.0f

    private lateinit var popupAnimation: Animation

    private lateinit var popdownAnimation: Animation

    private lateinit var lockImageView: ImageView
    private lateinit var arrowImageView: ImageView

    /**
     * The panel starts expanded, so the first arrow tap collapses it.
     */
    private var seekbarPanelOpen = true

    /**
     * Both values are in the parent's pixel coordinates and stay 0 until the posted layout
     * runnable sets them.
     */
    private var seekbarTop = 0f
    private var maxOffsetY = 0f



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_tracing)

        overlayImageView = findViewById(R.id.overlayImageView)
        lockImageView = findViewById(R.id.lockImageView)
        seekbarLayout = findViewById(R.id.seekbarLayout)
        opacitySeekBar = findViewById(R.id.opacitySeekBar)
        zoomSeekBar = findViewById(R.id.zoomSeekBar)
        arrowImageView = findViewById(R.id.arrowImageView)

        // Load animations once here:
        popupAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_animation)
        popdownAnimation = AnimationUtils.loadAnimation(this, R.anim.popdown_animation)

        // Converts a 56dp peek height to pixels, for example 56 × 3.0 density = 168px.
        val panelPeekHeightPx = 56 * resources.displayMetrics.density


        // Compute panel show/hide limits after layout is ready
        seekbarLayout.post {
            seekbarTop = seekbarLayout.y

            // Panel bottom position when visible, i.e. its current bottom
            val panelBottom = seekbarTop + seekbarLayout.height

            // Top position of the panel when only the peek height stays visible
            maxOffsetY = panelBottom - panelPeekHeightPx
        }


        // Arrow click toggle panel (slide up/down)
        arrowImageView.setOnClickListener {
            togglePanel()
        }

        // Lock toggle
        lockImageView.setOnClickListener {
            // Locking disables the zoom bar and makes onTouchEvent ignore drags. The opacity bar
            // stays usable.
            if (locked) {
                locked = false
                lockImageView.setImageResource(R.drawable.ic_lock_b_b)
                zoomSeekBar.isEnabled = true
            } else {
                locked = true
                lockImageView.setImageResource(R.drawable.ic_lock_a_b)
                zoomSeekBar.isEnabled = false
            }
        }


        val uriString = intent.getStringExtra("bitmap_uri")
        if (uriString != null) {
            val uri = Uri.parse(uriString)
            val inputStream = contentResolver.openInputStream(uri)
            // use closes the stream after decoding. decodeStream returns null if the data cannot
            // be decoded.
            finalBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        }

        Glide.with(this).load(finalBitmap).fitCenter().into(overlayImageView)

        // This is set before the listener is attached, so the image keeps its initial alpha until
        // the user moves the bar. The mapping truncates, so progress 50 gives 50*255/100 = 127.
        opacitySeekBar.progress = 100
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                overlayImageView.imageAlpha = progress * 255 / 100
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })


        // Progress 25 corresponds to scale 0.5 + 2 × 0.25 = 1.0, which matches the field's
        // starting value. The listener is attached afterwards, so this does not rescale the view.
        val defaultProgress = (100 * 0.25).toInt()
        zoomSeekBar.progress = defaultProgress

        zoomSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!locked){
                    // With a max of 100 the range is 0.5 (progress 0) to 2.5 (progress 100).
                    // Scaling happens around the view's pivot, so the drag translation is
                    // unaffected.
                    scale = 0.5f + 2f * (progress / 100f)
                    overlayImageView.scaleX = scale
                    overlayImageView.scaleY = scale
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })


    }




    /**
     * Receives only touches that no child view consumed. Each move adds the change since the
     * previous event to the running offset, so a drag continues from where the last one ended
     * rather than jumping back.
     */
    override fun onTouchEvent(event: android.view.MotionEvent?): Boolean {
        if (event == null) return false
        // Returning false while locked leaves the overlay where it is.
        if (locked) return false

        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            android.view.MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastTouchX
                val dy = event.y - lastTouchY

                offsetX += dx
                offsetY += dy

                overlayImageView.translationX = offsetX
                overlayImageView.translationY = offsetY

                lastTouchX = event.x
                lastTouchY = event.y
            }
        }
        return true
    }


    /**
     * Collapsing moves the panel down by maxOffsetY − seekbarTop, for example 1932 − 1500 = 432px,
     * which leaves 168px showing. Expanding returns the translation to 0. The view Animation and
     * the ObjectAnimator run together. If this runs before the layout runnable, both limits are 0
     * and the panel does not move.
     */
    private fun togglePanel() {
        if (seekbarPanelOpen) {
            // Close panel: push it down and rotate arrow 270°
            seekbarLayout.startAnimation(popdownAnimation)

            // Y distance that leaves only the peek height of the panel visible
            val collapsedOffsetY = maxOffsetY - seekbarTop

            ObjectAnimator.ofFloat(seekbarLayout, "translationY", collapsedOffsetY).apply {
                duration = 200
                start()
            }

            arrowImageView.animate()
                .rotation(270f)
                .setDuration(200)
                .start()
        } else {
            // Open panel: pop it up, rotate arrow 90°, and move it back to 0
            seekbarLayout.startAnimation(popupAnimation)

            ObjectAnimator.ofFloat(seekbarLayout, "translationY", 0f).apply {
                duration = 200
                start()

            }
            arrowImageView.animate()
                .rotation(90f)
                .setDuration(200)
                .start()

        }
        // The flag flips immediately, so a second tap during the 200ms animation reverses it
        // toward the other position.
        seekbarPanelOpen = !seekbarPanelOpen
    }

}
