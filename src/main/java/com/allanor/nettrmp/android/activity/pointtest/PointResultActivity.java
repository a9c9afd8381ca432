/*
 * Shows the outcome of one point test. The result id from the launching intent is sent with the
 * user's token to PointTest/GetResult, and a successful reply fills a status label, an
 * objective-score line and up to three star images. The reply handler writes to views bound in
 * initView, so it relies on initView having run before the reply arrives.
 */
package com.allanor.nettrmp.android.activity.pointtest;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.PointResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

public class PointResultActivity extends BaseActivity {

	private    TextView  point_result;
	private    String resultid;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setLayout() {
		setContentView(2131361840);
		// Read once here and sent by initData as the resultid parameter.
		resultid = getIntent().getStringExtra("resultid");
	}

	@Override
	public void rightAction() {

	}

	@Override
	public void initData() {

		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("resultid",resultid);

		requestNet("PointTest/GetResult", params, new OnNetResponseListener() {

			@Override
			public void onSucceed(int flag, Object obj) {
				if (obj != null) {
					Log.e("hxl", obj.toString());
					// The same fallback message is shown both for a reply that does not parse and
					// for a non-zero status.
					String tmpError = "信息获取失败，请联系管理员";
					ResponseData<PointResult> rd = GsonUtil.instance()
							.fromJson((String) obj,
									new TypeToken<ResponseData<PointResult>>() {
									}.getType());
					if (rd != null) {
						// Status 0 is the only path that touches the views; a null data payload
						// leaves them unchanged without a toast.
						if (rd.getStatus() == 0) {
							PointResult pointResult = rd.getData();
							if (pointResult != null) {
								String content = "";
								// Only result codes 1 and 2 have a label; any other value leaves
								// content empty, which blanks the status text.
								switch(pointResult.getResult()){
									case 1:
										content="评卷中";
										break;
									case 2:
										content="评卷结束";
										break;
								}
								point_result.setText(content);
								content_tv.setText("客观成绩："+pointResult.getScore());

								ChangeStart(pointResult.getStarnum());
							}
						}else{
							showToast(tmpError, true);
						}
					}else{
						showToast(tmpError, true);
					}
				}
			}

			@Override
			public void onFail(int error) {

			}
		});


	}

	/**
	 * Puts the same drawable on the first starnum image views, fetching it once and sharing it.
	 * For example, starnum 2 changes images 1 and 2 and leaves image 3 as the layout set it. A
	 * value of 0, a negative value or a value above 3 changes none.
	 */
	private void ChangeStart(int starnum){
			Drawable yDrawable= context.getResources().getDrawable(2131165474);

			switch(starnum){

				case 1:
						result_start1_iv.setImageDrawable(yDrawable);
						break;
				case 2:
						result_start1_iv.setImageDrawable(yDrawable);
						result_start2_iv.setImageDrawable(yDrawable);
						break;
				case 3:
						result_start1_iv.setImageDrawable(yDrawable);
						result_start2_iv.setImageDrawable(yDrawable);
						result_start3_iv.setImageDrawable(yDrawable);
						break;

			}
	}

	/**
	 * Bound in initView and written only from the GetResult reply handler.
	 */
	private     TextView   content_tv;
	private ImageView result_start1_iv;
	private ImageView result_start2_iv;
	private ImageView result_start3_iv;
	@Override
	public void initView() {
		dealTitle("闯关成绩", true, "");
		point_result  = (TextView) findViewById(R.id.point_result);
		content_tv   = (TextView) findViewById(R.id.content_tv);
		result_start1_iv  =  (ImageView) findViewById(R.id.result_start1_iv);
		result_start2_iv  =  (ImageView) findViewById(R.id.result_start2_iv);
		result_start3_iv  =  (ImageView) findViewById(R.id.result_start3_iv);
	}

	@Override
	public void bindOnClick() {

	}

}
