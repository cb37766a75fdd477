// Stand-in for the DriveKit SDK's trip notification (outside code that can't be had here): the
// title, text, icon and channel of the notification shown while a trip is recorded.
package com.melnebex.drivekit.tripanalysis.entity

class TripNotification(val title: String, val content: String, val iconId: Int) {
    var channelId: String? = null
}
