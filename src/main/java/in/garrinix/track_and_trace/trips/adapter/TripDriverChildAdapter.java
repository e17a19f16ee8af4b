/*
 * Binds one row per phone in a driver group of a trip, showing contact details, the tracking
 * window, the update frequency, the ping count, the consent state, the last known location and the
 * next update time. The trip-level flags (ended, continuous tracking, slot frequency, auto-end
 * with no actions) and the per-phone consent value decide which values, edit icons and buttons
 * each row shows. Taps on row controls are forwarded through the PhonesCallBack interface with the
 * row's current adapter position and the shared Drivers object. The owner must supply that
 * callback before rows can be tapped. The default frequency and the today and yesterday date
 * strings are worked out once, in the constructor.
 */
package in.garrinix.track_and_trace.trips.adapter;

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

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.model.ConsentDetails;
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
 * RecyclerView adapter over a list of Phones entries. Every row shares the same Drivers and Trip
 * objects, so every row reads the same trip-wide state.
 */
public class TripDriverChildAdapter extends RecyclerView.Adapter<TripDriverChildAdapter.ViewHolder> {
    /**
     * Receiver for all row actions. Set it through setPhonesCallBack before rows are tapped,
     * because most listeners call it without a null check.
     */
    PhonesCallBack phonesCallBack;
    private Context context;
    private ArrayList<Phones> driversList;
    /**
     * Group object handed back unchanged in every callback, so the listener can tell which driver
     * group the tapped position belongs to.
     */
    Drivers drivers;
    /**
     * Trip whose timelines, continuous-tracking flag, slot-frequency flag and auto-end flags steer
     * the binding. Most of onBindViewHolder dereferences it directly, so it is expected to be
     * non-null.
     */
    Trip trip;
    boolean isJioEdit,isInProgress,isManualLOcEnabled;

    SimpleDateFormat simpleDateFormat;
    CurrencyShortener currencyShortener;
    /**
     * Date strings for the day before and the day of construction, in DateTimeUtils.getDateString
     * form. They are compared against the next request date to print "Today" or "Yesterday".
     */
    String yesterday = "", today = "";

    /**
     * Fallback frequency read from the phone-tracking preferences by getDefaultFrequency. It stays
     * 0 and 0 when no "frequency" preference exists.
     */
    int prefrHour = 0, prefrMin = 0;
    boolean isSlotFrequency = false;

    /**
     * Loads the default frequency and the reference dates up front, so every bind uses the same
     * values for the adapter's lifetime. The typefaces must also be ready here, because each
     * ViewHolder constructor applies them.
     */
    public TripDriverChildAdapter(Context context, ArrayList<Phones> driversList, Drivers drivers, Trip trip,boolean isManualLOcEnabled,boolean isJioEdit) {
        this.context = context;
        this.driversList = driversList;
        this.drivers = drivers;
        this.trip = trip;
        this.isManualLOcEnabled=isManualLOcEnabled;
        this.isJioEdit=isJioEdit;
        getDefaultFrequency();

        // Yesterday is derived by subtracting one calendar day from the current time, then reduced
        // to a date-only string so that any time within that day matches.
        Calendar calstart = Calendar.getInstance();
        calstart.setTime(new Date());
        calstart.add(Calendar.DATE, -1);
        this.yesterday = DateTimeUtils.getDateString(calstart.getTime());
         calstart = Calendar.getInstance();
        calstart.setTime(new Date());
        this.today = DateTimeUtils.getDateString(calstart.getTime());
        // Display format for start and stop times: day/month/two-digit year with a 12-hour clock
        // and an AM/PM marker.
        this.simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
        currencyShortener = new CurrencyShortener();

        // Both typefaces are loaded from the app's assets. Headers use blackTypeFace and values
        // use mediumTypeFace inside ViewHolder.
        blackTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");

    }

    public void setPhonesCallBack(PhonesCallBack phonesCallBack) {
        this.phonesCallBack = phonesCallBack;
    }
    private Typeface blackTypeFace,mediumTypeFace;

