/*
 * 替身：BGAQRCode（ZBar）上搭的扫码界面 cn.bingoogolapple.qrcode.ZbarScanActivity（相机扫二维码）。
 * 本机没有相机：与 zxing 扫码界面的替身相同，输入的编码以 RESULT_OK 和 extra "codedContent" 返回。
 * 调用方传的 extra "type"（1 或 2）只关系到相机识别，手动输入用不到。
 */
package cn.bingoogolapple.qrcode;

import com.karics.library.zxing.android.CaptureActivity;

public class ZbarScanActivity extends CaptureActivity {
}
