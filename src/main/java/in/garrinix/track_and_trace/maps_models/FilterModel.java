/*
 * A new row starts unticked with a null name; setSelected changes it in place, so any list holding
 * the row sees the new state without a rebuild.
 */
package in.garrinix.track_and_trace.maps_models;

/**
 * One row of a checkbox filter list: a label and whether it is ticked. Built in code only, never
 * from JSON.
 */
public class FilterModel {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
