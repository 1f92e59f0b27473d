/*
 * Bottom sheet for the pencil tool, where a row of color swatches and a brush-size seek bar report
 * each change to the Properties listener. A preview button is tinted with the chosen color. Done
 * tells the listener to apply the settings and then to start its action mode, and finally
 * dismisses the sheet. Every callback is skipped while no listener is set.
 */
package com.belvofen.fulcrum.app;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.ColorPickerAdapter;

public class AnnotatePencilBottomSheetFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Listener for every change; while it is null, changes are not reported.
     */
    private Properties mProperties;
    /**
     * Last swatch picked; it is 0 until a swatch is tapped and is only used to tint the preview
     * button.
     */
    private int mColorCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Fulcrum_Theme_CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_annotate_pencil, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorPickerList = view.findViewById(R.id.pencil_color_picker_list);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexWrap(FlexWrap.NOWRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        colorPickerList.setLayoutManager(flexboxLayoutManager);

        SeekBar seekBar = view.findViewById(R.id.brush_size);

        final Button button =  view.findViewById(R.id.btn_clr_select);
        // MULTIPLY blends the current color into the button's own background.
        button.getBackground().setColorFilter(mColorCode, PorterDuff.Mode.MULTIPLY);


        Button done = view.findViewById(R.id.btn_done);
        // onDraw runs before goToActionMode, so the color and width reach the page before
        // undo/redo mode starts.
        done.setOnClickListener(view1 ->
        {
            if(mProperties != null)
            {
                mProperties.onDraw();
                mProperties.goToActionMode();
            }
            dismiss();
        });

        seekBar.setOnSeekBarChangeListener(this);

        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity());
        // Without a listener a tap changes nothing, not even the preview tint.
        adapter.setOnColorPickerClickListener(colorCode ->
        {
            if(mProperties != null)
            {
                mColorCode = colorCode;
                mProperties.onColorChanged(colorCode);
                button.getBackground().setColorFilter(mColorCode, PorterDuff.Mode.MULTIPLY);
            }
        });

        colorPickerList.setAdapter(adapter);
    }

    public void setPropertiesChangeListener(Properties properties)
    {
        mProperties = properties;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
        // Progress is forwarded unscaled, whether the user or code moved the bar; the host does
        // the scaling.
        if (seekBar.getId() == R.id.brush_size)
        {
           if(mProperties != null)
           {
               mProperties.onBrushSizeChanged(i);
           }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Implemented by the annotation activity: the two change methods report each pick, onDraw
     * applies the stored settings, and goToActionMode starts undo/redo mode.
     */
    public interface Properties
    {
        void onDraw();

        void onColorChanged(int color);

        void onBrushSizeChanged(int brushSize);

        void goToActionMode();
    }
}
