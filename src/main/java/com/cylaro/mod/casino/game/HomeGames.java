package com.cylaro.mod.casino.game;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The games built into the homes, and the dimension they belong to.
 */
public final class HomeGames {

    /** The path of the city dimension. */
    public static final String CITY = "primecity";

    /** The homes' games by name. */
    public static final List<String> ALL = List.of(
            "air_hockey", "arcade_hoops", "shuffleboard", "alley_roller", "dart_board", "pool_table",
            "photo_booth", "dj_booth");

    private HomeGames() {}

    /** Whether the dimension is the city. */
    public static boolean inCity(ResourceKey<Level> dimension) {
        // Only the path is compared, so that path under any namespace counts as the city.
        return dimension.location().getPath().equals(CITY);
    }
}
