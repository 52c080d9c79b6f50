/*
 * Syncs a player's hat unlocks from server to client: the unlocked ids, per-hat counts, the
 * equipped hat, a flag to open the menu, and the ids gained and lost in a trade. The server-side
 * send overloads read counts from ServerHatUnlocks and the equipped id from TradeHats, then pass
 * the payload to HatPacketHandler. encode and decode must use the same field order. On the client,
 * handle queues applyClient, which updates ClientHatUnlocks, copies that store into the player's
 * hat data, and then opens or refreshes the hats GUI.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public class PacketSetUnlockedHats implements CustomPacketPayload {
    public static final Type<PacketSetUnlockedHats> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "set_unlocked_hats"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSetUnlockedHats> STREAM_CODEC = StreamCodec.of(PacketSetUnlockedHats::encode, PacketSetUnlockedHats::decode);

    private final List<Identifier> unlocked;
    /**
     * In send(ServerPlayer) these counts come from the same LinkedHashMap as unlocked, so index i
     * of each list refers to the same hat; the shorter constructors leave this list empty.
     */
    private final List<Integer> counts;
    private final List<Identifier> gained;
    private final List<Identifier> lost;
    /**
     * A null value is written as a false presence flag with no id after it, and decodes back to
     * null.
     */
    @Nullable
    private final Identifier equipped;
    private final boolean openMenu;

    /**
     * Plain sync: the menu is not opened, there are no swap lists and no counts.
     */
    public PacketSetUnlockedHats(Collection<Identifier> unlocked, @Nullable Identifier equipped) {
        this(unlocked, equipped, false, List.of(), List.of(), List.of());
    }

    public PacketSetUnlockedHats(Collection<Identifier> unlocked, @Nullable Identifier equipped, boolean openMenu, Collection<Identifier> gained, Collection<Identifier> lost) {
        this(unlocked, equipped, openMenu, gained, lost, List.of());
    }

    public PacketSetUnlockedHats(Collection<Identifier> unlocked, @Nullable Identifier equipped, boolean openMenu, Collection<Identifier> gained, Collection<Identifier> lost, List<Integer> counts) {
        // List.copyOf makes each field immutable and throws NullPointerException on a null
        // collection or a null element.
        this.unlocked = List.copyOf(unlocked);
        this.equipped = equipped;
        this.openMenu = openMenu;
        this.gained = List.copyOf(gained);
        this.lost = List.copyOf(lost);
        this.counts = List.copyOf(counts);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire order: unlocked ids, presence flag and optional equipped id, openMenu, gained ids, lost
     * ids, then the number of counts followed by each count; decode reads the fields back in
     * exactly this order.
     */
    public static void encode(RegistryFriendlyByteBuf buf, PacketSetUnlockedHats msg) {
        writeIds(buf, msg.unlocked);
        buf.writeBoolean(msg.equipped != null);
        if (msg.equipped != null) {
            buf.writeIdentifier(msg.equipped);
        }
        buf.writeBoolean(msg.openMenu);
        writeIds(buf, msg.gained);
        writeIds(buf, msg.lost);
        buf.writeVarInt(msg.counts.size());
        for (int count : msg.counts) {
            buf.writeVarInt(count);
        }
    }

    public static PacketSetUnlockedHats decode(RegistryFriendlyByteBuf buf) {
        List<Identifier> unlocked = readIds(buf);
        // Example: a false flag means no identifier follows, so equipped becomes null and the next
        // byte is read as openMenu.
        Identifier equipped = buf.readBoolean() ? buf.readIdentifier() : null;
        boolean openMenu = buf.readBoolean();
        List<Identifier> gained = readIds(buf);
        List<Identifier> lost = readIds(buf);
        int countSize = buf.readVarInt();
        List<Integer> counts = new ArrayList<>(countSize);
        for (int i = 0; i < countSize; i++) {
            counts.add(buf.readVarInt());
        }
        return new PacketSetUnlockedHats(unlocked, equipped, openMenu, gained, lost, counts);
    }

    public static void handle(PacketSetUnlockedHats msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The work returns early outside the physical client, so applyClient and the
            // client-only classes it touches run only on a client.
            if (FMLEnvironment.getDist() != Dist.CLIENT) {
                return;
            }
            applyClient(msg.unlocked, msg.equipped, msg.openMenu, msg.gained, msg.lost, msg.counts);
        });
    }

    public static void send(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ServerHatUnlocks store = ServerHatUnlocks.get(player);
        // keySet and values of a LinkedHashMap iterate in the same order, so the counts list lines
        // up with the ids.
        LinkedHashMap<Identifier, Integer> owned = store.copyCounts(player);
        send(player, owned.keySet(), TradeHats.equippedId(player), false, List.of(), List.of(), new ArrayList<>(owned.values()));
    }

    public static void send(ServerPlayer player, Collection<Identifier> unlocked, @Nullable Identifier equipped) {
        send(player, unlocked, equipped, false, List.of(), List.of(), countsFor(player, unlocked));
    }

    /**
     * Trade variant: openMenu is true so the client opens the hats GUI, and the gained and lost
     * ids go with it.
     */
    public static void sendTrade(ServerPlayer player, Collection<Identifier> unlocked, @Nullable Identifier equipped, Collection<Identifier> gained, Collection<Identifier> lost) {
        send(player, unlocked, equipped, true, gained, lost, countsFor(player, unlocked));
    }

    private static List<Integer> countsFor(ServerPlayer player, Collection<Identifier> unlocked) {
        return ServerHatUnlocks.get(player).countsOf(unlocked, player);
    }

    private static void send(ServerPlayer player, Collection<Identifier> unlocked, @Nullable Identifier equipped, boolean openMenu, Collection<Identifier> gained, Collection<Identifier> lost, List<Integer> counts) {
        if (player == null) {
            return;
        }
        List<Identifier> ids = List.copyOf(unlocked);
        List<Identifier> gainedIds = List.copyOf(gained);
        List<Identifier> lostIds = List.copyOf(lost);
        List<Integer> amounts = List.copyOf(counts);
        HatPacketHandler.sendToPlayer(player, new PacketSetUnlockedHats(ids, equipped, openMenu, gainedIds, lostIds, amounts));
    }

    private static void applyClient(List<Identifier> unlocked, @Nullable Identifier equipped, boolean openMenu, List<Identifier> gained, List<Identifier> lost, List<Integer> counts) {
        Minecraft minecraft = Minecraft.getInstance();
        // The client store is seeded for the local player before any swap or overwrite is applied
        // to it.
        ClientHatUnlocks.ensureSeeded(minecraft.player);
        // Plain syncs send empty gained and lost lists, so they skip the swap.
        if (!gained.isEmpty() || !lost.isEmpty()) {
            ClientHatUnlocks.applySwap(gained, lost);
        }
        // Runs after the swap and receives the server's full list, the gained ids and the counts.
        ClientHatUnlocks.forceSetIfComplete(unlocked, gained, counts);
        if (minecraft.player != null) {
            // The player's data gets the client store's full set from ClientHatUnlocks.all(), not
            // the packet's unlocked list; without a local player only the store is updated.
            HatDataAccess.replaceUnlocked(minecraft.player, ClientHatUnlocks.all(), equipped);
        }
        // Trades open the GUI; other syncs only refresh it if it is already showing, so a
        // background update never opens a screen.
        if (openMenu) {
            HatsGui.open();
        } else {
            HatsGui.refreshIfOpen();
        }
    }

    /**
     * Count-prefixed list: a varint size, then each id. readIds reads the same layout.
     */
    private static void writeIds(FriendlyByteBuf buf, List<Identifier> ids) {
        buf.writeVarInt(ids.size());
        for (Identifier id : ids) {
            buf.writeIdentifier(id);
        }
    }

    private static List<Identifier> readIds(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<Identifier> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.readIdentifier());
        }
        return ids;
    }
}
