// Stand-in for Minecraft (host): what a chat component shows on hover.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action { SHOW_TEXT }
}
