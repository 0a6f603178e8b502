package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that ACRA 4.9.2 uses and Android 11 and later no
 * longer have.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
