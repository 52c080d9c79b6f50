package com.sybeza.hats.common.tabula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.hats.common.hat.HatRarity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The bundled catalog: ids, collisions, rarity notes, the contributors folder and accessories. */
class TabulaHatsTest {

    @Test
    void catalogIdsRaritiesAndAccessories() {
        Set<String> reserved = new HashSet<>();
        // discover adds every id it claims to the given set, accessories included, as the check on
        // "feather" shows.
        List<TabulaHatDefinition> roots = TabulaHats.discover(reserved);

        // Only top-level hats come back; accessories such as feather sit under their hat instead.
        assertEquals(Set.of("beanie", "straw_hat", "top_hat", "wizard_hat", "party_hat"),
                Set.copyOf(roots.stream().map(def -> def.id).toList()));
        assertTrue(reserved.containsAll(Set.of("top_hat", "feather")));

        TabulaHatDefinition topHat = TabulaHats.get("top_hat");
        assertEquals(HatRarity.RARE, topHat.rarity);
        assertEquals(1, topHat.accessories.size());
        TabulaHatDefinition feather = topHat.accessories.get(0);
        assertEquals("feather", feather.id);
        assertEquals(HatRarity.UNCOMMON, feather.rarity);
        assertEquals(List.of("band"), feather.accessoryLayers);

        // No rarity note: the contributors folder makes a hat legendary.
        assertEquals(HatRarity.LEGENDARY, TabulaHats.get("party_hat").rarity);
        // cull is a Boolean that can be null, so unboxing it without a check throws.
        assertEquals(Boolean.TRUE, TabulaHats.get("straw_hat").cull);
        assertNull(TabulaHats.get("wizard_hat").cull);
    }

    @Test
    void collidingNamesMoveToClassicIds() {
        // "tophat" collides with "Top Hat" once compacted; "classic_top_hat" is taken as well.
        Set<String> reserved = new HashSet<>(Set.of("tophat", "classic_top_hat"));
        TabulaHats.discover(reserved);

        assertNull(TabulaHats.get("top_hat"));
        // With classic_top_hat taken as well, the renamed hat takes the suffix _2.
        TabulaHatDefinition topHat = TabulaHats.get("classic_top_hat_2");
        assertEquals("Classic Top Hat", topHat.displayName);
        // Accessories keep their own id and still hang under the renamed hat.
        assertEquals("feather", topHat.accessories.get(0).id);
    }
}
