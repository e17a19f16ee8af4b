/*
 * Listens on the same per-organization vehicle channel as TrackingLive, through the shared PubNub
 * client in PrivateExchange, and republishes each message on the default EventBus. Each message
 * becomes a TripEvent, plus a BirdViewEvent when the message names a bird view. No lookup happens
 * here: the message fields are forwarded as they arrive. startLive subscribes and attaches one
 * listener, stopLive removes both, and checkUrl restores empty keys from prefs before a client is
 * built.
 */
package in.garrinix.track_and_trace.live.v2;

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
import in.garrinix.track_and_trace.events.BirdViewEvent;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.models.Trip;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TripTrackingLive implements TripsIdDataHelper.onTripDevices {
    private static final String TAG = "TrackingLive";
    public Context context;
    public StorageUtils storageUtils;
    final String member;
    String orgId;
    private final boolean isClientAdmin;
    private String enrollmentType;
    private SubscribeCallback subscribeCallback;

    public TripTrackingLive(Context context) {
        this.context = context;
        storageUtils = new StorageUtils(this.context, "my_prefs");
        member = storageUtils.getStringValue("pref_current_member_organization_id", null);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        String orgIdAdmin = storageUtils.getStringValue("pref_current_member_organization_id", "");
        String org = storageUtils.getStringValue("pref_parent_organization_id", "");
        // Same choice as TrackingLive: admins subscribe with their own member organization id,
        // others with the parent organization id, and a missing pref leaves an empty id.
        orgId = isClientAdmin ? orgIdAdmin : org;
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        // Builds the shared static client only when none exists, so one built by TrackingLive is
        // kept. Empty keys are restored from prefs first.
        checkUrl();
        if (PrivateExchange.mPubnub == null)
            PrivateExchange.mPubnub = initPubnub();

    }

    private PubNub initPubnub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(PrivateExchange.SUBSCRIBE_KEY);
        pnConfiguration.setPublishKey(PrivateExchange.PUBLISH_KEY);
        pnConfiguration.setSecure(true);
        return new PubNub(pnConfiguration);
    }

    /**
     * Repeated calls resubscribe the same channel and replace the earlier listener, so each
     * message is posted once. If TrackingLive is constructed afterwards, it destroys the client
     * this listener was added to and installs a new, unsubscribed one, so startLive has to run
     * again to listen on it.
     */
    public void startLive() {
        checkUrl();
        if (PrivateExchange.mPubnub == null)
            PrivateExchange.mPubnub = initPubnub();
        if (PrivateExchange.mPubnub != null) {
            try {
                String channelToSubscribe = PrivateExchange.CX_VEHICLE_CHANNEL.concat(orgId);
                Log.d(TAG, "startLive: " + channelToSubscribe);
                PrivateExchange.mPubnub.subscribe()
                        .channels(Arrays.asList(channelToSubscribe))
                        .execute();
                if (subscribeCallback != null)
                    PrivateExchange.mPubnub.removeListener(subscribeCallback);
                // Held in a field so stopLive and the next startLive can remove exactly this
                // listener from the shared client.
                subscribeCallback = new SubscribeCallback() {
                    @Override
                    public void status(PubNub pubnub, PNStatus status) {
                    }

                    @Override
                    public void message(PubNub pubnub, PNMessageResult message) {

                        JSONObject jsonObject;
                        System.out.println("Message Payload: " + message.getMessage());
                        try {
                            // Keys here are snake_case, unlike TrackingLive's payload, and
                            // tracking_source_id is passed on as the client device id. A missing
                            // key becomes an empty string. A payload that is not a JSON object
                            // throws and is dropped by the catch, so neither event is posted.
                            jsonObject = new JSONObject(message.getMessage().toString());
                            Log.d(TAG, "message: after jsonElement to JSONO " + jsonObject);
                            String clientDeviceId = jsonObject.has("tracking_source_id") ? jsonObject.getString("tracking_source_id") : "";
                            String tripVehicleId = jsonObject.has("trip_vehicle_id") ? jsonObject.getString("trip_vehicle_id") : "";
                            String tripId = jsonObject.has("trip_id") ? jsonObject.getString("trip_id") : "";
                            String eventType = jsonObject.has("eventType") ? jsonObject.getString("eventType") : "";
                            String birdViewId = jsonObject.has("bird_view_id") ? jsonObject.getString("bird_view_id") : "";
                            // The TripEvent is posted for every parsed message, even when all four
                            // fields are empty, and always before any BirdViewEvent. For trip_id
                            // "t1" and bird_view_id "b1", subscribers get TripEvent("", "t1", "",
                            // "") and then BirdViewEvent("b1").
                            getData(clientDeviceId, tripId, tripVehicleId, eventType);
                            if (birdViewId != null && !birdViewId.equalsIgnoreCase("")) {
                                BirdViewEvent event = new BirdViewEvent(birdViewId);
                                EventBus.getDefault().post(event);

                            }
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
                };
                PrivateExchange.mPubnub.addListener(subscribeCallback);
            } catch (Exception e) {
                Log.e("eroor", e.toString());
                e.printStackTrace();
            }
        }


    }

    /**
     * Acts on whichever client PrivateExchange holds now, which may not be the one startLive
     * subscribed on. With no client, the call throws, the catch swallows it, and subscribeCallback
     * stays set.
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
     * Only empty values in PrivateExchange are replaced from prefs, so keys already set are kept.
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
     * All four values pass through unchanged, with eventType last, and nothing here checks which
     * ids are present.
     */
    private void getData(String clientDeviceId, String tripId, String tripVehicleId, String eventType) {
        EventBus.getDefault().post(new TripEvent(clientDeviceId, tripId, tripVehicleId, eventType));
    }

    @Override
    public void onTripIdSuccess(Trip trip) {



    }

    @Override
    public void onTripIdFailure(int responseCode, String message) {

    }
}
