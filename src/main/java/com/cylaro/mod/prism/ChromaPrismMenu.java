package com.cylaro.mod.prism;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.util.helpers.SpriteItemHelper;
import com.cylaro.mod.forms.PrimeOwnedForms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/** The list behind one of the Chroma Prism's doors, opened from
 *  {@link ChromaPrismRootMenu}: every form or palette the Pokémon can take, shown
 *  as preview cards, a page at a time. Server-side only.
 *
 *  A Perma-Mega Pokémon (the persistent PermaMega / SrcForm tags) is only offered
 *  its other Mega forms, and keeps its permanence when it swaps between them. */
public final class ChromaPrismMenu extends AbstractContainerMenu {

    /** What the Prism is being asked to do. Each mode lists, previews and
     *  applies a different thing - the rest of the machinery is shared. */
    public enum Mode {
        /**
         * The hint is appended to every card's lore, and the colour prefixes every card's name.
         */
        FORM("Choose a Form", "§6", "§7Click to reshape it."),
        PALETTE("Choose a Look", "§b", "§7Click to give it this look.");

        final String title, colour, hint;
        Mode(String title, String colour, String hint) { this.title = title; this.colour = colour; this.hint = hint; }
    }

    private static final int ROWS = 3; // 27 slots
    /**
     * 21 cards a page, which is 3 rows of 7 columns. PAGE must hold exactly this many slots, or
     * fill() runs past its end.
     */
    private static final int PER_PAGE = 21;
    // A short list is centred on the middle row; a longer one fills columns 1 to 7
    // of all three rows, a page at a time.
    private static final int[] CENTER = {10, 11, 12, 13, 14, 15, 16};
    /**
     * Slot 22 (BACK) sits at position 17 of PAGE, so a page with 18 or more cards gives that slot
     * to a card. PREV and NEXT, in columns 0 and 8, never clash with a card.
     */
    private static final int[] PAGE = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
    private static final int PREV = 18, NEXT = 26, BACK = 22;

    private static final String LOOK_KEY = "PrimePrismLook";

    private final SimpleContainer view = new SimpleContainer(ROWS * 9);
    private final ServerPlayer player;
    private final Pokemon pokemon;
    private final Mode mode;
    private final List<Option> options;
    private final int page, pages;

    public static void open(ServerPlayer player, Pokemon pokemon, Mode mode) { open(player, pokemon, mode, 0); }

