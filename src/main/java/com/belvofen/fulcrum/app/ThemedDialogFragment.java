/*
 * Base dialog fragment that frames subclass content in a fixed layout with an optional title and
 * up to three buttons. Title and button texts can be given as strings or resource ids. Ids set
 * before the fragment is attached are resolved in onCreate, and all four strings are saved and
 * restored across recreation. onCreateView inflates the frame, asks onCreateContentView for the
 * body, then onLayoutButtons shows only buttons with non-empty text and hides the bar when none
 * have any. Button taps and a released back key are routed to overridable hooks.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.KeyboardUtils;

public abstract class ThemedDialogFragment extends FulcrumDialogFragment implements DialogInterface.OnKeyListener{

	/**
	 * Bundle keys for the four texts written in onSaveInstanceState and read in onCreate.
	 */
	private static final String STATE_TITLE = "STATE_TITLE";
	private static final String STATE_NEGATIVE_BUTTON_TEXT = "STATE_NEGATIVE_BUTTON_TEXT";
	private static final String STATE_NEUTRAL_BUTTON_TEXT = "STATE_NEUTRAL_BUTTON_TEXT";
	private static final String STATE_POSITIVE_BUTTON_TEXT = "STATE_POSITIVE_BUTTON_TEXT";

	private String mTitle;
	private String mNegativeButtonText;
	private String mNeutralButtonText;
	private String mPositiveButtonText;
	/**
	 * Resource ids stored by the int setters; 0 means none. They are read in onCreate, so ids set
	 * before attach still take effect.
	 */
	private int mTitleId;
	private int mNegativeButtonTextId;
	private int mNeutralButtonTextId;
	private int mPositiveButtonTextId;
	private TextView mTitleView;
	private Button mNegativeButton;
	private Button mNeutralButton;
	private Button mPositiveButton;
	private ViewGroup mButtonsContainer;

	// FulcrumDialogFragment 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set no-title style
		setStyle(STYLE_NO_TITLE, getTheme());
		// get needed string attributes
		if(mNegativeButtonTextId != 0) {
			// The int setters skip getString while no activity exists, leaving their ids to be
			// turned into text here.
			mNegativeButtonText = getString(mNegativeButtonTextId); 
		}
		if(mNeutralButtonTextId != 0) {
			mNeutralButtonText = getString(mNeutralButtonTextId); 
		}
		if(mPositiveButtonTextId != 0) {
			mPositiveButtonText = getString(mPositiveButtonTextId); 
		}
		if(mTitleId != 0) {
			mTitle = getString(mTitleId); 
		}
		// unmarshall saved values
		if(savedInstanceState != null) {
			// Restored values replace the resource strings, including with null for a text that
			// was never set.
			mTitle = savedInstanceState.getString(STATE_TITLE);
			mNegativeButtonText = savedInstanceState.getString(STATE_NEGATIVE_BUTTON_TEXT);
			mNeutralButtonText = savedInstanceState.getString(STATE_NEUTRAL_BUTTON_TEXT);
			mPositiveButtonText = savedInstanceState.getString(STATE_POSITIVE_BUTTON_TEXT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate content view
		View view = inflater.inflate(R.layout.dialog_themed_fragment, container, false);
		// get components
		mTitleView = (TextView)view.findViewById(R.id.title_view);
		mNegativeButton = (Button)view.findViewById(R.id.negative_button);
		mNeutralButton = (Button)view.findViewById(R.id.neutral_button);
		mPositiveButton = (Button)view.findViewById(R.id.positive_button);
		mNegativeButton.setContentDescription("negative");
		mNeutralButton.setContentDescription("neutral");
		mPositiveButton.setContentDescription("positive");
		ViewGroup contentContainer = (ViewGroup)view.findViewById(R.id.content_container);
		mButtonsContainer = (ViewGroup)view.findViewById(R.id.buttons_container);
		// layout dialog with current values
		layoutTitle(mTitle);
		// get content view from subclass and add to our content container
		View contentView = onCreateContentView(inflater, contentContainer, savedInstanceState);
		// Subclass content is optional; a null view leaves the container empty. Buttons are laid
		// out only after this, because onLayoutButtons uses the button views found above.
		if(contentView != null) {
			contentContainer.addView(contentView);
		}
		// buttons
		onLayoutButtons();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// register dialog for key events
		Dialog dialog = getDialog();
		// getDialog is null when the fragment is shown embedded rather than as a dialog, so key
		// handling and the resize mode are skipped then.
		if (dialog != null) {
			dialog.setOnKeyListener(this);
			final Window window = dialog.getWindow();
			if(window != null) {
				// ADJUST_RESIZE makes the dialog window resize when the soft keyboard opens
				// instead of being covered by it.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_TITLE, mTitle);
		outState.putString(STATE_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
		outState.putString(STATE_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
		outState.putString(STATE_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
	}

	// DialogInterface.OnKeyListener

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only ACTION_UP is handled, so one press calls the hook once rather than for both down
		// and up. Returning true consumes the key; the default false lets the dialog handle back
		// as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			return onBackButtonClicked();
		}
		return false;
	}

	// public

	public void setTitle(String title) {
		// Stored even before the view exists; onCreateView applies it later through layoutTitle.
		mTitle = title;
		layoutTitle(mTitle);
	}

	public void setTitle(int resId) {
		mTitleId = resId;
		// Before attach only the id is kept; onCreate resolves it.
		if(getActivity() != null) {
			setTitle(getString(mTitleId));
		}
	}

	public void setNegativeButtonText(int resId) {
		mNegativeButtonTextId = resId;
		if(getActivity() != null) {
			setNegativeButtonText(getString(mNegativeButtonTextId));
		}
	}

	public void setNegativeButtonText(String text) {
		mNegativeButtonText = text;
		// Without a view the text is only stored. With one, onLayoutButtons reruns for all three
		// buttons, so an empty string hides this button and, if the others are empty too, the
		// whole bar.
		if(mNegativeButton != null) {
			mNegativeButton.setText(mNegativeButtonText);
			onLayoutButtons();
		}
	}

	public void setNeutralButtonText(int resId) {
		mNeutralButtonTextId = resId;
		if(getActivity() != null) {
			setNeutralButtonText(getString(mNeutralButtonTextId));
		}
	}

	public void setNeutralButtonText(String text) {
		mNeutralButtonText = text;
		if(mNeutralButton != null) {
			mNeutralButton.setText(mNeutralButtonText);
			onLayoutButtons();
		}
	}

	public void setPositiveButtonText(int resId) {
		mPositiveButtonTextId = resId;
		if(getActivity() != null) {
			setPositiveButtonText(getString(mPositiveButtonTextId));
		}
	}

	public void setPositiveButtonText(String text) {
		mPositiveButtonText = text;
		if(mPositiveButton != null) {
			mPositiveButton.setText(mPositiveButtonText);
			onLayoutButtons();
		}
	}

	// overrides

	protected boolean onBackButtonClicked() {
		return false;
	}

	protected void onNegativeButtonClicked(){
		// Overrides that do not call super leave the soft keyboard open.
		KeyboardUtils.hideDialogSoftKeyboard(getActivity(), getView());
	}

	protected void onNeutralButtonClicked(){
		// subclass
	}

	protected void onPositiveButtonClicked(){
		KeyboardUtils.hideDialogSoftKeyboard(getActivity(), getView());
	}

	protected boolean hasTitle() {
		// Null and empty both count as no title.
		return !TextUtils.isEmpty(mTitle);
	}

	protected boolean hasButtons() {
		// True when at least one button has non-empty text; the same test onLayoutButtons uses to
		// show the bar.
		return
				!TextUtils.isEmpty(mNegativeButtonText) ||
						!TextUtils.isEmpty(mNeutralButtonText) ||
						!TextUtils.isEmpty(mPositiveButtonText);
	}

	/**
	 * Hook for the dialog body, called from onCreateView with the content container as parent. The
	 * returned view is added there by the caller, so it must not already have a parent.
	 */
	public View onCreateContentView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
		// subclass
		return null;
	}

	// private

	private void layoutTitle(String title) {
		// Returns early before onCreateView has found the title view; onCreateView then applies
		// mTitle.
		if(mTitleView == null) return;
		if(!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
	}

	private void onLayoutButtons() {
		// Requires the views from onCreateView. When all three texts are empty the bar is hidden
		// and each button's own visibility is left as it was.
		if(TextUtils.isEmpty(mNegativeButtonText) && TextUtils.isEmpty(mNeutralButtonText) && TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonsContainer.setVisibility(View.GONE);
			return;
		}
		mButtonsContainer.setVisibility(View.VISIBLE);
		// negative
		if(!TextUtils.isEmpty(mNegativeButtonText)) {
			mNegativeButton.setText(mNegativeButtonText);
			// Listeners are set again on every layout pass, replacing the previous one.
			mNegativeButton.setOnClickListener( view -> {
				onNegativeButtonClicked();
			});
			mNegativeButton.setVisibility(View.VISIBLE);
		} else {
			mNegativeButton.setVisibility(View.GONE);
		}
		// neutral
		if(!TextUtils.isEmpty(mNeutralButtonText)) {
			mNeutralButton.setText(mNeutralButtonText);
			mNeutralButton.setOnClickListener( view -> {
				onNeutralButtonClicked();
			});
			mNeutralButton.setVisibility(View.VISIBLE);
		} else {
			mNeutralButton.setVisibility(View.GONE);
		}
		// positive
		if(!TextUtils.isEmpty(mPositiveButtonText)) {
			mPositiveButton.setText(mPositiveButtonText);
			mPositiveButton.setOnClickListener( view -> {
				onPositiveButtonClicked();
			});
			mPositiveButton.setVisibility(View.VISIBLE);
		} else {
			mPositiveButton.setVisibility(View.GONE);
		}
	}
}
