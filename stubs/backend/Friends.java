/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of contacts, friends, the groups tab, validation messages and notifications (issue 4).
 */
package backend;

final class Friends {

	static void install(BackendServer s) {
	}
}
