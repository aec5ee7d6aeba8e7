/*
 * Marker annotation, kept at run time so reflection can see it, for tagging methods.
 */
package com.quadelor.swing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionExtension {
}
