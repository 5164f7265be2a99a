package com.syvivel.masterofformat.core.event.entity;

/**
 * EventBus message: an event code and its data.
 */
public class EventEntity {

    private int code;
    /**
     * data is a plain Object, so a reader must cast it according to code.
     */
    private Object data;

    public EventEntity(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
