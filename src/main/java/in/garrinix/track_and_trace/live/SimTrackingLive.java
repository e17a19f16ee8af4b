/*
 * Listens on an organization-wide vehicle channel of the shared PubNub client and turns each
 * message into a TripEvent posted on the default EventBus. The organization id is read from
 * preferences at construction: the member organization for a client admin, otherwise the parent
 * organization. Before the client is rebuilt, checkUrl fills any empty base URL, publish key or
 * subscribe key on PrivateExchange from "my_prefs". The constructor destroys and replaces
 * PrivateExchange.mPubnub, as DriverStatusLive's constructor does too, so constructing either
 * class ends the subscriptions made on the earlier client.
 */
package in.garrinix.track_and_trace.live;

import android.content.Context;
import android.util.Log;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult;
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult;
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.liveHandler.LiveUpdateHandlerBase;
import in.garrinix.track_and_trace.models.Trip;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SimTrackingLive implements TripsIdDataHelper.onTripDevices {
    private static final String TAG = "TrackingLive";
    /**
     * Read once with a false default; it decides which organization id forms the channel name.
     */
    private final boolean isClientAdmin;
    public Context context;
    public StorageUtils storageUtils;
    final String member;
    /**
     * For a client admin with member id "m1" and parent id "p1" this is "m1"; otherwise it is
     * "p1". Both ids are read with an empty default.
     */
    String orgId;
    private String enrollmentType;
    public LiveUpdateHandlerBase liveHandler;
    /**
     * The listener added by the last startLive call, kept so that the next call can remove it
     * before adding another.
     */
    private SubscribeCallback subscribeCallback;


    public SimTrackingLive(Context context) {
        this.context = context;
        storageUtils = new StorageUtils(context, "my_prefs");
        member = storageUtils.getStringValue("pref_current_member_organization_id", null);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        String memberId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        String parentId = storageUtils.getStringValue("pref_parent_organization_id", "");
        orgId = isClientAdmin ? memberId : parentId;
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        // The keys are restored from preferences before the client is built.
        checkUrl();
        if (PrivateExchange.mPubnub != null) {
            PrivateExchange.mPubnub.destroy();
        }
        PrivateExchange.mPubnub = initPubnub();
        liveHandler = LiveUpdateHandlerBase.Companion.getInstance();
    }

    private PubNub initPubnub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(PrivateExchange.SUBSCRIBE_KEY);
        pnConfiguration.setPublishKey(PrivateExchange.PUBLISH_KEY);
        pnConfiguration.setSecure(true);

        return new PubNub(pnConfiguration);
    }

    public void startLive() {
        // Keys restored here reach only a client built afterwards, because an existing mPubnub
        // keeps the configuration it was built with.
        checkUrl();

        if (PrivateExchange.mPubnub == null) {
            PrivateExchange.mPubnub = initPubnub();
        }

        if (PrivateExchange.mPubnub != null) {
            try {
                // The channel name is the vehicle channel prefix followed directly by orgId, with
                // no separator.
                String channel = PrivateExchange.CX_VEHICLE_CHANNEL.concat(orgId);
                Log.d(TAG, "startLive: " + channel);
                PrivateExchange.mPubnub.subscribe().channels(Arrays.asList(channel)).execute();

                if (subscribeCallback != null) {
                    PrivateExchange.mPubnub.removeListener(subscribeCallback);
                }
                subscribeCallback = new SubscribeCallback() {
                    @Override
                    public void status(PubNub pubnub, PNStatus status) {

                    }

                    @Override
                    public void message(PubNub pubnub, PNMessageResult message) {
                        System.out.println("Message Payload: " + message.getMessage());


                        try {
                            // The payload must be a JSON object; otherwise the constructor throws,
                            // the catch prints the error and no event is posted.
                            JSONObject jsonObject = new JSONObject(message.getMessage().toString());
                            Log.d(TAG, "message: after jsonElement to JSONO " + jsonObject);
                            // Missing keys stay empty, so a payload that holds only tripId posts a
                            // TripEvent with an empty trackingSourceId and tripVehicleId.
                            String trackingSourceId = "", tripVehicleId = "", tripId = "";

                            if (jsonObject.has("trackingSourceId")) {
                                trackingSourceId = jsonObject.getString("trackingSourceId");
                            }

                            if (jsonObject.has("tripVehicleId")) {
                                tripVehicleId = jsonObject.getString("tripVehicleId");
                            }

                            if (jsonObject.has("tripId")) {
                                tripId = jsonObject.getString("tripId");
                            }

                            // getData takes tripId before tripVehicleId, the reverse of the order
                            // in which they are read above.
                            getData(trackingSourceId, tripId, tripVehicleId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void presence(PubNub pubnub, PNPresenceEventResult presence) {

                    }

                    @Override
                    public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {

                    }

                    @Override
                    public void uuid(PubNub pubnub, PNUUIDMetadataResult result) {

                    }

                    @Override
                    public void channel(PubNub pubnub, PNChannelMetadataResult result) {

                    }

                    @Override
                    public void membership(PubNub pubnub,
                                           PNMembershipResult result) {

                    }

                    @Override
                    public void messageAction(PubNub pubnub, PNMessageActionResult result) {

                    }

                    @Override
                    public void file(PubNub pubnub, PNFileEventResult result) {

                    }
                };
                PrivateExchange.mPubnub.addListener(subscribeCallback);
            } catch (Exception e) {
                Log.e("eroor", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Unsubscribes the channel built from the same orgId but leaves subscribeCallback attached;
     * the next startLive removes it before adding its replacement. A null mPubnub throws inside
     * the try and is only printed.
     */
    public void stopLive() {
        try {
            String channel = PrivateExchange.CX_VEHICLE_CHANNEL.concat(orgId);

            PrivateExchange.mPubnub.unsubscribe().channels(Arrays.asList(channel)).execute();
            Log.d(TAG, "stopLive: unsubscribed " + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three settings is restored separately and only while it is empty, so values
     * already set on PrivateExchange are never overwritten from preferences.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String baseUrl = storageUtils.getStringValue("pref_base_url", "");

            PrivateExchange.setBaseUrl(baseUrl);
        }

        if (PrivateExchange.PUBLISH_KEY.equalsIgnoreCase("")) {
            String publishKey = storageUtils.getStringValue("pref_publish_key", "");
            PrivateExchange.setPublishKey(publishKey);
        }

        if (PrivateExchange.SUBSCRIBE_KEY.equalsIgnoreCase("")) {
            String subscribeKey = storageUtils.getStringValue("pref_subscribe_key", "");
            PrivateExchange.setSubscribeKey(subscribeKey);
        }
    }
    /**
     * Passes the ids through unchanged; the fourth TripEvent argument is always empty when sent
     * from this class.
     */
    private void getData(String trackingSourceId, String tripId, String tripVehicleId) {

        EventBus.getDefault().post(new TripEvent(trackingSourceId, tripId, tripVehicleId, ""));

    }


    @Override
    public void onTripIdSuccess(Trip tripId) {

    }

    @Override
    public void onTripIdFailure(int status, String msg) {

    }
}
