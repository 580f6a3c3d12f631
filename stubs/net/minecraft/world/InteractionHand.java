// Stand-in for Minecraft (host): the hand a player acts with.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
