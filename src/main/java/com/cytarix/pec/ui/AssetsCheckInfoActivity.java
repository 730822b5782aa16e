/*
 * Runs an on-site asset inventory check for one sale point, passed in as a serializable extra.
 * Scanning a code starts a connectivity probe that tries the current server IP and then each
 * configured IP in turn, via the handler. A reachable IP is then used for three requests: asset
 * details, the asset's reference position and temperature, and whether the asset may be
 * inventoried. mAssetsCode (set from the scan) and mAssetsId (set from the server reply) gate the
 * photo controls, and exactly two photos must be in the shared photos list before confirming.
 * Confirming saves the photos locally, optionally checks the device location against the customer,
 * and returns the filled AssetsNewEntity under "ASSETS" with RESULT_ASSET_CHECK.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.GroupPhotoAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.Photo;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.PhotoAttrsUtil;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * Screen flow: scan, then take two photos, then confirm. The photo slots are tracked by
 * imgName01/imgName02 and firstImgFlg, and each slot's Photo record is matched by PHOTO_NAME.
 */
public class AssetsCheckInfoActivity extends AbstractBaseActivity {

	private TextView textv_asset_information_p_category;

	private TextView textv_asset_information_c_category;

	private EditText editv_asset_information_amount;

	private TextView textv_sources_info_name;

	private TextView textv_sources_info_address;

	private TextView textv_sources_info_level;

	private TextView textv_sources_info_path;

	private EditText edit_temperature;

	private TextView textv_offset;

	private Button btn_add_inventory;

	private Button btn_chekc_assets;

	private MyGridView mgrid_inventory;

	private ImageView img01;

	private ImageView img02;
	
	private ImageView imgAdd;
	
	private ImageView imgCancle01;

	private ImageView imgCancle02;
	
	private RelativeLayout rl01;
	
	private RelativeLayout rl02;

	private RelativeLayout rlAdd;
	
	/**
	 * Sale point read from the "SALEPOINT" extra in initData; it is dereferenced right away there,
	 * so launching without it fails on startup.
	 */
	private SalePointEntity spe;

	/**
	 * Visit task id from the "VISIT_TASK_ID" extra; it is copied into every Photo record and reset
	 * to "" on confirm when absent.
	 */
	private String visit_task_id = "";

	/**
	 * Extra keys read from the scanner's result intent: decoded text and a preview bitmap.
	 */
	private final static String DECODED_CONTENT_KEY = "codedContent";
	private final static String DECODED_BITMAP_KEY = "codedBitmap";
	/**
	 * Request code for the scanner; RESULT_ASSET_CHECK is the result code this screen returns with
	 * the filled entity.
	 */
	public static final int REQUEST_ASSET_CHECK = 368;
	
	public static final int RESULT_ASSET_CHECK = 369;
	// 提交的图片路径
	private String basePath;
	/**
	 * File names of the two photo slots under basePath, each built as employee code + "|" +
	 * CommonUtil.getFirstImageName(). Photo records and list removals match on these names.
	 */
	private String imgName01;
	private String imgName02;
	
	private UserInfoEntity mUserInfo;
	private TextView tab_bar_title;
	/**
	 * True once slot 1 was filled through imgAdd, so the next imgAdd capture goes to slot 2;
	 * cleared by the slot-1 cancel button.
	 */
	private boolean firstImgFlg = false;
	private boolean secondImgFlg = false;
	private ImageView imgv_scanning;
	
	private TextView textv_temperature;
	

	/**
	 * 查看照片跳转Activity请求码
	 */
	public static final int ASSETSCHECKREQUEST = 256;
	
	/**
	 * 返回照片列表的结果码
	 */
	public static final int CAMERARESULT = 258;
	
	private Context mContext;
	
	/**
	 * Same list instance the GroupPhotoAdapter was built with, so every change is made in place
	 * and followed by notifyDataSetChanged. Confirm requires size exactly 2.
	 */
	private List<Photo> photos;
	private GroupPhotoAdapter photoAdapter;
	private SalePointDB mDB;

	public static final int DELETE_PHOTO_RESULT = 259;
	
	/**
	 * Null until setJsonData parses a successful asset reply; confirm refuses to proceed while it
	 * is null.
	 */
	private AssetsNewEntity assetsEntity;
	/**
	 * mAssetsCode comes from the scan result and mAssetsId from the server's asset data; both must
	 * be non-null before any photo can be taken.
	 */
	private String mAssetsCode;
	private String mAssetsId;
	private RequestQueue mQueue;
	private ApplyDetailEntity applyEntity;

	// 进度框
	private CustomProgress mProgressDialog;

