// Part of stubs/server, the replacement of the app's backend: the paths of delivery addresses.
package stubserver;

final class AddressApi {
	private AddressApi() {
	}

	static void register(StubServer s) {
	}
}
