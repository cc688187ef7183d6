package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.model.entity.ProductInfo;
import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * Grid of platform-coin products. The selected one is framed in the theme colour, the others in
 * the line colour; a tapped cell hands its product to the listener.
 */
public class ProductAdapter extends BaseAdapter {

    private Activity activity;

    private List<ProductInfo> products;

    private OnProductSelectListener listener;

    public ProductAdapter(Activity activity, List<ProductInfo> products, OnProductSelectListener listener) {
        this.activity = activity;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("v_product_item", "layout"), parent, false);
        }
        final ProductInfo product = products.get(position);
        TextView nameText = (TextView) convertView.findViewById(ResUtil.getResId("txtProductName", "id"));
        TextView priceText = (TextView) convertView.findViewById(ResUtil.getResId("txtProductPrice", "id"));
        nameText.setText(product.getProductName());
        priceText.setText("￥" + product.getProductPrice());
        ResUtil.applyTheme(nameText);
        ResUtil.applyTheme(priceText);

        GradientDrawable frame = new GradientDrawable();
        if (product.isSelected()) {
            frame.setStroke(4, Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        } else {
            frame.setStroke(2, Color.parseColor(SdkConfig.getInstance().getLineColor()));
        }
        convertView.setBackground(frame);
        convertView.setSelected(product.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductSelected(product);
            }
        });
        return convertView;
    }

    public interface OnProductSelectListener {
        void onProductSelected(ProductInfo productInfo);
    }
}
