/* Stand-in for the Paper API: an event of the plugin lifecycle. */
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {
}
