/*
 * Base dialog fragment that logs each lifecycle, view, menu, dialog, cancel, dismiss and
 * configuration callback it overrides through FulcrumLogger, tagged with the concrete subclass. It
 * then passes each call to DialogFragment unchanged, so subclasses get the stock behaviour plus a
 * trace of every callback.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belvofen.fulcrum.util.FulcrumLogger;

public abstract class FulcrumDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every override logs first and then calls super, so the entry is written even if the
        // superclass call throws, and the log order mirrors the callback order.
        logDebugEvent("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebugEvent("onCreateView()");
        // Returns whatever DialogFragment produces without changes; any custom content has to come
        // from a subclass override.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebugEvent("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logDebugEvent("onCreateDialog()");
        // Logged before the base class builds the Dialog, so the entry appears even if building it
        // fails.
        return super.onCreateDialog(savedInstanceState);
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
    public void onCancel(DialogInterface dialog) {
        logDebugEvent("onCancel()");
        // Cancel and dismiss have separate overrides, so each one gets its own entry whenever the
        // framework calls it.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logDebugEvent("onDismiss()");
        // Logged before the base dismissal handling runs.
        super.onDismiss(dialog);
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
        // Only logs; any dialog state a subclass needs must be added to outState in its own
        // override.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logDebugEvent("onHiddenChanged()");
        super.onHiddenChanged(hidden);
    }

    protected void logDebugEvent(String event) {
        // getClass returns the runtime subclass, so each entry names the concrete dialog rather
        // than this base class.
        FulcrumLogger.log(getClass(), event);
    }

}
