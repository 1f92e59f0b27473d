/*
 * Shows the active account's projects as a single-choice list, checks the preselected one by row
 * ID, and reports the user's pick to a listener. The selected ID survives recreation through the
 * saved state. Tapping a row or the clear button notifies the listener with the checked project,
 * or null, and then closes the dialog. getCount and getItem serve the list from mProjects.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Project;

import java.util.List;

public class ProjectPickerDialog extends ChoicePickerDialog
{
	public interface ProjectPickerDialogListener
	{
		public void onProjectSelected(Project value);
	}

	private static final String STATE_PROJECT_ID = "fulcrum:state:project";
	private List<Project> mProjects;
	/**
	 * Row ID to check when the view is built, where 0 or less means none. When restored from saved
	 * state it defaults to -1.
	 */
	private long mSelectedProjectID;
	private ProjectPickerDialogListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			mSelectedProjectID = savedInstanceState.getLong(STATE_PROJECT_ID, -1);
		}

		setTitle(R.string.select_project);
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setNegativeButtonText(R.string.clear);

		reloadProjects();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		// Walks the loaded projects until one has the matching row ID and checks that row. If no
		// project matches, the list stays unchecked.
		if (mSelectedProjectID > 0)
		{	
			for (int i = 0; i < mProjects.size(); i++)
			{
				Project project = mProjects.get(i);
				if (project.getRowID() == mSelectedProjectID)
				{
					listView.setItemChecked(i, true);
					break;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_PROJECT_ID, mSelectedProjectID);
	}

	public void setSelectedProject(Project project)
	{
		if (project != null)
			mSelectedProjectID = project.getRowID();
		else
			mSelectedProjectID = 0;
	}

	public void setProjectPickerDialogListener(ProjectPickerDialogListener listener)
	{
		mListener = listener;
	}

	@Override
	public int getCount()
	{
		return mProjects.size();
	}

	@Override
	public Project getItem(int position)
	{
		// Out-of-range positions return null. This is how clearing reports no project: after the
		// uncheck, getCheckedItemPosition gives ListView.INVALID_POSITION (-1), and getItem(-1)
		// returns null.
		try
		{
			return mProjects.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	@Override
	protected void onNegativeButtonClicked()
	{
		super.onNegativeButtonClicked();

		ListView listView = getListView();
		// The current row is unchecked first, so notifyProjectSelection passes null to the
		// listener.
		listView.setItemChecked(listView.getCheckedItemPosition(), false);
		notifyProjectSelection();

		dismissAllowingStateLoss();
	}

	// internal methods
	@Override
	protected boolean onChoiceItemClicked(ListView l, int position, boolean checked)
	{
		notifyProjectSelection();
		dismissAllowingStateLoss();
		return true;
	}

	private void reloadProjects()
	{
		// Loaded in onCreate, so mProjects is set before onViewCreated and getCount read it.
		mProjects = Project.getProjects(Account.getActiveAccount());

		notifyDataSetChanged();
	}

	private void notifyProjectSelection()
	{
		if (mListener != null)
		{
			ListView listView = getListView();
			int selectedPosition = listView.getCheckedItemPosition();
			mListener.onProjectSelected(getItem(selectedPosition));
		}
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

}
