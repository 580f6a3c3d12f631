/*
 * Boots a server per test with its directory set to a JUnit temp folder, and drives the lounge
 * stations through the Casino helpers: the bar, booth table service, Ferris wheel, telescope and
 * guest-list rope. A listener registered once in a static block records each TelescopeSummon and
 * handles it when answering is set. Setup clears both so that no test sees another's posts.
 * Bar.tuning is static and some tests replace it, so teardown restores USUAL. Tests that need
 * fixed random rolls replace CasinoHooks.SERVER with a seeded server after boot.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.game.Ferris;
import com.cylaro.mod.casino.game.Sky;
import com.cylaro.mod.casino.net.BarState;
import com.cylaro.mod.casino.net.BoothState;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.FerrisState;
import com.cylaro.mod.casino.net.RopeState;
import com.cylaro.mod.casino.net.SkyState;
import com.cylaro.mod.casino.station.Place;
import com.cylaro.mod.casino.station.StationBlock;
import com.cylaro.mod.casino.station.StationBlockEntity;
import com.mojang.authlib.properties.Property;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.HostStart;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bar, table service, the Ferris wheel, the telescope and the guest-list door, through the start. */
class LoungeTest {
    static final BlockPos AT = new BlockPos(0, 64, 0);
    static final String REFUSED = "That move is not open now.";
    /**
     * Drink ids sent as the value of a Bar.ORDER move.
     */
    static final int LAGER = 0, WHISKEY = 4, EMBER = 6, CLEAR = 16, SODA_POP = 17;
    /** Every summons posted, and whether a listener answers them. */
    static final List<TelescopeSummon> POSTED = new ArrayList<>();
    /**
     * Read by the static listener; reset to false before each test.
     */
    static boolean answering;

