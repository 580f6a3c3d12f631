// Stand-in for Minecraft (host): kinds of click in a menu.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
