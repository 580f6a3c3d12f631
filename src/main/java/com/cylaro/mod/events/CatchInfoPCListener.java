/*
 * Runs on the server when a Pokemon is caught and sends the catching player one packet that
 * describes it. The handler reads the six IVs, growth, size, shininess, palette, types, form and
 * species flags from the Pokemon, and turns most of them into display strings. It then packs them
 * positionally into one ServerCatchInfoData and sends it on the player's connection. Nothing is
 * kept between captures.
 */
package com.cylaro.mod.events;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.cylaro.mod.data.ServerCatchInfoData;
import com.cylaro.mod.data.ServerIvsResult;
import com.cylaro.mod.network.msg.S2C_CatchInfoPacket;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Server-side: on successful capture, collect the caught Pokemon's details and send them to the player's client.
 */
public class CatchInfoPCListener {

    public CatchInfoPCListener() {}

    @SubscribeEvent
    public void onSuccessfulCapture(CaptureEvent.SuccessfulCapture event){
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();
        if (player == null) return;
        if (pokemon == null) return;

        UUID id = pokemon.getUUID();

        // The IVs go in the fixed order HP, Attack, Defense, Special Attack, Special Defense,
        // Speed. This order must match the constructor's parameter order.
        ServerIvsResult ivs = new ServerIvsResult(
                pokemon.getIVs().getStat(BattleStatsType.HP),
                pokemon.getIVs().getStat(BattleStatsType.ATTACK),
                pokemon.getIVs().getStat(BattleStatsType.DEFENSE),
                pokemon.getIVs().getStat(BattleStatsType.SPECIAL_ATTACK),
                pokemon.getIVs().getStat(BattleStatsType.SPECIAL_DEFENSE),
                pokemon.getIVs().getStat(BattleStatsType.SPEED)
        );

        String growthName = pokemon.getGrowth().value().getName().getString();
        // Three decimals in the default locale, so a size of 1.5 becomes "1.500", or "1,500" in
        // locales that use a decimal comma.
        String sizeStr = String.format("%.3f", pokemon.getSize());

        String shiny = pokemon.isShiny() ? "Yes" : "No";
        // A named palette is lowercased. Without one, the value falls back to "shiny" or "none" by
        // shininess.
        String palette = pokemon.getPalette() != null && pokemon.getPalette().getName() != null
                ? pokemon.getPalette().getName().toLowerCase(Locale.ROOT)
                : (pokemon.isShiny() ? "shiny" : "none");

        // Types are lowercased names. A missing form or a missing type leaves the slot as an empty
        // string, so a single-type form gets type2 "".
        String type1 = pokemon.getForm() != null && !pokemon.getForm().getTypes().isEmpty()
                ? pokemon.getForm().getTypes().get(0).value().name().getString().toLowerCase(Locale.ROOT)
                : "";
        String type2 = pokemon.getForm() != null && pokemon.getForm().getTypes().size() > 1
                ? pokemon.getForm().getTypes().get(1).value().name().getString().toLowerCase(Locale.ROOT)
                : "";

        // Arguments are positional. The form name falls back to "all" when there is no form, and
        // the timestamp is the capture time in epoch milliseconds.
        ServerCatchInfoData data = new ServerCatchInfoData(
                id,
                ivs,
                pokemon.getAbility().getLocalizedName(),
                pokemon.getNature().getLocalizedName(),
                pokemon.getGender().name(),
                growthName,
                sizeStr,
                shiny,
                palette,
                pokemon.getSpecies().getLocalizedName(),
                0,
                0,
                pokemon.getSpecies().getDex(),
                pokemon.getForm() != null ? pokemon.getForm().getName().toLowerCase(Locale.ROOT) : "all",
                type1,
                type2,
                System.currentTimeMillis(),
                pokemon.isLegendary(),
                pokemon.isMythical(),
                pokemon.isUltraBeast(),
                pokemon.isShiny()
        );

        // Any exception thrown while sending is caught here, so it never leaves the event handler.
        try {
            player.connection.send(new S2C_CatchInfoPacket(data));
        } catch (Exception e) {
        }
    }
}
