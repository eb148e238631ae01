/*
 * Holds two final values of independent types, set once at construction.
 */
package ru.galrivo;

public class GenericPair<T, V> {
    public final T first;
    public final V second;

    public GenericPair(T first, V second) {
        this.first = first;
        this.second = second;
    }
}
