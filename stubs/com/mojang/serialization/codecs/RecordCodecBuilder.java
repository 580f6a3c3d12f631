// Stand-in for DataFixerUpper (host): builds an object codec from named fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

/**
 * Only six-field groups exist, and encoding or parsing stops at the first failing field, where
 * DataFixerUpper groups from one to sixteen fields.
 */
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) { return builder.apply(new Instance<>()); }

    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }

    public static final class Instance<O> {
        public <A, B, C, D, E, G> Group6<O, A, B, C, D, E, G> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return new Group6<>(List.of(a, b, c, d, e, g));
        }
    }

    public record Group6<O, A, B, C, D, E, G>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F6<A, B, C, D, E, G, O> make) {
            return new Codec<>() {
                public DataResult<JsonElement> encodeStart(JsonOps ops, O value) {
                    JsonObject o = new JsonObject();
                    for (RecordCodecBuilder<O, ?> f : fields) {
                        DataResult<JsonElement> r = encodeField(ops, f, value);
                        if (r.error() != null) return r;
                        o.add(f.field().name(), r.value());
                    }
                    return DataResult.success(o);
                }

                public DataResult<O> parse(JsonOps ops, JsonElement json) {
                    if (json == null || !json.isJsonObject()) return DataResult.error("Not a JSON object: " + json);
                    Object[] v = new Object[fields.size()];
                    for (int i = 0; i < v.length; i++) {
                        MapCodec<?> f = fields.get(i).field();
                        JsonElement e = json.getAsJsonObject().get(f.name());
                        if (e == null) return DataResult.error("No key " + f.name());
                        DataResult<?> r = f.codec().parse(ops, e);
                        if (r.error() != null) return DataResult.error(f.name() + ": " + r.error());
                        v[i] = r.value();
                    }
                    return DataResult.success(make.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
                }
            };
        }

        private static <O, F> DataResult<JsonElement> encodeField(JsonOps ops, RecordCodecBuilder<O, F> f, O value) {
            return f.field().codec().encodeStart(ops, f.getter().apply(value));
        }
    }
}
