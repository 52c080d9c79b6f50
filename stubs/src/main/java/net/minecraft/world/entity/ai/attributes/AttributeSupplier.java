// Stand-in for the game's attribute set of an entity type (the mod only builds the default one).
package net.minecraft.world.entity.ai.attributes;

public final class AttributeSupplier {
    private AttributeSupplier() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AttributeSupplier build() {
            return new AttributeSupplier();
        }
    }
}
