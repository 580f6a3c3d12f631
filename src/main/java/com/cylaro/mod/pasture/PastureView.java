package com.cylaro.mod.pasture;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * What the pasture screen shows one viewer: built on the server from the block entity, carried by
 * {@code S2C_PastureViewPacket}, and handed to {@link #OPENER} on the client. The screen answers
 * with {@link PastureActions}.
 */
public record PastureView(BlockPos pos, String owner, boolean canDeposit, boolean canManage,
                          List<Row> rows, PastureFieldShape field) {
    /** Set by a client to open its screen; while it is null a received view is dropped. */
    public static Consumer<PastureView> OPENER;

    /** One Pokémon as listed; actions name it by {@code id}. */
    public record Row(UUID id, String name, String owner, long price, boolean forSale, String note) {}

    public static PastureView of(PastureBlockEntity be, ServerPlayer viewer) {
        HolderLookup.Provider registries = viewer.serverLevel().registryAccess();
        List<Row> rows = new ArrayList<>();
        for (PastureEntry e : be.entries()) {
            Pokemon p = e.read(registries);
            rows.add(new Row(e.pokemonId(), p == null ? "Unreadable Pokemon" : PastureShop.describe(p),
                    e.ownerName(), e.price(), e.isForSale(), e.note()));
        }
        UUID id = viewer.getUUID();
        return new PastureView(be.getBlockPos(), be.blockOwnerName(), be.canDeposit(id), be.canManageAccess(id),
                rows, be.field());
    }

    /** Field order: pos, owner, rights, rows, field — {@link #read} mirrors it. */
    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(owner);
        buf.writeBoolean(canDeposit);
        buf.writeBoolean(canManage);
        buf.writeVarInt(rows.size());
        for (Row r : rows) {
            buf.writeUUID(r.id);
            buf.writeUtf(r.name);
            buf.writeUtf(r.owner);
            buf.writeLong(r.price);
            buf.writeBoolean(r.forSale);
            buf.writeUtf(r.note);
        }
        field.write(buf);
    }

    public static PastureView read(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        String owner = buf.readUtf();
        boolean canDeposit = buf.readBoolean();
        boolean canManage = buf.readBoolean();
        List<Row> rows = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            rows.add(new Row(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readLong(), buf.readBoolean(), buf.readUtf()));
        }
        return new PastureView(pos, owner, canDeposit, canManage, rows, PastureFieldShape.read(buf));
    }
}
