/*
 * Wraps the SOAP web-service calls used for version checks, update notes, task fetching, file and
 * log upload, and password changes. Each public method builds a WebServiceAttribute (namespace,
 * endpoint, method name) and an ordered WebAttrKV argument list keyed args0, args1 and so on. It
 * sends them through WebServiceConn and reads the "return" property of the SoapObject reply. Two
 * endpoints are used: the normal interface URL from GlobalApplication, and an update host picked
 * at random once per instance. Failures are logged and turned into "" or false instead of being
 * thrown, so callers must treat "" as "no answer".
 */
package com.cytarix.pec.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.ws.WebAttrKV;
import com.cytarix.framework.sync.ws.WebServiceAttribute;
import com.cytarix.framework.sync.ws.WebServiceConn;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.h5.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapObject;

import singlewolf.logtofile.Log;

public class RemoteLogicManager {

    private final Context context;
    /**
     * The constructor casts the application context to GlobalApplication, so any other Application
     * subclass would fail with ClassCastException here.
     */
    protected GlobalApplication Global;
    protected SharedPreferences settings;

    /**
     * Global must be assigned before wsServiceURL is read from it; the update host is chosen once,
     * so every update-host call made through one instance goes to the same server.
     */
    public RemoteLogicManager(Context senderContext) {
        this.context = senderContext;
        this.Global = (GlobalApplication) senderContext.getApplicationContext();
        //normal WS
        this.wsServiceURL = Global.ws_NormalInterface;
        this.mUpdateAppIP = getRandomUpdateIP();
    }

    //update check ws url(extension)
    private final String WEBSERVICE_NAME_SPACE = "http://service.ws.examplecorp.example";
    private final String UPDATE_CHECK_WSURL = "/PEC_Service/services/MobileService?wsdl";
    private final String UPDATE_INFO_WSURL = "/PEC_Service/services/EMPService?wsdl";

    /**
     * Draws an index from 0 to 3 and falls back to entry 0 when the index is past the end of the
     * array. With two entries, indexes 2 and 3 both map to entry 0, so the first host is chosen
     * three times in four. The array must hold at least one entry.
     */
    private String getRandomUpdateIP() {
        int index = getRandomIndex();
        String ip;
        String[] updateIPs = context.getResources().getStringArray(R.array.ws_ip_update_ecrc);
        if (index < updateIPs.length) {
            ip = updateIPs[index];
        } else {
            ip = updateIPs[0];
        }
        return ip;
    }

    /**
     * The bound of 4 is fixed and does not follow the length of the IP array.
     */
    private int getRandomIndex() {
        return new Random().nextInt(4);
    }

    private final String mUpdateAppIP;
    /**
     * The empty default is always replaced in the constructor by the normal interface URL.
     */
    private String wsServiceURL = "";

    //region  Version check

