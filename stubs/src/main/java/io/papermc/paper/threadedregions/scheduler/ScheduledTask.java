/* Stand-in for the Paper/Folia API: a task handed to a region scheduler. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    enum CancelledState {
        CANCELLED_BY_CALLER, CANCELLED_ALREADY, ALREADY_EXECUTED
    }
}