	// 尝试IP的次数
	private int mTryIpCount;
	
	 /**
	 * 拍照跳转Activity请求码
	 */
	public final static int REQUEST_CODE_TAKEPHOTO1 = 0x100;

	/**
	 *拍照跳转Activity请求码
	 */
	public final static int REQUEST_CODE_TAKEPHOTO2 = 0x101;
	
	/**
	 *拍照跳转Activity请求码
	 */
	public final static int REQUEST_CODE_TAKEPHOTO3 = 0x102;
	

	/**
	 * Moves the probe outcome onto the thread that created this handler. 292 means the IP
	 * answered, so assets are fetched from it. 294 retries with the next configured IP. 293 and
	 * 295 end the attempt with a toast and close the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络正常
			case 292:
				String ip = msg.getData().getString("IP");
				String assetsCode = msg.getData().getString("ASSETSCODE");
				getAssetInfo(ip,assetsCode);
				break;
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			// 尝试 IP 登录服务器
			case 294:
				// The post-increment reads the current index, then advances it. The first retry
				// therefore uses the configured IP at index 0, after the initial attempt used
				// NetUtils.getCurrentIP.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				String assetsCode1 = msg.getData().getString("ASSETSCODE");
				uploadSyncBaseOnNet(tryIP,assetsCode1);
				break;
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			}
		}

	};

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_assets_check_info;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	private void initView() {
		btn_add_inventory = (Button) this.findViewById(R.id.btn_add_inventory);
		mgrid_inventory = (MyGridView) this.findViewById(R.id.mgrid_inventory);
		textv_asset_information_p_category = (TextView) this
				.findViewById(R.id.textv_asset_information_p_category);
		textv_asset_information_c_category = (TextView) this
				.findViewById(R.id.textv_asset_information_c_category);
		editv_asset_information_amount = (EditText) this
				.findViewById(R.id.editv_asset_information_amount);
		textv_sources_info_name = (TextView) this
				.findViewById(R.id.textv_sources_info_name);
		textv_sources_info_address = (TextView) this
				.findViewById(R.id.textv_sources_info_address);
		textv_sources_info_level = (TextView) this
				.findViewById(R.id.textv_sources_info_level);
		textv_sources_info_path = (TextView) this.findViewById(R.id.textv_sources_info_path);
		edit_temperature = (EditText) this.findViewById(R.id.edit_temperature);
		textv_offset = (TextView) this.findViewById(R.id.textv_offset);

		tab_bar_title = (TextView) this.findViewById(R.id.tab_bar_title);
		imgv_scanning = (ImageView) this.findViewById(R.id.imgv_scanning);
		btn_chekc_assets = (Button) this.findViewById(R.id.btn_chekc_assets);

		textv_temperature = (TextView) this.findViewById(R.id.textv_temperature);

		// The scan icon is shown here and routed to startQRCodeActivity through onClick.
		imgv_scanning.setVisibility(View.VISIBLE);
		tab_bar_title.setText("资产盘点");

		img01 = (ImageView) this.findViewById(R.id.img01);

		img02 = (ImageView) this.findViewById(R.id.img02);

		imgAdd = (ImageView) this.findViewById(R.id.imgAdd);

		rl01 = (RelativeLayout) this.findViewById(R.id.rl01);
		rl02 = (RelativeLayout) this.findViewById(R.id.rl02);
		rlAdd = (RelativeLayout) this.findViewById(R.id.rlAdd);
		imgCancle01 = (ImageView) this.findViewById(R.id.imgCancle01);

		imgCancle02 = (ImageView) this.findViewById(R.id.imgCancle02);

		// Retakes slot 1. A fresh file name is generated and any existing file at that path is
		// deleted. The file URI is passed as EXTRA_OUTPUT so the camera writes the full image
		// there, and onActivityResult reads it back under REQUEST_CODE_TAKEPHOTO1.
		img01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAssetsCode != null && mAssetsId != null) {
					imgName01 = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File cameraFile = new File(basePath + "/" + imgName01);
					if (cameraFile.exists())
						FileUtil.deleteFile(cameraFile);// 先将旧图片删除
					Uri captureUri = Uri.fromFile(cameraFile);
					in.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					startActivityForResult(in, REQUEST_CODE_TAKEPHOTO1);
				} else {
					ToastUtils.showCenterToast(mContext, "请先扫码");
				}
			}
		});

		// Same as slot 1 but for imgName02, handled under REQUEST_CODE_TAKEPHOTO2.
		img02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAssetsCode != null && mAssetsId != null) {
					imgName02 = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File cameraFile = new File(basePath + "/" + imgName02);
					if (cameraFile.exists())
						FileUtil.deleteFile(cameraFile);// 先将旧图片删除
					Uri captureUri = Uri.fromFile(cameraFile);
					in.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					startActivityForResult(in, REQUEST_CODE_TAKEPHOTO2);
				} else {
					ToastUtils.showCenterToast(mContext, "请先扫码");
				}
			}
		});

		// Fills the next free slot. While firstImgFlg is false the new name goes to imgName01,
		// otherwise to imgName02, and the target file is chosen by the same flag. The result is
		// handled under REQUEST_CODE_TAKEPHOTO3.
		imgAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAssetsCode != null && mAssetsId != null) {
					if (!firstImgFlg)
						imgName01 = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
					else
						imgName02 = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File cameraFile = new File(basePath + "/" + (firstImgFlg ? imgName02 : imgName01));
					if (cameraFile.exists())
						FileUtil.deleteFile(cameraFile);// 先将旧图片删除
					Uri captureUri = Uri.fromFile(cameraFile);
					in.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					startActivityForResult(in, REQUEST_CODE_TAKEPHOTO3);
				} else {
					ToastUtils.showCenterToast(mContext, "请先扫码");
				}
			}

		});
		
		// Deletes slot 1's file, restores the placeholder, and clears firstImgFlg so imgAdd
		// targets slot 1 again. The list is then rebuilt without records named imgName01; copying
		// the survivors and then doing clear plus addAll keeps the adapter's list instance.
		imgCancle01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtil.deleteFile(new File(basePath + "/" + imgName01));
				img01.setImageResource(R.drawable.image_add);
				imgCancle01.setVisibility(View.GONE);
				firstImgFlg = false;
				List<Photo> p = new ArrayList<Photo>();
				for(int i = 0;i<photos.size();i++) {
					if(!photos.get(i).getPHOTO_NAME().equals(imgName01)) {
						p.add(photos.get(i));
					}
				}
				photos.clear();
				photos.addAll(p);
				photoAdapter.notifyDataSetChanged();
			}
		});

		// Mirror of the slot-1 cancel for imgName02. It clears secondImgFlg but leaves firstImgFlg
		// alone, so imgAdd keeps targeting slot 2.
		imgCancle02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileUtil.deleteFile(new File(basePath + "/" + imgName02));
				img02.setImageResource(R.drawable.image_add);
				imgCancle02.setVisibility(View.GONE);
				secondImgFlg = false;
				List<Photo> p = new ArrayList<Photo>();
				for(int i = 0;i<photos.size();i++) {
					if(!photos.get(i).getPHOTO_NAME().equals(imgName02)) {
						p.add(photos.get(i));
					}
				}
				photos.clear();
				photos.addAll(p);
				photoAdapter.notifyDataSetChanged();
			}
		});

		// Opens the viewer for the tapped photo; the viewer can return added photos or a position
		// to delete, both handled under ASSETSCHECKREQUEST.
		mgrid_inventory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				showPhoto(pos, photos.get(pos).getPHOTO_NAME());

			}

		});
	}

	private void showPhoto(int pos, String photoPath) {
		Intent intent = new Intent(this, ShowPhotoView.class);
		intent.putExtra("POS", pos);
		intent.putExtra("photoPath", photoPath);
		startActivityForResult(intent, ASSETSCHECKREQUEST);
	}

	/**
	 * Sets up the shared list and adapter, the local DB, user info and the Volley queue, then
	 * fills the sale point section.
	 */
	private void initData() {
		mContext = this;
		photos = new ArrayList<Photo>();
		photoAdapter = new GroupPhotoAdapter(mContext, mgrid_inventory, photos);
		mgrid_inventory.setAdapter(photoAdapter);

		mDB = new SalePointDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		spe = (SalePointEntity) this.getIntent().getSerializableExtra(
				"SALEPOINT");
		visit_task_id = this.getIntent().getStringExtra("VISIT_TASK_ID");
		textv_sources_info_name.setText(spe.getCUST_NAME());
		textv_sources_info_address.setText(spe.getADDRESS());
		// Each non-null level is appended with a leading space; for example, milk level A and food
		// level B give " 乳饮级别A 食品级别B", and neither present leaves the text empty.
		String level = "";
		if (spe.getMILK_DRINK_LEVEL() != null) {
			level += " 乳饮级别" + spe.getMILK_DRINK_LEVEL();
		}
		if (spe.getFOOD_LEVEL() != null) {
			level += " 食品级别" + spe.getFOOD_LEVEL();
		}
		textv_sources_info_level.setText(level);
		// The route name from the entity is preferred; when it is null or empty, the name is
		// looked up in the DB by PATHWAY_ATTRIBUTE.
		if (spe.getROUTE_TYPE_NAME() != null
				&& !spe.getROUTE_TYPE_NAME().isEmpty()) {
			textv_sources_info_path.setText(spe.getROUTE_TYPE_NAME());
		} else {
			String routeTypeName = mDB.getRouteTypeName(spe
					.getPATHWAY_ATTRIBUTE());
			textv_sources_info_path.setText(routeTypeName);
		}
		// All photo files live under this directory; the click handlers and result branches build
		// paths as basePath + "/" + name.
		basePath = SDCardUtils.getImageParentPath(this, "media_temp");
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; only the ids bound in bindListener matter
		// below.
		super.onClick(v);
		switch (v.getId()) {
		
		// Only reminds the user to scan when nothing has been scanned; it does nothing else.
		case R.id.btn_add_inventory:
			if (mAssetsCode == null || mAssetsId == null) {
				ToastUtils.showCenterToast(mContext, "请先扫码");
			}

			break;

		case R.id.btn_chekc_assets:

			// Both checks must pass: asset data was fetched, and exactly two photo records exist.
			// Otherwise a toast explains the reason and nothing is saved.
			if(assetsEntity==null) {
				ToastUtils.showCenterToast(mContext, "请先扫码获取信息后再处理！！！");
				return;
			}
			
			if(photos.size()!=2) {
				ToastUtils.showCenterToast(mContext, "必须要拍摄照片，并且照片的张数必须为两张！！！");
				return;
			}
				
				if(visit_task_id==null){
					visit_task_id = "";
				}
				
				edit_temperature.getText().toString();

				// When the customer's FILLER2 in the DB is "1", the location check is skipped.
				// Photos are saved, temperature and offset are copied into the entity, and the
				// screen finishes at once. Any other value, including null, goes through the
				// location callback below.
				String FILLER2 = mDB.getFiller2(spe.getCUST_ID());
				if(FILLER2!=null&&"1".equals(FILLER2)) {
					if (photos.size() > 0) {
						if (!savePhoto(photos)) {
							return;
						}
					}
					String _temperature = edit_temperature.getText().toString();
					String myOffSet = textv_offset.getText().toString();
					String offset = "";
					// The offset text is written by refreshView as an integer followed by "(米)",
					// which is 3 characters, so cutting 3 off leaves the number. For example,
					// "152(米)" becomes "152". If the reference request never filled it, the offset
					// stays "".
					if (myOffSet != null && !myOffSet.isEmpty()) {
						offset = myOffSet.substring(0, myOffSet.length() - 3);
					}
					assetsEntity.setTemperature(_temperature);
					assetsEntity.setOffset(offset);
					Intent _intent = getIntent();
					_intent.putExtra("ASSETS", assetsEntity);
					setResult(RESULT_ASSET_CHECK, _intent);
					finish();
					return;
				}

				// Asks for the current location. The check rejects only when the device is more
				// than 1000.0 from both the sale point's coordinates and the DB's modified
				// coordinates (getLatLanModify); the same getDistance value is shown as metres in
				// the offset field. Being within range of either one passes.
				new BDLocationCallBack(AssetsCheckInfoActivity.this, true, new BDLocationCallBack.ReceiveLocationBaseBD() {

					@Override
					public void receiveLocation(BDLocation receiveLoc) {
						if (receiveLoc != null) {
							SalePointEntity custInfoCon = mDB.getLatLanModify(spe.getCUST_ID());
							if (TextUtils.equals("1", custInfoCon.getLATLNG_CHANGE_FLAG())){
								
							}
							double custCon_lat = custInfoCon.getLATITUDE();
							double custCon_lng = custInfoCon.getLONGITUDE();
							double cust_lat = spe.getLATITUDE();
							double cust_lng = spe.getLONGITUDE();
							double loc_lat = receiveLoc.getLatitude();
							double loc_lng = receiveLoc.getLongitude();
							
							double distanceCon = BDLocationCallBack.getDistance(custCon_lat, custCon_lng, loc_lat, loc_lng);
							if (BDLocationCallBack.getDistance(cust_lat, cust_lng, loc_lat, loc_lng) > 1000.0
									&& distanceCon > 1000.0) {
								ToastUtils.showCenterToast(AssetsCheckInfoActivity.this, "不在客户投放范围之内！！！");
							} else {
								// Photos are persisted before finishing; if the DB save fails, the
								// screen stays open and nothing is returned.
								if (photos.size() > 0) {
									if (!savePhoto(photos)) {
										return;
									}
								}
								// The launching intent is reused as the result, so the caller gets
								// its own extras back plus "ASSETS". On this path the entity also
								// carries the device coordinates.
								Intent intent = getIntent();
								String temperature = edit_temperature.getText().toString();
								if (temperature == null) {
									temperature = "";
								}
								String myOffSet = textv_offset.getText().toString();
								String offset = "";
								if (myOffSet != null && !myOffSet.isEmpty()) {
									offset = myOffSet.substring(0, myOffSet.length() - 3);
								}
								assetsEntity.setTemperature(temperature);
								assetsEntity.setOffset(offset);
								assetsEntity.setInvRef_lat(loc_lat);
								assetsEntity.setInvRef_long(loc_lng);
								intent.putExtra("ASSETS", assetsEntity);
								setResult(RESULT_ASSET_CHECK, intent);
								finish();
							}
						} else {
							ToastUtils.showCenterToast(AssetsCheckInfoActivity.this, "定位失败！");
						}
					}

					@Override
					public void onError(String error) {
						ToastUtils.showCenterToast(AssetsCheckInfoActivity.this, "定位失败！");
					}
				});
			
			break;
		case R.id.imgv_scanning:
			startQRCodeActivity();
			break;
		}
	}
	
