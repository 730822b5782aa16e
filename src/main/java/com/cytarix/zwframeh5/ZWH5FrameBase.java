/*
 * Acts as the native half of a JavaScript-to-Java bridge for a WebView page. Each static handler
 * takes the calling WebView, usually the page's JSON arguments and a JsCallback, then does device,
 * file, network or share work and answers by applying a JSON result to the callback, mostly built
 * by CommonUtil.setResponseData with "0" or "01" for success and "02" for refusal or failure. Most
 * handlers post their work to the WebView's thread and send failures only to the log, so a failing
 * call can leave the page with no reply. The customer visit checks run a chain of server calls
 * that share static fields. That shared state must first be set by visitCustCheck or
 * visitCustCheckAsset.
 */
package com.cytarix.zwframeh5;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.map.MapUtil;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.HardWareUtil;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.zwframeh5.bridge.JsCallback;
import com.cytarix.zwframeh5.bridge.JsCallback.JsCallbackException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * Holds only static members, so every handler shares the same dialog, customer id, database and
 * asset list. Two overlapping visit checks or share dialogs therefore read and overwrite each
 * other's state.
 */
public class ZWH5FrameBase {

    private static String strState = "true";

    /**
     * The share dialog currently on screen. Each share*Dialog method replaces it, and the button
     * handlers dismiss whatever this field holds when they are clicked, which is the most recently
     * created dialog.
     */
    private static Dialog dialog = null;

    /**
     * Sends the page's request to the hosting activity. The cast needs the WebView's context to be
     * a CommonWebBridgeActivity; any other context throws ClassCastException before actionStart
     * runs.
     */
    public static void callHandler(WebView webView,String senderModuleName,JSONObject senderData,JsCallback jsCallback)
    {
        CommonWebBridgeActivity cw = (CommonWebBridgeActivity)webView.getContext();
        cw.actionStart(webView,senderModuleName,senderData,jsCallback);
    }
    
