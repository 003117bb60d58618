/*
 * Read through reflection by BaseCordovaPlugin.onExecute; the retention must stay RUNTIME, or
 * getAnnotation would never find it.
 */
package com.zalrevio.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a {@link com.zalrevio.core.BaseCordovaPlugin} as the page's action(s)
 * it answers; the method takes (JSONArray args, CallbackContext callbackContext).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * One method may answer several action names.
     */
    String[] value();
}
