/*
 * Holds an immutable snapshot of one caught Pokémon: identity and IVs, text attributes such as
 * ability and nature, a box and slot position, species dex number and form, lower-cased types, a
 * catch timestamp and rarity flags. CODEC stores the whole object as a single JSON string, and
 * decoding goes back through the full constructor, so type normalisation applies again on load.
 * toPokemon rebuilds a Pixelmon Pokemon from only the dex number, form key, palette and the text
 * shiny field.
 */
package com.cylaro.mod.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.UUID;

public class ServerCatchInfoData {
    public final UUID uuid;
    public final ServerIvsResult ivs;
    public final String ability;
    public final String nature;
    public final String gender;
    public final String growth;
    public final String size;
    /**
     * Text form of shininess; toPokemon reads this string, while isShiny is a separate boolean
     * that nothing in this class consults.
     */
    public final String shiny;
    public final String palette;
    public final String displayName;
    public final int box;
    public final int slot;
    public final int dexNumber;
    public final String formKey;
    public final String primaryType;
    public final String secondaryType;
    public final long catchTimestamp;
    public final boolean isLegendary;
    public final boolean isMythical;
    public final boolean isUltraBeast;
    public final boolean isShiny;

    /** Empty instance with default values. */
    public ServerCatchInfoData() {
        // uuid and ivs stay null here, so this default instance cannot be encoded by CODEC, whose
        // encoder calls data.uuid.toString().
        this.uuid        = null;
        this.ivs         = null;
        this.ability     = "";
        this.nature      = "";
        this.gender      = "";
        this.growth      = "";
        this.size        = "";
        this.shiny       = "";
        this.palette     = "";
        this.displayName = "";
        this.box         = 0;
        this.slot        = 0;
        this.dexNumber   = 0;
        // "all" is the value toPokemon treats as "no specific form", so the default leaves the
        // builder's form untouched.
        this.formKey     = "all";
        this.primaryType     = "";
        this.secondaryType   = "";
        this.catchTimestamp  = 0L;
        this.isLegendary     = false;
        this.isMythical      = false;
        this.isUltraBeast    = false;
        this.isShiny         = false;
    }

    public ServerCatchInfoData(UUID uuid, ServerIvsResult ivs, String ability, String nature,
                               String gender, String growth, String size, String shiny,
                               String palette, String displayName, int box, int slot,
                               int dexNumber, String formKey,
                               String primaryType, String secondaryType,
                               long catchTimestamp, boolean isLegendary, boolean isMythical,
                               boolean isUltraBeast, boolean isShiny) {
        this.uuid            = uuid;
        this.ivs             = ivs;
        this.ability         = ability;
        this.nature          = nature;
        this.gender          = gender;
        this.growth          = growth;
        this.size            = size;
        this.shiny           = shiny;
        this.palette         = palette;
        this.displayName     = displayName;
        this.box             = box;
        this.slot            = slot;
        this.dexNumber       = dexNumber;
        this.formKey         = formKey;
        // Only the two type strings are normalised: null becomes "" and text is lower-cased, so
        // "Fire" is stored as "fire"; other strings are kept exactly as passed, including null.
        this.primaryType     = primaryType   != null ? primaryType.toLowerCase()   : "";
        this.secondaryType   = secondaryType != null ? secondaryType.toLowerCase() : "";
        this.catchTimestamp  = catchTimestamp;
        this.isLegendary     = isLegendary;
        this.isMythical      = isMythical;
        this.isUltraBeast    = isUltraBeast;
        this.isShiny         = isShiny;
    }

    /**
     * Returns the total IV percentage (0–100) as a rounded integer.
     * Returns -1 if ivs is null.
     */
    public int getTotalIvPercent() {
        // -1 lets callers tell missing IVs apart from a genuine 0%.
        if (ivs == null) return -1;
        // Example: IVs summing to 173 give 173 / 186 × 100 ≈ 93.01, which rounds to 93; Math.round
        // returns a long, hence the int cast.
        return (int) Math.round(ivs.getPercent());
    }

