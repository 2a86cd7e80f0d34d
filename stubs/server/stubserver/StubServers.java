/*
 * Part of the stand-in for the project's HTTP back end: starts one BackendServer per JVM (per
 * Robolectric sandbox) on a free loopback port, for the tests and the start example.
 */
package stubserver;

public class StubServers {
    private static BackendServer backend;

    /** The running back end; its getBaseUrl() is what MLOC.ipAdd is set to. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0).start();
        }
        return backend;
    }
}
