// Stand-in for the DriveKit SDK's diagnosis event (outside code that can't be had here): a state the
// registry saw and the date it began.
package com.melnebex.drivekit.core.diagnosis

import java.util.Date

class Event(private val eventType: EventType, private val date: Date) {

    fun getEventType(): EventType = eventType

    fun getDate(): Date = date

    /** The type's name without its group, for example GRANTED or TURNED_ON. */
    fun getState(): String = eventType.name.removePrefix(eventType.eventGroup.name + "_")
}
