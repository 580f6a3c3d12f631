package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Dj;
import com.cylaro.mod.casino.net.DjNet;
import com.cylaro.mod.casino.net.DjState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * The DJ booth: whoever takes the decks gets the library and runs the queue; everyone within
 * {@link Dj#EARSHOT} hears it, gets its {@link DjState} and may vote to skip. QUEUE and PLAY_NEXT
 * take a track's {@link Dj#number} in {@code a}; TUNE takes one too and plays that track's feel
 * whenever the queue runs dry (a negative {@code a} tunes off); POWER turns it on or off. A track's
 * start is the level's game time.
 */
final class DjTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final DjLibrary library;
    private final Deque<DjLibrary.Track> queue = new ArrayDeque<>();
    private final Set<UUID> votes = new HashSet<>(), heard = new HashSet<>();
    private DjLibrary.Track playing;
    private boolean on;
    private long started;
    /** The feel the radio plays; empty when off. */
    private String radio = "";
    /** What the listeners were last sent. */
    private DjState sent;

    DjTable(CasinoServer.Table table) {
        this.table = table;
        library = table.casino.library(table.level.getServer());
    }

    @Override public boolean free(int seat) { return true; }
    @Override public void leave(int seat) { }
    @Override public void refund() { }
    @Override public boolean standing() { return true; }

    @Override
    public void sit(int seat) {
        table.at[seat].connection.send(new DjNet.Library(table.core, library.listed()));
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        return switch (action) {
            case Dj.QUEUE, Dj.PLAY_NEXT -> {
                DjLibrary.Track t = library.tracks.get(Dj.id(a));
                if (t == null) yield false;
                if (action == Dj.QUEUE) queue.addLast(t);
                else queue.addFirst(t);
                yield true;
            }
            case Dj.SKIP -> skip(table.at[seat]);
            case Dj.POWER -> {
                on = !on;
                if (!on) play(null);
                yield true;
            }
            case Dj.TUNE -> {
                DjLibrary.Track t = library.tracks.get(a < 0 ? "" : Dj.id(a));
                if (t == null && a >= 0) yield false;
                radio = t == null ? "" : t.feel();
                yield true;
            }
            default -> false;
        };
    }

    /** A move from a listener not at the decks: only a vote to skip counts. */
    boolean floor(ServerPlayer player, int action) {
        return action == Dj.SKIP && skip(player);
    }

    /** A listener's vote to skip what plays; enough votes and the next one starts. */
    boolean skip(ServerPlayer voter) {
        if (playing == null || !listeners().contains(voter)) return false;
        votes.add(voter.getUUID());
        if (votes.size() >= Dj.votesNeeded(listeners().size())) play(queue.poll());
        return true;
    }

    private void play(DjLibrary.Track track) {
        playing = track;
        started = table.level.getGameTime();
        votes.clear();
    }

    private List<ServerPlayer> listeners() {
        double x = table.core.getX() + 0.5, y = table.core.getY() + 0.5, z = table.core.getZ() + 0.5;
        return table.level.getServer().getPlayerList().getPlayers().stream()
                .filter(p -> p.level() == table.level && p.distanceToSqr(x, y, z) <= Dj.EARSHOT * Dj.EARSHOT).toList();
    }

    /** Tops up the radio, moves on when a track ends, and tells every listener of a change (a newcomer the state as it is). */
    @Override
    public boolean tick() {
        tuned();
        if (on && (playing == null ? !queue.isEmpty() : table.level.getGameTime() >= started + playing.seconds() * 20L))
            play(queue.poll());
        tuned();
        List<ServerPlayer> near = listeners();
        DjState now = state(near.size());
        boolean changed = !now.equals(sent);
        sent = now;
        heard.retainAll(near.stream().map(ServerPlayer::getUUID).toList());
        for (ServerPlayer p : near) {
            boolean fresh = heard.add(p.getUUID());
            if (fresh || changed) table.view(p, now::write);
        }
        return false;
    }

    /** With the radio on, the queue never runs dry: a track of its feel is drawn when it would. */
    private void tuned() {
        if (!on || radio.isEmpty() || !queue.isEmpty()) return;
        List<DjLibrary.Track> feel = library.tracks.values().stream().filter(t -> t.feel().equals(radio)).toList();
        queue.add(feel.get(table.casino.random.nextInt(feel.size())));
    }

    private DjState state(int listening) {
        List<String> shown = new ArrayList<>(queue.stream().limit(Dj.QUEUE_SHOWN).map(DjLibrary.Track::title).toList());
        if (queue.size() > Dj.QUEUE_SHOWN) shown.add("+" + (queue.size() - Dj.QUEUE_SHOWN));
        DjLibrary.Track p = playing, n = queue.peek();
        return new DjState(on, p == null ? "" : p.id(), p == null ? "" : p.sha1(), p == null ? "" : p.title(),
                p == null ? "" : p.credit(), p == null ? 0 : p.seconds(), started, n == null ? "" : n.id(),
                n == null ? "" : n.sha1(), shown, votes.size(), Dj.votesNeeded(listening), radio);
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        state(listeners().size()).write(out);
    }
}
