package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.Support;
import com.ixnonor.crafts.drawing_overlay.canvas.DrawCanvasActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import v3.ShapeBSFragment;

@RunWith(RobolectricTestRunner.class)
public class DrawingScreensTest {

    @Before
    public void setUp() throws Exception {
        Support.forgetFileProviderRoots();
    }

    /** Starts a drawing screen as the option chooser does: a 40 x 40 image handed as a FileProvider URI. */
    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        File file = new File(Support.context().getCacheDir(), "temp_bitmap.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = FileProvider.getUriForFile(Support.context(), "com.ixnonor.crafts.my.package.name.provider", file).toString();
        return Robolectric.buildActivity(screen, new Intent(Support.context(), screen).putExtra("bitmap_uri", uri)).setup().get();
    }

    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger moved through the screen's window: the view under it, or else the screen itself, takes it. */
    private static void drag(Activity screen, float fromX, float fromY, float toX, float toY) {
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    /** Two fingers 200 px apart spread to 250, 500, then 2000 px: past the touch slop, then growing by 2, then by 4. */
    private static void pinch(Activity screen) {
        screen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        screen.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100));
        screen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 100, 325, 100));
        screen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -50, 100, 450, 100));
    }

    private static void pinchFurther(Activity screen) {
        screen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -800, 100, 1200, 100));
    }

    private static void runAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The handed image shows; opacity, zoom, drags that add up, and the panel's collapse and expand. */
    private static void assertOverlayControls(Activity screen, int overlayId, int opacityId, int zoomId) throws Exception {
        ImageView overlay = screen.findViewById(overlayId);
        Support.waitFor(() -> overlay.getDrawable() != null);
        SeekBar opacity = screen.findViewById(opacityId);
        opacity.setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        opacity.setProgress(100);
        assertEquals(255, overlay.getImageAlpha());
        ((SeekBar) screen.findViewById(zoomId)).setProgress(75);
        assertEquals(2.0f, overlay.getScaleX(), 0.001f);

        drag(screen, 100, 100, 150, 130);
        drag(screen, 100, 200, 110, 210);
        assertEquals(60f, overlay.getTranslationX(), 0.001f);
        assertEquals(40f, overlay.getTranslationY(), 0.001f);

        View panel = screen.findViewById(R.id.seekbarLayout);
        View arrow = screen.findViewById(R.id.arrowImageView);
        arrow.performClick();
        runAnimations();
        assertEquals(270f, arrow.getRotation(), 0.001f);
        assertTrue(panel.getTranslationY() > 0);
        arrow.performClick();
        runAnimations();
        assertEquals(90f, arrow.getRotation(), 0.001f);
        assertEquals(0f, panel.getTranslationY(), 0.001f);
    }

    @Test
    public void cameraOverlayShowsTheImageAndFollowsItsControls() throws Exception {
        CameraOverlayActivity screen = start(CameraOverlayActivity.class);
        assertOverlayControls(screen, R.id.overlay_image, R.id.opacity_seekbar, R.id.zoom_seekbar);

        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Exit Confirmation", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.idle();
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockBlocksZoomAndDragAndPinchIsClamped() throws Exception {
        for (Class<? extends Activity> type : new Class[] {CameraOverlayActivity.class, ScreenTracingActivity.class}) {
            Activity screen = start(type);
            boolean camera = type == CameraOverlayActivity.class;
            ImageView overlay = screen.findViewById(camera ? R.id.overlay_image : R.id.overlayImageView);
            SeekBar zoom = screen.findViewById(camera ? R.id.zoom_seekbar : R.id.zoomSeekBar);
            ImageView lock = screen.findViewById(R.id.lockImageView);
            lock.performClick();
            assertFalse(zoom.isEnabled());
            zoom.setProgress(75);
            drag(screen, 100, 100, 150, 130);
            assertEquals(1.0f, overlay.getScaleX(), 0.001f);
            assertEquals(0f, overlay.getTranslationX(), 0.001f);
            lock.performClick();
            assertTrue(zoom.isEnabled());
            zoom.setProgress(100);
            assertEquals(2.5f, overlay.getScaleX(), 0.001f);
        }

        CameraOverlayActivity screen = start(CameraOverlayActivity.class);
        ImageView overlay = screen.findViewById(R.id.overlay_image);
        pinch(screen);
        assertEquals(2.0f, overlay.getScaleX(), 0.01f);
        pinchFurther(screen);
        assertEquals(3.0f, overlay.getScaleX(), 0.001f);
    }

    @Test
    public void cameraPermissionBranches() throws Exception {
        CameraOverlayActivity screen = start(CameraOverlayActivity.class);
        SurfaceView preview = screen.findViewById(R.id.camera_preview);
        screen.surfaceCreated(preview.getHolder());
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.surfaceCreated(preview.getHolder());
        assertEquals("This app requires camera access to function properly.", message(latestDialog()));

        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog denied = latestDialog();
        assertEquals("You have denied camera permission permanently. Please enable it in settings.", message(denied));
        shadowOf(screen).clearNextStartedActivities();
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixnonor.crafts", settings.getData().toString());

        shadowOf((Application) Support.context()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Field field = CameraOverlayActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("the shadow camera offers auto focus only", Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
    }

    @Test
    public void screenTracingShowsTheImageAndFollowsItsControls() throws Exception {
        assertOverlayControls(start(ScreenTracingActivity.class), R.id.overlayImageView, R.id.opacitySeekBar, R.id.zoomSeekBar);
    }

    @Test
    public void screenTracingOpensWithoutAReadableImage() throws Exception {
        File text = new File(Support.context().getCacheDir(), "not_an_image.png");
        Files.write(text.toPath(), "text".getBytes());
        Intent intent = new Intent(Support.context(), ScreenTracingActivity.class);
        for (Intent each : new Intent[] {intent, new Intent(intent).putExtra("bitmap_uri", Uri.fromFile(text).toString())}) {
            ScreenTracingActivity screen = Robolectric.buildActivity(ScreenTracingActivity.class, each).setup().get();
            ((SeekBar) screen.findViewById(R.id.zoomSeekBar)).setProgress(75);
            assertEquals(2.0f, screen.findViewById(R.id.overlayImageView).getScaleX(), 0.001f);
        }
    }

    private static DrawingView drawingView(DrawCanvasActivity screen) {
        ViewGroup editor = (PhotoEditorView) screen.findViewById(R.id.photoEditorView);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DrawingView) {
                return (DrawingView) editor.getChildAt(i);
            }
        }
        throw new AssertionError("no drawing view");
    }

    /** A finger stroke onto the middle of the canvas. */
    private static void stroke(DrawCanvasActivity screen, DrawingView canvas) {
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        float x = at[0] + canvas.getWidth() / 2f;
        float y = at[1] + canvas.getHeight() / 2f;
        drag(screen, x - 20, y - 20, x, y);
    }

    @Test
    public void drawCanvasSheetReachesTheEditor() throws Exception {
        DrawCanvasActivity screen = start(DrawCanvasActivity.class);
        ImageView overlay = screen.findViewById(R.id.sampleImageView);
        assertNotNull(overlay.getDrawable());
        ShapeBSFragment sheet = (ShapeBSFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet.getDialog().isShowing());

        View sheetView = sheet.requireView();
        sheetView.findViewById(R.id.rectRadioButton).performClick();
        ((ViewGroup) sheetView.findViewById(R.id.colorRow)).getChildAt(2).performClick();
        ((SeekBar) sheetView.findViewById(R.id.sbOpacity)).setProgress(100);
        ((SeekBar) sheetView.findViewById(R.id.sbSize)).setProgress(40);
        ShapeBuilder shape = drawingView(screen).getCurrentShapeBuilder();
        assertEquals(ShapeType.Rectangle.INSTANCE, shape.getShapeType());
        assertEquals(Color.RED, shape.getShapeColor());
        assertEquals(Integer.valueOf(100), shape.getShapeOpacity());
        assertEquals(40f, shape.getShapeSize(), 0.001f);

        sheet.dismiss();
        Support.idle();
        screen.findViewById(R.id.imgBrush).performClick();
        Support.idle();
        assertTrue(sheet.getDialog().isShowing());
    }

    @Test
    public void drawCanvasUndoRedoEraserAndOverlayControls() throws Exception {
        DrawCanvasActivity screen = start(DrawCanvasActivity.class);
        DrawingView drawing = drawingView(screen);
        stroke(screen, drawing);
        assertEquals(1, drawing.getDrawingPath().first.size());
        assertNotEquals(BlendMode.CLEAR, drawing.getDrawingPath().first.peek().getPaint().getBlendMode());
        screen.findViewById(R.id.imgUndo).performClick();
        assertEquals(0, drawing.getDrawingPath().first.size());
        screen.findViewById(R.id.imgRedo).performClick();
        assertEquals(1, drawing.getDrawingPath().first.size());

        screen.findViewById(R.id.imgEraser).performClick();
        stroke(screen, drawing);
        assertEquals(2, drawing.getDrawingPath().first.size());
        assertEquals(BlendMode.CLEAR, drawing.getDrawingPath().first.peek().getPaint().getBlendMode());

        ImageView overlay = screen.findViewById(R.id.sampleImageView);
        View editor = screen.findViewById(R.id.photoEditorView);
        int[] canvasAt = new int[2];
        drawing.getLocationInWindow(canvasAt);
        int[] editorAt = new int[2];
        editor.getLocationInWindow(editorAt);
        float above = (editorAt[1] + canvasAt[1]) / 2f;
        drag(screen, 100, above, 130, above + 20);
        assertEquals("a drag above the canvas moves both", 30f, overlay.getTranslationX(), 0.001f);
        assertEquals(20f, editor.getTranslationY(), 0.001f);
        assertEquals(2, drawing.getDrawingPath().first.size());

        ((SeekBar) screen.findViewById(R.id.drawingOpacity)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) screen.findViewById(R.id.drawingZoom)).setProgress(75);
        assertEquals(2.0f, overlay.getScaleX(), 0.001f);
        assertEquals(2.0f, editor.getScaleX(), 0.001f);
        pinch(screen);
        assertEquals("pinch scales the overlay alone, up to 3", 3.0f, overlay.getScaleX(), 0.001f);
        assertEquals(2.0f, editor.getScaleX(), 0.001f);
    }
}
