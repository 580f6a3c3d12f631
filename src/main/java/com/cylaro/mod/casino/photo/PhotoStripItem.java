/*
 * Keeps a photo's id, who was in it and when it was taken in the stack's custom data. of writes
 * those three strings under fixed keys, photo reads the id back, use hands a valid id to the
 * client's photo viewer, and appendHoverText shows the other two fields as tooltip lines.
 */
package com.cylaro.mod.casino.photo;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.game.Photo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A photo strip you hold. Right-click it to look at it.
 *
 * <p>
 * The item only keeps the photo's id, who was in it and when it was taken.
 */
public final class PhotoStripItem extends Item {
	/**
	 * The keys under which the tag stores each field; strips already made with other keys would
	 * read back as empty.
	 */
	private static final String PHOTO = "prime_photo";
	private static final String BY = "by";
	private static final String TAKEN = "taken";

	public PhotoStripItem(Properties properties) {
		super(properties);
	}

	/** Make a strip for a taking. */
	public static ItemStack of(PhotoStripItem item, String id, String by, String taken) {
		CompoundTag tag = new CompoundTag();
		tag.putString(PHOTO, id);
		tag.putString(BY, by);
		tag.putString(TAKEN, taken);
		ItemStack stack = new ItemStack(item);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	/** Which taking a strip points at; empty if it points at nothing. */
	public static String photo(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null)
			return "";
		// A missing key reads as an empty string, and any id that Photo.id rejects also becomes
		// empty, so callers need only check isEmpty.
		String id = data.copyTag().getString(PHOTO);
		return Photo.id(id) ? id : "";
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		String id = photo(stack);
		// A strip with no usable id passes, so the click is handled as if the item did nothing.
		if (id.isEmpty())
			return InteractionResultHolder.pass(stack);
		// Only the client opens the viewer; the server just reports the use as handled.
		if (level.isClientSide) {
			CasinoHooks.Client screens = CasinoHooks.CLIENT;
			if (screens != null)
				screens.viewPhoto(id);
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines,
			TooltipFlag flag) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null)
			return;
		CompoundTag tag = data.copyTag();
		String by = tag.getString(BY);
		String taken = tag.getString(TAKEN);
		// Empty fields are skipped, so a strip without them shows only the right-click hint.
		if (!by.isEmpty())
			lines.add(Component.literal(by + " at the Prime Casino").withStyle(ChatFormatting.LIGHT_PURPLE));
		if (!taken.isEmpty())
			lines.add(Component.literal(taken).withStyle(ChatFormatting.GRAY));
		lines.add(Component.literal("Right-click to look at it").withStyle(ChatFormatting.DARK_GRAY));
	}
}
