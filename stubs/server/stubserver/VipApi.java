// Part of stubs/server, the replacement of the app's backend: the paths of membership and deposit: plans, VIP details, payment order ids.
package stubserver;

final class VipApi {
	private VipApi() {
	}

	static void register(StubServer s) {
	}
}
