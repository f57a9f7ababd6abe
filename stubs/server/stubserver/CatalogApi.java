// Part of stubs/server, the replacement of the app's backend: the paths of browsing: categories, goods lists and search, goods detail, shops, suppliers and purchasers.
package stubserver;

final class CatalogApi {
	private CatalogApi() {
	}

	static void register(StubServer s) {
	}
}
