/*
 * Takes one argument of type T and returns nothing.
 */
package com.zalnebex.app.choosefolder;

public interface UnitFunction<T> {
    void apply(T param);
}
