package com.cylaro.mod.prism;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The Chroma Prism. Right-click one of your own Pokémon to open a menu asking:
 *  change its FORM or its PALETTE/SKIN. You choose from a list of previews.
 *
 *  Forms that PrimeOwnedForms marks as locked or sealed are never offered, and
 *  the Prism is only spent once the chosen form or look has actually taken.
 */
public class ChromaPrismItem extends Item {

    public ChromaPrismItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Only the server acts. The client just answers SUCCESS, and the checks, the menu and the
        // spending all run server-side.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!(target instanceof PixelmonEntity pe)) return InteractionResult.PASS;

        Pokemon pkmn = pe.getPokemon();
        if (pkmn == null) return InteractionResult.PASS;

        // Answering CONSUME rather than PASS marks the click as handled, so it goes no further
        // once the player has been told why.
        if (!pe.isOwnedBy(sp)) {
            sp.displayClientMessage(Component.literal("§cThe Prism only turns for Pokemon of your own."), true);
            return InteractionResult.CONSUME;
        }

        // These are the same option lists the menus show. If both are empty, no menu opens and
        // nothing is spent.
        boolean anyForm = !ChromaPrismMenu.optionsFor(pkmn, ChromaPrismMenu.Mode.FORM).isEmpty();
        boolean anyPalette = !ChromaPrismMenu.optionsFor(pkmn, ChromaPrismMenu.Mode.PALETTE).isEmpty();
        if (!anyForm && !anyPalette) {
            sp.displayClientMessage(Component.literal(pkmn.isShiny()
                    ? "§7There is no other shape or Shiny look for it to take."
                    : "§7There is no other shape or look for it to take."), true);
            return InteractionResult.CONSUME;
        }

        // Passing a null player sends the chime to everyone nearby, the user included.
        sp.serverLevel().playSound(null, pe.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.3f);
        // Opening the menu spends nothing. The Prism is shrunk only in ChromaPrismMenu.apply, once
        // a change has taken.
        ChromaPrismRootMenu.open(sp, pkmn);
        return InteractionResult.CONSUME;
    }

    /** The first Chroma Prism in the player's hands, else anywhere in the
     *  inventory; empty if the player has none. */
    static ItemStack held(ServerPlayer player) {
        // Hands are searched first, main hand before off hand, so the Prism used for the click is
        // normally the one spent.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack inHand = player.getItemInHand(hand);
            if (inHand.getItem() instanceof ChromaPrismItem) return inHand;
        }
        // The wider search still finds a Prism moved out of the hand while the menu was open. The
        // live stack is returned, so shrinking it removes the item.
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof ChromaPrismItem) return stack;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.cylaro.chroma_prism.desc1"));
        tooltip.add(Component.translatable("item.cylaro.chroma_prism.desc2"));
        tooltip.add(Component.translatable("item.cylaro.chroma_prism.desc3"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
