/*
 * Join only records the address and returns to the parent screen, where Minecraft connects to the
 * server.
 */
package net.minecraft;

/** Stand-in for Minecraft's DirectConnectScreen: an address box, pre-filled with the last address joined. */
public class class_420 extends class_437 {
	private final class_437 parent;
	private class_342 field_2463;

	public class_420(class_437 parent) {
		super(class_2561.method_43470("Direct Connection"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		int x = field_22789 / 2 - 100;
		field_2463 = method_37063(new class_342(field_22793, x, 116, 200, 20, class_2561.method_43470("Server Address")));
		field_2463.method_1852(field_22787.lastServer);
		method_37063(class_4185.method_46430(class_2561.method_43470("Join Server"), b -> {
			field_22787.lastServer = field_2463.method_1882();
			method_25419();
		}).method_46434(x, 180, 200, 20).method_46431());
		method_37063(class_4185.method_46430(class_5244.field_24335, b -> method_25419()).method_46434(x, 204, 200, 20).method_46431());
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}
}
