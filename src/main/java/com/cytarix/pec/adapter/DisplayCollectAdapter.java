/*
 * Drives an editable checklist of display items. Each row shows a title, value, logic text and
 * product, two photos, a pass/fail radio pair and a reason field capped at 100 characters. Edits
 * flow back into the DisplayCollectEntity list: a MyTextWatcher stores the trimmed reason and a
 * MyOnCheckedChangeListener stores PASS as "1" or "0". Each listener is bound to one row view and
 * re-pointed at the current position through ViewHolder.updatePosition whenever the row is reused.
 * Photo taps go to the hosting DisplayCollectActivity with the row position. When show is "1",
 * images load from their URLs and inputs are disabled; otherwise image values are read as local
 * file paths.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DisplayCollectEntity;
import com.cytarix.pec.ui.DisplayCollectActivity;
import com.cytarix.pec.util.ToastUtils;

import java.util.List;

public class DisplayCollectAdapter extends BaseAdapter {
    private List<DisplayCollectEntity> displayCollectList;
    private LayoutInflater mLayoutInflater;
    /**
     * "1" selects view mode, with remote image URLs and disabled inputs; any other value, null
     * included, selects edit mode with local files.
     */
    private String show;
    private Context context;
    /**
     * One third of the screen width in pixels, used as the side of both square photos; a
     * 1080-pixel screen gives 360.
     */
    private int width;

    /**
     * Besides the views, the holder owns the row's two listeners. They are created once per
     * inflated row and never replaced, so their position must be updated on every bind.
     */
    static class ViewHolder {
        TextView displayCollectTitle;
        RadioGroup rgDisplayPass;
        ImageView imgvDisplayCollectN_2;
        ImageView imgvDisplayCollectY_1;
        TextView textvDisplayValue;
        TextView textvDisplayZhufu;
        TextView textvDisplayProduct;
        EditText textvDisplayReason;
        RadioButton rbDisplayPassY;
        RadioButton rbDisplayPassN;
        ImageView imgvDisplayCollectY;
        ImageView imgvDisplayCollectN;
        /**
         * The drawables the layout gives the photo views at inflation, kept so a recycled row can
         * be reset to them before new images load.
         */
        Drawable imgvDisplayCollectYDefault;
        Drawable imgvDisplayCollectNDefault;

        MyOnCheckedChangeListener onRgCheckedChangeListener;
        MyTextWatcher textWatcher;

        /**
         * Must run before any text or check state is set in getView, because setting them fires
         * these listeners, which write to the entity at the index they hold.
         */
        public void updatePosition(int position) {
            textWatcher.updatePosition(position);
            onRgCheckedChangeListener.updatePosition(position);
        }
    }

    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

    /**
     * Caps the reason field's trimmed length and copies the trimmed text into the entity at
     * currIdx.
     */
    class MyTextWatcher implements TextWatcher {
        int currIdx;
        int maxLength;
        EditText et;

        /**
         * Only this constructor enables the length cap; with the no-arg one, et is null and
         * maxLength is 0, so onTextChanged does nothing.
         */
        public MyTextWatcher(EditText et, int maxLen) {
            this.et = et;
            maxLength = maxLen;
        }

        public MyTextWatcher() {
            super();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (et != null && maxLength != 0) {
                Editable tmpFrom = et.getText();
                int len = tmpFrom.toString().trim().length();
                int selEndIndex = len;
                // Example: pasting up to 105 trimmed characters with a cap of 100 keeps the first
                // 100, shows the toast and puts the cursor at 100. The setText call re-enters this
                // watcher, and that nested pass stops because the length is now within the cap.
                if (len > maxLength) {
                    String str = tmpFrom.toString().trim();
                    String newStr = str.substring(0, maxLength);
                    et.setText(newStr);
                    tmpFrom = et.getText();
                    selEndIndex = tmpFrom.toString().trim().length();
                    ToastUtils
                            .showCenterToast(context, "字符长度不得超过100！");
                    // Puts the cursor at the end of the trimmed text after it was cut.
                    Selection.setSelection(tmpFrom, selEndIndex);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is always written, so clearing the field also clears the
            // entity's reason.
            if (s != null) {
                String reason = s.toString().trim();
                Log.i("afterTextChanged", "Reason:]" + s.toString() + "[");
                // This also runs when getView writes the stored reason into the field, so the same
                // trimmed value is written back to the row that updatePosition just selected.
                displayCollectList.get(currIdx).setDISPLAYREASON(reason);
            }
        }

        public void updatePosition(int position) {
            currIdx = position;
        }
    }

    /**
     * Writes the chosen pass state into the entity at currIdx. It mirrors that state in the
     * selected flag of the group's first two children, taking them to be the yes and no buttons in
     * that order.
     */
    class MyOnCheckedChangeListener implements
            RadioGroup.OnCheckedChangeListener {
        private int currIdx;

        public MyOnCheckedChangeListener(int index) {
            currIdx = index;
        }

        public MyOnCheckedChangeListener() {
            super();
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Other ids, such as -1 when the group is cleared, change nothing.
            switch (checkedId) {
                case R.id.rb_display_pass_y:
                    displayCollectList.get(currIdx).setPASS("1");
                    ((RadioButton) group.getChildAt(0)).setSelected(true);
                    ((RadioButton) group.getChildAt(1)).setSelected(false);
                    break;
                case R.id.rb_display_pass_n:
                    displayCollectList.get(currIdx).setPASS("0");
                    ((RadioButton) group.getChildAt(0)).setSelected(false);
                    ((RadioButton) group.getChildAt(1)).setSelected(true);
                    break;
            }

        }

        public void updatePosition(int position) {
            currIdx = position;
        }
    }

    /**
     * Row index of the last reason field or radio group touched, -1 until a touch; getView
     * compares it with position to restore focus.
     */
    private int mTouchItemPosition = -1;
    /**
     * Static, so every instance of this adapter shares it. A reason-field touch sets it, and it is
     * cleared once the touched row is rebound with focus.
     */
    private static boolean touchEditText = false;

    public DisplayCollectAdapter(List<DisplayCollectEntity> list,
                                 Context context, String show) {
        this.displayCollectList = list;
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.show = show;
        // The context must be a DisplayCollectActivity, since it is cast here and again in the
        // photo click handlers.
        Display d = ((DisplayCollectActivity) context).getWindowManager()
                .getDefaultDisplay(); // 用于获取屏幕宽度
        width = d.getWidth() / 3;
        // Images show a placeholder while loading and another on failure. They are cached on disk
        // but not in memory and decoded downsampled by powers of two.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.friends_sends_pictures_no)
                // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.fcu)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheOnDisk(true)// 是否设置下载的图片是否缓存在SD卡中
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
                .displayer(new SimpleBitmapDisplayer())// 直接显示图片
                .build();

    }

    @Override
    public int getCount() {
        return displayCollectList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayCollectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("getView", "Position:(" + position + "), Touch:[" + touchEditText
                + "]");
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.layout_display_collect_item, null);
            viewHolder.displayCollectTitle = (TextView) convertView
                    .findViewById(R.id.display_collect_title);
            viewHolder.imgvDisplayCollectY_1 = (ImageView) convertView
                    .findViewById(R.id.imgv_display_collect_one);
            viewHolder.imgvDisplayCollectN_2 = (ImageView) convertView
                    .findViewById(R.id.imgv_display_collect_two);
            viewHolder.imgvDisplayCollectY = (ImageView) convertView
                    .findViewById(R.id.imgv_display_collect_one_1);
            viewHolder.imgvDisplayCollectN = (ImageView) convertView
                    .findViewById(R.id.imgv_display_collect_two_2);
            viewHolder.imgvDisplayCollectYDefault = viewHolder.imgvDisplayCollectY.getDrawable();
            viewHolder.imgvDisplayCollectNDefault = viewHolder.imgvDisplayCollectN.getDrawable();
            viewHolder.textvDisplayValue = (TextView) convertView
                    .findViewById(R.id.textv_display_value);
            viewHolder.rgDisplayPass = (RadioGroup) convertView
                    .findViewById(R.id.rg_display_pass);
            viewHolder.rbDisplayPassY = (RadioButton) convertView
                    .findViewById(R.id.rb_display_pass_y);
            viewHolder.rbDisplayPassN = (RadioButton) convertView
                    .findViewById(R.id.rb_display_pass_n);
            viewHolder.textvDisplayZhufu = (TextView) convertView
                    .findViewById(R.id.textv_display_zhufu);
            viewHolder.textvDisplayProduct = (TextView) convertView
                    .findViewById(R.id.textv_display_product);
            viewHolder.textvDisplayReason = (EditText) convertView
                    .findViewById(R.id.textv_display_reason);

            viewHolder.textvDisplayReason
                    .setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The tag is the row position set in getView, so the touch is
                            // attributed to the row currently bound.
                            mTouchItemPosition = (Integer) v.getTag();
                            touchEditText = true;
                            if (v.getId() == R.id.textv_display_reason) {
                                // Stops ancestors such as the list from taking the gesture, so the
                                // field can scroll its own text, and releases that hold on
                                // ACTION_UP. Returning false leaves the event to the EditText's
                                // normal handling.
                                v.getParent()
                                        .requestDisallowInterceptTouchEvent(
                                        true);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    v.getParent()
                                            .requestDisallowInterceptTouchEvent(
                                            false);
                                }
                            }
                            return false;
                        }
                    });

            // 安装一个textWatcher
            viewHolder.textWatcher = new MyTextWatcher(
                    viewHolder.textvDisplayReason, 100);
            viewHolder.textvDisplayReason.addTextChangedListener(viewHolder.textWatcher);
            // Only records which row was touched; the check change itself arrives through the
            // listener set below.
            viewHolder.rgDisplayPass.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTouchItemPosition = (Integer) v.getTag();
                    return false;
                }
            });
            viewHolder.onRgCheckedChangeListener = new MyOnCheckedChangeListener();
            viewHolder.rgDisplayPass.setOnCheckedChangeListener(viewHolder.onRgCheckedChangeListener);

            // Points the new listeners at this position before any data is written into the views.
            viewHolder.updatePosition(position);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.updatePosition(position);
        }

        viewHolder.displayCollectTitle.setText(displayCollectList.get(position)
                .getTITLE());
        viewHolder.textvDisplayValue.setText(displayCollectList.get(position)
                .getVALUE());
        viewHolder.textvDisplayZhufu.setText(displayCollectList.get(position)
                .getLOGIC());
        viewHolder.textvDisplayProduct.setText(displayCollectList.get(position)
                .getTITLE());
        viewHolder.rgDisplayPass.setTag(position);
        viewHolder.textvDisplayReason.setText(displayCollectList.get(position)
                .getDISPLAYREASON().trim());
        viewHolder.textvDisplayReason.setTag(position);

        // When its row is rebound after a touch, for example when the keyboard makes the list lay
        // out again, the touched reason field gets focus back with the cursor at the end of its
        // trimmed text. All other rows drop focus, so a recycled field does not keep it.
        if (mTouchItemPosition == position && touchEditText) {
            touchEditText = false;
            viewHolder.textvDisplayReason.requestFocus();
            viewHolder.textvDisplayReason.setSelection(viewHolder.textvDisplayReason.getText()
                    .toString().trim().length());
        } else {
            viewHolder.textvDisplayReason.clearFocus();
        }
        viewHolder.rgDisplayPass.setTag(position);

        // Both photos get the same square size through one shared params object, which is cast as
        // LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.imgvDisplayCollectY
                .getLayoutParams();
        lp.height = width;
        lp.width = width;
        viewHolder.imgvDisplayCollectY.setLayoutParams(lp);
        viewHolder.imgvDisplayCollectN.setLayoutParams(lp);

        // Cancelling pending loads and restoring the default drawables keeps a recycled row from
        // showing, or later receiving, the previous item's photos. An empty URL then leaves the
        // default in place.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgvDisplayCollectY);
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgvDisplayCollectN);
        viewHolder.imgvDisplayCollectY.setImageDrawable(viewHolder.imgvDisplayCollectYDefault);
        viewHolder.imgvDisplayCollectN.setImageDrawable(viewHolder.imgvDisplayCollectNDefault);
        if ("1".equals(show)) {
            if (!TextUtils.isEmpty(displayCollectList.get(position)
                    .getIMAGE1URL()))
                ImageLoader.getInstance().displayImage(displayCollectList.get(position)
                        .getIMAGE1URL(), viewHolder.imgvDisplayCollectY, options);
            if (!TextUtils.isEmpty(displayCollectList.get(position)
                    .getIMAGE2URL()))
                ImageLoader.getInstance().displayImage(displayCollectList.get(position)
                        .getIMAGE2URL(), viewHolder.imgvDisplayCollectN, options);
        } else {
            // In edit mode, the stored value is a local path and is made into a file URI for the
            // image loader.
            if (!TextUtils.isEmpty(displayCollectList.get(position)
                    .getIMAGE1URL()))
                ImageLoader.getInstance().displayImage("file://" + displayCollectList.get(position)
                        .getIMAGE1URL(), viewHolder.imgvDisplayCollectY, options);
            if (!TextUtils.isEmpty(displayCollectList.get(position)
                    .getIMAGE2URL()))
                ImageLoader.getInstance().displayImage("file://" + displayCollectList.get(position)
                        .getIMAGE2URL(), viewHolder.imgvDisplayCollectN, options);
        }

        // When a button's checked state actually changes, MyOnCheckedChangeListener fires for this
        // row and rewrites PASS. So a PASS that is null or anything but "1" can become "0" just by
        // displaying the row.
        if ("1".equals(displayCollectList.get(position).getPASS())) {
            viewHolder.rbDisplayPassY.setChecked(true);
            viewHolder.rbDisplayPassN.setChecked(false);
        } else {
            viewHolder.rbDisplayPassY.setChecked(false);
            viewHolder.rbDisplayPassN.setChecked(true);
        }

        // These are only ever disabled, never re-enabled; show is fixed per adapter, so every row
        // of one adapter is in the same mode. The two large photo views stay enabled.
        if ("1".equals(show)) {
            viewHolder.imgvDisplayCollectY_1.setEnabled(false);
            viewHolder.imgvDisplayCollectN_2.setEnabled(false);
            viewHolder.rgDisplayPass.setEnabled(false);
            viewHolder.rbDisplayPassY.setEnabled(false);
            viewHolder.rbDisplayPassN.setEnabled(false);
            viewHolder.textvDisplayReason.setEnabled(false);

        }

        // Click listeners are replaced on each bind so they capture the current position. The
        // large photos call getPhoto1 and getPhoto2; the small ones call getPhoto with 1 or 2.
        viewHolder.imgvDisplayCollectY.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DisplayCollectActivity) context).getPhoto1(position, 1);
            }
        });

        viewHolder.imgvDisplayCollectN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DisplayCollectActivity) context).getPhoto2(position, 2);
            }
        });

        // In view mode these two views are disabled above, so their clicks do not fire.
        viewHolder.imgvDisplayCollectY_1
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DisplayCollectActivity) context).getPhoto(position,
                                1);
                    }
                });

        viewHolder.imgvDisplayCollectN_2
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DisplayCollectActivity) context).getPhoto(position,
                                2);
                    }
                });

        return convertView;
    }

}
