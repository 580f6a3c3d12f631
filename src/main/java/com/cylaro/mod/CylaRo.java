/*
 * Sets up the mod when the loader constructs it with the mod's event bus. The constructor attaches
 * each register and listener to that bus, and adds two listeners to the Pokémon mod's own bus. The
 * bus calls registerPayloads later, when it asks for network payloads. That method binds every
 * client-to-server and server-to-client message type to its codec and handler. Most of the client
 * messages are ability keys, and they pass on to a handler fetched by a static get().
 */
package com.cylaro.mod;

import com.cylaro.mod.anomalizer.AnomalizerRename;
import com.cylaro.mod.api.*;
import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.block.HarvesterChunkLoader;
import com.cylaro.mod.casino.block.CasinoBlocks;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.events.CatchInfoPCListener;
import com.cylaro.mod.gear.ExaltedGearItems;
import com.cylaro.mod.mega.PrimeMegaItems;
import com.cylaro.mod.network.msg.*;
import com.pixelmonmod.pixelmon.Pixelmon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: joins every part to the mod bus and to the Pokémon mod's bus.
 */
@Mod("cylaro")
public final class CylaRo {
    /**
     * Used once, after every registration in the constructor has returned.
     */
    private static final Logger LOG = LoggerFactory.getLogger("CylaRo");

    /**
     * Every call here only attaches a register or a listener to a bus; the buses run them later,
     * in their own events.
     */
    public CylaRo(IEventBus modBus) {
        // The blocks, their items and their block entities sit in three separate registers, and
        // each has to be attached on its own or its entries never reach the game.
        CylaRoBlocks.BLOCKS.register(modBus);
        CylaRoBlocks.ITEMS.register(modBus);
        CylaRoBlocks.BLOCK_ENTITIES.register(modBus);
        // The bus calls this method reference for the event type its parameter names. A second
        // creative-tab listener, from PrimeMegaItems, follows below.
        modBus.addListener(CylaRoBlocks::addToCreativeTabs);
        // The chunk loader does its own wiring from the bus it is given.
        HarvesterChunkLoader.setup(modBus);
        // The casino blocks attach all of their registers in one call.
        CasinoBlocks.register(modBus);
        PrimeMegaItems.ITEMS.register(modBus);
        ExaltedGearItems.ITEMS.register(modBus);
        modBus.addListener(PrimeMegaItems::addToCreativeTabs);
        // Not run now: registerPayloads runs only when the bus fires RegisterPayloadHandlersEvent.
        modBus.addListener(CylaRo::registerPayloads);

        // The Pokémon mod has a bus separate from the mod bus, so its listeners are registered
        // there as instances.
        Pixelmon.EVENT_BUS.register(new CatchInfoPCListener());
        Pixelmon.EVENT_BUS.register(new AnomalizerRename());
        // If this line is in the log, every registration call above returned without throwing.
        LOG.info("[CylaRo] loaded");
    }

