// Stand-in for the DriveKit SDK's account deletion status (outside code that can't be had here): the
// type the onAccountDeleted callback carries. The app deletes no account and reads no constant.
package com.melnebex.drivekit.core.driver.deletion

enum class DeleteAccountStatus
