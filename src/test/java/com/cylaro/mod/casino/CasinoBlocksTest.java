/*
 * Checks the casino blocks inside a booted host, covering several areas. These are registration
 * and creative-tab order against the block list, the marquee letter and velvet rope reacting to
 * use and to neighbours, multi-cell stations laid out by the player's facing and broken as a
 * whole, drops with and without a pickaxe, and shapes turned by facing. Before each test a Heard
 * recorder is installed on CasinoHooks in place of the casino server, and it is cleared after. The
 * tests then assert on the strings it logs for loads, clicks and removals. Blocks are placed or
 * set at fixed positions near y 64, and the tests read back block states, block entities and item
 * entities.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.casino.block.CasinoBlockList;
import com.cylaro.mod.casino.block.CasinoBlocks;
import com.cylaro.mod.casino.block.RopeBlock;
import com.cylaro.mod.casino.block.TickerBlockEntity;
import com.cylaro.mod.casino.block.TrimBlock;
import com.cylaro.mod.casino.station.StationBlock;
import com.cylaro.mod.casino.station.StationBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The casino's blocks and stations in the running mod. */
class CasinoBlocksTest {
    /** Records what the blocks tell the casino server. */
    static final class Heard implements CasinoHooks.Server {
        /**
         * One line per hook call, in order, with positions formatted by at; the other hooks do
         * nothing, so only loads, removals and clicks are logged.
         */
        final List<String> said = new ArrayList<>();
        @Override public void loaded(ServerLevel level, BlockPos core) { said.add("loaded " + at(core)); }
        @Override public void gone(ServerLevel level, BlockPos any) { said.add("gone " + at(any)); }
        /**
         * The hit vector is logged unrounded, so a test can check which point of the clicked cell
         * was passed along with the core.
         */
        @Override public void clicked(ServerPlayer p, ServerLevel level, BlockPos core, Vec3 hit) {
            said.add("clicked " + p.getGameProfile().getName() + " " + at(core) + " " + hit.x + "," + hit.y + "," + hit.z);
        }
        @Override public long jackpot() { return 0; }
        @Override public void act(ServerPlayer p, BlockPos core, int action, long a, long b) {}
        @Override public void leave(ServerPlayer p) {}
    }

    HostStart host;
    ServerLevel level;
    ServerPlayer player;
    Heard heard = new Heard();

    @BeforeEach
    void start() {
        host = HostStart.boot();
        level = host.level();
        player = host.join("Croupier");
        // Installed after boot and set back to null in stop, so no test sees another test's
        // recorder.
        CasinoHooks.SERVER = heard;
    }

    @AfterEach
    void stop() {
        CasinoHooks.SERVER = null;
        host.stop();
    }

    static String at(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }

    static Block block(String id) {
        return CasinoBlocks.all().get(id).get();
    }

    /**
     * Empties the hand first so the click uses the block rather than placing an item; sneaking
     * selects the reverse action where a block has one.
     */
    void use(BlockPos pos, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(sneaking);
        Casino.click(level, player, pos, Direction.UP);
    }

    /**
     * Reads the first collision box at the origin with no level, which is enough for blocks whose
     * shape depends only on their state.
     */
    static AABB box(BlockState state) {
        VoxelShape shape = state.getCollisionShape(null, new BlockPos(0, 0, 0), CollisionContext.empty());
        return shape.toAabbs().get(0);
    }

