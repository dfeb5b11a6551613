package com.zero.tan.exist;

/**
 * Marker class: zero.ta's AdapterFactory loads it by name to learn that the tan module is present.
 */
public class Exist {
}
