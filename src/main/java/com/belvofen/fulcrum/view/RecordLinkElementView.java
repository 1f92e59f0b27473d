/*
 * Shows a record link field as a list of linked record rows plus buttons to create a new linked
 * record or select an existing one. setValue rebuilds the rows, up to a cap, and both setValue and
 * update recompute button visibility from editability, multiplicity, the element's options and the
 * active account's role. Clicks, opens and deletes are reported to RecordLinkElementViewListener;
 * this view never changes the value itself, so the owner must call setValue again afterwards.
 * refreshRecordLinkItemView updates matching rows in place. The child views are looked up in
 * initialize, which must have run before setValue, update or onDestroy.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.Role;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkItemValue;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.model.validation.error.FieldLengthValidationError;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.util.Iterator;

public class RecordLinkElementView extends ElementView<Element> {

    public interface RecordLinkElementViewListener {
        void onSelectExistingRecordLinkButtonClicked(RecordLinkElement recordLinkElement);

        void onCreateNewRecordLinkButtonClicked(RecordLinkElement recordLinkElement);

        void onRecordLinkItemClicked(RecordLinkElement element, RecordLinkItemValue recordLinkItemValue);

        void onDeleteRecordLinkItem(RecordLinkElement element, RecordLinkItemValue recordLinkItemValue);
    }

    /**
     * Only the display is capped; the max-length check below still uses the full link count.
     */
    private static final int MAX_RECORD_LINKS_SHOWN = 100;

    private LinearLayout mRecordLinksLayout;
    private Button mAddRecordLinkButton;
    private Button mSelectRecordLinkButton;

    private LinearLayout mRecordLinkButtonsLayout;
    private RecordLinkValue mRecordLinkValue;

    private RecordLinkElementViewListener mListener;

    public RecordLinkElementView(Context context, Element element, boolean readOnly) {
        super(context, element, readOnly);
    }

    /**
     * Rows copy the listener when created, so a listener set after setValue reaches only rows
     * built by a later setValue.
     */
    public void setListener(RecordLinkElementViewListener l) {
        mListener = l;
    }

    @Override
    public void setValue(FormValue value) {
        // The value must be a RecordLinkValue or null; null just leaves the list empty.
        mRecordLinkValue = (RecordLinkValue) value;

        // Clearing first keeps repeated setValue calls from duplicating rows.
        mRecordLinksLayout.removeAllViews();
        if (null != mRecordLinkValue) {
            int count = 0;
            Iterator<RecordLinkItemValue> iterator = mRecordLinkValue.getRecordLinks().iterator();
            // With 150 links, only the first 100 in iteration order get rows.
            while (iterator.hasNext() && count < MAX_RECORD_LINKS_SHOWN) {
                addRecordLinkToView(iterator.next());

                count++;
            }
        }

        // Assumes the element is a RecordLinkElement even though the constructor accepts any
        // Element.
        setButtonVisibility((RecordLinkElement) getElement());
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);

        mListener = null;

        // Rows keep their own listener reference, so removing them is what stops their callbacks
        // after destroy.
        mRecordLinksLayout.removeAllViews();
    }

    public void refreshRecordLinkItemView(RecordLinkItemValue value) {
        // Every row with the same record identifier is refreshed, not just the first match.
        for (int i = 0; i < mRecordLinksLayout.getChildCount(); i++) {
            RecordLinkItemView itemView = (RecordLinkItemView) mRecordLinksLayout.getChildAt(i);
            if (itemView.getRecordLinkItemValue().getRecordIdentifier().equals(value.getRecordIdentifier())) {
                itemView.reloadRecord(value);
            }
        }
    }

    @Override
    public void update() {
        super.update();

        setButtonVisibility((RecordLinkElement) getElement());
    }

    @Override
    protected void initialize() {
        super.initialize();

        mRecordLinksLayout = findViewById(R.id.record_links_container);

        mRecordLinkButtonsLayout = findViewById(R.id.record_link_buttons);

        mAddRecordLinkButton = findViewById(R.id.record_link_create_new_btn);
        // The data name plus a suffix gives each button a tag distinct per field and per action.
        mAddRecordLinkButton.setTag(getElement().getDataName() + ":add");
        mAddRecordLinkButton.setOnClickListener(v -> onAddNewRecordLinkButtonClicked(true));

        mSelectRecordLinkButton = findViewById(R.id.record_link_select_existing_btn);
        mSelectRecordLinkButton.setTag(getElement().getDataName() + ":select");
        mSelectRecordLinkButton.setOnClickListener(v -> onAddNewRecordLinkButtonClicked(false));
    }

    private void onAddNewRecordLinkButtonClicked(boolean add) {
        onFieldViewClicked();

        RecordLinkElement element = (RecordLinkElement) getElement();
        // With a max length of 3 and 3 links already present, a toast shows the length error and
        // neither callback fires; a null value counts as no links.
        if (element.hasMaxLength() && null != mRecordLinkValue && mRecordLinkValue.length() >= element.getMaxLength()) {
            FieldLengthValidationError error = new FieldLengthValidationError(element);
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (null != mListener) {
            if (add) {
                mListener.onCreateNewRecordLinkButtonClicked(element);
            } else {
                mListener.onSelectExistingRecordLinkButtonClicked(element);
            }
        }
    }

    private void addRecordLinkToView(RecordLinkItemValue recordLinkItemValue) {
        RecordLinkItemView recordLinkItemView = new RecordLinkItemView(getContext(), ((RecordLinkElement) getElement()), recordLinkItemValue, mListener, isReadOnly());
        mRecordLinksLayout.addView(recordLinkItemView);
    }

    private void setButtonVisibility(RecordLinkElement element) {
        // Buttons appear only when editable and either multiple links are allowed or there are
        // none yet, so a single-link field with one link hides them.
        if (!isReadOnly() && (element.allowsMultiple() || (null == mRecordLinkValue || mRecordLinkValue.length() <= 0))) {
            mRecordLinkButtonsLayout.setVisibility(View.VISIBLE);

            // Requires an active account; creating needs both the element's permission and the
            // role's.
            Role role = Account.getActiveAccount().getRole();
            if (element.allowsCreating() && role.canCreateRecords()) {
                mAddRecordLinkButton.setVisibility(View.VISIBLE);
            } else {
                mAddRecordLinkButton.setVisibility(View.GONE);
            }

            if (!element.allowsExisting()) {
                mSelectRecordLinkButton.setVisibility(View.GONE);
            } else {
                mSelectRecordLinkButton.setVisibility(View.VISIBLE);
            }
        } else {
            mRecordLinkButtonsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_record_link_element;
    }


    /**
     * One linked record row: a status color strip, the record title and a delete button hidden
     * when read-only; tapping the row or delete reports the element and item to the listener.
     */
    private static class RecordLinkItemView extends FrameLayout {

        private RecordLinkElement mElement;
        private RecordLinkElementViewListener mListener;
        private RecordLinkItemValue mRecordLinkItemValue;

        private View mStatusView;
        private TextView mTitleView;
        private ImageView mDeleteView;

        public RecordLinkItemView(Context context, RecordLinkElement element, RecordLinkItemValue recordLinkItemValue, RecordLinkElementViewListener l, boolean readOnly) {
            super(context);

            mElement = element;
            mRecordLinkItemValue = recordLinkItemValue;
            mListener = l;

            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_record_link_item, this, true);

            mStatusView = v.findViewById(R.id.record_link_status_indicator);
            mTitleView = v.findViewById(R.id.record_link_record_title);

            mDeleteView = v.findViewById(R.id.record_link_delete_btn);

            if (readOnly) {
                mDeleteView.setVisibility(View.GONE);
            }

            reloadRecord(mRecordLinkItemValue);
        }

        public RecordLinkItemValue getRecordLinkItemValue() {
            return mRecordLinkItemValue;
        }

        /**
         * Handlers are reinstalled on each reload and read mRecordLinkItemValue at click time, so
         * they report the latest item.
         */
        public void reloadRecord(RecordLinkItemValue recordLinkItemValue) {
            mRecordLinkItemValue = recordLinkItemValue;

            Record record = mRecordLinkItemValue.getRecord();
            // A linked record not present locally shows a placeholder title and no status strip.
            if (null == record) {
                mStatusView.setVisibility(View.GONE);
                mTitleView.setText(getResources().getText(R.string.record_not_on_device));
            } else {

                StatusElement statusElement = record.getStatusValue().getElement();

                String status = record.getRecordStatus();

                // set the default in case we cannot get a color
                boolean setColor = false;

                // The strip is colored only when the record has a status element, a non-empty
                // status, a matching option and a color that does not throw; any miss hides it.
                if (null != statusElement && !TextUtils.isEmpty(status)) {
                    StatusElement.StatusOption statusOption = statusElement.getOption(status);
                    if (null != statusOption) {
                        try {
                            int color = statusOption.getColor();
                            mStatusView.setBackgroundColor(color);
                            setColor = true;
                        } catch (IllegalArgumentException ex) {
                            // A bad color is logged and the strip hidden rather than failing the
                            // whole row.
                            FulcrumLogger.log(ex);
                        }
                    }
                }

                if (!setColor) {
                    mStatusView.setVisibility(View.GONE);
                }

                mTitleView.setText(record.getTitle());
            }

            setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onRecordLinkItemClicked(mElement, mRecordLinkItemValue);
                }
            });

            mDeleteView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onDeleteRecordLinkItem(mElement, mRecordLinkItemValue);
                }
            });
        }
    }
}
