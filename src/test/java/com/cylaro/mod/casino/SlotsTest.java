/*
 * Runs the slot machines and video machines end to end on a booted host. Each test installs a
 * seeded CasinoServer as the casino hook, places a station and seats a guest, then sends actions.
 * It checks what came back: the decoded state view, the guest's money, and the packets the guest
 * was sent. Seeds are not fixed by hand; the tests search for a generator whose draws give the
 * result they need, such as a jackpot or two wins in a row. Every test gets a fresh host from
 * start and loses it in stop; the jackpot test also reboots inside its loop.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.block.TickerBlockEntity;
import com.cylaro.mod.casino.game.Machine;
import com.cylaro.mod.casino.game.PrimeWheel;
import com.cylaro.mod.casino.game.Round;
import com.cylaro.mod.casino.game.TickerText;
import com.cylaro.mod.casino.game.TripleCrown;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.MachineState;
import com.cylaro.mod.casino.net.SlotState;

import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The slot machines, the video machines and the progressive pot, through the start. */
class SlotsTest {
    /**
     * The first station of each test goes here; any second station sits three blocks along x so
     * the two never share a block.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * Note text a player is sent when an action is turned down; Casino.note gives the latest one
     * to compare against.
     */
    static final String REFUSED = "That move is not open now.";

    HostStart host;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = HostStart.boot();
        level = host.level();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A seeded casino with a fresh pot of {@code pot} coins. */
    CasinoServer casino(long seed, long pot) {
        CasinoServer casino = new CasinoServer(new Random(seed));
        // The pot is kept in hundredths of a coin, so a pot of 5_000 coins is stored as 500_000.
        casino.pot.cents = pot * 100;
        // Installed as the hook so actions dispatched through the host reach this instance and not
        // one left from an earlier test.
        CasinoHooks.SERVER = casino;
        return casino;
    }

    /** A machine placed at {@code at} and a guest with {@code money} seated at it. */
    ServerPlayer seated(String id, BlockPos at, String name, long money) {
        Casino.station(host, level, id, at, 0);
        ServerPlayer p = Casino.guest(host, name, money);
        // Clicking the placed station seats the guest; the Seated packet checked next shows the
        // click was taken.
        Casino.click(level, p, at, Direction.NORTH);
        assertNotNull(Casino.last(p, CasinoNet.Seated.class));
        return p;
    }

    static SlotState slot(ServerPlayer p) { return Casino.view(p, SlotState::read); }
    static MachineState machine(ServerPlayer p) { return Casino.view(p, MachineState::read); }

    static long coins(ServerPlayer p) {
        // Counts every Coins packet the player has been sent so far; the video test compares it
        // across the final tick to see whether exactly one more came with a payout.
        return p.connection.sent.stream().filter(CasinoNet.Coins.class::isInstance).count();
    }

    /** The first seed whose generator, drawn as a table draws, hits the jackpot. */
    static long seed(Predicate<Random> hits) {
        // Tries seeds 0, 1, 2 and so on, giving the predicate a fresh Random for each, and returns
        // the first one it accepts; it does not return if none is ever accepted.
        long s = 0;
        while (!hits.test(new Random(s))) s++;
        return s;
    }

