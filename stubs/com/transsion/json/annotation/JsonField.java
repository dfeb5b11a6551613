/*
 * Stand-in for com.transsion.json.annotation.JsonField of the maker's JSON library, which no
 * registry serves: the field's name in JSON, read by JsonUtil's Gson naming strategy.
 */
package com.transsion.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String name();
}
