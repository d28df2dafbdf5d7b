package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's launch: a Java agent that applies the mixin configs named in each
 * fabric.mod.json with the real Mixin library, then calls the `main` and `client` entrypoints.
 */
public final class MixinAgent {
    private static final Pattern SYNTHETIC = Pattern.compile("org/spongepowered/asm/synthetic/[\\w/$]+");
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "org/slf4j/", "org/joml/", "net/fabricmc/loader/impl/",
            "org/junit/", "org/apache/maven/", "org/opentest4j/"};

    private static IMixinTransformer transformer;
    private static final Set<String> defined = new HashSet<>();

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        // ClassLoader.defineClass is opened to this agent for the classes Mixin generates.
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : FabricLoader.getInstance().getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = MixinService.factory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                // Returning null tells the JVM to keep the class as it is, so boot-loader classes,
                // nameless classes and the skipped prefixes never reach Mixin.
                return loader == null || name == null || skipped(name) ? null : MixinAgent.transform(loader, name, bytes);
            }
        });
        FabricLoader.getInstance().invokeEntrypoints();
    }

    /** Loads every mixin target now, so that a mixin that cannot apply fails at once. */
    public static void applyAll() {
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failure is printed and the class is handed back unreadable: the JVM would otherwise load it
     * without its mixins and swallow the error.
     */
    private static byte[] transform(ClassLoader loader, String name, byte[] bytes) {
        try {
            byte[] result = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            // ISO_8859_1 turns each byte into one char, so the regex can find the names of Mixin's
            // synthetic classes in the constant pool and define them before the class itself is
            // returned.
            Matcher synthetic = SYNTHETIC.matcher(new String(result, StandardCharsets.ISO_8859_1));
            while (synthetic.find()) {
                defineGenerated(loader, synthetic.group());
            }
            return result == bytes ? null : result;
        } catch (Throwable failure) {
            System.err.println("Mixin failed on " + name + ":");
            failure.printStackTrace();
            return new byte[]{0};
        }
    }

    private static synchronized void defineGenerated(ClassLoader loader, String name) throws Exception {
        // Each synthetic name is defined once, in the first loader that asks for it.
        if (!defined.add(name)) {
            return;
        }
        byte[] bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
        Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        define.setAccessible(true);
        define.invoke(loader, name.replace('/', '.'), bytes, 0, bytes.length);
    }
}
