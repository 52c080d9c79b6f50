/*
 * Simulates a thrown hat in the world: each tick it ages out, floats in fluids, looks on the
 * server for a living entity that may wear it, and otherwise moves with gravity and drag while
 * spinning. When it reaches a wearer, putOn swaps that entity's hat for its own, syncs the change,
 * awards advancements and, in inventory mode, moves hats in the player's unlock store. A displaced
 * hat keeps flying as this same entity with the old hat's id. lastInteractedEntity and leftEntity
 * together stop the hat from landing straight back on whoever last held it until it has cleared
 * their box.
 */
package com.sybeza.hats.common.launcher;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatAdvancements;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketRehatify;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.sound.HatsSounds;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class HatEntity extends Entity {
    /**
     * Hat id as a string synced to clients; the empty string means no hat, which getHatId turns
     * into null.
     */
    private static final EntityDataAccessor<String> HAT_ID = SynchedEntityData.defineId(HatEntity.class, EntityDataSerializers.STRING);

    @Nullable
    private UUID lastInteractedEntity;
    /**
     * Starts false after setLastInteracted; the first tick that finds lastInteractedEntity outside
     * the hat's box sets it true, and it stays true until setLastInteracted runs again.
     */
    private boolean leftEntity;
    /**
     * Ticks since spawn or the last setLastInteracted; the server discards the hat once this
     * passes Config.hatEntityLifespan.
     */
    private int age;
    /**
     * Spent by the first push in putOn, then zeroed so a relaunched hat does not push again.
     */
    private int knockback;
    /**
     * Collision state from the previous move, so the bonk in tick fires only on the tick a
     * collision starts.
     */
    private boolean wasCollided;
    /**
     * Set when this hat was knocked off a wearer and cleared on its next collision; a rogue hat
     * landing on a player awards rogue_hat.
     */
    private boolean isRogue;

    public float lastRotX;
    public float lastRotY;
    public float rotX;
    public float rotY;
    /**
     * Spin speed in degrees per tick, starting in [-45, 45) on each axis; drag decays it and
     * client-side collisions bump it.
     */
    public float rotFactorX = (this.random.nextFloat() * 2F - 1F) * 45F;
    public float rotFactorY = (this.random.nextFloat() * 2F - 1F) * 45F;

    public HatEntity(EntityType<? extends HatEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage never removes or harms the hat; unless invulnerable it is only marked hurt, and
        // the result is always false.
        if (this.isInvulnerableToBase(source)) return false;
        this.markHurt();
        return false;
    }

    public HatEntity setHatId(Identifier id) {
        this.entityData.set(HAT_ID, id == null ? "" : id.toString());
        return this;
    }

    @Nullable
    public Identifier getHatId() {
        String id = this.entityData.get(HAT_ID);
        // tryParse also gives null for a string that is not a valid id.
        return id == null || id.isEmpty() ? null : Identifier.tryParse(id);
    }

    /**
     * Restarts the lifespan and makes canPutOnHat skip this entity until the hat has left its box.
     */
    public HatEntity setLastInteracted(LivingEntity entity) {
        this.lastInteractedEntity = entity.getUUID();
        this.leftEntity = false;
        this.age = 0;
        return this;
    }

    public void setKnockbackStrength(int strength) {
        this.knockback = strength;
    }

    public void setThrowableHeading(double motionX, double motionY, double motionZ, float velocity, float innacuracy) {
        // The direction is scaled to unit length, then spread by Gaussian noise of 0.0075 per
        // inaccuracy unit and multiplied by velocity; e.g. (3, 0, 4) becomes (0.6, 0, 0.8), so
        // velocity 1.5 gives roughly (0.9, 0, 1.2).
        float sqrt = Mth.sqrt((float) (motionX * motionX + motionY * motionY + motionZ * motionZ));
        motionX /= sqrt;
        motionY /= sqrt;
        motionZ /= sqrt;
        motionX += this.random.nextGaussian() * 0.0075 * innacuracy;
        motionY += this.random.nextGaussian() * 0.0075 * innacuracy;
        motionZ += this.random.nextGaussian() * 0.0075 * innacuracy;
        this.setDeltaMovement(motionX * velocity, motionY * velocity, motionZ * velocity);

        float horizontal = Mth.sqrt((float) (motionX * motionX + motionZ * motionZ));
        // Yaw from atan2(x, z) in degrees, e.g. (0.6, 0, 0.8) gives about 36.9; the
        // previous-rotation fields are set to the same heading.
        this.setYRot((float) (Math.atan2(motionX, motionZ) * 180D / Math.PI));
        this.setXRot((float) (Math.atan2(motionY, horizontal) * 180D / Math.PI));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    public void tick() {
        // Saved before super.tick so they hold last tick's spin.
        this.lastRotX = this.rotX;
        this.lastRotY = this.rotY;

        super.tick();

        if (this.isRemoved()) return;

        this.age++;
        // Only the server discards on age.
        if (this.age > Config.hatEntityLifespan && !this.level().isClientSide()) {
            this.discard();
            return;
        }

        this.wasCollided = this.horizontalCollision || this.verticalCollision;

        double eye = this.getEyeHeight();
        // Fluid motion applies only when the surface is above eye height, i.e. the hat is
        // submerged.
        if (this.isInWater() && this.getFluidHeight(FluidTags.WATER) > eye) {
            applyFloatMotion();
        } else if (this.isInLava() && this.getFluidHeight(FluidTags.LAVA) > eye) {
            applyLavaMotion();
        }

        if (!this.level().isClientSide()) {
            List<Entity> entities = this.level().getEntities(this, this.getBoundingBox(), entity -> entity instanceof LivingEntity && !entity.isSpectator());

            // Once the last holder is missing from the box for one tick, this check is never made
            // again.
            if (!this.leftEntity) {
                this.leftEntity = true;
                for (Entity entity : entities) {
                    if (entity.getUUID().equals(this.lastInteractedEntity)) {
                        this.leftEntity = false;
                        break;
                    }
                }
            }

            LivingEntity onEntity = null;
            // The first eligible overlapping entity wins, in the order getEntities returns them.
            for (Entity entity : entities) {
                if (canPutOnHat(entity)) {
                    onEntity = (LivingEntity) entity;
                    break;
                }
            }
            // With nothing overlapping, a swept search along this tick's motion, in a box grown by
            // that motion and inflated by 1, catches targets a fast hat would pass between ticks.
            if (onEntity == null) {
                Vec3 start = this.position().add(0, this.getEyeHeight(), 0);
                EntityHitResult result = ProjectileUtil.getEntityHitResult(this.level(), this, start, start.add(this.getDeltaMovement()), this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1), this::canPutOnHat, 0.0F);
                if (result != null && result.getEntity() instanceof LivingEntity) {
                    onEntity = (LivingEntity) result.getEntity();
                }
            }

            if (onEntity != null) {
                // Returning skips movement, since putOn has either discarded the hat or relaunched
                // it.
                putOn(onEntity);
                return;
            }
        }

        this.move(MoverType.SELF, this.getDeltaMovement());

        // Only hats with an id bonk; the server plays the sound and clears isRogue, while the
        // client adds up to 45 degrees per axis of extra spin.
        if (!this.wasCollided && (this.horizontalCollision || this.verticalCollision) && this.getHatId() != null) {
            if (!this.level().isClientSide()) {
                // Pitch varies within 0.85 plus or minus 0.075.
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(), HatsSounds.BONK.get(), SoundSource.NEUTRAL, 0.5F, 0.85F + (this.random.nextFloat() * 2F - 1F) * 0.075F);
                this.isRogue = false; //Once it hits something it's no longer rogue
            } else {
                this.rotFactorX += (this.random.nextFloat() * 2F - 1F) * 45F;
                this.rotFactorY += (this.random.nextFloat() * 2F - 1F) * 45F;
            }
        }

        // Gravity of 0.02 is added before drag, so a hat falling from rest in air reaches y =
        // -0.02 * 0.98 = -0.0196 after one tick; on the ground drag is 0.8 instead.
        this.setDeltaMovement(this.getDeltaMovement().add(0, -0.02D, 0));

        if (this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.8, 0.8, 0.8));
            this.rotFactorX *= 0.8F;
            this.rotFactorY *= 0.8F;
        } else {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.98, 0.98, 0.98));
            this.rotFactorX *= 0.98F;
            this.rotFactorY *= 0.98F;
        }

        this.rotX += this.rotFactorX;
        this.rotY += this.rotFactorY;
    }

    /**
     * Reads the previous hat before replacing it and changes unlocks before sending the unlock
     * list; the relaunch or discard comes last.
     */
    private void putOn(LivingEntity living) {
        Identifier id = this.getHatId();
        // A hat without an id has nothing to give and just vanishes.
        if (id == null) {
            this.discard();
            return;
        }

        if (this.isOnFire()) {
            living.igniteForSeconds(5);
        }

        if (this.knockback > 0) {
            Vec3 knockbackDirection;
            // Only horizontal motion sets the direction: knockback 2 gives a horizontal push of
            // 1.2 and an upward push of 0.4. With no horizontal motion the vector stays zero, so
            // no push happens and knockback is kept.
            knockbackDirection = this.getDeltaMovement().multiply(1F, 0F, 1F).normalize().scale(this.knockback * 0.6);
            if (knockbackDirection.lengthSqr() > 0) {
                living.push(knockbackDirection.x, this.knockback * 0.2, knockbackDirection.z);
                this.knockback = 0;
                if (this.level() instanceof ServerLevel serverLevel) {
                    // Sent so tracking clients, and a hit player's own, see the push on the target at once.
                    serverLevel.getChunkSource().sendToTrackingPlayersAndSelf(living, new ClientboundSetEntityMotionPacket(living));
                }
            }
        }

        ServerPlayer shooter = null;
        // The shooter counts only while lastInteractedEntity is an online player; for a rogue hat
        // that is the entity it was knocked from.
        if (this.level() instanceof ServerLevel serverLevel && this.lastInteractedEntity != null) {
            shooter = serverLevel.getServer().getPlayerList().getPlayer(this.lastInteractedEntity);
        }

        if (this.isRogue && living instanceof ServerPlayer victim) {
            HatAdvancements.award(victim, "hats/rogue_hat");
        }
        if (!(living instanceof Player) && shooter != null) {
            HatAdvancements.award(shooter, "hats/change_mob_hat");
            // The pig's name must match exactly.
            if (living instanceof Pig pig && "Oinkbert".equals(pig.getName().getString())) {
                HatAdvancements.award(shooter, "hats/pig_chun_hat");
            }
        }

        // Read before setHat overwrites it; a non-null value means a hat gets knocked off.
        Identifier previous = HatManager.getEquippedHatId(living);

        HatManager.setHat(living, TradeHats.item(id));
        HatPacketHandler.syncHatPartToTracking(living);
        if (this.level() instanceof ServerLevel serverLevel) {
            // Players in the same level within 64 blocks (4096 = 64 squared) are told to refresh
            // the target's hat.
            for (ServerPlayer watcher : serverLevel.getServer().getPlayerList().getPlayers()) {
                if (watcher.level() == this.level() && watcher.distanceToSqr(living) < 4096.0D) {
                    HatPacketHandler.sendToPlayer(watcher, new PacketRehatify(living.getId()));
                }
            }
        }

        // In inventory mode a hit player gains the new hat; unless config says otherwise they lose
        // the one knocked off, then get the full unlock list with the new id.
        if (living instanceof ServerPlayer player && HatLaunch.useInventory(player)) {
            HatLaunch.grant(player, id);
            if (!Config.hatLauncherDoesNotRemoveHatFromInventory && previous != null) {
                ServerHatUnlocks.get(player).take(player, previous);
            }
            PacketSetUnlockedHats.send(player, ServerHatUnlocks.get(player).copy(player), id);
        }

        // This entity becomes the knocked-off hat: new id, guard on the former wearer, rogue, and
        // a hop of 0.2 to 0.4 upward with random sideways spread, sent to trackers at once.
        if (previous != null) {
            this.setLastInteracted(living);
            this.isRogue = true;
            this.setHatId(previous);
            this.setDeltaMovement((this.random.nextGaussian()) * 0.2F, 0.2F + this.random.nextFloat() * 0.2F, (this.random.nextGaussian()) * 0.2F);
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.getChunkSource().sendToTrackingPlayers(this, new ClientboundSetEntityMotionPacket(this));
            }
        } else {
            this.discard();
        }
    }

    private boolean canPutOnHat(Entity entity) {
        // Target must be allowed to wear hats, must not be the last holder unless the hat has left
        // it, and may be a player only when the config allows replacing player hats.
        return entity instanceof LivingEntity living
                && HatLaunch.canWear(living)
                && (!entity.getUUID().equals(this.lastInteractedEntity) || this.leftEntity)
                && (!(entity instanceof Player) || Config.hatLauncherReplacesPlayerHat);
    }

    private void applyFloatMotion() {
        Vec3 motion = this.getDeltaMovement();
        // Water drag is 0.99 per horizontal axis; the 0.0005 lift applies only while y is below
        // 0.06, so rising stalls near that speed.
        this.setDeltaMovement(motion.x * 0.99F, motion.y + (motion.y < 0.06F ? 0.0005F : 0.0F), motion.z * 0.99F);
    }

    private void applyLavaMotion() {
        Vec3 motion = this.getDeltaMovement();
        // Lava drag is stronger at 0.95 and uses the same lift rule as water.
        this.setDeltaMovement(motion.x * 0.95F, motion.y + (motion.y < 0.06F ? 0.0005F : 0.0F), motion.z * 0.95F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HAT_ID, "");
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        this.entityData.set(HAT_ID, tag.getStringOr("hatId", ""));
        // A UUID is stored as four ints; any other length leaves the field unchanged.
        int[] lastInteracted = tag.getIntArray("lastInteractedEntity").orElse(null);
        if (lastInteracted != null && lastInteracted.length == 4) {
            this.lastInteractedEntity = UUIDUtil.uuidFromIntArray(lastInteracted);
        }
        this.leftEntity = tag.getBooleanOr("leftEntity", false);
        this.age = tag.getIntOr("age", 0);
        this.isRogue = tag.getBooleanOr("isRogue", false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        // Writes the raw string, so a hat with no id saves an empty string and loads back as none.
        tag.putString("hatId", this.entityData.get(HAT_ID));
        if (this.lastInteractedEntity != null) {
            tag.putIntArray("lastInteractedEntity", UUIDUtil.uuidToIntArray(this.lastInteractedEntity));
        }
        tag.putBoolean("leftEntity", this.leftEntity);
        tag.putInt("age", this.age);
        tag.putBoolean("isRogue", this.isRogue);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Render range of 64 blocks, the same radius used for the rehatify packets in putOn.
        return distance < 4096.0D;
    }
}
