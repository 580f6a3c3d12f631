// Stand-in for the Pokémon mod (host): its config, the one item setting the mod reads (settable).
package com.pixelmonmod.pixelmon.api.config;

public final class PixelmonConfigProxy {
    private static final Items ITEMS = new Items();

    public static Items getItems() { return ITEMS; }

    public static final class Items {
        public int defaultMegaStoneTime = 2400;

        public int getDefaultMegaStoneTime() { return defaultMegaStoneTime; }
    }
}
