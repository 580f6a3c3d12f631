// Stand-in for Minecraft (host): tool tiers and the attack damage each adds.
package net.minecraft.world.item;

public enum Tiers {
    NETHERITE(4);

    final float attackDamageBonus;

    Tiers(float attackDamageBonus) { this.attackDamageBonus = attackDamageBonus; }
}
