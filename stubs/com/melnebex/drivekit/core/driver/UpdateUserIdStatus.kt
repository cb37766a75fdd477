// Stand-in for the DriveKit SDK's user-id update status (outside code that can't be had here): the
// type the userIdUpdateStatus callback carries. The app changes no user id through it and reads no
// constant.
package com.melnebex.drivekit.core.driver

enum class UpdateUserIdStatus
