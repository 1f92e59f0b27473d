/*
 * Builds a localized message for an element whose length or count is limited by a configured
 * minimum and maximum. The constructor classifies the limits into one of four shapes and picks a
 * label. It then routes by element class to a helper, which selects the plural string resource for
 * that class and shape; createMessage formats the single-bound cases. Elements with no limits, or
 * of none of the seven handled classes, keep the empty default message.
 */
package com.belvofen.fulcrum.model.validation.error;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioElement;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement;
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class FieldLengthValidationError extends FeatureValidationError {
    /**
     * Shape of the limit: EXACTLY when min and max both exist and are equal, BETWEEN when both
     * exist and differ, AT_LEAST or AT_MOST when only one exists.
     */
    private enum FieldLengthValidationErrorType {
        AT_LEAST,
        AT_MOST,
        BETWEEN,
        EXACTLY
    }

    public FieldLengthValidationError(Record record, Element element) {
        // Set before the early return, so the field name is reported even when no message is
        // built.
        mField = element.getDataName();

        FieldLengthValidationErrorType type = null;
        // Example: min 3 and max 3 gives EXACTLY with quantity 3; min 1 and max 5 gives BETWEEN;
        // only max 10 gives AT_MOST with quantity 10.
        if (element.hasMinLength() && element.hasMaxLength() && element.getMinLength() == element.getMaxLength()) {
            type = FieldLengthValidationErrorType.EXACTLY;
        } else if (element.hasMinLength() && element.hasMaxLength()) {
            type = FieldLengthValidationErrorType.BETWEEN;
        } else if (element.hasMinLength()) {
            type = FieldLengthValidationErrorType.AT_LEAST;
        } else if (element.hasMaxLength()) {
            type = FieldLengthValidationErrorType.AT_MOST;
        } else {
            // With no limits the message stays at its empty default.
            return;
        }

        String label;

        // Without a record the element's plain label is used; with one, getAbsoluteLabel(record)
        // builds it.
        if (record == null) {
            label = element.getLabel();
        } else {
            label = element.getAbsoluteLabel(record);
        }

        // The first matching class decides the resource family; an element of none of these
        // classes keeps an empty message.
        if (element instanceof TextElement) {
            mMessage = makeTextElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof ChoiceElement) {
            mMessage = makeChoiceElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof PhotoElement) {
            mMessage = makePhotoElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof VideoElement) {
            mMessage = makeVideoElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof AudioElement) {
            mMessage = makeAudioElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof RepeatableElement) {
            mMessage = makeRepeatableElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        } else if (element instanceof RecordAttachmentElement) {
            mMessage = makeRecordAttachmentElementMessage(type, label, element.getMinLength(), element.getMaxLength());
        }
    }

    /**
     * Uses the element's plain label, because no record is passed.
     */
    public FieldLengthValidationError(Element element) {
        this(null, element);
    }

    /* Localized Strings */


    private String makeTextElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        // Text limits. Single-bound shapes go through createMessage with the relevant bound;
        // EXACTLY uses min, which equals max in that shape.
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_text, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_text, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            // BETWEEN picks the plural form by max and passes label, min and max as format
            // arguments. Example: min 1 and max 5 use the plural form for 5.
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_text, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_text, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the choice resource family.
     */
    private String makeChoiceElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_choice, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_choice, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_choice, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_choice, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the photo resource family.
     */
    private String makePhotoElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_photos, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_photos, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_photos, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_photos, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the video resource family.
     */
    private String makeVideoElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_videos, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_videos, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_videos, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_videos, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the audio resource family.
     */
    private String makeAudioElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_audios, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_audios, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_audios, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_audios, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the repeatable resource family.
     */
    private String makeRepeatableElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_repeatable, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_repeatable, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_repeatable, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_repeatable, label, min);
        }
    }

    /**
     * Same shape routing as the text helper, using the record-link resource family.
     */
    private String makeRecordAttachmentElementMessage(FieldLengthValidationErrorType type, String label, int min, int max) {
        if (type == null) {
            return "";
        } else if (type == FieldLengthValidationErrorType.AT_LEAST) {
            return createMessage(R.plurals.field_length_at_least_record, label, min);
        } else if (type == FieldLengthValidationErrorType.AT_MOST) {
            return createMessage(R.plurals.field_length_at_most_record, label, max);
        } else if (type == FieldLengthValidationErrorType.BETWEEN) {
            return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.field_length_between_record, max, label, min, max);
        } else {
            return createMessage(R.plurals.field_length_exactly_record, label, min);
        }
    }

    /**
     * One number both selects the plural form and fills the second format argument after the
     * label. Example: AT_LEAST with min 2 formats the label and 2 through the plural form for 2.
     * Resources come from the application singleton.
     */
    private String createMessage(int resource, String label, int quantity) {
        return Fulcrum.getInstance().getResources().getQuantityString(resource, quantity, label, quantity);
    }
}
