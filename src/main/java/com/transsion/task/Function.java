/*
 * Declares an interface with two type parameters and no methods.
 */
package com.transsion.task;

public interface Function<T, R> {



}
