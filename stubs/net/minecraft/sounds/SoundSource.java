// Stand-in for Minecraft (host): the volume channel of a sound.
package net.minecraft.sounds;

public enum SoundSource { BLOCKS, PLAYERS }
