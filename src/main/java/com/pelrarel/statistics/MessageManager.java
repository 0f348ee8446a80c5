/*
 * Keeps a persistent FIFO queue of outgoing statistics messages, each a JSON payload plus target
 * URL and creation time. The list is guarded by lock and is written to the statistics_queue
 * SharedPreferences after each append, insert or removal, with disk work posted to this
 * HandlerThread through mHandler. A consumer peeks with getMessage, removes that same object with
 * removeMessage once handled, and is woken through OnNewMessageCallback whenever messages are
 * loaded, appended or inserted. Construction starts the thread and schedules the reload of the
 * stored queue, so the list is empty until that task runs.
 */
package com.pelrarel.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager extends HandlerThread {
    private Context mContext;
    private Handler mHandler;
    private Object lock;
    private List<Message> mMessages;
    private OnNewMessageCallback mCallback;

    public static class Message {
        public JSONObject message;
        public String url;
        public long time;

        public Message(JSONObject msg, String url) {
            this.message = msg;
            this.url = url;
            this.time = new Date().getTime();
        }

        @Override
        public String toString() {
            JSONObject data = new JSONObject();

            try {
                data.put("time", time);
                data.put("msg", message);
                data.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data.toString();
        }

        /**
         * Returns null when the string is not valid JSON or lacks url, msg or time; the
         * constructor stamps the current time, which is then replaced by the stored one.
         */
        public static Message fromString(String json) {
            Message msg = null;

            try {
                JSONObject data = new JSONObject(json);

                String url = data.getString("url");
                JSONObject msgObj = data.getJSONObject("msg");
                long t = data.getLong("time");
                msg = new Message(msgObj, url);
                msg.time = t;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return msg;
        }
    }

    public MessageManager(Context ctx) {
        super("statistics_handler");

        this.lock = new Object();
        this.mMessages = new LinkedList<Message>();
        this.mContext = ctx;

        start();

        // The thread was started just before, so getLooper can hand back its looper; every task
        // posted through this handler runs in posting order on that one thread.
        mHandler = new Handler(getLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                loadFromStorage();

                // Wakes a sender that found the queue empty before the stored messages were loaded.
                if(null != mCallback) {
                    mCallback.onNewMessage();
                }
            }
        });
    }

    public Message getMessage() {
        Message msg = null;

        synchronized(lock) {
            if(true != mMessages.isEmpty()) {
                msg = mMessages.get(0);
            }
        }

        return msg;
    }

    public void appendMessage(final Message msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized(lock) {
                    mMessages.add(msg);
                }
                saveToStorage();

                if(null != mCallback) {
                    mCallback.onNewMessage();
                }
            }
        });
    }

    /**
     * Unlike appendMessage, the message goes to the head synchronously on the caller's thread, so
     * the next getMessage returns it; only the disk write is deferred.
     */
    void insertMessage(final Message msg) {
        synchronized(lock) {
            mMessages.add(0, msg);
        }

        if(null != mCallback) {
            mCallback.onNewMessage();
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                saveToStorage();
            }
        });
    }

    /**
     * List.remove matches with Message's inherited equals, which is identity, so pass the instance
     * that getMessage returned.
     */
    void removeMessage(final Message msg) {
        synchronized(lock) {
            mMessages.remove(msg);
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                saveToStorage();
            }
        });
    }

    private void saveToStorage() {
        synchronized(lock) {
            SharedPreferences pref = mContext.getSharedPreferences("statistics_queue", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            // Clearing the editor first drops keys left by a longer earlier queue, since only
            // indices below count are rewritten.
            edit.clear();
            int len = mMessages.size();

            // too many queued messages: drop the whole queue
            if(500 < len) {
                mMessages.clear();
                edit.commit();
                return;
            }

            edit.putInt("count", len);

            for(int i = 0; i < len; i++) {
                Message msg = mMessages.get(i);
                String json = msg.toString();
                edit.putString("" + i, json);
            }

            edit.commit();
        }
    }

    private void loadFromStorage() {
        synchronized(lock) {
            mMessages.clear();

            SharedPreferences pref = mContext.getSharedPreferences("statistics_queue", Context.MODE_PRIVATE);
            int len = pref.getInt("count", 0);

            for(int i = 0; i < len; i++) {
                String msgStr = pref.getString("" + i, "");
                Message msg = Message.fromString(msgStr);

                // Entries that fail to parse are skipped, so a stored count of 3 with key "1"
                // unreadable reloads as two messages.
                if(null != msg) {
                    mMessages.add(msg);
                }
            }
        }
    }

    public void setNewMessageCallback(OnNewMessageCallback cb) {
        mCallback = cb;
    }

    public interface OnNewMessageCallback {
        public void onNewMessage();
    }
}
