/*
 * Runs a screen for downloading and managing offline city map data through a Baidu MKOfflineMap
 * object, and receives its progress callbacks as the registered listener. onCreate creates that
 * object, then loads the cities already stored into mLocalMapList, which the inner adapter reads
 * directly. A search resolves a typed name to one cityID in mSearchCityID. Starting a download
 * locks the start button, and progress callbacks drive the bar until 100%, which resets the
 * screen. The mMapLoading flag and mSearchCityID are shared by every handler: the flag blocks
 * search, row updates and row removal while a download runs, and the ID is what start, pause and
 * remove act on, including in onPause and onResume.
 */
package com.cytarix.pec.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DialogUtils;

import java.util.ArrayList;

import singlewolf.logtofile.Log;

/**
 * 类名称：OfflineBaiduMapActivity 类描述：离线百度地图实现
 */
public class OfflineBaiduMapActivity extends Activity implements MKOfflineMapListener {

    /**
     * Builds an explicit intent with no extras, so the screen always opens with no city selected
     * and an empty progress area.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OfflineBaiduMapActivity.class);
        context.startActivity(intent);
    }

    // 地图下载相关信息
    private MKOfflineMap mOffline = null;
    // 状态表示：false~stop; true~start
    private boolean mMapLoading = false;

    // 已下载完的地图列表
    private ArrayList<MKOLUpdateElement> mLocalMapList = null;
    // 下载中的信息
    private TextView mCityNameEdit; // 城市名称输入框
    private TextView mProgressText; // 下载状态显示
    /**
     * Stays null until showLoadProgress looks it up, so the progress callback and
     * deleteGoalCityOffline can only use it after a download has been started.
     */
    private ProgressBar mLoadProgress; // 下载进度条

    // 下载地图的目标城市
    private String mStrCityName;
    /**
     * Holds the int default 0 until a search or a row's update button sets it;
     * deleteGoalCityOffline does not reset it.
     */
    int mSearchCityID;

    /**
     * The adapter reads mLocalMapList directly, so any change to that list must be followed by
     * notifyDataSetChanged, as updateOfflineMapView does.
     */
    private LocalMapAdapter mLocalAdapter = null;

    /**
     * Holds the most recent confirm dialog so that its button listeners can dismiss it; each
     * showInfoDialog call replaces it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView's findViewById calls, and initOffLine must run
        // before initView because initView reads the stored-city list from mOffline.
        setContentView(R.layout.dialog_offline_map);
        // 初始化离线地图功能模块
        initOffLine();
        // 初始化界面信息
        initView();
    }

    /**
     * 初始化已下载过的离线地图信息，及控件信息
     */
    private void initView() {
        // 获取本地已下载的离线地图列表信息
        try {
            // If getAllUpdateInfo throws or returns null, the list falls back to an empty one, so
            // the adapter's getCount never sees null.
            mLocalMapList = mOffline.getAllUpdateInfo();
        } catch (Exception e) {
            Log.e("获取已下过的离线地图信息发生异常", e);
        }
        if (mLocalMapList == null) {
            mLocalMapList = new ArrayList<MKOLUpdateElement>();
        }

        // The field is typed as a TextView but holds the EditText; searchCityCode reads its text
        // and the completion and delete paths clear it.
        mCityNameEdit = (EditText) findViewById(R.id.searchCityName);
        mProgressText = (TextView) findViewById(R.id.progressText);

        // 刷新列表信息
        ListView lvLocalMapList = (ListView) findViewById(R.id.localmaplist);
        mLocalAdapter = new LocalMapAdapter();
        lvLocalMapList.setAdapter(mLocalAdapter);
    }

    /**
     * 初始化离线地图功能模块
     */
    private void initOffLine() {
        // init receives this activity, which implements MKOfflineMapListener, so the offline map's
        // state callbacks arrive in onGetOfflineMapState.
        mOffline = new MKOfflineMap();
        mOffline.init(this);
    }

