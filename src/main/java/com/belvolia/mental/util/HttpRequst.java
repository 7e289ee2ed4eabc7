/*
 * Sends asynchronous GET and POST calls to the backend endpoints listed below and turns every
 * outcome into a Result passed to the caller's CallBack. Both get and post lazily build one static
 * OkHttpClient. When UserManager reports a login, they attach the user's token as a sessionId
 * parameter, then enqueue the call. Transport failures become code -1 directly. Any received
 * response goes through handleResponse, which parses the JSON envelope, calls the per-request
 * callback, then the handler set by setPreHandlerResult, and finally logs the exchange. share
 * returns one lazily created instance that holds that handler.
 */
package com.belvolia.mental.util;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends OkHttpClient, no request is made through this instance; every call runs on
 * the static okHttpClient field.
 */
public class HttpRequst extends OkHttpClient {

    /**
     * Shared by get and post and built on first use by whichever of them runs first.
     */
    private static OkHttpClient okHttpClient = null;
    /**
     * Base address for every Url_ field, overridable through the api.base system property. It must
     * stay declared above those fields, since static fields initialize in source order and a later
     * declaration would leave them starting with null.
     */
    private static String API = System.getProperty("api.base", "https://api-host.example/");

    /**
     * Optional global handler that handleResponse calls after each request's own callback, with
     * the same Result object. It is not called when the connection itself fails.
     */
    private CallBack mCallBack = null;

    private static HttpRequst netClient;

    /**
     * Returns one lazily created instance, so a handler set through setPreHandlerResult on it
     * applies to every later response handled by that instance.
     */
    public static HttpRequst share() {
        if (netClient == null) {
            netClient = new HttpRequst();
        }
        return netClient;
    }

    /**
     * Passing null turns the global handler off, since handleResponse checks for null before
     * calling it.
     */
    public void setPreHandlerResult(CallBack callBack) {
        mCallBack = callBack;
    }


    //消息列表
    public static String Url_homeBanner = API + "psych/CompoundController/getHotInfo";
    //首页量表分类列表
    public static String Url_homeCatogery = API + "psych/ScaleTypeController/getAll";
    //首页量表列表
    public static String Url_homeList = API + "psych/ScaleController/getAll";
    //根据分类查找量表
    public static String Url_catogeryList = API + "psych/ScaleController/selectByType";
    //获取评测题列表
    public static String Url_topicList = API + "psych/MeasureScoresController/getAll";
    //提交评测题结果
    public static String Url_submit = API + "psych/MeasureScoresController/updateBatch";
    //获取评测结果
    public static String Url_result = API + "psych/MeasureTestGroupController/getResult";
    //获取技术案列
    public static String Url_skillList = API + "psych/SkillCaseController/getAll";
    //获取分享目录
    public static String Url_skill_dir = API + "psych/CatalogController/getAll";
    //获取疫情案列
    public static String Url_periodList = API + "psych/HistoryController/getAll";
    //获取疫情目录
    public static String Url_period_dir = API + "psych/HisCatalogController/getAll";

    //发送短信验证码
    public static String Url_user_sms = API + "psych/SmsController/sendSms";

    //用户账号密码登录
    public static String Url_user_login = API + "psych/UserInfoController/loginJsp";
    //用户微信登录
    public static String Url_user_wxlogin = API + "psych/UserInfoController/weixinRegisterCallback";
    //用户注册
    public static String Url_user_reg = API + "psych/SmsController/checkVCodeAndRegister";
    //根据sessionId获取用户信息
    public static String Url_user_info = API + "psych/UserInfoController/findBySessionId";
    //获取微信数据
    public static String Url_user_wxpay = API + "psych/WeixinPayController/createPreOrder";
    //获取用户仪器
    public static String Url_user_orderlist = API + "psych/OrdersController/getOrderDetailByUser";

    //根据id获取量表详情
    public static String URL_gauge_detail = API + "psych/ScaleController/find";
    //获取技术案列详情
    public static String URL_skill_detail = API + "psych/SkillCaseController/find";
    //获取疫情案列详情
    public static String URL_period_detail = API + "psych/HistoryController/find";

    //量表免费测量接口
    public static String URL_gauge_freemeasure = API + "psych/MeasureScoresController/initFreeMeasure";

    //检查用户仪器
    public static String URL_user_orderstatus = API + "psych/MeasureController/getByPayStatusOrder";
    //技术案列是否支付
    public static String URL_skill_ispay = API + "psych/SkillCaseController/isPayDone";

    //疫情案列是否支付
    public static String URL_period_ispay = API + "psych/HistoryController/isPayDone";

    //软件更新
    public static String URL_update = API + "psych/ProjConfigsController/checkAndroidVersion";

    /**
     * get请求
     *
     * @param url      请求连接
     * @param params   请求参数
     * @param callback 回调
     */
    public void get(String url, HashMap<String, String> params, final CallBack callback) {

        // The read timeout is 30 seconds, and the connect timeout, given as 30 * 1000
        // milliseconds, is also 30 seconds.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)//设置连接超时时间
                    .build();
        }

