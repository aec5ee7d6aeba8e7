/*
 * Runtime-retained method annotation with one required string value, readable through reflection
 * at run time.
 */
package com.quadelor.jbusiness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface TestMethod {
    String value();
}
