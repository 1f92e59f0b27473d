/*
 * Declares one callback, reloadForms, which takes no arguments and returns nothing.
 */
package com.belvofen.fulcrum.app;

interface PickerAdapterCallback {
    void reloadForms();
}
