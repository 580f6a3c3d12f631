package com.cylaro.mod.anomalizer;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A Pokémon's types, and the colour each type is drawn in. */
public final class TypeColors {

    /** RGB per type name, lower case. */
    private static final Map<String, Integer> RGB = Map.ofEntries(
            Map.entry("normal", 0xA8A878), Map.entry("fire", 0xF08030), Map.entry("water", 0x6890F0),
            Map.entry("electric", 0xF8D030), Map.entry("grass", 0x78C850), Map.entry("ice", 0x98D8D8),
            Map.entry("fighting", 0xC03028), Map.entry("poison", 0xA040A0), Map.entry("ground", 0xE0C068),
            Map.entry("flying", 0xA890F0), Map.entry("psychic", 0xF85888), Map.entry("bug", 0xA8B820),
            Map.entry("rock", 0xB8A038), Map.entry("ghost", 0x705898), Map.entry("dragon", 0x7038F8),
            Map.entry("dark", 0x705848), Map.entry("steel", 0xB8B8D0), Map.entry("fairy", 0xEE99AC));

    /** The machine's own purple, for a type with no colour of its own. */
    private static final int NONE = 0x9B30FF;

    private TypeColors() {}

    /** The Pokémon's type names, in order. */
    public static List<String> typesOf(Pokemon pokemon) {
        List<String> types = new ArrayList<>();
        if (pokemon.getForm() != null) {
            for (var type : pokemon.getForm().getTypes()) types.add(type.value().name().getString());
        }
        return types;
    }

    public static int color(String type) {
        return RGB.getOrDefault(type.toLowerCase(Locale.ROOT), NONE);
    }

    /** The types' colours mixed evenly, for the capsule. */
    public static int blend(List<String> types) {
        if (types.isEmpty()) return NONE;
        int r = 0, g = 0, b = 0;
        for (String type : types) {
            int c = color(type);
            r += c >> 16 & 0xFF;
            g += c >> 8 & 0xFF;
            b += c & 0xFF;
        }
        int n = types.size();
        return (r / n) << 16 | (g / n) << 8 | b / n;
    }

    /** From colour a at t = 0 to colour b at t = 1. */
    static int mix(int a, int b, double t) {
        int out = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int x = a >> shift & 0xFF, y = b >> shift & 0xFF;
            out |= (int) Math.round(x + (y - x) * t) << shift;
        }
        return out;
    }
}
