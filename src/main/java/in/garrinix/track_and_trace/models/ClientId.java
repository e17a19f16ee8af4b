/*
 * Serializable record of a client organisation: scalar details such as codes, status, counts and
 * timestamps are all Strings, while phones, directors, rejection comments, memberships and parent
 * ids are ArrayLists and contact, bank and modification details are nested objects. Each getter
 * returns the stored reference and each setter stores the caller's reference, so the object holds
 * no logic of its own.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientId implements Serializable {
    private String  updateStatus;
    private String  created;
    private String  modifiedBy;
    private String  __v;
    /**
     * List getters hand out the live ArrayList, so a caller that adds or removes entries changes
     * this record directly, and a setter shares the list it is given rather than copying it.
     */
    private ArrayList<String> phones;
    /**
     * Java serialization writes PrimaryContact, BankAccount and ModifiedData along with this
     * object, so those types must be Serializable when these fields are non-null.
     */
    private PrimaryContact  primaryContact;
    private String  name;
    private String createdBy;
    /**
     * usersCount and vehiclesCount are counts stored as text and need parsing before comparison or
     * arithmetic; a string comparison would order "10" before "9".
     */
    private String usersCount;
    /**
     * enrolmentType and parentEnrolmentType are plain strings; no list of allowed types is
     * enforced.
     */
    private String enrolmentType;
    private ArrayList<String> directors;
    private String modified;
    /**
     * supportedDocumentsCollected, agreementSigned and hasAssociations read like flags but are
     * typed String, so callers compare text, not booleans.
     */
    private String supportedDocumentsCollected;
    private String registrationType;
    private String parentEnrolmentType;
    /**
     * Every list field here is null until assigned, so callers check for null before iterating.
     */
    private ArrayList<String> rejectionComments;
    private ArrayList<String> associationMemberships;
    private String _id;
    private BankAccount   bankAccount;
    private ModifiedData modifiedData;
    private String clientCode;
    private String  vehiclesCount;
    private String  status;
    /**
     * parentClientCode, parentOrganization and parentIds are kept side by side; setting one leaves
     * the others untouched.
     */
    private String  parentClientCode;
    private String  agreementSigned;
    private String  parentOrganization;
    private ArrayList<String>  parentIds;
    private String  hasAssociations;

    public String getParentEnrolmentType() {
        return parentEnrolmentType;
    }

    public void setParentEnrolmentType(String parentEnrolmentType) {
        this.parentEnrolmentType = parentEnrolmentType;
    }

    public ArrayList<String> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<String> directors) {
        this.directors = directors;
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

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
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

    public ArrayList<String> getRejectionComments() {
        return rejectionComments;
    }

    public void setRejectionComments(ArrayList<String> rejectionComments) {
        this.rejectionComments = rejectionComments;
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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

    /**
     * _id is a separate string from clientCode and parentClientCode; nothing here checks that any
     * of them is unique or present.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * modifiedData is separate from the modified and modifiedBy strings, and none of them is
     * updated when another setter runs.
     */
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

    /**
     * status and updateStatus are independent strings; changing one does not touch the other.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
