package com.cylaro.mod.casino.game;

import java.util.random.RandomGenerator;

public enum Machine {
    ANOMALY_RIFT("anomaly_rift", "Anomaly Rift"),
    VOLCANIC_FORGE("volcanic_forge", "Volcanic Forge"),
    GUARDIANS_HOARD("guardians_hoard", "Guardian's Hoard");

    /** how long the jackpot show adds to a round. */
    public static final int JACKPOT_TICKS = 80;

    // ----- Anomaly Rift -----
    public static final int RIFT_FIRST_STOP = 14,
            RIFT_STOP_STEP = 6,
            RIFT_WIN = 26,
            RIFT_OPEN = 44;

    // ----- Anomaly Rift free spins: faster stops and a shorter win -----
    public static final int RIFT_FREE_FIRST_STOP = 10, RIFT_FREE_STOP_STEP = 5,
            RIFT_FREE_WIN = 22;

    public static final int RIFT_TOTAL = RIFT_OPEN;

    // ----- Volcanic Forge -----
    /** ticks between landing columns. */
    public static final int FORGE_DROP = 16;
    public static final int FORGE_GLOW = 16;
    public static final int FORGE_SHATTER = 6, FORGE_FALL = 10, FORGE_SETTLE = 6;

    // ----- Guardian's Hoard -----
    public static final int HOARD_FIRST_STOP = 14, HOARD_STOP_STEP = 5;
    public static final int HOARD_START = 36, HOARD_RESPIN = 22, HOARD_COUNT = 44;

    /** length of a Guardian's Hoard spin that pays nothing. */
    public static final int HOARD_SPIN = 34;

    public final String game;
    public final String said;

    Machine(String game, String said) {
        this.game = game;
        this.said = said;
    }

    public static Machine of(String game) {
        for (Machine m : values()) if (m.game.equals(game)) return m;
        // null for an unknown game name.
        return null;
    }

    public Round round(RandomGenerator rng) {
        return switch (this) {
            case ANOMALY_RIFT -> AnomalyRift.round(rng);
            case VOLCANIC_FORGE -> VolcanicForge.round(rng);
            case GUARDIANS_HOARD -> GuardiansHoard.round(rng);
        };
    }

    /** the tick each follow-up spin's show starts at (index 0 is the paid spin and stays 0). */
    public int[] starts(Round r) {
        int n = r.count();
        int[] at = new int[n];
        switch (this) {
            case ANOMALY_RIFT -> {
                // Example: spin(false) is 42 and spin(true) 34; a paying paid spin with free spins
                // to follow starts the first at 42 + 26 + 44 = 112.
                int t = spin(false) + (r.pays()[0] > 0 ? RIFT_WIN : 0);
                if (n > 1) t += RIFT_OPEN;
                for (int f = 1; f < n; f++) {
                    at[f] = t;
                    t += spin(true) + (r.pays()[f] > 0 ? RIFT_FREE_WIN : 0);
                }
            }
            case VOLCANIC_FORGE -> {
                for (int f = 1; f < n; f++)
                    at[f] = FORGE_DROP + f * 32 - FORGE_FALL;
            }
            case GUARDIANS_HOARD -> {
                // Follow-ups start at 70, then every HOARD_RESPIN: 70, 92, 114.
                for (int f = 1; f < n; f++) at[f] = 70 + (f - 1) * HOARD_RESPIN;
            }
        }
        return at;
    }

    /** total length of this round's show, in ticks. */
    public int ticks(Round r) {
        int n = r.count(), last = n - 1, show = switch (this) {
            // With free spins: the last free spin's start, plus its spin and any win, plus a
            // further RIFT_OPEN.
            case ANOMALY_RIFT -> n == 1 ? spin(false) + (r.pays()[0] > 0 ? RIFT_WIN : 0)
                    : starts(r)[last] + spin(true) + (r.pays()[last] > 0 ? RIFT_FREE_WIN : 0) + RIFT_OPEN;
            case VOLCANIC_FORGE -> FORGE_DROP + last * 32 + FORGE_SETTLE;
            case GUARDIANS_HOARD ->
                n == 1 && r.pays()[0] == 0 ? HOARD_SPIN
                        : 70 + last * HOARD_RESPIN + HOARD_COUNT;
        };
        // A negative jackpot means none; any other value adds the jackpot show.
        return show + (r.jackpot() >= 0 ? JACKPOT_TICKS : 0);
    }

    /** the tick the Anomaly Rift reel stops at; {@code fast} is the free spins' quicker timing. */
    public static int riftStop(int reel, boolean fast) {
        return fast ? RIFT_FREE_FIRST_STOP + reel * RIFT_FREE_STOP_STEP
            : RIFT_FIRST_STOP + reel * RIFT_STOP_STEP;
    }

    /** length of one Anomaly Rift spin, win and jackpot excluded: the last reel's stop plus a short settle. */
    private static int spin(boolean fast) {
        final int LAST_REEL = 4;
        // Reel index 4 is the last to stop: 14 + 4 × 6 + 4 = 42 ticks, or 10 + 4 × 5 + 4 = 34 when
        // fast.
        return riftStop(LAST_REEL, fast) + 4;
    }

}
