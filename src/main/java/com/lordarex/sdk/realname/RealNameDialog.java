/*
 * Non-cancellable form where the user types a real name and an ID number. Confirm passes both
 * values, trimmed, to OnSubmitListener when both are non-empty; otherwise a toast asks for the
 * missing one. Views are looked up by resource name in onCreate and then coloured from SdkConfig.
 * Each field has a clear icon that shows only while its trimmed text is non-empty and empties the
 * field when tapped.
 */
package com.lordarex.sdk.realname;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.dialog.TrackedDialog;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;

public class RealNameDialog extends TrackedDialog {
    private EditText nameInput;
    private EditText idNumberInput;
    private ImageView clearNameButton;
    private ImageView clearIdButton;
    private Button confirmButton;
    private OnSubmitListener listener;
    private Activity activity;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView nameLabel;
    private TextView idLabel;
    private View nameLine;
    private View idLine;

    /**
     * The style is resolved by resource name at runtime through ResUtil.
     */
    public RealNameDialog(Activity activity, OnSubmitListener listener) {
        super(activity, ResUtil.getResId("x_dialog_with_alpha", "style"));
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The view fields are null until this runs, which Dialog does on the first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor a touch outside closes the form; only a dismiss call does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getResId("v_realname_view", "layout"));
        nameInput = (EditText)findViewById(ResUtil.getResId("txtUserName", "id"));
        idNumberInput = (EditText)findViewById(ResUtil.getResId("txtUserID", "id"));
        clearNameButton = (ImageView)findViewById(ResUtil.getResId("clearName", "id"));
        clearIdButton = (ImageView)findViewById(ResUtil.getResId("clearID", "id"));
        confirmButton = (Button) findViewById(ResUtil.getResId("btn_confirm", "id"));
        rootLayout = (LinearLayout) findViewById(ResUtil.getResId("layAll", "id"));
        titleView = (TextView) findViewById(ResUtil.getResId("titleName", "id"));
        contentView = (TextView) findViewById(ResUtil.getResId("txtContent", "id"));
        nameLabel = (TextView) findViewById(ResUtil.getResId("txtTName", "id"));
        idLabel = (TextView) findViewById(ResUtil.getResId("txtTID", "id"));
        nameLine = findViewById(ResUtil.getResId("lineName", "id"));
        idLine = findViewById(ResUtil.getResId("lineID", "id"));

        ResUtil.applyTheme(rootLayout);
        ResUtil.applyButtonStyle(confirmButton);
        ResUtil.applyTheme(titleView);
        ResUtil.applyTheme(contentView);
        ResUtil.applyTheme(nameLabel);
        ResUtil.applyTheme(idLabel);
        // Color.parseColor throws IllegalArgumentException for a string it doesn't recognise, so
        // an unreadable config colour makes onCreate fail.
        nameInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        nameInput.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        idNumberInput.setHintTextColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        idNumberInput.setTextColor(Color.parseColor(SdkConfig.getInstance().getTextColor()));
        // The underlines and the clear icons take the hint colour.
        nameLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        idLine.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getHintColor()));
        // SRC_ATOP tints the icon's opaque pixels and leaves its transparent ones clear.
        clearNameButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getHintColor()), PorterDuff.Mode.SRC_ATOP);
        clearIdButton.setColorFilter(Color.parseColor(SdkConfig.getInstance().getHintColor()), PorterDuff.Mode.SRC_ATOP);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty.
                String realName = nameInput.getText().toString().trim();
                String idNumber = idNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)){
                    ToastUtils.show("请输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    ToastUtils.show("请输入真实身份证号码");
                    return;
                }
                // The form stays open after submit; closing it is up to the listener.
                listener.onSubmit(realName, idNumber);
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String realName = nameInput.getText().toString().trim();
                // A name made only of spaces keeps the clear icon hidden.
                if (TextUtils.isEmpty(realName)) {
                    clearNameButton.setVisibility(View.GONE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
            }
        });

        idNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String idNumber = idNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) {
                    clearIdButton.setVisibility(View.GONE);
                } else {
                    clearIdButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting empty text fires the watcher above, which hides the icon again.
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        clearIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idNumberInput.setText("");
            }
        });
    }

    /**
     * Receives trimmed, non-empty values.
     */
    public interface OnSubmitListener {
        void onSubmit(String realName, String idNumber);
    }
}
