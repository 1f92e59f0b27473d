/*
 * A dialog that takes a record through confirming, an optional sync, choosing a report template
 * and generating the report, keeping its place in mCurrentStep, which survives recreation through
 * the saved instance state. onCreate binds to SyncService and ReportGenerationService, and the two
 * ServiceConnection objects register this dialog as a listener once each bind completes. Button
 * clicks and the callbacks from both services move the step forward, and every change of step is
 * followed by reloadView, which shows the panel and buttons for that step. A finished report is
 * opened in a PDF viewer, and onDestroy removes the listeners and unbinds both services.
 */
package com.belvofen.fulcrum.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.ReportTemplate;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.IntentUtils;

import java.io.File;

public class ReportGenerationDialog extends ThemedDialogFragment
        implements SyncService.Listener, ReportGenerationService.Listener {
    public static final String ARG_RECORD = "fulcrum:arg:record";
    public static final String ARG_REQUIRE_SYNC = "fulcrum:arg:require_sync";
    private static final String TAG = ReportGenerationDialog.class.getName();
    private static final String STATE_CURRENT_STEP = "fulcrum:state:current_step";
    /**
     * Static, so it is shared by every instance: getDialog sets it to true and onDestroy sets it
     * back to false.
     */
    private static boolean mIsShowing;
    /**
     * The four steps run in the order listed, and reloadView dismisses the dialog on any other
     * value.
     */
    private static final int STEP_CONFIRM = 0;
    private static final int STEP_SYNC_RECORD = 1;
    private static final int STEP_PICK_TEMPLATE = 2;
    private static final int STEP_GENERATE_REPORT = 3;
    private int mCurrentStep;
    private Record mRecord;
    private boolean mRequireSync;
    private TextView mMessageView;
    private ListView mTemplateList;
    private ReportTemplateAdapter mTemplates;
    private View mProgressView;
    private View mTemplateView;
    private TextView mProgressLabel;
    private SyncService mSyncService;
    private ReportGenerationService mReportService;
    private OnGenerateReportSaveRecordListener mListener;
    private boolean mServicesBound;

    /**
     * SyncService can hold several listeners, so this dialog adds itself on connect and removes
     * itself on disconnect.
     */
    private final ServiceConnection mSyncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof SyncService.SyncServiceBinder) {
                mSyncService = ((SyncService.SyncServiceBinder) iBinder).getService();
                mSyncService.addListener(ReportGenerationDialog.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mSyncService != null)
                mSyncService.removeListener(ReportGenerationDialog.this);
            mSyncService = null;
        }
    };

    /**
     * ReportGenerationService holds a single listener, so connecting replaces it with this dialog
     * and disconnecting clears it.
     */
    private final ServiceConnection mReportServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof ReportGenerationService.ReportGenerationServiceBinder) {
                mReportService = ((ReportGenerationService.ReportGenerationServiceBinder) iBinder).getService();
                mReportService.setListener(ReportGenerationDialog.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mReportService != null)
                mReportService.setListener(null);
            mReportService = null;
        }
    };

    /**
     * Builds the dialog and puts the record and the sync flag into its arguments so they survive
     * recreation. The listener is only kept in a field, so it is lost if the fragment is
     * recreated. Cancelling from outside the dialog is turned off, so only the dialog's own
     * buttons and callbacks can close it.
     */
    private static ReportGenerationDialog getDialog(Record record,
                                                    OnGenerateReportSaveRecordListener onSaveRecordListener,
                                                    boolean requireSync) {
        final ReportGenerationDialog dialog = new ReportGenerationDialog();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_RECORD, record);
        args.putBoolean(ARG_REQUIRE_SYNC, requireSync);
        dialog.setArguments(args);
        dialog.setOnGenerateReportSaveRecordListener(onSaveRecordListener);
        dialog.setCancelable(false);

        mIsShowing = true;

        return dialog;
    }

    public static void show(FragmentManager fm, String tag, Record record,
                            OnGenerateReportSaveRecordListener onSaveRecordListener, boolean requireSync) {
        getDialog(record, onSaveRecordListener, requireSync).show(fm, tag);
    }

    /**
     * Looks the record up by ID and passes no save listener and false for requireSync; onCreate
     * can still force a sync if the record is not synchronized.
     */
    public static void show(FragmentManager fm, String tag, long recordID) {
        getDialog(Record.getRecord(recordID), null, false).show(fm, tag);
    }

    public static boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get our arguments.
        final Bundle args = getArguments();

        // A missing record ends the dialog straight away, before the services are bound, so
        // mServicesBound stays false and onDestroy skips unbinding.
        mRecord = args.getParcelable(ARG_RECORD);
        if (mRecord == null) {
            Toast.makeText(getActivity(), R.string.failed_to_generate_report, Toast.LENGTH_LONG).show();
            FulcrumLogger.log(TAG, "mRecord is null");
            dismissAllowingStateLoss();
            return;
        }

        // The argument defaults to true when absent, and an unsynchronized record always forces
        // the sync step. For example, the ID-based show passes false, but a record that is not
        // synchronized still gets synced first.
        mRequireSync = args.getBoolean(ARG_REQUIRE_SYNC, true) || !mRecord.isSynchronized();

        setTitle(R.string.report_dialog_title);

        // Initialize the templates.
        final Form form = mRecord.getForm();
        mTemplates = new ReportTemplateAdapter(getActivity(), form);

        // Bind to the sync and report generation services.
        SyncService.bind(getActivity(), mSyncServiceConnection);
        // Binding is asynchronous, so the service fields stay null until the connections fire; the
        // dialog only starts the services by intent or through the app's sync manager, so it does
        // not depend on those fields.
        ReportGenerationService.bind(getActivity(), mReportServiceConnection);
        mServicesBound = true;

        // A restored step lets the dialog continue where it was, for example showing the template
        // list again after rotation.
        if (savedInstanceState != null) {
            mCurrentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
        } else {
            mCurrentStep = STEP_CONFIRM;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_report_generation, container, false);

        // Matches the early exit in onCreate; the view fields stay null, which is safe because the
        // dismiss is already in progress.
        if (mRecord == null)
            return view;

        mProgressView = view.findViewById(R.id.progress);
        mTemplateView = view.findViewById(R.id.templates);
        mMessageView = view.findViewById(R.id.message);
        mTemplateList = view.findViewById(R.id.template_list);
        mProgressLabel = view.findViewById(R.id.progress_label);

        // Initialize the items.
        mTemplateList.setAdapter(mTemplates);
        // The list position is passed straight to onTemplateSelected, which reads the template at
        // that position from the same adapter.
        mTemplateList.setOnItemClickListener((adapterView, itemView, i, l) -> onTemplateSelected(i));

        // Update the view to the current step.
        reloadView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_STEP, mCurrentStep);
    }

    @Override
    public void onDestroyView() {
        mMessageView = null;
        mTemplateList = null;
        mProgressView = null;
        mProgressLabel = null;
        super.onDestroyView();
    }

    /**
     * The listeners are removed before unbinding so that neither service calls back into a dialog
     * that is being destroyed.
     */
    @Override
    public void onDestroy() {
        if (mSyncService != null) {
            mSyncService.removeListener(this);
            mSyncService = null;
        }
        if (mServicesBound)
            getActivity().unbindService(mSyncServiceConnection);

        if (mReportService != null) {
            mReportService.setListener(null);
            mReportService = null;
        }
        if (mServicesBound)
            getActivity().unbindService(mReportServiceConnection);

        super.onDestroy();

        mIsShowing = false;
    }

    /**
     * Ignored unless this dialog is waiting on a sync, because SyncService reports syncs started
     * by any caller. The record is reloaded by row ID so that report generation uses the data
     * stored by the sync. With 0 templates the report is requested with no template, with 1 it is
     * used without asking, and with 3 the picker is shown.
     */
    @Override
    public void onSyncFinished() {
        if (mCurrentStep != STEP_SYNC_RECORD)
            return;
        mRecord = Record.getRecord(mRecord.getRowID());
        mCurrentStep = STEP_PICK_TEMPLATE;
        final int count = mTemplates.getCount();
        if (count <= 1) {
            mCurrentStep = STEP_GENERATE_REPORT;
            generateReport(count == 1 ? mTemplates.getItem(0) : null);
        }
        reloadView();
    }

    @Override
    public void onSyncFailed(String reason) {
        if (mCurrentStep != STEP_SYNC_RECORD)
            return;
        // Failure of the record's sync closes the dialog with no message.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSyncFailed(Exception ex) {
        if (mCurrentStep != STEP_SYNC_RECORD)
            return;
        dismissAllowingStateLoss();
    }

    /**
     * The dialog is dismissed even when no viewer intent is available, so the generated file is
     * left in the reports directory.
     */
    @Override
    public void onReportGenerated(File report) {
        final Context context = getActivity();
        if (context != null && report != null) {
            final Intent intent = IntentUtils.viewPDF(context, report);
            if (intent != null)
                context.startActivity(intent);
        }
        dismissAllowingStateLoss();
    }

    /**
     * The exception is shown in an alert before the dialog closes.
     */
    @Override
    public void onReportGenerationFailed(Exception ex) {
        AlertUtils.showExceptionAlert(getActivity(), ex);
        dismissAllowingStateLoss();
    }

    public void setOnGenerateReportSaveRecordListener(OnGenerateReportSaveRecordListener listener) {
        mListener = listener;
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();

        // Cancel only acts on the confirm step, because the picker step uses the neutral button
        // for cancelling and the progress steps show no buttons.
        if (mCurrentStep == STEP_CONFIRM)
            dismissAllowingStateLoss();
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();

        if (mCurrentStep == STEP_PICK_TEMPLATE) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        // Without a required sync, the step is set to STEP_SYNC_RECORD before calling
        // onSyncFinished directly, because onSyncFinished returns early on any other step. This
        // lets the no-sync path reuse the same template logic.
        if (mCurrentStep == STEP_CONFIRM) {
            if (mRequireSync)
                onSyncConfirmed();
            else {
                mCurrentStep = STEP_SYNC_RECORD;
                onSyncFinished();
            }
        }
    }

    /**
     * Everything is hidden and every button label cleared first, so each case only needs to turn
     * on what its own step shows. Uses the view fields, so it must only run while the content view
     * exists.
     */
    private void reloadView() {
        mMessageView.setVisibility(View.GONE);
        mTemplateView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);

        // A null label presumably removes the button, which is why the progress steps end up with
        // no buttons.
        setNegativeButtonText(null);
        setNeutralButtonText(null);
        setPositiveButtonText(null);

        switch (mCurrentStep) {
            case STEP_CONFIRM:
                mMessageView.setVisibility(View.VISIBLE);
                if (mRequireSync)
                    mMessageView.setText(R.string.report_confirm_sync);
                else
                    mMessageView.setText(R.string.report_confirm);
                setNegativeButtonText(R.string.cancel);
                setPositiveButtonText(R.string.generate);
                break;

            case STEP_SYNC_RECORD:
                mProgressView.setVisibility(View.VISIBLE);
                mProgressLabel.setText(R.string.report_syncing_record);
                break;

            case STEP_PICK_TEMPLATE:
                mTemplateView.setVisibility(View.VISIBLE);
                setNeutralButtonText(R.string.cancel);
                break;

            case STEP_GENERATE_REPORT:
                mProgressView.setVisibility(View.VISIBLE);
                mProgressLabel.setText(R.string.report_generating_report);
                break;

            default:
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * The step is set before the listener is asked, so that a sync finishing early is not ignored
     * by onSyncFinished. The listener can refuse by returning false, which closes the dialog; with
     * no listener the sync goes ahead.
     */
    private void onSyncConfirmed() {
        mCurrentStep = STEP_SYNC_RECORD;

        if (mListener == null || mListener.onGenerateReportSaveRecord()) {
            synchronizeRecord();
            reloadView();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void onTemplateSelected(int position) {
        mCurrentStep = STEP_GENERATE_REPORT;
        generateReport(mTemplates.getItem(position));
        reloadView();
    }

    /**
     * Requests a sync of the record's whole account through the app's sync manager. Completion
     * comes back through the SyncService listener methods rather than from this call.
     */
    private void synchronizeRecord() {
        final Fulcrum app = (Fulcrum) getActivity().getApplicationContext();
        app.getAppContainer().getSyncServiceManager().synchronizeData(mRecord.getAccount());
    }

    /**
     * The token comes from the currently active account, not from the record's account. A null
     * template is passed on as a null template ID.
     */
    private void generateReport(ReportTemplate template) {
        final Account account = Account.getActiveAccount();
        final Record record = mRecord;
        ReportGenerationService.generateReport(getContext(), account, record, template);
    }

    /**
     * Lists the form's report templates in a simple choice row, with a chevron added to the right
     * of each row's text.
     */
    private static class ReportTemplateAdapter extends ArrayAdapter<ReportTemplate> {
        public ReportTemplateAdapter(Context context, Form form) {
            super(context, R.layout.list_item_simple_choice, form.getReportTemplates());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_right, 0);
            return view;
        }
    }

    /**
     * Returning false stops the report flow before any sync starts.
     */
    public interface OnGenerateReportSaveRecordListener {
        boolean onGenerateReportSaveRecord();
    }
}
