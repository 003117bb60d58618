/*
 * Contract each generated injector fills: bind host from root, using finder to reach resources.
 */
package com.zalrevio.bindview;

import com.zalrevio.bindview.finder.Finder;

/**
 * What a generated {@code <Class>$$Injector} does for its host.
 */
public interface Injector<T> {
    void inject(T host, Object root, Finder finder);
}
