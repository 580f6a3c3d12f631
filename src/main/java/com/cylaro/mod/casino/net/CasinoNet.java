/*
 * Declares the casino's network payloads and registers them on a NeoForge PayloadRegistrar. Each
 * payload is a record with a TYPE built by named and a StreamCodec whose write and read sides must
 * keep the same field order. register pairs each TYPE and codec with a handler. Client-bound
 * handlers go through client, which calls the CasinoHooks.Client method only when CLIENT is set.
 * Server-bound handlers call CasinoHooks.SERVER only when it is set and the sender is a
 * ServerPlayer. Decoders that read lists cap how many entries they read.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.game.Bar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Every casino payload, and how each side answers it. A handler only calls the matching
 * {@link CasinoHooks} seam, and does nothing when that seam is not set.
 */
public final class CasinoNet {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private CasinoNet() {}

    /**
     * Every id is "cylaro" plus "casino_" and the name, so named("view") gives
     * cylaro:casino_view. Names must differ, or two payloads would share one id.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> named(String name) {
        // ResourceLocation rejects characters a resource path may not hold, so a name with
        // upper-case letters or spaces fails here when the type is created.
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "casino_" + name));
    }

    /**
     * Each playToClient registration handles payloads arriving on the client, and each
     * playToServer one handles those arriving on the server; a handler only forwards the decoded
     * fields to the hooks.
     */
    public static void register(PayloadRegistrar wire) {
        wire.playToClient(Seated.TYPE, Seated.CODEC, (payload, context) ->
                client(screens -> screens.seated(payload)));
        // Stood carries no data, so the handler passes a method reference that takes only the
        // hooks.
        wire.playToClient(Stood.TYPE, Stood.CODEC, (payload, context) ->
                client(CasinoHooks.Client::stood));
        wire.playToClient(View.TYPE, View.CODEC, (payload, context) ->
                client(screens -> screens.view(payload)));
        // Note, Jackpot, BarMenu and Coins hand the hooks their field values, while Seated, View,
        // Tipsy and GuestList hand over the whole payload.
        wire.playToClient(Note.TYPE, Note.CODEC, (payload, context) ->
                client(screens -> screens.note(payload.text())));
        wire.playToClient(Jackpot.TYPE, Jackpot.CODEC, (payload, context) ->
                client(screens -> screens.jackpot(payload.pot(), payload.fullBet())));
        wire.playToClient(BarMenu.TYPE, BarMenu.CODEC, (payload, context) ->
                client(screens -> screens.menu(payload.drinks())));
        wire.playToClient(Tipsy.TYPE, Tipsy.CODEC, (payload, context) ->
                client(screens -> screens.tipsy(payload)));
        wire.playToClient(Coins.TYPE, Coins.CODEC, (payload, context) ->
                client(screens -> screens.coins(payload.entity())));
        // Act, Leave and GuestSearch are the payloads accepted from clients, and each handler
        // repeats the same two checks before calling the hooks.
        wire.playToServer(Act.TYPE, Act.CODEC, (payload, context) -> {
            // SERVER is read once into a local, so the null check and the call see the same value
            // even if the field changes between them.
            CasinoHooks.Server casino = CasinoHooks.SERVER;
            if (casino != null) {
                // Only a ServerPlayer sender reaches the hooks; for any other player value the
                // payload is dropped without reply.
                if (context.player() instanceof ServerPlayer player) {
                    casino.act(player, payload.core(), payload.action(), payload.a(), payload.b());
                }
            }
        });
        wire.playToServer(Leave.TYPE, Leave.CODEC, (payload, context) -> {
            CasinoHooks.Server casino = CasinoHooks.SERVER;
            if (casino != null) {
                if (context.player() instanceof ServerPlayer player) {
                    // Leave carries no fields, so the sender alone tells the hooks who stands up.
                    casino.leave(player);
                }
            }
        });
        wire.playToClient(GuestList.TYPE, GuestList.CODEC, (payload, context) ->
                client(screens -> screens.guests(payload)));
        wire.playToServer(GuestSearch.TYPE, GuestSearch.CODEC, (payload, context) -> {
            CasinoHooks.Server casino = CasinoHooks.SERVER;
            if (casino != null) {
                if (context.player() instanceof ServerPlayer player) {
                    // The query reaches the hooks as decoded, at most 32 characters long because
                    // of the GuestSearch codec.
                    casino.guestSearch(player, payload.core(), payload.query());
                }
            }
        });
        // Features with their own payloads register them here too.
        DjNet.register(wire);
        PhotoNet.register(wire);
        StanceNet.register(wire);
    }

    /**
     * Like the server handlers, reads CLIENT once into a local; when no client hooks are set, the
     * payload is ignored.
     */
    private static void client(Consumer<CasinoHooks.Client> message) {
        CasinoHooks.Client screens = CasinoHooks.CLIENT;
        if (screens != null) {
            message.accept(screens);
        }
    }

