/*
 * Shows a three-row chest menu with two buttons that send the player on to ChromaPrismMenu in FORM
 * or PALETTE mode for one Pokémon. The constructor counts each mode's options once through
 * ChromaPrismMenu.optionsFor and stores the counts. fill draws each door as active or greyed from
 * those counts, and clicked uses the same counts to decide whether a door opens. The counts are
 * not refreshed, so the menu reflects the Pokémon as it was when the menu was opened. The player's
 * inventory and hotbar slots follow the 27 display slots.
 */
package com.cylaro.mod.prism;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** The Chroma Prism's two doors: FORM (another form of its species, or another
 *  Mega form) or PALETTE/SKIN (colour variety). Each door opens a
 *  {@link ChromaPrismMenu} listing the choices; a door with nothing behind it is
 *  greyed out and does nothing. */
public final class ChromaPrismRootMenu extends AbstractContainerMenu {

    private static final int ROWS = 3; // 27 slots
    /**
     * Slots 12 and 14 sit in the middle row, on either side of the centre slot 13.
     */
    private static final int FORM_SLOT = 12, PALETTE_SLOT = 14;

    private final SimpleContainer view = new SimpleContainer(ROWS * 9);
    private final ServerPlayer player;
    private final Pokemon pokemon;
    /**
     * Both fill and clicked read these counts, so a door's look and whether it opens always agree.
     */
    private final int forms, palettes;

    public static void open(ServerPlayer player, Pokemon pokemon) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChromaPrismRootMenu(id, inv, player, pokemon),
                Component.literal("The Chroma Prism")));
    }

    private ChromaPrismRootMenu(int windowId, Inventory inv, ServerPlayer player, Pokemon pokemon) {
        super(MenuType.GENERIC_9x3, windowId);
        this.player = player;
        this.pokemon = pokemon;
        // Counting builds every option's preview card just to learn the list size.
        this.forms = ChromaPrismMenu.optionsFor(pokemon, ChromaPrismMenu.Mode.FORM).size();
        this.palettes = ChromaPrismMenu.optionsFor(pokemon, ChromaPrismMenu.Mode.PALETTE).size();
        // fill must run after both counts are set, because door reads them.
        fill();
        int startX = 9, startY = 18, s = 18;
        for (int r = 0; r < ROWS; r++) for (int c = 0; c < 9; c++) {
            // Display slots refuse pickup and placement, so their items act only as buttons.
            addSlot(new Slot(view, r * 9 + c, startX + c * s, startY + r * s) {
                @Override public boolean mayPickup(Player p) { return false; }
                @Override public boolean mayPlace(ItemStack st) { return false; }
            });
        }
        // The player's main inventory sits 4 pixels below the chest grid. The index offset of 9
        // skips the hotbar indices 0 to 8, so row 0 column 0 maps to inventory slot 9.
        int invY = startY + ROWS * s + 4;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, startX + c * s, invY + r * s));
        int hotY = invY + 3 * s + 4;
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, startX + c * s, hotY));
    }

    private void fill() {
        view.clearContent();
        // The Perma-Mega check changes only the wording, since optionsFor already limits such a
        // Pokémon to its Mega forms.
        boolean mega = ChromaPrismMenu.permaForm(pokemon) != null;
        view.setItem(FORM_SLOT, door(Items.ECHO_SHARD, "§6§lFORM", forms,
                mega ? "§7Every Mega form this species has." : "§7Every shape this species has.",
                mega ? "§7There is no other Mega form for it to take." : "§7There is no other form for it to take."));
        view.setItem(PALETTE_SLOT, door(Items.AMETHYST_SHARD, "§b§lPALETTE / SKIN", palettes,
                mega ? "§7Every colour its Mega form can wear." : "§7Every colour this form can wear.",
                "§7There is no other look for it to wear."));
        // Every slot still empty after the doors gets a pane named with a single space.
        for (int i = 0; i < view.getContainerSize(); i++) if (view.getItem(i).isEmpty()) view.setItem(i, named(Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(), " "));
    }

    /** A door button. One with nothing behind it is shown as grey dye with a
     *  grey title and the reason in its lore. */
    private static ItemStack door(Item icon, String title,
                                  int count, String blurb, String empty) {
        ItemStack it = count > 0 ? icon.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance();
        // The regex strips every section-sign code pair, so "§6§lFORM" becomes "§8FORM".
        it.set(DataComponents.CUSTOM_NAME, Component.literal(count > 0 ? title : "§8" + title.replaceAll("§.", "")));
        it.set(DataComponents.LORE, new ItemLore(
                count > 0
                        ? List.of(Component.literal(blurb),
                        Component.literal("§8" + count + " to choose from"),
                        Component.literal(" "), Component.literal("§eClick to browse."))
                        : List.of(Component.literal("§8" + empty))));
        return it;
    }

    private static ItemStack named(ItemStack st, String name) { st.set(DataComponents.CUSTOM_NAME, Component.literal(name)); return st; }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player who) {
        // Clicks on the player's own slots, and negative ids, go to the default container
        // handling.
        if (slotId < 0 || slotId >= view.getContainerSize()) { super.clicked(slotId, button, type, who); return; }
        // Only a plain left click acts here; right clicks, shift clicks and key presses on the
        // display slots do nothing.
        if (type != ClickType.PICKUP || button != 0) return;
        // The list menu builds its options list again when it opens.
        if (slotId == FORM_SLOT && forms > 0) ChromaPrismMenu.open(player, pokemon, ChromaPrismMenu.Mode.FORM);
        else if (slotId == PALETTE_SLOT && palettes > 0) ChromaPrismMenu.open(player, pokemon, ChromaPrismMenu.Mode.PALETTE);
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