	/**
	 * Writes all photo records through SalePointDB.savePhotos, shows a success or failure toast,
	 * and returns the DB result for the caller to decide whether to finish.
	 */
	private boolean savePhoto(List<Photo> mPhotos) {
		boolean saveResult = mDB.savePhotos(mPhotos);
		if (saveResult) {
			ToastUtils.showToast(mContext, R.string.message_save_success);
		} else {
			ToastUtils.showToast(mContext, R.string.message_save_failure);
		}

		return saveResult;
	}

	/**
	 * 启动扫描界面
	 */
	private void startQRCodeActivity() {
		// 跳转到扫描页面
		Intent intent = new Intent(this, CaptureActivity.class);
		// The decoded result comes back under REQUEST_ASSET_CHECK and starts the server lookup.
		startActivityForResult(intent, REQUEST_ASSET_CHECK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The scanner's preview bitmap is not displayed, so it is recycled at once. An empty or
		// null code starts no lookup.
		if (requestCode == REQUEST_ASSET_CHECK && resultCode == RESULT_OK) {
			if (data != null) {
				// 解码的文本
				mAssetsCode = data.getStringExtra(DECODED_CONTENT_KEY);

				Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
				bitmap.recycle();

				if (mAssetsCode != null && !mAssetsCode.equals("")) {
					openProgressDialog("正在处理结果请等待");
					// Resetting the counter restarts the retry list at its first IP. The first
					// attempt goes to the current IP from NetUtils.
					mTryIpCount = 0;
					uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext), mAssetsCode);
				}
			}
		} else if (requestCode == ASSETSCHECKREQUEST
				&& resultCode == CAMERARESULT) {
			// Photos returned by the viewer are appended to the shared list.
			List<Photo> myPhotos = (List<Photo>) data.getSerializableExtra("PHOTO");
			photos.addAll(myPhotos);
			photoAdapter.notifyDataSetChanged();
		} else if (requestCode == ASSETSCHECKREQUEST
				&& resultCode == DELETE_PHOTO_RESULT) { // 在照片查看结果页删除照片
			// -1 is the default when the viewer sent no position, and then nothing is removed.
			int pos = data.getIntExtra("DELETEPOS", -1);
			if (pos != -1) {
				photos.remove(pos);
				photoAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_TAKEPHOTO1){// 拍照
			String path = basePath + "/"+ imgName01; 
			// The picture is rejected when attributes could be read but aperture, datetime and
			// exposure time are all null. It returns before compressing, so the slot and the list
			// stay as they were.
			if (PhotoAttrsUtil.getPhotoAttrs(path) != null &&
					(	PhotoAttrsUtil.getPhotoAttrs(path).getAperture() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getDatetime() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getExposure_time() == null)) {
				ToastUtils.showCenterToast(this, "不要使用虚拟照片,请按照正规流程拍照完成任务！");
				return;
			}
					
			// The captured file goes through FileUtil.saveCompressBitmap before the existence
			// check and display.
			FileUtil.saveCompressBitmap(path, 200);
			// 若不存在该图片，则提示用户重新拍照
			File imgFile = new File(path);
			Log.i("path:" + path);
			if (!imgFile.exists()) {
				Log.i("找不到图片,拍照发生异常。");
				ToastUtils.showCenterToast(this, "拍照失败,未找到图片,请重新拍照。");
			}else {
				img01.setImageBitmap(BitmapFactory.decodeFile(path));
				imgCancle01.setVisibility(View.VISIBLE);
				// Walks backward so that removals don't shift indices still to be visited, and
				// keeps only slot 2's record. For example, [old1, p2] becomes [p2], and then the
				// new record makes [p2, new1].
				for (int i = photos.size() - 1; i >= 0; i--) {
					if (!photos.get(i).getPHOTO_NAME().equals(imgName02))
						photos.remove(i);
				}
				Photo photo = new Photo();
				// 资产盘点照片ID
				photo.setASSETS_INVENTORY_PHOTO_ID(GuidUtils.GenerateGUID());

				photo.setASSETS_CODE(mAssetsCode);
				photo.setASSETS_ID(mAssetsId);

				// 资产盘点任务ID
				photo.setVISIT_TASK_ID(visit_task_id);
				// 客户ID
				photo.setCUST_ID(spe.getCUST_ID());
				// 照片名称
				photo.setPHOTO_NAME(imgName01);
				photo.setCOMPANY_CODE("001");
				photo.setEMP_CODE(mUserInfo.getEmpCode());
				photo.setUPDATE_DT(DateTimeUtils.GenerateDate());
				photos.add(photo);
			}
			
		}else if (requestCode == REQUEST_CODE_TAKEPHOTO2){// 拍照
			// Mirror of the slot-1 branch for imgName02; here only slot 1's record survives the
			// cleanup.
			String path = basePath + "/"+ imgName02; 
			
			if (PhotoAttrsUtil.getPhotoAttrs(path) != null &&
					(	PhotoAttrsUtil.getPhotoAttrs(path).getAperture() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getDatetime() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getExposure_time() == null)) {
				ToastUtils.showCenterToast(this, "不要使用虚拟照片,请按照正规流程拍照完成任务！");
				return;
			}
			
			FileUtil.saveCompressBitmap(path, 200);
			// 若不存在该图片，则提示用户重新拍照
			File imgFile = new File(path);
			Log.i("path:" + path);
			if (!imgFile.exists()) {
				Log.i("找不到图片,拍照发生异常。");
				ToastUtils.showCenterToast(this, "拍照失败,未找到图片,请重新拍照。");
			}else {
				img02.setImageBitmap(BitmapFactory.decodeFile(path));
				imgCancle02.setVisibility(View.VISIBLE);
				for (int i = photos.size() - 1; i >= 0; i--) {
					if (!photos.get(i).getPHOTO_NAME().equals(imgName01))
						photos.remove(i);
				}
				
				Photo photo = new Photo();
				// 资产盘点照片ID
				photo.setASSETS_INVENTORY_PHOTO_ID(GuidUtils.GenerateGUID());

				photo.setASSETS_CODE(mAssetsCode);
				photo.setASSETS_ID(mAssetsId);

				// 资产盘点任务ID
				photo.setVISIT_TASK_ID(visit_task_id);
				// 客户ID
				photo.setCUST_ID(spe.getCUST_ID());
				// 照片名称
				photo.setPHOTO_NAME(imgName02);
				photo.setCOMPANY_CODE("001");
				photo.setEMP_CODE(mUserInfo.getEmpCode());
				photo.setUPDATE_DT(DateTimeUtils.GenerateDate());
				photos.add(photo);
			}
			
		}else if (requestCode == REQUEST_CODE_TAKEPHOTO3){// 拍照
			String path = "";
			Bitmap photoBt = null;
			
			if(!firstImgFlg){
				path = basePath + "/"+ imgName01;
				rl01.setVisibility(View.VISIBLE);
				
				Photo photo = new Photo();
				// 资产盘点照片ID
				photo.setASSETS_INVENTORY_PHOTO_ID(GuidUtils.GenerateGUID());

				photo.setASSETS_CODE(mAssetsCode);
				photo.setASSETS_ID(mAssetsId);

				// 资产盘点任务ID
				photo.setVISIT_TASK_ID(visit_task_id);
				// 客户ID
				photo.setCUST_ID(spe.getCUST_ID());
				// 照片名称
				photo.setPHOTO_NAME(imgName01);
				photo.setCOMPANY_CODE("001");
				photo.setEMP_CODE(mUserInfo.getEmpCode());
				photo.setUPDATE_DT(DateTimeUtils.GenerateDate());
				photos.add(photo);
				
			}else{
				path = basePath + "/"+ imgName02; 
				rl02.setVisibility(View.VISIBLE);
				
				Photo photo = new Photo();
				// 资产盘点照片ID
				photo.setASSETS_INVENTORY_PHOTO_ID(GuidUtils.GenerateGUID());

				photo.setASSETS_CODE(mAssetsCode);
				photo.setASSETS_ID(mAssetsId);

				// 资产盘点任务ID
				photo.setVISIT_TASK_ID(visit_task_id);
				// 客户ID
				photo.setCUST_ID(spe.getCUST_ID());
				// 照片名称
				photo.setPHOTO_NAME(imgName02);
				photo.setCOMPANY_CODE("001");
				photo.setEMP_CODE(mUserInfo.getEmpCode());
				photo.setUPDATE_DT(DateTimeUtils.GenerateDate());
				photos.add(photo);
			}
			
			if (PhotoAttrsUtil.getPhotoAttrs(path) != null &&
					(	PhotoAttrsUtil.getPhotoAttrs(path).getAperture() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getDatetime() == null && 
						PhotoAttrsUtil.getPhotoAttrs(path).getExposure_time() == null)) {
				ToastUtils.showCenterToast(this, "不要使用虚拟照片,请按照正规流程拍照完成任务！");
				photos.remove(photos.size() - 1);
				return;
			}
			
			// 若不存在该图片，则提示用户重新拍照
			File imgFile = new File(path);
			Log.i("path:" + path);
			if (!imgFile.exists()) {
				Log.i("找不到图片,拍照发生异常。");
				ToastUtils.showCenterToast(this, "拍照失败,未找到图片,请重新拍照。");
				photos.remove(photos.size() - 1);
			}else {
				photoBt = BitmapFactory.decodeFile(path);
				// Filling slot 1 sets firstImgFlg, so the next imgAdd goes to slot 2. Filling slot
				// 2 hides the add control, so at most two slots are filled this way.
				if(!firstImgFlg){
					img01.setImageBitmap(photoBt);
					imgCancle01.setVisibility(View.VISIBLE);
					firstImgFlg = true;
				}else{
					img02.setImageBitmap(photoBt);
					imgCancle02.setVisibility(View.VISIBLE);
					secondImgFlg = true;
					rlAdd.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * 测试网络连通，成功后获取资产信息，失败时依次尝试其他IP
	 * 
	 */
	private void uploadSyncBaseOnNet(final String ip,final String assetsCode) {
		final StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {
					@Override
					public void onFinish(String response) {
						// 返回的是 FLAG_NET_WORK 说明网络OK
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							bundle.putString("ASSETSCODE", assetsCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// 如果循环结束表示已尝试所有IP,同步失败。
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								bundle.putString("ASSETSCODE", assetsCode);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(293);
							}
						}
					}

					@Override
					public void onError(boolean error) {
						// Only a true error flag triggers a retry or the final 295 message.
						if (error) {
							// 如果循环结束表示已尝试所有IP,同步失败。
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								bundle.putString("ASSETSCODE", assetsCode);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(295);
							}
						}
					}
				});
	}
	
	
	
	/**
	 * 根据资产编码从服务器读取资产信息
	 * 
	 * @param ip
	 * @param assetsCode
	 */
	public void getAssetInfo(String ip,String assetsCode) {
		// The employee code and asset code are URL-encoded into the query. On success, setJsonData
		// runs before the dialog is closed; checkAssetInfo closes it again later, which is
		// harmless because closeProgressDialog checks for null.
		String empId = mUserInfo.getEmpCode();
		String mURL = "http://" + ip+ "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId=" + Uri.encode(empId) + "&assetsCode=" + Uri.encode(assetsCode);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setJsonData(response,ip);
						closeProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		
		mQueue.add(jsonObjectRequest);

		
	}
	
	/**
	 * 设置展示数据信息
	 * 
	 * @param response
	 */
	private void setJsonData(JSONObject response,String ip) {
		
		try {
			// The status is read as a string of digits and parsed. Only 1 is handled; any other
			// status, or any exception, leaves the screen unchanged.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			// 有返回的数据信息
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
						// Only the first element of "data" is used; an empty array throws and ends
						// up in the catch.
						JSONObject jsonObj = jsonArr.getJSONObject(0);
						if(jsonObj !=null){
							assetsEntity = new AssetsNewEntity();
							
							// Setting mAssetsId here is what unlocks the photo controls and the
							// check request below.
							assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
							mAssetsId = jsonObj.getString("assets_id");
							
							assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
							assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
							if(jsonObj.has("manufacturer_code")){
								assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
							}
							if(jsonObj.has("manufacturer_name")){
								assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
							}
							if(jsonObj.has("category_id")){
								assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
							}
							if(jsonObj.has("specification")){
								assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
							}
							if(jsonObj.has("production_dt")){
								assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
							}
							if(jsonObj.has("production_batch")){
								assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
							}
							if(jsonObj.has("status")){
								assetsEntity.setSTATUS(jsonObj.getString("status"));
							}
							if(jsonObj.has("pic_name")){
								assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
							}
							if(jsonObj.has("create_dt")){
								assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
							}
							if(jsonObj.has("transmit")){
								assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
							}
							// Unlike the fields guarded by has(), these keys are required; a
							// missing one throws before refreshView and checkAssetInfo run.
							assetsEntity.setACTIVE(jsonObj.getString("active"));
							assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
							assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
							assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
							assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
							if(jsonObj.has("remark")){
								assetsEntity.setREMARK(jsonObj.getString("remark"));
							}
							
							// Two independent requests are fired against the same reachable IP:
							// reference data for the display, and the inventory permission check.
							refreshView(assetsEntity.getCATEGORY_ID(), assetsEntity.getASSETS_CODE(), ip);
							
							checkAssetInfo(ip);
						}
					}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the category codes from the local DB, when present, and sets the amount to "1". It
	 * then fetches the asset's reference position and temperature to show the offset from the sale
	 * point.
	 */
	private void refreshView(String categoryId, String assetsCode,String ip){
		CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
		if(entity != null) {
			textv_asset_information_p_category.setText(entity.getP_CATEGORY_CODE());
			textv_asset_information_c_category.setText(entity.getC_CATEGORY_CODE());
			editv_asset_information_amount.setText("1");
		}
		
		String mURL = "http://" + ip+ "/Ecrc_SyncService/servlet/DownAssetsInvRefServlet?assetsCode=" + Uri.encode(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try{
							int status = Integer.valueOf((String) response.get("status"));
							switch(status){
							case 1:
								JSONArray jsonArr = response.getJSONArray("data");
								JSONObject jsonObj = jsonArr.getJSONObject(0);
								
							if(jsonObj != null) {
								double InvRef_lat = jsonObj.getDouble("latitude");
								double InvRef_long = jsonObj.getDouble("longitude");
								String temperature = jsonObj.getString("temperature");
								
								double cust_lat = spe.getLATITUDE();
								double cust_long = spe.getLONGITUDE();
								double distance = BDLocationCallBack.getDistance(cust_lat, cust_long, InvRef_lat, InvRef_long);
								String dx = String.valueOf(distance);
								// Cuts the decimal part and adds the "(米)" suffix that onClick
								// strips off again. For example, a distance of 152.73 gives
								// "152.73" and is shown as "152(米)".
								textv_offset.setText(dx.substring(0, dx.indexOf("."))+ "(米)");
								textv_temperature.setText(temperature);
							}
								
							break;
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 打开进度框对话框
	 * 
	 * @param message
	 *            提示信息
	 */
	private void openProgressDialog(String message) {
		// One dialog is created and reused; later calls only update its message.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭进度框对话框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
		// Clearing the field makes the next openProgressDialog create a new dialog, and makes
		// repeated closes harmless.
		mProgressDialog = null;
	}

	@Override
	protected void bindListener() {
		// Only these three views are routed through onClick; the photo views and cancel buttons
		// have their own listeners set in initView.
		btn_chekc_assets.setOnClickListener(this);
		imgv_scanning.setOnClickListener(this);
		btn_add_inventory.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void releaseMemory() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the request queue when the screen is destroyed.
		mQueue.stop();
	}
	
	public void checkAssetInfo(String ip) {
		// Uses the mAssetsId set by setJsonData just before this call.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/CheckAssetsInvServlet?assetsId=" + Uri.encode(mAssetsId);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setcheckAssetInfoData(response, ip);
						closeProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * 处理资产盘点校验结果
	 * 
	 * @param response
	 */
	private void setcheckAssetInfoData(JSONObject response,String ip) {
		
		try {
			// "msg" is read before the switch, so a reply without it throws and is ignored. Status
			// 1 finishes only if the local DB already records this asset id. Status 0 shows the
			// server's message and finishes, and other statuses change nothing.
			int status = Integer.valueOf((String) response.get("status"));
			String msg = (String)response.get("msg");
			switch (status) {
			// 有返回的数据信息
			case 1:
				if(mDB.checkAssetId(mAssetsId)){
					ToastUtils.showCenterToast(mContext, "已经盘点过，不允许再次盘点！");
					finish();
				}
				break;
			case 0:
				ToastUtils.showCenterToast(mContext, msg);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