    /**
     * Returns true if this Pokémon has a secondary type (non-empty string).
     */
    public boolean hasSecondaryType() {
        return secondaryType != null && !secondaryType.isEmpty();
    }

    /**
     * Wrapping Codec.STRING means the record is written as one JSON text string inside whatever
     * format the outer codec uses, not as a nested structure.
     */
    public static final Codec<ServerCatchInfoData> CODEC = Codec.STRING.xmap(
            json -> {
                // Every key must be present: o.get returns null for a missing key, and the
                // following getAs call then throws a NullPointerException.
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                return new ServerCatchInfoData(
                        UUID.fromString(o.get("uuid").getAsString()),
                        ServerIvsResult.CODEC.parse(JsonOps.INSTANCE, o.get("ivs")).result().orElse(null),
                        o.get("ability").getAsString(),
                        o.get("nature").getAsString(),
                        o.get("gender").getAsString(),
                        o.get("growth").getAsString(),
                        o.get("size").getAsString(),
                        o.get("shiny").getAsString(),
                        o.get("palette").getAsString(),
                        o.get("displayName").getAsString(),
                        o.get("box").getAsInt(),
                        o.get("slot").getAsInt(),
                        o.get("dexNumber").getAsInt(),
                        o.get("formKey").getAsString(),
                        o.get("primaryType").getAsString(),
                        o.get("secondaryType").getAsString(),
                        o.get("catchTimestamp").getAsLong(),
                        o.get("isLegendary").getAsBoolean(),
                        o.get("isMythical").getAsBoolean(),
                        o.get("isUltraBeast").getAsBoolean(),
                        o.get("isShiny").getAsBoolean()
                );
            },
            data -> {
                JsonObject o = new JsonObject();
                // Encoding requires a non-null uuid and IVs that encode successfully; otherwise
                // toString or orElseThrow throws.
                o.addProperty("uuid", data.uuid.toString());
                o.add("ivs", ServerIvsResult.CODEC.encodeStart(JsonOps.INSTANCE, data.ivs)
                        .result().orElseThrow());
                o.addProperty("ability",         data.ability);
                o.addProperty("nature",          data.nature);
                o.addProperty("gender",          data.gender);
                o.addProperty("growth",          data.growth);
                o.addProperty("size",            data.size);
                o.addProperty("shiny",           data.shiny);
                o.addProperty("palette",         data.palette);
                o.addProperty("displayName",     data.displayName);
                o.addProperty("box",             data.box);
                o.addProperty("slot",            data.slot);
                o.addProperty("dexNumber",       data.dexNumber);
                o.addProperty("formKey",         data.formKey);
                o.addProperty("primaryType",     data.primaryType);
                o.addProperty("secondaryType",   data.secondaryType);
                o.addProperty("catchTimestamp",  data.catchTimestamp);
                o.addProperty("isLegendary",     data.isLegendary);
                o.addProperty("isMythical",      data.isMythical);
                o.addProperty("isUltraBeast",    data.isUltraBeast);
                o.addProperty("isShiny",         data.isShiny);
                return o.toString();
            }
    );

    /**
     * Builds a Pixelmon {@link Pokemon} from the stored species, form, palette and
     * shiny flag. Returns null if the dex number matches no species.
     */
    public Pokemon toPokemon() {
        // A dex number with no matching species yields null instead of a Pokemon.
        Species species = PixelmonSpecies.fromDex(dexNumber).orElse(null);
        if (species == null) return null;

        PokemonBuilder builder = PokemonBuilder.builder().species(species);

        // Set form
        if (formKey != null && !formKey.equalsIgnoreCase("all")) {
            builder.form(formKey);
        }

        // Set palette
        if (palette != null && !palette.isEmpty()) {
            builder.palette(palette);
        }

        // Shiny when the stored value is "Yes" (case-insensitive)
        if ("Yes".equalsIgnoreCase(shiny)) {
            builder.shiny(true);
        }

        return builder.build();
    }
}
