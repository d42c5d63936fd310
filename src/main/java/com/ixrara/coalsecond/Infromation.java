/*
 * Lets the user unlock the mock exam by reaching 70 points on the QSdkManager offer wall, and
 * shows how many points they have. onCreate looks up the views, initialises the SDK and asks for
 * the current points. Each points result is stored as text in qumiPointsText, and mUpdateResults
 * is then posted to redraw both tip lines. The mock-exam button spends 70 points when the stored
 * total allows it, records "isScore" in the "settinginfo" preferences and opens ModelActivity.
 * inint must run before BasicInfo, because the callbacks redraw the views that inint looks up.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;
import com.newqm.pointwall.QEarnNotifier;
import com.newqm.pointwall.QSdkManager;

public class Infromation extends Activity implements View.OnClickListener {
	private TitleView mTitle;
	private TextView scoretip;
	private TextView pay;
	private Button modle;
	private Button scorelist;
	private Button btnpay;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Last points total reported by the SDK, held as text. It is null until the first getPoints
	 * callback, so until then the tip reads "null" and the exam check fails.
	 */
	String qumiPointsText;
	/**
	 * Created when the activity is constructed, so posted runnables run on that thread rather than
	 * in the SDK callback.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Redraws both tips from qumiPointsText. A failure callback also posts it, so the tips keep
	 * showing the last known total.
	 */
	final Runnable mUpdateResults = new Runnable() {

		@Override
		public void run() {
			Log.i("qumiPointsText", String.valueOf(qumiPointsText));

			scoretip.setText("一、在积分墙下载三个应用并完成应用的第一步，总积分达到70积分(当前积分:"
					+ qumiPointsText + "分)，即可进行模拟考试");
			pay.setText("二、可以通过支付宝支付5元进行模拟考试");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		// Views and the editor must exist before BasicInfo, whose callbacks post redraws of
		// scoretip and pay.
		inint();

		// The SDK is initialised here, before the no-argument getsdkInstance() calls in BasicInfo
		// and onClick use it.
		QSdkManager.init(Infromation.this, "YOUR_QUMI_APP_ID",
				"YOUR_QUMI_APP_SECRET");
		QSdkManager.getsdkInstance(Infromation.this).initOfferAd(Infromation.this);
		BasicInfo();

		mTitle.setLeftButton(R.string.btnback,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		modle.setOnClickListener(this);
		scorelist.setOnClickListener(this);
		btnpay.setOnClickListener(this);
	}

	/**
	 * Opens the same "settinginfo" preferences that LearnActivity reads. The editor is kept for
	 * the flags written in onClick.
	 */
	public void inint() {
		scoretip = (TextView) findViewById(R.id.scoretip);
		pay = (TextView) findViewById(R.id.pay);
		modle = (Button) findViewById(R.id.modle);
		scorelist = (Button) findViewById(R.id.scorelist);
		btnpay = (Button) findViewById(R.id.btnpay);

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.score_tip);
		preferences = getSharedPreferences("settinginfo", MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Requests the current total. getPoints stores it and redraws, getPointsFailed only redraws,
	 * and earnedPoints only logs.
	 */
	public void BasicInfo() {
		QSdkManager.getsdkInstance().showpoints(new QEarnNotifier() {

			@Override
			public void getPointsFailed(String arg0) {

				Log.i("getUpdatePointsFailed", "通知接口：积分更新失败  == " + arg0);
				mHandler.post(mUpdateResults);
			}

			@Override
			public void getPoints(int arg0) {

				Log.i("getUpdatePoints", "通知接口：积分初始化&更新成功,刷新后的积分为:" + arg0);
				qumiPointsText = arg0 + "";
				mHandler.post(mUpdateResults);
			}

			@Override
			public void earnedPoints(int arg0, int arg1) {

				Log.i("---", "---------------------这个通知接口里面，totalpoint 已经作废-----------------------------------------");
				Log.i("getUpdatePoints", "通知接口哦:赚取积分成功, params:total=" + arg0
						+ "  earned=" + arg1);
				Log.i("---", "-----------------此方法中totalpoint:参数已废除---------------------------------------------");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			int viewId = ((Button) v).getId();
			switch (viewId) {
			case R.id.modle:
				// Gate on the stored total: "75" passes, while "69" or null shows a centred toast
				// and nothing else happens.
				if (qumiPointsText != null && Integer.valueOf(qumiPointsText) >= 70) {
					// Spends 70 points asynchronously. The activity does not wait for the
					// callback; it saves the flag and navigates straight away.
					QSdkManager.getsdkInstance().spendPoints(new QEarnNotifier() {

						@Override
						public void getPointsFailed(String arg0) {

							Log.i("getUpdatePointsFailed", "通知接口：积分更新失败  == " + arg0);
							mHandler.post(mUpdateResults);
						}

						@Override
						public void getPoints(int arg0) {

							Log.i("getUpdatePoints", "通知接口：积分初始化&更新成功,刷新后的积分为:" + arg0);
							qumiPointsText = arg0 + "";
							mHandler.post(mUpdateResults);
						}

						@Override
						public void earnedPoints(int arg0, int arg1) {

							Log.i("---", "---------------------这个通知接口里面，totalpoint 已经作废-----------------------------------------");
							Log.i("getUpdatePoints", "通知接口哦:赚取积分成功, params:total=" + arg0
									+ "  earned=" + arg1);
							Log.i("---", "-----------------此方法中totalpoint:参数已废除---------------------------------------------");
						}
					}, 70);
					// commit writes synchronously, so the flag is stored before the next screen
					// starts.
					editor.putBoolean("isScore", true);
					editor.commit();
					Intent intent = new Intent(Infromation.this,
							ModelActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast toast = Toast.makeText(Infromation.this, "积分未达到70分不能进行模拟考试", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case R.id.scorelist:
				// Opens the offer list. Points reported back are stored and redrawn in the same
				// way as in BasicInfo.
				QSdkManager.getsdkInstance().showOffers(new QEarnNotifier() {

					@Override
					public void getPointsFailed(String arg0) {

						Log.i("getUpdatePointsFailed", "通知接口：积分更新失败  == " + arg0);
						mHandler.post(mUpdateResults);
					}

					@Override
					public void getPoints(int arg0) {

						Log.i("getUpdatePoints", "通知接口：积分初始化&更新成功,刷新后的积分为:" + arg0);
						qumiPointsText = arg0 + "";
						mHandler.post(mUpdateResults);
					}

					@Override
					public void earnedPoints(int arg0, int arg1) {

						Log.i("---", "---------------------这个通知接口里面，totalpoint 已经作废-----------------------------------------");
						Log.i("getUpdatePoints", "通知接口哦:赚取积分成功, params:total=" + arg0
								+ "  earned=" + arg1);
						Log.i("---", "-----------------此方法中totalpoint:参数已废除---------------------------------------------");
					}
				});
				break;
			case R.id.btnpay:
				// Puts the pay flag on the editor, then falls through into default.
				editor.putBoolean("isPay", true);
			default:
				break;
			}
		}

	}

}
