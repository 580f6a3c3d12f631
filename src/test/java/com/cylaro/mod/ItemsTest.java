/*
 * Checks four unrelated features: a Prime mega stone repairing its MEGA_EVOLUTION component after
 * load, the earned-reward broadcast, sapling lookup for logs from other namespaces, and the
 * base-stat percentage boost. All tests but the stat one boot the host first. Results are read
 * through item components, each player's chat log and sent packets, and registry maps. The sapling
 * test registers its blocks and items, then boots again so the start runs with them present. It
 * reads SaplingRegistry's maps by reflection.
 */
package com.cylaro.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.autoreplant.SaplingRegistry;
import com.cylaro.mod.earned.EarnedAnnouncer;
import com.cylaro.mod.mega.PrimeMegaItems;
import com.cylaro.mod.stats.BaseStatBoost;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.init.registry.PixelmonDataComponents;
import com.pixelmonmod.pixelmon.items.component.MegaEvolution;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.Test;

/** Mega stones, the earned announcement, modded tree replanting and the base-stat boost. */
class ItemsTest {

    @Test
    void megaStoneWritesItsComponentWhenMissingOrWrong() {
        HostStart.boot();
        var stone = (com.cylaro.mod.mega.PrimeMegaStoneItem) PrimeMegaItems.BURNTGENGARITE.get();
        ItemStack stack = new ItemStack(stone);
        // A fresh stack has no component, so this call must write one: form mega_volcanic with a
        // single gengar/volcanic spec.
        stone.verifyComponentsAfterLoad(stack);
        MegaEvolution written = stack.get(PixelmonDataComponents.MEGA_EVOLUTION.get());
        assertEquals("mega_volcanic", written.formName());
        assertEquals("gengar", written.specs().get(0).species());
        assertEquals("volcanic", written.specs().get(0).form());

        // A component with the wrong form name, here plain "mega", is replaced rather than left
        // alone.
        stack.set(PixelmonDataComponents.MEGA_EVOLUTION.get(), new MegaEvolution(List.of(), "mega", 5));
        stone.verifyComponentsAfterLoad(stack);
        assertEquals("mega_volcanic", stack.get(PixelmonDataComponents.MEGA_EVOLUTION.get()).formName());

        // When the form is already mega_volcanic, the same object must stay, checked by identity,
        // so a correct component is never rewritten.
        MegaEvolution kept = new MegaEvolution(List.of(), "mega_volcanic", 7);
        stack.set(PixelmonDataComponents.MEGA_EVOLUTION.get(), kept);
        stone.verifyComponentsAfterLoad(stack);
        assertSame(kept, stack.get(PixelmonDataComponents.MEGA_EVOLUTION.get()));
    }

    @Test
    void earnedAnnouncementReachesEveryoneAndTitlesTheEarner() {
        HostStart host = HostStart.boot();
        ServerPlayer earner = host.join("Earner"), watcher = host.join("Watcher");
        // An empty stack produces nothing: no chat line and no packet for the earner.
        EarnedAnnouncer.announce(earner, ItemStack.EMPTY, "Nothing");
        assertTrue(earner.chatLog.isEmpty() && earner.connection.sent.isEmpty());

        // A real item goes out as one chat line to every online player, naming the earner.
        EarnedAnnouncer.announce(earner, new ItemStack(PrimeMegaItems.HAXITE.get()), "Fabled!");
        for (ServerPlayer p : List.of(earner, watcher)) {
            assertEquals(1, p.chatLog.size());
            assertTrue(StartTest.chat(p).startsWith("FABLED DROP! Earner has claimed a FABLED reward: "));
        }
        // Only the earner gets packets: three in total, the first being the title, whose text
        // keeps the §2§l codes ahead of the given label.
        assertEquals("§2§lFabled!", ((ClientboundSetTitleTextPacket) earner.connection.sent.get(0)).text().getString());
        assertEquals(3, earner.connection.sent.size());
        assertTrue(watcher.connection.sent.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void moddedLogsLearnTheirSaplingsOnServerStart() throws Exception {
        HostStart.boot();
        // Four cases: a stripped modded log whose sapling is named maple_sprout, a modded wood
        // with no sapling item, a modded non-log, and a minecraft-namespace log that does have a
        // matching sapling.
        Block maple = block("treemod", "stripped_maple_log"), ghost = block("treemod", "ghost_wood"),
                stone = block("treemod", "smooth_stone"), oak = block("minecraft", "test_oak_log");
        Item mapleSapling = Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.fromNamespaceAndPath("treemod", "maple_sprout"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "test_oak_sapling"),
                new Item(new Item.Properties()));
        // This second boot, after registering, is what lets the start see the new blocks and
        // items.
        HostStart.boot();
        // Both maps are static fields, so get is passed null.
        Map<Block, Item> logs = (Map<Block, Item>) field("LOG_TO_SAPLING").get(null);
        Map<Item, String> keys = (Map<Item, String>) field("SAPLING_CONFIG_KEY").get(null);
        assertSame(mapleSapling, logs.get(maple));
        // The key is namespace plus wood name: treemod and maple give treemod_maple, with
        // stripped_ and _log gone.
        assertEquals("treemod_maple", keys.get(mapleSapling));
        // The ghost wood, the stone and the minecraft-namespace oak all stay unmapped, the oak
        // even though test_oak_sapling exists.
        assertFalse(logs.containsKey(ghost) || logs.containsKey(stone) || logs.containsKey(oak));
    }

    private static Block block(String namespace, String path) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath(namespace, path),
                new Block(BlockBehaviour.Properties.of()));
    }

    /**
     * setAccessible lets get read the field even when it is not public.
     */
    private static Field field(String name) throws Exception {
        Field f = SaplingRegistry.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    void baseStatBoostRaisesByThePercentKept() {
        Pokemon pokemon = PokemonFactory.create(StartTest.species(448, "Lucario", new Stats("", StartTest.BASE, "fighting")));
        // With no key in the persistent data the percent reads 0 and the base comes back as is.
        assertEquals(110, BaseStatBoost.boosted(pokemon, 110));
        pokemon.getPersistentData().putInt(BaseStatBoost.KEY, 20);
        assertEquals(20, BaseStatBoost.percent(pokemon));
        // 20 percent of 110: 110 + 110 * 20 / 100 = 110 + 22 = 132.
        assertEquals(132, BaseStatBoost.boosted(pokemon, 110));
    }
}
