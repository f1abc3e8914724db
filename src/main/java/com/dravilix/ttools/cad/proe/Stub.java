/*
 * Declares an empty class with no fields or methods.
 */
package com.dravilix.ttools.cad.proe;

public class Stub {
}
