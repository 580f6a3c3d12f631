/*
 * Exercises the pasture block end to end on a booted host. It covers placing a stall and refusing
 * one whose field would overlap, breaking it, and toggling the sneak preview. It covers the
 * /pasture subcommands and the screen's action packets, the view packet's round trip, and the
 * grazing display entities. Each test gets its own host and level through the instance fields. It
 * joins players, places the main stall at AT with place and fills party slots with mon. It then
 * drives commands through as or packets through act and reads the outcome from chat logs, sent
 * packets, the economy and the block entity. The helpers read shared host state without holding
 * any of their own, so a test that counts chat lines, views or effects takes the count before it
 * acts.
 */
package com.cylaro.mod.pasture;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.network.msg.C2S_PastureActionPacket;
import com.cylaro.mod.network.msg.S2C_PastureViewPacket;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.MemoryEconomy;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.HostStart;

import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;

/** The pasture placed, previewed, run by /pasture and by its screen's actions, and showing its Pokémon, through the start. */
class PastureTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Registered once for the whole class, so every Pokémon that mon or the tests create is this
     * species, and the expected chat lines name it.
     */
    static final Species PIKACHU = PixelmonSpecies.register(
            new Species(25, "Pikachu", new Stats("", new ImmutableBattleStats(35, 55, 40, 50, 50, 90), "electric")));
    /**
     * Every test's main stall stands here, and act always addresses this position, so screen
     * actions reach only this stall. Other stalls matter only through the overlap checks.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);

    /**
     * An instance field, so JUnit's per-test instances give each test a freshly booted host with
     * no players, stalls or chat left over.
     */
    final HostStart host = HostStart.boot();
    final ServerLevel level = host.level();

    /** A player standing at x, 64, z and looking east. */
    ServerPlayer player(String name, double x, double z) {
        ServerPlayer p = host.join(name);
        p.setPos(x, 64, z);
        // A yaw of -90 faces +x in Minecraft, so a player west of AT looks at it and the stall
        // comes out facing east.
        p.setYRot(-90);
        return p;
    }

    PastureBlockEntity place(ServerPlayer p, BlockPos at) {
        p.setItemInHand(MAIN, new ItemStack(CylaRoBlocks.PASTURE_ITEM.get()));
        // Uses the top face of the given position, so the stall goes at that position.
        level.useBlock(p, MAIN, at, Direction.UP);
        // The hand is emptied afterwards, so a later useBlock by the same player is a plain
        // empty-hand interaction, which the preview test relies on.
        p.setItemInHand(MAIN, ItemStack.EMPTY);
        // A refused placement leaves no pasture block entity, so callers see null.
        return level.getBlockEntity(at) instanceof PastureBlockEntity be ? be : null;
    }

    static Pokemon mon(ServerPlayer p, int slot) {
        Pokemon m = PokemonFactory.create(PIKACHU);
        // Overwrites the zero-based slot, while commands count party slots from 1: mon(p, 1) fills
        // the slot that "pasture add 2" names.
        StorageProxy.getPartyNow(p).set(slot, m);
        return m;
    }

    /** What a command as this player added to its chat, colours dropped. */
    String as(ServerPlayer p, String command) {
        // Only lines added after this point are returned, so earlier messages never leak into the
        // expected strings.
        int from = p.chatLog.size();
        host.run("as " + p.getGameProfile().getName() + " " + command);
        return text(p.chatLog.subList(from, p.chatLog.size()));
    }

    static String text(List<Component> log) {
        // Drops every section sign together with the one character after it, which removes colour
        // codes before the text is compared.
        return String.join("\n", log.stream().map(Component::getString).toList()).replaceAll("§.", "");
    }

    static long balance(ServerPlayer p) {
        return (long) MemoryEconomy.INSTANCE.getBalance(new OfflinePlayer(p.getUUID()));
    }

    static List<PastureView> views(ServerPlayer p) {
        // Keeps every view packet ever sent to the player, in order, so the list size counts the
        // screen refreshes and the last element is the newest view.
        return p.connection.sent.stream().filter(S2C_PastureViewPacket.class::isInstance)
                .map(s -> ((S2C_PastureViewPacket) s).view()).toList();
    }

    void act(ServerPlayer p, PastureActions.Action action, UUID target, long amount, String text) {
        // The action goes as its ordinal. Target, amount and text mean different things per
        // action: a Pokémon, a price or packed field, a note or name.
        host.clientSends(p, new C2S_PastureActionPacket(AT, action.ordinal(), target, amount, text));
    }

    List<Entity> shown() {
        // The box spans x and z from -100 to 100, which covers every stall's field in these tests.
        // Only entities carrying the MARKER flag count as shown.
        return level.getEntities(null, new AABB(-100, 0, -100, 100, 200, 100),
                e -> e.getPersistentData().getBoolean(PastureDisplayGuard.MARKER));
    }

    @Test
    void placedFacingThePlayerAndAnOverlappingOneIsRefused() {
        ServerPlayer owner = player("Rancher", -2, 0);
        PastureBlockEntity be = place(owner, AT);
        assertEquals(Direction.EAST, PastureBlock.facingOf(level.getBlockState(AT)));
        assertEquals(AT, PastureBlock.baseOf(level, AT.above()));
        assertTrue(be.canManageAccess(owner.getUUID()));
        assertEquals("Rancher", be.blockOwnerName());
        // the default circle of 18 lies east of the stall: x 1.5..37.5; a stall at x 20 would graze inside it
        int effects = level.effects.size();
        // Still facing east, the new stall would stand at x 20, inside the first field.
        owner.setPos(18, 64, 0);
        // The refusal shows as null from place, with the block left as air.
        assertNull(place(owner, new BlockPos(20, 64, 0)));
        assertTrue(level.getBlockState(new BlockPos(20, 64, 0)).isAir());
        assertEquals("Too close to another pasture — their grazing fields would overlap.\n"
                + "Showing the field in the way. Sneak + right-click any stall to see its own.", text(owner.chatLog));
        assertTrue(level.effects.size() > effects);
        // nor from the off hand with the main hand empty
        owner.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CylaRoBlocks.PASTURE_ITEM.get()));
        level.useBlock(owner, InteractionHand.OFF_HAND, new BlockPos(20, 64, 0), Direction.UP);
        assertTrue(level.getBlockState(new BlockPos(20, 64, 0)).isAir());
        owner.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // facing west from x 80 its field is x 43.5..79.5: allowed
        owner.setPos(82, 64, 0);
        owner.setYRot(90);
        // A field spanning 43.5 to 79.5 stays clear of the first field's 37.5 edge, so this
        // placement goes through.
        assertNotNull(place(owner, new BlockPos(80, 64, 0)));
        assertEquals(Direction.WEST, PastureBlock.facingOf(level.getBlockState(new BlockPos(80, 64, 0))));
    }

    @Test
    void aStallHoldingPokemonCannotBeBrokenAndGoesWholeWhenEmpty() {
        ServerPlayer owner = player("Breaker", -2, 0);
        place(owner, AT);
        mon(owner, 0);
        mon(owner, 1);
        // With slots 0 and 1 filled, add 1 sends slot 0 out and leaves one able Pokémon behind.
        as(owner, "pasture add 1");
        // Breaking the upper half is refused while the stall holds a Pokémon.
        assertFalse(level.breakBlock(owner, AT.above()));
        assertTrue(level.getBlockState(AT.above()).getBlock() instanceof PastureBlock);
        // Only the last chat line is checked, since the add command wrote to chat before.
        assertEquals("This pasture still holds 1 Pokémon — take them out first.", text(List.of(owner.chatLog.get(owner.chatLog.size() - 1))));
        as(owner, "pasture take 1");
        // Once empty, breaking the upper half removes the whole stall, both the base and its block
        // entity.
        assertTrue(level.breakBlock(owner, AT.above()));
        assertTrue(level.getBlockState(AT).isAir());
        assertNull(level.getBlockEntity(AT));
    }

    @Test
    void sneakingWithAnEmptyHandTogglesThePreview() {
        ServerPlayer owner = player("Looker", -2, 0);
        place(owner, AT);
        owner.setShiftKeyDown(true);
        level.useBlock(owner, MAIN, AT.above(), Direction.UP);
        assertEquals("✔ Field shown — sneak + right-click again to hide.", text(owner.actionBarLog));
        // A sneaking click opens no screen, so no view packet is sent.
        assertTrue(views(owner).isEmpty());
        int effects = level.effects.size();
        // Fifteen ticks are enough for the shown field to add particle effects.
        host.tick(15);
        assertTrue(level.effects.size() > effects);
        // Clicking the base of the same stall toggles the same preview off.
        level.useBlock(owner, MAIN, AT, Direction.UP);
        assertEquals("Field hidden.", text(List.of(owner.actionBarLog.get(1))));
        effects = level.effects.size();
        host.tick(15);
        assertEquals(effects, level.effects.size());
    }

    @Test
    void addAndTakeWithTheirRefusals() {
        // Run from the console, with no player behind it.
        assertTrue(host.run("pasture").contains("Only a player can use a pasture."));
        ServerPlayer owner = player("Keeper", -2, 0);
        // Nothing is placed yet, so there is no stall in range.
        assertEquals("No pasture within 8 blocks. Stand next to one.", as(owner, "pasture"));
        PastureBlockEntity be = place(owner, AT);
        assertEquals("Keeper's pasture — 0/12\nNothing is grazing here. /pasture add <partyslot> puts one in.", as(owner, "pasture"));
        assertEquals("Party slot 1 is empty.", as(owner, "pasture add 1"));
        Pokemon egg = mon(owner, 0);
        // The egg sits in slot 1 as the command counts.
        egg.setEgg(true);
        assertEquals("An egg cannot be pastured — wait for it to hatch.", as(owner, "pasture add 1"));
        Pokemon sparky = mon(owner, 1);
        sparky.setNickname(Component.literal("Sparky"));
        // The egg does not count as able, so moving Sparky would leave the player with no able
        // Pokémon.
        assertEquals("That is your last able Pokemon. Keep one on you.", as(owner, "pasture add 2"));
        // A third Pokémon in slot 3 lets Sparky go.
        mon(owner, 2);
        assertEquals("Sparky (Pikachu) Lv. 5 is now out in the pasture.", as(owner, "pasture add 2"));
        PlayerPartyStorage party = StorageProxy.getPartyNow(owner);
        // Depositing empties the party slot.
        assertNull(party.get(1));
        assertEquals(sparky.getUUID(), be.entries().get(0).pokemonId());
        assertEquals("Keeper's pasture — 1/12\n1. Sparky (Pikachu) Lv. 5 — Keeper", as(owner, "pasture"));
        ServerPlayer stranger = player("Stranger", -2, 1);
        mon(stranger, 0);
        mon(stranger, 1);
        assertEquals("Keeper has not given you access to this pasture.", as(stranger, "pasture add 1"));
        // Entry 1 is Sparky, who belongs to Keeper.
        assertEquals("That is Keeper's Pokemon. Only they can move or list it.", as(stranger, "pasture take 1"));
        assertEquals("Nothing at 2 in this pasture.", as(owner, "pasture take 2"));
        while (!be.isFull()) be.deposit(PokemonFactory.create(PIKACHU), owner, level.registryAccess());
        assertEquals("This pasture is full (12).", as(owner, "pasture add 3"));
        // the party has free slots 2 and 6: Sparky goes back to the first; with the party full the next goes to the PC
        assertEquals("Sparky (Pikachu) Lv. 5 went back to your party.", as(owner, "pasture take 1"));
        assertSame(sparky.getUUID(), party.get(1).getUUID());
        // Slots 3 to 5, together with the egg, the Pokémon in slot 2 and Sparky back in slot 1,
        // leave the party with no free slot.
        mon(owner, 3);
        mon(owner, 4);
        mon(owner, 5);
        // Entry 1 is now one of the unnamed fill-ins, and with the party full it goes to the PC.
        assertEquals("Pikachu Lv. 5 went back to your PC.", as(owner, "pasture take 1"));
        // Twelve entries minus the two taken out leaves ten.
        assertEquals(10, be.entries().size());
    }

    @Test
    void priceSaleAndBuyMoveTheMoneyAndThePokemon() {
        ServerPlayer seller = player("Seller", -2, 0), buyer = player("Buyer", -2, 1);
        PastureBlockEntity be = place(seller, AT);
        mon(seller, 0);
        Pokemon sold = mon(seller, 1);
        // Sends out sold from slot 2, keeping slot 1 in the party.
        as(seller, "pasture add 2");
        assertEquals("That Pokemon is not for sale.", as(buyer, "pasture buy 1"));
        // Listing needs a price set first.
        assertEquals("Set a price first — /pasture price 1 <amount>.", as(seller, "pasture sale 1 on"));
        assertEquals("Price set to $500. Run /pasture sale 1 on to actually list it.", as(seller, "pasture price 1 500"));
        assertEquals("Listed for $500.", as(seller, "pasture sale 1 on"));
        assertEquals("Seller's pasture — 1/12\n1. Pikachu Lv. 5 — Seller — for sale at $500", as(buyer, "pasture"));
        assertEquals("That one is yours already — /pasture take it back for free.", as(seller, "pasture buy 1"));
        // The buyer starts with nothing in the economy.
        assertEquals("You cannot pay $500.", as(buyer, "pasture buy 1"));
        host.run("eco give Buyer 800");
        assertEquals("You bought Pikachu Lv. 5 for $500. It went to your party.", as(buyer, "pasture buy 1"));
        assertEquals(sold.getUUID(), StorageProxy.getPartyNow(buyer).get(0).getUUID());
        // Buying moves ownership of the Pokémon to the buyer.
        assertEquals(buyer.getUUID(), StorageProxy.getPartyNow(buyer).get(0).getOwnerPlayerUUID());
        // The buyer had 800 and paid 500, leaving 300. The seller, who started with none, receives
        // the full 500.
        assertEquals(300, balance(buyer));
        assertEquals(500, balance(seller));
        assertTrue(be.entries().isEmpty());
        // a price of 0 takes the listing down with it; off keeps the price
        mon(seller, 1);
        as(seller, "pasture add 2");
        as(seller, "pasture price 1 20");
        as(seller, "pasture sale 1 on");
        // Turning the sale off keeps the price, as the next line checks.
        assertEquals("Taken off the market. The price is remembered.", as(seller, "pasture sale 1 off"));
        assertEquals(20, be.entries().get(0).price());
        // A price of 0 clears the sale flag as well.
        assertEquals("Price cleared — and the listing with it.", as(seller, "pasture price 1 0"));
        assertFalse(be.entries().get(0).isForSale());
    }

    @Test
    void trustLetsAFriendAddButNotManage() {
        ServerPlayer owner = player("Landlord", -2, 0), friend = player("Tenant", -2, 1);
        PastureBlockEntity be = place(owner, AT);
        mon(friend, 0);
        mon(friend, 1);
        assertEquals("No player known by the name 'Nobody'.", as(owner, "pasture trust Nobody"));
        assertEquals("You already own this pasture.", as(owner, "pasture trust Landlord"));
        assertEquals("Tenant can now put their Pokemon in this pasture.", as(owner, "pasture trust Tenant"));
        // The friend keeps slot 2, so this add is not refused as their last able Pokémon.
        assertTrue(as(friend, "pasture add 1").endsWith("is now out in the pasture."));
        assertEquals("Only Landlord can change who may use this pasture.", as(friend, "pasture untrust Tenant"));
        // Only the start is checked, since the reply may go on.
        assertTrue(as(owner, "pasture untrust Tenant").startsWith("Tenant can no longer add Pokemon here."));
        assertEquals("Landlord has not given you access to this pasture.", as(friend, "pasture add 2"));
        // A second untrust finds no access to remove.
        assertEquals("Tenant did not have access.", as(owner, "pasture untrust Tenant"));
        // what the friend put in stays theirs
        assertTrue(be.entries().get(0).isOwnedBy(friend.getUUID()));
    }

    @Test
    void rightClickSendsTheViewThatReadsBackAsWritten() {
        ServerPlayer owner = player("Viewer", -2, 0), guest = player("Guest", -2, 1);
        place(owner, AT);
        mon(owner, 0);
        mon(owner, 1).setNickname(Component.literal("Bolt"));
        as(owner, "pasture add 2");
        // The price is set but not listed, and the view row still carries it.
        as(owner, "pasture price 1 75");
        // A right-click without sneaking sends the view to the guest.
        level.useBlock(guest, MAIN, AT.above(), Direction.UP);
        PastureView view = views(guest).get(0);
        assertEquals(AT, view.pos());
        assertEquals("Viewer", view.owner());
        // The guest may neither deposit nor manage.
        assertFalse(view.canDeposit() || view.canManage());
        assertEquals(1, view.rows().size());
        assertEquals("Bolt (Pikachu) Lv. 5", view.rows().get(0).name());
        assertEquals(75, view.rows().get(0).price());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        S2C_PastureViewPacket.STREAM_CODEC.encode(buf, new S2C_PastureViewPacket(view));
        // Decodes from the same buffer the encoder wrote to.
        PastureView back = S2C_PastureViewPacket.STREAM_CODEC.decode(buf).view();
        // The field is compared by its kind and size.
        assertEquals(List.of(view.pos(), view.owner(), view.rows(), view.field().kind(), view.field().size()),
                List.of(back.pos(), back.owner(), back.rows(), back.field().kind(), back.field().size()));
        // The owner, clicking the base, gets both rights.
        level.useBlock(owner, MAIN, AT, Direction.UP);
        assertTrue(views(owner).get(0).canDeposit() && views(owner).get(0).canManage());
    }

    @Test
    void eachScreenActionDoesItsJobAndRefreshesTheView() {
        ServerPlayer owner = player("Stallholder", -2, 0), buyer = player("Shopper", -2, 1);
        // Joined far off, so the name given to TRUST and UNTRUST belongs to a known player.
        player("Pal", 50, 50);
        PastureBlockEntity be = place(owner, AT);
        mon(owner, 0);
        UUID a = mon(owner, 1).getUUID(), b = mon(owner, 2).getUUID();
        as(owner, "pasture add 2");
        as(owner, "pasture add 3");
        act(owner, PastureActions.Action.PRICE, a, 40, "");
        act(owner, PastureActions.Action.SALE, a, 1, "");
        act(owner, PastureActions.Action.NOTE, a, 0, "§friendly\n one");
        // Each action refreshes the acting player's view, giving three.
        assertEquals(3, views(owner).size());
        PastureView.Row row = views(owner).get(2).rows().get(0);
        // The note reads back as "friendly one", without the section sign or the line break.
        assertEquals(List.of(40L, true, "friendly one"), List.of(row.price(), row.forSale(), row.note()));
        // Gives exactly the listed price.
        host.run("eco give Shopper 40");
        act(buyer, PastureActions.Action.BUY, a, 0, "");
        assertEquals(a, StorageProxy.getPartyNow(buyer).get(0).getUUID());
        // The buyer's refreshed view lists only b, which is still grazing.
        assertEquals(1, views(buyer).get(0).rows().size());
        act(owner, PastureActions.Action.TAKE, b, 0, "");
        assertTrue(be.entries().isEmpty());
        act(owner, PastureActions.Action.TRUST, null, 0, "Pal");
        assertTrue(be.canDeposit(host.join("Pal").getUUID()));
        act(owner, PastureActions.Action.UNTRUST, null, 0, "Pal");
        assertFalse(be.canDeposit(host.join("Pal").getUUID()));
        // Packs the shape into the upper 32 bits of amount and the size, 10, into the lower bits.
        act(owner, PastureActions.Action.FIELD, null, (long) PastureFieldShape.SQUARE << 32 | 10, "");
        assertEquals(List.of(PastureFieldShape.SQUARE, 10), List.of(be.field().kind(), be.field().size()));
        // A drawn outline goes in the text as x,z corners separated by semicolons, and it replaces
        // the square.
        act(owner, PastureActions.Action.FIELD, null, 0, "2,-12;26,-12;26,12;2,12");
        assertEquals(144, be.field().area());
        assertEquals(PastureFieldShape.DRAWN, views(owner).get(views(owner).size() - 1).field().kind());
        // The owner's own eight actions gave eight views, so the purchase added none to the
        // owner's list.
        assertEquals(8, views(owner).size());
    }

    @Test
    void screenActionsAreCheckedAsTheirCommands() {
        ServerPlayer owner = player("Warden", -2, 0), other = player("Meddler", -2, 1);
        PastureBlockEntity be = place(owner, AT);
        mon(owner, 0);
        UUID a = mon(owner, 1).getUUID();
        as(owner, "pasture add 2");
        act(other, PastureActions.Action.PRICE, a, 5, "");
        act(other, PastureActions.Action.FIELD, null, 12, "");
        act(other, PastureActions.Action.TRUST, null, 0, "Meddler");
        // Each refused action adds one chat line, in the order they were sent.
        assertEquals("That is Warden's Pokemon. Only they can move or list it.\n"
                + "Only Warden can change this pasture's field.\n"
                + "Only Warden can change who may use this pasture.", text(other.chatLog));
        act(owner, PastureActions.Action.SALE, a, 1, "");
        // Three corners a couple of blocks apart make a field too small to accept.
        act(owner, PastureActions.Action.FIELD, null, 0, "0,0;2,0;2,2");
        // Moved 18 blocks west of AT, beyond the 8-block reach, so TAKE finds no stall.
        owner.setPos(-20, 64, 0);
        act(owner, PastureActions.Action.TAKE, a, 0, "");
        assertTrue(text(owner.chatLog).endsWith("Set a price first.\nThat field is too small.\nNo pasture within 8 blocks. Stand next to one."));
        // an ordinal past the enum is dropped unanswered
        int said = owner.chatLog.size();
        // An ordinal equal to the number of actions is one past the last.
        host.clientSends(owner, new C2S_PastureActionPacket(AT, PastureActions.Action.values().length, a, 0, ""));
        assertEquals(said, owner.chatLog.size());
        // a field reaching another pasture's is refused and that field shown: the stall facing west from x 80 grazes 43.5..79.5
        ServerPlayer neighbour = player("Neighbour", 82, 0);
        neighbour.setYRot(90);
        place(neighbour, new BlockPos(80, 64, 0));
        // Back in range of the main stall.
        owner.setPos(-2, 64, 0);
        // A field of 27 reaches past the neighbour's edge at 43.5, so it is refused.
        act(owner, PastureActions.Action.FIELD, null, 27, "");
        assertTrue(text(owner.chatLog).endsWith("That field would overlap another pasture's. It is shown to you now."));
        // The refused resize leaves the default field in place.
        assertEquals(PastureFieldShape.DEFAULT, be.field());
        // All of Warden's actions here were refused, so no view was sent.
        assertTrue(views(owner).isEmpty());
        // The out-of-range TAKE left a in the stall.
        assertEquals(1, be.entries().size());
    }

    @Test
    void depositedPokemonRoamTheFieldAndStampedCopiesArePurged() {
        ServerPlayer owner = player("Herder", -2, 0);
        PastureBlockEntity be = place(owner, AT);
        mon(owner, 0);
        Pokemon grazing = mon(owner, 1);
        as(owner, "pasture add 2");
        // Twenty ticks give the stall time to put its display entity into the world.
        host.tick(20);
        List<Entity> shown = shown();
        assertEquals(1, shown.size());
        PixelmonEntity display = (PixelmonEntity) shown.get(0);
        assertEquals(grazing.getUUID(), display.getPokemon().getUUID());
        // The display carries a flag that keeps it from being treated as a companion.
        assertTrue(display.getPersistentData().getBoolean(PastureDisplayGuard.NOT_A_COMPANION));
        double x = display.getX(), z = display.getZ();
        // Containment is checked against the stall's position and its east facing.
        assertTrue(be.field().contains(AT, Direction.EAST, x, z));
        owner.setPos(500, 64, 500); // far off while it roams, so no greeting starts the cooldown early
        host.tick(800);
        assertNotEquals(List.of(x, z), List.of(display.getX(), display.getZ()));
        assertTrue(be.field().contains(AT, Direction.EAST, display.getX(), display.getZ()));
        // its owner close by (kept beside it while it roams) is greeted with hearts, once per cooldown
        int hearts = (int) level.effects.stream().filter(e -> e.what() == ParticleTypes.HEART).count();
        // The owner is moved onto the display every tick for 40 ticks, so it stays close as the
        // display moves.
        for (int t = 0; t < 40; t++) {
            owner.setPos(display.getX(), display.getY(), display.getZ());
            host.tick(1);
        }
        // Exactly one greeting fell within the 40 ticks.
        assertEquals(hearts + 1, level.effects.stream().filter(e -> e.what() == ParticleTypes.HEART).count());
        // a stamped copy coming back (a chunk reloaded) is kept out
        PixelmonEntity copy = new PixelmonEntity(level, grazing);
        PastureDisplayGuard.stamp(copy);
        // The stamped copy is refused by the world and marked removed.
        assertFalse(level.addFreshEntity(copy));
        assertTrue(copy.isRemoved());
        // Back within 8 blocks, so the take command finds the stall.
        owner.setPos(-2, 64, 0);
        as(owner, "pasture take 1");
        // Taking the Pokémon out removes its display, leaving no shown entity.
        assertTrue(display.isRemoved());
        assertTrue(shown().isEmpty());
    }
}
