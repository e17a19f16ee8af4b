/*
 * Serves as the Android application object: it holds process-wide state and builds the app's
 * Volley JSON requests. On creation it starts Crashlytics and Analytics, creates one shared
 * RequestQueue, stores itself in mInstance, reads the package version, loads the saved token,
 * client code and organization ids from the "my_prefs" store, and asks Google Play services to
 * update the security provider. Screens share data through the many static lists; each getter
 * hands out the live list and each setter swaps the reference. Every request builder takes its
 * headers from getAuthParams, so version, IMEI and organization values should be loaded before
 * requests go out. Authenticated builders attach a TokenRetryPolicy, and the others attach
 * Volley's DefaultRetryPolicy.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pubnub.api.PubNub;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.Constants.TokenRetryPolicy;
import in.garrinix.track_and_trace.addressbook.model.AddressBook;
import in.garrinix.track_and_trace.birdview.model.BirdViewList;
import in.garrinix.track_and_trace.birdview.model.BirdViewMarkers;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.model.ActiveVehicle;
import in.garrinix.track_and_trace.dashboard.model.AlertsCount;
import in.garrinix.track_and_trace.dashboard.model.ConsentAwaiting;
import in.garrinix.track_and_trace.dashboard.model.DashBoardTrip;
import in.garrinix.track_and_trace.dashboard.model.DistCount;
import in.garrinix.track_and_trace.dashboard.model.ExportPOJO;
import in.garrinix.track_and_trace.dashboard.model.TripTransit;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.ETACount;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.network.ConnectivityReceiver;
import in.garrinix.track_and_trace.notification.Notification;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.templates.model.Template;
import in.garrinix.track_and_trace.timeline.model.TimeLine;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.Carrier;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.model.VehicleType;
import in.garrinix.track_and_trace.trips.v2.alerts.model.AllAlerts;
import in.garrinix.track_and_trace.trips.v2.history.model.Pings;
import in.garrinix.track_and_trace.trips.v2.history.model.SourceHistory;
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTime;
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTimeMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends MultiDexApplication so the app runs with multidex. The manifest must name this class as
 * the application, or onCreate never runs and mInstance, Crashlytics and mRequestQueue stay null.
 */
public class PrivateExchange extends MultiDexApplication {

    /**
     * Session values are static, so the whole process shares them. initializeAppData fills the
     * token, client code and both organization ids from "my_prefs" at start-up. The instance
     * setters further down write these same static fields, so a change made through any reference
     * is seen everywhere. A value stays null when nothing was saved under its key.
     */
    public static String
            imeiNumber,
            mAccessToken,
            mClientCode,
            mOrganizationId,
            currentOrganizationId;
    /**
     * Endpoint and channel settings start as empty strings rather than null. They keep that value
     * until a caller stores real ones, either through the setters below or by writing the public
     * fields directly.
     */
    public static String BASE_URL = "";
    public static String COUNTRIES = "IN";
    public static String CX_VEHICLE_CHANNEL = "";
    public static String SUBSCRIBE_KEY = "";
    public static String PUBLISH_KEY = "";
    public static String ORGANIZATION_CHANNEL = "";
    public static String DRIVER_LIVE_CHANNEL = "";
    /**
     * Assigned in onCreate. logException reads it without a check, so recording an exception
     * before onCreate has run hits a null reference.
     */
    public static FirebaseCrashlytics Crashlytics;

    public static PubNub mPubnub;
    /**
     * Arrays.asList gives a fixed-size list: callers may read or replace elements, but adding or
     * removing throws UnsupportedOperationException. It names five Place fields: id, name,
     * address, coordinates and address components.
     */
    public static List<Place.Field> fields = Arrays.asList(Place.Field.ID,
            Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG,
            Place.Field.ADDRESS_COMPONENTS);

    public static String USER_CHANNEL = "";
    /**
     * Set to this in onCreate. Before the application is created it is null, and getmInstance
     * returns it unchanged either way.
     */
    public static PrivateExchange mInstance;
    /**
     * One queue serves the whole process and is created in onCreate. The builder methods below
     * only construct requests; a request is sent only after a caller adds it to this queue.
     */
    public static RequestQueue mRequestQueue;
    /**
     * Changed only through setIsLoggedIn. It starts false and this class never restores it from
     * storage, so after a process restart it reads false until something sets it again.
     */
    private static boolean isLoggedIn;

