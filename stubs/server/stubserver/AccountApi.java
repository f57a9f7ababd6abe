// Part of stubs/server, the replacement of the app's backend: the paths of the account (log in, register, password, basic info, certificates, updates).
package stubserver;

final class AccountApi {
	private AccountApi() {
	}

	static void register(StubServer s) {
	}
}
