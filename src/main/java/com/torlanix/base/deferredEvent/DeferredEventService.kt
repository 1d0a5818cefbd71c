package com.torlanix.base.deferredEvent

/** Something to do later, once its condition is met. */
sealed class Event {
    /** Show the member barcode popup once the member has signed in. */
    data object ShowBarcodePopupAfterLogin : Event()
}

/** Holds events until a page takes them. */
class DeferredEventService {
    private val events = LinkedHashSet<Event>()

    fun addEvent(event: Event) {
        events += event
    }

    /** Takes the event; true when it was waiting. */
    fun consume(event: Event): Boolean = events.remove(event)
}
