package com.cylaro.mod.gear;

/**
 * Marker for Exalted gear items.
 */
public interface ExaltedGear {
}
