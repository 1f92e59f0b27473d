/*
 * Runs the sign-up screen: edits to the email, organization and password fields start a password
 * check in a WorkManager worker, and its JSON result enables the create button and redraws the
 * password rules. Pressing the button fills the args bundle and starts a background
 * email-availability check. Only if the address is free does a second background task create the
 * account with those args. A created account with at least one context becomes the active Account
 * and the screen moves on to the app entry gate, while failures re-enable the button, hide the
 * spinner and show a dialog. The host activity must implement AccountCreationFragmentListener,
 * which hides and restores the logo, reconfigures the host and switches to login.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.view.FulcrumHostView;
import com.belvofen.fulcrum.workers.PasswordValidWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountCreationFragment extends FulcrumFragment {

    /**
     * Keys into args, the bundle filled by the create button and read by AccountCreationTask when
     * it calls RestClient.createAccount.
     */
    public static final String ARG_EMAIL = "fulcrum:arg:account_creation_email";
    public static final String ARG_PASSWORD = "fulcrum:arg:account_creation_password";
    public static final String ARG_ORGANIZATION = "fulcrum:arg:account_creation_organization";
    public static final String ARG_FIRST_NAME = "fulcrum:arg:account_creation_first_name";
    public static final String ARG_LAST_NAME = "fulcrum:arg:account_creation_last_name";
    public static final String ARG_NEWSLETTER = "fulcrum:arg:account_creation_product_newsletter";
    public static final String ARG_TOS = "fulcrum:arg:account_creation_tos_consent";
    /**
     * Keys of the WorkManager Data: the password handed to PasswordValidWorker, and the JSON
     * validation result read back from the finished work's output.
     */
    public static final String PASSWORD = "PASSWORD";
    public static final String PASSWORD_VALID = "PASSWORD_VALID";

    private EditText mEmailInput;
    private EditText mOrganizationInput;
    private TextView mTitle;
    private TextView mSubtitle;
    private EditText mPasswordField;

    private Button mCreateAccountBtn;
    private ContentLoadingProgressBar mProgress;
    private AccountCreationFragmentListener mListener;

    private MaterialTextView mRulesTextView;

    private static final String TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG = "TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG";
    private static final String TAG_EMAIL_UNAVAILABLE_DIALOG = "TAG_EMAIL_UNAVAILABLE_DIALOG";
    private static final String TAG_EMAIL_EXCEPTION_DIALOG = "TAG_EMAIL_EXCEPTION_DIALOG";

    /**
     * Rewritten on each create-button press and passed as-is to AccountCreationTask; the name
     * fields are fixed to Fulcrum and User, and newsletter and terms consent are always true.
     */
    Bundle args = new Bundle();

    /**
     * Kept so onPause can cancel the latest email check; each press replaces it with a new task.
     */
    private CheckEmailAvailableTask mCheckEmailAvailableTask;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity serves as the listener for logo, host configuration and login
        // callbacks, so attaching to any other context fails at once.
        if (!(context instanceof AccountCreationFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement " + AccountCreationFragmentListener.class.getSimpleName());
        } else {
            mListener = (AccountCreationFragmentListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_creation, container, false);

        mEmailInput = view.findViewById(R.id.email_field);
        mOrganizationInput = view.findViewById(R.id.organization_field);
        mCreateAccountBtn = view.findViewById(R.id.create_acct_btn);
        mRulesTextView = view.findViewById(R.id.rules);
        mPasswordField = view.findViewById(R.id.password_field);
        mProgress = view.findViewById(R.id.account_progress);
        mProgress.bringToFront();
        mTitle = view.findViewById(R.id.logo_header_tv);
        mSubtitle = view.findViewById(R.id.subtitle_tv);
        Button logIn = view.findViewById(R.id.login_btn);
        Button signIn = view.findViewById(R.id.sign_in_btn);
        TextInputLayout passwordHintLayout = view.findViewById(R.id.password_hint_layout);
        TextView disclaimer = view.findViewById(R.id.sign_up_disclaimer);
        FulcrumHostView host = view.findViewById(R.id.configure_host_btn);
        // The logo stays hidden while this screen is attached; onDetach shows it again.
        mListener.hideLogo();

        // Any edit to the three fields reruns the password check, and that check is the only path
        // that recomputes whether the create button is enabled.
        final TextWatcher fieldWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { validateCreationForm(); }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        mEmailInput.addTextChangedListener(fieldWatcher);
        mOrganizationInput.addTextChangedListener(fieldWatcher);
        mPasswordField.addTextChangedListener(fieldWatcher);
        // Starts disabled; only a finished password check with valid true, together with a
        // well-formed email and a non-empty organization, turns it on.
        mCreateAccountBtn.setEnabled(false);

        mCreateAccountBtn.setOnClickListener((View v) -> {
            KeyboardUtils.hideDialogSoftKeyboard(getActivity(), v);
            mCreateAccountBtn.setEnabled(false);
            setProgressVisibility(true);
            setTitlesVisibility(true);
            // The email check starts before args is filled, yet the args are ready in time: the
            // task's onPostExecute runs on the main thread and cannot run until this click handler
            // returns.
            checkEmail();

            args.putString(AccountCreationFragment.ARG_EMAIL, mEmailInput.getText().toString());
            args.putString(AccountCreationFragment.ARG_PASSWORD, mPasswordField.getText().toString());
            args.putString(AccountCreationFragment.ARG_ORGANIZATION, mOrganizationInput.getText().toString());
            args.putString(AccountCreationFragment.ARG_FIRST_NAME, "Fulcrum");
            args.putString(AccountCreationFragment.ARG_LAST_NAME, "User");
            args.putBoolean(AccountCreationFragment.ARG_NEWSLETTER, true);
            args.putBoolean(AccountCreationFragment.ARG_TOS, true);
        });

        // A double tap on the host view asks the host activity to reconfigure the server host.
        host.setOnDoubleTapListener(() -> mListener.configureHost());

        mPasswordField.setOnFocusChangeListener((emailField, hasFocus) -> {
            // Focusing the password shows the hint and the rules and hides the titles; losing
            // focus hides only the hint, so the rules text stays visible.
            if (hasFocus) {
                passwordHintLayout.setVisibility(View.VISIBLE);
                mRulesTextView.setVisibility(View.VISIBLE);
                setTitlesVisibility(false);
            } else {
                passwordHintLayout.setVisibility(View.GONE);
                setTitlesVisibility(true);
            }
        });

        mEmailInput.setOnFocusChangeListener((emailField, hasFocus) -> setVisibilityOnFocus(hasFocus));
        mOrganizationInput.setOnFocusChangeListener((organizationField, hasFocus) -> setVisibilityOnFocus(hasFocus));

        // Touches that reach the root view, meaning background taps no child consumed, clear focus
        // and restore the titles on down, then hide the keyboard on up; performClick is called
        // because this listener consumes the touch, and returning true claims the whole gesture.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.clearFocus();
                    setTitlesVisibility(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    KeyboardUtils.hideSoftKeyboard(getContext(), v);
            }
            return true;
        });

        logIn.setOnClickListener(v -> mListener.onLoginButtonClick());

        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        // Sign-in skips this form and goes into Account's domain authentication flow.
        signIn.setOnClickListener(e -> Account.initiateAuthenticationWithDomain(getActivity(),"", "", false));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(false) lets a running request finish, but a cancelled AsyncTask skips
        // onPostExecute, so onEmailCheck is not called for it.
        if (mCheckEmailAvailableTask != null) {
            mCheckEmailAvailableTask.cancel(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the hideLogo from onCreateView, then drops the host reference taken in onAttach.
        mListener.showLogo();
        mListener = null;
    }

    private void setVisibilityOnFocus(boolean hasFocus) {
        if (hasFocus) {
            setTitlesVisibility(false);
        } else {
            setTitlesVisibility(true);
        }
    }

    /**
     * Every edit to any field with a non-empty password enqueues a new PasswordValidWorker, and
     * each finished result for the current password updates the button and the rules. With an
     * empty password only the default rules text is shown, and the button keeps its current state.
     */
    private void validateCreationForm() {
        final String password = mPasswordField.getText().toString();
        if (!password.isEmpty()) {
            // A separate work request is enqueued for every edit, so typing five characters queues
            // five checks.
            WorkManager mWorkManager = WorkManager.getInstance(getActivity());

            OneTimeWorkRequest passwordValidWork =
                    new OneTimeWorkRequest.Builder(PasswordValidWorker.class)
                            .setInputData(createInputData(password))
                            .build();

            mWorkManager.enqueue(passwordValidWork);

            // The observer is bound to the view lifecycle, so results arriving after the view is
            // destroyed are dropped. Only finished states for the password still in the field are
            // handled.
            mWorkManager.getWorkInfoByIdLiveData(passwordValidWork.getId()).observe(getViewLifecycleOwner(), workInfo -> {
                if (workInfo != null && workInfo.getState().isFinished()
                        && password.equals(mPasswordField.getText().toString())) {
                    //check result
                    String json = workInfo.getOutputData().getString(PASSWORD_VALID);
                    checkValidationRules(json);
                }
            });
        }
        else {
            mRulesTextView.setText(getResources().getString(R.string.password_requirements_rules));
        }
    }

    /**
     * Expects a JSON object with a boolean valid, the verdict over all rules, and an array named
     * rules. The button is enabled only when valid is true and areInputsValid also passes. A parse
     * IOException is logged and leaves the button and the rules as they were.
     */
    private void checkValidationRules(String json) {
        try {
            Map<String, Object> data = JSONUtils.mapFromJSON(json);
            boolean allPassed = JSONUtils.getBoolean(data, "valid");
            mCreateAccountBtn.setEnabled(areInputsValid(allPassed));

            ArrayList<Object> rulesArrayList = JSONUtils.getArrayList(data, "rules");
            // A missing rules array keeps the rules text that was shown before.
            if (rulesArrayList != null) updateValidationRulesDisplay(rulesArrayList);
        }
        catch (IOException e) {
            FulcrumLogger.log(e.getMessage());
        }
    }

    /**
     * Each entry is read as an object with name and valid; passed rules are drawn black and failed
     * ones gray, one per line. For example, [{name: 8 characters, valid: true}, {name: one digit,
     * valid: false}] gives a black first line and a gray second line, and each trailing newline
     * falls outside its rule's span.
     */
    private void updateValidationRulesDisplay(ArrayList<Object> rulesArrayList) {
        SpannableStringBuilder rulesSSB = new SpannableStringBuilder();
        for (int i = 0; i < rulesArrayList.size(); i++) {
            HashMap<String, Object> rulesHM = JSONUtils.getHashMap(rulesArrayList, i);
            String ruleStr = JSONUtils.getString(rulesHM, "name");
            boolean passed = JSONUtils.getBoolean(rulesHM, "valid");

            SpannableString styledRule = new SpannableString(ruleStr);

            if (passed) {
                styledRule.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        styledRule.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                styledRule.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
                        styledRule.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            rulesSSB.append(styledRule).append("\n");
        }

        mRulesTextView.setText(rulesSSB);
    }

    /**
     * Combines the worker's overall verdict with local checks: a non-empty organization, and an
     * email that is non-empty and matches Patterns.EMAIL_ADDRESS. So valid=true with an empty
     * organization still returns false.
     */
    private boolean areInputsValid(boolean valid) {
        return valid &&
                !TextUtils.isEmpty(mOrganizationInput.getText()) &&
                !TextUtils.isEmpty(mEmailInput.getText()) &&
                Patterns.EMAIL_ADDRESS.matcher(mEmailInput.getText()).matches();
    }

    private Data createInputData(String password) {
        Data.Builder taskData = new Data.Builder();
        taskData.putString(PASSWORD, password);
        return taskData.build();
    }

    /**
     * Showing always applies; hiding changes the bar only when it is currently visible.
     */
    private void setProgressVisibility(boolean visible) {
        if (visible) mProgress.setVisibility(View.VISIBLE);
        else if (mProgress.getVisibility() == View.VISIBLE) mProgress.setVisibility(View.GONE);
    }

    /**
     * The title and subtitle move together, but the hide branch tests only the title, so a visible
     * subtitle next to an already hidden title is left as it is.
     */
    private void setTitlesVisibility(boolean visible) {
        if (visible) {
            mTitle.setVisibility(View.VISIBLE);
            mSubtitle.setVisibility(View.VISIBLE);
        } else {
            if (mTitle.getVisibility() == View.VISIBLE) {
                mTitle.setVisibility(View.GONE);
                mSubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result of AccountCreationTask. A null account means the request failed, so the button is
     * re-enabled, the spinner hidden and the exception's class name shown. The early return skips
     * all of this once the fragment has left its activity.
     */
    private void onCreateAccount(HashMap<String, Object> account, Exception exception) {
        if (account == null) {
            if (!isAdded()) return;
            mCreateAccountBtn.setEnabled(true);
            setProgressVisibility(false);
            GenericDialog dialog = new GenericDialog();
            dialog.setMessage(getString(R.string.account_creation_error, exception.getClass().getSimpleName()));
            dialog.setPositiveButtonText(R.string.okay);
            dialog.show(getChildFragmentManager(), TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG);
        } else {
            onAuthenticationSuccess(account);
        }
    }

    private void onAuthenticationSuccess(HashMap<String, Object> account) {
        // Spinner shown by the create button is hidden here on success, in onCreateAccount when the
        // creation fails, or in onEmailCheck when the check fails.
        setProgressVisibility(false);
        FulcrumLogger.logSignUp();
        FulcrumLogger.logLogin();

        // The account map's contexts list decides the outcome: with entries, the first one is used
        // to build the Account; with none, a dialog names the email and the user stays on this
        // screen.
        ArrayList<Object> contexts = JSONUtils.getArrayList(account, "contexts");

        if (!contexts.isEmpty()) {
            // Get the first context with which to build the Account object
            HashMap<String, Object> context = JSONUtils.getHashMap(contexts, 0);
            setContext(account, context);
        } else {
            String email = JSONUtils.getString(account, "email");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
            alertDialogBuilder.setTitle(R.string.zero_contexts_title);
            alertDialogBuilder.setMessage(getResources().getString(R.string.zero_contexts_message, email));
            alertDialogBuilder.show();
        }
    }

    /**
     * The account is stored, made active and the entry gate setting written even if the fragment
     * is no longer added; only starting AppEntryGateActivity and finishing this activity need an
     * attached fragment.
     */
    private void setContext(HashMap<String, Object> account, HashMap<String, Object> context) {

        Account upsertedAccount = Account.upsert(account, context);
        Account.setActiveAccount(upsertedAccount);

        UserSettings.setAppEntryGate(getContext(), upsertedAccount, false);

        if (isAdded()) {
            FragmentActivity activity = getActivity();
            AppEntryGateActivity.start(getContext());
            FulcrumLogger.logGateEntered();
            // The activity captured above is finished after the gate activity has been started.
            activity.finish();
        }

    }

    /**
     * Reads the email at press time and builds a fresh task on every call, because an AsyncTask
     * can be executed only once.
     */
    private void checkEmail() {
        String email = mEmailInput.getText().toString();
        mCheckEmailAvailableTask = new CheckEmailAvailableTask(this);
        mCheckEmailAvailableTask.execute(email);
    }

    /**
     * Result of CheckEmailAvailableTask. True leads to AccountCreationTask with args. False with
     * no exception means the address is taken, and the login dialog is offered. False with an
     * exception means the check itself failed, and an error naming the email and the exception
     * class is shown. The spinner stays up only on the create path.
     */
    private void onEmailCheck(boolean emailAvailable, Exception exception) {
        if (!isAdded()) return;

        if (emailAvailable) {
            AccountCreationTask accountCreationTask = new AccountCreationTask(this);
            accountCreationTask.execute(args);
        } else {
            mCreateAccountBtn.setEnabled(true);
            if (exception == null) {
                EmailUnavailableDialog dialog = new EmailUnavailableDialog();
                dialog.show(getChildFragmentManager(), TAG_EMAIL_UNAVAILABLE_DIALOG);
                setProgressVisibility(false);
            } else {
                GenericDialog dialog = new GenericDialog();
                dialog.setMessage(getString(R.string.email_check_error, mEmailInput.getText().toString(), exception.getClass().getSimpleName()));
                dialog.setPositiveButtonText(R.string.okay);
                dialog.show(getChildFragmentManager(), TAG_EMAIL_EXCEPTION_DIALOG);
                setProgressVisibility(false);
            }
        }
    }

    /**
     * Extends LoginButtonListener, so the same host also receives onLoginButtonClick, which both
     * this screen and EmailUnavailableDialog call.
     */
    public interface AccountCreationFragmentListener extends LoginFragment.LoginButtonListener {
        void hideLogo();
        void showLogo();
        void configureHost();
    }

    /**
     * Runs RestClient.createAccount off the main thread with the fields from the args bundle and
     * reports back on the main thread through onCreateAccount.
     */
    private static class AccountCreationTask extends AsyncTask<Bundle, Void, HashMap<String, Object>> {
        private Exception mException;
        private final AccountCreationFragment mFragment;
        private final RestClient mClient;

        public AccountCreationTask(AccountCreationFragment fragment) {
            mFragment = fragment;
            // The client is built from the fragment's activity when the task is constructed on the
            // main thread, not inside doInBackground.
            mClient = new RestClient(fragment.getActivity());
        }

        @Override
        protected HashMap<String, Object> doInBackground(Bundle... params) {
            try {
                Bundle args = params[0];
                return mClient.createAccount(args.getString(ARG_EMAIL),
                                             args.getString(ARG_PASSWORD),
                                             args.getString(ARG_FIRST_NAME),
                                             args.getString(ARG_LAST_NAME),
                                             args.getString(ARG_ORGANIZATION),
                                             args.getBoolean(ARG_NEWSLETTER),
                                             args.getBoolean(ARG_TOS));
            } catch (IOException e) {
                // An IOException becomes a null result plus the stored exception, which
                // onCreateAccount names in its message.
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> params) {
            super.onPostExecute(params);
            mFragment.onCreateAccount(params, mException);
        }
    }

    /**
     * Asks the server whether an email is free. An IOException is reported as unavailable with the
     * exception kept, so onEmailCheck can tell a taken address from a failed request.
     */
    private static class CheckEmailAvailableTask extends AsyncTask<String, Void, Boolean> {
        private Exception mException;
        private final AccountCreationFragment mFragment;
        private final RestClient mClient;

        public CheckEmailAvailableTask(AccountCreationFragment fragment) {
            mFragment = fragment;
            mClient = new RestClient(fragment.getActivity());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return mClient.checkEmail(params[0]);
            } catch (IOException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean params) {
            super.onPostExecute(params);
            mFragment.onEmailCheck(params, mException);
        }
    }
}
