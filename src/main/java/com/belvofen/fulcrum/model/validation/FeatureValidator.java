package com.belvofen.fulcrum.model.validation;

import android.content.res.Resources;

import com.belvofen.fulcrum.model.Feature;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableValue;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.model.validation.error.FieldLengthValidationError;
import com.belvofen.fulcrum.model.validation.error.GeometryRequiredValidationError;
import com.belvofen.fulcrum.model.validation.error.NumericFormatValidationError;
import com.belvofen.fulcrum.model.validation.error.NumericRangeValidationError;
import com.belvofen.fulcrum.model.validation.error.RequiredFieldValidationError;
import com.belvofen.fulcrum.model.validation.error.StatusRequiredValidationError;
import com.belvofen.fulcrum.model.validation.error.TextPatternValidationError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link FeatureValidator} validates a passed in {@link Feature}.
 */
public class FeatureValidator {
	/**
	 * Used to build localised messages for the errors this class creates.
	 */
	private Resources resources;

	public FeatureValidator(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Dispatches on the concrete feature type. Any other kind of feature yields an empty list. The
	 * record is passed on for repeatable items because conditions and error messages are evaluated
	 * against the parent record.
	 */
	public List<FeatureValidationError> validateFeature(Feature feature, Record record, FormValueContainer formValueContainer) {

		List<FeatureValidationError> errors = new ArrayList<>();

		if (feature instanceof Record) {
			errors = validateRecord((Record) feature, formValueContainer);
		} else if (feature instanceof RepeatableItemValue) {
			errors = validateRepeatable((RepeatableItemValue) feature, record, formValueContainer);
		}

		return errors;
	}

	/**
	 * Validates the passed in {@link Record} using the values from the passed in {@link FormValueContainer}.
	 *
	 * @param record
	 * @param formValueContainer
	 * @return
	 */
	public List<FeatureValidationError> validateRecord(Record record, FormValueContainer formValueContainer) {
		// Status and geometry errors are added before any field errors, so they always come first
		// in the returned list.
		Form form = record.getForm();
		List<Element> elements = form.getElements();
		List<FeatureValidationError> errors = new ArrayList<>();

		// check if status field is required or not
		if (record.isStatusFieldEnabled()) {
			// A missing status and a status string that the form's status element does not
			// recognise both produce the same StatusRequiredValidationError.
			if (record.getStatusValue() == null) {
				errors.add(new StatusRequiredValidationError());
			} else if (record.getForm().getStatusElement().statusForValue(record.getStatusValue().toString()) == null) {
				errors.add(new StatusRequiredValidationError());
			}
		}

		// check for required geometry
		if (form.isGeometryRequired() && !record.hasLocation()) {
			errors.add(new GeometryRequiredValidationError());
		}

		validateFormValues(errors, elements, formValueContainer, record, null);

		return errors;
	}

	/**
	 * Validates the passed in {@link RepeatableItemValue} using the values from the passed in {@link FormValueContainer}.
	 *
	 * @param repeatableItemValue
	 * @param record
	 * @param formValueContainer
	 * @return
	 */
	public List<FeatureValidationError> validateRepeatable(RepeatableItemValue repeatableItemValue, Record record, FormValueContainer formValueContainer) {
		// Only the repeatable element's own child elements are validated here. There is no status
		// check at this level.
		RepeatableElement element = repeatableItemValue.getElement();
		ArrayList<Element> elements = element.getElements();
		List<FeatureValidationError> errors = new ArrayList<>();

		// check for required geometry
		if (element.isGeometryRequired() && !repeatableItemValue.hasLocation()) {
			errors.add(new GeometryRequiredValidationError());
		}

		validateFormValues(errors, elements, formValueContainer, record, null);

		return errors;
	}

	/**
	 * Appends errors to the passed-in list rather than returning a new one. A null visibility map
	 * starts a fresh one. Nested sections reuse the caller's map, while repeatable items each get
	 * their own.
	 */
	public void validateFormValues(List<FeatureValidationError> errors, List<Element> elements, FormValueContainer formValueContainer, Record record, Map<String, Boolean> elementVisibilityMap) {
		if (elementVisibilityMap == null) {
			elementVisibilityMap = new HashMap<String, Boolean>();
		}

		for (Element element : elements) {

			// Hidden elements are skipped completely, with no required, format or length checks.
			// For a hidden section, this also skips all of its children.
			if (!Condition.shouldElementBeVisible(element, record, formValueContainer, elementVisibilityMap)) {
				continue;
			}

			// If the element is a section element, we need to see if it's conditionally hidden or not
			// If it is conditionally hidden, we don't validate it's child elements
			if (element instanceof SectionElement) {
				if (Condition.shouldElementBeVisible(element, record, formValueContainer, elementVisibilityMap)) {
					// Passes the same visibility map down so the section's children are judged
					// with the same map as their siblings.
					validateFormValues(errors, ((SectionElement) element).getElements(), formValueContainer, record, elementVisibilityMap);
				}
				// A section has no value of its own, so none of the value checks below apply to
				// it.
				continue;
			}

			boolean shouldElementBeRequired = Condition.shouldElementBeRequired(element, record, formValueContainer);
			boolean isVisible = Condition.shouldElementBeVisible(element, record, formValueContainer, elementVisibilityMap);
			boolean isDisabled = element.isDisabled();
			// The value may be null when nothing has been entered yet. All of the checks below
			// must handle that case.
			FormValue value = formValueContainer.getFormValue(element);
			boolean isValueNull = (value == null);
			boolean isValueEmpty = isValueNull || value.isEmpty();

			// Check if a required field value is empty
			if (shouldElementBeRequired && isVisible && !isDisabled && (isValueNull || isValueEmpty)) {
				errors.add(new RequiredFieldValidationError(record, element, resources));
			}

			// Check if a text field's numeric format is valid
			FeatureValidationError error = null;
			if (isVisible && !isDisabled && element instanceof TextElement) {
				TextElement textElement = (TextElement) element;
				// Assumes a text element's value is either a TextValue or null.
				TextValue textValue = ((TextValue) value);

				if (textElement.isNumeric()) {
					error = validateNumericField(record, textElement, textValue);

				} else if (!textElement.isPatternEmpty()) {
					// A required, empty field that has a pattern gets a pattern error as well as
					// the required error added above.
					if (shouldElementBeRequired && (isValueNull || isValueEmpty)) {
						errors.add(new TextPatternValidationError(record, textElement, resources));

					} else {

						error = validateTextPattern(record, textElement, textValue);
					}
				}

				if (error != null) {
					errors.add(error);
				}
			}

			// Check if value exists but does not follow field length constrains
			if (!isValueNull && !isValueEmpty) {
				if (element.hasMinLength() && element.hasMaxLength() && (element.getMinLength() > value.length() || element.getMaxLength() < value.length())) {
					errors.add(new FieldLengthValidationError(record, element));

				} else if (element.hasMinLength() && element.getMinLength() > value.length()) {
					errors.add(new FieldLengthValidationError(record, element));

				} else if (element.hasMaxLength() && element.getMaxLength() < value.length()) {
					errors.add(new FieldLengthValidationError(record, element));
				}

			}

			// check to see if the element is a repeatable element. If so, see it
			// it's items have any invalid values.
			if (element instanceof RepeatableElement) {
				RepeatableElement repeatableElement = (RepeatableElement) element;
				RepeatableValue repeatableValue = (RepeatableValue) formValueContainer.getFormValue(repeatableElement);

				if (repeatableValue != null) {
					// Each item is validated with a fresh visibility map, and all item errors go
					// into the same list.
					for (RepeatableItemValue item : repeatableValue.getItems()) {

						// copy back in the parent's values
						FormValueContainer itemValues = item.getFormValues().copy();
						// Merging in the parent's values lets the item's conditions see parent
						// fields.
						itemValues.mergeValues(formValueContainer);

						// Passes the parent record rather than the item.
						validateFormValues(errors, repeatableElement.getElements(), itemValues, record, null);
					}
				}

			}

		}

	}


	/**
	 * Validates whether a numeric {@link TextElement}'s value matches it's criteria.
	 *
	 * @param record
	 * @param textElement
	 * @param value
	 * @return a {@link FeatureValidationError} if the value is not a valid numeric value, null if everything is good!
	 */
	private FeatureValidationError validateNumericField(Record record, TextElement textElement, TextValue value) {
		// Empty input is not a format error. Requiredness is reported separately in
		// validateFormValues.
		if (value == null || value.isEmpty()) {
			return null;
		}

		if (!value.isNumeric()) {
			return new NumericFormatValidationError(record, textElement, resources);
		}

		Number num = value.getNumericValue();
		if (num == null) {
			return new NumericFormatValidationError(record, textElement, resources);
		}

		// Integer fields reject any decimal point, even when the fraction is zero. For example,
		// "3.0" fails.
		if (textElement.isInteger() && value.getValue().contains(".")) {
			return new NumericFormatValidationError(record, textElement, resources);
		}

		// Bounds are compared as doubles and are inclusive. For example, with min 0 and max 100,
		// "100" passes and "150" gives a range error.
		if (num.doubleValue() < textElement.getMinValue() || num.doubleValue() > textElement.getMaxValue()) {
			return new NumericRangeValidationError(textElement, resources);
		}

		return null;
	}


	/**
	 * Validates whether a {@link TextElement}'s value matches it's pattern (regex).
	 *
	 * @param record
	 * @param textElement
	 * @param value
	 * @return a {@link FeatureValidationError} if the value does not match the pattern, null otherwise.
	 */
	private FeatureValidationError validateTextPattern(Record record, TextElement textElement, TextValue value) {
		if (value == null || value.isEmpty()) {
			return null;

		} else if (!value.getValue().matches(textElement.getPattern())) {
			return new TextPatternValidationError(record, textElement, resources);
		}

		return null;
	}
}
