package com.cylaro.mod.casino;

import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.casino.game.Photo;
import com.cylaro.mod.casino.net.PhotoNet;
import com.cylaro.mod.casino.photo.PhotoStripItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The photo booth: sitting down starts a session (the countdown, then {@link Photo#SHOTS} shots
 * {@link Photo#APART}), the client sends the strip up in pieces, the server keeps it under a new id
 * in the folder {@code cylaro/photos} under the server's directory and prints it
 * {@link Photo#WAIT_FOR_PRINT} ticks later.
 */
final class PhotoTable implements CasinoServer.Game {
    private static final Logger LOG = LoggerFactory.getLogger("CylaRo");
    private static final DateTimeFormatter TAKEN = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);

    private final CasinoServer.Table table;
    /** The session: who sits for it and when it began; null when nobody does. */
    private UUID subject;
    private long startedAt;
    private Photo.Pieces pieces;
    /** The session's strip is kept; one a sitting. */
    private boolean kept;
    private final List<Print> prints = new ArrayList<>();

    private record Print(ServerPlayer player, ItemStack strip, long at) {
    }

    PhotoTable(CasinoServer.Table table) {
        this.table = table;
    }

    static Path folder(MinecraftServer server) {
        return server.getServerDirectory().resolve("cylaro").resolve("photos");
    }

    @Override public boolean free(int seat) { return true; }
    @Override public boolean act(int seat, int action, long a, long b) { return false; }

    @Override
    public void sit(int seat) {
        subject = table.at[seat].getUUID();
        startedAt = table.level.getGameTime();
        pieces = null;
        kept = false;
    }

    @Override
    public void leave(int seat) {
        subject = null;
        pieces = null;
    }

    @Override
    public boolean tick() {
        long now = table.level.getGameTime();
        prints.removeIf(p -> p.at <= now && give(p));
        return false;
    }

    /** The station is gone: what waits to print is handed over now. */
    @Override
    public void refund() {
        prints.forEach(PhotoTable::give);
    }

    private static boolean give(Print p) {
        ServerPlayer to = p.player;
        if (!to.getInventory().add(p.strip))
            to.level().addFreshEntity(new ItemEntity(to.level(), to.getX(), to.getY(), to.getZ(), p.strip));
        return true;
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new PhotoNet.State(subject, startedAt).write(out);
    }

    /** One piece of the sitter's strip, after the last shot; false when refused. */
    boolean piece(ServerPlayer player, PhotoNet.Upload up) {
        long now = table.level.getGameTime();
        if (!player.getUUID().equals(subject) || kept || now < startedAt + Photo.shotAt(Photo.SHOTS - 1)) return false;
        Photo.Pieces got = pieces == null ? new Photo.Pieces(up.pieces()) : pieces;
        if (!got.take(up.piece(), up.pieces(), up.bytes())) return false;
        pieces = got;
        if (!got.done()) return true;
        pieces = null;
        byte[] png = got.whole();
        if (!Photo.png(png) || png.length > Photo.MOST_BYTES) return false;
        String id = UUID.randomUUID().toString();
        try {
            Path dir = folder(table.level.getServer());
            Files.createDirectories(dir);
            Files.write(dir.resolve(id + ".png"), png);
        } catch (IOException e) {
            LOG.warn("Photo booth: strip {} not kept: {}", id, e.toString());
            return false;
        }
        kept = true;
        prints.add(new Print(player, PhotoStripItem.of(CylaRoBlocks.PHOTO_STRIP.get(), id,
                player.getGameProfile().getName(), LocalDate.now().format(TAKEN)), now + Photo.WAIT_FOR_PRINT));
        return true;
    }

    /** A kept strip by id; an id that is not one (a path, say) is refused before any file is looked at. */
    static void ask(ServerPlayer player, String id) {
        if (!Photo.id(id)) return;
        Path file = folder(player.getServer()).resolve(id + ".png");
        try {
            if (Files.isRegularFile(file)) player.connection.send(new PhotoNet.Picture(id, Files.readAllBytes(file)));
        } catch (IOException e) {
            LOG.warn("Photo booth: strip {} unreadable: {}", id, e.toString());
        }
    }
}
