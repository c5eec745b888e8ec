/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
    }
}
