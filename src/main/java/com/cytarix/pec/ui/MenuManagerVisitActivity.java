/*
 * Hosts a two-page ViewPager: page 0 lists visit tasks and page 1 lists staff, each a fragment
 * refreshed with data from ManagerDB. Page changes, search text and date picks all send a message
 * to one Handler, with the page index as what and the search string as obj. Page -1, meaning no
 * page selected yet, is handled like page 0. mSearchFlag is set after a search or date pick,
 * passed along with the next task-page refresh and then cleared. The task query runs on a pool
 * thread, but the caller blocks on its result, so the UI thread waits for it.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.TextListAdapter;
import com.cytarix.pec.fragment.ManagerVisitFragment;
import com.cytarix.pec.fragment.SalesManFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @ClassName: MenuManagerVisitActivity
 * @Description: 主管拜访主界面
 */
public class MenuManagerVisitActivity extends FragmentActivity implements View.OnClickListener {
	private FrameLayout rightLayout;
	private FrameLayout leftLayout;
	
	private TextView mTitle;
	private LinearLayout mTabMyVisit;
	private ImageButton mTabVisitBtn;
	private LinearLayout mTabMysaleMan;
	private ImageButton mTabSaleManBtn;
	private ViewPager mViewPager;
	private ClearableEditText mEditSearch;
	private boolean mSearchFlag=false;//搜索控制开关
	/**
	 * Counts onResume calls so that the first resume, which comes straight after onCreate, does
	 * not refresh.
	 */
	private int mResumeCount;
	/**
	 * Stays -1 until the first onPageSelected and is used as the Handler's message code.
	 */
	private int mCurrentPager;
	/**
	 * Holds a "yyyyMMdd000000" string once a date is picked in the dialog, and is sent to the
	 * current page as its search value.
	 */
	private String mChooseDate;
	
	/**
	 * 该适配器只适用于逐个加载fragment，依次把他们加入viewPager所在的activity，并逐个进行管理
	 */
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;
	private ManagerVisitFragment mManagerVisitFragment;
	private SalesManFragment mSalesManFragment;
	private Context mContext;
	private ManagerDB mDB;
	@SuppressLint("SimpleDateFormat") private Dialog dialog;
	private List<DeptEmpEntity> mDeptEmpEntityList;
	/**
	 * Kept in the same order as the dialog's items, so list position i maps to mDateList entry i.
	 */
	private List<String> mDateList;
	
