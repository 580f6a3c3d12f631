/*
 * Drives the Anomalizer end to end on a booted host: a player places the multi-block console,
 * opens its menu by right-clicking any part, chooses a party Pokemon in a cradle slot and pulls
 * the lever. The tests then read back blocks, menu slot text, chat, balance and the Pokemon's
 * stored data. The random roll is a static hook on AnomalizerAttempt that tests overwrite to force
 * a success, a cost or destruction, and freeRoll puts a random source back after each test.
 * Helpers share the host's single level, and each test joins its own player and works at fixed
 * positions.
 */
package com.cylaro.mod.anomalizer;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.pasture.PastureEco;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types.TradeEvolution;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Anomalizer placed, broken, used through its menu, and the name it builds kept through evolution, through the start. */
class AnomalizerTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    static final BlockState GROUND = new Block(Properties.of()).defaultBlockState();
    /**
     * Every test species gets these same base stats; only the IVs set by mon vary between Pokemon.
     */
    static final ImmutableBattleStats BASE = new ImmutableBattleStats(40, 50, 40, 50, 50, 60);
    /**
     * Registered once when the class loads. Ho-Oh and Gengar carry named forms, and the refused
     * test expects them to be turned away as locked and sealed.
     */
    static final Species CHARMANDER = PixelmonSpecies.register(new Species(4, "Charmander", new Stats("", BASE, "fire")));
    static final Species CHARMELEON = PixelmonSpecies.register(new Species(5, "Charmeleon", new Stats("", BASE, "fire")));
    static final Species ZUBAT = PixelmonSpecies.register(new Species(41, "Zubat", new Stats("", BASE, "poison", "flying")));
    static final Species HOOH = PixelmonSpecies.register(new Species(250, "Ho-Oh", new Stats("exalted", BASE, "fire", "flying")));
    static final Species GENGAR = PixelmonSpecies.register(new Species(94, "Gengar", new Stats("phantom", BASE, "ghost")));
    static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * Menu slot indices: cradles start at 10 with one per party slot, so party slot i shows at
     * CRADLE + i; the odds panel is 22 and the lever 31.
     */
    static final int CRADLE = 10, ODDS = 22, LEVER = 31;

    /**
     * JUnit builds a new instance per test method, so every test boots its own host and level.
     */
    final HostStart host = HostStart.boot();
    final ServerLevel level = host.level();

    @AfterEach
    void freeRoll() {
        // roll is static, so a forced value would leak into later tests; this restores a uniform
        // draw in [0, 100).
        AnomalizerAttempt.roll = () -> java.util.concurrent.ThreadLocalRandom.current().nextDouble(100);
    }

    /** The player, facing south, places the console on ground at `at`: it faces north and builds east. */
    boolean place(ServerPlayer p, BlockPos at) {
        // Flag 3 asks for a neighbour update plus a client notify.
        level.setBlock(at.below(), GROUND, 3);
        p.setItemInHand(MAIN, new ItemStack(CylaRoBlocks.ANOMALIZER_ITEM.get()));
        // Using the item on the ground's top face puts the console at `at`.
        level.useBlock(p, MAIN, at.below(), Direction.UP);
        // A successful placement spends the single item, so an empty hand means it was placed; a
        // refused one leaves the item in hand.
        boolean placed = p.getItemInHand(MAIN).isEmpty();
        // Leaves the hand empty, so later clicks are bare-handed and the third break in the
        // breaking test is done by hand.
        p.setItemInHand(MAIN, ItemStack.EMPTY);
        return placed;
    }

    /**
     * All six IVs get the same value, so the IV total is 6 × iv (31 gives 186); the party slot is
     * overwritten.
     */
    static Pokemon mon(ServerPlayer p, int slot, Species species, int iv) {
        Pokemon m = PokemonFactory.create(species);
        for (BattleStatsType s : List.of(BattleStatsType.HP, BattleStatsType.ATTACK, BattleStatsType.DEFENSE,
                BattleStatsType.SPECIAL_ATTACK, BattleStatsType.SPECIAL_DEFENSE, BattleStatsType.SPEED)) m.getIVs().setStat(s, iv);
        StorageProxy.getPartyNow(p).set(slot, m);
        return m;
    }

    /** Right-click on a part with an empty hand: the menu it opens. */
    AnomalizerMenu open(ServerPlayer p, BlockPos part) {
        // An empty-hand use opens the menu; when none opens, the cast of a null menu returns null.
        level.useBlock(p, MAIN, part, Direction.UP);
        return (AnomalizerMenu) p.containerMenu;
    }

    static void click(ServerPlayer p, int slot) {
        // Button 0 with PICKUP is a plain left click on that slot.
        p.containerMenu.clicked(slot, 0, ClickType.PICKUP, p);
    }

    /** A menu slot's name and lore as one line, colours dropped. */
    static String shown(ServerPlayer p, int slot) {
        ItemStack s = p.containerMenu.slots.get(slot).getItem();
        // Each slot read here must carry a custom name; lore lines, when present, follow it.
        List<String> lines = new ArrayList<>(List.of(s.get(DataComponents.CUSTOM_NAME).getString()));
        if (s.get(DataComponents.LORE) != null) s.get(DataComponents.LORE).lines().forEach(c -> lines.add(c.getString()));
        // Drops each two-character § formatting code so the text compares as plain words.
        return String.join(" | ", lines).replaceAll("§.", "");
    }

    static String chat(ServerPlayer p) {
        // Joins every chat message the player has received with newlines; it is the empty string
        // when nothing was said.
        return String.join("\n", p.chatLog.stream().map(Component::getString).toList()).replaceAll("§.", "");
    }

    long balance(ServerPlayer p) {
        return PastureEco.balance(p);
    }

    /** The colour of each letter of a built name (the stand-in keeps the letters as its parts). */
    static List<Integer> colours(Component name) throws Exception {
        // Reads the private siblings list by reflection. Each child holds one letter, so the
        // result is one colour per letter.
        var parts = Component.class.getDeclaredField("siblings");
        parts.setAccessible(true);
        return ((List<?>) parts.get(name)).stream().map(c -> ((Component) c).getStyle().color()).toList();
    }

    @Test
    void placedWhereItFitsTheWholeMachineFormsElsewhereRefused() {
        ServerPlayer p = host.join("Builder");
        assertTrue(place(p, AT));
        // Every part of the layout for a north-facing console at AT must hold its expected state;
        // the position labels any mismatch.
        for (AnomalizerStructure.Part part : AnomalizerStructure.layout(AT, Direction.NORTH))
            assertEquals(part.state(), level.getBlockState(part.pos()), part.pos().toString());
        assertInstanceOf(AnomalizerBlockEntity.class, level.getBlockEntity(AT));
        // the capsule's far column at x + 3 is blocked: nothing is placed and the item is kept
        BlockPos other = new BlockPos(20, 64, 0);
        // Solid ground in the capsule's column, one up and three east of the origin.
        level.setBlock(other.offset(3, 1, 0), GROUND, 3);
        assertFalse(place(p, other));
        assertTrue(level.getBlockState(other).isAir());
        // The refusal is the newest action-bar message.
        assertEquals("No room for the Anomalizer here.", p.actionBarLog.get(p.actionBarLog.size() - 1).getString().replaceAll("§.", ""));
    }

    @Test
    void breakingAnyPartTakesTheMachineDownAndGivesOneItemBackToAPickaxe() {
        ServerPlayer p = host.join("Wrecker");
        // Origins are 20 apart, so each drop search box (origin − 5 to origin + 9 on x) never
        // reaches an earlier machine's drops.
        for (BlockPos origin : List.of(AT, new BlockPos(20, 64, 0), new BlockPos(40, 64, 0))) {
            place(p, origin);
            // a capsule block of the first, the console's top of the others; the last by hand
            if (origin.getX() < 40) p.setItemInHand(MAIN, new ItemStack(Items.IRON_PICKAXE));
            level.breakBlock(p, origin.equals(AT) ? origin.offset(3, 2, 1) : origin.above(2));
            for (AnomalizerStructure.Part part : AnomalizerStructure.layout(origin, Direction.NORTH))
                assertTrue(level.getBlockState(part.pos()).isAir(), part.pos().toString());
            List<ItemStack> drops = level.getEntities(null, new AABB(origin.getX() - 5, 60, -5, origin.getX() + 9, 70, 5), e -> e instanceof ItemEntity)
                    .stream().map(e -> ((ItemEntity) e).getItem()).toList();
            // Whichever part is hit, a pickaxe break yields exactly one Anomalizer item and a
            // bare-hand break yields none.
            assertEquals(origin.getX() == 40 ? List.of() : List.of(CylaRoBlocks.ANOMALIZER_ITEM.get()), drops.stream().map(ItemStack::getItem).toList());
            // Counts summing to the number of stacks means every stack holds a single item.
            assertEquals(drops.size(), drops.stream().mapToInt(ItemStack::getCount).sum());
        }
    }

    @Test
    void menuShowsTheCradlesOddsAndTollAndAClickChooses() {
        ServerPlayer p = host.join("Viewer");
        place(p, AT);
        // Charmander with 31 in every IV shows 186/186; Zubat in slot 1 is an egg, and slot 2
        // stays empty.
        mon(p, 0, CHARMANDER, 31);
        mon(p, 1, ZUBAT, 0).setEgg(true);
        open(p, AT.offset(1, 3, 0)); // the pipe's run
        // At zero failures the panel reads 10% grant, 85% cost, 5% eaten and a $120,000 toll.
        assertEquals("Charmander | IV total: 186/186 | Attempts made: 0 |   | Grant 10% | Cost  85% (all IVs −1)"
                + " | Eaten 5% |   | Toll  $120,000 |   | Click to choose", shown(p, CRADLE));
        assertEquals("Zubat | IV total: 0/186 | Attempts made: 0 |   | An egg cannot go into the machine.", shown(p, CRADLE + 1));
        assertEquals("Empty cradle", shown(p, CRADLE + 2));
        // Until a cradle is chosen, the lever slot only explains why it will not move.
        assertEquals("The lever will not move | Choose a Pokemon first.", shown(p, LEVER));
        click(p, CRADLE);
        assertTrue(shown(p, CRADLE).endsWith("▸ Chosen"));
        assertTrue(shown(p, ODDS).startsWith("Charmander | Grant the aura  10% | Take its IVs    85% | Eat it whole    5%"));
        assertTrue(shown(p, ODDS).contains("Toll to pull the lever  $120,000"));
        assertTrue(shown(p, LEVER).startsWith("PULL THE LEVER"));
    }

    @Test
    void leverTakesTheTollAndTheSequenceDeliversACostSuccessOrDestruction() throws Exception {
        ServerPlayer p = host.join("Gambler");
        place(p, AT);
        host.run("eco give Gambler 500000");
        Pokemon charmander = mon(p, 0, CHARMANDER, 31);
        mon(p, 1, ZUBAT, 31);

        // 85% cost: every IV -1, one attempt counted, the odds moved; the result comes when the sequence ends
        AnomalizerAttempt.roll = () -> 50;
        open(p, AT);
        click(p, CRADLE);
        click(p, LEVER);
        // Pulling the lever closes the menu.
        assertNull(p.containerMenu);
        // 500,000 given minus the 120,000 toll.
        assertEquals(380_000, balance(p));
        // Every IV drops from 31 to 30: 6 × 30 = 180.
        assertEquals(180, AnomalizerAttempt.ivTotal(charmander));
        // One failure moves the odds to 15 / 77.5 / 7.5.
        assertEquals(new AnomalizerAttempt.Odds(1, 15, 77.5, 7.5), AnomalizerAttempt.odds(charmander));
        // The cost is applied at once, but nothing is said until the sequence ends.
        assertEquals("", chat(p));
        host.tick(80);
        assertEquals("", chat(p));
        // During the 80 ticks the machine shows particles, and the message arrives only on the
        // 81st.
        assertTrue(level.effects.stream().anyMatch(e -> e.kind().startsWith("particle")));
        host.tick(1);
        assertEquals("Charmander came back drained: every IV −1. Attempts made: 1.", chat(p));

        // success on the second pull, at the lower toll: the aura and the built name
        AnomalizerAttempt.roll = () -> 0;
        // Another part of the console opens the same menu.
        open(p, AT.offset(2, 0, 0));
        click(p, CRADLE);
        // After one failure the toll falls to $100,000.
        assertTrue(shown(p, ODDS).contains("$100,000"));
        click(p, LEVER);
        host.tick(81);
        // 380,000 − 100,000 = 280,000.
        assertEquals(280_000, balance(p));
        assertTrue(AnomalyClass.isLocked(charmander));
        // A success leaves the nickname reading as the species name.
        assertEquals("Charmander", charmander.getNickname().getString());
        assertTrue(chat(p).endsWith("Charmander came back Anomalous."));

        // eaten: gone from the party
        AnomalizerAttempt.roll = () -> 12;
        open(p, AT);
        click(p, CRADLE + 1);
        click(p, LEVER);
        host.tick(81);
        assertNull(StorageProxy.getPartyNow(p).get(1));
        assertTrue(chat(p).endsWith("The machine ate Zubat. Nothing came back."));
    }

    @Test
    void theLeverRefusesWithNothingChosenAnUnpaidTollAndAsksTwiceWhenNoIvIsLeft() {
        ServerPlayer p = host.join("Pauper");
        place(p, AT);
        Pokemon zubat = mon(p, 0, ZUBAT, 0);
        AnomalizerAttempt.roll = () -> 50;
        open(p, AT);
        // With nothing chosen, a pull changes nothing and the lever text stays the same.
        click(p, LEVER);
        assertEquals("The lever will not move | Choose a Pokemon first.", shown(p, LEVER));
        click(p, CRADLE); // no IV left: the lever warns, and the first pull only arms it
        assertTrue(shown(p, LEVER).startsWith("EVERY IV IS ALREADY GONE"));
        click(p, LEVER);
        assertTrue(shown(p, LEVER).startsWith("PULL THE LEVER"));
        assertEquals("", chat(p));
        click(p, LEVER); // the second means it, but there is no money
        // The toll is refused in chat, no failure is counted and the menu stays open.
        assertEquals("The toll of $120,000 could not be paid.", chat(p));
        assertEquals(0, AnomalizerAttempt.failsOf(zubat));
        assertNotNull(p.containerMenu);
    }

    @Test
    void refusedPokemonAreRefusedWithTheirReason() {
        ServerPlayer p = host.join("Refused");
        place(p, AT);
        mon(p, 0, ZUBAT, 31).setEgg(true);
        mon(p, 1, CHARMANDER, 31).getPersistentData().putBoolean(AnomalyClass.KEY_AURA, true);
        mon(p, 2, HOOH, 31);
        mon(p, 3, GENGAR, 31);
        open(p, AT);
        // Each cradle click is refused with its own reason, in party order, so nothing ends up
        // chosen.
        for (int i = 0; i < 4; i++) click(p, CRADLE + i);
        assertEquals("An egg cannot go into the machine.\nIt already carries the Anomalous aura.\n"
                + "Its form is locked. The machine will not take it.\nIts form is sealed. The machine will not take it.", chat(p));
        assertEquals("No Pokemon chosen", shown(p, ODDS));
        // straight to attempt, as a stale menu would: refused, nothing charged
        assertEquals(AnomalizerAttempt.Outcome.REFUSED, AnomalizerAttempt.attempt(p, 2).outcome());
        assertEquals(AnomalizerAttempt.Outcome.REFUSED, AnomalizerAttempt.attempt(p, 5).outcome());
    }

    @Test
    void theBuiltNameIsKeptThroughEvolutionAndAGivenNameIsLeftAlone() throws Exception {
        ServerPlayer p = host.join("Trainer");
        // built gets the aura and a built name, given has the aura with its own name, and plain
        // has no aura.
        Pokemon built = mon(p, 0, CHARMANDER, 31), given = mon(p, 1, CHARMANDER, 31), plain = mon(p, 2, CHARMANDER, 31);
        built.getPersistentData().putBoolean(AnomalyClass.KEY_AURA, true);
        built.setNickname(TypeBlendName.build(built));
        given.getPersistentData().putBoolean(AnomalyClass.KEY_AURA, true);
        given.setNickname(Component.literal("Sparky"));
        plain.setNickname(Component.literal("Charmander")); // no aura: not ours
        // Each Charmander evolves by trade into Charmeleon.
        for (Pokemon m : List.of(built, given, plain)) assertTrue(new TradeEvolution("Charmeleon").doEvolution(m, "trade"));
        assertEquals("Charmeleon", built.getNickname().getString());
        // Charmeleon has one type, so its rebuilt name has a single colour across all its letters.
        assertEquals(List.of(0xF08030), colours(built.getNickname()).stream().distinct().toList());
        assertEquals("Sparky", given.getNickname().getString());
        assertEquals("Charmander", plain.getNickname().getString());
        // two types: the letters run from the first type's colour to the second's
        List<Integer> zubat = colours(TypeBlendName.build(PokemonFactory.create(ZUBAT)));
        // Zubat has five letters, so indices 0 and 4 are its first and last letters, one in each
        // type's colour.
        assertEquals(List.of(0xA040A0, 0xA890F0), List.of(zubat.get(0), zubat.get(4)));
    }

    @Test
    void oddsCostAndTollFollowTheFailures() {
        // A bare Pokemon with no owner is enough, since odds, cost and toll read only its stored
        // failure count.
        Pokemon m = PokemonFactory.create(CHARMANDER);
        List<String> seen = new ArrayList<>();
        for (int fails : new int[] {0, 1, 4, 11, 12, 18, 30}) {
            m.getPersistentData().putInt(AnomalizerAttempt.KEY_FAILS, fails);
            AnomalizerAttempt.Odds o = AnomalizerAttempt.odds(m);
            seen.add(o.success() + "/" + o.failure() + "/" + o.destroy() + " -" + AnomalizerAttempt.ivCost(m) + " $" + AnomalizerPrice.costOf(m));
        }
        // The expected rows fit these rules: success is 10 plus 5 per failure, capped at 100;
        // eaten is 5 plus 2.5 per failure, capped by what success leaves; cost is failures plus 1;
        // the toll is 120,000 less 20,000 per failure, down to 0.
        assertEquals(List.of("10.0/85.0/5.0 -1 $120000", "15.0/77.5/7.5 -2 $100000", "30.0/55.0/15.0 -5 $40000",
                "65.0/2.5/32.5 -12 $0", "70.0/0.0/30.0 -13 $0", "100.0/0.0/0.0 -19 $0", "100.0/0.0/0.0 -31 $0"), seen);
    }

    @Test
    void aFailureLowersEveryIvByItsCostButNeverBelowZero() {
        ServerPlayer p = host.join("Drained");
        Pokemon m = mon(p, 0, CHARMANDER, 2);
        m.getIVs().setStat(BattleStatsType.SPEED, 31);
        // At 6 failures the toll is already 0, so a player with no money can still pull, and the
        // cost is 7.
        m.getPersistentData().putInt(AnomalizerAttempt.KEY_FAILS, 6); // free from here on, cost 7
        AnomalizerAttempt.roll = () -> 99;
        // The test expects a roll of 99 to fall on the cost outcome at these odds.
        assertEquals(AnomalizerAttempt.Outcome.FAILED, AnomalizerAttempt.attempt(p, 0).outcome());
        // Five IVs of 2 minus 7 clamp to 0, and speed goes 31 − 7 = 24.
        assertEquals(24, AnomalizerAttempt.ivTotal(m));
        assertEquals(7, AnomalizerAttempt.failsOf(m));
        // Speed still has 24, so the IVs are not exhausted.
        assertFalse(AnomalizerAttempt.ivsExhausted(m));
    }
}
