/* Stand-in for the Paper API: what may register lifecycle event handlers (a plugin). */
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEventOwner {
}
