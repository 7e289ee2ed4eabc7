/*
 * Runs the profile screen: it shows the nickname, the image cache size and the app version, and
 * offers rows for orders, clearing the cache, checking for an update, the about page and logging
 * out. initView, called from onViewCreated, finds the views and wires every click handler;
 * onResume calls request, which for a logged-in user fetches user info and, on the UI thread,
 * stores it in UserManager and fills nickTv. Clearing empties Glide's memory cache on the click
 * thread and its disk cache on a new thread, then posts message 0 to mHandler to show the new
 * size.
 */
package com.belvolia.mental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.mental.model.VersionModel;
import com.belvolia.mental.util.ComUtil;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UpdateHelper;
import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.view.OnDialogClickListener;
import com.bumptech.glide.Glide;
import com.xy.lib.app.AppInfoUtils;
import com.xy.lib.app.ResUtils;
import com.xy.lib.common.JsonHelper;

import java.util.HashMap;

public class FragmentUser extends BaseFragment {
    /**
     * Shows the formatted size of Glide's photo cache directory; set in initView and refreshed by
     * mHandler after a disk clear.
     */
    private TextView cacheTv;
    /**
     * The Handler takes the looper of the thread that creates the fragment. Message 0 comes from
     * the cache-clearing worker, so cacheTv is updated on the looper's thread rather than on the
     * worker; a fragment detached before the clear ends shows nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (getContext() == null) break;
                    String cache = ComUtil.getCacheSize(Glide.getPhotoCacheDir(getContext()));

                    cacheTv.setText(cache);
                    break;
            }
        }
    };

    private TextView versionTv;

    private ImageView avatarIv;
    private TextView nickTv;
    private RelativeLayout orderRl;
    private RelativeLayout commentRl;
    private RelativeLayout clearRl;
    private RelativeLayout versionRl;
    private RelativeLayout aboutusRl;
    private Button logoutBt; //退出按钮

    /**
     * Null until the right dialog button is pressed; each press replaces it with a new
     * UpdateHelper.
     */
    private UpdateHelper updateHelper;

    public FragmentUser() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The user info is fetched again on each resume, so the nickname is refreshed after
        // returning from another screen such as the login screen.
        request();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user, container, false);

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
    private void initView(View view) {
        nickTv = view.findViewById(R.id.nickTv);
        orderRl = view.findViewById(R.id.orderRl);
        commentRl = view.findViewById(R.id.commentRl);
        clearRl = view.findViewById(R.id.clearRl);
        versionRl = view.findViewById(R.id.versionRl);
        aboutusRl = view.findViewById(R.id.aboutusRl);
        logoutBt = view.findViewById(R.id.logoutBt);
        cacheTv = view.findViewById(R.id.cacheTv);
        versionTv = view.findViewById(R.id.versionTv);


        // The comment row is hidden, and its click listener does nothing.
        commentRl.setVisibility(View.GONE);

        orderRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserOrderListActivity.class);
                startActivity(intent);
            }
        });
        commentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        clearRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Glide requires clearMemory on the main thread and clearDiskCache off it, which
                // is why the two steps run on different threads.
                Glide.get(getContext()).
                        clearMemory();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the fragment has been detached by the time this runs,
                            // getContext() returns null; the exception is caught and printed, no
                            // message is sent, and cacheTv keeps the old size.
                            Glide.get(getContext().getApplicationContext()).clearDiskCache();
                            Message msg = new Message();
                            // The value 0 matches the only case mHandler handles.
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });

        versionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed version name is sent as versionName with the update request.
                HashMap<String, String> map = new HashMap<>();
                map.put("versionName", AppInfoUtils.getAppVersionName());
                HttpRequst.share().get(HttpRequst.URL_update, map, new HttpRequst.CallBack() {
                    @Override
                    public void onResponse(final HttpRequst.Result result) {
                        // The response is acted on only for code 0, and only while the fragment is
                        // attached and its activity not finishing.
                        final BaseActivity activity = (BaseActivity) getActivity();
                        if(result.code == 0 && activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.code == 0) {
                                        // Appending "" turns a missing field into the text "null",
                                        // so only an explicit "Y" leads to the upgrade dialog and
                                        // any other value shows the up-to-date toast.
                                        String isLatest = JsonHelper.get(result.data, "isLatest") + "";
                                        if (isLatest.equals("Y")) {
                                            String latestVersion = JsonHelper.get(result.data, "latestVersion") + "";
                                            final VersionModel model = JsonHelper.parseObject(latestVersion, VersionModel.class);
                                            if (model != null) {
                                                // A desc1 ending in "Y" labels the left button as
                                                // exit, which finishes the activity when pressed;
                                                // otherwise the left button only closes the dialog.
                                                final String leftTxt = (model.getDesc1().endsWith("Y")) ? "退出" : "下次再说";
                                                // The message fills the upgrade_hint string with the
                                                // model's confName and desc3, left-aligned.
                                                activity.showDialog(null, ResUtils.getString(R.string.upgrade_hint, model.getConfName(), model.getDesc3()), leftTxt, "立刻升级", Gravity.LEFT, new OnDialogClickListener() {
                                                    @Override
                                                    public void onClickLeftButton() {
                                                        if (leftTxt.equals("退出")) {
                                                            getActivity().finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onClickRightButton() {
                                                        updateHelper = new UpdateHelper(getActivity());
                                                        // Hands the model's desc2, confName and desc3 to
                                                        // UpdateHelper.update.
                                                        updateHelper.update(model.getDesc2(), model.getConfName(), model.getDesc3());
                                                    }

                                                    @Override
                                                    public void onClose() {
                                                    }
                                                });
                                            }
                                        } else {
                                            showToast("已经是最新版本了");
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });


        aboutusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserAboutUsActivity.class);
                startActivity(intent);
            }
        });

        logoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared through UserManager before the login screen opens; the
                // activity holding this fragment is not finished here.
                UserManager.shareInstance().logout();

                //登录
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);

            }
        });
        // The first size is computed directly on the thread that creates the view; later sizes
        // come through mHandler.
        String cache = ComUtil.getCacheSize(Glide.getPhotoCacheDir(getContext()));
        cacheTv.setText(cache);

        // Prefixes the installed version name with "v", e.g. "1.2.0" becomes "v1.2.0".
        versionTv.setText("v"+ AppInfoUtils.getAppVersionName());
    }
    private void updateView() {
        // nickTv is null until initView has run, so a user-info response that arrives earlier is
        // stored but not shown.
        if(nickTv != null) {
            UserManager.User user = UserManager.shareInstance().user();
            // Falls back to desc1 when the user has no user name.
            nickTv.setText(user.getUserName() == null ? user.getDesc1() : user.getUserName());
        }
    }

    private void request() {
        //getUserInfo
        if(UserManager.shareInstance().isLogin()) {
            HttpRequst.share().get(HttpRequst.Url_user_info, null, new HttpRequst.CallBack() {
                @Override
                public void onResponse(final HttpRequst.Result result) {
                    // Non-zero codes are ignored, and a detached fragment skips the update.
                    if(result.code == 0) {
                        final Activity act = getActivity();
                        if(act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user info is stored before updateView runs, because
                                    // updateView reads it back from UserManager.
                                    UserManager.shareInstance().setUserInfo(result.data);
                                    updateView();
                                }
                            });
                        }
                    }
                }
            });
        }

    }
}
