/*
 * Gathers role and player attribute operations into one service and defines the typed failures for
 * adding, updating, removing and clearing attributes. Each failure set is sealed, so a `when` over
 * it can be exhaustive; every Cancelled object also implements EventCancelledError, so code can
 * treat cancellation the same way across all four.
 */
package dev.sollenix.gradeway.services

import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.services.attribute.PlayerAttributeService
import dev.sollenix.gradeway.services.attribute.RoleAttributeService

interface AttributeService : RoleAttributeService, PlayerAttributeService {

    sealed interface AddAttributeError {
        object Cancelled : AddAttributeError, EventCancelledError
        object EntityNotFound : AddAttributeError
        object AttributeAlreadyExists : AddAttributeError
        /**
         * Keeps the original Throwable, so its cause and stack trace stay available to the caller.
         */
        data class Unexpected(val throwable: Throwable) : AddAttributeError
    }

    sealed interface UpdateAttributeError {
        object Cancelled : UpdateAttributeError, EventCancelledError
        object EntityNotFound : UpdateAttributeError
        object AttributeNotExists : UpdateAttributeError
        /**
         * Carries the type name that failed the lookup, so the caller can report which one was
         * missing.
         */
        data class AttributeTypeNotRegistered(val type: String) : UpdateAttributeError
        data class Unexpected(val throwable: Throwable) : UpdateAttributeError
    }

    sealed interface RemoveAttributeError {
        object Cancelled : RemoveAttributeError, EventCancelledError
        object EntityNotFound : RemoveAttributeError
        object AttributeNotExists : RemoveAttributeError
        data class Unexpected(val throwable: Throwable) : RemoveAttributeError
    }

    sealed interface ClearAttributesError {
        object Cancelled : ClearAttributesError, EventCancelledError
        object EntityNotFound : ClearAttributesError
        object NoAttributesFound : ClearAttributesError
        data class Unexpected(val throwable: Throwable) : ClearAttributesError
    }
}
