/*
 * Declares how queued records are submitted for a tid and how a stream is checked before saving.
 */
package com.transsion.athena.config.storage;

public interface UploadPolicy {

    boolean submitRecords(int tid);

    boolean checkStreamAllowed(String tid, int networkFlag, int priority);
}
