/*
 * Holds only the slug from which a track is to be created.
 */
package dev.sollenix.gradeway.spec

class TrackCreateSpec(var slug: String)
