/*
 * Lets the user edit one allotment entity's money value and save it to the local database. The
 * entity arrives in the "StoreData" argument during onAttach. initialization then creates the
 * database helper, loads the user info and finds the views. initCountText fills defaults for a new
 * entity and wires the EditText so that each non-empty edit is copied into the entity. A click on
 * the save view writes the entity through ManagerDB and shows a result dialog with a single
 * button. After a successful save, confirming that dialog sends a local refresh broadcast and
 * finishes the host activity.
 */
package com.cytarix.pec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AllotStoreEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;

public class PlanAllotStoreFragment extends AbstractBaseFragment implements View.OnClickListener {

    private InputMethodManager inputMethodManager;
    /**
     * The entity being edited. The EditText watcher writes into this object, and saveData persists
     * this same object.
     */
    private AllotStoreEntity mAllotStoreEntity;
    private UserInfoEntity mUserInfo;
    private ManagerDB mDB;

    private TextView textSaveView;
    private EditText textStoreCount;

    private Dialog dialog;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_allot_store;
    }

    @Override
    protected void bindListener() {
        textSaveView.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        textSaveView.setOnClickListener(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle that holds a serializable
        // AllotStoreEntity under "StoreData". Any other type stored there fails the cast at
        // runtime.
        mAllotStoreEntity = (AllotStoreEntity) bundle.getSerializable("StoreData");
    }

    @Override
    protected void initialization() {
        super.initialization();
        inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        mDB = new ManagerDB(getActivity());
        mUserInfo = AppUtils.getUserInfo(getActivity());
        initView();
    }

    private void initView() {
        textSaveView = (TextView) mBaseView.findViewById(R.id.text_save);
        textStoreCount = (EditText) mBaseView.findViewById(R.id.store_count);
        initCountText();
    }

    private void initCountText() {
        // A null PLAN_MONEY marks an entity with no saved plan yet. Such an entity gets a fresh
        // GUID, zero quantity and money, creator and employee codes from the logged-in user, and
        // active and sync flags of "1" before it is shown.
        if(mAllotStoreEntity.getPLAN_MONEY() == null) {
            mAllotStoreEntity.setPLAN_STORE_ID(GuidUtils.GenerateGUID());
            mAllotStoreEntity.setPLAN_QTY_F("0");
            mAllotStoreEntity.setPLAN_MONEY("0");
            // The plan date keeps only the first six characters of the generated date string,
            // while CREATE_DATE below keeps the whole string.
            mAllotStoreEntity.setPALN_DATE(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
            mAllotStoreEntity.setCREATE_EMP_CODE(mUserInfo.getEmpCode());
            mAllotStoreEntity.setCREATE_DEPT_CODE(mUserInfo.getDeptCode());
            mAllotStoreEntity.setEMP_CODE(mUserInfo.getEmpCode());
            mAllotStoreEntity.setCOMPANY_CODE("001");
            mAllotStoreEntity.setCREATE_DATE(DateTimeUtils.GenerateDate());
            mAllotStoreEntity.setACTIVE("1");
            mAllotStoreEntity.setSYNC_FLAG("1");
        }
        textStoreCount.setText(mAllotStoreEntity.getPLAN_MONEY());
        // Gaining focus clears the field so typing starts fresh. Losing focus with nothing typed
        // puts back "0", and the watcher then copies that "0" into PLAN_MONEY.
        textStoreCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    textStoreCount.setText("");
                } else {
                    if(TextUtils.isEmpty(textStoreCount.getText().toString())) {
                        textStoreCount.setText("0");
                    }
                }
            }
        });
        textStoreCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so the clear on focus does not touch the entity. For
                // example, with an old value of "50", focusing the field and saving while it still
                // has focus and is empty saves "50".
                String currentValue = textStoreCount.getText().toString();
                if(!TextUtils.isEmpty(currentValue)) {
                    mAllotStoreEntity.setPLAN_MONEY(currentValue);
                }
            }
        });
    }

    /**
     * Clearing focus first runs the focus listener, so an empty field becomes "0". Setting the
     * text then goes through the watcher, which writes into mAllotStoreEntity, not into the entity
     * passed here.
     */
    public void onRefresh(AllotStoreEntity allotStoreEntity) {
        textStoreCount.clearFocus();
        textStoreCount.setText(allotStoreEntity.getPLAN_MONEY());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_save:
                saveData();
                // The keyboard is hidden after every save attempt, whether it succeeded or failed.
                inputMethodManager.hideSoftInputFromWindow(textSaveView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    private void saveData() {
        // The boolean from updateStoreData picks the dialog type: true gives 0 (success) and false
        // gives 1 (failure).
        if(mDB.updateStoreData(mAllotStoreEntity)) {
            createConfirmDialog(0);
        } else {
            createConfirmDialog(1);
        }
    }

    /**
     * Type 0 shows the success text, and its confirm button broadcasts and finishes the activity.
     * Any other value shows the failure text, and confirm only dismisses. The cancel button is
     * hidden, so the dialog offers one button.
     */
    public void createConfirmDialog(final int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.confirm_dialog, null);
        dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.textView_title_center);
        TextView content = (TextView) view.findViewById(R.id.textView_content);
        final Button buttonSelect = (Button) view.findViewById(R.id.button_select);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        buttonCancel.setVisibility(View.GONE);
        title.setText("操作结果");
        if(type == 0) {
            content.setText("恭喜您,分配成功!");
        } else {
            content.setText("很抱歉,分配失败!");
        }
        buttonSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type == 0) {
                    Intent data = new Intent();
                    data.setAction("com.cytarix.pec.ui.ASSIGN_RESULT_BRODCAST");
                    // LocalBroadcastManager delivers this action, with Refresh set to 1, only to
                    // receivers registered inside this app process. The activity then finishes
                    // before the dialog is dismissed.
                    data.putExtra("Refresh", 1);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(data);
                    getActivity().finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        DialogUtils.setHeightWidth(getActivity(), dialog);
    }
}
