package com.sybeza.hats.common.launcher;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.hatstand.HatStandEntity;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

//Shared helpers for the hat launcher: which hats a player can fire, and who can wear them
public final class HatLaunch {
    private HatLaunch() {
    }

    //True when launched hats are taken from the player's own hat inventory
    public static boolean useInventory(Player player) {
        // Players in creative never draw from or need their hat inventory.
        return Config.hatMode == HatMode.HUNTING && !player.getAbilities().instabuild;
    }

    //Whether this entity is even allowed to wear a hat
    public static boolean canWear(LivingEntity living) {
        // Players always qualify here. The config rule on replacing player hats is checked
        // separately by callers.
        if (living instanceof Player) return true;
        // Hat stands are excluded whatever the mob config says.
        if (living instanceof HatStandEntity) return false;
        return Config.canMobWearHats(living.getType());
    }

    //Stored id meaning a random available hat is picked on launch
    public static final String RANDOM_ID = ":random";

    /**
     * Key inside the stack's custom data component.
     */
    public static final String NBT_HAT = "hats_hatId";

    //Hat id stored on the launcher stack, or RANDOM_ID when none is set
    public static String storedId(ItemStack stack) {
        // A missing component, missing key or empty value all mean random.
        if (stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) return RANDOM_ID;
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getStringOr(NBT_HAT, "");
        return id.isEmpty() ? RANDOM_ID : id;
    }

    public static void storeId(ItemStack stack, String id) {
        // Other keys already in the stack's custom data are kept. A null or empty id is stored as
        // RANDOM_ID.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = data.copyTag();
        nbt.putString(NBT_HAT, id == null || id.isEmpty() ? RANDOM_ID : id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
    }

    //Which hat this stack launches, or null if no valid hat is available
    @Nullable
    public static Identifier resolve(ServerPlayer player, ItemStack stack) {
        String stored = storedId(stack);
        // randomOwned already applies the ownership filter, so it is not checked again here.
        if (RANDOM_ID.equals(stored)) return randomOwned(player);
        Identifier id = Identifier.tryParse(stored);
        // An unparseable or non-hat id gives null rather than falling back to random.
        if (id == null || !TradeHats.isHat(id)) return null;
        if (!useInventory(player)) return id;
        return playerHasHat(player, id, true) ? id : null;
    }

    //Outside inventory mode any hat counts; otherwise the worn copy can be left out of the count
    public static boolean playerHasHat(ServerPlayer player, Identifier id, boolean minusWearing) {
        if (!useInventory(player)) return TradeHats.isHat(id);
        int count = ServerHatUnlocks.get(player).count(player, id);
        // Owning one copy while wearing it gives 1 - 1 = 0, so it cannot be fired.
        if (minusWearing && id.equals(TradeHats.equippedId(player))) count--;
        return count > 0;
    }

    public static @Nullable Identifier randomOwned(ServerPlayer player) {
        List<Identifier> candidates = new ArrayList<>();
        if (useInventory(player)) {
            Identifier worn = TradeHats.equippedId(player);
            ServerHatUnlocks unlocks = ServerHatUnlocks.get(player);
            for (Identifier id : unlocks.copy(player)) {
                // The worn copy is subtracted the same way as in playerHasHat.
                int available = unlocks.count(player, id) - (id.equals(worn) ? 1 : 0);
                if (available > 0) candidates.add(id);
            }
        } else {
            // Outside inventory mode, every registered hat item is a candidate.
            for (Item item : BuiltInRegistries.ITEM.stream().toList()) {
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                if (TradeHats.isHat(id)) candidates.add(id);
            }
        }
        if (candidates.isEmpty()) return null;
        // Uniform pick. Null when there are no candidates.
        return candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    public static void consume(ServerPlayer player, Identifier id) {
        if (useInventory(player)) {
            // No-op outside inventory mode. grant, by contrast, always adds.
            ServerHatUnlocks.get(player).take(player, id);
        }
    }

    public static void grant(ServerPlayer player, Identifier id) {
        ServerHatUnlocks.get(player).add(player, id);
    }

    @Nullable
    public static Identifier hatId(LivingEntity living) {
        return HatManager.getEquippedHatId(living);
    }

    //Does the client have anything it could actually fire?
    //Outside inventory mode any hat will do; otherwise a copy besides the worn one must be owned
    public static boolean clientHasLaunchable(Player player, @Nullable Identifier id) {
        // A null id stands for a random pick.
        if (!useInventory(player)) {
            return id == null || TradeHats.isHat(id);
        }
        // Random needs any owned hat with a copy left over after the worn one.
        if (id == null) {
            Identifier worn = TradeHats.equippedId(player);
            for (Identifier owned : ClientHatUnlocks.all()) {
                int available = ClientHatUnlocks.count(owned) - (owned.equals(worn) ? 1 : 0);
                if (available > 0) return true;
            }
            return false;
        }
        int available = ClientHatUnlocks.count(id);
        if (id.equals(TradeHats.equippedId(player))) available--;
        return available > 0;
    }

    //Does the client look at an entity that may wear a hat and already wears one?
    public static boolean clientLooksAtHatted(Player player) {
        // Uses a 4-block reach, and the same reach for the fallback sweep below.
        HitResult hit = player.pick(4D, 1F, false);
        LivingEntity target = null;
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity lookTarget) {
            target = lookTarget;
        } else {
            //No direct entity hit: search a widened box along the look vector
            Vec3 start = player.getEyePosition();
            Vec3 view = player.getLookAngle().scale(4D);
            AABB box = player.getBoundingBox().expandTowards(view).inflate(1D);
            EntityHitResult result = ProjectileUtil.getEntityHitResult(player.level(), player, start, start.add(view),
                    box, entity -> entity instanceof LivingEntity && entity.isPickable(), 0F);
            if (result != null && result.getEntity() instanceof LivingEntity fallbackTarget) {
                target = fallbackTarget;
            }
        }
        if (target == null || !canWear(target)) return false;
        // Mirrors the player check in HatEntity.canPutOnHat.
        if (target instanceof Player && !Config.hatLauncherReplacesPlayerHat) return false;
        return HatManager.getEquippedHatId(target) != null;
    }
}
