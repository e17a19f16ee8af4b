/*
 * Listens on a per-organization vehicle channel through the PubNub client shared in
 * PrivateExchange, and turns each message into a VehicleUpdateEvent on the default EventBus. The
 * constructor picks the organization id from prefs and rebuilds the shared client. startLive
 * subscribes and attaches one listener, and stopLive removes both. For each message, getData
 * starts a TripDataHelper lookup with this object as the callback, and onTripIdSuccess passes the
 * returned JSON to processData, which maps it to LatestLocationId.
 */
package in.garrinix.track_and_trace.live;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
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
import in.garrinix.track_and_trace.driver.helper.TripDataHelper;
import in.garrinix.track_and_trace.events.VehicleUpdateEvent;
import in.garrinix.track_and_trace.liveHandler.LiveUpdateHandlerBase;
import in.garrinix.track_and_trace.models.LatestLocationId;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TrackingLive implements TripDataHelper.onTripDevices {
    private static final String TAG = "TrackingLive";
    public Context context;
    public StorageUtils storageUtils;
    /**
     * Read with a null default, so it is null when the pref is unset, unlike orgIdAdmin below,
     * which reads the same key with an empty default.
     */
    final String member;
    String orgId;
    private final boolean isClientAdmin;
    private String enrollmentType;
    public LiveUpdateHandlerBase liveHandler;
    private SubscribeCallback subscribeCallback;

    public TrackingLive(Context context) {
        this.context = context;
        storageUtils = new StorageUtils(this.context, "my_prefs");
        member = storageUtils.getStringValue("pref_current_member_organization_id", null);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        String orgIdAdmin = storageUtils.getStringValue("pref_current_member_organization_id", "");
        String org = storageUtils.getStringValue("pref_parent_organization_id", "");
        // Admins use their own member organization and others use the parent organization. With
        // admin true, member id "A" and parent "B", orgId is "A", and the channel becomes
        // CX_VEHICLE_CHANNEL followed by "A". A missing pref leaves only the bare prefix.
        orgId = isClientAdmin ? orgIdAdmin : org;
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        // mPubnub is a shared static, so constructing this destroys and replaces any client already
        // there, including one built by TripTrackingLive. The client uses the keys PrivateExchange
        // holds after checkUrl has filled any empty ones from prefs.
        checkUrl();
        if (PrivateExchange.mPubnub != null) {
            PrivateExchange.mPubnub.destroy();
        }
        PrivateExchange.mPubnub = initPubnub();
        liveHandler = LiveUpdateHandlerBase.Companion.getInstance();

    }

    /**
     * Keys are read from PrivateExchange at call time, so a client built before checkUrl restores
     * them is configured with empty keys. setSecure(true) makes the client use TLS.
     */
    private PubNub initPubnub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(PrivateExchange.SUBSCRIBE_KEY);
        pnConfiguration.setPublishKey(PrivateExchange.PUBLISH_KEY);
        pnConfiguration.setSecure(true);
        return new PubNub(pnConfiguration);
    }

    /**
     * Repeated calls resubscribe the same channel, and the earlier listener is removed before the
     * new one is added, so each message is handled once rather than once per call.
     */
    public void startLive() {
        checkUrl();
        if (liveHandler == null) {
            liveHandler = LiveUpdateHandlerBase.Companion.getInstance();
        }
        if (PrivateExchange.mPubnub == null)
            PrivateExchange.mPubnub = initPubnub();
        if (PrivateExchange.mPubnub != null) {
            try {
                String channelToSubscribe = PrivateExchange.CX_VEHICLE_CHANNEL.concat(orgId);
                Log.d(TAG, "startLive: " + channelToSubscribe);
                // The listener sits on the shared static client, so it receives messages for every
                // channel subscribed on that client, not only this one.
                PrivateExchange.mPubnub.subscribe()
                        .channels(Arrays.asList(channelToSubscribe))
                        .execute();
                if (subscribeCallback != null)
                    PrivateExchange.mPubnub.removeListener(subscribeCallback);
                // The assignment inside addListener keeps the reference, so stopLive and the next
                // startLive can remove exactly this listener.
                PrivateExchange.mPubnub.addListener(subscribeCallback = new SubscribeCallback() {
                    @Override
                    public void status(PubNub pubnub, PNStatus status) {
                    }

                    @Override
                    public void message(PubNub pubnub, PNMessageResult message) {

                        JSONObject jsonObject = null;
                        String publisher = message.getPublisher();

                        System.out.println("Message publisher: " + publisher);
                        System.out.println("Message Payload: " + message.getMessage());
                        System.out.println("Message Subscription: " + message.getSubscription());
                        System.out.println("Message Channel: " + message.getChannel());
                        System.out.println("Message timetoken: " + message.getTimetoken());
                        try {
                            // A payload that is not a JSON object throws here and is dropped by
                            // the catch below. Missing keys become empty strings rather than
                            // nulls, and getData treats an empty string as absent.
                            jsonObject = new JSONObject(message.getMessage().toString());
                            Log.d(TAG, "message: after jsonElement to JSONO " + jsonObject);
                            String clientDeviceId = jsonObject.has("clientDeviceId") ? jsonObject.getString("clientDeviceId") : "";
                            String tripVehicleId = jsonObject.has("tripVehicleId") ? jsonObject.getString("tripVehicleId") : "";
                            String tripId = jsonObject.has("tripId") ? jsonObject.getString("tripId") : "";
                            getData(clientDeviceId, tripId, tripVehicleId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void presence(PubNub pubNub, PNPresenceEventResult pnPresenceEventResult) {

                    }

                    @Override
                    public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {

                    }

                    @Override
                    public void uuid(PubNub pubnub, PNUUIDMetadataResult pnUUIDMetadataResult) {

                    }

                    @Override
                    public void channel(PubNub pubnub, PNChannelMetadataResult pnChannelMetadataResult) {

                    }

                    @Override
                    public void membership(PubNub pubnub, PNMembershipResult pnMembershipResult) {

                    }

                    @Override
                    public void messageAction(PubNub pubnub, PNMessageActionResult pnActionResult) {

                    }

                    @Override
                    public void file(PubNub pubnub, PNFileEventResult pnFileEventResult) {

                    }
                });
            } catch (Exception e) {
                Log.e("eroor", e.toString());
                e.printStackTrace();
            }
        }


    }

    /**
     * Uses the same channel name as startLive, so orgId must not change between the two calls.
     * With no shared client, the unsubscribe call throws, the catch swallows it, and
     * subscribeCallback stays set.
     */
    public void stopLive() {
        try {
            String channelToSubscribe = PrivateExchange.CX_VEHICLE_CHANNEL.concat(orgId);
            PrivateExchange.mPubnub.unsubscribe()
                    .channels(Arrays.asList(channelToSubscribe))
                    .execute();
            Log.d(TAG, "stopLive: unsubscribed " + channelToSubscribe);
            if (subscribeCallback != null) {
                PrivateExchange.mPubnub.removeListener(subscribeCallback);
                subscribeCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is read from prefs only when PrivateExchange holds an empty one, so values
     * already set are kept, and a missing pref leaves the value empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
        if (PrivateExchange.PUBLISH_KEY.equalsIgnoreCase("")) {
            PrivateExchange.setPublishKey(storageUtils.getStringValue("pref_publish_key", ""));
        }
        if (PrivateExchange.SUBSCRIBE_KEY.equalsIgnoreCase("")) {
            PrivateExchange.setSubscribeKey(storageUtils.getStringValue("pref_subscribe_key", ""));
        }
    }

    /**
     * tripVehicleId wins. For tripVehicleId "v1" and clientDeviceId "d1", only
     * getTripDetails("v1") runs. With tripVehicleId empty, getTripDetailsByClientDeviceId("d1")
     * runs. With both empty, no lookup starts. A new helper is created for each message.
     */
    private void getData(String clientDeviceId, String tripId, String tripVehicleId) {
        if (tripVehicleId != null && !tripVehicleId.equalsIgnoreCase("")) {
            new TripDataHelper(this, context).getTripDetails(tripVehicleId);
        } else if (clientDeviceId != null && !clientDeviceId.equalsIgnoreCase("")) {
            new TripDataHelper(this, context).getTripDetailsByClientDeviceId(clientDeviceId);
        }
    }

    private void processData(JSONObject result) {


        try {
            // Only a result carrying imei or mode is mapped. Any other JSON, or a Gson mapping
            // error, posts no event.
            if (result.has("imei") || result.has("mode")) {

                LatestLocationId latestLocationId = new Gson().fromJson(result
                        .toString(), LatestLocationId.class);
                EventBus.getDefault().post(new VehicleUpdateEvent(latestLocationId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTripIdSuccess(JSONObject trip) {
        if (trip != null) {
            processData(trip);
        }
    }

    /**
     * A failed lookup posts nothing, so subscribers see no update for that message.
     */
    @Override
    public void onTripIdFailure(int responseCode, String message) {

    }
}