        // create request url params
        if (params != null && params.size() > 0) {
            // Each pair is appended as key=value& with only the value encoded. For example, params
            // {page: "1", q: "a b"} give url?page=1&q=a%20b& before the trailing ampersand is cut,
            // though HashMap may put the pairs in either order.
            url = url + "?";
            for (String key : params.keySet()) {
                url += key + "=" + Uri.encode(params.get(key)) + "&";
            }

            // Drops the final ampersand left by the loop.
            url = url.substring(0, url.length() - 1);
            // The token is appended without Uri.encode, after the encoded params.
            if (UserManager.shareInstance().isLogin()) {
                url = url + "&sessionId=" + UserManager.shareInstance().token();
            }
        } else {
            // With no params the session starts the query string itself, so a logged-out call with
            // an empty or null map leaves the url unchanged.
            if (UserManager.shareInstance().isLogin()) {
                url = url + "?sessionId=" + UserManager.shareInstance().token();
            }
        }

        //create request
        Request req = new Request.Builder()
                .url(url)
                .header("X-From", "21keApp")
                .build();

        Call call = okHttpClient.newCall(req);
        // OkHttp runs both callbacks on its own worker thread, so callers must move to the main
        // thread before touching views.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A connection or timeout failure yields code -1 and a fixed unreachable-network
                // message, the same code handleResponse uses for a parse error.
                Result result = new Result();
                result.code = -1;
                result.message = "网络不可达";
                result.data = null;
                callback.onResponse(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any received HTTP status, including error statuses, arrives here rather than in
                // onFailure.
                handleResponse(response, callback);
            }
        });
    }

    /**
     * 异步post请求
     *
     * @param url      请求连接
     * @param params   请求参数
     * @param callback 回调
     */
    public void post(String url, HashMap<String, String> params, final CallBack callback) {

        // Shares the same static client as get, so whichever method runs first builds it.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)//设置连接超时时间
                    .build();
        }

        // create request url params
        FormBody.Builder builder = new FormBody.Builder();
        // Params travel as form fields in the request body rather than in the url.
        if (params != null && params.size() > 0) {

            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }

            // Unlike get, the session goes in as a form field, so it never appears in the logged
            // url.
            if (UserManager.shareInstance().isLogin()) {
                builder.add("sessionId", UserManager.shareInstance().token());
            }
        } else {
            if (UserManager.shareInstance().isLogin()) {
                builder.add("sessionId", UserManager.shareInstance().token());
            }
        }

        RequestBody body = builder.build();

        //create request
        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .header("X-From", "21keApp")
                .build();

        // Enqueued the same way as get, with identical failure and response handling.
        Call call = okHttpClient.newCall(req);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.code = -1;
                result.message = "网络不可达";
                result.data = null;
                callback.onResponse(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
            }
        });
    }

    /**
     * Builds a Result from a received response and delivers it. A 200 reply must be a JSON object
     * with code, message and data, whose values fill the Result. Any other status keeps the HTTP
     * code and reason phrase, with null data.
     */
    private void handleResponse(Response response, CallBack callback) throws IOException {

        // The body can be read only once, so it is kept in this string for both parsing and the
        // log.
        String body = response.body().string();
        Result result = new Result();

        // Only 200 counts as success; other 2xx codes fall to the else branch.
        if (response.code() == 200) { // Http Status Code = 200 request success

            try {
                JSONObject object = new JSONObject(body);
                int code = object.getInt("code");
                String msg = object.getString("message");
                // getString returns a nested object or array as its JSON text, so callers parse
                // data themselves. A missing code, message or data key throws and lands in the
                // catch.
                String data = object.getString("data");

                result.code = code;
                result.message = msg;
                result.data = data;

            } catch (JSONException e) {
                // Unparseable JSON becomes code -1 with a parse-error message and null data.
                e.printStackTrace();
                result.code = -1;
                result.message = "数据解析错误";
                result.data = null;
            }
        } else {
            // The HTTP status doubles as the result code here, so callers see values such as 404
            // or 500 next to the server's own codes.
            result.code = response.code();
            result.message = response.message();
            result.data = null;
        }


        // The per-call callback runs first and the global handler second; an exception thrown from
        // either skips the logging below.
        callback.onResponse(result);
        if (mCallBack != null) {
            mCallBack.onResponse(result);
        }


        // Logs the method, the url without its sessionId query parameter, request headers, any
        // request body, the response line, response headers and the raw body at info level.
        StringBuilder log = new StringBuilder();
        // the session id is left out of the logged url
        log.append("\n" + response.request().method() + " "
                + response.request().url().newBuilder().removeAllQueryParameters("sessionId").build() + "\n");
        log.append(response.request().headers().toString() + "\n");
        if (response.request().body() != null) {
            log.append(response.request().body().toString() + "\n");
        }

        log.append(response.toString() + "\n");
        log.append(response.headers().toString() + "\n");
        log.append("result:" + body + "\n");
        Log.i("HttpRequest", log.toString());
    }

    /**
     * Receives every outcome of get and post, on the OkHttp worker thread.
     */
    public interface CallBack {
        void onResponse(Result result);
    }


    /**
     * Inner class, so instances are tied to an HttpRequst. code holds the server's own code, an
     * HTTP status, or -1 for a local failure.
     */
    public class Result {
        public int code; // error code
        public String message; // message for error code
        public String data; // data
    }
}
