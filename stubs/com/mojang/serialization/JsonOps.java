// Stand-in for DataFixerUpper (host): the JSON format codecs encode to and parse from.
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
