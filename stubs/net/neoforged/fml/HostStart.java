// Stand-in for NeoForge (host): the start — loads the mod, fires registration, runs a server and a console.
package net.neoforged.fml;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import com.pixelmonmod.pixelmon.init.registry.CreativeModeTabRegistration;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostStart {
    private static final String MOD_PACKAGE = "com/cylaro/mod/";
    /** Creative tab -> what it lists, filled once at load (the host's tabs, then the mod's). */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    /** Payload id -> direction, codec and handler, as the mod registered them. */
    public static final Map<ResourceLocation, PayloadRegistrar.Entry<?>> PAYLOADS = new TreeMap<>(
            (a, b) -> a.toString().compareTo(b.toString()));
    /** The mod's ticket controllers; each keeps the chunks it forces. */
    public static final List<TicketController> TICKETS = new ArrayList<>();
    private static IEventBus modBus;
    private static StringBuilder capture;

    private final MinecraftServer server = new MinecraftServer();
    private boolean stopped;

    private HostStart() {
        ServerPlayer.OUT = (player, what) -> print("[" + player.getGameProfile().getName() + " " + shown(player, what));
        server.console = c -> print(c.getString());
        for (TicketController controller : TICKETS) controller.load(server.overworld());
        // Minecraft's own /op: an online player gets operator level 4.
        server.getCommands().getDispatcher().register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                    // Vanilla /op takes game profiles and can op a player who is offline; this
                    // finds only an online player by exact name and throws for anyone else.
                    ServerPlayer p = server.getPlayerList().getPlayerByName(StringArgumentType.getString(ctx, "name"));
                    if (p == null) throw new IllegalArgumentException("No player named " + StringArgumentType.getString(ctx, "name"));
                    // Vanilla gives the op permission level set in the server's properties; this
                    // always sets 4.
                    p.permissionLevel = 4;
                    ctx.getSource().sendSuccess(() -> Component.literal("Made " + p.getGameProfile().getName() + " a server operator"), true);
                    return 1;
                })));
        RegisterCommandsEvent commands = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        print("Commands: " + commands.getDispatcher().getRoot().getChildren().stream().map(CommandNode::getName)
                .sorted().collect(Collectors.joining(", ")));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        print("Server started");
    }

    private static String shown(ServerPlayer player, Object what) {
        if (what instanceof Component c) return (player.actionBarLog.contains(c) ? "action bar] " : "chat] ") + c.getString();
        if (what instanceof CustomPacketPayload p) return "payload] " + p.type().id() + " " + p;
        return "packet] " + what;
    }

    /** Loads the mod (first call in a JVM) and starts a fresh server. */
    public static synchronized HostStart boot() {
        if (modBus == null) load();
        return new HostStart();
    }

    private static void load() {
        try {
            List<Class<?>> mods = new ArrayList<>(), subscribers = new ArrayList<>();
            for (String name : modClasses()) {
                Class<?> c = Class.forName(name, false, HostStart.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class)) mods.add(c);
                if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
            }
            if (mods.size() != 1) throw new IllegalStateException("Expected one @Mod class, found " + mods);
            String modId = mods.get(0).getAnnotation(Mod.class).value();
            modBus = BusBuilder.builder().build();
            // Only a constructor taking just the mod bus is tried; NeoForge can also inject the
            // mod container or the physical side into the main class's constructor.
            mods.get(0).getDeclaredConstructor(IEventBus.class).newInstance(modBus);
            // Every matching subscriber goes on the game bus; NeoForge's annotation also lets a
            // class pick the mod bus or limit itself to one physical side.
            for (Class<?> c : subscribers)
                if (c.getAnnotation(EventBusSubscriber.class).modid().equals(modId)) NeoForge.EVENT_BUS.register(c);
            NeoForge.EVENT_BUS.register(net.milkbowl.vault.economy.MemoryEconomy.class); // the economy plugin's `eco give`
            print("Loaded mod " + modId + " (" + mods.get(0).getName() + "), " + subscribers.size() + " subscribers");
        } catch (Exception e) {
            throw new IllegalStateException("The mod failed to load", e);
        }
        // NeoForge posts RegisterEvent for every registry; only these four are offered here, so a
        // listener for any other registry is never called.
        for (Registry<?> r : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB)) {
            RegisterEvent event = modBus.post(new RegisterEvent(r));
            if (!event.added.isEmpty()) print("Registered " + event.added.size() + " " + r.key().location().getPath()
                    + ": " + join(event.added));
        }
        // NeoForge posts the contents event for every creative tab; here only these four keys and
        // the tabs found in the registry get one.
        for (ResourceKey<CreativeModeTab> key : List.of(CreativeModeTabs.FUNCTIONAL_BLOCKS,
                CreativeModeTabs.TOOLS_AND_UTILITIES, CreativeModeTabs.COMBAT, CreativeModeTabRegistration.HELD_ITEMS.getKey()))
            TABS.put(key, new ArrayList<>());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            TABS.put(ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)),
                    tab.getDisplayItems());
        TABS.forEach((key, items) -> {
            modBus.post(new BuildCreativeModeTabContentsEvent(key, items));
            if (!items.isEmpty()) print("Tab " + key.location() + ": "
                    + join(items.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).toList()));
        });
        modBus.post(new RegisterPayloadHandlersEvent(PAYLOADS));
        for (boolean toServer : new boolean[] {true, false})
            print("Payloads to " + (toServer ? "server: " : "client: ") + join(PAYLOADS.entrySet().stream()
                    .filter(e -> e.getValue().toServer() == toServer).map(Map.Entry::getKey).toList()));
        TICKETS.addAll(modBus.post(new RegisterTicketControllersEvent()).controllers);
        if (!TICKETS.isEmpty()) print("Ticket controllers: " + join(TICKETS.stream().map(t -> t.id).toList()));
    }

    /** The mod's class names: every class under com/cylaro/mod/ that carries @Mod or @EventBusSubscriber. */
    private static Set<String> modClasses() throws Exception {
        Set<String> found = new TreeSet<>();
        // NeoForge finds mods through their metadata file and an annotation scan of the whole jar;
        // this walks only the fixed package folder and matches the annotation descriptors as text
        // in the raw class bytes.
        Enumeration<URL> roots = HostStart.class.getClassLoader().getResources(MOD_PACKAGE);
        while (roots.hasMoreElements()) {
            Path dir = Path.of(roots.nextElement().toURI()), base = dir.getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                    check(found, base.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
            }
        }
        return found;
    }

    private static void check(Set<String> found, String file, byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (file.endsWith(".class") && (text.contains("Lnet/neoforged/fml/common/Mod;")
                || text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")))
            found.add(file.substring(0, file.length() - 6).replace('/', '.'));
    }

    private static String join(List<?> items) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    private static void print(String line) {
        System.out.println(line);
        if (capture != null) capture.append(line).append('\n');
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** A player (offline-mode UUID from the name) joins; one already online is returned as is. */
    public ServerPlayer join(String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level(), new GameProfile(id, name));
        server.getPlayerList().placeNewPlayer(player);
        print(name + " joined the game");
        return player;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** A client's payload reaches the server: encoded with its codec, decoded, and handed to the mod's handler. */
    public void clientSends(ServerPlayer sender, CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null || !entry.toServer())
            throw new IllegalArgumentException("No server handler for payload " + payload.type().id());
        print("[" + sender.getGameProfile().getName() + " sends payload] " + payload.type().id() + " " + payload);
        entry.receive(payload, new RegistryFriendlyByteBuf(Unpooled.buffer()), () -> sender);
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        server.overworld().getDataStorage().save();
        print("Server stopped");
    }

    /** One console line: a command as the console, {@code join NAME}, {@code as NAME <command>}, {@code tick N},
     *  {@code stop}. Returns what it printed. */
    public String run(String line) {
        StringBuilder outer = capture;
        capture = new StringBuilder();
        try {
            String[] w = line.trim().split("\\s+", 3);
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w[1]);
                case "tick" -> tick(Integer.parseInt(w[1]));
                case "stop" -> stop();
                case "as" -> {
                    ServerPlayer p = server.getPlayerList().getPlayerByName(w[1]);
                    if (p == null) print("No player named " + w[1]);
                    else server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), w.length > 2 ? w[2] : "");
                }
                default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
            }
            return capture.toString();
        } finally {
            if (outer != null) outer.append(capture);
            capture = outer;
        }
    }

    public static void main(String[] args) throws Exception {
        HostStart host = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        host.stop();
    }
}
