/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class SportsRoutes {

    private SportsRoutes() {
    }

    static void register(BackendServer server) {
    }
}
