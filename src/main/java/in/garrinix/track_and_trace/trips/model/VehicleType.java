/*
 * Read-only vehicle type with no setters, so every field comes from mapping. Categories and their
 * types can be paired by matching an entry's parent against another entry's _id. A missing
 * maxCapacity reads 0 because the field is a primitive double.
 */
package in.garrinix.track_and_trace.trips.model;

/**
 * Vehicle category entry. A null parent marks a top-level category; otherwise parent holds the
 * _id of the category this type belongs to. maxCapacity is in metric tonnes and reads 0 when the
 * backend leaves it out.
 */
public class VehicleType {
    private String _id;
    private String name;
    private String description;
    private double maxCapacity;
    private String parent;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public String getParent() {
        return parent;
    }
}
