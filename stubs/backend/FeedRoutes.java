/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class FeedRoutes {

    private FeedRoutes() {
    }

    static void register(BackendServer server) {
    }
}
