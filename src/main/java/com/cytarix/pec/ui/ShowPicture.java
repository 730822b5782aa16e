/*
 * Shows one or two photos named in the launching intent as swipeable pages, each with its own zoom
 * buttons, and shares the current page's photo through the WX API with a date and customer name
 * drawn on it. onCreate splits the photo names, then showPictureView decodes and EXIF-rotates each
 * file and adds it as a page shown at 2.5 times its decoded size. It also records the shown bitmap
 * in mBitmapList at the same index as its page. Zoom clicks go through zoomPage, which loads one
 * page's state into the shared fields bmp, zoomControls and the width, height and scale fields
 * before scale runs. The page listener writes "n/m" into pageCount, and sharing reads the page
 * number back from that text; the menu picks chat or timeline, then the bitmap is stamped,
 * thumbnailed and sent.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.PageViewController;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WeiXingUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import singlewolf.logtofile.Log;

public class ShowPicture extends Activity {

	private Context mContext;
	private TextView tvTitle;
	private Bitmap bmp = null;
	/**
	 * photoNameAll is the raw comma-separated extra; photoName holds the entry being built in
	 * showPictureView.
	 */
	private String photoType, photoName, photoNameAll;
	/**
	 * primary* hold the decoded size of the bitmap being scaled; old* start at 1 and are set to
	 * that same size before every scale call, which keeps scale's size guard true.
	 */
	private int primaryWidth, primaryHeight, oldWidth = 1, oldHeight = 1;
	/**
	 * Running zoom factor of the page being scaled; each page keeps its own copy in pageScale
	 * between clicks.
	 */
	private double scaleWidth, scaleHeight;
	private ZoomControls zoomControls;
	private ImageView ivShowPic;
	private UserInfoEntity mUserInfo;
	private PageViewController pageView;
	private TextView pageCount;
	private ArrayList<View> pageViews;
	private boolean eventLocked;
	/**
	 * Holds one or two photo names split from photoNameAll.
	 */
	String[] photo;
	private boolean cameraFlag;
	private String mCustName;
	/**
	 * Bitmap shown on each page after the initial zoom, at the same index as its view in
	 * pageViews; shareImageToWeiXing picks from it by page number.
	 */
	private List<Bitmap> mBitmapList;
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Thumbnail width; the height is 90 / 9 * 16 = 160.
	 */
	private final static int THUMB_WIDTH_SIZE = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.show_pic_container);
		Bundle bundle = getIntent().getExtras();
		regToWx();
		setTitle("照片查看");
		photoNameAll = bundle.getString("photoName");
		photoType = bundle.getString("photoType");
		cameraFlag = bundle.getBoolean("photoType", true);
		mCustName = bundle.getString("CUST_NAME");
		mBitmapList = new ArrayList<Bitmap>();
		mUserInfo = AppUtils.getUserInfo(this);
		pageCount = (TextView) findViewById(R.id.curr_page);
		pageViews = new ArrayList<View>();
		LinearLayout parent = (LinearLayout) findViewById(R.id.show_container);
		// mPageChange is set by its field initializer, which runs before onCreate, so it is
		// non-null here.
		pageView = new PageViewController(this, mPageChange, parent, pageViews, false,
				pageCount);
		// No comma gives one page. With a comma only the first two fields are kept: "a,b,c" gives
		// pages a and b, and "a," gives a and an empty name, which shows the camera placeholder.
		if (photoNameAll.indexOf(",") == -1) {
			photo = new String[] { photoNameAll };
		} else {
			photo = new String[] { photoNameAll.split(",", -1)[0],
					photoNameAll.split(",", -1)[1] };
		}
		// Failures are only logged, so the pager still gets whatever pages were added before the
		// error.
		try {
			showPictureView();
		} catch (Exception e) {
			Log.e("显示照片异常", e);
		}
		// Pages are handed over only after all are built, and the counter starts at 1 of the page
		// total.
		pageView.setPageViews(pageViews);
		pageCount.setText("1/" + pageViews.size());
		pageView.SetPageViewPosition(0);
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}

	/**
	 * Builds one page per entry of photo. bmp, primaryWidth/Height, ivShowPic and zoomControls are
	 * overwritten on each pass; each page's zoom buttons hold that page's own state. mBitmapList and
	 * pageViews are appended together, so index i in one matches index i in the other.
	 */
	private void showPictureView() {
		mBitmapList.clear();
		for (int i = 0; i < photo.length; i++) {
			// bmp is non-null here only when a previous pass threw before clearing it; such a
			// bitmap is recycled unless mBitmapList already holds it.
			if (bmp != null && !bmp.isRecycled() && !mBitmapList.contains(bmp)) {
				bmp.recycle();
			}
			bmp = null;
			try {
				photoName = photo[i];
				View kpiContent = LayoutInflater.from(this).inflate(
						R.layout.show_pic, null);
				tvTitle = (TextView) kpiContent
						.findViewById(R.id.tv_showpic_title);
				ivShowPic = (ImageView) kpiContent
						.findViewById(R.id.iv_show_pic);
				// A null or empty name skips decoding and shows the camera placeholder.
				if (photoName == null || "".equals(photoName)) {
					ivShowPic
							.setBackgroundResource(R.drawable.composer_camera);
				} else {
					tvTitle.setText(photoType == null ? "" : photoType);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Full-size decode: bounds are not probed and inSampleSize 1 keeps every
					// pixel.
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					bmp = loadBitmap(
							SDCardUtils.getImageTempPath(ShowPicture.this,
									photoName), true, options, cameraFlag);
				}
				if (bmp != null) {
					ivShowPic.setImageBitmap(bmp);
					primaryWidth = bmp.getWidth();
					primaryHeight = bmp.getHeight();
					oldWidth = bmp.getWidth();
					oldHeight = bmp.getHeight();

					// Every page starts at 1.25; the scale(2, 2) call below makes it 2.5, so a 400
					// px wide decode is first shown 1000 px wide.
					scaleWidth = 1.25;
					scaleHeight = 1.25;
					zoomControls = (ZoomControls) kpiContent
							.findViewById(R.id.zoomControls1);
					// This page's buttons zoom this page: its bitmap, image, controls and factor.
					final Bitmap pageBmp = bmp;
					final ImageView pageImage = ivShowPic;
					final ZoomControls pageZoom = zoomControls;
					// Two slots for the width and height factors, in an array so the anonymous
					// listeners can update them; captured final locals cannot be reassigned.
					final double[] pageScale = new double[2];
					zoomControls
							.setOnZoomInClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									zoomPage(pageBmp, pageImage, pageZoom, pageScale, 1.25);
								}
							});

					zoomControls
							.setOnZoomOutClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									zoomPage(pageBmp, pageImage, pageZoom, pageScale, 0.8);
								}
							});

					// Runs with the shared fields still set to this page; the resulting factor is
					// then copied into pageScale for later clicks.
					scale(2, 2, ivShowPic);
					pageScale[0] = scaleWidth;
					pageScale[1] = scaleHeight;
				} else {
					ivShowPic
							.setBackgroundResource(R.drawable.composer_camera);
				}

				// Takes the bitmap the ImageView now shows, which after scale is the zoomed copy
				// rather than bmp.
				Bitmap bitmapAdd = ((BitmapDrawable) ivShowPic.getDrawable())
						.getBitmap();
				mBitmapList.add(bitmapAdd);
				pageViews.add(kpiContent);
				// The page's zoom buttons keep its bitmap, so the next pass must not recycle it.
				bmp = null;
			} catch (Exception e) {
				Log.e("相片陈列异常", e);
			}
		}

	}

	/**
	 * With adjustOrientation false the bitmap is returned as decoded. Otherwise it is rotated by its
	 * EXIF orientation. With cameraFlag, 90/180/270 map to the same angle. Without it, every value
	 * maps to that angle plus 180 modulo 360, so an untagged file turns 180 degrees. If EXIF
	 * cannot be read, no rotation is applied.
	 */
	public Bitmap loadBitmap(String imgpath, boolean adjustOrientation,
			BitmapFactory.Options options, boolean cameraFlag) {
		Bitmap bm = null;
		if (!adjustOrientation) {
			bm = loadBitmap(imgpath, options);
		} else {
			bm = loadBitmap(imgpath, options);

			int degree = 0;
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imgpath);
			} catch (IOException e) {
				Log.e("IOException", e);
				exif = null;
			}
			if (cameraFlag) {
				if (exif != null) {
					int ori = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_UNDEFINED);
					switch (ori) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			} else {
				if (exif != null) {
					int ori = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_UNDEFINED);
					switch (ori) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 90;
						break;
					default:
						degree = 180;
						break;
					}
				}

			}

			// Rotation creates a new filtered bitmap; at 90 or 270 degrees its width and height
			// swap.
			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m, true);
			}
		}
		return bm;
	}

	/**
	 * Decodes with the given options; BitmapFactory returns null when the file cannot be decoded.
	 */
	public static Bitmap loadBitmap(String imgpath, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(imgpath, options);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ivShowPic holds the last page's image, so only that view gets this empty listener;
		// setting any click listener also makes the view clickable.
		ivShowPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap of the page zoomed last is recycled here.
		if (bmp != null) {
			bmp.recycle();
		}

	}

	/**
	 * Makes one page's bitmap, sizes, controls and factor the ones that scale works on, scales
	 * that page's image, and keeps the page's new factor.
	 */
	private void zoomPage(Bitmap pageBmp, ImageView pageImage, ZoomControls pageZoom,
			double[] pageScale, double step) {
		bmp = pageBmp;
		zoomControls = pageZoom;
		// Setting old* equal to primary* keeps scale's guard true on every click.
		primaryWidth = oldWidth = pageBmp.getWidth();
		primaryHeight = oldHeight = pageBmp.getHeight();
		scaleWidth = pageScale[0];
		scaleHeight = pageScale[1];
		scale(step, step, pageImage);
		pageScale[0] = scaleWidth;
		pageScale[1] = scaleHeight;
	}

	private void scale(double scale_width, double scale_height,
			ImageView ivShowPic) {
		// The guard passes only when old* do not exceed primary*; every caller sets them equal.
		if (oldWidth <= primaryWidth && oldHeight <= primaryHeight) {
			try {
				// Zoom-in is judged on the factor before this step: at 2.5 with a 400 px bitmap,
				// 1000 px is below a 1080 px display, so the button stays on and the factor
				// becomes 3.125. On the next click 1250 px disables the button, but that click
				// still scales. A step of 0.8 always re-enables zoom-in.
				if (scale_width > 1 && scaleWidth * primaryWidth >= getWindowManager()
						.getDefaultDisplay().getWidth()
						|| scale_width > 1
						&& scaleHeight * primaryHeight >= getWindowManager()
								.getDefaultDisplay().getHeight()) {
					zoomControls.setIsZoomInEnabled(false);
				} else {
					zoomControls.setIsZoomInEnabled(true);
				}
				scaleWidth *= scale_width;
				scaleHeight *= scale_height;
				Matrix matrix = new Matrix();
				matrix.postScale((float) scaleWidth, (float) scaleHeight);
				// Each click scales from the unzoomed page bitmap, so factors compound only
				// through scaleWidth and scaleHeight, not through repeated resampling.
				Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, primaryWidth,
						primaryHeight, matrix, true);
				ivShowPic.setImageBitmap(newBmp);
			} catch (Exception ex) {
				Log.e("zoom异常", ex);
			} catch (OutOfMemoryError oom) {
				Log.i("zoom异常:" + oom);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// menu_share sends to the timeline scene (1) and menu_friend to the chat session scene
		// (0), as mapped in shareImageToWeiXing.
		case R.id.menu_share:
			shareImageIfWXAvailable(1);
			break;
		case R.id.menu_friend:
			shareImageIfWXAvailable(0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareTextToWeiXing() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "ajsdkfjasfoids";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "share";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		if (api.sendReq(req) == true) {
			ToastUtils.showCenterToast(getApplication(), "分享成功！");
		}
	}

	private void shareImageIfWXAvailable(final int scene) {
		// Checks the network first, then that the WX app is installed and supports the API; only
		// then is the image sent.
		if (!NetUtils.isConnected(mContext)) {
			ToastUtils.showCenterToast(mContext, R.string.message_net_error);
		} else {
			boolean installedAndsupported = api.isWXAppInstalled()
					&& api.isWXAppSupportAPI();
			if (!installedAndsupported) {
				ToastUtils.showCenterToast(mContext, "请安装最新版微信！");
				return;
			} else {
				shareImageToWeiXing(scene);
			}
		}

	}

	private void shareImageToWeiXing(int scene) {
		if (mBitmapList.isEmpty()) {
			return;
		}
		// Reads the page number back from the "n/m" text that mPageChange writes, taking only its
		// first character; with at most two pages this is one digit, so "2/2" gives index 2 and
		// list entry 1.
		int index = Integer
				.valueOf(String.valueOf(pageCount.getText()).substring(0, 1));
		index = index <= 0 ? 1 : index;
		Bitmap bitmap = mBitmapList.get(index - 1);
		// Stamps a copy, so the bitmap in mBitmapList stays unmarked for later shares.
		Bitmap newBitmap = drawTextToBitmap(bitmap,
				dateFormat(DateTimeUtils.GenerateDateLocal()), mCustName);
		WXImageObject imgObj = new WXImageObject(newBitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is 90 by 160 px, then shrunk by comp until its JPEG is 40 KB or less in
		// whole KB.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(newBitmap,
				THUMB_WIDTH_SIZE, THUMB_WIDTH_SIZE / 9 * 16, true);
		msg.thumbData = WeiXingUtil.bmpToByteArray(comp(thumbBmp), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Scene 0 is the chat session; any other value is the timeline.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		boolean result = api.sendReq(req);
		Log.i("ShareWeiXing:" + result);

	}

	/**
	 * Returns a copy with gText and custName drawn in yellow at 140 px, 60 px from the left. Canvas
	 * needs a mutable bitmap, hence the copy.
	 */
	private Bitmap drawTextToBitmap(Bitmap bitmap, String gText, String custName) {

		int bmWidht = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		Bitmap.Config bitmapConfig = bitmap.getConfig();

		// getConfig can return null, and ARGB_8888 is then used for the copy.
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}


		Bitmap mBitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(mBitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(140);
		paint.setStrokeWidth(50);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		int y = (int) paint.measureText(gText);
		// ascent is negative, so the sum's absolute value is about the text height; if it were
		// 100, the date baseline would be at 180 px and the name baseline at 360 px.
		int textheight = (int) (paint.descent() + paint.ascent());
		canvas.drawText(gText, 60, Math.abs(textheight) + 80, paint);
		paint.getTextBounds(custName, 0, custName.length(), bounds);
		canvas.drawText(custName, 60, (Math.abs(textheight) + 80) * 2, paint);
		return mBitmap;
	}

	/**
	 * Request id is the type followed by the current milliseconds; a null type gives the number
	 * alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Null or empty input gives an empty string; otherwise the date parsed by DateTimeUtils is
	 * printed in the pattern's year, month, day, hour and minute form.
	 */
	private String dateFormat(String strDate) {
		String result = "";
		if (!TextUtils.isEmpty(strDate)) {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy年MM月dd日 HH时mm分");
			Date date = DateTimeUtils.StringToDate(strDate);
			result = dateFormat.format(date);
		}
		return result;
	}

	/**
	 * Shrinks in stages: a JPEG pass at quality 100, redone at 50 if over 1024 KB, then a
	 * subsampled decode aimed at about 60 px wide for landscape or 100 px high for portrait, then
	 * compressImage.
	 */
	private Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// This first decode reads only the size into newOpts.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 100f;
		float ww = 60f;
		int be = 1;
		// For the 90 by 160 thumbnail, h = 160 > 100 gives be = (int) 1.6 = 1, so no subsampling;
		// a square image runs neither branch and keeps be = 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap);
	}

	/**
	 * Lowers JPEG quality in steps of 10 until the output is 40 KB or less in whole KB; the first
	 * pass inside the loop repeats quality 100 before reaching 90.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 40) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * Keeps the "n/m" page text current for shareImageToWeiXing; eventLocked is true while a
	 * scroll is in progress and false after a state change or a selection.
	 */
	private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			eventLocked = false;
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				System.out.println("正在滑动");
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			eventLocked = true;
		}

		@Override
		public void onPageSelected(int position) {
			eventLocked = false;
			pageCount.setText((position + 1) + "/" + pageViews.size());

		}
	};
}
