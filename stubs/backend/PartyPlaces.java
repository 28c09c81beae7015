/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of party album, places, arrival and navigation (issue 8).
 */
package backend;

final class PartyPlaces {

	static void install(BackendServer s) {
	}
}
