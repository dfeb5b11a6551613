/*
 * Shared request state: a callback and a slot id set by fluent setters that return the subclass
 * type, with execute delegating to each subclass's executeRequest.
 */
package com.zero.mediation.net.request;

import com.zero.mediation.net.callback.ServerCallback;

/**
 * 请求抽象
 */
public abstract class BaseRequest<T extends BaseRequest> {
    protected ServerCallback callback = null;
    protected String slotId = "0";

    public T setCallback(ServerCallback callback) {
        this.callback = callback;
        return (T) this;
    }

    public T setSlotId(String slotId) {
        this.slotId = slotId;
        return (T) this;
    }

    /**
     * Responses after this call are dropped, because the subclasses check callback before
     * reporting.
     */
    public void clearCallback() {
        this.callback = null;
    }

    public void execute() {
        executeRequest();
    }

    abstract protected void executeRequest();
}
