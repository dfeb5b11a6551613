/*
 * Twelve fixed file categories, ordered from System first to Recent last.
 */
package com.almetor.filemanager.model;

public enum FileCategory {
    System,
    All,
    Music,
    Video,
    Picture,
    Apk,
    Document,
    Zip,
    Custom,
    Other,
    Favorite,
    Recent
}
