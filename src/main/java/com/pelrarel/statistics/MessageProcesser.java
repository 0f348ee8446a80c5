/*
 * Drains the MessageManager queue on its own background thread, posting each head message's JSON
 * fields as string parameters to the message's URL. A message is removed only after a send that
 * yields code 200; other results leave it at the head to be retried after a 30 second pause, and a
 * 401 also queues a registration message first. When the queue is empty the loop blocks on a
 * semaphore that onNewMessage releases, which the constructor wires up by registering this object
 * as the manager's callback.
 */
package com.pelrarel.statistics;

import android.content.Context;

import com.rentarex.client.net.HttpRequest;
import com.pelrarel.statistics.common.Log;

import java.util.Iterator;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcesser implements MessageManager.OnNewMessageCallback{
    private static final int ERROR_TAG_NO_ERROR = 3;
    private static final int ERROR_TAG_EXCEPTION = 1;
    private static final int ERROR_TAG_NEED_REGISTER = 2;

    private MessageManager mMessageManager;
    private Context mContext;
    private Semaphore mMessageSem;
    private Thread mThread;
    private Runnable procces = new Runnable() {

        @Override
        public void run() {
            // The loop never exits; an interrupt during a wait or sleep is only printed and the
            // loop carries on.
            while (true) {
                MessageManager.Message msg = mMessageManager.getMessage();

                if (null == msg) {
                    Log.w("get message from message manager, return null");

                    try {
                        mMessageSem.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v("start send message: " + msg.toString());

                    switch (sendMessage(msg)) {
                    case ERROR_TAG_NO_ERROR:
                        Log.v("send message successed");
                        // Passes the exact object from getMessage, since removal matches by
                        // identity.
                        mMessageManager.removeMessage(msg);
                        break;
                    case ERROR_TAG_NEED_REGISTER:
                        Log.w("send message failed, need register");
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // register inserts a registration message at the head of the queue, so it
                        // is sent before this message is retried.
                        Statistics.register();
                        break;
                    case ERROR_TAG_EXCEPTION:
                        Log.e("send message failed, exception");
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Log.e("send message failed, unknow error");
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    };

    public MessageProcesser(Context ctx, MessageManager messageManager) {
        // Starts with no permits so the worker blocks until the first notification; extra permits
        // released while messages are pending only cause extra empty passes later.
        this.mMessageSem = new Semaphore(0, true);
        this.mContext = ctx;
        this.mMessageManager = messageManager;
        mMessageManager.setNewMessageCallback(this);

        mThread = new Thread(procces);
        mThread.start();
    }

    private int sendMessage(MessageManager.Message msg) {
        // Any result other than 200 or 401, including a failed parameter copy, is reported as an
        // exception.
        int ret = ERROR_TAG_EXCEPTION;

        HttpRequest req = new HttpRequest(mContext, msg.url, HttpRequest.HTTP_METHOD_POST);
        boolean r = attachMessageParams(req, msg.message);

        if (!r) {
            Log.e("attach msg params failed");
        } else {
            req.excuteForString();
            switch (req.getErrorCode()) {
            case 200:
                ret = ERROR_TAG_NO_ERROR;
                break;
            case 401:
                ret = ERROR_TAG_NEED_REGISTER;
                break;
            default:
                break;
            }
        }

        return ret;
    }

    private boolean attachMessageParams(HttpRequest req, JSONObject msg) {
        boolean ret = true;

        try {
            Iterator<String> keys = msg.keys();

            for (; keys.hasNext();) {
                String key = keys.next();

                // Values are copied through getString, which turns non-string JSON values into
                // text; a JSONException aborts the copy and makes the send count as failed.
                if (null != key && !"".equals(key)) {
                    req.addStringParm(key, msg.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    @Override
    public void onNewMessage() {
        mMessageSem.release();
    }

}
