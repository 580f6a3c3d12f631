/*
 * Boots a server before each test, swaps in a casino seeded with Random(3) so cards, boards and
 * spins repeat, and then drives Blackjack, Hold'em and roulette stations through the Casino
 * helpers. Those helpers place a station, seat a guest by clicking a block face, send a move,
 * advance the clock and read back each player's view and balance. The tests check several things:
 * a refused move leaves both the table and the balance untouched, and stakes are settled or
 * returned when a player leaves mid-round or a station is broken. They also check that stopping
 * the server pays out the stacks still seated. Teardown expects stopping the host to clear
 * CasinoHooks.SERVER.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.game.Blackjack;
import com.cylaro.mod.casino.game.Cards;
import com.cylaro.mod.casino.game.Holdem;
import com.cylaro.mod.casino.game.Roulette;
import com.cylaro.mod.casino.net.BlackjackState;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.PokerState;
import com.cylaro.mod.casino.net.RouletteState;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The casino server and its Blackjack, Hold'em and Roulette tables, through the start. */
class CasinoServerTest {
    /**
     * Two station spots ten blocks apart on z, so that tests placing two stations keep them apart.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0), OTHER = new BlockPos(0, 64, 10);
    /**
     * The note a player receives for a refused move; tests compare Casino.note against it.
     */
    static final String REFUSED = "That move is not open now.";

    HostStart host;
    ServerLevel level;

    @BeforeEach
    void start() {
        // A fresh host for each test, so no seat, stake or station carries over from another test.
        host = HostStart.boot();
        level = host.level();
        // Booting must already install a CasinoServer; the test then replaces it with a seeded
        // one.
        assertInstanceOf(CasinoServer.class, CasinoHooks.SERVER);
        // A seeded casino, so every round plays the same.
        CasinoHooks.SERVER = new CasinoServer(new Random(3));
    }

    @AfterEach
    void stop() {
        host.stop();
        // Stopping must clear the hook, so a leftover server cannot leak into the next test.
        assertNull(CasinoHooks.SERVER);
    }

    /**
     * Each helper decodes the player's view with the matching state reader.
     */
    static BlackjackState bj(ServerPlayer p) { return Casino.view(p, BlackjackState::read); }
    static PokerState poker(ServerPlayer p) { return Casino.view(p, PokerState::read); }
    static RouletteState wheel(ServerPlayer p) { return Casino.view(p, RouletteState::read); }

    /**
     * Sums paid over every hand of the seat, so a seat with more than one hand is fully counted.
     */
    static long paid(BlackjackState.Seat seat) {
        return Arrays.stream(seat.hands()).mapToLong(BlackjackState.Hand::paid).sum();
    }

