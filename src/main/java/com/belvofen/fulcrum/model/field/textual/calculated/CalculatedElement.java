/*
 * Calculated field definition that adds an expression string and display options, read from and
 * written to the JSON attribute map. Two static helpers locate calculated fields. One finds the
 * container that scopes a field's calculations, and the other collects the calculated elements
 * within a container.
 */
package com.belvofen.fulcrum.model.field.textual.calculated;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.DisplayOptions;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.ElementContainer;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.textual.TextualElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculatedElement extends TextualElement {

	private static final String JSON_EXPRESSION = "expression";
	private static final String JSON_DISPLAY = "display";

	private DisplayOptions mDisplay;
	private String mExpression;

	// reads element from JSON
	public CalculatedElement(Element element, Map json) {
		super(element, json);
	}

	@Override
	public HashMap<String, Object> toJSON() {
		HashMap<String, Object> json = super.toJSON();
		json.put(JSON_EXPRESSION, mExpression);
		// mDisplay is only set by setJSONAttributes, so that method must have run before this one.
		json.put(JSON_DISPLAY, mDisplay.toJSON());
		return json;
	}

	@Override
	public String getType() {
		return "CalculatedField";
	}

	private CalculatedElement(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<CalculatedElement> CREATOR = new Parcelable.Creator<CalculatedElement>() {
		public CalculatedElement createFromParcel(Parcel in) {
			return new CalculatedElement(in);
		}

		public CalculatedElement[] newArray(int size) {
			return new CalculatedElement[size];
		}
	};

	public String getExpression() {
		return mExpression;
	}

	public DisplayOptions getDisplay() {
		return mDisplay;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setJSONAttributes(Map attributeMap) {
		super.setJSONAttributes(attributeMap);
		mExpression = JSONUtils.getString(attributeMap, JSON_EXPRESSION);
		// A new DisplayOptions is built from the display map each time attributes are applied.
		mDisplay = new DisplayOptions(JSONUtils.getHashMap(attributeMap, JSON_DISPLAY));
	}

	public static ElementContainer getCalculatedElementRoot(Form form, ElementContainer container) {
		if (container instanceof SectionElement) {
			// Walks up through sections to their parent. A chain of sections ends at the first
			// repeatable above them, or otherwise at the form. For example, a calculated field in
			// a section inside a repeatable has the repeatable as its root.
			return CalculatedElement.getCalculatedElementRoot(form, (ElementContainer) form.getParentElement((Element) container));
		} else if (container instanceof RepeatableElement) {
			return container;
		} else {
			return form;
		}
	}

	public static List<CalculatedElement> getCalculatedElements(ElementContainer container) {
		List<CalculatedElement> calculatedElements = new ArrayList<CalculatedElement>();
		// Recurses into sections but not into repeatables, since a repeatable is its own
		// calculation root.
		for (Element element : container.getElements()) {
			if (element instanceof CalculatedElement) {
				calculatedElements.add((CalculatedElement) element);
			} else if (element instanceof SectionElement) {
				calculatedElements.addAll(getCalculatedElements((SectionElement) element));
			}
		}
		return calculatedElements;
	}
}
