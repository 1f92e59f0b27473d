/*
 * Backs a RecyclerView with eight fixed colours. Each is shown as a grey-ringed circle 40 dp
 * across, with a margin of an eighth of that on every side. Items are plain Views built in code.
 * Binding sets the circle background and a click handler that passes that position's colour to the
 * listener. The listener is read at click time, so it can be set or replaced at any point.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches for the annotation tools; a tap hands the swatch's colour to the
 * listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    /**
     * This order is the order of the swatches; getItemCount and onBindViewHolder both index this
     * array.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.rgb(0xFF, 0x98, 0x00), Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.rgb(0x9C, 0x27, 0xB0)
    };

    private final int mSwatchSize;
    private OnColorPickerClickListener mListener;

    public ColorPickerAdapter(Context context) {
        // Rounded to whole pixels: at density 2.625 this is 105 px, and the margins set in
        // onCreateViewHolder are 105 / 8 = 13 px.
        mSwatchSize = Math.round(40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mSwatchSize, mSwatchSize);
        params.setMargins(mSwatchSize / 8, mSwatchSize / 8, mSwatchSize / 8, mSwatchSize / 8);
        swatch.setLayoutParams(params);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int color = COLORS[position];
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // The ring's width is 2 raw pixels, not scaled with density.
        circle.setStroke(2, Color.GRAY);
        holder.itemView.setBackground(circle);
        // The colour is captured at each bind, so a recycled view always reports the colour it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            // Taps before a listener is set do nothing.
            if (mListener != null)
                mListener.onColorPickerClickListener(color);
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