    /**
     * Replies with a fixed text string, not JSON. The reply is posted, so it runs on the WebView's
     * thread after the current bridge call returns.
     */
    public static void callbackGetUserInfo(final WebView webView,final JsCallback jsCallback)
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A JsCallbackException from apply is only logged, so the page gets no second
                    // attempt.
                    jsCallback.apply("获取用户信息");
                    
                } catch (JsCallbackException e)
                {
                    Log.e("获取用户信息" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    public static void helperToast(WebView webView,String msg)
    {
        Toast.makeText(webView.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Shows a modal message box with a single OK button that dismisses it.
     */
    public static void ZW_UI_Alert(WebView webView,String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        // Because the dialog cannot be cancelled, Back and outside touches do nothing and only OK
        // closes it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    
    public static void ZW_UI_ProgressWait(WebView webView)
    {
        ProgressBar pb = new ProgressBar(webView.getContext(),null,android.R.attr.progressBarStyleSmall);
    }
    
    /**
     * Hides the system bars by different means depending on the OS level. A Context that is not an
     * Activity fails the cast in either branch.
     */
    @SuppressLint("NewApi")
    public static void ZW_UI_NavigationBar(WebView webView)
    {
        // Below API 16 only the window's fullscreen flag is available, which hides the status bar
        // but leaves the navigation bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        { // ye olde method
          
            ((Activity)webView.getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        { // Jellybean and up, new hotness
            View decorView = ((Activity)webView.getContext()).getWindow()
                    .getDecorView();
            // From API 16 the decor view flags hide both the status and navigation bars and let
            // the layout extend under them. The system clears these flags again after user
            // interaction.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    public static void ZW_WebView_Reload(WebView webView)
    {
        webView.reload();
    }
    
    public static void ZW_WebView_GoBack(WebView webView)
    {
        webView.goBack();
    }
    
    public static void ZW_WebView_GoForward(WebView webView)
    {
        webView.goForward();
    }
    
    /**
     * True when the device reports either a back camera feature or a front camera feature.
     */
    public static boolean ZW_Camera_Available(WebView webView)
    {
        PackageManager packageManager = webView.getContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || 
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
    
    /**
     * Returns the subscriber id from the telephony service. The platform requires the phone-state
     * permission for this call and may return null, for example with no SIM.
     */
    public static String getIMSI(WebView webView)
    {
        TelephonyManager telManager = (TelephonyManager)webView.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSubscriberId();
    }
    
    public static int getOsSdk(WebView webView)
    {
       return Build.VERSION.SDK_INT;
    }

    //use none return type
    public static void goBack(WebView theWebView)
    {
        // Finishes the host activity only when the WebView's context is an Activity. Otherwise the
        // call does nothing.
        if (theWebView.getContext() instanceof Activity)
        {
            ((Activity) theWebView.getContext()).finish();
        }
    }
    
    /**
     * Plain value holder whose public fields are returned to the page by retJavaObject.
     */
    public static class RetJavaObj
    {
        public int intField;
        public String strField;
        public boolean boolField;
    }
    
    /**
     * Reads only the first key the iterator yields and returns it as "key: value". For example
     * {"a":"1"} gives "a: 1". An empty object, or a JSONException while reading, leaves the result
     * null.
     */
    public static String passJson2Java(WebView theWebView,JSONObject jo)
    {
        Iterator<String> keys = jo.keys();
        String ret = null;
        if(keys.hasNext())
        {
            String key;
            try
            {
                key = keys.next();
                ret = key+ ": "+jo.getString(key);
            } catch (JSONException e)
            {
            }
        }
        return ret;
    }
    
    public static JSONObject retBackPassJson(WebView theWebView, JSONObject jo)
    {
        return jo;
    }
    
    public static int overloadMethod(WebView theWebView, int a)
    {
        return a;
    }
    
    public static String overloadMethod(WebView theWebView, String a)
    {
        return a;
    }
    
    /**
     * Always returns a one-element list holding a RetJavaObj with fixed values 1, "mine str" and
     * true.
     */
    public static List<RetJavaObj> retJavaObject(WebView theWebView)
    {
        RetJavaObj rjo = new RetJavaObj();
        rjo.intField = 1;
        rjo.strField = "mine str";
        rjo.boolField = true;
        List<RetJavaObj> ll = new ArrayList<ZWH5FrameBase.RetJavaObj>();
        ll.add(rjo);
        return ll;
    }
    
    public static long passLongType(WebView theWebView, long a)
    {
        return a;
    }
    
    /**
     * Replies with code "0" and the distance that MapUtil computes from the page's data, stored as
     * a string under the key "distance".
     */
    public static void getDistince(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Only JsCallbackException is caught here. Any other exception thrown by the
                    // distance calculation escapes the posted runnable.
                    JSONObject data = CommonUtil.setResponseData("0","处理成功","distance",String.valueOf(MapUtil.getTwoPointDistance(senderData)));
                    jsCallback.apply(data);
                    Log.i("计算距离处理成功：" + data.toString());
                } catch (JsCallbackException e)
                {
                    Log.e("计算距离异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Posts the location request so that the listener is created on the WebView's thread.
     */
    public static void getNowLocation(final WebView theWebView,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                excuteLocation(theWebView, jsCallback);
            }
        });
    }
    
    /**
     * Starts a location request through BDLocationCallBack and replies from its callback. A null
     * location is answered with code "1" and coordinates 0.0, 0.0.
     */
    public static void excuteLocation(final WebView theWebView,final JsCallback jsCallback)
    {
        new BDLocationCallBack(theWebView.getContext(),false,new BDLocationCallBack.ReceiveLocationBaseBD()
        {

            @Override
            public void receiveLocation(BDLocation receiveLocation)
            {
                JSONObject data = null;
                // A non-null location sends code "0" with its latitude and longitude.
                if(receiveLocation != null)
                {
                    data = com.cytarix.pec.util.CommonUtil.setLocationResponseData("0", "定位成功", receiveLocation.getLatitude(), receiveLocation.getLongitude());
                }else{
                    data = com.cytarix.pec.util.CommonUtil.setLocationResponseData("1", "定位失败", 0.0, 0.0);
                }
                
                try
                {
                    jsCallback.apply(data);
                    Log.i("定位成功：" + data.toString());
                } catch (JsCallbackException e)
                {
                    Log.e("定位异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
            
            // Errors are only logged. In this path the page receives no reply.
            @Override
            public void onError(String errorMsg)
            {
                Log.e("定位错误：" + errorMsg);
            }
        });
    }
    
    /**
     * Always answers with code "01". The message tells whether HardWareUtil found camera support,
     * and the extra key and value are empty.
     */
    public static void getCameraIsAvailable(final WebView theWebView,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject data = CommonUtil.setResponseData("01",HardWareUtil.getCameraSupport(theWebView.getContext()) ? "支持" : "不支持", "", "");
                    jsCallback.apply(data);
                } catch (JsCallbackException e)
                {
                    Log.e("检测是否有有相机异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Copies each named image from the local image folder into the upload folder, deleting the
     * source after a successful copy. Names that resolve outside the local folder are skipped.
     */
    public static void imageMove(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    Map<String, Object>  params= CommonUtil.jsonToMap(senderData);
                    // The cast expects jsonToMap to turn the "imgNames" array into an ArrayList. A
                    // missing key gives null, and the loop's NullPointerException is caught below
                    // without a reply.
                    List<String> imgNames = (ArrayList<String>)params.get("imgNames");
                    String oldPath = "";
                    String newPath = "";
                    boolean result = false;
                    // result is overwritten on every copy attempt, so after the loop it reflects
                    // only the last name that resolved.
                    for(String imgName:imgNames){
                        oldPath = localImgPath(theWebView.getContext(), imgName);
                        if(oldPath == null){
                            continue;
                        }
                        newPath = SDCardUtils.getUploadingImgPath(theWebView.getContext());
                        // The source file is deleted only when the copy reports success, so a
                        // failed copy leaves it where it was.
                        result = FileUtil.copyFileToDir(oldPath,newPath);
                        if(result){
                            FileUtil.deleteFile(new File(oldPath));
                        }
                    }
                    // A reply with code "0" is sent only when result is true. Otherwise the
                    // outcome goes only to the log.
                    if(result){
                        JSONObject data = CommonUtil.setResponseData("0", "移动成功", "", "");
                        jsCallback.apply(data);
                    }else{
                        Log.i("文件移动失败");
                    }
                    
                } catch( Exception e){
                    Log.e("本地文件移动倒带上传目录异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Deletes each named image that resolves inside the local image folder, then always replies
     * with code "0". The reply does not depend on whether any file existed or was deleted.
     */
    public static void imageDelete(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    Map<String, Object>  params= CommonUtil.jsonToMap(senderData);
                    List<String> imgNames = (ArrayList<String>)params.get("imgNames");
                    String path = "";
                    for(String imgName:imgNames){
                        path = localImgPath(theWebView.getContext(), imgName);
                        if(path != null){
                            FileUtil.deleteFile(new File(path));
                        }
                    }
                    JSONObject data = CommonUtil.setResponseData("0", "删除成功", "", "");
                    jsCallback.apply(data);
                    Log.i("删除图片成功");
                } catch( Exception e){
                    Log.e("删除图片成功异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Replies with success first and then logs the page's "msg" value.
     */
    public static void saveLog(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    JSONObject data = CommonUtil.setResponseData("0", "保存日志成功", "", "");
                    jsCallback.apply(data);
                    // A missing "msg" key throws here after the reply has already been sent, so
                    // the page still sees success.
                    Log.i("保存日志成功：" + senderData.get("msg"));
                } catch( Exception e){
                    Log.e("保存日志异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Returns a reduced preview of a local image as a data URI. There is no reply when the file is
     * missing or the name resolves outside the image folder.
     */
    public static void viewImg(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback){
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    String imgName = (String)senderData.get("imgName");
                    String path = localImgPath(theWebView.getContext(), imgName);
                    Log.i("imgName:" + imgName);
                    Log.i("path:" + path);
                    if(path != null && new File(path).exists()){
                        // Passes 400 by 400 as the size bounds to FileUtil's scaler, then
                        // compresses at quality 50 in the next step.
                        Bitmap thumbBmp = FileUtil.equalRatioScale(path,400,400);
                        String base64 = FileUtil.getBitmapStrBase64(thumbBmp,50);
                        // Line breaks are stripped so the data URI is a single token. Without
                        // this, encoders that wrap their output would break the image source.
                        base64 = "data:image/png;base64," + base64.replaceAll("\r|\n", "");
                        Log.i("viewImg:base64:" + base64);
                        JSONObject data = CommonUtil.setImgResponseData("01", "查看图片", imgName, base64);
                        jsCallback.apply(data);
                    }else{
                        Log.i("图片不存在");
                    }
                } catch( Exception e){
                    Log.e("查看图片："+ e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Writes a base64 image from the page to the local image folder under imageName. It replies
     * "01" when the write succeeds and "02" when it fails or the name is rejected.
     */
    public static void saveImg(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback){
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    String imageName = (String)senderData.get("imageName");
                    String imgSrc = (String)senderData.get("imgSrc");
                    // Keeps only the part after the first comma. For example
                    // "data:image/png;base64,AAAA" becomes "AAAA". A string with no comma throws
                    // ArrayIndexOutOfBoundsException, which is caught below with no reply.
                    imgSrc = imgSrc.split(",")[1];
                    // imageSize must be a numeric string. A non-numeric value throws
                    // NumberFormatException before anything is written, and it is only logged.
                    double imageSize = Double.valueOf((String)senderData.get("imageSize"));
                    String path = localImgPath(theWebView.getContext(), imageName);
                    Log.i("imageName:" + imageName);
                    Log.i("imgSrc:" + imgSrc);
                    Log.i("imageSize:" + imageSize);
                    Log.i("path:" + path);
                    // Short-circuits, so a rejected path never reaches the decoder and the reply
                    // is "02".
                    boolean flg =  path != null && base64ToImage(imgSrc,path);
                    JSONObject data =null;
                    if(flg){
                       data= CommonUtil.setResponseData("01", "图片保存成功", "", "");
                    }else{
                        data= CommonUtil.setResponseData("02", "图片保存失败", "", "");
                    }
                    jsCallback.apply(data);
                } catch( Exception e){
                    Log.e("保存图片："+ e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Joins the local image folder and a page-supplied name, and returns that joined path only
     * when its canonical form stays inside the folder. For a base "/img/" and the name "../x.png",
     * the canonical target "/x.png" fails the prefix test and the method returns null.
     */
    private static String localImgPath(Context context, String name) {
        String base = SDCardUtils.getLocalImgPath(context);
        String path = base + name;
        try {
            String baseDir = new File(base).getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names, so a
            // sibling such as "/img2/a.png" does not pass for the base "/img".
            if (!baseDir.endsWith(File.separator)) {
                baseDir = baseDir + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            // The joined path, not the canonical one, is returned. Callers therefore open the file
            // through the same string they logged.
            if (target.startsWith(baseDir)) {
                return path;
            }
        } catch (IOException e) {
            Log.e("图片路径异常：" + e.getMessage());
        }
        return null;
    }
    
    /**
     * Decodes standard base64 into a Bitmap. Invalid base64 is caught and yields null, and bytes
     * that do not form an image also yield null from BitmapFactory.
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string,Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Decodes base64 text and writes the raw bytes to the given file. It returns false for an
     * empty string or for any decode or write exception.
     */
    public static boolean base64ToImage(String imgStr, String imgFilePath) { // 对字节数组字符串进行Base64解码并生成图片
        if ("".equals(imgStr)) // 图像数据为空
           return false;
        BASE64Decoder decoder = new BASE64Decoder();
        try {
            // Base64解码
            byte[] bytes = decoder.decodeBuffer(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {// 调整异常数据
                    bytes[i] += 256;
                }
            }
            // 写出图片文件
            OutputStream out = new FileOutputStream(imgFilePath);
            out.write(bytes);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
     }
    
    /**
     * Lets other classes answer the page with a code and message from the WebView's thread. The
     * extra key and value are empty.
     */
    public static void sentData(final WebView theWebView,final JsCallback jsCallback,final String flg,final String msg)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject data = CommonUtil.setResponseData(flg, msg, "", "");
                try
                {
                    jsCallback.apply(data);
                } catch (JsCallbackException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Like sentData, but the reply carries the given list of JSON rows under the key "result".
     */
    public static void sentListData(final WebView theWebView,final JsCallback jsCallback,final String flg,final String msg,final List<JSONObject> selectResult)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject data = CommonUtil.setResponseListData(flg, msg, "result", selectResult);
                try
                {
                    jsCallback.apply(data);
                } catch (JsCallbackException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Replies "01" with the caller's string stored under the key "menuAndRole". senderData is not
     * read.
     */
    public static void getMenu(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback,final String data)
    {
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    JSONObject returnData = CommonUtil.setResponseData("01", "获取menu和角色成功", "menuAndRole", data);
                    jsCallback.apply(returnData);
                } catch( Exception e){
                    Log.e("获取menu和role："+ e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    private static RequestQueue mQueue = null;
    /**
     * ipConfig and ipConfig2 are server addresses read from string resources in visitCustCheck or
     * visitCustCheckAsset. Later steps of the check chain read them without reloading.
     */
    private static String ipConfig=null;
    private static String ipConfig2=null;
    /**
     * Customer id of the visit check in progress. getDisplayApplyInfo and both asset-info methods
     * read it from here rather than from a parameter.
     */
    public static String custId = null;
    private static boolean sevenDay =false;
    /**
     * mDB and mUserInfo are also refreshed on each visit check. The asset and display steps rely
     * on them being set first.
     */
    public static SalePointDB mDB=null;
    public static UserInfoEntity mUserInfo = null;
    /**
     * Loads the shared server addresses, database and user info, then runs the full visit check
     * for the page's "custId". A missing key throws JSONException, which is only logged, and an
     * empty id gets no reply.
     */
    public static void visitCustCheck(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback){
        ipConfig = theWebView.getContext().getString(R.string.ws_ip_merit_assets);
        ipConfig2 = theWebView.getContext().getString(R.string.ws_ip_sync_ecrc_two);
        mQueue = Volley.newRequestQueue(theWebView.getContext());
        mDB = new SalePointDB(theWebView.getContext());
        mUserInfo = AppUtils.getUserInfo(theWebView.getContext());
        try {
            // getString never returns null here, so the null test below always passes. Only the
            // empty-string test can stop the check.
            custId = senderData.getString("custId").toString();
            Log.i("custId:" + custId);
            if(custId!=null&&!"".equals(custId)){
                checkSevenVisit(custId,theWebView.getContext(),jsCallback);
            }else{
                Log.e("custId异常");
            }
        } catch (JSONException e) {
            Log.i("异常：" + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * First step of the visit check. Status "0" from the server means some asset has gone more
     * than seven days without acceptance, and the page is told "02". Otherwise the stored
     * inventory flag chooses the next step.
     */
    public static void checkSevenVisit(String custId,Context mContext,JsCallback jsCallback){
        
        String url = "http://" + ipConfig2 + "/Ecrc_SyncService/servlet/CheckAeStatusServlet?&custId=" + custId;
        String response = NetUtils.httpGet(url);
        try {
            JSONObject json = new JSONObject(response);
            // The status must arrive as a JSON string. A numeric value fails the cast, and the
            // exception is only logged, so the page gets no reply.
            Integer status = Integer.valueOf((String) json.get("status"));
            if (status == 0) {
                JSONObject returnData = CommonUtil.setResponseData("02", "有资产超过7天未验收，注意验收！", "", "");
                jsCallback.apply(returnData);
                Log.i("有资产超过7天未验收，注意验收！");
            }else{
                
                //无7天未验收的资产
                Log.i("无七天未验收的资产");
                // A flag of "1" skips the asset inventory step and goes straight to the
                // display-fee check. Any other value goes through getAssetsInfo first.
                String flag = mDB.getInvFlag(custId);
                if (flag.equals("1")) {
                    // FLAG为1时不需要进行资产盘点的验证，直接验证陈列费用
                    Log.i("是1：不需要进行资产盘点的验证，直接验证陈列费用");
                    getDisplayApplyInfo(mContext,jsCallback);
                }else{
                    
                    // 验证资产盘点，需要盘点时返回提示，否则继续验证陈列费用( @getDisplayApplyInfo)
                    Log.i("不是1：验证资产盘点");
                    getAssetsInfo(mContext,ipConfig2,jsCallback);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("异常：" + e.toString());
        }
    }
    
    /**
     * Asks the server for today's display-fee records for the current employee and customer.
     * Exactly one reply is sent: "02" when any record has ISCJ equal to "Y", otherwise "01" pass.
     */
    public static void getDisplayApplyInfo(Context mContext,JsCallback jsCallback) {
        String serverTime = DateTimeUtils.getServiceTimeAPI();
        String meritIp = mContext.getString(R.string.ws_ip_merit_assets);
        // The date parameter is the first eight characters of the server time string. empCode
        // comes from mUserInfo, so visitCustCheck must have run first.
        String url = meritIp + "/OnDemand/servlet/GetImplementServlet?"
                + "empCode=" + mUserInfo.getEmpCode() + "&custId=" + custId
                + "&today=" + serverTime.substring(0, 8);
        String response = NetUtils.httpGet(url);
        try {
            JSONObject json = new JSONObject(response);
            Integer state = Integer.valueOf((String) json.get("state"));
            // 只回复页面一次：有一条待采集（ISCJ 为 Y）即停止，否则验证通过
            JSONObject returnData = CommonUtil.setResponseData("01", "验证通过！", "", "");
            if (state == 0) {
                // info 无数据
                Log.i("无陈列费用数据!");
            } else {
                JSONArray jsonArr = json.getJSONArray("data");
                if (jsonArr != null) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject JsonObj = jsonArr.getJSONObject(i);
                        // Records without ISCJ, or with any value other than "Y", leave the pass
                        // reply in place. For example [{"ISCJ":"N"},{"ISCJ":"Y"}] ends with "02"
                        // at the second entry.
                        if (JsonObj.has("ISCJ")) {
                            if ("Y".equals(JsonObj.getString("ISCJ"))) {
                                returnData = CommonUtil.setResponseData("02", "有陈列费用数据,停止操作！", "", "");
                                Log.i("有陈列费用数据，验证失败。");
                                break;
                            } else {
                                Log.i("无陈列费用数据,通过完成。");
                            }
                        }
                    }
                }
            }
            // Sent once after the scan, so state "0" and an all-clear scan both reach the page as
            // "01".
            jsCallback.apply(returnData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("异常：" + e.toString());
        }
    }
    
    /**
     * Asset codes of the current customer. getAssetsInfo and getAssetsInfoAssets fill it, and
     * getIfNeedCheckFlagsOfAssets reads it, so the fill must come first.
     */
    private static List<String> assetsCodesList = null;
    /**
     * 拉取客户资产CODE并校验是否需要盘点，不需要时继续验证陈列费用
     * */
    private static void getAssetsInfo(Context mContext,final String ip,JsCallback jsCallback) {

        // Only status "1" continues. Any other status ends the check here with no reply to the
        // page.
        try {
            String url = "http://" + ip
                    + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId="
                    + custId;
            String response = NetUtils.httpGet(url);
            JSONObject json = new JSONObject(response);
            Integer status = Integer.valueOf((String) json.get("status"));
            if (status == 1) {
                JSONArray jsonArr = json.getJSONArray("data");
                if (jsonArr != null) {
                    if (assetsCodesList == null) {
                        assetsCodesList = new ArrayList<String>();
                    }
                    // Cleared before refilling so that codes from an earlier customer do not leak
                    // into this check.
                    assetsCodesList.clear();

                    for (int i = 0; i < jsonArr.length(); i++) {
                        assetsCodesList.add(jsonArr.getJSONObject(i)
                                .getString("assets_code"));
                    }
                    if(assetsCodesList != null && !assetsCodesList.isEmpty())
                    {
                        // The tri-state result decides the reply: null means the helper has
                        // already answered "02", true leads to an inventory-needed "02", and false
                        // continues to the display-fee check.
                        Boolean needCheckFlagsOfAssets = getIfNeedCheckFlagsOfAssets(ip,jsCallback);
                        if(needCheckFlagsOfAssets == null)
                        {
                            Log.i("盘点信息校验失败，已回复页面");
                        }
                        else if(needCheckFlagsOfAssets)
                        {
                            JSONObject returnData;
                            try
                            {
                                Log.i("有资产需要盘点！");
                                returnData = CommonUtil.setResponseData("02", "有资产需要盘点！", "", "");
                                jsCallback.apply(returnData);
                            } catch (JsCallbackException e)
                            {
                                e.printStackTrace();
                            }
                            
                        }else{
                            Log.i("没有资产需要盘点，下一步费用验证！");
                            getDisplayApplyInfo(mContext,jsCallback);
                        }
                    }
                    else
                    {
                        Log.i("没有资产数据，下一步费用验证！");
                        getDisplayApplyInfo(mContext,jsCallback);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查是否需要盘点资产
     * 
     * @param ip
     * @param jsCallback
     * @return true 需要盘点，false 不需要，null 校验失败（已回复页面）
     */
    private static Boolean getIfNeedCheckFlagsOfAssets(final String ip,JsCallback jsCallback)
    {
        // Starts as false, meaning no inventory is needed. It becomes null only on the failure
        // paths that have already replied to the page.
        Boolean needChk = false;
        try
        {
            String assetsCodes = getAssetsCodeFromList(assetsCodesList);
            String url = "http://" + ip
                    + "/Ecrc_SyncService/servlet/DownAssetsAllServlet"
                    + "?assetsCodes=" + assetsCodes;
            String response = NetUtils.httpGet(url);
            JSONObject json = new JSONObject(response);
            int status = Integer.valueOf((String) json.get("status"));
            // Status "0" counts as a failed verification. Any other status has its data scanned
            // for assets that still need inventory.
            if (status != 0)
            {
                JSONArray jsonArr = json.getJSONArray("data");
                if (jsonArr == null)
                {
                    Log.i("无数据");
                }

                // Comma-joined codes of assets inventoried locally today, used to exclude assets
                // already counted.
                String localCodes = getLocalAssetsCode();
                for (int i = 0; i < jsonArr.length(); i++)
                {
                    String assetCode = jsonArr.getJSONObject(i).getString(
                            "assets_code");
                    // Returns true at the first asset whose flag trims to "true" (any case) and
                    // whose code is not found in today's local codes. The test is a substring
                    // match on the joined string. For example, with local "A1,B2", asset "B2"
                    // flagged "TRUE" is skipped, while "C3" flagged " true " returns true.
                    String flag = jsonArr.getJSONObject(i).getString("flag");
                    // 需要盘点且今天本地没有盘点过该资产
                    if (!TextUtils.isEmpty(flag)
                            && ("true").equalsIgnoreCase(flag.trim())
                            && (TextUtils.isEmpty(localCodes) || !localCodes
                                    .trim().contains(assetCode)))
                    {
                        Log.i("需要盘点");
                        return true;
                    }
                }
            }
            else
            {
                Log.i("盘点信息校验失败，请确认有效数据！");
                
                JSONObject returnData;
                try
                {
                    returnData = CommonUtil.setResponseData("02", "盘点信息校验失败，请确认有效数据！", "", "");
                    jsCallback.apply(returnData);
                } catch (JsCallbackException e1)
                {
                    e1.printStackTrace();
                }
                // The null tells the caller the page has already received "02", so it must not
                // send another reply.
                needChk = null;
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
            try
            {
                jsCallback.apply(CommonUtil.setResponseData("02", "盘点信息校验失败，请确认有效数据！", "", ""));
            } catch (JsCallbackException e1)
            {
                e1.printStackTrace();
            }
            // Any exception, including a non-string status or a failed request, is answered "02"
            // here and then returned as null.
            needChk = null;
        }
        return needChk;
    }
    
    /**
     * 获取盘点的资产CODE
     * 
     * @return 盘点的资产CODE拼接字符串(例如:"code1,code2,code3,code4.......")
     */
    private static String getAssetsCodeFromList(List<String> assetsCodes)
    {
        // Joins the codes with commas in list order, for example ["A1","B2"] gives "A1,B2". The
        // result is placed unencoded into the asset query URL.
        StringBuilder codes = new StringBuilder("");
        for (String code : assetsCodes)
        {
            if (assetsCodes != null && !assetsCodes.isEmpty())
            {
                if (codes.toString().trim().length() > 0)
                {
                    codes.append(",");
                }
                codes.append(code);
            }
        }

        return codes.toString();
    }
    
    /**
     * 获取本地资产CODE
     * 
     * @return 盘点的资产CODE拼接字符串(例如:"code1,code2,code3,code4.......")
     */
    private static String getLocalAssetsCode()
    {

        StringBuilder localCodes = new StringBuilder();
        // Queries the local database for inventory records between 000000 and 235959 of the day
        // named by the first eight characters of the current time string.
        String nowTime = DateTimeUtils.GenerateDate();
        String beginTime = nowTime.substring(0, 8) + "000000";
        String overTime = nowTime.substring(0, 8) + "235959";
        List<String> assetsCodes = mDB.getInventoryAssetsCodes(beginTime, overTime);

        if (assetsCodes != null && !assetsCodes.isEmpty())
        {
            for (String code : assetsCodes)
            {
                if (!TextUtils.isEmpty(code))
                {
                    // Empty codes are skipped. A comma is added before a code only once the
                    // builder holds more than one character.
                    if (localCodes.toString().trim().length() > 1)
                    {
                        localCodes.append(",");
                    }
                    localCodes.append(code);
                }
            }
        }

        return localCodes.toString();
    }

    
    /**
     * Dispatches on "shareType": "02" shares plain text, "01" shares a stored image stamped with
     * the time and customer name, and "03" renders text into an image. Any other value does
     * nothing and sends no reply.
     */
    public static void shareToWeiXin(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback){
        theWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    
                    String shareType = (String)senderData.get("shareType");
                    String APP_ID = "YOUR_WECHAT_APP_ID";
                    IWXAPI api = WXAPIFactory.createWXAPI(theWebView.getContext(),APP_ID);
                    // The app is registered with the SDK before any dialog can send a request
                    // through this api instance.
                    api.registerApp(APP_ID);
                    
                    if("02".equals(shareType)){
                        String text = (String)senderData.get("text");
                        shareTextDialog(theWebView,text,jsCallback,api);
                    } else if("01".equals(shareType)){
                        String imageName = (String)senderData.get("imgName");
                        String custName = (String)senderData.get("custName");
                        Log.i("imageName:" + imageName +";shareType:" + shareType +";custName" + custName);
                        shareImageDialog(theWebView,imageName,custName,jsCallback,api);
                    }else if("03".equals(shareType)){
                        //生成图片和文字
                        String text = (String)senderData.get("text");
                        Log.i("text:" + text +";shareType:" + shareType);
                        shareTextToImageDialog(theWebView,text,jsCallback,api);
                    }
                } catch( Exception e){
                    Log.i("shareToWeiXin:"+ e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Shows a chooser whose first button shares the image to a chat session and whose second
     * shares it to the timeline. Both close the dialog held in the static field.
     */
    public static void shareImageDialog(final WebView theWebView,final String imageName,final String custName,final JsCallback jsCallback,final IWXAPI api){
        //分享方式选择对话框
        Context context = theWebView.getContext();
        WindowManager wm = (WindowManager) theWebView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The dialog width is set to 80 percent of the display width. For example, a 1080-pixel
        // display gives 864.
        int width = wm.getDefaultDisplay().getWidth();
        
        View diaView = View.inflate(theWebView.getContext(), R.layout.share_weixin, null);
        
        Button btn1 = (Button) diaView.findViewById(R.id.share_menu1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(theWebView,imageName,SendMessageToWX.Req.WXSceneSession,custName,jsCallback,api);
                dialog.dismiss();
            }
        });
        
        Button btn2 = (Button) diaView.findViewById(R.id.share_menu2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(theWebView,imageName,SendMessageToWX.Req.WXSceneTimeline,custName,jsCallback,api);
                dialog.dismiss();
            }
        });
        
        // The dialog is assigned to the shared field before it is shown, so the click handlers
        // above dismiss this instance.
        dialog = new Dialog(theWebView.getContext(),R.style.shareDialog);
        dialog.setContentView(diaView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int)(width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Same chooser layout and sizing as shareImageDialog, but each button sends the text itself.
     */
    public static void shareTextDialog(final WebView theWebView,final String text,final JsCallback jsCallback,final IWXAPI api){
        //分享方式选择对话框
        Context context = theWebView.getContext();
        WindowManager wm = (WindowManager) theWebView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        
        View diaView = View.inflate(theWebView.getContext(), R.layout.share_weixin, null);
        
        Button btn1 = (Button) diaView.findViewById(R.id.share_menu1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               shareText(text,SendMessageToWX.Req.WXSceneSession,jsCallback,api);
                dialog.dismiss();
            }
        });
        
        Button btn2 = (Button) diaView.findViewById(R.id.share_menu2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(text,SendMessageToWX.Req.WXSceneTimeline,jsCallback,api);
                dialog.dismiss();
            }
        });
        
        dialog = new Dialog(theWebView.getContext(),R.style.shareDialog);
        dialog.setContentView(diaView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int)(width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Wraps the text in an SDK text message with a fixed description and sends it. No reply is
     * sent to the page.
     */
    public static void shareText(final String text,final int scene,final JsCallback jsCallback,final IWXAPI api) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = "文字类型描述";
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用与唯一标示一个请求
        req.message = msg;
        // Any scene value other than session is sent as timeline.
        req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }
    
    /**
     * Checks, in order, that the file exists, that the network is up and that a supporting app is
     * installed, then sends a stamped copy with a thumbnail. Network and app failures only show a
     * toast. A missing file is answered "02".
     */
    public static void shareImage(final WebView  theWebView,final String imageName,final int  scene,final String custName,final JsCallback  jsCallback, final IWXAPI api)
    {
        try{
            String path = localImgPath(theWebView.getContext(), imageName);
            if(path != null && new File(path).exists()){
                Log.i("分享的图片路径为:" + path);
                Bitmap bmp = BitmapFactory.decodeFile(path);
                // The bitmap is decoded before the network and app checks, so it is loaded even
                // when those checks stop the share.
                if(!NetUtils.isConnected(theWebView.getContext())){
                    ToastUtils.showCenterToast(theWebView.getContext(), R.string.message_net_error);
                    Log.i("图片分享到微信失败,网络未连接！");
                }else if(!(api.isWXAppInstalled() && api.isWXAppSupportAPI())){
                    ToastUtils.showCenterToast(theWebView.getContext(),"请安装最新版微信！");
                    Log.i("图片分享到微信失败,请安装最新版微信！");
                }else{
                    // 创建图片处理
                    Bitmap newBitmap = drawTextToBitmap(bmp, dateFormat(DateTimeUtils.GenerateDateLocal()),custName);
                    // 初始化WXImageObject
                    WXImageObject imgObj = new WXImageObject(newBitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    // 设置缩略
                    final int THUMB_WIDTH_SIZE = 90;
                    final int THUMB_HEIGHT_SIZE = 160;
                    // The thumbnail is forced to 90 by 160 pixels whatever the source aspect
                    // ratio, and the stamped full bitmap is recycled right after scaling.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(newBitmap, THUMB_WIDTH_SIZE, THUMB_HEIGHT_SIZE, true);
                    newBitmap.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img"); 
                    req.message = msg;
                    req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }
            }else{
                Log.i("分享的图片不存在");
                JSONObject returnData = CommonUtil.setResponseData("02", "图片分享到微信失败,图片不存在","", "");
                jsCallback.apply(returnData);
                Log.e("图片分享到微信失败:"+returnData.toString());
            }
        } catch (JsCallbackException e)
        {
            Log.i("图片享失败:"+e.getMessage());
            JSONObject returnData = CommonUtil.setResponseData("02", e.getMessage(),"", "");
            try
            {
                jsCallback.apply(returnData);
            } catch (JsCallbackException e1)
            {
                Log.e("图片分享到微信失败:"+ e1.getMessage() + ";returnData:"+returnData.toString());
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Builds a request id from the type and the current milliseconds, for example "img" followed
     * by the clock value. A null type gives just the number.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    // 画图
    public static Bitmap drawTextToBitmap(Bitmap bitmap, String gText,String code) {
        // Returns a mutable copy with two yellow text lines drawn 60 pixels from the left. The
        // date goes on the first line and code on the second. An image with no config is copied as
        // ARGB_8888.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        Bitmap mBitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(20);
        paint.setStrokeWidth(50);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int bw = (int)paint.measureText(gText);
        int offsetDLength = (int)(paint.descent() + paint.ascent());
        int pX = 60;
        // ascent is negative, so the absolute sum moves the first baseline down by roughly the
        // text height. If the sum truncates to -14, pY is 74 and the second line's baseline is at
        // 148.
        int pY = 60 + Math.abs(offsetDLength);
        canvas.drawText(gText, pX, pY, paint);
        paint.getTextBounds(code, 0, code.length(), bounds);
        canvas.drawText(code, pX, pY*2, paint);
        return mBitmap;
    }
    
    //时间处理
    public static String dateFormat(String strDate) {
        // Reformats a time string parsed by DateTimeUtils into the pattern "yyyy年MM月dd日 HH时mm分".
        // An empty or null input returns an empty string.
        String result = "";
        if (!TextUtils.isEmpty(strDate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
            Date date = DateTimeUtils.StringToDate(strDate);
            result = dateFormat.format(date);
        }
        return result;
    }
    
    /**
     * Draws HTML-formatted text in black on a white ARGB_4444 bitmap of the given size, wrapping
     * at the bitmap width. Text that needs more lines than the height allows is cut off at the
     * bottom edge.
     */
    public static Bitmap createTextImage(int width, int height, int txtSize,String txt){
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bm.eraseColor(Color.parseColor("#FFFFFF"));
        Canvas canvas = new Canvas(bm);
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setStyle(Paint.Style.FILL);
        tp.setTextSize(txtSize);
        
        StaticLayout myStaticLayout = new StaticLayout(Html.fromHtml(txt), tp, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
        myStaticLayout.draw(canvas);
        return bm;
     }
       
    /**
     * Same chooser as the other share dialogs, but each button renders the text to an image before
     * sending it.
     */
    public static void shareTextToImageDialog(final WebView theWebView,final String text,final JsCallback jsCallback,final IWXAPI api){
        //分享方式选择对话框
        Context context = theWebView.getContext();
        WindowManager wm = (WindowManager) theWebView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        
        View diaView = View.inflate(theWebView.getContext(), R.layout.share_weixin, null);
        
        Button btn1 = (Button) diaView.findViewById(R.id.share_menu1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               shareImage01(theWebView,text,SendMessageToWX.Req.WXSceneSession,jsCallback,api);
               dialog.dismiss();
            }
        });
        
        Button btn2 = (Button) diaView.findViewById(R.id.share_menu2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage01(theWebView,text,SendMessageToWX.Req.WXSceneTimeline,jsCallback,api);
               dialog.dismiss();
            }
        });
        
        dialog = new Dialog(theWebView.getContext(),R.style.shareDialog);
        dialog.setContentView(diaView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int)(width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Renders the text into a 350 by 300 image with size-15 text and shares it with the same
     * network, app and thumbnail steps as shareImage.
     */
    public static void shareImage01(final WebView  theWebView,final String text,final int  scene,final JsCallback  jsCallback, final IWXAPI api)
    {
        try{
            // createTextImage returns a bitmap or throws, so the bmp null branch is reached only
            // if that changes.
            Bitmap bmp = createTextImage(350,300,15,text);
            if(bmp != null){
                
                if(!NetUtils.isConnected(theWebView.getContext())){
                    ToastUtils.showCenterToast(theWebView.getContext(), R.string.message_net_error);
                    Log.i("图片分享到微信失败,网络未连接！");
                }else if(!(api.isWXAppInstalled() && api.isWXAppSupportAPI())){
                    ToastUtils.showCenterToast(theWebView.getContext(),"请安装最新版微信！");
                    Log.i("图片分享到微信失败,请安装最新版微信！");
                }else{
                    // 初始化WXImageObject
                    WXImageObject imgObj = new WXImageObject(bmp);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    // 设置缩略
                    final int THUMB_WIDTH_SIZE = 90;
                    final int THUMB_HEIGHT_SIZE = 160;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH_SIZE, THUMB_HEIGHT_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img"); 
                    req.message = msg;
                    req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }
            }else{
                Log.i("分享的图片不存在");
                JSONObject returnData = CommonUtil.setResponseData("02", "图片分享到微信失败,图片不存在","", "");
                jsCallback.apply(returnData);
                Log.e("图片分享到微信失败:"+returnData.toString());
            }
        } catch (JsCallbackException e)
        {
            Log.i("图片享失败:"+e.getMessage());
            JSONObject returnData = CommonUtil.setResponseData("02", e.getMessage(),"", "");
            try
            {
                jsCallback.apply(returnData);
            } catch (JsCallbackException e1)
            {
                Log.e("图片分享到微信失败:"+ e1.getMessage() + ";returnData:"+returnData.toString());
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Stamps the current local time on a bitmap: type 0 uses drawTextToBitmap with an empty second
     * line, and any other type uses drawTextToBitmap1.
     */
    public static Bitmap addWatermark(Bitmap src,int type){
        Bitmap dest = null;
        if(type == 0){
            dest =  drawTextToBitmap(src, dateFormat(DateTimeUtils.GenerateDateLocal()),"");
        }else{
            dest =  drawTextToBitmap1(src, dateFormat(DateTimeUtils.GenerateDateLocal()));
        }
        return dest;
    }
    
    /**
     * Copies the bitmap and draws size-10 yellow text on it.
     */
    public static Bitmap drawTextToBitmap1(Bitmap bitmap, String gText) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        Bitmap mBitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(10);
        paint.setStrokeWidth(20);
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // The two int arguments bind to the x and y overload, so the text starts at x 0 with its
        // baseline at y equal to the string length. For example, an 18-character time stamp sits
        // at y 18.
        canvas.drawText(gText, 0, gText.length(), paint);
        return mBitmap;
    }
    
    
    /**
     * Same setup as visitCustCheck, but runs the shorter chain that stops after the asset
     * inventory check instead of continuing to display fees.
     */
    public static void visitCustCheckAsset(final WebView theWebView,final JSONObject senderData,final JsCallback jsCallback){
        ipConfig = theWebView.getContext().getString(R.string.ws_ip_merit_assets);
        ipConfig2 = theWebView.getContext().getString(R.string.ws_ip_sync_ecrc_two);
        mQueue = Volley.newRequestQueue(theWebView.getContext());
        mDB = new SalePointDB(theWebView.getContext());
        mUserInfo = AppUtils.getUserInfo(theWebView.getContext());
        try {
            custId = senderData.getString("custId").toString();
            Log.i("custId:" + custId);
            if(custId!=null&&!"".equals(custId)){
                checkSevenVisitAsset(custId,theWebView.getContext(),jsCallback);
            }else{
                Log.e("custId异常");
            }
        } catch (JSONException e) {
            Log.i("异常：" + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Shares the seven-day acceptance step with checkSevenVisit. Unlike that method, it goes to
     * the asset inventory check whatever the stored flag.
     */
    public static void checkSevenVisitAsset(String custId,Context mContext,JsCallback jsCallback){
        
        String url = "http://" + ipConfig2 + "/Ecrc_SyncService/servlet/CheckAeStatusServlet?&custId=" + custId;
        String response = NetUtils.httpGet(url);
        try {
            JSONObject json = new JSONObject(response);
            Integer status = Integer.valueOf((String) json.get("status"));
            if (status == 0) {
                JSONObject returnData = CommonUtil.setResponseData("02", "有资产超过7天未验收，注意验收！", "", "");
                jsCallback.apply(returnData);
                Log.i("有资产超过7天未验收，注意验收！");
            }else{
                
                //无7天未验收的资产
                Log.i("无七天未验收的资产");
                mDB.getInvFlag(custId);
                Log.i("不是1：验证资产盘点");
                getAssetsInfoAssets(mContext,ipConfig2,jsCallback);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("异常：" + e.toString());
        }
    }
    
    /**
     * Mirrors getAssetsInfo, except that a customer with no assets, or with none needing
     * inventory, is answered "01" pass directly.
     */
    private static void getAssetsInfoAssets(Context mContext,final String ip,JsCallback jsCallback) {

        try {
            String url = "http://" + ip
                    + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId="
                    + custId;
            String response = NetUtils.httpGet(url);
            JSONObject json = new JSONObject(response);
            Integer status = Integer.valueOf((String) json.get("status"));
            if (status == 1) {
                JSONArray jsonArr = json.getJSONArray("data");
                if (jsonArr != null) {
                    if (assetsCodesList == null) {
                        assetsCodesList = new ArrayList<String>();
                    }
                    assetsCodesList.clear();

                    for (int i = 0; i < jsonArr.length(); i++) {
                        assetsCodesList.add(jsonArr.getJSONObject(i)
                                .getString("assets_code"));
                    }
                    if(assetsCodesList != null && !assetsCodesList.isEmpty())
                    {
                        Boolean needCheckFlagsOfAssets = getIfNeedCheckFlagsOfAssets(ip,jsCallback);
                        if(needCheckFlagsOfAssets == null)
                        {
                            Log.i("盘点信息校验失败，已回复页面");
                        }
                        else if(needCheckFlagsOfAssets)
                        {
                            JSONObject returnData;
                            try
                            {
                                Log.i("有资产需要盘点！");
                                returnData = CommonUtil.setResponseData("02", "有资产需要盘点！", "", "");
                                jsCallback.apply(returnData);
                            } catch (JsCallbackException e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                        else
                        {
                            Log.i("没有资产需要盘点！");
                            // Here the pass is sent straight to the page, where getAssetsInfo
                            // would continue to the display-fee check.
                            jsCallback.apply(CommonUtil.setResponseData("01", "验证通过！", "", ""));
                        }
                    }
                    else
                    {
                        Log.i("没有资产数据");
                        jsCallback.apply(CommonUtil.setResponseData("01", "验证通过！", "", ""));
                    }
                }
            }
        } catch (JSONException | JsCallbackException e) {
            e.printStackTrace();
        }
    }

}
