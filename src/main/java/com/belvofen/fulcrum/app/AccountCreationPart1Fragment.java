/*
 * Runs the first step of account creation. It collects an email and an organization, checks the
 * email's format locally and then asks RestClient on a background AsyncTask whether the address is
 * available. It hands both values to the host only when the server reports the email as available.
 * The next-step button is the gate: a TextWatcher enables it only while both fields are non-empty,
 * a click disables it before the check starts, and onEmailCheck then chooses between proceeding,
 * an unavailable dialog and an error dialog. The host must implement
 * AccountCreationPart1FragmentListener, and onAttach enforces this.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.util.KeyboardUtils;

import java.io.IOException;

public class AccountCreationPart1Fragment extends FulcrumFragment
{
    /**
     * Tags for the three child dialogs, so that each is registered under its own name in the child
     * FragmentManager.
     */
    private static final String TAG_EMAIL_UNAVAILABLE_DIALOG = "TAG_EMAIL_UNAVAILABLE_DIALOG";
    private static final String TAG_EMAIL_EXCEPTION_DIALOG = "TAG_EMAIL_EXCEPTION_DIALOG";
    private static final String TAG_EMAIL_INVALID_FORMAT = "TAG_EMAIL_INVALID_FORMAT";

    private EditText mEmailInput;
    private Button mNextStepBtn;
    private EditText mOrganizationInput;
    /**
     * Host callback, set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private AccountCreationPart1FragmentListener mListener;

    /**
     * The last availability check started, kept so onPause can cancel it; it stays null until a
     * click passes the format check.
     */
    private CheckEmailAvailableTask mCheckEmailAvailableTask;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails fast when the host lacks the interface, so later calls on mListener need no type
        // check.
        if (context instanceof AccountCreationPart1FragmentListener)
        {
            mListener = (AccountCreationPart1FragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement " + AccountCreationPart1FragmentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_account_creation_1, container, false);
        mEmailInput        = view.findViewById(R.id.email_field);
        mOrganizationInput = view.findViewById(R.id.organization_field);
        mNextStepBtn       = view.findViewById(R.id.next_step_btn);

        Button loginBtn = view.findViewById(R.id.login_btn);

        // Listen for changes to the email and organization fields.  Enable/disable the next step button based on the contents of these.
        TextWatcher textChangeListener = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // One watcher serves both fields and reads both on every change; for example,
                // clearing the organization while the email is filled disables the button.
                boolean nextBtnEnabled = !TextUtils.isEmpty(mEmailInput.getText()) && !TextUtils.isEmpty(mOrganizationInput.getText());
                mNextStepBtn.setEnabled(nextBtnEnabled);
            }
        };
        mEmailInput.addTextChangedListener(textChangeListener);
        mOrganizationInput.addTextChangedListener(textChangeListener);
        // Starts disabled because the freshly inflated fields are empty and no change event has
        // fired yet.
        mNextStepBtn.setEnabled(false);

        mNextStepBtn.setOnClickListener(v ->
        {
            KeyboardUtils.hideDialogSoftKeyboard(getActivity(), v);

            // Disabled before the check so repeated taps cannot start overlapping tasks; editing
            // either field enables it again through the watcher.
            mNextStepBtn.setEnabled(false);
            checkEmail();
        });

        loginBtn.setOnClickListener(v -> mListener.onLoginButtonClick());

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mCheckEmailAvailableTask != null)
        {
            // With cancel(false) a running request may finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so onEmailCheck is not reached.
            mCheckEmailAvailableTask.cancel(false);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * A static nested class, so it holds no implicit outer reference; the fragment is passed in
     * explicitly and the result comes back on the main thread through onPostExecute.
     */
    private static class CheckEmailAvailableTask extends AsyncTask<String, Void, Boolean>
    {
        private final AccountCreationPart1Fragment mFragment;
        private final RestClient mClient;
        /**
         * Written on the background thread and read in onPostExecute; a non-null value means the
         * request failed.
         */
        private Exception mException;

        public CheckEmailAvailableTask(AccountCreationPart1Fragment fragment)
        {
            mFragment = fragment;
            mClient = new RestClient(mFragment.getActivity());
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                return mClient.checkEmail(params[0]);
            }
            catch (IOException e)
            {
                mException = e;
                // A failed request reports false together with the stored exception, which lets
                // onEmailCheck tell a network error apart from an email that is taken.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean emailAvailable)
        {
            super.onPostExecute(emailAvailable);
            mFragment.onEmailCheck(emailAvailable, mException);
        }
    }

    private void checkEmail()
    {
        String email = mEmailInput.getText().toString();
        // The format check uses the platform email pattern before any network call is made.
        if(Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            mCheckEmailAvailableTask = new CheckEmailAvailableTask(this);
            mCheckEmailAvailableTask.execute(email);
        }
        else
        {
            GenericDialog dialog = new GenericDialog();
            dialog.setMessage(R.string.invalid_email);
            dialog.setPositiveButtonText(R.string.okay);
            // On this path the button stays disabled from the click until the user edits a field.
            dialog.show(getChildFragmentManager(), TAG_EMAIL_INVALID_FORMAT);
        }
    }

    private void onEmailCheck(boolean emailAvailable, Exception exception)
    {
        if (! isAdded())
        {
            // We were detached from the FragmentManager - user navigated away.  Abort.
            return;
        }

        // There are three outcomes: true proceeds to the host; false with no exception means the
        // server reported the email taken; false with an exception means the request failed.
        if (emailAvailable)
        {
            mListener.onAccountCreationPart1Finished(mEmailInput.getText().toString(),
                                                     mOrganizationInput.getText().toString());
        }
        else if (exception == null)
        {
            EmailUnavailableDialog dialog = new EmailUnavailableDialog();
            dialog.show(getChildFragmentManager(), TAG_EMAIL_UNAVAILABLE_DIALOG);
        }
        else // Email unavailable & we have exception means we likely had a network issue
        {
            GenericDialog dialog = new GenericDialog();
            // The message is filled with the entered email and the simple class name of the
            // exception.
            dialog.setMessage(getString(R.string.email_check_error, mEmailInput.getText().toString(), exception.getClass().getSimpleName()));
            dialog.setPositiveButtonText(R.string.okay);
            dialog.show(getChildFragmentManager(), TAG_EMAIL_EXCEPTION_DIALOG);
            // Re-enabled only on this path, so the user can retry the same input without editing
            // it.
            mNextStepBtn.setEnabled(true);
        }
    }

    /**
     * Extends the login listener, so the host also handles the login button.
     */
    public interface AccountCreationPart1FragmentListener extends LoginFragment.LoginButtonListener
    {
        void onAccountCreationPart1Finished(String email, String organization);
    }

}
