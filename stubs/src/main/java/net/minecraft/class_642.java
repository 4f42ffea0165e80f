package net.minecraft;

/** Stand-in for Minecraft's ServerInfo: name, address and MOTD. */
public final class class_642 {
	public String field_3752;
	public String field_3761;
	public String field_3757 = "A Minecraft Server";

	public class_642(String name, String address) {
		this.field_3752 = name;
		this.field_3761 = address;
	}
}
