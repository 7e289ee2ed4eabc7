/*
 * Collects gender, age and name, checks the age against the GaugeModel bounds, and reports through
 * ClickListenerInterface. The layout and all input handling are set up in initView, which onCreate
 * calls. Gender is held as genderIndex and turned into its text label only on confirm. The age and
 * name fields are trimmed as the user types, and the tip line shows the allowed range or a
 * validation message. This class does not dismiss itself on either button.
 */
package com.belvolia.mental.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.mental.R;
import com.belvolia.mental.model.GaugeModel;

public class SelectDialog extends Dialog {
    private Context mContext;
    private GaugeModel mModel;

    private ClickListenerInterface clickListenerInterface;
    private int genderIndex;
    private EditText ageEt,nameEt;
    private TextView tipTv;

    public SelectDialog(Context context, GaugeModel model) {
        super(context, R.style.MyDialog);
        mContext = context;
        mModel = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select, null);
        setContentView(view);
        view.findViewById(R.id.maleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)view.findViewById(R.id.maleIv)).setImageResource(R.drawable.icon_selected);
                ((ImageView)view.findViewById(R.id.remaleIv)).setImageResource(R.drawable.icon_normal);
                // genderIndex starts at 0, so gender is "男" unless the other option was tapped.
                genderIndex = 0;
            }
        });
        view.findViewById(R.id.remaleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)view.findViewById(R.id.maleIv)).setImageResource(R.drawable.icon_normal);
                ((ImageView)view.findViewById(R.id.remaleIv)).setImageResource(R.drawable.icon_selected);
                genderIndex = 1;
            }
        });

        // The age field accepts the number keypad only.
        ageEt = view.findViewById(R.id.ageEt);
        ageEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        ageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each setText call here runs this watcher again with the shortened text, which
                // then passes the checks.
                String text = editable.toString();
                // At most three digits are kept.
                if (text.length() > 3) {
                    text = text.substring(0, 3);
                    ageEt.setText(text);
                }
                // A leading zero clears the whole field.
                if (text.startsWith("0")) {
                    text = "";
                    ageEt.setText(text);
                }
                // A three-digit age must start with 1, so "250" becomes "25" while "120" is kept.
                if (text.length() == 3 && !text.startsWith("1")) {
                    text = text.substring(0, 2);
                    ageEt.setText(text);
                }
                // Every edit resets the tip to the allowed range, which clears an earlier error
                // message.
                tipTv.setText("注意:年龄在" + mModel.getAgeMin() + "-" + mModel.getAgeMax() + "之间");
            }
        });
        // tipTv is assigned after the age watcher is registered; the watcher reads it only on
        // later edits.
        tipTv = view.findViewById(R.id.tipTv);
        tipTv.setText("注意:年龄在" + mModel.getAgeMin() + "-" + mModel.getAgeMax() + "之间");
        nameEt = view.findViewById(R.id.nameEt);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Names are cut to six characters.
                if (text.length() > 6) {
                    text = text.substring(0, 6);
                    nameEt.setText(text);
                }
            }
        });
        // Both buttons share one listener class, which tells them apart by view ID.
        view.findViewById(R.id.cancelBt).setOnClickListener(new clickListener());
        view.findViewById(R.id.confirmBt).setOnClickListener(new clickListener());
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelBt:
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doCancel();
                    }
                    break;
                case R.id.confirmBt:
                    // The age stays a string for the callback and is parsed only for the range
                    // check.
                    String text = ageEt.getText().toString();
                    String name = nameEt.getText().toString();
                    // An empty age shows a prompt, and no callback is made.
                    if (text.length() <= 0) {
                        tipTv.setText("请输入年龄");
                        break;
                    }
                    int age = Integer.parseInt(text);
                    // Both bounds are inclusive; with a range of 18-60, "17" is rejected and "60"
                    // is accepted.
                    if (age < mModel.getAgeMin() || mModel.getAgeMax() < age) {
                        tipTv.setText("请输入正确的年龄");
                        break;
                    }
                    if (clickListenerInterface != null) {

                        // genderIndex 0 maps to "男"; any other value maps to "女".
                        clickListenerInterface.doConfirm(genderIndex==0?"男":"女", text,name);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 回调实现的interface
     */
    public interface ClickListenerInterface {
        void doConfirm(String gender, String age, String name);
        void doCancel();
    }

}
