package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.block.CasinoBlocks;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.pasture.PastureEco;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.HostStart;

/** What the casino tests share: guests with money, stations placed and clicked, moves sent and what came back. */
final class Casino {
    private Casino() {}

    /** A guest joins with {@code money} given through the economy. */
    static ServerPlayer guest(HostStart host, String name, long money) {
        ServerPlayer p = host.join(name);
        if (money > 0) host.run("eco give " + name + " " + money);
        return p;
    }

    /** Places casino block {@code id} against the {@code face} of {@code at}, the builder looking along {@code yaw}. */
    static boolean place(ServerLevel level, ServerPlayer builder, String id, BlockPos at, Direction face, float yaw) {
        builder.setYRot(yaw);
        builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CasinoBlocks.all().get(id).get()));
        return level.placeBlock(builder, InteractionHand.MAIN_HAND, at, face).consumesAction();
    }

    /** A station placed at {@code at} by a builder looking along {@code yaw}. */
    static void station(HostStart host, ServerLevel level, String id, BlockPos at, float yaw) {
        assertTrue(place(level, host.join("Builder"), id, at, Direction.UP, yaw));
    }

    /** A right-click on the {@code face} of the cell at {@code cell}. */
    static void click(ServerLevel level, ServerPlayer p, BlockPos cell, Direction face) {
        level.useBlock(p, InteractionHand.MAIN_HAND, cell, face);
    }

    /** A move sent to the station at {@code at}, as a client sends it. */
    static void act(HostStart host, ServerPlayer p, BlockPos at, int action, long a, long b) {
        host.clientSends(p, new CasinoNet.Act(at, action, a, b));
    }

    static long money(ServerPlayer p) {
        return PastureEco.balance(p);
    }

    /** The last packet of {@code type} sent to the player, or null. */
    static <T> T last(ServerPlayer p, Class<T> type) {
        List<Object> sent = p.connection.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    /** The last view sent to the player, read as a state. */
    static <T> T view(ServerPlayer p, Function<FriendlyByteBuf, T> read) {
        return read.apply(new FriendlyByteBuf(Unpooled.wrappedBuffer(last(p, CasinoNet.View.class).state())));
    }

    /** The text of the last note sent to the player, or null. */
    static String note(ServerPlayer p) {
        CasinoNet.Note note = last(p, CasinoNet.Note.class);
        return note == null ? null : note.text();
    }
}
