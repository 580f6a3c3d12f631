// Stand-in for Vault (host): the result of a deposit or withdrawal.
package net.milkbowl.vault.economy;

public record EconomyResponse(double amount, double balance, boolean ok) {
    public boolean transactionSuccess() { return ok; }
}
