package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Cards;
import com.cylaro.mod.casino.game.Holdem;
import com.cylaro.mod.casino.game.PokerHands;
import com.cylaro.mod.casino.net.PokerState;

import net.minecraft.network.FriendlyByteBuf;

/** Hold'em at a station: one deck shuffled for every hand, stakes and rake from the table's limits. */
final class HoldemTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final Holdem game;

    HoldemTable(CasinoServer.Table table) {
        this.table = table;
        long big = CasinoServer.BIG_BLIND[table.high ? 1 : 0];
        game = new Holdem(table, new Cards.Shoe(1, Cards.DECK, table.casino.random), table.at.length, big,
                big * CasinoServer.BUY_IN_LEAST, big * CasinoServer.BUY_IN_MOST, CasinoServer.RAKE_PERCENT,
                big * CasinoServer.RAKE_CAP);
    }

    private boolean betting() {
        return game.phase() >= Holdem.PREFLOP && game.phase() <= Holdem.RIVER;
    }

    /** A seat left mid-hand stays closed until its chips in the pot are settled. */
    @Override public boolean free(int seat) { return !game.seats[seat].taken && game.seats[seat].paid == 0; }
    @Override public void sit(int seat) { game.sit(seat); }
    @Override public void leave(int seat) { game.leave(seat); }
    @Override public boolean act(int seat, int action, long a, long b) { return game.act(seat, action, a); }
    /** The showdown may hand chips back to a seat whose player has gone (their uncalled raise): they are paid out. */
    @Override
    public boolean tick() {
        boolean changed = game.tick();
        for (int i = 0; i < game.seats.length; i++) {
            Holdem.Seat s = game.seats[i];
            if (!s.taken && s.stack > 0) {
                table.pay(i, s.stack);
                s.stack = 0;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void refund() {
        for (int i = 0; i < game.seats.length; i++) {
            Holdem.Seat s = game.seats[i];
            long back = s.stack + (betting() ? s.paid : 0);
            if (back > 0) table.pay(i, back);
        }
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        PokerState.Seat[] seats = new PokerState.Seat[game.seats.length];
        for (int i = 0; i < seats.length; i++) {
            Holdem.Seat s = game.seats[i];
            // Hole cards are shown to their own seat, and to all once graded at a showdown.
            int[] cards = s.cards[0] < 0 ? new int[0]
                    : i == you || s.shown ? s.cards.clone() : new int[] {Cards.HIDDEN, Cards.HIDDEN};
            seats[i] = new PokerState.Seat(s.taken ? table.name(i) : "", s.stack, s.bet, s.in, s.folded, s.last, cards,
                    s.won, s.shown ? PokerHands.name(s.worth) : "");
        }
        new PokerState(game.phase(), game.clock(), game.hand(), game.button(), game.turn(), game.pot(), game.toMatch(),
                game.leastRaiseTo(), game.board.stream().mapToInt(Integer::intValue).toArray(), seats, you, balance,
                game.big, game.leastBuyIn, game.mostBuyIn, game.raked(), table.high).write(out);
    }
}
