/*
 * Registers an operator-only /hats command that sets, reports, gives, removes and clears hats on
 * entities and players. Every hat token goes through parseHat, which resolves it to an id and
 * rejects ids that TradeHats.isHat refuses. Handlers then update the worn hat through HatManager
 * and owned copies through ServerHatUnlocks. Any handler that changes what a player owns or wears
 * resends that player's unlocked list with PacketSetUnlockedHats. set can also broadcast a
 * PacketRehatify to the target and everyone tracking it.
 */
package com.sybeza.hats.common.command;

import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatAdvancements;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.PacketRehatify;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.registry.HatItemRegistry;
import com.sybeza.hats.common.trade.TradeHats;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code /hats} command tree:
 *
 * <pre>
 * /hats set    &lt;targets&gt; &lt;hat | none&gt; [silent]  set or clear the worn hat of living targets
 * /hats get    &lt;target&gt;                           report the worn hat of a living entity
 * /hats give   &lt;player&gt; &lt;hat&gt; [count]            give one or more copies of a hat
 * /hats remove &lt;player&gt; &lt;hat&gt;                    strip a single hat and clear it if worn
 * /hats clear  &lt;player&gt;                           remove ALL stored hats from a player
 * </pre>
 *
 * Requires gamemaster permission for all subcommands. All registered via {@link RegisterCommandsEvent}.
 *
 * <p>{@code /hats set} supports an optional {@code silent} keyword which skips sending the
 * rehatify packet to tracking players.</p>
 */
@EventBusSubscriber(modid = "hats")
public final class HatsCommand {

    /**
     * Thrown by parseHat when the resolved id is not accepted by TradeHats.isHat.
     */
    private static final SimpleCommandExceptionType UNKNOWN_HAT =
            new SimpleCommandExceptionType(Component.translatable("commands.hats.unknownHat"));
    /**
     * Thrown by getHat when the selected entity is not a LivingEntity, since only living entities
     * carry a hat here.
     */
    private static final SimpleCommandExceptionType NOT_LIVING =
            new SimpleCommandExceptionType(Component.translatable("commands.hats.get.fail"));

    private HatsCommand() {
    }

    /**
     * Discovered through the EventBusSubscriber annotation, so registration needs no manual call.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The permission check sits on the root literal, so every subcommand below inherits it and
        // no handler repeats it.
        dispatcher.register(Commands.literal("hats")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                // /hats set <targets> <hat|none> [silent]
                .then(Commands.literal("set")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("hat", StringArgumentType.string())
                                        .suggests(suggestHats(true))
                                        .executes(ctx -> setHat(ctx, false))
                                        .then(Commands.literal("silent")
                                                .executes(ctx -> setHat(ctx, true))))))

                // /hats get <target>
                .then(Commands.literal("get")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(HatsCommand::getHat)))

                // /hats give <player> <hat> [count]
                .then(Commands.literal("give")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("hat", StringArgumentType.string())
                                        .suggests(suggestHats(false))
                                        .executes(ctx -> give(ctx, 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer())
                                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))))

                // /hats remove <player> <hat>
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("hat", StringArgumentType.string())
                                        .suggests(suggestHats(false))
                                        .executes(HatsCommand::remove))))

                // /hats clear <player>
                .then(Commands.literal("clear")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(HatsCommand::clear))));
    }

    /**
     * Builds the name list fresh on each suggestion request. It offers bare registry paths, which
     * parseHat maps back under the hats namespace.
     */
    private static SuggestionProvider<CommandSourceStack> suggestHats(boolean includeNone) {
        return (ctx, builder) -> {
            List<String> names = new ArrayList<>();
            // Only set offers "none", matching the allowNone=true it passes to parseHat; give and
            // remove would reject it.
            if (includeNone) {
                names.add("none");
            }
            for (Item item : HatItemRegistry.getAllHats()) {
                if (!(item instanceof HatItem)) {
                    continue;
                }
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                // Applies the same TradeHats.isHat test that parseHat applies, so suggested names
                // pass validation.
                if (id != null && TradeHats.isHat(id)) {
                    names.add(id.getPath());
                }
            }
            return SharedSuggestionProvider.suggest(names, builder);
        };
    }

    // ------------------------------------------------------------------
    // /hats set
    // ------------------------------------------------------------------

    private static int setHat(CommandContext<CommandSourceStack> ctx, boolean silent)
            throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.getEntities(ctx, "targets");
        // A null id comes from none/empty/off and leaves item null. That null is handed to
        // HatManager.setHat as is for every living target.
        Identifier id = parseHat(StringArgumentType.getString(ctx, "hat"), true);
        Item item = (id == null) ? null : TradeHats.item(id);

