/*
 * Names the lifecycle stage a Gradeway instance has reached; CommonGradeway advances it as each
 * lifecycle step completes.
 */
package dev.sollenix.gradeway

public enum class GradewayState {
    CREATED,
    LOADED,
    ENABLED,
    DISABLED,
    UNLOADED,
}
