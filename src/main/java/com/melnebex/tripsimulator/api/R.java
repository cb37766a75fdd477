package com.melnebex.tripsimulator.api;

public final class R {
    private R() {
    }
}
