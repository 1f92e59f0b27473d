// Stands in for the app's REST server: writes a record's report as a PDF (PDFBox) for the stand-in's /api/v2/reports.
package com.belvofen.fulcrum.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Lays out a record's values, in the order of its form's elements, on A4 pages. */
final class Reports {
    /** What the report needs from the server's data besides the form and the record. */
    interface Lookup {
        String recordTitle(String recordId);

        /** The choices of a choice list (kind "choice_list") or the items of a classification set ("classification_set"). */
        List<Object> choices(String kind, String id);

        byte[] photo(String kind, String mediaId);
    }

    private static final PDFont REGULAR = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final PDFont BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private static final PDFont ITALIC = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);
    private static final float MARGIN = 50;

    private final PDDocument doc;
    private final Lookup lookup;
    private PDPageContentStream out;
    private float y;

    private Reports(PDDocument doc, Lookup lookup) {
        this.doc = doc;
        this.lookup = lookup;
    }

    static byte[] render(Map<String, Object> form, Map<String, Object> record, List<String[]> header, Lookup lookup)
            throws IOException {
        try (PDDocument doc = new PDDocument()) {
            Reports r = new Reports(doc, lookup);
            r.newPage();
            String title = FulcrumServer.str(record, "title");
            r.write(BOLD, 16, 0, title == null || title.isEmpty() ? FulcrumServer.str(form, "name") : title);
            for (String[] line : header) {
                r.write(REGULAR, 10, 0, line[0] + ": " + line[1]);
            }
            r.y -= 8;
            r.elements(FulcrumServer.list(form, "elements"), FulcrumServer.map(record, "form_values"), 0);
            r.out.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save(bytes);
            return bytes.toByteArray();
        }
    }

    private void elements(List<Object> elements, Map<String, Object> values, int indent) throws IOException {
        for (Object o : elements) {
            Map<String, Object> e = FulcrumServer.asMap(o);
            if (e == null || Boolean.TRUE.equals(e.get("hidden"))) {
                continue;
            }
            String type = String.valueOf(e.get("type"));
            String label = String.valueOf(e.getOrDefault("label", e.get("key")));
            Object value = values == null ? null : values.get(FulcrumServer.str(e, "key"));
            if (type.equals("SignatureField") && value instanceof Map) {
                // A signature field holds one {"signature_id", "timestamp"} map: shown as a list of one.
                value = List.of(value);
            }
            switch (type) {
                case "Section":
                    write(BOLD, 12, indent, label);
                    elements(FulcrumServer.list(e, "elements"), values, indent + 1);
                    break;
                case "Label":
                    write(ITALIC, 10, indent, label);
                    break;
                case "Repeatable": {
                    List<Object> items = FulcrumServer.asList(value);
                    write(BOLD, 11, indent, label + " (" + items.size() + ")");
                    for (int i = 0; i < items.size(); i++) {
                        write(ITALIC, 10, indent + 1, "#" + (i + 1));
                        elements(FulcrumServer.list(e, "elements"), FulcrumServer.map(FulcrumServer.asMap(items.get(i)), "form_values"), indent + 2);
                    }
                    break;
                }
                case "PhotoField":
                case "SignatureField":
                    write(REGULAR, 10, indent, label + ": " + display(e, value));
                    if (value instanceof List) {
                        for (Object item : (List<?>) value) {
                            image(lookup.photo(type.equals("PhotoField") ? "photo" : "signature", mediaId(item)), indent + 1);
                        }
                    }
                    break;
                default:
                    write(REGULAR, 10, indent, label + ": " + display(e, value));
            }
        }
    }

    /** The text of one value, e.g. a choice value's labels joined by commas, or a record link's linked titles. */
    private String display(Map<String, Object> e, Object value) {
        if (value == null) {
            return "";
        }
        String type = String.valueOf(e.get("type"));
        List<String> parts = new ArrayList<>();
        switch (type) {
            case "ChoiceField":
            case "ClassificationField": {
                Map<String, Object> v = FulcrumServer.asMap(value);
                List<Object> choices = type.equals("ClassificationField")
                        ? lookup.choices("classification_set", FulcrumServer.str(e, "classification_set_id"))
                        : e.get("choice_list_id") != null ? lookup.choices("choice_list", FulcrumServer.str(e, "choice_list_id"))
                        : FulcrumServer.list(e, "choices");
                for (Object c : FulcrumServer.list(v, "choice_values")) {
                    parts.add(label(choices, String.valueOf(c)));
                }
                for (Object c : FulcrumServer.list(v, "other_values")) {
                    parts.add(String.valueOf(c));
                }
                return String.join(type.equals("ClassificationField") ? " > " : ", ", parts);
            }
            case "YesNoField":
                for (String k : new String[] {"positive", "negative", "neutral"}) {
                    Map<String, Object> choice = FulcrumServer.map(e, k);
                    if (choice != null && value.equals(choice.get("value"))) {
                        return String.valueOf(choice.get("label"));
                    }
                }
                return String.valueOf(value);
            case "CheckboxField":
                return Boolean.TRUE.equals(value) ? "checked" : "not checked";
            case "RecordLinkField":
                for (Object item : FulcrumServer.asList(value)) {
                    parts.add(lookup.recordTitle(FulcrumServer.str(FulcrumServer.asMap(item), "record_id")));
                }
                return String.join(", ", parts);
            case "AttachmentField":
                for (Object item : FulcrumServer.asList(value)) {
                    parts.add(FulcrumServer.str(FulcrumServer.asMap(item), "name"));
                }
                return String.join(", ", parts);
            case "PhotoField":
            case "VideoField":
            case "AudioField":
            case "SignatureField":
            case "DynamicField":
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        Object caption = FulcrumServer.asMap(item) == null ? null : FulcrumServer.asMap(item).get("caption");
                        parts.add(caption == null || "".equals(caption) ? mediaId(item) : String.valueOf(caption));
                    }
                    return ((List<?>) value).size() + " item(s)" + (parts.isEmpty() ? "" : ": " + String.join(", ", parts));
                }
                return String.valueOf(value);
            case "AddressField":
                if (value instanceof Map) {
                    for (Object part : ((Map<?, ?>) value).values()) {
                        if (part != null && !"".equals(part)) {
                            parts.add(String.valueOf(part));
                        }
                    }
                    return String.join(", ", parts);
                }
                return String.valueOf(value);
            default:
                return String.valueOf(value);
        }
    }

    /** The label of the choice (or classification item, searched through its children) with this value. */
    private static String label(List<Object> choices, String value) {
        for (Object o : choices) {
            Map<String, Object> c = FulcrumServer.asMap(o);
            if (c == null) {
                continue;
            }
            if (value.equals(String.valueOf(c.get("value")))) {
                return String.valueOf(c.getOrDefault("label", value));
            }
            String child = label(FulcrumServer.list(c, "child_classifications"), value);
            if (!child.equals(value)) {
                return child;
            }
        }
        return value;
    }

    /** A media item's id: the value of its one key ending in "_id" (photo_id, signature_id ...). */
    private static String mediaId(Object item) {
        Map<String, Object> m = FulcrumServer.asMap(item);
        if (m != null) {
            for (Map.Entry<String, Object> en : m.entrySet()) {
                if (en.getKey().endsWith("_id") && en.getValue() != null) {
                    return String.valueOf(en.getValue());
                }
            }
        }
        return String.valueOf(item);
    }

    private void newPage() throws IOException {
        if (out != null) {
            out.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        out = new PDPageContentStream(doc, page);
        y = PDRectangle.A4.getHeight() - MARGIN;
    }

    /** Writes text at an indent, wrapped at the right margin, starting a new page when the page is full. */
    private void write(PDFont font, float size, int indent, String text) throws IOException {
        float x = MARGIN + indent * 14;
        float width = PDRectangle.A4.getWidth() - MARGIN - x;
        for (String line : wrap(font, size, encodable(font, text), width)) {
            if (y < MARGIN + size) {
                newPage();
            }
            y -= size * 1.4f;
            out.beginText();
            out.setFont(font, size);
            out.newLineAtOffset(x, y);
            out.showText(line);
            out.endText();
        }
    }

    private void image(byte[] data, int indent) throws IOException {
        if (data == null) {
            return;
        }
        PDImageXObject image;
        try {
            image = PDImageXObject.createFromByteArray(doc, data, "photo");
        } catch (IOException | IllegalArgumentException e) {
            write(ITALIC, 9, indent, "(image could not be read)");
            return;
        }
        float scale = Math.min(1f, Math.min(200f / image.getWidth(), 150f / image.getHeight()));
        float h = image.getHeight() * scale;
        if (y - h < MARGIN) {
            newPage();
        }
        y -= h + 4;
        out.drawImage(image, MARGIN + indent * 14, y, image.getWidth() * scale, h);
    }

    private static List<String> wrap(PDFont font, float size, String text, float width) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.getStringWidth(candidate) / 1000 * size > width) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The text with each character the font cannot encode (outside WinAnsi) replaced by '?'. */
    private static String encodable(PDFont font, String text) {
        StringBuilder sb = new StringBuilder();
        text.replace("\r", "").replace("\t", " ").codePoints().forEach(cp -> {
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                sb.append(ch);
            } catch (IOException | IllegalArgumentException e) {
                sb.append(cp == '\n' ? "\n" : "?");
            }
        });
        return sb.toString();
    }
}
