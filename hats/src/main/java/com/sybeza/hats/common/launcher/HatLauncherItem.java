/*
 * Fires a hat entity from the player's unlocked hats, or knocks the hat off an entity the player
 * looks at or hits. On the client, use() only decides whether to open the hat picker. On the
 * server it resolves the launcher's stored choice through HatLaunch.resolve. It then fires that
 * hat, or else tries a strip, or else plays a click. Firing and stripping both spawn a HatEntity
 * first and then update shared state: firing consumes the hat and resends the unlocked list, while
 * stripping clears the target's hat, syncs trackers and sends the striking player a
 * PacketRehatify. The launcher's Power, Punch and Flame levels shape each shot.
 */
package com.sybeza.hats.common.launcher;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.HatLaunchSelectScreen;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketRehatify;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.sound.HatsSounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

public class HatLauncherItem extends Item {
    /**
     * Enchantability 22 lets the launcher take table enchantments; supportsEnchantment then limits
     * which ones can apply.
     */
    public HatLauncherItem(Properties properties) { super(properties.enchantable(22)); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client branch never fires anything; it reports SUCCESS and at most opens the picker.
        // The dist check keeps the screen class from being reached outside a physical client.
        if (level.isClientSide()) {
            if ((player.isShiftKeyDown() || shouldOpenSelect(player, stack))
                    && FMLEnvironment.getDist() == Dist.CLIENT) {
                HatLaunchSelectScreen.open(hand);
            }
            return InteractionResult.SUCCESS;
        }

        // Sneaking is the client's gesture to open the picker, so the server does nothing for it;
        // any non-ServerPlayer also stops here.
        if (player.isShiftKeyDown() || !(player instanceof ServerPlayer sp))
            return InteractionResult.CONSUME;
        // A null id means nothing can be launched, so the server falls back to stripping a
        // looked-at hat, and if that also fails it plays only a click whose pitch lies between
        // 0.825 and 0.975.
        Identifier id = HatLaunch.resolve(sp, stack);
        if (id != null) {
            fire(sp, stack, id, hand);
        } else if (!tryStripLookedAt(sp, hand)) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f,
                    0.9f + (player.getRandom().nextFloat() * 2f - 1f) * 0.075f);
        }
        return InteractionResult.CONSUME;
    }

    // Hitting an entity with the launcher strips whatever hat it has.
    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide() && attacker instanceof ServerPlayer player)
            stripHat(player, target);
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Only these three bow enchantments apply, and fire() reads each of them by level.
        return enchantment.is(Enchantments.POWER) || enchantment.is(Enchantments.PUNCH)
                || enchantment.is(Enchantments.FLAME);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    // Only open the picker when the current choice has nothing launchable
    // (no hats for random, or a specific hat that isn't available). A launcher whose hat
    // you still have launches directly instead.
    private static boolean shouldOpenSelect(Player player, ItemStack stack) {
        if (HatLaunch.clientLooksAtHatted(player)) return false; // aiming to strip: never open
        String stored = HatLaunch.storedId(stack);
        // The ":random" sentinel is checked with a null id, which asks whether any hat is
        // launchable rather than a specific one.
        if (":random".equals(stored))
            return !HatLaunch.clientHasLaunchable(player, null);
        // tryParse returns null for a malformed stored string instead of throwing.
        Identifier id = Identifier.tryParse(stored);
        return !HatLaunch.clientHasLaunchable(player, id);
    }

    private static void fire(ServerPlayer player, ItemStack launcher, Identifier hatId, InteractionHand hand) {
        Level level = player.level();
        level.playSound(null, player.getX(), player.getY(), player.getZ(), HatsSounds.TUBE.get(),
                SoundSource.PLAYERS, 1.0f, 0.9f + (player.getRandom().nextFloat() * 2f - 1f) * 0.075f);

        HatEntity hat = new HatEntity(HatLauncherRegistry.HAT_ENTITY.get(), level);
        hat.setHatId(hatId);
        hat.setLastInteracted(player);
        double px = player.getX(), pz = player.getZ();
        // Turning the yaw by ±90° gives a direction perpendicular to the facing. The hat spawns
        // 0.25 blocks toward the side of the hand that holds the launcher; the main hand is on the
        // player's main arm.
        float side = player.getYRot() + ((hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT) ? 90f : -90f);
        Vec3 sideways = Vec3.directionFromRotation(0f, side);
        px += sideways.x * 0.25;
        pz += sideways.z * 0.25;
        // The hat starts 0.15 below eye level, at the sideways-shifted point.
        hat.setPos(px, player.getY() + player.getEyeHeight() - 0.15f, pz);
        hat.setYRot(player.getYRot());
        hat.setXRot(player.getXRot());

        int punch = enchantLevel(player, launcher, Enchantments.PUNCH);
        if (punch > 0) hat.setKnockbackStrength(punch);
        float power = 0.5f;
        int powerLevel = enchantLevel(player, launcher, Enchantments.POWER);
        // Power adds 0.25 per level to the 0.5 base, so Power III gives 1.25.
        if (powerLevel > 0) power += powerLevel * 0.25f;
        if (enchantLevel(player, launcher, Enchantments.FLAME) > 0) hat.igniteForSeconds(5f);

        // The yaw and pitch are turned into a unit direction, (-sin yaw·cos pitch, -sin pitch, cos
        // yaw·cos pitch). Yaw 0 and pitch 0 give (0, 0, 1), along +Z. Power and 0.4 follow as the
        // last two arguments.
        hat.setThrowableHeading(
                -Mth.sin(player.getYRot() / 180f * Mth.PI)
                        * Mth.cos(player.getXRot() / 180f * Mth.PI),
                -Mth.sin(player.getXRot() / 180f * Mth.PI),
                Mth.cos(player.getYRot() / 180f * Mth.PI)
                        * Mth.cos(player.getXRot() / 180f * Mth.PI),
                power, 0.4f);

        level.addFreshEntity(hat);
        // The hat is consumed only after the entity is added, and the unlocked list is resent so
        // the client's counts match the server.
        HatLaunch.consume(player, hatId);
        PacketSetUnlockedHats.send(player);
    }

    /**
     * Returns true only when a hat was actually stripped. If pick() hits a non-living entity it
     * gives up without the ray-cast fallback, and the arm swings only on that first branch.
     */
    private static boolean tryStripLookedAt(ServerPlayer player, InteractionHand hand) {
        HitResult hr = player.pick(4.0, 1f, false);
        if (hr.getType() == HitResult.Type.ENTITY
                && hr instanceof EntityHitResult ehr) {
            if (ehr.getEntity() instanceof LivingEntity living) {
                player.swing(hand, true);
                return stripHat(player, living);
            }
            return false;
        }
        Entity e = nearestLookedLiving(player, 4.0);
        return e instanceof LivingEntity living && stripHat(player, living);
    }

    // Entity ray cast along the look vector, since pick() only reports blocks.
    @Nullable
    private static Entity nearestLookedLiving(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().scale(range);
        // The box spans the whole look segment and is grown by one block, so entities whose boxes
        // reach the ray are candidates.
        AABB box = player.getBoundingBox().expandTowards(look).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye,
                eye.add(look), box, e -> e instanceof LivingEntity && e.isPickable(), 0f);
        return hit == null ? null : hit.getEntity();
    }

    /**
     * Returns false when the target wears no hat or is a player while the config forbids it.
     * Otherwise it drops the hat as an entity and returns true.
     */
    private static boolean stripHat(ServerPlayer player, LivingEntity target) {
        Identifier hatId = HatManager.getEquippedHatId(target);
        if (hatId == null) return false;
        // Players are only stripped when the config allows it; mobs always.
        if (target instanceof Player && !Config.hatLauncherReplacesPlayerHat)
            return false;

        Level level = target.level();
        level.playSound(null, player.getX(), player.getY(), player.getZ(), HatsSounds.TUBE.get(),
                SoundSource.PLAYERS, 1.0f, 0.9f + (player.getRandom().nextFloat() * 2f - 1f) * 0.075f);

        HatEntity hat = new HatEntity(HatLauncherRegistry.HAT_ENTITY.get(), level);
        hat.setHatId(hatId);
        hat.setLastInteracted(target);
        hat.setPos(target.getX(), target.getY() + target.getEyeHeight() - 0.15f, target.getZ());
        // The hat pops up at 0.2 to 0.4 blocks per tick, with Gaussian sideways scatter of
        // standard deviation 0.2.
        hat.setDeltaMovement(target.getRandom().nextGaussian() * 0.2f, 0.2f + target.getRandom().nextFloat() * 0.2f,
                target.getRandom().nextGaussian() * 0.2f);
        level.addFreshEntity(hat);

        // The hat is cleared after the dropped copy exists, then synced, so tracking clients see
        // the bare head.
        HatManager.clearHat(target);
        HatPacketHandler.syncHatPartToTracking(target);
        // Lets the striking player's client play the poof effect on the target.
        HatPacketHandler.sendToPlayer(player, new PacketRehatify(target.getId()));
        return true;
    }

    private static int enchantLevel(ServerPlayer player, ItemStack stack, ResourceKey<Enchantment> key) {
        // lookupOrThrow fails if the enchantment registry is absent. A key missing from it yields
        // level 0, the same as an unenchanted stack.
        return player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(key).map(h -> stack.getEnchantments().getLevel(h)).orElse(0);
    }
}
