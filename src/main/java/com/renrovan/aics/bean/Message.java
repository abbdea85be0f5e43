/*
 * Converts customer-service chat frames between JSON text and Message objects. parseJSON reads an
 * incoming frame and maps its lower-case type and source strings to enum constants through
 * valueOf. createPingMessage builds an outgoing keep-alive, and message2JsonStr writes any message
 * back under the same keys, lower-casing the enum names again. A receipt bean can be attached to
 * record whether a sent message reached the server.
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * One websocket frame of the customer-service chat:
 * {"message_id","message_type","message_source","content","timestamp"}, types and sources in
 * lower case. Parsing never returns null: a frame that is not JSON gives a message without type.
 */
public class Message {
    public enum MessageType {CHAT, CHAT_WITHDRAW, CHAT_READ_ALL, PING, FEEDBACK}

    public enum MessageSource {SYSTEM, PLAYER}

    private String messageId;
    private MessageType messageType;
    private MessageSource messageSource;
    private String content;
    private long timestamp;
    private MessageReceiptBean messageReceiptBean;

    public String getMessageId() {
        return messageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setMessageReceiptBean(MessageReceiptBean messageReceiptBean) {
        this.messageReceiptBean = messageReceiptBean;
    }

    public static Message parseJSON(String json) {
        Message message = new Message();
        try {
            JSONObject obj = new JSONObject(json);
            message.messageId = obj.optString("message_id");
            // An unknown or missing type, such as "chat_edit", becomes null rather than failing
            // the whole parse, and the source is handled the same way.
            message.messageType = valueOf(MessageType.class, obj.optString("message_type"));
            message.messageSource = valueOf(MessageSource.class, obj.optString("message_source"));
            message.content = obj.optString("content");
            // A missing or non-numeric timestamp gives 0.
            message.timestamp = obj.optLong("timestamp");
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return message;
    }

    public static Message createPingMessage() {
        Message message = new Message();
        // A random UUID gives each ping its own id, and the content stays null.
        message.messageId = UUID.randomUUID().toString();
        message.messageType = MessageType.PING;
        message.messageSource = MessageSource.PLAYER;
        message.timestamp = System.currentTimeMillis();
        return message;
    }

    public static String message2JsonStr(Message message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("message_id", message.messageId);
            // Lower-casing with Locale.ROOT turns CHAT_WITHDRAW into "chat_withdraw", the form
            // parseJSON reads back, whatever the device language; a null type or source leaves its
            // key out, since put with a null value removes the key.
            obj.put("message_type", message.messageType == null ? null : message.messageType.name().toLowerCase(Locale.ROOT));
            obj.put("message_source", message.messageSource == null ? null : message.messageSource.name().toLowerCase(Locale.ROOT));
            obj.put("content", message.content);
            obj.put("timestamp", message.timestamp);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return obj.toString();
    }

    /**
     * Upper-casing with Locale.ROOT maps "ping" to PING even under locales with other casing
     * rules, such as Turkish; a name that matches no constant gives null instead of throwing.
     */
    private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