        int count = 0;
        for (Entity entity : targets) {
            // Non-living entities picked by the selector are skipped silently and not counted.
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            HatManager.setHat(living, item);
            // Players also get their unlocked-hat list resent, in addition to any rehatify
            // broadcast.
            if (living instanceof ServerPlayer sp) {
                PacketSetUnlockedHats.send(sp);
            }
            // The silent keyword skips only this broadcast to trackers and self; the hat itself is
            // still set.
            if (!silent) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(living,
                        new PacketRehatify(living.getId()));
            }
            count++;
        }
        // Effectively final copy for the lambda. A selector matching 3 entities of which 2 are
        // living reports 2 and returns 2, and returns 0 if none are living.
        int worn = count;
        ctx.getSource().sendSuccess(
                () -> Component.translatable("commands.hats.set.success", worn), true);
        return count;
    }

    // ------------------------------------------------------------------
    // /hats get
    // ------------------------------------------------------------------

    private static int getHat(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(ctx, "target");
        if (!(entity instanceof LivingEntity living)) {
            throw NOT_LIVING.create();
        }
        // An empty stack means no hat is worn and produces the "empty" message.
        ItemStack stack = HatManager.getHatStack(living);
        if (stack.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.get.empty",
                    entity.getName()), true);
        } else {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Falls back to the stack's hover name when the item has no registry key.
            String shown = (id == null) ? stack.getHoverName().getString() : id.toString();

            // Display total copies unlocked.
            if (living instanceof ServerPlayer sp && id != null) {
                // Copy counts exist only for players. count seeds the store first, so hats held in
                // the capability before seeding show 1 copy. A worn hat with no stored entry shows
                // 0.
                int copies = ServerHatUnlocks.get(sp).count(sp, id);
                ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.get.value.count",
                        entity.getName(), shown, copies), true);
            } else {
                ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.get.value",
                        entity.getName(), shown), true);
            }
        }
        // Returns 1 for any successful report, whether a hat is worn or not.
        return 1;
    }

    // ------------------------------------------------------------------
    // /hats give / remove / clear
    // ------------------------------------------------------------------

    private static int give(CommandContext<CommandSourceStack> ctx, int amount) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        // With allowNone=false, "none" is not treated specially; it becomes hats:none and must
        // pass isHat like any other token.
        Identifier id = parseHat(StringArgumentType.getString(ctx, "hat"), false);

        // The count argument is unbounded, so negative or zero amounts reach add. Owning 2 with
        // count -3 gives 2-3=-1, which removes the hat and reports 0. A count of 0 changes nothing
        // and reports the current total.
        int next = ServerHatUnlocks.get(player).add(player, id, amount);
        PacketSetUnlockedHats.send(player);
        // Runs after the unlock store is updated, so the advancement hook is called with the new
        // count already stored.
        HatAdvancements.onUnlockCounts(player, id);

        ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.give.success",
                id.toString(), next, player.getName()), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        Identifier id = parseHat(StringArgumentType.getString(ctx, "hat"), false);

        // Read before removeHat, because removeHat rewrites the capability's equipped id to null
        // when it matches.
        Identifier worn = HatManager.getEquippedHatId(player);
        boolean removed = ServerHatUnlocks.get(player).removeHat(player, id);
        // If the player did not own the hat, nothing is changed or sent, and the command returns
        // 0.
        if (!removed) {
            ctx.getSource().sendFailure(Component.translatable("commands.hats.remove.fail",
                    id.toString(), player.getName()));
            return 0;
        }
        // Clears through HatManager as well; removeHat only rewrote the capability's equipped
        // field.
        if (id.equals(worn)) {
            HatManager.clearHat(player);
        }
        PacketSetUnlockedHats.send(player);

        ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.remove.success",
                id.toString(), player.getName()), true);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        // clear seeds first, so hats still held only in the capability are counted in the number
        // reported as wiped.
        int wiped = ServerHatUnlocks.get(player).clear(player);
        // Clears the worn hat unconditionally, even if the player wore nothing.
        HatManager.clearHat(player);
        PacketSetUnlockedHats.send(player);

        ctx.getSource().sendSuccess(() -> Component.translatable("commands.hats.clear.success",
                wiped, player.getName()), true);
        return 1;
    }

    // ------------------------------------------------------------------
    // Shared argument parsing
    // ------------------------------------------------------------------

    /**
     * Parses a hat token into an {@link Identifier}. Accepts a bare registry path or a full
     * namespaced id, typed in quotes. When {@code allowNone} is true, {@code none}/{@code empty}/
     * {@code off} (or an empty token) resolve to {@code null} ("no hat").
     */
    private static Identifier parseHat(String raw, boolean allowNone) throws CommandSyntaxException {
        // A null token becomes empty. " Top_Hat " normalizes to "top_hat", so matching ignores
        // case and surrounding spaces.
        String input = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);

        // The empty token and these three words mean "no hat" only when allowNone is set.
        // Otherwise they fall through to id resolution and usually fail isHat.
        if (allowNone && (input.isEmpty() || input.equals("none")
                || input.equals("empty") || input.equals("off"))) {
            return null;
        }

        // A token with a colon is parsed as a full namespaced id. A bare path goes under hats, so
        // "top_hat" becomes hats:top_hat.
        Identifier id = input.contains(":")
                ? Identifier.parse(input)
                : Identifier.fromNamespaceAndPath("hats", input);

        // Because of this check, a non-null return is always an id that TradeHats accepts. With
        // allowNone false the result is never null.
        if (!TradeHats.isHat(id)) {
            throw UNKNOWN_HAT.create();
        }
        return id;
    }
}