    @Test
    void everyBlockAndItemRegisteredInFileOrderInTheCasinoTab() {
        // The ids in the block list's own order; the registries and the tab must report them in
        // exactly this order.
        List<String> ids = CasinoBlockList.list().stream().map(CasinoBlockList.Entry::id).toList();
        List<String> blocks = new ArrayList<>(), items = new ArrayList<>();
        BuiltInRegistries.BLOCK.forEach(b -> blocks.add(BuiltInRegistries.BLOCK.getKey(b).toString()));
        BuiltInRegistries.ITEM.forEach(i -> items.add(BuiltInRegistries.ITEM.getKey(i).toString()));
        List<String> named = ids.stream().map(id -> "cylaro:" + id).toList();
        // retainAll keeps the registry's iteration order while dropping every non-casino entry, so
        // the equality checks order as well as membership.
        blocks.retainAll(named);
        items.retainAll(named);
        assertEquals(named, blocks);
        assertEquals(named, items);
        // Each block's item is registered under the same id as the block.
        ids.forEach(id -> assertEquals("cylaro:" + id, BuiltInRegistries.ITEM.getKey(block(id).asItem()).toString()));
        List<ItemStack> tab = HostStart.TABS.get(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                ResourceLocation.fromNamespaceAndPath("cylaro", "casino")));
        assertEquals(named, tab.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList());
        // The station and ticker block entity types must be the ones registered as casino_station
        // and casino_ticker.
        assertSame(CasinoBlocks.STATION.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("cylaro", "casino_station")));
        assertSame(CasinoBlocks.TICKER.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("cylaro", "casino_ticker")));
    }

    @Test
    void letterCyclesForwardAndBackWrapping() {
        BlockPos at = new BlockPos(0, 64, 0);
        level.setBlock(at, block("marquee_letter").defaultBlockState(), 3);
        IntegerProperty glyph = (IntegerProperty) block("marquee_letter").getStateDefinition().getProperty("glyph");
        use(at, false);
        // A plain use steps the glyph from 0 to 1.
        assertEquals(1, level.getBlockState(at).getValue(glyph));
        use(at, true);
        use(at, true);
        // Two sneaking uses step back from 1 to 0 and then wrap to 35; one more plain use wraps 35
        // forward to 0, so there are 36 glyphs.
        assertEquals(35, level.getBlockState(at).getValue(glyph));
        use(at, false);
        assertEquals(0, level.getBlockState(at).getValue(glyph));
    }

    @Test
    void ropeConnectsWhenPlacedAndWhenANeighbourGoes() {
        BlockPos a = new BlockPos(0, 64, 0), b = new BlockPos(1, 64, 0);
        assertTrue(Casino.place(level, player, "velvet_rope", a, Direction.UP, 0));
        // A lone rope has no east link; placing b just east sets b's west link and updates a's
        // east link, while a's other sides stay unlinked.
        assertFalse(level.getBlockState(a).getValue(RopeBlock.EAST));
        assertTrue(Casino.place(level, player, "velvet_rope", b, Direction.UP, 0));
        assertTrue(level.getBlockState(b).getValue(RopeBlock.WEST));
        assertTrue(level.getBlockState(a).getValue(RopeBlock.EAST));
        assertFalse(level.getBlockState(a).getValue(RopeBlock.NORTH));
        // Breaking b must update a through the neighbour change, clearing its east link again.
        assertTrue(level.breakBlock(player, b));
        assertFalse(level.getBlockState(a).getValue(RopeBlock.EAST));
    }

    @Test
    void stationLaidOutFacingThePlayerReachesTheCasinoAndBreaksWhole() {
        BlockPos origin = new BlockPos(0, 64, 0);
        // Looking west, the player faces a table that faces east: its row runs south.
        assertTrue(Casino.place(level, player, "blackjack", origin, Direction.UP, 90));
        Block table = block("blackjack");
        for (int i = 0; i < 3; i++) {
            // Yaw 90 looks west, so the three parts run south along +z, numbered 0, 1 and 2 from
            // the origin, all facing east.
            BlockState cell = level.getBlockState(origin.offset(0, 0, i));
            assertTrue(cell.is(table));
            assertEquals(Direction.EAST, cell.getValue(StationBlock.FACING));
            assertEquals(i, cell.getValue(table.getStateDefinition().getProperty("part")));
        }
        // Only the origin cell, the core, holds a block entity; the other parts have none.
        assertSame(CasinoBlocks.STATION.get(), level.getBlockEntity(origin).getType());
        assertInstanceOf(StationBlockEntity.class, level.getBlockEntity(origin));
        assertNull(level.getBlockEntity(origin.offset(0, 0, 2)));
        assertTrue(heard.said.contains("loaded 0,64,0"));
        // Clicking the far part is reported at the core, with the hit at the top centre of the
        // clicked cell: 0.5, 65.0, 2.5.
        use(origin.offset(0, 0, 2), false);
        assertTrue(heard.said.contains("clicked Croupier 0,64,0 0.5,65.0,2.5"), heard.said.toString());
        // Breaking the middle part clears all three cells, reports the core as gone last, and
        // drops a single table item.
        assertTrue(level.breakBlock(player, origin.offset(0, 0, 1)));
        for (int i = 0; i < 3; i++) assertTrue(level.getBlockState(origin.offset(0, 0, i)).isAir());
        assertEquals("gone 0,64,0", heard.said.get(heard.said.size() - 1));
        assertEquals(List.of(table.asItem()), drops(origin));
    }

    /** The items dropped around a position, one a count, taken up. */
    List<Item> drops(BlockPos at) {
        // A zero-size box at the cell's centre, inflated by 3, catches items within three blocks
        // on each axis; they are discarded so the next call starts empty.
        List<Entity> near = level.getEntities(null, new AABB(Vec3.atCenterOf(at), Vec3.atCenterOf(at)).inflate(3),
                ItemEntity.class::isInstance);
        near.forEach(Entity::discard);
        // Each stack is expanded to one entry per item, so a stack of two shows up as two entries.
        return near.stream().map(e -> ((ItemEntity) e).getItem())
                .flatMap(stack -> Collections.nCopies(stack.getCount(), stack.getItem()).stream()).toList();
    }

    @Test
    void everyBlockGivesItsItemBackTheStoneAndGoldOnesOnlyToAPickaxe() {
        Map<Block, Boolean> pickaxe = new LinkedHashMap<>();
        // Blocks whose feel is stone or gold need a pickaxe to drop anything; the trophies,
        // harvester and pasture are added as blocks that also drop by hand.
        CasinoBlockList.list().forEach(e -> pickaxe.put(block(e.id()), e.feel().equals("stone") || e.feel().equals("gold")));
        Stream.of(CylaRoBlocks.TROPHY_GOLD, CylaRoBlocks.TROPHY_SILVER, CylaRoBlocks.TROPHY_BRONZE, CylaRoBlocks.HARVESTER,
                CylaRoBlocks.PASTURE).forEach(b -> pickaxe.put(b.get(), false));
        BlockPos at = new BlockPos(0, 64, 0);
        pickaxe.forEach((b, needed) -> {
            for (boolean held : List.of(false, true)) {
                level.setBlock(at, b.defaultBlockState(), 3);
                player.setItemInHand(InteractionHand.MAIN_HAND, held ? new ItemStack(Items.IRON_PICKAXE) : ItemStack.EMPTY);
                assertTrue(level.breakBlock(player, at));
                // Each block is set and broken twice, by hand and with an iron pickaxe; only a
                // block that needs a pickaxe, broken by hand, drops nothing.
                assertEquals(needed && !held ? List.of() : List.of(b.asItem()), drops(at), b + (held ? " with a pickaxe" : " by hand"));
            }
        });
        // A door broken at its upper half gives one door.
        assertTrue(Casino.place(level, player, "casino_door", at, Direction.UP, 0));
        // Breaking the door's upper half must remove the lower half too and drop exactly one door.
        assertTrue(level.breakBlock(player, at.above()));
        assertTrue(level.getBlockState(at).isAir());
        assertEquals(List.of(block("casino_door").asItem()), drops(at));
    }

    @Test
    void stationRefusedWhenACellIsBlockedOrOutOfHeight() {
        BlockPos origin = new BlockPos(0, 64, 0);
        // Yaw 0 looks south, so the table faces north and its row runs east over x 0, 1 and 2; the
        // floor block at x 2 blocks the third cell, so nothing is placed.
        level.setBlock(origin.offset(2, 0, 0), block("casino_floor").defaultBlockState(), 3);
        // Looking south, the table faces north and its row runs east into the floor block.
        assertFalse(Casino.place(level, player, "blackjack", origin, Direction.UP, 0));
        assertTrue(level.getBlockState(origin).isAir());
        // Turned to look west, the row runs south instead and the same origin is free.
        assertTrue(Casino.place(level, player, "blackjack", origin, Direction.UP, 90));
        // A slot machine is two cells tall: its top cell would be above the build height.
        BlockPos top = new BlockPos(5, level.getMaxBuildHeight() - 1, 5);
        // The refused slot machine leaves the cell empty, and the server hears no load.
        assertFalse(Casino.place(level, player, "prime_wheel", top, Direction.UP, 0));
        assertTrue(level.getBlockState(top).isAir());
        assertFalse(heard.said.contains("loaded 5," + top.getY() + ",5"));
    }

    @Test
    void shapesTurnWithTheFacing() {
        // A plate one pixel thick along the south edge, in sixteenths; turning it east puts it
        // against the west edge and turning it south puts it against the north edge, opposite the
        // facing.
        double[] plate = {0, 0, 15, 16, 16, 16};
        assertEquals(List.of(0.0, 0.0, 0.0, 1 / 16.0, 1.0, 1.0), bounds(TrimBlock.turned(plate, Direction.EAST).toAabbs().get(0)));
        assertEquals(List.of(0.0, 0.0, 0.0, 1.0, 1.0, 1 / 16.0), bounds(TrimBlock.turned(plate, Direction.SOUTH).toAabbs().get(0)));
        // A wall sconce put on the east face of a block faces east, its back against that block.
        BlockPos wall = new BlockPos(0, 64, 0);
        level.setBlock(wall, block("casino_floor").defaultBlockState(), 3);
        assertTrue(Casino.place(level, player, "wall_sconce", wall, Direction.EAST, 0));
        BlockState sconce = level.getBlockState(wall.offset(1, 0, 0));
        assertEquals(Direction.EAST, sconce.getValue(TrimBlock.FACING));
        // The sconce sits in the cell east of the clicked block, its box running from x 0 to 5/16
        // so its back touches the wall block to the west.
        assertEquals(List.of(0.0, 4 / 16.0, 5 / 16.0, 5 / 16.0, 12 / 16.0, 11 / 16.0), bounds(box(sconce)));
        // A podium on the floor faces the player (looking north), whatever face was clicked.
        assertTrue(Casino.place(level, player, "croupier_podium", wall, Direction.WEST, 180));
        // Yaw 180 looks north, so the podium faces south toward the player, placed in the cell
        // west of the clicked west face.
        assertEquals(Direction.SOUTH, level.getBlockState(wall.offset(-1, 0, 0)).getValue(TrimBlock.FACING));
    }

    /**
     * Bounds as a list, so whole boxes compare in one assertion.
     */
    static List<Double> bounds(AABB b) {
        return List.of(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }
}
