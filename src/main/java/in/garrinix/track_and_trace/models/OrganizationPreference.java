/*
 * Carries an organization's settings as one mutable object: feature and bidding switches, auction
 * labels, SMS and SMTP details, a logo and contact strings, a speed limit and a country list, all
 * read and written through plain getter and setter pairs with no logic between field and caller.
 * Switches come in two kinds: primitive boolean fields read false when unset, while boxed Boolean
 * fields stay null, so a caller can tell an unset option from a false one but must check for null
 * before unboxing. One Gson annotation binds a field to a differently named JSON key.
 * organizationId is an Object, beside a separate organizationIdString and a nested
 * organizationIdObject, and no member converts between them.
 */
package in.garrinix.track_and_trace.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrganizationPreference implements Serializable {

    /**
     * Typed as Object so it can hold whatever value the source supplied; when Gson fills an Object
     * field it produces a String, Double, Boolean, list or map depending on the JSON value, so
     * callers must check the runtime type before casting.
     */
    private Object organizationId;
    private String app_url;
    /**
     * Primitive boolean: a value never set and an explicit false both read as false, with no way
     * to tell them apart.
     */
    private boolean external_orders;
    private Boolean status_change;
    private boolean add_broker_to_auction;
    private String org_name;
    private boolean fields_while_attaching;
    private Boolean enable_payments;
    private String sms_keyword;
    private boolean create_ftl;
    private boolean enable_helpers;
    private boolean auction;
    private boolean create_bulkCargo_vehicle;
    private boolean create_bulkCargo_weight;
    /**
     * Nests another OrganizationPreference inside this one; it is null unless
     * setOrganizationIdObject is called, and serializing this object writes the nested one, and
     * any chain below it, as well.
     */
    private OrganizationPreference organizationIdObject;
    private boolean enable_load_types;
    private boolean create_cargo;
    private boolean create_truck;
    /**
     * Independent of organizationId and organizationIdObject: setting any one of the three leaves
     * the others unchanged.
     */
    private String organizationIdString;
    private boolean hide_bids_default;
    private String custom_logo;
    private String sms_number;
    private String contact_number;
    /**
     * Held by reference; the object passed to setSmtp_details is the same one getSmtp_details
     * returns, and it is serialized along with this preference.
     */
    private Smtp smtp_details;
    private boolean bidder_information;
    private String forward_auction_label;
    /**
     * Plain int, so it reads 0 when unset; the setter applies no range or unit check, and a
     * negative value is stored as given.
     */
    private int speed_limit;
    private String reverse_auction_label;
    private boolean sms_enabled;
    private boolean sms_amount_while_accept;
    /**
     * Has no access modifier, so classes in the same package can read or replace this list without
     * the accessors; the getter returns the stored list itself, which is null rather than empty
     * when never set.
     */
    ArrayList<String> enabled_countries_for_order;
    private boolean enable_expected_delivery_date;
    private boolean enable_container_orders;

    /**
     * From here to the end of the field list the switches are boxed Boolean: each starts null,
     * letting a caller tell an option that was never supplied from an explicit false.
     */
    private Boolean customer_order;

    /**
     * Gson reads and writes this field under the JSON key haveRoutes, not under the Java field
     * name; renaming the field keeps that binding, while changing the annotation value changes
     * which key is matched.
     */
    @SerializedName("haveRoutes")
    private Boolean is_route_address_required;
    private Boolean disable_highest_bid_selection_member;
    private Boolean enable_lhc_number;
    private Boolean enable_branches;
    private Boolean disable_vehicles_edit;
    private Boolean disable_behalf_bidding;
    private Boolean disable_highest_bid_selection_branch;
    private Boolean enable_gr_number;
    /**
     * enable_behalf_bidding and disable_behalf_bidding are separate fields; both can be true,
     * false or null at the same time, and no method derives one from the other.
     */
    private Boolean enable_behalf_bidding;
    private Boolean disable_self_bidding;
    private Boolean enable_vehicles;
    /**
     * Stored and accessed separately from enable_eway_bill further down; the two fields have their
     * own accessors and nothing here keeps them in agreement.
     */
    private Boolean enable_e_way_bill;
    private Boolean enable_credits;
    private Boolean can_update_matched_bids;
    private Boolean enable_suggested_price;
    private Boolean enable_best_price;
    private Boolean make_vehicle_mandatory;
    private Boolean enable_loading_complete_status;
    private Boolean enable_price_km_column;
    private Boolean adress_book_visibility;
    private Boolean enable_lc;
    private Boolean enable_eway_bill;
    private Boolean enable_eway_bill_custom_fields;

    public Boolean getCustomer_order() {
        return customer_order;
    }

    public void setCustomer_order(Boolean customer_order) {
        this.customer_order = customer_order;
    }

    public boolean isEnable_container_orders() {
        return enable_container_orders;
    }

    public void setEnable_container_orders(boolean enable_container_orders) {
        this.enable_container_orders = enable_container_orders;
    }

    public Boolean getEnable_eway_bill_custom_fields() {
        return enable_eway_bill_custom_fields;
    }

    public void setEnable_eway_bill_custom_fields(Boolean enable_eway_bill_custom_fields) {
        this.enable_eway_bill_custom_fields = enable_eway_bill_custom_fields;
    }

    public Boolean getEnable_eway_bill() {
        return enable_eway_bill;
    }

    public void setEnable_eway_bill(Boolean enable_eway_bill) {
        this.enable_eway_bill = enable_eway_bill;
    }

    public Boolean getEnable_lc() {
        return enable_lc;
    }

    public void setEnable_lc(Boolean enable_lc) {
        this.enable_lc = enable_lc;
    }

    public Boolean getAdress_book_visibility() {
        return adress_book_visibility;
    }

    public void setAdress_book_visibility(Boolean adress_book_visibility) {
        this.adress_book_visibility = adress_book_visibility;
    }

    public Boolean getEnable_price_km_column() {
        return enable_price_km_column;
    }

    public void setEnable_price_km_column(Boolean enable_price_km_column) {
        this.enable_price_km_column = enable_price_km_column;
    }

    public Boolean getEnable_loading_complete_status() {
        return enable_loading_complete_status;
    }

    public void setEnable_loading_complete_status(Boolean enable_loading_complete_status) {
        this.enable_loading_complete_status = enable_loading_complete_status;
    }

    public Boolean getMake_vehicle_mandatory() {
        return make_vehicle_mandatory;
    }

    public void setMake_vehicle_mandatory(Boolean make_vehicle_mandatory) {
        this.make_vehicle_mandatory = make_vehicle_mandatory;
    }

    public Boolean getEnable_best_price() {
        return enable_best_price;
    }

    public void setEnable_best_price(Boolean enable_best_price) {
        this.enable_best_price = enable_best_price;
    }

    public Boolean getEnable_suggested_price() {
        return enable_suggested_price;
    }

    public void setEnable_suggested_price(Boolean enable_suggested_price) {
        this.enable_suggested_price = enable_suggested_price;
    }

    public Boolean getCan_update_matched_bids() {
        return can_update_matched_bids;
    }

    public void setCan_update_matched_bids(Boolean can_update_matched_bids) {
        this.can_update_matched_bids = can_update_matched_bids;
    }

    public Boolean getEnable_vehicles() {
        return enable_vehicles;
    }

    public void setEnable_vehicles(Boolean enable_vehicles) {
        this.enable_vehicles = enable_vehicles;
    }

    public Boolean getEnable_e_way_bill() {
        return enable_e_way_bill;
    }

    public void setEnable_e_way_bill(Boolean enable_e_way_bill) {
        this.enable_e_way_bill = enable_e_way_bill;
    }

    public Boolean getEnable_credits() {
        return enable_credits;
    }

    public void setEnable_credits(Boolean enable_credits) {
        this.enable_credits = enable_credits;
    }

    public Boolean getDisable_self_bidding() {
        return disable_self_bidding;
    }

    public void setDisable_self_bidding(Boolean disable_self_bidding) {
        this.disable_self_bidding = disable_self_bidding;
    }

    public Boolean getEnable_branches() {
        return enable_branches;
    }

    public void setEnable_branches(Boolean enable_branches) {
        this.enable_branches = enable_branches;
    }

    public Boolean getEnable_behalf_bidding() {
        return enable_behalf_bidding;
    }

    public void setEnable_behalf_bidding(Boolean enable_behalf_bidding) {
        this.enable_behalf_bidding = enable_behalf_bidding;
    }

    public Boolean getDisable_behalf_bidding() {
        return disable_behalf_bidding;
    }

    public void setDisable_behalf_bidding(Boolean disable_behalf_bidding) {
        this.disable_behalf_bidding = disable_behalf_bidding;
    }

    public Boolean getEnable_gr_number() {
        return enable_gr_number;
    }

    public void setEnable_gr_number(Boolean enable_gr_number) {
        this.enable_gr_number = enable_gr_number;
    }

    public Boolean getDisable_highest_bid_selection_branch() {
        return disable_highest_bid_selection_branch;
    }

    public void setDisable_highest_bid_selection_branch(Boolean disable_highest_bid_selection_branch) {
        this.disable_highest_bid_selection_branch = disable_highest_bid_selection_branch;
    }

    public Boolean getDisable_vehicles_edit() {
        return disable_vehicles_edit;
    }

    public void setDisable_vehicles_edit(Boolean disable_vehicles_edit) {
        this.disable_vehicles_edit = disable_vehicles_edit;
    }

    /**
     * isHide_bids_default and getHide_bids_default both return the same primitive field, so either
     * can be used and they always give the same answer.
     */
    public boolean isHide_bids_default() {
        return hide_bids_default;
    }


    public boolean isEnable_expected_delivery_date() {
        return enable_expected_delivery_date;
    }

    public void setEnable_expected_delivery_date(boolean enable_expected_delivery_date) {
        this.enable_expected_delivery_date = enable_expected_delivery_date;
    }

    public boolean getHide_bids_default() {
        return hide_bids_default;
    }

    public void setHide_bids_default(boolean hide_bids_default) {
        this.hide_bids_default = hide_bids_default;
    }

    public ArrayList<String> getEnabled_countries_for_order() {
        return enabled_countries_for_order;
    }

    public void setEnabled_countries_for_order(ArrayList<String> enabled_countries_for_order) {
        this.enabled_countries_for_order = enabled_countries_for_order;
    }

    public boolean isCreate_ftl() {
        return create_ftl;
    }

    public void setCreate_ftl(boolean create_ftl) {
        this.create_ftl = create_ftl;
    }

    public String getCustom_logo() {
        return custom_logo;
    }

    public void setCustom_logo(String custom_logo) {
        this.custom_logo = custom_logo;
    }

    public boolean isExternal_orders() {
        return external_orders;
    }

    public void setExternal_orders(boolean external_orders) {
        this.external_orders = external_orders;
    }

    public boolean isEnable_helpers() {
        return enable_helpers;
    }

    public void setEnable_helpers(boolean enable_helpers) {
        this.enable_helpers = enable_helpers;
    }

    public String getOrganizationIdString() {
        return organizationIdString;
    }

    public void setOrganizationIdString(String organizationIdString) {
        this.organizationIdString = organizationIdString;
    }

    public OrganizationPreference getOrganizationIdObject() {
        return organizationIdObject;
    }

    public void setOrganizationIdObject(OrganizationPreference organizationIdObject) {
        this.organizationIdObject = organizationIdObject;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getSms_keyword() {
        return sms_keyword;
    }

    public void setSms_keyword(String sms_keyword) {
        this.sms_keyword = sms_keyword;
    }

    public String getSms_number() {
        return sms_number;
    }

    public void setSms_number(String sms_number) {
        this.sms_number = sms_number;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public boolean isBidder_information() {
        return bidder_information;
    }

    public void setBidder_information(boolean bidder_information) {
        this.bidder_information = bidder_information;
    }

    /**
     * Returns the boxed value unchanged, so it is null when no value was set; using the result
     * directly in a condition auto-unboxes it and throws NullPointerException in that case.
     */
    public Boolean isStatus_change() {
        return status_change;
    }

    public void setStatus_change(Boolean status_change) {
        this.status_change = status_change;
    }

    public boolean isEnable_load_types() {
        return enable_load_types;
    }

    public void setEnable_load_types(boolean enable_load_types) {
        this.enable_load_types = enable_load_types;
    }

    public Smtp getSmtp_details() {
        return smtp_details;
    }

    public void setSmtp_details(Smtp smtp_details) {
        this.smtp_details = smtp_details;
    }

    public boolean isFields_while_attaching() {
        return fields_while_attaching;
    }

    public void setFields_while_attaching(boolean fields_while_attaching) {
        this.fields_while_attaching = fields_while_attaching;
    }

    /**
     * Like isStatus_change, this returns a boxed Boolean that may be null, so callers compare it
     * with Boolean.TRUE or check for null before treating it as a condition.
     */
    public Boolean isEnable_payments() {
        return enable_payments;
    }

    public void setEnable_payments(Boolean enable_payments) {
        this.enable_payments = enable_payments;
    }

    public boolean isAdd_broker_to_auction() {
        return add_broker_to_auction;
    }

    public void setAdd_broker_to_auction(boolean add_broker_to_auction) {
        this.add_broker_to_auction = add_broker_to_auction;
    }

    public boolean isAuction() {
        return auction;
    }

    public void setAuction(boolean auction) {
        this.auction = auction;
    }

    public boolean isCreate_bulkCargo_vehicle() {
        return create_bulkCargo_vehicle;
    }

    public void setCreate_bulkCargo_vehicle(boolean create_bulkCargo_vehicle) {
        this.create_bulkCargo_vehicle = create_bulkCargo_vehicle;
    }

    public boolean isCreate_bulkCargo_weight() {
        return create_bulkCargo_weight;
    }

    public void setCreate_bulkCargo_weight(boolean create_bulkCargo_weight) {
        this.create_bulkCargo_weight = create_bulkCargo_weight;
    }

    public boolean isCreate_cargo() {
        return create_cargo;
    }

    public void setCreate_cargo(boolean create_cargo) {
        this.create_cargo = create_cargo;
    }

    public boolean isCreate_truck() {
        return create_truck;
    }

    public void setCreate_truck(boolean create_truck) {
        this.create_truck = create_truck;
    }

    public String getForward_auction_label() {
        return forward_auction_label;
    }

    public void setForward_auction_label(String forward_auction_label) {
        this.forward_auction_label = forward_auction_label;
    }

    public String getReverse_auction_label() {
        return reverse_auction_label;
    }

    public void setReverse_auction_label(String reverse_auction_label) {
        this.reverse_auction_label = reverse_auction_label;
    }

    public boolean isSms_amount_while_accept() {
        return sms_amount_while_accept;
    }

    public void setSms_amount_while_accept(boolean sms_amount_while_accept) {
        this.sms_amount_while_accept = sms_amount_while_accept;
    }

    public boolean isSms_enabled() {
        return sms_enabled;
    }

    public void setSms_enabled(boolean sms_enabled) {
        this.sms_enabled = sms_enabled;
    }

    public int getSpeed_limit() {
        return speed_limit;
    }

    public void setSpeed_limit(int speed_limit) {
        this.speed_limit = speed_limit;
    }

    public Object getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Object organizationId) {
        this.organizationId = organizationId;
    }

    public Boolean getEnable_lhc_number() {
        return enable_lhc_number;
    }

    public void setEnable_lhc_number(Boolean enable_lhc_number) {
        this.enable_lhc_number = enable_lhc_number;
    }

    public Boolean getDisable_highest_bid_selection_member() {
        return disable_highest_bid_selection_member;
    }

    public void setDisable_highest_bid_selection_member(Boolean disable_highest_bid_selection_member) {
        this.disable_highest_bid_selection_member = disable_highest_bid_selection_member;
    }

    /**
     * Reads the field bound to the haveRoutes key; it stays null when that key was absent from the
     * parsed JSON or the setter was never called.
     */
    public Boolean getIs_route_address_required() {
        return is_route_address_required;
    }

    public void setIs_route_address_required(Boolean is_route_address_required) {
        this.is_route_address_required = is_route_address_required;
    }
}
