// Stand-in for the Pokémon mod (host): a place in a PC, box and slot (0-based).
package com.pixelmonmod.pixelmon.api.storage;

public class StoragePosition {
    public final int box, order;

    public StoragePosition(int box, int order) {
        this.box = box;
        this.order = order;
    }
}
