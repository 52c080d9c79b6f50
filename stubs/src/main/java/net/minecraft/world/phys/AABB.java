// Stand-in for the game's axis-aligned box: real box math and segment clipping.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public AABB expandTowards(double dx, double dy, double dz) {
        double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
        if (dx < 0) x1 += dx; else x2 += dx;
        if (dy < 0) y1 += dy; else y2 += dy;
        if (dz < 0) z1 += dz; else z2 += dz;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public AABB inflate(double d) {
        return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    /** The first point where the segment from {@code from} to {@code to} enters this box. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A segment that starts inside the box gives its start point here, because tMin stays 0;
        // the game's clip tests only entry through a face and gives empty in that case.
        double tMin = 0.0, tMax = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-9) {
                if (start[i] < lo[i] || start[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - start[i]) / delta[i];
                double t2 = (hi[i] - start[i]) / delta[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(from.x + delta[0] * tMin, from.y + delta[1] * tMin, from.z + delta[2] * tMin));
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
