// Stand-in for the Pokémon mod (host): one Pokémon and what it keeps; writeToNBT/readFromNBT round-trip it.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.PermanentStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.StatStore;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private Stats form;
    private String palette = "none";
    private boolean shiny, egg;
    private int level = 5, health;
    private final StatStore ivs = new StatStore(), evs = new StatStore();
    private final PermanentStats stats = new PermanentStats(this);
    private Nature nature = new Nature("Hardy", null, null);
    private Ability ability = new Ability("");
    private Growth growth = new Growth("Ordinary");
    private float size = 1f;
    private Gender gender = Gender.NONE;
    private Component nickname;
    private UUID owner;
    private CompoundTag persistentData = new CompoundTag();
    private PixelmonEntity entity;

    Pokemon(Species species) {
        if (species != null) setSpecies(species);
    }

    public UUID getUUID() { return uuid; }

    public Species getSpecies() { return species; }

    public void setSpecies(Species species) {
        this.species = species;
        setForm(species.getForms().isEmpty() ? null : species.getForms().get(0));
    }

    public Stats getForm() { return form; }

    public boolean setForm(Stats form) {
        this.form = form;
        recalculate();
        return true;
    }

    public boolean setForm(String name) {
        Stats found = species == null ? null : species.getForm(name);
        return found != null && setForm(found);
    }

    public GenderProperties getGenderProperties() {
        if (form == null) return null;
        GenderProperties gp = form.getGenderProperties(gender);
        return gp != null ? gp : form.getDefaultGenderProperties();
    }

    public PaletteProperties getPalette() {
        GenderProperties gp = getGenderProperties();
        if (gp != null) for (PaletteProperties p : gp.getPalettes()) if (p.is(palette)) return p;
        return null;
    }

    public boolean setPalette(String name) {
        GenderProperties gp = getGenderProperties();
        if (gp != null) for (PaletteProperties p : gp.getPalettes()) {
            if (p.is(name)) {
                palette = p.getName();
                shiny = p.isShiny();
                return true;
            }
        }
        return false;
    }

    public boolean isShiny() { return shiny; }

    public void setShiny(boolean shiny) {
        if (!setPalette(shiny ? "shiny" : "none")) this.shiny = shiny;
    }

    public Gender getGender() { return gender; }

    public void setGender(Gender gender) { this.gender = gender; }

    public CompoundTag getPersistentData() { return persistentData; }

    public UUID getOwnerPlayerUUID() { return owner; }

    public void setOwnerPlayerUUID(UUID owner) { this.owner = owner; }

    /**
     * Does nothing in this stub; in the mod it flags the Pokémon's changed data so it is saved and
     * sent to clients.
     */
    public void markDirty() {}

    public Component getDisplayName() {
        return hasNickname() ? nickname : Component.literal(species == null ? "" : species.getLocalizedName());
    }

    public boolean hasNickname() { return nickname != null; }

    public Component getNickname() { return nickname; }

    public void setNickname(Component nickname) { this.nickname = nickname; }

    public StatStore getIVs() { return ivs; }

    public StatStore getEVs() { return evs; }

    public PermanentStats getStats() { return stats; }

    public Holder<Growth> getGrowth() { return () -> growth; }

    public float getSize() { return size; }

    public Ability getAbility() { return ability; }

    public Nature getNature() { return nature; }

    public int getPokemonLevel() { return level; }

    public int getMaxHealth() { return stats.getStat(BattleStatsType.HP); }

    public int getHealth() { return health; }

    public void setHealth(int health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public boolean isFainted() { return health <= 0; }

    public boolean isEgg() { return egg; }

    public void setEgg(boolean egg) { this.egg = egg; }

    public boolean isLegendary() { return species != null && species.legendary; }

    public boolean isMythical() { return species != null && species.mythical; }

    public boolean isUltraBeast() { return species != null && species.ultraBeast; }

    /** Its entity while that is alive, else a new one at x, y, z (not yet added to the level). */
    public PixelmonEntity getOrCreatePixelmon(ServerLevel level, double x, double y, double z) {
        if (entity == null || !entity.isAlive()) {
            entity = new PixelmonEntity(level, this);
            entity.setPos(x, y, z);
        }
        return entity;
    }

    public <T> List<T> getEvolutions(Class<T> type) {
        return form == null ? List.of() : form.evolutions.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private void recalculate() {
        int oldMax = getMaxHealth(), missing = oldMax - health;
        stats.setLevelStats(nature, form, level);
        int max = getMaxHealth();
        health = oldMax > 0 && health <= 0 ? 0 : Math.max(Math.min(1, max), max - missing);
    }

    public CompoundTag writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putUUID("UUID", uuid);
        tag.putString("Species", species == null ? "" : species.getName());
        tag.putString("Form", form == null ? "" : form.getName());
        tag.putString("Palette", palette);
        tag.putBoolean("Shiny", shiny);
        tag.putBoolean("Egg", egg);
        tag.putInt("Level", level);
        tag.putIntArray("IVs", ivs.toArray());
        tag.putIntArray("EVs", evs.toArray());
        tag.putString("Nature", nature.name());
        tag.putString("NatureUp", nature.up() == null ? "" : nature.up().name());
        tag.putString("NatureDown", nature.down() == null ? "" : nature.down().name());
        tag.putString("Ability", ability.name());
        tag.putString("Growth", growth.key());
        tag.putString("Size", Float.toString(size));
        tag.putString("Gender", gender.name());
        if (nickname != null) tag.putString("Nickname", nickname.getString());
        tag.putInt("Health", health);
        tag.putInt("StatsHP", getMaxHealth());
        if (owner != null) tag.putUUID("Owner", owner);
        tag.put("PersistentData", persistentData.copy());
        return tag;
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        uuid = tag.getUUID("UUID");
        species = PixelmonSpecies.fromName(tag.getString("Species"))
                .orElseThrow(() -> new IllegalStateException("unknown species " + tag.getString("Species")));
        form = species.getForm(tag.getString("Form"));
        palette = tag.getString("Palette");
        shiny = tag.getBoolean("Shiny");
        egg = tag.getBoolean("Egg");
        level = tag.getInt("Level");
        ivs.fromArray(tag.getIntArray("IVs"));
        evs.fromArray(tag.getIntArray("EVs"));
        nature = new Nature(tag.getString("Nature"), stat(tag.getString("NatureUp")), stat(tag.getString("NatureDown")));
        ability = new Ability(tag.getString("Ability"));
        growth = new Growth(tag.getString("Growth"));
        size = Float.parseFloat(tag.getString("Size"));
        gender = Gender.valueOf(tag.getString("Gender"));
        nickname = tag.contains("Nickname") ? Component.literal(tag.getString("Nickname")) : null;
        owner = tag.getUUID("Owner");
        persistentData = tag.getCompound("PersistentData").copy();
        stats.setLevelStats(nature, form, level);
        health = Math.min(tag.getInt("Health"), getMaxHealth());
    }

    private static BattleStatsType stat(String name) { return name.isEmpty() ? null : BattleStatsType.valueOf(name); }
}
