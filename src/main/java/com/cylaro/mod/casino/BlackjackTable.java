/*
 * Adapts the Blackjack engine to a casino table. Seating, moves and ticks pass straight through to
 * the engine, and the table itself acts as the engine's purse for taking bets and paying out.
 * refund hands back whatever the engine still holds when the station goes. write turns the
 * engine's state into a BlackjackState for one viewer and hides the dealer's hole card until the
 * engine shows it.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Blackjack;
import com.cylaro.mod.casino.game.Cards;
import com.cylaro.mod.casino.net.BlackjackState;

import net.minecraft.network.FriendlyByteBuf;

/** Blackjack at a station: the engine's seats are the station's, its purse the table's. */
final class BlackjackTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final Blackjack game;

    BlackjackTable(CasinoServer.Table table) {
        this.table = table;
        game = new Blackjack(table, table.casino.random, table.least(), table.most());
    }

    /**
     * Seats at or past the engine's SEATS are never free, even if the station model has more
     * seats, so a click never places a player there.
     */
    @Override public boolean free(int seat) { return seat < Blackjack.SEATS && !game.seats[seat].taken; }
    @Override public void sit(int seat) { game.sit(seat); }
    @Override public void leave(int seat) { game.leave(seat); }
    /**
     * The second argument b is dropped because the engine's act takes only one value.
     */
    @Override public boolean act(int seat, int action, long a, long b) { return game.act(seat, action, a); }
    @Override public boolean tick() { return game.tick(); }

    @Override
    public void refund() {
        for (int i = 0; i < Blackjack.SEATS; i++) {
            Blackjack.Seat s = game.seats[i];
            // Bets not yet dealt, hands not yet settled, insurance not yet decided.
            long back = s.bet + (game.phase() == Blackjack.INSURANCE ? s.insurance : 0);
            // Only LIVE hands still hold their bet; settled hands were already paid or lost and
            // add nothing.
            for (Blackjack.Hand h : s.hands) if (h.result == Blackjack.LIVE) back += h.bet;
            if (back > 0) table.pay(i, back);
        }
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        int[] dealer = game.dealer.stream().mapToInt(Integer::intValue).toArray();
        // Index 1 is the hole card. It is overwritten in this copy only, so the engine's dealer
        // list is untouched. The length check covers a dealer who holds fewer than two cards.
        if (!game.holeShown() && dealer.length > 1) dealer[1] = Cards.HIDDEN;
        BlackjackState.Seat[] seats = new BlackjackState.Seat[Blackjack.SEATS];
        for (int i = 0; i < seats.length; i++) {
            Blackjack.Seat s = game.seats[i];
            seats[i] = new BlackjackState.Seat(s.taken ? table.name(i) : "", s.bet, s.lastBet, s.insurance, s.answered,
                    s.hands.stream().map(h -> new BlackjackState.Hand(h.shown(), h.bet, h.result, h.paid, h.doubled))
                            .toArray(BlackjackState.Hand[]::new));
        }
        // A negative you means the viewer holds no seat; the double, split and surrender flags are
        // then false and the engine is never asked with that index.
        boolean seated = you >= 0;
        new BlackjackState(game.phase(), game.clock(), game.round(), dealer, game.turnSeat(), game.turnHand(), seats,
                you, balance, game.least(), game.most(), table.steps(), seated && game.canDouble(you),
                seated && game.canSplit(you), seated && game.canSurrender(you), table.high).write(out);
    }
}
