package com.cylaro.mod.anomalizer;

import com.cylaro.mod.pasture.PastureEco;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleSupplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * The rules of one pull: the odds, what a failure costs, and the roll itself.
 *
 * <p>Every failure raises the grant chance by 5 and the "eaten" chance by 2.5
 * points, and the n-th failure takes n points off all six IVs.
 */
public final class AnomalizerAttempt {

    /** Starting odds in percent, before any failure; nothing else fixes them. The rest is the failure chance. */
    private static final double BASE_SUCCESS = 10.0;
    private static final double BASE_DESTROY = 5.0;
    /** Points every failure adds to the grant and the "eaten" chance. */
    private static final double SUCCESS_STEP = 5.0;
    private static final double DESTROY_STEP = 2.5;

    /** Failures so far, kept with the Pokémon in its persistent data. */
    public static final String KEY_FAILS = "PrimeAnomalizerFails";

    private static final BattleStatsType[] STATS = { BattleStatsType.HP, BattleStatsType.ATTACK,
            BattleStatsType.DEFENSE, BattleStatsType.SPECIAL_ATTACK, BattleStatsType.SPECIAL_DEFENSE, BattleStatsType.SPEED };

    /** The roll, from 0 up to 100. */
    static DoubleSupplier roll = () -> ThreadLocalRandom.current().nextDouble(100);

    public enum Outcome { REFUSED, SUCCESS, FAILED, DESTROYED }

    /** Chances in percent; they always add up to 100. */
    public record Odds(int fails, double success, double failure, double destroy) {}

    /** What happened, and the line that tells the player. */
    public record Result(Outcome outcome, String message) {}

    private AnomalizerAttempt() {}

    public static Odds odds(Pokemon pokemon) {
        int fails = failsOf(pokemon);
        // Once grant and eaten would pass 100 together, the eaten chance gives way and failure is gone.
        double success = Math.min(100, BASE_SUCCESS + SUCCESS_STEP * fails);
        double destroy = Math.min(100 - success, BASE_DESTROY + DESTROY_STEP * fails);
        return new Odds(fails, success, 100 - success - destroy, destroy);
    }

    public static int failsOf(Pokemon pokemon) {
        return pokemon.getPersistentData().getInt(KEY_FAILS);
    }

    public static int ivTotal(Pokemon pokemon) {
        int total = 0;
        for (BattleStatsType stat : STATS) total += pokemon.getIVs().getStat(stat);
        return total;
    }

    /** What the next failure takes off every IV: one more than the failure before, so 1 first. */
    public static int ivCost(Pokemon pokemon) {
        return failsOf(pokemon) + 1;
    }

    public static boolean ivsExhausted(Pokemon pokemon) {
        return ivTotal(pokemon) == 0;
    }

    /** Check, charge the toll, roll, and apply the outcome to the Pokémon in that party slot. */
    public static Result attempt(ServerPlayer player, int partyIndex) {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player.getUUID());
        Pokemon pokemon = party == null ? null : party.get(partyIndex);
        if (pokemon == null) return new Result(Outcome.REFUSED, "§cThat cradle is empty.");
        String refusal = AnomalyClass.refusal(pokemon);
        if (refusal != null) return new Result(Outcome.REFUSED, "§c" + refusal);
        long toll = AnomalizerPrice.costOf(pokemon);
        if (toll > 0 && !PastureEco.take(player, toll)) {
            return new Result(Outcome.REFUSED, "§cThe toll of " + AnomalizerPrice.format(toll) + " could not be paid.");
        }

        Odds odds = odds(pokemon);
        String name = pokemon.getSpecies().getName();
        double roll = AnomalizerAttempt.roll.getAsDouble();
        if (roll < odds.success()) {
            pokemon.getPersistentData().putBoolean(AnomalyClass.KEY_AURA, true);
            // A name the player gave is kept; otherwise it takes the built name AnomalizerRename keeps.
            if (!pokemon.hasNickname() || pokemon.getNickname().getString().equals(name)) {
                pokemon.setNickname(TypeBlendName.build(pokemon));
            }
            return new Result(Outcome.SUCCESS, "§d§l" + name + " §dcame back Anomalous.");
        }
        if (roll < odds.success() + odds.destroy()) {
            party.set(partyIndex, null);
            return new Result(Outcome.DESTROYED, "§4The machine ate " + name + ". Nothing came back.");
        }
        int cost = ivCost(pokemon);
        for (BattleStatsType stat : STATS) {
            pokemon.getIVs().setStat(stat, Math.max(0, pokemon.getIVs().getStat(stat) - cost));
        }
        pokemon.getPersistentData().putInt(KEY_FAILS, odds.fails() + 1);
        return new Result(Outcome.FAILED, "§e" + name + " came back drained: every IV −" + cost
                + ". Attempts made: " + (odds.fails() + 1) + ".");
    }
}
