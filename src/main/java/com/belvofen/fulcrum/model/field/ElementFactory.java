/*
 * Turns one element definition map into the matching Element subclass, chosen by the exact,
 * case-sensitive string under the "type" key. Each branch passes the same parent and attributes to
 * that subclass's constructor, so the subclass reads its own settings from the map. A missing type
 * throws a RuntimeException, while an unrecognised type returns null, so callers must handle a
 * null result.
 */
package com.belvofen.fulcrum.model.field;

import com.belvofen.fulcrum.model.field.address.AddressElement;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioElement;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureElement;
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement;
import com.belvofen.fulcrum.model.field.checkbox.CheckboxElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.classification.ClassificationElement;
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.temporal.date.DateElement;
import com.belvofen.fulcrum.model.field.temporal.time.TimeElement;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeElement;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkElement;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.Map;

public class ElementFactory {
    /**
     * Checks run one by one with equals, and since every type string is distinct their order does
     * not change the result. For example, a map with type "YesNoField" fails the first twelve
     * tests and returns a YesNoElement.
     */
    public static Element getInstance(Element parent, Map attributes) {
        String type = JSONUtils.getString(attributes, "type");
        // An absent type stops parsing with an exception rather than a null, so a definition
        // without a type is never silently skipped.
        if (type == null) {
            throw new RuntimeException("Can't create a new Element without a type!");
        }

        if ("Section".equals(type)) {
            return new SectionElement(parent, attributes);
        }

        if ("TextField".equals(type)) {
            return new TextElement(parent, attributes);
        }

        if ("ClassificationField".equals(type)) {
            return new ClassificationElement(parent, attributes);
        }

        if ("ChoiceField".equals(type)) {
            return new ChoiceElement(parent, attributes);
        }

        if ("PhotoField".equals(type)) {
            return new PhotoElement(parent, attributes);
        }

        if ("DateField".equals(type)) {
            return new DateElement(parent, attributes);
        }

        if ("TimeField".equals(type)) {
            return new TimeElement(parent, attributes);
        }

        // DateTimeField has no class of its own here and is built as a DateElement from the same
        // attributes.
        if ("DateTimeField".equals(type)) {
            return new DateElement(parent, attributes);
        }

        if ("Label".equals(type)) {
            return new LabelElement(parent, attributes);
        }

        if ("AddressField".equals(type)) {
            return new AddressElement(parent, attributes);
        }

        if ("SignatureField".equals(type)) {
            return new SignatureElement(parent, attributes);
        }

        if ("Repeatable".equals(type)) {
            return new RepeatableElement(parent, attributes);
        }

        if ("YesNoField".equals(type)) {
            return new YesNoElement(parent, attributes);
        }

        if ("VideoField".equals(type)) {
            return new VideoElement(parent, attributes);
        }

        if ("AudioField".equals(type)) {
            return new AudioElement(parent, attributes);
        }

        if ("HyperlinkField".equals(type)) {
            return new HyperlinkElement(parent, attributes);
        }

        if ("BarcodeField".equals(type)) {
            return new BarcodeElement(parent, attributes);
        }

        if ("CalculatedField".equals(type)) {
            return new CalculatedElement(parent, attributes);
        }

        if ("RecordLinkField".equals(type)) {
            return new RecordLinkElement(parent, attributes);
        }

        // "AttachmentField" maps to RecordAttachmentElement, so this type string and class name do
        // not line up by name.
        if ("AttachmentField".equals(type)) {
            return new RecordAttachmentElement(parent, attributes);
        }

        if ("DynamicField".equals(type)) {
            return new DynamicElement(parent, attributes);
        }

        if ("CheckboxField".equals(type)) {
            return new CheckboxElement(parent, attributes);
        }

        // Any other type string, including a different capitalisation of a known one, falls
        // through to null.
        return null;
    }
}
