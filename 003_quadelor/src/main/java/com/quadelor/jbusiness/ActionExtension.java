/*
 * Runtime-retained marker annotation for methods; it carries no elements, so only its presence
 * matters.
 */
package com.quadelor.jbusiness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ActionExtension {

}
