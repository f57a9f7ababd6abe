// Part of stubs/server, the replacement of the app's backend: the paths of contracts (agreements): start, preview, save, edit, sign, terms, template, my contracts.
package stubserver;

final class ContractApi {
	private ContractApi() {
	}

	static void register(StubServer s) {
	}
}
