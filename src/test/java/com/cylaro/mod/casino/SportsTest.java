/*
 * Runs each sport station through a booted host. Players join and click a station, actions go
 * through Casino.act, and every check decodes the latest View packet into the game's state record.
 * Several tests also call the game classes' own functions, such as Pool.shoot, EightBall.judge,
 * Darts.x01, Alley.roll and Hoops.fly. They use these to find a move worth making or to predict
 * what the server will report, then compare the two. boot points the server at a per-test temp
 * folder and installs a CasinoServer seeded with 9. Calling boot again after stop, as the alley
 * and hoops tests do, reuses that folder, so saved bests can be read back.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.game.AirHockey;
import com.cylaro.mod.casino.game.Alley;
import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.game.Darts;
import com.cylaro.mod.casino.game.EightBall;
import com.cylaro.mod.casino.game.Hoops;
import com.cylaro.mod.casino.game.Pool;
import com.cylaro.mod.casino.game.PoolGame;
import com.cylaro.mod.casino.game.Shuffle;
import com.cylaro.mod.casino.net.AlleyState;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.DartsState;
import com.cylaro.mod.casino.net.HockeyState;
import com.cylaro.mod.casino.net.HoopsState;
import com.cylaro.mod.casino.net.PoolState;
import com.cylaro.mod.casino.net.ShuffleState;
import com.cylaro.mod.casino.net.StanceNet;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pool, shuffleboard, darts, the alley roller, air hockey and arcade hoops, through the start. */
class SportsTest {
    /**
     * NEXT puts a second station three blocks along x from the first.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0), NEXT = new BlockPos(3, 64, 0);
    static final String REFUSED = "That move is not open now.";

    @TempDir
    Path dir;
    HostStart host;
    ServerLevel level;

    @BeforeEach
    void start() {
        boot();
    }

    void boot() {
        host = HostStart.boot();
        // Saved data goes to the test's temp folder, which outlives the host within a test, so a
        // second boot reads it back.
        host.server().directory = dir;
        level = host.level();
        CasinoHooks.SERVER = new CasinoServer(new Random(9));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A guest who joins and takes a place at the station at {@code at}. */
    ServerPlayer player(String name, BlockPos at) {
        ServerPlayer p = host.join(name);
        // No Seated check here, because some stations start a match as soon as the second player
        // clicks.
        Casino.click(level, p, at, Direction.NORTH);
        return p;
    }

    static long bits(double d) {
        // Doubles travel in the long action arguments as their raw bits, so the value arrives
        // exactly.
        return Double.doubleToLongBits(d);
    }

    /** A move the table turns down: the player is told, and the view is as it was. */
    void refused(ServerPlayer p, int action, long a, long b) {
        // Takes the last view's bytes and the number of notes so far, to show after the action
        // that exactly one note was added and the view did not change.
        byte[] was = Casino.last(p, CasinoNet.View.class).state();
        long notes = p.connection.sent.stream().filter(CasinoNet.Note.class::isInstance).count();
        Casino.act(host, p, AT, action, a, b);
        assertEquals(notes + 1, p.connection.sent.stream().filter(CasinoNet.Note.class::isInstance).count());
        assertEquals(REFUSED, Casino.note(p));
        assertArrayEquals(was, Casino.last(p, CasinoNet.View.class).state());
    }

    static PoolState pool(ServerPlayer p) { return Casino.view(p, PoolState::read); }
    static ShuffleState shuffle(ServerPlayer p) { return Casino.view(p, ShuffleState::read); }
    static DartsState darts(ServerPlayer p) { return Casino.view(p, DartsState::read); }
    static AlleyState alley(ServerPlayer p) { return Casino.view(p, AlleyState::read); }
    static HockeyState hockey(ServerPlayer p) { return Casino.view(p, HockeyState::read); }
    static HoopsState hoops(ServerPlayer p) { return Casino.view(p, HoopsState::read); }

    // ---- pool ---------------------------------------------------------------------------------------------------

    /** Draws the cue and shoots, then waits for the balls to stop. */
    PoolState shoot(ServerPlayer p, double angle, double power) {
        Casino.act(host, p, AT, Pool.CHARGE, 0, 0);
        // SHOOT carries the angle and power as double bits; it only counts after a CHARGE has
        // drawn the cue.
        Casino.act(host, p, AT, Pool.SHOOT, bits(angle), bits(power));
        // While the balls roll, shooting holds the shooter's seat; the loop then ticks, at most
        // 1_000 times, until it goes negative.
        assertEquals(pool(p).seat(p.getUUID()), pool(p).shooting());
        for (int i = 0; i < 1_000 && pool(p).shooting() >= 0; i++) host.tick(1);
        return pool(p);
    }

