/*
 * Holds one organization record as plain mutable state: identifying and naming strings, parent
 * links, registration and review status, nested contact, banking and modification objects, and
 * several string lists. Each field is private and is read and replaced only through its getter and
 * setter, which add no validation, defaulting or copying, so a value that is set is exactly the
 * value later returned. Every field is a reference type and stays null until set, and no call
 * order is required. Because the class is Serializable, Java serialization writes the nested
 * objects and lists too, and fails if any non-null one is not serializable itself.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Organization implements Serializable {
    private String _id;
    private String name;
    private String clientCode;
    private String created;
    private String parentEnrolmentType;

    private ModifiedData modifiedData;
    /**
     * parentClientCode, parentOrganization and parentIds are stored independently; no method
     * checks that they agree with one another or refer to an existing record.
     */
    private String parentClientCode;
    private String status;
    private String registrationType;
    /**
     * agreementSigned, hasAssociations and supportedDocumentsCollected are held as String rather
     * than boolean, so any text, or null when unset, passes through unchanged and callers decide
     * how to read it.
     */
    private String agreementSigned;
    /**
     * The list fields keep whatever reference the setter received, and the getter returns that
     * same list, so a change made through either reference shows up in this object; a list that
     * was never set reads as null, not empty.
     */
    private ArrayList<String> directors;
    private BankAccount bankAccount;
    private ArrayList<String> rejectionComments;
    private String hasAssociations;
    private String supportedDocumentsCollected;
    private ArrayList<String> parentIds;
    private ArrayList<String> phones;
    private String updateStatus;
    /**
     * usersCount and vehiclesCount are strings, so code that uses them as numbers has to parse
     * them itself and cope with null or non-numeric text.
     */
    private String usersCount;
    private String parentOrganization;
    private String enrolmentType;
    private String vehiclesCount;

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(BankAccount bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getParentEnrolmentType() {
        return parentEnrolmentType;
    }

    public void setParentEnrolmentType(String parentEnrolmentType) {
        this.parentEnrolmentType = parentEnrolmentType;
    }

    /**
     * These fields are declared below some methods but are ordinary instance fields; where a field
     * sits in the class body does not change how it is initialised or accessed.
     */
    private ArrayList<String> associationMemberships;
    private PrimaryContact primaryContact;

    public ArrayList<String> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<String> directors) {
        this.directors = directors;
    }

    public ArrayList<String> getRejectionComments() {
        return rejectionComments;
    }

    public void setRejectionComments(ArrayList<String> rejectionComments) {
        this.rejectionComments = rejectionComments;
    }

    public ArrayList<String> getParentIds() {
        return parentIds;
    }

    public void setParentIds(ArrayList<String> parentIds) {
        this.parentIds = parentIds;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public String getSupportedDocumentsCollected() {
        return supportedDocumentsCollected;
    }

    public void setSupportedDocumentsCollected(String supportedDocumentsCollected) {
        this.supportedDocumentsCollected = supportedDocumentsCollected;
    }

    public String getHasAssociations() {
        return hasAssociations;
    }

    public void setHasAssociations(String hasAssociations) {
        this.hasAssociations = hasAssociations;
    }

    public String getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(String usersCount) {
        this.usersCount = usersCount;
    }

    public ArrayList<String> getAssociationMemberships() {
        return associationMemberships;
    }

    public void setAssociationMemberships(ArrayList<String> associationMemberships) {
        this.associationMemberships = associationMemberships;
    }

    public String getParentOrganization() {
        return parentOrganization;
    }

    public void setParentOrganization(String parentOrganization) {
        this.parentOrganization = parentOrganization;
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

    public PrimaryContact getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(PrimaryContact primaryContact) {
        this.primaryContact = primaryContact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVehiclesCount() {
        return vehiclesCount;
    }

    public void setVehiclesCount(String vehiclesCount) {
        this.vehiclesCount = vehiclesCount;
    }

    public String getAgreementSigned() {
        return agreementSigned;
    }

    public void setAgreementSigned(String agreementSigned) {
        this.agreementSigned = agreementSigned;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public ModifiedData getModifiedData() {
        return modifiedData;
    }

    public void setModifiedData(ModifiedData modifiedData) {
        this.modifiedData = modifiedData;
    }

    public String getParentClientCode() {
        return parentClientCode;
    }

    public void setParentClientCode(String parentClientCode) {
        this.parentClientCode = parentClientCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
