/*
 * Binds each phone entry of one driver on a trip into a RecyclerView card. It turns the phone's
 * mode, tracking frequency, start and stop times, pings, consent state, last location and next
 * scheduled update into text and visibility. The constructor captures today's and yesterday's date
 * strings, the default frequency from the stored phone-tracking preferences and the enrolment
 * type, and every bind reads these together with the trip's status and flags. Row clicks are
 * caught in ViewHolder and forwarded to a PhonesCallBack with the adapter position and the shared
 * Drivers object, so the host screen performs the actions. Later steps in a bind override
 * visibility set by earlier ones, so the order of those steps decides what is shown.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.model.ConsentDetails;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Drivers;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Phones;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One Drivers and one Trip are shared by every row; driversList holds the phones, and an item's
 * index in it is the position reported to callbacks.
 */
public class TripDriverChildAdapter extends RecyclerView.Adapter<TripDriverChildAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied: the item count and click lookups read this list directly, so
     * any change to it must be followed by a notify call.
     */
    private ArrayList<Phones> driversList;
    Drivers drivers;
    Trip trip;
    /**
     * When false, the manual-location row and the sync and alert icons are hidden on every row of
     * an unfinished trip.
     */
    boolean isManualLOcEnabled;
    boolean isJioEdit;
    /**
     * Read once at construction from storage, with an empty default; only "client" (any case)
     * enables editing of the phone number.
     */
    String enrollmentType;

    /**
     * Display format for start and stop times: day, month and two-digit year with a 12-hour clock
     * and an AM/PM marker, in the device's default locale, reused across binds.
     */
    SimpleDateFormat simpleDateFormat;

    boolean isInProgress;

    /**
     * Computed once in the constructor with DateTimeUtils.getDateString; the next-update labels
     * compare against them, so an adapter kept past midnight still uses the day it was built.
     */
    String yesterday = "";
    String today = "";

    /**
     * Default update frequency taken from phone-tracking preferences and used for phones without
     * their own frequency; both stay 0 when no "frequency" preference is found.
     */
    int prefrHour = 0;
    int prefrMin = 0;
    /**
     * Reloaded from the trip at the start of every bind; when true, the frequency text is replaced
     * by "As per preferences".
     */
    boolean isSlotFrequency = false;
    private Typeface blackTypeFace, mediumTypeFace;
    CurrencyShortener currencyShortener;
    /**
     * Receives every row action; set it through setPhonesCallBack before rows can be clicked.
     */
    PhonesCallBack phonesCallBack;

    public void setPhonesCallBack(PhonesCallBack phonesCallBack) {
        this.phonesCallBack = phonesCallBack;
    }

    /**
     * Order matters: the enrolment type and the default frequency are loaded here, before any bind
     * reads them. Both typefaces are loaded from the app assets once per adapter and then applied
     * in every ViewHolder.
     */
    public TripDriverChildAdapter(Context context, ArrayList<Phones> driversList, Drivers drivers, Trip trip, boolean isManualLOcEnabled, boolean isJioEdit) {
        this.context = context;
        this.driversList = driversList;
        this.drivers = drivers;
        this.trip = trip;
        this.isManualLOcEnabled = isManualLOcEnabled;
        this.isJioEdit = isJioEdit;
        this.enrollmentType = new StorageUtils(this.context).getStringValue("pref_enrolment_type", "");
        getDefaultFrequency();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Subtracting one DAY_OF_MONTH rolls across month and year boundaries, so on the first of
        // a month this gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = DateTimeUtils.getDateString(calendar.getTime());

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());

        today = DateTimeUtils.getDateString(todayCalendar.getTime());
        simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
        currencyShortener = new CurrencyShortener();
        blackTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches item views itself.
        View convertView = ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.driver_trip_view, parent, false);

        return new ViewHolder(convertView);
    }

    /**
     * Expects the mapped mode, in which "phone" has already become "SIM". The start action, time
     * and frequency rows appear only for SIM; any other mode hides all three.
     */
    private void hideLayOuts(ViewHolder holder, String mode) {
        if (!mode.equalsIgnoreCase("SIM")) {
            holder.linearStartAction.setVisibility(View.GONE);
            holder.linear_timeLayout.setVisibility(View.GONE);
            holder.linearFrequency.setVisibility(View.GONE);
        } else {
            holder.linearStartAction.setVisibility(View.VISIBLE);
            holder.linear_timeLayout.setVisibility(View.VISIBLE);
            holder.linearFrequency.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one row from the phone at position. Holders are reused, so each section sets both text
     * and visibility rather than relying on layout defaults.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a null trip, the flag keeps the value from the previous bind.
        if (trip != null) {
            isSlotFrequency = trip.isIs_slot_frequency();
        }
        // Everything below runs only for a non-null phone; a null item leaves the reused views as
        // they were.
        Phones phones = driversList.get(position);
        if (phones != null) {
            if (phones.getMode() != null) {
                String mode = phones.getMode();
                // The label and hideLayOuts see "SIM" in place of "phone", but the location
                // section further down still compares the raw mode with "phone".
                if (mode.equalsIgnoreCase("phone")) {
                    mode = "SIM";
                }
                holder.tv_mode.setText(mode.toUpperCase());

                hideLayOuts(holder, mode);
            }

            if (phones.getDriverName() != null) {
                holder.tv_driverName.setText(phones.getDriverName());
            }

            if (phones.getPhoneNumber() != null) {
                holder.tv_driver_number.setText(phones.getPhoneNumber());
                holder.tv_driver_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Only the first letter of the carrier is capitalised, e.g. "ABC" becomes "Abc".
            if (phones.getCarrier() != null) {
                holder.tv_carrier.setText(initialCap(phones.getCarrier()));
            }
            if (phones.getFrequency() != null) {
                Frequency frequency = phones.getFrequency();
                StringBuffer stringBuffer = new StringBuffer();
                // Hour and minute are strings and must parse as integers when non-empty, because
                // Integer.parseInt throws NumberFormatException and aborts the bind otherwise. A
                // zero still prints its part, e.g. hour "0" and minute "15" give "0 hours 15
                // mins".
                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    if (Integer.parseInt(frequency.getHour()) > 0)
                        stringBuffer.append(frequency.getHour() + " hours ");
                    else {
                        stringBuffer.append("0 hours");
                    }
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(" ");
                    }
                    if (Integer.parseInt(frequency.getMinute()) > 0)
                        stringBuffer.append(frequency.getMinute() + " mins");
                    else {
                        stringBuffer.append("0 mins");
                    }
                }
                holder.tv_update_frequency.setText(stringBuffer.toString());
            } else {
                // With no frequency on the phone, one is built from the preference default and
                // only its non-zero parts are printed: 1 hour and 0 minutes give "1 hours ", and
                // both zero give an empty label. It is stored on the phone, so later binds of the
                // same item take the branch above.
                Frequency frequency = new Frequency();
                frequency.setHour(String.valueOf(prefrHour));
                frequency.setMinute(String.valueOf(prefrMin));

                String s = "";

                if (Integer.parseInt(frequency.getHour()) > 0) {
                    s = s + frequency.getHour() + " hours ";
                }
                if (Integer.parseInt(frequency.getMinute()) > 0) {
                    s = s + frequency.getMinute() + " Mins";
                }
                phones.setFrequency(frequency);
                holder.tv_update_frequency.setText(s);
            }

            // Slot-based frequency replaces the text built above and adds an info icon on the
            // right.
            if (isSlotFrequency) {
                holder.tv_update_frequency.setText("As per preferences");
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
            }

            // A parse failure is only logged, so a reused view keeps its previous start text.
            if (phones.getStartTime() != null) {
                Date startDate;
                try {
                    startDate = DateTimeUtils.parseDate(phones.getStartTime());
                    holder.tv_start_date_time.setText(simpleDateFormat.format(startDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no start time and a trip not "Active", clients may edit the number. This
                // listener captures the bind-time position, unlike the ViewHolder listeners, which
                // read the position at click time.
                if (trip.getStatus() != null && !trip.getStatus().equalsIgnoreCase("Active")) {
                    holder.tv_driver_number.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (enrollmentType.equalsIgnoreCase("client")) {
                                phonesCallBack.onEditPhoneNumber(position, drivers);
                            }
                        }
                    });
                    if (enrollmentType.equalsIgnoreCase("client")) {
                        holder.tv_driver_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
                    }
                }
            }
            if (phones.getEndTime() != null) {
                Date stopDate;
                try {
                    stopDate = DateTimeUtils.parseDate(phones.getEndTime());
                    holder.tv_stopDateAndTime.setText(simpleDateFormat.format(stopDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The label tells the user which action a click means, and the same toTrack value is
            // passed to onStartTripClick. The finish-reason icon is updated only when the phone is
            // not tracking: visible for a non-empty reason, hidden for null or empty.
            if (phones.getToTrack()) {
                holder.tv_startTracking.setText("Stop Tracking");
            } else {
                holder.tv_startTracking.setText("Start Tracking");
                if (phones.getReasonForFinish() != null) {
                    if (!phones.getReasonForFinish().equalsIgnoreCase("")) {
                        holder.iv_resonForFinish.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_resonForFinish.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_resonForFinish.setVisibility(View.GONE);
                }
            }
            // On finished trips the frequency and stop-time icons, the tracking action and the
            // consent link are all removed.
            if (trip.getStatus() != null && trip.getStatus().equalsIgnoreCase("Finished")) {
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tv_startTracking.setVisibility(View.GONE);
                handleConsentLink(false, holder);
            } else {
                holder.tv_startTracking.setVisibility(View.VISIBLE);
            }
            // With pingsUsed 3 and noOfPings "10" the label reads "3/10" and its icon is cleared;
            // a negative pingsUsed leaves just the total.
            if (phones.getNoOfPings() != null) {
                holder.tv_pings.setText(phones.getNoOfPings());
                if (phones.getPingsUsed() >= 0) {
                    holder.tv_pings.setText(phones.getPingsUsed() + "/" + phones.getNoOfPings());
                    holder.tv_pings.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            }
            // Adds the info icon again after the finished-trip step may have cleared it, so
            // slot-frequency rows keep the icon on finished trips too.
            if (isSlotFrequency) {
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);

            }
            // status
            String status = "";
            // status and lastUpdatedAt are filled from the consent state; the location section may
            // then replace lastUpdatedAt with the age of the latest fix. tv_lastUpdated receives
            // the final value, which is empty if nothing set it.
            String lastUpdatedAt = "";
            // Consent is matched case-insensitively against "Pending", "Denied" and "Process
            // Initiated", and any other value counts as given. A null consent leaves status empty.
            if (phones.getConsent() != null) {
                if (phones.getConsent().equalsIgnoreCase("Pending")) {
                    // The consent link is offered only while the trip is not finished.
                    if (trip.getStatus() != null &&
                            trip.getStatus().equalsIgnoreCase("Finished")) {
                        handleConsentLink(false, holder);
                    } else {
                        handleConsentLink(true, holder);
                    }

                    status = "Status: User has not provided the consent yet";
                    if (phones.getPendingAt() != null) {
                        try {
                            // Relative time from ValidationUtils, with any "ago" removed and "From
                            // " in front; a failure is logged and leaves the text empty.
                            lastUpdatedAt = "From " + ValidationUtils.getLastTime(phones.getPendingAt(), true).replace("ago", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The consent number comes from DataHelper by carrier; without a carrier, the
                    // awaiting-consent hint is hidden.
                    if (phones.getCarrier() != null) {
                        holder.linear_awaitingConsent.setVisibility(View.VISIBLE);
                        String consentNumber;
                        consentNumber = DataHelper.getConsentNumberByCarrier(phones.getCarrier());
                        holder.tv_smsContent.setText("If you didn't receive consent message please send SMS Y to " + consentNumber);
                    } else {
                        holder.linear_awaitingConsent.setVisibility(View.GONE);
                    }

                } else if (phones.getConsent().equalsIgnoreCase("Denied")) {
                    status = "Status: Consent Denied";
                } else if (!phones.getConsent().equalsIgnoreCase("Process Initiated")) {
                    handleConsentLink(false, holder);

                    status = "Status: Consent Given";
                    if (phones.getAllowedAt() != null) {
                        try {
                            lastUpdatedAt = "From " + ValidationUtils.getLastTime(phones.getAllowedAt(), true).replace("ago", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    holder.linear_awaitingConsent.setVisibility(View.GONE);
                } else {
                    // "Process Initiated" shows the raw consent text, e.g. "Status: Process
                    // Initiated", with the time since processInitiatedAt.
                    handleConsentLink(false, holder);
                    status = "Status: " + phones.getConsent();
                    if (phones.getProcessInitiatedAt() != null) {
                        try {
                            lastUpdatedAt = "From " + ValidationUtils.getLastTime(phones.getProcessInitiatedAt(), true).replace("ago", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


            // Applies only to raw mode "phone" with consent exactly "Allowed" (any case). The
            // address of the latest fix is shown and the status line hidden; in every fallback the
            // status reads "Consent Given" regardless of the status built above.
            if (phones.getMode() != null && phones.getMode().equalsIgnoreCase("phone") && phones.getConsent() != null && phones.getConsent().equalsIgnoreCase("Allowed")
            ) {
                handleConsentLink(false, holder);
                if (phones.getLatest_location_id() != null) {

                    Latest_Location_Id latestLocationId = phones.getLatest_location_id();

                    if (latestLocationId != null && latestLocationId.getLocationInfo() != null) {
                        // this is latest location
                        String addressFromLatestLocation = getAddressFromLatestLocation(latestLocationId);

                        // An address of one character or less counts as no address.
                        if (addressFromLatestLocation.length() > 1) {
                            holder.tv_lastLocationInfo.setText(addressFromLatestLocation);
                            // Replaces the consent-based time with the age of this location
                            // record.
                            lastUpdatedAt = ValidationUtils.getLastTime(phones.getLatest_location_id().getCreated(), true);
                            holder.tv_status.setVisibility(View.GONE);
                            holder.linear_awaitingConsent.setVisibility(View.GONE);
                        } else {
                            holder.tv_lastLocationInfo.setText("");
                            holder.tv_status.setText("Status: Consent Given");
                            holder.tv_status.setVisibility(View.VISIBLE);
                        }
                    } else if (latestLocationId != null && latestLocationId.getLocationInfo() == null && latestLocationId.getErrorReason() != null) {

                        // A fix with no location info but an error reason falls back to the
                        // referenced earlier location, using its formatted address and its
                        // creation time.
                        if (latestLocationId.getRefLocationIdObject() != null) {
                            if (latestLocationId.getRefLocationIdObject().getLocationInfo() != null) {
                                if (latestLocationId.getRefLocationIdObject().getLocationInfo().getFormattedAddress() != null) {
                                    holder.tv_lastLocationInfo.setText(latestLocationId.getRefLocationIdObject().getLocationInfo().getFormattedAddress());
                                } else {
                                    holder.tv_lastLocationInfo.setText("");
                                    holder.tv_status.setText("Status: Consent Given");
                                    holder.tv_status.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.tv_lastLocationInfo.setText("");
                                holder.tv_status.setText("Status: Consent Given");
                                holder.tv_status.setVisibility(View.VISIBLE);
                            }

                            if (latestLocationId.getRefLocationIdObject().getCreated() != null) {
                                lastUpdatedAt = ValidationUtils.getLastTime(latestLocationId.getRefLocationIdObject().getCreated(), true);
                            }
                        } else {
                            holder.tv_lastLocationInfo.setText("");
                            holder.tv_status.setText("Status: Consent Given");
                            holder.tv_status.setVisibility(View.VISIBLE);
                        }
                        holder.linear_awaitingConsent.setVisibility(View.GONE);
                    } else {
                        holder.tv_lastLocationInfo.setText("");
                        holder.tv_status.setText("Status: Consent Given");
                        holder.tv_status.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tv_lastLocationInfo.setText("");
                    holder.tv_status.setText("Status: Consent Given");
                    holder.tv_status.setVisibility(View.VISIBLE);
                }
            } else if (phones.getMode() != null && !phones.getMode().equalsIgnoreCase("phone")
                    && phones.getLatest_location_id() != null) {
                // Other modes that have a latest location show its address; when it is empty, the
                // consent status computed above is shown instead of a fixed text.
                Latest_Location_Id latestLocationId = phones.getLatest_location_id();
                if (latestLocationId != null) {
                    // this is latest location
                    String addressFromLatestLocation = getAddressFromLatestLocation(latestLocationId);
                    if (addressFromLatestLocation.length() > 1) {
                        holder.tv_lastLocationInfo.setText(addressFromLatestLocation);
                        lastUpdatedAt = ValidationUtils.getLastTime(phones.getLatest_location_id().getCreated(), true);
                        holder.tv_status.setVisibility(View.GONE);
                        holder.linear_awaitingConsent.setVisibility(View.GONE);
                    } else {
                        holder.tv_lastLocationInfo.setText("");
                        holder.tv_status.setText(status);
                        holder.tv_status.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no usable location the consent status is shown, which is empty when consent
                // is null.
                holder.tv_lastLocationInfo.setText("");
                holder.tv_status.setText(status);
                holder.tv_status.setVisibility(View.VISIBLE);
            }

            // Shown only when a delivery status exists, and hidden otherwise so a reused row does
            // not keep another phone's status.
            if (phones.getWhatsAppConsentLinkStatus() != null) {
                holder.tv_whatsAppConsentStatus.setText("WhatsApp Delivery Status : " + phones.getWhatsAppConsentLinkStatus());
                holder.tv_whatsAppConsentStatus.setVisibility(View.VISIBLE);
            } else {
                holder.tv_whatsAppConsentStatus.setVisibility(View.GONE);
            }


            // The next update is labelled against the dates captured at construction: a matching
            // day gives "Today at" plus the time, yesterday's date gives "Yesterday at", and any
            // other date shows only the date string.
            if (phones.isToTrack() && phones.getNextRequestTime() != null) {
                String nextRequestTime = phones.getNextRequestTime();

                try {
                    Date nextRequestDate = DateTimeUtils.parseDate(nextRequestTime);
                    String strNextDate = DateTimeUtils.getDateString(nextRequestDate);

                    if (strNextDate.equalsIgnoreCase(today)) {
                        String time = DateTimeUtils.getTimeString(nextRequestDate);

                        holder.tv_nextUpdate.setText("Next Update: Today at " + time);
                    } else if (strNextDate.equalsIgnoreCase(yesterday)) {
                        String time = DateTimeUtils.getTimeString(nextRequestDate);
                        holder.tv_nextUpdate.setText("Next Update: Yesterday at " + time);
                    } else {
                        holder.tv_nextUpdate.setText("Next Update at: " + strNextDate);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("no-date", phones.getPhoneNumber() + "--" + lastUpdatedAt);

            }

            holder.tv_lastUpdated.setText(lastUpdatedAt);

            // Zero distance shows "NA"; any other value goes through format, e.g. 1234.5 gives
            // "1,234.5 Kms".
            if (phones.getRemainingDistance() != 0) {
                double distance = phones.getRemainingDistance();
                String strDist = format(distance);
                holder.tv_remaining_distance.setText(strDist + " Kms");
            } else {
                holder.tv_remaining_distance.setText("NA");
            }

            // Finished trips hide sync, manual location and the alert icon, and clear the
            // next-update text.
            if (trip.getStatus() != null && trip.getStatus().equalsIgnoreCase("Finished")) {
                holder.iv_sync.setVisibility(View.GONE);
                holder.linear_manualLocation.setVisibility(View.GONE);
                holder.iv_alert.setVisibility(View.GONE);
                holder.tv_nextUpdate.setText("");
            } else {
                // Tracking phones with a carrier get the manual-location row and the sync icon,
                // tracking phones without a carrier only hide the alert, and non-tracking phones
                // get the row without sync.
                if (isManualLOcEnabled) {
                    if (phones.getToTrack() &&
                            trip.getStatus() != null &&
                            !trip.getStatus().equalsIgnoreCase("Finished")
                            && phones.getCarrier() != null) {

                        holder.linear_manualLocation.setVisibility(View.VISIBLE);
                        holder.iv_sync.setVisibility(View.VISIBLE);

                        holder.iv_alert.setVisibility(View.GONE);
                    } else if (phones.getToTrack()) {
                        holder.iv_alert.setVisibility(View.GONE);
                    } else {
                        holder.linear_manualLocation.setVisibility(View.VISIBLE);
                        holder.iv_sync.setVisibility(View.GONE);
                        if (trip.getStatus() != null) {
                            if (trip.getStatus().equalsIgnoreCase("Finished")) {
                                holder.tv_nextUpdate.setText("");
                            }
                        }
                    }
                } else {
                    holder.linear_manualLocation.setVisibility(View.GONE);
                    holder.iv_sync.setVisibility(View.GONE);
                    holder.iv_alert.setVisibility(View.GONE);
                }
            }

            // Runs after the manual-location step so it overrides it: pending, denied or initiated
            // consent hides every location action and clears the next-update text.
            if (phones.getConsent() != null) {
                if (phones.getConsent().equalsIgnoreCase("pending") || phones.getConsent().equalsIgnoreCase("Denied") || phones.getConsent().equalsIgnoreCase("Process Initiated")) {
                    holder.linear_manualLocation.setVisibility(View.GONE);
                    holder.iv_sync.setVisibility(View.GONE);
                    holder.iv_alert.setVisibility(View.GONE);
                    holder.tv_nextUpdate.setText("");
                }

                // The user's reply to the consent request shows only while consent is pending or
                // initiated and checkUserResponse finds a message; the timestamp line changes only
                // when a timestamp exists.
                if (phones.getConsent().equalsIgnoreCase("pending") || phones.getConsent().equalsIgnoreCase("Process Initiated")) {
                    if (checkUserResponse(phones.getConsentDetails())) {
                        holder.linear_userResponse.setVisibility(View.VISIBLE);
                        holder.tv_userResponse.setText("User response: " + phones.getConsentDetails().getUser_response().getMessage());
                        if (phones.getConsentDetails().getUser_response().getTimestamp() != null) {
                            Date datetxt = DateTimeUtils.parseDate(phones.getConsentDetails().getUser_response().getTimestamp());
                            String date = DateTimeUtils.getDateStringMMMDY(datetxt);
                            String time = DateTimeUtils.getTimeString(datetxt);
                            holder.tv_userResponseTimeStamp.setText(date + " " + time);
                        }
                    } else {
                        holder.linear_userResponse.setVisibility(View.GONE);
                    }
                } else {
                    holder.linear_userResponse.setVisibility(View.GONE);
                }
            }
            // Runs last so the no-actions rule overrides every visibility set above.
            showActions(holder);
        }

    }

    /**
     * Delegates to DataHelper; callers treat a result of one character or less as no address.
     */
    private String getAddressFromLatestLocation(Latest_Location_Id latestLocationId) {
        return DataHelper.getAddressFromLatestLocation(latestLocationId);
    }

    /**
     * Returns "" for null or empty input; otherwise the first character is upper-cased and the
     * rest lower-cased.
     */
    private String initialCap(String s) {
        StringBuffer buffer = new StringBuffer();
        if (s != null && s.length() > 0) {
            buffer.append(s.substring(0, 1).toUpperCase());
            buffer.append(s.substring(1).toLowerCase());
        }
        return buffer.toString();
    }

    /**
     * Trips marked both no-actions and auto-end lose the frequency and stop-time icons, the
     * tracking action, sync and manual location; either flag alone changes nothing, and a null
     * trip is skipped.
     */
    private void showActions(ViewHolder holder) {
        if (trip != null)
            if (trip.isNo_actions() && trip.isAuto_end()) {
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tv_startTracking.setVisibility(View.GONE);
                holder.iv_sync.setVisibility(View.GONE);
                holder.linear_manualLocation.setVisibility(View.GONE);
            }
    }

    /**
     * True only when the details, their user response and its message are all non-null; an empty
     * message still counts.
     */
    private boolean checkUserResponse(ConsentDetails consentDetails) {
        if (consentDetails != null && consentDetails.getUser_response() != null && consentDetails.getUser_response().getMessage() != null)
            return true;
        else
            return false;
    }

    @Override
    public int getItemCount() {
        // Reads the current size of the shared list on every call.
        return driversList.size();
    }

    /**
     * Looks up every view once and attaches click handlers that find the row at click time through
     * getAdapterPosition, so they stay correct after items move. A value of -1 (NO_POSITION) means
     * the holder is not bound to a current item, and those handlers ignore the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearFrequency;
        LinearLayout linear_timeLayout;
        LinearLayout linearStartAction;
        LinearLayout linear_manualLocation;

        TextView tv_mode;
        LinearLayout stopDateTimeLayout;
        TextView tv_driverName;
        TextView tv_driver_number;
        TextView tv_carrier;
        TextView tv_remaining_distance;
        TextView tv_update_frequency;
        TextView tv_start_date_time;
        TextView tv_stopDateAndTime;
        TextView tv_pings;
        TextView tv_lastLocationInfo;
        TextView tv_lastUpdated;
        TextView tv_nextUpdate;
        TextView tv_startTracking;

        ImageView iv_sync;
        ImageView iv_alert;

        TextView tv_status;
        ImageView iv_resonForFinish;

        LinearLayout linear_awaitingConsent;
        TextView tv_smsContent;
        LinearLayout linear_userResponse;
        TextView tv_userResponse;
        TextView tv_userResponseTimeStamp;


        TextView tv_whatsAppConsentStatus;

        TextView head_driver_number;
        TextView tv_head_remaining_distance;
        TextView tv_head_update_frequency;
        TextView tv_head_start_date_time;
        TextView tv_head_stopDateAndTime;
        TextView tv_head_pings;
        LinearLayout linear_consentLink;

        public ViewHolder(View itemView) {
            super(itemView);
            linearFrequency = itemView.findViewById(R.id.linearFrequency);
            linear_timeLayout = itemView.findViewById(R.id.linear_timeLayout);
            linearStartAction = itemView.findViewById(R.id.linearStartAction);
            linear_manualLocation = itemView.findViewById(R.id.linear_manualLocation);

            tv_mode = itemView.findViewById(R.id.tv_mode);
            stopDateTimeLayout = itemView.findViewById(R.id.stopDateTimeLayout);
            tv_driverName = itemView.findViewById(R.id.tv_driverName);
            tv_driver_number = itemView.findViewById(R.id.tv_driver_number);
            tv_carrier = itemView.findViewById(R.id.tv_carrier);
            tv_remaining_distance = itemView.findViewById(R.id.tv_remaining_distance);
            tv_update_frequency = itemView.findViewById(R.id.tv_update_frequency);
            tv_start_date_time = itemView.findViewById(R.id.tv_start_date_time);
            tv_stopDateAndTime = itemView.findViewById(R.id.tv_stopDateAndTime);
            tv_pings = itemView.findViewById(R.id.tv_pings);
            tv_lastLocationInfo = itemView.findViewById(R.id.tv_lastLocationInfo);
            tv_lastUpdated = itemView.findViewById(R.id.tv_lastUpdated);
            tv_nextUpdate = itemView.findViewById(R.id.tv_nextUpdate);
            tv_startTracking = itemView.findViewById(R.id.tv_startTracking);

            iv_sync = itemView.findViewById(R.id.iv_sync);
            iv_alert = itemView.findViewById(R.id.iv_alert);
            tv_status = itemView.findViewById(R.id.tv_status);

            iv_resonForFinish = itemView.findViewById(R.id.iv_resonForFinish);

            linear_awaitingConsent = itemView.findViewById(R.id.linear_awaitingConsent);
            tv_smsContent = itemView.findViewById(R.id.tv_smsContent);

            linear_userResponse = itemView.findViewById(R.id.linear_userResponse);
            tv_userResponse = itemView.findViewById(R.id.tv_userResponse);
            tv_userResponseTimeStamp = itemView.findViewById(R.id.tv_userResponseTimeStamp);

            tv_whatsAppConsentStatus = itemView.findViewById(R.id.tv_whatsAppConsentStatus);

            // Passes the phone's toTrack flag so the host knows the current tracking state of the
            // tapped phone.
            iv_resonForFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        Phones phone = driversList.get(getAdapterPosition());
                        phonesCallBack.onReasonForFinishClick(getAdapterPosition(), drivers, phone.getToTrack());
                    }
                }
            });

            tv_startTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        // Also checks the list size, so a click whose position lies beyond the
                        // current list is dropped.
                        if (driversList.size() > getAdapterPosition()) {

                            Phones phone = driversList.get(getAdapterPosition());
                            phonesCallBack.onStartTripClick(getAdapterPosition(), drivers, phone.getToTrack());
                        }
                    }
                }
            });

            tv_stopDateAndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Frequency, sync, alert and pings pass the shared Drivers object rather than the
            // phone; the host finds the phone from the position.
            tv_update_frequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        phonesCallBack.onFrequencyUpdate(getAdapterPosition(), drivers);
                    }
                }
            });

            iv_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        phonesCallBack.onLocationSync(getAdapterPosition(), drivers);
                    }
                }
            });
            iv_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        phonesCallBack.onAlertClick(getAdapterPosition(), drivers);
                    }
                }
            });

            tv_pings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    phonesCallBack.onPingsClick(getAdapterPosition(), drivers);
                }
            });

            head_driver_number = itemView.findViewById(R.id.head_driver_number);
            tv_head_remaining_distance = itemView.findViewById(R.id.tv_head_remaining_distance);
            tv_head_update_frequency = itemView.findViewById(R.id.tv_head_update_frequency);
            tv_head_start_date_time = itemView.findViewById(R.id.tv_head_start_date_time);
            tv_head_stopDateAndTime = itemView.findViewById(R.id.tv_head_stopDateAndTime);
            tv_head_pings = itemView.findViewById(R.id.tv_head_pings);

            linear_consentLink = itemView.findViewById(R.id.linear_consentLink);
            linear_consentLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler also checks that a callback has been set before calling it.
                    if (getAdapterPosition() > -1 && phonesCallBack != null) {
                        phonesCallBack.onConsentLinkClicked(getAdapterPosition(), drivers);
                    }
                }
            });
            // Header labels take blackTypeFace and value labels mediumTypeFace; both were created
            // in the adapter's constructor, so fonts are not reloaded for each row.
            head_driver_number.setTypeface(blackTypeFace);
            tv_driver_number.setTypeface(mediumTypeFace);

            tv_head_remaining_distance.setTypeface(blackTypeFace);
            tv_remaining_distance.setTypeface(mediumTypeFace);

            tv_head_update_frequency.setTypeface(blackTypeFace);
            tv_update_frequency.setTypeface(mediumTypeFace);

            tv_head_start_date_time.setTypeface(blackTypeFace);
            tv_start_date_time.setTypeface(mediumTypeFace);

            tv_head_stopDateAndTime.setTypeface(blackTypeFace);
            tv_stopDateAndTime.setTypeface(mediumTypeFace);

            tv_head_pings.setTypeface(blackTypeFace);
            tv_pings.setTypeface(mediumTypeFace);

            tv_lastLocationInfo.setTypeface(mediumTypeFace);
            tv_lastUpdated.setTypeface(mediumTypeFace);
            tv_status.setTypeface(mediumTypeFace);

            tv_userResponse.setTypeface(mediumTypeFace);
            tv_userResponseTimeStamp.setTypeface(mediumTypeFace);

        }
    }

    /**
     * Called from several branches of a bind, and the last call decides whether the consent-link
     * row shows.
     */
    private void handleConsentLink(boolean show, ViewHolder holder) {
        if (show) {
            holder.linear_consentLink.setVisibility(View.VISIBLE);
        } else {
            holder.linear_consentLink.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host screen; position is the index in the phone list and drivers is the
     * adapter's single Drivers object.
     */
    public interface PhonesCallBack {
        void onLocationSync(int position, Drivers drivers);

        void onAlertClick(int position, Drivers drivers);

        void onReasonForFinishClick(int position, Drivers drivers, boolean toTrack);

        void onFrequencyUpdate(int position, Drivers drivers);

        void onEndTimeUpdate(int position, Drivers drivers);

        void onEditPhoneNumber(int position, Drivers drivers);

        void onStartTripClick(int position, Drivers drivers, boolean toTrack);

        void onPingsClick(int position, Drivers drivers);

        void onConsentLinkClicked(int position, Drivers drivers);
    }

    /**
     * Scans the phone-tracking preferences for the key "frequency" (any case), and if several
     * entries match, the last one wins. Every key must be non-null. With no list, an empty list or
     * no time value, both defaults stay 0.
     */
    private void getDefaultFrequency() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesPhoneTracking();
            if (preferences.size() > 0) {

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferences1 = preferences.get(i);
                    if (preferences1.getKey().equalsIgnoreCase("frequency")) {
                        if (preferences1.getValueTime() != null) {
                            TimeValue timeValue = preferences1.getValueTime();
                            prefrHour = timeValue.getHours();
                            prefrMin = timeValue.getMinutes();
                        }
                    }
                }

            }
        }
    }

    private int calCulateNoOfPings(String tripStartDate, double prefHour, double prefMin, int hour, int min, int sec) {
        double totalPrefMin = (prefHour * 60) + prefMin;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        String sDate = tripStartDate + " " + hour + ":" + min + ":" + sec;
        try {
            date1 = dateFormat.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();

        long difference = Math.abs(date1.getTime() - currentDate.getTime());
        long differenceSeconds = difference / 1000;
        double differenceMinutes = (double) differenceSeconds / 60;

        int pings = (int) Math.ceil(differenceMinutes / totalPrefMin);

        Log.d("No of pings", "" + pings);

        return pings;
    }

    /**
     * Below 1000 the value gets up to two decimals and no grouping, e.g. 5.678 gives "5.68". From
     * 1000 up, the thousands are formatted separately and joined by a comma to the remainder
     * padded to three digits, e.g. 1005 gives "1,005". DecimalFormat rounds half-even by default.
     */
    public String format(double input) {
        if (input < 1000) return (input < 10 ? format("#.##", input)
                : (input < 100 ? format("##.##", input)
                : format("###.##", input)));
        else return format(",##", (int) (input / 1000)) + ','
                + format("000.##", input % 1000);
    }

    /**
     * Builds a new DecimalFormat on each call, using the separators of the default locale.
     */
    private String format(String format, Object number) {
        return new DecimalFormat(format).format(number);

    }
}
