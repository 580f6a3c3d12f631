/*
 * Moves a Pokemon, found by UUID anywhere in a player's PC, into the lowest-numbered empty slot of
 * a chosen box given as a 1-based number. handle checks that the PC is loaded and the box is in
 * range, scans for the Pokemon, refuses a move into its own box or into a full box, then swaps and
 * flags the storage as changed. Each outcome, success or failure, sends one chat line through msg.
 * The codec sends the UUID and then the box number as a varint.
 */
package com.cylaro.mod.network.msg;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCBox;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client -> Server: move a Pokemon in the player's PC to another box (1-based box number). */
public record C2S_PcMovePacket(UUID pokemonUuid, int targetBox) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2S_PcMovePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "pc_move"));

    public static final StreamCodec<FriendlyByteBuf, C2S_PcMovePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> { buf.writeUUID(msg.pokemonUuid()); buf.writeVarInt(msg.targetBox()); },
            buf -> new C2S_PcMovePacket(buf.readUUID(), buf.readVarInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Returns early after its first failed check, so the PC is changed only on the final success
     * path.
     */
    public static void handle(ServerPlayer player, UUID uuid, int targetBox) {
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        if (pc == null) {
            msg(player, "Your PC isn't loaded yet \u2014 open it once and try again.", ChatFormatting.RED);
            return;
        }
        // Converts to a 0-based index: box 1 becomes index 0, and box 0 becomes -1, which is
        // rejected.
        int targetBoxIndex = targetBox - 1;
        if (targetBoxIndex < 0 || targetBoxIndex >= pc.getBoxCount()) {
            msg(player, "Box " + targetBox + " is out of range.", ChatFormatting.RED);
            return;
        }
        // Locate the Pokemon by scanning every box for a UUID match.
        StoragePosition source = null;
        // The outer loop ends once source is set; the inner break ends the slot scan, so the first
        // match wins.
        for (int box = 0; box < pc.getBoxCount() && source == null; box++) {
            PCBox boxObj = pc.getBox(box);
            for (int slot = 0; slot < 30; slot++) {
                Pokemon p = boxObj.get(slot);
                if (p != null && uuid.equals(p.getUUID())) {
                    source = new StoragePosition(box, slot);
                    break;
                }
            }
        }
        if (source == null) {
            msg(player, "Couldn't find that Pokemon in your PC.", ChatFormatting.RED);
            return;
        }
        // A move within the same box is refused with a yellow notice rather than an error.
        if (source.box == targetBoxIndex) {
            msg(player, "Already in Box " + targetBox + ".", ChatFormatting.YELLOW);
            return;
        }
        PCBox destBox = pc.getBox(targetBoxIndex);
        int emptySlot = -1;
        // Picks the lowest empty slot; if slots 0 and 1 are filled and slot 2 is empty, the
        // Pokemon lands in slot 2.
        for (int slot = 0; slot < 30; slot++) {
            if (destBox.get(slot) == null) { emptySlot = slot; break; }
        }
        if (emptySlot == -1) {
            msg(player, "Box " + targetBox + " is full.", ChatFormatting.RED);
            return;
        }
        // Swapping with an empty slot moves the Pokemon and leaves its old slot empty.
        pc.swap(source, new StoragePosition(targetBoxIndex, emptySlot));
        pc.setHasChanged(true);
        msg(player, "Moved to Box " + targetBox + ".", ChatFormatting.GREEN);
    }

    /**
     * Prefixes each message and sends it to chat, because the false flag keeps it off the action
     * bar.
     */
    private static void msg(ServerPlayer player, String text, ChatFormatting color) {
        player.displayClientMessage(Component.literal("[CatchInfo] " + text).withStyle(color), false);
    }
}
