/*
 * Declares an empty class with no fields or methods.
 */
package com.android.gfyl.library.utils;

public class NetworkUtils {
}
