// Stand-in for the DriveKit SDK's request error (outside code that can't be had here): the type the
// authentication-error callback carries. DriveKit's servers are not rebuilt, so none is raised and
// the app reads no constant.
package com.melnebex.drivekit.core.networking

enum class RequestError
