/*
 * Maps element keys to FormValue objects for one record or repeatable item and converts between
 * them and form_values JSON. inflateFormValue picks the value class from the element type and the
 * JSON shape, and loadValues walks elements and sections and stores the results through
 * setFormValue. toJSON is the way back out; copy, Parcel writing and media lookup all go through
 * it, so anything toJSON drops they drop too. Copies share the element list rather than copying
 * it.
 */
package com.belvofen.fulcrum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.model.field.address.AddressElement;
import com.belvofen.fulcrum.model.field.address.AddressValue;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioElement;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioValue;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentValue;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureElement;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureValue;
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement;
import com.belvofen.fulcrum.model.field.attachment.video.VideoValue;
import com.belvofen.fulcrum.model.field.checkbox.CheckboxElement;
import com.belvofen.fulcrum.model.field.checkbox.CheckboxValue;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceValue;
import com.belvofen.fulcrum.model.field.classification.ClassificationElement;
import com.belvofen.fulcrum.model.field.classification.ClassificationValue;
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement;
import com.belvofen.fulcrum.model.field.dynamic.DynamicValue;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableValue;
import com.belvofen.fulcrum.model.field.temporal.date.DateElement;
import com.belvofen.fulcrum.model.field.temporal.date.DateValue;
import com.belvofen.fulcrum.model.field.temporal.time.TimeElement;
import com.belvofen.fulcrum.model.field.temporal.time.TimeValue;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeElement;
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeValue;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedValue;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkElement;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkValue;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.model.field.textual.status.StatusValue;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement;
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoValue;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The form values of a record or repeatable item, by element key, together with the elements
 * they belong to. Its JSON is the "form_values" object of the record JSON.
 */
public class FormValueContainer implements Parcelable {
    // Keys under which media attachments are referenced in the values' JSON.
    private static final String[] MEDIA_ID_KEYS = {"photo_id", "video_id", "audio_id", "signature_id"};

    /**
     * Never null: a null list becomes an empty one, and copy passes this same list object to the
     * new container.
     */
    private final List<Element> mElements;
    /**
     * Insertion order sets the order of getSearchableValue; replacing a key's value keeps its
     * first position, and merged keys go at the end.
     */
    private final LinkedHashMap<String, FormValue> mValues = new LinkedHashMap<>();

    public FormValueContainer(List<Element> elements) {
        mElements = (elements != null) ? elements : new ArrayList<Element>();
    }

    public FormValueContainer(List<Element> elements, Map values) {
        this(elements);
        if (values != null) {
            // A null map gives an empty container rather than an exception.
            loadValues(mElements, values, false);
        }
    }

