/*
 * Carries one immutable metadata string that MainActivity receives over EventBus and shows.
 */
package com.lanronia.ponticradio.adapters;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message){
        this.message=message;
    }

}
