/*
 * Runs a numeric keypad inside an AlertDialog that builds an addition and subtraction expression,
 * evaluates it, and reports both the expression and the result through OnTextSetListener.
 * Construct it with the inflated keypad view, call BuilderUpdate to set the title, callback and
 * any earlier content, then call show. Key presses go through onClick into insertValue or into the
 * delete and OK handlers, and each keeps mBeforeContent in step with the EditText. The dialog's
 * positive button evaluates the expression if needed, reports it, and clears the state for the
 * next use.
 */
package com.cytarix.pec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytarix.pec.h5.R;

/**
 *  创建Dialog对话框
 *  用于数据输入动作
 */
public class KeyBoardNumberDialogUtils implements View.OnClickListener {
	private boolean isChangValue;
	/**
	 * Set to true once calculateValue has run for the current content. Any key press or delete
	 * clears it, so the positive button knows whether it must evaluate again.
	 */
	private boolean isCalculate;
	private int mBeforeLength;
	
	private Button btnOne = null;// 1
	private Button btnTwo = null;// 2
	private Button btnThree = null;// 3
	private Button btnFour = null;// 4
	private Button btnFive = null;// 5
	private Button btnSix = null;// 6
	private Button btnSeven = null;// 7
	private Button btnEight = null;// 8
	private Button btnNine = null;// 9
	private Button btnZero = null;// 0
	private Button btnDel = null;// 退格
	private Button btnOK = null;// 确定
	private Button btnAdd = null;// 加号
	private Button btnMinus = null;// 减号
	/**
	 * Holds the typed expression and is checked by insertValue against its last character. A
	 * calculation leaves it unchanged, so it keeps the expression while the EditText shows the
	 * result.
	 */
	private String mBeforeContent = "";
	private String expression = "";//计算输出内容
	private String mNumberValue = "";//输入框输入的内容
	private Context context;//上下文
	private EditText countEdit;//输入框
	private OnTextSetListener mCallBack = null;//回调接口
	private View view;// 负责键盘显示
	private AlertDialog alertDialog = null;

