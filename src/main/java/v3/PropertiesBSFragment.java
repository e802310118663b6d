package v3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixnonor.crafts.R;

/** A bottom sheet with the brush's colour, opacity and size. */
public class PropertiesBSFragment extends BottomSheetDialogFragment {

    public interface PropertiesListener {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private PropertiesListener propertiesListener;

    public void setPropertiesListener(PropertiesListener propertiesListener) {
        this.propertiesListener = propertiesListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout colorRow = view.findViewById(R.id.colorRow);
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            swatch.setLayoutParams(new LinearLayout.LayoutParams(side, side, 1f));
            swatch.setOnClickListener(v -> {
                if (propertiesListener != null) {
                    propertiesListener.onColorChanged(color);
                }
            });
            colorRow.addView(swatch);
        }
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (propertiesListener == null) {
                    return;
                }
                if (seekBar.getId() == R.id.sbOpacity) {
                    propertiesListener.onOpacityChanged(progress);
                } else {
                    propertiesListener.onBrushSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        ((SeekBar) view.findViewById(R.id.sbOpacity)).setOnSeekBarChangeListener(barListener);
        ((SeekBar) view.findViewById(R.id.sbSize)).setOnSeekBarChangeListener(barListener);
    }
}
