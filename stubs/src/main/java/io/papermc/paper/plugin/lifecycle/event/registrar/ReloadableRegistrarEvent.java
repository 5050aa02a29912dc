/* Stand-in for the Paper API: a registrar event that fires again when the server reloads. */
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface ReloadableRegistrarEvent<R extends Registrar> extends RegistrarEvent<R> {
}
