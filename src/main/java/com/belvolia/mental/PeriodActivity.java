/*
 * Shows one content period with its catalog entries and gates the entries behind login and a
 * WeChat payment. The period comes either from a detail request keyed by the "periodId" extra or
 * from JSON in the "period" extra. In both cases initView fills the header and requestDir loads
 * the catalog, which updateView turns into tappable rows. requestIsPay keeps mIsPay current, and
 * tapping a paid, unpaid row starts requestOrder, which hands a PayReq to WeChat. The
 * "wx_pay_back" notification then reaches onWxPayBack, which opens the tapped entry on success.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvolia.mental.model.PeriodCatalogModel;
import com.belvolia.mental.model.PeriodModel;
import com.belvolia.mental.util.ComUtil;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UserManager;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.phone.ScreenUtils;
import com.xy.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodActivity extends BaseActivity {
    /**
     * Null until the detail request succeeds or the "period" extra is parsed; requestIsPay checks
     * it because onResume can run before the network load finishes.
     */
    PeriodModel mModel;

    public ImageView bigIv;
    public TextView titleTv;
    public TextView feeTv;
    public AlignTextView descTv;
    public LinearLayout conView;

    private ScrollView contentView;

    /**
     * Retry button, made visible only after a failed detail request.
     */
    private TextView loadBt;
    private List<PeriodCatalogModel> catalogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period);
        loadBt = findViewById(R.id.loadBt);
        contentView = findViewById(R.id.contentView);
        loadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before re-requesting so repeated taps cannot start parallel loads;
                // request shows it again if this attempt fails too.
                loadBt.setVisibility(View.GONE);
                request(getIntent().getStringExtra("periodId"));
            }
        });
        Intent intent = getIntent();
        // A periodId extra takes precedence; otherwise the "period" extra must hold a full
        // PeriodModel JSON, because initView and requestDir dereference mModel without a null
        // check.
        if (intent.getStringExtra("periodId") != null) {
            request(intent.getStringExtra("periodId"));
        } else {
            mModel = JsonHelper.parseObject(intent.getStringExtra("period"), PeriodModel.class);
            initView();
            requestDir();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so a login made in UserLoginActivity, or a payment finished
        // elsewhere, updates mIsPay when the user returns.
        if (UserManager.shareInstance().isLogin()) {
            requestIsPay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initView so payment callbacks stop reaching this activity
        // after it is destroyed.
        getApp().getNotificationCenter().removeObserver(this);
    }

    private void initView() {
        contentView.setVisibility(View.VISIBLE);
        // Registered here rather than in onCreate, so payment callbacks only arrive once a model
        // is on screen; the method name string must match onWxPayBack.
        getApp().getNotificationCenter().addObserver(this, "wx_pay_back", "onWxPayBack");
        bigIv = findViewById(R.id.bigIv);
        titleTv = findViewById(R.id.titleTv);
        feeTv = findViewById(R.id.feeTv);
        descTv = findViewById(R.id.descTv);
        conView = findViewById(R.id.conView);

        titleTv.setText(mModel.getHisName());
        descTv.setText(mModel.getHisDesc());

        // Gives the banner a 2:1 shape, e.g. a 1080 px wide screen yields a 540 px tall image.
        ViewUtils.setViewHeight(bigIv, ScreenUtils.getScreenWidth() / 2);
        Glide.with(this).load(mModel.getBigImage()).into(bigIv);

        // A period counts as free when flagged "Y" or priced 0.0; otherwise the price is shown as,
        // e.g., "￥12.5元".
        if (mModel.getIsFree().equals("Y")) {
            feeTv.setText("免费");
        } else {
            if (mModel.getPrice() == 0.0) {
                feeTv.setText("免费");
            } else {
                feeTv.setText("￥" + mModel.getPrice() + "元");
            }
        }

        // Uses the size ViewUtils reports for feeTv after its text is set, so the badge background
        // matches the label.
        int w = ViewUtils.getViewWidth(feeTv);
        int h = ViewUtils.getViewHeight(feeTv);

        // A corner radius of half the height gives fully rounded ends, e.g. a 60 px tall label
        // gets a 30 px radius.
        Bitmap bitmap = ComUtil.createRadiusImage(w, h, Color.parseColor("#ff0000"), h / 2);
        feeTv.setBackground(new BitmapDrawable(bitmap));
        if (UserManager.shareInstance().isLogin()) {
            requestIsPay();
        }

        getTopBarHelper().setTitle(mModel.getHisName());
        getTopBarHelper().setLeftImage(R.drawable.fh);
    }

    /**
     * Appends one row per catalog entry to conView, each a full screen width by 40 dp with 20 px
     * margins and one vertically centred label; existing rows are not cleared, so a second call
     * adds duplicates.
     */
    private void updateView() {
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.dip2px(40);
        int imgH = ScreenUtils.dip2px(20);
        for (int i = 0; i < catalogList.size(); i++) {
            final PeriodCatalogModel model = catalogList.get(i);

            RelativeLayout view = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = 20;
            params.topMargin = 20;
            params.bottomMargin = 20;
            params.rightMargin = 20;

            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so onWxPayBack knows which entry to open once payment succeeds.
                    mCatalogModel = model;
                    // Free periods open the entry's page directly; paid periods need a login and
                    // mIsPay, else the user is sent to login or an order is created.
                    if (mModel.getIsFree().equals("Y")) {
                        Intent intent = new Intent(PeriodActivity.this, WebViewActivity.class);
                        intent.putExtra("title", model.getHisCatalogName());
                        intent.putExtra("url", model.getHtmlUrl());
                        startActivity(intent);
                    } else {
                        if (UserManager.shareInstance().isLogin()) {
                            if (mIsPay) {
                                Intent intent = new Intent(PeriodActivity.this, WebViewActivity.class);
                                intent.putExtra("title", model.getHisCatalogName());
                                intent.putExtra("url", model.getHtmlUrl());
                                startActivity(intent);
                            } else {
                                // Fixed sex and age values are sent with every order.
                                requestOrder("男", "20");
                            }
                        } else {
                            Intent intent = new Intent(PeriodActivity.this, UserLoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            conView.addView(view);

            TextView tv = new TextView(this);
            tv.setText(model.getHisCatalogName());
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#222222"));
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgH);
            p2.addRule(RelativeLayout.ALIGN_LEFT);
            p2.addRule(RelativeLayout.CENTER_VERTICAL);
            tv.setLayoutParams(p2);
            view.addView(tv);
        }
    }

    private IWXAPI iwxapi;

    /**
     * Created and registered with the app id resource on first use; later calls reuse the same
     * instance.
     */
    public IWXAPI getIWXAPI() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, null);
            iwxapi.registerApp(getResources().getString(R.string.wx_appid));
        }
        return iwxapi;
    }

    /**
     * GETs the period detail by hisId; the result is handled on the UI thread because it touches
     * views. Code 0 parses the model and continues with initView and requestDir, while any other
     * code shows the retry button.
     */
    private void request(String periodId) {
        showDialog("加载中");
        HashMap<String, String> map = new HashMap<>();
        map.put("hisId", periodId);

        HttpRequst.share().get(HttpRequst.URL_period_detail, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            mModel = JsonHelper.parseObject(result.data, PeriodModel.class);
                            initView();
                            requestDir();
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
     * Loads the catalog for mModel's hisId; a non-zero code is ignored, leaving the list without
     * rows.
     */
    private void requestDir() {
        HashMap<String, String> map = new HashMap<>();
        map.put("hisId", mModel.getHisId() + "");

        HttpRequst.share().get(HttpRequst.Url_period_dir, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 0) {
                            catalogList = JsonHelper.parseArray(result.data, PeriodCatalogModel.class);
                            updateView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server whether the logged-in user has paid for this period, sending hisId, userId
     * and sessionId.
     */
    private void requestIsPay() {
        if (mModel != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("hisId", mModel.getHisId() + "");
            map.put("userId", UserManager.shareInstance().user().getUserId() + "");
            map.put("sessionId", UserManager.shareInstance().token() + "");

            HttpRequst.share().get(HttpRequst.URL_period_ispay, map, new HttpRequst.CallBack() {
                @Override
                public void onResponse(final HttpRequst.Result result) {
                    // A non-zero code leaves mIsPay unchanged.
                    if (result.code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only data equal to "1" marks the period paid; any other value
                                // resets mIsPay to false. It is written on the UI thread, where
                                // the row click handler reads it.
                                mIsPay = result.data.equals("1");
                            }
                        });
                    }
                }
            });
        }
    }

    private boolean mIsPay;
    private PeriodCatalogModel mCatalogModel;

    private void requestOrder(String sex, String age) {
        // Checked before any network call so no order is created when WeChat cannot take the
        // payment.
        if (!getIWXAPI().isWXAppInstalled()) {
            showToast("请先安装微信");
            return;
        }
        showDialog("正在生成订单");
        HashMap<String, String> map = new HashMap<>();
        map.put("goodsType", "心阶段");
        map.put("goodsId", mModel.getHisId() + "");
        map.put("sex", sex);
        map.put("age", age);
        map.put("targetPerson", "");

        // The response data must contain a "prePay" object whose fields are copied into the
        // PayReq; the app id comes from the local resource, not the response.
        HttpRequst.share().post(HttpRequst.Url_user_wxpay, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.data);
                                jsonObject = jsonObject.getJSONObject("prePay");
                                PayReq req = new PayReq();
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
                                showToast("订单创建失败，稍后再试");
                            }
                        } else {
                            showToast("订单创建失败，稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Invoked through the "wx_pay_back" notification with a WeChat BaseResp; the cast assumes that
     * payload type.
     */
    public void onWxPayBack(Object object) {
        BaseResp resp = (BaseResp) object;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Set locally so later taps open entries at once instead of waiting for the next
            // requestIsPay.
            mIsPay = true;
            showToast("支付成功");
            Intent intent = new Intent(PeriodActivity.this, WebViewActivity.class);
            // Opens the entry tapped before payment, which was stored in mCatalogModel by the row
            // click handler.
            intent.putExtra("title", mCatalogModel.getHisCatalogName());
            intent.putExtra("url", mCatalogModel.getHtmlUrl());
            startActivity(intent);

        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showToast("用户取消");
        } else {
            showToast("支付失败");
        }
    }
}
