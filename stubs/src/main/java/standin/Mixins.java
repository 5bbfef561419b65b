// The stand-in host's mixin runner: no target bytecode is rewritten. A stand-in target method calls
// head(...) first, which runs the mods' @Inject(at = @At("HEAD")) handlers for it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    /** One handler method bound to one target method name of one target class. */
    private record Handler(String targetClass, String method, Object mixin, Method handler, boolean cancellable) {}

    /** Class-file facts that reflection cannot see: the @Mixin targets and the method order. */
    private record ClassFacts(List<String> targets, List<String> methodOrder) {}

    private static volatile List<Handler> handlers;

    private Mixins() {
    }

    /**
     * Runs, in config order, every HEAD handler injected into {@code method} of the class of
     * {@code target} or of one of its superclasses. Each gets {@code args} followed by a new
     * CallbackInfo. Returns true as soon as one cancels; the caller must then return at once.
     */
    public static boolean head(Object target, String method, Object... args) {
        for (Handler handler : handlers()) {
            if (!handler.method().equals(method) || !targets(handler.targetClass(), target.getClass())) {
                continue;
            }
            Object[] arguments = Arrays.copyOf(args, args.length + 1);
            CallbackInfo callback = new CallbackInfo(method, handler.cancellable());
            arguments[args.length] = callback;
            invoke(handler, arguments);
            if (callback.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /** Reads every mixin config of the discovered mods; later calls do nothing. */
    public static void load() {
        handlers();
    }

    private static List<Handler> handlers() {
        List<Handler> loaded = handlers;
        if (loaded == null) {
            synchronized (Mixins.class) {
                loaded = handlers;
                if (loaded == null) {
                    loaded = readConfigs();
                    handlers = loaded;
                }
            }
        }
        return loaded;
    }

    private static boolean targets(String targetClass, Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.getName().equals(targetClass)) return true;
        }
        return false;
    }

    private static void invoke(Handler handler, Object[] arguments) {
        try {
            handler.handler().invoke(handler.mixin(), arguments);
        } catch (InvocationTargetException error) {
            Throwable cause = error.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error fatal) throw fatal;
            throw new IllegalStateException("Mixin handler " + describe(handler.handler()) + " failed", cause);
        } catch (IllegalAccessException | IllegalArgumentException error) {
            throw new IllegalStateException("Cannot call mixin handler " + describe(handler.handler())
                    + " with " + arguments.length + " arguments for " + handler.method(), error);
        }
    }

    private static List<Handler> readConfigs() {
        ClassLoader loader = classLoader();
        List<Handler> result = new ArrayList<>();
        for (String config : FabricLoader.getInstance().mixinConfigs()) {
            JsonObject json = readConfig(loader, config);
            String packageName = json.has("package") ? json.get("package").getAsString() : "";
            // All three lists are loaded whatever the side, whereas the Mixin library applies the
            // client list only on the client and the server list only on a dedicated server.
            for (String list : List.of("mixins", "client", "server")) {
                if (!json.has(list)) continue;
                JsonArray names = json.getAsJsonArray(list);
                for (JsonElement name : names) {
                    String className = packageName.isEmpty() ? name.getAsString() : packageName + "." + name.getAsString();
                    readMixin(loader, config, className, result);
                }
            }
        }
        return List.copyOf(result);
    }

    private static JsonObject readConfig(ClassLoader loader, String config) {
        InputStream input = loader.getResourceAsStream(config);
        if (input == null) {
            throw new IllegalStateException("Mixin config " + config + " is not on the classpath");
        }
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException error) {
            throw new IllegalStateException("Mixin config " + config + " cannot be read", error);
        }
    }

    private static void readMixin(ClassLoader loader, String config, String className, List<Handler> result) {
        Class<?> mixinClass;
        ClassFacts facts;
        try {
            mixinClass = Class.forName(className, false, loader);
            facts = readClassFile(loader, className);
        } catch (ClassNotFoundException | IOException error) {
            throw new IllegalStateException("Mixin " + className + " listed in " + config + " cannot be loaded", error);
        }
        if (facts.targets().isEmpty()) {
            throw new IllegalStateException("Mixin " + className + " listed in " + config
                    + " names no target in its @Mixin annotation");
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : mixinClass.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null) continue;
            if (inject.at().length != 1 || !inject.at()[0].value().equals("HEAD")) {
                throw new IllegalStateException("Mixin handler " + describe(method)
                        + " injects elsewhere than @At(\"HEAD\"), which the stand-in host cannot run");
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 0 || parameters[parameters.length - 1] != CallbackInfo.class) {
                throw new IllegalStateException("Mixin handler " + describe(method) + " does not end with a CallbackInfo");
            }
            methods.add(method);
        }
        if (methods.isEmpty()) return;
        // Reflection lists methods in no set order; the class file keeps the source order.
        methods.sort(Comparator.comparingInt(method ->
                facts.methodOrder().indexOf(method.getName() + Type.getMethodDescriptor(method))));
        Object mixin = instantiate(mixinClass);
        for (Method method : methods) {
            method.setAccessible(true);
            Inject inject = method.getAnnotation(Inject.class);
            for (String target : facts.targets()) {
                for (String name : inject.method()) {
                    // Any descriptor after '(' is dropped, so the handler runs for every overload
                    // with that name, whereas the Mixin library selects only the method whose
                    // descriptor matches.
                    int descriptor = name.indexOf('(');
                    String methodName = descriptor >= 0 ? name.substring(0, descriptor) : name;
                    result.add(new Handler(target, methodName, mixin, method, inject.cancellable()));
                }
            }
        }
    }

    /** @Mixin is kept only in the class file, so its value and targets are read with ASM. */
    private static ClassFacts readClassFile(ClassLoader loader, String className) throws IOException {
        List<String> targets = new ArrayList<>();
        List<String> methodOrder = new ArrayList<>();
        InputStream input = loader.getResourceAsStream(className.replace('.', '/') + ".class");
        if (input == null) {
            throw new IOException("No class file for " + className);
        }
        byte[] bytes;
        try (input) {
            bytes = input.readAllBytes();
        }
        String mixinDescriptor = Type.getDescriptor(Mixin.class);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(mixinDescriptor)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!name.equals("value") && !name.equals("targets")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String unused, Object value) {
                                if (value instanceof Type type) {
                                    targets.add(type.getClassName());
                                } else if (value instanceof String target) {
                                    targets.add(target.replace('/', '.'));
                                }
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                methodOrder.add(name + descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return new ClassFacts(targets, methodOrder);
    }

    /**
     * Mixin classes are abstract, so a small concrete subclass with a public no-arg constructor
     * is defined in the mixin's own package and created once.
     */
    private static Object instantiate(Class<?> mixinClass) {
        String superName = Type.getInternalName(mixinClass);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER | Opcodes.ACC_SYNTHETIC,
                superName + "$StandIn", null, superName, null);
        MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        constructor.visitInsn(Opcodes.RETURN);
        constructor.visitMaxs(0, 0);
        constructor.visitEnd();
        writer.visitEnd();
        try {
            Class<?> concrete = MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup())
                    .defineClass(writer.toByteArray());
            return concrete.getConstructor().newInstance();
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot create an instance of mixin " + mixinClass.getName(), error);
        }
    }

    private static String describe(Method method) {
        return method.getDeclaringClass().getName() + "." + method.getName();
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Mixins.class.getClassLoader();
    }
}
