/*
 * Holds only a package-private String id, with no methods.
 */
package com.android.audiobook.apiclasses;

public class CategoriesClass {

    String id;
}
