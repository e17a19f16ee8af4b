package in.garrinix.track_and_trace.events;

/**
 * Carries a bird view id. The constructor parameter named url is stored as that id.
 */
public class BirdViewEvent {
    String bird_view_id;

    public BirdViewEvent(String url) {
        this.bird_view_id = url;
    }

    public String getBird_view_id() {
        return bird_view_id;
    }

    public void setBird_view_id(String bird_view_id) {
        this.bird_view_id = bird_view_id;
    }
}
