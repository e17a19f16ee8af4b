/*
 * Values are read as parsed, with no setters. totalVolume and totalSqm come from the server and
 * are not computed here, so nothing makes them agree with the sizes or the package count.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * One package line of a shipment. Sizes are in unit; totalVolume and totalSqm cover all
 * noOfPackages together. Unset numbers read 0, and the package list divides by noOfPackages
 * without a check.
 */
public class PackageShipment implements Serializable {
    /**
     * Named to match the JSON key exactly as it stands; renaming the field would stop Gson from
     * filling it.
     */
    private String packagenNam;
    private int noOfPackages;
    private float weightPerPackage;
    private float length;
    private float width;
    private float height;
    private String unit;
    private float totalVolume;
    private float totalSqm;

    public String getPackagenNam() {
        return packagenNam;
    }

    public int getNoOfPackages() {
        return noOfPackages;
    }

    public float getWeightPerPackage() {
        return weightPerPackage;
    }

    public float getLength() {
        return length;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getUnit() {
        return unit;
    }

    public float getTotalVolume() {
        return totalVolume;
    }

    public float getTotalSqm() {
        return totalSqm;
    }
}