    /**
     * Two players bet, deal and play a full round, and Bob leaves on his turn. His hand still
     * settles, and his seat only clears once the table is back to waiting.
     */
    @Test
    void blackjackRoundWithAPlayerLeavingMidRound() {
        Casino.station(host, level, "blackjack", AT, 0);
        ServerPlayer ann = Casino.guest(host, "BjAnn", 10_000), bob = Casino.guest(host, "BjBob", 10_000);
        // The clicked block decides the seat: the core block gives seat 0, and two blocks along x
        // gives seat 4.
        Casino.click(level, ann, AT, Direction.NORTH);
        Casino.click(level, bob, AT.offset(2, 0, 0), Direction.NORTH);
        assertEquals(0, Casino.last(ann, CasinoNet.Seated.class).seat());
        assertEquals(4, Casino.last(bob, CasinoNet.Seated.class).seat());
        Casino.act(host, ann, AT, Blackjack.BET, 100, 0);
        Casino.act(host, bob, AT, Blackjack.BET, 50, 0);
        // The bet is taken from the balance at once: 10,000 minus 100.
        assertEquals(9_900, Casino.money(ann));
        // Bob's view shows Ann's seat too, so views carry every seat and not only the viewer's.
        assertEquals(100, bj(bob).seats()[0].bet());
        // Past the table's most: refused, nothing moves.
        Casino.act(host, bob, AT, Blackjack.BET, 5_000, 0);
        // Refused here because 5,000 is over the table's most of 1,000, which the turned-station
        // test below reads from the view.
        assertEquals(REFUSED, Casino.note(bob));
        assertEquals(50, bj(bob).seats()[4].bet());
        assertEquals(9_950, Casino.money(bob));
        // Once both have pressed deal, the table is still BETTING, running a ready countdown no
        // longer than READY_TICKS.
        Casino.act(host, ann, AT, Blackjack.DEAL, 0, 0);
        Casino.act(host, bob, AT, Blackjack.DEAL, 0, 0);
        assertEquals(Blackjack.BETTING, bj(ann).phase());
        assertTrue(bj(ann).clock() <= Blackjack.READY_TICKS);

        BlackjackState s = bj(ann);
        boolean played = false;
        // The bound of 5,000 passes makes a stuck round fail at the asserts instead of hanging;
        // each pass either sends one move or advances one tick.
        for (int i = 0; i < 5_000 && (s = bj(ann)).phase() != Blackjack.PAYING; i++) {
            // Ann answers the insurance prompt only once, since answered turns true after her
            // move.
            if (s.phase() == Blackjack.INSURANCE && !s.seats()[0].answered())
                Casino.act(host, ann, AT, Blackjack.INSURE, 0, 0);
            else if (s.phase() == Blackjack.PLAYING && s.turnSeat() == 0) {
                // The hole card stays hidden while players play.
                assertEquals(Cards.HIDDEN, s.dealer()[1]);
                int[] cards = s.seats()[0].hands()[s.turnHand()].cards();
                int total = Blackjack.total(Arrays.stream(cards).boxed().toList());
                // A plain strategy that hits below 17 and stands otherwise. For example, with a
                // total of 15 she hits, and with 18 she stands.
                Casino.act(host, ann, AT, total < 17 ? Blackjack.HIT : Blackjack.STAND, 0, 0);
                // Only HIT and STAND are sent, so Ann keeps a single hand, and each hit adds
                // exactly one card to hand 0.
                if (total < 17) assertEquals(cards.length + 1, bj(ann).seats()[0].hands()[0].cards().length);
                played = true;
            } else if (s.phase() == Blackjack.PLAYING && s.turnSeat() == 4
                    && Casino.last(bob, CasinoNet.Stood.class) == null) {
                // Bob walks away on his turn: his hand stands and still settles.
                host.clientSends(bob, new CasinoNet.Leave());
                // Right after leaving, his name stays on the seat, because the hand still has to
                // settle.
                assertEquals("BjBob", bj(ann).seats()[4].name());
            } else host.tick(1);
        }
        // Guards that the loop really reached a turn of Ann's and did not just tick into PAYING.
        assertTrue(played);
        assertNotNull(Casino.last(bob, CasinoNet.Stood.class));
        assertEquals(Blackjack.PAYING, s.phase());
        // By PAYING the hole card is shown, and no hand of either seat is still LIVE.
        assertTrue(Arrays.stream(s.dealer()).noneMatch(c -> c == Cards.HIDDEN));
        for (int seat : new int[] {0, 4})
            for (BlackjackState.Hand h : s.seats()[seat].hands()) assertNotEquals(Blackjack.LIVE, h.result());
        // Each balance is the post-bet amount plus whatever the seat's hands paid out, including
        // Bob's, though he has left.
        assertEquals(9_900 + paid(s.seats()[0]), Casino.money(ann));
        assertEquals(9_950 + paid(s.seats()[4]), Casino.money(bob));
        // The view carries the viewer's own balance.
        assertEquals(Casino.money(ann), s.balance());

        // After PAYING_TICKS the table is back to WAITING, and only then is the leaver's seat
        // emptied.
        host.tick(Blackjack.PAYING_TICKS);
        assertEquals(Blackjack.WAITING, bj(ann).phase());
        assertEquals("", bj(ann).seats()[4].name());
        long before = Casino.money(ann);
        // REBET repeats Ann's last bet of 100 and charges it at once.
        Casino.act(host, ann, AT, Blackjack.REBET, 0, 0);
        assertEquals(100, bj(ann).seats()[0].bet());
        assertEquals(before - 100, Casino.money(ann));
    }

