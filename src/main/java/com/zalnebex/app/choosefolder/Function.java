/*
 * Takes one argument of type T and returns a result of type S.
 */
package com.zalnebex.app.choosefolder;

public interface Function<T, S> {
    S apply(T param);
}