	public static void actionStart(Context context){
		Intent intent=new Intent(context,MenuManagerVisitActivity.class);
		context.startActivity(intent);		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_menu_manager_cust_visit);
		initialization();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only on later resumes and only while the task page is shown or no page has
		// been selected yet. For example, returning to this screen while on page 1 does not
		// refresh.
		if(mResumeCount>0&&mCurrentPager<=0){
			mManagerVisitFragment.onRefresh(getManagerVisitTask(""),false);
		}
		mResumeCount++;
	}
	private void initialization(){
		initData();
		initTitle();
		initView();
		initFragment();
		initViewPager();
	}
	private void initData() {
		mResumeCount=0;
		// -1 tells onPageScrolled that no page has been selected, so it loads page 0 itself.
		mCurrentPager=-1;
		mContext=this;
		mDB=new ManagerDB(mContext);
		mDeptEmpEntityList=new ArrayList<DeptEmpEntity>();
		mDateList=new ArrayList<String>();
		mChooseDate=DateTimeUtils.GenerateBeginDate();
	}
	
	@SuppressLint("NewApi")
	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.textView_title_center);
		//默认初始化界面
		leftLayout=(FrameLayout) findViewById(R.id.title_bar_left);
		TextView leftTextView=new TextView(mContext);
		leftTextView.setText("时间选择");
		ActionBar.LayoutParams leftParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
	            ActionBar.LayoutParams.FILL_PARENT);
		leftLayout.addView(leftTextView,leftParams);
		// The left view is added but hidden and has no listener.
		leftTextView.setVisibility(View.INVISIBLE);
		
		rightLayout=(FrameLayout) findViewById(R.id.title_bar_right);
		TextView rightTextView=new TextView(mContext);
		rightTextView.setText("时间选择");
		ActionBar.LayoutParams rightParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
	            ActionBar.LayoutParams.FILL_PARENT);
		rightLayout.addView(rightTextView,rightParams);
		// A click on the right area reaches onClick as R.id.title_bar_right and opens the date
		// dialog.
		rightLayout.setOnClickListener(this);
	}
	
	private void initView() {
		//搜索界面
		mEditSearch=(ClearableEditText) findViewById(R.id.edit_search);
		//第一页按钮
		mTabMyVisit=(LinearLayout) findViewById(R.id.id_tab_visit);
		mTabVisitBtn=(ImageButton) findViewById(R.id.btn_tab_visit);
		//第二页按钮
		mTabMysaleMan=(LinearLayout) findViewById(R.id.id_tab_cust);
		mTabSaleManBtn=(ImageButton) findViewById(R.id.btn_tab_cust);
		mTabMyVisit.setOnClickListener(this);
		mTabMysaleMan.setOnClickListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}
	private void initFragment() {
		//load all fragment into list to control them in the viewPager layout view
		mFragmentList=new ArrayList<Fragment>();
		mManagerVisitFragment= new ManagerVisitFragment();
		mSalesManFragment=new SalesManFragment();
		mFragmentList.add(mManagerVisitFragment);
		mFragmentList.add(mSalesManFragment);
	}
	private void initViewPager() {
		// Returns the fragment instances kept in mFragmentList, so the list's order fixes each
		// page index.
		mFragmentAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public int getCount() {
			return mFragmentList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return mFragmentList.get(arg0);
		}};
		mViewPager=(ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	} 
	
	public ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mCurrentPager = position;
			switch (position) {
			case 0:
				mTitle.setText("任务");
				rightLayout.setVisibility(View.VISIBLE);
				// The page index becomes the message code, and an empty search loads unfiltered
				// data.
				Message msg=handler.obtainMessage(position,"");
				handler.sendMessage(msg);
				setBackgroundForButton(true);
				break;
			case 1:
				mTitle.setText("人员");
				rightLayout.setVisibility(View.INVISIBLE);
				Message msgViewPager=handler.obtainMessage(position, "");
				handler.sendMessage(msgViewPager);
				setBackgroundForButton(false);
				break;
			default:
				break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// While no page has been selected yet, each scroll callback sends a page-0 refresh.
			// This stops once onPageSelected sets mCurrentPager.
			if (mCurrentPager == -1) {
				mTitle.setText("任务");
				Message msgViewPager=handler.obtainMessage(0, "");
				handler.sendMessage(msgViewPager);
				setBackgroundForButton(true);
			}
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	private final ClearableEditText.OnTextChangeDelegate onSearchListener=new ClearableEditText.OnTextChangeDelegate() {	
		@Override
		public void onProvider(final String value) {
			// The flag is set after the message is queued but before it is handled on the same
			// looper, so handleMessage sees true.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg=handler.obtainMessage(mCurrentPager,value);
					handler.sendMessage(msg);
					mSearchFlag=true;
				}
			});
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every sender here puts a String in obj, either search text or a chosen date.
			String search=(String) msg.obj;
			switch (msg.what) {
			// -1 falls through to the task page, covering refreshes sent before any page
			// selection.
			case -1:
			case 0:
				//当选择任务页面的时候
				mManagerVisitFragment.onRefresh(getManagerVisitTask(search),mSearchFlag);
				// The flag is cleared so that later refreshes, for example on page switches, pass
				// false.
				mSearchFlag=false;
				break;
			case 1:
				//当选择人员页面的时候
				mSalesManFragment.onRefresh(getDeptEmp(search));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_visit:
			mViewPager.setCurrentItem(0);
			setBackgroundForButton(true);
			break;
		case R.id.id_tab_cust:
			mViewPager.setCurrentItem(1);
			setBackgroundForButton(false);
			break;
		case R.id.title_bar_right:
			chooseDayDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Submits a VisitCallable to a new cached pool and blocks on get(). It returns null if the
	 * wait is interrupted or the query throws. The latch is released in finally before await, so
	 * await returns at once.
	 */
	protected List<VisitDetailEntity> getManagerVisitTask(String search) {
		final CountDownLatch countDown=new CountDownLatch(1);
		ExecutorService exe=Executors.newCachedThreadPool();
		Future<List<VisitDetailEntity>> result=exe.submit(new VisitCallable(search));
		List<VisitDetailEntity> visitList=null;
		try {
			visitList= result.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}finally{
			// Each call shuts down its own pool, so no thread outlives the query.
			exe.shutdown();
			countDown.countDown();
		}
		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return visitList;
	}
	protected List<DeptEmpEntity> getDeptEmp(String search) {
		// The same list instance is reused: its contents are replaced and that list is handed to
		// the fragment each time.
		mDeptEmpEntityList.clear();
		mDeptEmpEntityList.addAll(mDB.getDeptEmpData(search));
		return mDeptEmpEntityList;
	}
	public class VisitCallable implements Callable<List<VisitDetailEntity>>{
		String searchValue="";
		public VisitCallable(String search){
			searchValue = search;
		}
		@Override
		public List<VisitDetailEntity> call() throws Exception {
			// Runs on the pool thread, using the activity's shared ManagerDB.
			return mDB.getManagerVisitTask(searchValue);
		}
	}
	
	/**
	 * Description: 为任务，人员两个按钮设置背景
	 * @param isVisit
	 */
	private void setBackgroundForButton(boolean isVisit){
		if (isVisit){
			mTabVisitBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_visit_pressed));
			mTabSaleManBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_cust_normal));
		}else{
			mTabVisitBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_visit_normal));
			mTabSaleManBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_cust_pressed));
		}
	}
	private void chooseDayDialog() {
		mDateList.clear();
		List<Date> dateList=DateTimeUtils.getDateToWeek();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日,EEE");
		// The seven slots are filled in order from the dates returned by getDateToWeek.
		String[] dateItems=new String[7];
		for (int i = 0; i < dateList.size(); i++) {
			dateItems[i]=sdf.format(dateList.get(i));
		}
		// The zeros are literal, so each value is eight date digits followed by "000000", 14
		// characters in all.
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd000000");
		for(Date date:dateList){
			mDateList.add(sf.format(date));
		}
		View view=LayoutInflater.from(this).inflate(R.layout.time_select_dialog,null);
		dialog=new Dialog(this,R.style.Dialog_No_Border);
		dialog.setContentView(view);
		TextView title=(TextView) view.findViewById(R.id.textView_title_center);
		ListView listView=(ListView) view.findViewById(R.id.listView);
		title.setText(getResources().getString(R.string.title_default));
		// Characters 4–7 are the month and day, so a value like "....0305000000" shows "0305".
		// This needs mChooseDate to be at least 8 characters long.
		title.setText("所选拜访日期："+mChooseDate.substring(4, 8));
		TextListAdapter adapter=new TextListAdapter(this, dateItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChooseDate=mDateList.get(position);
				// The chosen date goes out as the search string for whichever page is current, so
				// on page 1 it is passed to the staff query.
				Message msg=handler.obtainMessage(mCurrentPager,mChooseDate);
				handler.sendMessage(msg);
				mSearchFlag=true;
				dialog.dismiss();
			}
		});
		dialog.show();
		// The size is applied after show().
		DialogUtils.setHeightWidthCustom(this, dialog, 0.7f, 0.6f);
	}
	protected void onDestroy() {
		// The database is closed before the fragments are released, so any later query from a
		// fragment would reach a closed ManagerDB.
		mDB.closeDB();
		super.onDestroy();
		clearFragment();
		ActivityCollector.removeActivity(this);
	}
	private void clearFragment() {
		mManagerVisitFragment=null;
		mSalesManFragment=null;
		mFragmentList.clear();
	}
	
}
