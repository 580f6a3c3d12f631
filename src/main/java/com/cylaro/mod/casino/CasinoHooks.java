/*
 * Two static slots, one for server-side handlers and one for client-side handlers, through which
 * casino code on each side is reached. Each holds null until an implementation is assigned, so a
 * call through an unset slot throws NullPointerException. The Server interface takes calls that
 * carry a ServerPlayer or ServerLevel, and the Client interface takes the casino's network
 * records.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.DjNet;
import com.cylaro.mod.casino.net.PhotoNet;
import com.cylaro.mod.casino.net.StanceNet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Hooks that the server and client sides of the Casino install at runtime. Each stays null until
 * something sets it.
 */
public final class CasinoHooks {

    /**
     * Volatile so an assignment made on one thread is seen by others; copy it to a local before
     * the null check so it cannot change between check and call.
     */
    public static volatile Server SERVER;

    public static volatile Client CLIENT;

    private CasinoHooks() {}

    public interface Server {
        void clicked(ServerPlayer player, ServerLevel level, BlockPos core, Vec3 hit);
        void gone(ServerLevel level, BlockPos core);
        /**
         * Default methods do nothing, so an implementation only overrides the ones it needs.
         */
        default void loaded(ServerLevel level, BlockPos core) {}

        long jackpot();
        void act(ServerPlayer player, BlockPos core, int action, long a, long b);
        void leave(ServerPlayer player);

        default void djNeed(ServerPlayer player, String id, int kind) {}

        default void photoPiece(ServerPlayer player, PhotoNet.Upload piece) {}
        default void photoAsk(ServerPlayer player, String id) {}

        default void guestSearch(ServerPlayer player, BlockPos core, String query) {}
    }

    public interface Client {
        void seated(CasinoNet.Seated seated);
        void stood();
        void view(CasinoNet.View view);
        void note(String comment);
        void jackpot(long pot, long fullBet);
        void menu(List<Bar.Drink> lines);
        void tipsy(CasinoNet.Tipsy tipsy);
        void coins(int entity);

        default void djLibrary(DjNet.Library library) {}
        default void djChunk(DjNet.Chunk chunk) {}

        default void stance(StanceNet.Stance stance) {}

        default void guests(CasinoNet.GuestList list) {}

        default void photo(PhotoNet.Picture picture) {}
        default void viewPhoto(String id) {}
    }
}
