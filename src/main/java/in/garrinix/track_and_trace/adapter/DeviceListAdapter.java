/*
 * Binds a map of tracked devices to RecyclerView rows and filters those rows by a search string.
 * Each row shows the device's mode, status, identifiers, address, a time or speed line and ETA
 * rows. The constructor reads the phone-tracking and GPS maximum-parking-time preferences from
 * PrivateExchange once. The phone threshold later decides whether a phone device counts as parked
 * or moving. Rows are addressed by their position in the key order of the current filtered map,
 * which starts as the full map and is replaced each time the Filter publishes a result. Tapping a
 * row passes an identifier to the DeviceInterface callback given by the caller.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> implements Filterable {


    private Context context;
    /**
     * The unfiltered source that every search runs against; entries are Devices keyed by string.
     */
    Map<String, Devices> deviceList;
    /**
     * The map that rows are actually bound from and counted in. It starts as the same map object
     * as deviceList, so every device shows until a filter result is published.
     */
    Map<String, Devices> deviceListFilterd;
    String today;
    String yesterDay;
    DeviceInterface callBack;

    /**
     * Phone-tracking maximum parking time, split into hours and minutes. It stays at zero when the
     * preference list is missing, empty or has no matching entry.
     */
    private int hourPT = 0;
    private int minutePT = 0;

    private int hourGT = 0;
    private int minuteGT = 0;


    /**
     * Preferences are read here, once, so rows bound later use the parking thresholds that were
     * current when the adapter was built.
     */
    public DeviceListAdapter(Context context, DeviceInterface callBack,
                             Map<String, Devices> devicesList, String todayTime, String yesterDayTime) {
        this.context = context;
        this.deviceList = devicesList;
        this.deviceListFilterd = devicesList;
        this.today = todayTime;
        this.yesterDay = yesterDayTime;
        this.callBack = callBack;
        chkEnabledForms();
    }

    /**
     * Implemented by the owner of the list to react to a tapped row; it receives an IMEI or a trip
     * id, depending on the device's mode.
     */
    public interface DeviceInterface {
        void clickItem(String deviceId);
    }

    /**
     * Runs the phone lookup and then the GPS lookup. The two are independent and each writes only
     * its own pair of fields.
     */
    private void chkEnabledForms() {
        getPT();
        getGT();
    }

    /**
     * Same search as getPT, but over the GPS preference list. The first entry whose key matches
     * "maximum_parking_time" case-insensitively and has a time value sets hourGT and minuteGT, and
     * the loop stops there.
     */
    private void getGT() {
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> prefereceList = PrivateExchange.getPreferencesGps();
            if (prefereceList.size() > 0) {
                for (int i = 0; i < prefereceList.size(); i++) {
                    Preferences preferences = prefereceList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("maximum_parking_time")
                            && preferences.getValueTime() != null) {
                        TimeValue parkingPerDay = preferences.getValueTime();
                        hourGT = parkingPerDay.getHours();
                        minuteGT = parkingPerDay.getMinutes();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans the phone-tracking preferences for the first "maximum_parking_time" entry that has a
     * time value, copies its hours and minutes, then breaks. Later duplicates of that key are
     * ignored.
     */
    private void getPT() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> prefereceList = PrivateExchange.getPreferencesPhoneTracking();
            if (prefereceList.size() > 0) {
                for (int i = 0; i < prefereceList.size(); i++) {
                    Preferences preferences = prefereceList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("maximum_parking_time")
                            && preferences.getValueTime() != null) {
                        TimeValue parkingPerDay = preferences.getValueTime();
                        hourPT = parkingPerDay.getHours();
                        minutePT = parkingPerDay.getMinutes();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
        // itself attaches the row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.device_item, parent, false);
        ViewHolder holder = new ViewHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Turns the adapter position into a map key by indexing the filtered map's key set in
        // iteration order. The key array is rebuilt on every bind, so row order is whatever order
        // the current map iterates in.
        String key = deviceListFilterd.keySet().toArray()[position].toString();
        Devices device = deviceListFilterd.get(key);
        if (device != null) {
            showETA(device, holder);
            // The listener captures this row's device. GPS devices report their IMEI when it is
            // non-null. Every other mode reports the trip id, but only when the device has a
            // unique id.
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (device.getMode().equalsIgnoreCase("gps")) {
                        if (device.getImei() != null) {
                            callBack.clickItem(device.getImei());
                        }
                    } else {
                        if (device.getUniqueId() != null) {
                            callBack.clickItem(device.getTripId());
                        }
                    }

                }
            });
            // When both are false, the phone branch hides the status and date. After the mode
            // branches, parked also decides whether tv_date gets a parking time.
            boolean parked = false;
            boolean moved = false;
            // check GPS tracking
            if (device.getMode().equalsIgnoreCase("gps") || device.getMode().equalsIgnoreCase("driver")) {
                holder.tv_mode.setText("GPS");
                if (device.getMode().equalsIgnoreCase("driver")) {
                    holder.tv_mode.setText("DRIVER APP");
                }

                holder.status.setVisibility(View.VISIBLE);
                if (device.isParked()) {
                    holder.status.setBackgroundResource(R.drawable.orange_background);
                    holder.status.setText("Parked");
                    holder.tv_date.setVisibility(View.VISIBLE);
                    if (device.isInTrip()) {
                        holder.tripButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.tripButton.setVisibility(View.INVISIBLE);
                    }
                } else if (device.isMoving()) {
                    holder.status.setBackgroundResource(R.drawable.active_background);
                    holder.status.setText("Moving");
                    holder.tv_date.setVisibility(View.GONE);
                    if (device.isInTrip()) {
                        holder.tripButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.tripButton.setVisibility(View.INVISIBLE);
                    }
                } else if (device.isInactive()) {
                    holder.status.setBackgroundResource(R.drawable.gray_background);
                    holder.status.setText("In Active");
                    holder.tv_date.setVisibility(View.VISIBLE);
                    if (device.isInTrip()) {
                        holder.tripButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.tripButton.setVisibility(View.INVISIBLE);
                    }
                }

                // Driver-app devices with a latest location object override the flag-based status
                // using that object. A non-zero parking duration wins over a moving string, which
                // wins over an inactive string. Only the parking case sets parked, which later
                // puts a parking time into tv_date.
                if (device.getMode().equalsIgnoreCase("driver") && device.getLatestLocationObject() != null) {

                    if (device.getLatestLocationObject().getParkingObject() != null && device.getLatestLocationObject().getParkingObject().getDuration() != 0) {
                        parked = true;
                        holder.status.setBackgroundResource(R.drawable.orange_background);
                        holder.status.setText("Parked");
                        holder.tv_date.setVisibility(View.VISIBLE);
                        if (device.isInTrip()) {
                            holder.tripButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.tripButton.setVisibility(View.INVISIBLE);
                        }
                    } else if (device.getLatestLocationObject().getMovingString() != null) {
                        holder.status.setBackgroundResource(R.drawable.active_background);
                        holder.status.setText("Moving");
                        // While moving, the date line shows the average speed with "km/h" appended
                        // directly, for example "42km/h".
                        String date = device.getAverageSpeed();
                        holder.tv_date.setText(date + "km/h");
                    } else if (device.getLatestLocationObject().getInactiveString() != null) {
                        holder.status.setBackgroundResource(R.drawable.gray_background);
                        holder.status.setText("InActive");
                        // The inactive label shows the time since the latest location was created,
                        // formatted by DateTimeUtils and followed by " ago".
                        String date = DateTimeUtils.getTimeForParked(device.getLatestLocationObject().getCreated());
                        holder.tv_date.setText(date + " ago");
                        holder.tv_date.setVisibility(View.VISIBLE);
                    }
                }


            } else if (device.getMode().equalsIgnoreCase("phone")) {
                holder.tv_mode.setText("SIM");

                // A phone device with a trip id copies that id onto its latest location and shows
                // the trip button. Without a trip id the button is hidden but keeps its space.
                if (device.getTripId() != null) {
                    if (device.getLatestLocation() != null) {
                        device.getLatestLocation().setTripId(device.getTripId());
                    }
                    holder.tripButton.setVisibility(View.VISIBLE);
                } else {
                    holder.tripButton.setVisibility(View.INVISIBLE);
                }
                if (device.getLatestLocation() != null) {
                    if (device.getLatestLocation().getParkingObject() != null) {
                        if (device.getLatestLocation().getParkingObject().getModified() != null && device.getLatestLocation().getParkingObject().getCreated() != null) {
                            // Parking length is the gap between the parking object's modified and
                            // created times. It is taken as an absolute value, so the order of the
                            // two arguments does not affect the comparison.
                            long diff = DateTimeUtils.getDifferenceInSeconds(device.getLatestLocation().getParkingObject().getModified(), device.getLatestLocation().getParkingObject().getCreated());
                            diff = Math.abs(diff);
                            // maxTime is the phone threshold in seconds; a part that is zero or
                            // negative adds nothing. Example: hourPT 1 and minutePT 30 give 3600 +
                            // 1800 = 5400. A 6000-second stop is then parked, while 3000 seconds
                            // counts as moving. With no preference, maxTime is 0, so any non-zero
                            // gap counts as parked.
                            int maxTime = 0;
                            if (hourPT > 0) {
                                int hourInSeconds = (hourPT * 60 * 60);
                                maxTime = maxTime + hourInSeconds;
                            }
                            if (minutePT > 0) {
                                int minInSeconds = (minutePT * 60);
                                maxTime = maxTime + minInSeconds;
                            }

                            if (diff > maxTime) {
                                parked = true;
                                moved = false;
                            } else {
                                parked = false;
                                moved = true;
                            }

                        } else if (device.getLatestLocation().getParkingObject().getModified() != null) {
                            parked = false;
                            moved = false;
                        } else if (device.getLatestLocation().getParkingObject().getCreated() != null) {
                            parked = false;
                            moved = true;
                        }
                    } else {
                        parked = false;
                        moved = true;
                    }
                } else {
                    parked = false;
                    moved = false;
                }
                if (parked && !moved) {
                    holder.status.setBackgroundResource(R.drawable.orange_background);
                    holder.status.setText("Parked");
                    holder.status.setVisibility(View.VISIBLE);
                    holder.tv_date.setVisibility(View.VISIBLE);
                } else if (!parked && moved) {
                    holder.status.setBackgroundResource(R.drawable.active_background);
                    holder.status.setText("Moving");
                    holder.status.setVisibility(View.VISIBLE);
                    holder.tv_date.setVisibility(View.GONE);
                    // Average speed is shown only when present, non-empty and not the strings "0"
                    // or "0.0". For example, "35" becomes "35(Avg.Speed km/h)".
                    if (device.getAverageSpeed() != null && !device.getAverageSpeed().equalsIgnoreCase("")) {
                        if (device.getAverageSpeed().equalsIgnoreCase("0") || device.getAverageSpeed().equalsIgnoreCase("0.0")) {
                            holder.tv_date.setVisibility(View.GONE);
                        } else {
                            String formatDate = device.getAverageSpeed() + "(Avg.Speed km/h)";
                            holder.tv_date.setText(formatDate);
                            holder.tv_date.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.tv_date.setVisibility(View.GONE);
                    }
                } else {
                    holder.status.setVisibility(View.GONE);
                    holder.tv_date.setVisibility(View.GONE);
                }
            }

            // Every mode other than GPS and driver, phone included, labels the row with the
            // display name, the name and phone number, and the registration number.
            if (!device.getMode().equalsIgnoreCase("gps") && !device.getMode().equalsIgnoreCase("driver")) {
                if (device.getDisplayName() != null) {
                    holder.tv_dispalyName.setText("ID " + device.getDisplayName());
                } else {
                    holder.tv_dispalyName.setText("");
                }


                // Builds "name - phone", or just the phone number when there is no name. When the
                // phone number is null the line shows "NA" and the name is not shown at all.
                StringBuffer phoneNumberStr = new StringBuffer();
                if (device.getName() != null) {
                    phoneNumberStr.append(device.getName());
                }

                if (device.getPhoneNumber() != null) {
                    if (phoneNumberStr.length() > 0) {
                        phoneNumberStr.append(" - ");
                    }
                    phoneNumberStr.append(device.getPhoneNumber());
                    holder.ime_number.setText(phoneNumberStr);
                } else {
                    holder.ime_number.setText("NA");
                }

                if (device.getRegistrationPermitNumber() != null) {
                    // Registration numbers go through ValidationUtils' formatter. Any exception it
                    // throws is logged, and the raw, unformatted number is shown instead.
                    try {
                        String regNumber = ValidationUtils.getRegistrationFormat(device.getRegistrationPermitNumber());
                        holder.deviceId.setText(regNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.deviceId.setText(device.getRegistrationPermitNumber());
                    }

                } else {
                    holder.deviceId.setText("NA");
                }
            } else {
                // GPS and driver rows prefer the formatted registration number, then fall back to
                // the device name.
                if (device.getRegistrationPermitNumber() != null) {
                    try {
                        String regnumber = device.getRegistrationPermitNumber();
                        String actualRegNumber = ValidationUtils.getRegistrationFormat(regnumber);
                        holder.deviceId.setText(actualRegNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.deviceId.setText(device.getRegistrationPermitNumber());
                    }

                } else if (device.getName() != null) {
                    holder.deviceId.setText(device.getName());
                }
                // The IMEI comes from the device id object first, then from the latest location,
                // and is blank when neither has one.
                if (device.getDeviceId() != null && device.getDeviceId().getImei() != null) {
                    holder.ime_number.setText("IMEI: " + device.getDeviceId().getImei());
                } else if (device.getLatestLocation() != null && device.getLatestLocation().getImei() != null) {
                    holder.ime_number.setText("IMEI: " + device.getLatestLocation().getImei());
                } else {
                    holder.ime_number.setText("");
                }
                if (device.getDisplayName() != null) {
                    holder.tv_dispalyName.setText("ID " + device.getDisplayName());
                } else {
                    holder.tv_dispalyName.setText("");
                }
            }
            // An address counts as usable only when it has more than one character, so the empty
            // string from formAddress is treated the same as no location info.
            if (device.getLatestLocation() != null && device.getLatestLocation().getLocationInfo() != null) {
                String address = formAddress(device.getLatestLocation().getLocationInfo());
                if (address != null && address.length() > 1) {
                    holder.address.setText(address);
                } else {

                    if (device.getMode().equalsIgnoreCase("gps") || device.getMode().equalsIgnoreCase("driver")) {
                        holder.address.setText("No Location yet");
                    } else {
                        // When a phone device has no usable address, the status badge is hidden
                        // and the address line shows the consent status instead. If the consent
                        // value is not one setStatus recognises, the line keeps whatever text it
                        // already had.
                        holder.status.setVisibility(View.GONE);
                        if (device.getConsent() != null) {
                            setStatus(device.getConsent(), holder);
                        }
                    }
                }
            } else {
                if (device.getMode().equalsIgnoreCase("gps") || device.getMode().equalsIgnoreCase("driver")) {
                    holder.address.setText("No Location yet");
                } else {
                    holder.status.setVisibility(View.GONE);
                    holder.address.setText("");
                    if (device.getConsent() != null) {
                        setStatus(device.getConsent(), holder);
                    }

                }
            }


            // tv_date receives a formatted time only when parked was set earlier. It uses the
            // parking object's created time when there is one, otherwise the latest location's
            // created time. When parked is false, uploadTime is nulled, so the text set by the
            // mode branches, such as the average speed, is kept.
            if (device.getLatestLocationObject() != null) {
                if (device.getLatestLocationObject().getCreated() != null) {
                    String uploadTime = device.getLatestLocationObject().getCreated();

                    if (parked) {
                        if (device.getLatestLocationObject() != null && device.getLatestLocationObject().getParkingObject() != null && device.getLatestLocationObject().getParkingObject().getCreated() != null) {
                            uploadTime = device.getLatestLocationObject().getParkingObject().getCreated();
                        }
                    } else {
                        uploadTime = null;
                    }
                    if (uploadTime != null && !uploadTime.equalsIgnoreCase("")) {
                        try {
                            // If ValidationUtils fails to format the time, the exception is logged
                            // and tv_date keeps its earlier text.
                            String lastTime = ValidationUtils.getLastTime(uploadTime, true);
                            holder.tv_date.setText(lastTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    holder.tv_date.setText("");
                }
            } else {
                holder.tv_date.setText("");
            }
        }

    }

    /**
     * Joins name, second-level admin name, first-level admin name (mapped through
     * ValidationUtils.statesData) and zip code with ", ", skipping null parts. A separator is
     * added only once the buffer holds more than one character. It returns "" when locationInfo is
     * null or every part is null.
     */
    private String formAddress(LocationInfo locationInfo) {
        StringBuffer strBuffer = new StringBuffer();
        if (locationInfo != null) {
            if (locationInfo.getName() != null) {
                strBuffer.append(locationInfo.getName());
            }

            if (locationInfo.getAdmin2Name() != null) {
                if (strBuffer.length() > 1) {
                    strBuffer.append(", ");
                }
                strBuffer.append(locationInfo.getAdmin2Name());

            }

            if (locationInfo.getAdmin1Name() != null) {
                if (strBuffer.length() > 1) {
                    strBuffer.append(", ");
                }
                strBuffer.append(ValidationUtils.statesData(locationInfo.getAdmin1Name()));

            }


            if (locationInfo.getZipCode() != null) {
                if (strBuffer.length() > 1) {
                    strBuffer.append(", ");
                }
                strBuffer.append(locationInfo.getZipCode());
            }

        }
        return strBuffer.toString();
    }


    /**
     * Maps four consent values, compared case-insensitively, to status text. "Process Initiated"
     * is echoed back as it was received.
     */
    private void setStatus(String consent, ViewHolder holder) {
        if (consent != null) {
            String appStatus = null;
            if (consent.equalsIgnoreCase("Allowed")) {
                appStatus = "Status: Consent Given";
            } else if (consent.equalsIgnoreCase("Pending")) {
                appStatus = "Status: " + "User has not provided the consent yet";
            } else if (consent.equalsIgnoreCase("Denied")) {
                appStatus = "Status: " + "Consent Denied";
            } else if (consent.equalsIgnoreCase("Process Initiated")) {
                appStatus = "Status: " + consent;
            }
            if (appStatus != null) {
                holder.address.setText(appStatus);
            }
        }
    }


    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the shown map is swapped only on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                Map<String, Devices> result;
                // An empty query restores the full source map itself rather than a copy.
                if (charString.isEmpty()) {
                    result = deviceList;
                } else {
                    HashMap<String, Devices> filteredList = new HashMap<String, Devices>();
                    for (Devices deviceObject : deviceList.values()) {
                        // GPS and driver devices match on name (case-insensitive) or IMEI
                        // (case-sensitive substring). Other modes match on phone number or
                        // registration number, both case-insensitive. Matches are keyed by get_id,
                        // so two devices with the same id collapse into one row.
                        if (deviceObject.getMode().equalsIgnoreCase("gps") || deviceObject.getMode().equalsIgnoreCase("driver")) {
                            if ((deviceObject.getName() != null && deviceObject.getName().toLowerCase().contains(charString.toLowerCase())) || (deviceObject.getImei() != null && deviceObject.getImei().contains(charString))) {
                                filteredList.put(deviceObject.get_id(), deviceObject);
                            }
                        } else {
                            if ((deviceObject.getPhoneNumber() != null && deviceObject.getPhoneNumber().toLowerCase().contains(charString.toLowerCase())) || (deviceObject.getRegistrationPermitNumber() != null && deviceObject.getRegistrationPermitNumber().toLowerCase().contains(charString.toLowerCase()))) {
                                filteredList.put(deviceObject.get_id(), deviceObject);
                            }
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result is the map that performFiltering built.
                // notifyDataSetChanged rebinds every row, because positions follow the new map's
                // order.
                deviceListFilterd = (HashMap<String, Devices>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set text
     * and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Button status;
        TextView deviceId;
        TextView ime_number;
        TextView address;
        ImageView map_view;
        Button tripButton;
        LinearLayout main_layout;
        TextView tv_date;
        TextView tv_mode;
        TextView tv_dispalyName;
        TextView tvActualETA;
        TextView tvExpectedETA;
        TextView actualETALable;
        TextView expectedETALAbel;
        LinearLayout actualETALayout;
        LinearLayout expectedETALayyout;

        /**
         * tripButton and main_layout are assigned through findViewById's generic return type; the
         * other fields use explicit casts.
         */
        public ViewHolder(View view) {
            super(view);
            expectedETALayyout = (LinearLayout) view.findViewById(R.id.expectedETALayyout);
            expectedETALAbel = (TextView) view.findViewById(R.id.expectedETALAbel);
            tvExpectedETA = (TextView) view.findViewById(R.id.tvExpectedETA);
            actualETALayout = (LinearLayout) view.findViewById(R.id.actualETALayout);
            actualETALable = (TextView) view.findViewById(R.id.actualETALable);
            tvActualETA = (TextView) view.findViewById(R.id.tvActualETA);
            tv_dispalyName = (TextView) view.findViewById(R.id.tv_dispalyName);
            deviceId = (TextView) view.findViewById(R.id.deviceName);
            ime_number = (TextView) view.findViewById(R.id.ime_number);
            address = (TextView) view.findViewById(R.id.address);
            map_view = (ImageView) view.findViewById(R.id.map_view);
            status = (Button) view.findViewById(R.id.status);
            tripButton = view.findViewById(R.id.tripButton);
            main_layout = view.findViewById(R.id.main_layout);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_mode = (TextView) view.findViewById(R.id.tv_mode);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is zero while the filtered map is null, so the list stays empty instead of
        // failing.
        if (deviceListFilterd != null) {
            return deviceListFilterd.size();
        }
        return 0;
    }


    /**
     * A device's own ETA preference decides the result when it is present: true only when its
     * hours per day is above zero. Without one, the result is true only if the trips preferences
     * contain a non-null "estimated_time_of_arrival" entry with a value. Otherwise it is false.
     */
    public boolean getEtAPref(Devices devices) {
        if (devices.getEtaPreference() == null) {
            if (PrivateExchange.getPreferencesTrips() != null) {
                ArrayList<Preferences> prefereceList = null;

                prefereceList = PrivateExchange.getPreferencesTrips();
                if (prefereceList.size() > 0) {
                    for (int i = 0; i < prefereceList.size(); i++) {
                        Preferences preferences = prefereceList.get(i);
                        if (preferences != null && preferences.getKey() != null && preferences.getKey().equalsIgnoreCase("estimated_time_of_arrival")
                                && preferences.getEstimated_time_of_arrival() != null) {
                            return true;
                        }
                    }
                }
            }
        } else {

            if (devices.getEtaPreference().getHoursPerDay() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the expected and actual ETA rows from the device's expected-time-of-arrival object,
     * with each time formatted by DateTimeUtils.getTimeForTrip.
     */
    private void showETA(Devices device, ViewHolder holder) {
        getEtAPref(device);

        // Both ETA rows appear only when an estimated time exists. The actual time is filled when
        // present and cleared otherwise.
        if (device.getExpectedTimeofArrival() != null && device.getExpectedTimeofArrival().getEstimated() != null) {
            holder.actualETALayout.setVisibility(View.VISIBLE);
            holder.expectedETALayyout.setVisibility(View.VISIBLE);
            if (device.getExpectedTimeofArrival().getEstimated() != null) {
                holder.tvExpectedETA.setText("" + DateTimeUtils.getTimeForTrip(device.getExpectedTimeofArrival().getEstimated()));
            }
            if (device.getExpectedTimeofArrival().getActual() != null) {
                holder.tvActualETA.setText("" + DateTimeUtils.getTimeForTrip(device.getExpectedTimeofArrival().getActual()));
            } else {
                holder.tvActualETA.setText("");
            }

        } else {
            holder.actualETALayout.setVisibility(View.GONE);
            holder.expectedETALayyout.setVisibility(View.GONE);

        }
    }
}
