/*
 * Builds one array once, at class load, mapping each EventType ordinal to a case number from 1 to
 * 24 for switches over that enum. The numbers come in pairs of opposite outcomes. Permission
 * granted and denied events take 1 to 12, sensor changes 13 to 16, and app install and battery
 * optimization events 17 to 20. Login takes 21 and 22, and phone power 23 and 24.
 */
package com.melnebex.drivekit.core.diagnosis;

// Ordinal lookup table used by switches over EventType.
public abstract class EventTypeSwitchMap {
  /**
   * Index this with EventType.ordinal(). For example, SENSOR_GPS_DISABLED gives 14, and an event
   * with no entry gives 0.
   */
  public static final int[] $SwitchMap$com$melnebex$drivekit$core$diagnosis$EventType;

  static {
    // Sized from the runtime values so every ordinal is a valid index, even if constants are added
    // or reordered.
    int[] eventTypes = new int[EventType.values().length];
    // Each write is guarded on its own, so a constant missing at runtime leaves only its own slot
    // at 0 while the rest still fill.
    try {
      eventTypes[EventType.PERMISSION_ACTIVITY_GRANTED.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_ACTIVITY_DENIED.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_AUTO_RESET_ENABLED.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_AUTO_RESET_DISABLED.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_LOCATION_GRANTED.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_LOCATION_DENIED.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_NEARBY_GRANTED.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_NEARBY_DENIED.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_NOTIFICATION_GRANTED.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_NOTIFICATION_DENIED.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_FULL_SCREEN_INTENT_GRANTED.ordinal()] = 11;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PERMISSION_FULL_SCREEN_INTENT_DENIED.ordinal()] = 12;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.SENSOR_GPS_ENABLED.ordinal()] = 13;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.SENSOR_GPS_DISABLED.ordinal()] = 14;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.SENSOR_BLUETOOTH_ENABLED.ordinal()] = 15;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.SENSOR_BLUETOOTH_DISABLED.ordinal()] = 16;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.APP_STATE_INSTALLED.ordinal()] = 17;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.APP_STATE_UNINSTALLED.ordinal()] = 18;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.APP_BATTERY_OPTIMIZATIONS_ENABLED.ordinal()] = 19;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.APP_BATTERY_OPTIMIZATIONS_DISABLED.ordinal()] = 20;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.LOGIN_STATE_LOGGED_IN.ordinal()] = 21;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.LOGIN_STATE_LOGGED_OUT.ordinal()] = 22;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PHONE_STATE_TURNED_ON.ordinal()] = 23;
    } catch (NoSuchFieldError ignored) {}
    try {
      eventTypes[EventType.PHONE_STATE_TURNED_OFF.ordinal()] = 24;
    } catch (NoSuchFieldError ignored) {}
    // The case numbers stay fixed even if ordinals shift, because each is placed by the ordinal
    // read at load time.
    $SwitchMap$com$melnebex$drivekit$core$diagnosis$EventType = eventTypes;
  }
}