    /** A video machine: spins until both a win and a loss were paid after the show, then a spin it cannot pay. */
    void video(String game) {
        // Seed 3 and an empty pot, so a jackpot share cannot change the balances checked below.
        casino(3, 0);
        ServerPlayer p = seated(game, AT, "Vid-" + game, 5_000);
        Machine m = Machine.of(game);
        boolean won = false, lost = false;
        // The counter starts at 1 because it is compared with the round's sequence number; the
        // loop ends once both a win and a loss have been seen, or after 399 spins.
        for (int spin = 1; spin < 400 && !(won && lost); spin++) {
            long before = Casino.money(p);
            Casino.act(host, p, AT, MachineState.SPIN, 10, 0);
            MachineState s = machine(p);
            // Straight after SPIN the round is OPEN, carries this spin's number and the bet of 10,
            // and the bet has already left the balance.
            assertEquals(List.of(SlotState.OPEN, spin, 10L, before - 10),
                    List.of(s.phase(), s.seq(), s.bet(), Casino.money(p)));
            Round r = s.round();
            // m.ticks(r) is the length of the show for this round; one tick short of it, the round
            // must still be OPEN and nothing paid.
            host.tick(m.ticks(r) - 1);
            assertEquals(SlotState.OPEN, machine(p).phase());
            long seen = coins(p);
            host.tick(1);
            s = machine(p);
            assertEquals(SlotState.DONE, s.phase());
            // The round total is a percentage of the bet, truncated: a total of 250 on a bet of 10
            // pays 250 * 10 / 100 = 25.
            assertEquals(r.total() * 10 / 100, s.win());
            assertEquals(before - 10 + s.win(), Casino.money(p));
            assertEquals(Casino.money(p), s.balance());
            // A paying round sends exactly one Coins packet on the final tick; a losing one sends
            // none.
            assertEquals(s.win() > 0 ? seen + 1 : seen, coins(p));
            won |= s.win() > 0;
            lost |= s.win() == 0;
        }
        assertTrue(won && lost);
    }

    /**
     * The three video tests share one body and differ only in the game id.
     */
    @Test void anomalyRift() { video("anomaly_rift"); }
    @Test void volcanicForge() { video("volcanic_forge"); }
    @Test void guardiansHoard() { video("guardians_hoard"); }

    @Test
    void primeWheelPaysTheLineAndTheWheelOnCollect() {
        casino(5, 0);
        ServerPlayer p = seated("prime_wheel", AT, "Pw", 10_000);
        boolean won = false, lost = false, wheel = false;
        // Up to 1_999 spins, stopping once a line win, a round that returned nothing, and a wheel
        // spin have all been seen.
        for (int spin = 0; spin < 2_000 && !(won && lost && wheel); spin++) {
            long before = Casino.money(p);
            Casino.act(host, p, AT, SlotState.SPIN, 10, 0);
            SlotState s = slot(p);
            // After SPIN the bet is gone, but nothing is paid until COLLECT.
            assertEquals(List.of(SlotState.OPEN, before - 10), List.of(s.phase(), Casino.money(p)));
            assertEquals(PrimeWheel.paysAt(s.stops()) * 10L, s.win());
            // A negative wheel value means no wheel was spun; the table's spinsWheel must agree
            // with the server about whether one was.
            assertEquals(PrimeWheel.spinsWheel(s.stops()), s.wheel() >= 0);
            // On a jackpot the wheel pays the pot, as the jackpot test shows, so only other wheel
            // results are checked against the table.
            if (s.wheel() >= 0 && !s.jackpot()) assertEquals(PrimeWheel.wheelPays(s.stops(), s.wheel()) * 10L, s.wheelWin());
            Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
            SlotState done = slot(p);
            assertEquals(SlotState.DONE, done.phase());
            assertEquals(before - 10 + done.win() + done.wheelWin(), Casino.money(p));
            won |= done.win() > 0;
            // A loss here means the line and the wheel together returned nothing.
            lost |= done.win() + done.wheelWin() == 0;
            wheel |= done.wheel() >= 0;
        }
        assertTrue(won && lost && wheel);
        // Nothing to collect once collected.
        Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
        assertEquals(REFUSED, Casino.note(p));
        // One with 5 coins cannot pay a spin of 10: refused, nothing moves.
        BlockPos at = AT.offset(3, 0, 0);
        ServerPlayer poor = seated("prime_wheel", at, "Poor", 5);
        Casino.act(host, poor, at, SlotState.SPIN, 10, 0);
        assertEquals(REFUSED, Casino.note(poor));
        assertEquals(5, Casino.money(poor));
        // IDLE shows the refused spin opened no round.
        assertEquals(SlotState.IDLE, slot(poor).phase());
    }

