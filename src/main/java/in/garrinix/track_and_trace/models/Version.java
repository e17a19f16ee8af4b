/*
 * Both flags default to false, so an answer missing a key never asks for an upgrade.
 */
package in.garrinix.track_and_trace.models;

/**
 * Answer of the app version check.
 */
public class Version {
    private boolean forceUpgrade;
    private boolean recommendUpgrade;

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public boolean isRecommendUpgrade() {
        return recommendUpgrade;
    }
}
