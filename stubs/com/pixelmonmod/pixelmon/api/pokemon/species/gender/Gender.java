// Stand-in for the Pokémon mod (host): a Pokémon's gender.
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

public enum Gender { MALE, FEMALE, NONE }
