// Stand-in for Firebase Remote Config's ConfigUpdate (outside code that can't be had here): the
// description of a real-time update, which only the unreachable Remote Config server sends.
package com.google.firebase.remoteconfig;

public abstract class ConfigUpdate {
}
