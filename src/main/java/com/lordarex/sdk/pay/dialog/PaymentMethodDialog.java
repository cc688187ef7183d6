/*
 * Lets the user choose a payment method from a one-row grid and confirm it. onCreate builds the
 * views, the list of methods and the PayGridAdapter. Grid clicks update selectedPayType and the
 * check marks. The pay button dismisses the dialog and reports the chosen type to
 * OnPayTypeListener, while the close control dismisses it and sends a pay-cancel callback.
 * setPrice only works after show(), because the price view is bound in onCreate.
 */
package com.lordarex.sdk.pay.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.pay.dialog.PayGridAdapter.PayItem;
import com.lordarex.sdk.pay.dialog.PayGridAdapter.PayItemListener;
import com.lordarex.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodDialog extends TrackedDialog {

	private Activity activity;
	private Button payButton;
	private TextView priceText;
	private LinearLayout closeLayout;
	private LinearLayout titleLayout;
	private TextView tipsText;
	private View leftLine;
	private View rightLine;
	private TextView lineText;
	private TextView mainTitleText;
	private ImageView closeImage;
	/**
	 * The default matches the item loadPayMethods preselects, so confirming without a tap reports
	 * "alipay".
	 */
	private String selectedPayType = "alipay";
	private OnPayTypeListener listener;
	private List<PayItem> payItems;
	private PayGridAdapter adapter;

	public PaymentMethodDialog(Activity context, OnPayTypeListener listener) {
		super(context, ResUtil.getResId("x_dialog_with_alpha", "style"));
		this.activity = context;
		this.listener = listener;
	}

	/**
	 * The list order fixes the column order, and these names are the pay-type strings handed to
	 * the listener.
	 */
	private void loadPayMethods() {
		PayItem alipay = new PayItem();
		alipay.name = "alipay";
		alipay.iconRes = ResUtil.getResId("v_p_c_alipay", "mipmap");
		alipay.selected = true;
		alipay.enabled = true;
		PayItem weixin = new PayItem();
		weixin.name = "weixin_h5";
		weixin.iconRes = ResUtil.getResId("v_p_c_weixin", "mipmap");
		weixin.selected = false;
		weixin.enabled = true;
		payItems.add(alipay);
		payItems.add(weixin);
	}
	
	/**
	 * The grid is sized to hold exactly one row. With 2 items at density 2.0 it is 2*74*2 = 296 px
	 * wide, and each column is 70*2 = 140 px. The spacing of 5 is in raw pixels and is not scaled
	 * by density.
	 */
	private void configureGrid(GridView gridView) {
		int gridLength = payItems.size();
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridViewWidth = (int) (gridLength * 74 * density);
		int itemWidth = (int) (70 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// The column count equals the item count, so every method sits in a single row.
		gridView.setNumColumns(gridLength);
	}

	private void initViews() {
		payButton = (Button) findViewById(ResUtil.getResId("x_p_paybtn2", ""));
		priceText = (TextView) findViewById(ResUtil.getResId("x_p_pay_price", ""));
		closeLayout = (LinearLayout) findViewById(ResUtil.getResId("x_p_pay_close", ""));
		titleLayout = (LinearLayout) findViewById(ResUtil.getResId("layAll", ""));
		tipsText = (TextView) findViewById(ResUtil.getResId("titieTips", ""));
		leftLine = findViewById(ResUtil.getResId("lineLeft", ""));
		rightLine = findViewById(ResUtil.getResId("lineRight", ""));
		lineText = (TextView) findViewById(ResUtil.getResId("lineTxt", ""));
		mainTitleText = (TextView) findViewById(ResUtil.getResId("x_p_paymaintitle2", ""));
		closeImage = (ImageView) findViewById(ResUtil.getResId("imgClose", ""));
        ResUtil.applyTheme(titleLayout);
        ResUtil.applyTheme(tipsText);
        ResUtil.applyTheme(priceText);
        ResUtil.applyTheme(mainTitleText);
        leftLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        rightLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        lineText.setTextColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        closeImage.setColorFilter(Color.parseColor(SdkConfig.getInstance().getIconColor()));
		GridView gridView = (GridView) findViewById(ResUtil.getResId("x_p_paygridview", ""));
		// The list must exist before the adapter is built, because the adapter keeps this same
		// reference and later sees the items loadPayMethods adds.
		this.payItems = new ArrayList<PayItem>();
		adapter = new PayGridAdapter(activity, payItems, new PayItemListener() {
			@Override
			public void onSelect(PayItem item) {
				// The listener reads the adapter field at click time, and by then it is already
				// assigned.
				selectedPayType = item.name;
				// Every item is cleared before the clicked one is set, so exactly one check mark
				// shows even if the same item is tapped again.
				for (PayItem it : payItems) {
					it.selected = false;
				}
				item.selected = true;
				adapter.notifyDataSetChanged();
			}
		});
		// Methods are loaded before configureGrid, which sizes the grid from the list's length; an
		// empty list would give a width of 0.
		loadPayMethods();
		configureGrid(gridView);
		gridView.setAdapter(adapter);
		
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		// The pay button gets a rounded rectangle filled with the theme color at runtime instead
		// of a fixed drawable.
		bg.setCornerRadius(ResUtil.getDimension(ResUtil.getResId("qb_px_10", "dimen")));
		bg.setColor(Color.parseColor(SdkConfig.getInstance().getThemeColor()));
		payButton.setBackground(bg);
		payButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dismissed before reporting, so the order request starts with the dialog already
				// closed.
				dismiss();
				listener.onPayTypeSelected(selectedPayType);
			}
		});
		closeLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
                EPSDK.getInstance().payCancleCallback();
			}
		});
	}
	
	public void setPrice(String price) {
		// Concatenating with an empty string turns a null price into the text "null" instead of
		// passing null on.
		priceText.setText(""+price);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResId("v_p_pay_simple_layout", "layout"));
        // Back and outside taps are disabled, so the only ways out are paying or the close
        // control, and each of those reports a result.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.initViews();
	}
	
	public interface OnPayTypeListener {
		public void onPayTypeSelected(String payType);
	}
}
