package v3;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnonor.crafts.R;

import ja.burhanrashid52.photoeditor.shape.ShapeType;

/** The properties sheet with the shape to draw added. */
public class ShapeBSFragment extends PropertiesBSFragment {

    public interface ShapeListener extends PropertiesListener {
        void onShapeSelected(ShapeType shapeType);
    }

    private ShapeListener shapeListener;

    public void setShapeListener(ShapeListener shapeListener) {
        this.shapeListener = shapeListener;
        setPropertiesListener(shapeListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup shapeGroup = view.findViewById(R.id.shapeType);
        shapeGroup.setVisibility(View.VISIBLE);
        shapeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (shapeListener == null) {
                return;
            }
            if (checkedId == R.id.lineRadioButton) {
                shapeListener.onShapeSelected(ShapeType.Line.INSTANCE);
            } else if (checkedId == R.id.ovalRadioButton) {
                shapeListener.onShapeSelected(ShapeType.Oval.INSTANCE);
            } else if (checkedId == R.id.rectRadioButton) {
                shapeListener.onShapeSelected(ShapeType.Rectangle.INSTANCE);
            } else {
                shapeListener.onShapeSelected(ShapeType.Brush.INSTANCE);
            }
        });
    }
}
