/*
 * Plain data holder for a push message's text, title and custom payload. Gson fills its
 * package-private fields through the no-argument constructor, and callers read them through
 * getters.
 */
package com.dalvanix.lhm.push;

public class PushMessage {

    String text, title, custom;

    PushMessage() {
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getCustom() {
        return custom;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", custom='" + custom + '\'' +
                '}';
    }
}
