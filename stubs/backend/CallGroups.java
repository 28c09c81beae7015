/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of call groups: status, paging, online settings (issue 5).
 */
package backend;

final class CallGroups {

	static void install(BackendServer s) {
	}
}
