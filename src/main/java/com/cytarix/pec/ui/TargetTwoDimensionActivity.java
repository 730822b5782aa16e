/*
 * Builds an editable grid for one visit target, with a row per target group and a column per KPI,
 * where each cell is an input widget chosen by the KPI's input type and prefilled from results
 * already stored for the visit. initData reads the customer, visit and target from the launching
 * intent and opens the database. initView then lays out the headers and calls addKPIContentView,
 * which creates each cell through addKPIInputCell. Listeners, and the camera and demand screens
 * returning through onActivityResult, record values in mCollResult under group id plus KPI id,
 * while text edits and radio clicks are only listed until save. The save menu item runs
 * collectChangedInputs, an optional checkVisit test and saveVisitResult, which writes each
 * mCollResult entry through ManagerDB; a submitted, unsynced visit opens view only, with widgets
 * disabled and no save item.
 */
package com.cytarix.pec.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.neil.myandroidtools.log.Log;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.KPIEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.TargetGroupEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ImageProcessingTools;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;
import com.cytarix.pec.view.KeyboardNumberDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each cell widget carries its own CollResultCurrEntity as its tag, holding the visit task,
 * target, KPI and group id, and every listener reads that tag back to know which cell it serves.
 */
public class TargetTwoDimensionActivity extends AbstractBaseActivity {

    /**
     * Filled in initData from the default display and used for the column widths: a third of
     * widthPixels normally, half when the target has fewer than two KPIs.
     */
    protected DisplayMetrics mDisplayMetrics;
    /**
     * Set once in initData by judgeIsOnlyScan; the cell builders check it to disable their
     * widgets, and onCreateOptionsMenu leaves out the save item when it is true.
     */
    private boolean mIsOnlyScan;

    private SalePointEntity mCustInfo;
    private TargetEntity mTargetEntity;
    /**
     * Character caps: LENGTH_ZNAME (250) limits multi-line text cells and applies in
     * AdnNameLengthFilter when Chinese text is involved; LENGTH_ENAME (500) applies in that filter
     * otherwise.
     */
    private static int LENGTH_ZNAME = 250;
    private static int LENGTH_ENAME = 500;

    private VisitDetailEntity mVisitDetail;
    /**
     * Replaced with a new dialog each time a text cell (input type 1) is built, so showNumber
     * always uses the one created for the last such cell.
     */
    private KeyboardNumberDialog mKeyboardInDialog;
    private Context mContext;
    /**
     * Written by radio clicks, but checkVisit overwrites it before handleSaveAction reads it, so
     * only the checkVisit outcome decides whether saving goes on.
     */
    private boolean negativeAnswersExplained = false;
    private LinearLayout mLayoutKPIContent;
    private LinearLayout mLayoutMainContent;

    /**
     * KPI id to KPIEntity for KPIs that have received a value from a radio, spinner, checkbox or
     * automatic date/time cell; onKeyDown only checks whether it is empty.
     */
    private final HashMap<String, KPIEntity> mKPIResult = new HashMap<String, KPIEntity>();
	/**
	 * Pending results keyed by group id followed by KPI id, for example group "G1" and KPI "K7"
	 * give "G1K7"; a later value for the same cell replaces the earlier one, and saveVisitResult
	 * writes every entry.
	 */
	private final HashMap<String, CollResultCurrEntity> mCollResult = new HashMap<String, CollResultCurrEntity>();
	private HorizontalScrollView hor;
	private ScrollView scr;
	/**
	 * Shared by date and time cells: each date cell resets it to the current time, showDate opens
	 * its dialog at its date, and showTime creates it if no date cell has.
	 */
	private Calendar mCalendar;
	/**
	 * Holds the enlarged-image overlay most recently added by setOnImageExtendListener, so its
	 * click handler can remove it again.
	 */
	private View mView;
    /**
     * Opened in initData and closed in onDestroy; all loading of groups and saved results and all
     * saving go through it.
     */
    private ManagerDB mDB;

