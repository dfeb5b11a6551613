/*
 * Holds a public, reassignable Logger shared by callers, starting as the DefaultLogger singleton.
 */
package com.transsion.http.log;

public class LoggerProvider {

    public static Logger logger = DefaultLogger.getInstance();


}
