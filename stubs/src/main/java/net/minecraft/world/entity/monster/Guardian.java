// Stand-in for the game's Guardian: a plain mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Guardian extends Mob {
    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
    }
}
