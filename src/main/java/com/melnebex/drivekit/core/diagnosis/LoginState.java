/*
 * Two login states: LOGGED_IN has ordinal 0 and LOGGED_OUT ordinal 1.
 */
package com.melnebex.drivekit.core.diagnosis;

public enum LoginState {
  LOGGED_IN,
  LOGGED_OUT,
}
