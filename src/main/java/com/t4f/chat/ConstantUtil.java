/*
 * Holds process-wide mutable settings read by the chat service, plus the stanza text templates it
 * sends. Defaults are empty strings, port 0 and isEnableJson false, so the older handshake mode
 * applies unless code sets these values before login. Every template is built once, when the class
 * loads.
 */
package com.t4f.chat;

import android.app.Activity;

import java.util.UUID;

public class ConstantUtil {

    public static Activity sActivity;
    public static String sClientId = "";
    public static String sServerUrl = "";
    public static int sServerPort = 0;
    public static String sUserID = "";
    public static String sPassword = "";
    public static String sHandshakeOneProtocol =
            "<stream:stream to='chat.host.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
    /**
     * Concatenated into sHandshakeTwoProtocol at class load, after this field is set, so changing
     * it later does not change that template.
     */
    public static String sPlainMessageKey = "TgsNewChatPlainMessage";
    public static String sHandshakeTwoProtocol =
            " <auth mechanism=\"PLAIN\" xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">" + sPlainMessageKey + "</auth>";
    public static String sHandshakeThreeProtocol =
            "<stream:stream to='chat.host.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
    public static String sUserName = "";
    public static boolean isEnableJson = false;
    public static String sJwt = "";

    /**
     * UUID.randomUUID runs once at class load, so this id, like the ones in the session, roster
     * and enter-room templates, is the same every time the template is used in the process.
     */
    public static String sLoginBindProtocol =
            "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"set\" xmlns=\"jabber:client\"><bind xmlns=" +
                    "\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>MatriX</resource></bind></iq>";
    public static String sLoginSessionProtocol = "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"set\" xmlns=\"jabber:client\">\n" +
                    "    <session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"></session>\n" +
                    "</iq>";

    public static String sLoginRosterProtocol = "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"get\" xmlns=\"jabber:client\">\n" +
                    "    <query xmlns=\"jabber:iq:roster\"></query>\n" +
                    "</iq>";
    /**
     * sEnterRoomProtocol and sLeaveRoomProtocol contain this text as set at class load, since both
     * are built from it then; a later value does not reach them.
     */
    public static String sRoomIdKey = "TgsNewChatRoomId";
    public static String sEnterRoomProtocol = "<presence to=\"" + sRoomIdKey + "\" id=\"" + UUID.randomUUID().toString() + "\" " +
            "xmlns=\"jabber:client\"><x xmlns=\"http://jabber.org/protocol/muc\"><password></password><history maxchars=\"0\" /></x></presence>";

    public static String sLeaveRoomProtocol = "<presence to=\"" + sRoomIdKey + "\" type=\"unavailable\" xmlns=\"jabber:client\"></presence>";
}