    /**
     * 离线地图更新回调函数
     * 
     * @param type
     *            离线地图状态
     * @param state
     *            离线地图地区状态
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        // The type 0 branch uses mLoadProgress, which is assigned only in showLoadProgress, so it
        // needs a download started from startLoadMap or a row's update button first.
        MKOLUpdateElement update;
        // For type 0, state is passed to getUpdateInfo as the city whose element supplies the
        // ratio; every other type is ignored.
        switch (type) {
            case 0: // 下载进度更新
                update = mOffline.getUpdateInfo(state);
                mLoadProgress.setProgress(update.ratio);

                mProgressText.setText(String.valueOf(update.ratio) + "%");

                // Example: a ratio of 57 sets the bar to 57 and the text to 57%. At 100 the screen
                // resets: the list is refreshed, the bar, text and input are cleared, the buttons
                // are unlocked and hidden, and mMapLoading is cleared so the other actions work
                // again.
                if (update.ratio == 100) {
                    showInfoToast(mStrCityName + "离线地图下载成功！", Toast.LENGTH_LONG);

                    updateOfflineMapView();

                    mLoadProgress.setProgress(0);
                    mProgressText.setText("");

                    mCityNameEdit.setText("");
                    mStrCityName = "";

                    loadStartLock(false);
                    loadViewLock(false);

                    mMapLoading = false;

                }
                break;
            default:
                break;
        }
    }

    /**
     * 方法名称：searchCityCode 方法描述：点击查询，匹配的城市名称存在，则获取目标城市的cityCode 返回类型： void
     */
    public void searchCityCode(View v) {
        // 下载模块正在进行中，不允许切换查询
        if (mMapLoading) {
            // A new search during a download would overwrite mSearchCityID, which pause, remove
            // and onPause all target.
            showInfoToast("下载任务正在进行中，请稍后操作！", Toast.LENGTH_SHORT);
            return;
        }

        // Trimming means input of only spaces counts as empty and gets the prompt.
        String strCityName = mCityNameEdit.getText().toString().trim();

        // 输入框为空，直接提示信息
        if (TextUtils.isEmpty(strCityName)) {
            showInfoToast("请输入城市名称！", Toast.LENGTH_SHORT);
            mCityNameEdit.requestFocus();
            return;
        }

        // 检索目标城市
        ArrayList<MKOLSearchRecord> mOLCSR = null;
        try {
            // An exception here is only logged, and the null result is then handled the same way
            // as no match.
            mOLCSR = mOffline.searchCity(strCityName);
        } catch (Exception e) {
            Log.e("检索目标城市异常", e);
        }

        // Exactly one record is required. For example, a name matching two cities gives the
        // not-found toast just as zero matches does, so only an unambiguous city's cityID is
        // stored.
        if (mOLCSR == null || mOLCSR.size() != 1) {
            showInfoToast("没有搜索到目标城市，请核实后重新输入！", Toast.LENGTH_SHORT);
            mCityNameEdit.requestFocus();
        } else {
            // 存储查询中的城市名称
            mStrCityName = strCityName;
            // 存储目标城市的cityCode
            mSearchCityID = mOLCSR.get(0).cityID;
            showInfoToast("目标城市存在，请点击下载！", Toast.LENGTH_SHORT);
            // Reveals the button and progress panels, which is how the start button becomes
            // reachable after a successful search.
            loadViewLock(true);
        }
    }

