package com.cylaro.mod.anomalizer;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The UI the player faces. A GENERIC_9x5 chest is a real menu, so it gives us
 * a server-authoritative interface without any client screen registration.
 *
 * <p>The machine's own slots can be neither taken from nor placed into, and a
 * plain left click on them is handled here as a button press. The only inputs
 * are "pick a Pokémon" and "pull the lever".
 */
public final class AnomalizerMenu extends AbstractContainerMenu {

    /** Five rows: room left over to talk to the player above the cradle. */
    private static final int ROWS = 5;

    /** Where the six Pokémon sit, and where the lever is. */
    private static final int[] CRADLE = { 10, 11, 12, 13, 14, 15 };
    /**
     * In a 9-wide grid slot n sits at row n / 9, column n % 9, so 22, 31 and 40 run down the
     * middle column under the title at 4, and the cradle fills row 1, columns 1 to 6.
     */
    private static final int LEVER = 31;
    private static final int ODDS = 22;
    private static final int CLOSE = 40;

    /** Server-only view. */
    private final SimpleContainer view = new SimpleContainer(ROWS * 9);
    private final ServerPlayer player;

    /**
     * Party index 0 to 5 of the chosen Pokémon, not a slot id; -1 means nothing is chosen.
     */
    private int picked = -1;

    /**
     * If the player's chosen Pokémon has no IVs left to take, the first lever
     * pull says no and explains itself; the second pulls anyway.
     */
    private boolean armedForEmpty = false;

    /** The machine this menu is standing at, so pulling a lever can drive it. */
    private final BlockPos machine;

