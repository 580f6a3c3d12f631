// Stand-in for the Pokémon mod (host): a player's PC, boxes of 30.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import java.util.UUID;

/**
 * setHasChanged has an empty body here, while in the mod it marks the PC as needing to be saved.
 */
public class PCStorage extends PokemonStorage {
    private final PCBox[] boxes = new PCBox[30];

    public PCStorage(UUID owner) {
        super(owner);
        for (int i = 0; i < boxes.length; i++) boxes[i] = new PCBox();
    }

    public int getBoxCount() { return boxes.length; }

    public PCBox getBox(int box) { return boxes[box]; }

    public void swap(StoragePosition a, StoragePosition b) {
        Pokemon first = boxes[a.box].slots[a.order];
        boxes[a.box].slots[a.order] = boxes[b.box].slots[b.order];
        boxes[b.box].slots[b.order] = first;
    }

    public void setHasChanged(boolean changed) {}

    @Override
    Pokemon[] firstFree() {
        for (PCBox box : boxes) if (hasFree(box.slots)) return box.slots;
        return null;
    }
}