    /**
     * Packs the four inputs under the keys that initData and addKPIContentView read back with
     * getSerializableExtra, so the entities must be Serializable and the KPI list must be a
     * Serializable List implementation for the cast to succeed.
     */
    public static void actionStart(Context context, SalePointEntity custInfo, VisitDetailEntity visitDetail, TargetEntity targetEntity, final List<KPIEntity> kpiList) {
        Intent intent = new Intent(context, TargetTwoDimensionActivity.class);
        intent.putExtra("CustInfo", custInfo);
        intent.putExtra("VisitDetail", visitDetail);
        intent.putExtra("Target", targetEntity);
        intent.putExtra("KPIList", (Serializable) kpiList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        // The layout must supply every id looked up in initView and addKPIContentView, such as the
        // title, the header row, both scroll views and the two content layouts.
        return R.layout.activity_visit_target;
    }

    /**
     * Listeners are attached to each widget as its cell is built, so nothing is bound here.
     */
    @Override
    protected void bindListener() {
    }

    @Override
    protected void unbindListener() {
    }

    /**
     * Drops the list of edited fields and closes the database opened in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        editTextLists.clear();
        mDB.closeDB();
    }

    /**
     * initData must run first: initView reads the target, display metrics, database and view-only
     * flag that it sets.
     */
    @Override
    protected void initialization() {
        super.initialization();

        initData();
        initView();
    }

    /**
     * mContext is assigned before the ManagerDB is built from it, and judgeIsOnlyScan runs last
     * because it reads mVisitDetail.
     */
    private void initData() {
        mContext = this;
        mDB = new ManagerDB(mContext);
        final Intent data = getIntent();
        
        mCustInfo = (SalePointEntity) data.getSerializableExtra("CustInfo");
        mTargetEntity = (TargetEntity) data.getSerializableExtra("Target");
        mVisitDetail = (VisitDetailEntity) data.getSerializableExtra("VisitDetail");
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mIsOnlyScan = judgeIsOnlyScan();
    }

	private void initView() {
		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText(mTargetEntity.getTARGET_NAME());

		TextView meet_name = (TextView) findViewById(R.id.meet_name);
		// Each of the three fixed header cells takes a third of the screen width and centres its
		// text.
		meet_name.setWidth((mDisplayMetrics.widthPixels) / 3);
		meet_name.setGravity(Gravity.CENTER);
		TextView topic_fbz = (TextView) findViewById(R.id.topic_fbz);
		topic_fbz.setWidth((mDisplayMetrics.widthPixels) / 3);
		topic_fbz.setGravity(Gravity.CENTER);

		TextView top_price = (TextView) findViewById(R.id.price);
		top_price.setWidth((mDisplayMetrics.widthPixels) / 3);
		top_price.setGravity(Gravity.CENTER);

		hor = (HorizontalScrollView) findViewById(R.id.hor);
		scr = (ScrollView) findViewById(R.id.scr);

		// Both scroll views are moved back to their origin so the grid opens at the top-left cell.
		scr.smoothScrollTo(0, 0);
		hor.smoothScrollTo(0, 0);

		mLayoutKPIContent = (LinearLayout) findViewById(R.id.LinearLayout_kpi);
		mLayoutMainContent = (LinearLayout) findViewById(R.id.layout_main_content);

		addKPIContentView(mTargetEntity, mLayoutKPIContent);
	}   	

    // 已提交且未同步的拜访只能查看
    private boolean judgeIsOnlyScan() {
        // TextUtils.equals accepts null, so a visit with a null status or sync flag is editable;
        // only sync "0" together with status "2" gives view only.
        boolean isScan = false;
        final String status = mVisitDetail.getSTATUS();
        final String sync = mVisitDetail.getSYNC_FLAG();
        if (TextUtils.equals("0", sync) && TextUtils.equals("2", status)) {
            isScan = true;
        }
        return isScan;
    }

    // 生成格子对应的采集结果：拜访任务、指标、采集项、组
    private CollResultCurrEntity newCollResultCurr(String targetId, KPIEntity kpi, String groupId) {
        // Every widget gets a fresh entity, so setting a value on one cell's tag does not change
        // another cell's tag.
        CollResultCurrEntity crc = new CollResultCurrEntity();
        crc.setVisitTaskID(mVisitDetail.getVISIT_TASK_ID());
        crc.setTargetID(targetId);
        crc.setKpiId(kpi.getKPI_ID());
        crc.setKpi(kpi);
        crc.setGroupID(groupId);
        return crc;
    }

    //region createTabContentView
	private void addKPIContentView(TargetEntity target,
			LinearLayout viewParent) {
		// The saved results for this target, customer, visit task and customer type are loaded
		// once and passed to every cell so each can restore its own value.
		final List<KPIEntity> kpiList = (List<KPIEntity>) getIntent()
				.getSerializableExtra("KPIList");
		List<CollResultCurrEntity> CollResultCurrList = mDB
				.getTwoDimenCollResult(target.getTARGET_ID(),
						mCustInfo.getCUST_ID(), mVisitDetail.getVISIT_TASK_ID(),
						mCustInfo.getCustTypeID());
		target.setKpiList(kpiList);

		LinearLayout layoutRowName = (LinearLayout) findViewById(R.id.layout_row_name);
		// With a 1080 px wide screen the product column and each KPI header are 360 px, or 540 px
		// when the target has only one KPI or none.
		int kpiWidth = ((mDisplayMetrics.widthPixels) / 3) * 1;

		// 监控项目少的时候加宽产品列
		if (target.getKpiList().size() < 2) {
			kpiWidth = (mDisplayMetrics.widthPixels) / 2;
		}

		// The first header cell labels the product column; tapping it toasts its text through
		// tvclick, as with the row labels below.
		TextView ProductName = new TextView(this);
		ProductName.setWidth(kpiWidth);
		ProductName.setText("产品");
		ProductName.setOnClickListener(tvclick);
		ProductName.setTextColor(Color.BLACK);
		ProductName.setTextSize(14f);
		ProductName.setGravity(Gravity.CENTER);

		layoutRowName.addView(ProductName);

		// One header cell per KPI in list order, so header columns line up with the cells each row
		// adds in the same order.
		for (int i = 0; i < target.getKpiList().size(); i++) {
			TextView KPIName = new TextView(this);
			KPIName.setWidth(kpiWidth);
			KPIName.setTextColor(Color.BLACK);
			KPIName.setTextSize(14f);
			KPIName.setText((target.getKpiList().get(i)).getKPI_NAME().trim());
			KPIName.setGravity(Gravity.CENTER);
			layoutRowName.addView(KPIName);
		}

		// Groups become the rows; they are stored on the target so the loop below reads them from
		// there.
		List<TargetGroupEntity> targetGroup = mDB.getTargetGroup(target
				.getTARGET_ID());
		target.setTargetGroupList(targetGroup);

		List<String> targetGroupTypeName = mDB.getTargetGroupTypeName(target
				.getTARGET_ID());

		for (int i = 0; i < target.getTargetGroupList().size(); i++) {

			String groupType = target.getTargetGroupList().get(i).getTARGET_GROUP_TYPE_NAME();

			// Every group whose type name equals an entry of targetGroupTypeName gets a red type
			// heading and a horizontal line above its row; a name that appears twice in that list
			// gives two headings.
			for (int j = 0; j < targetGroupTypeName.size(); j++) {

				if (targetGroupTypeName.get(j).equals(groupType)) {

					TextView GroupType = new TextView(this);
					GroupType.setWidth((mDisplayMetrics.widthPixels) / 3 * 1);
					GroupType.setTextColor(Color.BLACK);
					GroupType.setSingleLine(true);
					GroupType.setTextSize(18f);
					GroupType.setTextColor(0xffff0000);
					GroupType.setText(targetGroupTypeName.get(j));
					GroupType.setGravity(Gravity.LEFT);
					viewParent.addView(GroupType);
					// 分割线
					viewParent.addView(getSegmentation(0));
				}

			}
			// The group id ties the row's cells to their saved results and forms the first part of
			// every mCollResult key for this row.
			String GroupID = target.getTargetGroupList().get(i)
					.getTARGET_GROUP_ID();// 获取TargetGroupID

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// ll stacks the horizontal row of label and cells above a horizontal divider, and is
			// what gets added to the parent.
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);

			LinearLayout linearLayoutKPI = new LinearLayout(this);
			linearLayoutKPI.setLayoutParams(lp);
			linearLayoutKPI.setOrientation(LinearLayout.HORIZONTAL);

			TextView KPIName = new TextView(this);
			int kpiNameWidth = ((mDisplayMetrics.widthPixels) / 3) * 1;

			boolean stretchColumn = false;

			// 监控项目少的时候拉伸一列的宽度
			if (target.getKpiList().size() < 2) {
				stretchColumn = true;
				kpiNameWidth = (mDisplayMetrics.widthPixels) / 2;
			}

			ViewGroup.LayoutParams kpinameLaPas = new ViewGroup.LayoutParams(
					kpiNameWidth, ViewGroup.LayoutParams.MATCH_PARENT);

			KPIName.setLayoutParams(kpinameLaPas);
			KPIName.setText(target.getTargetGroupList().get(i)
					.getTARGET_GROUP_NAME().trim());
			KPIName.setOnClickListener(tvclick);
			KPIName.setTextColor(Color.BLACK);
			KPIName.setTextSize(14f);
			KPIName.setGravity(Gravity.CENTER_VERTICAL);

			linearLayoutKPI.addView(KPIName);

			// 加载数据
			for (int j = 0; j < target.getKpiList().size(); j++) {
				// 分割线
				linearLayoutKPI.addView(getSegmentation(1));

				try {
					addKPIInputCell(target, target.getKpiList().get(j),
							linearLayoutKPI, i, j, GroupID, CollResultCurrList,
							stretchColumn);
				} catch (Exception e) {
					Log.e("加载组件异常", e);
				}

				// A row containing any input type 14 KPI is hidden, though its cells are still
				// built and their automatic date/time values recorded. INPUT_TYPE is parsed
				// outside the try, so a non-numeric value here stops building the grid and the
				// exception propagates.
				if (Integer.parseInt(target.getKpiList().get(j).getINPUT_TYPE()) == 14) {
					linearLayoutKPI.setVisibility(View.GONE);
				}

			}

			ll.addView(linearLayoutKPI);
			ll.addView(getSegmentation(0));

			viewParent.addView(ll);

		}

	}

    /**
     * 0 gives a 1 px horizontal line across the parent and 1 a 1 px vertical line; any other value
     * would leave the layout params null, and only 0 and 1 are passed in this class.
     */
    private LinearLayout getSegmentation(int SegmentationStatus) {
        ViewGroup.LayoutParams lpSegmentation = null;
        LinearLayout Segmentation = new LinearLayout(this);
        if (SegmentationStatus == 0) {
            lpSegmentation = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            Segmentation.setBackgroundResource(R.color.white);
        } else if (SegmentationStatus == 1) {
            lpSegmentation = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            Segmentation.setBackgroundResource(R.color.white);
        }
        Segmentation.setLayoutParams(lpSegmentation);
        return Segmentation;
    }

    //endregion

