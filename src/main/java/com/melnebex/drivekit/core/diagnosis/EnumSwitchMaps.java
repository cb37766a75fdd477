/*
 * Builds arrays once, at class load, that map enum ordinals to small case numbers for switch
 * statements. Only the PermissionType and ConnectivityType tables are published as fields.
 */
package com.melnebex.drivekit.core.diagnosis;

import com.melnebex.drivekit.core.utils.ConnectivityType;
import com.melnebex.drivekit.core.utils.PermissionType;

// Ordinal lookup tables used by switches over the diagnosis enums.
public abstract class EnumSwitchMaps {
  /**
   * Indexed by PermissionType ordinal, with ACTIVITY mapping to 1 through FULL_SCREEN_INTENT to 6;
   * for example, LOCATION gives case 3.
   */
  public static final int[] $SwitchMap$com$melnebex$drivekit$core$utils$PermissionType;

  public static final int[] $SwitchMap$com$melnebex$drivekit$core$utils$ConnectivityType;

  static {
    // Sized from the runtime values so every ordinal is in range. A constant with no entry keeps
    // 0, which matches no case.
    int[] permissionTypes = new int[PermissionType.values().length];
    // A constant missing from the enum at runtime raises NoSuchFieldError. Catching it leaves that
    // slot at 0 instead of failing class initialization.
    try {
      permissionTypes[PermissionType.ACTIVITY.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      permissionTypes[PermissionType.AUTO_RESET.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      permissionTypes[PermissionType.LOCATION.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      permissionTypes[PermissionType.NEARBY.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      permissionTypes[PermissionType.NOTIFICATION.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      permissionTypes[PermissionType.FULL_SCREEN_INTENT.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {}
    $SwitchMap$com$melnebex$drivekit$core$utils$PermissionType = permissionTypes;
    int[] connectivityTypes = new int[ConnectivityType.values().length];
    try {
      // GPS maps to case 1 and BLUETOOTH to case 2.
      connectivityTypes[ConnectivityType.GPS.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      connectivityTypes[ConnectivityType.BLUETOOTH.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    $SwitchMap$com$melnebex$drivekit$core$utils$ConnectivityType = connectivityTypes;
    int[] appStates = new int[AppState.values().length];
    try {
      appStates[0] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      appStates[1] = 2;
    } catch (NoSuchFieldError ignored) {}
    int[] loginStates = new int[LoginState.values().length];
    try {
      loginStates[0] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      loginStates[1] = 2;
    } catch (NoSuchFieldError ignored) {}
    int[] phoneStates = new int[PhoneState.values().length];
    try {
      phoneStates[0] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      phoneStates[1] = 2;
    } catch (NoSuchFieldError ignored) {}
  }
}
