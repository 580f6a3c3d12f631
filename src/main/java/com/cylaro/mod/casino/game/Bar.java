package com.cylaro.mod.casino.game;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bar: its menu, and how drink goes to a guest's head and wears off.
 */
public final class Bar {

    /** Shelves the drinks are kept on. */
    public static final int CLASSICS = 0;
    /**
     * Shelf numbers a Drink's shelf field takes; SODA holds the zero-strength soft drinks.
     */
    public static final int PRIME_DRINKS = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int VIP = 4;

    public static final int SODA = 5;

    public static final String SODA_SEAT = "soda_seat";

    public static final int ORDER = 1;
    public static final int SIP = 2;

    /** The effect of a drink that sobers its drinker up. */
    public static final String CLEARS = "clear";

    /** Effect ids; their order gives each its bit. */
    public static final List<String> EFFECTS = List.of(
            "ember", "stars", "mist", "smoke", "coins", "feather", "crown");

    /**
     * strength is added to the meter per whole drink, and minutes is how long its effect runs. An
     * empty effect means none.
     */
    public record Drink(String id, String name, String glass,
                        int strength, long price, String effect, int minutes, int shelf) {

        /** Whether this drink sobers its drinker up. */
        public boolean clears() {
            return CLEARS.equals(effect);
        }
    }

    /**
     * Zero-strength drinks other than Clear Spring change nothing when finished: no tolerance
     * progress and no lastDrink update.
     */
    public static final List<Drink> MENU = List.of(

            new Drink("golden_lager", "Golden Lager", "pint", 16, 250, "", 0, CLASSICS),
            new Drink("dark_stout", "Dark Stout", "stein", 20, 300, "", 0, CLASSICS),
            new Drink("house_red", "House Red", "wine", 20, 400, "", 0, CLASSICS),
            new Drink("sparkling_wine", "Sparkling Wine", "flute", 18, 500, "", 0, CLASSICS),
            new Drink("aged_whiskey", "Aged Whiskey", "tumbler", 28, 750, "", 0, CLASSICS),
            new Drink("citrus_margarita", "Citrus Margarita", "coupe", 28, 750, "", 0, CLASSICS),

            new Drink("ember_shot", "Ember Shot", "shot", 32, 2500, "ember", 10, PRIME_DRINKS),
            new Drink("starfall_fizz", "Starfall Fizz", "tall", 24, 2500, "stars", 10, PRIME_DRINKS),
            new Drink("phantom_mist", "Phantom Mist", "stemmed", 24, 3000, "mist", 10, PRIME_DRINKS),
            new Drink("volcanic_old_fashioned", "Volcanic Old Fashioned", "ember_tumbler", 36, 4000, "smoke", 10, PRIME_DRINKS),
            new Drink("lucky_seven", "Lucky Seven", "goblet", 24, 5000, "coins", 10, PRIME_DRINKS),
            new Drink("featherfall_fizz", "Featherfall Fizz", "round", 20, 5000, "feather", 10, PRIME_DRINKS),
            new Drink("the_prime", "The Prime", "crowned", 50, 50000, "crown", 15, TOP),
            new Drink("midnight_champagne", "Midnight Champagne", "flute", 22, 4000, "stars", 30, VIP),
            new Drink("gold_leaf_martini", "Gold Leaf Martini", "stemmed", 30, 5000, "coins", 30, VIP),
            new Drink("velvet_smoke", "Velvet Smoke", "ember_tumbler", 34, 5000, "smoke", 30, VIP),

            new Drink("clear_spring", "Clear Spring", "water", 0, 500, CLEARS, 0, BOTTOM),

            new Drink("soda_pop", "Soda Pop", "soda", 0, 300, "", 0, SODA),
            new Drink("lemonade", "Lemonade", "lemonade", 0, 350, "", 0, SODA),
            new Drink("pecha_fizz", "Pecha Fizz", "fizz", 0, 400, "", 0, SODA),
            new Drink("moomoo_milk", "Moomoo Milk", "milk", 0, 500, "", 0, SODA),
            new Drink("oran_float", "Oran Float", "float", 0, 600, "", 0, SODA));

    /** Meter readings at which each stage begins. */
    public static final int TIPSY = 20;
    public static final int MERRY = 40;
    public static final int TOTTERING = 60;
    public static final int FLOOR = 80;


