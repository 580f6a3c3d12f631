// Stand-in for authlib (host): one signed property of a profile, such as its skin ("textures").
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {}
