/*
 * Declares a public class with no declared fields or methods.
 */
package com.quadelor.comp;

public class CompMovElemento {
}
