/*
 * Drives payloads through a booted host in both directions. A successful capture posted on
 * Pixelmon's event bus must send the catcher one catch-info packet describing the Pokémon.
 * Client-sent PC moves must put a Pokémon in the first free slot of the target box, or answer with
 * a refusal in chat. Body yaw and every aura key payload must reach their handlers. For the aura
 * check, each handler interface gets a recording proxy through its static set method, and the
 * calls heard are compared in order against one expected list.
 */
package com.cylaro.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.api.*;
import com.cylaro.mod.network.msg.*;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.Test;

/** Payloads through the start: catch info out, PC moves, body yaw and the aura keys in. */
class PayloadsTest {

    @Test
    void captureSendsCatchInfo() {
        HostStart host = HostStart.boot();
        ServerPlayer player = host.join("Catcher");
        // Registers Eevee with dex number 133, a single normal type and the shared BASE stats, so
        // the packet carries known values.
        Species eevee = StartTest.species(133, "Eevee", new Stats("", StartTest.BASE, "normal"));
        Pokemon caught = PokemonFactory.create(eevee);
        // Speed IV and shininess are set so the packet's ivs and palette fields have chosen values
        // to check.
        caught.getIVs().setStat(BattleStatsType.SPEED, 31);
        caught.setShiny(true);
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(player, caught));
        // The catch info must be the first packet the player's connection received.
        S2C_CatchInfoPacket sent = (S2C_CatchInfoPacket) player.connection.sent.get(0);
        assertEquals(caught.getUUID(), sent.data().uuid);
        assertEquals(133, sent.data().dexNumber);
        assertEquals("normal", sent.data().primaryType);
        // With only one type given, the secondary type travels as an empty string.
        assertEquals("", sent.data().secondaryType);
        assertEquals("shiny", sent.data().palette);
        assertEquals(31, sent.data().ivs.getSpeed());
        // A capture with no player sends nothing more, so the count stays at one.
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(null, caught));
        assertEquals(1, player.connection.sent.size());
    }

    @Test
    void pcMoveToFirstFreeSlotOrRefused() {
        HostStart host = HostStart.boot();
        ServerPlayer player = host.join("Mover");
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        Species eevee = StartTest.species(133, "Eevee", new Stats("", StartTest.BASE, "normal"));
        Pokemon first = PokemonFactory.create(eevee), second = PokemonFactory.create(eevee);
        // The asserts below show that second lands at box index 0, slot index 1, behind first.
        pc.add(first);
        pc.add(second);
        // Box numbers in the packet count from 1, so box 3 is getBox(2). second goes to its first
        // slot and leaves its old slot empty.
        host.clientSends(player, new C2S_PcMovePacket(second.getUUID(), 3));
        assertSame(second, pc.getBox(2).get(0));
        assertNull(pc.getBox(0).get(1));
        // The next free slot in box 3 is index 1, so first goes there rather than overwriting
        // second.
        host.clientSends(player, new C2S_PcMovePacket(first.getUUID(), 3));
        assertSame(first, pc.getBox(2).get(1));
        // Three refused moves: into the box it is already in, to box 0, and to one past the last
        // box. The final assert shows none of them moved it.
        host.clientSends(player, new C2S_PcMovePacket(first.getUUID(), 3));
        host.clientSends(player, new C2S_PcMovePacket(first.getUUID(), 0));
        host.clientSends(player, new C2S_PcMovePacket(first.getUUID(), pc.getBoxCount() + 1));
        // chat strips formatting codes, so the messages below can be matched as plain text.
        String said = StartTest.chat(player);
        assertTrue(said.contains("Moved to Box 3."));
        assertTrue(said.contains("Already in Box 3."));
        assertTrue(said.contains("Box 0 is out of range."));
        assertTrue(said.contains("Box " + (pc.getBoxCount() + 1) + " is out of range."));
        assertSame(first, pc.getBox(2).get(1));
    }

    @Test
    void bodyYawAndEveryAuraKeyReachTheirHandlers() throws Exception {
        HostStart host = HostStart.boot();
        ServerPlayer player = host.join("Aura");
        // The yaw from the packet is written to the player's body rotation unchanged.
        host.clientSends(player, new C2S_BodyYawPacket(42.5f));
        assertEquals(42.5f, player.yBodyRot);

        List<String> heard = new ArrayList<>();
        // Eighteen interfaces: Aqua Jet plus seventeen aura types.
        for (Class<?> api : List.of(IAquaJetHandler.class, IBugAuraHandler.class, IDarkAuraHandler.class,
                IDragonAuraHandler.class, IElectricAuraHandler.class, IFairyAuraHandler.class,
                IFightingAuraHandler.class, IFireAuraHandler.class, IFlyingAuraHandler.class, IGhostAuraHandler.class,
                IGrassAuraHandler.class, IGroundAuraHandler.class, IIceAuraHandler.class, INormalAuraHandler.class,
                IPoisonAuraHandler.class, IPsychicAuraHandler.class, IRockAuraHandler.class, ISteelAuraHandler.class)) {
            Object recorder = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (self, m, args) -> {
                assertSame(player, args[0]);
                heard.add(api.getSimpleName().substring(1).replace("AuraHandler", "").replace("Handler", "") + "."
                        + m.getName() + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
                // A null return suits methods returning void or an object; a primitive return type
                // would make the proxy throw.
                return null;
            });
            // Each interface has a static set method taking its own type, so invoke gets a null
            // target.
            api.getMethod("set", api).invoke(null, recorder);
        }
        // Thirty-six payloads, sent in the same order as the expected labels. Some carry a flag or
        // coordinates that must arrive unchanged.
        for (CustomPacketPayload key : List.of(new C2S_AquaJetPacket(true), new C2S_SpiderClimbPacket(),
                new C2S_QuiverDancePacket(), new C2S_ShadowStepPacket(), new C2S_DarkMatterPacket(),
                new C2S_DragonRushPacket(false), new C2S_OutragePacket(), new C2S_ElectricZapPacket(), new C2S_WishPacket(),
                new C2S_SuperJumpPacket(true), new C2S_KickDashPacket(), new C2S_DoubleJumpPacket(), new C2S_WallKickPacket(),
                new C2S_GroundSlamPacket(), new C2S_FireIgnitionPacket(), new C2S_FlyingSlowFallPacket(),
                new C2S_FlyingGlidePacket(true), new C2S_FlyingHoverPacket(), new C2S_FlyingDashPacket(1, 2, 3),
                new C2S_GhostAnchorPacket(), new C2S_GhostPhasePacket(), new C2S_SweetScentPacket(), new C2S_OvergrowthPacket(),
                new C2S_DigPacket(), new C2S_EarthquakePacket(), new C2S_IceSculptPacket(), new C2S_GlaciatePacket(),
                new C2S_ExtremeSpeedPacket(), new C2S_MetronomePacket(), new C2S_SludgeBombPacket(0.5, -1, 2),
                new C2S_PsychicTeleportPacket(), new C2S_ClairvoyancePacket(), new C2S_StonePathPacket(),
                new C2S_BoulderPacket(), new C2S_MetalSensePacket(), new C2S_MagnetRisePacket())) {
            host.clientSends(player, key);
        }
        // The lists must match entry for entry, so a missing, extra or reordered call fails. The
        // dash's 1, 2, 3 and the sludge bomb's -1 arrive as doubles, shown as 1.0 and -1.0.
        assertEquals(List.of("AquaJet.handle[true]", "Bug.toggleSpiderClimb[]", "Bug.triggerQuiverDance[]",
                "Dark.shadowStep[]", "Dark.toggleDarkMatter[]", "Dragon.dragonRush[false]", "Dragon.triggerOutrage[]",
                "Electric.activateZap[]", "Fairy.activateWish[]", "Fighting.superJump[true]", "Fighting.kickDash[]",
                "Fighting.doubleJump[]", "Fighting.wallKick[]", "Fighting.groundSlam[]", "Fire.toggleIgnition[]",
                "Flying.toggleSlowFall[]", "Flying.setGliding[true]", "Flying.toggleHover[]", "Flying.dash[1.0, 2.0, 3.0]",
                "Ghost.triggerAnchor[]", "Ghost.togglePhase[]", "Grass.sweetScent[]", "Grass.overgrowth[]", "Ground.dig[]",
                "Ground.earthquake[]", "Ice.iceSculpt[]", "Ice.toggleGlaciate[]", "Normal.extremeSpeed[]",
                "Normal.triggerMetronome[]", "Poison.sludgeBomb[0.5, -1.0, 2.0]", "Psychic.teleport[]",
                "Psychic.clairvoyance[]", "Rock.toggleStonePath[]", "Rock.triggerBoulder[]", "Steel.metalSense[]",
                "Steel.toggleMagnetRise[]"), heard);
    }
}
