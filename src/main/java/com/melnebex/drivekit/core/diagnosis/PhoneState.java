/*
 * Two phone power states: TURNED_ON has ordinal 0 and TURNED_OFF ordinal 1.
 */
package com.melnebex.drivekit.core.diagnosis;

public enum PhoneState {
  TURNED_ON,
  TURNED_OFF,
}
