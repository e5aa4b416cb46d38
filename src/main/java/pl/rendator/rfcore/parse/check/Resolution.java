/*
 * Lists video resolutions, each with a numeric code and a text label. It maps codes, labels and
 * JSON arrays of labels back to constants, returning UNKNOWN where nothing matches.
 */
package pl.rendator.rfcore.parse.check;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public enum Resolution {
    UNKNOWN(0, ""),
    P144(1, "144p"),
    P240(2, "240p"),
    P360(3, "360p"),
    P480(4, "480p"),
    /**
     * Codes do not follow declaration order: P576 has code 7 while P720 has 5, and fromCode
     * compares code values, so fromCode(7) returns P576.
     */
    P576(7, "576p"),
    P720(5, "720p"),
    P1080(6, "1080p"),
    P2160(8, "2160p"),
    P4320(9, "4320p"),
    P8640(10, "8640p");

    private final int code;
    private final String label;

    Resolution(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }

    public static Resolution fromCode(int code) {
        for (Resolution r : Resolution.values()) {
            if (r.code == code) {
                return r;
            }
        }
        return Resolution.UNKNOWN;
    }

    public static Resolution fromLabel(String label) {
        if (label == null) {
            return Resolution.UNKNOWN;
        }

        // Trimmed and lower-cased before comparing, so " 720P " matches P720.
        label = label.trim().toLowerCase();

        for (Resolution r : Resolution.values()) {
            if (r.label.equals(label)) {
                return r;
            }
        }
        return Resolution.UNKNOWN;
    }

    public static List<Resolution> parseList(JSONArray jsonArray) {
        List<Resolution> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            // optString turns a non-string element into its text, so a number such as 720 becomes
            // "720", matches no label and is dropped.
            Resolution r = fromLabel(jsonArray.optString(i));
            // UNKNOWN results are skipped, so the list can be shorter than the array or empty;
            // duplicates are kept in array order.
            if (r != UNKNOWN)
                result.add(r);
        }
        return result;
    }
}