    /**
     * CasinoNet and the calls below all register on one registrar, so they share its version
     * string.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string for these payloads; client and server have to agree on it for these
        // payloads to be used between them.
        PayloadRegistrar wire = event.registrar("1");
        // Casino payloads go first, on the same registrar as the rest.
        CasinoNet.register(wire);
        // playToServer handlers run for payloads a client sends, and playToClient handlers for
        // those the server sends. Each pairs a type id with the codec that reads and writes it.
        wire.playToServer(C2S_PastureActionPacket.TYPE, C2S_PastureActionPacket.STREAM_CODEC, C2S_PastureActionPacket::handle);
        wire.playToClient(S2C_PastureViewPacket.TYPE, S2C_PastureViewPacket.STREAM_CODEC, S2C_PastureViewPacket::handle);
        wire.playToClient(S2C_CatchInfoPacket.TYPE, S2C_CatchInfoPacket.STREAM_CODEC, S2C_CatchInfoPacket::handle);
        // The handler unpacks the message into plain arguments: the Pokémon's UUID and the target
        // box.
        wire.playToServer(C2S_PcMovePacket.TYPE, C2S_PcMovePacket.STREAM_CODEC,
                (msg, ctx) -> C2S_PcMovePacket.handle(sender(ctx.player()), msg.pokemonUuid(), msg.targetBox()));
        // The body yaw a client reports becomes its player's body yaw on the server.
        wire.playToServer(C2S_BodyYawPacket.TYPE, C2S_BodyYawPacket.STREAM_CODEC,
                (msg, ctx) -> ctx.player().yBodyRot = msg.bodyYaw());

        // Aura keys: each goes to the handler another mod installs with set().
        wire.playToServer(C2S_AquaJetPacket.TYPE, C2S_AquaJetPacket.STREAM_CODEC,
                (msg, ctx) -> IAquaJetHandler.get().handle(sender(ctx.player()), msg.pressed()));
        // Each lambda calls get() when a payload arrives, not when it is registered. A handler
        // installed after this method has run is therefore still the one that answers.
        wire.playToServer(C2S_SpiderClimbPacket.TYPE, C2S_SpiderClimbPacket.STREAM_CODEC,
                (msg, ctx) -> IBugAuraHandler.get().toggleSpiderClimb(sender(ctx.player())));
        wire.playToServer(C2S_QuiverDancePacket.TYPE, C2S_QuiverDancePacket.STREAM_CODEC,
                (msg, ctx) -> IBugAuraHandler.get().triggerQuiverDance(sender(ctx.player())));
        wire.playToServer(C2S_ShadowStepPacket.TYPE, C2S_ShadowStepPacket.STREAM_CODEC,
                (msg, ctx) -> IDarkAuraHandler.get().shadowStep(sender(ctx.player())));
        wire.playToServer(C2S_DarkMatterPacket.TYPE, C2S_DarkMatterPacket.STREAM_CODEC,
                (msg, ctx) -> IDarkAuraHandler.get().toggleDarkMatter(sender(ctx.player())));
        // Most aura packets carry no data and only name the sender. DragonRush, AquaJet and
        // SuperJump also pass pressed, so the handler sees a key going down and coming up. That is
        // two calls per use rather than one.
        wire.playToServer(C2S_DragonRushPacket.TYPE, C2S_DragonRushPacket.STREAM_CODEC,
                (msg, ctx) -> IDragonAuraHandler.get().dragonRush(sender(ctx.player()), msg.pressed()));
        wire.playToServer(C2S_OutragePacket.TYPE, C2S_OutragePacket.STREAM_CODEC,
                (msg, ctx) -> IDragonAuraHandler.get().triggerOutrage(sender(ctx.player())));
        wire.playToServer(C2S_ElectricZapPacket.TYPE, C2S_ElectricZapPacket.STREAM_CODEC,
                (msg, ctx) -> IElectricAuraHandler.get().activateZap(sender(ctx.player())));
        wire.playToServer(C2S_WishPacket.TYPE, C2S_WishPacket.STREAM_CODEC,
                (msg, ctx) -> IFairyAuraHandler.get().activateWish(sender(ctx.player())));
        // The fighting handler takes five different packets, one per move. SuperJump is the only
        // one of them that carries a key state.
        wire.playToServer(C2S_SuperJumpPacket.TYPE, C2S_SuperJumpPacket.STREAM_CODEC,
                (msg, ctx) -> IFightingAuraHandler.get().superJump(sender(ctx.player()), msg.pressed()));
        wire.playToServer(C2S_KickDashPacket.TYPE, C2S_KickDashPacket.STREAM_CODEC,
                (msg, ctx) -> IFightingAuraHandler.get().kickDash(sender(ctx.player())));
        wire.playToServer(C2S_DoubleJumpPacket.TYPE, C2S_DoubleJumpPacket.STREAM_CODEC,
                (msg, ctx) -> IFightingAuraHandler.get().doubleJump(sender(ctx.player())));
        wire.playToServer(C2S_WallKickPacket.TYPE, C2S_WallKickPacket.STREAM_CODEC,
                (msg, ctx) -> IFightingAuraHandler.get().wallKick(sender(ctx.player())));
        wire.playToServer(C2S_GroundSlamPacket.TYPE, C2S_GroundSlamPacket.STREAM_CODEC,
                (msg, ctx) -> IFightingAuraHandler.get().groundSlam(sender(ctx.player())));
        wire.playToServer(C2S_FireIgnitionPacket.TYPE, C2S_FireIgnitionPacket.STREAM_CODEC,
                (msg, ctx) -> IFireAuraHandler.get().toggleIgnition(sender(ctx.player())));
        // The flying handler takes four packets. Glide passes a boolean and Dash passes three
        // coordinates, x, y and z; the other two carry nothing.
        wire.playToServer(C2S_FlyingSlowFallPacket.TYPE, C2S_FlyingSlowFallPacket.STREAM_CODEC,
                (msg, ctx) -> IFlyingAuraHandler.get().toggleSlowFall(sender(ctx.player())));
        wire.playToServer(C2S_FlyingGlidePacket.TYPE, C2S_FlyingGlidePacket.STREAM_CODEC,
                (msg, ctx) -> IFlyingAuraHandler.get().setGliding(sender(ctx.player()), msg.gliding()));
        wire.playToServer(C2S_FlyingHoverPacket.TYPE, C2S_FlyingHoverPacket.STREAM_CODEC,
                (msg, ctx) -> IFlyingAuraHandler.get().toggleHover(sender(ctx.player())));
        wire.playToServer(C2S_FlyingDashPacket.TYPE, C2S_FlyingDashPacket.STREAM_CODEC,
                (msg, ctx) -> IFlyingAuraHandler.get().dash(sender(ctx.player()), msg.x(), msg.y(), msg.z()));
        wire.playToServer(C2S_GhostAnchorPacket.TYPE, C2S_GhostAnchorPacket.STREAM_CODEC,
                (msg, ctx) -> IGhostAuraHandler.get().triggerAnchor(sender(ctx.player())));
        wire.playToServer(C2S_GhostPhasePacket.TYPE, C2S_GhostPhasePacket.STREAM_CODEC,
                (msg, ctx) -> IGhostAuraHandler.get().togglePhase(sender(ctx.player())));
        wire.playToServer(C2S_SweetScentPacket.TYPE, C2S_SweetScentPacket.STREAM_CODEC,
                (msg, ctx) -> IGrassAuraHandler.get().sweetScent(sender(ctx.player())));
        wire.playToServer(C2S_OvergrowthPacket.TYPE, C2S_OvergrowthPacket.STREAM_CODEC,
                (msg, ctx) -> IGrassAuraHandler.get().overgrowth(sender(ctx.player())));
        wire.playToServer(C2S_DigPacket.TYPE, C2S_DigPacket.STREAM_CODEC,
                (msg, ctx) -> IGroundAuraHandler.get().dig(sender(ctx.player())));
        wire.playToServer(C2S_EarthquakePacket.TYPE, C2S_EarthquakePacket.STREAM_CODEC,
                (msg, ctx) -> IGroundAuraHandler.get().earthquake(sender(ctx.player())));
        wire.playToServer(C2S_IceSculptPacket.TYPE, C2S_IceSculptPacket.STREAM_CODEC,
                (msg, ctx) -> IIceAuraHandler.get().iceSculpt(sender(ctx.player())));
        wire.playToServer(C2S_GlaciatePacket.TYPE, C2S_GlaciatePacket.STREAM_CODEC,
                (msg, ctx) -> IIceAuraHandler.get().toggleGlaciate(sender(ctx.player())));
        wire.playToServer(C2S_ExtremeSpeedPacket.TYPE, C2S_ExtremeSpeedPacket.STREAM_CODEC,
                (msg, ctx) -> INormalAuraHandler.get().extremeSpeed(sender(ctx.player())));
        wire.playToServer(C2S_MetronomePacket.TYPE, C2S_MetronomePacket.STREAM_CODEC,
                (msg, ctx) -> INormalAuraHandler.get().triggerMetronome(sender(ctx.player())));
        // SludgeBomb passes the three components dx, dy and dz to the poison handler, read from
        // the message as the client wrote them.
        wire.playToServer(C2S_SludgeBombPacket.TYPE, C2S_SludgeBombPacket.STREAM_CODEC,
                (msg, ctx) -> IPoisonAuraHandler.get().sludgeBomb(sender(ctx.player()), msg.dx(), msg.dy(), msg.dz()));
        wire.playToServer(C2S_PsychicTeleportPacket.TYPE, C2S_PsychicTeleportPacket.STREAM_CODEC,
                (msg, ctx) -> IPsychicAuraHandler.get().teleport(sender(ctx.player())));
        wire.playToServer(C2S_ClairvoyancePacket.TYPE, C2S_ClairvoyancePacket.STREAM_CODEC,
                (msg, ctx) -> IPsychicAuraHandler.get().clairvoyance(sender(ctx.player())));
        wire.playToServer(C2S_StonePathPacket.TYPE, C2S_StonePathPacket.STREAM_CODEC,
                (msg, ctx) -> IRockAuraHandler.get().toggleStonePath(sender(ctx.player())));
        wire.playToServer(C2S_BoulderPacket.TYPE, C2S_BoulderPacket.STREAM_CODEC,
                (msg, ctx) -> IRockAuraHandler.get().triggerBoulder(sender(ctx.player())));
        wire.playToServer(C2S_MetalSensePacket.TYPE, C2S_MetalSensePacket.STREAM_CODEC,
                (msg, ctx) -> ISteelAuraHandler.get().metalSense(sender(ctx.player())));
        // The last aura binding; a new key needs its own playToServer line here, or its packet
        // type is never registered.
        wire.playToServer(C2S_MagnetRisePacket.TYPE, C2S_MagnetRisePacket.STREAM_CODEC,
                (msg, ctx) -> ISteelAuraHandler.get().toggleMagnetRise(sender(ctx.player())));
    }

    /** A payload a client sends is handled on the server, where its sender is a server player. */
    private static ServerPlayer sender(Player player) {
        // Only the playToServer handlers above call this, with ctx.player(), the player whose
        // client sent the payload.
        return (ServerPlayer) player;
    }
}
