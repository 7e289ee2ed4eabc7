/*
 * Shows one scale's detail page and starts a measurement from it, either free or after a WeChat
 * payment. The scale comes from a server request keyed by the "gaugeId" intent extra, or from a
 * JSON "gauge" extra parsed directly, and both paths end in initView, which fills the views and
 * wires the start button. For logged-in users the start button opens SelectDialog, whose confirm
 * leads to requestMeasureId for free scales or requestOrder for paid ones. Payment results arrive
 * through the notification center as "wx_pay_back" and are handled by onWxPayBack, which needs
 * mOrderData from requestOrder to confirm the order and open AnswerActivity.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvolia.mental.model.GaugeModel;
import com.belvolia.mental.util.ComUtil;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.view.SelectDialog;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.phone.ScreenUtils;
import com.xy.lib.view.ViewUtils;

import java.util.HashMap;

import me.codeboy.android.aligntextview.AlignTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GaugeDetailActivity extends BaseActivity {


    /**
     * Retry button, made visible only after a failed detail request and hidden again when tapped,
     * just before request runs again.
     */
    private TextView loadBt;
    private ScrollView contentView;

    public LinearLayout conView;
    public ImageView bigIv;
    public TextView titleTv;
    public TextView feeTv;
    public AlignTextView descTv;
    public Button startBt;

    /**
     * Null until the first getIWXAPI call, so code should go through that method rather than read
     * the field directly.
     */
    private IWXAPI iwxapi;


    /**
     * The scale shown on the page; it is set before each initView call and read by the later
     * measurement, order and payment callbacks.
     */
    GaugeModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gauge_detail);
        loadBt = findViewById(R.id.loadBt);
        contentView = findViewById(R.id.contentView);
        loadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBt.setVisibility(View.GONE);
                request();
            }
        });
        // Registered before any request starts, so a payment result posted under this name reaches
        // onWxPayBack; onDestroy removes the registration.
        getApp().getNotificationCenter().addObserver(this,"wx_pay_back","onWxPayBack");
        Intent intent = getIntent();
        // A gaugeId extra takes priority and the scale is fetched from the server; otherwise the
        // full scale JSON is expected in the "gauge" extra.
        if (intent.getStringExtra("gaugeId") != null) {
            request();
        } else {
            mModel = JsonHelper.parseObject(intent.getStringExtra("gauge"), GaugeModel.class);
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity so the notification center stops calling into it after
        // destruction.
        getApp().getNotificationCenter().removeObserver(this);
    }

    /**
     * Requires mModel to be set; it reveals the content and binds the scale fields to the views,
     * and a retry after a failed load also ends up here.
     */
    private void initView() {
        contentView.setVisibility(View.VISIBLE);
        conView = findViewById(R.id.gconView);
        bigIv = findViewById(R.id.bigIv);
        titleTv = findViewById(R.id.gtitleTv);
        feeTv = findViewById(R.id.gfeeTv);
        descTv = findViewById(R.id.gdescTv);
        startBt = findViewById(R.id.gstartBt);
        startBt.setVisibility(View.VISIBLE);

        titleTv.setText(mModel.getScaleName());
        descTv.setText(mModel.getScaleDesc());
        // The banner height is half the screen width, e.g. a 1080 px wide screen gives a 540 px
        // tall image.
        ViewUtils.setViewHeight(bigIv, ScreenUtils.getScreenWidth() / 2);

        Glide.with(this).load(mModel.getScaleBigImage()).into(bigIv);

        getTopBarHelper().setTitle(mModel.getScaleName());
        getTopBarHelper().setLeftImage(R.drawable.fh);
        // Shows the free label when isFree is "Y" or the price equals 0.00; otherwise it shows the
        // price between currency marks, e.g. 9.9 becomes ￥9.9元.
        if(mModel.getIsFree().equals("Y")){
            feeTv.setText("免费");
        }else {
            if(mModel.getScalePrice()==0.00){
                feeTv.setText("免费");
            }else{
                feeTv.setText("￥"+mModel.getScalePrice()+"元");
            }
        }
        int w = ViewUtils.getViewWidth(feeTv);
        int h = ViewUtils.getViewHeight(feeTv);
        // The badge is a red rounded bitmap sized to the text view, with a corner radius of half
        // its height so the ends are fully round; e.g. 120x40 gives a radius of 20.
        Bitmap bitmap = ComUtil.createRadiusImage(w,h, Color.parseColor("#ff0000"),h/2);
        feeTv.setBackground(new BitmapDrawable(bitmap));
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not logged in go to UserLoginActivity instead of the dialog; they
                // must tap the button again after logging in.
                if (UserManager.shareInstance().isLogin()) {
                    final SelectDialog dialog = new SelectDialog(GaugeDetailActivity.this, mModel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setClicklistener(new SelectDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm(String sex, String age, String name) {
                            // An isFree value of "Y" gets a measurement id directly; any other
                            // value starts a WeChat pay order, and the dialog closes once the
                            // request is sent.
                            if (mModel.getIsFree().equals("Y")) {
                                requestMeasureId(sex, age, name);
                            } else {
                                requestOrder(sex, age, name);
                            }
                            dialog.cancel();
                        }

                        @Override
                        public void doCancel() {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                }else{
                    Intent intent = new Intent(GaugeDetailActivity.this,UserLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Creates the WeChat API on first use and registers it with the app id from resources; later
     * calls return the same instance.
     */
    public IWXAPI getIWXAPI() {

        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, null);
            iwxapi.registerApp(getResources().getString(R.string.wx_appid));
        }
        return iwxapi;
    }


    /**
     * Fetches the scale details by the gaugeId extra; on code 0 it parses them into mModel and
     * builds the page, otherwise it shows the retry button.
     */
    private void request() {
        showDialog("加载中");
        String gaugeId=getIntent().getStringExtra("gaugeId");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("scaleId", gaugeId);
        HttpRequst.share().get(HttpRequst.URL_gauge_detail, maps, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                // The response work is posted to the main thread because Android views may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            mModel = JsonHelper.parseObject(result.data, GaugeModel.class);
                            initView();
                        } else {
                            loadBt.setVisibility(View.VISIBLE);
                            showToast("数据加载失败，稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Free path: posts the scale id, the sex, age and name from the dialog, and the user id; on
     * code 0 it opens AnswerActivity with the measureId from the response.
     */
    private void requestMeasureId(String sex, String age, String name) {
        showDialog("加载中");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("scaleId", mModel.getScaleId()+"");
        maps.put("sex", sex);
        maps.put("age", age);
        maps.put("targetPerson", name);
        // Reached only through the dialog shown to logged-in users, so a current user is expected
        // here.
        maps.put("userId", UserManager.shareInstance().user().getUserId()+"");
        HttpRequst.share().post(HttpRequst.URL_gauge_freemeasure, maps, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            Intent intent = new Intent(GaugeDetailActivity.this, AnswerActivity.class);
                            intent.putExtra("title", mModel.getScaleName());
                            intent.putExtra("measureId", JsonHelper.get(result.data, "measureId")+"");
                            startActivity(intent);
                        } else {
                            showToast("获取测量信息失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Raw JSON of the "order" object from the last order response; onWxPayBack reads its orderId,
     * so it has to be set before the payment result arrives.
     */
    private String mOrderData;
    /**
     * Paid path: checks that WeChat is installed before showing progress, posts the order, and
     * then hands a PayReq built from the "prePay" object to WeChat; the outcome comes back later
     * through onWxPayBack.
     */
    private void requestOrder(String sex, String age, String name) {
        if (!getIWXAPI().isWXAppInstalled()) {
            showToast("请先安装微信");
            return;
        }
        showDialog("正在创建订单");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("goodsType", "量表");
        maps.put("goodsId", mModel.getScaleId() + "");
        maps.put("sex", sex);
        maps.put("age", age);
        maps.put("targetPerson", name);
        HttpRequst.share().post(HttpRequst.Url_user_wxpay, maps, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.data);
                                mOrderData = jsonObject.getString("order");
                                // Each lowercase prePay key, such as partnerid or prepayid, maps
                                // onto one PayReq field; a missing key throws JSONException and
                                // shows the failure toast.
                                jsonObject = jsonObject.getJSONObject("prePay");
                                PayReq req = new PayReq();
                                // The appId comes from the same resource used to register the API,
                                // not from the server response.
                                req.appId = getResources().getString(R.string.wx_appid);
                                req.partnerId = jsonObject.getString("partnerid");
                                req.prepayId = jsonObject.getString("prepayid");
                                req.packageValue = jsonObject.getString("package");
                                req.nonceStr = jsonObject.getString("noncestr");
                                req.timeStamp = jsonObject.getString("timestamp");
                                req.sign = jsonObject.getString("sign");
                                getIWXAPI().sendReq(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("订单创建失败");
                            }
                        } else {
                            showToast("订单创建失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives a BaseResp from the notification center. On success it reports the order as paid
     * and, once the response carries data, opens AnswerActivity with its measureId; a cancelled or
     * failed payment only shows a toast.
     */
    public void onWxPayBack(Object object) {

        BaseResp resp = (BaseResp) object;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            showDialog("加载中");
            HashMap<String, String> maps = new HashMap<>();
            // The orderId comes from mOrderData saved by requestOrder, so this assumes the order
            // was created in this activity instance.
            maps.put("orderId", JsonHelper.get(mOrderData, "orderId") + "");
            maps.put("payStatus", "PayDone");
            HttpRequst.share().get(HttpRequst.URL_user_orderstatus, maps, new HttpRequst.CallBack() {
                @Override
                public void onResponse(final HttpRequst.Result result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                            if (result.code == 0) {
                                // Null or empty data means no measurement id yet; each retry sends
                                // a new status request and shows the progress dialog again.
                                if (result.data != null && result.data.length() > 0) {
                                    Intent intent = new Intent(GaugeDetailActivity.this, AnswerActivity.class);
                                    intent.putExtra("title", mModel.getScaleName());
                                    intent.putExtra("measureId", JsonHelper.get(result.data, "measureId") + "");
                                    startActivity(intent);
                                    hideDialog();
                                } else {
                                    // No measurement yet: query the order status again
                                    onWxPayBack(object);
                                }

                            } else {
                                showToast("获取测量失败");
                            }
                        }
                    });
                }
            });
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showToast("用户取消");
        } else {
            showToast("支付失败");
        }
    }
}
