/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of business cards and their exchange (issue 9).
 */
package backend;

final class Cards {

	static void install(BackendServer s) {
	}
}
