package com.gardatix.lumilib.api;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

/** Stand-in for LumiLib's LumiMod: what a mod registers, with its own screen and its settings page. */
public record LumiMod(String id, class_2561 name, String version, class_2561 summary, class_2960 icon,
		Function<class_437, class_437> screen, Supplier<SettingsPage> settings) {
}
