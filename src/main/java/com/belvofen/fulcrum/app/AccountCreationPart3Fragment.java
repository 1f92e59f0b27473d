/*
 * Collects the last sign-up inputs (industry, organization size, phone number, newsletter and
 * terms consent), adds them to the fragment's argument bundle, and sends the whole bundle to the
 * server through AccountCreationTask on a background thread. The task hands its result back to
 * onCreateAccount on the UI thread. On success, onAuthenticationSuccess picks the first returned
 * context and setContext makes it the active account, starts sync and opens GetStartedActivity. On
 * failure, an error dialog is shown. A text watcher and a checkbox listener keep the create button
 * enabled only while every required input is valid. The choice dialogs get their listeners
 * reattached when the view is recreated.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collect the remaining input from the user, send it to the server, and then set up the initial context.
 */
public class AccountCreationPart3Fragment
        extends FulcrumFragment {

    /**
     * Bundle keys shared by the argument bundle and doInBackground; the name, email, password and
     * organization keys are never set here, so they must already be in getArguments() when the
     * create button is tapped.
     */
    public static final String ARG_FIRST_NAME = "fulcrum:arg:account_creation_first_name";
    public static final String ARG_LAST_NAME = "fulcrum:arg:account_creation_last_name";
    public static final String ARG_EMAIL = "fulcrum:arg:account_creation_email";
    public static final String ARG_PASSWORD = "fulcrum:arg:account_creation_password";
    public static final String ARG_ORGANIZATION = "fulcrum:arg:account_creation_organization";
    public static final String ARG_INDUSTRY = "fulcrum:arg:account_creation_industry";
    public static final String ARG_ORGANIZATION_SIZE = "fulcrum:arg:account_creation_organization_size";
    public static final String ARG_PHONE_NUMBER = "fulcrum:arg:account_creation_phone_number";
    public static final String ARG_TOS = "fulcrum:arg:account_creation_tos_consent";
    public static final String ARG_NEWSLETTER = "fulcrum:arg:account_creation_product_newsletter";
    public static final String ARG_SAMPLE_DATA = "fulcrum:arg:account_creation_sample_data";

    private EditText mIndustryInput;
    private EditText mOrganizationSizeInput;
    private EditText mPhoneNumberInput;
    private Button mCreateAccountBtn;
    private ContentLoadingProgressBar mProgress;
    private LoginFragment.LoginButtonListener mListener;
    /**
     * Held so that onPause can cancel the running request.
     */
    private AccountCreationTask mAccountCreationTask;

    /**
     * Tags under which dialogs are shown on the child FragmentManager, so
     * onReconnectDialogFragments can find them again after they are restored.
     */
    private static final String TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG = "TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG";
    private static final String TAG_INDUSTRY_DIALOG = "TAG_INDUSTRY_DIALOG";
    private static final String TAG_ORGANIZATION_SIZE_DIALOG = "TAG_ORGANIZATION_SIZE_DIALOG";

    /**
     * Sends the collected sign-up data to the server in the background to create the account.
     */
    private static class AccountCreationTask extends AsyncTask<Bundle, Void, HashMap<String, Object>> {

        /**
         * Receives the result in onPostExecute through onCreateAccount.
         */
        private final AccountCreationPart3Fragment mFragment;
        private final RestClient mClient;
        /**
         * Set only when createAccount throws IOException; it stays null on success.
         */
        private Exception mException;

        public AccountCreationTask(final AccountCreationPart3Fragment fragment) {
            mFragment = fragment;
            // The client is built from the fragment's activity at construction, on the UI thread,
            // before execute is called.
            mClient = new RestClient(fragment.getActivity());
        }

        @Override
        protected HashMap<String, Object> doInBackground(final Bundle... bundles) {
            try {

                // Only the first bundle passed to execute is read; missing string keys come back
                // as null and missing boolean keys as false.
                Bundle bundle = bundles[0];
                return mClient.createAccount(bundle.getString(ARG_EMAIL),
                        bundle.getString(ARG_PASSWORD),
                        bundle.getString(ARG_FIRST_NAME),
                        bundle.getString(ARG_LAST_NAME),
                        bundle.getString(ARG_ORGANIZATION),
                        bundle.getString(ARG_INDUSTRY),
                        bundle.getString(ARG_PHONE_NUMBER),
                        bundle.getString(ARG_ORGANIZATION_SIZE),
                        bundle.getBoolean(ARG_NEWSLETTER),
                        bundle.getBoolean(ARG_TOS),
                        bundle.getBoolean(ARG_SAMPLE_DATA));
            }
            catch (final IOException e) {
                mException = e;
            }
            // Reached only after an IOException; the null result tells onCreateAccount to take the
            // error path.
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            // Runs on the UI thread and forwards both the result and any captured exception.
            mFragment.onCreateAccount(result, mException);
        }
    }

    /**
     * Writes the picked string into the industry field; that setText fires inputTextWatcher, so
     * the button state is checked again.
     */
    private PredefinedListDialog.OnChoiceItemClickedListener mIndustryDialogClickListener =
            new PredefinedListDialog.OnChoiceItemClickedListener() {

                @Override
                public void onChoiceItemClicked(final Object item,
                                                final int which,
                                                final boolean isChecked) {

                    mIndustryInput.setText((String)item);
                }
            };

    /**
     * Same as the industry listener, for the organization size field.
     */
    private PredefinedListDialog.OnChoiceItemClickedListener mOrganizationSizeDialogClickListener =
            new PredefinedListDialog.OnChoiceItemClickedListener() {

                @Override
                public void onChoiceItemClicked(final Object item,
                                                final int which,
                                                final boolean isChecked) {

                    mOrganizationSizeInput.setText((String)item);
                }
            };


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host activity supplies the login callback used by the login button; any other host
        // fails fast here.
        if (context instanceof LoginFragment.LoginButtonListener) {
            mListener = (LoginFragment.LoginButtonListener)context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement " + LoginFragment.LoginButtonListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_creation_3,
                container,
                false);

        mIndustryInput = (EditText)view.findViewById(R.id.industry_field);
        mOrganizationSizeInput = (EditText)view.findViewById(R.id.organization_field);
        mPhoneNumberInput = (EditText)view.findViewById(R.id.phone_number_field);
        CheckBox mProductNewsletter = (CheckBox)view.findViewById(R.id.product_newsletter);
        CheckBox mSignUpDisclaimerCheckBox = (CheckBox)view.findViewById(R.id.sign_up_disclaimer_check_box);
        mCreateAccountBtn = (Button)view.findViewById(R.id.create_account_btn);
        TextView mSignUpDisclaimer = (TextView)view.findViewById(R.id.sign_up_disclaimer);
        Button mLoginBtn = (Button)view.findViewById(R.id.login_btn);
        mProgress = (ContentLoadingProgressBar)view.findViewById(R.id.account_progress);
        // Raised above its siblings so the spinner stays visible over the form while the request
        // runs.
        mProgress.bringToFront();

        // Disable create account button at first, when all of the required inputs are entered
        // and the user has agreed to the disclaimer check box, enable button
        TextWatcher inputTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // All four must hold: both choice fields non-empty, a valid phone number and the
                // disclaimer checked. For example, with the box already checked, typing the last
                // digit of a valid number enables the button.
                mCreateAccountBtn.setEnabled(!TextUtils.isEmpty(mIndustryInput.getText())
                        && !TextUtils.isEmpty(mOrganizationSizeInput.getText())
                        && NumberUtils.isValidPhoneNumber(mPhoneNumberInput.getText().toString())
                        && mSignUpDisclaimerCheckBox.isChecked());
            }
        };

        mIndustryInput.addTextChangedListener(inputTextWatcher);
        mOrganizationSizeInput.addTextChangedListener(inputTextWatcher);
        mPhoneNumberInput.addTextChangedListener(inputTextWatcher);

        // Checking the box does not change any text, so the watcher would not run; this repeats
        // the same four conditions for the checkbox.
        mSignUpDisclaimerCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (isChecked &&
                            !TextUtils.isEmpty(mIndustryInput.getText()) &&
                            !TextUtils.isEmpty(mOrganizationSizeInput.getText()) &&
                            NumberUtils.isValidPhoneNumber(mPhoneNumberInput.getText().toString())) {
                        mCreateAccountBtn.setEnabled(true);
                    } else {
                        mCreateAccountBtn.setEnabled(false);
                    }
                }
        );

        // On Lollipop and later the formatter uses the device locale's country; older versions
        // fall back to the no-argument formatter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPhoneNumberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.getDefault().getCountry()));
        } else {
            mPhoneNumberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // Tapping the field opens the industry list with the current text passed in, and the
        // result comes back through mIndustryDialogClickListener.
        mIndustryInput.setOnClickListener(v -> {
            PredefinedListDialog dialog = PredefinedListDialog.getInstance(0,
                    R.array.industry_options,
                    mIndustryInput.getText().toString());
            dialog.setOnChoiceItemClickedListener(mIndustryDialogClickListener);
            dialog.show(getChildFragmentManager(), TAG_INDUSTRY_DIALOG);
        });
        // Same flow as industry, using the organization size options and listener.
        mOrganizationSizeInput.setOnClickListener(v -> {
            PredefinedListDialog dialog = PredefinedListDialog.getInstance(0,
                    R.array.organization_size_options,
                    mOrganizationSizeInput.getText().toString());
            dialog.setOnChoiceItemClickedListener(mOrganizationSizeDialogClickListener);
            dialog.show(getChildFragmentManager(), TAG_ORGANIZATION_SIZE_DIALOG);
        });

        // Hide the onscreen keyboard when the user clicks on non-edit fields
        mSignUpDisclaimerCheckBox.setOnClickListener(v -> KeyboardUtils.hideDialogSoftKeyboard(getActivity(), v));

        // Need to make this link clickable
        mSignUpDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts disabled so that only the watcher or checkbox listener can enable it, once every
        // condition is met.
        mCreateAccountBtn.setEnabled(false);
        mCreateAccountBtn.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another request; only the failure path
            // in onCreateAccount enables it again.
            mCreateAccountBtn.setEnabled(false);
            KeyboardUtils.hideDialogSoftKeyboard(getActivity(), v);
            // Reuses the argument bundle, so the values added below join the earlier steps' values
            // in the one bundle handed to the task.
            Bundle bundle = getArguments();
            String industry = mIndustryInput.getText().toString();
            if (!TextUtils.isEmpty(industry)) {
                bundle.putString(ARG_INDUSTRY, industry);
            }
            String organizationSize = mOrganizationSizeInput.getText().toString();
            if (!TextUtils.isEmpty(organizationSize)) {
                bundle.putString(ARG_ORGANIZATION_SIZE, organizationSize);
            }
            String phoneNumber =  mPhoneNumberInput.getText().toString();
            // The phone number is validated again, and it is stored only if it passes.
            if (NumberUtils.isValidPhoneNumber(phoneNumber)) {
                bundle.putString(ARG_PHONE_NUMBER, phoneNumber);
            }
            bundle.putBoolean(ARG_NEWSLETTER, mProductNewsletter.isChecked());
            bundle.putBoolean(ARG_TOS, mSignUpDisclaimerCheckBox.isChecked());
            // Sample data is always requested, whatever the user picked.
            bundle.putBoolean(ARG_SAMPLE_DATA, true);

            setProgressVisibility(View.VISIBLE);

            // A new task is created on each tap, because one AsyncTask instance can be executed
            // only once.
            mAccountCreationTask = new AccountCreationTask(this);
            mAccountCreationTask.execute(bundle);
        });

        mLoginBtn.setOnClickListener(v -> {
            mListener.onLoginButtonClick();
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored dialogs come back without their listeners, so they are reattached once the view
        // exists.
        onReconnectDialogFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAccountCreationTask != null) {
            // cancel(false) does not interrupt the request, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so onCreateAccount is not reached for this task.
            mAccountCreationTask.cancel(false);
        }
    }

    private void setProgressVisibility(int v) {
        mProgress.setVisibility(v);
    }

    /**
     * Handles the result of the account creation request. If no result came back, an error dialog naming the
     * exception is shown and the create account button is enabled again.
     */
    private void onCreateAccount(HashMap<String, Object> result, Exception e) {
        // Any non-null result counts as success; the exception is not looked at on this path.
        if (result != null)
            onAuthenticationSuccess(result);
        else if (isAdded()) {
            GenericDialog accountCreationErrorDialog = new GenericDialog();
            // Only the exception's simple class name goes into the message, for example
            // "IOException".
            accountCreationErrorDialog.setMessage(getString(R.string.account_creation_error, e.getClass().getSimpleName()));
            accountCreationErrorDialog.setPositiveButtonText(R.string.okay);
            accountCreationErrorDialog.show(getChildFragmentManager(), TAG_ACCOUNT_CREATION_EXCEPTION_DIALOG);

            setProgressVisibility(View.GONE);

            mCreateAccountBtn.setEnabled(true);
        }
    }

    /**
     * Called when the view is created. Reassigns the choice listeners to any dialogs restored by the child
     * FragmentManager.
     */
    private void onReconnectDialogFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        PredefinedListDialog industryDialogFragment = (PredefinedListDialog)fragmentManager.findFragmentByTag(TAG_INDUSTRY_DIALOG);
        if (industryDialogFragment != null) {
            industryDialogFragment.setOnChoiceItemClickedListener(mIndustryDialogClickListener);
        }

        PredefinedListDialog organizationDialogFragment = (PredefinedListDialog)fragmentManager.findFragmentByTag(TAG_ORGANIZATION_SIZE_DIALOG);
        if (organizationDialogFragment != null) {
            organizationDialogFragment.setOnChoiceItemClickedListener(mOrganizationSizeDialogClickListener);
        }
    }

    /**
     * Set the account associated with the users request to create an organization as the active account and move to the
     * GetStartedActivity. If the response has no contexts, a dialog is shown instead.
     */
    private void onAuthenticationSuccess(final Map data) {
        // Hides the spinner before either outcome below.
        if (mProgress.getVisibility() == View.VISIBLE) {
            setProgressVisibility(View.GONE);
        }

        FulcrumLogger.logSignUp();
        FulcrumLogger.logLogin();

        // Only the first context is used; with contexts [A, B], A becomes the active account.
        ArrayList<Object> contexts = JSONUtils.getArrayList(data, "contexts");
        if (contexts != null && contexts.size() > 0) {
            setContext(data, JSONUtils.getHashMap(contexts, 0));
        }
        else {
            // With no contexts, the user stays on this screen with the spinner hidden and the
            // create button still disabled from the tap.
            String email = JSONUtils.getString(data, "email");

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.zero_contexts_title);
            builder.setMessage(getResources().getString(R.string.zero_contexts_message, email));
            builder.show();
        }
    }

    private void setContext(final Map data,
                            final Map context) {

        // The account is stored and made active even when the fragment is detached; only the sync
        // and navigation below need isAdded().
        Account account = Account.upsert(data, context);
        Account.setActiveAccount(account);

        if (isAdded()) {
            FragmentActivity activity = getActivity();
            // Starts syncing the new account, opens GetStartedActivity, then finishes the hosting
            // activity.
            SyncService.synchronizeData(activity, account);

            GetStartedActivity.start(getContext());
            activity.finish();
        }
    }
}
