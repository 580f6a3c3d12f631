package com.cylaro.mod.pasture;

import com.cylaro.mod.block.CylaRoBlocks;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * What a pasture holds: its owner and trusted players, up to twelve Pokémon as {@link PastureEntry}s
 * (in the order users number them), and its field. Each entry is shown roaming its field as a
 * display copy that is never saved as a live Pokémon (see {@link PastureDisplayGuard}).
 */
public class PastureBlockEntity extends BlockEntity {
    public static final int CAPACITY = 12;
    /** Ticks between display passes (spawn what is missing, roam, greet). */
    private static final int PASS_TICKS = 20;
    /** Passes (seconds) a Pokémon waits before greeting its owner again. */
    private static final int GREET_PASSES = 30;

    private final List<PastureEntry> entries = new ArrayList<>();
    /** Trusted players, with the name they were trusted under. */
    private final Map<UUID, String> coOwners = new LinkedHashMap<>();
    private UUID owner;
    private String ownerName = "";
    private PastureFieldShape field = PastureFieldShape.DEFAULT;
    private int ticks;

    public PastureBlockEntity(BlockPos pos, BlockState state) {
        super(CylaRoBlocks.PASTURE_ENTITY.get(), pos, state);
    }

    void setOwner(UUID id, String name) {
        owner = id;
        ownerName = name == null ? "" : name;
        setChanged();
    }

    public PastureFieldShape field() { return field; }

    void setField(PastureFieldShape shape) {
        field = shape;
        markChanged();
    }

    public List<PastureEntry> entries() { return Collections.unmodifiableList(entries); }

    PastureEntry find(UUID pokemonId) {
        for (PastureEntry e : entries) if (e.pokemonId().equals(pokemonId)) return e;
        return null;
    }

    public boolean canManageAccess(UUID id) { return owner != null && owner.equals(id); }
    public boolean canDeposit(UUID id) { return canManageAccess(id) || coOwners.containsKey(id); }
    public String blockOwnerName() { return ownerName.isEmpty() ? "Its owner" : ownerName; }
    public boolean isFull() { return entries.size() >= CAPACITY; }
    public void markChanged() { setChanged(); }

    /** False when full or when the Pokémon cannot be written; then nothing was kept. */
    public boolean deposit(Pokemon pokemon, ServerPlayer player, HolderLookup.Provider registries) {
        if (isFull()) return false;
        try {
            entries.add(PastureEntry.of(pokemon, player.getUUID(), player.getGameProfile().getName(), registries));
        } catch (RuntimeException e) {
            return false;
        }
        markChanged();
        return true;
    }

    /** The Pokémon taken out, or null when it is not here or cannot be read (then nothing moved). */
    public Pokemon withdraw(UUID pokemonId, HolderLookup.Provider registries) {
        PastureEntry entry = find(pokemonId);
        Pokemon pokemon = entry == null ? null : entry.read(registries);
        if (pokemon == null) return null;
        entries.remove(entry);
        despawn(entry);
        markChanged();
        return pokemon;
    }

    /** Puts back an entry a withdraw took out, when its new home refused it. */
    public void restore(PastureEntry entry) {
        if (!entries.contains(entry)) entries.add(entry);
        markChanged();
    }

    public boolean addCoOwner(UUID id, String name) {
        if (canManageAccess(id)) return false;
        coOwners.put(id, name);
        markChanged();
        return true;
    }

    public boolean removeCoOwner(UUID id) {
        if (coOwners.remove(id) == null) return false;
        markChanged();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PastureBlockEntity be) {
        if (!(level instanceof ServerLevel server) || ++be.ticks % PASS_TICKS != 0) return;
        Direction facing = PastureBlock.facingOf(state);
        int n = be.entries.size();
        for (int i = 0; i < n; i++) {
            PastureEntry entry = be.entries.get(i);
            Entity shown = entry.liveId == null ? null : server.getEntity(entry.liveId);
            if (shown == null || !shown.isAlive()) {
                be.show(server, entry, be.field.roamSpot(pos, facing, server.getRandom(), i, n));
                continue;
            }
            // Now and then it wanders to another spot in its own part of the field.
            if (shown instanceof Mob mob && server.getRandom().nextInt(4) == 0) {
                Vec3 to = be.field.roamSpot(pos, facing, server.getRandom(), i, n);
                mob.getNavigation().moveTo(to.x, to.y, to.z, 0.8);
            }
            // Its owner close by is greeted with hearts, then not again until the cooldown runs out.
            if (entry.greetCooldown > 0) {
                entry.greetCooldown--;
            } else if (entry.ownerId() != null) {
                Player near = server.getPlayerByUUID(entry.ownerId());
                if (near != null && near.distanceToSqr(shown) < 36) {
                    server.sendParticles(ParticleTypes.HEART, shown.getX(), shown.getY() + 1, shown.getZ(), 3, 0.3, 0.3, 0.3, 0);
                    entry.greetCooldown = GREET_PASSES;
                }
            }
        }
    }

    private void show(ServerLevel server, PastureEntry entry, Vec3 at) {
        Pokemon pokemon = entry.read(server.registryAccess());
        if (pokemon == null) return;
        PixelmonEntity shown = pokemon.getOrCreatePixelmon(server, at.x, at.y, at.z);
        if (!server.addFreshEntity(shown)) return;
        // Stamped once it has joined: a copy reloaded with its chunk is purged instead of living on.
        PastureDisplayGuard.stamp(shown);
        entry.liveId = shown.getUUID();
    }

    private void despawn(PastureEntry entry) {
        Entity shown = entry.liveId != null && level instanceof ServerLevel server ? server.getEntity(entry.liveId) : null;
        if (shown != null) shown.discard();
        entry.liveId = null;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        entries.forEach(this::despawn);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("OwnerName", ownerName);
        ListTag trusted = new ListTag();
        coOwners.forEach((id, name) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", id);
            t.putString("Name", name);
            trusted.add(t);
        });
        tag.put("Trusted", trusted);
        ListTag list = new ListTag();
        for (PastureEntry e : entries) list.add(e.save());
        tag.put("Entries", list);
        field.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        coOwners.clear();
        ListTag trusted = tag.getList("Trusted", Tag.TAG_COMPOUND);
        for (int i = 0; i < trusted.size(); i++) {
            coOwners.put(trusted.getCompound(i).getUUID("Id"), trusted.getCompound(i).getString("Name"));
        }
        entries.clear();
        ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // An entry without an id is skipped rather than kept half-read.
            PastureEntry e = PastureEntry.load(list.getCompound(i));
            if (e != null) entries.add(e);
        }
        field = PastureFieldShape.load(tag);
    }
}
