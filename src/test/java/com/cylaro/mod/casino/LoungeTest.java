package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.casino.block.CasinoBlocks;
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
import com.cylaro.mod.pasture.PastureEco;
import com.mojang.authlib.properties.Property;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.HostStart;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bar, table service, the Ferris wheel, the telescope and the guest-list door, through the start (issue 10). */
class LoungeTest {
    static final BlockPos AT = new BlockPos(0, 64, 0);
    static final String REFUSED = "That move is not open now.";
    static final int LAGER = 0, WHISKEY = 4, EMBER = 6, CLEAR = 16, SODA_POP = 17;
    /** Every summons posted, and whether a listener answers them. */
    static final List<TelescopeSummon> POSTED = new ArrayList<>();
    static boolean answering;

    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TelescopeSummon.class, e -> {
            POSTED.add(e);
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
        host.server().directory = dir;
        level = host.level();
        POSTED.clear();
        answering = false;
    }

    @AfterEach
    void stop() {
        host.stop();
        Bar.tuning = Bar.Tuning.USUAL;
    }

    ServerPlayer guest(String name, long money) {
        ServerPlayer p = host.join(name);
        if (money > 0) host.run("eco give " + name + " " + money);
        return p;
    }

    void station(String id) {
        ServerPlayer builder = host.join("Builder");
        builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CasinoBlocks.all().get(id).get()));
        assertTrue(level.placeBlock(builder, InteractionHand.MAIN_HAND, AT, Direction.UP).consumesAction());
    }

    /** A right-click on the station's origin, on the side facing its seats. */
    void click(ServerPlayer p) {
        level.useBlock(p, InteractionHand.MAIN_HAND, AT, Direction.NORTH);
    }

    void act(ServerPlayer p, int action, long a, long b) {
        host.clientSends(p, new CasinoNet.Act(AT, action, a, b));
    }

    void leave(ServerPlayer p) {
        host.clientSends(p, new CasinoNet.Leave());
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        List<Object> sent = p.connection.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    static <T> T view(ServerPlayer p, Function<FriendlyByteBuf, T> read) {
        return read.apply(new FriendlyByteBuf(Unpooled.wrappedBuffer(last(p, CasinoNet.View.class).state())));
    }

    static String note(ServerPlayer p) {
        CasinoNet.Note note = last(p, CasinoNet.Note.class);
        return note == null ? null : note.text();
    }

    /** Orders a drink, waits for it to be poured and slid over, and sips it dry. */
    void drink(ServerPlayer p, int drink) {
        act(p, Bar.ORDER, drink, 0);
        assertEquals(BarState.POURING, view(p, BarState::read).phase());
        host.tick(Bar.POUR_TICKS + Bar.SLIDE_TICKS);
        BarState held = view(p, BarState::read);
        assertEquals(BarState.HELD, held.phase());
        assertEquals(BarState.FULL, held.level());
        act(p, Bar.SIP, 1, 0);
        assertTrue(view(p, BarState::read).sipping());
        host.tick(Bar.GLASS_TICKS);
    }

    @Test
    void twoDrinksMoveTheMeterTheEffectsAndTheToleranceSeenByThoseNear() {
        Bar.tuning = new Bar.Tuning(10, 2, 3, 0.05);
        station("bar");
        ServerPlayer ann = guest("Ann", 10_000), near = guest("Near", 0), far = guest("Far", 0);
        far.setPos(500, 64, 0);
        click(ann);
        assertEquals(0, last(ann, CasinoNet.Seated.class).seat());
        // A plain seat of a main bar: no soft drinks, no VIP shelf.
        List<Bar.Drink> menu = last(ann, CasinoNet.BarMenu.class).drinks();
        assertEquals(14, menu.size());
        assertTrue(menu.stream().noneMatch(d -> d.shelf() == Bar.SODA || d.shelf() == Bar.VIP));

        drink(ann, EMBER);
        assertEquals(7_500, PastureEco.balance(ann));
        BarState s = view(ann, BarState::read);
        assertEquals(BarState.EMPTY, s.phase());
        assertEquals(0, s.tolerance());
        CasinoNet.Tipsy t = last(near, CasinoNet.Tipsy.class);
        assertEquals(ann.getId(), t.entity());
        assertEquals(31, t.meter());
        assertTrue(Bar.has(t.effects(), "ember"));
        assertNull(last(far, CasinoNet.Tipsy.class));

        drink(ann, LAGER);
        assertEquals(7_250, PastureEco.balance(ann));
        // The second drink completes a level of tolerance.
        assertEquals(1, view(ann, BarState::read).tolerance());
        assertEquals(46, last(ann, CasinoNet.Tipsy.class).meter());
        assertEquals(46, BarTable.meter(ann), 0.5);
    }

    @Test
    void aDownGuestIsRefusedAndACutOffOneServedOnlyWhatClears() {
        station("bar");
        ServerPlayer bob = guest("Bob", 10_000);
        click(bob);
        drink(bob, WHISKEY);
        drink(bob, WHISKEY);
        act(bob, Bar.ORDER, WHISKEY, 0);
        host.tick(Bar.POUR_TICKS + Bar.SLIDE_TICKS);
        act(bob, Bar.SIP, 1, 0);
        host.tick(Bar.GLASS_TICKS);
        // Put on the floor partway through the third: the rest is spilled.
        BarState s = view(bob, BarState::read);
        assertEquals(BarState.EMPTY, s.phase());
        assertTrue(s.cutOff());
        assertTrue(last(bob, CasinoNet.Tipsy.class).down() > 0);
        long money = PastureEco.balance(bob);
        act(bob, Bar.ORDER, CLEAR, 0);
        assertEquals(REFUSED, note(bob));
        assertEquals(money, PastureEco.balance(bob));

        host.tick(Bar.LYING_TICKS + Bar.RISING_TICKS);
        act(bob, Bar.ORDER, LAGER, 0);
        assertEquals(BarState.EMPTY, view(bob, BarState::read).phase());
        drink(bob, CLEAR);
        assertFalse(view(bob, BarState::read).cutOff());
        assertEquals(0, BarTable.meter(bob));
        assertEquals(money - 500, PastureEco.balance(bob));
    }

    @Test
    void aSodaSeatServesSoftDrinksAndAHighBarItsVipShelf() {
        station("bar");
        level.setBlock(AT, level.getBlockState(AT).setValue(StationBlock.TIER, StationBlock.Tier.HIGH), 3);
        CasinoHooks.SERVER = new CasinoServer(new Random(1));
        ServerPlayer kid = guest("Kid", 1_000), vip = guest("Vip", 100_000);
        level.useBlock(kid, InteractionHand.MAIN_HAND, AT.offset(3, 0, 0), Direction.NORTH);
        click(vip);
        assertEquals(3, last(kid, CasinoNet.Seated.class).seat());
        assertTrue(last(kid, CasinoNet.BarMenu.class).drinks().stream().allMatch(d -> d.shelf() == Bar.SODA));
        assertTrue(last(vip, CasinoNet.BarMenu.class).drinks().stream().anyMatch(d -> d.shelf() == Bar.VIP));
        BarState s = view(kid, BarState::read);
        assertTrue(s.soda() && s.vip());
        act(kid, Bar.ORDER, LAGER, 0);
        assertEquals(REFUSED, note(kid));
        drink(kid, SODA_POP);
        // Soft drinks change nothing.
        assertNull(last(kid, CasinoNet.Tipsy.class));
        assertEquals(700, PastureEco.balance(kid));
    }

    @Test
    void toleranceIsKeptAcrossARestart() {
        Bar.tuning = new Bar.Tuning(10, 1, 3, 0.05);
        station("bar");
        ServerPlayer cy = guest("Cy", 1_000);
        click(cy);
        drink(cy, LAGER);
        assertEquals(1, view(cy, BarState::read).tolerance());
        host.stop();

        host = HostStart.boot();
        host.server().directory = dir;
        level = host.level();
        station("bar");
        cy = guest("Cy", 0);
        click(cy);
        assertEquals(1, view(cy, BarState::read).tolerance());
    }

    @Test
    void tableServiceBringsTheDrinkAndShowsTheGuestsClan() {
        station("booth");
        ServerPlayer dee = guest("Dee", 5_000), eve = guest("Eve", 0);
        PlayerTeam reds = host.server().getScoreboard().addPlayerTeam("reds");
        reds.setColor(ChatFormatting.RED);
        host.server().getScoreboard().addPlayerToTeam("Dee", reds);
        click(dee);
        level.useBlock(eve, InteractionHand.MAIN_HAND, AT.offset(0, 0, 2), Direction.SOUTH);
        assertEquals(BoothState.EMPTY, view(eve, BoothState::read));
        act(dee, Bar.ORDER, EMBER, 0);
        assertEquals(new BoothState(EMBER, level.getGameTime(), "reds", 0xFF5555), view(dee, BoothState::read));
        // One drink in hand at a time.
        act(dee, Bar.ORDER, LAGER, 0);
        assertEquals(REFUSED, note(dee));
        host.tick(BoothState.ARRIVES + BoothState.STANDS);
        assertEquals(-1, view(dee, BoothState::read).drink());
        assertEquals(2_500, PastureEco.balance(dee));
        // Drunk while it stood: 32 less what two minutes take off.
        assertEquals(12, BarTable.meter(dee), 0.5);
        assertTrue(Bar.has(last(dee, CasinoNet.Tipsy.class).effects(), "ember"));
    }

    @Test
    void aRideOnTheWheelFromBoardingToSteppingOff() {
        station("ferris_wheel");
        ServerPlayer fay = guest("Fay", 0);
        fay.setPos(0, 64, -2);
        click(fay);
        int seat = last(fay, CasinoNet.Seated.class).seat();
        host.tick(1);
        FerrisState s = view(fay, FerrisState::read);
        int chair = Arrays.stream(s.chairs()).boxed().toList().indexOf(fay.getId());
        assertEquals(seat, chair % Ferris.SEATS);
        assertEquals(0, Ferris.platformOf(s.motion().angle(level.getGameTime()), chair / Ferris.SEATS));

        host.tick(FerrisTable.DWELL + Ferris.RAMP + 100);
        s = view(fay, FerrisState::read);
        assertEquals(Ferris.CRUISE, s.motion().speed(level.getGameTime()), 1e-9);
        Place place = ((StationBlockEntity) level.getBlockEntity(AT)).place();
        double[] pivot = ((StationBlock) level.getBlockState(AT).getBlock()).kind().anchor("pivot"), at = Ferris.seat(seat),
                car = Ferris.inCar(s.motion().angle(level.getGameTime()), chair / Ferris.SEATS, 0, at[0], at[1], at[2]);
        assertArrayEquals(place.point(pivot[0] + car[0], pivot[1] + car[1], pivot[2] + car[2]),
                new double[] {fay.getX(), fay.getY(), fay.getZ()}, 1e-9);
        int other = (seat + 1) % Ferris.SEATS;
        act(fay, Ferris.SWITCH_SEAT, other, 0);
        assertEquals(fay.getId(), view(fay, FerrisState::read).chairs()[chair - seat + other]);

        // Off at the platform once the car comes round: held aboard till then, watching.
        leave(fay);
        assertNotNull(last(fay, CasinoNet.Stood.class));
        host.tick(Ferris.TURN_TICKS / 2);
        assertEquals(fay.getId(), view(fay, FerrisState::read).chairs()[chair - seat + other]);
        host.tick(Ferris.TURN_TICKS);
        s = view(fay, FerrisState::read);
        assertTrue(Arrays.stream(s.chairs()).allMatch(c -> c == -1));
        assertTrue(s.motion().resting(level.getGameTime()));
        double[] off = Ferris.stepOff(0), w = place.point(pivot[0] + off[0], pivot[1] + off[1], pivot[2] + off[2]);
        assertArrayEquals(w, new double[] {fay.getX(), fay.getY(), fay.getZ()}, 1e-9);
    }

    @Test
    void aRiderComingWhileTheWheelTurnsStopsItAtTheNextCar() {
        station("ferris_wheel");
        ServerPlayer gil = guest("Gil", 0), hal = guest("Hal", 0);
        click(gil);
        host.tick(FerrisTable.DWELL + Ferris.RAMP + 10);
        level.useBlock(hal, InteractionHand.MAIN_HAND, AT.offset(1, 0, 0), Direction.NORTH);
        FerrisState s = view(hal, FerrisState::read);
        assertFalse(Arrays.stream(s.chairs()).anyMatch(c -> c == hal.getId()));
        // Within a car's turn and a braking, the wheel rests with a car at the platform for him.
        for (int i = 0; i < Ferris.TURN_TICKS / Ferris.CARS + Ferris.BRAKE
                && Arrays.stream(view(hal, FerrisState::read).chairs()).noneMatch(c -> c == hal.getId()); i++) host.tick(1);
        s = view(hal, FerrisState::read);
        long now = level.getGameTime();
        assertTrue(s.motion().resting(now));
        int gilCar = Arrays.stream(s.chairs()).boxed().toList().indexOf(gil.getId()) / Ferris.SEATS;
        int halCar = Arrays.stream(s.chairs()).boxed().toList().indexOf(hal.getId()) / Ferris.SEATS;
        assertEquals(0, Ferris.platformOf(s.motion().angle(now), halCar));
        assertNotEquals(gilCar, halCar);
    }

    /** A seed whose first roll summons, or whose first roll does not. */
    static long seed(boolean summons) {
        for (long s = 0; ; s++) if (Sky.summons(new Random(s), Sky.SUMMONS) == summons) return s;
    }

    /** Links tonight's first figure star to star; true when it counted only on the last link. */
    boolean linkFirstFigure(ServerPlayer p) {
        SkyState sky = view(p, SkyState::read);
        int stars = Sky.figure(sky.figures()[0]).stars().length;
        for (int i = 0; i + 1 < stars; i++) {
            if (view(p, SkyState::read).isLinked(0)) return false;
            act(p, Sky.LINK, 0, i << 8 | i + 1);
        }
        return view(p, SkyState::read).isLinked(0);
    }

    @Test
    void linkingAFigureCountsItAndMaySummonThroughTheGameBus() {
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(true)));
        station("telescope");
        level.setDayTime(3 * 24000 + 14000);
        ServerPlayer ivy = guest("Ivy", 0);
        click(ivy);
        SkyState sky = view(ivy, SkyState::read);
        assertEquals(0, sky.seat());
        assertEquals(ivy.getUUID(), sky.sitters()[0]);
        List<Sky.Placed> tonight = Sky.night(3, ivy.getUUID());
        assertArrayEquals(tonight.stream().mapToInt(Sky.Placed::figure).toArray(), sky.figures());
        assertEquals(tonight.get(0).yaw(), sky.places()[0]);
        assertEquals(Sky.PER_NIGHT * 4, sky.places().length);

        assertTrue(linkFirstFigure(ivy));
        sky = view(ivy, SkyState::read);
        assertEquals(0, sky.last());
        assertEquals(sky.figures()[0], sky.ownSummoning());
        host.tick(Sky.SUMMON_TICKS);
        assertEquals(1, POSTED.size());
        Sky.Figure f = Sky.figure(sky.figures()[0]);
        assertEquals(f.species(), POSTED.get(0).species());
        assertSame(ivy, POSTED.get(0).player());
        assertTrue(ivy.chatLog.get(ivy.chatLog.size() - 1).getString().contains("nothing answered"));
        assertEquals(-1, view(ivy, SkyState::read).ownSummoning());
    }

    @Test
    void anAnsweredSummonsSaysNothingAndBadLinksAreRefused() {
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(true)));
        answering = true;
        station("telescope");
        ServerPlayer jo = guest("Jo", 0);
        click(jo);
        act(jo, Sky.LINK, 0, 0 << 8 | 99);
        assertEquals(REFUSED, note(jo));
        act(jo, Sky.LINK, Sky.PER_NIGHT, 0 << 8 | 1);
        assertEquals(0, view(jo, SkyState::read).seq());
        assertTrue(linkFirstFigure(jo));
        act(jo, Sky.LINK, 0, 0 << 8 | 1);
        assertEquals(REFUSED, note(jo));
        // Leaving asks for the summons at once; a listener takes it.
        leave(jo);
        assertEquals(1, POSTED.size());
        assertTrue(POSTED.get(0).handled());
        assertTrue(jo.chatLog.isEmpty());
    }

    @Test
    void withoutASummonsTheFigureIsOnlyCounted() {
        CasinoHooks.SERVER = new CasinoServer(new Random(seed(false)));
        station("telescope");
        ServerPlayer kim = guest("Kim", 0);
        click(kim);
        assertTrue(linkFirstFigure(kim));
        assertEquals(-1, view(kim, SkyState::read).ownSummoning());
        host.tick(Sky.SUMMON_TICKS);
        assertTrue(POSTED.isEmpty());
    }

    @Test
    void theOwnerListsAGuestWhoGoesThroughTheRopeAndAStrangerIsRefused() {
        station("guest_list");
        ServerPlayer owner = guest("Owner", 0), gina = guest("GuestGina", 0), stranger = guest("Stranger", 0);
        gina.getGameProfile().getProperties().put("textures", new Property("textures", "gina-skin", "gina-sig"));
        host.server().getPlayerList().remove(guest("Gus", 0));
        stranger.setPos(1, 64, -1);
        click(owner);
        CasinoNet.GuestList list = last(owner, CasinoNet.GuestList.class);
        assertTrue(list.open());
        assertEquals(CasinoNet.GuestList.WORDS, list.words().size());
        assertEquals(CasinoNet.GuestList.Found.NOBODY, list.guest());

        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "gina"));
        assertEquals(List.of(new CasinoNet.GuestList.Found(gina.getUUID().toString(), "GuestGina", true, "gina-skin", "gina-sig")),
                last(owner, CasinoNet.GuestList.class).found());
        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "Gus"));
        CasinoNet.GuestList.Found gus = last(owner, CasinoNet.GuestList.class).found().get(0);
        assertEquals("Gus", gus.name());
        assertFalse(gus.online());
        // Only someone found may be added.
        act(owner, CasinoNet.GuestList.ADD, gina.getUUID().getMostSignificantBits(), gina.getUUID().getLeastSignificantBits());
        assertEquals(REFUSED, note(owner));
        host.clientSends(owner, new CasinoNet.GuestSearch(AT, "gina"));
        act(owner, CasinoNet.GuestList.ADD, gina.getUUID().getMostSignificantBits(), gina.getUUID().getLeastSignificantBits());
        assertEquals("GuestGina", last(owner, CasinoNet.GuestList.class).guest().name());
        leave(owner);

        click(stranger);
        list = last(stranger, CasinoNet.GuestList.class);
        assertFalse(list.open());
        assertTrue(list.found().isEmpty());
        host.clientSends(stranger, new CasinoNet.GuestSearch(AT, "gina"));
        assertEquals(list, last(stranger, CasinoNet.GuestList.class));
        act(stranger, CasinoNet.GuestList.ENTER, 0, 0);
        assertEquals(REFUSED, note(stranger));
        assertEquals(RopeState.SHUT, view(stranger, RopeState::read));
        leave(stranger);

        click(gina);
        assertEquals(gina.getUUID().toString(), last(gina, CasinoNet.GuestList.class).guest().id());
        act(gina, CasinoNet.GuestList.ENTER, 0, 0);
        long now = level.getGameTime();
        assertEquals(new RopeState(now, now + GuestListTable.HELD_OPEN), view(gina, RopeState::read));
        assertEquals(new RopeState(now, now + GuestListTable.HELD_OPEN), view(stranger, RopeState::read));
        assertNotNull(last(gina, CasinoNet.Stood.class));
        double[] in = ((StationBlockEntity) level.getBlockEntity(AT)).place().point(1.5, 0, 1.5);
        assertArrayEquals(in, new double[] {gina.getX(), gina.getY(), gina.getZ()}, 1e-9);

        click(owner);
        act(owner, CasinoNet.GuestList.REMOVE, 0, 0);
        assertEquals(CasinoNet.GuestList.Found.NOBODY, last(owner, CasinoNet.GuestList.class).guest());
    }
}
