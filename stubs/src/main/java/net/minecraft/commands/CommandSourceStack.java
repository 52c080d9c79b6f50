// Stand-in for the game's command source: the player running a command, its server, rights and feedback.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final PermissionSet permissions;

    /** A command run by the given player, with the given rights; feedback goes to that player. */
    public CommandSourceStack(ServerPlayer player, PermissionSet permissions) {
        this.player = player;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return player.level().getServer();
    }

    public Entity getEntity() {
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * allowLogging is ignored here; the game also passes the message on to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
