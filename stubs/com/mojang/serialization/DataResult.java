// Stand-in for DataFixerUpper (host): a coding result, or the error why there is none.
package com.mojang.serialization;

import java.util.Optional;

public record DataResult<R>(R value, String error) {
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