    public static void open(ServerPlayer player, BlockPos machine) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AnomalizerMenu(id, inv, player, machine),
                Component.literal("The Anomalizer")));
    }

    private AnomalizerMenu(int windowId, Inventory inv, ServerPlayer player,
                           BlockPos machine) {
        // GENERIC_9x5 expects its 45 chest slots first, then 36 player slots; slot ids follow the
        // order of the addSlot calls below, and clicked() relies on ids 0 to 44 being the machine.
        super(MenuType.GENERIC_9x5, windowId);
        this.player = player;
        this.machine = machine;

        // Chest slots: ours first, read-only, pointing at nothing the player owns.
        int startX = 9;
        int startY = 18;
        int s = 18;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(view, row * 9 + col, startX + col * s, startY + row * s) {
                    @Override public boolean mayPickup(Player p) { return false; }
                    @Override public boolean mayPlace(ItemStack st) { return false; }
                });
            }
        }

        // The player's own inventory, below the machine.
        int invY = startY + ROWS * s + 13;
        // invY is 18 + 5 * 18 + 13 = 121. These rows hold inventory indexes 9 to 35; the hotbar,
        // indexes 0 to 8, sits 58 lower at 179.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, startX + col * s, invY + row * s));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, startX + col * s, invY + 58));
        }

        redraw();
    }

    /** Resend the whole picture. One screen, and the party can change any time. */
    private void redraw() {
        // Start from empty so nothing from the last draw survives a change in the party.
        for (int i = 0; i < view.getContainerSize(); i++) view.setItem(i, ItemStack.EMPTY);

        // A null party leaves every cradle drawn as empty.
        PlayerPartyStorage party = StorageProxy.getPartyNow(player.getUUID());

        view.setItem(4, named(Items.NETHER_STAR.getDefaultInstance(),
                "§5§lTHE ANOMALIZER",
                "§7It grants the Anomalous aura.",
                "§7It is not a kind machine.",
                " ",
                "§8Choose a Pokemon below, then pull the lever."));

        for (int i = 0; i < 6; i++) {
            Pokemon p = party == null ? null : party.get(i);
            int slot = CRADLE[i];

            if (p == null) {
                view.setItem(slot, named(Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(), "§8Empty cradle"));
                continue;
            }

            String refusal = AnomalyClass.refusal(p);
            AnomalizerAttempt.Odds odds = AnomalizerAttempt.odds(p);

            List<String> lore = new ArrayList<>();
            // 186 is six IVs at 31 each.
            lore.add("§7IV total: §f" + AnomalizerAttempt.ivTotal(p) + "§8/186");
            lore.add("§7Attempts made: §f" + odds.fails());
            lore.add(" ");
            if (refusal != null) {
                lore.add("§c" + refusal);
            } else {
                lore.add("§aGrant §f" + fmt(odds.success()) + "%");
                lore.add("§eCost  §f" + fmt(odds.failure()) + "% §7(all IVs −" + AnomalizerAttempt.ivCost(p) + ")");
                lore.add("§4Eaten §f" + fmt(odds.destroy()) + "%");
                lore.add(" ");
                long price = AnomalizerPrice.costOf(p);
                lore.add(price > 0
                        ? "§6Toll  §f" + AnomalizerPrice.format(price)
                        : "§6Toll  §aFree §8(it has paid enough)");
                lore.add(" ");
                lore.add(picked == i ? "§a▸ Chosen" : "§8Click to choose");
            }

            ItemStack icon = refusal != null
                    ? Items.BARRIER.getDefaultInstance()
                    : picked == i
                    ? Items.AMETHYST_SHARD.getDefaultInstance()
                    : Items.ENDER_EYE.getDefaultInstance();
            view.setItem(slot, named(icon,
                    (refusal != null ? "§8" : picked == i ? "§d§l" : "§f") + p.getSpecies().getName(),
                    lore.toArray(new String[0])));
        }

        // Also null when the chosen slot has since emptied or become refused, so the lever stays
        // dead even though picked is not cleared.
        Pokemon chosen = pickedPokemon(party);
        if (chosen == null) {
            view.setItem(ODDS, named(Items.GRAY_DYE.getDefaultInstance(), "§7No Pokemon chosen"));
            view.setItem(LEVER, named(Items.GRAY_DYE.getDefaultInstance(), "§8The lever will not move",
                    "§8Choose a Pokemon first."));
        } else {
            AnomalizerAttempt.Odds odds = AnomalizerAttempt.odds(chosen);
            boolean spent = AnomalizerAttempt.ivsExhausted(chosen);
            view.setItem(ODDS, named(Items.PAPER.getDefaultInstance(),
                    "§f§l" + chosen.getSpecies().getName(),
                    "§aGrant the aura  §f" + fmt(odds.success()) + "%",
                    "§eTake its IVs    §f" + fmt(odds.failure()) + "%",
                    "§4Eat it whole    §f" + fmt(odds.destroy()) + "%",
                    " ",
                    "§7A failure now costs §c−" + AnomalizerAttempt.ivCost(chosen) + " §7to every IV.",
                    " ",
                    AnomalizerPrice.costOf(chosen) > 0
                            ? "§6Toll to pull the lever  §f" + AnomalizerPrice.format(
                                    AnomalizerPrice.costOf(chosen))
                            : "§6Toll to pull the lever  §aNothing",
                    AnomalizerPrice.costOf(chosen) > 0
                            ? "§8Each attempt takes " + AnomalizerPrice.format(AnomalizerPrice.STEP)
                                    + " off the next, down to free."
                            : "§8This one has nothing left worth charging for.",
                    " ",
                    "§8Every failure raises the first by 5%,",
                    "§8the last by 2.5%, and takes one more",
                    "§8off all six IVs than the failure before."));
            // The warning shows only until the first pull arms the lever; after that the normal
            // lever is drawn.
            if (spent && !armedForEmpty) {
                view.setItem(LEVER, named(Items.REDSTONE.getDefaultInstance(),
                        "§c§lEVERY IV IS ALREADY GONE",
                        "§7A failure can take nothing more,",
                        "§7but the machine can still eat it.", " ",
                        "§4§lClick again to pull anyway."));
            } else {
                view.setItem(LEVER, named(Items.LEVER.getDefaultInstance(),
                        "§5§lPULL THE LEVER",
                        "§7" + chosen.getSpecies().getName() + " goes in.",
                        " ",
                        "§4This can destroy it. There is no undo."));
            }
        }

        view.setItem(CLOSE, named(Items.BARRIER.getDefaultInstance(), "§cClose"));

        // Filler must stay black glass: clicked() plays no sound on exactly this item, so a button
        // drawn with it would be silent.
        for (int i = 0; i < view.getContainerSize(); i++) {
            if (view.getItem(i).isEmpty()) {
                view.setItem(i, named(Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(), " "));
            }
        }

        // Pushes the new items to the client.
        broadcastChanges();
    }

    private Pokemon pickedPokemon(PlayerPartyStorage party) {
        if (picked < 0 || party == null) return null;
        Pokemon p = party.get(picked);
        return p == null || AnomalyClass.refusal(p) != null ? null : p;
    }

    private static String fmt(double v) {
        // Whole values print without a decimal, others with one: 5.0 gives "5" and 12.5 gives
        // "12.5". The decimal mark follows the default locale.
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format("%.1f", v);
    }

    // ---------------------------------------------------------------- input

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player p) {
        // A plain left click is a button press, never item movement.
        if (p instanceof ServerPlayer sp && clickType == ClickType.PICKUP) {
            // PICKUP covers right clicks as well as left. A PICKUP on the player's own slots or
            // outside the window also ends here, so nothing can be carried on the cursor.
            if (slotId >= 0 && slotId < view.getContainerSize()) {
                // A sound tells the player which parts of the machine do something.
                if (!view.getItem(slotId).is(Items.BLACK_STAINED_GLASS_PANE)) {
                    sp.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.35f, 1.0f);
                }

                onClick(slotId, sp);
            }
            return;
        }

        // Any other click goes to the base class; the machine's own slots refuse it themselves.
        if (clickType != ClickType.PICKUP) {
            // Shift-clicks come here too, but quickMoveStack returns EMPTY, so they move nothing.
            super.clicked(slotId, button, clickType, p);
        }
    }

    private void onClick(int slotId, ServerPlayer sp) {
        if (slotId == CLOSE) {
            sp.closeContainer();
            return;
        }

        // A cradle's position in CRADLE is the party index it shows.
        for (int i = 0; i < CRADLE.length; i++) {
            if (slotId != CRADLE[i]) continue;

            // Read again at click time; the party may have changed since the last redraw.
            PlayerPartyStorage party = StorageProxy.getPartyNow(sp.getUUID());
            Pokemon p = party == null ? null : party.get(i);
            if (p == null) return;

            String refusal = AnomalyClass.refusal(p);
            if (refusal != null) {
                // Say why into chat, without redrawing the screen.
                sp.sendSystemMessage(Component.literal("§c" + refusal));
                return;
            }
            // Clicking the chosen one again deselects it. Any change of choice disarms the
            // empty-IV warning, so a new choice must be confirmed again.
            picked = (picked == i) ? -1 : i;
            armedForEmpty = false;
            redraw();
            return;
        }

        // Filler, the title and the odds do nothing.
        if (slotId != LEVER) return;

        PlayerPartyStorage party = StorageProxy.getPartyNow(sp.getUUID());
        Pokemon chosen = pickedPokemon(party);
        // No choice, or a choice that is now refused: the lever does not move.
        if (chosen == null) return;

        // A Pokémon with no IVs left to take can still be eaten. Ask twice:
        // the first pull changes nothing and explains itself; the second means it.
        if (AnomalizerAttempt.ivsExhausted(chosen) && !armedForEmpty) {
            // The first pull only arms the lever and redraws the warning.
            armedForEmpty = true;
            redraw();
            return;
        }
        // Disarmed before the roll, so the next pull on an exhausted Pokémon asks again.
        armedForEmpty = false;

        // Snapshot the Pokémon before the roll can change it.
        CompoundTag snapshot = new CompoundTag();
        // Stays empty if reading the types throws; the capsule then gets no colours.
        List<String> types = List.of();
        try {
            chosen.writeToNBT(snapshot, sp.registryAccess());
            // Read before the roll too, so the colour shows what was put in,
            // not what came back.
            types = TypeColors.typesOf(chosen);
        } catch (Throwable ignored) {
            // An empty capsule is cosmetic. Do not refuse to run on it.
        }

        // attempt takes the party index, which pickedPokemon has just checked still holds a usable
        // Pokémon.
        AnomalizerAttempt.Result result = AnomalizerAttempt.attempt(sp, picked);

        // A refusal needs no sequence; answer at once.
        if (result.outcome() == AnomalizerAttempt.Outcome.REFUSED) {
            AnomalizerHooks.deliver(sp, result);
            redraw();
            return;
        }

        // Null, or another block entity, when the console is no longer here; the result then goes
        // straight to the player.
        BlockEntity be =
                (machine == null) ? null : sp.level().getBlockEntity(machine);

        // The console delivers the result itself, so it is not delivered here; the menu closes for
        // the sequence.
        if (be instanceof AnomalizerBlockEntity console) {
            // Colour the capsule from what goes in, then let the console run
            // the sequence and hand over the result.
            console.stageColor(types);
            console.begin(sp, snapshot, types, result);
            sp.closeContainer();
            return;
        }

        // Not at a console: hand over the result directly.
        AnomalizerHooks.deliver(sp, result);
        // A destroyed Pokémon leaves its slot, so the choice is cleared; after a cost the choice
        // stays for another pull.
        if (result.outcome() == AnomalizerAttempt.Outcome.DESTROYED) picked = -1;
        if (result.outcome() == AnomalizerAttempt.Outcome.SUCCESS) {
            sp.closeContainer();
        } else {
            redraw();
        }
    }

    // --------------------------------------------------------------- helpers

    private static ItemStack named(ItemStack stack, String name, String... lore) {
        // Changes the given stack in place; every caller passes a fresh default instance.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (lore.length > 0) {
            List<Component> lines = new ArrayList<>();
            for (String l : lore) lines.add(Component.literal(l));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    /**
     * Always true, so walking away never closes the menu.
     */
    @Override
    public boolean stillValid(Player p) {
        // No backing container to distance-check.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // There is nothing in the machine to move.
        return ItemStack.EMPTY;
    }
}
