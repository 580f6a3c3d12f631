package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Dj;
import com.cylaro.mod.casino.net.DjNet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tracks the DJ booths play: the folder {@code cylaro/dj} under the server's directory, listed
 * in its {@code index.json}, an array of {@code {id, title, credit, feel, seconds, audio, beats}}
 * where audio and beats name files in that folder. Read once; the audio's sha1 is taken then.
 */
final class DjLibrary {
    private static final Logger LOG = LoggerFactory.getLogger("CylaRo");

    /** One track as the index has it, with its two files (by {@link Dj#AUDIO}/{@link Dj#BEATS}) and the audio's sha1. */
    record Track(String id, String title, String credit, String feel, int seconds, Path[] files, String sha1) {
        DjNet.Track listed() {
            return new DjNet.Track(id, title, feel, seconds);
        }
    }

    /** By id, in index order. */
    final Map<String, Track> tracks = new LinkedHashMap<>();

    DjLibrary(MinecraftServer server) {
        Path dir = server.getServerDirectory().resolve("cylaro").resolve("dj");
        Path index = dir.resolve("index.json");
        if (!Files.isRegularFile(index)) return;
        try (Reader in = Files.newBufferedReader(index)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String id = Dj.id(Dj.number(o.get("id").getAsString()));
                Path[] files = {dir.resolve(o.get("audio").getAsString()), dir.resolve(o.get("beats").getAsString())};
                tracks.put(id, new Track(id, o.get("title").getAsString(), o.get("credit").getAsString(),
                        o.get("feel").getAsString(), o.get("seconds").getAsInt(), files, sha1(files[Dj.AUDIO])));
            }
        } catch (IOException | RuntimeException bad) {
            LOG.warn("DJ library: {} unreadable: {}", index, bad.toString());
        }
    }

    List<DjNet.Track> listed() {
        return tracks.values().stream().map(Track::listed).toList();
    }

    /** Sends one file in pieces of at most {@link Dj#CHUNK}; an unknown id or kind gets nothing. */
    void send(ServerPlayer player, String id, int kind) {
        Track t = tracks.get(id);
        if (t == null || kind != Dj.AUDIO && kind != Dj.BEATS) return;
        byte[] all;
        try {
            all = Files.readAllBytes(t.files[kind]);
        } catch (IOException gone) {
            LOG.warn("DJ library: {} unreadable: {}", t.files[kind], gone.toString());
            return;
        }
        for (int at = 0; at == 0 || at < all.length; at += Dj.CHUNK)
            player.connection.send(new DjNet.Chunk(id, kind, at, all.length,
                    Arrays.copyOfRange(all, at, Math.min(all.length, at + Dj.CHUNK))));
    }

    private static String sha1(Path file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException none) {
            throw new IllegalStateException(none);
        }
    }
}
