// Stand-in for the NetEase IM SDK's MsgAttachment: the custom part of a chat-room message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
