/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of parties: create, lists, detail, join, edit, fee, trips (issue 7).
 */
package backend;

final class Parties {

	static void install(BackendServer s) {
	}
}
