/*
 * Contract a score page offers its host: compute a result, clear inputs, and give its result
 * view's id.
 */
package ru.galrivo;

public interface ScoreFragmentContract {
    GenericPair calculate();
    void reset();
    int getResultViewId();
}
