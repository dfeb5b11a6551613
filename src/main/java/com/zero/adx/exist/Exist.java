/*
 * Never instantiated: the private constructor leaves only the class's presence to matter.
 */
package com.zero.adx.exist;

/**
 * Marker of the adx module: AdapterFactory loads this class by name to know the module is present.
 */
public final class Exist {
    private Exist() {
    }
}