    /**
     * @param target       目标
     * @param kpi          指标
     * @param view         视图
     * @param row          行
     * @param column       列
     * @param GroupID      组ID
     * @param stretchColumn 是否是拉伸列
     */
    private void addKPIInputCell(final TargetEntity target,
                                   final KPIEntity kpi, final LinearLayout view, final int row,
                                   final int column, final String GroupID,
                                   final List<CollResultCurrEntity> CollResultCurrList,
                                   final boolean stretchColumn) {

        // Input types not listed below add no widget, leaving only the divider in that column.
        switch (Integer.parseInt(kpi.getINPUT_TYPE())) {
            case 1: {// 文本类型
                // A new number-keyboard dialog is created for every text cell and stored in
                // mKeyboardInDialog, which showNumber uses.
                final LayoutInflater inflater = getLayoutInflater();
                View keyboardLayout = inflater.inflate(
                        R.layout.help_keyboard_number_dialog,
                        (ViewGroup) findViewById(R.id.dialog));
                mKeyboardInDialog = new KeyboardNumberDialog(mContext,
                        keyboardLayout);
                ClearableEditText et = new ClearableEditText(this);
                et.setCursorVisible(true);
                // Cell id is (row + 1) * 10 + column + 1, for example row 0, column 2 gives 13;
                // other cell types add or subtract fixed offsets from this base.
                et.setId(((row + 1) * 10 + column + 1));
                // The KPI must already carry a current result here, because its required flag is
                // read without a null check; "1" shows the required hint.
                if (TextUtils.equals(kpi.getCollResultCurr().getIs_required(), "1")) {
                    // 判断是否必填
                    et.setHint("必填项");
                }
                et.setTextColor(Color.BLACK);
                if (stretchColumn) {
                    et.setWidth((mDisplayMetrics.widthPixels) / 2);
                } else {
                    et.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                }
                et.setTag(newCollResultCurr(target.getTARGET_ID(), kpi, GroupID));
                // The first saved result with this cell's group id and KPI id supplies the text.
                for (int i = 0; i < CollResultCurrList.size(); i++) {
                    String CollResultGroupID = CollResultCurrList.get(i).getGroupID();
                    String CollResultKPIID = CollResultCurrList.get(i).getKpiId();
                    if (GroupID.equals(CollResultGroupID) && CollResultKPIID.equals(kpi.getKPI_ID())) {
                        // The value is restored before setOnTextChangeListener is attached, so
                        // loading it does not mark the field as changed. Only the user's own edits
                        // reach editTextLists.
                        et.setText(CollResultCurrList.get(i).getInputValue());
                        break;
                    }
                }
                setOnTextChangeListener(et);

                final KeyboardNumberDialog.KeyboardInputType keyboardType;

                // VALUE_TYPE 3 opens an integer keypad and 5 a decimal keypad; such cells are made
                // non-focusable so the soft keyboard does not open, and a tap goes to showNumber
                // instead. Other value types are typed directly.
                if (Integer.parseInt(kpi.getVALUE_TYPE()) == 3) {// 判断是否是整数
                    keyboardType = KeyboardNumberDialog.KeyboardInputType.number;
                    et.setFocusable(false);
                    et.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            showNumber(v, keyboardType);
                        }
                    });
                } else if (Integer.parseInt(kpi.getVALUE_TYPE()) == 5) {//判断是否是小数 
                    keyboardType = KeyboardNumberDialog.KeyboardInputType.numberDecimal;
                    et.setFocusable(false);
                    et.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            showNumber(v, keyboardType);
                        }
                    });
                }

                if (mIsOnlyScan) {
                    et.setEnabled(false);
                }
                view.addView(et);
                break;
            }
            case 2: { //单选框
                final RadioGroup rg = new RadioGroup(this);
                int rgWidth;
                // Example: on a 1080 px screen the group is 360 px wide, or 540 px when stretched;
                // with VALUE_TYPE "2" the buttons lie side by side at half that width, 180 px each
                // unstretched.
                if (stretchColumn) {
                    rgWidth = (mDisplayMetrics.widthPixels) / 2;
                } else {
                    rgWidth = ((mDisplayMetrics.widthPixels) / 3) * 1;
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        rgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                rg.setLayoutParams(params);
                final String[] rg_optionValueArray = getOptionValueArray(kpi
                        .getOPTION_VALUE());

                if ("2".equals(kpi.getVALUE_TYPE())) {
                    // 用于根据控件类型来判断单选钮在一行还是多列显示
                    rg.setOrientation(LinearLayout.HORIZONTAL);
                }

                // i is declared once and reset by the restore loop for every button, so it only
                // serves that loop.
                int i = 0;
                for (final String element : rg_optionValueArray) {
                    final RadioButton rbtn = new RadioButton(this);
                    rbtn.setText(element);
                    rbtn.setWidth(rgWidth);

                    if ("2".equals(kpi.getVALUE_TYPE())) {
                        rbtn.setWidth(rgWidth / 2);
                    }

                    if (mIsOnlyScan) {
                        rbtn.setEnabled(false);
                    }
                    rbtn.setTextColor(Color.BLACK);
                    // Each button gets its own tag entity, but all buttons of this group share
                    // group id and KPI id and so share one mCollResult key when saved.
                    rbtn.setTag(newCollResultCurr(target.getTARGET_ID(), kpi,
                            GroupID));
                    rbtn.setOnClickListener(radbtnOncl);

                    // 恢复已保存的选择
                    for (i = 0; i < CollResultCurrList.size(); i++) {
                        String CollResultGroupID = CollResultCurrList.get(i)
                                .getGroupID();
                        String CollResultKPIID = CollResultCurrList.get(i)
                                .getKpiId();

                        if (GroupID.equals(CollResultGroupID)
                                && CollResultKPIID.equals(kpi.getKPI_ID())) {
                            final String rbValue = rbtn.getText().toString();
                            if (rbValue.equals(CollResultCurrList.get(i)
                                    .getInputValue())) {
                                rbtn.setChecked(true);
                                rbtn.setTag(R.id.rb_selected, true);
                            }
                            break;
                        }
                    }

                    rg.addView(rbtn);
                    // A restored checked button is put in radioButtonLists so collectChangedInputs
                    // writes its value on save even if the user never taps the group.
                    autoClickRadioButton(rbtn);
                }
                view.addView(rg);
                break;
            }
            case 3: {// 多选框
                final String[] cbTextArray = getOptionValueArray(kpi
                        .getOPTION_VALUE());
                final LinearLayout ll = new LinearLayout(this);
                // Checkbox columns are always a third of the screen wide; stretchColumn is not
                // applied here.
                ll.setLayoutParams(new ViewGroup.LayoutParams(
                        ((mDisplayMetrics.widthPixels) / 3) * 1,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                for (final String element : cbTextArray) {
                    CheckBox cb = new CheckBox(this);
                    cb.setText(element);
                    cb.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                    cb.setTextColor(Color.BLACK);
                    // Restoration here uses the KPI's current result, not the saved list; its
                    // value is split on "|" and each box whose text matches a part is checked, for
                    // example "A|C" checks A and C. This happens before cbOncl is attached, so
                    // restoring records nothing.
                    if (kpi != null && kpi.getCollResultCurr() != null
                            && kpi.getCollResultCurr().getInputValue() != null
                            && !"".equals(kpi.getCollResultCurr().getInputValue())
                            && kpi.getCollResultCurr().getInputValue().trim().length() > 0) {
                        final String[] inputValueArray = getOptionValueArray(kpi
                                .getCollResultCurr().getInputValue());
                        for (final String element2 : inputValueArray) {
                            if (element.equals(element2)) {
                                cb.setChecked(true);
                            }
                        }
                    }
                    cb.setTag(newCollResultCurr(target.getTARGET_ID(), kpi,
                            GroupID));
                    cb.setOnCheckedChangeListener(cbOncl);
                    if (mIsOnlyScan) {
                        cb.setEnabled(false);
                    }
                    ll.addView(cb);
                }
                view.addView(ll);
                break;
            }
            case 4: {// 下拉框
                //得到列表选项
                String[] spinnerArrayTop = getOptionValueArray(kpi.getOPTION_VALUE());
                // The prompt goes first: options "A|B" give the array "-请选择-", "A", "B", so
                // position 0 is always the prompt that spinnerOncl ignores.
                String[] spinnerArrayLast = new String[1];
                spinnerArrayLast[0] = "-请选择-";
                //spinnerArray含有提示项和所有可供选择的value
                String[] spinnerArray = new String[spinnerArrayTop.length + spinnerArrayLast.length];
                System.arraycopy(spinnerArrayLast, 0, spinnerArray, 0, spinnerArrayLast.length);
                System.arraycopy(spinnerArrayTop, 0, spinnerArray, spinnerArrayLast.length, spinnerArrayTop.length);
                
                final Spinner sp = new Spinner(this);
                sp.setLayoutParams(new ViewGroup.LayoutParams(
                        ((mDisplayMetrics.widthPixels) / 3) * 1,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

	            final ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
	    				android.R.layout.simple_spinner_item, spinnerArray);
	    		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp.setTag(newCollResultCurr(target.getTARGET_ID(), kpi, GroupID));
                sp.setOnItemSelectedListener(spinnerOncl);
                sp.setAdapter(aa);

                // A restore is tried only when the KPI's current result is non-blank; the first
                // saved result for this group and KPI is then compared with every spinner entry,
                // and a value that is not an option leaves the prompt selected.
                if (kpi != null && kpi.getCollResultCurr() != null
                        && kpi.getCollResultCurr().getInputValue() != null
                        && !"".equals(kpi.getCollResultCurr().getInputValue())
                        && kpi.getCollResultCurr().getInputValue().trim()
                        .length() > 0) {
                    for (int j = 0; j < CollResultCurrList.size(); j++) {
                        final String CollResultGroupID = CollResultCurrList.get(j)
                                .getGroupID();
                        final String CollResultKPIID = CollResultCurrList.get(j)
                                .getKpiId();

                        if (GroupID.equals(CollResultGroupID)
                                && CollResultKPIID.equals(kpi.getKPI_ID())) {                
                            for (int k = 0; k < spinnerArray.length; k++) {
                                if (spinnerArray[k].equals(CollResultCurrList.get(j)
                                        .getInputValue())) {
                                    sp.setSelection(k);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    sp.setSelection(0);
                }
                if (mIsOnlyScan) {
                    sp.setEnabled(false);
                }
                view.addView(sp);
                break;
            }
            case 5: {
                // 日期控件
                ClearableEditText date = new ClearableEditText(this);
                date.setTextSize(15f);
                date.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                // Date cell ids subtract 200 from the base, so row 0, column 0 gives 11 - 200 =
                // -189; these ids are not used as request codes.
                date.setId(((row + 1) * 10 + column + 1 - 200));

                date.setTag(newCollResultCurr(target.getTARGET_ID(), kpi, GroupID));

                if (kpi != null && kpi.getCollResultCurr() != null
                        && kpi.getCollResultCurr().getInputValue() != null
                        && !"".equals(kpi.getCollResultCurr().getInputValue())) {
                    for (int i = 0; i < CollResultCurrList.size(); i++) {
                        String CollResultGroupID = CollResultCurrList.get(i)
                                .getGroupID();
                        String CollResultKPIID = CollResultCurrList.get(i)
                                .getKpiId();

                        if (GroupID.equals(CollResultGroupID)
                                && CollResultKPIID.equals(kpi.getKPI_ID())) {
                            // The saved text is set before setOnTextChangeListener is attached, so
                            // loading it does not mark the cell as changed.
                            date.setText(CollResultCurrList.get(i)
                                    .getInputValue());
                            break;
                        }
                    }
                }

                setCheckText(date, Integer.parseInt(kpi.getVALUE_TYPE()));
                setOnTextChangeListener(date);

                // TYPE_NULL and non-focusable stop typed input, replacing the type setCheckText
                // just set; a tap opens showDate through dateKPIEDListener instead.
                date.setInputType(InputType.TYPE_NULL);
                date.setFocusable(false);
                DatePicker datepicker = new DatePicker(this);
                // mCalendar is reset to now each time a date cell is built, so showDate opens at
                // the date current when the last date cell was created.
                mCalendar = Calendar.getInstance();
                datepicker.init(mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH),
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                mCalendar.set(year, monthOfYear, dayOfMonth);
                            }
                        });

                date.setOnClickListener(dateKPIEDListener);
                if (mIsOnlyScan) {
                    date.setEnabled(false);
                }
                view.addView(date);
                break;
            }
            // Unlike the date cell, the time cell restores from the KPI's current result rather
            // than the saved list; its id subtracts 300 from the base.
            case 6: {
                // 时间控件
                EditText dateTime = new EditText(this);
                dateTime.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                dateTime.setId(((row + 1) * 10 + column + 1 - 300));

                dateTime.setTag(newCollResultCurr(target.getTARGET_ID(), kpi,
                        GroupID));

                if (kpi != null && kpi.getCollResultCurr() != null
                        && kpi.getCollResultCurr().getInputValue() != null
                        && !"".equals(kpi.getCollResultCurr().getInputValue())) {
                    dateTime.setText(kpi.getCollResultCurr().getInputValue());
                }

                setCheckText(dateTime, Integer.parseInt(kpi.getVALUE_TYPE()));
                setOnTextChangeListener(dateTime);

                dateTime.setInputType(InputType.TYPE_NULL);
                dateTime.setFocusable(false);

                // Taps open showTime; the text it writes fires the watcher, so a picked time
                // reaches editTextLists and is saved as text.
                dateTime.setOnClickListener(timeKPIEDListener);
                if (mIsOnlyScan) {
                    dateTime.setEnabled(false);
                }
                view.addView(dateTime);
                break;
            }
            case 7: {// 拍照按钮类型
                Button btn = new Button(this);
                btn.setText("拍照");
                btn.setTextColor(Color.BLACK);
                // The photo button and its view button each take a sixth of the screen width,
                // filling one third-wide column together.
                btn.setWidth(((mDisplayMetrics.widthPixels) / 6) * 1);
                // The photo button id adds 1000 to the base and doubles as the request code, for
                // example row 0, column 0 gives 1011; the view button keeps the base 11, so
                // onActivityResult finds it at requestCode - 1000.
                btn.setId(((row + 1) * 10 + column + 1 + 1000));
                final CollResultCurrEntity crc = newCollResultCurr(
                        target.getTARGET_ID(), kpi, GroupID);
                btn.setTag(crc);
                btn.setOnClickListener(photograph);
                if (mIsOnlyScan) {
                    btn.setEnabled(false);
                }
                view.addView(btn);

                Button photoBtn = new Button(this);
                photoBtn.setText("查看");
                photoBtn.setId(((row + 1) * 10 + column + 1));
                photoBtn.setTextColor(Color.BLACK);
                photoBtn.setWidth(((mDisplayMetrics.widthPixels) / 6) * 1);
                // The view button stays invisible until a saved result for this cell exists or a
                // new photo is taken; its tag then holds the result whose input value is the photo
                // name.
                photoBtn.setVisibility(View.INVISIBLE);
                photoBtn.setOnClickListener(btn_view_listener);

                if (kpi != null && kpi.getCollResultCurr() != null
                        && kpi.getCollResultCurr().getInputValue() != null
                        && !"".equals(kpi.getCollResultCurr().getInputValue())) {
                    for (int i = 0; i < CollResultCurrList.size(); i++) {
                        String CollResultGroupID = CollResultCurrList.get(i)
                                .getGroupID();
                        String CollResultKPIID = CollResultCurrList.get(i)
                                .getKpiId();

                        if (GroupID.equals(CollResultGroupID)
                                && CollResultKPIID.equals(kpi.getKPI_ID())) {
                            btn.setText("重拍");
                            photoBtn.setVisibility(View.VISIBLE);
                            photoBtn.setTag(CollResultCurrList.get(i));
                            break;
                        }
                    }
                }
                view.addView(photoBtn);
                break;
            }
            case 13: {// 描述文本或图片
                // VALUE_TYPE "1" shows the KPI's description as read-only multi-line text; "8"
                // shows a thumbnail image; any other value type adds nothing.
                if ("1".equals(kpi.getVALUE_TYPE())) {
                    EditText descriptionText = new EditText(this);
                    descriptionText.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                    descriptionText.setId(((row + 1) * 10 + column + 1 - 300));

                    descriptionText.setTag(newCollResultCurr(target.getTARGET_ID(), kpi,
                            GroupID));

                    if (kpi != null && kpi.getDESCRIPTION() != null
                            && !"".equals(kpi.getDESCRIPTION())) {
                        descriptionText.setText(kpi.getDESCRIPTION());
                    }

                    setCheckText(descriptionText, Integer.parseInt(kpi.getVALUE_TYPE()));
                    setOnTextChangeListener(descriptionText);
                    descriptionText.setInputType(InputType.TYPE_NULL);
                    descriptionText.setEnabled(false);
                    descriptionText.setSingleLine(false);
                    view.addView(descriptionText);
                } else if ("8".equals(kpi.getVALUE_TYPE())) {
                    ImageView imageView = new ImageView(this);
                    imageView.setMaxWidth((mDisplayMetrics.widthPixels) / 3 * 1);
                    // The image is capped at a third of the width and half the width in height,
                    // while its layout height is fixed at a third of the width, 360 px on a 1080
                    // px screen.
                    imageView.setMaxHeight((mDisplayMetrics.widthPixels) / 2);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = (mDisplayMetrics.widthPixels) / 3;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setId(((row + 1) * 10 + column + 1 - 300));
                    String pictureName = kpi.getCollResultCurr().getDescription();
                    // Thumbnails are looked up under CytaRixCloudImage/Thumbs on external
                    // storage, using the description of the KPI's current result as the file name.
                    String ThumbsPath = Environment. getExternalStorageDirectory()+"/CytaRixCloudImage/Thumbs";
                    Boolean isImageHave = isPictureInFolder(ThumbsPath,pictureName);                   

                    // With no thumbnail file a camera drawable is shown and no enlarge listener is
                    // set; otherwise the decoded bitmap is shown and tapping enlarges it.
                    if (!isImageHave) {
                    	imageView.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.composer_camera));
                    } else {
                        Bitmap bm = BitmapFactory.decodeFile(ThumbsPath + "/" + pictureName);                    
                        imageView.setImageBitmap(bm);    
                        setOnImageExtendListener(imageView, bm);
                    }
                    imageView.setTag(newCollResultCurr(target.getTARGET_ID(), kpi, GroupID));
                    view.addView(imageView);
                }
                break;
            }
            case 14: {// 当前日期或时间
                String time = "";
                // VALUE_TYPE "6" keeps the first eight characters of DateTimeUtils.GenerateDate()
                // and "7" the rest; the value is set on the current result of the tag's KPI, that
                // KPI goes into mKPIResult, and autoTimeCrc keeps the last such cell.
                if ("6".equals(kpi.getVALUE_TYPE())) {
                    time = DateTimeUtils.GenerateDate().substring(0, 8);
                    autoTimeCrc = newCollResultCurr(target.getTARGET_ID(), kpi, GroupID);
                    KPIEntity kpi1 = autoTimeCrc.getKpi();
                    kpi1.getCollResultCurr().setInputValue(time);
                    mKPIResult.put(autoTimeCrc.getKpiId(), kpi1);
                } else if ("7".equals(kpi.getVALUE_TYPE())) {
                    time = DateTimeUtils.GenerateDate().substring(8);
                    autoTimeCrc = newCollResultCurr(target.getTARGET_ID(), kpi, GroupID);
                    KPIEntity kpi3 = autoTimeCrc.getKpi();
                    kpi3.getCollResultCurr().setInputValue(time);
                    mKPIResult.put(autoTimeCrc.getKpiId(), kpi3);
                }

                // 时间控件
                EditText dateTime = new EditText(this);
                dateTime.setWidth(((mDisplayMetrics.widthPixels) / 2));
                dateTime.setId(((row + 1) * 10 + column + 1 - 300));

                dateTime.setTag(newCollResultCurr(target.getTARGET_ID(), kpi,
                        GroupID));
                // The text is set before the watcher is attached and the field is disabled, so
                // this cell does not enter editTextLists.
                dateTime.setText(time);

                setCheckText(dateTime, Integer.parseInt(kpi.getVALUE_TYPE()));
                setOnTextChangeListener(dateTime);
                dateTime.setInputType(InputType.TYPE_NULL);
                dateTime.setEnabled(false);
                view.addView(dateTime);
                break;
            }
            case 16: {//多行文本限定
                EditText et = new EditText(this);
                et.setCursorVisible(true);
                et.setId(((row + 1) * 10 + column + 1));
                et.setTextColor(Color.BLACK);
                et.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                // On a screen 1920 px tall the box is 384 px high; the length filter caps input at
                // LENGTH_ZNAME, 250 characters.
                et.setHeight(mDisplayMetrics.heightPixels / 5);//设置输入框的长和高
                et.setTag(newCollResultCurr(target.getTARGET_ID(), kpi, GroupID));//传递当前点击KPI相关信息
                //限制最大字符数
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(LENGTH_ZNAME);
                et.setFilters(filters);

                for (int i = 0; i < CollResultCurrList.size(); i++) {
                    String CollResultGroupID = CollResultCurrList.get(i).getGroupID();
                    String CollResultKPIID = CollResultCurrList.get(i).getKpiId();
                    if (GroupID.equals(CollResultGroupID)
                            && CollResultKPIID.equals(kpi.getKPI_ID())
                            ) {
                        et.setText(CollResultCurrList.get(i).getInputValue());
                        break;
                    }
                }

                setOnTextChangeListener(et);

                et.setGravity(Gravity.TOP | Gravity.LEFT);//默认从左上角输入
                et.setVerticalScrollBarEnabled(true);

                if (mIsOnlyScan) {
                    et.setEnabled(false);
                }
                view.addView(et);
                break;
            }
            case 22:// 点击需求控件类型
            {
                Button btDemand = new Button(this);
                btDemand.setTextColor(Color.BLACK);
                btDemand.setWidth(((mDisplayMetrics.widthPixels) / 3) * 1);
                // Like the photo button, the id adds 1000 to the base and is the request code for
                // OnDemandActivity; onActivityResult handles result code 4 by writing the returned
                // count into this button's text.
                btDemand.setId(((row + 1) * 10 + column + 1 + 1000));
                final CollResultCurrEntity crc = newCollResultCurr(target.getTARGET_ID(), kpi, GroupID);
                btDemand.setTag(crc);

                for (int i = 0; i < CollResultCurrList.size(); i++) {
                    final String CollResultGroupID = CollResultCurrList.get(i).getGroupID();
                    final String CollResultKPIID = CollResultCurrList.get(i).getKpiId();
                    if (GroupID.equals(CollResultGroupID) && CollResultKPIID.equals(kpi.getKPI_ID())) {
                        btDemand.setText(CollResultCurrList.get(i).getInputValue());
                        break;
                    }
                }

                btDemand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // The cell's tag entity and the visit status are handed to
                        // OnDemandActivity.
                        Intent intent = new Intent();
                        CollResultCurrEntity crc = (CollResultCurrEntity) v.getTag();
                        intent.putExtra("Crc", crc);
                        intent.putExtra("status", mVisitDetail.getSTATUS());
                        intent.setClass(mContext, OnDemandActivity.class);
                        startActivityForResult(intent, v.getId());
                    }
                });
                if (mIsOnlyScan) {
                    btDemand.setEnabled(false);
                }
                view.addView(btDemand);
                break;
            }
            default:
                break;
        }

    }

    //已选中的单选按钮加入待保存列表
    private void autoClickRadioButton(final RadioButton rbtn) {
        // Called only from the radio builder; a checked button is moved to the end of
        // radioButtonLists, giving it the same standing as a clicked button.
        if (rbtn.isChecked()) {
            rbtn.setChecked(true);
            if (!radioButtonLists.contains(rbtn)) {
                radioButtonLists.add(rbtn);
            } else {
                radioButtonLists.remove(rbtn);
                radioButtonLists.add(rbtn);
            }
        }
    }

    //region 显示数字键盘
    protected void showNumber(final View v,
                              final KeyboardNumberDialog.KeyboardInputType inputType) {
        // The field's current text is passed to the dialog as its starting value, and the text it
        // returns is set on the field, which fires the watcher and queues the field for saving.
        final ClearableEditText myNumber = (ClearableEditText) v;
        myNumber.setInputType(InputType.TYPE_NULL);
        mKeyboardInDialog.BuilderUpdate("数字键盘",
                new KeyboardNumberDialog.OnTextSetListener() {
                    @Override
                    public void onTextSet(View view, String senderValue) {
                        myNumber.setText(senderValue);
                    }
                }, myNumber.getText().toString(), inputType);
        mKeyboardInDialog.show();
        myNumber.setCursorVisible(true);
    }
    //endregion

    //region 过滤器

    public static boolean isContainChinese(String content) {
        // Each character is tested on its own against the CJK range U+4E00 to U+9FA5; an empty
        // string returns false.
        int length = content.length();
        for (int i = 0; i < length; i++) {
            if (content.substring(i, i + 1).matches("[\u4e00-\u9fa5]+"))
                return true;
        }
        return false;
    }

    // 含中文时按较短的最大长度限制输入
    public static class AdnNameLengthFilter implements InputFilter {
        private int nMax;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!isContainChinese(dest.toString()) && !isContainChinese(source.toString())) {
                nMax = LENGTH_ENAME;
            } else {
                nMax = LENGTH_ZNAME;
            }
            // keep is the room left after removing the replaced span. Example: cap 250, 248
            // characters present, nothing replaced, 5 typed: keep is 2, so only the first two are
            // accepted; keep of 0 or less returns "" to reject all, and room for everything
            // returns null to accept it unchanged.
            int keep = nMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }
    //endregion

    //region 判断SD卡中文件是否存在，目录不存在时创建目录
    public boolean isPictureInFolder(String strFolder, String picName) {
        // Returns true when the folder exists and holds the file. A missing folder is created, and
        // the result is then true only if mkdirs succeeded and the file exists.
        boolean result = true;
        File file = new File(strFolder);

        File picfile = new File(strFolder + "/" + picName);


        if (!file.exists()) {
            if (!file.mkdirs() || !picfile.exists()) {
                result = false;
            }
        } else if (!picfile.exists()) {
            result = false;
        }
        return result;
    }
    //endregion

    //region 点击事件响应函数

    private void showDate(final View v) {
        // The dialog opens at mCalendar's date, and DatePicker months start at 0, so picking March
        // gives monthOfYear 2, passed on as 3.
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                                  final int dayOfMonth) {
                ((EditText) v).setText(DateTimeUtils.getEditTextDate(year,
                        monthOfYear + 1, dayOfMonth));
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime(final View v) {
        int currentHour, currentMinute;
        final String strTime = ((EditText) v).getText().toString();
        // An empty field starts the dialog at mCalendar's hour and minute; otherwise the text must
        // be "hour:minute", and anything else throws.
        if (TextUtils.isEmpty(strTime)) {
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            currentMinute = mCalendar.get(Calendar.MINUTE);
        } else {
            final String[] splitTime = strTime.split(":");
            currentHour = Integer.parseInt(splitTime[0]);
            currentMinute = Integer.parseInt(splitTime[1]);
        }
        new TimePickerDialog(mContext,
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(final TimePicker view, final int hourOfDay,
                                          final int minute) {
                        // Only minutes are zero-padded, so 9 hours and 5 minutes are written as
                        // "9:05", in 24-hour form.
                        String s = new StringBuilder().append(minute).toString();
                        if (s.length() == 1) {
                            s = "0" + minute;
                        }

                        ((EditText) v).setText(new StringBuilder()
                                .append(hourOfDay).append(":").append(s)
                                .toString());
                    }
                }, currentHour, currentMinute, true).show();
    }

    //endregion

    private final View.OnClickListener dateKPIEDListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showDate(v);
        }
    };
    private final View.OnClickListener timeKPIEDListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A field whose text cannot be parsed as a time is logged here and no dialog opens.
            try {
                showTime(v);
            } catch (Exception e) {
                Log.e("弹出时间框异常", e);
            }
        }
    };

    //region 缓存有改动的输入框
    List<EditText> editTextLists = new ArrayList<EditText>();
    //endregion

    private void setOnTextChangeListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first change adds the field; the latest text is read from the field
                // itself at save time.
                if (!editTextLists.contains(et)) {
                    editTextLists.add(et);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //region 收集界面上的输入数据

    private void collectChangedInputs() {
        //遍历有改动的输入框
        for (final EditText et : editTextLists) {
            // Text is trimmed, so a field holding only spaces is saved as "".
            String value = et.getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            try {
                final CollResultCurrEntity crc = (CollResultCurrEntity) et
                        .getTag();
                // The value goes to the tag entity, to the KPI's current result and to a fresh
                // entity under group id plus KPI id in mCollResult, replacing any earlier value
                // for that cell.
                crc.setInputValue(value);
                final KPIEntity kpi = crc.getKpi();
                final String GroupIDAndKPIID = crc.getGroupID() + crc.getKpiId();
                kpi.getCollResultCurr().setInputValue(value);
                final CollResultCurrEntity collResultCurrEntity = new CollResultCurrEntity();
                collResultCurrEntity.setInputValue(value);
                collResultCurrEntity.setKpiId(kpi.getKPI_ID());
                collResultCurrEntity.setGroupID(crc.getGroupID());
                collResultCurrEntity.setKpi(kpi);
                mCollResult.put(GroupIDAndKPIID, collResultCurrEntity);

                // For VALUE_TYPE "2" a 5-character limit is attached after the value is read, so
                // it only affects later typing.
                if ("2".equals(kpi.getVALUE_TYPE())) {
                    et.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(5)
                    });
                }
            } catch (Exception e) {
                Log.e("保存文本数据异常", e);
            }

        }

        //遍历点击过的单选按钮
        for (final RadioButton radio : radioButtonLists) {
            final RadioGroup rg = (RadioGroup) radio.getParent();
            // touchId is the RadioGroup's view id, copied onto the entry.
            final int touchId = rg.getId();
            final boolean isChecked = radio.isChecked();
            String value;
            if (isChecked) {
                value = radio.getText().toString();
            } else {
                value = "";
            }
            try {
                final CollResultCurrEntity crc = (CollResultCurrEntity) radio.getTag();
                final KPIEntity kpi = crc.getKpi();
                final String GroupIDAndKPIID = crc.getGroupID() + crc.getKpiId();
                mKPIResult.put(crc.getKpiId(), kpi);
                CollResultCurrEntity collResultCurrEntity = new CollResultCurrEntity();
                collResultCurrEntity.setInputValue(value);
                collResultCurrEntity.setKpiId(kpi.getKPI_ID());
                collResultCurrEntity.setGroupID(crc.getGroupID());
                collResultCurrEntity.setKpi(kpi);
                collResultCurrEntity.setTouchId(touchId);
                mCollResult.put(GroupIDAndKPIID, collResultCurrEntity);
            } catch (Exception e) {
                Log.e("保存单选数据异常", e);
            }
        }
    }

    //endregion

    //region 点击查看大图
    private void setOnImageExtendListener(final ImageView imageView, final Bitmap bm) {
        // Each tap inflates a new overlay holding the full bitmap and adds it to the main content;
        // tapping the overlay removes the one stored in mView.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                //显示大图，点击后关闭
                mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_view, null);
                final ImageView imageView = (ImageView) mView.findViewById(R.id.iv_details);
                imageView.setImageBitmap(bm);
                mLayoutMainContent.addView(mView);
                mView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        mLayoutMainContent.removeView(mView);
                    }
                });
            }
        });
    }

    //endregion

    //region 相机响应事件

    //查看照片
    private final View.OnClickListener btn_view_listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ShowPicture.class);
            Bundle bundle = new Bundle();
            // The stored input value is the photo file name and the KPI name is its label; the tag
            // comes from the saved result or from onActivityResult.
            bundle.putString("photoName", ((CollResultCurrEntity) v.getTag())
                    .getInputValue());
            bundle.putString("photoType", ((CollResultCurrEntity) v.getTag())
                    .getKpi().getKPI_NAME());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //endregion

    //单选按钮响应事件，再次点击已选中的按钮取消选择
    List<RadioButton> radioButtonLists = new ArrayList<RadioButton>();
    private final View.OnClickListener radbtnOncl = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final RadioButton rb = (RadioButton) v;
            final RadioGroup rg = (RadioGroup) rb.getParent();
            boolean isSelected = false;
            try {
                // A button without an rb_selected tag yields null, whose unboxing throws; that is
                // caught and the button counts as not selected.
                isSelected = (Boolean) rb.getTag(R.id.rb_selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every button of the group is unchecked and untagged first, so after the click at
            // most one button is checked. Example: tapping a checked "是" leaves nothing checked,
            // and tapping it again checks it.
            rg.clearCheck();
            for (int index = 0; index < rg.getChildCount(); index++) {
                final RadioButton radio = (RadioButton) rg.getChildAt(index);
                radio.setTag(R.id.rb_selected, false);
                radio.setChecked(false);
            }
            if (isSelected) {
                rb.setChecked(false);
                rb.setTag(R.id.rb_selected, false);
            } else {
                // negativeAnswersExplained records whether the last choice made was "否". checkVisit resets it
                // before using it.
                if (rb.getText().toString().equals("否")) {
                    negativeAnswersExplained = true;
                } else {
                    negativeAnswersExplained = false;
                }
                rb.setChecked(true);
                rb.setTag(R.id.rb_selected, true);
            }

            // Moving the button to the end makes its state the one collectChangedInputs writes last for
            // this group and KPI.
            if (!radioButtonLists.contains(rb)) {
                radioButtonLists.add(rb);
            } else {
                radioButtonLists.remove(rb);
                radioButtonLists.add(rb);
            }
        }
    };

    private final View.OnClickListener photograph = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Photos need mounted external storage; otherwise a toast is shown and no camera is
            // started.
            final String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The tapped cell's entity is kept in photoCrc so onActivityResult knows which
                // cell the photo is for; the button id, 1000 or more, is the request code.
                photoCrc = (CollResultCurrEntity) v.getTag();
                try {
                    Intent intent = new Intent();
        			intent.setClass(mContext, TaskCameraActivity.class);
                    startActivityForResult(intent,v.getId());
                } catch (Exception e) {
                    Toast.makeText(mContext, "创建图片存储目录信息失败", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(mContext, "SD卡不存在，请插入SD卡!", Toast.LENGTH_LONG)
                        .show();
            }

        }
    };

    /**
     * Set by each photo tap and read when the camera returns, so one photo request is tracked at a
     * time.
     */
    private CollResultCurrEntity photoCrc = null;
    private final CollResultCurrEntity recordCrc = null;
    private CollResultCurrEntity autoTimeCrc = null;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照按钮和需求按钮的 id 都加了 1000
        if (requestCode < 5000 && requestCode >= 1000) {
            if (resultCode == TaskCameraActivity.camera_done) {
                try {
                    // The camera leaves picture.jpg; it is renamed to its MD5 name plus ".jpg" in
                    // the image folder, that file is copied to the temp path, and the old path is
                    // deleted.
                    File picture = new File(SDCardUtils.getImageParentPath(mContext,
                            "picture.jpg"));
                    if (picture.exists()) {
                        // 获取文件并重命名
                        final String md5PhotoName = ImageProcessingTools.getMD5Name(picture)
                                + ".jpg";
                        final String imagePath = SDCardUtils.getImagePath(mContext,
                                md5PhotoName);
                        picture.renameTo(new File(imagePath));
                        copyFile(imagePath, SDCardUtils.getImageTempPath(
                                mContext, md5PhotoName));
                        picture.delete();

                        final KPIEntity kpi = photoCrc.getKpi();
                        kpi.getCollResultCurr().setInputValue(md5PhotoName);

                        // The photo name is recorded in multimedia storage with type "1" and
                        // becomes the cell's pending result under group id plus KPI id.
                        mDB.addMultimediaStorage(md5PhotoName, "1");

                        final String GroupIDAndKPIID = photoCrc.getGroupID()
                                + photoCrc.getKpiId();
                        final CollResultCurrEntity collResultCurrEntity = new CollResultCurrEntity();
                        collResultCurrEntity.setInputValue(md5PhotoName);
                        collResultCurrEntity.setKpiId(kpi.getKPI_ID());
                        collResultCurrEntity.setGroupID(photoCrc.getGroupID());
                        collResultCurrEntity.setKpi(kpi);
                        collResultCurrEntity.setTouchId(photoCrc.getTouchId());
                        mCollResult.put(GroupIDAndKPIID, collResultCurrEntity);

                        // 查看按钮的 id 比拍照按钮小 1000
                        final Button btn = (Button) findViewById(requestCode - 1000);
                        btn.setVisibility(View.VISIBLE);
                        btn.setTag(collResultCurrEntity);
                     
                        final Button btn1 = (Button) findViewById(requestCode);
                        btn1.setText("重拍");
                    } else {
                        Toast.makeText(this, "照片不存在！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (IOException e1) {
                    Toast.makeText(this, "文件异常!", Toast.LENGTH_LONG).show();
                    Log.e("文件异常", e1);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "系统异常!", Toast.LENGTH_LONG).show();
                    Log.e("系统异常", e);
                    return;
                } catch (OutOfMemoryError eo) {
                    Toast.makeText(this, "内存不足,请退出系统再尝试!", Toast.LENGTH_LONG)
                            .show();
                    Log.e("内存不足,请退出系统再尝试", eo);
                    return;
                }
            }
            // Result code 4 comes from the demand screen: the count becomes the button text, a
            // negative count clears it, and the returned entity replaces the pending result for
            // its group and KPI.
            if (resultCode == 4) {
                final Button btn = (Button) findViewById(requestCode);
                int count = data.getIntExtra("count", 0);
                if (count < 0) {
                    btn.setText("");
                } else {
                    btn.setText(String.valueOf(count));
                }
                CollResultCurrEntity crc = new CollResultCurrEntity();
                crc = (CollResultCurrEntity) data
                        .getSerializableExtra("CollResultCurrEntity");
                final String GroupIDAndKPIID = crc.getGroupID() + crc.getKpiId();
                mCollResult.put(GroupIDAndKPIID, crc);                   
            }
        } else if (resultCode == 1) {
            if (requestCode >= 5000) {
                KPIEntity kpi = recordCrc.getKpi();
                String fileName = data.getStringExtra("recordFileName");
                kpi.getCollResultCurr().setInputValue(fileName);
                mKPIResult.put(recordCrc.getKpiId(), kpi);
                final Button btn = (Button) findViewById(requestCode - 5000);
                btn.setVisibility(View.VISIBLE);
                btn.setTag(newCollResultCurr(recordCrc.getTargetID(), kpi, photoCrc.getGroupID()));
                final Button btn1 = (Button) findViewById(requestCode);
                btn1.setText("重录");
            }
        }
    }

    // 拷贝文件
    public void copyFile(final String oldPath, final String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                // Each stream is closed in its own finally block, so the input is closed even if
                // opening or writing the output fails.
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            Log.e("复制单个文件操作出错", e);
        }
    }

    // region 文字检验区域
    /**
     * 根据文本类型设置输入类型
     *
     * @param et
     * @param valueType 文本类型
     */
    private void setCheckText(final EditText et, final int valueType) {
        // 1 sets text, 3 digits, 4 and 5 the phone keypad, 6 and 7 the URI and e-mail variations;
        // other value types leave the input type unchanged.
        switch (valueType) {
            case 1: {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            }
            case 3:
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 4:
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 5:
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 6:
                et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case 7:
                et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                break;
        }
    }

    // region 字段切割
    /**
     * 分割字符串(用"|"分隔的选项)
     *
     * @param optionValueStr
     */
    private String[] getOptionValueArray(String optionValueStr) {
        // "A|B" gives two options and "A" one; "" gives an empty array, so no buttons or boxes are
        // built. String.split drops trailing empties, so "A|" gives only "A", while "|A" gives ""
        // and "A". A null argument throws.
        String[] OptionValueArray;
        if (optionValueStr.indexOf("|") != -1) {
            OptionValueArray = optionValueStr.split("\\|");
        } else if (optionValueStr.length() > 0) {
            OptionValueArray = new String[1];
            OptionValueArray[0] = optionValueStr;
        } else {
            OptionValueArray = new String[0];
        }
        return OptionValueArray;
    }

    // 显示label名称
    private final View.OnClickListener tvclick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final TextView tx = (TextView) v;
            ShowCollectName(tx.getText().toString());
        }
    };

    // 弹出label名称
    private void ShowCollectName(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // endregion

    //region 下拉框响应事件
    private final AdapterView.OnItemSelectedListener spinnerOncl = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent,
                                   final View view, final int position, final long id) {
            // 第 0 项为"请选择"提示
            if (position != 0) {
                final CollResultCurrEntity crc = (CollResultCurrEntity) parent
                        .getTag();
                final KPIEntity kpi = crc.getKpi();
                mKPIResult.put(crc.getKpiId(), kpi);

                final String GroupIDAndKPIID = crc.getGroupID() + crc.getKpiId();
                CollResultCurrEntity collResultCurrEntity = new CollResultCurrEntity();
                // The selected option text becomes the pending result for this group and KPI,
                // replacing an earlier choice.
                collResultCurrEntity.setInputValue(parent.getSelectedItem().toString());
                collResultCurrEntity.setKpiId(kpi.getKPI_ID());
                collResultCurrEntity.setGroupID(crc.getGroupID());
                collResultCurrEntity.setKpi(kpi);
                mCollResult.put(GroupIDAndKPIID, collResultCurrEntity);
            }

            // Focus moves to the selected item view, taking it from any text field.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };
    //endregion

    // region 多选复选框逻辑，选中值以"|"拼接
    private final CompoundButton.OnCheckedChangeListener cbOncl = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                                     final boolean isChecked) {
            // Checking a box with a non-empty label adds its text; any other change, including
            // unchecking, goes to the removal branch.
            if (isChecked && buttonView.getText() != null
                    && !"".equals(buttonView.getText())) {
                final CollResultCurrEntity crc = (CollResultCurrEntity) buttonView
                        .getTag();
                final KPIEntity kpi = crc.getKpi();

                // The new value is built from the cell's pending result, or the KPI's current
                // result before any change, and is stored on this entity. A leading "|" left by an empty start is
                // stripped below, and "||" is collapsed. Example: "" plus "A" gives "|A", then
                // "A".
                crc.setInputValue(currentCheckValue(crc)
                        .trim() + "|" + buttonView.getText().toString().trim());

                if (crc.getInputValue().trim().indexOf("|") == 0) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .substring(1, crc.getInputValue().length()));
                }
                if (crc.getInputValue().trim().endsWith("|")) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .substring(0, crc.getInputValue().trim().length() - 1));
                }
                if (crc.getInputValue().trim().indexOf("||") != -1) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .replace("||", "|"));
                }
                // The KPI is marked as having a value, and putCheckValue stores the string so the
                // next change to this cell builds on it.
                mKPIResult.put(crc.getKpiId(), kpi);
                putCheckValue(crc);

            } else {
                final CollResultCurrEntity crc = (CollResultCurrEntity) buttonView
                        .getTag();
                final KPIEntity kpi = crc.getKpi();
                // Unchecking removes the matching option from the cell's pending or stored
                // string. The stripping below tidies the separators, and an empty result
                // drops the KPI from mKPIResult.
                crc.setInputValue(removeOption(currentCheckValue(crc)
                        .trim(), buttonView.getText().toString().trim()));

                if (crc.getInputValue().trim().indexOf("|") == 0) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .substring(1, crc.getInputValue().length()));
                }
                if (crc.getInputValue().trim().endsWith("|")) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .substring(0, crc.getInputValue().trim().length() - 1));
                }
                if (crc.getInputValue().trim().indexOf("||") != -1) {
                    crc.setInputValue(crc.getInputValue().trim()
                            .replace("||", "|"));
                }
                mKPIResult.put(crc.getKpiId(), kpi);
                putCheckValue(crc);

                if ("".equals(crc.getInputValue())) {
                    mKPIResult.remove(crc.getKpiId());
                }
            }
        }
    };

    /**
     * The pending mCollResult entry for the cell wins; before any change the KPI's stored value is
     * used, and null becomes "". Example: stored "A", then checking "B" gives "A|B".
     */
    private String currentCheckValue(final CollResultCurrEntity crc) {
        final CollResultCurrEntity saved = mCollResult.get(crc.getGroupID() + crc.getKpiId());
        if (saved != null && saved.getInputValue() != null) {
            return saved.getInputValue();
        }
        final String stored = crc.getKpi().getCollResultCurr().getInputValue();
        return stored == null ? "" : stored;
    }

    private void putCheckValue(final CollResultCurrEntity crc) {
        // A fresh entity replaces the cell's pending entry with the tag's current value.
        final CollResultCurrEntity entity = new CollResultCurrEntity();
        entity.setInputValue(crc.getInputValue());
        entity.setKpiId(crc.getKpiId());
        entity.setGroupID(crc.getGroupID());
        entity.setKpi(crc.getKpi());
        mCollResult.put(crc.getGroupID() + crc.getKpiId(), entity);
    }

    /**
     * Every part equal to the option is dropped and the rest rejoined with single "|" signs;
     * example "A|B|A" without "A" gives "B", and "" gives "".
     */
    private String removeOption(final String value, final String option) {
        final StringBuilder sb = new StringBuilder();
        for (final String element : getOptionValueArray(value)) {
            if (!element.trim().equals(option)) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(element.trim());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Item id 2 is the one onOptionsItemSelected handles; in view-only mode there is no save
        // item at all.
        if (!mIsOnlyScan) {
            menu.add(Menu.NONE, 2, 1, "保存").setIcon(R.drawable.save);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                handleSaveAction();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void handleSaveAction() {
        // Text and radio values only reach mCollResult here, so they must be collected before the
        // check and the save read it.
        collectChangedInputs();

        // Only targets whose MARK is "2" need the explanation check; a failure shows a toast and
        // keeps the screen open without saving.
        if (TextUtils.equals("2", mTargetEntity.getMARK())) {
            checkVisit();
            if (!negativeAnswersExplained) {
                Toast.makeText(mContext, "请在否项后填写说明！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // On success the screen closes; on failure it stays open and the pending results stay in
        // memory.
        if (saveVisitResult()) {
            Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ToastUtils.showCenterToast(mContext, "保存失败！");
        }
    }

    private void checkVisit() {
        // negativeAnswersExplained starts true. It is cleared when, for a radio entry answered "否", the number of
        // entries in mCollResult sharing its group id is odd. Example: the "否" answer plus one
        // explanation text give 2, which passes; the answer alone gives 1, which fails.
        negativeAnswersExplained = true;
        final Iterator<?> iter = mCollResult.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            final Map.Entry<String, CollResultCurrEntity> entry = (Map.Entry<String, CollResultCurrEntity>) iter
                    .next();
            // Only radio entries (input type "2") whose value is "否" are checked; the count
            // includes that entry itself, and the first odd count ends the scan.
            if (!"否".equals(entry.getValue().getInputValue())) {
                continue;
            }
            if (!"2".equals(entry.getValue().getKpi().getINPUT_TYPE())) {
                continue;
            }
            final String groupId = entry.getValue().getGroupID();
            final Iterator<?> iter1 = mCollResult.entrySet().iterator();
            int count = 0;
            while (iter1.hasNext()) {
                @SuppressWarnings("unchecked")
                final Map.Entry<String, CollResultCurrEntity> otherEntry = (Map.Entry<String, CollResultCurrEntity>) iter1
                        .next();
                if (otherEntry.getValue().getGroupID().equals(groupId)) {
                    count++;
                }
            }
            if (count % 2 != 0) {
                negativeAnswersExplained = false;
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * Nothing is written for a submitted, unsynced visit (status "2", sync flag "0"), the same
     * state judgeIsOnlyScan treats as view only. The return value is false if any entry fails to
     * be written. An empty mCollResult returns false, so saving with no changes reports failure.
     */
    private boolean saveVisitResult() {
        // result ends up holding only the last write's outcome, while allSaved remembers any
        // failure; the loop keeps writing after a failure.
        boolean result = false;
        boolean allSaved = true;
        if (!(TextUtils.equals("2", mVisitDetail.getSTATUS()) && TextUtils.equals("0", mVisitDetail.getSYNC_FLAG()))) {
            final Iterator<?> iter = mCollResult.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                final Map.Entry<String, CollResultCurrEntity> entry = (Map.Entry<String, CollResultCurrEntity>) iter
                        .next();
                // Each entry is written with the visit's task, customer, customer type, target,
                // salesman code, status and sync flag.
                result = mDB.saveTwoDimenCollResult(
                        mVisitDetail.getVISIT_TASK_ID(),
                        mCustInfo.getCUST_ID(), mCustInfo.getCustTypeID(),
                        mTargetEntity.getTARGET_ID(), entry.getValue(),
                        mVisitDetail.getSALESMAN_EMP_CODE(),
                        mVisitDetail.getSTATUS(), mVisitDetail.getSYNC_FLAG());
                if (!result) {
                    allSaved = false;
                }
            }
        }
        return result && allSaved;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back press of a key repeat is handled here; for a visit with status "2"
        // the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 自定义返回键处理
            if (!TextUtils.equals("2", mVisitDetail.getSTATUS())) {
                // When mKPIResult holds any KPI the screen closes at once; pending results are not
                // saved on this path.
                if ((mKPIResult != null) && (mKPIResult.size() > 0)) {
                    finish();
                } else {
                    // With no KPI values recorded the user is asked first; "是" runs
                    // deleteStopProductTemp and then closes, while "否" only dismisses the dialog.
                    new AlertDialog.Builder(mContext)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("您确定要返回吗？")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mDB.deleteStopProductTemp();
                                            finish();
                                        }
                                    }).setNegativeButton("否", null).show();
                }
                // Returning true consumes the key so the default back handling does not also close
                // the screen.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing is released here; the database is closed in onDestroy.
     */
    @Override
    public void releaseMemory() {

    }

}
