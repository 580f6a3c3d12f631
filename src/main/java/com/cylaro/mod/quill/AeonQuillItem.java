package com.cylaro.mod.quill;

import net.minecraft.world.item.Item;

/** The Aeon Quill: an epic item with no behaviour of its own. */
public class AeonQuillItem extends Item {

    public AeonQuillItem(Item.Properties properties) {
        super(properties);
    }
}