    @Test
    void tripleCrownHoldAndNudgeChangeTheResultAsItsTablesSay() {
        casino(7, 0);
        ServerPlayer p = seated("triple_crown", AT, "Tc", 10_000);
        Casino.act(host, p, AT, SlotState.SPIN, 100, 0);
        int[] first = slot(p).stops();
        // Nudge reel 1 up a stop: that reel moves, the pay is what the table says of the new stops.
        int up = TripleCrown.nudge(1, 1);
        Casino.act(host, p, AT, SlotState.NUDGE, up, 0);
        SlotState s = slot(p);
        // floorMod wraps the moved reel, so a reel on stop STOPS - 1 nudged up lands on 0.
        assertEquals(List.of(first[0], Math.floorMod(first[1] + 1, TripleCrown.STOPS), first[2]),
                List.of(s.stops()[0], s.stops()[1], s.stops()[2]));
        // One spin plus the one nudge.
        assertEquals(List.of(1, 1), List.of(s.spun(), s.nudged()));
        assertEquals(TripleCrown.paysAt(s.stops()) * 100L, s.win());
        // One play a round: a second one is refused.
        Casino.act(host, p, AT, SlotState.RESPIN, 1, 0);
        assertEquals(REFUSED, Casino.note(p));
        Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
        // Starting money less the bet of 100, plus whatever the nudged stops pay.
        assertEquals(10_000 - 100 + s.win(), Casino.money(p));

        // Hold reels 0 and 2 (mask 5): they stay, reel 1 spins again.
        Casino.act(host, p, AT, SlotState.SPIN, 100, 0);
        first = slot(p).stops();
        // The RESPIN argument is a hold mask: bit 0 and bit 2 give 1 + 4 = 5, so reels 0 and 2
        // stay and only reel 1 spins again.
        Casino.act(host, p, AT, SlotState.RESPIN, 5, 0);
        s = slot(p);
        // Reel 1 is left unchecked because it may land on the stop it had; spun counts the respin
        // as 2, and nothing was nudged.
        assertEquals(List.of(first[0], first[2], 2, 0), List.of(s.stops()[0], s.stops()[2], s.spun(), s.nudged()));
        assertEquals(TripleCrown.paysAt(s.stops()) * 100L, s.win());
        long before = Casino.money(p);
        Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
        assertEquals(before + s.win(), Casino.money(p));

        // Spins until a losing round and a winning one (the nudge the tables value most) are paid.
        boolean won = false, lost = false;
        for (int spin = 0; spin < 500 && !(won && lost); spin++) {
            before = Casino.money(p);
            Casino.act(host, p, AT, SlotState.SPIN, 10, 0);
            // Only values from NUDGES up are sent as a NUDGE; a lower value plays nothing, and the
            // round is collected as spun.
            int best = TripleCrown.best(slot(p).stops());
            if (best >= TripleCrown.NUDGES) Casino.act(host, p, AT, SlotState.NUDGE, best, 0);
            Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
            s = slot(p);
            assertEquals(before - 10 + s.win(), Casino.money(p));
            won |= s.win() > 0;
            lost |= s.win() == 0;
        }
        assertTrue(won && lost);
        // A hold of all three is no hold, a play past the nudges none, and neither is open once collected.
        Casino.act(host, p, AT, SlotState.SPIN, 10, 0);
        // A mask of 7 holds all three reels, which is turned down.
        Casino.act(host, p, AT, SlotState.RESPIN, 7, 0);
        Casino.act(host, p, AT, SlotState.NUDGE, TripleCrown.NUDGES + 6, 0);
        // Neither refused play changed anything: one spin, no nudge.
        assertEquals(List.of(1, 0), List.of(slot(p).spun(), slot(p).nudged()));
        Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
        // Once the round is collected it is DONE, and a nudge no longer applies.
        Casino.act(host, p, AT, SlotState.NUDGE, TripleCrown.NUDGES, 0);
        assertEquals(List.of(SlotState.DONE, 0), List.of(slot(p).phase(), slot(p).nudged()));
    }