    /**
     * 全局控制上、下两个按钮Layout的显示 true ： 代表显示 false ： 代表隐藏；下载按钮加锁见loadStartLock
     */
    private void loadViewLock(boolean bLoadLock) {
        // 下载选择框
        LinearLayout llButtonView = (LinearLayout) findViewById(R.id.loadButtonView);
        LinearLayout llProgressView = (LinearLayout) findViewById(R.id.loadProgressView);
        // true shows both panels and false hides both; they never differ from each other.
        if (bLoadLock) {
            llButtonView.setVisibility(View.VISIBLE);
            llProgressView.setVisibility(View.VISIBLE);
        } else {
            llButtonView.setVisibility(View.GONE);
            llProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始下载按钮控制 true ： 代表开始下载 false ： 代表停止下载
     */
    private void loadStartLock(boolean bLoadLock) {
        // 开始下载按钮
        Button btnStartLoad = (Button) findViewById(R.id.startLoadMap);

        // Disabling the button stops a second start, and onResume treats a disabled button as a
        // download that is really running.
        if (bLoadLock) {
            btnStartLoad.setText("正在下载");
            btnStartLoad.setEnabled(false);
        } else {
            btnStartLoad.setText("开始下载");
            btnStartLoad.setEnabled(true);
        }
    }

    /**
     * 方法名称：startLoadMap 方法描述：开始下载离线地图 返回类型： void
     */
    public void startLoadMap(View v) {
        // 网络可用，离线地图工具才能使用
        if (!getNetworkIsAvailable()) {
            // getNetworkIsAvailable returns a Boolean that is unboxed here.
            showInfoToast("网络异常，请确认网络连接正常！", Toast.LENGTH_SHORT);
            return;
        }

        // 开始下载
        try {
            // mMapLoading and the button lock are set only if start does not throw; on an
            // exception nothing changes except the log entry.
            mOffline.start(mSearchCityID);
            mMapLoading = true;

            // 加锁处理
            loadStartLock(true);

            showInfoToast("开始下载离线地图. cityid: " + mSearchCityID, Toast.LENGTH_SHORT);
            showLoadProgress();

        } catch (Exception e) {
            Log.e("下载离线地图异常", e);
        }
    }

    /**
     * 停止下载离线地图
     */
    public void stopLoadMap(View v) {
        // 正在进行下载，则暂停下载，否则直接返回
        if (mMapLoading) {
            try {
                // Pausing keeps mMapLoading true, so search, row updates and row removal stay
                // blocked; only the start button is re-enabled so the same city can be resumed.
                mOffline.pause(mSearchCityID);
                // 开放下载按钮
                loadStartLock(false);

                showInfoToast("暂停下载离线地图. cityid: " + mSearchCityID, Toast.LENGTH_SHORT);

            } catch (Exception e) {
                Log.e("暂停下载离线地图异常", e);
            }
        } else {
            showInfoToast("当前无下载任务，无法执行暂停操作！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 方法名称：removeLoapMap 方法描述：删除地图文件 返回类型： void
     */
    public void removeLoapMap(View v) {
        // 下载任务进行中,dialog取消当前下载任务
        if (mMapLoading) {
            // Only a running download is removed from storage, and only after confirmation. The
            // else branch just hides the panels and deletes nothing.
            String title = "删除当前下载任务";
            String textinfo = "下载任务进行中，确定要删除吗？";
            // typeFlag 2 makes the dialog's confirm button call deleteGoalCityOffline.
            showInfoDialog(title, textinfo, 2);
        }
        // 下载任务未进行，直接提示下载任务取消，隐藏loadLayout
        else {
            loadStartLock(false);
            loadViewLock(false);
            showInfoToast("下载任务已取消！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 方法名称：cancelOfflineMap 方法描述：退出，退后方法执行，即退出此页面 返回类型： void
     */
    public void cancelOfflineMap(View v) {
        String title = "退出离线地图下载与管理";
        String textinfo = "确定要退出吗？";
        // During a download the message gains a prefix warning that a task is in progress;
        // confirming still finishes the activity.
        if (mMapLoading) {
            textinfo = "下载任务进行中，" + textinfo;
        }
        showInfoDialog(title, textinfo, 1);
    }

    /**
     * 显示提示框
     */
    private void showInfoDialog(String title, String textinfo, final int typeFlag) {
        // typeFlag is final so that the confirm listener can read it after this method returns.
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        dialog = new Dialog(this, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        TextView textView_title_center = (TextView) view.findViewById(R.id.textView_title_center);
        TextView textView_content = (TextView) view.findViewById(R.id.textView_content);
        Button button_select = (Button) view.findViewById(R.id.button_select);
        Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
        textView_title_center.setText(title);
        textView_content.setText(textinfo);
        button_select.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 1 finishes the activity and 2 deletes the target city's map; other values do
                // nothing. The dialog is dismissed in every case.
                switch (typeFlag) {
                    case 1:

                        finish();
                        break;
                    case 2:
                        deleteGoalCityOffline();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();  
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
       DialogUtils.setHeightWidth(this, dialog);
    }

    /**
     * 删除目标城市的离线地图
     */
    private void deleteGoalCityOffline() {
        // Every step shares one try block, so if remove throws, none of the reset runs and
        // mMapLoading stays true.
        try {
            // 删除目标城市的离线地图
            mOffline.remove(mSearchCityID);

            showInfoToast("删除离线地图. cityid: " + mSearchCityID, Toast.LENGTH_SHORT);

            // 重置进度控制信息
            mLoadProgress.setProgress(0);
            mProgressText.setText("");

            // 重置目标城市名称
            mCityNameEdit.setText("");
            mStrCityName = "";

            // 更新离线地图列表信息
            updateOfflineMapView();

            // 重置地图下载状态为Stop
            mMapLoading = false;

            // 开放下载按钮
            loadStartLock(false);
            loadViewLock(false);

        } catch (Exception e) {
            Log.e("删除离线地图异常", e);
        }
    }

    /**
     * 显示提示信息
     */
    private void showInfoToast(String strTemp, int duration) {
        Toast.makeText(this, strTemp, duration).show();
    }

    /**
     * 更新已下载完的离线地图列表信息
     */
    private void updateOfflineMapView() {
        // The list is refilled in place rather than replaced, so the adapter keeps reading the
        // same object. If the query fails, including a null result that makes addAll throw, the
        // list is left empty.
        mLocalMapList.clear();
        try {
            mLocalMapList.addAll(mOffline.getAllUpdateInfo());
        } catch (Exception e) {
            Log.e("更新离线地图列表信息异常", e);
        }
        if (mLocalMapList == null) {
            mLocalMapList = new ArrayList<MKOLUpdateElement>();
        }
        mLocalAdapter.notifyDataSetChanged();
    }

    /**
     * 方法名称：showLoadProgress 方法描述：显示进度条信息 返回类型： void
     */
    private void showLoadProgress() {
        // The bar is looked up on each download start, and its maximum of 100 matches the
        // percentage ratio that the callback writes.
        mLoadProgress = (ProgressBar) findViewById(R.id.loadProgress);
        mLoadProgress.setMax(100);
    }

    /**
     * 检测网络是否可用
     */
    public Boolean getNetworkIsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as unavailable; otherwise the result is that network's
        // isAvailable value.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {

            return false;
        }
    }

    /**
     * 程序暂停时回调相关方法
     */
    @Override
    protected void onPause() {
        try {
            // Pauses mSearchCityID whether or not a download is running; any failure is only
            // logged, and super.onPause still runs.
            mOffline.pause(mSearchCityID);
        } catch (Exception e) {
            Log.e("暂停下载离线地图异常", e);
        }
        super.onPause();
    }

    /**
     * 程序恢复时，又恢复下载
     */
    @Override
    protected void onResume() {
        try {
            // Only a download that is running (start button locked) is resumed; a download paused
            // by the user stays paused. Failures are only logged.
            if (mMapLoading && !findViewById(R.id.startLoadMap).isEnabled()) {
                mOffline.start(mSearchCityID);
            }
        } catch (Exception e) {
            Log.e("下载下载离线地图异常", e);
        }

        super.onResume();
    }

    /**
     * 销毁时回调相关方法
     */
    @Override
    protected void onDestroy() {
        // The offline map is created once in onCreate and is released here, before
        // super.onDestroy.
        mOffline.destroy();
        super.onDestroy();
    }

    /**
     * 已下载的离线地图信息列表展示方法。
     */
    public class LocalMapAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows mLocalMapList, which is never null after initView.
            return mLocalMapList.size();
        }

        @Override
        public Object getItem(int index) {
            return mLocalMapList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row position serves as the ID, so IDs are not stable across list refreshes.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            final MKOLUpdateElement element = (MKOLUpdateElement) getItem(index);
            // Inflates a row only when none is recycled and caches its four child views in the
            // tag; recycled rows skip the findViewById calls.
            if (view == null) {
                view = (LayoutInflater.from(OfflineBaiduMapActivity.this)).inflate(R.layout.offline_localmap_list, null, false);
                viewHolder = new ViewHolder();
                viewHolder.remove = (Button) view.findViewById(R.id.remove);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.update = (TextView) view.findViewById(R.id.update);
                viewHolder.ratio = (TextView) view.findViewById(R.id.ratio);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.title.setText(element.cityName);
            viewHolder.ratio.setText(element.ratio + "%");

            // 获得状态
            if (element.update) {// 可更新
                viewHolder.update.setText("可更新");
                // A new listener is bound on every getView call, capturing this row's element, so
                // a recycled view acts on the city now shown in it.
                viewHolder.update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 有下载任务进行中退出
                        if (mMapLoading) {
                            showInfoToast("有下载任务进行中，更新操作请稍后！", Toast.LENGTH_SHORT);
                            return;
                        } else {
                            try {

                                // 获取cityId
                                mSearchCityID = element.cityID;

                                // 网络可用，离线地图工具才能使用
                                if (!getNetworkIsAvailable()) {
                                    showInfoToast("网络异常，请确认网络连接正常！", Toast.LENGTH_SHORT);
                                    return;
                                }

                                // 删除原有老版本离线地图
                                mOffline.remove(mSearchCityID);

                                // 更新已下载信息，刷新列表
                                updateOfflineMapView();

                                // 加载显示view,进行进度条显示并进行文件下载
                                // 整个LinearLayout显示
                                loadViewLock(true);
                                mOffline.start(mSearchCityID);
                                showLoadProgress();
                                mMapLoading = true;

                                // 保存当前下载城市名称
                                mStrCityName = element.cityName.toString();
                                // Storing the name lets the completion toast name this city, and
                                // putting it in the input shows which city is downloading.
                                mCityNameEdit.setText(mStrCityName);

                                loadStartLock(true);

                                updateOfflineMapView();

                            } catch (Exception e) {
                                Log.e("更新本地离线地图异常", e);
                            }
                        }
                    }
                });
            }

            else { // 最新
                viewHolder.update.setText("最新");
                // 复用的视图不保留其他城市的更新操作
                viewHolder.update.setOnClickListener(null);
            }

            // Removal is blocked during any download. It deletes this row's cityID, not
            // mSearchCityID, and leaves the download panels untouched.
            viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 有下载任务进行中退出
                    if (mMapLoading) {
                        showInfoToast("有下载任务进行中，请勿删除其他地图！", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        try {
                            mOffline.remove(element.cityID);

                            showInfoToast(element.cityName + "离线地图已删除！", Toast.LENGTH_SHORT);

                            updateOfflineMapView();
                        } catch (Exception e) {
                            Log.e("删除本地离线地图异常", e);
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Caches a row's title, status, ratio and remove views so that recycled rows can be
         * rebound without lookups.
         */
        class ViewHolder {
            TextView title;
            TextView update;
            TextView ratio;
            Button remove;
        }
    }
}
