/*
 * Supplies the rows of a trip list to a RecyclerView from a map of trips keyed by string, with the
 * row index taken as the index in the map's key iteration order. Each trip's mode selects one of
 * two row layouts: "gps" and "driver" trips use one holder, "phone" trips use the other, and any
 * other mode gets a blank row. Binding is done by short-lived binder objects that copy trip fields
 * into the holder's views and attach tap listeners that forward to a DeviceInterface callback. The
 * adapter keeps shared state read during every bind: the position of the single expanded row,
 * today's and tomorrow's date strings, a time-slot flag, an admin flag and a document label, all
 * fixed when the adapter is built except the expanded position. Tapping an expand arrow changes
 * that position and rebinds every row, so the expand and collapse animations run during the
 * rebind.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Broker;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.model.EWayBillDetails;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Each row stands for one entry of deviceListFilterd, found by its index in the key set's
 * iteration order, so getItemViewType, onBindViewHolder and getItemCount must all see the same map
 * in the same order. The binder objects created in onBindViewHolder are not kept; their
 * constructors do all the work and the listeners they attach keep the trip and position of that
 * bind.
 */
public class TripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only by chkEnabledForms from the constructor, so it is fixed for the adapter's life.
     * ViewHolderSIM reads it when a holder is created and showActions reads it on bind, which is
     * why it must be set before RecyclerView asks for any holder.
     */
    boolean isTimeSlotEnabled = false;
    /**
     * Both are date strings made by DateTimeUtils.getDateString when the adapter is built.
     * setEWBDetails compares them as plain text against an expiry date formatted by the same
     * method, so both sides must use that one formatter or the "Expiring" labels never match.
     */
    private String today, tomorrow;
    /**
     * Prefix put before the first transport document number in setDocNumber, read once from
     * storage key "pref_trans_doc_number" with "DOC NO" as the fallback.
     */
    String label_for_trans_doc_no = "";
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Any trip that maps to neither falls through to RecyclerView's own default
     * type, which is 0.
     */
    private final int TYPE_GPS = 1, TYPE_SIM = 2;
    /**
     * Both typefaces are created once in the constructor and then shared by every holder, so font
     * loading does not repeat per row.
     */
    private Typeface mediumTypeFace, blackTypeFace;
    /**
     * The map handed to the constructor; lookups in this class go through deviceListFilterd
     * instead.
     */
    Map<String, Trip> deviceList;
    Context context;
    /**
     * Starts as the very same map object as deviceList. getItemCount, getItemViewType,
     * onBindViewHolder and the last-row check all read this field, so whatever map it holds
     * defines the rows and their order.
     */
    Map<String, Trip> deviceListFilterd;
    /**
     * Used to shorten kilometre values for the odometer on GPS rows and distance travelled on
     * phone rows, after ValidationUtils.getKms converts them.
     */
    private CurrencyShortener currencyShortener;
    /**
     * One Animation instance each, loaded in the constructor and reused for every row: slideDown
     * plays when a row's details open and slideUp when they close.
     */
    private Animation slideUp, slideDown;
    /**
     * Read once from "pref_is_client_admin", defaulting to false. It decides whether phone rows
     * run showActions, which controls the confirm-arrival, add-pings, stop and time-slot views.
     */
    private boolean isClientAdmin;
    /**
     * -1 means no row is expanded. An arrow tap sets or clears it, and a time-slot switch change
     * resets it.
     */
    private int currentPosition = -1;
    private ArrayList<Drivers> driversList = new ArrayList<>();
    /**
     * Receives every tap. Listeners attached in the holder constructors check it for null and for
     * a valid adapter position; the ones attached during bind call it directly with the position
     * captured at bind time.
     */
    DeviceInterface deviceInterface;
    /**
     * Kept so that setCargoLabel can read the cargo label from storage on every bind, not only at
     * construction.
     */
    StorageUtils storageUtils;

    /**
     * The order matters: the time-slot flag and the two date strings are set before fonts and
     * preferences are loaded, and all of it is done before RecyclerView can call
     * onCreateViewHolder, because holder constructors read the typefaces and the time-slot flag.
     */
    public TripAdapter(Context context, DeviceInterface deviceInterface, Map<String, Trip> deviceList) {
        this.context = context;
        this.deviceInterface = deviceInterface;
        this.deviceList = deviceList;
        // Both fields point to the caller's map, so changes the caller makes to it show up here,
        // but the adapter only redraws once it is notified.
        this.deviceListFilterd = deviceList;
        chkEnabledForms();
        getTodayandTomorrow();
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        currencyShortener = new CurrencyShortener();
        slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        storageUtils = new StorageUtils(context);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");

    }

    /**
     * Takes the current time twice; the second calendar is moved forward one day with
     * Calendar.add, which also rolls the month and year, so the last day of a month gives the
     * first day of the next as "tomorrow".
     */
    private void getTodayandTomorrow() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        today = DateTimeUtils.getDateString(c.getTime());

        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        c2.add(Calendar.DATE, 1);
        tomorrow = DateTimeUtils.getDateString(c2.getTime());
    }

    /**
     * Scans the phone-tracking preference list for the key "enable_time_slot_frequency" with a
     * true boolean value. A null or empty list leaves the flag false; once set true it is never
     * cleared here.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesList.size() > 0) {
                for (int i = 0; i < preferencesList.size(); i++) {
                    Preferences preferences = preferencesList.get(i);
                    // The key test ignores case. An entry with the key but a false value does not
                    // stop the loop, so a later entry with the same key and a true value still
                    // turns the flag on.
                    if (preferences.getKey().equalsIgnoreCase("enable_time_slot_frequency") && preferences.isValueBoolean()) {
                        isTimeSlotEnabled = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * This inflates the layout for the view type. Any type other than the two codes gets an empty
     * view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
         switch (viewType) {
            case TYPE_GPS:
                 // GPS and driver trips share the trip_item layout, and ViewHolderGps looks up all
                 // of its views once in its constructor.
                 View v = layoutInflater.inflate(R.layout.trip_item, parent, false);
                 holder = new ViewHolderGps(v);
                 break;
            case TYPE_SIM:
                 // Phone trips use a separate layout with driver, ping and time-slot sections,
                 // wrapped in ViewHolderSIM.
                 View convertView = layoutInflater.inflate(R.layout.trip_trainglation_item, parent, false);
                 holder = new ViewHolderSIM(convertView);
                 break;
            default:
                 // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps a
                 // bare View for rows whose type is neither code. onBindViewHolder has no case for
                 // such rows, so they stay blank.
                 holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                 };
                 break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder, int position) {
        // Copies the whole key set to an array and picks the entry at this index. The result only
        // lines up with getItemViewType if the map iterates in the same order both times; a
        // LinkedHashMap keeps insertion order, a HashMap keeps no useful order but is stable while
        // unchanged.
        String key = (String) deviceListFilterd.keySet().toArray()[position];
        Trip device = deviceListFilterd.get(key);
        // Switches on the type the holder was created with. That type came from getItemViewType
        // for this same position, so a GPS holder always gets a trip whose mode was "gps" or
        // "driver".
        switch (holder.getItemViewType()) {
            case TYPE_GPS:
                new BindDataToGps((ViewHolderGps) holder, device, position);
                break;
            case TYPE_SIM:
                new BindDataToSIM((ViewHolderSIM) holder, device, position);
                break;
        }
    }

    /**
     * Reads the label from "pref_cargo_type", falling back to "Cargo Type", on every bind, so a
     * new value saved in storage shows up on the next rebind without rebuilding the adapter.
     */
    private void setCargoLabel(TextView cargoCategoryLabel) {
        cargoCategoryLabel.setText(storageUtils.getStringValue("pref_cargo_type", "Cargo Type"));
    }

    /**
     * The details block is shown when either the number or the expiry is present, and hidden when
     * both are null. A null details object also hides the block.
     */
    private void setEWBDetails(ViewHolderGps holder, Trip device) {

        if (device != null) {
            if (device.geteWayBillDetails() != null) {
                EWayBillDetails eWayBillDetails = device.geteWayBillDetails();
                // The block is shown if either value exists; each value is then filled only when
                // it is present.
                if (eWayBillDetails.getEwayBillNumber() != null || eWayBillDetails.getExpiryDate() != null) {
                    holder.linear_ewbDetails.setVisibility(View.VISIBLE);
                    if (eWayBillDetails.getEwayBillNumber() != null) {
                        holder.tv_ewb.setText(eWayBillDetails.getEwayBillNumber());
                    }

                    if (eWayBillDetails.getExpiryDate() != null) {
                        int color = Color.BLACK;
                        try {
                            // Parsing and then reformatting puts the expiry date into the same
                            // text form as today and tomorrow, so a plain string comparison can
                            // decide the label and any time of day in the expiry is dropped.
                            String result = DateTimeUtils.getDateString(DateTimeUtils.parseDate(eWayBillDetails.getExpiryDate()));

                            // The colour starts as black on every bind so a recycled view that was
                            // red for another trip is reset. Only "today" turns red; "tomorrow"
                            // keeps black, and any other date shows the formatted date itself.
                            if (result.equalsIgnoreCase(today)) {
                                result = "Expiring Today";
                                color = Color.RED;
                            } else if (result.equalsIgnoreCase(tomorrow)) {
                                result = "Expiring Tomorrow";
                            }

                            holder.tv_ewbExpiryDate.setText(result);
                            holder.tv_ewbExpiryDate.setTextColor(color);

                        } catch (Exception ex) {
                            holder.tv_ewbExpiryDate.setText("--");
                            ex.printStackTrace();
                        }
                    }

                } else {
                    holder.linear_ewbDetails.setVisibility(View.GONE);

                }
            } else {
                holder.linear_ewbDetails.setVisibility(View.GONE);

            }
        }


    }

    /**
     * This is the same logic as the GPS overload.
     */
    private void setEWBDetails(ViewHolderSIM holder, Trip device) {
        if (device != null) {
            if (device.geteWayBillDetails() != null) {
                EWayBillDetails eWayBillDetails = device.geteWayBillDetails();
                if (eWayBillDetails.getEwayBillNumber() != null || eWayBillDetails.getExpiryDate() != null) {
                    holder.linear_ewbDetails.setVisibility(View.VISIBLE);
                    if (eWayBillDetails.getEwayBillNumber() != null) {
                        holder.tv_ewb.setText(eWayBillDetails.getEwayBillNumber());
                    }

                    if (eWayBillDetails.getExpiryDate() != null) {
                        int color = Color.BLACK;
                        try {
                            String result = DateTimeUtils.getDateString(DateTimeUtils.parseDate(eWayBillDetails.getExpiryDate()));

                            if (result.equalsIgnoreCase(today)) {
                                result = "Expiring Today";
                                color = Color.RED;
                            } else if (result.equalsIgnoreCase(tomorrow)) {
                                result = "Expiring Tomorrow";
                            }

                            holder.tv_ewbExpiryDate.setText(result);
                            holder.tv_ewbExpiryDate.setTextColor(color);

                        } catch (Exception ex) {
                            holder.tv_ewbExpiryDate.setText("--");
                            ex.printStackTrace();
                        }
                    }

                } else {
                    holder.linear_ewbDetails.setVisibility(View.GONE);

                }
            } else {
                holder.linear_ewbDetails.setVisibility(View.GONE);

            }
        }


    }


    /**
     * Keeps at most two decimals and handles thousands by hand. Examples: 7.456 gives "7.46",
     * 45.678 gives "45.68", 1000 gives "1" + "," + "000" = "1,000", 12345.678 gives "12,345.68",
     * and 123456 gives "1,23,456" because the ",##" pattern groups the thousands part in pairs.
     */
    public String format(double value) {
        if (value < 1000) {
            if (value < 10) {
                // Values below 1000, including negatives, go through one of these patterns, each
                // allowing up to two fraction digits with no forced trailing zeros.
                return format("#.##", value);
            } else if (value < 100) {
                return format("##.##", value);
            } else {
                return format("###.##", value);
            }
        } else {
            // The whole thousands and the remainder are formatted apart and joined with a literal
            // comma. The "000" part pads the remainder to three digits, so 1005 gives "1,005" and
            // not "1,5".
            return format(",##", (int) (value / 1000)) + (',') + format("000.##", value % 1000);
        }
    }

    /**
     * A new DecimalFormat is built on each call, using the default locale's symbols and its
     * default HALF_EVEN rounding. The value is taken as Object, so both the int thousands part and
     * double values can be passed.
     */
    private String format(String pattern, Object value) {
        return new DecimalFormat(pattern).format(value);
    }


    /**
     * Shows the label, the first document number and how many follow. With label "DOC NO" and
     * numbers [A, B, C] the text is "DOC NO A and 2 more"; with one number there is no suffix. A
     * null trip object, null list or empty list leaves the text empty, and the caller decides
     * visibility.
     */
    private void setDocNumber(ViewHolderSIM itemHolder, TripId tripIdObject) {
        StringBuffer stringBuffer = new StringBuffer();

        if (tripIdObject != null) {
            if (tripIdObject.getTransDocNumber() != null) {
                if (tripIdObject.getTransDocNumber().size() > 0) {
                    ArrayList<String> docNumberList = tripIdObject.getTransDocNumber();
                    stringBuffer.append(label_for_trans_doc_no + " " + docNumberList.get(0));
                    int remainingCount = docNumberList.size() - 1;
                    if (remainingCount > 0) {
                        stringBuffer.append(" and " + remainingCount + " more");
                    }
                }
            }
        }
        itemHolder.ime_number.setText(stringBuffer.toString());
    }

    /**
     * Same text rule as the phone-row overload, writing to the GPS holder's ime_number view.
     */
    private void setDocNumber(ViewHolderGps itemHolder, TripId tripIdObject) {
        StringBuffer stringBuffer = new StringBuffer();

        if (tripIdObject != null) {
            if (tripIdObject.getTransDocNumber() != null) {
                if (tripIdObject.getTransDocNumber().size() > 0) {
                    ArrayList<String> docNumberList = tripIdObject.getTransDocNumber();
                    stringBuffer.append(label_for_trans_doc_no + " " + docNumberList.get(0));
                    int remainingCount = docNumberList.size() - 1;
                    if (remainingCount > 0) {
                        stringBuffer.append(" and " + remainingCount + " more");
                    }
                }
            }
        }
        itemHolder.ime_number.setText(stringBuffer.toString());
    }

    /**
     * Joins name, district-level name, state and zip code with ", ", skipping any null part, and
     * passes the state through ValidationUtils.statesData first. With name "Market", district
     * "North", state null and zip "100" the result is "Market, North, 100". A null LocationInfo
     * gives an empty string.
     */
    private String formAddress(LocationInfo locationInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        if (locationInfo != null) {
            if (locationInfo.getName() != null) {
                stringBuffer.append(locationInfo.getName());
            }

            if (locationInfo.getAdmin2Name() != null) {
                // A separator is added only once the text built so far is longer than one
                // character; an empty buffer gets none, so a missing name does not leave a leading
                // ", ".
                if (stringBuffer.length() > 1) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(locationInfo.getAdmin2Name());
            }

            if (locationInfo.getAdmin1Name() != null) {
                if (stringBuffer.length() > 1) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(ValidationUtils.statesData(locationInfo.getAdmin1Name()));
            }

            if (locationInfo.getZipCode() != null) {
                if (stringBuffer.length() > 1) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(locationInfo.getZipCode());
            }
        }
        return stringBuffer.toString();

    }


    /**
     * The customer section is visible only when the trip object, its customer and the customer
     * name are all non-null. Every branch sets visibility explicitly, so a recycled row never
     * keeps the previous trip's state.
     */
    private void showCustomer(Trip items, ViewHolderGps holder) {
        if (items.getTripIdObject() != null) {
            if (items.getTripIdObject().getCustomerId() != null) {
                if (items.getTripIdObject().getCustomerId().getCustomerName() != null) {
                    holder.linear_customer.setVisibility(View.VISIBLE);
                    holder.tv_customer.setText(items.getTripIdObject().getCustomerId().getCustomerName());
                } else {
                    holder.linear_customer.setVisibility(View.GONE);
                }
            } else {
                holder.linear_customer.setVisibility(View.GONE);
            }
        } else {
            holder.linear_customer.setVisibility(View.GONE);
        }
    }


    /**
     * Same pattern as showCustomer, for the vehicle category name reached through the vehicle
     * object.
     */
    private void showVehicleCategory(Trip items, ViewHolderGps holder) {
        if (items.getVehicleIdObject() != null) {
            if (items.getVehicleIdObject().getVehicleCategoryId() != null) {
                if (items.getVehicleIdObject().getVehicleCategoryId().getName() != null) {
                    holder.linearVehicleCatrgoryName.setVisibility(View.VISIBLE);
                    holder.tv_vehicleCategoryName.setText(items.getVehicleIdObject().getVehicleCategoryId().getName());
                } else {
                    holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
                }
            } else {
                holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
            }
        } else {
            holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
        }

    }

    /**
     * ETA sections appear only when the trip has an ETA with an estimated time. For a trip whose
     * timeline has an end, the labels switch to arrival time and variance and their icons are
     * cleared; for an open trip the estimated and actual times are shown under the labels from the
     * layout.
     */
    private void showETA(Trip items, ViewHolderSIM holder) {

        getEtAPref(items);

        if (items.getExpectedTimeofArrival() != null) {
            if (items.getExpectedTimeofArrival().getEstimated() != null) {

                holder.actualETALayout.setVisibility(View.VISIBLE);
                holder.expectedETALayyout.setVisibility(View.VISIBLE);

                // An end time in the timeline marks the trip as finished, the same test the
                // binders use to show "Completed".
                if (items.getTimeLines() != null && items.getTimeLines().getEnd() != null) {
                    holder.expectedETALAbel.setText(R.string.arrival_time);
                    holder.expectedETALAbel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actualETALable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    if (items.getExpectedTimeofArrival().getArrivalTime() != null) {
                        holder.tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getArrivalTime()));
                    }
                    holder.actualETALable.setText(R.string.variance);

                    if (items.getExpectedTimeofArrival().getVariance() != null) {
                        holder.tvActualETA.setText(items.getExpectedTimeofArrival().getVariance());
                    }

                } else {
                    // The estimated time is known to be non-null at this point, since the outer
                    // check required it.
                    if (items.getExpectedTimeofArrival().getEstimated() != null) {
                        holder.tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getEstimated()));
                    }
                    if (items.getExpectedTimeofArrival().getActual() != null) {
                        holder.tvActualETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getActual()));
                    }

                }
            } else {
                holder.actualETALayout.setVisibility(View.GONE);
                holder.expectedETALayyout.setVisibility(View.GONE);
            }
        } else {
            holder.actualETALayout.setVisibility(View.GONE);
            holder.expectedETALayyout.setVisibility(View.GONE);
        }

    }

    /**
     * Takes the same decisions as the phone-row overload: hidden without an estimated ETA, arrival
     * time and variance once the trip has ended, estimated and actual times while it runs.
     */
    private void showETA(Trip items, ViewHolderGps holder) {
        if (items.getExpectedTimeofArrival() != null) {
            if (items.getExpectedTimeofArrival().getEstimated() != null) {

                holder.actualETALayout.setVisibility(View.VISIBLE);
                holder.expectedETALayyout.setVisibility(View.VISIBLE);

                if (items.getTimeLines() != null && items.getTimeLines().getEnd() != null) {
                    holder.expectedETALAbel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actualETALable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    holder.expectedETALAbel.setText(R.string.arrival_time);
                    if (items.getExpectedTimeofArrival().getArrivalTime() != null) {
                        holder.tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getArrivalTime()));
                    }
                    holder.actualETALable.setText(R.string.variance);

                    if (items.getExpectedTimeofArrival().getVariance() != null) {
                        holder.tvActualETA.setText(items.getExpectedTimeofArrival().getVariance());
                    }

                } else {
                    if (items.getExpectedTimeofArrival().getEstimated() != null) {
                        holder.tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getEstimated()));
                    }
                    if (items.getExpectedTimeofArrival().getActual() != null) {
                        holder.tvActualETA.setText("" + DateTimeUtils.getTimeForTripNewLine(items.getExpectedTimeofArrival().getActual()));
                    }

                }
            } else {
                holder.actualETALayout.setVisibility(View.GONE);
                holder.expectedETALayyout.setVisibility(View.GONE);
            }
        } else {
            holder.actualETALayout.setVisibility(View.GONE);
            holder.expectedETALayyout.setVisibility(View.GONE);
        }
    }


    /**
     * Cargo category row is visible only when the trip object, its cargo category and that
     * category's name are all present, and is hidden otherwise.
     */
    private void showCargoCategory(Trip items, ViewHolderGps holder) {
        if (items.getTripIdObject() != null) {
            if (items.getTripIdObject().getCargoCategoryObject() != null) {
                if (items.getTripIdObject().getCargoCategoryObject().getName() != null) {
                    holder.linearCargoCategory.setVisibility(View.VISIBLE);
                    holder.tvCargoCategory.setText(items.getTripIdObject().getCargoCategoryObject().getName());
                } else {

                    holder.linearCargoCategory.setVisibility(View.GONE);
                }
            } else {

                holder.linearCargoCategory.setVisibility(View.GONE);
            }
        } else {

            holder.linearCargoCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the GPS overload, applied to the phone-row holder.
     */
    private void showCargoCategory(Trip items, ViewHolderSIM holder) {
        if (items.getTripIdObject() != null) {
            if (items.getTripIdObject().getCargoCategoryObject() != null) {
                if (items.getTripIdObject().getCargoCategoryObject().getName() != null) {
                    holder.linearCargoCategory.setVisibility(View.VISIBLE);
                    holder.tvCargoCategory.setText(items.getTripIdObject().getCargoCategoryObject().getName());
                } else {

                    holder.linearCargoCategory.setVisibility(View.GONE);
                }
            } else {

                holder.linearCargoCategory.setVisibility(View.GONE);
            }
        } else {

            holder.linearCargoCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the GPS overload: the vehicle category name is shown only when the whole chain
     * is non-null.
     */
    private void showVehicleCategory(Trip items, ViewHolderSIM holder) {
        if (items.getVehicleIdObject() != null) {
            if (items.getVehicleIdObject().getVehicleCategoryId() != null) {
                if (items.getVehicleIdObject().getVehicleCategoryId().getName() != null) {
                    holder.linearVehicleCatrgoryName.setVisibility(View.VISIBLE);
                    holder.tv_vehicleCategoryName.setText(items.getVehicleIdObject().getVehicleCategoryId().getName());
                } else {
                    holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
                }
            } else {
                holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
            }
        } else {
            holder.linearVehicleCatrgoryName.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as the GPS overload for the customer name.
     */
    private void showCustomer(Trip items, ViewHolderSIM holder) {
        if (items.getTripIdObject() != null) {
            if (items.getTripIdObject().getCustomerId() != null) {
                if (items.getTripIdObject().getCustomerId().getCustomerName() != null) {
                    holder.linear_customer.setVisibility(View.VISIBLE);
                    holder.tv_customer.setText(items.getTripIdObject().getCustomerId().getCustomerName());
                } else {
                    holder.linear_customer.setVisibility(View.GONE);
                }
            } else {
                holder.linear_customer.setVisibility(View.GONE);
            }
        } else {
            holder.linear_customer.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // The row count is the size of the same map the lookups index into, so the two stay in
        // step as long as the map is not changed without notifying the adapter.
        return deviceListFilterd.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Same key-array lookup as onBindViewHolder, so both see the same trip for a position only
        // while the map's order is unchanged.
        String key = (String) deviceListFilterd.keySet().toArray()[position];
        Trip device = deviceListFilterd.get(key);
        if (device != null) {
            if (device.getMode() != null) {
                if (device.getMode().equalsIgnoreCase("gps")) {
                    return TYPE_GPS;
                } else if (device.getMode().equalsIgnoreCase("phone")) {
                    return TYPE_SIM;
                } else if (device.getMode().equalsIgnoreCase("driver")) {

                    return TYPE_GPS;

                }
            }

        }


        return super.getItemViewType(position);
    }


    /**
     * True only when the trip has an ETA preference with more than zero hours per day; a
     * preference set to 0 hours gives false, as does a missing one.
     */
    public boolean getEtAPref(Trip items) {
        return items.getEtaPreference() != null && items.getEtaPreference().getHoursPerDay() > 0;
    }

    /**
     * Every callback but clickItem receives the adapter position of the row; clickItem receives
     * the trip's own id taken from the bound trip.
     */
    public interface DeviceInterface {
        public void clickItem(String deviceId);

        public void endTrip(int position);

        public void onShareClicked(int position);

        public void confirmArrival(int position);

        public void onTimeSlotChecked(int position, boolean isChecked);

        public void onLocationFromEdit(int position);

        public void onReplaceVehicleClicked(int position);

        public void onViewAlertClicked(int position);

        public void onLocationToEdit(int position);

        public void onAddPingsClicked(int position);

        public void onInstantAlertClicked(int position);

        public void onEditExpiryClicked(int position);

        public void onDocNumberClicked(int position);
    }

    /**
     * Looks up all of the GPS row's views once when the holder is created. The listeners attached
     * here read getAdapterPosition() at tap time, so they follow the row even after items move,
     * unlike the listeners the binder attaches, which keep the bind-time position.
     */
    class ViewHolderGps extends RecyclerView.ViewHolder {
        LinearLayout tripItemLayout;
        TextView to_text_description, from_text_description;
        ImageView arrow;
        LinearLayout expandable_linear_layout;
        Button status;
        TextView ime_number, address, distance_text_description, ododmeter_text_description, running_text_description,
                parked_text_description, avg_text_description, max_text_description, inactive__text_description,
                stop_text_description, last_location_info, no_of_trips, current_location_text_description;
        TextView tripId, deviceId;
        Button endTripButton;
        LinearLayout end_trip_layout;
        TextView current_location, over_all_speed_text_description, over_all_speed, stop_text,
                inactive_text, parked_text, max_text, avg_text, running, distance_text, ododmeter_text;
        TextView to_text, from_text, iv_from_text_description;
        TextView iv_to_text_description, number_of_trips_text_description;
        ImageView fa_stop, map_view, iv_replaceVehicle, iv_share, fa_viewAlert;
        ImageView iv_editExpiry;
        LinearLayout linear_customer;
        TextView tv_customer, tv_vendor, tvCargoCategory, cargoCategoryLabel, tvSource,
                actualETALable, expectedETALAbel, tvExpectedETA, tvActualETA, tvCompletedLabel;
        LinearLayout linear_broker, linearCargoCategory, expectedETALayyout, actualETALayout, CompletedLayout, startTimeLayout, startedCompletedLayout;
        LinearLayout linearVehicleCatrgoryName;
        TextView tv_vehicleCategoryName;
        ImageView ivConfirmArrival;
        TextView tv_category, tv_ewb, tv_ewbExpiryDate, tvStarted, tvCompleted,tv_remarks;
        LinearLayout linear_ewbDetails, linear_remarks;
        View viewHide;

        public ViewHolderGps(View view) {
            super(view);

            startedCompletedLayout = view.findViewById(R.id.startedCompletedLayout);
            startTimeLayout = view.findViewById(R.id.startTimeLayout);
            tvStarted = view.findViewById(R.id.tvStarted);
            CompletedLayout = view.findViewById(R.id.CompletedLayout);
            tvCompletedLabel = view.findViewById(R.id.tvCompletedLabel);
            tvCompleted = view.findViewById(R.id.tvCompleted);


            ivConfirmArrival = view.findViewById(R.id.ivConfirmArrival);
            actualETALable = view.findViewById(R.id.actualETALable);
            expectedETALAbel = view.findViewById(R.id.expectedETALAbel);
            expectedETALayyout = view.findViewById(R.id.expectedETALayyout);
            tvExpectedETA = view.findViewById(R.id.tvExpectedETA);
            actualETALayout = view.findViewById(R.id.actualETALayout);
            tvActualETA = view.findViewById(R.id.tvActualETA);
            cargoCategoryLabel = view.findViewById(R.id.cargoCategoryLabel);
            linearCargoCategory = view.findViewById(R.id.linearCargoCategory);
            tvCargoCategory = view.findViewById(R.id.tvCargoCategory);
            linearVehicleCatrgoryName = view.findViewById(R.id.linearVehicleCatrgoryName);
            tv_vehicleCategoryName = view.findViewById(R.id.tv_vehicleCategoryName);
            linear_broker = view.findViewById(R.id.linear_broker);
            tv_vendor = view.findViewById(R.id.tv_vendor);
            linear_customer = view.findViewById(R.id.linear_customer);
            tv_customer = view.findViewById(R.id.tv_customer);
            tvSource = view.findViewById(R.id.tvSource);
            tv_remarks = view.findViewById(R.id.tv_remarks);
            linear_remarks = view.findViewById(R.id.linear_remarks);
            viewHide = view.findViewById(R.id.viewHide);
            deviceId = (TextView) view.findViewById(R.id.deviceName);
            iv_replaceVehicle = view.findViewById(R.id.iv_replaceVehicle);
            tripId = (TextView) view.findViewById(R.id.tripId);
            address = (TextView) view.findViewById(R.id.address);
            map_view = (ImageView) view.findViewById(R.id.map_view);
            status = (Button) view.findViewById(R.id.status);
            ododmeter_text = (TextView) view.findViewById(R.id.ododmeter_text);
            ododmeter_text_description = (TextView) view.findViewById(R.id.ododmeter_text_description);
            distance_text = (TextView) view.findViewById(R.id.distance_text);
            distance_text_description = (TextView) view.findViewById(R.id.distance_text_description);
            running = (TextView) view.findViewById(R.id.running);
            running_text_description = (TextView) view.findViewById(R.id.running_text_description);
            parked_text = (TextView) view.findViewById(R.id.parked_text);
            parked_text_description = (TextView) view.findViewById(R.id.parked_text_description);
            inactive_text = (TextView) view.findViewById(R.id.inactive_text);
            inactive__text_description = (TextView) view.findViewById(R.id.inactive__text_description);
            stop_text = (TextView) view.findViewById(R.id.stop_text);
            stop_text_description = (TextView) view.findViewById(R.id.stop_text_description);
            avg_text = (TextView) view.findViewById(R.id.avg_text);
            avg_text_description = (TextView) view.findViewById(R.id.avg_text_description);
            max_text = (TextView) view.findViewById(R.id.max_text);
            max_text_description = (TextView) view.findViewById(R.id.max_text_description);
            over_all_speed = (TextView) view.findViewById(R.id.over_all_speed);
            over_all_speed_text_description = (TextView) view.findViewById(R.id.over_all_speed_text_description);
            current_location = (TextView) view.findViewById(R.id.current_location);
            current_location_text_description = (TextView) view.findViewById(R.id.current_location_text_description);
            no_of_trips = (TextView) view.findViewById(R.id.no_of_trips);
            number_of_trips_text_description = (TextView) view.findViewById(R.id.number_of_trips_text_description);
            last_location_info = (TextView) view.findViewById(R.id.last_location_info);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            expandable_linear_layout = (LinearLayout) view.findViewById(R.id.expandable_linear_layout);
            iv_share = (ImageView) view.findViewById(R.id.iv_share);
            to_text = (TextView) view.findViewById(R.id.to_text);
            to_text_description = (TextView) view.findViewById(R.id.to_text_description);
            iv_to_text_description = (TextView) view.findViewById(R.id.iv_to_text_description);
            from_text = (TextView) view.findViewById(R.id.from_text);
            from_text_description = (TextView) view.findViewById(R.id.from_text_description);
            iv_from_text_description = (TextView) view.findViewById(R.id.iv_from_text_description);
            end_trip_layout = (LinearLayout) view.findViewById(R.id.end_trip_layout);
            endTripButton = (Button) view.findViewById(R.id.endTripButton);
            fa_stop = (ImageView) view.findViewById(R.id.fa_stop);
            fa_viewAlert = (ImageView) view.findViewById(R.id.fa_viewAlert);
            tripItemLayout = (LinearLayout) view.findViewById(R.id.tripItemLayout);
            tv_category = (TextView) view.findViewById(R.id.tv_category);
            ime_number = (TextView) view.findViewById(R.id.ime_number);
            linear_ewbDetails = (LinearLayout) view.findViewById(R.id.linear_ewbDetails);
            tv_ewb = view.findViewById(R.id.tv_ewb);
            tv_ewbExpiryDate = view.findViewById(R.id.tv_ewbExpiryDate);
            iv_editExpiry = view.findViewById(R.id.iv_editExpiry);

            // Attached once per holder, not per bind, because it does not need the trip, only the
            // current position.
            ime_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        // getAdapterPosition() returns -1 while the row is being removed or after
                        // a data change that has not been laid out yet, and such taps are dropped.
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onDocNumberClicked(getAdapterPosition());
                        }
                    }
                }
            });

            iv_editExpiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onEditExpiryClicked(getAdapterPosition());
                        }
                    }
                }
            });
            fa_viewAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onViewAlertClicked(getAdapterPosition());
                        }
                    }
                }
            });

            iv_replaceVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onReplaceVehicleClicked(getAdapterPosition());
                        }
                    }

                }
            });

            iv_from_text_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onLocationFromEdit(getAdapterPosition());
                        }
                    }
                }
            });

            iv_to_text_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onLocationToEdit(getAdapterPosition());
                        }
                    }
                }
            });

            // Fonts do not depend on the trip, so they are set once here and not on each bind;
            // value views get blackTypeFace and description views get mediumTypeFace.
            to_text.setTypeface(blackTypeFace);
            from_text.setTypeface(blackTypeFace);
            ododmeter_text.setTypeface(blackTypeFace);
            distance_text.setTypeface(blackTypeFace);
            running.setTypeface(blackTypeFace);
            parked_text.setTypeface(blackTypeFace);
            inactive_text.setTypeface(blackTypeFace);
            stop_text.setTypeface(blackTypeFace);
            avg_text.setTypeface(blackTypeFace);
            max_text.setTypeface(blackTypeFace);
            over_all_speed.setTypeface(blackTypeFace);
            current_location.setTypeface(blackTypeFace);
            no_of_trips.setTypeface(blackTypeFace);

            from_text_description.setTypeface(mediumTypeFace);
            to_text_description.setTypeface(mediumTypeFace);
            ododmeter_text_description.setTypeface(mediumTypeFace);
            distance_text_description.setTypeface(mediumTypeFace);
            running_text_description.setTypeface(mediumTypeFace);
            parked_text_description.setTypeface(mediumTypeFace);
            inactive__text_description.setTypeface(mediumTypeFace);
            stop_text_description.setTypeface(mediumTypeFace);
            avg_text_description.setTypeface(mediumTypeFace);
            max_text_description.setTypeface(mediumTypeFace);
            over_all_speed_text_description.setTypeface(mediumTypeFace);
            current_location_text_description.setTypeface(mediumTypeFace);
            number_of_trips_text_description.setTypeface(mediumTypeFace);

        }

    }


    /**
     * All binding happens in the constructor; the instance is dropped right after and its fields
     * only serve the listeners it creates. Every bind replaces each listener on the row, so a
     * recycled holder never calls back with a previous trip or position.
     */
    private class BindDataToGps {
        ViewHolderGps holderGps;
        Trip device;
        int position;

        public BindDataToGps(ViewHolderGps holderGps, Trip device, int position) {
            this.holderGps = holderGps;
            this.device = device;
            this.position = position;

            // With a null trip nothing is filled and no listener is changed; only the last-row
            // marker below still runs.
            if (device != null) {
                setCargoLabel(holderGps.cargoCategoryLabel);

                // Sends the trip's id to the callback and then logs a custom event through
                // PrivateExchange.
                holderGps.tripItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.clickItem(device.get_id());

                        PrivateExchange.getmInstance().logCustom("TripsFragment: TripClicked " + device.get_id());
                    }
                });


                // Start and end times are formatted by DateTimeUtils.getTimeForTripNewLine; a
                // missing timeline or time shows "NA".
                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getStart() != null) {
                        holderGps.tvStarted.setText("" + DateTimeUtils.getTimeForTripNewLine(device.getTimeLines().getStart()));

                    } else {
                        holderGps.tvStarted.setText("NA");

                    }
                } else {
                    holderGps.tvStarted.setText("NA");

                }

                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getEnd() != null) {
                        holderGps.tvCompleted.setText("" + DateTimeUtils.getTimeForTripNewLine(device.getTimeLines().getEnd()));

                    } else {
                        holderGps.tvCompleted.setText("NA");

                    }
                } else {
                    holderGps.tvCompleted.setText("NA");

                }


                // The confirm-arrival icon needs an estimated ETA and a trip that is neither
                // flagged for no actions nor set to end on its own; any other case hides it.
                if (device.getExpectedTimeofArrival() != null) {
                    if (device.getExpectedTimeofArrival().getEstimated() != null) {

                        if (!device.isNoActions() && !device.isAutoEnd()) {
                            holderGps.ivConfirmArrival.setVisibility(View.VISIBLE);
                        } else {
                            holderGps.ivConfirmArrival.setVisibility(View.GONE);

                        }
                    } else {
                        holderGps.ivConfirmArrival.setVisibility(View.GONE);

                    }
                } else {
                    holderGps.ivConfirmArrival.setVisibility(View.GONE);

                }

                // getMode() is not null here, because a GPS holder is only chosen for trips whose
                // mode is "gps" or "driver".
                if (device.getMode().equalsIgnoreCase("driver")) {
                    holderGps.tvSource.setText("DRIVER APP");
                } else {
                    holderGps.tvSource.setText("GPS");

                }

                // A non-null document list shows the field even when the list is empty, in which
                // case setDocNumber leaves the text empty.
                if (device.getTripIdObject() != null) {
                    if (device.getTripIdObject().getTransDocNumber() != null) {
                        setDocNumber(holderGps, device.getTripIdObject());
                        holderGps.ime_number.setVisibility(View.VISIBLE);

                    } else {
                        holderGps.ime_number.setText("");
                        holderGps.ime_number.setVisibility(View.GONE);

                    }

                    // Category shows as "Category: " plus the value and is hidden with empty text
                    // when missing.
                    if (device.getTripIdObject().getCategory() != null) {
                        holderGps.tv_category.setText("Category: " + device.getTripIdObject().getCategory());
                        holderGps.tv_category.setVisibility(View.VISIBLE);
                    } else {
                        holderGps.tv_category.setText("");
                        holderGps.tv_category.setVisibility(View.GONE);
                    }

                } else {
                    holderGps.ime_number.setText("");
                    holderGps.ime_number.setVisibility(View.GONE);

                    holderGps.tv_category.setText("");
                    holderGps.tv_category.setVisibility(View.GONE);

                }


                // The row title falls back in order: the registration number, formatted by
                // ValidationUtils.getRegistrationFormat or shown raw if that throws, then the
                // IMEI, then a name when the client device has one.
                if (device.getRegistrationPermitNumber() != null) {
                    try {
                        String formatedtxt = ValidationUtils.getRegistrationFormat(device.getRegistrationPermitNumber());
                        holderGps.deviceId.setText(formatedtxt);
                    } catch (Exception e) {
                        holderGps.deviceId.setText(device.getRegistrationPermitNumber());
                    }

                } else if (device.getImei() != null) {
                    holderGps.deviceId.setText(device.getImei());
                } else if (device.getClientDevice() != null) {
                    if (device.getClientDevice().getName() != null) {
                        holderGps.deviceId.setText(device.getName());
                    }
                }
                // An end time marks the trip completed: grey "Completed" status and the end-trip,
                // share, location-edit, expiry-edit and replace-vehicle controls hidden. Without
                // an end time the status is "In Progress" and the end-trip, share, location-edit
                // and replace-vehicle controls are shown.
                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getEnd() != null) {
                        holderGps.status.setBackgroundResource(R.drawable.gray_background);
                        holderGps.status.setText("Completed");

                        holderGps.end_trip_layout.setVisibility(View.GONE);
                        holderGps.iv_share.setVisibility(View.GONE);

                        holderGps.iv_from_text_description.setVisibility(View.GONE);
                        holderGps.iv_to_text_description.setVisibility(View.GONE);
                        holderGps.iv_editExpiry.setVisibility(View.GONE);

                        holderGps.iv_replaceVehicle.setVisibility(View.GONE);

                    } else {
                        holderGps.status.setBackgroundResource(R.drawable.active_background);
                        holderGps.status.setText("In Progress");
                        holderGps.end_trip_layout.setVisibility(View.VISIBLE);
                        holderGps.iv_share.setVisibility(View.VISIBLE);

                        holderGps.iv_from_text_description.setVisibility(View.VISIBLE);
                        holderGps.iv_to_text_description.setVisibility(View.VISIBLE);
                        holderGps.iv_replaceVehicle.setVisibility(View.VISIBLE);

                    }
                }

                // Trip id is shown with the "ID: " prefix, or "NA" without a trip object or id.
                if (device.getTripIdObject() != null) {
                    if (device.getTripIdObject().getTripId() != null) {
                        holderGps.tripId.setText("ID: " + device.getTripIdObject().getTripId());
                    } else {
                        holderGps.tripId.setText("NA");

                    }

                    // Remarks are shown only when present; the "--" text is set even when the row
                    // is hidden, so a later show never reveals stale remarks.
                    if(device.getTripIdObject().getRemarks() != null) {
                        holderGps.tv_remarks.setText(device.getTripIdObject().getRemarks());
                        holderGps.linear_remarks.setVisibility(View.VISIBLE);
                    } else {
                        holderGps.tv_remarks.setText("--");
                        holderGps.linear_remarks.setVisibility(View.GONE);

                    }

                } else {
                    holderGps.tripId.setText("NA");
                    holderGps.tv_remarks.setText("--");
                    holderGps.linear_remarks.setVisibility(View.GONE);

                }

                // Each helper sets its own section's visibility for both the present and absent
                // cases, so the order of these calls does not matter.
                showCustomer(device, holderGps);
                showVehicleCategory(device, holderGps);
                showETA(device, holderGps);
                showCargoCategory(device, holderGps);

                showVendors( device, holderGps);

                if (device.getClientDevice() != null) {
                    if (device.getClientDevice().getDistanceTravelled() != null) {
                        // The distance travelled is converted to kilometres by
                        // ValidationUtils.getKms and shortened by CurrencyShortener before
                        // display.
                        holderGps.ododmeter_text_description.setText("" + currencyShortener.shorten(ValidationUtils.getKms(device.getClientDevice().getDistanceTravelled())));
                    } else {
                        holderGps.ododmeter_text_description.setText("NA");
                    }
                } else {
                    holderGps.ododmeter_text_description.setText("NA");
                }
                try {
                    // A total of exactly 0.0 is treated as unknown and shows "NA"; any other value
                    // is shown as Java prints the double, such as "12.5".
                    if (device.getTotalDistances() != 0.0) {
                        holderGps.distance_text_description.setText(String.valueOf(device.getTotalDistances()));
                    } else {
                        holderGps.distance_text_description.setText("NA");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (device.getRunningTime() != null) {
                    // Running, parked and inactive times arrive as strings, are parsed to doubles
                    // and turned into short text by ValidationUtils.shortenTimeWithText; a null
                    // value shows "NA".
                    holderGps.running_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getRunningTime())));
                } else {
                    holderGps.running_text_description.setText("NA");
                }
                if (device.getParkingTime() != null) {
                    holderGps.parked_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getParkingTime())));
                } else {
                    holderGps.parked_text_description.setText("NA");
                }
                if (device.getInactiveTime() != null) {
                    holderGps.inactive__text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getInactiveTime())));
                } else {
                    holderGps.inactive__text_description.setText("NA");
                }

                if (device.getSpeed() != null) {
                    if (device.getSpeed().getAverage() != null) {
                        // A numeric average goes through format(), so "45.678" shows "45.68"; text
                        // that will not parse is shown unchanged. An empty string leaves whatever
                        // text the view already had.
                        if (!device.getSpeed().getAverage().equalsIgnoreCase("")) {
                            try {
                                double value = Double.parseDouble(device.getSpeed().getAverage());
                                holderGps.avg_text_description.setText(format(value));
                            } catch (Exception e) {
                                e.printStackTrace();
                                holderGps.avg_text_description.setText(device.getSpeed().getAverage());
                            }
                        }
                    } else {
                        holderGps.avg_text_description.setText("NA");
                    }
                } else {
                    holderGps.avg_text_description.setText("NA");
                }
                if (device.getSpeed() != null) {
                    if (device.getSpeed().getMaximum() != null) {
                        // Maximum speed keeps at most two decimals: "80.456" shows "80.46", while
                        // text that is not a number is shown as received.
                        DecimalFormat df = new DecimalFormat("#.##");
                        try {
                            holderGps.max_text_description.setText("" + df.format(Double.parseDouble(device.getSpeed().getMaximum())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            holderGps.max_text_description.setText(device.getSpeed().getMaximum());
                        }
                    } else {
                        holderGps.max_text_description.setText("NA");
                    }
                } else {
                    holderGps.max_text_description.setText("NA");
                }

                if (device.getLatestLocationIdObject() != null) {
                    // Shows the speed of the latest location object as text, or "NA" without one.
                    holderGps.over_all_speed_text_description.setText("" + device.getLatestLocationIdObject().getSpeed());
                } else {
                    holderGps.over_all_speed_text_description.setText("NA");
                }

                if (device.getNoOfTrips() != null) {
                    holderGps.number_of_trips_text_description.setText("" + device.getNoOfTrips());
                } else {
                    holderGps.number_of_trips_text_description.setText("NA");
                }
                if (device.getLatestLocationIdObject() != null) {
                    if (device.getLatestLocationIdObject().getLocationInfo() != null) {
                        // The address from formAddress must be longer than one character to count
                        // as a location; otherwise, or with no location data, "No Location yet" is
                        // shown.
                        String location = formAddress(device.getLatestLocationIdObject().getLocationInfo());
                        if (location != null && location.length() > 1) {
                            holderGps.current_location_text_description.setText(location);
                        } else {
                            holderGps.current_location_text_description.setText("No Location yet");
                        }
                    } else {
                        holderGps.current_location_text_description.setText("No Location yet");
                    }
                } else {
                    holderGps.current_location_text_description.setText("No Location yet");
                }

                // The trip must have from and to objects; only their location info may be null. A
                // name of one character or less shows "NA", the same as a missing name.
                if (device.getFrom().getLocationInfo() != null) {
                    String locationName = "";
                    if (device.getFrom().getLocationInfo().getName() != null) {
                        locationName += "" + device.getFrom().getLocationInfo().getName();
                    }


                    if (locationName.length() > 1) {
                        holderGps.from_text_description.setText(locationName);
                    } else {
                        holderGps.from_text_description.setText("NA");
                    }
                } else {
                    holderGps.from_text_description.setText("NA");
                }
                if (device.getTo().getLocationInfo() != null) {
                    String locationName = "";
                    if (device.getTo().getLocationInfo().getName() != null) {
                        locationName += "" + device.getTo().getLocationInfo().getName();
                    }


                    if (locationName.length() > 1) {
                        holderGps.to_text_description.setText(locationName);
                    } else {
                        holderGps.to_text_description.setText("NA");
                    }
                } else {
                    holderGps.to_text_description.setText("NA");

                }
                if (device.getLatestLocationIdObject() != null) {
                    if (device.getLatestLocationIdObject().getCreated() != null) {
                        // The time of the latest location is shown through
                        // DateTimeUtils.getISTDate, or "NA" when there is none.
                        holderGps.last_location_info.setText(DateTimeUtils.getISTDate(device.getLatestLocationIdObject().getCreated()));
                    } else {
                        holderGps.last_location_info.setText("NA");
                    }
                } else {
                    holderGps.last_location_info.setText("NA");
                }

                if (device.getNoOfTrips() != null) {
                    // The trip count is shown with a trailing space, or "NA" when missing.
                    holderGps.no_of_trips.setText(device.getNoOfTrips() + " ");
                } else {
                    holderGps.no_of_trips.setText("NA");

                }
                // The row at currentPosition is shown expanded and every other row collapsed,
                // with the arrow icon and slide animation to match when the state changes.
                if (currentPosition == position) {
                    if (holderGps.expandable_linear_layout.getVisibility() == View.GONE) {
                        holderGps.expandable_linear_layout.setVisibility(View.VISIBLE);
                        holderGps.arrow.setImageResource(R.drawable.ic_half_up);
                        holderGps.expandable_linear_layout.startAnimation(slideDown);
                    }
                } else if (holderGps.expandable_linear_layout.getVisibility() != View.GONE) {
                        holderGps.expandable_linear_layout.setVisibility(View.GONE);
                        holderGps.arrow.setImageResource(R.drawable.ic_half_down);
                        holderGps.expandable_linear_layout.startAnimation(slideUp);

                }
                // The end-trip button and the stop icon both call endTrip with the position
                // captured at this bind; only the button also logs an event.
                holderGps.endTripButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.endTrip(position);

                        PrivateExchange.getmInstance().logCustom("TripsFragment: View Trip End");
                    }
                });

                // Logs the share event before handing the position to the callback.
                holderGps.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivateExchange.getmInstance().logCustom("TripsFragment: View ShareTrip");
                        deviceInterface.onShareClicked(position);
                    }
                });

                holderGps.fa_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.endTrip(position);
                    }
                });

                // Confirm arrival uses the bind-time position, so the callback gets the index this
                // row had when it was last bound.
                holderGps.ivConfirmArrival.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.confirmArrival(position);
                    }
                });
                holderGps.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This records the tapped row as expanded, or clears it when it already
                        // was, and then rebinds every row. The position is the one captured when
                        // this row was bound.
                        currentPosition = (currentPosition == position) ? -1 : position;
                        notifyDataSetChanged();
                    }
                });

                // Expiry details are filled last, after the status, which may already have hidden
                // the expiry edit icon for a completed trip.
                setEWBDetails(holderGps, device);
            }


            // The spacer view is shown only on the final row, comparing the bind position with the
            // map size, and this runs even for a null trip.
            if (position == (deviceListFilterd.size() - 1)) {
                holderGps.viewHide.setVisibility(View.VISIBLE);
            } else {
                holderGps.viewHide.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The vendor section is shown whenever the vehicle has a broker. Name and phone are joined by
     * a line break, so a broker with both shows two lines and one with neither shows an empty
     * section.
     */
    private void showVendors(Trip items, ViewHolderGps holder) {
        if (items.getVehicleIdObject() != null) {
            if (items.getVehicleIdObject().getBroker() != null) {
                Broker broker = items.getVehicleIdObject().getBroker();
                holder.linear_broker.setVisibility(View.VISIBLE);
                StringBuffer vendor = new StringBuffer();
                if (broker != null) {
                    if (broker.getName() != null) {
                        vendor.append(broker.getName());
                    }
                    if (broker.getPhoneNumber() != null) {
                        // The line break is added only when a name came first, so a phone number
                        // alone starts on the first line.
                        if (vendor.length() > 0) {
                            vendor.append("\n");
                        }

                        vendor.append(broker.getPhoneNumber());
                    }

                    if (vendor.length() > 0) {
                        holder.tv_vendor.setText(vendor.toString());
                    } else {
                        holder.tv_vendor.setText("");
                    }
                }
            } else {
                holder.linear_broker.setVisibility(View.GONE);
            }
        } else {
            holder.linear_broker.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the GPS overload: broker name and phone on separate lines, section hidden
     * without a broker.
     */
    private void showVendors(Trip items, ViewHolderSIM holder) {
        if (items.getVehicleIdObject() != null) {
            if (items.getVehicleIdObject().getBroker() != null) {
                Broker broker = items.getVehicleIdObject().getBroker();
                holder.linear_broker.setVisibility(View.VISIBLE);
                StringBuffer vendor = new StringBuffer();
                if (broker != null) {
                    if (broker.getName() != null) {
                        vendor.append(broker.getName());
                    }
                    if (broker.getPhoneNumber() != null) {
                        if (vendor.length() > 0) {
                            vendor.append("\n");
                        }

                        vendor.append(broker.getPhoneNumber());
                    }

                    if (vendor.length() > 0) {
                        holder.tv_vendor.setText(vendor.toString());
                    } else {
                        holder.tv_vendor.setText("");
                    }
                }
            } else {
                holder.linear_broker.setVisibility(View.GONE);
            }
        } else {
            holder.linear_broker.setVisibility(View.GONE);
        }
    }

    /**
     * Called from BindDataToSIM for in-progress trips when the user is a client admin. It repeats
     * the confirm-arrival rule, then chooses between the add-pings action and the stop and
     * time-slot controls.
     */
    private void showActions(ViewHolderSIM holder, Trip devices) {
        if (devices != null) {
            if (devices.getExpectedTimeofArrival() != null) {
                if (devices.getExpectedTimeofArrival().getEstimated() != null) {

                    if (!devices.isNoActions() && !devices.isAutoEnd()) {
                        holder.ivConfirmArrival.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivConfirmArrival.setVisibility(View.GONE);

                    }

                } else {
                    holder.ivConfirmArrival.setVisibility(View.GONE);

                }
            } else {
                holder.ivConfirmArrival.setVisibility(View.GONE);

            }

            // A trip flagged both for no actions and for ending on its own loses the stop and
            // time-slot controls; only admins see the add-pings action.
            if (devices.isNoActions() && devices.isAutoEnd()) {

                if (isClientAdmin) {
                    holder.linear_addPings.setVisibility(View.VISIBLE);

                } else {
                    holder.linear_addPings.setVisibility(View.GONE);

                }
                holder.fa_stop.setVisibility(View.GONE);
                holder.linear_timeSlot.setVisibility(View.GONE);
            } else {
                holder.linear_addPings.setVisibility(View.GONE);
                holder.fa_stop.setVisibility(View.VISIBLE);
                // With time slots disabled this branch leaves the time-slot row as it was; the
                // holder constructor already hid it when the holder was created.
                if (isTimeSlotEnabled) {
                    holder.linear_timeSlot.setVisibility(View.VISIBLE);
                }
            }

        }

    }


    /**
     * Looks up every view of the phone-trip layout once. As in the GPS holder, listeners attached
     * here read getAdapterPosition() at tap time and skip taps while the position is -1.
     */
    class ViewHolderSIM extends RecyclerView.ViewHolder {
        RecyclerView driverRecyclerView;
        LinearLayout tripItemLayout;
        TextView to_text_description, from_text_description;
        ImageView arrow;
        TextView tripId, deviceId;
        Button status;
        TextView ime_number, tv_transporterName, running_text_description,
                parked_text_description, avg_text_description, max_text_description, inactive__text_description,
                last_updated_gps, distance_text;
        LinearLayout linear_customer;
        TextView tv_customer, tv_vendor, tvCargoCategory, cargoCategoryLabel;
        LinearLayout linear_broker, linearCargoCategory;
        TextView tv_vehicleCategoryName, tv_category, tv_ewb, tv_ewbExpiryDate, pings_used, started, completed, drivers, current_location_text_description, lastLocation;
        LinearLayout linearVehicleCatrgoryName, linear_ewbDetails;
        ImageView ivConfirmArrival;
        TextView actualETALable, expectedETALAbel, tvExpectedETA, tvActualETA;
        LinearLayout expectedETALayyout, actualETALayout;

        LinearLayout linearActions;
        LinearLayout linear_layout_phone_location, linear_timeSlot, linear_remarks;
        LinearLayout linear_addPings;
        SwitchCompat switch_timeSlot;
        TextView to_text, from_text, iv_from_text_description, iv_to_text_description, tv_remarks;
        ImageView fa_stop, fa_viewAlert;
        ImageView fa_alert;
        View viewHide;
        ImageView iv_share;
        LinearLayout linear_drivers1, linear_drivers2;
        TextView tv_driver1, tv_driver2, tv_lastLoc1, tv_lastLoc2, tv_lastUpdated1,
                tv_lastUpdated2, tv_avg_text, tv_total_distance;
        Button tv_trackingStatus;
        TextView tv_pings_used, tv_remaining_distance, tv_started, tv_completed, tv_started_gps, tv_completed_gps, tv_total_distance_gps;
        ImageView iv_replaceVehicle;
        Button btn_alertStatus;
        ImageView iv_editExpiry;

        public ViewHolderSIM(View view) {
            super(view);

            tv_category = (TextView) view.findViewById(R.id.tv_category);
            linear_ewbDetails = (LinearLayout) view.findViewById(R.id.linear_ewbDetails);
            tv_ewb = view.findViewById(R.id.tv_ewb);
            tv_ewbExpiryDate = view.findViewById(R.id.tv_ewbExpiryDate);
            iv_editExpiry = view.findViewById(R.id.iv_editExpiry);

            ivConfirmArrival = view.findViewById(R.id.ivConfirmArrival);
            actualETALable = view.findViewById(R.id.actualETALable);
            expectedETALAbel = view.findViewById(R.id.expectedETALAbel);
            expectedETALayyout = view.findViewById(R.id.expectedETALayyout);
            tvExpectedETA = view.findViewById(R.id.tvExpectedETA);
            actualETALayout = view.findViewById(R.id.actualETALayout);
            tvActualETA = view.findViewById(R.id.tvActualETA);
            cargoCategoryLabel = view.findViewById(R.id.cargoCategoryLabel);
            tvCargoCategory = view.findViewById(R.id.tvCargoCategory);
            linearCargoCategory = view.findViewById(R.id.linearCargoCategory);
            tv_vehicleCategoryName = view.findViewById(R.id.tv_vehicleCategoryName);
            linearVehicleCatrgoryName = view.findViewById(R.id.linearVehicleCatrgoryName);
            linear_broker = view.findViewById(R.id.linear_broker);
            tv_vendor = view.findViewById(R.id.tv_vendor);
            linear_customer = view.findViewById(R.id.linear_customer);
            tv_customer = view.findViewById(R.id.tv_customer);
            linear_addPings = view.findViewById(R.id.linear_addPings);
            linear_remarks = view.findViewById(R.id.linear_remarks);
            tv_remarks = view.findViewById(R.id.tv_remarks);
            linear_timeSlot = view.findViewById(R.id.linear_timeSlot);
            switch_timeSlot = view.findViewById(R.id.switch_timeSlot);
            linearActions = view.findViewById(R.id.linearActions);
            fa_viewAlert = view.findViewById(R.id.fa_viewAlert);
            viewHide = view.findViewById(R.id.viewHide);
            deviceId = (TextView) view.findViewById(R.id.deviceName);
            iv_replaceVehicle = view.findViewById(R.id.iv_replaceVehicle);
            tripId = (TextView) view.findViewById(R.id.trip_id);
            ime_number = (TextView) view.findViewById(R.id.ime_number);
            tv_transporterName = (TextView) view.findViewById(R.id.tv_transporterName);

            status = (Button) view.findViewById(R.id.status);
            tv_total_distance = (TextView) view.findViewById(R.id.tv_total_distance);
            tv_remaining_distance = (TextView) view.findViewById(R.id.tv_remaining_distance);
            tv_started = (TextView) view.findViewById(R.id.tv_started);
            tv_pings_used = view.findViewById(R.id.tv_pings_used);
            tv_avg_text = view.findViewById(R.id.tv_avg_text);
            tv_completed = (TextView) view.findViewById(R.id.tv_completed);
            fa_stop = (ImageView) view.findViewById(R.id.fa_stop);

            fa_alert = (ImageView) view.findViewById(R.id.fa_alert);
            // The instant-alert icon is hidden as soon as the holder is created; BindDataToSIM
            // still attaches its tap handler on each bind.
            fa_alert.setVisibility(View.GONE);

            iv_share = view.findViewById(R.id.iv_share);

            driverRecyclerView = (RecyclerView) view.findViewById(R.id.driverRecyclerView);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            linear_layout_phone_location = (LinearLayout) view.findViewById(R.id.linear_layout_phone_location);
            to_text = (TextView) view.findViewById(R.id.to_text);
            to_text_description = (TextView) view.findViewById(R.id.to_text_description);
            iv_to_text_description = view.findViewById(R.id.iv_to_text_description);
            from_text = (TextView) view.findViewById(R.id.from_text);
            from_text_description = (TextView) view.findViewById(R.id.from_text_description);
            iv_from_text_description = view.findViewById(R.id.iv_from_text_description);
            tripItemLayout = view.findViewById(R.id.tripItemLayout);
            tv_total_distance_gps = view.findViewById(R.id.tv_total_distance_gps);
            running_text_description = (TextView) view.findViewById(R.id.running_text_description);
            parked_text_description = (TextView) view.findViewById(R.id.parked_text_description);
            inactive__text_description = (TextView) view.findViewById(R.id.inactive__text_description);
            tv_completed_gps = (TextView) view.findViewById(R.id.tv_completed_gps);
            tv_started_gps = (TextView) view.findViewById(R.id.tv_started_gps);
            avg_text_description = (TextView) view.findViewById(R.id.avg_text_description);
            max_text_description = (TextView) view.findViewById(R.id.max_text_description);
            last_updated_gps = view.findViewById(R.id.last_updated_gps);
            current_location_text_description = view.findViewById(R.id.current_location_text_description);

            linear_drivers1 = view.findViewById(R.id.linear_drivers1);
            linear_drivers2 = view.findViewById(R.id.linear_drivers2);
            tv_driver1 = view.findViewById(R.id.tv_driver1);
            tv_driver2 = view.findViewById(R.id.tv_driver2);
            tv_lastLoc1 = view.findViewById(R.id.tv_lastLoc1);
            tv_lastLoc2 = view.findViewById(R.id.tv_lastLoc2);
            tv_lastUpdated1 = view.findViewById(R.id.tv_lastUpdated1);
            tv_lastUpdated2 = view.findViewById(R.id.tv_lastUpdated2);
            distance_text = view.findViewById(R.id.tv_distance_text);
            pings_used = view.findViewById(R.id.pings_used);
            started = view.findViewById(R.id.started);
            completed = view.findViewById(R.id.completed);
            drivers = view.findViewById(R.id.drivers);
            lastLocation = view.findViewById(R.id.lastLocation);
            tv_trackingStatus = view.findViewById(R.id.tv_trackingStatus);
            btn_alertStatus = view.findViewById(R.id.btn_alertStatus);

            // Time-slot visibility is first set from the flag when the holder is created;
            // showActions may show the row again for admins.
            if (isTimeSlotEnabled) {
                linear_timeSlot.setVisibility(View.VISIBLE);
            } else {
                linear_timeSlot.setVisibility(View.GONE);
            }

            // Each tap handler checks for a callback and a valid adapter position before
            // forwarding.
            ime_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onDocNumberClicked(getAdapterPosition());
                        }
                    }
                }
            });

            iv_editExpiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onEditExpiryClicked(getAdapterPosition());
                        }
                    }
                }
            });

            // The add-pings row forwards the current adapter position; showActions decides whether
            // it is visible.
            linear_addPings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onAddPingsClicked(getAdapterPosition());
                        }
                    }
                }
            });

            iv_from_text_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onLocationFromEdit(getAdapterPosition());
                        }
                    }
                }
            });
            iv_replaceVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onReplaceVehicleClicked(getAdapterPosition());
                        }
                    }
                }
            });

            fa_viewAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onViewAlertClicked(getAdapterPosition());
                        }
                    }
                }
            });

            iv_to_text_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInterface != null) {
                        if (getAdapterPosition() > -1) {
                            deviceInterface.onLocationToEdit(getAdapterPosition());
                        }
                    }

                }
            });

            // Typefaces are set once per holder; value labels get blackTypeFace and descriptions
            // get mediumTypeFace.
            from_text_description.setTypeface(mediumTypeFace);
            to_text_description.setTypeface(mediumTypeFace);
            distance_text.setTypeface(blackTypeFace);
            pings_used.setTypeface(blackTypeFace);
            tv_pings_used.setTypeface(mediumTypeFace);
            tv_total_distance.setTypeface(mediumTypeFace);
            started.setTypeface(blackTypeFace);
            completed.setTypeface(blackTypeFace);
            tv_completed.setTypeface(blackTypeFace);
            tv_started.setTypeface(mediumTypeFace);
            tv_completed.setTypeface(mediumTypeFace);
            current_location_text_description.setTypeface(mediumTypeFace);
            drivers.setTypeface(blackTypeFace);
            lastLocation.setTypeface(blackTypeFace);
            tv_driver1.setTypeface(mediumTypeFace);
            tv_driver2.setTypeface(mediumTypeFace);
            tv_lastLoc1.setTypeface(mediumTypeFace);
            tv_lastLoc2.setTypeface(mediumTypeFace);
            tv_lastUpdated1.setTypeface(blackTypeFace);
            tv_lastUpdated2.setTypeface(blackTypeFace);

        }

    }

    /**
     * Binds one phone trip in its constructor and is then dropped. Unlike the GPS binder, parts of
     * the row such as vendor, remarks and ETA are only filled while the row is the expanded one.
     */
    private class BindDataToSIM {
        ViewHolderSIM holderSIM;
        Trip device;
        int position;

        public BindDataToSIM(ViewHolderSIM holderSIM, Trip device, int position) {
            this.holderSIM = holderSIM;
            this.device = device;
            this.position = position;

            if (device != null) {
                setCargoLabel(holderSIM.cargoCategoryLabel);

                holderSIM.tripItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.clickItem(device.get_id());
                    }
                });

                // The formatted registration is upper-cased. Without a registration number the
                // title keeps whatever text the view already had.
                if (device.getRegistrationPermitNumber() != null) {
                    String formatedtxt = ValidationUtils.getRegistrationFormat(device.getRegistrationPermitNumber());
                    holderSIM.deviceId.setText(formatedtxt.toUpperCase());
                }
                if (device.getTripIdObject() != null) {
                    if (device.getTripIdObject().getTransDocNumber() != null) {

                        setDocNumber(holderSIM, device.getTripIdObject());
                        holderSIM.ime_number.setVisibility(View.VISIBLE);
                    } else {
                        holderSIM.ime_number.setText("");
                        holderSIM.ime_number.setVisibility(View.GONE);

                    }


                    if (device.getTripIdObject().getCategory() != null) {
                        holderSIM.tv_category.setText("Category: " + device.getTripIdObject().getCategory());
                        holderSIM.tv_category.setVisibility(View.VISIBLE);
                    } else {
                        holderSIM.tv_category.setText("");
                        holderSIM.tv_category.setVisibility(View.GONE);
                    }

                } else {
                    holderSIM.ime_number.setText("");
                    holderSIM.ime_number.setVisibility(View.GONE);

                    holderSIM.tv_category.setText("");
                    holderSIM.tv_category.setVisibility(View.GONE);

                }

                // Transporter name is shown with the "Transporter: " prefix, or hidden with empty
                // text.
                if (device.getTranspoterName() != null) {

                    holderSIM.tv_transporterName.setText("Transporter: " + device.getTranspoterName());
                    holderSIM.tv_transporterName.setVisibility(View.VISIBLE);

                } else {
                    holderSIM.tv_transporterName.setText("");
                    holderSIM.tv_transporterName.setVisibility(View.GONE);
                }

                // Phone rows use the "ID " prefix, and set nothing when the trip id is missing.
                if (device.getTripIdObject() != null) {
                    if (device.getTripIdObject().getTripId() != null) {
                        holderSIM.tripId.setText("ID " + device.getTripIdObject().getTripId());
                    }
                }
                // From and to names follow the same rule as GPS rows: a name of one character or
                // less, or missing info, shows "NA".
                if (device.getFrom().getLocationInfo() != null) {
                    String locationName = "";
                    if (device.getFrom().getLocationInfo().getName() != null) {
                        locationName += "" + device.getFrom().getLocationInfo().getName();
                    }


                    if (locationName.length() > 1) {
                        holderSIM.from_text_description.setText(locationName);
                    } else {
                        holderSIM.from_text_description.setText("NA");
                    }
                } else {
                    holderSIM.from_text_description.setText("NA");
                }
                if (device.getTo().getLocationInfo() != null) {
                    String locationName = "";
                    if (device.getTo().getLocationInfo().getName() != null) {
                        locationName += "" + device.getTo().getLocationInfo().getName();

                    }


                    if (locationName.length() > 1) {
                        holderSIM.to_text_description.setText(locationName);
                    } else {
                        holderSIM.to_text_description.setText("NA");
                    }
                } else {
                    holderSIM.to_text_description.setText("NA");

                }

                // With a trip object, the alert button shows "Alert " plus the status, blue when
                // it is "Active" in any case and orange otherwise, or red "Alert Not Set" when
                // there is no status. Without a trip object the button is hidden.
                if (device.getTripIdObject() != null) {
                    if (device.getTripIdObject().getAllAlertStatus() != null) {
                        holderSIM.btn_alertStatus.setVisibility(View.VISIBLE);
                        String alertSet = device.getTripIdObject().getAllAlertStatus();
                        holderSIM.btn_alertStatus.setText("Alert " + alertSet);
                        if (alertSet.equalsIgnoreCase("Active")) {
                            holderSIM.btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                        } else {
                            holderSIM.btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                        }
                    } else {
                        holderSIM.btn_alertStatus.setVisibility(View.VISIBLE);
                        holderSIM.btn_alertStatus.setText("Alert Not Set");
                        holderSIM.btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
                    }
                } else {
                    holderSIM.btn_alertStatus.setVisibility(View.GONE);

                }

                // This must come after the alert step: a completed trip hides the alert button
                // again, along with the stop, share, actions, add-pings and edit controls.
                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getEnd() != null) {

                        holderSIM.status.setBackgroundResource(R.drawable.gray_background);
                        holderSIM.status.setText("Completed");
                        holderSIM.fa_stop.setVisibility(View.GONE);
                        holderSIM.iv_share.setVisibility(View.GONE);
                        holderSIM.btn_alertStatus.setVisibility(View.GONE);
                        holderSIM.linearActions.setVisibility(View.GONE);
                        holderSIM.linear_addPings.setVisibility(View.GONE);
                        holderSIM.iv_from_text_description.setVisibility(View.GONE);
                        holderSIM.iv_to_text_description.setVisibility(View.GONE);
                        holderSIM.iv_editExpiry.setVisibility(View.GONE);
                        holderSIM.iv_replaceVehicle.setVisibility(View.GONE);

                    } else {
                        holderSIM.status.setBackgroundResource(R.drawable.active_background);
                        holderSIM.status.setText("In Progress");
                        holderSIM.fa_stop.setVisibility(View.VISIBLE);
                        holderSIM.iv_share.setVisibility(View.VISIBLE);
                        holderSIM.iv_editExpiry.setVisibility(View.VISIBLE);

                        holderSIM.linearActions.setVisibility(View.VISIBLE);

                        // Only admins get showActions; for others the confirm-arrival, add-pings
                        // and time-slot views keep the state set earlier.
                        if (isClientAdmin) {
                            showActions(holderSIM, device);
                        }

                        // Trips flagged both to end on their own and for no actions lose the
                        // location-edit and replace-vehicle icons even while running.
                        if (device.isAutoEnd() && device.isNoActions()) {
                            holderSIM.iv_from_text_description.setVisibility(View.GONE);
                            holderSIM.iv_to_text_description.setVisibility(View.GONE);
                            holderSIM.iv_replaceVehicle.setVisibility(View.GONE);
                        } else {
                            holderSIM.iv_from_text_description.setVisibility(View.VISIBLE);
                            holderSIM.iv_to_text_description.setVisibility(View.VISIBLE);
                            holderSIM.iv_replaceVehicle.setVisibility(View.VISIBLE);
                        }
                    }
                }


                // Only the first two drivers are shown. An empty list hides both driver rows,
                // while a null list leaves them as they were.
                if (device.getDrivers() != null) {
                    if (device.getDrivers().size() > 0) {
                        holderSIM.linear_drivers1.setVisibility(View.VISIBLE);
                        Drivers driver = device.getDrivers().get(0);
                        if (driver.getName() != null) {
                            holderSIM.tv_driver1.setText(driver.getName());
                        }

                        // For the first driver, a location with address info shows the formAddress
                        // text, with "--" for an empty result, and the time from
                        // ValidationUtils.getLastTime.
                        if (driver.getLatestLocationIdObject() != null) {
                            if (driver.getLatestLocationIdObject().getLocationInfo() != null) {
                                String address = formAddress(driver.getLatestLocationIdObject().getLocationInfo());
                                if (address != null && !address.equalsIgnoreCase("")) {
                                    holderSIM.tv_lastLoc1.setText(address);
                                } else {
                                    holderSIM.tv_lastLoc1.setText("--");
                                }
                                if (driver.getLatestLocationIdObject().getCreated() != null) {
                                    String createdAt = ValidationUtils.getLastTime(driver.getLatestLocationIdObject().getCreated(), true);
                                    holderSIM.tv_lastUpdated1.setText(createdAt);
                                } else {
                                    holderSIM.tv_lastUpdated1.setText("--");
                                }
                            } else {

                                // Without address info but with an error reason, the driver's
                                // reference location is used: its name if known, else the error
                                // reason, with the reference location's time. No error reason
                                // shows "--" for both.
                                if (driver.getLatestLocationIdObject().getErrorReason() != null) {
                                    if (driver.getLatestLocationIdObject().getRefLocationId() != null) {
                                        if (driver.getLatestLocationIdObject().getRefLocationId().getLocationInfo() != null) {
                                            if (driver.getLatestLocationIdObject().getRefLocationId().getLocationInfo().getName() != null) {
                                                holderSIM.tv_lastLoc1.setText(driver.getLatestLocationIdObject().getRefLocationId().getLocationInfo().getName());
                                            } else {
                                                holderSIM.tv_lastLoc1.setText(driver.getLatestLocationIdObject().getErrorReason());
                                            }
                                        } else {
                                            holderSIM.tv_lastLoc1.setText("--");
                                        }
                                        if (driver.getLatestLocationIdObject().getRefLocationId().getCreated() != null) {
                                            String createdAt = ValidationUtils.getLastTime(driver.getLatestLocationIdObject().getRefLocationId().getCreated(), true);
                                            holderSIM.tv_lastUpdated1.setText(createdAt);
                                        } else {
                                            holderSIM.tv_lastUpdated1.setText("--");
                                        }
                                    } else {
                                        holderSIM.tv_lastLoc1.setText("--");
                                    }

                                } else {
                                    holderSIM.tv_lastLoc1.setText("--");
                                    holderSIM.tv_lastUpdated1.setText("--");
                                }

                            }
                        } else {
                            holderSIM.tv_lastLoc1.setText("--");
                            holderSIM.tv_lastUpdated1.setText("--");
                        }

                        // The second driver row is shown only when there are at least two drivers.
                        if (device.getDrivers().size() > 1) {
                            holderSIM.linear_drivers2.setVisibility(View.VISIBLE);
                            Drivers driver2 = device.getDrivers().get(1);
                            if (driver2.getName() != null) {
                                holderSIM.tv_driver2.setText(driver2.getName());
                            }

                            if (driver2.getLatestLocationIdObject() != null) {
                                if (driver2.getLatestLocationIdObject().getLocationInfo() != null) {
                                    String address = formAddress(driver2.getLatestLocationIdObject().getLocationInfo());
                                    if (address != null && !address.equalsIgnoreCase("")) {
                                        holderSIM.tv_lastLoc2.setText(address);
                                    } else {
                                        holderSIM.tv_lastLoc2.setText("--");
                                    }
                                    if (driver2.getLatestLocationIdObject().getCreated() != null) {
                                        String createdAt = ValidationUtils.getLastTime(driver2.getLatestLocationIdObject().getCreated(), true);
                                        holderSIM.tv_lastUpdated2.setText(createdAt);
                                    } else {
                                        holderSIM.tv_lastUpdated2.setText("--");
                                    }
                                } else {


                                    // For the second driver the error path shows "--" as the
                                    // location and uses the latest location's own time, not a
                                    // reference location.
                                    if (driver2.getLatestLocationIdObject().getErrorReason() != null) {
                                        holderSIM.tv_lastLoc2.setText("--");
                                        if (driver2.getLatestLocationIdObject().getCreated() != null) {
                                            String createdAt = ValidationUtils.getLastTime(driver2.getLatestLocationIdObject().getCreated(), true);
                                            holderSIM.tv_lastUpdated2.setText(createdAt);
                                        } else {
                                            holderSIM.tv_lastUpdated2.setText("--");
                                        }
                                    } else {
                                        holderSIM.tv_lastLoc2.setText("--");
                                        holderSIM.tv_lastUpdated2.setText("--");
                                    }
                                }
                            } else {
                                holderSIM.tv_lastLoc2.setText("--");
                                holderSIM.tv_lastUpdated2.setText("--");
                            }
                        } else {
                            holderSIM.linear_drivers2.setVisibility(View.GONE);
                        }
                    } else {

                        holderSIM.linear_drivers1.setVisibility(View.GONE);
                        holderSIM.linear_drivers2.setVisibility(View.GONE);
                    }

                }
                // Total distance is shown with a " Kms" suffix, so 12.5 gives "12.5 Kms"; exactly
                // 0.0 shows "NA".
                if ((device.getTotalDistances() != 0.0)) {
                    holderSIM.tv_total_distance.setText(device.getTotalDistances() + " Kms");
                } else {
                    holderSIM.tv_total_distance.setText("NA");
                }
                if (device.getDistanceTravelled() != null) {
                    // Distance travelled is converted and shortened the same way as the GPS
                    // odometer value.
                    holderSIM.tv_remaining_distance.setText("" + currencyShortener.shorten(ValidationUtils.getKms(device.getDistanceTravelled())));
                } else {
                    holderSIM.tv_remaining_distance.setText("NA");
                }


                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getStart() != null) {
                        holderSIM.tv_started.setText("" + DateTimeUtils.getTimeForTripNewLine(device.getTimeLines().getStart()));
                    } else {
                        holderSIM.tv_started.setText("NA");
                    }
                } else {
                    holderSIM.tv_started.setText("NA");
                }
                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getEnd() != null) {
                        holderSIM.tv_completed.setText("" + DateTimeUtils.getTimeForTripNewLine(device.getTimeLines().getEnd()));
                    } else {
                        holderSIM.tv_completed.setText("NA");
                    }
                } else {
                    holderSIM.tv_completed.setText("NA");
                }
                if (device.getSpeed() != null) {
                    if (device.getSpeed().getAverage() != null) {
                        // The average speed is shown as received, without the rounding used on GPS
                        // rows.
                        holderSIM.tv_avg_text.setText("" + device.getSpeed().getAverage());
                    } else {
                        holderSIM.tv_avg_text.setText("NA");
                    }
                } else {
                    holderSIM.tv_avg_text.setText("NA");
                }

                // Customer, vehicle category and cargo category are filled on every bind; vendor,
                // remarks and ETA only when the row is expanded.
                showCustomer(device, holderSIM);
                showVehicleCategory(device, holderSIM);
                showCargoCategory(device, holderSIM);


                // Only trips with no client id can expand. For the others, the arrow still updates
                // currentPosition but nothing expands. Remarks, vendor and ETA are filled on every
                // bind of the expanded row.
                if (currentPosition == position && device.getClientId() == null) {
                        if (holderSIM.linear_layout_phone_location.getVisibility() == View.GONE) {
                            holderSIM.linear_layout_phone_location.setVisibility(View.VISIBLE);
                            holderSIM.arrow.setImageResource(R.drawable.ic_half_up);
                            holderSIM.linear_layout_phone_location.startAnimation(slideDown);
                        }

                            // The remarks row is shown first and then narrowed by the trip's own
                            // remarks, hidden with "-" when there are none.
                            holderSIM.linear_remarks.setVisibility(View.VISIBLE);

                            if (device.getTripIdObject() != null) {
                                if (device.getTripIdObject().getRemarks() != null) {
                                    holderSIM.linear_remarks.setVisibility(View.VISIBLE);
                                    holderSIM.tv_remarks.setText(device.getTripIdObject().getRemarks());
                                } else {
                                    holderSIM.linear_remarks.setVisibility(View.GONE);
                                    holderSIM.tv_remarks.setText("-");
                                }
                            }
                            // Vendor and ETA are filled only here, so collapsed rows do not spend
                            // work on them.
                            showVendors(device, holderSIM);
                            showETA(device, holderSIM);

                } else if (holderSIM.linear_layout_phone_location.getVisibility() != View.GONE) {
                            // Collapsing hides the details, remarks, vendor and customer sections
                            // together and flips the arrow back down before the slide-up plays.
                            holderSIM.linear_layout_phone_location.setVisibility(View.GONE);
                            holderSIM.linear_remarks.setVisibility(View.GONE);

                            holderSIM.linear_broker.setVisibility(View.GONE);

                            holderSIM.linear_customer.setVisibility(View.GONE);
                            holderSIM.arrow.setImageResource(R.drawable.ic_half_down);
                            holderSIM.linear_layout_phone_location.startAnimation(slideUp);

                }

                // These handlers all use the bind-time position and are replaced on every bind.
                holderSIM.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.onShareClicked(position);
                    }
                });
                holderSIM.fa_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.endTrip(position);
                    }
                });

                holderSIM.ivConfirmArrival.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.confirmArrival(position);
                    }
                });
                // The instant-alert icon forwards the bind-time position, though the holder hides
                // the icon when created.
                holderSIM.fa_alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInterface.onInstantAlertClicked(position);
                    }
                });

                holderSIM.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged rebinds every row, which runs the expand check
                        // above for each of them with the new value.
                        currentPosition = (currentPosition == position) ? -1 : position;
                        notifyDataSetChanged();
                    }
                });

                // Tracking status is shown only for trips that have a timeline and no end time;
                // checkTripActiveOrInactive then sets its text and colour.
                if (device.getTimeLines() != null) {
                    if (device.getTimeLines().getEnd() != null) {
                        holderSIM.tv_trackingStatus.setVisibility(View.GONE);
                    } else {
                        holderSIM.tv_trackingStatus.setVisibility(View.VISIBLE);
                        checkTripActiveOrInactive(holderSIM, device);
                    }
                } else {
                    holderSIM.tv_trackingStatus.setVisibility(View.GONE);
                }

                // Expiry details come last, after the completed-trip step may already have hidden
                // the expiry edit icon.
                setEWBDetails(holderSIM, device);
            }

            // The spacer view is shown only on the final row, even when the trip is null.
            if (position == (deviceListFilterd.size() - 1)) {
                holderSIM.viewHide.setVisibility(View.VISIBLE);
            } else {
                holderSIM.viewHide.setVisibility(View.GONE);
            }

            // The old listener is removed first so that setting the checked state for this trip
            // does not fire the listener left from the holder's previous bind and report a change
            // nobody made.
            holderSIM.switch_timeSlot.setOnCheckedChangeListener(null);

            // The switch mirrors the trip's slot-frequency flag each time the row is bound.
            if (device.isSlotFrequency()) {
                holderSIM.switch_timeSlot.setChecked(true);
            } else {
                holderSIM.switch_timeSlot.setChecked(false);
            }

            holderSIM.switch_timeSlot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (deviceInterface != null) {
                        // The bind-time position is 0 or more for bound rows, so this check passes
                        // for every bound row.
                        if (position > -1) {
                            deviceInterface.onTimeSlotChecked(position, isChecked);
                            // Clearing the selected position after a switch change means the next
                            // rebind shows every row collapsed.
                            currentPosition = -1;
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts the tracked sources that are active and adds up their ping allowances. With sources
     * of 10 and 5 pings, one of them active, and 3 pings used, a non-continuous trip shows "3/15"
     * and "tracking active"; a continuous one shows just "3". A null source list leaves both views
     * unchanged.
     */
    private void checkTripActiveOrInactive(ViewHolderSIM holder, Trip device) {

        if (device != null) {
            if (device.getTrackSourceIds() != null) {
                ArrayList<TrackSourceIds> trackSourceIdsList = device.getTrackSourceIds();
                int activeCount = 0;
                int totalPingCount = 0;

                // Each source adds its ping count to the total whether or not it is active, so the
                // allowance covers inactive sources too.
                for (int j = 0; j < trackSourceIdsList.size(); j++) {
                    TrackSourceIds trackSourceIds = trackSourceIdsList.get(j);

                    if (trackSourceIds.isToTrack()) {
                        activeCount++;
                    }

                    totalPingCount += trackSourceIds.getNoOfPings();
                }

                // Continuous tracking shows only the used count, since the total is left out; with
                // no used count the text falls back to "0" or "0/total".
                if (device.getPingsUsed() != null) {
                    if (device.isContinuousTracking()) {
                        holder.tv_pings_used.setText("" + device.getPingsUsed());
                    } else {
                        holder.tv_pings_used.setText(device.getPingsUsed() + "/" + totalPingCount);

                    }
                } else {
                    if (device.isContinuousTracking()) {
                        holder.tv_pings_used.setText("0");
                    } else {
                        holder.tv_pings_used.setText("0" + "/" + totalPingCount);

                    }
                }

                // One active source is enough for "tracking active" on a blue background; with
                // none the status is "tracking inactive" on orange.
                if (activeCount > 0) {
                    holder.tv_trackingStatus.setText(R.string.tracking_active);
                    holder.tv_trackingStatus.setBackgroundResource(R.drawable.blue_background_bg);
                } else {
                    holder.tv_trackingStatus.setText(R.string.tracking_inactive);
                    holder.tv_trackingStatus.setBackgroundResource(R.drawable.orange_background);
                }

            }

        }
    }


}
