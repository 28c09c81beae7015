/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of party groups: creation, details, members, settings, transfer (issue 6).
 */
package backend;

final class PartyGroups {

	static void install(BackendServer s) {
	}
}