	public KeyBoardNumberDialogUtils(View vwKeyboard, Context context) {
		if (alertDialog == null) {
			// myDialogListener is set by a field initializer, so it already holds its value when
			// the builder runs here.
			alertDialog = new AlertDialog.Builder(context)
					.setView(vwKeyboard)
					.setPositiveButton("确定", myDialogListener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel drops both the displayed text and the stored expression, so
							// the next BuilderUpdate starts from empty unless it is given a prior
							// record.
							countEdit.setText("");
							mBeforeContent = "";
						}
					}).create();
		}
		// view must be assigned before findViewByID, which looks up every key inside it.
		view = vwKeyboard;
		this.context = context;
		findViewByID();
	}
	private final DialogInterface.OnClickListener myDialogListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (mCallBack != null){
				// With an empty expression, both values are reported as empty strings. Otherwise
				// expression holds the raw expression and mNumberValue holds the computed sum.
				if (!TextUtils.equals("", mBeforeContent)){
					// calculateValue also handles a plain number with no operator: "42" gives a
					// result of 42. A result already computed with the keypad's OK key is not
					// computed again.
					if (!isCalculate){
						calculateValue();
					}
				} else {
					mNumberValue = "";
					expression = "";
				}
				mCallBack.onTextSet(expression,mNumberValue);
				countEdit.setText("");
				mBeforeContent = "";
			}
		}
	};
	
	/**
	 * Call this before show so that the callback is in place. An empty beforeRecord keeps whatever
	 * mBeforeContent already holds, which is "" after an OK or a cancel.
	 */
	public void BuilderUpdate(String senderTitle, String beforeRecord, OnTextSetListener callBack){
		alertDialog.setTitle(senderTitle);//设置键盘标题
		mCallBack = callBack;//回调接口
		isCalculate = false;
		if (!TextUtils.isEmpty(beforeRecord)){mBeforeContent = beforeRecord;}
		if (countEdit != null){
			countEdit.setText(mBeforeContent);
		}
		mBeforeLength = mBeforeContent.length();
	}
	public void show(){
		alertDialog.show();
	}
	public void findViewByID(){
		btnOne = (Button) view.findViewById(R.id.button1);
		btnTwo = (Button) view.findViewById(R.id.button2);
		btnThree = (Button) view.findViewById(R.id.button3);
		btnFour = (Button) view.findViewById(R.id.button4);
		btnFive = (Button) view.findViewById(R.id.button5);
		btnSix = (Button) view.findViewById(R.id.button6);
		btnSeven = (Button) view.findViewById(R.id.button7);
		btnEight = (Button) view.findViewById(R.id.button8);
		btnNine = (Button) view.findViewById(R.id.button9);
		btnZero = (Button) view.findViewById(R.id.button0);
		btnDel = (Button) view.findViewById(R.id.button_del);
		btnOK = (Button) view.findViewById(R.id.button_ok);
		btnAdd = (Button) view.findViewById(R.id.button_add);
		btnMinus = (Button) view.findViewById(R.id.button_minus);
		countEdit = (EditText)view.findViewById(R.id.count_tv);
		countEdit.setText(mBeforeContent);
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnFour.setOnClickListener(this);
		btnFive.setOnClickListener(this);
		btnSix.setOnClickListener(this);
		btnSeven.setOnClickListener(this);
		btnEight.setOnClickListener(this);
		btnNine.setOnClickListener(this);
		btnZero.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
	}

	public void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Rejects an operator as the first character or right after another operator. For example,
	 * with "12+", pressing "-" does nothing, while pressing "3" gives "12+3".
	 */
	public void insertValue(String value) {
		isCalculate = false;
		// 判断输入框值
		if ("".equals(mBeforeContent)) {
			// 首次点击为运算符，则禁止输入！！
			if (value.equals("+") || value.equals("-")) {
				return;
			} else {
				isChangValue = true;// 走内容追加模式
			}
		} else {
			// 判断输入框之前的一个字符
			String keyValue = mBeforeContent.substring(mBeforeContent.length() - 1, mBeforeContent.length());
			// 若之前的一个字符为运算符，则当前输入不能为运算符！！
			if (keyValue.equals("+") || keyValue.equals("-")) {
				if (value.equals("+") || value.equals("-")) {
					return;
				} else {
					isChangValue = true;// 走内容追加模式
				}
			} else { // 若之前的一个字符不为运算符，则当前输入都追加
				isChangValue = true;// 走内容追加模式
			}
		}

		if (isChangValue) {// 追加模式
			// Appends to the displayed text, not to mBeforeContent. After a calculation has shown
			// 11, pressing "2" gives "112", and that becomes the new content.
			countEdit.setText(new StringBuilder(countEdit.getText().toString()).append(value).toString());
			countEdit.setSelection(countEdit.getText().toString().length());
			mBeforeContent = countEdit.getText().toString();
		}
	}

	@Override
	public void onClick(View v) {
		// 根据ID 判断是哪个按钮被点击了
		switch (v.getId()) {
		case R.id.button_add:
			insertValue("+");
			break;
		case R.id.button1:
			insertValue("1");
			break;
		case R.id.button4:
			insertValue("4");
			break;
		case R.id.button7:
			insertValue("7");
			break;
		case R.id.button_minus:
			insertValue("-");
			break;
		case R.id.button2:
			insertValue("2");
			break;
		case R.id.button5:
			insertValue("5");
			break;
		case R.id.button8:
			insertValue("8");
			break;
		case R.id.button0:
			insertValue("0");
			break;
		case R.id.button3:
			insertValue("3");
			break;
		case R.id.button6:
			insertValue("6");
			break;
		case R.id.button9:
			insertValue("9");
			break;
		case R.id.button_del:
			// Removes the last displayed character, and mBeforeContent is then copied from the
			// display whether or not anything was removed.
			if (countEdit.getText().toString() != null
					&& countEdit.getText().toString().length() > 0) {
				isCalculate = false;
				countEdit.setText(countEdit.getText().toString()
						.substring(0, countEdit.getText().toString().length() - 1));
				countEdit.setSelection(countEdit.getText().toString().length());
			}
			mBeforeContent = countEdit.getText().toString();
			break;
		// The keypad's own OK key only evaluates when an operator is present. Reporting to the
		// callback happens only through the dialog's positive button.
		case R.id.button_ok:
			calculateIfHasOperator();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置键盘可显示状态
	 */
	public void showKeyboard() {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 输入内容含有运算符时计算结果
	 */
	public void calculateIfHasOperator() {
		if (mBeforeContent.indexOf("+") != -1 || mBeforeContent.indexOf("-") != -1){
			calculateValue();
		}
	}

	/**
	 * Splits on "+" first and then on "-" within each part. For example, "10-3+5-1" gives
	 * ["10-3","5-1"], which become 7 and 4, for a sum of 11. mBeforeContent must be non-empty,
	 * because its last character is read.
	 */
	private void calculateValue() {
		expression = mBeforeContent;
		String keyValue = mBeforeContent.substring(mBeforeContent.length() - 1, mBeforeContent.length());
		if (keyValue.equals("+") || keyValue.equals("-")) {
			expression.substring(0, mBeforeContent.length() - 1);
		}
		String[] arrayAdd = expression.split("\\+");
		for (int i = 0; i < arrayAdd.length; i++) {
			System.out.println(arrayAdd[i]);
			if (arrayAdd[i].indexOf("-") != -1) {
				String[] arrayMinus = arrayAdd[i].split("\\-");
				int tempInt = 0;
				for (int j = 0; j < arrayMinus.length; j++) {
					// The first segment of a minus-split part is added, and every later segment is
					// subtracted, so "5-1-1" gives 3.
					if (j == 0) {
						tempInt += Integer.valueOf(arrayMinus[j]);
					} else {
						tempInt -= Integer.valueOf(arrayMinus[j]);
					}
				}
				arrayAdd[i] = String.valueOf(tempInt);
			}
		}
		int returnVal_1 = 0;
		for (int j = 0; j < arrayAdd.length; j++) {
			returnVal_1 += Integer.valueOf(arrayAdd[j]);
		}
		// mNumberValue receives the result, while expression keeps the unevaluated expression.
		mNumberValue = String.valueOf(returnVal_1);
		countEdit.setText(String.valueOf(returnVal_1));
		countEdit.setSelection(countEdit.getText().toString().length());
		isCalculate = true;
		System.out.println("finalValue_3:" + expression);
	}

	/**
	 *
	 * 接口 当点击键盘上的确定按钮后回调此接口
	 * */
	public interface OnTextSetListener {
		/**
		 * s1 receives the raw expression and s2 the evaluated sum. Both are empty strings when
		 * nothing was typed.
		 */
		public void onTextSet(String s1, String s2);
	}
}
