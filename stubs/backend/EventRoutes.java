/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class EventRoutes {

    private EventRoutes() {
    }

    static void register(BackendServer server) {
    }
}