    /**
     * Two players buy in and check or call to showdown, where 5% of the pot is raked. Bob then
     * leaves in the next hand, which folds him and cashes out his stack.
     */
    @Test
    void holdemHandToShowdownThenALeaverFoldsAndTakesTheStack() {
        Casino.station(host, level, "holdem", AT, 0);
        ServerPlayer ann = Casino.guest(host, "HeAnn", 10_000), bob = Casino.guest(host, "HeBob", 10_000);
        Casino.click(level, ann, AT, Direction.NORTH);
        Casino.click(level, bob, AT.offset(2, 0, 0), Direction.NORTH);
        // The seat indexes the two clicks are expected to land on at this table, used to read the
        // views below.
        int a = 0, b = 2;
        // The buy-in window is 20 to 100 big blinds: 5000 is past it.
        Casino.act(host, ann, AT, Holdem.BUY_IN, 5_000, 0);
        assertEquals(REFUSED, Casino.note(ann));
        // The refused buy-in leaves the stack at 0 and the balance at 10,000. At a big blind of 20
        // the window is 400 to 2,000, and 1,000 is 50 big blinds, so it is accepted.
        assertEquals(0, poker(ann).seats()[a].stack());
        assertEquals(10_000, Casino.money(ann));
        Casino.act(host, ann, AT, Holdem.BUY_IN, 1_000, 0);
        Casino.act(host, bob, AT, Holdem.BUY_IN, 1_000, 0);
        assertEquals(9_000, Casino.money(bob));
        // Two bought-in seats move the table to STARTING, and START_TICKS later it deals preflop.
        assertEquals(Holdem.STARTING, poker(ann).phase());
        host.tick(Holdem.START_TICKS);
        PokerState s = poker(ann);
        assertEquals(Holdem.PREFLOP, s.phase());
        assertEquals(20, s.big());
        // Each player sees their own hole cards, while the other's show HIDDEN; Bob's own view
        // reveals his.
        assertTrue(s.seats()[a].cards()[0] >= 0 && s.seats()[a].cards()[1] >= 0);
        assertArrayEquals(new int[] {Cards.HIDDEN, Cards.HIDDEN}, s.seats()[b].cards());
        assertTrue(poker(bob).seats()[b].cards()[0] >= 0);

        // A turn below 0 means nobody is to act, so only the clock runs. Otherwise the player
        // calls when the amount to match is over their bet, and checks when it is not.
        for (int i = 0; i < 2_000 && (s = poker(ann)).phase() != Holdem.SHOWDOWN; i++) {
            if (s.turn() < 0) { host.tick(1); continue; }
            PokerState.Seat seat = s.seats()[s.turn()];
            Casino.act(host, s.turn() == a ? ann : bob, AT,
                    s.toMatch() > seat.bet() ? Holdem.CALL : Holdem.CHECK, 0, 0);
        }
        assertEquals(Holdem.SHOWDOWN, s.phase());
        // At showdown the full board of five is out, and both hands are shown with a made hand
        // named.
        assertEquals(5, s.board().length);
        for (int seat : new int[] {a, b}) {
            assertFalse(s.seats()[seat].made().isEmpty());
            assertTrue(s.seats()[seat].cards()[0] >= 0);
        }
        // A 40 pot with a flop rakes 5%: 2 to the house, 38 to the winners.
        assertEquals(2, s.raked());
        // The pot is two bets of 20 each, so 40 in all; 5% of 40 is 2, which leaves 38 paid out.
        assertEquals(38, s.seats()[a].won() + s.seats()[b].won());
        // Chips stay conserved: 2,000 bought in, less the 2 raked.
        assertEquals(2_000 - 2, s.seats()[a].stack() + s.seats()[b].stack());

        // After the showdown pause and a new start countdown, the next hand is preflop.
        host.tick(Holdem.SHOW_TICKS + Holdem.START_TICKS);
        assertEquals(Holdem.PREFLOP, poker(bob).phase());
        long stack = poker(bob).seats()[b].stack();
        host.clientSends(bob, new CasinoNet.Leave());
        assertNotNull(Casino.last(bob, CasinoNet.Stood.class));
        // Leaving pays his whole stack back at once, on top of the 9,000 left after his buy-in.
        assertEquals(9_000 + stack, Casino.money(bob));
        s = poker(ann);
        // With Bob folded, only one seat remains, so the hand goes straight to SHOWDOWN.
        assertEquals(Holdem.SHOWDOWN, s.phase());
        assertTrue(s.seats()[b].folded());
        assertEquals("", s.seats()[b].name());
        host.clientSends(ann, new CasinoNet.Leave());
        // Once both have left, the two balances hold every chip except the 2 raked.
        assertEquals(20_000 - 2, Casino.money(ann) + Casino.money(bob));
    }

