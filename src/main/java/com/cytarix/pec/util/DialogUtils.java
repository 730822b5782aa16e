/*
 * Builds the app's modal dialogs: a confirm/cancel prompt, a confirm that closes the calling
 * Activity, a three-option choice, a paid/unpaid amount correction, a reason entry, two
 * spinner-based account forms, and two helpers that size a dialog window as a fraction of the
 * screen. Each show method inflates a layout, stores the new Dialog in the shared static field,
 * wires its buttons and shows it. Results reach the caller as Handler messages: a bare what code
 * for simple choices, or DIALOG_EXE_OK carrying a Bundle of field values. Methods that cast the
 * context require it to be an Activity.
 */
package com.cytarix.pec.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cytarix.pec.h5.R;

import java.util.List;

public class DialogUtils {
    /**
     * Holds the dialog most recently created by any show method. Every button listener dismisses
     * through this field at click time, so a listener closes whichever dialog was created last,
     * not necessarily the one holding its button.
     */
    private static Dialog dialog;
    private RequestQueue mQueue;
    /**
     * What codes sent to the caller's Handler; DIALOG_EXE_OK also tags the Bundle-carrying
     * messages of the form dialogs.
     */
    public static final int DIALOG_EXE_OK = 0x123;
    public static final int DIALOG_EXE_CANCEL = 0x124;
    public static final int DIALOG_EXE_LJ = 0x110;
    private static String strCustName;
    /**
     * Sent by the three option buttons of showChoosePayWay, one code per button in layout order.
     */
    public static final int DIALOG_EXE_WX = 0x210;
    public static final int DIALOG_EXE_ZFB = 0x211;
    public static final int DIALOG_EXE_GDG = 0x212;
    /**
     * Last position reported by either spinner listener. Both spinner dialogs share it and it
     * persists between them; it is read only when OK is pressed.
     */
    private static int spinnerSelect = 0;
    /**
     * 1 for paid and 0 for unpaid in the payment-correction dialog; sent to the caller as the
     * PAYMENT string.
     */
    private static int payStatus = 1;

