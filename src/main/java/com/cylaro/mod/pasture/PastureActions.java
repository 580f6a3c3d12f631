package com.cylaro.mod.pasture;

import com.cylaro.mod.network.msg.S2C_PastureViewPacket;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * What the pasture screen asks of the server, through {@code C2S_PastureActionPacket}. Each action
 * is checked as its /pasture branch is — the stall within reach, the Pokémon yours, access changes
 * for the owner only — and on success the view is sent again.
 */
public final class PastureActions {
    /** Sent as its ordinal, so the order is part of the wire format. */
    public enum Action {
        /** target: back to party or PC. */
        TAKE,
        /** target, amount: the ask; 0 clears it and the listing. */
        PRICE,
        /** target, amount: non-zero lists it, 0 takes it off. */
        SALE,
        /** target. */
        BUY,
        /** target, text: the note. */
        NOTE,
        /** text: the player's name. */
        TRUST,
        UNTRUST,
        /** amount: {@code kind << 32 | size} for a circle or square; a non-empty text is a drawn outline instead. */
        FIELD
    }

    private PastureActions() {}

    public static void handle(ServerPlayer player, BlockPos pos, Action action, UUID target, long amount, String text) {
        ServerLevel level = player.serverLevel();
        BlockPos base = PastureBlock.baseOf(level, pos);
        // Blocks from the stall's centre, the reach /pasture searches.
        int reach = PastureCommand.REACH;
        PastureBlockEntity be = level.getBlockEntity(base) instanceof PastureBlockEntity found
                && base.distToCenterSqr(player.position()) <= reach * reach ? found : null;
        String refusal = be == null ? "No pasture within " + reach + " blocks. Stand next to one."
                : run(player, level, be, action, target, amount, text);
        if (refusal != null) {
            player.sendSystemMessage(Component.literal(refusal).withStyle(ChatFormatting.RED));
            return;
        }
        be.markChanged();
        player.connection.send(new S2C_PastureViewPacket(PastureView.of(be, player)));
    }

    /** Null when done, else the refusal. */
    private static String run(ServerPlayer player, ServerLevel level, PastureBlockEntity be, Action action,
                              UUID target, long amount, String text) {
        if (action == Action.BUY) {
            // The shop runs its own checks and tells the buyer how it went.
            PastureShop.buy(be, target, player);
            return null;
        }
        if (action == Action.TRUST || action == Action.UNTRUST || action == Action.FIELD) {
            if (!be.canManageAccess(player.getUUID())) {
                return "Only " + be.blockOwnerName() + " can change "
                        + (action == Action.FIELD ? "this pasture's field." : "who may use this pasture.");
            }
            if (action == Action.FIELD) return field(player, level, be, amount, text);
            String name = PastureText.clean(text, 16);
            UUID id = PastureCommand.lookup(player.getServer(), name);
            if (id == null) return "No player known by the name '" + name + "'.";
            if (action == Action.TRUST) return be.addCoOwner(id, name) ? null : "You already own this pasture.";
            return be.removeCoOwner(id) ? null : name + " did not have access.";
        }
        PastureEntry entry = target == null ? null : be.find(target);
        if (entry == null) return "That Pokemon is no longer in this pasture.";
        if (!entry.isOwnedBy(player.getUUID())) {
            return "That is " + entry.ownerName() + "'s Pokemon. Only they can move or list it.";
        }
        switch (action) {
            case PRICE -> entry.setPrice(amount);
            case SALE -> {
                if (!entry.setSaleEnabled(amount != 0)) return "Set a price first.";
            }
            case NOTE -> entry.setNote(text);
            default -> {
                return take(player, level, be, entry);
            }
        }
        return null;
    }

    /** As /pasture take: the landing checked before anything moves, the entry put back if it is refused. */
    private static String take(ServerPlayer player, ServerLevel level, PastureBlockEntity be, PastureEntry entry) {
        PokemonStorage home = PastureShop.landing(player);
        if (home == null) return "Your party and PC are full. Nothing was moved.";
        Pokemon pokemon = be.withdraw(entry.pokemonId(), level.registryAccess());
        if (pokemon == null) return "That Pokemon could not be read. Nothing was moved.";
        String place = PastureShop.place(home);
        if (!home.add(pokemon)) {
            be.restore(entry);
            return "Your " + place + " would not accept it. It is still in the pasture.";
        }
        player.sendSystemMessage(Component.literal(PastureShop.describe(pokemon) + " went back to your " + place + ".")
                .withStyle(ChatFormatting.GREEN));
        return null;
    }

    /** A new field, refused when the drawn outline has a problem or the field would overlap another's. */
    private static String field(ServerPlayer player, ServerLevel level, PastureBlockEntity be, long amount, String text) {
        PastureFieldShape shape;
        if (text == null || text.isEmpty()) {
            shape = PastureFieldShape.sized((int) (amount >> 32), (int) amount);
        } else {
            int[] pts = PastureFieldShape.parse(text);
            String problem = PastureFieldShape.problem(pts);
            if (problem != null) return problem;
            shape = new PastureFieldShape(PastureFieldShape.DRAWN, 0, pts);
        }
        BlockPos blocker = PastureField.blockingField(level, be.getBlockPos(), PastureBlock.facingOf(be.getBlockState()), shape);
        if (blocker != null) {
            PastureField.show(player, level, blocker);
            return "That field would overlap another pasture's. It is shown to you now.";
        }
        be.setField(shape);
        return null;
    }
}
