package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.block.CasinoBlocks;
import com.cylaro.mod.casino.game.Blackjack;
import com.cylaro.mod.casino.game.Cards;
import com.cylaro.mod.casino.game.Holdem;
import com.cylaro.mod.casino.game.Roulette;
import com.cylaro.mod.casino.net.BlackjackState;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.PokerState;
import com.cylaro.mod.casino.net.RouletteState;
import com.cylaro.mod.pasture.PastureEco;

import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The casino server and its Blackjack, Hold'em and Roulette tables, through the start (issue 7). */
class CasinoServerTest {
    static final BlockPos AT = new BlockPos(0, 64, 0), OTHER = new BlockPos(0, 64, 10);
    static final String REFUSED = "That move is not open now.";

    HostStart host;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = HostStart.boot();
        level = host.level();
        assertInstanceOf(CasinoServer.class, CasinoHooks.SERVER);
        // A seeded casino, so every round plays the same.
        CasinoHooks.SERVER = new CasinoServer(new Random(3));
    }

    @AfterEach
    void stop() {
        host.stop();
        assertNull(CasinoHooks.SERVER);
    }

    /** A guest joins with {@code money} given through the economy. */
    ServerPlayer guest(String name, long money) {
        ServerPlayer p = host.join(name);
        if (money > 0) host.run("eco give " + name + " " + money);
        return p;
    }

    /** A station placed by a builder looking along {@code yaw}. */
    void station(String id, BlockPos at, float yaw) {
        ServerPlayer builder = host.join("Builder");
        builder.setYRot(yaw);
        builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CasinoBlocks.all().get(id).get()));
        assertTrue(level.placeBlock(builder, InteractionHand.MAIN_HAND, at, Direction.UP).consumesAction());
    }

    /** A right-click on the face of a station's cell. */
    void click(ServerPlayer p, BlockPos cell, Direction face) {
        level.useBlock(p, InteractionHand.MAIN_HAND, cell, face);
    }

    void act(ServerPlayer p, int action, long a, long b) {
        host.clientSends(p, new CasinoNet.Act(AT, action, a, b));
    }

    static long money(ServerPlayer p) {
        return PastureEco.balance(p);
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        List<Object> sent = p.connection.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    static <T> T view(ServerPlayer p, Function<FriendlyByteBuf, T> read) {
        return read.apply(new FriendlyByteBuf(Unpooled.wrappedBuffer(last(p, CasinoNet.View.class).state())));
    }

    static BlackjackState bj(ServerPlayer p) { return view(p, BlackjackState::read); }
    static PokerState poker(ServerPlayer p) { return view(p, PokerState::read); }
    static RouletteState wheel(ServerPlayer p) { return view(p, RouletteState::read); }

    static String note(ServerPlayer p) {
        CasinoNet.Note note = last(p, CasinoNet.Note.class);
        return note == null ? null : note.text();
    }

    static long paid(BlackjackState.Seat seat) {
        return Arrays.stream(seat.hands()).mapToLong(BlackjackState.Hand::paid).sum();
    }

    @Test
    void blackjackRoundWithAPlayerLeavingMidRound() {
        station("blackjack", AT, 0);
        ServerPlayer ann = guest("BjAnn", 10_000), bob = guest("BjBob", 10_000);
        click(ann, AT, Direction.NORTH);
        click(bob, AT.offset(2, 0, 0), Direction.NORTH);
        assertEquals(0, last(ann, CasinoNet.Seated.class).seat());
        assertEquals(4, last(bob, CasinoNet.Seated.class).seat());
        act(ann, Blackjack.BET, 100, 0);
        act(bob, Blackjack.BET, 50, 0);
        assertEquals(9_900, money(ann));
        assertEquals(100, bj(bob).seats()[0].bet());
        // Past the table's most: refused, nothing moves.
        act(bob, Blackjack.BET, 5_000, 0);
        assertEquals(REFUSED, note(bob));
        assertEquals(50, bj(bob).seats()[4].bet());
        assertEquals(9_950, money(bob));
        act(ann, Blackjack.DEAL, 0, 0);
        act(bob, Blackjack.DEAL, 0, 0);
        assertEquals(Blackjack.BETTING, bj(ann).phase());
        assertTrue(bj(ann).clock() <= Blackjack.READY_TICKS);

        BlackjackState s = bj(ann);
        boolean played = false;
        for (int i = 0; i < 5_000 && (s = bj(ann)).phase() != Blackjack.PAYING; i++) {
            if (s.phase() == Blackjack.INSURANCE && !s.seats()[0].answered()) act(ann, Blackjack.INSURE, 0, 0);
            else if (s.phase() == Blackjack.PLAYING && s.turnSeat() == 0) {
                // The hole card stays hidden while players play.
                assertEquals(Cards.HIDDEN, s.dealer()[1]);
                int[] cards = s.seats()[0].hands()[s.turnHand()].cards();
                int total = Blackjack.total(Arrays.stream(cards).boxed().toList());
                act(ann, total < 17 ? Blackjack.HIT : Blackjack.STAND, 0, 0);
                if (total < 17) assertEquals(cards.length + 1, bj(ann).seats()[0].hands()[0].cards().length);
                played = true;
            } else if (s.phase() == Blackjack.PLAYING && s.turnSeat() == 4 && last(bob, CasinoNet.Stood.class) == null) {
                // Bob walks away on his turn: his hand stands and still settles.
                host.clientSends(bob, new CasinoNet.Leave());
                assertEquals("BjBob", bj(ann).seats()[4].name());
            } else host.tick(1);
        }
        assertTrue(played);
        assertNotNull(last(bob, CasinoNet.Stood.class));
        assertEquals(Blackjack.PAYING, s.phase());
        assertTrue(Arrays.stream(s.dealer()).noneMatch(c -> c == Cards.HIDDEN));
        for (int seat : new int[] {0, 4})
            for (BlackjackState.Hand h : s.seats()[seat].hands()) assertNotEquals(Blackjack.LIVE, h.result());
        assertEquals(9_900 + paid(s.seats()[0]), money(ann));
        assertEquals(9_950 + paid(s.seats()[4]), money(bob));
        assertEquals(money(ann), s.balance());

        host.tick(Blackjack.PAYING_TICKS);
        assertEquals(Blackjack.WAITING, bj(ann).phase());
        assertEquals("", bj(ann).seats()[4].name());
        long before = money(ann);
        act(ann, Blackjack.REBET, 0, 0);
        assertEquals(100, bj(ann).seats()[0].bet());
        assertEquals(before - 100, money(ann));
    }

    @Test
    void holdemHandToShowdownThenALeaverFoldsAndTakesTheStack() {
        station("holdem", AT, 0);
        ServerPlayer ann = guest("HeAnn", 10_000), bob = guest("HeBob", 10_000);
        click(ann, AT, Direction.NORTH);
        click(bob, AT.offset(2, 0, 0), Direction.NORTH);
        int a = 0, b = 2;
        // The buy-in window is 20 to 100 big blinds: 5000 is past it.
        act(ann, Holdem.BUY_IN, 5_000, 0);
        assertEquals(REFUSED, note(ann));
        assertEquals(0, poker(ann).seats()[a].stack());
        assertEquals(10_000, money(ann));
        act(ann, Holdem.BUY_IN, 1_000, 0);
        act(bob, Holdem.BUY_IN, 1_000, 0);
        assertEquals(9_000, money(bob));
        assertEquals(Holdem.STARTING, poker(ann).phase());
        host.tick(Holdem.START_TICKS);
        PokerState s = poker(ann);
        assertEquals(Holdem.PREFLOP, s.phase());
        assertEquals(20, s.big());
        assertTrue(s.seats()[a].cards()[0] >= 0 && s.seats()[a].cards()[1] >= 0);
        assertArrayEquals(new int[] {Cards.HIDDEN, Cards.HIDDEN}, s.seats()[b].cards());
        assertTrue(poker(bob).seats()[b].cards()[0] >= 0);

        for (int i = 0; i < 2_000 && (s = poker(ann)).phase() != Holdem.SHOWDOWN; i++) {
            if (s.turn() < 0) { host.tick(1); continue; }
            PokerState.Seat seat = s.seats()[s.turn()];
            act(s.turn() == a ? ann : bob, s.toMatch() > seat.bet() ? Holdem.CALL : Holdem.CHECK, 0, 0);
        }
        assertEquals(Holdem.SHOWDOWN, s.phase());
        assertEquals(5, s.board().length);
        for (int seat : new int[] {a, b}) {
            assertFalse(s.seats()[seat].made().isEmpty());
            assertTrue(s.seats()[seat].cards()[0] >= 0);
        }
        // A 40 pot with a flop rakes 5%: 2 to the house, 38 to the winners.
        assertEquals(2, s.raked());
        assertEquals(38, s.seats()[a].won() + s.seats()[b].won());
        assertEquals(2_000 - 2, s.seats()[a].stack() + s.seats()[b].stack());

        host.tick(Holdem.SHOW_TICKS + Holdem.START_TICKS);
        assertEquals(Holdem.PREFLOP, poker(bob).phase());
        long stack = poker(bob).seats()[b].stack();
        host.clientSends(bob, new CasinoNet.Leave());
        assertNotNull(last(bob, CasinoNet.Stood.class));
        assertEquals(9_000 + stack, money(bob));
        s = poker(ann);
        assertEquals(Holdem.SHOWDOWN, s.phase());
        assertTrue(s.seats()[b].folded());
        assertEquals("", s.seats()[b].name());
        host.clientSends(ann, new CasinoNet.Leave());
        assertEquals(20_000 - 2, money(ann) + money(bob));
    }

    @Test
    void rouletteSpinPaysEvenASeatThatLeftAndRebets() {
        station("roulette", AT, 0);
        ServerPlayer ann = guest("RoAnn", 10_000), bob = guest("RoBob", 10_000), cat = guest("RoCat", 15);
        click(ann, AT, Direction.NORTH);
        click(bob, AT.offset(1, 0, 0), Direction.NORTH);
        click(cat, AT.offset(2, 0, 0), Direction.NORTH);
        int[] seat = {last(ann, CasinoNet.Seated.class).seat(), last(bob, CasinoNet.Seated.class).seat(),
                last(cat, CasinoNet.Seated.class).seat()};
        // The felt points a client turns into spots.
        int seventeen = Roulette.spotNear(5.5, 1.5, 0.5), red = Roulette.spotNear(5, 4.5, 0.5),
                black = Roulette.spotNear(7, 4.5, 0.5);
        assertEquals(List.of("17", "red", "black"), List.of(Roulette.layout().get(seventeen).name(),
                Roulette.layout().get(red).name(), Roulette.layout().get(black).name()));
        act(ann, Roulette.PLACE, seventeen, 10);
        act(ann, Roulette.PLACE, red, 100);
        act(bob, Roulette.PLACE, black, 50);
        // Cat has 15 and cannot pay a 20 chip: refused, nothing moves.
        act(cat, Roulette.PLACE, red, 20);
        assertEquals(REFUSED, note(cat));
        assertEquals(0, wheel(cat).seats()[seat[2]].spots().length);
        assertEquals(15, money(cat));
        RouletteState s = wheel(bob);
        assertEquals(Roulette.BETTING, s.phase());
        assertEquals(100, s.seats()[seat[0]].on(red));
        assertEquals(9_890, money(ann));
        act(ann, Roulette.READY, 0, 0);
        act(bob, Roulette.READY, 0, 0);
        host.tick(Roulette.READY_TICKS + 10);
        s = wheel(ann);
        assertEquals(Roulette.SPINNING, s.phase());
        host.clientSends(bob, new CasinoNet.Leave());
        assertNotNull(last(bob, CasinoNet.Stood.class));
        assertEquals(10, wheel(ann).age());
        host.tick(Roulette.SPIN_TICKS);
        s = wheel(ann);
        assertEquals(Roulette.PAYING, s.phase());
        int result = s.result();
        assertEquals(result, s.past()[0]);
        long annWon = (Roulette.layout().get(seventeen).wins(result) ? 360 : 0)
                + (Roulette.layout().get(red).wins(result) ? 200 : 0);
        long bobWon = Roulette.layout().get(black).wins(result) ? 100 : 0;
        assertEquals(annWon, s.seats()[seat[0]].won());
        assertEquals(bobWon, s.seats()[seat[1]].won());
        assertEquals(9_890 + annWon, money(ann));
        assertEquals(9_950 + bobWon, money(bob));

        host.tick(Roulette.PAYING_TICKS);
        s = wheel(ann);
        assertEquals(Roulette.WAITING, s.phase());
        assertTrue(s.seats()[seat[0]].again());
        assertEquals("", s.seats()[seat[1]].name());
        act(ann, Roulette.REBET, 0, 0);
        assertEquals(110, wheel(ann).seats()[seat[0]].staked());
        assertEquals(9_780 + annWon, money(ann));
    }

    @Test
    void seatNearestTheHitOnATurnedStationWithItsViewsToEveryone() {
        station("blackjack", OTHER, 90);
        ServerPlayer ann = guest("SeAnn", 0), bob = guest("SeBob", 0);
        // Facing east the row runs south; the east face of the third cell is nearest seat 4, then seat 3.
        click(ann, OTHER.offset(0, 0, 2), Direction.EAST);
        click(bob, OTHER.offset(0, 0, 2), Direction.EAST);
        CasinoNet.Seated seated = last(ann, CasinoNet.Seated.class);
        assertEquals(OTHER, seated.core());
        assertEquals(4, seated.seat());
        assertEquals(1.35, seated.x(), 1e-9);
        assertEquals(64, seated.y(), 1e-9);
        assertEquals(12.7, seated.z(), 1e-9);
        assertEquals(List.of(90f, 40f, 70f), List.of(seated.yaw(), seated.pitch(), seated.fov()));
        assertEquals(3, last(bob, CasinoNet.Seated.class).seat());
        BlackjackState s = bj(ann);
        assertEquals(4, s.you());
        assertEquals("SeBob", s.seats()[3].name());
        assertEquals(List.of(10L, 1_000L), List.of(s.least(), s.most()));
        assertFalse(s.noLimit());
        assertEquals(3, bj(bob).you());
    }

    @Test
    void secondSeatsFullTablesAndStrayMovesAreRefusedOrIgnored() {
        station("blackjack", AT, 0);
        station("roulette", OTHER, 0);
        ServerPlayer[] five = new ServerPlayer[5];
        for (int i = 0; i < 5; i++) click(five[i] = guest("Full" + i, 100), AT, Direction.NORTH);
        ServerPlayer late = guest("Late", 100);
        click(late, AT, Direction.NORTH);
        assertEquals("Every seat here is taken.", note(late));
        assertNull(last(late, CasinoNet.Seated.class));
        click(five[0], AT.offset(1, 0, 0), Direction.NORTH);
        click(five[1], OTHER, Direction.NORTH);
        assertEquals("You already have a seat.", note(five[0]));
        assertEquals("You already have a seat.", note(five[1]));
        // A move from someone not seated, or aimed at another table, is dropped unseen.
        act(late, Blackjack.BET, 10, 0);
        host.clientSends(five[0], new CasinoNet.Act(OTHER, Roulette.PLACE, 1, 10));
        assertNull(last(late, CasinoNet.View.class));
        assertEquals(100, money(five[0]));
        // One who leaves the server is stood up, and the seat opens.
        host.server().getPlayerList().remove(five[2]);
        host.tick(1);
        click(late, AT, Direction.NORTH);
        assertNotNull(last(late, CasinoNet.Seated.class));
    }

    @Test
    void aSeatStillSettlingStaysClosedAndBreakingStationsRefunds() {
        station("blackjack", AT, 0);
        station("holdem", OTHER, 0);
        ServerPlayer ann = guest("RfAnn", 1_000), bob = guest("RfBob", 1_000), cat = guest("RfCat", 1_000),
                dan = guest("RfDan", 1_000);
        click(ann, AT, Direction.NORTH);
        click(bob, AT, Direction.NORTH);
        act(ann, Blackjack.BET, 200, 0);
        act(bob, Blackjack.BET, 300, 0);
        act(ann, Blackjack.DEAL, 0, 0);
        act(bob, Blackjack.DEAL, 0, 0);
        host.tick(Blackjack.READY_TICKS);
        assertEquals(Blackjack.DEALING, bj(ann).phase());
        // Bob leaves with cards coming: his seat is not free until his hand settles.
        int bobSeat = last(bob, CasinoNet.Seated.class).seat();
        host.clientSends(bob, new CasinoNet.Leave());
        click(cat, AT, Direction.NORTH);
        assertNotEquals(bobSeat, last(cat, CasinoNet.Seated.class).seat());
        assertEquals(List.of(800L, 700L), List.of(money(ann), money(bob)));
        // Broken mid-deal: every stake comes back and everyone is stood up.
        assertTrue(level.breakBlock(ann, AT));
        assertEquals(List.of(1_000L, 1_000L), List.of(money(ann), money(bob)));
        assertNotNull(last(ann, CasinoNet.Stood.class));
        assertNotNull(last(cat, CasinoNet.Stood.class));
        int views = ann.connection.sent.size();
        act(ann, Blackjack.HIT, 0, 0);
        host.tick(20);
        assertEquals(views, ann.connection.sent.size());

        // Hold'em broken mid-hand: stacks and the chips in the pot go back.
        click(cat, OTHER, Direction.NORTH);
        click(dan, OTHER, Direction.NORTH);
        host.clientSends(cat, new CasinoNet.Act(OTHER, Holdem.BUY_IN, 400, 0));
        host.clientSends(dan, new CasinoNet.Act(OTHER, Holdem.BUY_IN, 500, 0));
        host.tick(Holdem.START_TICKS);
        assertEquals(Holdem.PREFLOP, poker(dan).phase());
        assertEquals(30, poker(dan).pot());
        assertEquals(List.of(600L, 500L), List.of(money(cat), money(dan)));
        level.breakBlock(dan, OTHER.offset(1, 0, 1));
        assertEquals(List.of(1_000L, 1_000L), List.of(money(cat), money(dan)));
        assertNotNull(last(dan, CasinoNet.Stood.class));
    }
}