    @Test
    void aJackpotPaysThePotAndEmptiesIt() {
        // The branch on m == null handles prime_wheel, the one game here that is driven through
        // SlotState and COLLECT.
        for (String game : List.of("prime_wheel", "anomaly_rift", "volcanic_forge", "guardians_hoard")) {
            Machine m = Machine.of(game);
            // For a video machine the predicate plays one round from the generator. For
            // prime_wheel it draws three stops and then a wheel turn, and accepts only a wheel
            // that lands on JACKPOT.
            long seed = seed(m != null ? r -> m.round(r).jackpot() >= 0 : r -> {
                int[] stops = {r.nextInt(PrimeWheel.STOPS), r.nextInt(PrimeWheel.STOPS), r.nextInt(PrimeWheel.STOPS)};
                return PrimeWheel.spinsWheel(stops) && PrimeWheel.wheelPays(stops, r.nextInt(PrimeWheel.TURN)) == PrimeWheel.JACKPOT;
            });
            // A pot of 5_000 coins, with a seed chosen so the very first spin hits.
            CasinoServer casino = casino(seed, 5_000);
            ServerPlayer p = seated(game, AT, "Jp-" + game, 1_000);
            Casino.act(host, p, AT, SlotState.SPIN, 50, 0);
            // The bet's 2% went in first: the pot is a coin up.
            assertEquals(5_001, casino.jackpot());
            long won;
            if (m == null) {
                assertTrue(slot(p).jackpot());
                Casino.act(host, p, AT, SlotState.COLLECT, 0, 0);
                won = slot(p).win() + slot(p).wheelWin();
                // The wheel pays the whole pot, including the coin this bet added.
                assertEquals(5_001, slot(p).wheelWin());
            } else {
                // The show is run to its end so the round settles and pays.
                host.tick(m.ticks(machine(p).round()));
                MachineState s = machine(p);
                assertEquals(5_001, s.jackpotWon());
                won = s.win() + s.jackpotWon();
            }
            assertEquals(1_000 - 50 + won, Casino.money(p));
            // The pot is emptied, and the last Jackpot packet the guest received shows the empty
            // pot.
            assertEquals(0, casino.jackpot());
            assertEquals(new CasinoNet.Jackpot(0, 500), Casino.last(p, CasinoNet.Jackpot.class));
            // Each game gets a fresh host so its station can go at AT again and its own seeded
            // casino starts clean.
            host.stop();
            host = HostStart.boot();
            level = host.level();
        }
    }

