/*
 * Binds a TextElement to an editable text field and picks the keyboard type and accepted
 * characters by whether the element is integer, decimal or free text. Each edit reaches
 * afterTextChanged, which turns localized numeric input into a machine string and reports it as a
 * TextValue through notifyOnFormValueDidChange. setValue writes values coming back into the field
 * with mKeyboardEntry cleared, so its own edit is not reported again. mContainsInvalidValue makes
 * setValue ignore the echo of a report whose normalized text differs from what the user typed, so
 * the typed text stays as entered. update applies read-only focus and the optional length limit.
 */
package com.belvofen.fulcrum.view;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.util.NumberUtils;

import java.text.DecimalFormatSymbols;

public class TextElementView extends ElementView<TextElement> implements TextWatcher
{

    /**
     * Signed whole numbers only; the decimal variant below adds the decimal-point flag.
     */
    private static int INTEGER_FLAGS = InputType.TYPE_CLASS_NUMBER
            | InputType.TYPE_NUMBER_FLAG_SIGNED;

    private static int DECIMAL_FLAGS = InputType.TYPE_CLASS_NUMBER
            | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED;

    private static int DEFAULT_FLAGS = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    /**
     * False during construction and while setValue rewrites the field, so afterTextChanged reports
     * only edits made outside those windows.
     */
    private boolean mKeyboardEntry = false;
    /**
     * True only while afterTextChanged is notifying, and only when normalizing changed the typed
     * text.
     */
    private boolean mContainsInvalidValue = false;

    public TextElementView(Activity activity, TextElement element, boolean readOnly)
    {
        super(activity, element, readOnly);

        addFieldTextChangedListener(this);

        if (element.isNumeric())
        {
            if (element.isInteger())
            {
                setFieldInputType(INTEGER_FLAGS);
            } else {
                setFieldInputType(DECIMAL_FLAGS);
                // Used only as an extra accepted key for the Arabic-separator case below.
                char thousandsSeparator = ',';
                char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

                // For a locale whose decimal separator is ',', this gives "0123456789-,".
                String acceptedCharString = "0123456789-" + decimalSeparator;

                // Arabic decimal separator: also accept a plain comma
                if (decimalSeparator == '\u066b')
                {
                    acceptedCharString += thousandsSeparator;
                }
                final char[] acceptedChars = acceptedCharString.toCharArray();

                // Limits typed keys to acceptedChars; getInputType returns DECIMAL_FLAGS so the
                // soft keyboard stays numeric with sign and decimal point.
                NumberKeyListener numberKeyListener = new NumberKeyListener(){
                    @Override
                    protected char[] getAcceptedChars() {
                        return acceptedChars;
                    }

                    @Override
                    public int getInputType() {
                        return DECIMAL_FLAGS;
                    }
                };

                setFieldKeyListener(numberKeyListener);
            }

            setFieldImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        } else {
            setFieldInputType(DEFAULT_FLAGS);
        }

        // Set last so that text changes made while configuring the field are not reported as user
        // input.
        mKeyboardEntry = true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (mKeyboardEntry) {
            String inputString = editable.toString();
            // Text that does not convert to a machine number is passed on unchanged.
            String normalizedValue = getNormalizedValueFromLocalizedUserInput(inputString);
            // Set before notifying, because a listener may call setValue synchronously with the
            // new value.
            mContainsInvalidValue = !normalizedValue.equals(inputString);
            TextValue textValue = new TextValue(getElement(), normalizedValue);
            notifyOnFormValueDidChange(textValue);
            // Cleared straight after notifying, so later programmatic setValue calls take effect
            // again.
            mContainsInvalidValue = false;
        }
    }

    @Override
    public void setValue(FormValue formValue)
    {
        // Skips the echo of a value just reported from typing, keeping the user's own localized
        // text in the field.
        if (mContainsInvalidValue)
        {
            return;
        }
        TextValue textValue = (TextValue) formValue;
        // Cleared while writing so the field's change callback does not report this value back.
        mKeyboardEntry = false;
        if (textValue == null || textValue.isEmpty())
        {
            clearFieldValue();
        } else {

            String newDisplayValue = textValue.getDisplayValue();
            // Skips the rewrite when the field already shows the display text.
            if (!TextUtils.equals(newDisplayValue, getFieldValue()))
            {
                String newMachineValue = textValue.getValue();
                // The machine value, not the display value, is localized and written, e.g. a
                // machine "1.5" shows in the locale's format.
                String newMachineDisplayValue = getLocalizedStringForCurrentValue(newMachineValue);
                setValue(newMachineDisplayValue);
            }
        }
        mKeyboardEntry = true;
    }

    @Override
    public void update()
    {
        super.update();

        EditText editText = getFieldView();

        // Read-only fields cannot take focus, which keeps the keyboard from opening on them.
        editText.setFocusable(!isReadOnly());
        editText.setFocusableInTouchMode(!isReadOnly());

        if (getElement().hasMaxLength())
        {
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(getElement().getMaxLength())
            });

        } else {
            // An empty filter array removes a length limit left by an earlier update.
            editText.setFilters(new InputFilter[]{});
        }

    }

    private String getNormalizedValueFromLocalizedUserInput(String localizedValue)
    {
        String value = localizedValue;

        if (getElement().isNumeric())
        {
            // A null result leaves the raw input as the value.
            String machineValue = NumberUtils.formatMachineStringFromLocalizedString(value);
            if (machineValue != null) {
                value = machineValue;
            }
        }

        return value;
    }

    private String getLocalizedStringForCurrentValue(String currentValue)
    {
        String label = currentValue;


        if (getElement().isNumeric()) {
            String localeStr = NumberUtils.formatLocalizedStringFromMachineString(label, true);
            // Without a localized form, the machine string is shown as is.
            if (localeStr != null)
            {
                label = localeStr;
            }
        }

        return label;
    }


}