    public static final int FULL = 100;

    public static final int SOBER = 0;
    /** The meter is at or past {@link #TIPSY}. */
    public static final int STAGE_TIPSY = 1;
    /** The meter is at or past {@link #MERRY}. */
    public static final int STAGE_MERRY = 2;
    /** The meter is at or past {@link #TOTTERING}. */
    public static final int STAGE_TOTTERING = 3;
    /** The meter is at or past {@link #FLOOR}, or the drinker is down. */
    public static final int STAGE_OUT = 4;

    /** How fast the meter falls and how tolerance grows and fades; values are clamped into range. */
    public record Tuning(double fallsAMinute, int drinksALevel, int daysBeforeItFalls, double offALevel) {

        /**
         * With offALevel 0.05, tolerance 10 halves what a drink adds.
         */
        public static final Tuning USUAL = new Tuning(10.0, 12, 3, 0.05);

        /**
         * offALevel is capped at 0.1, so even tolerance 10 never makes a drink subtract from the
         * meter.
         */
        public Tuning {
            fallsAMinute = Math.max(0, fallsAMinute);
            drinksALevel = Math.max(1, drinksALevel);
            daysBeforeItFalls = Math.max(1,  daysBeforeItFalls);
            offALevel = Math.max(0, Math.min(0.1,  offALevel));
        }
    }
    /**
     * Shared by every Drinker and read on each call. Changing it does not re-clamp toward values
     * already stored.
     */
    public static Tuning tuning = Tuning.USUAL;

    /**
     * Being knocked down lasts LYING_TICKS + RISING_TICKS = 200 ticks.
     */
    public static final int LYING_TICKS = 120;

    public static final int RISING_TICKS = 80;

    public static final int POUR_TICKS = 34;

    public static final int SLIDE_TICKS = 22;

    /**
     * On getting up the meter is capped at 55. The cut-off lasts until it falls under 40.
     */
    public static final double BACK_UP_AT = 55;

    public static final int SERVED_AGAIN_UNDER = 40;

    public static final int GLASS_TICKS = 80;

    public static final int LEVELS = 10;

    public static final long DAY_MILLIS = 86_400_000L;
    private Bar() {}

    /** Packs effect ids into bits, by their place in {@link #EFFECTS}. */
    public static int bits(Collection<String> effects) {
        // Unknown ids are ignored and duplicates set the same bit. Reordering EFFECTS moves every
        // later bit.
        int bits = 0;
        for (String effect : effects) {
            int at = EFFECTS.indexOf(effect);
            if (at >= 0) bits |= 1 << at;
        }
        return bits;
    }

    /** Whether an effect's bit is set. */
    public static boolean has(int bits, String effect) {
        int at = EFFECTS.indexOf(effect);
        return at >= 0 && (bits >> at & 1) != 0;
    }

    /** The stage a meter reads at. */
    public static int stage(double meter) {
        // Each threshold is inclusive: a meter of exactly 40 reads as merry.
        return meter >= FLOOR ? STAGE_OUT : meter >= TOTTERING ? STAGE_TOTTERING
                : meter >= MERRY ? STAGE_MERRY : meter >= TIPSY ? STAGE_TIPSY : SOBER;
    }

    /** How much a drink of this strength adds to the meter, less for each level of tolerance. */
    public static double adds(int strength, int tolerance) {
        // Tolerance is clamped to 0..10. Strength 20 at tolerance 4 adds 20 × (1 − 0.2) = 16.
        return strength * (1 - tuning.offALevel()
                * Math.max(0, Math.min(LEVELS, tolerance)));
    }

    /** The tolerance left after some days away. */
    public static int toleranceAfter(int tolerance, long daysAway) {
        // The first daysBeforeItFalls − 1 days cost nothing, then one level a day: with 3, five
        // days away lose 3 levels.
        long lost = Math.max(0, daysAway - (tuning.daysBeforeItFalls() - 1));
        return (int) Math.max(0, tolerance - lost);
    }

    /** One guest's state at the bar. */
    public static final class Drinker {

        private double meter;
        private int down;
        private boolean cutOff;
        private int tolerance;
        private int toward;
        private long lastDrink;
        private final Map<String, Integer> effects = new LinkedHashMap<>();

