/*
 * Checks the Harvester block on a booted host. Placing it records the owner and forces chunk
 * tickets through the cylaro:harvester TicketController. A scan spread over ticks finds ripe
 * plants, which are reaped eight a tick and replanted. An empty-hand click toggles a particle
 * outline of the range, and a sneaking click switches between radial and chunk mode for the owner,
 * operators or a registered access gate. Helpers read the forced tickets per owner position, list
 * item entities in a large box and count ripe crops in a fixed row. Tick counts are exact, so many
 * assertions check state just before and just after a scan or outline tick.
 */
package com.cylaro.mod.block;

import static org.junit.jupiter.api.Assertions.*;

import com.pixelmonmod.pixelmon.blocks.ApricornLeavesBlock;
import com.pixelmonmod.pixelmon.blocks.BerryLeavesBlock;
import com.pixelmonmod.pixelmon.enums.BerryType;
import com.pixelmonmod.pixelmon.enums.items.ApricornType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.HostStart;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.junit.jupiter.api.Test;

/** The Harvester placed, farming, keeping its chunks, showing its range and switching mode, through the start. */
class HarvesterTest {
    static final CropBlock CROP = new CropBlock(Properties.of());
    /**
     * Age 7 is a crop's ripe age.
     */
    static final BlockState RIPE = CROP.defaultBlockState().setValue(CropBlock.AGE, 7);
    static final BlockState GROUND = new Block(Properties.of()).defaultBlockState();
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    final HostStart host = HostStart.boot();
    final ServerLevel level = host.level();

    /** The player places a Harvester on top of a ground block. */
    HarvesterBlockEntity place(ServerPlayer player, BlockPos at) {
        level.setBlock(at.below(), GROUND, 3);
        player.setItemInHand(MAIN, new ItemStack(CylaRoBlocks.HARVESTER_ITEM.get()));
        level.useBlock(player, MAIN, at.below(), Direction.UP);
        // Returns the block entity at the placed spot, or null if nothing was placed there.
        return (HarvesterBlockEntity) level.getBlockEntity(at);
    }

    /** An empty-hand right-click on the block, sneaking or not. */
    void click(ServerPlayer player, BlockPos at, boolean sneak) {
        player.setItemInHand(MAIN, ItemStack.EMPTY);
        // The sneak flag decides between a mode switch (sneaking) and the range outline (not
        // sneaking).
        player.setShiftKeyDown(sneak);
        level.useBlock(player, MAIN, at, Direction.UP);
    }

    static TicketController controller() {
        // Finds the controller registered under cylaro:harvester and throws if there is none.
        return HostStart.TICKETS.stream().filter(t -> t.id.toString().equals("cylaro:harvester")).findFirst().orElseThrow();
    }

    Set<Long> tickets(BlockPos owner) {
        // forced maps level to owner position to packed chunk longs; an owner with no tickets
        // gives an empty set.
        return controller().forced.getOrDefault(level, Map.of()).getOrDefault(owner, Set.of());
    }

    static Set<Long> chunks(int... xz) {
        Set<Long> out = new HashSet<>();
        // Reads the arguments as x, z pairs and packs each pair into a chunk long.
        for (int i = 0; i < xz.length; i += 2) out.add(ChunkPos.asLong(xz[i], xz[i + 1]));
        return out;
    }

    List<ItemEntity> drops() {
        // The box covers every position these tests use.
        return level.getEntities(null, new AABB(-200, -64, -200, 200, 320, 200), e -> e instanceof ItemEntity)
                .stream().map(ItemEntity.class::cast).toList();
    }

    long ripeInRow() {
        // Counts ripe crops on the row z = 2, y 65, for x from −5 to 4.
        return java.util.stream.IntStream.range(-5, 5).filter(x -> ripe(new BlockPos(x, 65, 2))).count();
    }

    boolean ripe(BlockPos pos) {
        // getValue throws on a block without AGE, so only crop positions are passed in.
        return level.getBlockState(pos).getValue(CropBlock.AGE) == 7;
    }

    static String last(List<Component> log) {
        return log.isEmpty() ? "" : log.get(log.size() - 1).getString().replaceAll("§.", "");
    }

