/*
 * Reads one account from an encrypted EnMicroMsg.db. The constructor opens a read-only connection,
 * loads the own username and nickname from userinfo, the conversation list and the friend
 * contacts, then closes it. Each later getMessages call opens a fresh connection with the same
 * key. Talker lookups scan the contact list in memory, and getImageFile maps an image message's
 * imgPath to a thumbnail file beside the database.
 */
package com.pribevel.wechatrestore.core.beans;

import org.sqlite.SQLiteConfig;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One WeChat account of a backup: its EnMicroMsg.db with the key that opens it. The account,
 * its conversations and contacts are read when it is opened; messages when asked for.
 */
public class UserData {
    /**
     * userinfo ids WeChat keeps the account's own username and nickname under.
     */
    private static final int USERINFO_USERNAME = 2;
    private static final int USERINFO_NICKNAME = 4;

    /**
     * Its parent is the account folder, under which getImageFile resolves image2.
     */
    private final File dbFile;
    private final String dbKey;
    private String username;
    private String nickname;
    /**
     * Loaded once in the constructor, so later changes to the database are not seen.
     */
    private List<Conversation> conversations;
    private List<Contact> contacts;

    /**
     * Throws when dbKey does not open the database.
     */
    public UserData(File dbFile, String dbKey, String uin) throws SQLException {
        this.dbFile = dbFile;
        this.dbKey = dbKey;
        // try-with-resources closes the connection even when a query throws, and the exception
        // then leaves the constructor.
        try (Connection conn = open()) {
            username = queryUserInfo(conn, USERINFO_USERNAME);
            nickname = queryUserInfo(conn, USERINFO_NICKNAME);
            conversations = queryConversations(conn);
            contacts = queryContacts(conn);
        }
        // Falls back to the uin argument when userinfo has no username row or only an empty one.
        if (username == null || username.isEmpty()) {
            username = uin;
        }
        // Normalized so that getNickname never returns null.
        if (nickname == null) {
            nickname = "";
        }
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Newest first.
     */
    public List<Conversation> getConversations() {
        return conversations;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * The contact with that username, or null.
     */
    public Contact getContact(String contactUsername) {
        // Linear search with an exact, case-sensitive match over friend contacts only, so chat
        // rooms and non-friends give null.
        for (Contact contact : contacts) {
            if (contact.getUsername().equals(contactUsername)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The name shown for a talker: the contact's name when known, else the username.
     */
    public String getDisplayName(String talker) {
        Contact contact = getContact(talker);
        // For example, a chat-room username, which queryContacts leaves out, is shown as it is.
        return contact != null ? contact.getDisplayName() : talker;
    }

    /**
     * The messages with talker, oldest first.
     */
    public List<ChatMessage> getMessages(String talker) throws SQLException {
        List<ChatMessage> messages = new ArrayList<>();
        // Each call opens a new connection, which derives the key again with 4000 iterations.
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT content, createTime, isSend, type, imgPath FROM message"
                             + " WHERE talker = ? ORDER BY createTime")) {
            // The talker is bound as a parameter rather than joined into the SQL text.
            ps.setString(1, talker);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Only 1 means sent; any other value, including a NULL that getInt reads as 0,
                    // means received.
                    messages.add(new ChatMessage(rs.getString(1), rs.getLong(2), rs.getInt(3) == 1,
                            rs.getInt(4), rs.getString(5)));
                }
            }
        }
        return messages;
    }

    /**
     * The picture an image message's imgPath ("THUMBNAIL_DIRPATH://th_<md5>") names, kept in the
     * account folder as image2/<md5[0,2)>/<md5[2,4)>/th_<md5>; null when the backup lacks it.
     */
    public File getImageFile(String imgPath) {
        if (imgPath == null) {
            return null;
        }
        String name = imgPath.substring(imgPath.lastIndexOf('/') + 1);
        String hash = name.startsWith("th_") ? name.substring(3) : name;
        // Both folder levels need two characters each, so a shorter hash returns null instead of
        // throwing.
        if (hash.length() < 4) {
            return null;
        }
        // The file keeps its full name, prefix included; only the folder names come from the hash.
        File file = new File(dbFile.getParentFile(),
                "image2/" + hash.substring(0, 2) + "/" + hash.substring(2, 4) + "/" + name);
        // Null also when the path exists but is a folder.
        return file.isFile() ? file : null;
    }

    /**
     * Opens the database the way WeChat writes it: SQLCipher 1 (kdf_iter 4000, no HMAC, 1024-byte
     * pages), read only.
     */
    private Connection open() throws SQLException {
        SQLiteConfig config = SQLiteMCSqlCipherConfig.getV1Defaults()
                .setKdfIter(4000)
                .setHmacUse(false)
                .setLegacyPageSize(1024)
                .withKey(dbKey)
                .build();
        // Read only, so reading never writes to the backup's database.
        config.setReadOnly(true);
        return config.createConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
    }

    private static String queryUserInfo(Connection conn, int id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT value FROM userinfo WHERE id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used; no row gives null.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static List<Conversation> queryConversations(Connection conn) throws SQLException {
        List<Conversation> list = new ArrayList<>();
        // The LEFT JOIN keeps conversations with no rcontact row; their names come back null, and
        // the display name falls back to the username.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT c.username, c.content, c.conversationTime, r.conRemark, r.nickname"
                        + " FROM rconversation c LEFT JOIN rcontact r ON r.username = c.username"
                        + " ORDER BY c.conversationTime DESC");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String talker = rs.getString(1);
                // A throwaway Contact reuses the remark, nickname and username rule to name the
                // conversation.
                Contact named = new Contact(talker, null, rs.getString(5), rs.getString(4));
                list.add(new Conversation(talker, named.getDisplayName(), rs.getString(2), rs.getLong(3)));
            }
        }
        return list;
    }

    /**
     * Only rows with WeChat's contact flag (type bit 1) are friends; chat rooms are left out.
     */
    private static List<Contact> queryContacts(Connection conn) throws SQLException {
        List<Contact> list = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT username, alias, nickname, conRemark FROM rcontact"
                        + " WHERE (type & 1) != 0 AND username NOT LIKE ? ORDER BY nickname")) {
            // The leading % makes any username ending in @chatroom match, and the NOT LIKE drops
            // it.
            ps.setString(1, "%@chatroom");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new Contact(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
                }
            }
        }
        return list;
    }
}
