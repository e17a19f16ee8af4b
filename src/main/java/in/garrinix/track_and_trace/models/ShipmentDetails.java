/*
 * Holds one shipment record as a mutable bean: its package list, totals, capacities, utilization
 * figures, identifiers and date strings. Each of these is read and written through plain getters
 * and setters that do no checks and derive nothing. The vehicleId field is reached through two
 * accessor pairs, so a write through either pair is seen by both. Only packages starts non-null.
 * Other object and String fields start null, and float fields start at 0.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ShipmentDetails implements Serializable {

    /**
     * Starts as an empty list, so getPackages on a fresh instance returns a non-null list.
     * setPackages can still replace it with null.
     */
    ArrayList<PackageShipment> packages = new ArrayList<>();
    /**
     * All of these default to 0f. An unset total or capacity therefore reads as 0 and cannot be
     * told apart from a real zero.
     */
    private float totalSqm, totalVolume, totalWeight, capacityInKg, capacityInSqm, capacityInCbm;
    private String _id, created, referenceNo, createdBy, shipmentType;
    /**
     * __v is a float here, but Trip keeps its __v as a String. The utilization figures are stored
     * exactly as set and are never computed from the totals and capacities above.
     */
    private float __v, surfaceAreaUtilization, standardTransitTime, weightUtilization, volumeUtilization;
    private String ewayBillExpiryDate;
    /**
     * Dates and related values are kept as raw Strings with no parsing or format check. Branches
     * and shipper are single Strings, not lists.
     */
    private String pickUpIntimationReceivedOn, changedPickupDate, branches, requestDate, actualPickupDate, shipper;
    /**
     * Package-private, so other classes in this package can read or write it directly.
     * getVehicleIdObject and getVehicleId both return this same field.
     */
    VehicleId vehicleId;
    /**
     * Reached only through getCompanyIdObject and setCompanyIdObject; there is no plain
     * getCompanyId pair.
     */
    CompanyId companyId;

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public float getTotalSqm() {
        return totalSqm;
    }

    public void setTotalSqm(float totalSqm) {
        this.totalSqm = totalSqm;
    }

    public float getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(float totalVolume) {
        this.totalVolume = totalVolume;
    }

    public float getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(float totalWeight) {
        this.totalWeight = totalWeight;
    }

    public float getCapacityInKg() {
        return capacityInKg;
    }

    public void setCapacityInKg(float capacityInKg) {
        this.capacityInKg = capacityInKg;
    }

    public float getCapacityInSqm() {
        return capacityInSqm;
    }

    public void setCapacityInSqm(float capacityInSqm) {
        this.capacityInSqm = capacityInSqm;
    }

    public VehicleId getVehicleIdObject() {
        return vehicleId;
    }

    /**
     * Overwrites the same field that setVehicleId writes, so whichever setter runs last wins.
     */
    public void setVehicleIdObject(VehicleId vehicleIdObject) {
        this.vehicleId = vehicleIdObject;
    }

    public float getCapacityInCbm() {
        return capacityInCbm;
    }

    public void setCapacityInCbm(float capacityInCbm) {
        this.capacityInCbm = capacityInCbm;
    }

    public CompanyId getCompanyIdObject() {
        return companyId;
    }

    public void setCompanyIdObject(CompanyId companyId) {
        this.companyId = companyId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public float get__v() {
        return __v;
    }

    public void set__v(float __v) {
        this.__v = __v;
    }


    /**
     * Returns the stored list itself, so adding or removing packages through it changes this
     * shipment.
     */
    public ArrayList<PackageShipment> getPackages() {
        return packages;
    }

    /**
     * Keeps the caller's list reference rather than copying its elements.
     */
    public void setPackages(ArrayList<PackageShipment> packages) {
        this.packages = packages;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public float getSurfaceAreaUtilization() {
        return surfaceAreaUtilization;
    }

    public void setSurfaceAreaUtilization(float surfaceAreaUtilization) {
        this.surfaceAreaUtilization = surfaceAreaUtilization;
    }

    public String getShipmentType() {
        return shipmentType;
    }

    public void setShipmentType(String shipmentType) {
        this.shipmentType = shipmentType;
    }

    public float getStandardTransitTime() {
        return standardTransitTime;
    }

    public void setStandardTransitTime(float standardTransitTime) {
        this.standardTransitTime = standardTransitTime;
    }

    public float getWeightUtilization() {
        return weightUtilization;
    }

    public void setWeightUtilization(float weightUtilization) {
        this.weightUtilization = weightUtilization;
    }

    public float getVolumeUtilization() {
        return volumeUtilization;
    }

    public void setVolumeUtilization(float volumeUtilization) {
        this.volumeUtilization = volumeUtilization;
    }

    public VehicleId getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(VehicleId vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getEwayBillExpiryDate() {
        return ewayBillExpiryDate;
    }

    public void setEwayBillExpiryDate(String ewayBillExpiryDate) {
        this.ewayBillExpiryDate = ewayBillExpiryDate;
    }

    public String getPickUpIntimationReceivedOn() {
        return pickUpIntimationReceivedOn;
    }

    public void setPickUpIntimationReceivedOn(String pickUpIntimationReceivedOn) {
        this.pickUpIntimationReceivedOn = pickUpIntimationReceivedOn;
    }

    public String getChangedPickupDate() {
        return changedPickupDate;
    }

    public void setChangedPickupDate(String changedPickupDate) {
        this.changedPickupDate = changedPickupDate;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getActualPickupDate() {
        return actualPickupDate;
    }

    public void setActualPickupDate(String actualPickupDate) {
        this.actualPickupDate = actualPickupDate;
    }

    public String getBranches() {
        return branches;
    }

    public void setBranches(String branches) {
        this.branches = branches;
    }
}
