/*
 * Static helpers for the tracking app. They read carrier data held in PrivateExchange and turn it
 * into labels, spinner entries and lookups. They flatten trip, latest-location and address-book
 * records into comma-joined address strings, and convert them into LocationInfo or Address
 * objects. The rest covers chart colours and numbers, trip mode checks, duration splitting,
 * drawing a view into a bitmap, and parsing nested trip vehicle JSON. The only state kept here is
 * the colour table; carrier state lives in PrivateExchange, and formCarrierConsentMap must fill
 * the carrier map there before getConsentNumberByCarrier can return anything but an empty string.
 */
package in.garrinix.track_and_trace.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.addressbook.model.AddressBook;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.trips.model.Carrier;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.TrackingSourceIdsNew;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHelper {

   /**
    * Nine colours, built once when the class loads by passing each hex string through rgb().
    * getColors() slices this table from the front.
    */
   public static final int[] CHART_COLORS = new int[] {
            rgb("#8acc47"),
            rgb("#97aab3"),
            rgb("#2fbfbf"),
            rgb("#8f7ee6"),
            rgb("#ffd500"),
            rgb("#00aaff"),
            rgb("#ff9f1a"),
            rgb("#d93651"),
            rgb("#47cc89")
    };

    /**
     * Joins the supported carriers in list order with ", ", each passed through initialCap. For
     * example ["JIO", "airtel"] gives "Jio, Airtel". A null or empty list gives "".
     */
    public static String getCarriersCommaSeparated(){
        StringBuffer sb = new StringBuffer();
        if (PrivateExchange.getSupportedCarrierArrayList() != null && PrivateExchange.getSupportedCarrierArrayList().size() > 0) {
            ArrayList<String> carrierArrayList = PrivateExchange.getSupportedCarrierArrayList();
            for (int i =0;i<carrierArrayList.size();i++){
                String carrier = carrierArrayList.get(i);
                if (sb.length() >0){
                    sb.append(", ");
                }
                sb.append(initialCap(carrier));
            }
        }

        return sb.toString();
    }

    /**
     * Matches value against the supported carriers ignoring case. The loop stops at the first hit,
     * so len ends as 0 or 1. A null value returns false without reading the list.
     */
    public static boolean isValidCarrier(String value){
        boolean isValid = false;
        int len =0;
        if (value != null && PrivateExchange.getSupportedCarrierArrayList().size() >0){
            ArrayList<String>carrierArrayList = PrivateExchange.getSupportedCarrierArrayList();
            for (int i= 0;i <carrierArrayList.size();i++){
                String carrier = carrierArrayList.get(i);
                if (carrier != null && carrier.equalsIgnoreCase(value)){
                    len++;
                    break;
                }
            }
        }
        isValid = len > 0;

        return isValid;
    }

    /**
     * Builds a map from lower-cased carrier name to that carrier's number, so lookups can ignore
     * case. Entries with a null name are skipped. The map in PrivateExchange is only replaced when
     * the carrier list is non-empty; otherwise any earlier map stays in place.
     */
    public static void formCarrierConsentMap(){
        HashMap<String, String> carrierHashMap = new HashMap<String, String>();
        if (PrivateExchange.getCarrierArrayList() != null && PrivateExchange.getCarrierArrayList().size() > 0){
             ArrayList<Carrier> carrierArrayList = PrivateExchange.getCarrierArrayList();
             for (int i=0;i < carrierArrayList.size();i++){
                 Carrier carrier = carrierArrayList.get(i);
                 if (carrier.getName() != null && !carrierHashMap.containsKey(carrier.getName())){
                     carrierHashMap.put(carrier.getName().toLowerCase(),carrier.getNumber());
                }
             }
             PrivateExchange.setCarrierHashMap(carrierHashMap);
        }
    }

    /**
     * Looks up the carrier's lower-cased name in the map built by formCarrierConsentMap. It
     * returns "" when carrier is null, when no map has been stored yet, or when the name is
     * absent.
     */
    public static String getConsentNumberByCarrier(String carrier){
        String consentNumber = "";
        if (carrier != null && PrivateExchange.getCarrierHashMap() != null){
            HashMap<String, String> carrierMap = PrivateExchange.getCarrierHashMap();
            if (carrierMap.containsKey(carrier.toLowerCase())){
                consentNumber = carrierMap.get(carrier.toLowerCase());
            }
        }
        return consentNumber;
    }

    /**
     * Builds spinner entries with a "Select Carrier" placeholder at index 0, shifting each carrier
     * up by one. Two carriers give an array of length 3. It returns null, not an empty array, when
     * there are no supported carriers.
     */
    public static String[] getCarrierStringArray(){
        String[] carrierList=null;
        if (PrivateExchange.getSupportedCarrierArrayList() != null && PrivateExchange.getSupportedCarrierArrayList().size() > 0){
            carrierList = new String[PrivateExchange.getSupportedCarrierArrayList().size()+1];
            carrierList[0]="Select Carrier";
            ArrayList<String> carrierArrayList = PrivateExchange.getSupportedCarrierArrayList();
            for (int i=0;i<carrierArrayList.size();i++){
                String carrier = carrierArrayList.get(i);
                carrierList[i+1] = carrier;
            }
        }
        return carrierList;
    }

    /**
     * Returns a fresh list on each call, so callers can change it without touching the list held
     * in PrivateExchange. It is empty when no carriers are set.
     */
    public static ArrayList<String> getCarrierStringArrayList(){
        ArrayList<String> cstringArrList = new ArrayList<>();
        if (PrivateExchange.getSupportedCarrierArrayList() != null && PrivateExchange.getSupportedCarrierArrayList().size() > 0){
            cstringArrList.addAll(PrivateExchange.getSupportedCarrierArrayList());
        }
        return cstringArrList;

    }

    /**
     * With carriers "Jio, Airtel" this gives "Only Jio, Airtel numbers are trackable". With none,
     * the empty join leaves two spaces between "Only" and "numbers".
     */
    public static String getCarriersAllowedString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Only");
        sb.append(" "+getCarriersCommaSeparated());
        sb.append(" numbers are trackable");
        return sb.toString();
    }


    /**
     * Upper-cases the first character and lower-cases the rest, so "aIRtel" becomes "Airtel". Null
     * or "" gives "". Every call writes the result to the debug log.
     */
    public static String initialCap(String value) {
        StringBuffer sb = new StringBuffer();
        if (value != null && value.length() > 0){
             sb.append(value.substring(0, 1).toUpperCase());
             sb.append(value.substring(1).toLowerCase());
        }
        Log.d("TAG","initialCap: "+sb.toString());
     return sb.toString();
    }

    public static String getAddress(TripLocationIds refLocationObj){
        StringBuffer sb = new StringBuffer();
        if (refLocationObj.getFormatted_address()  != null && ! refLocationObj.getFormatted_address().equalsIgnoreCase("")){
            sb.append(refLocationObj.getFormatted_address());
        }else {
            if (refLocationObj.getAddress_line_1() != null) {
                sb.append(refLocationObj.getAddress_line_1());
            }
            if (refLocationObj.getAddress_line_2() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getAddress_line_2());
            }

            if (refLocationObj.getCity() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getCity());
            }
            if (refLocationObj.getDistrict() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getDistrict());
            }

            if (refLocationObj.getState() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getState());
            }
            if (refLocationObj.getPincode() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getPincode());
            }

            if (refLocationObj.getCountry() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(refLocationObj.getCountry());
            }
        }
        return sb.toString();
    }

    public static String getAddressFromLatestLocation(Latest_Location_Id latest_location_id){
        StringBuffer sb = new StringBuffer();
        if (latest_location_id != null && latest_location_id.getLocationInfo() != null){
            LocationInfo loc = latest_location_id.getLocationInfo();
            if (loc.getFormattedAddress()  != null && ! loc.getFormattedAddress().equalsIgnoreCase("")){
                sb.append(loc.getFormattedAddress());
            }else {
                if (loc.getAddress_line_1() != null) {
                    sb.append(loc.getAddress_line_1());
                }

                if (loc.getCity() != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(loc.getCity());
                }

                if (loc.getState() != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    // The raw state value is passed through ValidationUtils.statesData before it
                    // is shown.
                    sb.append(ValidationUtils.statesData( loc.getState()));
                }
                if (loc.getZipCode() != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(loc.getZipCode());

                }

                if (loc.getCountry() != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(loc.getCountry());
                }
            }

        } else if (latest_location_id != null && latest_location_id.getErrorReason() != null
        && latest_location_id.getRefLocationIdObject() != null && latest_location_id.getRefLocationIdObject().getLocationInfo() != null &&
        latest_location_id.getRefLocationIdObject().getLocationInfo().getFormattedAddress() != null){
            // With no LocationInfo but an error reason recorded, it falls back to the formatted
            // address of the attached reference location. Any other case returns "".
            sb.append(latest_location_id.getRefLocationIdObject().getLocationInfo().getFormattedAddress());
        }

        return sb.toString();
    }

    public static String getAddressStringFromAddressBook(AddressBook addressBook){
        StringBuffer sb = new StringBuffer();
        if (addressBook.getCompleteAddress() != null){
            sb.append(addressBook.getCompleteAddress());
        }else {
            if (addressBook.getLine1() != null) {
                sb.append(addressBook.getLine1());
            }
            if (addressBook.getLine2() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getLine2());
            }

            if (addressBook.getCity() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getCity());
            }
            if (addressBook.getLandmark() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getLandmark());
            }

            if (addressBook.getState() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getState());
            }
            if (addressBook.getPincode() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getPincode());
            }

            if ( addressBook.getCountry() != null) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(addressBook.getCountry());
            }
        }

        return sb.toString();
    }

    /**
     * Copies the raw location only when present, so a null location leaves the new object's
     * default. The address fields always go through formLocationInfoFromTripLocation.
     */
    public static AddTripLocation getAddTripLocationFromTripLocationId(TripLocationIds tripLocationIds){
        AddTripLocation addTripLocation = new AddTripLocation();
        if (tripLocationIds.getLocation() != null){
            addTripLocation.setLocation(tripLocationIds.getLocation());
        }

        LocationInfo loc = formLocationInfoFromTripLocation(tripLocationIds);
        addTripLocation.setLocationInfo(loc);

        return addTripLocation;
    }

    /**
     * Each ternary passes the value through, null included. The only choice is the name:
     * formatted_address when non-null, otherwise name.
     */
    public static LocationInfo formLocationInfoFromTripLocation(TripLocationIds tripLocationIds){
        LocationInfo loc = new LocationInfo();
        loc.setCity(tripLocationIds.getCity() != null ? tripLocationIds.getCity() : null);
        loc.setLine1(tripLocationIds.getAddress_line_1() != null ? tripLocationIds.getAddress_line_1() : null);
        loc.setLine2(tripLocationIds.getAddress_line_2() != null ? tripLocationIds.getAddress_line_2() : null);
        loc.setState(tripLocationIds.getState() != null ? tripLocationIds.getState() : null);
        loc.setName(tripLocationIds.getFormatted_address() != null ? tripLocationIds.getFormatted_address() : (tripLocationIds.getName() != null ? tripLocationIds.getName() : null));
        loc.setZipCode(tripLocationIds.getPincode() != null ? tripLocationIds.getPincode() : null);
        loc.setCountry(tripLocationIds.getCountry() != null ? tripLocationIds.getCountry() : null);

        return  loc;
    }

    /**
     * Only the country code is copied, not the country name. The address id is set only when
     * non-null, so LocationInfo keeps its own default otherwise.
     */
    public static LocationInfo formLocationInfoFromAddress(Address address){
        LocationInfo loc = new LocationInfo();
        loc.setCity(address.getCity() != null ? address.getCity() : null);
        loc.setLine1(address.getLine1() != null ? address.getLine1() : null);
        loc.setLine2(address.getLine2() != null ? address.getLine2() : null);
        loc.setState(address.getState() != null ? address.getState() : null);
        loc.setName(address.getFormatted_address() != null ? address.getFormatted_address() : null);
        loc.setZipCode(address.getPincode() != null ? address.getPincode() : null);
        loc.setCountryCode(address.getCountryCode() != null ? address.getCountryCode() : null);
        if (address.getAddressId() != null){
            loc.setAddressId(address.getAddressId());
        }

        return  loc;
    }

    /**
     * Copies address-book fields into an Address. The complete address is written both as
     * completeAddress and as formatted_address.
     */
    public static Address getAddressFromAddressBook(AddressBook addressBook){
        Address address = new Address();
        address.setCity(addressBook.getCity() != null ? addressBook.getCity() : null);
        address.setLine1(addressBook.getLine1() != null ? addressBook.getLine1() : null);
        address.setLine2(addressBook.getLine2() != null ? addressBook.getLine2() : null);
        address.setState(addressBook.getState() != null ? addressBook.getState() : null);
        address.setLocality(addressBook.getLocality() != null ? addressBook.getLocality() : null);
        address.setCompleteAddress(addressBook.getCompleteAddress() != null ? addressBook.getCompleteAddress() : null);
        // The complete address fills both fields.
        address.setFormatted_address(addressBook.getCompleteAddress() != null ? addressBook.getCompleteAddress() : null);
        address.setPincode(addressBook.getPincode() != null ? addressBook.getPincode() : null);
        address.setCountry(addressBook.getCountry());
        address.setCountryCode(addressBook.getCountryShort());

        // Coordinates are read in longitude-then-latitude order, index 0 as lng and index 1 as
        // lat. A list with fewer than two entries leaves lat and lng unset.
        if (addressBook.getCoordinates() != null && addressBook.getCoordinates().size() > 1){
            ArrayList<Double> coord = addressBook.getCoordinates();
            address.setLat(coord.get(1));
            address.setLng(coord.get(0));
        }
        if (addressBook.get_id() != null){
            address.setAddressId(addressBook.get_id());
        }

        return address;
    }
    /**
     * Returns the first count chart colours. A count above 9 pads the result with zeros, and a
     * negative count makes Arrays.copyOfRange throw IllegalArgumentException.
     */
    public static int[] getColors(int count) {
        return Arrays.copyOfRange(CHART_COLORS, 0, count);
    }

    /**
     * Parses hex digits after stripping "#" and masks out the red, green and blue bytes. For
     * example "#102030" gives r=16, g=32, b=48. Any alpha byte in an eight-digit string is
     * discarded, and Color.rgb returns the colour fully opaque. Non-hex input throws
     * NumberFormatException.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

   /**
    * Null or "" gives 0f. Any other text is handed to Float.parseFloat, which throws
    * NumberFormatException if the text is not numeric.
    */
   public static float convertToFloat(String data){
        float value = 0f;
        if (data != null && (!data.equalsIgnoreCase(""))){
            value = Float.parseFloat(data);
        }
       return value;
    }

    /**
     * Below 1000 the value is rounded to at most two decimals with no grouping, so 3.456 gives
     * "3.46". From 1000 up, the thousands and the remainder below 1000 are formatted separately
     * and joined with ",".
     */
    public static String format(double value) {
        if (value < 1000) { // less than 1000, round upto 2 places
            if (value < 10) {
                return format("#.##", value);
            } else if (value < 100) {
                return format("##.##", value);
            } else {
                return format("###.##", value);
            }
        } else {
            // thousands part
            int digits = (int) (value / 1000);
            // remainder below 1000
            double afterFigure = value % 1000;
            // The pattern ",##" makes DecimalFormat group the thousands part in pairs. For
            // 1234567.5 the thousands part 1234 becomes "12,34" and the remainder 567.5 becomes
            // "567.5", giving "12,34,567.5".
            String pattern = ",##";

            StringBuilder number = new StringBuilder();
            number.append(format(pattern, digits));
            number.append(",");
            // "000" keeps leading zeros in the remainder, so 1005.25 gives "1,005.25" rather than
            // "1,5.25".
            number.append(format("000.##", afterFigure));
            return number.toString();
        }
    }

   /**
    * Builds a new DecimalFormat on every call. It uses the default locale's symbols and rounding
    * mode, which is HALF_EVEN.
    */
   private static String format(String frmt, Object value) {
        DecimalFormat f = new DecimalFormat(frmt);
        return f.format(value);
    }

    /**
     * True when any of the trip's modes equals "phone", ignoring case. A null trip or a null or
     * empty mode list gives false.
     */
    public static boolean isPhoneTrackingModeAvailable(Trip trip){
        boolean available = false;
        if (trip != null && trip.getModes() != null && trip.getModes().size() >0){
            for (int k=0;k<trip.getModes().size();k++){
                if (trip.getModes().get(k).equalsIgnoreCase("phone")){
                    available = true;
                    break;
                }
            }
        }
      return available;
    }

    /**
     * Same scan as isPhoneTrackingModeAvailable, but matching "Driver" ignoring case.
     */
    public static boolean isDriverAppModeAvailable(Trip trip){
        boolean available = false;
        if (trip != null && trip.getModes() != null && trip.getModes().size() >0){
            for (int k=0;k<trip.getModes().size();k++){
                if (trip.getModes().get(k).equalsIgnoreCase("Driver")){
                    available = true;
                    break;
                }
            }
        }
        return available;
    }

    /**
     * Splits a duration such as "30 mins" into {"30", "Mins"}, with the text "an hour" mapped to
     * {"1", "Hour"}. Null or empty input keeps {"--", "--"}.
     */
    public static String[] formatDuration(String suggestedDuration){
        String[]  array = {"--", "--"};
        if (suggestedDuration != null && suggestedDuration.length() > 0){
            if (suggestedDuration.equalsIgnoreCase("an hour")){
                array[0] = "1";
                array[1] = "Hour";
            }else {
                String[] tokens = suggestedDuration.split(" ");
                if (tokens.length == 2) {
                    array[0] = tokens[0];
                    array[1] = initialCap(tokens[1]);
                } else {
                    // Any other token count returns the raw tokens uncapitalised. "1 hour 20 mins"
                    // gives four elements, and a single word gives a one-element array.
                    array = tokens;
                }
            }
        }
        return array;
    }

    /**
     * Renders a view that is not attached to a window into a bitmap. The context must be an
     * Activity because of the cast used to read the screen metrics.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen's pixel sizes are passed straight in as measure specs. The measured width and
        // height then set the bitmap size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The view is laid out over the full screen area before drawing, so draw() has bounds to
        // paint into.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // If the view measures to zero width or height, Bitmap.createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Gson maps each vehicle and tracking source, but the nested objects are then parsed again by
     * hand and attached through setters. The trip's vehicle list is replaced only when
     * "trip_vehicle_ids" is a JSON array.
     */
    public static void parseTripVehicles(JSONObject result, Trip trip){
        try {
        if (result.has("trip_vehicle_ids") && result.get("trip_vehicle_ids") instanceof JSONArray) {
            JSONArray vechArray = result.getJSONArray("trip_vehicle_ids");
            Gson gson = new Gson();
            ArrayList<TripVehicles> vehList = new ArrayList<TripVehicles>();
            for (int n = 0; n < vechArray.length(); n++) {
                JSONObject jobj = vechArray.getJSONObject(n);
                TripVehicles tripVeh = gson.fromJson(jobj.toString(), TripVehicles.class);
                // Without a "tracking_source_ids" array, the vehicle keeps whatever tracking
                // sources Gson set from the raw object.
                if (jobj.has("tracking_source_ids") && jobj.get("tracking_source_ids") instanceof JSONArray) {
                     JSONArray TSIArray = jobj.getJSONArray("tracking_source_ids");
                     ArrayList<TrackingSourceIdsNew> trackList = new ArrayList<TrackingSourceIdsNew>();
                     for (int k=0;k<TSIArray.length();k++){
                         JSONObject jtrack = TSIArray.getJSONObject(k);
                         TrackingSourceIdsNew trackingSourceIdsNew = gson.fromJson(jtrack.toString(),TrackingSourceIdsNew.class);

                         if (jtrack.has("latest_location_id") && jtrack.get("latest_location_id") instanceof JSONObject){
                             JSONObject latest = jtrack.getJSONObject("latest_location_id");
                             Latest_Location_Id latest_location_id = gson.fromJson(latest.toString(),Latest_Location_Id.class);
                             // refLocationId is attached as an object only when the JSON holds an
                             // object there. Any other value leaves refLocationIdObject unset.
                             if (latest.has("refLocationId") && latest.get("refLocationId") instanceof JSONObject){
                                   RefLocationId refLocationId = gson.fromJson(latest.getJSONObject("refLocationId").toString(),RefLocationId.class);
                                   latest_location_id.setRefLocationIdObject(refLocationId);
                             }
                             trackingSourceIdsNew.setLatest_location_id(latest_location_id);
                         }
                          trackList.add(trackingSourceIdsNew);
                     }
                     tripVeh.setTracking_source_ids(trackList);
                }
           vehList.add(tripVeh);
            }
            // The list is assigned only after every vehicle has parsed. If any step throws, the
            // catch below logs the error and the trip keeps its previous vehicle list.
            trip.setTrip_vehicle_ids(vehList);
        }
        }catch (Exception e){
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Android 13 (TIRAMISU) and newer use the READ_MEDIA_IMAGES permission. Older versions fall
     * back to READ_EXTERNAL_STORAGE.
     */
    public static  String getReadPermission() {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

}
