/*
 * Base fragment that logs each lifecycle, view, menu, memory and configuration callback it
 * overrides through FulcrumLogger, tagged with the concrete subclass. It then passes the call to
 * the androidx Fragment unchanged, so subclasses keep the stock behaviour and gain a trace of
 * callback order.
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

import androidx.fragment.app.Fragment;

import com.belvofen.fulcrum.util.FulcrumLogger;

public abstract class FulcrumFragment extends Fragment {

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
        // Returns the base Fragment result unchanged; any layout must come from a subclass
        // override.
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
        // The attach entry is written before the fragment is attached to its context.
        super.onAttach(context);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        logDebugEvent("onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebugEvent("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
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
        // Logged before the base class releases the view.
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
        // Only logs; any state a subclass needs must be added to outState in its own override.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logDebugEvent("onHiddenChanged()");
        super.onHiddenChanged(hidden);
    }

    protected void logDebugEvent(String event) {
        // getClass returns the runtime subclass, so each entry names the concrete fragment rather
        // than this base class.
        FulcrumLogger.log(getClass(), event);
    }

}