    private static void open(ServerPlayer player, Pokemon pokemon, Mode mode, int page) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChromaPrismMenu(id, inv, player, pokemon, mode, page),
                Component.literal(mode.title)));
    }

    private ChromaPrismMenu(int windowId, Inventory inv, ServerPlayer player, Pokemon pokemon, Mode mode, int page) {
        super(MenuType.GENERIC_9x3, windowId);
        this.player = player;
        this.pokemon = pokemon;
        this.mode = mode;
        // Options are rebuilt every time the menu opens, page turns included, so each page
        // reflects the Pokémon's current state.
        this.options = optionsFor(pokemon, mode);
        // For example, 22 options give ceil(22/21) = 2 pages, and 0 options still give 1 page.
        this.pages = Math.max(1, (int) Math.ceil(this.options.size() / (double) PER_PAGE));
        // A page number left stale after the list shrinks is clamped onto the last page.
        this.page = Math.max(0, Math.min(page, this.pages - 1));
        fill();
        int startX = 9, startY = 18, s = 18;
        for (int r = 0; r < ROWS; r++) for (int c = 0; c < 9; c++) {
            // Display slots refuse taking and placing. Choices are read in clicked() instead.
            addSlot(new Slot(view, r * 9 + c, startX + c * s, startY + r * s) {
                @Override public boolean mayPickup(Player p) { return false; }
                @Override public boolean mayPlace(ItemStack st) { return false; }
            });
        }
        int invY = startY + ROWS * s + 4;
        // The player's inventory and hotbar are added after the 27 view slots, so menu slot ids 0
        // to 26 are always the view, which clicked() relies on.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, startX + c * s, invY + r * s));
        int hotY = invY + 3 * s + 4;
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, startX + c * s, hotY));
    }

    /** The options a mode offers for this Pokémon, in the order they are shown. */
    public static List<Option> optionsFor(Pokemon pokemon, Mode mode) {
        return mode == Mode.FORM ? forms(pokemon) : palettes(pokemon);
    }

    private static List<Option> forms(Pokemon pokemon) {
        List<Option> out = new ArrayList<>();
        if (pokemon.getSpecies() == null) return out;
        Stats perma = permaForm(pokemon);
        if (perma != null) {
            for (Stats form : pokemon.getSpecies().getForms()) {
                // A Perma-Mega is offered only the other Mega or Primal forms, skipping the one
                // its tag names. Here only sealed is checked, not locked.
                if (!megaLike(form) || form.getName().equalsIgnoreCase(perma.getName())) continue;
                if (PrimeOwnedForms.sealed(form.getName())) continue;
                // A form with no gender properties has nothing to show or wear, so it is never
                // offered.
                if (form.getGenderProperties() == null || form.getGenderProperties().isEmpty()) continue;
                out.add(new Option(form.getName(), megaLabel(form.getName()), formCard(pokemon, form)));
            }
            return out;
        }
        Stats current = pokemon.getForm();
        // A locked current form gives an empty list, which greys out the FORM door.
        if (PrimeOwnedForms.locked(current)) return out;                       // a locked form is never changed
        for (Stats form : pokemon.getSpecies().getForms()) {
            if (form == null || form.getName() == null || form.getName().isEmpty()) continue;
            if (current != null && form.getName().equalsIgnoreCase(current.getName())) continue;
            // Temporary forms are never offered as a permanent reshape.
            if (form.isTemporary()) continue;
            if (PrimeOwnedForms.locked(form)) continue;
            if (PrimeOwnedForms.sealed(form.getName())) continue;
            if (form.getGenderProperties() == null || form.getGenderProperties().isEmpty()) continue;
            out.add(new Option(form.getName(), pretty(form.getName()), formCard(pokemon, form)));
        }
        return out;
    }

    /** The looks a Pokémon can be re-dressed with: every palette of its current
     *  form (or of its Perma-Mega form) other than the one it wears, with the same
     *  shininess, and not sealed. */
    private static List<Option> palettes(Pokemon pokemon) {
        List<Option> out = new ArrayList<>();
        Stats permaForm = permaForm(pokemon);
        Stats body = permaForm != null ? permaForm : pokemon.getForm();
        GenderProperties gp = permaForm != null
                ? permaGender(pokemon, permaForm) : pokemon.getGenderProperties();
        if (body == null || gp == null || gp.getPalettes() == null) return out;
        PaletteProperties worn = pokemon.getPalette();
        // With no palette worn, shiny is false, so only non-shiny looks are offered.
        boolean shiny = worn != null && worn.isShiny();
        for (PaletteProperties pal : gp.getPalettes()) {
            if (pal == null || pal.getName() == null || pal.getName().isEmpty()) continue;
            if (worn != null && pal.is(worn.getName())) continue;             // the one it already wears
            if (pal.isShiny() != shiny) continue;                             // never swap Normal <-> Shiny
            if (PrimeOwnedForms.sealed(pal.getName())) continue;
            out.add(new Option(pal.getName(), prettyPalette(pal), paletteCard(pokemon, body, pal)));
        }
        return out;
    }

    /** The Mega or Primal form named by the Pokémon's persistent "PermaMega" tag,
     *  or null if it has none. */
    static Stats permaForm(Pokemon pokemon) {
        if (pokemon == null || pokemon.getSpecies() == null) return null;
        // A missing tag reads as an empty string, which means no Perma-Mega.
        String name = pokemon.getPersistentData().getString("PermaMega");
        if (name.isEmpty()) return null;
        Stats form = pokemon.getSpecies().getForm(name);
        // A tag naming a form that is neither Mega nor Primal is treated as no Perma-Mega.
        return megaLike(form) ? form : null;
    }

    /** A named form that is a Mega form or a Primal form. */
    private static boolean megaLike(Stats form) {
        return form != null && form.getName() != null && !form.getName().isEmpty()
                && (form.isMegaForm() || form.isForm("primal"));
    }

    /** The Mega form's properties for the Pokémon's gender, else its default ones. */
    private static GenderProperties permaGender(
            Pokemon pokemon, Stats megaForm) {
        GenderProperties gp =
                megaForm.getGenderProperties(pokemon.getGender());
        return gp != null ? gp : megaForm.getDefaultGenderProperties();
    }

    /** A Mega form's display label: "megax" and "megay" read as Mega X / Mega Y,
     *  any other name is tidied by {@link #pretty}. */
    static String megaLabel(String raw) {
        if ("megax".equalsIgnoreCase(raw)) return "Mega X";
        if ("megay".equalsIgnoreCase(raw)) return "Mega Y";
        return pretty(raw);
    }

    /** A palette's display name; the palette called "none" reads as "Normal". */
    static String prettyPalette(PaletteProperties palette) {
        return palette.is("none") ? "Normal" : pretty(palette.getName());
    }

    /** Tidy a raw concept id for display: "double_iron_plumage" → "Double Iron Plumage". */
    static String pretty(String raw) {
        StringBuilder out = new StringBuilder();
        // Splitting is on underscores, whitespace and hyphens. A leading separator yields an empty
        // first word, which is skipped. An input made only of separators comes out as "Normal".
        for (String word : raw.toLowerCase(Locale.ROOT).split("[_\\s-]+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.length() == 0 ? "Normal" : out.toString();
    }

    private void fill() {
        view.clearContent();
        if (options.size() <= CENTER.length) {
            // For example, 3 options give offset (7 - 3) / 2 = 2, so the cards land in slots 12,
            // 13 and 14.
            int offset = (CENTER.length - options.size()) / 2;
            for (int i = 0; i < options.size(); i++) view.setItem(CENTER[i + offset], dress(options.get(i)));
        } else {
            // For example, page 1 of 30 options takes options 21 to 29, giving 9 cards in
            // PAGE[0..8].
            int from = page * PER_PAGE, to = Math.min(from + PER_PAGE, options.size());
            int slot = 0;
            for (int i = from; i < to; i++) view.setItem(PAGE[slot++], dress(options.get(i)));
            if (page > 0) view.setItem(PREV, named(Items.SPECTRAL_ARROW.getDefaultInstance(), "§ePrevious Page"));
            if (page < pages - 1) {
                ItemStack arrow = new ItemStack(Items.TIPPED_ARROW);
                arrow.set(DataComponents.POTION_CONTENTS,
                        new PotionContents(Potions.SWIFTNESS));
                view.setItem(NEXT, named(arrow, "§aNext Page"));
            }
        }
        // BACK is drawn only when no card took its slot, so a page with 18 or more cards has no
        // back button.
        if (view.getItem(BACK).isEmpty()) view.setItem(BACK, named(Items.BARRIER.getDefaultInstance(), "§7« Back"));
        // Filler panes carry no LOOK_KEY, so clicking them does nothing.
        for (int i = 0; i < view.getContainerSize(); i++) if (view.getItem(i).isEmpty()) view.setItem(i, named(Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(), " "));
    }

    /** Name an option's preview card, add the mode's hint and tag it with the option's key. */
    private ItemStack dress(Option option) {
        // The card is copied so that renaming and tagging it never alters the card stored in the
        // Option.
        ItemStack it = option.card().copy();
        it.set(DataComponents.CUSTOM_NAME, Component.literal(mode.colour + option.label()));
        it.set(DataComponents.LORE, new ItemLore(
                permaForm(pokemon) != null
                        ? List.of(Component.literal("§6Mega form · stays a Perma-Mega"), Component.literal(mode.hint))
                        : List.of(Component.literal(mode.hint))));
        CustomData existing = it.get(DataComponents.CUSTOM_DATA);
        // Any custom data the photo already carries is kept, and the key is added beside it.
        CompoundTag tag = existing == null ? new CompoundTag() : existing.copyTag();
        tag.putString(LOOK_KEY, option.key());
        it.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return it;
    }

    /** A photo of the species in this form, or a sheet of paper if none can be made. */
    private static ItemStack formCard(Pokemon pokemon, Stats form) {
        try {
            // The preview is a fresh Pokémon of the species, so the player's own Pokémon is never
            // touched. Any failure shows paper instead.
            Pokemon preview = PokemonFactory.create(pokemon.getSpecies());
            preview.setForm(form);
            return SpriteItemHelper.getPhoto(preview);
        } catch (Exception e) {
            return new ItemStack(Items.PAPER);
        }
    }

    private static ItemStack paletteCard(Pokemon pokemon,
                                          Stats form, PaletteProperties palette) {
        try {
            Pokemon preview = PokemonFactory.create(pokemon.getSpecies());
            preview.setForm(form);
            // Gender is copied so that gender-specific palettes preview as they would look on this
            // Pokémon.
            preview.setGender(pokemon.getGender());
            preview.setPalette(palette.getName());
            return SpriteItemHelper.getPhoto(preview);
        } catch (Exception e) {
            return new ItemStack(Items.PAPER);
        }
    }

    private static ItemStack named(ItemStack s, String name) {
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return s;
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player who) {
        // Clicks outside the view, such as on the player's inventory, get the normal container
        // handling.
        if (slotId < 0 || slotId >= view.getContainerSize()) { super.clicked(slotId, button, type, who); return; }
        // Only a plain left click counts. Shift-clicks, drags and number keys do nothing in the
        // view.
        if (type != ClickType.PICKUP || button != 0) return;
        // On a full page the back slot holds an option card instead of the barrier.
        if (slotId == BACK && view.getItem(BACK).is(Items.BARRIER)) { ChromaPrismRootMenu.open(player, pokemon); return; }
        // The page guards matter because PREV and NEXT hold panes when there is no page to turn
        // to.
        if (slotId == PREV && page > 0) { open(player, pokemon, mode, page - 1); return; }
        if (slotId == NEXT && page < pages - 1) { open(player, pokemon, mode, page + 1); return; }
        CustomData cd = view.getItem(slotId).get(DataComponents.CUSTOM_DATA);
        String key = cd == null ? "" : cd.copyTag().getString(LOOK_KEY);
        if (key.isEmpty()) return;
        // The key is matched against the freshly built list, so a card whose option has since
        // vanished does nothing.
        for (Option option : options) if (option.key().equalsIgnoreCase(key)) { apply(option); return; }
    }

    private void apply(Option option) {
        // Ownership is checked again, because the menu can stay open while the Pokémon changes
        // hands. Nothing is spent on failure.
        if (pokemon.getOwnerPlayerUUID() == null || !pokemon.getOwnerPlayerUUID().equals(player.getUUID())) {
            player.displayClientMessage(Component.literal("§cThat Pokemon is no longer yours. The Prism was not spent."), true);
            player.closeContainer(); return;
        }
        // The Prism is found before any change, so a change never happens without one to spend.
        ItemStack prism = ChromaPrismItem.held(player);
        if (prism.isEmpty()) {
            player.displayClientMessage(Component.literal("§cYou are no longer holding a Chroma Prism."), true);
            player.closeContainer(); return;
        }
        // A permanently Mega'd Pokémon swaps WITHIN the Mega forms instead of
        // leaving for an ordinary one.
        Stats permaForm = permaForm(pokemon);
        boolean applied;
        if (permaForm != null && mode == Mode.FORM) {
            Stats form = pokemon.getSpecies().getForm(option.key());
            // The form is looked up again by key and must still be Mega-like, and setForm's result
            // decides whether the Prism is spent.
            applied = megaLike(form) && pokemon.setForm(form.getName());
            if (applied) {
                // Re-tag it Perma-Mega to the NEW form.
                pokemon.getPersistentData().putString("PermaMega", form.getName());
                pokemon.getPersistentData().putString("SrcForm", form.getName());
            }
        } else if (permaForm != null) {
            // The look is put on the Perma-Mega form, so return to it first if it
            // has left it.
            if (!pokemon.getForm().getName().equalsIgnoreCase(permaForm.getName()))
                pokemon.setForm(permaForm);
            applied = pokemon.setPalette(option.key());
        } else {
            applied = mode == Mode.FORM
                    ? pokemon.setForm(option.key())
                    : pokemon.setPalette(option.key());
        }
        // On failure the menu stays open and the Prism is not spent.
        if (!applied) {
            player.displayClientMessage(Component.literal(mode == Mode.FORM
                    ? "§cThat form would not take. The Prism was not spent."
                    : "§cThat look would not take. The Prism was not spent."), true);
            return;
        }
        pokemon.markDirty();
        // Players with instabuild (creative mode) keep their Prism.
        if (!player.getAbilities().instabuild) prism.shrink(1);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9f, 1.3f);
        player.displayClientMessage(Component.literal("§dThe Prism turns. §7"
                + pokemon.getDisplayName().getString()
                + (mode == Mode.FORM ? " §7is now §6" : " §7now wears §b")
                + option.label() + "§7."), true);
        player.closeContainer();
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    /** One choice: the form or palette name it applies, its label and its preview card. */
    private record Option(String key, String label, ItemStack card) {}
}
