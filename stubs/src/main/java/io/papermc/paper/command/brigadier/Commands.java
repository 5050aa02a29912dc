/* Stand-in for the Paper API: the registrar handed out by the COMMANDS lifecycle event. */
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.plugin.lifecycle.event.registrar.Registrar;
import java.util.Collection;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public interface Commands extends Registrar {
    CommandDispatcher<CommandSourceStack> getDispatcher();

    /* Registers the node; returns the labels it was registered under. */
    Set<String> register(LiteralCommandNode<CommandSourceStack> node, @Nullable String description, Collection<String> aliases);
}
