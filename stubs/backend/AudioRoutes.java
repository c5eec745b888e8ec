/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class AudioRoutes {

    private AudioRoutes() {
    }

    static void register(BackendServer server) {
    }
}
