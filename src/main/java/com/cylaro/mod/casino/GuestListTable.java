package com.cylaro.mod.casino;

import com.cylaro.mod.casino.net.CasinoNet.GuestList;
import com.cylaro.mod.casino.net.RopeState;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * The guest-list door: a rope, and one guest its owner lets past it. The first to use the door owns
 * it. The owner searches names ({@link #search}) and ADDs a found player ({@code a} and {@code b}, the
 * most and least significant bits of their id) or REMOVEs the guest; ENTER swings the rope open for
 * the guest (or the owner), who is let through. Owner and guest are kept in the {@link Lounge}.
 */
final class GuestListTable implements CasinoServer.Game {
    /** Ticks the rope stays open. */
    static final int HELD_OPEN = 40;
    static final List<String> WORDS = List.of("Guest List", "One guest at a time may pass the rope.", "Your guest:",
            "Nobody yet", "Search a name", "Nobody by that name", "Go in", "Clear", "Pick");
    private final CasinoServer.Table table;
    private RopeState rope = RopeState.SHUT;
    /** The owner's last search, and what it found. */
    private String query = "";
    private List<GuestList.Found> found = List.of();

    GuestListTable(CasinoServer.Table table) {
        this.table = table;
    }

    private CompoundTag door() {
        return Lounge.of(table.level.getServer()).door(table.level, table.core);
    }

    private boolean owner(ServerPlayer p) {
        return p.getUUID().equals(door().getUUID("owner"));
    }

    private GuestList.Found guest() {
        CompoundTag d = door();
        return d.contains("guest") ? new GuestList.Found(d.getString("guest"), d.getString("name"), false,
                d.getString("skin"), d.getString("signature")) : GuestList.Found.NOBODY;
    }

    /** The list as the player sees it: open to changes for the owner only. */
    private void send(ServerPlayer p) {
        GuestList.Found g = guest();
        boolean online = !g.id().isEmpty() && table.level.getServer().getPlayerList().getPlayer(UUID.fromString(g.id())) != null;
        boolean mine = owner(p);
        p.connection.send(new GuestList(table.core, mine, WORDS,
                new GuestList.Found(g.id(), g.name(), online, g.skin(), g.signature()), mine ? query : "",
                mine ? found : List.of()));
    }

    private static GuestList.Found found(GameProfile profile, boolean online) {
        Property skin = profile.getProperties().get("textures").stream().findFirst().orElse(null);
        return new GuestList.Found(profile.getId().toString(), profile.getName(), online, skin == null ? "" : skin.value(),
                skin == null || skin.signature() == null ? "" : skin.signature());
    }

    /** The owner's search: online players whose names hold the query, and the profile cache's player of that name. */
    void search(ServerPlayer player, String text) {
        if (!owner(player)) return;
        query = text.trim();
        List<GuestList.Found> out = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (ServerPlayer p : table.level.getServer().getPlayerList().getPlayers())
                if (out.size() < GuestList.MOST_FOUND && p.getGameProfile().getName().toLowerCase(Locale.ROOT).contains(q))
                    out.add(found(p.getGameProfile(), true));
            table.level.getServer().getProfileCache().get(query).filter(g -> out.size() < GuestList.MOST_FOUND
                    && out.stream().noneMatch(f -> f.id().equals(g.getId().toString()))).ifPresent(g -> out.add(found(g, false)));
        }
        found = List.copyOf(out);
        send(player);
    }

    @Override public boolean free(int seat) { return true; }

    @Override
    public void sit(int seat) {
        if (!door().hasUUID("owner")) {
            door().putUUID("owner", table.at[seat].getUUID());
            Lounge.of(table.level.getServer()).setDirty();
        }
        send(table.at[seat]);
    }

    @Override public void leave(int seat) {}

    @Override
    public boolean act(int seat, int action, long a, long b) {
        ServerPlayer p = table.at[seat];
        CompoundTag d = door();
        if (action == GuestList.ENTER) {
            if (!owner(p) && !p.getUUID().toString().equals(guest().id())) return false;
            long now = table.level.getGameTime();
            rope = new RopeState(now, now + HELD_OPEN);
            // Through the rope: from the lectern's side of it to the far one.
            double[] in = table.place.point(1.5, 0, 1.5);
            p.teleportTo(in[0], in[1], in[2]);
            table.casino.leave(p);
            // Everyone near sees the rope swing; those at the lectern see it with the table's view.
            for (ServerPlayer o : table.level.getServer().getPlayerList().getPlayers())
                if (table.seatOf(o) < 0 && o.level() == table.level && o.distanceToSqr(in[0], in[1], in[2]) <= Lounge.NEAR * Lounge.NEAR)
                    table.show(o, -1);
            return true;
        }
        if (!owner(p) || action != GuestList.ADD && action != GuestList.REMOVE) return false;
        String id = new UUID(a, b).toString();
        GuestList.Found g = found.stream().filter(f -> f.id().equals(id)).findFirst().orElse(null);
        if (action == GuestList.ADD && g == null) return false;
        for (String key : List.of("guest", "name", "skin", "signature")) d.remove(key);
        if (action == GuestList.ADD) {
            d.putString("guest", g.id());
            d.putString("name", g.name());
            d.putString("skin", g.skin());
            d.putString("signature", g.signature());
        }
        Lounge.of(table.level.getServer()).setDirty();
        send(p);
        return true;
    }

    @Override public boolean tick() { return false; }
    @Override public void refund() {}

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        rope.write(out);
    }
}
