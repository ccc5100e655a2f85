// Stand-in for vivo's push client SDK, which no registry here serves: only what the plugin calls.
package com.vivo.push.model;

/**
 * A notification that vivo's push service showed; the device side fills it in.
 */
public class UPSNotificationMessage {

    /**
     * Unlike vivo's class, this carries only the message id and skip content.
     */
    private long msgId;
    private String skipContent;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }
}