    @SuppressWarnings("unchecked")
    private FormValueContainer(Parcel in) {
        // Reads must follow writeToParcel's order: the element list first, then the values as a
        // JSON string.
        this((List<Element>) in.readArrayList(FormValueContainer.class.getClassLoader()));
        HashMap<String, Object> values = JSONUtils.tryObjectFromJSON(in.readString());
        // A null result leaves the container with its elements but no values.
        if (values != null) {
            loadValues(mElements, values, false);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mElements);
        // Values travel as JSON text and are rebuilt from it on the other side, so empty values do
        // not cross.
        dest.writeString(JSONUtils.toJSONString(toJSON()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FormValueContainer> CREATOR = new Parcelable.Creator<FormValueContainer>() {
        @Override
        public FormValueContainer createFromParcel(Parcel in) {
            return new FormValueContainer(in);
        }

        @Override
        public FormValueContainer[] newArray(int size) {
            return new FormValueContainer[size];
        }
    };

    /**
     * Builds the value object for an element from its JSON, or null when there is no value or the
     * element type holds none. regenerateIdentifiers gives repeatable items new ids (for copies).
     */
    public static FormValue inflateFormValue(Element element, Object json) {
        // Keeps existing repeatable item ids.
        return inflateFormValue(element, json, false);
    }

    public static FormValue inflateFormValue(Element element, Object json, boolean regenerateIdentifiers) {
        // Null JSON means no value, so loadValues turns a missing key into a removal.
        if (element == null || json == null) {
            return null;
        }

        // The JSON's shape is checked before the element type. A map can only become a choice,
        // classification, address or signature value, and any other element given a map gets null.
        if (json instanceof Map) {
            Map map = (Map) json;
            if (element instanceof ChoiceElement) {
                return new ChoiceValue((ChoiceElement) element, map);
            } else if (element instanceof ClassificationElement) {
                return new ClassificationValue((ClassificationElement) element, map);
            } else if (element instanceof AddressElement) {
                return new AddressValue((AddressElement) element, map);
            } else if (element instanceof SignatureElement) {
                return new SignatureValue((SignatureElement) element, map);
            }
            return null;
        }

        // Lists likewise feed only list-valued element types; e.g. a list under a text element
        // yields null, not text.
        if (json instanceof List) {
            List list = (List) json;
            if (element instanceof RepeatableElement) {
                return new RepeatableValue((RepeatableElement) element, list, regenerateIdentifiers);
            } else if (element instanceof RecordLinkElement) {
                return new RecordLinkValue((RecordLinkElement) element, list);
            } else if (element instanceof RecordAttachmentElement) {
                return new RecordAttachmentValue((RecordAttachmentElement) element, list);
            } else if (element instanceof DynamicElement) {
                return new DynamicValue((DynamicElement) element, list);
            } else if (element instanceof PhotoElement) {
                return new PhotoValue((PhotoElement) element, list);
            } else if (element instanceof VideoElement) {
                return new VideoValue((VideoElement) element, list);
            } else if (element instanceof AudioElement) {
                return new AudioValue((AudioElement) element, list);
            }
            return null;
        }

        if (element instanceof CheckboxElement) {
            // Only Boolean.TRUE and the string "true" give a checked value; "yes", 1 or "TRUE" all
            // give false.
            return new CheckboxValue((CheckboxElement) element, Boolean.TRUE.equals(json) || "true".equals(json));
        }

        // Scalars are read as text through toString, so a Double 3.0 reaches a text element as
        // "3.0".
        String value = json.toString();

        if (element instanceof TextElement) {
            return new TextValue((TextElement) element, value);
        } else if (element instanceof YesNoElement) {
            return new YesNoValue((YesNoElement) element, value);
        } else if (element instanceof HyperlinkElement) {
            return new HyperlinkValue((HyperlinkElement) element, value);
        } else if (element instanceof BarcodeElement) {
            return new BarcodeValue((BarcodeElement) element, value);
        } else if (element instanceof CalculatedElement) {
            return new CalculatedValue((CalculatedElement) element, value, null);
        } else if (element instanceof StatusElement) {
            return new StatusValue((StatusElement) element, value);
        } else if (element instanceof DateElement) {
            return new DateValue((DateElement) element, value);
        } else if (element instanceof TimeElement) {
            return new TimeValue((TimeElement) element, value);
        }

        // Scalar JSON for element types not listed above gives no value.
        return null;
    }

    /**
     * The same list the container was built with, or the empty list that replaced a null.
     */
    public List<Element> getElements() {
        return mElements;
    }

    /**
     * Reads the values of the given elements, and of the elements inside their sections, from the
     * form_values JSON. Values already held for other keys stay.
     */
    public void loadValues(List<Element> elements, Map values, boolean regenerateIdentifiers) {
        for (Element element : elements) {
            if (element instanceof SectionElement) {
                loadValues(((SectionElement) element).getElements(), values, regenerateIdentifiers);
            } else {
                // Every listed element is set, even when its key is absent from the map; the null
                // value then removes whatever the container held for it.
                setFormValue(element, inflateFormValue(element, values.get(element.getKey()), regenerateIdentifiers));
            }
        }
    }

    public FormValue getFormValue(Element element) {
        // A null element gives null rather than failing.
        return (element != null) ? getFormValue(element.getKey()) : null;
    }

    public FormValue getFormValue(String key) {
        return mValues.get(key);
    }

    /**
     * A null value removes the element's value.
     */
    public void setFormValue(Element element, FormValue value) {
        // Removing the entry instead of storing null keeps toJSON and getSearchableValue from
        // meeting null values.
        if (value == null) {
            mValues.remove(element.getKey());
        } else {
            mValues.put(element.getKey(), value);
        }
    }

    /**
     * Adds the other container's values for keys that have none here, e.g. a parent record's
     * values under a repeatable item's, so that conditions can see both.
     */
    public void mergeValues(FormValueContainer other) {
        for (Map.Entry<String, FormValue> entry : other.mValues.entrySet()) {
            // Keys already present win, and the other container's FormValue objects are added by
            // reference, not copied.
            if (!mValues.containsKey(entry.getKey())) {
                mValues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Same as copy(false); repeatable items keep their ids.
     */
    public FormValueContainer copy() {
        return copy(false);
    }

    /**
     * A deep copy made through the JSON. With regenerateIdentifiers, repeatable items in it get
     * new ids.
     */
    public FormValueContainer copy(boolean regenerateIdentifiers) {
        // Only the keys of this container's elements survive, since loadValues walks mElements.
        // Values merged in under other keys are left out, and so are empty values, which toJSON
        // drops.
        FormValueContainer copy = new FormValueContainer(mElements);
        copy.loadValues(mElements, toJSON(), regenerateIdentifiers);
        return copy;
    }

    /**
     * Empty values are left out.
     */
    public HashMap<String, Object> toJSON() {
        // A plain HashMap, so the JSON keys come out in no particular order.
        HashMap<String, Object> json = new HashMap<>();
        for (Map.Entry<String, FormValue> entry : mValues.entrySet()) {
            FormValue value = entry.getValue();
            // Skipping empty values means an element left blank has no key at all in form_values.
            if (!value.isEmpty()) {
                json.put(entry.getKey(), value.toJSON());
            }
        }
        return json;
    }

    /**
     * The searchable text of all values, separated by spaces.
     */
    public String getSearchableValue() {
        StringBuilder buffer = new StringBuilder();
        for (FormValue value : mValues.values()) {
            String searchable = value.getSearchableValue();
            // Null and empty strings are skipped and a single space goes between the kept ones,
            // e.g. "Oak", "" and "12" give "Oak 12" with no trailing space.
            if (searchable != null && !searchable.isEmpty()) {
                if (buffer.length() > 0) {
                    buffer.append(' ');
                }
                buffer.append(searchable);
            }
        }
        return buffer.toString();
    }

    /**
     * The ids of the photos, videos, audio files and signatures referenced by the values,
     * repeatable items included.
     */
    public Set<String> getMediaValues() {
        Set<String> ids = new HashSet<>();
        // Working from toJSON means empty values give no ids, and the Set removes duplicates when
        // one id is referenced twice.
        collectMediaIDs(toJSON(), ids);
        return ids;
    }

    private static void collectMediaIDs(Object json, Set<String> ids) {
        if (json instanceof Map) {
            Map map = (Map) json;
            // At each map the four id keys are read first, and only String ids count. Every value
            // is then searched as well, so ids inside the nested values of repeatable items are
            // found too.
            for (String key : MEDIA_ID_KEYS) {
                Object id = map.get(key);
                if (id instanceof String) {
                    ids.add((String) id);
                }
            }
            for (Object value : map.values()) {
                collectMediaIDs(value, ids);
            }
        } else if (json instanceof List) {
            for (Object value : (List) json) {
                collectMediaIDs(value, ids);
            }
        }
    }
}