    /**
     * 弹窗
     *
     * @param context  当前Activity
     * @param handler  处理
     * @param messageResId 提示语
     */
    public static void showDialog(final Context context, final Handler handler, final int messageResId) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.confirm_dialog, null);
        // Assigned before any listener can run, so the listeners below reach this instance through
        // the static field.
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        TextView title = (TextView) view
                .findViewById(R.id.textView_title_center);
        TextView content = (TextView) view
                .findViewById(R.id.textView_content);
        Button buttonSelect = (Button) view.findViewById(R.id.button_select);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        title.setText(context.getResources().getString(R.string.title_default));
        content.setText(messageResId);
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The code is queued to the Handler first and processed later on its looper, after
                // the dialog has closed.
                handler.sendEmptyMessage(DIALOG_EXE_OK);
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(DIALOG_EXE_CANCEL);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sizing runs after show(). The context must be an Activity or this cast throws
        // ClassCastException.
        setHeightWidth((Activity) context, dialog);
    }

    /**
     * 在Content部分设定内容
     * 确定时结束当前Activity，取消时只关闭弹窗
     *
     * @param context
     * @param messageResId
     */
    public static void showDialogCancel(final Context context, final int messageResId) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.confirm_dialog, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        TextView title = (TextView) view
                .findViewById(R.id.textView_title_center);
        TextView content = (TextView) view
                .findViewById(R.id.textView_content);
        Button buttonSelect = (Button) view.findViewById(R.id.button_select);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        title.setText(context.getResources().getString(R.string.title_default));
        content.setText(messageResId);
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the dialog and leaves the Activity running.
                dialog.dismiss();
            }
        });
        dialog.show();
        setHeightWidth((Activity) context, dialog);
    }

    /**
     * 设置dialog的高度 和 宽度
     *
     * @param ctx    当前Activity
     * @param dialog dialog
     */
    public static void setHeightWidth(Activity ctx, Dialog dialog) {
        WindowManager m = ctx.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // On a 1080x1920 display this gives a window 576 px high and 864 px wide; the int cast
        // drops any fraction.
        p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * 选择收款方式
     *
     * @param context
     * @param handler
     */
    @SuppressLint("NewApi")
    public static void showChoosePayWay(final Context context, final Handler handler) {
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        // 通过新式的获取宽高方法
        Point size = new Point();
        // Screen size in pixels; only the width is used below.
        d.getSize(size);
        int width = size.x;
        View diaView = View.inflate((Activity) context, R.layout.dialog_share,
                null);

        Button btn1 = (Button) diaView.findViewById(R.id.share_menu1);
        // These listeners are attached before the Dialog exists; they read the static field only
        // when clicked, by which time it holds the dialog created below.
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                handler.sendEmptyMessage(DIALOG_EXE_WX);
                dialog.dismiss();
            }
        });

        Button btn2 = (Button) diaView.findViewById(R.id.share_menu2);
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(DIALOG_EXE_ZFB);
                dialog.dismiss();
            }
        });
        Button btn3 = (Button) diaView.findViewById(R.id.share_menu3);
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                handler.sendEmptyMessage(DIALOG_EXE_GDG);
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(diaView);
        // 设置dialog的宽位手机的80%
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80% of the screen width, e.g. 864 px on a 1080 px wide screen; height is left to the
        // layout and style.
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        // The back key and outside taps do not close it, so one of the three buttons must be
        // pressed to leave.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 修改收款的方式
     *
     * @param context
     * @param handler
     * @param mpid      修改完成后随结果一起返回
     * @param zxfy      收款
     * @param payment   支付状况
     * @param lastMoney 已经支付的金额，传来，用来保持支付金额框预先保持上次收款数字
     */
    @SuppressLint("NewApi")
    public static void showChangeCasePayStatus(final Context context, final Handler handler, final String mpid, final String zxfy, final String payment, final String lastMoney, final String eMoney) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_change_pay_status, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        final Button buttonSelect = (Button) view.findViewById(R.id.btn_ok);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_cancel);
        final EditText edt_change_status_reason = (EditText) view.findViewById(R.id.edt_change_status_reason);
        final LinearLayout status_edt_change_pay = (LinearLayout) view.findViewById(R.id.status_edt_change_pay);
        final EditText edt_change_pay = (EditText) view.findViewById(R.id.edt_change_pay);
        edt_change_pay.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final RadioGroup rg_pay_status_choose = (RadioGroup) view.findViewById(R.id.rg_pay_status_choose);
        // The initial state follows the payment text, which must be non-null. "不支付" locks the
        // amount at 0 with editing disabled; any other value preloads lastMoney and leaves the
        // field editable.
        if (payment.equals("不支付")) {
            rg_pay_status_choose.check(R.id.rb_pay_n);
            edt_change_pay.setText("0");
            status_edt_change_pay.setVisibility(View.VISIBLE);
            edt_change_pay.setEnabled(false);
            buttonSelect.setEnabled(true);
            payStatus = 0;
        } else {
            rg_pay_status_choose.check(R.id.rb_pay_y);
            edt_change_pay.setText(lastMoney);
            status_edt_change_pay.setVisibility(View.VISIBLE);
            buttonSelect.setEnabled(true);
            payStatus = 1;
        }
        rg_pay_status_choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Either choice resets the amount to 0, including a switch back to paid, so
                // lastMoney is shown only until the first switch. Unpaid also disables editing.
                switch (checkedId) {
                    case R.id.rb_pay_y:
                        payStatus = 1;
                        edt_change_pay.setEnabled(true);
                        edt_change_pay.setText("0");
                        status_edt_change_pay.setVisibility(View.VISIBLE);
                        buttonSelect.setEnabled(true);
                        break;
                    case R.id.rb_pay_n:
                        payStatus = 0;
                        edt_change_pay.setEnabled(false);
                        edt_change_pay.setText("0");
                        status_edt_change_pay.setVisibility(View.VISIBLE);
                        buttonSelect.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });

        /**
         * 保护输入框最多能输入两位小数
         */
        edt_change_pay.addTextChangedListener(new TextWatcher() {
            // Runs on every edit. Its own setText calls run this watcher again on the corrected
            // text, which then passes the checks unchanged.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int decimalDigits;
                String subString2;
                //判断用户输入的是否是小数
                if (s.toString().contains(".")) {
                    //获取小数点后的个数
                    decimalDigits = s.length() - 1 - s.toString().indexOf(".");
                    //判断是否位两位以上 小数
                    if (decimalDigits > 2) {
                        // Keeps everything up to the dot plus two digits: subSequence(0, 2+3)
                        // turns "12.345" into "12.34".
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edt_change_pay.setText(s);
                        //将光标移到最后
                        edt_change_pay.setSelection(edt_change_pay.getText().length());
                    }
                }
                //这里是当首位用户没有点击小数点的时候设置默认为0
                subString2 = s.toString().trim().substring(0);
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (subString2.equals(".")) {
                    s = "0" + s;
                    edt_change_pay.setText(s);
                    edt_change_pay.setSelection(2);
                }
                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    subString2 = s.toString().substring(1, 2);
                    if (!subString2.equals(".")) {
                        edt_change_pay.setText(s.subSequence(0, 1));
                        edt_change_pay.setSelection(1);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both text fields must be non-empty. The amount is checked before the reason, and
                // each check shows its own toast.
                if (edt_change_pay.getText().toString().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入原支付金额！！！");
                    return;
                }
                if (edt_change_status_reason.getText().toString().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入修正原因！！！");
                    return;
                }
                //验证输入金额是否超出收款金额
                try {
                    // Refuses an amount above zxfy, e.g. zxfy "100" with input "120.5". If either
                    // string fails to parse, the stack trace is printed and the message is still
                    // sent.
                    double a = Double.parseDouble(zxfy);
                    double b = Double.parseDouble(edt_change_pay.getText().toString());
                    if (a < b) {
                        ToastUtils.showToast(context, "输入值不可大于当前支付金额！！！");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Keys read by the caller: reason, PAYMENT ("0" or "1"), MONEY as typed, and
                // eMoney and MPID passed through unchanged.
                Bundle bundle = new Bundle();
                bundle.putString("reason", edt_change_status_reason.getText().toString());
                bundle.putString("PAYMENT", String.valueOf(payStatus));
                bundle.putString("MONEY", edt_change_pay.getText().toString());
                bundle.putString("eMoney", eMoney);
                bundle.putString("MPID", mpid);
                Message msg = new Message();
                msg.what = DIALOG_EXE_OK;
                msg.setData(bundle);
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });
        // Cancel sends nothing to the Handler.
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 修改支出方式
     *
     * @param context
     * @param handler
     */
    @SuppressLint("NewApi")
    public static void showChangeCasePayStatus2(final Context context, final Handler handler) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_expend_status, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        Button buttonSelect = (Button) view.findViewById(R.id.btn_ok);
        final EditText edt_change_status_reason = (EditText) view.findViewById(R.id.edt_change_status_reason1);
        // Only the reason is required. Blank or whitespace-only input is refused, but the
        // untrimmed text is what gets sent.
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (edt_change_status_reason.getText().toString().trim().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入不执行原因！！！");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("reason", edt_change_status_reason.getText().toString());
                // messageFlag and SYSTEM are fixed values; only the OK button is wired in this
                // dialog.
                bundle.putString("messageFlag", "1");
                bundle.putString("SYSTEM", "Y");
                Message msg = new Message();
                msg.what = DIALOG_EXE_OK;
                msg.setData(bundle);
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提现弹窗
     *
     * @param context
     * @param handler
     * @param position
     * @param date
     */
    public static void showReturnDepositDialog(final Context context, final Handler handler, final int position, List<String> values, final String date) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_for_return_deposit, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        Button buttonSelect = (Button) view.findViewById(R.id.btn_return_deposit_select);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_return_deposit_cancel);
        final EditText edt_user_name = (EditText) view.findViewById(R.id.edt_user_name);
        final EditText edt_id_card_no = (EditText) view.findViewById(R.id.edt_id_card_no);
        //选择账户名称
        final Spinner spinner_account_name = (Spinner) view.findViewById(R.id.spinner_account_name);
        final EditText edt_account_no = (EditText) view.findViewById(R.id.edt_account_no);
        //传入数据适配
        ArrayAdapter<String> adapter;
        // The spinner shows the caller's list as given; the chosen index, not its string, is
        // returned.
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item,
                values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_account_name.setAdapter(adapter);
        spinner_account_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Writes to the shared static field, so the value carries into later dialogs until
                // another selection is reported.
                spinnerSelect = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Name, ID number and account number must each be non-empty; only the first empty
                // one is reported.
                if (edt_user_name.getText().toString().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入持卡人名称！！！");
                    return;
                }
                if (edt_id_card_no.getText().toString().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入身份证号！！！");
                    return;
                }
                if (edt_account_no.getText().toString().isEmpty()) {
                    ToastUtils.showCenterToast(context, "请输入银行卡账号！！！");
                    return;
                }
                // position and date are echoed back unchanged alongside the form values and the
                // spinner index.
                Bundle bundle = new Bundle();
                bundle.putString("user_name", edt_user_name.getText().toString());
                bundle.putString("id_card_no", edt_id_card_no.getText().toString());
                bundle.putInt("spinner_select_pos", spinnerSelect);
                bundle.putString("account_no", edt_account_no.getText().toString());
                bundle.putString("date", date);
                bundle.putInt("pos", position);
                Message msg = new Message();
                msg.what = DIALOG_EXE_OK;
                msg.setData(bundle);
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 选择提现账户，弹窗选择
     *
     * @param context
     * @param handler
     * @param qualifiedList2
     * @param custId
     */
    public static void showReturnDepositDialog1(final Context context, final Handler handler, List<String> qualifiedList2, final String custId) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.choose_cust, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);
        Button buttonSelect = (Button) view.findViewById(R.id.btn_return_deposit_select);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_return_deposit_cancel);
        final Spinner spinner_account_name = (Spinner) view.findViewById(R.id.spinner_account_name);
        //传入数据适配
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item,
                qualifiedList2);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_account_name.setAdapter(adapter);
        spinner_account_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                spinnerSelect = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // OK performs no validation: it always sends spinnerSelect as selectId together with the
        // given custId.
        buttonSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //选择的代表穿回去
                Bundle bundle = new Bundle();
                bundle.putInt("selectId", spinnerSelect);
                bundle.putString("custId", custId);
                Message msg = new Message();
                msg.what = DIALOG_EXE_OK;
                msg.setData(bundle);
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like setHeightWidth with caller-chosen fractions: width 0.9 and height 0.5 on a
     * 1080x1920 display give a 972 by 960 px window.
     */
    public static void setHeightWidthCustom(Activity ctx, Dialog dialog, float width, float height) {
        WindowManager m = ctx.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * height); // 高度按比例设置
        p.width = (int) (d.getWidth() * width); // 宽度按比例设置
        dialog.getWindow().setAttributes(p); // 设置生效
    }

}
