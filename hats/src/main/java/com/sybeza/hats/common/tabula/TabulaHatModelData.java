package com.sybeza.hats.common.tabula;

import java.util.List;

/**
 * The geometry of one {@code .tbl} model: a tree of bones holding cubes. Positions and sizes are
 * in model pixels (16 to a block), rotations in radians.
 */
public final class TabulaHatModelData {

    public final int textureWidth;
    public final int textureHeight;
    public final List<Bone> roots;

    public TabulaHatModelData(int textureWidth, int textureHeight, List<Bone> roots) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        // The root list is copied, so the model cannot change after construction; List.copyOf
        // rejects a null list or a null bone.
        this.roots = List.copyOf(roots);
    }

    /** A posed group of cubes; its children are posed relative to it. */
    public static final class Bone {
        public final String name;
        public final float pivotX;
        public final float pivotY;
        public final float pivotZ;
        /**
         * Rotations are already in radians here; the reader converts the file's degrees.
         */
        public final float rotX;
        public final float rotY;
        public final float rotZ;
        public final boolean mirror;
        public final boolean visible;
        /** Texture size override for this bone's own cubes; 0 uses the model's. */
        public final int texW;
        /**
         * Same rule as texW: 0 means the cubes use the model's texture height.
         */
        public final int texH;
        public final List<Cube> cubes;
        public final List<Bone> children;

        public Bone(String name, float pivotX, float pivotY, float pivotZ,
                    float rotX, float rotY, float rotZ, boolean mirror, boolean visible,
                    int texW, int texH, List<Cube> cubes, List<Bone> children) {
            this.name = name;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.pivotZ = pivotZ;
            this.rotX = rotX;
            this.rotY = rotY;
            this.rotZ = rotZ;
            this.mirror = mirror;
            this.visible = visible;
            this.texW = texW;
            this.texH = texH;
            // Both lists are copied, so a bone's subtree is fixed once built; null cubes or
            // children throw.
            this.cubes = List.copyOf(cubes);
            this.children = List.copyOf(children);
        }
    }

    /** A box from its origin corner, inflated apart from its size, textured from (texU, texV). */
    public static final class Cube {
        public final float originX;
        public final float originY;
        public final float originZ;
        public final float sizeX;
        public final float sizeY;
        public final float sizeZ;
        public final float inflateX;
        public final float inflateY;
        public final float inflateZ;
        public final int texU;
        public final int texV;
        /**
         * A cube's own mirror flag, kept apart from its bone's flag.
         */
        public final boolean mirror;

        public Cube(float originX, float originY, float originZ,
                    float sizeX, float sizeY, float sizeZ,
                    float inflateX, float inflateY, float inflateZ,
                    int texU, int texV, boolean mirror) {
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.inflateX = inflateX;
            this.inflateY = inflateY;
            this.inflateZ = inflateZ;
            this.texU = texU;
            this.texV = texV;
            this.mirror = mirror;
        }
    }
}
