/*
 * Names a type's layout as a string; with CLASS retention it cannot be read by reflection at run
 * time.
 */
package com.zalrevio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout that a class's generated injector sets as its content.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BindLayout {
    String value();
}
