/*
 * Shows an array resource's strings as a single-choice list, with an optional title and a row
 * preselected by matching its text. getInstance puts the resource ids and the text into the
 * arguments. onCreate loads the strings and works out the selection, and onViewCreated checks that
 * row. Each tap records the new position, which is kept across recreation.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Single-choice list of the strings of an array resource. Tapping a row reports it to the
 * listener and dismisses the dialog.
 */
public class PredefinedListDialog extends ChoicePickerDialog
{
	public interface OnChoiceItemClickedListener
	{
		void onChoiceItemClicked(Object item, int which, boolean isChecked);
	}

	/**
	 * The ARG keys hold the factory arguments; the STATE key holds the selected position across
	 * recreation.
	 */
	private static final String ARG_TITLE = "fulcrum:arg:title";
	private static final String ARG_ITEMS = "fulcrum:arg:items";
	private static final String ARG_SELECTED_TEXT = "fulcrum:arg:selected_text";
	private static final String STATE_SELECTED_ITEM = "fulcrum:state:selected_item";

	private String[] mItems;
	/**
	 * -1 means no row is checked.
	 */
	private int mSelectedItem = -1;
	private OnChoiceItemClickedListener mListener;

	public static PredefinedListDialog getInstance(int titleResId, int itemsResId)
	{
		return getInstance(titleResId, itemsResId, null);
	}

	/**
	 * titleResId 0 shows no title; the row whose text equals selectedText starts checked.
	 */
	public static PredefinedListDialog getInstance(int titleResId, int itemsResId, String selectedText)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, titleResId);
		args.putInt(ARG_ITEMS, itemsResId);
		args.putString(ARG_SELECTED_TEXT, selectedText);

		PredefinedListDialog dialog = new PredefinedListDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = requireArguments();
		mItems = getResources().getStringArray(args.getInt(ARG_ITEMS));
		if (args.getInt(ARG_TITLE) != 0)
			setTitle(args.getInt(ARG_TITLE));
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		String selectedText = args.getString(ARG_SELECTED_TEXT);
		// The loop runs on past a match, so with duplicate strings the last equal row is selected;
		// a null text selects nothing.
		for (int i = 0; selectedText != null && i < mItems.length; i++)
		{
			if (mItems[i].equals(selectedText))
				mSelectedItem = i;
		}
		// A saved position overrides the one matched from the arguments.
		if (savedInstanceState != null)
			mSelectedItem = savedInstanceState.getInt(STATE_SELECTED_ITEM, mSelectedItem);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The range check skips -1 and any out-of-range value given to setSelectedItem.
		if (mSelectedItem >= 0 && mSelectedItem < mItems.length)
			getListView().setItemChecked(mSelectedItem, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_ITEM, mSelectedItem);
	}

	public void setOnChoiceItemClickedListener(OnChoiceItemClickedListener listener)
	{
		mListener = listener;
	}

	public void setSelectedItem(int selectedItem)
	{
		mSelectedItem = selectedItem;
	}

	@Override
	public int getCount()
	{
		// Zero until onCreate has loaded the strings.
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mItems[position];
	}

	@Override
	protected boolean onChoiceItemClicked(ListView listView, int position, boolean isChecked)
	{
		mSelectedItem = position;
		// The listener gets the row's string, its position and the checked flag.
		if (mListener != null)
			mListener.onChoiceItemClicked(mItems[position], position, isChecked);
		return true;
	}
}
