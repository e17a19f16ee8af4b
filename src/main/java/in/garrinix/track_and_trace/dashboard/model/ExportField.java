/*
 * Holds the backend flags for one export column, plus a local checked state that the export sheet
 * toggles.
 */
package in.garrinix.track_and_trace.dashboard.model;

/**
 * One column offered for a report export. header is the label and key is what goes into the skip
 * list. optional and selected come from the backend; checked is the user's choice in the sheet
 * and is not part of the backend data.
 */
public class ExportField {
    private String header;
    private String key;
    private boolean optional;
    private boolean selected;
    private boolean checked;

    public String getHeader() {
        return header;
    }

    public String getKey() {
        return key;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The only setter here; the fields supplied by the backend stay read-only.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
