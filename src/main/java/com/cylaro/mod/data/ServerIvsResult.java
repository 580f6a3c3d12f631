package com.cylaro.mod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-stat breakdown of a Pokémon's IVs, usable on the server side.
 */
public class ServerIvsResult {

    /**
     * The field names are the serialized keys, and all six are required on decode.
     */
    public static final Codec<ServerIvsResult> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("hp").forGetter(ServerIvsResult::getHp),
            Codec.INT.fieldOf("attack").forGetter(ServerIvsResult::getAttack),
            Codec.INT.fieldOf("defense").forGetter(ServerIvsResult::getDefense),
            Codec.INT.fieldOf("spAttack").forGetter(ServerIvsResult::getSpAttack),
            Codec.INT.fieldOf("spDefense").forGetter(ServerIvsResult::getSpDefense),
            Codec.INT.fieldOf("speed").forGetter(ServerIvsResult::getSpeed)
    ).apply(instance, ServerIvsResult::new));

    private final int hp;
    private final int attack;
    private final int defense;
    private final int spAttack;
    private final int spDefense;
    private final int speed;

    // Matches labelled stats in order: HP, Attack, Defense, Sp. Atk, Sp. Def, Speed
    private static final Pattern IVS_PATTERN = Pattern.compile(
            "HP:\\s*(\\d+).*?Attack:\\s*(\\d+).*?Defense:\\s*(\\d+)" +
            ".*?Sp\\. Atk:\\s*(\\d+).*?Sp\\. Def:\\s*(\\d+).*?Speed:\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE
    );

    public ServerIvsResult(int hp, int atk, int def, int spa, int spd, int spe) {
        this.hp = hp;
        this.attack = atk;
        this.defense = def;
        this.spAttack = spa;
        this.spDefense = spd;
        this.speed = spe;
    }

    /**
     * Builds from a labelled string such as "HP: 28 | Attack: 30 | Defense: 30 |
     * Sp. Atk: 28 | Sp. Def: 29 | Speed: 28". Throws IllegalArgumentException if
     * the stats cannot be found.
     */
    public static ServerIvsResult parse(String raw) {
        // Since .*? skips anything between labels, '|' separators are optional. The labels must
        // still appear in this order. No match throws rather than returning zeros.
        Matcher m = IVS_PATTERN.matcher(raw.replace('|', ' '));
        if (!m.find()) {
            throw new IllegalArgumentException("Could not parse IVs from: " + raw);
        }
        // A digit run too long for an int makes parseInt throw NumberFormatException.
        return new ServerIvsResult(
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(5)),
                Integer.parseInt(m.group(6))
        );
    }

    public int getHp() { return hp; }
    public int getAttack() { return attack; }
    public int getDefense() { return defense; }
    public int getSpAttack() { return spAttack; }
    public int getSpDefense() { return spDefense; }
    public int getSpeed() { return speed; }

    /**
     * Returns the IV sum as a percentage of the maximum 186 (0-100).
     */
    public double getPercent() {
        // 186 = 6 × 31. Example: 28+30+30+28+29+28 = 173, and 173 / 186 × 100 ≈ 93.01.
        int total = hp + attack + defense + spAttack + spDefense + speed;
        return (total / 186.0) * 100.0;
    }

    @Override
    public String toString() {
        // Slash-joined output in HP/Atk/Def/SpA/SpD/Spe order. parse cannot read it back, since it
        // has no labels.
        return hp + "/" + attack + "/" + defense + "/" + spAttack + "/" + spDefense + "/" + speed;
    }
}
