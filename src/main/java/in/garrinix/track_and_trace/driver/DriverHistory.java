/*
 * Reuses DeviceHistory's screen and changes only how the route is loaded.
 */
package in.garrinix.track_and_trace.driver;

import in.garrinix.track_and_trace.DeviceHistory;
import in.garrinix.track_and_trace.maps_helpers.MapsDevicesHelper;

/**
 * The route of a driver-app vehicle of the tracking map over a chosen period: DeviceHistory's
 * screen, fed by the trip's driver history of the driver's phone. Extra "bundle" {device: Devices
 * with mode "driver"}, from TrackingFragment.
 */
public class DriverHistory extends DeviceHistory {

    @Override
    protected void load() {
        // With no device nothing is requested. from and to are the period held by DeviceHistory.
        if (device != null) {
            new MapsDevicesHelper(this, this).onDeviceHistory(device.getTripId(), from, to, device.getPhoneNumber());
        }
    }
}