    /**
     * Shared caches that screens pass between each other. Each starts as an empty list or an empty
     * model object, so a getter returns null only if a caller has stored null through a setter.
     * The v1 Trip lists and the v2 Trip lists are kept apart because they hold different model
     * types; filling one never fills the other.
     */
    private static ArrayList<Trip> tripsList = new ArrayList<>();
    private static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> tripsListV2 = new ArrayList<>();
    private static ArrayList<Carrier> carrierArrayList = new ArrayList<>();
    private static ArrayList<String> supportedCarrierArrayList = new ArrayList<>();
    private static HashMap<String, String> carrierHashMap = new HashMap<>();
    private static ArrayList<Trip> filterTripsList = new ArrayList<>();
    private static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> filterTripsListV2 = new ArrayList<>();
    private static ArrayList<Trip> archievedTripsList = new ArrayList<>();
    private static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> archivedTripsListV2 = new ArrayList<>();
    private static ArrayList<Trip> archievedFilterTripsList = new ArrayList<>();
    private static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> archivedFilterTripsListV2 = new ArrayList<>();
    private static ArrayList<String> countryList = new ArrayList<>();
    private static ArrayList<Devices> devicesArrayList = new ArrayList<>();
    private static ArrayList<Vehicle> vehicleArrayList = new ArrayList<>();
    private static ArrayList<Customer> customerArrayList = new ArrayList<>();
    private static ArrayList<VehicleType> vehicleTypeArrayList = new ArrayList<>();
    private static ArrayList<Template> templateArrayList = new ArrayList<>();
    private static ArrayList<AttachedDrivers> attachedDriversArrayList = new ArrayList<>();
    private static ArrayList<Notification> notificationList = new ArrayList<>();
    /**
     * Starts as an empty GeoFence object, not null, so reading it before any click gives default
     * field values.
     */
    private static GeoFence clickedGeofence = new GeoFence();
    private static ArrayList<BirdViewMarkers> birdViewMarkersArrayList = new ArrayList<>();
    private static ArrayList<BirdViewList> birdViewLists = new ArrayList<>();
    private static ArrayList<IdleTime> idleTimeLists = new ArrayList<>();
    private static ArrayList<IdleTimeMarker> idleTimeMarkers = new ArrayList<>();
    private static ArrayList<ETACount> etaDelayList = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so iterating returns geofences in the order they were
     * put in. Putting an existing key replaces its value but keeps the key's original position.
     */
    private static LinkedHashMap<String, GeoFence> tripGeofenceList = new LinkedHashMap<>();
    private static ArrayList<Preferences> preferencesGps = new ArrayList<>();
    private static ArrayList<Preferences> preferencesDriverApp = new ArrayList<>();
    private static ArrayList<Preferences> preferencesPhoneTracking = new ArrayList<>();
    private static ArrayList<Preferences> preferencesTrips = new ArrayList<>();
    private static ArrayList<Preferences> preferencesVehicles = new ArrayList<>();
    private static ArrayList<Preferences> preferencesTracking = new ArrayList<>();
    private static ArrayList<Preferences> preferencesBranches = new ArrayList<>();
    private static ArrayList<Preferences> preferencesCustomers = new ArrayList<>();
    private static ArrayList<Preferences> preferenceGeneral = new ArrayList<>();
    private static ArrayList<Preferences> preferenceTransporter = new ArrayList<>();
    private static ArrayList<Branch> branchArrayList = new ArrayList<>();
    private static ArrayList<ActiveVehicle> activeVehicleArrayList = new ArrayList<>();
    private static ArrayList<ConsentAwaiting> consentAwaitingArrayList = new ArrayList<>();
    private static ArrayList<TripTransit> tripTransitArrayList = new ArrayList<>();
    private static ArrayList<DistCount> distCountArrayList = new ArrayList<>();
    private static ArrayList<in.garrinix.track_and_trace.dashboard.model.IdleTime> idealTimeArrayList = new ArrayList<>();
    private static ArrayList<AlertsCount> alertsCountArrayList = new ArrayList<>();
    private static ArrayList<Transporter> transporterArrayList = new ArrayList<>();
    private static ArrayList<TripCategory> tripCategoryArrayList = new ArrayList<>();
    /**
     * allAlerts and sourceHistory are single model objects rather than lists. Each starts as a
     * fresh empty instance.
     */
    private static AllAlerts allAlerts = new AllAlerts();
    private static ArrayList<Pings> pingsArrayList = new ArrayList<>();
    private static SourceHistory sourceHistory = new SourceHistory();
    private static ArrayList<DashBoardTrip> dashBoardTrips = new ArrayList<>();
    private static ArrayList<AddressBook> addressBookArrayList = new ArrayList<>();
    private static ArrayList<TimeLine> timeLineArrayList = new ArrayList<>();
    private static ArrayList<ExportPOJO> exportArrayList = new ArrayList<>();

    /**
     * Defaults that getVersion overwrites. If the package lookup fails, they stay null and -1, and
     * getAuthParams sends them as they are.
     */
    String versionName = null;
    int versionCode = -1;
    String imei;
    /**
     * Set in onCreate. logCustom checks it for null before logging, so calls made earlier are
     * dropped rather than failing.
     */
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns the stored list itself, not a copy. Adding to or clearing the returned list changes
     * what every other caller sees, and the same holds for each list and map getter in this class.
     */
    public static ArrayList<String> getCountryList() {
        return countryList;
    }

    /**
     * Setters replace the stored reference. Code that fetched the old list earlier keeps it and
     * does not see items later added to the new one, and the same holds for every setter here.
     */
    public static void setCountryList(ArrayList<String> countryList) {
        PrivateExchange.countryList = countryList;
    }

    public static ArrayList<ETACount> getEtaDelayList() {
        return etaDelayList;
    }

