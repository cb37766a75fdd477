/*
 * Immutable holder pairing a class with a set of interfaces and an optional flag. The set is
 * stored as passed and not copied, so any change its owner makes shows through.
 */
package com.melnebex.drivekit.core;

import java.util.Set;

public final class ServiceBinding {
  public final Class type;

  public final boolean optional;

  public final Set interfaces;

  public ServiceBinding(Class type, Set interfaces, boolean optional) {
    this.type = type;
    this.interfaces = interfaces;
    this.optional = optional;
  }

  public final Class getType() {
    return type;
  }

  public final boolean getOptional() {
    return optional;
  }

  public final Set getInterfaces() {
    return interfaces;
  }
}
