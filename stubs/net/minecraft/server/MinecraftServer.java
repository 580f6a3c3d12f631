// Stand-in for Minecraft (host): the running server: one level, the player list, commands and the tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    /** Stand-in extra: where console command feedback goes. */
    public Consumer<Component> console = c -> System.out.println(c.getString());
    private int tickCount;
    /** Stand-in extra: the directory the server runs in (the game's: where it was started); a test may point it elsewhere. */
    public Path directory = Path.of("");

    public MinecraftServer() { overworld = new ServerLevel(this); }

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public int getTickCount() { return tickCount; }
    public Path getServerDirectory() { return directory; }

    /** The console as a command source (level 4), its feedback going to {@link #console}. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, c -> console.accept(c));
    }

    /** One tick: ServerTickEvent.Pre, the level's tick (entities, players included, and block entities), ServerTickEvent.Post. */
    public void tick() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
