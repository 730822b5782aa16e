/*
 * 替身：zxing 扫码库的 com.karics.library.zxing.android.CaptureActivity（相机扫二维码）。
 * 本机没有相机：界面在代码里搭成一个输入框和“确定”按钮，输入的编码按原来的约定
 * 以 RESULT_OK 和 extra "codedContent" 返回，"codedBitmap" 是一张空白的扫描图（调用方读后回收）；
 * 返回键取消（RESULT_CANCELED）。
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";

	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCodeEdit = new EditText(this);
		mCodeEdit.setHint("请输入二维码/条码内容");
		mCodeEdit.setSingleLine(true);
		layout.addView(mCodeEdit);
		Button okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					mCodeEdit.setError("请输入内容");
					return;
				}
				Intent data = new Intent();
				data.putExtra(DECODED_CONTENT_KEY, content);
				data.putExtra(DECODED_BITMAP_KEY, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okButton);
		setContentView(layout);
	}
}