    /**
     * Three players buy in for 500 each, and Ann raises and leaves; what nobody called goes back
     * to her later. Stopping the server then pays out the stacks still seated.
     */
    @Test
    void anUncalledRaiseOfOneWhoLeftIsPaidAndAStoppingServerPaysTheStacks() {
        Casino.station(host, level, "holdem", AT, 0);
        ServerPlayer[] p = {Casino.guest(host, "UrAnn", 1_000), Casino.guest(host, "UrBob", 1_000),
                Casino.guest(host, "UrCat", 1_000)};
        for (ServerPlayer q : p) {
            Casino.click(level, q, AT, Direction.NORTH);
            Casino.act(host, q, AT, Holdem.BUY_IN, 500, 0);
        }
        host.tick(Holdem.START_TICKS);
        // Preflop with three seated, the first to act is Ann's seat.
        assertEquals(Casino.last(p[0], CasinoNet.Seated.class).seat(), poker(p[0]).turn());
        // Ann raises to 200 and walks away with her 300; Bob folds and Cat wins the blinds.
        Casino.act(host, p[0], AT, Holdem.RAISE, 200, 0);
        host.clientSends(p[0], new CasinoNet.Leave());
        // 500 bought in, 200 put in, 300 cashed out: 500 + 300 = 800.
        assertEquals(800, Casino.money(p[0]));
        Casino.act(host, p[1], AT, Holdem.FOLD, 0, 0);
        // Bob's fold leaves a single seat, so the hand ends at SHOWDOWN.
        assertEquals(Holdem.SHOWDOWN, poker(p[1]).phase());
        // Nobody called the raise: the 180 past the big blind goes back to Ann, gone or not.
        host.tick(1);
        // 800 plus the 180 returned: her raise of 200 less the big blind of 20 that Cat matched.
        assertEquals(980, Casino.money(p[0]));
        host.stop();
        // The three balances sum back to the 3,000 they started with, so nothing was raked or
        // lost.
        assertEquals(3_000, Arrays.stream(p).mapToLong(Casino::money).sum());
    }

