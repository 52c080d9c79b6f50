// Stand-in for the game's entity base class: position, motion, attachments, synced data, removal and saving.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    private boolean onGround;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private boolean hurtMarked;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public int getId() {
        return id;
    }

    /** The client's copy of an entity takes the id the server gave it. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** The client's copy of an entity takes the UUID the server gave it. */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- position and motion ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getRandomX(double scale) {
        // Here the offset is (2r-1) times half the width times scale, so width 0.6 and scale 1
        // give at most 0.3 either way; the game leaves out the half, giving 0.6.
        return x + (2.0 * random.nextDouble() - 1.0) * type.width() * 0.5 * scale;
    }

    public double getRandomY() {
        return y + type.height() * random.nextDouble();
    }

    public double getRandomZ(double scale) {
        return z + (2.0 * random.nextDouble() - 1.0) * type.width() * 0.5 * scale;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double mx, double my, double mz) {
        this.deltaMovement = new Vec3(mx, my, mz);
    }

    public void push(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
        this.hurtMarked = true;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTicks) {
        return partialTicks == 1.0F ? yRot : Mth.lerp(partialTicks, yRotO, yRot);
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public float getEyeHeight() {
        return type.height() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    /** The stand-in world's ground is a flat floor at y = 0: moving down into it stops on it, losing the fall; nothing else is solid. */
    public void move(MoverType moverType, Vec3 motion) {
        // onGround is set only by the move that lands: at y = 0 a move with motion.y 0 gives
        // false, whereas in the game an entity resting on a block stays on ground.
        this.verticalCollision = motion.y < 0 && y >= 0 && y + motion.y < 0;
        setPos(x + motion.x, verticalCollision ? 0 : y + motion.y, z + motion.z);
        if (verticalCollision) {
            deltaMovement = deltaMovement.multiply(1, 0, 1);
        }
        // Always false here; the game sets it from block collisions.
        this.horizontalCollision = false;
        this.onGround = verticalCollision;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Always false in this stub; the game checks the fluid around the entity.
     */
    public boolean isInWater() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    /**
     * Always 0 here, unlike the game, which measures the fluid depth.
     */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        return 0.0;
    }

    // ---- state ----

    public void tick() {
        // Fire only counts down here; the game also deals fire damage, and water puts the fire
        // out.
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /** A player right-clicks this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Only removal makes an entity invulnerable here; the game also checks its invulnerable
        // flag and the damage type.
        return isRemoved();
    }

    public void markHurt() {
        this.hurtMarked = true;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // No silent check here; the game plays nothing for a silent entity.
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** Drops the stack as an item entity at this entity's position. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this, serverEntity);
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // A fixed 64-block range here; the game scales the range by bounding-box size and view
        // scale.
        return distance < 64.0 * 64.0;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes fewer fields than the game, which also keeps things such as air supply, fall
        // distance and the on-ground flag.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putIntArray("UUID", net.minecraft.core.UUIDUtil.uuidToIntArray(uuid));
        tag.putInt("Fire", remainingFireTicks);
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        CompoundTag attachments = serializeAttachments();
        if (!attachments.isEmpty()) {
            tag.put("neoforge:attachments", attachments);
        }
        addAdditionalSaveData(new ValueOutput(tag));
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getListOrEmpty("Pos");
        if (pos.size() == 3) {
            setPos(((DoubleTag) pos.get(0)).value(), ((DoubleTag) pos.get(1)).value(), ((DoubleTag) pos.get(2)).value());
        }
        ListTag motion = tag.getListOrEmpty("Motion");
        if (motion.size() == 3) {
            setDeltaMovement(((DoubleTag) motion.get(0)).value(), ((DoubleTag) motion.get(1)).value(), ((DoubleTag) motion.get(2)).value());
        }
        ListTag rotation = tag.getListOrEmpty("Rotation");
        if (rotation.size() == 2) {
            setYRot(((FloatTag) rotation.get(0)).value());
            setXRot(((FloatTag) rotation.get(1)).value());
        }
        tag.getIntArray("UUID").filter(a -> a.length == 4).ifPresent(a -> uuid = net.minecraft.core.UUIDUtil.uuidFromIntArray(a));
        remainingFireTicks = tag.getIntOr("Fire", 0);
        tag.getCompound("NeoForgeData").ifPresent(d -> persistentData = d.copy());
        tag.getCompound("neoforge:attachments").ifPresent(this::deserializeAttachments);
        readAdditionalSaveData(new ValueInput(tag));
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
