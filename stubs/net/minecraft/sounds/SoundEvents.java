// Stand-in for Minecraft (host): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = of("block.amethyst_block.resonate");
    public static final SoundEvent BUCKET_EMPTY = of("item.bucket.empty");
    public static final SoundEvent END_PORTAL_SPAWN = of("block.end_portal.spawn");
    public static final SoundEvent HONEY_BLOCK_SLIDE = of("block.honey_block.slide");
    public static final SoundEvent MUD_FALL = of("block.mud.fall");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = of("block.sweet_berry_bush.pick_berries");
    public static final SoundEvent TOTEM_USE = of("item.totem.use");
    public static final SoundEvent WET_GRASS_STEP = of("block.wet_grass.step");
    /**
     * Minecraft registers its sounds and holds this one as a Holder.Reference; here it is an
     * unregistered Holder.direct.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));

    private static SoundEvent of(String path) {
        return new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
