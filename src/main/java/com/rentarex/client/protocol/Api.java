/*
 * Builds one request description per server operation and hands it to the inherited postTask,
 * which runs it in the background and answers through the caller's ApiCallback. Every operation
 * comes as a pair: the shorter overload passes a null tag, and the longer one stores the tag on
 * the Task so it comes back unchanged in the callback. That lets one callback tell several
 * requests apart. Requests are GET unless the Task is built with HTTP_METHOD_POST. POST bodies are
 * the string pairs put into task.params, and GET calls carry their arguments only as path
 * segments.
 */
package com.rentarex.client.protocol;

import android.content.Context;

import com.pelrarel.statistics.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api extends BaseApi{

    /**
     * Read once when the class is initialised, from the api.base.url system property with a
     * fallback host. Every endpoint constant below is concatenated from it at that moment, so
     * setting the property after this class has loaded changes none of them.
     */
    private final static String API_BASE_URL = System.getProperty("api.base.url", "https://service.example");
    private final static String API_URL_ITEM = API_BASE_URL + "/mobile/service/v2/item";
    private final static String API_URL_ITEM_FIND = API_BASE_URL + "/mobile/service/v2/find_answer";
    private final static String API_URL_ITEM_SIMILARS = API_BASE_URL + "/mobile/service/v2/similar";
    private final static String API_URL_ITEM_MISTAKES = API_BASE_URL+"/mobile/service/v2/wrong";
    private final static String API_URL_ITEM_CHECK_ANSWER = API_BASE_URL+"/mobile/service/v2/checkanswer";
    private final static String API_URL_KNOWLEDGE_POINT = API_BASE_URL + "/mobile/service/v1/kp";
    private final static String API_URL_QA_CREATE = API_BASE_URL+"/mobile/service/v2/qa/create";
    private final static String API_URL_QA_EXPLAIN = API_BASE_URL+"/mobile/service/v2/qa/explain";
    private final static String API_URL_QA_UPVOTE=API_BASE_URL+"/mobile/service/v2/qa/upvote";
    private final static String API_URL_USER_LOGIN = API_BASE_URL + "/mobile/service/v1/user/login";
    private final static String API_URL_USER_LOGOUT = API_BASE_URL + "/mobile/service/v1/user/logout";
    private final static String API_URL_USER_WHO_I_AM = API_BASE_URL + "/mobile/service/v1/user/whoiam";
    private final static String API_URL_USER_STATUS = API_BASE_URL + "/mobile/service/v2/user/status";
    private final static String API_URL_USER_ADD_CHILD = API_BASE_URL+ "/mobile/service/v1/user/addchildren";
    private final static String API_URL_USER_REMOVE_CHILD = API_BASE_URL+ "/mobile/service/v1/user/removechildren";
    private final static String API_URL_USER_REGISTER = API_BASE_URL+ "/mobile/service/v1/user/register";    
    private final static String API_URL_USER_ADD_TEACHER=API_BASE_URL+ "/mobile/service/v1/user/addteacher";
    private final static String API_URL_USER_REMOVE_TEACHER=API_BASE_URL+ "/mobile/service/v1/user/removeteacher";
    private final static String API_URL_USER_RESET_PSWD=API_BASE_URL+ "/mobile/service/v1/user/reset_pswd";
    /**
     * The paper route exists at two service versions: v2 for single papers and their
     * sub-resources, v3 for the list.
     */
    private final static String API_URL_PAPER = API_BASE_URL + "/mobile/service/v2/paper";
    private final static String API_URL_PAPER_V3 = API_BASE_URL + "/mobile/service/v3/paper";
    private final static String API_URL_SUIT = API_BASE_URL + "/mobile/service/v3/suit";

    /**
     * The context is kept by BaseApi for connectivity checks, toasts and starting the login
     * screen, and is used here for the channel and version lookups in findAnswer.
     */
    public Api(Context ctx){
        super(ctx);
    }
    
    public void whoIam(ApiCallback cb){
    	whoIam(cb, null);
    }

    /**
     * GET with no parameters and no path segment; the server's data object reaches cb.
     */
    public void whoIam(ApiCallback cb, Object tag) {
        Task task = new Task(API_URL_USER_WHO_I_AM, cb);
        task.tag = tag;
        postTask(task);
    }
    
    public void login(String userName, String userPswd, ApiCallback cb) {
    	login(userName, userPswd, cb, null);
    }
    /**
     * POSTs the credentials under the keys email and password, whatever the argument is named,
     * plus the key remeber set to the constant "1".
     */
    public void login(String userName, String userPswd, ApiCallback cb, Object tag) {
        Task task = new Task(API_URL_USER_LOGIN, Task.HTTP_METHOD_POST, cb);
        task.params.put("email", userName);
        task.params.put("password", userPswd);
        task.params.put("remeber", "1");
        task.tag = tag;
        postTask(task);
    }
    
    public void logOut(ApiCallback cb){
    	logOut(cb, null);
    }

    /**
     * GET with no parameters, like whoIam.
     */
    public void logOut(ApiCallback cb, Object tag) {
        Task task = new Task(API_URL_USER_LOGOUT, cb);
        task.tag = tag;
        postTask(task);
    }

    public void getStatus(String userName, ApiCallback cb) {
    	getStatus(userName, cb, null);
    }
    /**
     * The user name becomes the last path segment and is concatenated as-is, so callers supply a
     * path-safe string; getStatus("amy", cb) requests API_BASE_URL +
     * "/mobile/service/v2/user/status/amy".
     */
    public void getStatus(String userName, ApiCallback cb, Object tag) {
        Task task = new Task(API_URL_USER_STATUS + "/" + userName, cb);
        task.tag = tag;
        postTask(task);
    }
    
    public void getKnowkedgePoint(String id,ApiCallback cb){
    	getKnowkedgePoint(id, cb, null);
    }
    /**
     * Same id-in-path GET pattern, on the v1 knowledge point route.
     */
    public void getKnowkedgePoint(String id,ApiCallback cb,Object tag){
    	String url=API_URL_KNOWLEDGE_POINT+"/"+id;
    	Task task=new Task(url, cb);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void findAnswer(String keyStr, ApiCallback cb){
    	findAnswer(keyStr, cb, null);
    }
    /**
     * POST search by free text in key_str. The channel and version_code are read from the context
     * through the statistics Util on every call and sent with it.
     */
    public void findAnswer(String keyStr,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_ITEM_FIND, Task.HTTP_METHOD_POST, cb);
    	task.params.put("key_str", keyStr);
    	task.params.put("channel",Util.getChannel(mCtx));
    	task.params.put("version_code",Util.getVersionCode(mCtx));
    	task.tag = tag;
        postTask(task);
    }

    
    public void getItem(String id,ApiCallback cb){
    	getItem(id, cb, null);
    }
    public void getItem(String id,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_ITEM+"/"+id, cb);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void getMyMistakes(String userName,int page,ApiCallback cb){
    	getMyMistakes(userName, page, cb, null);
    }
    /**
     * Two path segments, user then page, with the int page written in decimal; page 2 for "amy"
     * gives .../v2/wrong/amy/2.
     */
    public void getMyMistakes(String userName,int page,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_ITEM_MISTAKES+"/"+userName+"/"+page,cb);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void getSimilars(String itemId,ApiCallback cb){
    	getSimilars(itemId, cb, null);
    }
    public void getSimilars(String itemId,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_ITEM_SIMILARS+"/"+itemId,cb);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void checkAnswer(String itemId,JSONArray answer,ApiCallback cb){
    	checkAnswer(itemId, answer, cb, null);
    }
    /**
     * The answer array is wrapped in an object and sent as JSON text in the single answer_data
     * field, so ["A","C"] becomes {"answer":["A","C"]}. If put throws, the exception is only
     * printed and the empty object {} is sent, so the request still goes out.
     */
    public void checkAnswer(String itemId,JSONArray answer,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_ITEM_CHECK_ANSWER+"/"+itemId, Task.HTTP_METHOD_POST, cb);
    	JSONObject data = new JSONObject();
    	try {
			data.put("answer", answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	task.params.put("answer_data", data.toString());
    	task.tag=tag;
    	postTask(task);
    }

    public void postQuestion(String itemId, String question, ApiCallback cb){
    	postQuestion(itemId, question, cb, null);
    }
    /**
     * Asks a question about an item known by its id; the other overload describes the item inline
     * instead.
     */
    public void postQuestion(String itemId, String question, ApiCallback cb, Object tag){
    	Task task=new Task(API_URL_QA_CREATE,Task.HTTP_METHOD_POST,cb);
    	task.params.put("item_id",itemId);
    	task.params.put("desc", question);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void postQuestion(String itemContent, int itemType, int  itemSubtype, String question, ApiCallback cb){
    	postQuestion(itemContent, itemType, itemSubtype, question, cb, null);
    }
    /**
     * Same endpoint, but the item is given by its content. The int type and subtype are turned
     * into decimal strings with ""+ because params holds only strings, so 3 becomes "3".
     */
    public void postQuestion(String itemContent, int itemType, int  itemSubtype, String question, ApiCallback cb, Object tag){
    	Task task=new Task(API_URL_QA_CREATE,Task.HTTP_METHOD_POST,cb);
    	task.params.put("item_content",itemContent);
    	task.params.put("item_type",""+itemType);
    	task.params.put("item_subtype",""+itemSubtype);
    	task.params.put("desc", question);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void postExplain(String qaId,String explain,ApiCallback cb){
    	postExplain(qaId, explain, cb, null);
    }
    /**
     * The explanation text goes in content; the question is identified only by qaId in the path.
     */
    public void postExplain(String qaId,String explain,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_QA_EXPLAIN+"/"+qaId,Task.HTTP_METHOD_POST,cb);
    	task.params.put("content", explain);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void postUpvote(String expId,ApiCallback cb){
    	postUpvote(expId, cb, null);
    }
    /**
     * Upvote has no body; the explanation id in the path is its only input.
     */
    public void postUpvote(String expId,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_QA_UPVOTE+"/"+expId,Task.HTTP_METHOD_POST,cb);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void addTeacher(String teacherUserName,ApiCallback cb){
    	addTeacher(teacherUserName, cb, null);
    }
    /**
     * Sends the teacher under the username key only, whereas removeTeacher sends the same value as
     * both email and username.
     */
    public void addTeacher(String teacherUserName,ApiCallback cb,Object tag){
    	Task task=new Task(API_URL_USER_ADD_TEACHER,Task.HTTP_METHOD_POST,cb);
    	task.params.put("username",teacherUserName);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void removeTeacher(String teacherUserName,ApiCallback cb){
    	removeTeacher(teacherUserName, cb, null);
    }
    public void removeTeacher(String teacherUserName, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_USER_REMOVE_TEACHER,Task.HTTP_METHOD_POST,cb);
        task.params.put("email", teacherUserName);
        task.params.put("username", teacherUserName);
        task.tag=tag;
        postTask(task);
    }
    
    public void addChild(String childEmail, String childPswd, ApiCallback cb){
    	addChild(childEmail, childPswd, cb, null);
    }
    /**
     * Links a child by the child's email and password; removeChild identifies the child by
     * username instead.
     */
    public void addChild(String childEmail, String childPswd, ApiCallback cb, Object tag){
    	Task task=new Task(API_URL_USER_ADD_CHILD,Task.HTTP_METHOD_POST,cb);
    	task.params.put("email", childEmail);
    	task.params.put("password", childPswd);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void removeChild(String childUserName, ApiCallback cb){
    	removeChild(childUserName, cb, null);
    }
    public void removeChild(String childUserName, ApiCallback cb, Object tag){
    	Task task=new Task(API_URL_USER_REMOVE_CHILD,Task.HTTP_METHOD_POST,cb);
    	task.params.put("username", childUserName);
    	task.tag=tag;
    	postTask(task);
    }
    
    public void register(String userName,String email,String pswd,String name,String school,String class_ ,ApiCallback cb){
    	register(userName, email, pswd, name, school, class_, cb, null);
    }
    /**
     * Arguments map one to one onto POST fields, with class_ sent under the key class. role is
     * always the constant "2", whatever the input.
     */
    public void register(String userName,String email,String pswd,String name,String school,String class_ ,ApiCallback cb, Object tag){
        Task task=new Task(API_URL_USER_REGISTER,Task.HTTP_METHOD_POST,cb);
        task.params.put("name",name);
        task.params.put("email", email);
        task.params.put("password", pswd);
        task.params.put("role", "2");
        task.params.put("username", userName);
        task.params.put("school", school);
        task.params.put("class", class_);
        task.tag=tag;
        postTask(task);
    }

    public void postExplainByEmplyee(String qaId, String explain, ApiCallback cb){
    	postExplainByEmplyee(qaId, explain, cb, null);
    }
    /**
     * Builds exactly the same request as postExplain: same URL, same method and the single content
     * field.
     */
    public void postExplainByEmplyee(String qaId, String explain, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_QA_EXPLAIN+"/"+qaId,Task.HTTP_METHOD_POST,cb);
        task.params.put("content", explain);
        task.tag=tag;
        postTask(task);
    }

    public void resetPswd(String email, ApiCallback cb){
        resetPswd(email, cb, null);
    }
    /**
     * GET with the email as a path segment; nothing goes in a body.
     */
    public void resetPswd(String email, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_USER_RESET_PSWD+"/"+email, cb);
        task.tag=tag;
        postTask(task);
    }

    public void getPaperList(ApiCallback cb){
        getPaperList(cb, null);
    }
    /**
     * The list comes from the v3 paper endpoint, while the single-paper calls below use the v2
     * path.
     */
    public void getPaperList(ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER_V3, cb);
        task.tag=tag;
        postTask(task);
    }

    public void getPaper(String paperId, ApiCallback cb){
        getPaper(paperId, cb, null);
    }
    public void getPaper(String paperId, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER+"/"+paperId, cb);
        task.tag=tag;
        postTask(task);        
    }

    public void getPaperDigest(String paperId, ApiCallback cb){
        getPaperDigest(paperId, cb, null);
    }
    /**
     * Same paper path with a fixed /digest suffix.
     */
    public void getPaperDigest(String paperId, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER+"/"+paperId + "/digest", cb);
        task.tag=tag;
        postTask(task);
    }

    public void commitPaperAnswer(String paperId, JSONObject answers, ApiCallback cb){
        commitPaperAnswer(paperId, answers, cb, null);
    }
    /**
     * The answers object is serialised and sent as one field. A null answers throws
     * NullPointerException here, before any request is started.
     */
    public void commitPaperAnswer(String paperId, JSONObject answers, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER+"/"+paperId + "/answers", Task.HTTP_METHOD_POST, cb);
        task.tag=tag;
        task.params.put("answers", answers.toString());
        postTask(task);
    }

    public void savePaperAnswer(String paperId, JSONObject answers, ApiCallback cb){
        savePaperAnswer(paperId, answers, cb, null);
    }
    /**
     * Same shape as commitPaperAnswer, but posts to /save instead of /answers.
     */
    public void savePaperAnswer(String paperId, JSONObject answers, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER+"/"+paperId + "/save", Task.HTTP_METHOD_POST, cb);
        task.tag=tag;
        task.params.put("answers", answers.toString());
        postTask(task);
    }

    public void commitPaperResult(String paperId, JSONArray result, ApiCallback cb){
        commitPaperResult(paperId, result, cb, null);
    }
    /**
     * Sends the result array's JSON text in the single result field to
     * .../v2/paper/{paperId}/result.
     */
    public void commitPaperResult(String paperId, JSONArray result, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_PAPER+"/"+paperId + "/result", Task.HTTP_METHOD_POST, cb);
        task.tag=tag;
        task.params.put("result", result.toString());
        postTask(task);
    }

    public void getSuitList(ApiCallback cb){
        getSuitList(cb, null);
    }    
    public void getSuitList(ApiCallback cb, Object tag){
        Task task=new Task(API_URL_SUIT, cb);
        task.tag=tag;
        postTask(task);
    }

    public void getSuit(String suitId, ApiCallback cb){
        getSuit(suitId, cb, null);
    }
    public void getSuit(String suitId, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_SUIT + "/" + suitId, cb);
        task.tag=tag;
        postTask(task);
    }

    public void getSuitPaper(String suitPaperId, ApiCallback cb){
        getSuitPaper(suitPaperId, cb, null);
    }
    /**
     * Suit papers sit under the suit route with a fixed paper segment, not under the paper routes;
     * id 7 gives .../v3/suit/paper/7.
     */
    public void getSuitPaper(String suitPaperId, ApiCallback cb, Object tag){
        Task task=new Task(API_URL_SUIT + "/paper/" + suitPaperId, cb);
        task.tag=tag;
        postTask(task);
    }
}