    /**
     * Three players place chips on a number and colours, one without the money, and the wheel
     * spins while Bob leaves. His bet is still paid, and Ann's rebet restakes her last spots.
     */
    @Test
    void rouletteSpinPaysEvenASeatThatLeftAndRebets() {
        Casino.station(host, level, "roulette", AT, 0);
        ServerPlayer ann = Casino.guest(host, "RoAnn", 10_000), bob = Casino.guest(host, "RoBob", 10_000),
                cat = Casino.guest(host, "RoCat", 15);
        Casino.click(level, ann, AT, Direction.NORTH);
        Casino.click(level, bob, AT.offset(1, 0, 0), Direction.NORTH);
        Casino.click(level, cat, AT.offset(2, 0, 0), Direction.NORTH);
        // Seats are read back from the Seated messages, not assumed from the click offsets.
        int[] seat = {Casino.last(ann, CasinoNet.Seated.class).seat(), Casino.last(bob, CasinoNet.Seated.class).seat(),
                Casino.last(cat, CasinoNet.Seated.class).seat()};
        // The felt points a client turns into spots.
        int seventeen = Roulette.spotNear(5.5, 1.5, 0.5), red = Roulette.spotNear(5, 4.5, 0.5),
                black = Roulette.spotNear(7, 4.5, 0.5);
        // Checks that the felt points map to the intended spots before any bets are placed on
        // them.
        assertEquals(List.of("17", "red", "black"), List.of(Roulette.layout().get(seventeen).name(),
                Roulette.layout().get(red).name(), Roulette.layout().get(black).name()));
        Casino.act(host, ann, AT, Roulette.PLACE, seventeen, 10);
        Casino.act(host, ann, AT, Roulette.PLACE, red, 100);
        Casino.act(host, bob, AT, Roulette.PLACE, black, 50);
        // Cat has 15 and cannot pay a 20 chip: refused, nothing moves.
        Casino.act(host, cat, AT, Roulette.PLACE, red, 20);
        assertEquals(REFUSED, Casino.note(cat));
        // Cat has 15 and the chip is 20: the refusal places no spot and keeps her 15.
        assertEquals(0, wheel(cat).seats()[seat[2]].spots().length);
        assertEquals(15, Casino.money(cat));
        RouletteState s = wheel(bob);
        assertEquals(Roulette.BETTING, s.phase());
        assertEquals(100, s.seats()[seat[0]].on(red));
        // 10,000 less 10 on 17 and 100 on red.
        assertEquals(9_890, Casino.money(ann));
        Casino.act(host, ann, AT, Roulette.READY, 0, 0);
        Casino.act(host, bob, AT, Roulette.READY, 0, 0);
        // Both ready, then READY_TICKS plus 10 more ticks, so the wheel has been spinning for 10
        // ticks, which age shows below.
        host.tick(Roulette.READY_TICKS + 10);
        s = wheel(ann);
        assertEquals(Roulette.SPINNING, s.phase());
        // Bob leaves mid-spin; his 50 on black stays on the felt.
        host.clientSends(bob, new CasinoNet.Leave());
        assertNotNull(Casino.last(bob, CasinoNet.Stood.class));
        assertEquals(10, wheel(ann).age());
        host.tick(Roulette.SPIN_TICKS);
        s = wheel(ann);
        assertEquals(Roulette.PAYING, s.phase());
        int result = s.result();
        // The new result heads the list of past results.
        assertEquals(result, s.past()[0]);
        // Won includes the stake: 10 on a number returns 360, 100 on red returns 200, and 50 on
        // black returns 100.
        long annWon = (Roulette.layout().get(seventeen).wins(result) ? 360 : 0)
                + (Roulette.layout().get(red).wins(result) ? 200 : 0);
        long bobWon = Roulette.layout().get(black).wins(result) ? 100 : 0;
        assertEquals(annWon, s.seats()[seat[0]].won());
        assertEquals(bobWon, s.seats()[seat[1]].won());
        assertEquals(9_890 + annWon, Casino.money(ann));
        // Bob is paid even though he left during the spin: 9,950 plus what black won.
        assertEquals(9_950 + bobWon, Casino.money(bob));

        host.tick(Roulette.PAYING_TICKS);
        s = wheel(ann);
        assertEquals(Roulette.WAITING, s.phase());
        // After PAYING_TICKS the table waits; Ann's seat is flagged again, and Bob's is emptied.
        assertTrue(s.seats()[seat[0]].again());
        assertEquals("", s.seats()[seat[1]].name());
        Casino.act(host, ann, AT, Roulette.REBET, 0, 0);
        // REBET restakes the same 10 and 100, 110 in all, so her balance drops to 9,780 plus her
        // winnings.
        assertEquals(110, wheel(ann).seats()[seat[0]].staked());
        assertEquals(9_780 + annWon, Casino.money(ann));
    }

