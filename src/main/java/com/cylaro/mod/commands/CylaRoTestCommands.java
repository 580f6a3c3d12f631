/*
 * Registers an operator-only command that puts four specific Mega Stone items into the calling
 * player's inventory. The event bus finds the class through its annotation and calls
 * onCommandRegister during command registration, which attaches giveBurntStones as the executor of
 * the literal node.
 */
package com.cylaro.mod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.cylaro.mod.mega.PrimeMegaItems;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Testing helper commands for Cylaro.
 *
 * Currently this only exposes `/givemeburntstones`, which hands out the
 * burnt (volcanic) Mega Stones.
 */
@EventBusSubscriber(modid = "cylaro")
public class CylaRoTestCommands {

    @SubscribeEvent
    public static void onCommandRegister(RegisterCommandsEvent event) {

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // ----------------------------------------------------------------------
        // /givemeburntstones
        // Gives one of each burnt Mega Stone for testing (permission level 4)
        // ----------------------------------------------------------------------
        dispatcher.register(
                Commands.literal("givemeburntstones")
                        .requires(source -> source.hasPermission(4))
                        .executes(CylaRoTestCommands::giveBurntStones)
        );
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, such as
     * the server console, so Brigadier reports the error and nothing is given.
     */
    private static int giveBurntStones(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The boolean result of each add is not checked, so the success message below is sent
        // whether or not every stack fitted.
        player.getInventory().add(new ItemStack(PrimeMegaItems.BURNTGENGARITE.get()));
        player.getInventory().add(new ItemStack(PrimeMegaItems.BURNTSHARPEDONITE.get()));
        player.getInventory().add(new ItemStack(PrimeMegaItems.BURNTAGGRONITE.get()));
        player.getInventory().add(new ItemStack(PrimeMegaItems.BURNTSTEELIXITE.get()));
        // Passing false keeps the message from being broadcast to other operators; the supplier
        // means the component is only built if it is actually sent.
        ctx.getSource().sendSuccess(() -> Component.literal("§dGiven volcanic Mega Stones."), false);
        // Brigadier treats the returned 1 as one successful execution.
        return 1;
    }
}
