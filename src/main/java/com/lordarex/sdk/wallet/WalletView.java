/*
 * Shows the user's platform coin balance and a grid of purchasable coin products, and starts a
 * payment for the chosen one. On construction it inflates the layout, wires the grid to a
 * ProductAdapter that shares the products list, and requests the product list from the server. The
 * response refills that list, preselects the first entry and switches between the grid and the
 * empty message. Taps on the grid keep a single product selected, and the recharge button turns
 * the selected product into an XPayOrder for EPSDK.pay.
 */
package com.lordarex.sdk.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.adapter.ProductAdapter;
import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.listener.SDKPayListener;
import com.lordarex.sdk.model.entity.ProductInfo;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BaseDialogView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.util.PriceUtil;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletView
  extends BaseDialogView
  implements View.OnClickListener
{
  private RelativeLayout backLayout;
  private TextView balanceText;
  private RelativeLayout contentLayout;
  private GridView gridView;
  private UserCenterDialog navigator;
  private TextView emptyText;
  private Activity activity;
  private Button rechargeButton;
  private TextView titleText;
  private ProductAdapter productAdapter;
  /**
   * Same list instance the adapter holds, so it is cleared and refilled in place, and the grid
   * only reflects changes after notifyDataSetChanged.
   */
  private List<ProductInfo> products = new ArrayList();
  /**
   * Null until the list loads or the user taps a product; onClick ignores recharge taps while it
   * is null.
   */
  private ProductInfo selectedProduct;
  
  public WalletView(Activity activity, UserCenterDialog dialog)
  {
    super(activity);
    this.navigator = dialog;
    this.activity = activity;
    initViews();
  }
  
  private void initViews()
  {
    // Inflates with the application context and attaches the layout to this view.
    FrameLayout.inflate(this.activity.getApplicationContext(), ResUtil.getResId("v_wallet_view", "layout"), this);
    this.backLayout = ((RelativeLayout)findViewById(ResUtil.getResId("layBack", "id")));
    this.titleText = ((TextView)findViewById(ResUtil.getResId("txtTitle", "id")));
    this.rechargeButton = ((Button)findViewById(ResUtil.getResId("txtRecharge", "id")));
    this.balanceText = ((TextView)findViewById(ResUtil.getResId("txtCurrentBi", "id")));
    this.contentLayout = ((RelativeLayout)findViewById(ResUtil.getResId("layAll", "id")));
    this.emptyText = ((TextView)findViewById(ResUtil.getResId("txtNodata", "id")));
    this.backLayout.setVisibility(GONE);
    this.titleText.setText("钱包");
    ResUtil.applyTheme(this.titleText);
    ResUtil.applyTheme(this.balanceText);
    ResUtil.applyTheme(this.emptyText);
    ResUtil.applyButtonStyle(this.rechargeButton);
    // The balance is read once from SdkConfig here; this view does not refresh it after a payment.
    this.balanceText.setText("您当前的平台币余额为" + SdkConfig.getInstance().getPlatformCoins() + "个");
    this.rechargeButton.setOnClickListener(this);
    this.gridView = ((GridView)findViewById(ResUtil.getResId("mGridView", "id")));
    this.productAdapter = new ProductAdapter(this.activity, this.products, new ProductAdapter.OnProductSelectListener()
    {
      public void onProductSelected(ProductInfo productInfo)
      {
        // Clearing every flag before setting the tapped one keeps a single selection; tapping the
        // third of four products leaves only that one selected.
        for (ProductInfo product : WalletView.this.products) {
          product.setSelected(false);
        }
        productInfo.setSelected(true);
        WalletView.this.selectedProduct = productInfo;
        WalletView.this.productAdapter.notifyDataSetChanged();
      }
    });
    this.gridView.setAdapter(this.productAdapter);
    getPlatformProductList();
  }
  
  private void getPlatformProductList()
  {
    HashMap params = new HashMap();
    params.put("gameAppId", SdkConfig.getInstance().getGameAppId());
    Map<String, String> headerMap = new HashMap<String, String>();
    // UserSession.getCurrentUser() must return a logged-in user here, because its token is read
    // for the Authorization header.
    headerMap.put("Authorization", UserSession.getCurrentUser().getToken());
    String url = SdkConfig.getInstance().getBaseUrl() + "/easily-plus-server/mobile/epsdk/usercenter/getPlatformProductList";
    HttpRequest.create().url(url).params(params).headers(headerMap).execute(new HttpCallback()
    {
      public void onSuccess(String result)
      {
        try
        {
          JSONObject json = new JSONObject(result);
          // Only status 200 rebuilds the list; any other status shows the server msg as a toast
          // and leaves the list unchanged.
          if (json.getInt("status") == 200)
          {
            // A field missing from an entry throws into the catch below, leaving the entries
            // parsed so far in the list without a grid refresh.
            WalletView.this.products.clear();
            JSONArray dataArray = json.getJSONArray("data");
            int id;
            for (int i = 0; i < dataArray.length(); i++)
            {
              id = dataArray.getJSONObject(i).getInt("id");
              String companyName = dataArray.getJSONObject(i).getString("companyName");
              String productName = dataArray.getJSONObject(i).getString("productName");
              boolean productStatus = dataArray.getJSONObject(i).getBoolean("productStatus");
              int productPrice = dataArray.getJSONObject(i).getInt("productPrice");
              int platformMoney = dataArray.getJSONObject(i).getInt("platformMoney");
              
              ProductInfo productInfo = new ProductInfo();
              productInfo.setId(id);
              productInfo.setCompanyName(companyName);
              productInfo.setProductName(productName);
              productInfo.setProductStatus(productStatus);
              productInfo.setProductPrice(productPrice);
              productInfo.setPlatformMoney(platformMoney);
              // the first product is preselected
              if (i == 0) {
                WalletView.this.selectedProduct = productInfo;
                productInfo.setSelected(true);
              }
              WalletView.this.products.add(productInfo);
            }
            // An empty data array shows the empty message and hides the grid.
            if (WalletView.this.products.size() > 0)
            {
              WalletView.this.emptyText.setVisibility(View.GONE);
              WalletView.this.contentLayout.setVisibility(View.VISIBLE);
              WalletView.this.productAdapter.notifyDataSetChanged();
            }
            else
            {
              WalletView.this.emptyText.setVisibility(View.VISIBLE);
              WalletView.this.contentLayout.setVisibility(View.GONE);
            }
          }
          else
          {
            String msg = json.optString("msg");
            Logger.error("获取平台币失败:" + msg);
            Toast.makeText(WalletView.this.activity, msg, Toast.LENGTH_LONG).show();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Logger.error("获取平台币异常:", e.getMessage());
        }
      }
      
      public void onFailure(Throwable e)
      {
        // Network failures are only logged; the grid keeps whatever it showed before.
        Logger.error("获取平台币异常:", e.getMessage());
      }
    });
  }
  
  public void onClick(View v)
  {
    // Only the recharge button starts a payment, and only once a product is selected.
    if (v.getId() == ResUtil.getResId("txtRecharge", "id")) {
      if (this.selectedProduct == null) {
        return;
      }
    } else {
      return;
    }
    XPayOrder xpayOrder = new XPayOrder();
    // PriceUtil.multiply gets the price and "100" as strings; its result is parsed as a double,
    // and the int cast drops any fraction, so a result of "600.5" becomes 600.
    xpayOrder.setOrderPrice((int)Double.parseDouble(PriceUtil.multiply(this.selectedProduct.getProductPrice() + "", "100")));
    // Notify URL, extra, role id and vip are sent empty for platform coin purchases.
    xpayOrder.setNotifyUrl("");
    xpayOrder.setProductId(this.selectedProduct.getId() + "");
    xpayOrder.setProductName(this.selectedProduct.getProductName());
    xpayOrder.setProductDesc(this.selectedProduct.getProductName());
    xpayOrder.setExtra("");
    xpayOrder.setRoleId("");
    xpayOrder.setVip("");
    
    // Outcomes only produce toasts; a cancel does nothing.
    EPSDK.getInstance().pay(this.activity, xpayOrder, new SDKPayListener()
    {
      public void onFailed(int code, String msg)
      {
        ToastUtils.show("支付失败,Code:" + code);
      }
      
      public void onCancle() {}
      
      public void onSuccess(String result)
      {
        ToastUtils.show("支付成功");
      }
    });
  }
}
