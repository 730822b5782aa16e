/*
 * Lets a user view and edit a table of dated counts for one KPI record passed in the intent, then
 * saves the changes to a temp store and returns the summed count. Rows loaded from the database
 * and rows added by the user share one numbering. Each row's views get the row index as their id,
 * so an id below ondemandEntityList.size() means a history row and any higher id means a new row.
 * Edits go into the result map keyed by that id, each marked with an operation code, and count is
 * kept as a running total as rows change. With status "2" the screen opens read-only.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neil.myandroidtools.log.Log;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.OndemandEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.view.KeyboardNumberDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OnDemandActivity extends Activity {
	private ImageView add;
	private Button save;
	private Calendar c;

	private LinearLayout record_container;
	private ViewGroup.LayoutParams lp;
	/**
	 * Screen size, read once in onCreate; column widths are taken as fractions of widthPixels.
	 */
	protected DisplayMetrics dm;
	/**
	 * Shared number-pad dialog; each call to addContentView replaces it, and touch listeners read
	 * this field when they fire, so they use whichever instance was created last.
	 */
	private KeyboardNumberDialog keyboardInDialog = null;

	// 全局id (id 用于 xml 控件ID 在布局内部是唯一的)
	private int id = 0;
	// 判断 日期和即期品数 是否为空
	private boolean canSave = true;

	// KPI 实体类
	private CollResultCurrEntity crc;

	// 即期 实体类 集合
	private List<OndemandEntity> ondemandEntityList = null;

	// DB 对象
	private ManagerDB mDB = null;

	// 即期品数 总和
	private int count = 0;

	// opear 结果集
	private final HashMap<String, OndemandEntity> result = new HashMap<String, OndemandEntity>();

	// 运营类型
	private String opearType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ondemand);
		// The DB helper opened here is closed in onDestroy.
		mDB = new ManagerDB(this);
		((TextView) findViewById(R.id.textView_title_center))
				.setText("门店指标采集");
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 获取屏幕宽高
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The KPI record arrives serialized; it is read here and sent back on save with its input
		// value updated.
		crc = (CollResultCurrEntity) getIntent().getSerializableExtra("Crc");
		opearType = getIntent().getStringExtra("opearType");
		// Status "2" overrides whatever opearType was passed and forces the read-only "View" mode
		// that findViewByID and addContentView check.
		if ("2".equals(getIntent().getStringExtra("status"))) {
			opearType = "View";
		}

		// 获取 DB表信息
		ondemandEntityList = mDB.getOndemandList(crc);

		// 初始化 界面控件
		findViewByID();

		// 控件 监听器
		setListener();

		//加载历史 日期
		loadHistoryRows();

	}

	/**
	 * 
	 * 功能：加载历史 日期<br/>
	 */
	private void loadHistoryRows() {
		// Runs after findViewByID, so the header is already in record_container and history rows
		// appear below it in list order, taking indexes 0 to n-1.
		for (int i = 0; i < ondemandEntityList.size(); i++) {
			addContentView(id, ondemandEntityList.get(i));
			id++;

			// 获取 改变的  数值
			OndemandEntity entity = new OndemandEntity();
			entity.setId(id);
			entity.setDate(ondemandEntityList.get(i).getDate());
			entity.setNum(ondemandEntityList.get(i).getNum());
			entity.setOpear(0);
			entity.setStopProductId(ondemandEntityList.get(i)
					.getStopProductId());

			// count starts as the sum of the loaded counts, e.g. rows of 3 and 5 give 8.
			count+=Integer.parseInt(entity.getNum());
		}
	}

	/**
	 * 
	 * 功能：初始化控件<br/>
	 */
	private void findViewByID() {
		add = (ImageView) findViewById(R.id.add);
		save = (Button) findViewById(R.id.save);
		record_container = (LinearLayout) findViewById(R.id.record_container);

		// This picker is never added to the layout; its listener only copies date changes into c,
		// whose current values seed the dialog in showDate.
		DatePicker datepicker = new DatePicker(this);// 功能那就是构建年月日
		c = Calendar.getInstance();
		datepicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						c.set(year,monthOfYear,dayOfMonth);
					}
				});
		
		// 设置表头属性 （动态赋值）
		LinearLayout linearLayoutHeadLine = new LinearLayout(this);
		linearLayoutHeadLine.setLayoutParams(lp);
		linearLayoutHeadLine.setOrientation(LinearLayout.HORIZONTAL);

		TextView date = new TextView(this);
		// Integer division runs first: on a 1080-pixel screen 1080 / 20 * 9 gives 54 * 9 = 486, so
		// each column is 45% of the width.
		date.setWidth(dm.widthPixels / 20 * 9);
		date.setTextColor(Color.BLACK);
		date.setText("日期");
		date.setTextSize(16);
		date.setGravity(Gravity.CENTER);
		linearLayoutHeadLine.addView(date);

		TextView ondemandNum = new TextView(this);
		ondemandNum.setWidth(dm.widthPixels / 20 * 9);
		ondemandNum.setTextColor(Color.BLACK);
		ondemandNum.setTextSize(16);
		ondemandNum.setText("即期品数");
		ondemandNum.setGravity(Gravity.CENTER);

		// A 2-pixel vertical divider sits between the two header cells.
		linearLayoutHeadLine.addView(getSegmentation(1));
		linearLayoutHeadLine.addView(ondemandNum);

		record_container.addView(linearLayoutHeadLine);
		record_container.addView(getSegmentation(0));// 分割线

		if ("View".equals(opearType)) {
			add.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 
	 * 功能：控件 监听器<br/>
	 */
	private void setListener() {
		
		// 添加按钮
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new row gets the current id, and after the increment its entry is stored
				// under id - 1, the same value as the row's view ids; e.g. with two history rows
				// the first added row uses id 2 and key "2".
				addContentView(id, null);
				id++;

				// 新增 记录
				OndemandEntity entity = new OndemandEntity();
				entity.setId(id);
				// A fresh GUID identifies the new record; its date and num stay null until filled,
				// which blocks saving.
				entity.setStopProductId(GuidUtils.GenerateGUID());
				// Operation 1 marks an insert; the code uses 2 for edited history rows and 3 for
				// deleted ones.
				entity.setOpear(1);

				result.put((id - 1) + "", entity);
			}
		});

		// 保存 按钮
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press starts by allowing the save; one incomplete entry in result then
				// blocks it, and the screen stays open with a toast.
				canSave = true;
				
				int deleteCount = 0;
				
				Iterator<?> iter = result.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, OndemandEntity> entry = (Map.Entry<String, OndemandEntity>) iter.next();
					
					// 进行 删除标记 统计
					if(entry.getValue().getOpear()==3){
						deleteCount++;
					}
					
					// 判断是否 录入完整 与否
					if (entry.getValue().getDate() == null
							|| entry.getValue().getNum() == null) {
						canSave = false;
						break;
					} 
				}

				if (canSave) {
					// 保存运营结果
					mDB.saveOndemandToTemp(result, crc.getVisitTaskID(),
							crc.getTargetID(), crc.getGroupID(),crc.getKpiId());

					// With nothing changed, the screen closes without setting a result.
					if (result.size() > 0) {
						Intent intent = new Intent();

						intent.putExtra("count", count);
						crc.setInputValue(count + "");

						// When every loaded row was deleted and result holds only those deletions,
						// count is reported as -1 and the input value is cleared; e.g. with 3
						// history rows all removed, deleteCount 3 equals both the list size 3 and
						// the result size 3.
						if (ondemandEntityList.size() > 0 && deleteCount==ondemandEntityList.size()
								&& deleteCount==result.size()) {
							intent.putExtra("count", -1);
							crc.setInputValue("");
						}


						intent.putExtra("CollResultCurrEntity", crc);

						// Result code 4 carries the count and the updated KPI record back to the
						// caller.
						OnDemandActivity.this.setResult(4, intent);
					}
					// 销毁
					OnDemandActivity.this.finish();
				} else {
					Toast.makeText(OnDemandActivity.this, "请将表格填写完整...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 
	 * 功能：动态加载 表格<br/>
	 */
	private void addContentView(int id, final OndemandEntity ondemandEntity) {
		// Builds one row of date field, number field and remove icon, preceded by a horizontal
		// divider; all three views take the given id.
		final LinearLayout linearLayoutKPI = new LinearLayout(this);
		linearLayoutKPI.setLayoutParams(lp);
		linearLayoutKPI.setOrientation(LinearLayout.HORIZONTAL);

		final EditText date = new EditText(this);
		date.setId(id);
		date.setWidth(dm.widthPixels / 20 * 9);
		date.setOnClickListener(dateListener);
		date.setTextColor(Color.BLACK);
		// Not focusable, so a tap opens the date dialog through dateListener instead of allowing
		// text entry.
		date.setFocusable(false);
		date.setSingleLine(false);
		date.setTextSize(16);
		date.setGravity(Gravity.CENTER_VERTICAL);
		linearLayoutKPI.addView(date);

		final EditText num = new EditText(this);
		LayoutInflater inflater = getLayoutInflater();
		View keyboardLayout = inflater.inflate(
				R.layout.help_keyboard_number_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		keyboardInDialog = new KeyboardNumberDialog(this, keyboardLayout);

		num.setId(id);
		num.setTextColor(Color.BLACK);
		num.setWidth(dm.widthPixels / 20 * 9);
		// Returning true consumes the touch, so the number is entered only through the keypad
		// dialog.
		num.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				keyboardInDialog.BuilderUpdate("数字键盘",
						new KeyboardNumberDialog.OnTextSetListener() {
							public void onTextSet(View view, String receiveValue) {
								// 录入值
								String senderValue = clampToIntRange(receiveValue);
								num.setText(senderValue);											
								
								// 统计数据
								if(num.getId()<ondemandEntityList.size()){										
									// 修改 显示数值
									OndemandEntity entity = ondemandEntityList.get(num.getId());
									// History row: the old count is taken off the total, the row
									// is marked edited and stored under its id, then the new value
									// is added; e.g. changing 5 to 8 with a total of 12 gives 12 -
									// 5 + 8 = 15.
									count-=parseCount(entity.getNum());
									
									entity.setOpear(2);
									entity.setNum(senderValue);									
									result.put(num.getId()+"", entity);	
									
									// 统计 表数值
									count+=parseCount(senderValue);
									
								}else{		

									// 重编辑 表数值 统计
									if(result.get(num.getId()+"").getNum()!=null){
										// New row: a previously entered value is subtracted before
										// the new one is added, so re-editing does not count
										// twice.
										count -= parseCount(result.get(num.getId()+"").getNum());
									}									
									
									count+=parseCount(senderValue);
									
									// 插入数据
									result.get(num.getId()+"").setOpear(1);
									result.get(num.getId()+"").setNum(senderValue);									
								}
								
							}
						}, num.getText().toString(),
						KeyboardNumberDialog.KeyboardInputType.number);
				keyboardInDialog.show();
				return true;
			}
		});
		linearLayoutKPI.addView(num);

		// 图片分隔符
		final LinearLayout ll = getSegmentation(0);

		// 删除 事件
		ImageView removeImage = new ImageView(this);
		removeImage.setId(id);
		removeImage.setMaxWidth(dm.widthPixels / 10);
		removeImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.remove));
		removeImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Removes both the row and the divider that was added with it.
				record_container.removeView(linearLayoutKPI);
				record_container.removeView(ll);

				// 标记删除
				if (v.getId() < ondemandEntityList.size()) {
					// 设置 修改 数据
					OndemandEntity entity = ondemandEntityList.get(v.getId());
					// A history row stays in result, marked deleted, and its count leaves the
					// total; a new row is simply dropped from result so it is never saved.
					entity.setOpear(3);
					result.put(v.getId() + "", entity);
					
					// 统计 表数值
					count-=parseCount(entity.getNum());
					
				} else {
					result.remove(v.getId() + "");
				}

			}
		});
		linearLayoutKPI.addView(removeImage);

		// 显示 历史信息
		if (ondemandEntity != null) {
			// Only history rows arrive with an entity; added rows start with empty fields.
			date.setText(ondemandEntity.getDate());
			num.setText(ondemandEntity.getNum());
		}

		// The divider goes in before the row, so each row sits under its own line.
		record_container.addView(ll);
		record_container.addView(linearLayoutKPI);

		if ("View".equals(opearType)) {
			date.setEnabled(false);
			num.setEnabled(false);
			removeImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 功能：输入值范围判断（INT）<br/>
	 */
	protected String clampToIntRange(String inputValue) {
		// Parses through Double so values past the int range can be compared; e.g. "3000000000"
		// becomes "2147483647". In-range input comes back unchanged, and empty or unparsable input
		// becomes "".
		String resultValue = inputValue;
		try {
			if (!TextUtils.isEmpty(inputValue)) {
				Double douValue = Double.valueOf(inputValue);
				if (Integer.MAX_VALUE < douValue) {
					resultValue = String.valueOf(Integer.MAX_VALUE);
				} else if (douValue < Integer.MIN_VALUE) {
					resultValue = String.valueOf(Integer.MIN_VALUE);
				}
			} else {
				resultValue = "";
			}
		} catch (NumberFormatException e) {
			Log.e("整型范围内值转换", e);
			resultValue = "";
		}
		return resultValue;
	}

	/**
	 * 
	 * 功能：数值转换，空值按 0 计算<br/>
	 */
	private int parseCount(String value) {
		// Empty or null text counts as 0, so blank rows leave count unchanged.
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * 点击去选择日期
	 */
	private final View.OnClickListener dateListener = new View.OnClickListener() {
		public void onClick(final View v) {
			showDate(v);
		}
	};

	/**
	 * 
	 * 功能：显示日期框<br/>
	 */
	private void showDate(final View v) {

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			// monthOfYear from the picker is zero-based, hence the + 1; only the year and month
			// reach the formatter, so the chosen day is not kept.
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				((EditText) v).setText(DateTimeUtils.getEditTextDate(year,(monthOfYear+1)));

				// 设置 日期
				if (v.getId() < ondemandEntityList.size()) {					

					// History row: the new date is written into the loaded entity, which is stored
					// in result and marked edited.
					OndemandEntity entity = ondemandEntityList.get(v.getId());					
					entity.setDate(((EditText) v).getText().toString());

					result.put(v.getId() + "", entity);
					entity.setOpear(2);
				} else {					
					// New row: the entry created by the add button is looked up by the view id and
					// stays marked as an insert.
					result.get(v.getId() + "").setDate(((EditText) v).getText().toString());
					result.get(v.getId()+ "").setOpear(1);
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 
	 * 功能：图片分割线（动态创建）<br/>
	 */
	private LinearLayout getSegmentation(int SegmentationStatus) {
		ViewGroup.LayoutParams lpSegmentation = null;
		LinearLayout Segmentation = new LinearLayout(this);
		// Status 0 gives a full-width 2-pixel horizontal line, and status 1 a full-height 2-pixel
		// vertical one.
		if (SegmentationStatus == 0) {// 横线
			lpSegmentation = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			Segmentation.setBackgroundResource(R.drawable.split);

		} else if (SegmentationStatus == 1) {// 竖线
			lpSegmentation = new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
			Segmentation.setBackgroundResource(R.color.gray);
		}
		Segmentation.setLayoutParams(lpSegmentation);
		return Segmentation;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭DB
		mDB.closeDB();
	}

}
