// Stand-in for net.margaritov.preference.colorpicker.ColorPickerDialog: a hue/saturation/value(/alpha) picker on the caller's layout.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final float[] hsv = new float[3];
    private int alpha;
    private final View preview;
    private final SeekBar hueBar, satBar, valBar, alphaBar;
    private OnColorChangedListener listener;

    /**
     * Unlike the library's dialog, which builds its own picker view, this one needs a caller
     * layout holding views with the ids color_preview, hue_bar, sat_bar, val_bar and alpha_bar,
     * looked up by name at run time.
     */
    public ColorPickerDialog(Context context, int layoutResId, int initialColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        Color.colorToHSV(initialColor, hsv);
        alpha = Color.alpha(initialColor);
        preview = find("color_preview");
        hueBar = initBar("hue_bar", 360, Math.round(hsv[0]));
        satBar = initBar("sat_bar", 100, Math.round(hsv[1] * 100));
        valBar = initBar("val_bar", 100, Math.round(hsv[2] * 100));
        alphaBar = initBar("alpha_bar", 255, alpha);
        preview.setBackgroundColor(getColor());
        // A tap on the preview confirms the colour: it is reported then, and the dialog closes.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
    }

    private View find(String name) {
        return findViewById(getContext().getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    private SeekBar initBar(String name, int max, int progress) {
        SeekBar bar = (SeekBar) find(name);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        return bar;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == hueBar) {
            hsv[0] = progress;
        } else if (seekBar == satBar) {
            hsv[1] = progress / 100f;
        } else if (seekBar == valBar) {
            hsv[2] = progress / 100f;
        } else if (seekBar == alphaBar) {
            alpha = progress;
        }
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
