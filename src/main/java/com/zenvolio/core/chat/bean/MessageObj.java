/*
 * One stored chat message, parsed by Gson from the message table's json column. Its content holds
 * the conversation id, temp id, body and sender, alongside read state, scope, date and the role
 * the message belongs to.
 */
package com.zenvolio.core.chat.bean;

/** One chat message as it is stored, in JSON. */
public class MessageObj {
    public Content content;
    public boolean isUnRead;
    public int scope;
    public long date;
    public int myRoleId;

    public static class Content {
        public long tempID;
        public String cid;
        public MessageBody body;
        public Sender sender;
    }

    public static class Sender {
        public int uid;
        public int roleID;
        public String nick_name;
        public String label;
        public String avatar;
    }
}
