package com.RallaLia.MD;

import java.io.IOException;
import java.util.Collections;

import insurerapi.InsurerApiServer;

/** The insurer's API stand-in on the address the Remote Config defaults name, one for all tests. */
public final class TestApi {
    private static InsurerApiServer server;

    private TestApi() {
    }

    public static synchronized InsurerApiServer server() throws IOException {
        if (server == null) {
            server = InsurerApiServer.start(InsurerApiServer.DEFAULT_PORT, InsurerApiServer.DEFAULT_USERNAME,
                    InsurerApiServer.DEFAULT_PASSWORD, Collections.emptySet());
        }
        return server;
    }
}
