package com.sybeza.hats.common.hatstand;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Places a hat stand on the clicked face of a block, turned to face the player in 45° steps.
 */
public class HatStandItem extends Item {

    public HatStandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The stand is spawned by the server and reaches the client through tracking.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The stand goes into the block next to the clicked face, not into the clicked block
        // itself.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Player player = context.getPlayer();
        HatStandEntity stand = new HatStandEntity(HatStandRegistry.HAT_STAND_ENTITY.get(), level);
        // Facing back at the player: their yaw turned half round, snapped to the nearest 45°.
        float yaw = player == null ? 0.0F
                : Mth.floor((Mth.wrapDegrees(player.getYRot() - 180.0F) + 22.5F) / 45.0F) * 45.0F;
        // Centred on the block horizontally, standing on the floor of that block space.
        stand.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // For example, a player yaw of 100 gives -80. Adding 22.5 makes -57.5, which divided by 45
        // floors to -2, so the stand's yaw is -90.
        stand.setYRot(yaw);
        stand.yBodyRot = yaw;
        stand.yHeadRot = yaw;
        // Checked after position and rotation are set. When the space is blocked, nothing spawns,
        // no item is used and FAIL is returned.
        if (!level.noCollision(stand)) {
            return InteractionResult.FAIL;
        }
        level.addFreshEntity(stand);
        ItemStack stack = context.getItemInHand();
        // With no player, or a player without instabuild, exactly one item is used.
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