    static {
        // Registered once for the class, so it outlives each host; that is why POSTED is cleared
        // in start.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TelescopeSummon.class, e -> {
            POSTED.add(e);
            // A listener handling the event marks it handled, which the answered-summons test
            // relies on.
            if (answering) e.handle();
        });
    }

    @TempDir
    Path dir;
    HostStart host;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = HostStart.boot();
        // Saved lounge data goes to the temp folder; the restart test points the second boot at
        // the same folder.
        host.server().directory = dir;
        level = host.level();
        POSTED.clear();
        answering = false;
    }

    @AfterEach
    void stop() {
        host.stop();
        // Tuning is static, so the next test must not inherit a custom one.
        Bar.tuning = Bar.Tuning.USUAL;
    }

    void leave(ServerPlayer p) {
        // Leave arrives as a client packet, the same way a real player stands up.
        host.clientSends(p, new CasinoNet.Leave());
    }

    /** Orders a drink, waits for it to be poured and slid over, and sips it dry. */
    void drink(ServerPlayer p, int drink) {
        // The player must already be seated at the bar at AT. The order starts pouring at once.
        Casino.act(host, p, AT, Bar.ORDER, drink, 0);
        assertEquals(BarState.POURING, Casino.view(p, BarState::read).phase());
        // After pour and slide the glass is HELD and FULL; a SIP of 1 starts sipping, and
        // GLASS_TICKS later the glass is drunk.
        host.tick(Bar.POUR_TICKS + Bar.SLIDE_TICKS);
        BarState held = Casino.view(p, BarState::read);
        assertEquals(BarState.HELD, held.phase());
        assertEquals(BarState.FULL, held.level());
        Casino.act(host, p, AT, Bar.SIP, 1, 0);
        assertTrue(Casino.view(p, BarState::read).sipping());
        host.tick(Bar.GLASS_TICKS);
    }

    /**
     * Uses a custom tuning under which the second drink completes a tolerance level. It checks the
     * drink prices, the meter, the effects and the tolerance, and that a Tipsy update reaches a
     * nearby player but not one 500 blocks away.
     */
    @Test
    void twoDrinksMoveTheMeterTheEffectsAndTheToleranceSeenByThoseNear() {
        Bar.tuning = new Bar.Tuning(10, 2, 3, 0.05);
        Casino.station(host, level, "bar", AT, 0);
        ServerPlayer ann = Casino.guest(host, "Ann", 10_000), near = Casino.guest(host, "Near", 0),
                far = Casino.guest(host, "Far", 0);
        // Moved far off, so this player is outside the range Tipsy updates are sent to.
        far.setPos(500, 64, 0);
        Casino.click(level, ann, AT, Direction.NORTH);
        assertEquals(0, Casino.last(ann, CasinoNet.Seated.class).seat());
        // A plain seat of a main bar: no soft drinks, no VIP shelf.
        List<Bar.Drink> menu = Casino.last(ann, CasinoNet.BarMenu.class).drinks();
        // A plain seat at a main bar lists 14 drinks, none from the soda or VIP shelf.
        assertEquals(14, menu.size());
        assertTrue(menu.stream().noneMatch(d -> d.shelf() == Bar.SODA || d.shelf() == Bar.VIP));

        drink(ann, EMBER);
        // Ember costs 2,500: 10,000 down to 7,500.
        assertEquals(7_500, Casino.money(ann));
        BarState s = Casino.view(ann, BarState::read);
        assertEquals(BarState.EMPTY, s.phase());
        assertEquals(0, s.tolerance());
        CasinoNet.Tipsy t = Casino.last(near, CasinoNet.Tipsy.class);
        assertEquals(ann.getId(), t.entity());
        // Ember alone raises the meter to 31, with the ember effect listed.
        assertEquals(31, t.meter());
        assertTrue(Bar.has(t.effects(), "ember"));
        assertNull(Casino.last(far, CasinoNet.Tipsy.class));

        drink(ann, LAGER);
        // Lager costs 250, and the meter reaches 46.
        assertEquals(7_250, Casino.money(ann));
        // The second drink completes a level of tolerance.
        assertEquals(1, Casino.view(ann, BarState::read).tolerance());
        assertEquals(46, Casino.last(ann, CasinoNet.Tipsy.class).meter());
        // The server-side meter agrees with the broadcast value to within 0.5.
        assertEquals(46, BarTable.meter(ann), 0.5);
    }

    /**
     * Three whiskeys put Bob down and cut him off. While he is down, every order is refused; once
     * he is up, only a drink that clears is served, and drinking it lifts the cut-off and empties
     * the meter.
     */
    @Test
    void aDownGuestIsRefusedAndACutOffOneServedOnlyWhatClears() {
        Casino.station(host, level, "bar", AT, 0);
        ServerPlayer bob = Casino.guest(host, "Bob", 10_000);
        Casino.click(level, bob, AT, Direction.NORTH);
        drink(bob, WHISKEY);
        drink(bob, WHISKEY);
        Casino.act(host, bob, AT, Bar.ORDER, WHISKEY, 0);
        host.tick(Bar.POUR_TICKS + Bar.SLIDE_TICKS);
        Casino.act(host, bob, AT, Bar.SIP, 1, 0);
        host.tick(Bar.GLASS_TICKS);
        // Put on the floor partway through the third: the rest is spilled.
        BarState s = Casino.view(bob, BarState::read);
        assertEquals(BarState.EMPTY, s.phase());
        assertTrue(s.cutOff());
        // Down above 0 in the Tipsy update means he is on the floor.
        assertTrue(Casino.last(bob, CasinoNet.Tipsy.class).down() > 0);
        long money = Casino.money(bob);
        Casino.act(host, bob, AT, Bar.ORDER, CLEAR, 0);
        assertEquals(REFUSED, Casino.note(bob));
        // A refused order charges nothing.
        assertEquals(money, Casino.money(bob));

        // After LYING_TICKS and RISING_TICKS he is up again but still cut off.
        host.tick(Bar.LYING_TICKS + Bar.RISING_TICKS);
        Casino.act(host, bob, AT, Bar.ORDER, LAGER, 0);
        // A lager is not served to someone cut off: the glass stays EMPTY and nothing is charged.
        assertEquals(BarState.EMPTY, Casino.view(bob, BarState::read).phase());
        drink(bob, CLEAR);
        assertFalse(Casino.view(bob, BarState::read).cutOff());
        assertEquals(0, BarTable.meter(bob));
        // Only the clearing drink was charged, 500, since the lager order was never served.
        assertEquals(money - 500, Casino.money(bob));
    }

    /**
     * A high-tier bar with a fresh seeded casino: seat 3 serves only soft drinks, while the core
     * seat shows the VIP shelf.
     */
    @Test
    void aSodaSeatServesSoftDrinksAndAHighBarItsVipShelf() {
        Casino.station(host, level, "bar", AT, 0);
        // Raises the station to HIGH before anyone sits, so the menus are built for that tier.
        level.setBlock(AT, level.getBlockState(AT).setValue(StationBlock.TIER, StationBlock.Tier.HIGH), 3);
        CasinoHooks.SERVER = new CasinoServer(new Random(1));
        ServerPlayer kid = Casino.guest(host, "Kid", 1_000), vip = Casino.guest(host, "Vip", 100_000);
        Casino.click(level, kid, AT.offset(3, 0, 0), Direction.NORTH);
        Casino.click(level, vip, AT, Direction.NORTH);
        assertEquals(3, Casino.last(kid, CasinoNet.Seated.class).seat());
        // The soda seat's whole menu is soft drinks; the VIP seat's menu includes the VIP shelf.
        assertTrue(Casino.last(kid, CasinoNet.BarMenu.class).drinks().stream().allMatch(d -> d.shelf() == Bar.SODA));
        assertTrue(Casino.last(vip, CasinoNet.BarMenu.class).drinks().stream().anyMatch(d -> d.shelf() == Bar.VIP));
        BarState s = Casino.view(kid, BarState::read);
        // The kid's view reports both the soda seat and the VIP tier of the bar.
        assertTrue(s.soda() && s.vip());
        Casino.act(host, kid, AT, Bar.ORDER, LAGER, 0);
        assertEquals(REFUSED, Casino.note(kid));
        drink(kid, SODA_POP);
        // Soft drinks change nothing.
        assertNull(Casino.last(kid, CasinoNet.Tipsy.class));
        // The soda pop costs 300, and no Tipsy update is sent.
        assertEquals(700, Casino.money(kid));
    }

    /**
     * A tuning under which one lager completes a level. After a full stop and reboot onto the same
     * folder, the level is read back.
     */
    @Test
    void toleranceIsKeptAcrossARestart() {
        Bar.tuning = new Bar.Tuning(10, 1, 3, 0.05);
        Casino.station(host, level, "bar", AT, 0);
        ServerPlayer cy = Casino.guest(host, "Cy", 1_000);
        Casino.click(level, cy, AT, Direction.NORTH);
        drink(cy, LAGER);
        assertEquals(1, Casino.view(cy, BarState::read).tolerance());
        // Stopping saves; the custom tuning stays in place for the second boot until teardown.
        host.stop();

        host = HostStart.boot();
        host.server().directory = dir;
        level = host.level();
        Casino.station(host, level, "bar", AT, 0);
        // The same name rejoins with no money, so only the saved tolerance is being checked.
        cy = Casino.guest(host, "Cy", 0);
        Casino.click(level, cy, AT, Direction.NORTH);
        assertEquals(1, Casino.view(cy, BarState::read).tolerance());
    }

    /**
     * Dee orders at a booth and her team's name and colour are shown with the drink. A second
     * order is refused while one is in hand, and the drink is drunk while it stands on the table.
     */
    @Test
    void tableServiceBringsTheDrinkAndShowsTheGuestsClan() {
        Casino.station(host, level, "booth", AT, 0);
        ServerPlayer dee = Casino.guest(host, "Dee", 5_000), eve = Casino.guest(host, "Eve", 0);
        PlayerTeam reds = host.server().getScoreboard().addPlayerTeam("reds");
        reds.setColor(ChatFormatting.RED);
        host.server().getScoreboard().addPlayerToTeam("Dee", reds);
        Casino.click(level, dee, AT, Direction.NORTH);
        Casino.click(level, eve, AT.offset(0, 0, 2), Direction.SOUTH);
        // Eve sits at another side of the same booth; with nothing ordered yet, her view is EMPTY.
        assertEquals(BoothState.EMPTY, Casino.view(eve, BoothState::read));
        Casino.act(host, dee, AT, Bar.ORDER, EMBER, 0);
        // The booth view records the drink, the tick it was ordered, and Dee's team name and
        // colour.
        assertEquals(new BoothState(EMBER, level.getGameTime(), "reds", 0xFF5555), Casino.view(dee, BoothState::read));
        // One drink in hand at a time.
        Casino.act(host, dee, AT, Bar.ORDER, LAGER, 0);
        assertEquals(REFUSED, Casino.note(dee));
        host.tick(BoothState.ARRIVES + BoothState.STANDS);
        // After ARRIVES and STANDS ticks the table is clear again (drink -1), and the ember was
        // charged at 2,500.
        assertEquals(-1, Casino.view(dee, BoothState::read).drink());
        assertEquals(2_500, Casino.money(dee));
        // Drunk while it stood: 32 less what two minutes take off.
        assertEquals(12, BarTable.meter(dee), 0.5);
        assertTrue(Bar.has(Casino.last(dee, CasinoNet.Tipsy.class).effects(), "ember"));
    }

    /**
     * Fay boards, rides at cruising speed with her position following the car, switches seat
     * within the car, and leaves. She stays aboard until her car is back at the platform, then is
     * set down at the step-off point.
     */
    @Test
    void aRideOnTheWheelFromBoardingToSteppingOff() {
        Casino.station(host, level, "ferris_wheel", AT, 0);
        ServerPlayer fay = Casino.guest(host, "Fay", 0);
        // Starts her two blocks north of the core, on the platform side.
        fay.setPos(0, 64, -2);
        Casino.click(level, fay, AT, Direction.NORTH);
        int seat = Casino.last(fay, CasinoNet.Seated.class).seat();
        host.tick(1);
        FerrisState s = Casino.view(fay, FerrisState::read);
        // Chairs hold entity ids, indexed car by car, SEATS to a car: the index modulo SEATS gives
        // the seat, and the index divided by SEATS gives the car.
        int chair = Arrays.stream(s.chairs()).boxed().toList().indexOf(fay.getId());
        assertEquals(seat, chair % Ferris.SEATS);
        // She boarded the car that stands at platform 0.
        assertEquals(0, Ferris.platformOf(s.motion().angle(level.getGameTime()), chair / Ferris.SEATS));

        host.tick(FerrisTable.DWELL + Ferris.RAMP + 100);
        s = Casino.view(fay, FerrisState::read);
        assertEquals(Ferris.CRUISE, s.motion().speed(level.getGameTime()), 1e-9);
        Place place = ((StationBlockEntity) level.getBlockEntity(AT)).place();
        double[] pivot = ((StationBlock) level.getBlockState(AT).getBlock()).kind().anchor("pivot"), at = Ferris.seat(seat),
                car = Ferris.inCar(s.motion().angle(level.getGameTime()), chair / Ferris.SEATS, 0, at[0], at[1], at[2]);
        assertArrayEquals(place.point(pivot[0] + car[0], pivot[1] + car[1], pivot[2] + car[2]),
                new double[] {fay.getX(), fay.getY(), fay.getZ()}, 1e-9);
        int other = (seat + 1) % Ferris.SEATS;
        Casino.act(host, fay, AT, Ferris.SWITCH_SEAT, other, 0);
        // A seat switch stays in the same car: the chair index moves from seat to other within
        // that car's block.
        assertEquals(fay.getId(), Casino.view(fay, FerrisState::read).chairs()[chair - seat + other]);

        // Off at the platform once the car comes round: held aboard till then, watching.
        leave(fay);
        assertNotNull(Casino.last(fay, CasinoNet.Stood.class));
        // Half a turn after leaving she is still in her chair, carried round to the platform.
        host.tick(Ferris.TURN_TICKS / 2);
        assertEquals(fay.getId(), Casino.view(fay, FerrisState::read).chairs()[chair - seat + other]);
        host.tick(Ferris.TURN_TICKS);
        s = Casino.view(fay, FerrisState::read);
        // After another full turn every chair is -1 and the wheel is at rest.
        assertTrue(Arrays.stream(s.chairs()).allMatch(c -> c == -1));
        assertTrue(s.motion().resting(level.getGameTime()));
        double[] off = Ferris.stepOff(0), w = place.point(pivot[0] + off[0], pivot[1] + off[1], pivot[2] + off[2]);
        assertArrayEquals(w, new double[] {fay.getX(), fay.getY(), fay.getZ()}, 1e-9);
    }

    /**
     * Hal clicks while the wheel is cruising with Gil aboard. Within one car spacing of turn plus
     * a braking, the wheel rests with another car at the platform and Hal in it.
     */
    @Test
    void aRiderComingWhileTheWheelTurnsStopsItAtTheNextCar() {
        Casino.station(host, level, "ferris_wheel", AT, 0);
        ServerPlayer gil = Casino.guest(host, "Gil", 0), hal = Casino.guest(host, "Hal", 0);
        Casino.click(level, gil, AT, Direction.NORTH);
        host.tick(FerrisTable.DWELL + Ferris.RAMP + 10);
        Casino.click(level, hal, AT.offset(1, 0, 0), Direction.NORTH);
        FerrisState s = Casino.view(hal, FerrisState::read);
        // Clicking while the wheel turns does not seat him at once.
        assertFalse(Arrays.stream(s.chairs()).anyMatch(c -> c == hal.getId()));
        // Within a car's turn and a braking, the wheel rests with a car at the platform for him.
        for (int i = 0; i < Ferris.TURN_TICKS / Ferris.CARS + Ferris.BRAKE
                && Arrays.stream(Casino.view(hal, FerrisState::read).chairs()).noneMatch(c -> c == hal.getId()); i++)
            host.tick(1);
        s = Casino.view(hal, FerrisState::read);
        long now = level.getGameTime();
        assertTrue(s.motion().resting(now));
        int gilCar = Arrays.stream(s.chairs()).boxed().toList().indexOf(gil.getId()) / Ferris.SEATS;
        int halCar = Arrays.stream(s.chairs()).boxed().toList().indexOf(hal.getId()) / Ferris.SEATS;
        assertEquals(0, Ferris.platformOf(s.motion().angle(now), halCar));
        // He boards the next car to come round, not Gil's.
        assertNotEquals(gilCar, halCar);
    }

    /** A seed whose first roll summons, or whose first roll does not. */
    static long seed(boolean summons) {
        // A linear search for the first seed whose first summons roll gives the wanted outcome;
        // the tests build the server from that seed.
        for (long s = 0; ; s++) if (Sky.summons(new Random(s), Sky.SUMMONS) == summons) return s;
    }

    /** Links tonight's first figure star to star; true when it counted only on the last link. */
    boolean linkFirstFigure(ServerPlayer p) {
        // Reads the stars of tonight's figure 0 from the sitter's view.
        SkyState sky = Casino.view(p, SkyState::read);
        int stars = Sky.figure(sky.figures()[0]).stars().length;
        for (int i = 0; i + 1 < stars; i++) {
            if (Casino.view(p, SkyState::read).isLinked(0)) return false;
            // The link is packed into one value: the from star shifted left 8 bits, OR the to
            // star. For example, star 2 to star 3 gives 2 << 8 | 3 = 515.
            Casino.act(host, p, AT, Sky.LINK, 0, i << 8 | i + 1);
        }
        // True only if the figure stayed unlinked until the last link was sent.
        return Casino.view(p, SkyState::read).isLinked(0);
    }

    /**
     * Ivy at the telescope on night 3 links her first figure, which counts it and, with this seed,
     * starts a summons. After SUMMON_TICKS one TelescopeSummon is posted on the game bus; nothing
     * answers it, so she is told so in chat.
     */
    @Test
    void linkingAFigureCountsItAndMaySummonThroughTheGameBus() {
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(true)));
        Casino.station(host, level, "telescope", AT, 0);
        // Three full days of 24,000 ticks plus 14,000, so Sky.night is asked for night 3.
        level.setDayTime(3 * 24000 + 14000);
        ServerPlayer ivy = Casino.guest(host, "Ivy", 0);
        Casino.click(level, ivy, AT, Direction.NORTH);
        SkyState sky = Casino.view(ivy, SkyState::read);
        assertEquals(0, sky.seat());
        assertEquals(ivy.getUUID(), sky.sitters()[0]);
        List<Sky.Placed> tonight = Sky.night(3, ivy.getUUID());
        // The view's figures and places match what Sky.night gives for night 3 and her id; four
        // places per figure.
        assertArrayEquals(tonight.stream().mapToInt(Sky.Placed::figure).toArray(), sky.figures());
        assertEquals(tonight.get(0).yaw(), sky.places()[0]);
        assertEquals(Sky.PER_NIGHT * 4, sky.places().length);

        assertTrue(linkFirstFigure(ivy));
        sky = Casino.view(ivy, SkyState::read);
        assertEquals(0, sky.last());
        // Linking marks figure 0 as the last counted one and starts her own summoning of it.
        assertEquals(sky.figures()[0], sky.ownSummoning());
        host.tick(Sky.SUMMON_TICKS);
        // The summons carries the figure's species and Ivy as the player.
        assertEquals(1, POSTED.size());
        Sky.Figure f = Sky.figure(sky.figures()[0]);
        assertEquals(f.species(), POSTED.get(0).species());
        assertSame(ivy, POSTED.get(0).player());
        assertTrue(ivy.chatLog.get(ivy.chatLog.size() - 1).getString().contains("nothing answered"));
        // Once posted, her summoning is cleared to -1.
        assertEquals(-1, Casino.view(ivy, SkyState::read).ownSummoning());
    }

    /**
     * With a summoning seed and a listener answering, bad links are refused and a figure is
     * counted only once. Leaving posts the summons at once, and since it is handled, nothing is
     * said in chat.
     */
    @Test
    void anAnsweredSummonsSaysNothingAndBadLinksAreRefused() {
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(true)));
        answering = true;
        Casino.station(host, level, "telescope", AT, 0);
        ServerPlayer jo = Casino.guest(host, "Jo", 0);
        Casino.click(level, jo, AT, Direction.NORTH);
        // A to star of 99 is refused with the usual note.
        Casino.act(host, jo, AT, Sky.LINK, 0, 0 << 8 | 99);
        assertEquals(REFUSED, Casino.note(jo));
        Casino.act(host, jo, AT, Sky.LINK, Sky.PER_NIGHT, 0 << 8 | 1);
        // A link to figure PER_NIGHT, one past the night's figures, changes nothing: seq stays 0.
        assertEquals(0, Casino.view(jo, SkyState::read).seq());
        assertTrue(linkFirstFigure(jo));
        // Linking a figure that is already counted is refused.
        Casino.act(host, jo, AT, Sky.LINK, 0, 0 << 8 | 1);
        assertEquals(REFUSED, Casino.note(jo));
        // Leaving asks for the summons at once; a listener takes it.
        leave(jo);
        assertEquals(1, POSTED.size());
        assertTrue(POSTED.get(0).handled());
        assertTrue(jo.chatLog.isEmpty());
    }

    @Test
    void withoutASummonsTheFigureIsOnlyCounted() {
        // A seed whose first roll does not summon: the figure counts, but nothing is summoned or
        // posted.
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(false)));
        Casino.station(host, level, "telescope", AT, 0);
        ServerPlayer kim = Casino.guest(host, "Kim", 0);
        Casino.click(level, kim, AT, Direction.NORTH);
        assertTrue(linkFirstFigure(kim));
        assertEquals(-1, Casino.view(kim, SkyState::read).ownSummoning());
        host.tick(Sky.SUMMON_TICKS);
        assertTrue(POSTED.isEmpty());
    }

    /**
     * The owner opens the list, searches names, adds only someone found by the latest search, and
     * leaves. A stranger sees the list closed and is refused at the rope. The listed guest enters,
     * which opens the rope for everyone and moves her inside. The owner then removes her.
     */
    @Test
    void theOwnerListsAGuestWhoGoesThroughTheRopeAndAStrangerIsRefused() {
        Casino.station(host, level, "guest_list", AT, 0);
        ServerPlayer owner = Casino.guest(host, "Owner", 0), gina = Casino.guest(host, "GuestGina", 0),
                stranger = Casino.guest(host, "Stranger", 0);
        // Gives Gina a skin property so the search result can carry its value and signature.
        gina.getGameProfile().getProperties().put("textures", new Property("textures", "gina-skin", "gina-sig"));
        // Gus joins and is removed, so he stays known but offline.
        host.server().getPlayerList().remove(Casino.guest(host, "Gus", 0));
        stranger.setPos(1, 64, -1);
        Casino.click(level, owner, AT, Direction.NORTH);
        CasinoNet.GuestList list = Casino.last(owner, CasinoNet.GuestList.class);
        assertTrue(list.open());
        assertEquals(CasinoNet.GuestList.WORDS, list.words().size());
        assertEquals(CasinoNet.GuestList.Found.NOBODY, list.guest());

        // A lowercase part of the name finds GuestGina; the result carries her id, name, online
        // flag, skin value and signature.
        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "gina"));
        assertEquals(List.of(new CasinoNet.GuestList.Found(gina.getUUID().toString(), "GuestGina", true, "gina-skin", "gina-sig")),
                Casino.last(owner, CasinoNet.GuestList.class).found());
        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "Gus"));
        CasinoNet.GuestList.Found gus = Casino.last(owner, CasinoNet.GuestList.class).found().get(0);
        assertEquals("Gus", gus.name());
        assertFalse(gus.online());
        // Only someone found may be added.
        Casino.act(host, owner, AT, CasinoNet.GuestList.ADD, gina.getUUID().getMostSignificantBits(),
                gina.getUUID().getLeastSignificantBits());
        // Refused because the last search found only Gus, and Gina was not in it.
        assertEquals(REFUSED, Casino.note(owner));
        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "gina"));
        Casino.act(host, owner, AT, CasinoNet.GuestList.ADD, gina.getUUID().getMostSignificantBits(),
                gina.getUUID().getLeastSignificantBits());
        assertEquals("GuestGina", Casino.last(owner, CasinoNet.GuestList.class).guest().name());
        leave(owner);

        Casino.click(level, stranger, AT, Direction.NORTH);
        list = Casino.last(stranger, CasinoNet.GuestList.class);
        assertFalse(list.open());
        assertTrue(list.found().isEmpty());
        host.clientSends(stranger, new CasinoNet.GuestSearch(AT, "gina"));
        // For someone who is not the owner, a search sends back the same closed, empty list.
        assertEquals(list, Casino.last(stranger, CasinoNet.GuestList.class));
        Casino.act(host, stranger, AT, CasinoNet.GuestList.ENTER, 0, 0);
        assertEquals(REFUSED, Casino.note(stranger));
        // The rope stays SHUT after the refused entry.
        assertEquals(RopeState.SHUT, Casino.view(stranger, RopeState::read));
        leave(stranger);

        Casino.click(level, gina, AT, Direction.NORTH);
        assertEquals(gina.getUUID().toString(), Casino.last(gina, CasinoNet.GuestList.class).guest().id());
        Casino.act(host, gina, AT, CasinoNet.GuestList.ENTER, 0, 0);
        long now = level.getGameTime();
        // Entering opens the rope from now until HELD_OPEN ticks later, and the stranger's view
        // shows the same opening.
        assertEquals(new RopeState(now, now + GuestListTable.HELD_OPEN), Casino.view(gina, RopeState::read));
        assertEquals(new RopeState(now, now + GuestListTable.HELD_OPEN), Casino.view(stranger, RopeState::read));
        assertNotNull(Casino.last(gina, CasinoNet.Stood.class));
        // She is stood up and moved to the point 1.5, 0, 1.5 in the station's space.
        double[] in = ((StationBlockEntity) level.getBlockEntity(AT)).place().point(1.5, 0, 1.5);
        assertArrayEquals(in, new double[] {gina.getX(), gina.getY(), gina.getZ()}, 1e-9);

        Casino.click(level, owner, AT, Direction.NORTH);
        // REMOVE clears the guest back to NOBODY.
        Casino.act(host, owner, AT, CasinoNet.GuestList.REMOVE, 0, 0);
        assertEquals(CasinoNet.GuestList.Found.NOBODY, Casino.last(owner, CasinoNet.GuestList.class).guest());
    }
}
