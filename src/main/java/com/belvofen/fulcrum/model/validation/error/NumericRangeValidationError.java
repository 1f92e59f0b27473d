package com.belvofen.fulcrum.model.validation.error;

import android.content.res.Resources;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A {@link FeatureValidationError} used when a numeric field's value is out of it's range.
 */
public class NumericRangeValidationError extends FeatureValidationError {

	public NumericRangeValidationError(TextElement textElement, Resources resources) {
		// The error is keyed by the element's data name, not by its label.
		mField = textElement.getDataName();

		// create a format minus the trailing decimal
		NumberFormat numberFormat = DecimalFormat.getInstance();
		// With no forced fraction digits, 10.0 is shown as "10" while 2.5 stays "2.5". Grouping
		// and separators follow the default locale.
		numberFormat.setMinimumFractionDigits(0);

		// Both bounds are formatted up front, although each branch uses only the ones it needs.
		String formattedMinValue = numberFormat.format(textElement.getMinValue());
		String formattedMaxValue = numberFormat.format(textElement.getMaxValue());

		if (textElement.hasMinValue() && textElement.hasMaxValue()) {
			// both min and max values are set
			mMessage = String.format(resources.getString(R.string.numeric_range_validation_error),
		            textElement.getLabel(), formattedMinValue, formattedMaxValue);

		} else if (textElement.hasMinValue()) {
			// only min value is set
			mMessage = String.format(resources.getString(R.string.numeric_range_min_error),
		            textElement.getLabel(), formattedMinValue);

		} else {
			// only max value is set
			mMessage =String.format(resources.getString(R.string.numeric_range_max_error),
		            textElement.getLabel(), formattedMaxValue);
		}
	}
}
