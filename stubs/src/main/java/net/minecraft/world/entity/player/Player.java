// Stand-in for the game's player: profile, inventory, abilities, look picking and the messages it is sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<Component> messages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Uses the target with the item in the main hand: the target's own interaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        return target.interact(this, hand);
    }

    /** A hit with the item in the main hand, on the server: the target takes it, then the item hits a living target that was hurt. */
    public void attack(Entity target) {
        if (level() instanceof ServerLevel level && target.hurtServer(level, new DamageSource("player", this), 1.0F)
                && target instanceof LivingEntity living) {
            ItemStack stack = getItemBySlot(EquipmentSlot.MAINHAND);
            stack.getItem().hurtEnemy(stack, living, this);
        }
    }

    /** Block picking: the stand-in world has no blocks, so the look always misses at full reach. */
    public HitResult pick(double range, float partialTicks, boolean includeFluids) {
        Vec3 end = getEyePosition().add(getLookAngle().scale(range));
        return new HitResult(end, HitResult.Type.MISS);
    }

    public void sendSystemMessage(Component message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message);
    }

    /** Host entry point: the messages sent to this player since the last call, oldest first. */
    public List<Component> drainMessages() {
        synchronized (messages) {
            List<Component> out = List.copyOf(messages);
            messages.clear();
            return out;
        }
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void onDeath() {
    }
}
