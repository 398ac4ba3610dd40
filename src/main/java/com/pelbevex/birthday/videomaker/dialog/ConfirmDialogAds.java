/*
 * Shows a full-width, centered confirm dialog with a banner ad and reports the user's choice
 * through an IConfirm callback. The caller sets the callback with setmIConfirm and picks the
 * wording with isExit before the user taps. Cancel only dismisses. No calls onFinish and Save
 * calls onDone, and each then dismisses.
 */
package com.pelbevex.birthday.videomaker.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.BaseAppCompat;
import com.pelbevex.birthday.videomaker.R;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ConfirmDialogAds extends Dialog implements View.OnClickListener {
	private BaseAppCompat context;
	private TextView txtTittle;
	private IConfirm mIConfirm;

	public ConfirmDialogAds(BaseAppCompat context) {
		super(context);
		this.context = context;
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_ads);
		MobileAds.initialize(context, Config.ADMOB_BANNER);
		// Copying the current attributes first keeps every other window setting and overrides only
		// width, height and gravity.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		AdView adView = findViewById(R.id.ad_view);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		findViewById(R.id.btnNo).setOnClickListener(this);
		txtTittle = findViewById(R.id.txtTittle);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnCancel:
				dismiss();
				break;
			case R.id.btnNo:
				// mIConfirm must have been set through setmIConfirm before No or Save is tapped,
				// since it is called without a null check.
				mIConfirm.onFinish();
				dismiss();
				break;
			case R.id.btnSave:
				mIConfirm.onDone();
				dismiss();
				break;
		}
	}

	/**
	 * Returns this so the callback can be chained onto the constructor call.
	 */
	public ConfirmDialogAds setmIConfirm(IConfirm mIConfirm) {
		this.mIConfirm = mIConfirm;
		return this;
	}

	/**
	 * With true the title shows the exit warning, Save is relabelled Exit and No is hidden,
	 * leaving Cancel and Exit. With false it shows the save wording.
	 */
	public void isExit(boolean isExit) {
		if (isExit) {
			txtTittle.setText(R.string.exit_warning);
			Button btnSave = findViewById(R.id.btnSave);
			btnSave.setText(R.string.strExit);
			findViewById(R.id.btnNo).setVisibility(View.GONE);

		} else {
			txtTittle.setText(R.string.save_warning);
			Button btnSave = findViewById(R.id.btnSave);
			btnSave.setText(R.string.strSave);
		}
	}
}
