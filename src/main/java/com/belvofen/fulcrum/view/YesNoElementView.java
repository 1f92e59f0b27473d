/*
 * Presents a YesNoElement as positive, negative and optional neutral toggle buttons that act like
 * a radio group the user can also clear. initialize finds the buttons and takes their labels and
 * stored values from the element's choices. A toggle reaches onCheckedChanged, which reports the
 * chosen value, or null when unchecked, to the listener and unchecks the other buttons.
 * mUserEventLock is a counter raised around programmatic setChecked calls, so the change callbacks
 * they fire are not reported as user choices. setValue and resetButtons rely on it to load a value
 * silently.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.choice.ChoiceItem;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoValue;

public class YesNoElementView extends ElementView<YesNoElement> implements CompoundButton.OnCheckedChangeListener
{

    private ToggleButton mPositiveToggleButton;
    private ToggleButton mNegativeToggleButton;
    private ToggleButton mNeutralToggleButton;

    private String mPositiveValue;
    private String mNegativeValue;
    private String mNeutralValue;

    /**
     * Zero means a check change came from the user; each suppression adds one.
     */
    private int mUserEventLock;

    private YesNoElementViewListener mListener;

    public YesNoElementView(Context context, YesNoElement element, boolean readOnly)
    {
        super(context, element, readOnly);
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_yes_no_element;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Ids other than the three toggle buttons are ignored.
        switch (compoundButton.getId())
        {
            case R.id.positive_toggle_button:
                onPositiveButtonToggled(b);
                break;

            case R.id.negative_toggle_button:
                onNegativeButtonToggled(b);
                break;

            case R.id.neutral_toggle_button:
                onNeutralButtonToggled(b);
                break;
        }
    }

    @Override
    public void setValue(FormValue formValue)
    {
        // Nesting example: setValue raises the lock to 1, resetButtons takes it to 2 and back to
        // 1, and checking a button takes it to 2 and back to 1 again, so no step notifies the
        // listener.
        setUserEvent(false);

        resetButtons();

        if (formValue instanceof YesNoValue)
        {
            YesNoValue yesNoValue = (YesNoValue)formValue;
            if (!yesNoValue.isEmpty())
            {
                String value = yesNoValue.getValue();
                // A value matching none of the three choices leaves every button unchecked after
                // the reset above.
                if (TextUtils.equals(value, mPositiveValue))
                {
                    mPositiveToggleButton.setChecked(true);
                } else if (TextUtils.equals(value, mNegativeValue)) {
                    mNegativeToggleButton.setChecked(true);
                } else if (TextUtils.equals(value, mNeutralValue)) {
                    mNeutralToggleButton.setChecked(true);
                }
            }
        }

        setUserEvent(true);
    }

    public void setListener(YesNoElementViewListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void update()
    {
        super.update();

        mPositiveToggleButton.setEnabled(!isReadOnly());
        mNegativeToggleButton.setEnabled(!isReadOnly());
        mNeutralToggleButton.setEnabled(!isReadOnly());
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        mPositiveToggleButton = (ToggleButton) findViewById(R.id.positive_toggle_button);
        mNegativeToggleButton = (ToggleButton) findViewById(R.id.negative_toggle_button);
        mNeutralToggleButton = (ToggleButton) findViewById(R.id.neutral_toggle_button);

        mPositiveToggleButton.setTag(getElement().getDataName() + ":positive");
        mNegativeToggleButton.setTag(getElement().getDataName() + ":negative");
        mNeutralToggleButton.setTag(getElement().getDataName() + ":neutral");

        // Turning off state saving stops Android restoring checked states itself, leaving them to
        // setValue.
        mPositiveToggleButton.setSaveEnabled(false);
        mNegativeToggleButton.setSaveEnabled(false);
        mNeutralToggleButton.setSaveEnabled(false);

        mPositiveToggleButton.setOnCheckedChangeListener(this);
        mNegativeToggleButton.setOnCheckedChangeListener(this);
        mNeutralToggleButton.setOnCheckedChangeListener(this);


        // If a choice is absent, its button keeps its layout text and its stored value stays null.
        ChoiceItem positiveChoice = getElement().getPositiveChoice();
        if (positiveChoice != null)
        {
            String choiceLabel = positiveChoice.getLabel();
            mPositiveToggleButton.setTextOn(choiceLabel);
            mPositiveToggleButton.setTextOff(choiceLabel);
            mPositiveValue = positiveChoice.getValue();
        }

        ChoiceItem negativeChoice = getElement().getNegativeChoice();
        if (negativeChoice != null)
        {
            String choiceLabel = negativeChoice.getLabel();
            mNegativeToggleButton.setTextOn(choiceLabel);
            mNegativeToggleButton.setTextOff(choiceLabel);
            mNegativeValue = negativeChoice.getValue();
        }

        ChoiceItem neutralChoice = getElement().getNeutralChoice();
        if (neutralChoice != null)
        {
            String choiceLabel = neutralChoice.getLabel();
            mNeutralToggleButton.setTextOn(choiceLabel);
            mNeutralToggleButton.setTextOff(choiceLabel);
            mNeutralValue = neutralChoice.getValue();
        }



        // Without a neutral choice the button is disabled and takes no space in the layout.
        if (getElement().isNeutralChoiceEnabled()) {
            mNeutralToggleButton.setEnabled(true);
            mNeutralToggleButton.setVisibility(View.VISIBLE);
        } else {
            mNeutralToggleButton.setEnabled(false);
            mNeutralToggleButton.setVisibility(View.GONE);
        }
    }

    private boolean isUserEvent()
    {
        return mUserEventLock == 0;
    }

    /**
     * Counting lets nested suppressions stack; the clamp keeps an extra release from going below
     * zero.
     */
    private void setUserEvent(boolean enable)
    {
        if (!enable)
        {
            mUserEventLock++;
        } else {
            mUserEventLock--;
            if (mUserEventLock < 0 )
            {
                mUserEventLock = 0;
            }
        }
    }

    private void buttonClick()
    {
        onFieldViewClicked();
    }

    private void onPositiveButtonToggled(boolean toggled)
    {
        // Only user toggles count as a field click and reach the listener; programmatic ones only
        // keep the buttons exclusive.
        if (isUserEvent())
        {
            buttonClick();
            if (toggled)
            {
                notifyValueSelected(mPositiveValue);
            } else {

                // Unchecking the current choice reports null, clearing the answer.
                notifyValueSelected(null);
            }

        }

        // Exclusivity runs for every check, under the lock so that unchecking the others does not
        // report a null.
        if (toggled)
        {
            setUserEvent(false);

            mNegativeToggleButton.setChecked(false);
            mNeutralToggleButton.setChecked(false);

            setUserEvent(true);
        }
    }

    private void onNegativeButtonToggled(boolean toggled)
    {
        if (isUserEvent())
        {
            buttonClick();

            if (toggled)
            {
                notifyValueSelected(mNegativeValue);
            } else {
                notifyValueSelected(null);
            }
        }

        if (toggled)
        {
            setUserEvent(false);

            mPositiveToggleButton.setChecked(false);
            mNeutralToggleButton.setChecked(false);

            setUserEvent(true);
        }
    }

    private void onNeutralButtonToggled(boolean toggled)
    {
        if (isUserEvent())
        {
            buttonClick();
            if (toggled)
            {
                notifyValueSelected(mNeutralValue);
            } else {
                notifyValueSelected(null);
            }
        }

        if (toggled)
        {
            setUserEvent(false);

            mPositiveToggleButton.setChecked(false);
            mNegativeToggleButton.setChecked(false);

            setUserEvent(true);
        }
    }

    /**
     * Under the lock, clearing a checked button reports no null to the listener.
     */
    private void resetButtons()
    {
        setUserEvent(false);
        mPositiveToggleButton.setChecked(false);
        mNegativeToggleButton.setChecked(false);
        mNeutralToggleButton.setChecked(false);
        setUserEvent(true);
    }

    /**
     * With no listener set, selections are not passed on.
     */
    private void notifyValueSelected(String value){
        if (mListener != null) {
            mListener.onYesNoValueSelected(getElement(), value);
        }
    }

    public interface YesNoElementViewListener {
        void onYesNoValueSelected(YesNoElement yesNoElement, String value);
    }


}
