package com.sybeza.hats.common.hatstand;

import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketOpenHatStand;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A small stand that wears a hat. Using it opens the hat stand screen on the user's client; a
 * player's hit breaks it back into its item. The hat itself is kept by HatManager like any living
 * entity's hat.
 */
public class HatStandEntity extends LivingEntity {

    public HatStandEntity(EntityType<? extends HatStandEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The server tells the user's client to open the screen; the client only reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            // The entity's network id lets the client find this stand for the screen.
            HatPacketHandler.sendToPlayer(serverPlayer, new PacketOpenHatStand(this.getId()));
        }
        // Returned on both sides, so client and server both treat the use as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // discard below marks the stand removed, so a second hit returns here and drops no second
        // item.
        if (this.isRemoved() || this.isInvulnerableToBase(source)) return false;
        // Only a player breaks the stand; other damage leaves it standing. Creative players get no
        // item back.
        if (!(source.getEntity() instanceof Player player)) return false;
        // Instabuild is the creative-mode ability.
        if (!player.getAbilities().instabuild) {
            this.spawnAtLocation(level, new ItemStack(HatStandRegistry.HAT_STAND_ITEM.get()));
        }
        // Removed without dying, so no death handling runs, and the worn hat is not dropped here.
        this.discard();
        return true;
    }

    /** Stands are not shoved around by players or mobs walking into them. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public HumanoidArm getMainArm() {
        // LivingEntity requires a main arm; stands always use the right.
        return HumanoidArm.RIGHT;
    }
}
