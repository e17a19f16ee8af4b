/*
 * Listens on a per-member driver channel of the shared PubNub client and forwards each message
 * payload to the default EventBus as OnLiveDriverStatusData. The constructor reads the member
 * organization id from "my_prefs" and replaces the static PrivateExchange.mPubnub, destroying any
 * client already there. Creating an instance therefore also ends subscriptions that other classes
 * made on that client. startLive subscribes and attaches a listener, and stopLive unsubscribes and
 * detaches it; both use the channel name built from the member id read at construction.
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
import in.garrinix.track_and_trace.liveHandler.LiveUpdateHandlerBase;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class DriverStatusLive {
    private static final String TAG = "DriverStatusLive";

    public Context context;
    public LiveUpdateHandlerBase liveHandler;
    public StorageUtils storageUtils;
    /**
     * Fixed at construction, so reaching a different member's channel needs a new instance.
     */
    final String member;
    private String enrollmentType;
    /**
     * The one listener this instance has attached, kept so that it can be removed; it is null
     * before startLive and after stopLive.
     */
    private SubscribeCallback listener;


    public DriverStatusLive(Context context) {
        this.context = context;
        storageUtils = new StorageUtils(context, "my_prefs");
        member = storageUtils.getStringValue("pref_current_member_organization_id", null);
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        if (PrivateExchange.mPubnub != null) {
            // Destroying the previous client before assigning the new one keeps a single client
            // alive; its listeners and subscriptions end with it.
            PrivateExchange.mPubnub.destroy();
        }
        PrivateExchange.mPubnub = initPubnub();
        liveHandler = LiveUpdateHandlerBase.Companion.getInstance();
    }

    /**
     * Builds a client from the static keys with TLS enabled. This class does not restore the keys
     * from preferences, so they must already be set on PrivateExchange when this runs.
     */
    private PubNub initPubnub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(PrivateExchange.SUBSCRIBE_KEY);
        pnConfiguration.setPublishKey(PrivateExchange.PUBLISH_KEY);
        pnConfiguration.setSecure(true);

        return new PubNub(pnConfiguration);
    }

    /**
     * Each call subscribes and attaches a new listener in place of the one this instance added
     * before, and every attached listener posts every incoming message.
     */
    public void startLive() {
        if (liveHandler == null) {
            liveHandler = LiveUpdateHandlerBase.Companion.getInstance();
        }

        // Rebuilds the client if it was cleared elsewhere after construction.
        if (PrivateExchange.mPubnub == null) {
            PrivateExchange.mPubnub = initPubnub();
        }

        if (PrivateExchange.mPubnub != null) {
            try {
                String channel = PrivateExchange.DRIVER_LIVE_CHANNEL + member;
                Log.d(TAG, "startLive: " + channel);
                PrivateExchange.mPubnub.subscribe().channels(Arrays.asList(channel)).execute();


                // Without this removal, each repeated call would leave one more listener attached
                // and post every message one extra time.
                if (listener != null) {
                    PrivateExchange.mPubnub.removeListener(listener);
                }
                listener = new SubscribeCallback() {
                    @Override
                    public void status(PubNub pubnub, PNStatus status) {

                    }

                    @Override
                    public void message(PubNub pubnub, PNMessageResult message) {
                        String publiserId = message.getPublisher();
                        System.out.println("Message publisher: " + publiserId);
                        System.out.println("Message Payload: " + message.getMessage());
                        System.out.println("Message Subscription: " + message.getSubscription());
                        System.out.println("Message Channel: " + message.getChannel());
                        System.out.println("Message timetoken: " + message.getTimetoken());
                        Log.e("message_pubnub2", message.toString());

                        // getMessage returns the parsed payload, and its toString gives JSON text,
                        // so subscribers receive a string and parse it themselves.
                        EventBus.getDefault().post(new OnLiveDriverStatusData(message.getMessage().toString()));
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
                PrivateExchange.mPubnub.addListener(listener);
            } catch (Exception e) {
                // A failure here is only logged and startLive returns normally, so callers get no
                // signal that live updates are off.
                Log.e("eroor", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * The subscription and this instance's listener are removed. If mPubnub is null, the
     * NullPointerException is caught and nothing happens.
     */
    public void stopLive() {
        try {
            // Built the same way as in startLive, so the unsubscribe targets exactly the channel
            // that was subscribed.
            String channel = PrivateExchange.DRIVER_LIVE_CHANNEL + member;

            PrivateExchange.mPubnub.unsubscribe().channels(Arrays.asList(channel)).execute();
            if (listener != null) {
                PrivateExchange.mPubnub.removeListener(listener);
                // Clearing the reference means a later startLive has nothing to remove and simply
                // attaches a new listener.
                listener = null;
            }
            Log.d(TAG, "stopLive: " + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