    public static void setEtaDelayList(ArrayList<ETACount> etaDelayList) {
        PrivateExchange.etaDelayList = etaDelayList;
    }

    /**
     * The map is live: removing an entry from the returned map removes it for all screens that
     * read it.
     */
    public static LinkedHashMap<String, GeoFence> getTripGeofenceList() {
        return tripGeofenceList;
    }

    public static void setTripGeofenceList(LinkedHashMap<String, GeoFence> tripGeofenceList) {
        PrivateExchange.tripGeofenceList = tripGeofenceList;
    }

    public static ArrayList<IdleTimeMarker> getIdleTimeMarkers() {
        return idleTimeMarkers;
    }

    public static void setIdleTimeMarkers(ArrayList<IdleTimeMarker> idleTimeMarkers) {
        PrivateExchange.idleTimeMarkers = idleTimeMarkers;
    }

    public static ArrayList<IdleTime> getIdleTimeLists() {
        return idleTimeLists;
    }

    public static void setIdleTimeLists(ArrayList<IdleTime> idleTimeLists) {
        PrivateExchange.idleTimeLists = idleTimeLists;
    }

    public static ArrayList<BirdViewList> getBirdViewLists() {
        return birdViewLists;
    }

    public static void setBirdViewLists(ArrayList<BirdViewList> birdViewLists) {
        PrivateExchange.birdViewLists = birdViewLists;
    }

    public static ArrayList<BirdViewMarkers> getBirdViewMarkersArrayList() {
        return birdViewMarkersArrayList;
    }

    public static void setBirdViewMarkersArrayList(ArrayList<BirdViewMarkers> birdViewMarkersArrayList) {
        PrivateExchange.birdViewMarkersArrayList = birdViewMarkersArrayList;
    }

    /**
     * The filtered v2 lists are separate objects from the full v2 lists. Setting or clearing a
     * filtered list leaves the full list as it was.
     */
    public static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> getArchivedFilterTripsListV2() {
        return archivedFilterTripsListV2;
    }

    public static void setArchivedFilterTripsListV2(ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> archivedFilterTripsListV2) {
        PrivateExchange.archivedFilterTripsListV2 = archivedFilterTripsListV2;
    }

    public static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> getFilterTripsListV2() {
        return filterTripsListV2;
    }

    public static void setFilterTripsListV2(ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> filterTripsListV2) {
        PrivateExchange.filterTripsListV2 = filterTripsListV2;
    }

    public static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> getTripsListV2() {
        return tripsListV2;
    }

    public static void setTripsListV2(ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> tripsListV2) {
        PrivateExchange.tripsListV2 = tripsListV2;
    }

    public static ArrayList<String> getSupportedCarrierArrayList() {
        return supportedCarrierArrayList;
    }

    public static void setSupportedCarrierArrayList(ArrayList<String> supportedCarrierArrayList) {
        PrivateExchange.supportedCarrierArrayList = supportedCarrierArrayList;
    }

    /**
     * Keys are unique, so putting an existing key replaces its value. Lookups for a missing key
     * return null.
     */
    public static HashMap<String, String> getCarrierHashMap() {
        return carrierHashMap;
    }

    public static void setCarrierHashMap(HashMap<String, String> carrierHashMap) {
        PrivateExchange.carrierHashMap = carrierHashMap;
    }

    /**
     * The carrier model list and the supported-carrier string list are independent. Updating one
     * does not update the other.
     */
    public static ArrayList<Carrier> getCarrierArrayList() {
        return carrierArrayList;
    }

    public static void setCarrierArrayList(ArrayList<Carrier> carrierArrayList) {
        PrivateExchange.carrierArrayList = carrierArrayList;
    }

    public static ArrayList<Trip> getFilterTripsList() {
        return filterTripsList;
    }

    public static void setFilterTripsList(ArrayList<Trip> filterTripsList) {
        PrivateExchange.filterTripsList = filterTripsList;
    }

    public static ArrayList<Trip> getArchievedFilterTripsList() {
        return archievedFilterTripsList;
    }

    public static void setArchievedFilterTripsList(ArrayList<Trip> archievedFilterTripsList) {
        PrivateExchange.archievedFilterTripsList = archievedFilterTripsList;
    }

    public static ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> getArchivedTripsListV2() {
        return archivedTripsListV2;
    }

    public static void setArchivedTripsListV2(ArrayList<in.garrinix.track_and_trace.trips.v2.model.Trip> archivedTripsListV2) {
        PrivateExchange.archivedTripsListV2 = archivedTripsListV2;
    }

    public static ArrayList<Trip> getArchievedTripsList() {
        return archievedTripsList;
    }

    public static void setArchievedTripsList(ArrayList<Trip> archievedTripsList) {
        PrivateExchange.archievedTripsList = archievedTripsList;
    }

    public static ArrayList<Template> getTemplateArrayList() {
        return templateArrayList;
    }

    public static void setTemplateArrayList(ArrayList<Template> templateArrayList) {
        PrivateExchange.templateArrayList = templateArrayList;
    }

    public static ArrayList<Customer> getCustomerArrayList() {
        return customerArrayList;
    }

