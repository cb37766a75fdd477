/*
 * Two logging severities: ERROR has ordinal 0 and INFO ordinal 1.
 */
package com.melnebex.drivekit.core;

public enum LogLevel {
  ERROR,
  INFO,
}
