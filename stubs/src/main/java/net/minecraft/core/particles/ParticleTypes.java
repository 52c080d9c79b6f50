// Stand-in for the game's particle types: the two the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType POOF = new SimpleParticleType("minecraft:poof");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("minecraft:firework");

    private ParticleTypes() {
    }
}