    public static void setCustomerArrayList(ArrayList<Customer> customerArrayList) {
        PrivateExchange.customerArrayList = customerArrayList;
    }

    public static ArrayList<VehicleType> getVehicleTypeArrayList() {
        return vehicleTypeArrayList;
    }

    public static void setVehicleTypeArrayList(ArrayList<VehicleType> vehicleTypeArrayList) {
        PrivateExchange.vehicleTypeArrayList = vehicleTypeArrayList;
    }

    /**
     * Until setClickedGeofence is called, this returns the empty GeoFence created at field
     * initialisation, never null.
     */
    public static GeoFence getClickedGeofence() {
        return clickedGeofence;
    }

    /**
     * Stores the reference given. Later changes to that object by the caller are visible to
     * everyone who reads it here.
     */
    public static void setClickedGeofence(GeoFence clickedGeofence) {
        PrivateExchange.clickedGeofence = clickedGeofence;
    }

    public static ArrayList<Preferences> getPreferencesDriverApp() {
        return preferencesDriverApp;
    }

    public static void setPreferencesDriverApp(ArrayList<Preferences> preferencesDriverApp) {
        PrivateExchange.preferencesDriverApp = preferencesDriverApp;
    }

    public static ArrayList<AddressBook> getAddressBookArrayList() {
        return addressBookArrayList;
    }

    public static void setAddressBookArrayList(ArrayList<AddressBook> addressBookArrayList) {
        PrivateExchange.addressBookArrayList = addressBookArrayList;
    }

    public static ArrayList<DashBoardTrip> getDashBoardTrips() {
        return dashBoardTrips;
    }

    public static void setDashBoardTrips(ArrayList<DashBoardTrip> dashBoardTrips) {
        PrivateExchange.dashBoardTrips = dashBoardTrips;
    }

    public static SourceHistory getSourceHistory() {
        return sourceHistory;
    }

    public static void setSourceHistory(SourceHistory sourceHistory) {
        PrivateExchange.sourceHistory = sourceHistory;
    }

    public static ArrayList<Pings> getPingsArrayList() {
        return pingsArrayList;
    }

    public static void setPingsArrayList(ArrayList<Pings> pingsArrayList) {
        PrivateExchange.pingsArrayList = pingsArrayList;
    }

    public static AllAlerts getAllAlerts() {
        return allAlerts;
    }

    public static void setAllAlerts(AllAlerts allAlerts) {
        PrivateExchange.allAlerts = allAlerts;
    }

    public static ArrayList<Transporter> getTransporterArrayList() {
        return transporterArrayList;
    }

    public static void setTransporterArrayList(ArrayList<Transporter> transporterArrayList) {
        PrivateExchange.transporterArrayList = transporterArrayList;
    }

    public static ArrayList<TripCategory> getTripCategoryArrayList() {
        return tripCategoryArrayList;
    }

    public static void setTripCategoryArrayList(ArrayList<TripCategory> tripCategoryArrayList) {
        PrivateExchange.tripCategoryArrayList = tripCategoryArrayList;
    }

    public static ArrayList<TimeLine> getTimeLineArrayList() {
        return timeLineArrayList;
    }

    public static void setTimeLineArrayList(ArrayList<TimeLine> timeLineArrayList) {
        PrivateExchange.timeLineArrayList = timeLineArrayList;
    }

    public static ArrayList<Preferences> getPreferenceGeneral() {
        return preferenceGeneral;
    }

    public static void setPreferenceGeneral(ArrayList<Preferences> preferenceGeneral) {
        PrivateExchange.preferenceGeneral = preferenceGeneral;
    }

    public static ArrayList<Preferences> getPreferenceTransporter() {
        return preferenceTransporter;
    }

    public static void setPreferenceTransporter(ArrayList<Preferences> preferenceTransporter) {
        PrivateExchange.preferenceTransporter = preferenceTransporter;
    }

    public static ArrayList<DistCount> getDistCountArrayList() {
        return distCountArrayList;
    }

    public static void setDistCountArrayList(ArrayList<DistCount> distCountArrayList) {
        PrivateExchange.distCountArrayList = distCountArrayList;
    }

    public static ArrayList<AlertsCount> getAlertsCountArrayList() {
        return alertsCountArrayList;
    }

    public static void setAlertsCountArrayList(ArrayList<AlertsCount> alertsCountArrayList) {
        PrivateExchange.alertsCountArrayList = alertsCountArrayList;
    }

    public static ArrayList<TripTransit> getTripTransitArrayList() {
        return tripTransitArrayList;
    }

    public static void setTripTransitArrayList(ArrayList<TripTransit> tripTransitArrayList) {
        PrivateExchange.tripTransitArrayList = tripTransitArrayList;
    }

    public static ArrayList<ConsentAwaiting> getConsentAwaitingArrayList() {
        return consentAwaitingArrayList;
    }

    public static void setConsentAwaitingArrayList(ArrayList<ConsentAwaiting> consentAwaitingArrayList) {
        PrivateExchange.consentAwaitingArrayList = consentAwaitingArrayList;
    }

