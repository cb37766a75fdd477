// Stand-in for the DriveKit SDK's core listener (outside code that can't be had here): DriveKit
// calls it about the connection of this app's user.
package com.melnebex.drivekit.core.networking

import com.melnebex.drivekit.core.driver.UpdateUserIdStatus
import com.melnebex.drivekit.core.driver.deletion.DeleteAccountStatus

interface DriveKitListener {
    fun onConnected()
    fun onDisconnected()
    fun onAuthenticationError(errorType: RequestError?)
    fun userIdUpdateStatus(status: UpdateUserIdStatus, userId: String?)
    fun onAccountDeleted(status: DeleteAccountStatus)
}
