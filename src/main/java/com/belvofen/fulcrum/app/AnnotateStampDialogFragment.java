/*
 * Full-screen dialog where the user types stamp text and picks its color; the starting text and
 * color arrive as fragment arguments built by the static show. Swatch taps recolor the edit text.
 * The Done button or the keyboard's done action hands non-empty text and the color to the
 * StampEditor listener and closes the dialog, while Cancel only closes it. The caller attaches the
 * listener after show returns; this works because the view and its handlers are created later,
 * when the fragment transaction runs.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.ColorPickerAdapter;

public class AnnotateStampDialogFragment extends FulcrumDialogFragment
{
    /**
     * Argument keys, read back in onViewCreated.
     */
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";
    private static final String TAG = "AnnotateStampDialogFragment";
    /**
     * Not kept in arguments, so it is null after the system recreates the fragment; every callback
     * checks for null.
     */
    private StampEditor mStampEditor;
    private EditText mStampEditText;
    private InputMethodManager mInputMethodManager;
    /**
     * Current stamp color; it starts from the argument and is replaced by each swatch tap.
     */
    private int mColorCode;

    public interface StampEditor
    {
        void onDone(String userInputText, int color);

        void onColorChanged(int color);
    }

    /**
     * The framework needs an empty constructor to recreate the fragment, so the data travels in
     * arguments instead.
     */
    public AnnotateStampDialogFragment()
    {
    }

    public void setOnStampEditorListener(StampEditor stampEditor)
    {
        mStampEditor = stampEditor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The window layout can only be set once the dialog exists, so it is done here: matching the
     * parent both ways on a transparent background makes the dialog fill the screen.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        if (dialog != null)
        {
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_annotate_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mStampEditText = view.findViewById(R.id.edit_stamp);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView done = view.findViewById(R.id.done);
        TextView cancel = view.findViewById(R.id.cancel);

        RecyclerView colorPickerList = view.findViewById(R.id.color_picker_list);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexWrap(FlexWrap.NOWRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        colorPickerList.setLayoutManager(flexboxLayoutManager);

        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity());

        // Both text and hint take the chosen color, so an empty field still previews it.
        adapter.setOnColorPickerClickListener(colorCode ->
        {
            mColorCode = colorCode;
            mStampEditText.setHintTextColor(colorCode);
            mStampEditText.setTextColor(colorCode);
        });

        colorPickerList.setAdapter(adapter);

        // A null text argument leaves the field empty.
        mStampEditText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        mColorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        mStampEditText.setTextColor(mColorCode);
        mStampEditText.setHintTextColor(mColorCode);

        // Focus plus a forced toggle opens the keyboard as soon as the dialog appears.
        mStampEditText.requestFocus();
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        mStampEditText.setOnEditorActionListener((v, actionId, event) ->
        {
            // The keyboard path dismisses before reading the text and also calls onColorChanged,
            // which the Done button does not.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();

                String inputText = mStampEditText.getText().toString();

                if (!TextUtils.isEmpty(inputText) && mStampEditor != null)
                {
                    mStampEditor.onDone(inputText, mColorCode);
                    mStampEditor.onColorChanged(mColorCode);
                }
            }

            // Returning false lets the default editor-action handling run as well.
            return false;
        });

        done.setOnClickListener(view1 ->
        {
            mInputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);

            String inputText = mStampEditText.getText().toString();

            // Empty text closes the dialog without any callback.
            if (!TextUtils.isEmpty(inputText) && mStampEditor != null)
            {
                mStampEditor.onDone(inputText, mColorCode);
            }
            dismiss();
        });

        cancel.setOnClickListener(view12 ->
        {
            mInputMethodManager.hideSoftInputFromWindow(view12.getWindowToken(), 0);
            dismiss();
        });
    }

    /**
     * Creates the dialog with its arguments, shows it under the fixed tag and returns it so the
     * caller can attach a StampEditor.
     */
    public static AnnotateStampDialogFragment show(@NonNull AppCompatActivity appCompatActivity, @Nullable String inputText, @ColorInt int colorCode)
    {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);

        AnnotateStampDialogFragment annotateStampDialogFragment = new AnnotateStampDialogFragment();
        annotateStampDialogFragment.setArguments(args);
        annotateStampDialogFragment.show(appCompatActivity.getSupportFragmentManager(), TAG);

        return annotateStampDialogFragment;
    }
}
