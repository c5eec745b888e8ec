/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class AdRoutes {

    private AdRoutes() {
    }

    static void register(BackendServer server) {
    }
}
