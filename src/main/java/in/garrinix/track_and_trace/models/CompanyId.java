/*
 * Holds the record of one enrolled company or client: its identity and codes, parent linkage,
 * approval status, counts, audit fields, and nested contact and modification objects. Every field
 * is reached through a plain getter and setter pair with no validation, conversion or copying, so
 * callers share the very objects and lists stored here. The class is Serializable, so a
 * Java-serialized copy carries every field. That only succeeds if ModifiedData, PrimaryContact and
 * whatever objects sit in the lists are serializable as well.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyId implements Serializable {
    /**
     * All String fields start as null and nothing in this class fills them in or checks their
     * format.
     */
    private String _id;
    private String enrolmentType;
    private String registrationType;
    private String name;
    private String pubNubChannelName;
    private String clientCode;
    private String parentClientCode;
    private String parentEnrolmentType;
    /**
     * updateStatus and status are two separate strings; setting one never changes the other.
     */
    private String updateStatus,status;
    /**
     * The counts and __v are floats, which hold whole numbers exactly only up to 16,777,216. For
     * example, 16,777,217 is stored as 16,777,216, so casting back to int is exact only within
     * that range.
     */
    private float vehiclesCount,usersCount,__v;
    /**
     * modified and created are raw strings; nothing here parses, compares or orders them as times.
     */
    private String modified;
    private String modifiedBy;
    private String created;
    private String createdBy;
    /**
     * This object field and the lists below have package access, so code in the same package can
     * read or replace them without going through the setters.
     */
    ModifiedData ModifiedDataObject;
    /**
     * Each list starts empty, so its getter returns a non-null list until a setter stores null.
     * Elements are untyped Object values, so readers must cast them to the type they expect.
     */
    ArrayList<Object> rejectionComments=new ArrayList<>();
    PrimaryContact PrimaryContactObject;
    ArrayList<Object> parentIds=new ArrayList<>();
    ArrayList<Object> associationMemberships=new ArrayList<>();
    ArrayList<Object> phones=new ArrayList<>();
    ArrayList<Object> directors=new ArrayList<>();

    /**
     * These flags default to false until a setter changes them.
     */
    private boolean supportedDocumentsCollected;
    private boolean agreementSigned;
    private boolean hasAssociations;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEnrolmentType() {
        return enrolmentType;
    }

    public void setEnrolmentType(String enrolmentType) {
        this.enrolmentType = enrolmentType;
    }

    public String getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(String registrationType) {
        this.registrationType = registrationType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPubNubChannelName() {
        return pubNubChannelName;
    }

    public void setPubNubChannelName(String pubNubChannelName) {
        this.pubNubChannelName = pubNubChannelName;
    }

    public String getParentClientCode() {
        return parentClientCode;
    }

    public void setParentClientCode(String parentClientCode) {
        this.parentClientCode = parentClientCode;
    }

    public String getParentEnrolmentType() {
        return parentEnrolmentType;
    }

    public void setParentEnrolmentType(String parentEnrolmentType) {
        this.parentEnrolmentType = parentEnrolmentType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public PrimaryContact getPrimaryContactObject() {
        return PrimaryContactObject;
    }

    public void setPrimaryContactObject(PrimaryContact primaryContactObject) {
        // No "this." is needed here because the field name starts with a capital letter and the
        // parameter does not, so they are different identifiers.
        PrimaryContactObject = primaryContactObject;
    }

    public float get__v() {
        return __v;
    }

    public void set__v(float __v) {
        this.__v = __v;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public ModifiedData getModifiedDataObject() {
        return ModifiedDataObject;
    }

    public void setModifiedDataObject(ModifiedData modifiedDataObject) {
        ModifiedDataObject = modifiedDataObject;
    }

    public ArrayList<Object> getRejectionComments() {
        // Returns the stored list itself rather than a copy, so adding to or clearing it changes
        // this object's state; the other list getters behave the same way.
        return rejectionComments;
    }

    public void setRejectionComments(ArrayList<Object> rejectionComments) {
        // Replaces the list reference outright. After a null argument, this getter returns null
        // instead of an empty list.
        this.rejectionComments = rejectionComments;
    }

    public boolean isAgreementSigned() {
        return agreementSigned;
    }

    public void setAgreementSigned(boolean agreementSigned) {
        this.agreementSigned = agreementSigned;
    }

    public boolean isSupportedDocumentsCollected() {
        return supportedDocumentsCollected;
    }

    public void setSupportedDocumentsCollected(boolean supportedDocumentsCollected) {
        this.supportedDocumentsCollected = supportedDocumentsCollected;
    }

    public ArrayList<Object> getParentIds() {
        return parentIds;
    }

    public void setParentIds(ArrayList<Object> parentIds) {
        this.parentIds = parentIds;
    }

    public ArrayList<Object> getAssociationMemberships() {
        return associationMemberships;
    }

    public void setAssociationMemberships(ArrayList<Object> associationMemberships) {
        this.associationMemberships = associationMemberships;
    }

    public boolean isHasAssociations() {
        return hasAssociations;
    }

    public void setHasAssociations(boolean hasAssociations) {
        this.hasAssociations = hasAssociations;
    }

    public ArrayList<Object> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Object> phones) {
        this.phones = phones;
    }

    public ArrayList<Object> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<Object> directors) {
        this.directors = directors;
    }

    public float getVehiclesCount() {
        return vehiclesCount;
    }

    public void setVehiclesCount(float vehiclesCount) {
        this.vehiclesCount = vehiclesCount;
    }

    public float getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(float usersCount) {
        this.usersCount = usersCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
