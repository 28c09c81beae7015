/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of the Me tab: profile, settings, feedback, web pages, push (issue 10).
 */
package backend;

final class Me {

	static void install(BackendServer s) {
	}
}
