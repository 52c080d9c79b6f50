// Stand-in for the game's mob: a living entity, undead ones burning in daylight; also the plain body of the vanilla mobs with no own class here.
package net.minecraft.world.entity;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Undead catch fire in daylight unless their head is covered; the stand-in world has no blocks, so the sky is open everywhere. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && getType().is(EntityTypeTags.UNDEAD) && level().isBrightOutside()
                && getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            igniteForSeconds(8.0F);
        }
    }
}