    /**
     * Gets the app check.手机版本检验.
     *
     * @return the app check
     */
    public String getAppCheck(String senderNowVersion, String LoginID) {
        // Returns the raw reply of WS_GetAndroidVersion_New unparsed, or "" when the call throws,
        // the reply is null, or the property is ksoap2's empty-element text "anyType{}".
        String retVal = "";
        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        wsAttribute.setServiceURL("http://" + mUpdateAppIP + UPDATE_CHECK_WSURL);
        wsAttribute.setMethodName("WS_GetAndroidVersion_New");
        List<WebAttrKV> myList = new ArrayList<>();
        WebAttrKV myKV = new WebAttrKV();
        myKV.setKey("args0");
        myKV.setValue(senderNowVersion);
        myList.add(myKV);

        WebAttrKV myKV1 = new WebAttrKV();
        myKV1.setKey("args1");
        // The package file name is fixed, so the check always concerns this one apk, whoever calls
        // it.
        myKV1.setValue("PEC_ECRC.apk");
        myList.add(myKV1);

        WebAttrKV myKV2 = new WebAttrKV();
        myKV2.setKey("args2");
        myKV2.setValue(LoginID);
        myList.add(myKV2);

        //调用WEBSERVICE
        Object result;
        try {
            // Exceptions from the connection or from the SoapObject cast are caught below, which
            // leaves retVal as "".
            result = (new WebServiceConn(context)).getSoapObject(wsAttribute, myList, 1);

            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");

                if (resultString != null) {
                    if (!resultString.toString().equals("anyType{}")) {
                        retVal = resultString.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("webd调用异常", ex);
        }
        return retVal;
    }
    //endregion

    //region  Update info

    /**
     * Gets the update info of the new release.
     *
     * @param senderNowVersion the current version
     * @return the update info lines
     */
    public String getAppUpdateInfo(String senderNowVersion) {

        // Joins the entries of a JSON array reply, each prefixed with a newline: a reply of ["Fix
        // A","Fix B"] yields "\nFix A\nFix B".
        String retVal = "";

        //设置连接属性,加入服务器名空间,服务地址,方法名
        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        wsAttribute.setServiceURL("http://" + mUpdateAppIP + UPDATE_INFO_WSURL);
        wsAttribute.setMethodName("getEcrcVersionInfo");

        //设置参数
        List<WebAttrKV> myList = new ArrayList<>();

        WebAttrKV myKV = new WebAttrKV();
        myKV.setKey("args0");
        myKV.setValue(senderNowVersion);
        myList.add(myKV);

        WebAttrKV myKV1 = new WebAttrKV();
        myKV1.setKey("args1");
        myKV1.setValue("001");
        myList.add(myKV1);

        //调用WEBSERVICE
        try {
            WebServiceConn conn = new WebServiceConn(context);
            // Only this call sets an explicit timeout; the other methods keep WebServiceConn's
            // default.
            conn.setTimeOut(18000);
            Object result = conn.getSoapObject(wsAttribute, myList, 1);
            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");
                String test = resultString.toString();

                if (resultString != null) {
                    // This method checks for an empty string rather than "anyType{}". That text is
                    // not a JSON array, so JSONArray throws, the exception is caught, and the
                    // method returns "".
                    if (!"".equals(resultString.toString())) {

                        JSONArray arr = new JSONArray(resultString.toString());
                        for (int j = 0; j < arr.length(); j++) {
                            // A non-string element throws ClassCastException. Any lines already
                            // appended stay in retVal, so the result can be partial.
                            String temp = (String) arr.get(j);
                            retVal += "\n" + temp;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex);
        }
        return retVal;
    }
    //endregion

    //region  Get other company new tasks

    /**
     * Gets new tasks.
     *
     * @return the new tasks
     */
    public String getNewTasks(String companyID, String employeeCode) {

        // Sent to the normal interface URL; the raw reply text is returned unparsed, or "" on
        // failure or an empty reply.
        String retVal = "";
        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        wsAttribute.setServiceURL(this.wsServiceURL);
        wsAttribute.setMethodName("WS_GetNewOrder");

        //设置参数
        List<WebAttrKV> myList = new ArrayList<>();

        WebAttrKV myKV = new WebAttrKV();
        myKV.setKey("args0");
        myKV.setValue(companyID);
        myList.add(myKV);
        WebAttrKV myKV1 = new WebAttrKV();
        myKV1.setKey("args1");
        myKV1.setValue(employeeCode);
        myList.add(myKV1);


        //调用WEBSERVICE
        Object result;
        try {
            result = (new WebServiceConn(context)).getSoapObject(wsAttribute, myList, 1);
            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");

                if (resultString != null) {
                    if (!resultString.toString().equals("anyType{}")) {
                        retVal = resultString.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex);
        }
        return retVal;
    }
    //endregion

    /**
     * 更新New Tasks的后台接受状态
     *
     * @return the result
     */
    public String setNewTasksReceived(String tasksID) {

        // Sends one task ID to WS_UpdateOrderStatus and returns the raw reply, or "" on failure or
        // an empty reply.
        String retVal = "";
        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        wsAttribute.setServiceURL(this.wsServiceURL);
        wsAttribute.setMethodName("WS_UpdateOrderStatus");

        //设置参数
        List<WebAttrKV> myList = new ArrayList<>();

        WebAttrKV myKV = new WebAttrKV();
        myKV.setKey("args0");
        myKV.setValue(tasksID);
        myList.add(myKV);


        //调用WEBSERVICE
        Object result;
        try {
            result = (new WebServiceConn(context)).getSoapObject(wsAttribute, myList, 1);
            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");

                if (resultString != null) {
                    if (!resultString.toString().equals("anyType{}")) {
                        retVal = resultString.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex);
        }
        return retVal;
    }


    /**
     * Upload image file.
     *
     * @param senderFileFullPath This image file's full path
     */
    public boolean uploadImageFile(Bundle senderBundle, String senderFileFullPath) {

        // Reads the whole file into memory and sends it as one Base64 request with offset 0 and
        // the full length. Returns true only when the reply equals "true", ignoring case.
        boolean retVal = false;

        File file = new File(senderFileFullPath);
        String fileName = file.getName();
        long offset = 0;
        long fileLength = file.length();

        // The file length is cast to int, so the whole file must fit in one byte array. A missing
        // file has length 0 and then fails to open below, which returns false.
        byte[] fileData = new byte[(int) fileLength];
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            // offset stays 0 in this method, so the read starts at the beginning of the file, and
            // args3 sends that same 0.
            rf.seek((int) offset);
            rf.read(fileData, (int) offset, (int) fileLength);
        } catch (FileNotFoundException e1) {
            Log.e("FileNotFoundException", e1);
            return false;
        } catch (IOException e1) {
            Log.e("IOException", e1);
            return false;
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e1) {
                    Log.e("IOException", e1);
                }
            }
        }

        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        wsAttribute.setServiceURL(this.wsServiceURL);
        wsAttribute.setMethodName("WS_UplodFile");

        //设置参数
        List<WebAttrKV> myList = new ArrayList<>();
        WebAttrKV myKV = new WebAttrKV();
        myKV.setKey("args0");  //制造商代码
        myKV.setValue("001");
        myList.add(myKV);
        WebAttrKV myKV1 = new WebAttrKV();
        myKV1.setKey("args1");  //用户代码
        // The user code is read from the default SharedPreferences key "LoginId", or "" when it is
        // absent.
        String userCode = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getContext()).getString("LoginId", "");
        myKV1.setValue(userCode);
        myList.add(myKV1);

        WebAttrKV myKV2 = new WebAttrKV();
        myKV2.setKey("args2");  //文件名
        myKV2.setValue(fileName);
        myList.add(myKV2);
        WebAttrKV myKV3 = new WebAttrKV();
        myKV3.setKey("args3");  //偏移量
        myKV3.setValue(offset);
        myList.add(myKV3);
        WebAttrKV myKV4 = new WebAttrKV();
        myKV4.setKey("args4");  //文件长度
        myKV4.setValue(fileLength);
        myList.add(myKV4);
        WebAttrKV myKV5 = new WebAttrKV();
        myKV5.setKey("args5");  //内容(string)
        // Base64.DEFAULT wraps its output with line breaks, so the server receives multi-line
        // text.
        myKV5.setValue(Base64.encodeToString(fileData, Base64.DEFAULT));
        myList.add(myKV5);

        //调用WEBSERVICE
        Object result;
        try {
            WebServiceConn conn = new WebServiceConn(context);
            result = conn.getSoapObject(wsAttribute, myList, 1);
            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");


                if (resultString != null) {
                    if (!resultString.toString().equals("anyType{}")) {
                        if (resultString.toString().equalsIgnoreCase("true")) {
                            retVal = true;
                        } else {
                            retVal = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Only an exception writes the "ERR" message into the bundle; a "false" reply from the
            // server leaves the bundle untouched.
            Log.e("Exception", ex);
            if (senderBundle != null) {
                senderBundle.putString("ERR", ex.getLocalizedMessage());
            }
            retVal = false;
        }
        return retVal;
    }

    /**
     * Upload log.
     *
     * @param empInfo the emp info
     * @return the string
     */
    public String uploadLog(String empInfo) {

        // Returns the string "false" when no log file had any content; otherwise the raw reply, or
        // "" on failure.
        String retVal = "";

        String[] logResult = getLogContent();
        // Element 1 is null unless at least one log file yielded a first line (see getLogContent).
        if (logResult[1] == null) {
            retVal = "false";
        } else {
            WebServiceAttribute wsAttribute = new WebServiceAttribute();
            wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
            wsAttribute.setServiceURL(this.wsServiceURL);
            wsAttribute.setMethodName("WS_UploadFile2");

            //设置参数
            List<WebAttrKV> myList = new ArrayList<>();

            WebAttrKV myKV = new WebAttrKV();
            myKV.setKey("args0");
            myKV.setValue(empInfo);
            myList.add(myKV);

            WebAttrKV myKV2 = new WebAttrKV();
            myKV2.setKey("args1");
            myKV2.setValue(logResult[0]);
            myList.add(myKV2);


            //调用WEBSERVICE
            Object result;
            try {
                result = (new WebServiceConn(context)).getSoapObject(wsAttribute, myList, 1);
                if (result != null) {

                    SoapObject resultSoap = (SoapObject) result;
                    Object resultString = resultSoap.getProperty("return");

                    if (resultString != null) {
                        if (!resultString.toString().equals("anyType{}")) {
                            retVal = resultString.toString();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("Exception", ex);
            }
        }
        return retVal;
    }

    /**
     * Returns {logText, flag}: the log on external storage, then the one in the app files
     * directory, each given a header line when non-empty. flag is "true" if either had content,
     * otherwise null. An IOException on the first file skips the second, but text gathered so far
     * is kept.
     */
    public String[] getLogContent() {
        String[] result = new String[2];
        String flag = null;
        StringBuffer sb = new StringBuffer();
        try {
            File logFileInSDCard = new File(Environment.getExternalStorageDirectory().getPath() + "/Acmesoft/log/log.txt");//sdcard中的
            String temp;
            if (logFileInSDCard.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(logFileInSDCard));
                try {
                    temp = br.readLine();

                    if (temp != null) {
                        sb.append("SD卡中log日志\n");
                        flag = "true";
                    }

                    while (temp != null) {
                        sb.append(temp + "\n");
                        temp = br.readLine();
                    }
                    // An existing but empty file still adds the two blank lines without a header.
                    sb.append("\n\n");
                } finally {
                    br.close();
                }
            }

            File logFileNoSDCard = new File(this.context.getApplicationContext().getFilesDir().getAbsolutePath() + "/log.txt");//系统存储空间中的
            if (logFileNoSDCard.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(logFileNoSDCard));
                try {
                    temp = br.readLine();

                    if (temp != null) {
                        sb.append("系统存储空间中log日志\n");
                        flag = "true";
                    }

                    while (temp != null) {
                        sb.append(temp + "\n");
                        temp = br.readLine();
                    }
                    sb.append("\n\n");
                } finally {
                    br.close();
                }
            }
        } catch (IOException e) {
            Log.e("IOException", e);
        }
        result[0] = sb.toString();
        result[1] = flag;
        return result;
    }

    /**
     * Update the user's password.
     * 在后台更新用户密码
     *
     * @return the string
     */
    public String updateUserPassword(String userId, String userPwd) {

        // Goes to the update host plus ConfigSync's sync service path, not to the normal interface
        // URL.
        String retVal = "";
        WebServiceAttribute wsAttribute = new WebServiceAttribute();
        wsAttribute.setNameSpace(WEBSERVICE_NAME_SPACE);
        //使用更新专用IP
        wsAttribute.setServiceURL("http://" + this.mUpdateAppIP + ConfigSync.ws_SyncServiceURL);
        wsAttribute.setMethodName("upUserPwd");// 在端调用的方法名

        List<WebAttrKV> myList = new ArrayList<>();

        WebAttrKV myKV2 = new WebAttrKV();
        myKV2.setKey("args0");
        myKV2.setValue(userId);
        myList.add(myKV2);

        WebAttrKV myKVpwd = new WebAttrKV();
        // The keys go from args0 straight to args2; the server receives these names exactly as
        // written.
        myKVpwd.setKey("args2");
        myKVpwd.setValue(userPwd);
        myList.add(myKVpwd);

        Object result;
        try {
            result = (new WebServiceConn(context)).getSoapObject(wsAttribute, myList, 1);
            if (result != null) {
                SoapObject resultSoap = (SoapObject) result;
                Object resultString = resultSoap.getProperty("return");
                if (resultString != null) {
                    if (!resultString.toString().equals("anyType{}")) {
                        retVal = resultString.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex);
        }
        return retVal;
    }

}
