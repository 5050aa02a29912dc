package dev.sollenix.gradeway.registries

import dev.sollenix.gradeway.registry.TypedRegistry
import dev.sollenix.gradeway.strategy.MigrationStrategy

/**
 * Registry of migration strategies.
 */
object MigrationStrategyRegistry : TypedRegistry<MigrationStrategy>()
