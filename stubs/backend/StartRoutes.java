/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(BackendServer server) {
    }
}
