/*
 * Data holder that pairs a name and a content type with a file; it has no behavior.
 */
package com.transsion.supernet.core;

import java.io.File;

class FilePart {
    String name;
    String contentType;
    File file;
}
