// Stand-in for the game's baby-model transform: the scale and offset values the hats mod reads by name.
package net.minecraft.client.model;

public class BabyModelTransform {
    private final boolean scaleHead;
    private final float babyYHeadOffset;
    private final float babyZHeadOffset;
    private final float babyHeadScale;
    private final float babyBodyScale;
    private final float bodyYOffset;
    private final float youngScaleFactor;

    public BabyModelTransform(boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset,
                              float babyHeadScale, float babyBodyScale, float bodyYOffset, float youngScaleFactor) {
        this.scaleHead = scaleHead;
        this.babyYHeadOffset = babyYHeadOffset;
        this.babyZHeadOffset = babyZHeadOffset;
        this.babyHeadScale = babyHeadScale;
        this.babyBodyScale = babyBodyScale;
        this.bodyYOffset = bodyYOffset;
        this.youngScaleFactor = youngScaleFactor;
    }
}
