package in.garrinix.track_and_trace.events;

/**
 * Immutable event whose public final field holds one received code string.
 */
public class OTPReceiveEvent {
    public final String otp;

    public OTPReceiveEvent(String otp){
        this.otp = otp;
    }
}
