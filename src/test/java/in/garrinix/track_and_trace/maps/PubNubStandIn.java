/*
 * Delivers a PubNub message without a network. deliver reads the client's private
 * subscriptionManager, then its listenerManager, and has it announce a PNMessageResult built from
 * the channel and the parsed JSON. The app's registered listeners therefore run at once.
 */
package in.garrinix.track_and_trace.maps;

import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.managers.ListenerManager;
import com.pubnub.api.managers.SubscriptionManager;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.lang.reflect.Field;

/** Hands a PubNub message to the listeners the app registered on a client (pubnub-gson 4.33.2), with no network. */
public final class PubNubStandIn {
    private PubNubStandIn() {
    }

    /** Through the SDK's ListenerManager.announce, on the calling thread. */
    public static void deliver(PubNub pubnub, String channel, String json) throws ReflectiveOperationException {
        Object subscriptions = field(PubNub.class, "subscriptionManager").get(pubnub);
        ListenerManager listeners = (ListenerManager) field(SubscriptionManager.class, "listenerManager").get(subscriptions);
        // Channel and subscribed channel are the same, with a fixed timetoken and publisher;
        // malformed JSON fails in JsonParser before anything is announced.
        listeners.announce(new PNMessageResult(BasePubSubResult.builder().channel(channel).subscribedChannel(channel)
                .timetoken(16_000_000_000_000_000L).publisher("test-publisher").build(), JsonParser.parseString(json)));
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Throws NoSuchFieldException when the SDK class has no field of that name.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
