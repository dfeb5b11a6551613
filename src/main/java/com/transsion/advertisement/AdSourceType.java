/*
 * Constants naming ad source kinds, with DEFAULT at ordinal zero.
 */
package com.transsion.advertisement;

public enum AdSourceType {
  DEFAULT, TRANSSION, ADMOBILE, FACEBOOK, MOBPOWER, MOBVISTA
}
