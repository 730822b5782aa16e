/*
 * Exposes one WebView-callable method: collection packs the three IDs it receives into a
 * DisplayApplyEntity and opens DisplayCollectActivity with that entity and the mode "1", using the
 * context given at construction.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cytarix.pec.model.DisplayApplyEntity;
import com.cytarix.pec.ui.DisplayCollectActivity;

public class JsInterface {
	
	private Context mContext;
	
	public JsInterface(Context context) {
		this.mContext = context;
	}
	
	@JavascriptInterface
	public void collection(String MPID, String BILLID, String CUSTID) {
		DisplayApplyEntity entity = new DisplayApplyEntity();
		entity.setMPID(MPID);
		entity.setBILLID(BILLID);
		entity.setCUSTID(CUSTID);
		
		DisplayCollectActivity.actionStart(mContext, entity, "1");
	}
	
}