    public static ArrayList<in.garrinix.track_and_trace.dashboard.model.IdleTime> getIdealTimeArrayList() {
        return idealTimeArrayList;
    }

    public static void setIdealTimeArrayList(ArrayList<in.garrinix.track_and_trace.dashboard.model.IdleTime> idealTimeArrayList) {
        PrivateExchange.idealTimeArrayList = idealTimeArrayList;
    }

    public static ArrayList<ActiveVehicle> getActiveVehicleArrayList() {
        return activeVehicleArrayList;
    }

    public static void setActiveVehicleArrayList(ArrayList<ActiveVehicle> activeVehicleArrayList) {
        PrivateExchange.activeVehicleArrayList = activeVehicleArrayList;
    }

    public static ArrayList<ExportPOJO> getExportArrayList() {
        return exportArrayList;
    }

    public static void setExportArrayList(ArrayList<ExportPOJO> exportArrayList) {
        PrivateExchange.exportArrayList = exportArrayList;
    }

    public static ArrayList<Branch> getBranchArrayList() {
        return branchArrayList;
    }

    public static void setBranchArrayList(ArrayList<Branch> branchArrayList) {
        PrivateExchange.branchArrayList = branchArrayList;
    }

    public static ArrayList<AttachedDrivers> getAttachedDriversArrayList() {
        return attachedDriversArrayList;
    }

    public static void setAttachedDriversArrayList(ArrayList<AttachedDrivers> attachedDriversArrayList) {
        PrivateExchange.attachedDriversArrayList = attachedDriversArrayList;
    }

    public static ArrayList<Vehicle> getVehicleArrayList() {
        return vehicleArrayList;
    }

    public static void setVehicleArrayList(ArrayList<Vehicle> vehicleArrayList) {
        PrivateExchange.vehicleArrayList = vehicleArrayList;
    }

    public static ArrayList<Devices> getDevicesArrayList() {
        return devicesArrayList;
    }

    public static void setDevicesArrayList(ArrayList<Devices> devicesArrayList) {
        PrivateExchange.devicesArrayList = devicesArrayList;
    }

    public static ArrayList<Preferences> getPreferencesGps() {
        return preferencesGps;
    }

    public static void setPreferencesGps(ArrayList<Preferences> preferencesGps) {
        PrivateExchange.preferencesGps = preferencesGps;
    }

    public static ArrayList<Preferences> getPreferencesCustomers() {
        return preferencesCustomers;
    }

    public static void setPreferencesCustomers(ArrayList<Preferences> preferencesCustomers) {
        PrivateExchange.preferencesCustomers = preferencesCustomers;
    }

    public static ArrayList<Preferences> getPreferencesBranches() {
        return preferencesBranches;
    }

    public static void setPreferencesBranches(ArrayList<Preferences> preferencesBranches) {
        PrivateExchange.preferencesBranches = preferencesBranches;
    }

    public static ArrayList<Preferences> getPreferencesPhoneTracking() {
        return preferencesPhoneTracking;
    }

    public static void setPreferencesPhoneTracking(ArrayList<Preferences> preferencesPhoneTracking) {
        PrivateExchange.preferencesPhoneTracking = preferencesPhoneTracking;
    }

    public static ArrayList<Preferences> getPreferencesTracking() {
        return preferencesTracking;
    }

    public static void setPreferencesTracking(ArrayList<Preferences> preferencesTracking) {
        PrivateExchange.preferencesTracking = preferencesTracking;
    }

    public static ArrayList<Preferences> getPreferencesVehicles() {
        return preferencesVehicles;
    }

    public static void setPreferencesVehicles(ArrayList<Preferences> preferencesVehicles) {
        PrivateExchange.preferencesVehicles = preferencesVehicles;
    }

    public static ArrayList<Preferences> getPreferencesTrips() {
        return preferencesTrips;
    }

    public static void setPreferencesTrips(ArrayList<Preferences> preferencesTrips) {
        PrivateExchange.preferencesTrips = preferencesTrips;
    }

    /**
     * Wraps the public static USER_CHANNEL, so writing the field directly has the same effect as
     * this setter.
     */
    public static String getUserChannel() {
        return USER_CHANNEL;
    }

    public static void setUserChannel(String userChannel) {
        USER_CHANNEL = userChannel;
    }

    public static ArrayList<Notification> getNotificationList() {
        return notificationList;
    }

    public static void setNotificationList(ArrayList<Notification> notificationList) {
        PrivateExchange.notificationList = notificationList;
    }

    /**
     * Returns the same flag as isLoggedIn below; both names read one field.
     */
    public static boolean isIsLoggedIn() {
        return isLoggedIn;
    }

    public static void setIsLoggedIn(boolean isLoggedIn) {
        PrivateExchange.isLoggedIn = isLoggedIn;
    }

    /**
     * setTrips and getTrips work on tripsList, the v1 trip cache. The v2 trips use setTripsListV2
     * instead.
     */
    public static void setTrips(ArrayList<Trip> trips) {
        tripsList = trips;
    }