    /**
     * A station turned 90 degrees places its seats along a different row. The same click sends the
     * first player to the nearest seat and the second to the next nearest, and the views show
     * every seat to every player.
     */
    @Test
    void seatNearestTheHitOnATurnedStationWithItsViewsToEveryone() {
        Casino.station(host, level, "blackjack", OTHER, 90);
        // Both guests have no money; sitting down costs nothing.
        ServerPlayer ann = Casino.guest(host, "SeAnn", 0), bob = Casino.guest(host, "SeBob", 0);
        // Facing east the row runs south; the east face of the third cell is nearest seat 4, then seat 3.
        Casino.click(level, ann, OTHER.offset(0, 0, 2), Direction.EAST);
        Casino.click(level, bob, OTHER.offset(0, 0, 2), Direction.EAST);
        CasinoNet.Seated seated = Casino.last(ann, CasinoNet.Seated.class);
        // The Seated message names the station's core block, not the clicked block.
        assertEquals(OTHER, seated.core());
        assertEquals(4, seated.seat());
        // World seat position and camera for seat 4, checked to within 1e-9.
        assertEquals(1.35, seated.x(), 1e-9);
        assertEquals(64, seated.y(), 1e-9);
        assertEquals(12.7, seated.z(), 1e-9);
        assertEquals(List.of(90f, 40f, 70f), List.of(seated.yaw(), seated.pitch(), seated.fov()));
        // Seat 4 is taken, so the same click puts Bob in seat 3, the next nearest.
        assertEquals(3, Casino.last(bob, CasinoNet.Seated.class).seat());
        BlackjackState s = bj(ann);
        // Each view names the viewer's own seat, so Ann and Bob each get their own index.
        assertEquals(4, s.you());
        assertEquals("SeBob", s.seats()[3].name());
        // Table limits as carried in the view: least 10, most 1,000.
        assertEquals(List.of(10L, 1_000L), List.of(s.least(), s.most()));
        assertFalse(s.noLimit());
        assertEquals(3, bj(bob).you());
    }

    /**
     * Covers a full table, a second seat at the same or another station, a move from someone not
     * seated, a move sent to the wrong station, and a seat freed when its player leaves the
     * server.
     */
    @Test
    void secondSeatsFullTablesAndStrayMovesAreRefusedOrIgnored() {
        Casino.station(host, level, "blackjack", AT, 0);
        Casino.station(host, level, "roulette", OTHER, 0);
        ServerPlayer[] five = new ServerPlayer[5];
        // Five guests fill all five blackjack seats.
        for (int i = 0; i < 5; i++) Casino.click(level, five[i] = Casino.guest(host, "Full" + i, 100), AT, Direction.NORTH);
        ServerPlayer late = Casino.guest(host, "Late", 100);
        Casino.click(level, late, AT, Direction.NORTH);
        assertEquals("Every seat here is taken.", Casino.note(late));
        assertNull(Casino.last(late, CasinoNet.Seated.class));
        // One seat per player: clicking again at the same table, or at the roulette station, is
        // refused with the same note.
        Casino.click(level, five[0], AT.offset(1, 0, 0), Direction.NORTH);
        Casino.click(level, five[1], OTHER, Direction.NORTH);
        assertEquals("You already have a seat.", Casino.note(five[0]));
        assertEquals("You already have a seat.", Casino.note(five[1]));
        // A move from someone not seated, or aimed at another table, is dropped unseen.
        Casino.act(host, late, AT, Blackjack.BET, 10, 0);
        Casino.act(host, five[0], OTHER, Roulette.PLACE, 1, 10);
        // The unseated move sends no view at all, not even a refusal.
        assertNull(Casino.last(late, CasinoNet.View.class));
        // A roulette move from someone seated at blackjack is dropped, and the 100 is untouched.
        assertEquals(100, Casino.money(five[0]));
        // One who leaves the server is stood up, and the seat opens.
        host.server().getPlayerList().remove(five[2]);
        // One tick after the player leaves the server, their seat is open again.
        host.tick(1);
        Casino.click(level, late, AT, Direction.NORTH);
        assertNotNull(Casino.last(late, CasinoNet.Seated.class));
    }

