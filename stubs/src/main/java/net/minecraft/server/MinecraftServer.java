// Stand-in for the game's (integrated) server: one overworld, players, commands, advancements, saved data in a world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldFolder;
    private final Thread serverThread;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;
    private int tickCount;

    /**
     * Host entry point: starts a server on the world folder (created if missing). The calling thread
     * becomes the server thread; advancements are loaded from the mod list, commands are registered
     * (RegisterCommandsEvent) and the saved entities come back.
     */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.serverThread = Thread.currentThread();
        this.overworld = new ServerLevel(this, this.worldFolder);
        this.playerList = new PlayerList(this, this.worldFolder.resolve("playerdata"));
        ServerLifecycleHooks.setCurrentServer(this);
        this.advancements.reload();
        this.commands = new Commands();
        this.overworld.loadEntities();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld here; the game also returns the nether, the end and every other
        // loaded dimension.
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    private boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, otherwise queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** Queues {@code task} for the next tick, as work from the network is. */
    public void tell(Runnable task) {
        pendingTasks.add(task);
    }

    /** One server tick: queued tasks run, then every level ticks its entities. */
    public void tickServer() {
        tickCount++;
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /** Saves players, every level's entities and saved data to the world folder. */
    public void saveEverything() {
        playerList.saveAll();
        for (ServerLevel level : getAllLevels()) {
            level.saveEntities();
            level.getDataStorage().saveAndJoin();
        }
    }

    /** Host entry point: every player leaves (logout events), everything is saved and the server is gone. */
    public void stopServer() {
        for (var player : playerList.getPlayers()) {
            playerList.remove(player);
        }
        saveEverything();
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
