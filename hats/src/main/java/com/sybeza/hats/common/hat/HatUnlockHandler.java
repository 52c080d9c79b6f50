/*
 * When a non-player mob wearing a hat from the hats namespace dies on the server, the hat is
 * either credited to the player who killed it or, for any other killer, optionally moved onto that
 * killer. In both branches the mob's hat is cleared afterwards. Crediting adds the id to the
 * player's server-side unlock store and refreshes the unlock list and advancement counts. Only a
 * first unlock also applies hat data, sends a toast and a data sync, and may broadcast a chat
 * message.
 */
package com.sybeza.hats.common.hat;

import com.sybeza.hats.Config;
import com.sybeza.hats.Hats;
import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.launcher.HatLaunch;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketHatUnlocked;
import com.sybeza.hats.common.network.PacketRehatify;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.network.PacketSyncHat;
import com.sybeza.hats.common.trade.TradeHats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "hats")
public class HatUnlockHandler {

    /**
     * HIGHEST priority lets this listener see the victim's hat before lower-priority listeners of
     * the same event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobKilled(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        LivingEntity mob = event.getEntity();
        // Dying players are skipped, so their hats are never unlocked or taken over here.
        if (mob instanceof Player) return;

        ItemStack hatStack = HatManager.getHatStack(mob);
        // An empty stack yields a null id, so mobs without a hat and those with hats from other
        // namespaces return here without any clearing.
        net.minecraft.resources.Identifier hatId =
                hatStack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(hatStack.getItem());
        if (hatId == null || !hatId.getNamespace().equals("hats")) {
            return;
        }

        // Non-player killers, fake players, creative players and deaths with no source entity all
        // take this branch, and none of them grants an unlock.
        if (!(event.getSource().getEntity() instanceof ServerPlayer serverPlayer)
                || serverPlayer instanceof FakePlayer || serverPlayer.isCreative()) {
            // A living killer without a hat takes over the victim's hat
            if (Config.mobHatTakeover
                    && event.getSource().getEntity() instanceof LivingEntity killer
                    && killer.isAlive()
                    && HatLaunch.canWear(killer)
                    && HatManager.getEquippedHatId(killer) == null) {
                HatManager.setHat(killer, TradeHats.item(hatId));
                HatPacketHandler.syncHatPartToTracking(killer);
                // Players in the same level within 64 blocks of the killer (squared distance under
                // 4096) also get a rehatify packet carrying the killer's entity id.
                if (killer.level() instanceof ServerLevel serverLevel) {
                    for (ServerPlayer tracker : serverLevel.getServer().getPlayerList().getPlayers()) {
                        if (tracker.level() == serverLevel && tracker.distanceToSqr(killer) < 64 * 64) {
                            HatPacketHandler.sendToPlayer(tracker, new PacketRehatify(killer.getId()));
                        }
                    }
                }
            }
            // The victim loses its hat whether or not a takeover happened.
            HatManager.clearHat(mob);
            return;
        }

        // copy() gives the unlock path its own stack, separate from the victim's hat that is
        // cleared next.
        grantOrIncrement(serverPlayer, hatId, hatStack.copy());
        HatManager.clearHat(mob);
    }

    /**
     * store.add reports whether the id is new; the unlock list and advancement counts refresh on
     * every call, while the data apply, toast, sync, announcement and log happen only on a first
     * unlock.
     */
    private static void grantOrIncrement(ServerPlayer player, net.minecraft.resources.Identifier hatId, ItemStack toastStack) {
        var store = ServerHatUnlocks.get(player);

        boolean isNewHat = store.add(player, hatId);
        PacketSetUnlockedHats.send(player);

        HatAdvancements.onUnlockCounts(player, hatId);

        if (!isNewHat) return;

        PlayerHatData data = player.getData(HatDataCapability.HAT_DATA);
        // The count is taken after add, so the logged total includes the new hat.
        int totalUnlocked = store.copy(player).size();

        // One serialized tag is both applied to the player and sent in the sync packet below.
        net.minecraft.nbt.CompoundTag nbt = data.serializeNBT();
        HatDataAccess.apply(player, nbt);

        HatPacketHandler.sendToPlayer(player, new PacketHatUnlocked(toastStack));
        HatPacketHandler.sendToPlayer(player, new PacketSyncHat(nbt));

        player.getInventory().setChanged();
        if (Config.hatUnlockAnnouncement) broadcastHatUnlock(player, toastStack, hatId);
        Hats.LOGGER.info("Unlocked hat: {} | Total: {}", hatId, totalUnlocked);
    }

    /**
     * Sends a system message to every player on the server that shows the hat name in its rarity
     * colour, with a hover tooltip and a shift-click insertion string.
     */
    private static void broadcastHatUnlock(ServerPlayer player, ItemStack hat, net.minecraft.resources.Identifier hatId) {
        net.minecraft.world.item.Item item = hat.getItem();
        // Items that are not HatItem fall back to COMMON rarity and its colour.
        HatRarity rarity = item instanceof HatItem hatItem ? hatItem.getHatRarity() : HatRarity.COMMON;

        net.minecraft.network.chat.TextColor color = net.minecraft.network.chat.TextColor.fromRgb(rarity.getColor());

        String hatName = hat.getHoverName().getString();
        // Title-cases the enum name, so COMMON becomes "Common".
        String rarityName = rarity.name().charAt(0) + rarity.name().substring(1).toLowerCase();

        MutableComponent tooltip = Component.literal(hatName)
                .withStyle(s -> s.withColor(color));
        tooltip.append(Component.literal("\n"));
        tooltip.append(Component.literal(rarityName)
                .withStyle(s -> s.withColor(color).withItalic(true)));
        if (HatContributor.isContributor(item, hatId)) {
            tooltip.append(Component.literal("\n\nContributor hat")
                    .withStyle(s -> s.withColor(color).withItalic(true)));
        }

        // Builds hats:model:<id>, then "|" before the first showing accessory and commas between
        // the rest: for id hats:top_hat with accessories a and b this gives
        // hats:model:hats:top_hat|a,b, and with none it ends at the id.
        StringBuilder insertion = new StringBuilder("hats:model:").append(hatId);
        boolean firstAccessory = true;
        for (String accessory : HatAccessories.showing(hat)) {
            insertion.append(firstAccessory ? "|" : ",").append(accessory);
            firstAccessory = false;
        }

        MutableComponent hatNameComponent = Component.literal(hatName)
                .withStyle(s -> s.withColor(color)
                        .withHoverEvent(new HoverEvent.ShowText(tooltip))
                        .withInsertion(insertion.toString()));

        // Passing false sends the message as ordinary chat rather than as an action-bar overlay.
        player.level().getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("")
                        .append(player.getDisplayName())
                        .append(Component.literal(" unlocked "))
                        .append(hatNameComponent)
                        .append(Component.literal("!")),
                false
        );
    }

}