    /**
     * Bob leaves while cards are being dealt, so his seat stays closed until his hand settles.
     * Breaking either station then returns every stake, including chips in a Hold'em pot, and
     * stands everyone up.
     */
    @Test
    void aSeatStillSettlingStaysClosedAndBreakingStationsRefunds() {
        Casino.station(host, level, "blackjack", AT, 0);
        Casino.station(host, level, "holdem", OTHER, 0);
        ServerPlayer ann = Casino.guest(host, "RfAnn", 1_000), bob = Casino.guest(host, "RfBob", 1_000),
                cat = Casino.guest(host, "RfCat", 1_000), dan = Casino.guest(host, "RfDan", 1_000);
        Casino.click(level, ann, AT, Direction.NORTH);
        Casino.click(level, bob, AT, Direction.NORTH);
        Casino.act(host, ann, AT, Blackjack.BET, 200, 0);
        Casino.act(host, bob, AT, Blackjack.BET, 300, 0);
        Casino.act(host, ann, AT, Blackjack.DEAL, 0, 0);
        Casino.act(host, bob, AT, Blackjack.DEAL, 0, 0);
        host.tick(Blackjack.READY_TICKS);
        // Both players ready and READY_TICKS passed, so cards are being dealt.
        assertEquals(Blackjack.DEALING, bj(ann).phase());
        // Bob leaves with cards coming: his seat is not free until his hand settles.
        int bobSeat = Casino.last(bob, CasinoNet.Seated.class).seat();
        host.clientSends(bob, new CasinoNet.Leave());
        Casino.click(level, cat, AT, Direction.NORTH);
        // Cat is seated, but not in Bob's unsettled seat.
        assertNotEquals(bobSeat, Casino.last(cat, CasinoNet.Seated.class).seat());
        // Both stakes are still held: 1,000 less 200 and less 300.
        assertEquals(List.of(800L, 700L), List.of(Casino.money(ann), Casino.money(bob)));
        // Broken mid-deal: every stake comes back and everyone is stood up.
        assertTrue(level.breakBlock(ann, AT));
        // Breaking the core block returns both stakes, Bob's included, though he had left.
        assertEquals(List.of(1_000L, 1_000L), List.of(Casino.money(ann), Casino.money(bob)));
        assertNotNull(Casino.last(ann, CasinoNet.Stood.class));
        assertNotNull(Casino.last(cat, CasinoNet.Stood.class));
        // Counts packets sent so far; a move and 20 more ticks after the break add none.
        int views = ann.connection.sent.size();
        Casino.act(host, ann, AT, Blackjack.HIT, 0, 0);
        host.tick(20);
        assertEquals(views, ann.connection.sent.size());

        // Hold'em broken mid-hand: stacks and the chips in the pot go back.
        Casino.click(level, cat, OTHER, Direction.NORTH);
        Casino.click(level, dan, OTHER, Direction.NORTH);
        Casino.act(host, cat, OTHER, Holdem.BUY_IN, 400, 0);
        Casino.act(host, dan, OTHER, Holdem.BUY_IN, 500, 0);
        host.tick(Holdem.START_TICKS);
        assertEquals(Holdem.PREFLOP, poker(dan).phase());
        // The pot holds the two blinds of 10 and 20, and the balances show the buy-ins of 400 and
        // 500 taken.
        assertEquals(30, poker(dan).pot());
        assertEquals(List.of(600L, 500L), List.of(Casino.money(cat), Casino.money(dan)));
        // Breaking a block of the station other than its core also refunds: stacks plus chips
        // already in the pot.
        level.breakBlock(dan, OTHER.offset(1, 0, 1));
        assertEquals(List.of(1_000L, 1_000L), List.of(Casino.money(cat), Casino.money(dan)));
        assertNotNull(Casino.last(dan, CasinoNet.Stood.class));
    }
}