    @Test
    void placedHarvesterIsOwnedAndHoldsItsChunksUntilBroken() {
        ServerPlayer farmer = host.join("Farmer");
        BlockPos at = new BlockPos(8, 64, 8);
        HarvesterBlockEntity be = place(farmer, at);
        assertTrue(be.isOwner(farmer));
        assertFalse(be.isOwner(host.join("Passer")));
        host.tick(1);
        // 0..16 each way: chunks 0 and 1 on both axes, as ticking tickets of the cylaro:harvester controller
        assertEquals(chunks(0, 0, 0, 1, 1, 0, 1, 1), tickets(at));
        level.breakBlock(farmer, at);
        assertNull(level.getBlockEntity(at));
        // Breaking the block drops its block entity and frees every ticket it held.
        assertTrue(tickets(at).isEmpty());
    }

    @Test
    void harvestsEightATickPaysTheSeedAndReplants() {
        place(host.join("Reaper"), new BlockPos(0, 64, 0));
        for (int x = -5; x < 5; x++) level.setBlock(new BlockPos(x, 65, 2), RIPE, 3);
        BlockPos bush = new BlockPos(0, 66, -3);
        // A ripe bush sits at y 66, inside the layers the scan covers.
        level.setBlock(bush, new SweetBerryBushBlock(Properties.of()).defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3), 3);
        // 17 x 17 columns x 20 layers at 512 a tick: the scan completes in the 12th tick, and that tick's sweep reaps
        host.tick(11);
        assertEquals(10, ripeInRow());
        host.tick(1);
        // The twelfth tick completes the scan and reaps eight crops.
        assertEquals(2, ripeInRow());
        host.tick(1);
        // The remaining two go on the thirteenth, and every crop is replanted at age 0.
        for (int x = -5; x < 5; x++) assertEquals(RIPE.setValue(CropBlock.AGE, 0), level.getBlockState(new BlockPos(x, 65, 2)));
        // The bush is cut back to age 1 rather than removed.
        assertEquals(1, level.getBlockState(bush).getValue(SweetBerryBushBlock.AGE));
        // each crop's only drop is its seed, spent on its replant; the bush gives 2 or 3 berries
        List<ItemEntity> drops = drops();
        assertEquals(1, drops.size());
        assertEquals(Items.SWEET_BERRIES, drops.get(0).getItem().getItem());
        assertTrue(drops.get(0).getItem().getCount() >= 2 && drops.get(0).getItem().getCount() <= 3);
    }

    @Test
    void eachPlantIsTakenByItsOwnRule() {
        place(host.join("Gardener"), new BlockPos(0, 64, 0));
        SugarCaneBlock cane = new SugarCaneBlock(Properties.of());
        BlockPos caneBase = new BlockPos(2, 65, 0), cactusTop = new BlockPos(-2, 66, 0);
        // A two-block cane: only the block above the base should be taken.
        level.setBlock(caneBase, cane.defaultBlockState(), 3);
        level.setBlock(caneBase.above(), cane.defaultBlockState(), 3);
        level.setBlock(cactusTop.below(), Blocks.CACTUS.defaultBlockState(), 3);
        level.setBlock(cactusTop, Blocks.CACTUS.defaultBlockState(), 3);
        BlockPos melon = new BlockPos(0, 65, 4), pumpkin = new BlockPos(0, 65, -4);
        level.setBlock(melon, Blocks.MELON.defaultBlockState(), 3);
        // The attached stem faces east into the melon, marking the melon as grown from it.
        level.setBlock(melon.relative(Direction.WEST), new AttachedStemBlock(Properties.of()).defaultBlockState()
                .setValue(AttachedStemBlock.FACING, Direction.EAST), 3);
        level.setBlock(pumpkin, Blocks.PUMPKIN.defaultBlockState(), 3); // no stem: stays
        BlockPos wart = new BlockPos(4, 65, 4), cocoa = new BlockPos(-4, 65, 4), leaves = new BlockPos(4, 70, -4),
                berryLeaves = new BlockPos(-4, 70, -4);
        // Wart at age 2 is not ripe and must be left as it is.
        BlockState youngWart = new NetherWartBlock(Properties.of()).defaultBlockState().setValue(NetherWartBlock.AGE, 2);
        level.setBlock(wart, youngWart, 3);
        level.setBlock(cocoa, new CocoaBlock(Properties.of()).defaultBlockState().setValue(CocoaBlock.AGE, 2), 3);
        Item apricorn = new Item(new Item.Properties());
        BlockState ripeLeaves = new ApricornLeavesBlock(Properties.of(), new ApricornType("red", apricorn)).defaultBlockState()
                .setValue(BlockStateProperties.AGE_2, 2);
        level.setBlock(leaves, ripeLeaves, 3);
        Item berry = new Item(new Item.Properties());
        BlockState ripeBerries = new BerryLeavesBlock(Properties.of(), new BerryType("oran", berry)).defaultBlockState()
                .setValue(BlockStateProperties.AGE_2, 2);
        level.setBlock(berryLeaves, ripeBerries, 3);
        // Thirteen ticks cover the full scan and a reap sweep.
        host.tick(13);
        assertTrue(level.getBlockState(caneBase).is(cane));
        assertTrue(level.getBlockState(caneBase.above()).isAir());
        assertTrue(level.getBlockState(cactusTop.below()).is(Blocks.CACTUS));
        assertTrue(level.getBlockState(cactusTop).isAir());
        assertTrue(level.getBlockState(melon).isAir());
        assertTrue(level.getBlockState(pumpkin).is(Blocks.PUMPKIN));
        assertEquals(youngWart, level.getBlockState(wart));
        // Cocoa at age 2 is reaped back to age 0.
        assertEquals(0, level.getBlockState(cocoa).getValue(CocoaBlock.AGE));
        assertEquals(ripeLeaves.setValue(BlockStateProperties.AGE_2, 0),
                level.getBlockState(leaves));
        assertEquals(ripeBerries.setValue(BlockStateProperties.AGE_2, 0), level.getBlockState(berryLeaves));
        List<ItemEntity> drops = drops();
        assertEquals(1, drops.stream().filter(d -> d.getItem().getItem() == apricorn).count());
        assertEquals(1, drops.stream().filter(d -> d.getItem().getItem() == berry).count());
        assertEquals(1, drops.stream().filter(d -> d.getItem().getItem() == Blocks.MELON.asItem()).count());
        assertEquals(1, drops.stream().filter(d -> d.getItem().getItem() == Blocks.CACTUS.asItem()).count());
        // the cactus drop lands outside the column, through its first open side (north)
        ItemEntity cactus = drops.stream().filter(d -> d.getItem().getItem() == Blocks.CACTUS.asItem()).findFirst().orElseThrow();
        // The drop's z is 0.5 − 0.75 = −0.25, three quarters of a block north of the cactus
        // column's centre.
        assertEquals(cactusTop.getZ() + 0.5 - 0.75, cactus.getZ(), 1e-9);
    }

    @Test
    void scanReachesTheSquareOrTheChunkAndTwentyUp() {
        ServerPlayer owner = host.join("Surveyor");
        BlockPos at = new BlockPos(4, 64, 4);
        HarvesterBlockEntity be = place(owner, at);
        // The radial bounds read min x, min z, max x, max z, that is 4 ± 8 on each axis.
        assertArrayEquals(new int[] {-4, -4, 12, 12}, be.harvestBounds());
        // top is the far corner on the 20th layer (y 83); east is one past max x, west is on min
        // x, and above is one layer too high.
        BlockPos top = new BlockPos(12, 83, 12), east = new BlockPos(13, 65, 4), west = new BlockPos(-4, 65, 4),
                above = new BlockPos(4, 84, 4);
        List<BlockPos> all = List.of(top, east, west, above);
        all.forEach(p -> level.setBlock(p, RIPE, 3));
        host.tick(12);
        // Radial mode reaps top and west and leaves east and above ripe.
        assertEquals(List.of(false, true, false, true), all.stream().map(this::ripe).toList());

        click(owner, at, true);
        // x and z of 4 lie in chunk 0, so the bounds become 0 to 15.
        assertArrayEquals(new int[] {0, 0, 15, 15}, be.harvestBounds());
        all.forEach(p -> level.setBlock(p, RIPE, 3));
        // 16 x 16 x 20 = 5120 positions: ten full ticks, swapped in on the eleventh
        host.tick(11);
        // Chunk mode now reaps top and east, and west (x −4) falls outside.
        assertEquals(List.of(false, false, true, true), all.stream().map(this::ripe).toList());

        // a chunk at negative coordinates floors to its origin
        BlockPos far = new BlockPos(-100, 64, -100);
        place(owner, far);
        click(owner, far, true);
        // −100 floors to chunk −7, giving −112 to −97; truncating division would give chunk −6
        // instead.
        assertArrayEquals(new int[] {-112, -112, -97, -97}, ((HarvesterBlockEntity) level.getBlockEntity(far)).harvestBounds());
    }

    @Test
    void modeSwitchesForOwnerOperatorAndGateOnly() {
        ServerPlayer owner = host.join("Owner"), stranger = host.join("Stranger"), op = host.join("Keeper"),
                friend = host.join("Friend");
        BlockPos at = new BlockPos(8, 64, 8);
        HarvesterBlockEntity be = place(owner, at);
        host.tick(1);

        // A stranger's sneaking click is refused in chat, yet it still shows the range, and the
        // tickets stay the same.
        click(stranger, at, true);
        assertFalse(be.isChunkMode());
        assertTrue(stranger.chatLog.get(0).getString().startsWith("§cThis Harvester isn't yours to switch"));
        assertEquals("✔ Harvester range shown — right-click again to hide.", last(stranger.actionBarLog));
        assertEquals(chunks(0, 0, 0, 1, 1, 0, 1, 1), tickets(at));

        click(owner, at, true);
        assertTrue(be.isChunkMode());
        // Chunk mode shrinks the tickets to the one chunk the block stands in.
        assertEquals(chunks(0, 0), tickets(at));
        assertEquals(List.of("✔ Switched Harvester to Chunk Mode — it now reaps the chunk it stands in.",
                "Right-click it with an empty hand to see the new range."),
                owner.chatLog.stream().map(c -> c.getString().replaceAll("§.", "")).toList());
        // The owner's successful switch replies in chat only, with no outline message.
        assertTrue(owner.actionBarLog.isEmpty());

        // Permission level 2 lets an operator switch someone else's Harvester.
        op.permissionLevel = 2;
        click(op, at, true);
        assertFalse(be.isChunkMode());
        assertEquals(chunks(0, 0, 0, 1, 1, 0, 1, 1), tickets(at));
        assertTrue(op.chatLog.get(0).getString().contains("Switched Harvester to Radial Mode"));

        click(friend, at, true);
        assertFalse(be.isChunkMode());
        // The registered gate admits the player named Friend, so the second click switches.
        HarvesterAccess.register((player, lvl, pos) -> player.getGameProfile().getName().equals("Friend"));
        click(friend, at, true);
        assertTrue(be.isChunkMode());
    }

    @Test
    void emptyHandClickTogglesTheRangeOutline() {
        ServerPlayer viewer = host.join("Viewer");
        BlockPos at = new BlockPos(8, 64, 8);
        place(viewer, at);
        // The viewer stands 12 blocks south of the block.
        viewer.setPos(8, 64, 20);
        click(viewer, at, false);
        assertEquals("✔ Harvester range shown — right-click again to hide.", last(viewer.actionBarLog));
        level.effects.clear();
        // Nothing is drawn in the first 14 ticks; the outline appears on the 15th.
        host.tick(14);
        assertEquals(0, outline());
        host.tick(1);
        // a 17 x 17 x 20 box: 8 edges of 18 particles and 4 posts of 21
        assertEquals(8 * 18 + 4 * 21, outline());
        // At 136 blocks away, no outline is sent.
        viewer.setPos(8, 64, 200);
        level.effects.clear();
        host.tick(15);
        assertEquals(0, outline());
        click(viewer, at, false);
        assertEquals("Harvester range hidden.", last(viewer.actionBarLog));
        viewer.setPos(8, 64, 20);
        // Once hidden, nothing is drawn even back within range.
        host.tick(15);
        assertEquals(0, outline());
    }

    long outline() {
        // Counts END_ROD particles sent one at a time to Viewer.
        return level.effects.stream().filter(e -> e.kind().equals("particle x1 to Viewer") && e.what() == ParticleTypes.END_ROD).count();
    }

    @Test
    void staleTicketsRestoredAtLoadAreReleasedAfter200Ticks() {
        BlockPos live = new BlockPos(8, 64, 8), stale = new BlockPos(40, 64, 40);
        place(host.join("Keeper"), live);
        host.tick(1);
        // A ticket for chunk 2, 2 under an owner position that holds no Harvester.
        controller().forceChunk(level, stale, 2, 2, true, true);
        // load makes the controller take up the tickets it kept again.
        controller().load(level); // the level loads again with the tickets it kept
        host.tick(200);
        // The stale ticket still holds after 200 ticks.
        assertEquals(chunks(2, 2), tickets(stale));
        host.tick(1);
        // It is released on the 201st tick, while the live Harvester keeps all its chunks.
        assertTrue(tickets(stale).isEmpty());
        assertEquals(chunks(0, 0, 0, 1, 1, 0, 1, 1), tickets(live));
    }
}
