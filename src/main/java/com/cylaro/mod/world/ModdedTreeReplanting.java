/*
 * After the server starts, reads two static maps from an AutoReplant class by reflection, then
 * walks the block registry for non-vanilla, log-like blocks that are not yet mapped. For each one
 * it derives a wood name, guesses a sapling item in the same namespace, and writes the pair plus a
 * config key into the two maps. It logs counts at info level, each pair at debug level, and up to
 * 40 unmatched logs.
 */
package com.cylaro.mod.world;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands every modded log‑like block to AutoReplant by filling its private {@code LOG_TO_SAPLING} /
 * {@code SAPLING_CONFIG_KEY} maps, reached by reflection once the server has started.
 *
 * <p>All reflection is resolved strictly by name. If AutoReplant is absent nothing happens; if its
 * registry can't be reached a warning is logged and the mod carries on — never crashes.
 */
@EventBusSubscriber(modid = "cylaro")
public final class ModdedTreeReplanting {
    private static final Logger LOG = LoggerFactory.getLogger("CylaRo");

    private ModdedTreeReplanting() {}

    /** A modded tree's sapling usually shares the log's wood name plus one of these. */
    private static final String[] SAPLING_SUFFIXES = { "_sapling", "_propagule", "_fungus",
            "_seedling", "_sprout", "_bud" };
    /**
     * These suffixes both mark a block as log-like by name and are stripped by wood; the first
     * suffix that matches is the one removed.
     */
    private static final String[] LOG_SUFFIXES =
            { "_log", "_wood", "_stem", "_hyphae", "_branch" };

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        final Map<Block, Item> logToSapling;
        final Map<Item, String> configKey;
        // Only a missing class returns silently; a missing field or a failed field access is
        // caught by the Throwable branch and logged.
        try {
            Class<?> registry = Class.forName("com.autoreplant.SaplingRegistry");
            logToSapling = map(registry, "LOG_TO_SAPLING");
            configKey = map(registry, "SAPLING_CONFIG_KEY");
        } catch (ClassNotFoundException gone) {
            return; // AutoReplant isn't installed
        } catch (Throwable other) {
            LOG.warn("[Trees] could not reach AutoReplant's registry: {}", other.toString());
            return;
        }

        List<String> added = new ArrayList<>();
        List<String> missed = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Vanilla blocks and blocks AutoReplant already maps are skipped, so existing entries
            // are never overwritten.
            if (id == null || "minecraft".equals(id.getNamespace())
                    || logToSapling.containsKey(block) || !isLogLike(block, id)) {
                continue;
            }
            Item sapling = saplingFor(id);
            if (sapling == null) {
                missed.add(id.toString());
                continue;
            }
            logToSapling.put(block, sapling);
            // putIfAbsent keeps the first key for a sapling shared by several logs, e.g.
            // "mymod:fancy_pine_log" gives "mymod_fancy_pine".
            configKey.putIfAbsent(sapling, id.getNamespace() + "_" + wood(id.getPath()));
            added.add(id.getPath() + " -> " + BuiltInRegistries.ITEM.getKey(sapling));
        }

        // When no modded log-like block was found, nothing is logged at all.
        if (added.isEmpty() && missed.isEmpty()) {
            return;
        }
        LOG.info("[Trees] taught AutoReplant {} modded log(s); {} had no matching sapling",
                added.size(), missed.size());
        for (String one : added) LOG.debug("[Trees]   {}", one);
        if (!missed.isEmpty()) {
            LOG.info("[Trees] no sapling found for: {}",
                    String.join(", ", missed.subList(0, Math.min(missed.size(), 40))));
        }
    }

    private static boolean isLogLike(Block block, ResourceLocation id) {
        // The tag check comes first, so tagged logs with unusual names still count.
        if (block.defaultBlockState().is(BlockTags.LOGS)) return true;
        String path = id.getPath();
        for (String suffix : LOG_SUFFIXES) {
            if (path.endsWith(suffix)) return true;
        }
        return false;
    }

    /** The wood/tree name behind a log or stripped log: "fancy_pine_log" -> "fancy_pine". */
    private static String wood(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        // Stripped logs map to the same wood: "stripped_fancy_pine_log" becomes "fancy_pine".
        if (name.startsWith("stripped_")) name = name.substring("stripped_".length());
        for (String suffix : LOG_SUFFIXES) {
            if (name.endsWith(suffix)) return name.substring(0, name.length() - suffix.length());
        }
        return name;
    }

    private static Item saplingFor(ResourceLocation log) {
        String wood = wood(log.getPath());
        // A path that is only a suffix, such as "_log", leaves an empty wood name, which would
        // otherwise produce guesses like "_sapling".
        if (wood.isEmpty()) return null;
        for (String suffix : SAPLING_SUFFIXES) {
            // The suffixes are tried in array order and the first existing item wins, e.g.
            // "fancy_pine_sapling" before "fancy_pine_propagule"; tryBuild yields null for an
            // invalid path, which is skipped.
            ResourceLocation guess = ResourceLocation.tryBuild(log.getNamespace(), wood + suffix);
            if (guess != null && BuiltInRegistries.ITEM.containsKey(guess)) {
                return BuiltInRegistries.ITEM.get(guess);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> map(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on this class itself, setAccessible allows
        // reading a private one, and get(null) reads a static field. The cast is unchecked, so
        // mismatched key or value types would only fail later, when the map is used.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<K, V>) field.get(null);
    }
}