    public static ArrayList<Trip> getTrips() {
        return tripsList;
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * These accessors wrap public static fields. A value written here is the one every later
     * reader of BASE_URL, the channels or the keys sees.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static String getCxVehicleChannel() {
        return CX_VEHICLE_CHANNEL;
    }

    public static void setCxVehicleChannel(String cxVehicleChannel) {
        CX_VEHICLE_CHANNEL = cxVehicleChannel;
    }

    public static String getSubscribeKey() {
        return SUBSCRIBE_KEY;
    }

    public static void setSubscribeKey(String subscribeKey) {
        SUBSCRIBE_KEY = subscribeKey;
    }

    public static String getPublishKey() {
        return PUBLISH_KEY;
    }

    public static void setPublishKey(String publishKey) {
        PUBLISH_KEY = publishKey;
    }

    public static String getOrganizationChannel() {
        return ORGANIZATION_CHANNEL;
    }

    public static void setOrganizationChannel(String organizationChannel) {
        ORGANIZATION_CHANNEL = organizationChannel;
    }

    /**
     * The lock guards only this read. onCreate assigns mInstance without taking it.
     */
    public static synchronized PrivateExchange getmInstance() {
        return mInstance;
    }

    /*
      logs the required content, also checks for user id from Shared Prefs
     */
    public void logCustom(String contentToLog) {
        // The bundle is created before the emptiness check, but it is sent only when contentToLog
        // is not the empty string.
        Bundle bundle = new Bundle();
        // contentToLog must not be null, because this check runs outside the try and a null would
        // throw to the caller. An empty string logs nothing, while a string of spaces is still
        // logged.
        if (!(contentToLog.equalsIgnoreCase(""))) {
            try {
                //user details from Preferences
                StorageUtils storageUtils = new StorageUtils(getApplicationContext());
                // Both lookups default to "" when no value is saved.
                String mobileNumber = storageUtils.getStringValue("pref_mobile_number", "");
                String name = storageUtils.getStringValue("pref_user_email", "");
                // With no saved mobile number, nothing is added to the bundle. The event is still
                // logged below, but without the content text. For example, number "" and content
                // "opened map" sends an empty bundle.
                if (!mobileNumber.equalsIgnoreCase("")) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mobileNumber);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
                    bundle.putString("content", contentToLog);
                }
            } catch (Exception e) {
                // Reached only if creating StorageUtils or reading the preferences throws. The
                // event then carries just the content, without user fields.
                try {
                    bundle.putString("content", contentToLog);
                } catch (Exception ex) {
                    //got exception while logging content
                    logException(ex);
                }
            }
            //logging the content
            if (firebaseAnalytics != null) {
                // Sent as a SELECT_CONTENT event. This is skipped while firebaseAnalytics is null,
                // that is, before onCreate assigned it.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
    }

    /**
     * Replaces the shared instance that getmInstance hands out.
     */
    public static void setmInstance(PrivateExchange mInstance) {
        PrivateExchange.mInstance = mInstance;
    }

    /**
     * This instance method reads a static field, so every PrivateExchange reference returns the
     * same value. getAuthParams sends this value as the memberOrganizationId header.
     */
    public String getCurrentOrganizationId() {
        return currentOrganizationId;
    }

    /**
     * Writes the static field used for the memberOrganizationId header on every request whose
     * headers are built after this call.
     */
    public void setCurrentOrganizationId(String currentOrganizationId) {
        PrivateExchange.currentOrganizationId = currentOrganizationId;
    }

    /**
     * getAuthParams does not send mOrganizationId; the organization header comes from
     * currentOrganizationId.
     */
    public String getmOrganizationId() {
        return mOrganizationId;
    }

    public void setmOrganizationId(String OrganizationId) {
        PrivateExchange.mOrganizationId = OrganizationId;
    }

    public String getImeiNumber() {
        // Reloads lazily. When the cached value is null or empty, it reads "pref_imei_number"
        // through StorageUtils on the application context and caches the result. The default is
        // null, so with nothing saved it returns null and tries storage again on the next call.
        // For example, cached "" and stored "12345" gives "12345", and later calls skip the
        // lookup.
        if (imeiNumber == null || (imeiNumber != null && imeiNumber.isEmpty())) {
            StorageUtils storageUtils = new StorageUtils(getApplicationContext());
            setImeiNumber(storageUtils.getStringValue("pref_imei_number", null));
        }
        return imeiNumber;
    }

    public void setImeiNumber(String imeiNumber) {
        PrivateExchange.imeiNumber = imeiNumber;
    }

    /**
     * Returns the instance stored by onCreate, or the one last set through setCrashlytics.
     */
    public static FirebaseCrashlytics getCrashlytics() {
        return Crashlytics;
    }

    public static void setCrashlytics(FirebaseCrashlytics crashlytics) {
        Crashlytics = crashlytics;
    }

    @Override
    public void onCreate() {
        // The platform requires super.onCreate to be called. The steps after it run once per
        // process, before any activity is created.
        super.onCreate();


        /**
         * Firebase Crashlytics initialisation
         */
        Crashlytics = FirebaseCrashlytics.getInstance();
        // Turns crash report collection on, so recorded exceptions and crashes are uploaded.
        Crashlytics.setCrashlyticsCollectionEnabled(true);
        //FirebaseAnalytics instance for firebase Analytics.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // One queue is created from the application context and reused for the life of the
        // process.
        mRequestQueue = Volley.newRequestQueue(this);

        // From here on, getmInstance returns this application.
        mInstance = this;

        // getVersion and initializeAppData run before any request can be built, so headers carry
        // the real version, token and organization ids. The provider update comes last and is
        // asynchronous, so onCreate does not wait for it.
        getVersion();
        initializeAppData();
        upgradeSecurityProvider();
    }

    private void upgradeSecurityProvider() {
        // installIfNeededAsync asks Google Play services to update the security provider without
        // blocking. The outcome arrives in one of the two listener methods.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                Log.d("provider", "onProviderInstalled: ");
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                Log.d("provider", "onProviderInstallFailed: ");
                // On failure, GoogleApiAvailability posts a system notification for the error code
                // so the user can resolve it. Start-up continues in either case.
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                availability.showErrorNotification(PrivateExchange.this, errorCode);
            }
        });
    }

    /**
     * Method to log exception to Firebase console
     *
     * @param e
     */
    public void logException(Exception e) {
        // Requires onCreate to have run, since Crashlytics is assigned there.
        Crashlytics.recordException(e);
    }

    private void initializeAppData() {

        // Each value is read from the "my_prefs" store, and null means nothing was saved. The GET
        // and DELETE builders later capture mAccessToken when they build a request.
        mAccessToken = new StorageUtils(this, "my_prefs").getStringValue("pref_token", null);
        mClientCode = new StorageUtils(this, "my_prefs").getStringValue("pref_user_parent_clientcode", null);
        //organization id of the client
        mOrganizationId = new StorageUtils(this, "my_prefs").getStringValue("pref_member_organization_id", null);
        // Writes the same static field assigned on the line above, so the value does not change.
        setmOrganizationId(mOrganizationId);
        // The current organization id is stored under its own key, separate from the member
        // organization id. It is the value getAuthParams sends as memberOrganizationId.
        setCurrentOrganizationId(new StorageUtils(this, "my_prefs").getStringValue("pref_current_member_organization_id", null));
    }

    /**
     * Returns the shared queue from onCreate. The static setter below replaces it for all callers.
     */
    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public static void setmRequestQueue(RequestQueue mVolleyQueue) {
        mRequestQueue = mVolleyQueue;
    }

    public String getmAccessToken() {
        return mAccessToken;
    }

    /**
     * Changes the token only for GET and DELETE requests built after this call. The POST and PUT
     * builders read "pref_token" from storage each time, so this setter alone does not change
     * their Authorization header.
     */
    public void setmAccessToken(String accessToken) {
        PrivateExchange.mAccessToken = accessToken;
    }

    public String getmClientCode() {
        return mClientCode;
    }

    public void setmClientCode(String clientCode) {
        PrivateExchange.mClientCode = clientCode;
    }

    private HashMap<String, String> getAuthParams(String token) {
        // A new map is built on every call, so header values always reflect the current static
        // fields. With token "abc", version code 12 and name "1.2", the map holds Authorization
        // "Bearer abc", versionCode "12" and versionName "1.2".
        HashMap<String, String> headers = new HashMap<>();
        // A null token leaves out the Authorization key entirely. The device, organization and
        // version headers are still sent, which is how the no-auth builders work.
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }

        // getImeiNumber may read storage here when the cached value is null or empty.
        headers.put("imei-number", getImeiNumber());
        headers.put("memberOrganizationId", currentOrganizationId);
        headers.put("app-id", getPackageName());
        headers.put("versionCode", String.valueOf(versionCode));
        headers.put("versionName", versionName);
        return headers;
    }

    private void getVersion() {
        // Looks up this app's own package with flags 0. The lookup's failure is only printed, and
        // the version fields then keep their defaults.
        PackageInfo pinfo = null;
        try {
            pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            versionName = pinfo.versionName;
            // This is the integer versionCode field of PackageInfo. getAuthParams turns it into a
            // string for the versionCode header.
            versionCode = pinfo.versionCode;
        }
    }

    /*--------------------------------GET Authenticated Request-------------------------------*/

    public JsonObjectRequest GET_RequestWithAuthentication(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url) {
        // The token is captured when the request is built, not when it is sent. A token stored
        // after building but before sending is not used by this request.
        final String token = mAccessToken;
        JsonObjectRequest request;
        // Passing a null body makes Volley's JsonObjectRequest use GET. Volley calls getHeaders
        // when the request is performed.
        request = new JsonObjectRequest(url, null, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(token);
            }

        };
        // The retry policy receives the request, both listeners and the URL, plus 30000, 0 and 1.
        // These are the same values, in the same order, that DefaultRetryPolicy takes as timeout
        // in milliseconds, retry count and backoff multiplier in the no-auth builders.
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    /**
     * This overload uses the token the caller passes instead of mAccessToken. A null token sends
     * no Authorization header.
     */
    public JsonObjectRequest GET_RequestWithAuthentication(String token, Response.Listener<JSONObject> callback, Response.ErrorListener error, String url) {
        JsonObjectRequest request;
        request = new JsonObjectRequest(url, null, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(token);
            }
        };
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    public JsonObjectRequest GET_RequestNoAuthentication(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url) {
        JsonObjectRequest request;
        // Despite the name, the device, organization and version headers are still sent; only
        // Authorization is left out.
        request = new JsonObjectRequest(url, null, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(null);
            }

        };
        // Allows a 30 s timeout, zero retries and a backoff multiplier of 1. A failed or timed-out
        // call therefore goes straight to the error listener after one attempt.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1);
        request.setRetryPolicy(retryPolicy);
        return request;
    }

    /*------------------------------------POST Request---------------------------*/

    public JsonObjectRequest POST_Request(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        // Without an explicit method, JsonObjectRequest chooses POST when jsonRequest is non-null
        // and GET when it is null.
        request = new JsonObjectRequest(url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read from the "my_prefs" SharedPreferences each time headers are
                // built. It follows the stored value rather than mAccessToken.
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        // Passes 150000 where the JSONArray overload passes 30000, and also hands over the body.
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 150000, 0, 1, callback, error, url, jsonRequest);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    public JsonObjectRequest POST_RequestLC(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        // Builds exactly the same request, headers and retry policy as the JSONObject
        // POST_Request.
        request = new JsonObjectRequest(url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 150000, 0, 1, callback, error, url, jsonRequest);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    public JsonObjectRequest POST_Request(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONArray jsonRequest) {

        JsonObjectRequest request;
        // The array is sent as its string form. The response is still parsed as a JSON object, and
        // a null jsonRequest throws here before any request exists.
        request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest.toString(), callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        // Unlike the JSONObject overload, this one also passes the HTTP method to the retry
        // policy.
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url, jsonRequest, Request.Method.POST);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    /*------------------------------------PUT Request---------------------------*/

    public JsonObjectRequest PUT_Request(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        // The method is given explicitly, so a null body still produces a PUT.
        request = new JsonObjectRequest(Request.Method.PUT, url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                // Like the POST builders, this reads the stored token at send time.
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url, jsonRequest, Request.Method.PUT);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    public JsonObjectRequest PUT_Request(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONArray jsonRequest) {

        JsonObjectRequest request;
        // The array body is serialized with toString, so jsonRequest must not be null.
        request = new JsonObjectRequest(Request.Method.PUT, url, jsonRequest.toString(), callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url, jsonRequest, Request.Method.PUT);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    public JsonObjectRequest PUT_RequestLC(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        // Builds the same request, headers and retry policy as the JSONObject PUT_Request.
        request = new JsonObjectRequest(Request.Method.PUT, url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("pref_token", null));
            }

        };
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url, jsonRequest, Request.Method.PUT);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    /*------------------------------------DELETE Request---------------------------*/

    public JsonObjectRequest DELETE_Request(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url) {

        // Captures mAccessToken at build time, like the first GET builder.
        final String token = mAccessToken;
        JsonObjectRequest request;
        // This constructor takes the method and URL with no body argument, so the DELETE carries
        // no JSON body.
        request = new JsonObjectRequest(Request.Method.DELETE, url, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(token);
            }
        };
        // The policy gets the URL and DELETE method but no body.
        TokenRetryPolicy tokenRetryPolicy = new TokenRetryPolicy(this,
                request, 30000, 0, 1, callback, error, url, Request.Method.DELETE);
        request.setRetryPolicy(tokenRetryPolicy);
        return request;
    }

    /*-------------------------PUT Request with no Authorization header--------------*/

    public JsonObjectRequest PUT_RequestNoAuthorization(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        request = new JsonObjectRequest(Request.Method.PUT, url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the Authorization header is left out; the other headers from getAuthParams
                // are still sent.
                return getAuthParams(null);
            }
        };
        // One attempt with a 30 s timeout, and no retry on failure.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1);
        request.setRetryPolicy(retryPolicy);
        return request;
    }

    /*-------------------------POST Request with no Authorization header--------------*/

    public JsonObjectRequest POST_RequestNoAuthorization(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url, JSONObject jsonRequest) {

        JsonObjectRequest request;
        // The method is inferred from the body: a null jsonRequest turns this into a GET.
        request = new JsonObjectRequest(url, jsonRequest, callback, error) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthParams(null);
            }
        };
        // Same single-attempt policy as the other no-auth builders.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1);
        request.setRetryPolicy(retryPolicy);
        return request;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Writes a static field of ConnectivityReceiver, so only one listener is held at a time.
        // Each call replaces the previous listener, and passing null clears it.
        ConnectivityReceiver.connectivityReceiverListener = listener;

    }

    public JsonObjectRequest getGeneralRequest(Response.Listener<JSONObject> callback, Response.ErrorListener error, String url) {
        // A bare GET: none of the getAuthParams headers, no retry policy set here so Volley's
        // default applies, and no token.
        return new JsonObjectRequest(url, null, callback, error);
    }
}