    @Override
    public TripDriverChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.driver_trip_view, parent, false);
        TripDriverChildAdapter.ViewHolder viewHolder = new TripDriverChildAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Fills a recycled row from the Phones item at position. Each section explicitly sets
     * visibility, drawables and listeners, so values left over from a previous item do not show
     * through. Later sections deliberately override earlier ones: the slot frequency icon, the
     * consent-based hiding of sync and alert, and showActions run after the general rules.
     */
    @Override
    public void onBindViewHolder(TripDriverChildAdapter.ViewHolder holder, final int position) {
        // The slot flag is refreshed on every bind from the trip. When trip is null, the last
        // known value is kept.
        if (trip!=null) {
            isSlotFrequency = trip.isSlotFrequency();
        }

        final Phones data = driversList.get(position);
        if (data != null) {
            if (data.getDriverName() != null) {
                holder.tv_driverName.setText(data.getDriverName());
            }

            if (data.getPhoneNumber() != null) {
                holder.tv_driver_number.setText(data.getPhoneNumber());
            }
            if (data.getCarrier() != null) {
                holder.tv_carrier.setText(DataHelper.initialCap(data.getCarrier()));

            }

            // Formats a stored frequency, for example hour "2" and minute "30" as "2 hours 30
            // Mins". A zero or negative part prints "0", and a null or empty part is left out.
            // Non-numeric text would make Integer.parseInt throw.
            if (data.getFrequency() != null) {
                Frequency frequency = data.getFrequency();
                StringBuilder sb = new StringBuilder();
                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    if (Integer.parseInt(frequency.getHour()) > 0) {
                        sb.append(frequency.getHour()).append(" hours ");
                    } else {
                        sb.append("0").append(" hours ");
                    }
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    if (Integer.parseInt(frequency.getMinute()) > 0) {
                        sb.append(frequency.getMinute()).append(" Mins");
                    } else {
                        sb.append("0").append(" Mins");
                    }
                }
                holder.tv_update_frequency.setText(sb.toString());

            } else {
                // With no stored frequency, the preference default is shown and also written back
                // into the item, so later binds and callbacks see a frequency. For example,
                // prefrHour 1 and prefrMin 0 give "1 hours ", and 0 and 0 give an empty label.
                Frequency frequencyObj = new Frequency();
                frequencyObj.setHour(String.valueOf(prefrHour));
                frequencyObj.setMinute(String.valueOf(prefrMin));
                StringBuilder fre = new StringBuilder();
                if (Integer.parseInt(frequencyObj.getHour()) > 0) {
                    fre.append(frequencyObj.getHour()).append(" hours ");
                }
                if (Integer.parseInt(frequencyObj.getMinute()) > 0) {
                    fre.append(frequencyObj.getMinute()).append(" Mins");
                }
                data.setFrequency(frequencyObj);
                holder.tv_update_frequency.setText(fre.toString());
            }

            // Slot-based frequencies replace the interval text with a fixed label and an info
            // icon. The icon is applied again further down, after the edit-icon logic could have
            // replaced it.
            if (isSlotFrequency) {
                holder.tv_update_frequency.setText("As per preferences");
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
            }

            // Once tracking has started, the phone number can no longer be edited. The listener
            // and the edit icon are cleared because the view may have been recycled from an
            // editable row.
            if (data.getStartTime() != null) {//start date and time
                holder.tv_driver_number.setOnClickListener(null);
                holder.tv_driver_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A start time is only printed while the phone is tracked or its status is
                // "Finished"; otherwise "NA" is shown. A parse failure is logged and leaves the
                // previous text in place.
                if ((data.isToTrack()) || (data.getStatus().equalsIgnoreCase("Finished"))) {
                    try {
                        Date date = DateTimeUtils.parseDate(data.getStartTime());
                        holder.tv_start_date_time.setText(simpleDateFormat.format(date));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    holder.tv_start_date_time.setText("NA");

                }

            } else {
                // Before tracking starts and while the trip has no end time, tapping the number
                // asks the callback to edit it. The position is read at click time, because it can
                // change after binding.
                if (trip.getTimeLines().getEnd()==null) {
                    holder.tv_driver_number.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getAdapterPosition();
                            if (pos > -1) {
                                phonesCallBack.onEditPhoneNumber(pos, drivers);
                            }
                        }
                    });
                    holder.tv_driver_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
                }

            }

            // The stop time follows the same rule as the start time: it is formatted only for
            // tracked or finished phones, and otherwise shows "NA".
            if (data.getEndTime() != null) {
                try {
                    if ((data.isToTrack()) || (data.getStatus().equalsIgnoreCase("Finished"))) {
                        Date date = DateTimeUtils.parseDate(data.getEndTime());
                        holder.tv_stopDateAndTime.setText(simpleDateFormat.format(date));
                    } else {
                        holder.tv_stopDateAndTime.setText("NA");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The toggle label reflects the current tracking flag. The finish-reason icon is only
            // managed for untracked phones and is visible only when a non-empty reason exists.
            if (data.getToTrack()) {
               holder.tv_startTracking.setText("Stop Tracking");
            } else {
                holder.tv_startTracking.setText("Start Tracking");
                if (data.getReasonForFinish() != null) {
                    if (!data.getReasonForFinish().equalsIgnoreCase("")) {
                        holder.iv_resonForFinish.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_resonForFinish.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_resonForFinish.setVisibility(View.GONE);
                }
            }
            // Continuous tracking has no planned stop, so the stop date row is hidden for it.
            if (trip.isContinuousTracking()) {
                holder.stopDateTimeLayout.setVisibility(View.GONE);

            } else {
                holder.stopDateTimeLayout.setVisibility(View.VISIBLE);
            }
// For an ended trip, every edit affordance is stripped and the tracking toggle and consent link
// are hidden. For an open trip, the stop time is editable only for a tracked, non-continuous
// phone, and the frequency is always editable.
if (trip.getTimeLines().getEnd()!=null){
    holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    holder.tv_startTracking.setVisibility(View.GONE);
    handleConsentLink(false,holder);
}else
{
    if ((data.isToTrack()) && !(trip.isContinuousTracking())) {
        holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);

    } else {
        holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }
    holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
    holder.tv_startTracking.setVisibility(View.VISIBLE);
}


            // The ping count starts as the planned total. When a used count is known, it becomes
            // "used/total" (for example "7/24") or just "7" under continuous tracking, which has
            // no fixed total. The info icon marks tracked, non-continuous phones.
            if (data.getNoOfPings() != null) {
                holder.tv_pings.setText(data.getNoOfPings());
                if (data.getPingsUsed() >= 0) {

                    if (trip.isContinuousTracking()) {
                        holder.tv_pings.setText(data.getPingsUsed() + "");
                    } else {
                        holder.tv_pings.setText(data.getPingsUsed() + "/" + data.getNoOfPings());
                    }
                    if ((data.isToTrack() && !trip.isContinuousTracking()))
                        holder.tv_pings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
                    else holder.tv_pings.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            if (isSlotFrequency) {
                holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
            }

            // These three strings collect the consent-derived status line, the "last seen" text
            // and a relative time, for use in the sections below. Null consent leaves them all
            // empty.
            String consent="";
            String lastSeenAtText = "";
            String lastLocation = "";
            if (data.getConsent() != null) {
              // Pending consent shows the consent link only while the trip is open. It also shows
              // how long consent has been pending, using the relative time with the word "ago"
              // stripped and "From " prepended.
              if (data.getConsent().equalsIgnoreCase("Pending")) {
                    if (trip.getTimeLines().getEnd() != null) {
                        handleConsentLink(false,holder);

                    }else
                    {
                        handleConsentLink(true,holder);

                    }
                    if (data.getPendingAt() != null) {
                        try {
                            String mFormatDt = ValidationUtils.getLastTime(data.getPendingAt(), true).replace("ago", "");
                            lastSeenAtText = "From " + mFormatDt;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // When the carrier is known, the awaiting-consent panel tells the user which
                    // number to text "Y" to. The number is looked up per carrier by DataHelper.
                    if (data.getCarrier() != null) {
                         holder.linear_awaitingConsent.setVisibility(View.VISIBLE);
                        String consentNumber = DataHelper.getConsentNumberByCarrier(data.getCarrier());
                        holder.tv_smsContent.setText("If you didn't receive consent message please send SMS Y to " + consentNumber);
                       } else {

                        holder.linear_awaitingConsent.setVisibility(View.GONE);

                    }
                    consent = "Status: User has not provided the consent yet";

                } else if (data.getConsent().equalsIgnoreCase("Denied")) {
                    consent = "Status: Consent Denied";
                    lastSeenAtText="";

                } else if (data.getConsent().equalsIgnoreCase("Process Initiated")) {
                    handleConsentLink(false,holder);
                    consent = "Status: " + data.getConsent();
                    if (data.getProcessInitiatedAt() != null) {
                        try {
                            lastLocation = ValidationUtils.getLastTime(data.getProcessInitiatedAt(), true).replace("ago", "");
                            lastSeenAtText = "From " + lastLocation;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        lastSeenAtText = "";
                    }
                } else {
                    // Any consent value other than Pending, Denied or Process Initiated is
                    // reported as "Consent Given", timed from the moment consent was allowed.
                    handleConsentLink(false,holder);
                    if (data.getAllowedAt() != null) {
                        try {
                            lastLocation = ValidationUtils.getLastTime(data.getAllowedAt(), true).replace("ago", "");
                            lastSeenAtText = "From " + lastLocation;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        lastSeenAtText = "";
                    }
                    holder.linear_awaitingConsent.setVisibility(View.GONE);

                    consent = "Status: Consent Given";
                }

            }

            // Only an "Allowed" consent value gets location details. Every other value, including
            // null, falls through to the final else, which shows the status line built above.
            if (data.getConsent() != null &&
                    (data.getConsent().equalsIgnoreCase("Allowed"))) {
                handleConsentLink(false,holder);
                if (data.getLatestLocationId() != null) {

                    LatestLocationId locationInfo = data.getLatestLocationId();
                    if (locationInfo != null && locationInfo.getLocationInfo() != null) {
                        // Joins name, district, mapped state name and zip code with ", ". The
                        // separator is added only when the builder already holds more than one
                        // character. For example, name "Pune", no district, a state and zip
                        // "411001" produce "Pune, <mapped state>, 411001".
                        StringBuilder sb = new StringBuilder();


                        if (locationInfo.getLocationInfo().getName() != null) {
                            sb.append(locationInfo.getLocationInfo().getName());
                        }
                        if (locationInfo.getLocationInfo().getAdmin2Name() != null) {
                            if (sb.length() > 1) {
                                sb.append(", ");
                            }
                            sb.append(locationInfo.getLocationInfo().getAdmin2Name());
                        }
                        if (locationInfo.getLocationInfo().getAdmin1Name() != null) {

                            if (sb.length() > 1) {
                                sb.append(", ");
                            }
                            sb.append(ValidationUtils.statesData(locationInfo.getLocationInfo().getAdmin1Name()));
                        }
                        if (locationInfo.getLocationInfo().getZipCode() != null) {
                            if (sb.length() > 1) {
                                sb.append(", ");
                            }
                            sb.append(locationInfo.getLocationInfo().getZipCode());
                        }

                        // A usable address replaces the status line, and "last seen" becomes the
                        // relative creation time of that location record, with "ago" kept. An
                        // empty address falls back to "Status: Consent Given".
                        if (sb.length() > 1) {
                            holder.tv_lastLocationInfo.setText(sb.toString());
                            lastSeenAtText = ValidationUtils.getLastTime(data.getLatestLocationId().getCreated(), true);
                            holder.tv_status.setVisibility(View.GONE);
                            holder.linear_awaitingConsent.setVisibility(View.GONE);

                        } else {
                            holder.tv_lastLocationInfo.setText("");
                            holder.tv_status.setText("Status: Consent Given");
                            holder.tv_status.setVisibility(View.VISIBLE);

                        }

                    } else {

                        // When the latest lookup has no location but carries an error reason, the
                        // name and creation time of the referenced earlier location are shown
                        // instead, if present.
                        if (locationInfo != null && locationInfo.getLocationInfo() == null && locationInfo.getErrorReason() != null) {

                            if (locationInfo.getRefLocationId() != null) {
                                if (locationInfo.getRefLocationId().getLocationInfo() != null) {
                                    if (locationInfo.getRefLocationId().getLocationInfo().getName() != null) {
                                        holder.tv_lastLocationInfo.setText(locationInfo.getRefLocationId().getLocationInfo().getName());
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
                                if (locationInfo.getRefLocationId().getCreated() != null)
                                    lastSeenAtText = ValidationUtils.getLastTime(locationInfo.getRefLocationId().getCreated(), true);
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


                    }
                } else {
                    holder.tv_lastLocationInfo.setText("");
                    holder.tv_status.setText("Status: Consent Given");
                    holder.tv_status.setVisibility(View.VISIBLE);


                }
            } else {
                holder.tv_lastLocationInfo.setText("");
                holder.tv_status.setText(consent);
                holder.tv_status.setVisibility(View.VISIBLE);
            }
// Show WhatsApp Delivery status of consent
            if(data.getWhatsAppConsentLinkStatus()!=null){
                holder.tv_whatsAppConsentStatus.setText("WhatsApp Delivery Status : "+data.getWhatsAppConsentLinkStatus());
                holder.tv_whatsAppConsentStatus.setVisibility(View.VISIBLE);
            }else{
                holder.tv_whatsAppConsentStatus.setVisibility(View.GONE);
            }

            // The next update time is shown only for tracked phones. Its date is compared as a
            // string with the dates cached at construction, which gives "Today at" or "Yesterday
            // at" plus the time, and otherwise the date string alone.
            if (data.isToTrack()) {
                if (data.getNextRequestTime() != null) {
                    String nextRequestTime = data.getNextRequestTime();
                    try {
                        Date nextRequestDate = DateTimeUtils.parseDate(nextRequestTime);
                        String nextRequestDateString = DateTimeUtils.getDateString(nextRequestDate);
                        if (nextRequestDateString.equalsIgnoreCase(today)) {
                            String time = DateTimeUtils.getTimeString(nextRequestDate);
                            holder.tv_nextUpdate.setText("Next Update: Today at " + time);
                        } else if (nextRequestDateString.equalsIgnoreCase(yesterday)) {
                            String time = DateTimeUtils.getTimeString(nextRequestDate);
                            holder.tv_nextUpdate.setText("Next Update: Yesterday at " + time);
                        } else {
                            holder.tv_nextUpdate.setText("Next Update at: " + nextRequestDateString);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("no-date",data.getPhoneNumber()+"--"+lastSeenAtText);

                }
            }
            // Written after all the consent and location branches, so it reflects whichever branch
            // last set lastSeenAtText.
            holder.tv_lastUpdated.setText(lastSeenAtText);
            // A distance of exactly 0 is treated as unknown and shown as "NA". Otherwise it goes
            // through format, so 12.5 shows "12.5 Kms" and 1500.25 shows "1,500.25 Kms".
            if (data.getRemainingDistance() != 0) {
                String sDistance = format(data.getRemainingDistance());
                holder.tv_remaining_distance.setText(sDistance + " Kms");
            } else {
                holder.tv_remaining_distance.setText("NA");

            }
            // Hide manual location update option for finished trips
            if ((trip.getTimeLines()!=null) && (trip.getTimeLines().getEnd()!=null)) {
                holder.iv_sync.setVisibility(View.GONE);
                holder.iv_alert.setVisibility(View.GONE);
                holder.tv_nextUpdate.setText("");
            } else {

                // With manual location enabled, sync is shown only for a tracked phone whose
                // carrier is known. A tracked phone without a carrier only has its alert hidden,
                // and an untracked phone has sync hidden.
                if (isManualLOcEnabled == true) {
                    if (data.getToTrack() && trip.getTimeLines().getEnd() == null && data.getCarrier() != null) {
                        holder.iv_sync.setVisibility(View.VISIBLE);
                        holder.iv_alert.setVisibility(View.GONE);
                    } else if (data.getToTrack()) {
                        holder.iv_alert.setVisibility(View.GONE);
                    } else {
                        holder.iv_sync.setVisibility(View.GONE);
                        if ((trip.getTimeLines()!=null) && (trip.getTimeLines().getEnd() != null)) {
                            holder.tv_nextUpdate.setText("");
                        }
                    }
                }else {
                    holder.iv_sync.setVisibility(View.GONE);
                    holder.iv_alert.setVisibility(View.GONE);
                }

            }
            // Runs after the sync logic on purpose. A phone without granted consent cannot be
            // synced or alerted, so these lines override whatever the previous block showed.
            if (data.getConsent() != null) {
                if (data.getConsent().equalsIgnoreCase("pending") || data.getConsent().equalsIgnoreCase("Denied") || data.getConsent().equalsIgnoreCase("Process Initiated")) {
                    holder.iv_sync.setVisibility(View.GONE);
                    holder.iv_alert.setVisibility(View.GONE);
                    holder.tv_nextUpdate.setText("");
                }
                // For pending or initiated consent, any reply the user sent is shown with its
                // timestamp, printed as date plus time. The panel stays hidden when
                // checkUserResponse finds no message.
                if (data.getConsent().equalsIgnoreCase("pending") || data.getConsent().equalsIgnoreCase("Process Initiated") ) {
                    if (checkUserResponse(data.getConsentDetails())) {
                        holder.linear_userResponse.setVisibility(View.VISIBLE);
                        holder.tv_userResponse.setText("User response: " + data.getConsentDetails().getUser_response().getMessage());

                        if (data.getConsentDetails().getUser_response().getTimestamp() != null) {
                            Date userResponseDate = DateTimeUtils.parseDate(data.getConsentDetails().getUser_response().getTimestamp());
                            String date = DateTimeUtils.getDateStringMMMDY(userResponseDate);
                            String time = DateTimeUtils.getTimeString(userResponseDate);
                            holder.tv_userResponseTimeStamp.setText(date + " " + time);
                        }
                    } else {
                        holder.linear_userResponse.setVisibility(View.GONE);

                    }
                } else {
                    holder.linear_userResponse.setVisibility(View.GONE);
                }
            }
            // Must stay last, so its hiding rules override everything set above.
            showActions(holder);
        }
    }

    /**
     * For trips that end automatically and allow no actions, removes the frequency and stop-time
     * edit icons and hides the tracking toggle and the sync icon, whatever the earlier binding
     * decided.
     */
    private void showActions(TripDriverChildAdapter.ViewHolder holder) {
        if (trip != null && trip.isAutoEnd() && trip.isNoActions()) {
            holder.tv_update_frequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_stopDateAndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_startTracking.setVisibility(View.GONE);
            holder.iv_sync.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the consent details, their user response and its message are all present, so
     * callers can read the message without further null checks.
     */
    private boolean checkUserResponse(ConsentDetails consentDetails) {
        return (consentDetails != null &&
                consentDetails.getUser_response() != null &&
                consentDetails.getUser_response().getMessage() != null);
    }

    /**
     * Row count equals the phones list size. The list is held by reference, so the owner must
     * notify the adapter after changing it.
     */
    @Override
    public int getItemCount() {
        return driversList.size();
    }


    /**
     * Looks up the row views once and attaches the click listeners once. Each listener reads
     * getAdapterPosition at tap time and ignores -1, which the adapter reports while a row is
     * being removed or rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout stopDateTimeLayout;
        TextView tv_driverName, tv_driver_number, tv_carrier, tv_start_date_time, tv_stopDateAndTime, tv_update_frequency,
                tv_pings, tv_lastLocationInfo,
                tv_lastUpdated, tv_nextUpdate, tv_remaining_distance, tv_startTracking,tv_status,tv_smsContent,
        tv_userResponse,tv_userResponseTimeStamp,tv_whatsAppConsentStatus;
        ImageView iv_sync,iv_alert,iv_resonForFinish;

        TextView head_driver_number, tv_head_remaining_distance, tv_head_update_frequency, tv_head_start_date_time, tv_head_stopDateAndTime,
                tv_head_pings;
        LinearLayout linear_consentLink,linear_awaitingConsent,linear_userResponse;

        public ViewHolder(View itemView) {
            super(itemView);
            stopDateTimeLayout=itemView.findViewById(R.id.stopDateTimeLayout);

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
            linear_userResponse=itemView.findViewById(R.id.linear_userResponse);
            tv_userResponse=itemView.findViewById(R.id.tv_userResponse);
            tv_userResponseTimeStamp=itemView.findViewById(R.id.tv_userResponseTimeStamp);
            tv_whatsAppConsentStatus=itemView.findViewById(R.id.tv_whatsAppConsentStatus);


            iv_resonForFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        Phones data = driversList.get(getAdapterPosition());
                        phonesCallBack.onReasonForFinishClick(getAdapterPosition(), drivers, data.getToTrack());
                    }
                }
            });
            // In addition to the -1 guard, checks that the position is still inside the list
            // before reading the item's tracking flag, which it passes to the callback.
            tv_startTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (driversList.size()>getAdapterPosition()) {
                            Phones data = driversList.get(getAdapterPosition());
                            phonesCallBack.onStartTripClick(getAdapterPosition(), drivers, data.getToTrack());
                        }
                    }
                }
            });
            // Stop-time taps are forwarded whether or not the edit icon is shown. The callback
            // receives the position and the shared group.
            tv_stopDateAndTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        phonesCallBack.onEndTimeUpdate(getAdapterPosition(), drivers);
                    }
                }
            });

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
            // Ping taps are forwarded only for non-continuous trips, matching the info icon shown
            // on the ping count.
            tv_pings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!trip.isContinuousTracking()) {
                        phonesCallBack.onPingsClick(getAdapterPosition(), drivers);

                    }
                }
            });

            head_driver_number = itemView.findViewById(R.id.head_driver_number);
            tv_head_remaining_distance = itemView.findViewById(R.id.tv_head_remaining_distance);
            tv_head_update_frequency = itemView.findViewById(R.id.tv_head_update_frequency);
            tv_head_start_date_time = itemView.findViewById(R.id.tv_head_start_date_time);
            tv_head_stopDateAndTime = itemView.findViewById(R.id.tv_head_stopDateAndTime);
            tv_head_pings = itemView.findViewById(R.id.tv_head_pings);

            linear_consentLink=itemView.findViewById(R.id.linear_consentLink);
           // This is the only listener that also checks that a callback has been set before
           // calling it.
           linear_consentLink.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(getAdapterPosition()>-1&&phonesCallBack!=null)
                       phonesCallBack.onConsentLinkClicked(getAdapterPosition(), drivers);

               }
           });

            // Each header label gets blackTypeFace and its value gets mediumTypeFace. Both were
            // loaded in the adapter constructor, before any holder exists.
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
     * Actions raised by row taps. Every method receives the adapter position at tap time and the
     * adapter's shared Drivers object. Two methods also receive the row's current tracking flag.
     */
    public interface PhonesCallBack {

        void onStartTripClick(int position, Drivers drivers, boolean toTrack);

        void onEndTimeUpdate(int position, Drivers drivers);

        void onFrequencyUpdate(int position, Drivers drivers);

        void onReasonForFinishClick(int position, Drivers drivers, boolean toTrack);

  void onPingsClick(int position, Drivers drivers);
        void onLocationSync(int position, Drivers drivers);
        void onAlertClick(int position, Drivers drivers);
        void onEditPhoneNumber(int position, Drivers drivers);
        void onConsentLinkClicked(int position, Drivers drivers);

    }

    /**
     * Shows the consent link row when b is true and removes it from the layout (GONE) otherwise.
     */
    private void handleConsentLink(boolean b, ViewHolder holder) {
        holder.linear_consentLink.setVisibility(b ? View.VISIBLE : View.GONE);
    }


    /**
     * Scans the phone-tracking preferences for a "frequency" key with a time value and copies its
     * hours and minutes into the defaults. When several entries match, the last one wins. When
     * none match, the defaults stay 0.
     */
    private void getDefaultFrequency() {
       if(PrivateExchange.getPreferencesPhoneTracking()!=null){
          ArrayList<Preferences> preferences=PrivateExchange.getPreferencesPhoneTracking();
             if(preferences.size()>0){
                 for(int i=0; i<preferences.size();i++){
                   Preferences  pref=preferences.get(i);
                     if(pref.getKey().equalsIgnoreCase("frequency")){
                         if(pref.getValueTime()!=null){
                             TimeValue tv=pref.getValueTime();
                             prefrHour=tv.getHours();
                             prefrMin=tv.getMinutes();
                         }
                     }
                       }
             }
       }
    }

    /**
     * Estimates how many pings fit between now and the given date and time. It parses "date h:m:s"
     * as yyyy-MM-dd HH:mm:ss, takes the absolute gap in seconds and converts it to minutes. It
     * then divides by the frequency in minutes and rounds up. For example, a target 5 hours away
     * at a 1 hour 30 minute frequency gives 300 / 90 = 3.33, which rounds to 4.
     */
    private int calCulateNoOfPings(String date, double freqHour, double freqMin, int h, int m, int s) {
        int noOfPings = 0;
        double total_hours_chekin = 0;

        total_hours_chekin = freqHour * 60 + freqMin;
        Date mydate = null;
        SimpleDateFormat date_fmt;
        date_fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mydate = date_fmt.parse(date + " " + h + ":" + m + ":"+s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now_date = new Date();
        long diff = mydate.getTime() - now_date.getTime();
        // The absolute value counts the gap the same way whether the target lies before or after
        // now.
        diff = Math.abs(diff);
        diff = diff / 1000;
        noOfPings = (int) Math.ceil(diff / 60.0 / total_hours_chekin);
        Log.d("No of pings",""+noOfPings);
        return noOfPings;
    }
    /**
     * Formats a distance with up to two decimals. Values below 1000 print plainly, so 12.5 gives
     * "12.5".
     */
    public String format(double number) {

        if (number < 1000) {
            if (number < 10)
                return format("#.##", number);
            else if (number < 100)
                return format("##.##", number);
            else
                return format("###.##", number);
        }

        // From 1000 upward, the thousands part uses groups of two digits and the remainder is
        // zero-padded to three digits. For example, 1005 gives "1,005", and 1234567 gives
        // thousands 1234, printed "12,34", so the result is "12,34,567".
        int thousands = (int) (number / 1000);
        number = number % 1000;
        return format(",##", thousands) + ',' + format("000.##", number);
    }

    /**
     * Creates a new DecimalFormat for each call, using that class's default rounding to the
     * pattern's fraction digits.
     */
    private String format(String pat, Object value) {
        return new DecimalFormat(pat).format(value);
    }
}
