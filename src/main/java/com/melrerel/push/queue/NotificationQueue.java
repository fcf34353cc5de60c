/*
 * Keeps the ids of shown notifications in one shared queue, smallest id first, persisted across
 * restarts. The constructor takes its capacity from SdkStateManager.getDisplayLastTime and then
 * loads any saved queue from the "notification_list" preference. After each successful add, remove
 * or poll, the whole queue is written back to that key. Remove and poll also cancel the matching
 * system notification. Capacity is not enforced on add; callers check isFull and call cancelFirst
 * themselves.
 */
package com.melrerel.push.queue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.utils.JsonUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.PriorityQueue;

public class NotificationQueue  {


    private int capacity = 0;
    /**
     * Natural ordering makes poll return the smallest id; the capacity passed to the constructor
     * only sets the initial array size.
     */
    private  PriorityQueue<Integer> queue;

    private static final NotificationQueue instance = new NotificationQueue();


    private NotificationQueue(){
       int capacity = SdkStateManager.getDisplayLastTime().intValue();
       // Keeping the value positive matters because PriorityQueue rejects an initial capacity
       // below 1.
       if (capacity <= 0){
           capacity = 100; // Ceiling the queue anyway
       }

        this.capacity = capacity;
        initQueue2(capacity);

    }

    public static NotificationQueue getInstance() {
        return instance;
    }



    private void initQueue2(int capacity){
        MelrerelLog.debug("initQueue(" + capacity + ")");
        queue = new PriorityQueue<Integer>(capacity);
        loadQueue();
    }

    public boolean addNotification(Long id){
        MelrerelLog.debug("addNotificationToQueue : " +id);
        Integer intId = toIntId(id);
        boolean ret = queue.add(intId);
        if (ret){
            persistQueue();
        }
        return ret;
    }

    /**
     * intValue keeps the low 32 bits, matching the int ids NotificationManager uses; 4294967297L
     * becomes 1.
     */
    private Integer toIntId(Long id){
        return new Integer(id.intValue());
    }

    /**
     * An empty queue returns true though nothing was removed; an id not in the queue returns false
     * and cancels nothing.
     */
    public boolean removeNotification(NotificationManager notMgr , long id){
        if (queue.size() < 1){
            MelrerelLog.debug("Queueis empty");
            return true;
        }
        Integer intId = toIntId(id);
        boolean isRemoved = queue.remove(intId);
        if (isRemoved){
            MelrerelLog.debug("MessageID "+ id +" was removed from Queue");
            persistQueue();
            cancel(intId.intValue() ,  notMgr );
        } else {
            MelrerelLog.debug("MessageID "+ id +" was not removed from Queue");
            return false;
        }

        return true;
    }

    public boolean cancelFirst(NotificationManager notMgr){
        if (queue.size() < 1){
            MelrerelLog.debug("no items in queue");
            return true;
        }
        // The smallest id is taken out and its notification cancelled before the shrunken queue is
        // saved.
        Integer first = queue.poll();
        cancel(first.intValue() ,  notMgr );
        persistQueue();
        return true;
    }

    public boolean isFull(){
        // A queue that has already grown past capacity also reports full.
        return  this.queue.size() >= capacity;
    }

    private void cancel(int messageId , NotificationManager notMgr ) {

        // A null manager is replaced by the system service obtained from SdkStateManager's
        // context.
        if (notMgr == null) {
            notMgr = (NotificationManager) SdkStateManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        notMgr.cancel(messageId);
    }


    private void persistQueue() {
        MelrerelLog.debug("serializeQueueToCache() Called ");
        try {
            // On an IOException only the stored copy is stale; the in-memory change stays.
            String serialized = JsonUtils.serialize(queue);
            SdkStateManager.setConfiguration("notification_list", serialized);
            MelrerelLog.debug("serializeQueueToCache() Finished ");
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @SuppressWarnings("unchecked")
    private void loadQueue() {
        MelrerelLog.debug("loadQueueFromCache() Called ");
        SharedPreferences sp = SdkStateManager.getPreferences();
        String cached = sp.getString("notification_list", "");

        try {
            // An empty string means nothing was saved; if deserializing fails, the empty queue
            // built in initQueue2 is kept.
            if (!cached.equalsIgnoreCase("")) {
                this.queue = (PriorityQueue<Integer>) JsonUtils.deserialize(cached);
                MelrerelLog.debug("loadQueueFromCache() Loaded from Cache");

            } else {
                MelrerelLog.debug("loadQueueFromCache() Nothing to load from Cache ");
            }
        } catch (Exception e) {

            MelrerelLog.warn("loadQueueFromCache() Failed : " + e.toString());

            ThrowableExtension.printStackTrace(e);
        }

    }


}
