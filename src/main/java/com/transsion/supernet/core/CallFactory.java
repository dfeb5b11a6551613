/*
 * Declares the single operation that turns an HttpRequest into a runnable Call.
 */
package com.transsion.supernet.core;

interface CallFactory {
    Call newCall(HttpRequest request);
}
