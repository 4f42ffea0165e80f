/*
 * Done saves both boxes and reports true with no address check, unlike Minecraft, which keeps Done
 * inactive for an invalid address and adds a resource-pack button.
 */
package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's AddServerScreen (also Edit): name and address boxes, Done saves into the server. */
public class class_422 extends class_437 {
	private final Consumer<Boolean> callback;
	private final class_642 server;
	private class_342 field_2471;
	private class_342 field_2474;

	public class_422(Consumer<Boolean> callback, class_642 server) {
		super(class_2561.method_43470("Edit Server Info"));
		this.callback = callback;
		this.server = server;
	}

	@Override
	protected void method_25426() {
		int x = field_22789 / 2 - 100;
		field_2471 = method_37063(new class_342(field_22793, x, 66, 200, 20, class_2561.method_43470("Server Name")));
		field_2471.method_1852(server.field_3752);
		field_2474 = method_37063(new class_342(field_22793, x, 106, 200, 20, class_2561.method_43470("Server Address")));
		field_2474.method_1852(server.field_3761);
		method_37063(class_4185.method_46430(class_5244.field_24334, b -> method_2172()).method_46434(x, 180, 200, 20).method_46431());
		method_37063(class_4185.method_46430(class_5244.field_24335, b -> callback.accept(false)).method_46434(x, 204, 200, 20).method_46431());
	}

	private void method_2172() {
		server.field_3752 = field_2471.method_1882();
		server.field_3761 = field_2474.method_1882();
		callback.accept(true);
	}
}
