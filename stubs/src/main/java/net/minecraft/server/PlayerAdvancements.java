// Stand-in for the game's per-player advancement progress: earned criteria; completing an advancement is announced.
package net.minecraft.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Map<Identifier, Set<String>> progress = new LinkedHashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Marks the criterion earned; returns true when it was not earned before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) {
            return false;
        }
        boolean wasDone = isDone(advancement);
        boolean added = progress.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
        // The game also checks the announce-advancements game rule, grants the advancement's
        // rewards and sends a translated message by frame type; this stub grants nothing and sends
        // a fixed English line.
        if (added && !wasDone && isDone(advancement) && advancement.announceToChat()) {
            server.getPlayerList().broadcastSystemMessage(Component.empty()
                    .append(player.getDisplayName())
                    .append(Component.literal(" has made the advancement ["))
                    .append(advancement.title())
                    .append(Component.literal("]")), false);
        }
        return added;
    }

    private boolean isDone(AdvancementHolder advancement) {
        Set<String> earned = progress.get(advancement.id());
        return earned != null && earned.containsAll(advancement.criteria());
    }

    /**
     * The game saves each player's progress as a JSON file with the time each criterion was
     * earned, not as a tag of criterion-name lists.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Identifier, Set<String>> e : progress.entrySet()) {
            ListTag list = new ListTag();
            for (String c : e.getValue()) {
                list.add(StringTag.valueOf(c));
            }
            tag.put(e.getKey().toString(), list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        progress.clear();
        for (String key : tag.keySet()) {
            Set<String> earned = new HashSet<>();
            ListTag list = tag.getListOrEmpty(key);
            for (int i = 0; i < list.size(); i++) {
                list.getString(i).ifPresent(earned::add);
            }
            progress.put(Identifier.parse(key), earned);
        }
    }
}
