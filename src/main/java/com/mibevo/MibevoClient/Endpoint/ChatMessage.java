/*
 * Holds the fields of one chat message, as plain public data, with enums for who sent it, what
 * kind of message it is, and typing states. equals treats two messages as equal only when all
 * seven fields match.
 */
package com.mibevo.MibevoClient.Endpoint;

// This class is a wrapper class which implements the access to the Mibevo.ChatMessage class
public class ChatMessage
{
//  public enums
    public enum ChatMessageSenderType
    {
        MIBEVO_CHATMESSAGESENDERTYPE_User,
        MIBEVO_CHATMESSAGESENDERTYPE_Room,
        MIBEVO_CHATMESSAGESENDERTYPE_System,
        MIBEVO_CHATMESSAGESENDERTYPE_None
    };

    public enum ChatMessageType
    {
        MIBEVO_CHATMESSAGETYPE_Chat,
        MIBEVO_CHATMESSAGETYPE_MediaStart,
        MIBEVO_CHATMESSAGETYPE_MediaStop,
        MIBEVO_CHATMESSAGETYPE_PrivateChat
    };

    public enum ChatMessageTypingIndication
    {
        MIBEVO_CHATMESSAGETYPINGINDICATION_Active,
        MIBEVO_CHATMESSAGETYPINGINDICATION_Composing,
        MIBEVO_CHATMESSAGETYPINGINDICATION_Gone,
        MIBEVO_CHATMESSAGETYPINGINDICATION_Inactive,
        MIBEVO_CHATMESSAGETYPINGINDICATION_Paused,
        MIBEVO_CHATMESSAGETYPINGINDICATION_None
    };

//  public data members
    public String             body = new String();
    public long               id;
    /**
     * values()[0] makes the default the first declared constant,
     * MIBEVO_CHATMESSAGESENDERTYPE_User, so reordering the constants changes the default.
     */
    public ChatMessageSenderType senderType = ChatMessageSenderType.values()[0];
    public long               timestamp;
    /**
     * Defaults the same way, to MIBEVO_CHATMESSAGETYPE_Chat.
     */
    public ChatMessageType    type = ChatMessageType.values()[0];
    public String             userId = new String();
    public String             userName = new String();

//  equals( Object )
    @Override
    public boolean equals( Object arg )
    {
        // instanceof is false for null, so equals(null) returns false rather than throwing. A null
        // body, userId or userName on this object would throw in the chain below; on the other
        // object it only makes the result false.
        if( false == arg instanceof ChatMessage ) return false;
        ChatMessage other = (ChatMessage) arg;
        return
            body.equals( other.body ) &&
            id == other.id &&
            senderType == other.senderType &&
            timestamp == other.timestamp &&
            type == other.type &&
            userId.equals( other.userId ) &&
            userName.equals( other.userName );
    }

}
