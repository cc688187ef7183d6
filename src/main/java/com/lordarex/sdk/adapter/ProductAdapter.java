/*
 * Each bind draws a new frame from the product's own selected flag: a 4-pixel stroke in the theme
 * colour when selected, 2 pixels in the line colour otherwise. A tap only calls the listener; the
 * adapter never changes the flag itself. For the frame to move, the caller must update selection
 * on the products and refresh the list.
 */
package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.model.entity.ProductInfo;

import java.util.List;

/**
 * Grid of platform-coin products. The selected one is framed in the theme colour, the others in
 * the line colour; a tapped cell hands its product to the listener.
 */
public class ProductAdapter extends RowAdapter<ProductInfo> {

    private OnProductSelectListener listener;

    public ProductAdapter(Activity activity, List<ProductInfo> products, OnProductSelectListener listener) {
        super(activity, products, "v_product_item");
        this.listener = listener;
    }

    @Override
    protected void bindRow(View row, final ProductInfo product) {
        bindText(row, "txtProductName", product.getProductName());
        bindText(row, "txtProductPrice", "￥" + product.getProductPrice());

        // A new drawable on each bind, so a recycled cell never keeps the frame of the product it
        // showed before.
        GradientDrawable frame = new GradientDrawable();
        if (product.isSelected()) {
            // Color.parseColor throws on text it cannot read, so a colour taken from the init
            // response must be in a form such as "#FF7A1A".
            frame.setStroke(4, Color.parseColor(SdkConfig.getInstance().getThemeColor()));
        } else {
            frame.setStroke(2, Color.parseColor(SdkConfig.getInstance().getLineColor()));
        }
        row.setBackground(frame);
        // Mirrors the flag into the view's selected state as well as its frame.
        row.setSelected(product.isSelected());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductSelected(product);
            }
        });
    }

    public interface OnProductSelectListener {
        void onProductSelected(ProductInfo productInfo);
    }
}
