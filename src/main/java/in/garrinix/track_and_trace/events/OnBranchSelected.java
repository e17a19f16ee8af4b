/*
 * Immutable wrapper around the chosen Branch, delivered to the event's subscribers.
 */
package in.garrinix.track_and_trace.events;

import in.garrinix.track_and_trace.branch.model.Branch;

/**
 * Posted when a branch is picked as the filter.
 */
public class OnBranchSelected {
    private final Branch branch;

    public OnBranchSelected(Branch branch) {
        this.branch = branch;
    }

    public Branch getBranch() {
        return branch;
    }
}
