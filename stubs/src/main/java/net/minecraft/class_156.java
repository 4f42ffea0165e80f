package net.minecraft;

/** Stand-in for Minecraft's Util: opening a URL prints it. */
public final class class_156 {
	private class_156() {}

	public static class_158 method_668() {
		return new class_158();
	}

	public static final class class_158 {
		public void method_670(String url) {
			System.out.println("open URL: " + url);
		}
	}
}
