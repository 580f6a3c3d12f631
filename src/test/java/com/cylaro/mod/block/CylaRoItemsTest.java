/*
 * Exercises the items registered alongside the Harvester on a booted host: creative tab placement
 * and stack sizes, trophy blocks placed from their items, the Chroma Prism's two-level menu on an
 * owned Pokemon, the Little Monarch staff's charge and wither, and the photo strip's tooltip and
 * client-side viewer. Each test joins its own player and acts through the level's use and interact
 * calls. It then reads open menus, action-bar logs, item counts and entity effects. The photo
 * strip test swaps the static CasinoHooks.CLIENT hook for a proxy and restores it in a finally
 * block.
 */
package com.cylaro.mod.block;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.photo.PhotoStripItem;
import com.cylaro.mod.monarch.MonarchStaffItem;
import com.cylaro.mod.prism.ChromaPrismMenu;
import com.cylaro.mod.prism.ChromaPrismRootMenu;
import com.cylaro.mod.trophy.TrophyBlockEntity;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.Test;

/** The items CylaRoBlocks registers beside the Harvester: trophies, the Quill, the Prism, the Little Monarch and the photo strip. */
class CylaRoItemsTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    final HostStart host = HostStart.boot();
    final ServerLevel level = host.level();

    static List<Item> tab(ResourceKey<CreativeModeTab> key) {
        // HostStart.TABS maps a tab key to its listed stacks; only their items are kept, so order
        // can be compared.
        return HostStart.TABS.get(key).stream().map(ItemStack::getItem).toList();
    }

    @Test
    void trophiesAndTheQuillStackAndShowInTheirTabs() {
        // in CylaRoBlocks' order, whatever else the tabs list
        assertTrue(Collections.indexOfSubList(tab(CreativeModeTabs.FUNCTIONAL_BLOCKS), List.of(CylaRoBlocks.HARVESTER_ITEM.get(),
                CylaRoBlocks.PASTURE_ITEM.get(), CylaRoBlocks.ANOMALIZER_ITEM.get(), CylaRoBlocks.TROPHY_GOLD_ITEM.get(),
                CylaRoBlocks.TROPHY_SILVER_ITEM.get(), CylaRoBlocks.TROPHY_BRONZE_ITEM.get())) >= 0);
        assertTrue(Collections.indexOfSubList(tab(CreativeModeTabs.TOOLS_AND_UTILITIES),
                List.of(CylaRoBlocks.AEON_QUILL.get(), CylaRoBlocks.CHROMA_PRISM.get())) >= 0);
        assertTrue(tab(CreativeModeTabs.COMBAT).contains(CylaRoBlocks.LITTLE_MONARCH.get()));
        assertEquals(64, new ItemStack(CylaRoBlocks.AEON_QUILL.get()).getMaxStackSize());
        assertEquals(1, new ItemStack(CylaRoBlocks.PHOTO_STRIP.get()).getMaxStackSize());

        ServerPlayer player = host.join("Champion");
        BlockPos ground = new BlockPos(0, 63, 0);
        level.setBlock(ground, new Block(Properties.of()).defaultBlockState(), 3);
        // Runs once per trophy at the same spot, clearing the block above the ground first so each
        // placement goes into air.
        for (var trophy : List.of(CylaRoBlocks.TROPHY_GOLD_ITEM, CylaRoBlocks.TROPHY_SILVER_ITEM, CylaRoBlocks.TROPHY_BRONZE_ITEM)) {
            assertEquals(1, new ItemStack(trophy.get()).getMaxStackSize());
            level.setBlock(ground.above(), Blocks.AIR.defaultBlockState(), 3);
            player.setItemInHand(MAIN, new ItemStack(trophy.get()));
            level.useBlock(player, MAIN, ground, Direction.UP);
            assertTrue(level.getBlockState(ground.above()).is(((BlockItem) trophy.get()).getBlock()));
            // The placed block must carry a trophy block entity of the registered type.
            assertSame(CylaRoBlocks.TROPHY_ENTITY.get(), ((TrophyBlockEntity) level.getBlockEntity(ground.above())).getType());
        }
    }

    static Stats form(String name) {
        // Every form shares one palette set: none, blue and shiny, with only shiny flagged true.
        Stats form = new Stats(name, new ImmutableBattleStats(50, 50, 50, 50, 50, 50), "normal");
        form.getGenderProperties().add(new GenderProperties(Gender.NONE, new PaletteProperties("none", false),
                new PaletteProperties("blue", false), new PaletteProperties("shiny", true)));
        return form;
    }

    @Test
    void prismOnYourOwnPokemonOpensItsMenuAndACardTurnsIt() {
        // The default form has the empty name; "sunny" is the one other form the FORM menu can
        // offer.
        Species species = PixelmonSpecies.register(new Species(9101, "Prismling", form(""), form("sunny")));
        ServerPlayer owner = host.join("Painter"), other = host.join("Onlooker");
        Pokemon mon = PokemonFactory.create(species);
        // Makes Painter the owner; Onlooker is not.
        mon.setOwnerPlayerUUID(owner.getUUID());
        PixelmonEntity entity = new PixelmonEntity(level, mon);
        level.addFreshEntity(entity);

        other.setItemInHand(MAIN, new ItemStack(CylaRoBlocks.CHROMA_PRISM.get()));
        // A non-owner gets no menu, only an action-bar refusal.
        level.interactOn(other, MAIN, entity);
        assertNull(other.containerMenu);
        assertEquals("§cThe Prism only turns for Pokemon of your own.", other.actionBarLog.get(0).getString());

        // Two Prisms, so the single one spent can be seen.
        ItemStack prisms = new ItemStack(CylaRoBlocks.CHROMA_PRISM.get(), 2);
        owner.setItemInHand(MAIN, prisms);
        assertEquals(InteractionResult.CONSUME, level.interactOn(owner, MAIN, entity));
        assertInstanceOf(ChromaPrismRootMenu.class, owner.containerMenu);
        owner.containerMenu.clicked(12, 0, ClickType.PICKUP, owner); // the FORM door
        assertInstanceOf(ChromaPrismMenu.class, owner.containerMenu);
        owner.containerMenu.clicked(13, 0, ClickType.PICKUP, owner); // its one card, centred
        // The card sets the form, spends one Prism and closes the menu.
        assertEquals("sunny", mon.getForm().getName());
        assertEquals(1, prisms.getCount());
        assertNull(owner.containerMenu);
        assertTrue(owner.actionBarLog.get(owner.actionBarLog.size() - 1).getString().contains("is now §6Sunny"));

        // the PALETTE door; with the Prism put away the card changes nothing, in creative it is kept
        level.interactOn(owner, MAIN, entity);
        owner.containerMenu.clicked(14, 0, ClickType.PICKUP, owner);
        // The Prism leaves the hand after the menu is open, so the card click is refused and the
        // palette stays none.
        owner.setItemInHand(MAIN, ItemStack.EMPTY);
        owner.containerMenu.clicked(13, 0, ClickType.PICKUP, owner);
        assertEquals("none", mon.getPalette().getName());
        assertEquals("§cYou are no longer holding a Chroma Prism.", owner.actionBarLog.get(owner.actionBarLog.size() - 1).getString());
        owner.setItemInHand(MAIN, prisms);
        // In creative (instabuild) the card applies blue, and the Prism count stays at 1.
        owner.getAbilities().instabuild = true;
        level.interactOn(owner, MAIN, entity);
        owner.containerMenu.clicked(14, 0, ClickType.PICKUP, owner);
        owner.containerMenu.clicked(13, 0, ClickType.PICKUP, owner);
        assertEquals("blue", mon.getPalette().getName());
        assertEquals(1, prisms.getCount());
    }

    @Test
    void littleMonarchWithersTheFirstCreatureInItsArcAndRecharges() {
        ServerPlayer player = host.join("Monarch");
        // A new player faces south, so the Pokemon and then the mob lie straight ahead.
        player.setPos(0.5, 64, 0.5); // facing south (+z)
        // The PixelmonEntity sits first in line and the mob behind it, so the staff must pass over
        // the Pokemon to reach the mob.
        PixelmonEntity pokemon = new PixelmonEntity(level, null);
        pokemon.setPos(0.5, 64, 2.5);
        Mob mob = new Mob(level) {};
        mob.setPos(0.5, 64, 4.5);
        level.addFreshEntity(pokemon);
        level.addFreshEntity(mob);
        ItemStack staff = new ItemStack(CylaRoBlocks.LITTLE_MONARCH.get());
        player.setItemInHand(MAIN, staff);

        assertEquals(InteractionResult.CONSUME, level.useItem(player, MAIN));
        host.tick(8);
        // a charge every 4 ticks of use (ticks 0 and 4)
        assertEquals(MonarchStaffItem.MAX_CHARGE - 2, MonarchStaffItem.charge(staff));
        MobEffectInstance wither = mob.getEffect(MobEffects.WITHER);
        assertNotNull(wither);
        // Amplifier 1 is the second wither level.
        assertEquals(1, wither.getAmplifier());
        // Neither the Pokemon in front nor the user is withered.
        assertNull(pokemon.getEffect(MobEffects.WITHER));
        assertNull(player.getEffect(MobEffects.WITHER));

        player.releaseUsingItem();
        // Forty idle ticks give back two charges, refilling to MAX_CHARGE.
        host.tick(40); // one charge back every 20 ticks idle
        assertEquals(MonarchStaffItem.MAX_CHARGE, MonarchStaffItem.charge(staff));

        // 30 charges last 120 ticks of use; then it runs dry and will not start again
        level.useItem(player, MAIN);
        // After 121 ticks, use has stopped and the staff is empty.
        host.tick(121);
        assertFalse(player.isUsingItem());
        assertEquals("§8The throne is dry. Rest the staff.", player.actionBarLog.get(player.actionBarLog.size() - 1).getString());
        // An empty staff fails to start again.
        assertEquals(InteractionResult.FAIL, level.useItem(player, MAIN));
    }

    @Test
    void photoStripShowsItsTakingAndOpensTheViewerOnTheClient() {
        PhotoStripItem item = CylaRoBlocks.PHOTO_STRIP.get();
        String id = UUID.randomUUID().toString();
        // The strip carries the photo id, the taker's name and the date shown in its tooltip.
        ItemStack strip = PhotoStripItem.of(item, id, "Alex", "June 1");
        List<Component> lines = new ArrayList<>();
        item.appendHoverText(strip, Item.TooltipContext.of(level), lines, TooltipFlag.NORMAL);
        assertEquals(List.of("Alex at the Prime Casino", "June 1", "Right-click to look at it"),
                lines.stream().map(Component::getString).toList());

        ServerPlayer player = host.join("Keepsake");
        player.setItemInHand(MAIN, strip);
        // A one-element array lets the proxy lambda record the viewed id.
        String[] viewed = {null};
        CasinoHooks.Client before = CasinoHooks.CLIENT;
        // The proxy records the first argument of viewPhoto and returns null for every call.
        CasinoHooks.CLIENT = (CasinoHooks.Client) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CasinoHooks.Client.class}, (p, m, a) -> {
                    if (m.getName().equals("viewPhoto")) viewed[0] = (String) a[0];
                    return null;
                });
        try {
            // On the server level, use consumes without opening the viewer.
            assertEquals(InteractionResult.CONSUME, level.useItem(player, MAIN));
            assertNull(viewed[0]);
            // The level built with the client flag reaches the viewer, which receives the strip's
            // id.
            Level client = new Level(Level.OVERWORLD, true) {};
            assertEquals(InteractionResult.SUCCESS, item.use(client, player, MAIN).result());
            assertEquals(id, viewed[0]);
            player.setItemInHand(MAIN, new ItemStack(item)); // a strip without a photo is a plain item
            // A strip without a photo id does nothing on use.
            assertEquals(InteractionResult.PASS, level.useItem(player, MAIN));
        } finally {
            CasinoHooks.CLIENT = before;
        }
    }
}
