package com.melnebex.tripsimulator.noop;

public final class R {
    private R() {
    }
}
