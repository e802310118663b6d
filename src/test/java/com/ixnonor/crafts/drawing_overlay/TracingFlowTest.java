/*
 * Drives the tracing feature under Robolectric: the sparkles tab cards, the intro pager, the
 * drawing list that is fetched from a local server and cached in shared preferences, and the
 * option chooser that loads an image by link or by gallery pick and hands it on. State passes
 * between app and test through Support.prefs() and through files the chooser exposes by content
 * URI. The helpers chain together: picture writes a PNG, galleryWith feeds its URI back as the
 * pick result, and handedOn decodes whatever the AR button passed on. The RealMediaStore shadow
 * named in @Config makes getBitmap decode the picked file, so pixel checks see real colours. Tests
 * that fetch start the server first and stop it in finally.
 */
package com.ixnonor.crafts.drawing_overlay;

import static com.ixnonor.crafts.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.Support;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStore.class)
public class TracingFlowTest {
    /**
     * Built once, when the class loads, in the yyyy-MM-dd form that lastFetchDate is compared
     * against, so a test can tell whether the list was fetched today.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Before
    public void setUp() throws Exception {
        Support.forgetFileProviderRoots();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls read successive
     * starts. If nothing was started it returns null and getComponent throws.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sparklesCardsOpenTheGeneratorAndTheTracingFlow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.sparklesFragment);
        Support.idle();
        main.findViewById(R.id.premiumAppsLL).performClick();
        assertEquals(AnimeGeneratorActivity.class.getName(), startedClass(main));
        // Until TracingInfoPageShown is true, the tracing card opens the intro rather than the
        // list.
        main.findViewById(R.id.shareAppsLL).performClick();
        assertEquals(TracingInfoActivity.class.getName(), startedClass(main));
        // commit writes synchronously, so the flag is set before the next click reads it.
        prefs().edit().putBoolean("TracingInfoPageShown", true).commit();
        main.findViewById(R.id.shareAppsLL).performClick();
        assertEquals(DrawingImageListActivity.class.getName(), startedClass(main));
    }

    @Test
    public void tracingIntroPagesAndDone() {
        TracingInfoActivity intro = Robolectric.buildActivity(TracingInfoActivity.class).setup().get();
        Button next = intro.findViewById(R.id.buttonNext);
        Button previous = intro.findViewById(R.id.previousButton);
        // On the first page Previous does nothing, and the button still reads Skip.
        previous.performClick();
        assertEquals("Skip", next.getText().toString());

        next.performClick();
        assertEquals("Done", next.getText().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals("Skip", next.getText().toString());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Leaving page two with Previous must not set the flag; only the Done press does.
        assertFalse("only page two's button sets the flag", prefs().getBoolean("TracingInfoPageShown", false));

        // The first press moves to page two and the second presses Done, which sets the flag,
        // opens the list and finishes the intro.
        next.performClick();
        next.performClick();
        assertTrue(prefs().getBoolean("TracingInfoPageShown", false));
        assertEquals(DrawingImageListActivity.class.getName(), startedClass(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void drawingListIsFetchedCachedAndOpensAnImage() throws Exception {
        StandInServer server = Support.startServer();
        try {
            DrawingImageListActivity list = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
            // The list shows a ProgressDialog while the first fetch runs. It is captured now so
            // the test can later check that it was dismissed.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            RecyclerView categories = list.findViewById(R.id.categoryRecyclerView);
            // Polls until both categories from the server's list are bound.
            Support.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
            assertFalse(progress.isShowing());
            assertEquals(TODAY, prefs().getString("lastFetchDate", ""));

            // Binds the first category row, then its nested image list, and clicks the second
            // image. That image's link travels as the imageLink extra.
            RecyclerView images = Support.bound(categories, 0).itemView.findViewById(R.id.categoryImages);
            Support.bound(images, 1).itemView.findViewById(R.id.cardImage).performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(OptionChooserActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("http://127.0.0.1:8765/images/house.png", open.getStringExtra("imageLink"));
        } finally {
            server.stop();
        }
    }

    /**
     * Seeds the cached JSON and the fetch date, then counts adapter items right after setup. The
     * count therefore reflects what the cache alone shows, before any fetch can finish.
     */
    private static int shownCategories(String cache, String lastFetchDate) {
        prefs().edit().putString("tracingImagesJson", cache).putString("lastFetchDate", lastFetchDate).commit();
        DrawingImageListActivity list = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        return ((RecyclerView) list.findViewById(R.id.categoryRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void drawingListCacheRules() throws Exception {
        String oneCategory = "[{\"category\":\"Cats\",\"name\":\"c.png\",\"images\":[\"c.png\"]}]";
        // With today's date and no server running, the cache is used and no progress dialog is
        // ever shown.
        assertEquals("cached list, no second fetch today", 1, shownCategories(oneCategory, TODAY));
        assertNull(ShadowDialog.getLatestDialog());
        // An unparseable cache yields an empty list rather than an error.
        assertEquals("invalid JSON shows an empty list", 0, shownCategories("not json", TODAY));

        StandInServer server = Support.startServer();
        try {
            // An old date triggers a fetch, yet the cached single category is already shown. The
            // wait ends once the fetch stores today's date, and the new cache holds the server's
            // Buildings category.
            assertEquals("the cache shows first", 1, shownCategories(oneCategory, "2000-01-01"));
            Support.waitFor(() -> TODAY.equals(prefs().getString("lastFetchDate", "")));
            assertTrue(prefs().getString("tracingImagesJson", "").contains("Buildings"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedFirstFetchClearsTheSpinner() throws Exception {
        // The server is started on the port from drawing_list_url but serves an empty directory,
        // so the list request fails. The spinner must still close.
        int port = Uri.parse(Support.context().getString(R.string.drawing_list_url)).getPort();
        StandInServer server = StandInServer.start(port, Files.createTempDirectory("empty").toFile());
        try {
            Robolectric.buildActivity(DrawingImageListActivity.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            Support.waitFor(() -> !progress.isShowing());
        } finally {
            server.stop();
        }
    }

    /** A white picture with a red square in its middle, as a file the picker could return. */
    private static Uri picture(boolean withSubject) throws Exception {
        // A 40 x 40 white canvas with the red square spanning 10 to 30. Pixel (2, 2) is therefore
        // background, (20, 20) is subject and x = 10 lies on the square's edge.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        if (withSubject) {
            canvas.drawRect(10, 10, 30, 30, red);
        }
        // The file name is fixed, so each call overwrites the previous picture.
        File file = new File(Support.context().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static OptionChooserActivity galleryWith(Uri picked) {
        // With fromGallery set, the chooser asks for an image with ACTION_GET_CONTENT during
        // setup, and that request is checked here.
        Intent intent = new Intent(Support.context(), OptionChooserActivity.class).putExtra("fromGallery", true);
        OptionChooserActivity chooser = Robolectric.buildActivity(OptionChooserActivity.class, intent).setup().get();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A null URI stands for a cancelled pick: RESULT_CANCELED with no data. Otherwise the
        // result is RESULT_OK with the URI as data.
        shadowOf(chooser).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        Support.idle();
        return chooser;
    }

    /** Hands the current image on with the AR drawing button and decodes what was handed. */
    private static Bitmap handedOn(OptionChooserActivity chooser) throws Exception {
        // The AR button must start CameraOverlayActivity with a bitmap_uri string under the app's
        // FileProvider authority. The bitmap is decoded through the content resolver, so the test
        // sees exactly what was handed.
        chooser.findViewById(R.id.arDrawingButton).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CameraOverlayActivity.class.getName(), intent.getComponent().getClassName());
        Uri uri = Uri.parse(intent.getStringExtra("bitmap_uri"));
        assertEquals("com.ixnonor.crafts.my.package.name.provider", uri.getAuthority());
        return BitmapFactory.decodeStream(chooser.getContentResolver().openInputStream(uri));
    }

    @Test
    public void linkModeLoadsTheImageAndHandsItOn() throws Exception {
        StandInServer server = Support.startServer();
        try {
            Intent intent = new Intent(Support.context(), OptionChooserActivity.class)
                    .putExtra("imageLink", "http://127.0.0.1:8765/images/ball.png");
            OptionChooserActivity chooser = Robolectric.buildActivity(OptionChooserActivity.class, intent).setup().get();
            // In link mode the gallery buttons layout is hidden, and the image loads
            // asynchronously from the link.
            assertEquals(View.GONE, chooser.findViewById(R.id.mainButtonsLayout).getVisibility());
            ImageView sample = chooser.findViewById(R.id.sample_image);
            Support.waitFor(() -> sample.getDrawable() != null);
            // The assert message says the image is fitted into 1024 x 1024, so a width of 1024
            // shows the wider side reached that bound.
            assertEquals("fitted into 1024 x 1024", 1024, handedOn(chooser).getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void drawingButtonsWaitForTheLinkedImage() {
        // No server is started, so the linked image never arrives. Both drawing buttons must then
        // start nothing.
        Intent intent = new Intent(Support.context(), OptionChooserActivity.class)
                .putExtra("imageLink", "http://127.0.0.1:8765/images/ball.png");
        OptionChooserActivity chooser = Robolectric.buildActivity(OptionChooserActivity.class, intent).setup().get();
        chooser.findViewById(R.id.arDrawingButton).performClick();
        chooser.findViewById(R.id.canvasDrawingButton).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void galleryPickShowsTheImageAndACancelCloses() throws Exception {
        OptionChooserActivity chooser = galleryWith(picture(true));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.mainButtonsLayout).getVisibility());
        Bitmap handed = handedOn(chooser);
        // A picked image is handed on at its own 40-pixel size with the red centre intact.
        assertEquals(40, handed.getWidth());
        assertEquals(Color.RED, handed.getPixel(20, 20));

        chooser.findViewById(R.id.canvasDrawingButton).performClick();
        assertEquals(ScreenTracingActivity.class.getName(), startedClass(chooser));

        // Cancelling the pick shows a toast and closes the chooser.
        OptionChooserActivity cancelled = galleryWith(null);
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void removeBackgroundKeepsTheSubject() throws Exception {
        OptionChooserActivity chooser = galleryWith(picture(true));
        chooser.findViewById(R.id.removeBgButton).performClick();
        // Background removal finishes on posted work, so the looper is idled before the result is
        // handed on. The corner becomes fully transparent and the subject keeps its colour.
        Support.idle();
        Bitmap subject = handedOn(chooser);
        assertEquals(0, Color.alpha(subject.getPixel(2, 2)));
        assertEquals(Color.RED, subject.getPixel(20, 20));
    }

    @Test
    public void anImageWithNoSubjectSaysTheModelIsDownloading() throws Exception {
        // With an all-white picture, background removal finds no subject. The chooser shows this
        // toast and leaves the image as it was.
        OptionChooserActivity chooser = galleryWith(picture(false));
        chooser.findViewById(R.id.removeBgButton).performClick();
        Support.idle();
        assertEquals("Model is downloading, please try again in a few seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, handedOn(chooser).getPixel(2, 2));
    }

    @Test
    public void sketchTurnsTheImageIntoGreyEdgesOnce() throws Exception {
        OptionChooserActivity chooser = galleryWith(picture(true));
        chooser.findViewById(R.id.sketchConvertButton).performClick();
        Bitmap sketch = handedOn(chooser);
        // Flat areas, both the white background and the red interior, turn white. The square's
        // left edge at x = 10 becomes a dark grey with equal red and green.
        assertEquals(Color.WHITE, sketch.getPixel(2, 2));
        assertEquals(Color.WHITE, sketch.getPixel(20, 20));
        int edge = sketch.getPixel(10, 20);
        assertTrue(Color.red(edge) < 128);
        assertEquals(Color.red(edge), Color.green(edge));

        // A second sketch tap must leave the edge pixel exactly as the first tap made it.
        chooser.findViewById(R.id.sketchConvertButton).performClick();
        assertEquals("a second tap changes nothing", edge, handedOn(chooser).getPixel(10, 20));
    }
}
