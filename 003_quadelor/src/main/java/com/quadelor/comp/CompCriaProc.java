/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadelor.comp;

public class CompCriaProc {
}
