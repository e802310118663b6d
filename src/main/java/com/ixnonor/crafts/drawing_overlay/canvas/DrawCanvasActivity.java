/*
 * Lets the user draw with PhotoEditor over a semi-transparent reference image, which is read from
 * a content URI passed in the intent extra "bitmap_uri". onCreate wires the views, the two
 * bottom-sheet fragments and every listener. One ShapeBuilder is shared by the property and shape
 * sheet callbacks, and each callback pushes the updated builder back into the editor. Two seek
 * bars set the overlay's alpha and a zoom applied to both views. A pinch scales only the overlay,
 * while a drag moves both views by one accumulated offset kept in fields shared with the zoom and
 * pinch handlers.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.io.InputStream;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.ViewType;

import kotlin.ranges.RangesKt;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;

import v3.PropertiesBSFragment;
import v3.PropertiesBSFragment.PropertiesListener;
import v3.ShapeBSFragment;
import v3.ShapeBSFragment.ShapeListener;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import com.ixnonor.crafts.R;

public final class DrawCanvasActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, PropertiesListener, ShapeListener {
   private ImageView mImgUndo;
   private ImageView mImgRedo;
   public PhotoEditor mPhotoEditor;
   private PhotoEditorView mPhotoEditorView;
   private PropertiesBSFragment mPropertiesBSFragment;
   /**
    * Each sheet callback reads this builder, and initShapeBuilder replaces it, so brush settings
    * chosen earlier are lost on every brush click.
    */
   private ShapeBuilder mShapeBuilder;
   private ShapeBSFragment mShapeBSFragment;
   private ImageView mImgBrush;
   private ImageView mImgEraser;
   private ImageView overlayImageView;
   /**
    * The zoom seek bar overwrites this value and the pinch listener multiplies it, so whichever
    * ran last sets the base for the next pinch.
    */
   private float scale = 1f;
   private ScaleGestureDetector scaleGestureDetector; // Declare globally
   private SeekBar opacitySeekBar;
   private SeekBar zoomSeekBar;
   /**
    * Set on DOWN and after every MOVE, so each MOVE delta is measured from the previous event.
    */
   private float lastX, lastY;
   /**
    * The running drag offset, starting at zero and applied to both the overlay and the editor
    * view.
    */
   private float translationX, translationY;


   /**
    * With edge-to-edge enabled, content draws under the system bars, so the root is padded by
    * their insets. The insets are returned unchanged so child views still receive them.
    */
   private static final WindowInsetsCompat applyWindowInsets(final View v, final WindowInsetsCompat insets) {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
   }

   /**
    * The lambda in onCreate sends imgUndo clicks here rather than to onClick, so the boolean
    * returned by undo is not used and the button's enabled state stays as it was.
    */
   private static final void onUndoClicked(DrawCanvasActivity activity, View view) {
      activity.getMPhotoEditor().undo();
   }

   private static final void onRedoClicked(DrawCanvasActivity activity, View view) {
      activity.getMPhotoEditor().redo();
   }

   private static final void onBrushClicked(DrawCanvasActivity activity, View view) {
      activity.initShapeBuilder();
   }

   private static final void onEraserClicked(DrawCanvasActivity activity, View view) {
      activity.getMPhotoEditor().brushEraser();
   }

   /**
    * Turns brush mode on, starts a fresh builder, applies it and opens the shape sheet.
    * mPhotoEditor and mShapeBSFragment must already be assigned, which onCreate ensures by calling
    * this after both.
    */
   private final void initShapeBuilder() {
      this.getMPhotoEditor().setBrushDrawingMode(true);
      this.mShapeBuilder = new ShapeBuilder();
      this.getMPhotoEditor().setShape(this.mShapeBuilder);
      this.showBottomSheet(this.mShapeBSFragment);
   }

   /**
    * Showing a fragment that is already added fails, so a second click while the sheet is open
    * does nothing.
    */
   private final void showBottomSheet(BottomSheetDialogFragment fragment) {
      if (fragment != null && !fragment.isAdded()) {
         fragment.show(this.getSupportFragmentManager(), fragment.getTag());
      }

   }

   @Override
   public void onTouchSourceImage(MotionEvent event) {
   }

   @Override
   public void onEditTextChangeListener(View rootView, String text, int colorCode) {
   }

   @Override
   public void onAddViewListener(ViewType viewType, int count) {
   }

   @Override
   public void onShapeSelected(ja.burhanrashid52.photoeditor.shape.ShapeType shapeType) {
      // Every sheet callback follows the same pattern: it changes one property on the shared
      // builder and passes the result to setShape so the next stroke uses it.
      this.getMPhotoEditor().setShape(this.mShapeBuilder.withShapeType(shapeType));
   }

   @Override
   public void onStartViewChangeListener(ViewType viewType) {
   }

   @Override
   public void onRemoveViewListener(ViewType viewType, int count) {
   }

   @Override
   public void onStopViewChangeListener(ViewType viewType) {
   }

   @Override
   public void onBrushSizeChanged(int brushSize) {
      // Size, opacity and colour come from the properties sheet, which onCreate registers this
      // activity to receive.
      this.getMPhotoEditor().setShape(this.mShapeBuilder.withShapeSize(brushSize));
   }

   @Override
   public void onOpacityChanged(int opacity) {
      this.getMPhotoEditor().setShape(this.mShapeBuilder.withShapeOpacity(opacity));
   }

   @Override
   public void onColorChanged(int color) {
      this.getMPhotoEditor().setShape(this.mShapeBuilder.withShapeColor(color));
   }

   public final PhotoEditor getMPhotoEditor() {
      return this.mPhotoEditor;
   }

   /**
    * A null view gives a null id, which matches neither branch, so nothing happens. Otherwise the
    * boolean returned by undo or redo sets whether that button stays enabled.
    */
   @Override
   public void onClick(View view) {
      Integer id;
      if (view != null) {
         id = view.getId();
      } else {
         id = null;
      }

      if (id != null && id == R.id.imgUndo) {
         this.mImgUndo.setEnabled(this.getMPhotoEditor().undo());
      } else if (id != null && id == R.id.imgRedo) {
         this.mImgRedo.setEnabled(this.getMPhotoEditor().redo());
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      EdgeToEdge.enable(this);
      this.setContentView(R.layout.activity_draw_canvas);
      ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));
      this.mPropertiesBSFragment = new PropertiesBSFragment();
      this.mPropertiesBSFragment.setPropertiesListener(this);
      this.mShapeBSFragment = new ShapeBSFragment();
      this.mShapeBSFragment.setShapeListener(this);
      this.opacitySeekBar = this.findViewById(R.id.drawingOpacity);
      this.zoomSeekBar = this.findViewById(R.id.drawingZoom);
      this.mPhotoEditorView = this.findViewById(R.id.photoEditorView);
      this.mImgUndo = this.findViewById(R.id.imgUndo);
      this.mImgUndo.setOnClickListener(view -> onUndoClicked(this, view));
      this.mImgRedo = this.findViewById(R.id.imgRedo);
      this.mImgRedo.setOnClickListener(view -> onRedoClicked(this, view));
      // Built with pinch scaling for text views, then registered below so the editor's callbacks
      // reach this activity.
      this.setMPhotoEditor(new PhotoEditor.Builder(this, this.mPhotoEditorView).setPinchTextScalable(true).build());
      this.getMPhotoEditor().setOnPhotoEditorListener(this);
      this.overlayImageView = this.findViewById(R.id.sampleImageView);
      this.initShapeBuilder();
      this.mImgBrush = this.findViewById(R.id.imgBrush);
      this.mImgBrush.setOnClickListener(view -> onBrushClicked(this, view));
      this.mImgEraser = this.findViewById(R.id.imgEraser);
      this.mImgEraser.setOnClickListener(view -> onEraserClicked(this, view));
      // With no extra, the overlay keeps whatever image the layout gives it.
      String bitmapUri = this.getIntent().getStringExtra("bitmap_uri");
      if (bitmapUri != null) {
         Uri uri = Uri.parse(bitmapUri);
         Bitmap bitmap;
         // try-with-resources closes the stream even when decoding fails.
         try (InputStream in = this.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
         } catch (IOException e) {
            // Using throw here lets the compiler see that bitmap is assigned on every path that
            // reaches setImageBitmap. Any IOException, including a missing file, aborts onCreate
            // unchecked.
            throw sneakyThrow(e);
         }
         this.overlayImageView.setImageBitmap(bitmap);
      }

      // The listener is attached only afterwards, so this setProgress does not reach it and alpha
      // is set by hand to match: (int)(255 * 0.30) = (int)76.5 = 76.
      this.opacitySeekBar.setProgress(30);
      this.overlayImageView.setImageAlpha((int) (255 * 0.30));
      this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..100 becomes alpha 0..255; for example, progress 50 gives (int)127.5 =
            // 127.
            DrawCanvasActivity.this.overlayImageView.setImageAlpha((int) (255 * (progress / 100.0)));
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Progress 25 maps to 25/100 * 2 + 0.5 = 1.0, which equals the initial scale. The listener
      // is not attached yet, so the views stay unscaled.
      this.zoomSeekBar.setProgress((int) (100 * 0.25));
      this.zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0..100 to a scale of 0.5..2.5
            DrawCanvasActivity.this.scale = (float) progress / 100 * 2.0F + 0.5F;
            // The seek bar scales both views together; for example, progress 50 gives 1.5 for
            // each.
            DrawCanvasActivity.this.overlayImageView.setScaleX(DrawCanvasActivity.this.scale);
            DrawCanvasActivity.this.overlayImageView.setScaleY(DrawCanvasActivity.this.scale);
            DrawCanvasActivity.this.mPhotoEditorView.setScaleX(DrawCanvasActivity.this.scale);
            DrawCanvasActivity.this.mPhotoEditorView.setScaleY(DrawCanvasActivity.this.scale);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      this.scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
         @Override
         public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch step multiplies the current scale, and the result is clamped to 0.5..3.0;
            // for example, 2.8 * 1.2 = 3.36 becomes 3.0. This range is wider than the seek bar's,
            // and only the overlay is scaled, so the overlay can end up at a different size from
            // the drawing.
            DrawCanvasActivity.this.scale *= detector.getScaleFactor();
            DrawCanvasActivity.this.scale = RangesKt.coerceIn(DrawCanvasActivity.this.scale, 0.5F, 3.0F);
            DrawCanvasActivity.this.overlayImageView.setScaleX(DrawCanvasActivity.this.scale);
            DrawCanvasActivity.this.overlayImageView.setScaleY(DrawCanvasActivity.this.scale);
            return true;
         }
      });
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // An activity's onTouchEvent only receives touches that no child view consumed, so drags
      // over the editor itself may not arrive here.
      if (event == null) {
         return false;
      } else {
         // The detector sees every event first, whatever action it carries.
         this.scaleGestureDetector.onTouchEvent(event);
         // DOWN only records the pointer, so the first MOVE measures from where the finger landed
         // rather than from a stale earlier position. Every other action is still consumed.
         switch(event.getAction()) {
         // getX and getY read the first pointer, so MOVE events during a two-finger pinch also
         // move both views. For example, lastX 100 and getX 130 give dx 30.
         case MotionEvent.ACTION_MOVE:
            // Drag: move the overlay and the editor by the pointer delta
            float dx = event.getX() - this.lastX;
            float dy = event.getY() - this.lastY;
            this.translationX += dx;
            this.translationY += dy;
            this.overlayImageView.setTranslationX(this.translationX);
            this.overlayImageView.setTranslationY(this.translationY);
            this.mPhotoEditorView.setTranslationX(this.translationX);
            this.mPhotoEditorView.setTranslationY(this.translationY);
            // fall through to remember the pointer position
         case MotionEvent.ACTION_DOWN:
            this.lastX = event.getX();
            this.lastY = event.getY();
            return true;
         default:
            // Pointer-down, pointer-up and other actions carry pointer bits in getAction, so they
            // land here without updating lastX or lastY.
            return true;
         }
      }
   }

   public final void setMPhotoEditor(PhotoEditor photoEditor) {
      this.mPhotoEditor = photoEditor;
   }

   // Rethrows a checked exception without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original checked exception propagates as-is.
      // The RuntimeException return type only exists so callers can write throw in front of the
      // call.
      throw (T) thrown;
   }
}
