/*
 * Checks the server behaviour the app relies on, through Api against the local server started once
 * for the class. It covers refusing a wrong login, whoIam before login and after login and logout,
 * answer checking with the mistake log, and the error digest of submitted paper answers. Every
 * request goes through call, which blocks until the callback has run. Tests that need a session
 * log in themselves; whoIam with no session reports role 4.
 */
package com.rentarex.client.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Servers;

/** The server rules the app's jobs rest on, reached through the app's own Api. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private final Api api = new Api(RuntimeEnvironment.getApplication());

    /**
     * Lets a test pass a lambda that issues one Api request with the given callback.
     */
    interface Call { void send(BaseApi.ApiCallback cb) throws Exception; }

    @BeforeClass
    public static void startServer() {
        Servers.start();
    }

    /** Sends one request and waits for its callback: {status, message, data}. */
    private static Object[] call(Call c) throws Exception {
        final Object[] r = new Object[3];
        c.send((ok, message, data, tag) -> { r[0] = ok; r[1] = message; r[2] = data; });
        // Polls every 20 ms up to 500 times, about 10 s, idling the main looper so callbacks
        // posted there run; on timeout r[0] stays null and the caller's assertions fail.
        for (int i = 0; i < 500 && r[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r;
    }

    private void login() throws Exception {
        // Logs in by username; the refusal test uses the email form with a wrong password.
        assertEquals(true, call(cb -> api.login("student", "123456", cb))[0]);
    }

    @Test
    public void loginRefusesAWrongPassword() throws Exception {
        Object[] r = call(cb -> api.login("student@example.com", "654321", cb));
        assertEquals(false, r[0]);
        assertEquals("用户名或密码错误", r[1]);
        assertEquals(4, ((JSONObject) call(api::whoIam)[2]).getInt("role"));
    }

    @Test
    public void whoIamFollowsTheSession() throws Exception {
        login();
        JSONObject me = (JSONObject) call(api::whoIam)[2];
        assertEquals("student", me.getString("username"));
        assertEquals("李老师", me.getJSONObject("teachers").getString("teacher"));
        call(api::logOut);
        assertEquals(4, ((JSONObject) call(api::whoIam)[2]).getInt("role"));
    }

    @Test
    public void checkAnswerJudgesAndRecordsMistakes() throws Exception {
        login();
        // i1 answered "1" is right and i2 answered "B" is wrong; only the wrong one is logged, and
        // it comes first.
        assertTrue(((JSONObject) call(cb -> api.checkAnswer("i1", new JSONArray("[\"1\"]"), cb))[2]).getBoolean("right"));
        assertFalse(((JSONObject) call(cb -> api.checkAnswer("i2", new JSONArray("[\"B\"]"), cb))[2]).getBoolean("right"));
        JSONArray logs = ((JSONObject) call(cb -> api.getMyMistakes("student", 0, cb))[2]).getJSONArray("logs");
        assertEquals("i2", logs.getJSONObject(0).getString("item_id"));
        assertFalse(logs.toString().contains("\"item_id\":\"i1\""));
    }

    @Test
    public void digestMarksTheWrongQuestionsOfTheSubmittedAnswers() throws Exception {
        login();
        // Answers keyed by item id; i3 has two blanks and i4 two choices.
        JSONObject answers = new JSONObject("{i1:['B'],i2:['2'],i3:['play','went'],i4:['0','1']}");
        assertEquals(true, call(cb -> api.commitPaperAnswer("p1", answers, cb))[0]);
        JSONArray digest = ((JSONObject) call(cb -> api.getPaperDigest("p1", cb))[2]).getJSONArray("digest");
        // The first group holds two items, the second with question 0 wrong; the second group
        // holds one item with question 1 wrong; the third holds one item with nothing wrong.
        assertEquals("[[],[0]]", errs(digest.getJSONObject(0)));
        assertEquals("[[1]]", errs(digest.getJSONObject(1)));
        assertEquals("[[]]", errs(digest.getJSONObject(2)));
    }

    private static String errs(JSONObject group) throws Exception {
        // Collects each item's errs array in order, so a whole group compares as one string.
        JSONArray items = group.getJSONArray("item_datas"), e = new JSONArray();
        for (int i = 0; i < items.length(); i++) e.put(items.getJSONObject(i).getJSONArray("errs"));
        return e.toString();
    }
}
