package com.cylaro.mod.pasture;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * One Pokemon in a pasture.
 *
 * The whole Pixelmon Pokemon is held as NBT, written by {@code pokemon.writeToNBT} and read back
 * through {@code PokemonFactory.create}.
 */
public final class PastureEntry {
    private final UUID pokemonId;
    private CompoundTag data;

    // The depositor, who alone can take it back or list it, and their name cached for display.
    private final UUID ownerId;
    private String ownerName;

    // The ask. 0 means unpriced.
    private long price;

    // Whether the price is live. Off by default; a price of 0 forces it off.
    private boolean saleEnabled;

    // An optional note for this Pokemon, capped at NOTE_MAX characters.
    public static final int NOTE_MAX = 140;
    private String note = "";

    /** Runtime-only state. Transient — never saved. */
    transient UUID liveId;
    /**
     * save() never writes these, so they come back as null and 0 after every load.
     */
    transient int greetCooldown;

    public PastureEntry(UUID pokemonId, CompoundTag data, UUID ownerId, String ownerName,
                        long price, boolean saleEnabled) {
        this.pokemonId = pokemonId;
        this.data = data;
        this.ownerId = ownerId;
        // ownerName is never null, so save() always has a string to write.
        this.ownerName = ownerName == null ? "" : ownerName;
        this.price = Math.max(0, price);
        // The constructor does not tie sale to price. A loaded entry can have sale on with price
        // 0, and isForSale still reads false.
        this.saleEnabled = saleEnabled;
    }

    public static PastureEntry of(Pokemon pokemon, UUID ownerId, String ownerName,
                                  HolderLookup.Provider registries) {
        // This is a snapshot taken at deposit. A new entry always starts unpriced and off sale.
        return new PastureEntry(pokemon.getUUID(), pokemon.writeToNBT(new CompoundTag(), registries),
                ownerId, ownerName, 0, false);
    }

    public UUID pokemonId() { return pokemonId; }
    public UUID ownerId() { return ownerId; }
    public String ownerName() { return ownerName; }
    public long price() { return price; }
    public boolean saleEnabled() { return saleEnabled; }
    /**
     * This is the stored tag itself. Changes made by the caller land in the entry.
     */
    public CompoundTag data() { return data; }

    /** Listed AND priced. The two checks buying has to agree on — kept in one place. */
    public boolean isForSale() { return saleEnabled && price > 0; }

    public boolean isOwnedBy(UUID player) { return ownerId != null && ownerId.equals(player); }

    public void setPrice(long value) {
        this.price = Math.max(0, value);
        if (this.price == 0) saleEnabled = false;  // nothing is live without a price
    }

    /** Refuses to go live with no price — that would be a listing at nothing. */
    public boolean setSaleEnabled(boolean enabled) {
        if (enabled && price <= 0) return false;
        this.saleEnabled = enabled;
        return true;
    }

    /** Updates the cached owner name; null or blank names are ignored. */
    public void refreshOwnerName(String name) {
        if (name != null && !name.isBlank()) this.ownerName = name;
    }

    public String note() { return note; }
    public void setNote(String value) { this.note = PastureText.clean(value, NOTE_MAX); }

    /**
     * A fresh Pokemon instance built from a copy of the stored NBT, or {@code null} if it cannot be read.
     */
    public Pokemon read(HolderLookup.Provider registries) {
        try {
            // The copy keeps the factory from altering the stored NBT. Any failure while reading,
            // including unreadable data, yields null.
            return PokemonFactory.create(data.copy(), registries);
        } catch (Throwable t) {
            return null;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", pokemonId);
        tag.put("Data", data);
        // A null owner is left out here and comes back as null in load().
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putString("OwnerName", ownerName);
        tag.putLong("Price", price);
        tag.putBoolean("SaleEnabled", saleEnabled);
        // An empty note is not written. On load a missing key reads as "".
        if (!note.isEmpty()) tag.putString("Note", note);
        return tag;
    }

    public static PastureEntry load(CompoundTag tag) {
        // A tag without an Id gives null, so callers of load() must skip it.
        if (!tag.hasUUID("Id")) return null;
        PastureEntry entry = new PastureEntry(tag.getUUID("Id"), tag.getCompound("Data"),
                tag.hasUUID("Owner") ? tag.getUUID("Owner") : null,
                tag.getString("OwnerName"),
                tag.getLong("Price"), tag.getBoolean("SaleEnabled"));
        entry.setNote(tag.getString("Note"));
        return entry;
    }
}
