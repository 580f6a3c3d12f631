// Stand-in for Minecraft (host): the sword item kind, made of a tier.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends Item {
    public SwordItem(Tiers tier, Properties properties) { super(properties.stacksTo(1)); }

    public static ItemAttributeModifiers createAttributes(Tiers tier, int attackDamage, float attackSpeed) {
        return new ItemAttributeModifiers(attackDamage + tier.attackDamageBonus, attackSpeed);
    }
}
