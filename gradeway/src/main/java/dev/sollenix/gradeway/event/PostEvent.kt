package dev.sollenix.gradeway.event

/**
 * An event fired after a change that has already taken place.
 */
abstract class PostEvent : Event<Event.EmptyResult>(Event.EmptyResult.None) {

    /**
     * Where the event originated.
     */
    var origin: EventOrigin = EventOrigin.Local

}
