package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Blackjack;
import com.cylaro.mod.casino.game.Holdem;
import com.cylaro.mod.casino.game.Roulette;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.PhotoNet;
import com.cylaro.mod.casino.net.StanceNet;
import com.cylaro.mod.casino.station.Place;
import com.cylaro.mod.casino.station.StationBlock;
import com.cylaro.mod.casino.station.StationKind;
import com.cylaro.mod.pasture.PastureEco;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The casino's server side: one table per station origin, who sits where, the moves, the views and
 * the money. A game plugs in with one entry in {@link #GAMES} and a {@link Game} adapting its engine.
 */
@EventBusSubscriber(modid = "cylaro")
public final class CasinoServer implements CasinoHooks.Server {
    // ---- bet limits and chip steps: [0] a main table, [1] a high-limit one ----
    static final long[] LEAST = {10, 500}, MOST = {1_000, 50_000};
    static final long[][] STEPS = {{10, 50, 100, 500}, {500, 1_000, 5_000, 10_000}};
    /** Hold'em: the big blind; buy-ins of 20 to 100 big blinds; a 5% rake of at most 5 big blinds. */
    static final long[] BIG_BLIND = {20, 1_000};
    static final int BUY_IN_LEAST = 20, BUY_IN_MOST = 100, RAKE_PERCENT = 5, RAKE_CAP = 5;
    /** A standing player may turn this far either side; the field of view held at a game. */
    static final float YAW_RANGE = 60, PITCH_RANGE = 45, FOV = 70;

    /** The games by the name a station kind gives, each made for its table. */
    static final Map<String, Function<Table, Game>> GAMES = Map.ofEntries(
            Map.entry("blackjack", BlackjackTable::new), Map.entry("holdem", HoldemTable::new),
            Map.entry("roulette", RouletteTable::new), Map.entry("prime_wheel", SlotTable::new),
            Map.entry("triple_crown", SlotTable::new), Map.entry("anomaly_rift", MachineTable::new),
            Map.entry("volcanic_forge", MachineTable::new), Map.entry("guardians_hoard", MachineTable::new),
            Map.entry("bar", BarTable::new), Map.entry("booth", BoothTable::new),
            Map.entry("ferris_wheel", FerrisTable::new), Map.entry("telescope", TelescopeTable::new),
            Map.entry("guest_list", GuestListTable::new),
            Map.entry("dj_booth", DjTable::new), Map.entry("photo_booth", PhotoTable::new),
            Map.entry("pool_table", PoolTable::new), Map.entry("shuffleboard", ShuffleTable::new),
            Map.entry("dart_board", DartsTable::new), Map.entry("alley_roller", AlleyTable::new),
            Map.entry("air_hockey", HockeyTable::new), Map.entry("arcade_hoops", HoopsTable::new));
    /** The share of every slot bet that feeds the progressive pot, in percent. */
    static final int POT_PERCENT = 2;

    final Random random;
    final Map<GlobalPos, Table> tables = new HashMap<>();
    private final Map<UUID, Table> seated = new HashMap<>();
    /** The progressive pot, fed by the slot machines; the server's own is kept in its saved data. */
    Pot pot = new Pot();

    public CasinoServer(Random random) {
        this.random = random;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        CasinoServer casino = new CasinoServer(new Random());
        casino.pot = event.getServer().overworld().getDataStorage().computeIfAbsent(Pot.FACTORY, "cylaro_jackpot");
        CasinoHooks.SERVER = casino;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // What the tables still hold goes back before the server goes, as when their stations go.
        if (CasinoHooks.SERVER instanceof CasinoServer casino)
            for (Table t : List.copyOf(casino.tables.values())) casino.gone(t.level, t.core);
        CasinoHooks.SERVER = null;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (CasinoHooks.SERVER instanceof CasinoServer casino) casino.tick();
    }

    /** One game at a table, its engine adapted to the server's seats, moves and views. */
    interface Game {
        /** Nobody holds the seat, not even a hand still to settle. */
        boolean free(int seat);
        void sit(int seat);
        /** The seat's player went; what is in play settles as the engine says. */
        void leave(int seat);
        boolean act(int seat, int action, long a, long b);
        /** One tick; true when the view changed. */
        boolean tick();
        /** One write of the game's state as seat {@code you} sees it. */
        void write(FriendlyByteBuf out, int you, long balance);
        /** The station is gone: pay back all the engine still holds. */
        void refund();
        /** Played standing (a stance) rather than from a seat. */
        default boolean standing() { return false; }
    }

    /** One station's table: who sits where, its limits, its money through the economy, its game. */
    static final class Table implements Blackjack.Purse, Holdem.Purse, Roulette.Purse {
        final CasinoServer casino;
        final ServerLevel level;
        final BlockPos core;
        final StationKind kind;
        final Place place;
        final boolean high;
        /** Who sits at each seat, and who is paid for it (kept while a hand of one who left settles). */
        final ServerPlayer[] at;
        final String[] names;
        final Game game;

        Table(CasinoServer casino, ServerLevel level, BlockPos core, StationKind kind, Place place, boolean high,
                Function<Table, Game> game) {
            this.casino = casino;
            this.level = level;
            this.core = core;
            this.kind = kind;
            this.place = place;
            this.high = high;
            at = new ServerPlayer[kind.seats().size()];
            names = new String[at.length];
            this.game = game.apply(this);
        }

        long least() { return LEAST[high ? 1 : 0]; }
        long most() { return MOST[high ? 1 : 0]; }
        long[] steps() { return STEPS[high ? 1 : 0].clone(); }
        String name(int seat) { return names[seat] == null ? "" : names[seat]; }

        /** Who stands at each of the first {@code n} seats, null where nobody does. */
        UUID[] players(int n) {
            UUID[] out = new UUID[n];
            for (int i = 0; i < n; i++) out[i] = at[i] == null ? null : at[i].getUUID();
            return out;
        }

        /** Their names, "" where nobody stands. */
        String[] playerNames(int n) {
            String[] out = new String[n];
            for (int i = 0; i < n; i++) out[i] = at[i] == null ? "" : name(i);
            return out;
        }

        int seatOf(ServerPlayer player) {
            for (int i = 0; i < at.length; i++) if (at[i] != null && at[i].getUUID().equals(player.getUUID())) return i;
            return -1;
        }

        @Override
        public boolean take(int seat, long amount) {
            return at[seat] != null && PastureEco.take(at[seat], amount);
        }

        @Override
        public void pay(int seat, long amount) {
            PastureEco.give(level.getServer(), names[seat], amount);
        }

        void show(ServerPlayer viewer, int you) {
            view(viewer, out -> game.write(out, you, PastureEco.balance(viewer)));
        }

        /** A view of this table: one write of a state. */
        void view(ServerPlayer viewer, Consumer<FriendlyByteBuf> state) {
            ByteBuf bytes = Unpooled.buffer();
            state.accept(new FriendlyByteBuf(bytes));
            viewer.connection.send(new CasinoNet.View(core, ByteBufUtil.getBytes(bytes)));
        }

        void showAll() {
            for (int i = 0; i < at.length; i++) if (at[i] != null) show(at[i], i);
        }

        CustomPacketPayload stood() {
            return game.standing() ? StanceNet.Stance.off(core, kind.game()) : new CasinoNet.Stood();
        }
    }

    /** The table at a station origin, made for its game on first use; null when there is none. */
    private Table table(ServerLevel level, BlockPos core) {
        GlobalPos key = GlobalPos.of(level.dimension(), core);
        Table table = tables.get(key);
        BlockState state = level.getBlockState(core);
        if (table == null && state.getBlock() instanceof StationBlock station && GAMES.containsKey(station.kind().game()))
            tables.put(key, table = new Table(this, level, core, station.kind(), station.place(core, state),
                    StationBlock.high(state), GAMES.get(station.kind().game())));
        return table;
    }

    private static void note(ServerPlayer player, String text) {
        player.connection.send(new CasinoNet.Note(text));
    }

    @Override
    public void loaded(ServerLevel level, BlockPos core) {
        table(level, core);
    }

    @Override
    public void clicked(ServerPlayer player, ServerLevel level, BlockPos core, Vec3 hit) {
        Table t = table(level, core);
        if (t == null) return;
        if (seated.containsKey(player.getUUID())) {
            note(player, "You already have a seat.");
            return;
        }
        // The free seat nearest the hit, across the floor of the model.
        double[] p = t.place.local(hit.x, hit.y, hit.z);
        int seat = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < t.at.length; i++) {
            double[] s = t.kind.seats().get(i);
            double d = (s[0] - p[0]) * (s[0] - p[0]) + (s[2] - p[2]) * (s[2] - p[2]);
            if (t.at[i] == null && t.game.free(i) && d < best) {
                best = d;
                seat = i;
            }
        }
        if (seat < 0) {
            note(player, "Every seat here is taken.");
            return;
        }
        t.at[seat] = player;
        t.names[seat] = player.getGameProfile().getName();
        seated.put(player.getUUID(), t);
        t.game.sit(seat);
        // Held at the seat, looking as its camera looks: cameras are x, y, z, yaw, pitch.
        double[] s = t.kind.seats().get(seat), cam = t.kind.cameras().get(seat), w = t.place.point(s[0], s[1], s[2]);
        float yaw = t.place.yaw(cam[3]), pitch = (float) cam[4];
        if (t.game.standing()) {
            double[] c = t.place.point(cam[0], cam[1], cam[2]);
            player.connection.send(new StanceNet.Stance(true, core, t.kind.game(), w[0], w[1], w[2], yaw, pitch,
                    YAW_RANGE, PITCH_RANGE, FOV, c[0], c[1], c[2], yaw, pitch));
        } else {
            player.connection.send(new CasinoNet.Seated(core, seat, w[0], w[1], w[2], yaw, pitch, FOV));
        }
        t.showAll();
    }

    @Override
    public void act(ServerPlayer player, BlockPos core, int action, long a, long b) {
        Table t = seated.get(player.getUUID());
        // Anyone within earshot of a DJ booth may vote to skip.
        Table near = t == null ? table(player.serverLevel(), core) : null;
        if (near != null && near.game instanceof DjTable dj) {
            if (!dj.floor(player, action)) note(player, "That move is not open now.");
            return;
        }
        if (t == null || !t.core.equals(core)) return;
        if (!t.game.act(t.seatOf(player), action, a, b)) note(player, "That move is not open now.");
        t.showAll();
    }

    @Override
    public void leave(ServerPlayer player) {
        Table t = seated.remove(player.getUUID());
        if (t == null) return;
        int seat = t.seatOf(player);
        t.at[seat] = null;
        t.game.leave(seat);
        player.connection.send(t.stood());
        t.showAll();
    }

    @Override
    public void gone(ServerLevel level, BlockPos core) {
        Table t = tables.remove(GlobalPos.of(level.dimension(), core));
        if (t == null) return;
        t.game.refund();
        for (ServerPlayer p : t.at) {
            if (p == null) continue;
            seated.remove(p.getUUID());
            p.connection.send(t.stood());
        }
    }

    @Override
    public void guestSearch(ServerPlayer player, BlockPos core, String query) {
        Table t = seated.get(player.getUUID());
        if (t != null && t.core.equals(core) && t.game instanceof GuestListTable door) door.search(player, query);
    }

    /** The DJ booths' tracks, read when first wanted. */
    private DjLibrary library;

    DjLibrary library(MinecraftServer server) {
        return library == null ? library = new DjLibrary(server) : library;
    }

    @Override
    public void djNeed(ServerPlayer player, String id, int kind) {
        library(player.getServer()).send(player, id, kind);
    }

    @Override
    public void photoPiece(ServerPlayer player, PhotoNet.Upload piece) {
        Table t = seated.get(player.getUUID());
        if (t == null || !t.core.equals(piece.core()) || !(t.game instanceof PhotoTable booth) || !booth.piece(player, piece))
            note(player, "That piece of the photo was refused.");
    }

    @Override
    public void photoAsk(ServerPlayer player, String id) {
        PhotoTable.ask(player, id);
    }

    @Override
    public long jackpot() {
        return pot.cents / 100;
    }

    /** The pot in hundredths of a coin, so a small bet's share still counts. */
    static final class Pot extends SavedData {
        static final Factory<Pot> FACTORY = new Factory<>(Pot::new, (tag, registries) -> {
            Pot pot = new Pot();
            pot.cents = tag.getLong("cents");
            return pot;
        }, null);
        long cents;

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("cents", cents);
            return tag;
        }
    }

    /** A slot bet: taken from the seat's player, its share fed to the pot; false when the player cannot pay. */
    boolean stake(Table t, int seat, long bet) {
        if (!t.take(seat, bet)) return false;
        long was = jackpot();
        pot.cents += bet * POT_PERCENT;
        pot.setDirty();
        if (jackpot() != was) potChanged();
        return true;
    }

    /** A jackpot: the pot's whole coins are won (the slot pays them) and it starts again. */
    long hit() {
        long won = jackpot();
        pot.cents -= won * 100;
        pot.setDirty();
        potChanged();
        return won;
    }

    /** Everyone at a slot is told the pot. */
    private void potChanged() {
        for (Table t : tables.values())
            if (t.game instanceof Slot slot) for (ServerPlayer p : t.at) if (p != null) p.connection.send(slot.pot());
    }

    /** Every server tick: players gone from the server leave, each table ticks and shows a change. */
    void tick() {
        for (Table t : List.copyOf(tables.values())) {
            for (ServerPlayer p : t.at) if (p != null && p.isRemoved()) leave(p);
            if (t.game.tick()) t.showAll();
        }
    }
}
