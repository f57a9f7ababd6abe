// Part of stubs/server, the replacement of the app's backend: the paths of selling: publishing and editing products, my goods.
package stubserver;

final class SellApi {
	private SellApi() {
	}

	static void register(StubServer s) {
	}
}
