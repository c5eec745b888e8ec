/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class PushRoutes {

    private PushRoutes() {
    }

    static void register(BackendServer server) {
    }
}
