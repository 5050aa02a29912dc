/*
 * Private unchecked exception, visible only in this file, marking stage-move cancellation.
 */
package dev.sollenix.gradeway.services

private class StageChangeCancelledException : RuntimeException("A role change of the stage move was cancelled")
