/*
 * Loads a URL passed in the launching intent into the WebView only when its scheme, host and port
 * match those of the server address in the ws_ip_menu resource. The base class's initialization
 * runs afterwards whether or not anything was loaded.
 */
package com.cytarix.pec.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.zwframeh5.CommonWebBridgeActivity;

public class H5WebView extends CommonWebBridgeActivity {

	private Button leftBtn, rightBtn;
	private TextView titleTv;
	private WebView wv;
	private ProgressBar pb;

	@Override
	protected void initialization() {
		leftBtn = (Button) findViewById(R.id.title_bar_left);
		rightBtn = (Button) findViewById(R.id.title_bar_right);
		titleTv = (TextView) findViewById(R.id.textView_title_center);
		wv = (WebView) findViewById(R.id.wv);
		pb = (ProgressBar) findViewById(R.id.pb);

		String modelName = getIntent().getStringExtra("modelName");
		String modelCode = getIntent().getStringExtra("modelCode");
		String urlStr = getIntent().getStringExtra("urlStr");

		if (isAppServerUrl(urlStr)) {
			wv.loadUrl(urlStr);
		}
		super.initialization();
	}

	private boolean isAppServerUrl(String urlStr) {
		if (urlStr == null) {
			return false;
		}
		Uri target = Uri.parse(urlStr);
		Uri base = Uri.parse(getResources().getString(R.string.ws_ip_menu));
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}


}
