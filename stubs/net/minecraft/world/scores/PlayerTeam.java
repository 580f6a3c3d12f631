// Stand-in for Minecraft (host): a scoreboard team, by its name, with its colour.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    public String getName() { return name; }

    public ChatFormatting getColor() { return color; }

    public void setColor(ChatFormatting color) { this.color = color; }
}
