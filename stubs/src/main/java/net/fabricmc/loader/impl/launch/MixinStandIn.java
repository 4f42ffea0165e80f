/*
 * Mixin service whose class lookups and bytecode all go through GameClassLoader, which isValid
 * requires to be the system class loader; bootstrap adds the mods' mixin configs under a fixed
 * side, and offer passes the created transformer to GameClassLoader.
 */
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** Stand-in for Fabric Loader's Mixin service: classes and bytecode come from {@link GameClassLoader}. */
public final class MixinStandIn extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
	private static GameClassLoader loader() {
		return (GameClassLoader) ClassLoader.getSystemClassLoader();
	}

	/** Starts Mixin and MixinExtras, adds every mod's mixin configs, side CLIENT, phase DEFAULT. */
	static void bootstrap() {
		MixinBootstrap.init();
		MixinExtrasBootstrap.init();
		for (JsonObject mod : GameClassLoader.mods()) {
			if (!mod.has("mixins")) continue;
			for (JsonElement config : mod.getAsJsonArray("mixins")) {
				// An object entry's environment key is ignored here, so every listed config is
				// added; Fabric Loader adds a config only on the side its environment names.
				Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
			}
		}
		try {
			// The side is fixed at CLIENT in this stub, where Fabric Loader sets it from the
			// environment it runs in.
			MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException("Could not start Mixin", e);
		}
	}

	@Override
	public String getName() {
		return "Stand-in Fabric";
	}

	@Override
	public boolean isValid() {
		return ClassLoader.getSystemClassLoader() instanceof GameClassLoader;
	}

	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) {
			GameClassLoader.transformer = factory.createTransformer();
		}
		super.offer(internal);
	}

	@Override
	protected ILogger createLogger(String name) {
		return new LoggerAdapterConsole(name);
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return loader().getResourceAsStream(name);
	}

	@Override
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return Class.forName(name, false, loader());
	}

	@Override
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, loader());
	}

	@Override
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, loader());
	}

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true, 0);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		// runTransformers is ignored in this stub: the node always comes from the raw class-path
		// bytes, while Fabric Loader passes the flag on to its own byte lookup.
		byte[] bytes = loader().bytes(name.replace('/', '.'));
		if (bytes == null) throw new ClassNotFoundException(name);
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}

	/** Mixin's global properties, kept in a map. */
	public static final class Properties implements IGlobalPropertyService {
		private final Map<String, Object> values = new HashMap<>();

		private record Key(String name) implements IPropertyKey {}

		@Override
		public IPropertyKey resolveKey(String name) {
			return new Key(name);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) {
			return (T) values.get(((Key) key).name());
		}

		@Override
		public void setProperty(IPropertyKey key, Object value) {
			values.put(((Key) key).name(), value);
		}

		@Override
		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			T value = getProperty(key);
			return value == null ? defaultValue : value;
		}

		@Override
		public String getPropertyString(IPropertyKey key, String defaultValue) {
			Object value = values.get(((Key) key).name());
			return value == null ? defaultValue : value.toString();
		}
	}
}