    @Test
    void everySlotBetFeedsThePotWhichPlayersHearOfTheTickerShowsAndARestartKeeps() {
        // Uses the server already in the hook rather than a fresh seeded one; its current pot is
        // the baseline for every sum below.
        CasinoServer casino = (CasinoServer) CasinoHooks.SERVER;
        long pot = casino.jackpot();
        ServerPlayer ann = seated("triple_crown", AT, "PotAnn", 10_000);
        ServerPlayer bob = seated("volcanic_forge", AT.offset(3, 0, 0), "PotBob", 0);
        // Being seated brings the current pot to the guest.
        assertEquals(new CasinoNet.Jackpot(pot, 500), Casino.last(bob, CasinoNet.Jackpot.class));
        BlockPos tape = AT.offset(0, 0, 5);
        Casino.place(level, host.join("Builder"), "jackpot_ticker", tape, Direction.UP, 0);
        TickerBlockEntity ticker = (TickerBlockEntity) level.getBlockEntity(tape);
        host.tick(1);
        // One tick after it is placed, the ticker's cells hold the pot written over
        // TickerBlockEntity.PLACES places.
        assertArrayEquals(TickerText.written(pot, TickerBlockEntity.PLACES), ticker.cells());

        // 2% of 10 is a fifth of a coin: five such bets make one, and only then do players hear.
        int heard = bob.connection.sent.size();
        for (int i = 0; i < 5; i++) {
            Casino.act(host, ann, AT, SlotState.SPIN, 10, 0);
            Casino.act(host, ann, AT, SlotState.COLLECT, 0, 0);
        }
        // 2% of 500 is 10 coins; with the one coin from the five small bets, the pot ends 11 up.
        Casino.act(host, ann, AT, SlotState.SPIN, 500, 0);
        assertEquals(pot + 11, casino.jackpot());
        // Bob hears exactly two updates and nothing else: one when the fifth small bet completes a
        // coin, one after the big bet.
        assertEquals(List.of(new CasinoNet.Jackpot(pot + 1, 500), new CasinoNet.Jackpot(pot + 11, 500)),
                bob.connection.sent.subList(heard, bob.connection.sent.size()));
        assertEquals(new CasinoNet.Jackpot(pot + 11, 500), Casino.last(ann, CasinoNet.Jackpot.class));
        host.tick(1);
        assertArrayEquals(TickerText.written(pot + 11, TickerBlockEntity.PLACES), ticker.cells());
        // The ticker's update goes out as block entity data, with the new pot under the tag key
        // "pot".
        ClientboundBlockEntityDataPacket sent = Casino.last(bob, ClientboundBlockEntityDataPacket.class);
        assertEquals(List.of(tape, pot + 11), List.of(sent.pos(), sent.tag().getLong("pot")));

        // Leaving with the round open settles it; the pot outlives the server.
        long before = Casino.money(ann);
        host.clientSends(ann, new CasinoNet.Leave());
        // Leaving with the round still OPEN credits its win at once.
        assertEquals(before + slot(ann).win(), Casino.money(ann));
        host.stop();
        host = HostStart.boot();
        // After a reboot the new server still reports the raised pot.
        assertEquals(pot + 11, CasinoHooks.SERVER.jackpot());
    }

    @Test
    void aShowCutShortByLeavingOrBreakingStillPays() {
        Machine rift = Machine.ANOMALY_RIFT;
        // A generator whose first two rounds both win.
        casino(seed(r -> rift.round(r).total() > 0 && rift.round(r).total() > 0), 0);
        ServerPlayer p = seated("anomaly_rift", AT, "Cut", 1_000);
        Casino.act(host, p, AT, MachineState.SPIN, 10, 0);
        // With a bet of 10, total / 10 is the same as total * 10 / 100.
        long owed = machine(p).round().total() / 10;
        // Leaving mid-show pays the whole round at once, without ticking through the show.
        host.clientSends(p, new CasinoNet.Leave());
        assertEquals(1_000 - 10 + owed, Casino.money(p));
        // Clicking the station again seats the player for a second round.
        Casino.click(level, p, AT, Direction.NORTH);
        Casino.act(host, p, AT, MachineState.SPIN, 10, 0);
        long before = Casino.money(p);
        owed = machine(p).round().total() / 10;
        // SPIN again mid-show is refused.
        Casino.act(host, p, AT, MachineState.SPIN, 10, 0);
        assertEquals(REFUSED, Casino.note(p));
        // Breaking the machine mid-show also pays the round and stands the player up.
        assertTrue(level.breakBlock(p, AT));
        assertEquals(before + owed, Casino.money(p));
        assertNotNull(Casino.last(p, CasinoNet.Stood.class));
        // A bet that is not one of the steps is refused.
        ServerPlayer q = seated("guardians_hoard", AT.offset(3, 0, 0), "Odd", 1_000);
        // 20 is not one of the bet steps: no money moves and no round opens.
        Casino.act(host, q, AT.offset(3, 0, 0), MachineState.SPIN, 20, 0);
        assertEquals(List.of(1_000L, SlotState.IDLE), List.of(Casino.money(q), machine(q).phase()));
    }
}
