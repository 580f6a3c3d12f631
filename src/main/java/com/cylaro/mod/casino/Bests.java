package com.cylaro.mod.casino;

import com.cylaro.mod.casino.net.TrophyState;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The table games' side of the server's saved data: the best each game has seen, and who put it up. */
final class Bests extends SavedData {
    static final Factory<Bests> FACTORY = new Factory<>(Bests::new, (tag, registries) -> new Bests(tag), null);
    /** By game: best and name. */
    private final CompoundTag boards;

    private Bests() {
        this(new CompoundTag());
    }

    private Bests(CompoundTag tag) {
        boards = tag.getCompound("boards");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("boards", boards);
        return tag;
    }

    static Bests of(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "cylaro_bests");
    }

    TrophyState.Board board(String game) {
        CompoundTag b = boards.getCompound(game);
        return new TrophyState.Board(game, "points", b.getInt("best"), b.getString("name"));
    }

    /** A score put up: kept when it beats the game's best. */
    void put(String game, int score, String name) {
        if (score <= board(game).best()) return;
        CompoundTag b = new CompoundTag();
        b.putInt("best", score);
        b.putString("name", name);
        boards.put(game, b);
        setDirty();
    }
}
