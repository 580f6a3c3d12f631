// Stand-in for Minecraft (host): a particle that can be sent to clients.
package net.minecraft.core.particles;

public interface ParticleOptions {}
