// Part of stubs/server, the replacement of the app's backend: the paths of orders: my orders, details, cancel, confirm, small orders, ship, receipt.
package stubserver;

final class OrderApi {
	private OrderApi() {
	}

	static void register(StubServer s) {
	}
}
