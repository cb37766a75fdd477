package com.RallaLia.MD;

import java.io.IOException;
import java.net.BindException;
import java.util.Collections;

import insurerapi.InsurerApiServer;

/** The insurer's API stand-in on the address the Remote Config defaults name, one for all tests. */
public final class TestApi {
    private static InsurerApiServer server;

    private TestApi() {
    }

    /** Another test run on this machine may hold the port for a while: then this waits for it. */
    public static synchronized InsurerApiServer server() throws IOException, InterruptedException {
        for (int tries = 1; server == null; tries++) {
            try {
                server = InsurerApiServer.start(InsurerApiServer.DEFAULT_PORT, InsurerApiServer.DEFAULT_USERNAME,
                        InsurerApiServer.DEFAULT_PASSWORD, Collections.emptySet());
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Stops the server, as when the API can't be reached; the next server() call starts it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
