// Part of stubs/server, the replacement of the app's backend: the paths of buy requests: list, search, detail, quote gate, purchaser profile, publish, my purchases.
package stubserver;

final class PurchaseApi {
	private PurchaseApi() {
	}

	static void register(StubServer s) {
	}
}
