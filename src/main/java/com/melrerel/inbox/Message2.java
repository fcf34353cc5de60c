/*
 * An ORMLite entity for the "message" table, keyed by the long "_id" column that the DAO in
 * DatabaseHelper and the sync task use. Two static factories build instances from server JSON in
 * two key layouts. Each factory returns null instead of a partly filled object when a required key
 * is missing or a date cannot be parsed. The remaining members are plain accessors; the sync task
 * reads id, read flag and post date to decide whether to insert or overwrite a stored row.
 */
package com.melrerel.inbox;

import android.annotation.SuppressLint;

import com.melrerel.utils.MelrerelLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the two SimpleDateFormat instances made without an explicit Locale,
 * which therefore use the device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
@DatabaseTable(tableName = "message")
public class Message2 {

        /**
         * The server's message id is used directly as the primary key, so a message arriving twice
         * maps to the same row.
         */
        @DatabaseField(columnName = "_id", id = true)
        private long id;
        @DatabaseField(columnName = "group_id")
        private long groupId;
        @DatabaseField(columnName = "app_id")
        private long appId;
        /**
         * Neither factory sets this, so every parsed message starts unread; only setRead changes
         * it.
         */
        @DatabaseField(columnName = "read")
        private boolean read;
        @DatabaseField(columnName = "deleted")
        private boolean deleted;
        @DatabaseField(columnName = "link")
        private String link;
        /**
         * The sync task compares this date to decide whether a stored, already read message is
         * replaced.
         */
        @DatabaseField(columnName = "post_date")
        private Date postDate;
        @DatabaseField(columnName = "update_date")
        private Date updateDate;
        @DatabaseField(columnName = "expiration")
        private Date expiration;
        @DatabaseField(columnName = "title")
        private String title;
        @DatabaseField(columnName = "description")
        private String description;
        @DatabaseField(columnName = "message_type")
        private String messageType;

        /**
         * ORMLite creates rows through this no-argument constructor when reading from the table.
         */
        Message2(){
                //do nothing
        }

        /**
         * Parses the current server layout; MessageID, MessageGroupID, AppID, type, MessageLink,
         * MessageHeader and MessageDescription are required, while the dates and Deleted are
         * optional.
         */
        public static Message2 fromJson(JSONObject messageJson){
        		
        		
        		// A new formatter per call means no instance is shared between threads, since
        		// SimpleDateFormat is not thread-safe; the pattern has no zone, so times are read
        		// in the device's zone.
        		final DateFormat restFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                
        		Message2 messageModel2 = null;

                try
                {
                        long messageID = messageJson.getLong("MessageID");
                        long groupID = messageJson.getLong("MessageGroupID");
                        long appID = messageJson.getLong("AppID");
                        String type = messageJson.getString("type");
                        String link = messageJson.getString("MessageLink");
                        String title = messageJson.getString("MessageHeader");
                        String description = messageJson.getString("MessageDescription");
                        // A missing date key becomes epoch (new Date(0)), so later comparisons
                        // always have a value; a present but malformed string throws
                        // ParseException instead.
                        Date postDate = (messageJson.has("MessagePostDate")) ? restFormat.parse(messageJson.getString("MessagePostDate")) : new Date(0);
                        Date updateDate = (messageJson.has("MessageUpdateDate")) ? restFormat.parse(messageJson.getString("MessageUpdateDate")) : new Date(0);
                        Date expiration = (messageJson.has("Expiration")) ? restFormat.parse(messageJson.getString("Expiration")) : new Date(0);
                        // An absent Deleted key means the message is not deleted.
                        boolean deleted = (messageJson.has("Deleted")) ? messageJson.getBoolean("Deleted") : false;

                        // The object is created only after every value has been read, so a failure
                        // above leaves messageModel2 null.
                        messageModel2 = new Message2();
                        messageModel2.setId(messageID);
                        messageModel2.setGroupId(groupID);
                        messageModel2.setAppId(appID);
                        messageModel2.setMessageType(type);
                        messageModel2.setLink(link);
                        messageModel2.setTitle(title);
                        messageModel2.setDescription(description);
                        messageModel2.setPostDate(postDate);
                        messageModel2.setUpdateDate(updateDate);
                        messageModel2.setDeleted(deleted);

                        if(expiration != null)
                        	messageModel2.setExpiration(expiration);

                } catch (JSONException e) {
                	MelrerelLog.debug("Message FromJson error: JSONException");
                    MelrerelLog.logException(e);
                } catch (ParseException e) {
                	MelrerelLog.debug("Message FromJson error: error parsing Date values");
                    MelrerelLog.logException(e);
                }

                // Callers receive null on any JSON or date error and must check for it before use.
                return messageModel2;
        }

        /**
         * Parses the older layout with short key names; here postDate is required, and a missing
         * one ends in a JSONException and a null result.
         */
        public static Message2 fromLegacyJson (JSONObject messageJson){
        	
        	final DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	        	
        	Message2 messageModel2 = null;

            try
            {
                    long messageID = messageJson.getLong("id");
                    String link = messageJson.getString("link");
                    String title = messageJson.getString("title");
                    String description = messageJson.getString("desc");
                    Date postDate = serverFormat.parse(messageJson.getString("postDate"));
                    Date expiration = (messageJson.has("Expiration")) ? serverFormat.parse(messageJson.getString("Expiration")) : new Date(0);
                    boolean deleted = (messageJson.has("Deleted")) ? messageJson.getBoolean("Deleted") : false;

                    // Group id, app id, message type and update date are never set on this path,
                    // so they keep their defaults of 0 or null.
                    messageModel2 = new Message2();
                    messageModel2.setId(messageID);
                    messageModel2.setLink(link);
                    messageModel2.setTitle(title);
                    messageModel2.setDescription(description);
                    messageModel2.setPostDate(postDate);
                    messageModel2.setDeleted(deleted);

                    if(expiration != null)
                    	messageModel2.setExpiration(expiration);

            } catch (JSONException e) {
            	MelrerelLog.debug("Message FromJson error: JSONException");
                MelrerelLog.logException(e);
        	} catch (ParseException e) {
        		MelrerelLog.debug("Message FromJson error: error parsing Date values");
            	MelrerelLog.logException(e);
            }

            return messageModel2;
        }

        public long getId() {
                return this.id;
        }

        public void setId(long id) {
                this.id = id;
        }       
        
        public void setGroupId(long id) {
            this.groupId = id;
        }
        
        public void setAppId(long id) {
            this.appId = id;
        }
        
        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
        
        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        /**
         * @return Link of message .
         */
        public String getLink() {
            return link;
        }

        /**
         * @param link of message.
         */
        public void setLink(String link) {
            this.link = link;
        }

        /**
         * @return the postDate
         */
        public Date getPostDate() {
            return postDate;
        }

        /**
         * @param postDate the postDate to set
         */
        public void setPostDate(Date postDate) {
            this.postDate = postDate;
        }
        
        
        /**
         * @param updateDate of message.
         */
        public void setUpdateDate(Date updateDate) {
            this.updateDate = updateDate;
        }
        
        /**
         * @param expiration date to set
         */
        public void setExpiration(Date expiration) {
            this.expiration = expiration;
        }

        /**
         * @return title of message.
         */
        public String getTitle() {
            return title;
        }

        /**
         * @param title of message to set.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * @return description of message.
         */
        public String getDescription() {
            return description;
        }

        /**
         * @param description of message to set.
         */
        public void setDescription(String description) {
            this.description = description;
        }
        
        /**
         * @param messageType of message to set.
         */
        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

}
