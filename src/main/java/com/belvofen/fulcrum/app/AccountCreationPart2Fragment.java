/*
 * Runs the second step of account creation. It collects a first name, last name and password, has
 * PasswordValidWorker judge the password through WorkManager, and passes everything to the host
 * together with the email and organization received as arguments. getInstance stores the step-one
 * values in the argument Bundle, and the next-step click adds the three new fields to that same
 * Bundle. Each edit of any field calls validateCreationForm, which enqueues a worker for a
 * non-empty password. The worker's JSON reply goes to checkValidationRules, which enables the
 * button only for a valid password with both names filled and redraws the coloured rule list.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.workers.PasswordValidWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountCreationPart2Fragment extends FulcrumFragment
{
    /**
     * Keys for the worker's Data: PASSWORD carries the input password, and PASSWORD_VALID the JSON
     * reply read from the output.
     */
    public static final String PASSWORD_VALID = "PASSWORD_VALID";
    public static final String PASSWORD = "PASSWORD";

    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mPasswordField;
    private TextInputLayout mPasswordHintLayout;
    /**
     * Shows one pass/fail line per rule, or the generic requirements text while the password is
     * empty.
     */
    private MaterialTextView mRulesTextView;

    private Button nextStepBtn;

    private AccountCreationPart2FragmentListener mListener;

    /**
     * The click handler writes into getArguments(), which this factory guarantees is non-null and
     * already holding the email and organization.
     */
    public static AccountCreationPart2Fragment getInstance(String email, String organization)
    {
        Bundle args = new Bundle();

        AccountCreationPart2Fragment fragment = new AccountCreationPart2Fragment();
        args.putString("fulcrum:arg:account_creation_email", email);
        args.putString("fulcrum:arg:account_creation_organization", organization);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof AccountCreationPart2FragmentListener)
        {
            mListener = (AccountCreationPart2FragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement " + AccountCreationPart2FragmentListener.class.getSimpleName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_account_creation_2, container, false);
        mFirstNameField  = view.findViewById(R.id.first_name_field);
        mLastNameField   = view.findViewById(R.id.last_name_field);
        mPasswordField   = view.findViewById(R.id.password_field);
        mPasswordHintLayout = view.findViewById(R.id.password_hint_layout);
        mRulesTextView = view.findViewById(R.id.rules);
        // Gaining focus shows both the hint and the rules, but losing focus hides only the hint
        // layout, so the rule list stays visible once shown.
        mPasswordField.setOnFocusChangeListener((v, hasFocus) ->
                                                {
                                                    if (hasFocus)
                                                    {
                                                        mPasswordHintLayout.setVisibility(View.VISIBLE);
                                                        mRulesTextView.setVisibility(View.VISIBLE);
                                                    }
                                                    else
                                                    {
                                                        mPasswordHintLayout.setVisibility(View.GONE);
                                                    }
                                                });
        nextStepBtn      = view.findViewById(R.id.next_step_btn);
        Button loginBtn  = view.findViewById(R.id.login_btn);

        // Listen for changes to any form field.  Enable/disable the next step button based on the contents of these.
        TextWatcher textChangeListener = new TextWatcher()
        {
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
                // All three fields trigger validation because the button's state depends on both
                // names as well as the password.
                validateCreationForm();
            }
        };
        mFirstNameField.addTextChangedListener(textChangeListener);
        mLastNameField.addTextChangedListener(textChangeListener);
        mPasswordField.addTextChangedListener(textChangeListener);
        // Stays disabled until a validation result arrives.
        nextStepBtn.setEnabled(false);

        nextStepBtn.setOnClickListener(v ->
                                      {
                                          KeyboardUtils.hideDialogSoftKeyboard(getActivity(), v);

                                          // Extends the Bundle set by getInstance, so the listener
                                          // receives all five values: email, organization, first
                                          // name, last name and password.
                                          Bundle args = getArguments();
                                          args.putString("fulcrum:arg:account_creation_first_name", mFirstNameField.getText().toString());
                                          args.putString("fulcrum:arg:account_creation_last_name", mLastNameField.getText().toString());
                                          args.putString("fulcrum:arg:account_creation_password", mPasswordField.getText().toString());
                                          mListener.onAccountCreationPart2Finished(args);
                                      });
        loginBtn.setOnClickListener(v -> mListener.onLoginButtonClick());
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Expects JSON with a boolean "valid" and an optional "rules" array; an IOException while
     * parsing is only logged and leaves the button and rules unchanged.
     */
    private void checkValidationRules(String response)
    {
        try
        {
            Map<String, Object> responseJson = JSONUtils.mapFromJSON(response);
            boolean isValid = JSONUtils.getBoolean(responseJson, "valid");

            // The server's verdict alone is not enough, because isPasswordValid also requires both
            // names.
            nextStepBtn.setEnabled(isPasswordValid(isValid));

            ArrayList<Object> rulesArray = JSONUtils.getArrayList(responseJson, "rules");
            // If the reply has no rules array, the current rule text stays as it is.
            if (rulesArray != null)
            {
                updateValidationRulesDisplay(rulesArray);
            }
        }
        catch (IOException e)
        {
            FulcrumLogger.log(e.getMessage());
        }
    }

    /**
     * Builds one line per rule, green when its "valid" flag is true and red otherwise, with each
     * line ending in a newline; two rules where only the first passes give a green line followed
     * by a red one.
     */
    private void updateValidationRulesDisplay(ArrayList<Object> rulesArray)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for(int ii = 0; ii < rulesArray.size(); ii++)
        {
            HashMap<String, Object> rule = JSONUtils.getHashMap(rulesArray, ii);
            String ruleName = JSONUtils.getString(rule, "name");
            boolean isRuleValid = JSONUtils.getBoolean(rule, "valid");

            SpannableString str = new SpannableString(ruleName);
            if (isRuleValid)
            {
                str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            else
            {
                str.setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            sb.append(str).append("\n");
        }
        mRulesTextView.setText(sb);
    }

    private void validateCreationForm()
    {
        String password = mPasswordField.getText().toString();
        if (!password.isEmpty())
        {

            // Each edit enqueues its own one-time request with its own observer, and a finished
            // request applies its result only if its password is still the one in the field.
            WorkManager workManager = WorkManager.getInstance(getActivity());
            OneTimeWorkRequest passwordValidWR =
                new OneTimeWorkRequest.Builder(PasswordValidWorker.class)
                    .setInputData(createInputData(password))
                    .build();

            workManager.enqueue(passwordValidWR);
            // Bound to getViewLifecycleOwner, so the observer stops receiving updates once the
            // fragment's view is destroyed.
            workManager
                .getWorkInfoByIdLiveData(passwordValidWR.getId())
                .observe(
                    getViewLifecycleOwner(),
                    workInfo ->
                    {
                        // The observer fires on every state change, and isFinished is true for
                        // succeeded, failed and cancelled work alike.
                        if (workInfo != null && workInfo.getState().isFinished()
                            && password.equals(mPasswordField.getText().toString()))
                        {
                            String passwordValidationResponse =
                                workInfo.getOutputData().getString(PASSWORD_VALID);

                            checkValidationRules(passwordValidationResponse);
                        }
                    });
        }
        else
        {
            // An empty password enqueues no worker, disables the button and resets the rule list
            // to the generic requirements text.
            nextStepBtn.setEnabled(false);
            mRulesTextView.setText(getResources().getString(R.string.password_requirements_rules));
        }
    }

    /**
     * Combines the server's verdict with the name checks; for example, valid true with an empty
     * last name returns false.
     */
    private boolean isPasswordValid(boolean isValid)
    {
        return isValid
            && !TextUtils.isEmpty(mFirstNameField.getText())
            && !TextUtils.isEmpty(mLastNameField.getText());
    }

    /**
     * Wraps the password under the PASSWORD key as the worker's only input.
     */
    private Data createInputData(String password)
    {
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString(PASSWORD, password);
        return dataBuilder.build();
    }

    /**
     * Receives the full argument Bundle and, through the login listener it extends, also handles
     * the login button.
     */
    public interface AccountCreationPart2FragmentListener extends LoginFragment.LoginButtonListener
    {
        void onAccountCreationPart2Finished(Bundle args);
    }
}
