// Stand-in for the Pokémon mod (host): how using a held item on a Pokémon went.
package com.pixelmonmod.pixelmon.items;

public enum HeldItemInteractionResult { SUCCESS, FAILURE_AND_RETAIN }