    /** You have taken a game's seat: where it holds you, and how you look. */
    public record Seated(BlockPos core, int seat, double x, double y, double z, float yaw, float pitch, float fov)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Seated> TYPE = named("seated");
        public static final StreamCodec<RegistryFriendlyByteBuf, Seated> CODEC = StreamCodec.of(
                (buf, p) -> {
                    // Field order here must match the reader below: position, seat as a VarInt,
                    // then x, y, z as doubles and yaw, pitch, fov as floats; chaining works
                    // because each write returns the buffer.
                    buf.writeBlockPos(p.core);
                    buf.writeVarInt(p.seat);
                    buf.writeDouble(p.x).writeDouble(p.y).writeDouble(p.z);
                    buf.writeFloat(p.yaw).writeFloat(p.pitch).writeFloat(p.fov);
                },
                buf -> new Seated(
                        buf.readBlockPos(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat()));

        @Override public Type<Seated> type() { return TYPE; }
    }

    /** You are free to move again. */
    public record Stood() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Stood> TYPE = named("stood");
        /**
         * Stood has no fields, so unit writes nothing and reading yields this one instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stood> CODEC =
                StreamCodec.unit(new Stood());

        @Override public Type<Stood> type() { return TYPE; }
    }

    /** What a table is doing, as encoded state. */
    public record View(BlockPos core, byte[] state) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<View> TYPE = named("view");
        /**
         * The state bytes pass through uninterpreted; an array longer than 65536 bytes makes the
         * codec fail instead of being read.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, View::core,
                ByteBufCodecs.byteArray(65536), View::state,
                View::new);

        @Override public Type<View> type() { return TYPE; }
    }

    /** A message to show the player. */
    public record Note(String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Note> TYPE = named("note");
        /**
         * The text is limited to 256 characters on both encode and decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Note> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(256), Note::text,
                Note::new);

        @Override public Type<Note> type() { return TYPE; }
    }

    /** The jackpot: what is in it, and the full bet. */
    public record Jackpot(long pot, long fullBet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Jackpot> TYPE = named("jackpot");
        /**
         * VarLong keeps small amounts short: a pot under 128 takes one byte, while a negative
         * value takes the full ten.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Jackpot> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, Jackpot::pot,
                ByteBufCodecs.VAR_LONG, Jackpot::fullBet,
                Jackpot::new);

        @Override public Type<Jackpot> type() { return TYPE; }
    }

    /**
     * The drink menu.
     */
    public record BarMenu(List<Bar.Drink> drinks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BarMenu> TYPE = named("bar_menu");
        public static final StreamCodec<RegistryFriendlyByteBuf, BarMenu> CODEC = StreamCodec.of(
                (buf, p) -> {
                    // The reader builds each Drink from these values in this same order, so the
                    // two sides must change together; price is a VarLong and shelf a single byte.
                    buf.writeVarInt(p.drinks.size());
                    for (Bar.Drink d : p.drinks) {
                        buf.writeUtf(d.id(), 64);
                        buf.writeUtf(d.name(), 64);
                        buf.writeUtf(d.glass(), 32);
                        buf.writeVarInt(d.strength());
                        buf.writeVarLong(d.price());
                        buf.writeUtf(d.effect(), 32);
                        buf.writeVarInt(d.minutes());
                        buf.writeByte(d.shelf());
                    }
                },
                buf -> {
                    List<Bar.Drink> drinks = new ArrayList<>();
                    // The count is capped at 64, so a message claiming 100 drinks is read as its
                    // first 64.
                    int n = Math.min(64, buf.readVarInt());
                    for (int i = 0; i < n; i++) {
                        drinks.add(new Bar.Drink(buf.readUtf(64), buf.readUtf(64), buf.readUtf(32),
                                buf.readVarInt(), buf.readVarLong(), buf.readUtf(32), buf.readVarInt(),
                                buf.readByte()));
                    }
                    // List.copyOf makes the received menu unmodifiable.
                    return new BarMenu(List.copyOf(drinks));
                });

        @Override public Type<BarMenu> type() { return TYPE; }
    }

    /** How drunk an entity is, and which effects it has. */
    public record Tipsy(int entity, int meter, int down, int effects) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Tipsy> TYPE = named("tipsy");
        /**
         * Four VarInts in the order entity, meter, down, effects; the composite codec writes and
         * reads them in that same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Tipsy> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Tipsy::entity,
                ByteBufCodecs.VAR_INT, Tipsy::meter,
                ByteBufCodecs.VAR_INT, Tipsy::down,
                ByteBufCodecs.VAR_INT, Tipsy::effects,
                Tipsy::new);

        @Override public Type<Tipsy> type() { return TYPE; }
    }

    /** Coins shown at an entity. */
    public record Coins(int entity) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Coins> TYPE = named("coins");
        /**
         * The entity travels as its integer id in a VarInt.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Coins> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Coins::entity,
                Coins::new);

        @Override public Type<Coins> type() { return TYPE; }
    }

    /** One move at one table. What the move means is decided by the table, not here. */
    public record Act(BlockPos core, int action, long a, long b) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Act> TYPE = named("act");
        /**
         * Components are coded in order: position, action as a VarInt, then a and b as VarLongs.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Act> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Act::core,
                ByteBufCodecs.VAR_INT, Act::action,
                ByteBufCodecs.VAR_LONG, Act::a,
                ByteBufCodecs.VAR_LONG, Act::b,
                Act::new);

        @Override public Type<Act> type() { return TYPE; }
    }

    /**
     * The guest list of a door: its texts, the current guest, and search results.
     */
    public record GuestList(
            BlockPos core, boolean open,
            List<String> words, Found guest, String query, List<Found> found
    ) implements CustomPacketPayload {
        // ---- indices into words; WORDS is their count ----
        public static final int TITLE = 0;
        public static final int ABOUT = 1;
        public static final int YOUR_GUEST = 2;
        public static final int NOBODY = 3;
        public static final int SEARCH = 4;
        public static final int NONE_FOUND = 5;
        public static final int GO_IN = 6;
        public static final int CLEAR = 7;
        public static final int PICK = 8;
        /**
         * Decoding pads words to this size, so readers may look up every index below it even when
         * fewer words arrived.
         */
        public static final int WORDS = 9;

        // ---- actions ----
        public static final int ADD = 1;
        public static final int REMOVE = 2;
        public static final int ENTER = 3;

        /** Most search results read from one message. */
        public static final int MOST_FOUND = 24;

        public static final Type<GuestList> TYPE = named("guest_list");
        /**
         * Written in order: position, open flag, word count and words, the guest, the query, then
         * the result count and results; the reader below mirrors this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GuestList> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBlockPos(p.core);
                    buf.writeBoolean(p.open);
                    buf.writeVarInt(p.words.size());
                    for (String w : p.words) {
                        buf.writeUtf(w, 256);
                    }
                    Found.write(buf, p.guest);
                    buf.writeUtf(p.query, 32);
                    buf.writeVarInt(p.found.size());
                    for (Found f : p.found) {
                        Found.write(buf, f);
                    }
                },
                buf -> {
                    BlockPos core = buf.readBlockPos();
                    boolean open = buf.readBoolean();
                    List<String> words = new ArrayList<>();
                    // At most WORDS words are read: with 12 sent, 9 are read; with 5 sent, 5 are
                    // read and the loop below adds 4 empty strings.
                    int n = Math.min(WORDS, buf.readVarInt());
                    for (int i = 0; i < n; i++) {
                        words.add(buf.readUtf(256));
                    }
                    while (words.size() < WORDS) {
                        words.add("");
                    }
                    Found guest = Found.read(buf);
                    String query = buf.readUtf(32);
                    List<Found> found = new ArrayList<>();
                    // Results are capped at MOST_FOUND, so a count of 30 reads only 24.
                    int m = Math.min(MOST_FOUND, buf.readVarInt());
                    for (int i = 0; i < m; i++) {
                        found.add(Found.read(buf));
                    }
                    // Both lists are copied into unmodifiable ones before the payload is built.
                    return new GuestList(core, open, List.copyOf(words), guest, query, List.copyOf(found));
                });

        @Override public Type<GuestList> type() { return TYPE; }

        /** A profile, as much of it as the head has to be shown. */
        public record Found(String id, String name, boolean online, String skin, String signature) {
            public static final Found NOBODY = new Found("", "", false, "", "");

            /**
             * Writes id, name, online flag, skin and signature, with caps of 40, 32, 8192 and 2048
             * characters on the strings; read uses the same caps and order, so the two must change
             * together.
             */
            static void write(RegistryFriendlyByteBuf buf, Found f) {
                buf.writeUtf(f.id, 40);
                buf.writeUtf(f.name, 32);
                buf.writeBoolean(f.online);
                buf.writeUtf(f.skin, 8192);
                buf.writeUtf(f.signature, 2048);
            }

            static Found read(RegistryFriendlyByteBuf buf) {
                return new Found(
                        buf.readUtf(40), buf.readUtf(32), buf.readBoolean(),
                        buf.readUtf(8192), buf.readUtf(2048));
            }
        }
    }

    /** The owner looking for someone to let in. */
    public record GuestSearch(BlockPos core, String query) implements CustomPacketPayload {
        public static final Type<GuestSearch> TYPE = named("guest_search");
        /**
         * The query shares the 32-character cap of GuestList's query field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GuestSearch> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBlockPos(p.core);
                    buf.writeUtf(p.query, 32);
                },
                buf -> new GuestSearch(buf.readBlockPos(), buf.readUtf(32)));

        @Override public Type<GuestSearch> type() { return TYPE; }
    }

    /** Done looking; stand up. */
    public record Leave() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Leave> TYPE = named("leave");
        /**
         * Like Stood, Leave carries no fields and decodes to this one instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Leave> CODEC = StreamCodec.unit(new Leave());

        @Override public Type<Leave> type() { return TYPE; }
    }
}
