// Stand-in for the game's launcher: loads the mod, starts the integrated server with one player and runs typed commands.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Operator level of the single player of a world with cheats on. */
    private static final int OPERATOR = 4;
    /** The loader's game folder property (FMLPaths). */
    private static final String GAME_DIR = "hats.gameDir";
    private static boolean loaded;
    /** What each of the game's creative tabs lists: what the mods accepted when the tab was built. */
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new HashMap<>();

    private final MinecraftServer server;
    private final GameProfile profile;

    private HostLauncher(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    /**
     * Opens the world gameDir/saves/world: on the first call the game loads with gameDir as its folder
     * (every mod found on the classpath, each root holding a mods.toml, is built and registration and
     * setup fire), then a server starts on the world and one player joins it on the client. After
     * stop() another world can be opened.
     */
    public static synchronized HostLauncher boot(Path gameDir) {
        if (!loaded) {
            System.setProperty(GAME_DIR, gameDir.toString());
            loadGame();
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        ServerPlayer player = server.getPlayerList().placeNewPlayer("Player", joined -> {
            ClientLevel level = new ClientLevel();
            LocalPlayer local = new LocalPlayer(level, joined.getGameProfile());
            local.setId(joined.getId());
            return Minecraft.getInstance().joinLevel(level, local);
        });
        HostLauncher host = new HostLauncher(server, player.getGameProfile());
        host.print();
        return host;
    }

    private static void loadGame() {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ClassLoader loader = HostLauncher.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                loadModRoot(tomls.nextElement(), loader, modBus);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mods", e);
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            CREATIVE_TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        Minecraft.getInstance().initClient(modBus);
    }

    /** The stacks the creative inventory shows in the tab. */
    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return CREATIVE_TABS.getOrDefault(tab, List.of());
    }

    /** Runs the line as the player's chat command, ticks server and client once, and prints what the game said back. */
    public String run(String commandLine) {
        server.getCommands().performPrefixedCommand(source(), commandLine.strip());
        tick();
        return print();
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        Minecraft.getInstance().tick();
    }

    /** Another player joins the world with no client in this process: what he is sent waits in his connection's inbox. */
    public ServerPlayer join(String name) {
        return server.getPlayerList().placeNewPlayer(name, joined -> null);
    }

    /** What the chat box offers for the last word of a partly typed command line (tab completion). */
    public List<String> suggest(String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        try {
            return server.getCommands().getDispatcher().getCompletionSuggestions(line, source()).join().getList();
        } catch (CommandSyntaxException e) {
            return List.of();
        }
    }

    /** The joined player as a command source, with operator rights. */
    private CommandSourceStack source() {
        return new CommandSourceStack(server.getPlayerList().getPlayer(profile.id()), PermissionSet.forLevel(OPERATOR));
    }

    public void stop() {
        Minecraft.getInstance().disconnect();
        server.stopServer();
    }

    /** Prints and returns the messages sent to the server player and to the local player since last time. */
    private String print() {
        List<Component> messages = new ArrayList<>(server.getPlayerList().getPlayer(profile.id()).drainMessages());
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) {
            messages.addAll(local.drainMessages());
        }
        StringBuilder out = new StringBuilder();
        for (Component message : messages) {
            out.append(message.getString()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
        return out.toString();
    }

    /** Records the mod root, registers its event subscribers and builds its @Mod class with the mod bus. */
    private static void loadModRoot(URL toml, ClassLoader loader, IEventBus modBus)
            throws IOException, URISyntaxException, ReflectiveOperationException {
        Path root;
        List<String> classNames = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            root = Path.of(connection.getJarFileURL().toURI());
            connection.getJarFile().stream()
                    .map(entry -> entry.getName())
                    .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class"))
                    .forEach(name -> classNames.add(name));
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".class"))
                        .forEach(file -> classNames.add(root.relativize(file).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String file : classNames) {
            Class<?> type = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader);
            if (type.isAnnotationPresent(Mod.class)) {
                mods.add(type);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.getDist())) {
                subscribers.add(type);
            }
        }
        for (Class<?> mod : mods) {
            ModList.get().addMod(mod.getAnnotation(Mod.class).value(), List.of(root));
        }
        // Every @Mod class is built whatever its dist, and only through a public constructor
        // taking just the mod bus; NeoForge skips a class whose dist excludes the running side and
        // also injects ModContainer and Dist constructor parameters.
        for (Class<?> mod : mods) {
            mod.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> type : subscribers) {
            subscribe(type, modBus);
        }
    }

    /** Each static @SubscribeEvent method joins the mod bus for mod-bus events, the game bus otherwise. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) eventType,
                    event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Game folder: the first argument, else the hats.gameDir system property, else ./run. Then one command per stdin line. */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : System.getProperty(GAME_DIR, "run"));
        HostLauncher host = boot(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                host.run(line);
            }
        }
        host.stop();
    }
}