        public Drinker() {}

        public Drinker(int tolerance, int toward, long lastDrink) {
            this.tolerance = Math.max(0, Math.min(LEVELS, tolerance));
            // toward stays below drinksALevel, so the next drink can at most complete the level.
            this.toward = Math.max(0, Math.min(tuning.drinksALevel() - 1, toward));
            this.lastDrink = lastDrink;
        }

        public double meter() {
            return meter;
        }

        /** The drinker's stage; while down it reads as out. */
        public int stage() {
            return down > 0 ? STAGE_OUT : Bar.stage(meter);
        }

        public int down() {
            return down;
        }

        public boolean cutOff() {
            return cutOff;
        }

        public int tolerance() {
            return tolerance;
        }

        public int toward() {
            return toward;
        }

        public long lastDrink() {
            return lastDrink;
        }

        /** A read-only view of the effects and their ticks left. */
        public Map<String, Integer> effects() {
            return Collections.unmodifiableMap(effects);
        }

        public boolean sober() {
            return meter <= 0 && down == 0 && !cutOff && effects.isEmpty();
        }

        /** Whether this drinker may be served this drink. */
        public boolean served(Drink drink) {
            return down == 0 && (!cutOff || drink.clears());
        }

        /** Lets tolerance fade for the days since the last drink. */
        public void arrives(long now) {
            // A lastDrink of 0 or less means nothing has been drunk yet. Part days are dropped by
            // the division.
            if (lastDrink <= 0) return;
            int left = toleranceAfter(tolerance, Math.max(0, now - lastDrink) / DAY_MILLIS);
            if (left < tolerance) {
                tolerance = left;
                toward = 0;
                // lastDrink is moved so the free days count as used: a later arrival loses a level
                // for each further whole day.
                lastDrink = now - (tuning.daysBeforeItFalls() - 1) * DAY_MILLIS;
            }
        }

        /** Takes a share of a drink; returns whether it put the drinker on the floor. */
        public boolean sips(Drink drink, double share) {
            // A downed drinker takes nothing in.
            if (down > 0) {
                return false;
            }
            // share is clamped to 0..1 and the meter never passes FULL.
            meter = Math.min(FULL, meter + adds(drink.strength(), tolerance) * Math.max(0, Math.min(1, share)));
            if (meter < FLOOR) {
                return false;
            } else {
                // Reaching FLOOR knocks the drinker down for 200 ticks and cuts them off.
                down = LYING_TICKS + RISING_TICKS;
                cutOff = true;
                return true;
            }
        }

        public void finished(Drink drink, long now) {
            if (drink.clears()) {
                // sober up.
                meter = 0;
                // Tolerance and its progress are left as they were.
                down = 0;
                cutOff = false;
                effects.clear();
                return;
            }
            if (drink.strength() <= 0) return;

            lastDrink = now;
            if (!drink.effect().isEmpty() && drink.minutes() > 0) {
                // Minutes become ticks at 20 a second: 10 minutes is 12000. A repeat keeps the
                // longer of the remaining and the new time rather than adding them.
                effects.merge(drink.effect(), drink.minutes() * 60 * 20, Math::max);
            }
            // Every so many drinks raise tolerance a level, up to 10.
            if (tolerance < LEVELS && ++toward >= tuning.drinksALevel()) {
                toward = 0;
                tolerance++;
            }
        }
        /**
         * Call once a game tick. The meter falls fallsAMinute / 1200 per tick, about 0.0083 with
         * USUAL. Returns true on the tick the drinker gets up.
         */
        public boolean tick() {
            boolean rose = false;
            if (down > 0 && --down == 0) {
                rose = true;
                meter = Math.min(meter, BACK_UP_AT);
            }
            meter = Math.max(0, meter - tuning.fallsAMinute() / 1200.0);
            // The cut-off lifts only once up and under 40. At 10 a minute, 55 falls to 40 in 1.5
            // minutes.
            if (cutOff && down == 0 && meter < SERVED_AGAIN_UNDER) {
                cutOff = false;
            }
            effects.replaceAll((effect, left) -> left - 1);
            // Effects count down a tick each and are removed on reaching 0.
            effects.values().removeIf(left -> left <= 0);

            return rose;
        }
    }
}