    /** A shot that touches one of the balls first and sinks it, without the cue or (but for itself) the eight. */
    static double[] down(Pool.Rack r, IntPredicate balls) {
        // Sweeps power up from 0.4 in steps of 0.2 and the angle round the circle in steps of
        // 0.002 radians. Each shot is simulated with Pool.shoot against the given rack, and the
        // first shot that qualifies is returned.
        for (float power = 0.4f; power < 1; power += 0.2f)
            for (float angle = 0; angle < 2 * Math.PI; angle += 0.002f) {
                Pool.Outcome o = Pool.shoot(r, angle, power, null);
                int hit = o.firstHit();
                // The first ball touched must be a positive ball number the predicate accepts,
                // still on the table, and among those sunk. There must be no scratch, and the
                // eight may only drop when it is the target.
                if (hit > 0 && balls.test(hit) && !r.down[hit] && o.sunk().contains(hit) && !o.scratched()
                        && (hit == 8 || !o.sunk().contains(8))) return new double[] {angle, power};
            }
        throw new AssertionError("no shot");
    }

    @Test
    void eightBallFromTheBreakToTheEightPocketedEarly() {
        Casino.station(host, level, "pool_table", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        assertTrue(Casino.last(ann, StanceNet.Stance.class).on());
        // With two at the table, NEW racks a game of eight-ball.
        Casino.act(host, ann, AT, Pool.NEW, 0, 0);
        PoolState s = pool(bob);
        int a = s.seat(ann.getUUID()), b = s.seat(bob.getUUID());
        assertEquals(PoolGame.EIGHT_BALL, s.game());
        // The order lists the two seats from low to high.
        assertArrayEquals(new int[] {Math.min(a, b), Math.max(a, b)}, s.order());
        ServerPlayer breaker = s.turn() == a ? ann : bob, other = breaker == ann ? bob : ann;
        int first = s.turn(), second = first == a ? b : a;
        // The breaker starts with the ball in hand behind the head string, and the table is not
        // yet broken.
        assertTrue(s.ballInHand() && s.behindHead() && !s.broken());
        // Out of turn, and a shot with the cue never drawn.
        refused(other, Pool.CHARGE, 0, 0);
        refused(breaker, Pool.SHOOT, bits(0), bits(1));

        s = shoot(breaker, 0, 1);
        // Replays the same break away from the server on a fresh rack, and judges it with
        // EightBall.judge. The verdict gives the expected message and whether the breaker keeps
        // the table.
        Pool.Outcome broke = Pool.shoot(Pool.racked(), 0, 1, null);
        EightBall.Verdict v = EightBall.judge(0, new String[] {breaker.getGameProfile().getName(),
                other.getGameProfile().getName()}, new int[2], false, Pool.racked(), broke, -1);
        assertEquals(v.said(), s.said());
        assertTrue(s.broken());
        assertEquals(v.goesOn() ? first : second, s.turn());
        assertEquals(-1, s.winner());

        ServerPlayer up = s.turn() == a ? ann : bob;
        // A shot that pots the eight while the shooter's group is still up, which loses.
        double[] shot = down(s.now(), ball -> ball == 8);
        s = shoot(up, shot[0], shot[1]);
        // Pocketed before clearing a group: the other wins.
        int loser = s.seat(up.getUUID());
        assertEquals(loser == a ? b : a, s.winner());
        assertTrue(s.said().contains("pockets the eight before clearing their group"), s.said());
        assertTrue(s.now().down[8]);
        // Once there is a winner, drawing the cue is turned down.
        refused(up, Pool.CHARGE, 0, 0);
    }

    @Test
    void theEightSunkInTheCalledPocketWins() {
        Casino.station(host, level, "pool_table", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        Casino.act(host, ann, AT, Pool.NEW, 0, 0);
        // Whoever holds the turn breaks with full power at angle 0.
        PoolState s = shoot(pool(ann).turn() == pool(ann).seat(ann.getUUID()) ? ann : bob, 0, 1);
        // Whoever is up pots their group (any ball but the eight on an open table) until the eight is theirs.
        for (int mine = s.groups()[s.turn()]; mine == EightBall.OPEN || EightBall.left(s.now(), mine) > 0;
                mine = s.groups()[s.turn()]) {
            int group = mine, turn = s.turn();
            // The group is copied into a local that does not change, so the predicate can use it.
            double[] shot = down(s.now(), ball -> ball != 8 && (group == EightBall.OPEN || EightBall.group(ball) == group));
            s = shoot(turn == s.seat(ann.getUUID()) ? ann : bob, shot[0], shot[1]);
            assertEquals(turn, s.turn(), s.said());
        }
        ServerPlayer up = s.turn() == s.seat(ann.getUUID()) ? ann : bob;
        double[] shot = down(s.now(), ball -> ball == 8);
        // The offline simulation gives the pocket the eight will drop into, and that pocket is
        // called before the shot.
        int pocket = Pool.shoot(s.now(), shot[0], shot[1], null).pocketOf(8);
        Casino.act(host, up, AT, Pool.CALL, pocket, 0);
        assertEquals(pocket, pool(up).called());
        s = shoot(up, shot[0], shot[1]);
        assertEquals(up.getGameProfile().getName() + " pockets the eight and wins!", s.said());
        assertEquals(s.seat(up.getUUID()), s.winner());
    }

    @Test
    void aScratchOnTheBreakGivesBallInHandBehindTheHeadString() {
        Casino.station(host, level, "pool_table", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        Casino.act(host, ann, AT, Pool.NEW, 0, 0);
        ServerPlayer breaker = pool(ann).turn() == pool(ann).seat(ann.getUUID()) ? ann : bob;
        ServerPlayer next = breaker == ann ? bob : ann;
        int fouler = pool(ann).turn();
        // Straight into the near corner, touching nothing.
        PoolState s = shoot(breaker, Math.atan2(-Pool.HALF_WIDE, -Pool.HALF_LONG / 2), 0.5);
        // The scratch costs the breaker one foul and passes the turn to the other player.
        assertEquals(1, s.fouls()[fouler]);
        assertEquals(EightBall.Foul.SCRATCH.why, s.lastFoul());
        assertEquals(s.seat(next.getUUID()), s.turn());
        assertTrue(s.ballInHand() && s.behindHead() && !s.now().down[Pool.CUE]);
        // In hand behind the head string only, and only for the one whose turn it is.
        refused(next, Pool.PLACE, bits(0), bits(0.2));
        refused(breaker, Pool.PLACE, bits(0.3), bits(-1.2));
        Casino.act(host, next, AT, Pool.PLACE, bits(0.3), bits(-1.2));
        s = pool(next);
        assertTrue(s.placed());
        assertEquals(0.3, s.now().x[Pool.CUE]);
        // The cue laid down again is no longer drawn: no shot.
        Casino.act(host, next, AT, Pool.CHARGE, 0, 0);
        // charging holds the drawing player's seat; DOWN lays the cue down and resets it to -1.
        assertEquals(s.turn(), pool(next).charging());
        Casino.act(host, next, AT, Pool.DOWN, 0, 0);
        assertEquals(-1, pool(next).charging());
        refused(next, Pool.SHOOT, bits(0), bits(1));
    }

    @Test
    void cutthroatPlaysOnWithoutThoseWhoLeaveUntilOneIsLeft() {
        Casino.station(host, level, "pool_table", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT), cy = player("Cy", AT);
        // Three at the table make the game cutthroat.
        Casino.act(host, bob, AT, Pool.NEW, 0, 0);
        PoolState s = pool(ann);
        assertEquals(PoolGame.CUTTHROAT, s.game());
        assertEquals(3, s.order().length);
        // The one is racked at the apex.
        assertEquals(Pool.HALF_LONG / 2, s.now().y[1]);
        // The player on turn leaves: the turn passes to the next in order.
        List<ServerPlayer> in = new ArrayList<>(List.of(ann, bob, cy));
        // Copied into a local that does not change, so the filter can use it.
        PoolState racked = s;
        ServerPlayer up = in.stream().filter(p -> racked.seat(p.getUUID()) == racked.turn()).findFirst().orElseThrow();
        in.remove(up);
        // place gives the turn holder's position in the order, so the next in order after they
        // leave is at (at + 1) % 3.
        int at = s.place(s.turn());
        host.clientSends(up, new CasinoNet.Leave());
        ServerPlayer stay = in.get(0);
        s = pool(stay);
        assertEquals(s.order()[(at + 1) % 3], s.turn());
        assertEquals(-1, s.winner());
        host.clientSends(in.get(1), new CasinoNet.Leave());
        // When a second player leaves, the one who is left wins.
        assertEquals(pool(stay).seat(stay.getUUID()), pool(stay).winner());
        assertTrue(pool(stay).said().endsWith(stay.getGameProfile().getName() + " wins!"));
    }

    // ---- shuffleboard -------------------------------------------------------------------------------------------

    /** The strength that leaves a lone weight at {@code y}. */
    static double to(double y) {
        // With steady slowing, speed squared is 2 × slowing × distance. Here the distance is from
        // Shuffle.FROM to y and the slowing is Shuffle.SLIDE, and the speed is divided by
        // TOP_SPEED to give a strength fraction. y = FROM gives 0.
        return Math.sqrt(2 * Shuffle.SLIDE * (y - Shuffle.FROM)) / Shuffle.TOP_SPEED;
    }

    @Test
    void singlesPlayedToFifteenEndByEnd() {
        Casino.station(host, level, "shuffleboard", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        Casino.act(host, ann, AT, Shuffle.NEW, 0, 0);
        ShuffleState s = shuffle(ann);
        assertEquals(Shuffle.SINGLES, s.game());
        assertFalse(s.setup());
        // The side Ann plays for, taken from her place at the table.
        int annSide = s.side(s.place(s.seat(ann.getUUID())));
        // Ann lays hers at 4, 3, 2 and 1, each short of the last; Bob's never leave the hand.
        double[] lays = {3.265, 3.0, 2.6, 2.0};
        int laid = 0;
        // Sixteen slides make two ends of eight, four weights each.
        for (int slide = 0; slide < 16; slide++) {
            s = shuffle(ann);
            ServerPlayer up = s.players()[s.seats()[s.turn()]].equals(ann.getUUID()) ? ann : bob;
            // On every slide, the player who is not up is turned down first.
            refused(up == ann ? bob : ann, Shuffle.SLIDE_ONE, bits(0), bits(0.5));
            // Bob always sends a strength of 0.
            double strength = up == ann ? to(lays[laid++ % 4]) : 0;
            Casino.act(host, up, AT, Shuffle.SLIDE_ONE, bits(0), bits(strength));
            assertEquals(s.slid() + 1, shuffle(ann).slid());
            // 100 ticks let the slid weight come to rest before the state is read.
            host.tick(100);
            s = shuffle(ann);
            // After the eighth slide the first end is scored: Ann's four weights score 4 + 3 + 2 +
            // 1 = 10, and play moves to end 2.
            if (slide == 7) {
                assertEquals(10, s.points()[annSide], s.said());
                assertEquals(2, s.end());
                assertEquals("End 1: 10 to Ann.", s.said());
            }
        }
        // The second end repeats the first, for 20 to 0, which ends the game, names Ann's side
        // winner and returns to setup.
        assertEquals(20, s.points()[annSide]);
        assertEquals(0, s.points()[1 - annSide]);
        assertEquals(annSide, s.winner());
        assertTrue(s.setup());
        assertTrue(s.said().endsWith("Game to Ann!"));
        refused(ann, Shuffle.SLIDE_ONE, bits(0), bits(0.5));
    }

    @Test
    void aWeightShortOfTheLineComesOffAndAPlayerLeavingEndsTheGame() {
        Casino.station(host, level, "shuffleboard", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        Casino.act(host, ann, AT, Shuffle.NEW, 0, 0);
        ServerPlayer up = shuffle(ann).players()[shuffle(ann).seats()[shuffle(ann).turn()]].equals(ann.getUUID()) ? ann : bob;
        Casino.act(host, up, AT, Shuffle.SLIDE_ONE, bits(0), bits(to(0)));
        host.tick(100);
        ShuffleState s = shuffle(ann);
        // The first weight was played and came off.
        assertTrue(s.now().played[0] && s.now().off[0]);
        assertEquals("Short of the line: the weight comes off.", s.said());
        host.clientSends(bob, new CasinoNet.Leave());
        // Bob leaving ends the game with no winner and returns the board to setup.
        assertTrue(shuffle(ann).setup());
        assertEquals(-1, shuffle(ann).winner());
    }

    // ---- darts --------------------------------------------------------------------------------------------------

    /** The middle of a bed on the board, in millimetres. */
    static double[] aim(Darts.Hit hit) {
        // Bulls have no sector: 50 aims at the centre, 25 at 11 mm straight up.
        if (hit.number() == 50 || hit.number() == 25) return new double[] {0, hit.number() == 50 ? 0 : 11};
        int sector = 0;
        while (Darts.SECTORS[sector] != hit.number()) sector++;
        // Treble at radius 103, double at 166, single at 60, with 18 degrees per sector measured
        // from straight up. Sector 0 as a treble aims at (0, 103).
        double r = hit.times() == 3 ? 103 : hit.times() == 2 ? 166 : 60, a = Math.toRadians(sector * 18);
        return new double[] {r * Math.sin(a), r * Math.cos(a)};
    }

    /** The arm raised and a dart thrown true at the point: no sway held, strength on the aim. */
    void dart(ServerPlayer p, double[] at) {
        Casino.act(host, p, AT, Darts.CHARGE, 0, 0);
        // packThrow and pack fold the throw settings and the aim point into the two action
        // arguments.
        Casino.act(host, p, AT, Darts.THROW, Darts.packThrow(Darts.TRUE, 0), Darts.pack(at[0], at[1]));
    }

    @Test
    void fiveOhOneBullUpLegsAndTheMatch() {
        Casino.station(host, level, "dart_board", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        // Choosing 501 starts with the bull-up, which decides who starts.
        Casino.act(host, ann, AT, Darts.GAME, Darts.X501, 0);
        DartsState s = darts(ann);
        assertEquals(Darts.BULL_UP, s.phase());
        ServerPlayer[] at = new ServerPlayer[Darts.PLAYERS];
        at[s.seat(ann.getUUID())] = ann;
        at[s.seat(bob.getUUID())] = bob;
        ServerPlayer first = at[s.turn()];
        refused(first == ann ? bob : ann, Darts.CHARGE, 0, 0);
        // A throw before the arm is raised.
        refused(first, Darts.THROW, Darts.packThrow(Darts.TRUE, 0), Darts.pack(0, 0));
        // The first dart lands 40 mm from the centre and the second at the centre, so the second
        // thrower starts.
        dart(first, new double[] {0, 40});
        dart(at[darts(ann).turn()], new double[] {0, 0});
        s = darts(ann);
        assertEquals(Darts.PLAYING, s.phase());
        // The second landed nearer the bull and starts.
        int starter = s.seat((first == ann ? bob : ann).getUUID());
        assertEquals(starter, s.turn());
        assertEquals(starter, s.legStarter());

        int legs = 0;
        // Throws at most 400 darts, until the match is won.
        for (int n = 0; n < 400 && s.phase() != Darts.MATCH_WON; n++) {
            // A new leg starts, or the last turn's darts come out, as the arm is raised.
            int seat = s.turn(), was = s.phase() == Darts.LEG_WON ? 501 : s.counts()[seat];
            // Between turns, the turn starts at the current count with no darts thrown yet.
            int start = s.between() ? was : s.turnStart(), thrown = s.between() ? 0 : s.thrown();
            // nextOut gives a dart that goes out from the remaining count with the darts left in
            // the turn; null means no such dart, and the treble 20 is aimed at instead.
            Darts.Hit want = Darts.nextOut(was, 3 - thrown);
            dart(at[seat], aim(want == null ? new Darts.Hit(20, 3) : want));
            DartsState after = darts(ann);
            DartsState.Dart d = after.darts().get(after.darts().size() - 1);
            // Darts.x01 predicts the result of the dart; a count of 0 means the leg was won.
            Darts.Counted c = Darts.x01(Darts.X501, was, start, true, d.hit());
            if (c.count() == 0) {
                assertEquals(s.legs()[seat] + 1, after.legs()[seat]);
                legs++;
            } else {
                assertEquals(c.count(), after.counts()[seat]);
                // The turn passes on a bust, or after the third dart, when two had already been
                // thrown.
                assertEquals(c.bust() || thrown == 2, after.turn() != seat);
            }
            s = after;
        }
        assertEquals(Darts.MATCH_WON, s.phase());
        assertEquals(Darts.LEGS_TO_WIN, s.legs()[s.winner()]);
        // Counting every leg won, the match took two or three legs.
        assertTrue(legs >= 2 && legs <= 3);
        assertTrue(s.said().endsWith("wins the match!"));
        refused(at[s.turn()], Darts.CHARGE, 0, 0);
        // NEW goes back to the bull-up with the legs cleared.
        Casino.act(host, ann, AT, Darts.NEW, 0, 0);
        assertEquals(Darts.BULL_UP, darts(ann).phase());
        assertEquals(0, darts(ann).legs()[s.winner()]);
    }

    @Test
    void theSwayReadsTheThrowersMeterAtTheBar() {
        Casino.station(host, level, "dart_board", AT, 0);
        ServerPlayer ann = player("Ann", AT);
        // Round the clock for one player goes straight to PLAYING.
        Casino.act(host, ann, AT, Darts.GAME, Darts.CLOCK, 0);
        assertEquals(Darts.PLAYING, darts(ann).phase());
        Casino.act(host, ann, AT, Darts.CHARGE, 0, 0);
        assertEquals(0f, darts(ann).tipsy());
        double[] one = aim(new Darts.Hit(1, 1));
        Casino.act(host, ann, AT, Darts.THROW, Darts.packThrow(Darts.TRUE, 0), Darts.pack(one[0], one[1]));
        Lounge lounge = Lounge.of(host.server());
        // A sip from menu item 4 raises Ann's meter; it is read at the next CHARGE.
        lounge.drinker(ann).sips(Bar.MENU.get(4), 1);
        Casino.act(host, ann, AT, Darts.CHARGE, 0, 0);
        DartsState s = darts(ann);
        assertTrue(s.tipsy() > 0);
        // The sway shown is the meter as a fraction of Bar.FULL, as a float.
        assertEquals((float) (lounge.meter(ann) / Bar.FULL), s.tipsy());
        // Round the clock: the 1 was aimed at and hit.
        assertEquals(2, s.counts()[s.seat(ann.getUUID())]);
    }

    // ---- alley roller -------------------------------------------------------------------------------------------

    @Test
    void nineBallsScoredAsTheySinkWithARivalBesideAndTheBestKeptAcrossARestart() {
        Casino.station(host, level, "alley_roller", AT, 0);
        Casino.station(host, level, "alley_roller", NEXT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", NEXT);
        // CHARGE before START is turned down.
        refused(ann, Alley.CHARGE, 0, 0);
        Casino.act(host, ann, AT, Alley.START, 0, 0);
        AlleyState s = alley(ann);
        assertFalse(s.over());
        assertEquals(level.getGameTime(), s.startedAt());
        refused(ann, Alley.START, 0, 0);
        // No ball taken up; then during the count-in.
        refused(ann, Alley.ROLL, bits(0), bits(0.5));
        Casino.act(host, ann, AT, Alley.CHARGE, 0, 0);
        // charging holds the seat that took up the ball, 0 here.
        assertEquals(0, alley(ann).charging());
        // During the count-in a roll is turned down even with a ball taken up.
        refused(ann, Alley.ROLL, bits(0), bits(0.5));
        host.tick(Alley.COUNT_IN);
        // Takes the first index with a positive score from Alley.scores(0, 40), and turns it into
        // a strength of index / 40; index 12 gives 0.3.
        int[] scores = Alley.scores(0, 40);
        int pick = 0;
        while (scores[pick] <= 0) pick++;
        float strength = (float) (pick / 40.0);
        // Alley.roll predicts the score each ball rolled this way earns.
        int each = Alley.roll(0, strength).score();
        // Aimed right, the ball lands keeping 55% of its sideways speed, as of its run up the face, and drops into the right cup.
        assertEquals(100, Alley.roll(0.18, 0.675).score());
        for (int ball = 0; ball < Alley.BALLS; ball++) {
            Casino.act(host, ann, AT, Alley.CHARGE, 0, 0);
            Casino.act(host, ann, AT, Alley.ROLL, bits(0), bits(strength));
            assertEquals(ball + 1, alley(ann).balls());
            if (ball == 0) {
                // Not on the heels of the last ball.
                Casino.act(host, ann, AT, Alley.CHARGE, 0, 0);
                // A second roll before Alley.ROLL_GAP has passed is turned down.
                refused(ann, Alley.ROLL, bits(0), bits(strength));
            }
            host.tick(Alley.ROLL_GAP);
        }
        // Right after the last roll some balls are still running, so the score is below the full
        // total.
        assertTrue(alley(ann).score() < each * Alley.BALLS);
        // 200 ticks let every ball drop, end the game and settle the best.
        host.tick(200);
        s = alley(ann);
        assertEquals(each * Alley.BALLS, s.score());
        assertTrue(s.over());
        assertEquals(each * Alley.BALLS, s.best());
        assertEquals("Ann", s.bestName());
        // Bob, at the station beside Ann's, appears as a rival with no score and no balls.
        assertEquals(List.of(new AlleyState.Rival("Bob", 0, 0)), s.rivals());
        assertEquals("Ann", s.winner());
        assertEquals(List.of(new AlleyState.Rival("Ann", each * Alley.BALLS, Alley.BALLS)), alley(bob).rivals());
        host.stop();

        // A reboot on the same folder keeps the saved best and its holder.
        boot();
        Casino.station(host, level, "alley_roller", AT, 0);
        s = alley(player("Cy", AT));
        assertEquals(each * Alley.BALLS, s.best());
        assertEquals("Ann", s.bestName());
    }

    // ---- air hockey ---------------------------------------------------------------------------------------------

    /** The mallet sent toward a point, on the seat's own half ({@code y} toward its own end), for one tick. */
    void mallet(ServerPlayer p, int seat, double x, double y) {
        // Seat 0's end lies toward negative y, so its y is negated; each caller gives y measured
        // toward its own end.
        Casino.act(host, p, AT, AirHockey.MOVE, AirHockey.pack(x, seat == 0 ? -y : y), 0);
        host.tick(1);
    }

    /** The one with the puck on their half goes round it and drives it straight at the far goal. */
    int drive(ServerPlayer[] at) {
        HockeyState s = hockey(at[0]);
        // A puck on the negative half belongs to seat 0.
        int seat = s.py() < 0 ? 0 : 1;
        // The other mallet is parked at the side, near its own end.
        mallet(at[1 - seat], 1 - seat, 0.6, 1.5);
        // Goes to the side, back behind the puck, across to the centre line, then drives forward
        // to 0.12 through the puck. It then waits up to 60 ticks for the phase to change.
        mallet(at[seat], seat, 0.6, 0.2);
        mallet(at[seat], seat, 0.6, 1.5);
        mallet(at[seat], seat, 0, 1.5);
        mallet(at[seat], seat, 0, 0.12);
        for (int i = 0; i < 60 && hockey(at[0]).phase() == AirHockey.PLAYING; i++) host.tick(1);
        return seat;
    }

    void until(ServerPlayer p, int phase) {
        // Ticks at most 500 times, waiting for the phase.
        for (int i = 0; i < 500 && hockey(p).phase() != phase; i++) host.tick(1);
        assertEquals(phase, hockey(p).phase());
    }

    @Test
    void airHockeyGoalsGamesTheMatchAndARematch() {
        Casino.station(host, level, "air_hockey", AT, 0);
        ServerPlayer ann = player("Ann", AT);
        // Alone at the table, the first player waits.
        assertEquals(AirHockey.WAITING, hockey(ann).phase());
        ServerPlayer bob = player("Bob", AT);
        HockeyState s = hockey(ann);
        ServerPlayer[] at = new ServerPlayer[2];
        at[s.seat(ann.getUUID())] = ann;
        at[s.seat(bob.getUUID())] = bob;
        // The second player's arrival starts the count-in, with the puck served on seat 0's half.
        assertEquals(AirHockey.COUNTING, s.phase());
        assertEquals(-AirHockey.SERVE, s.py(), 1e-6);
        // NEW mid-match is turned down.
        refused(ann, AirHockey.NEW, 0, 0);
        until(ann, AirHockey.PLAYING);
        int goals = 0;
        // Capped at 100 goals, in case the drive never scores.
        while (hockey(ann).winner() < 0 && goals < 100) {
            s = hockey(ann);
            int scorer = drive(at);
            HockeyState after = hockey(ann);
            goals++;
            if (after.phase() == AirHockey.SCORED) {
                assertEquals(s.scores()[scorer] + 1, after.scores()[scorer]);
                // The one scored on serves.
                assertEquals(scorer == 0 ? AirHockey.SERVE : -AirHockey.SERVE, after.py(), 1e-6);
                assertEquals("Goal for " + at[scorer].getGameProfile().getName() + "!", after.said());
                until(ann, AirHockey.PLAYING);
            } else if (after.phase() == AirHockey.GAME_WON) {
                assertEquals(AirHockey.GOALS_TO_WIN, after.scores()[scorer]);
                assertEquals(s.games()[scorer] + 1, after.games()[scorer]);
                // A won game goes back to the count-in with the goals cleared.
                until(ann, AirHockey.COUNTING);
                assertArrayEquals(new int[2], hockey(ann).scores());
                until(ann, AirHockey.PLAYING);
            } else {
                assertEquals(AirHockey.WON, after.phase());
                assertEquals(scorer, after.winner());
            }
        }
        s = hockey(ann);
        assertEquals(AirHockey.GAMES_TO_WIN, s.games()[s.winner()]);
        // The match could not have been won with fewer than two games' worth of goals.
        assertTrue(goals >= 2 * AirHockey.GOALS_TO_WIN);
        // A rematch asked and taken up.
        Casino.act(host, at[s.winner()], AT, AirHockey.NEW, 0, 0);
        // The first NEW records who asked; the other player's NEW starts the new match from the
        // count-in.
        assertEquals(s.winner(), hockey(ann).asked());
        Casino.act(host, at[1 - s.winner()], AT, AirHockey.NEW, 0, 0);
        s = hockey(ann);
        assertEquals(AirHockey.COUNTING, s.phase());
        assertEquals(-1, s.winner());
        assertArrayEquals(new int[2], s.games());
    }

    @Test
    void aPuckHeldOnOneSideGoesOverAndAnUnansweredRematchLapses() {
        Casino.station(host, level, "air_hockey", AT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", AT);
        until(ann, AirHockey.PLAYING);
        // One tick before HALF_TICKS the puck is still on seat 0's half; on the next tick it goes
        // over to the other side at +SERVE.
        host.tick(AirHockey.HALF_TICKS - 1);
        assertTrue(hockey(ann).py() < 0);
        host.tick(1);
        HockeyState s = hockey(ann);
        assertEquals(AirHockey.SERVE, s.py(), 1e-6);
        assertTrue(s.said().startsWith("Too long on "), s.said());
        host.clientSends(bob, new CasinoNet.Leave());
        // Bob leaving sends the table back to waiting.
        assertEquals(AirHockey.WAITING, hockey(ann).phase());
    }

    // ---- arcade hoops -------------------------------------------------------------------------------------------

    /** A throw that drops through the hoop standing in the middle: {pitch, strength}. */
    static float[] make() {
        // Tries pitches from 0 to 40 in fives. For each, Hoops.band gives a range of strengths
        // from the middle, and the pitch is taken if the range's midpoint is a make.
        for (int pitch = 0; pitch <= 40; pitch += 5) {
            double[] band = Hoops.band(Hoops.MIDDLE_X, 0, pitch, 200);
            if (band != null && Hoops.made(Hoops.fly((float) Hoops.MIDDLE_X, 0, pitch, (float) ((band[0] + band[1]) / 2)).end()))
                return new float[] {pitch, (float) ((band[0] + band[1]) / 2)};
        }
        throw new AssertionError("no make");
    }

    static long yawPitch(float yaw, float pitch) {
        // The yaw's bits go in the high 32 bits and the pitch's in the low 32; the mask stops a
        // negative pitch's bits from filling the high half.
        return (long) Float.floatToIntBits(yaw) << 32 | Float.floatToIntBits(pitch) & 0xFFFFFFFFL;
    }

    @Test
    void hoopsAloneAfterTheWaitMakesCountAfterTheFlightAndTheBestIsKept() {
        Casino.station(host, level, "arcade_hoops", AT, 0);
        ServerPlayer ann = player("Ann", AT);
        float[] make = make();
        Casino.act(host, ann, AT, Hoops.START, 0, 0);
        HoopsState s = hoops(ann);
        assertTrue(s.round());
        // A solo start waits PAIR_WAIT ticks for a partner before the round begins.
        assertEquals(level.getGameTime() + Hoops.PAIR_WAIT, s.startedAt());
        host.tick(1);
        // While waiting, Ann is in the line, and throwing is turned down.
        assertEquals(List.of("Ann"), hoops(ann).line());
        refused(ann, Hoops.CHARGE, 0, 0);
        // After the wait and the count-in the line is empty and play is open.
        host.tick(Hoops.PAIR_WAIT + Hoops.COUNT_IN);
        assertEquals(List.of(), hoops(ann).line());
        // No ball taken up.
        refused(ann, Hoops.THROW, yawPitch(0, make[0]), bits(make[1]));
        for (int i = 0; i < 3; i++) {
            Casino.act(host, ann, AT, Hoops.CHARGE, 0, 0);
            Casino.act(host, ann, AT, Hoops.THROW, yawPitch(0, make[0]), bits(make[1]));
            assertTrue(Hoops.made(hoops(ann).shots().get(i).end()));
            // Counted once it has dropped.
            if (i == 0) {
                // A make is counted only once its FLIGHT ticks have passed, and is worth 2.
                host.tick(Hoops.FLIGHT - 1);
                assertEquals(0, hoops(ann).score());
                host.tick(1);
                assertEquals(2, hoops(ann).score());
            }
            host.tick(Hoops.THROW_GAP);
        }
        host.tick(Hoops.FLIGHT);
        // Three makes for 6.
        assertEquals(6, hoops(ann).score());
        // Running out the game time ends the round, records the standing and keeps the best.
        host.tick(Hoops.GAME_TICKS);
        s = hoops(ann);
        assertFalse(s.round());
        assertEquals(List.of(new HoopsState.Standing("Ann", 6)), s.standings());
        assertEquals("Ann", s.winner());
        assertEquals(6, s.best());
        host.stop();

        boot();
        Casino.station(host, level, "arcade_hoops", AT, 0);
        s = hoops(player("Cy", AT));
        assertEquals(6, s.best());
        assertEquals("Ann", s.bestName());
    }

    @Test
    void twoMachinesPairHeadToHeadAndATieGoesToOvertime() {
        Casino.station(host, level, "arcade_hoops", AT, 0);
        Casino.station(host, level, "arcade_hoops", NEXT, 0);
        ServerPlayer ann = player("Ann", AT), bob = player("Bob", NEXT);
        Casino.act(host, ann, AT, Hoops.START, 0, 0);
        // Bob starts while Ann is still waiting, so the two pair and share one start time.
        host.tick(10);
        Casino.act(host, bob, NEXT, Hoops.START, 0, 0);
        HoopsState a = hoops(ann), b = hoops(bob);
        assertEquals("Bob", a.versus());
        assertEquals("Ann", b.versus());
        assertEquals(level.getGameTime(), a.startedAt());
        assertEquals(a.startedAt(), b.startedAt());
        // Nobody throws, so it is 0 to 0 at time and both go to overtime.
        host.tick(Hoops.COUNT_IN + Hoops.GAME_TICKS + Hoops.FLIGHT);
        assertTrue(hoops(ann).overtime() && hoops(bob).overtime());
        assertTrue(hoops(ann).round());
        // Overtime also ends level, which gives an empty winner.
        host.tick(Hoops.OVERTIME_TICKS);
        a = hoops(ann);
        assertFalse(a.round());
        assertEquals(2, a.standings().size());
        assertEquals("", a.winner());
    }
}
