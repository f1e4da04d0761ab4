/*
 * Reports one of five WorkState values together with a message and a sender string; the
 * constructor assigns all three without checking them.
 */
package com.school.reader.event;

public class XStatusEvent {

    public WorkState state;
    public String message;
    public String fromAddr;

    public XStatusEvent(WorkState state,String message,String fromAddr) {
        this.state = state;
        this.message = message;
        this.fromAddr = fromAddr;
    }

    public enum WorkState{
        BUSY,
        WAITING,
        WORKING,
        FLUSHING,
        IDLE
    }
}
