/*
 * Mutable event holding one id string, set by the constructor and replaceable through its setter.
 */
package in.garrinix.track_and_trace.events;

/**
 * Carries a bird view id.
 */
public class BirdViewEvent {
    String bird_view_id;

    public BirdViewEvent(String birdViewId) {
        this.bird_view_id = birdViewId;
    }

    public String getBird_view_id() {
        return bird_view_id;
    }

    public void setBird_view_id(String bird_view_id) {
        this.bird_view_id = bird_view_id;
    }
}
