// Part of stubs/server, the replacement of the app's backend: the paths of talk: the quote and inquiry chat, bargaining lists, message settings, pushed messages.
package stubserver;

final class TalkApi {
	private TalkApi() {
	}

	static void register(StubServer s) {
	}
}
