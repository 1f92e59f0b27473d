/*
 * Interface for parcelable holders of Elements, listing them or finding one by key.
 */
package com.belvofen.fulcrum.model.field;

import android.os.Parcelable;

import java.util.ArrayList;

public interface ElementContainer extends Parcelable {
    ArrayList<Element> getElements();
    Element getElement(String elementKey);
}
