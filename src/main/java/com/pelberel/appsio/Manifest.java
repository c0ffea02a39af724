/*
 * Holds a nested permission class that declares no constants.
 */
package com.pelberel.appsio;

public final class Manifest {

    public static final class permission {
    }
}
