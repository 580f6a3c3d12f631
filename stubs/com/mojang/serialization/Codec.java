// Stand-in for DataFixerUpper (host): encodes a value to JSON and parses it back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.function.Function;

/**
 * The ops argument is ignored and every codec works only on Gson elements, where DataFixerUpper
 * codecs work with any DynamicOps.
 */
public interface Codec<A> {
    DataResult<JsonElement> encodeStart(JsonOps ops, A value);

    DataResult<A> parse(JsonOps ops, JsonElement json);

    Codec<Integer> INT = of(JsonPrimitive::new, j -> j.getAsJsonPrimitive().isNumber() ? j.getAsInt() : null, "int");
    Codec<String> STRING = of(JsonPrimitive::new, j -> j.getAsJsonPrimitive().isString() ? j.getAsString() : null, "string");

    private static <A> Codec<A> of(Function<A, JsonElement> enc, Function<JsonElement, A> dec, String what) {
        return new Codec<>() {
            public DataResult<JsonElement> encodeStart(JsonOps ops, A value) { return DataResult.success(enc.apply(value)); }

            public DataResult<A> parse(JsonOps ops, JsonElement json) {
                A v = json != null && json.isJsonPrimitive() ? dec.apply(json) : null;
                return v == null ? DataResult.error("Not a " + what + ": " + json) : DataResult.success(v);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<JsonElement> encodeStart(JsonOps ops, S value) { return self.encodeStart(ops, from.apply(value)); }

            public DataResult<S> parse(JsonOps ops, JsonElement json) {
                DataResult<A> r = self.parse(ops, json);
                return r.error() != null ? DataResult.error(r.error()) : DataResult.success(to.apply(r.value()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
