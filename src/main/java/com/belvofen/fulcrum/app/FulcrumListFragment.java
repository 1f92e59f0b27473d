/*
 * Base list fragment that logs each lifecycle, view, menu, memory and configuration callback it
 * overrides through FulcrumLogger, tagged with the concrete subclass, and passes each call to
 * ListFragment. Its only change to behaviour is in onResume, which also tags the ListView with a
 * fixed string after the base resume completes.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.belvofen.fulcrum.util.FulcrumLogger;

public abstract class FulcrumListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each override logs before calling super, so the entry appears even if the superclass
        // call throws, and the log order follows the callback order.
        logDebugEvent("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebugEvent("onCreateView()");
        // Returns ListFragment's own view unchanged, so getListView in onResume finds the list
        // that ListFragment builds unless a subclass supplies other content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logDebugEvent("onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        logDebugEvent("onAttach()");
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebugEvent("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        logDebugEvent("onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        logDebugEvent("onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        logDebugEvent("onResume()");
        super.onResume();
        // Runs after super.onResume, when the view hierarchy exists; ListFragment's getListView
        // throws IllegalStateException if the content has no ListView.
        ListView lv = getListView();
        // The tag is reapplied on every resume; since the value never changes, repeating it has no
        // further effect.
        lv.setTag("list_view");
    }

    @Override
    public void onPause() {
        logDebugEvent("onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        logDebugEvent("onStop()");
        super.onStop();
    }

    @Override
    public void onDetach() {
        logDebugEvent("onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        logDebugEvent("onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logDebugEvent("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        logDebugEvent("onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logDebugEvent("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logDebugEvent("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logDebugEvent("onHiddenChanged()");
        super.onHiddenChanged(hidden);
    }

    protected void logDebugEvent(String event) {
        // getClass returns the runtime subclass, so each entry names the concrete list fragment
        // rather than this base class.
        FulcrumLogger.log(getClass(), event);
    }
}
