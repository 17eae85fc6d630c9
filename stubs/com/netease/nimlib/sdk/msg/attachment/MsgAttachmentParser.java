// Stand-in for the NetEase IM SDK's MsgAttachmentParser: turns a message's custom JSON into its
// attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {

    MsgAttachment parse(String json);
}
