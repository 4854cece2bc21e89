/*
 * Lets the user report an error in a question. They tick one or more error types, write a
 * description, may add an email, then send the report from the title bar. Checkbox changes keep a
 * set of the ticked labels, and a text watcher keeps a live character count. submit checks the set
 * and the text, then sends both with the question id and title passed in by the launching intent.
 * A success closes the screen.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.HashSet;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_jc)
public class JCActivity extends CommonActivity {

    @ViewInject(R.id.type1)
    private CheckBox type1;
    @ViewInject(R.id.type2)
    private CheckBox type2;
    @ViewInject(R.id.type3)
    private CheckBox type3;
    @ViewInject(R.id.type4)
    private CheckBox type4;
    @ViewInject(R.id.type5)
    private CheckBox type5;
    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.et_mail)
    private EditText et_mail;
    /**
     * Labels of the ticked checkboxes. The checkbox text itself is what gets sent, so changing a
     * label in the layout changes the submitted value.
     */
    private Set<String> types = new HashSet<>();
    private String question_id;
    private String question_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the launching intent and are sent unchanged with the report. They
        // are null if the extras are absent.
        question_id = getIntent().getStringExtra("question_id");
        question_title = getIntent().getStringExtra("question_title");
        initView();
    }

    private void initView() {
        initBackTitle("题目纠错").setRightText("发送").setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length; for example, 12 characters gives
                // "12/500字".
                tv_limit.setText(s.length()+"/500字");
            }
        });
    }

    private void submit() {
        if (types.size() == 0) {// 选项内容为空
            Toast.makeText(this, "选项内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Ticked labels are joined with commas; for example, labels A and B give "A,B".
            // HashSet order is not fixed, so the result may also be "B,A".
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (String type : types) {
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append(type);
                isFirst = false;
            }
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {// 内容为空
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {// 提交
                // The email is optional and is sent as typed, even when empty.
                String email = et_mail.getText().toString().trim();
                showProgressDialog();
                Observable<BaseEntity> observable = HttpRequest.getApiService().seterrorinfo(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), question_title, content, email, sb.toString(),
                        question_id);
                ObservableDecorator.decorate(observable)
                        .subscribe(new SimpleSubscriber<BaseEntity>(JCActivity.this) {
                            @Override
                            public void onNext(BaseEntity entity) {
                                super.onNext(entity);
                                dismissProgressDialog();
                                // A zero result counts as a failure and is passed to onError, so
                                // refusals and network errors end in the same toast.
                                if (entity.getResult() == 0) {
                                    onError(new Throwable(entity.getErr_msg()));
                                } else {
                                    showToast("反馈成功");
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                dismissProgressDialog();
                                showToast("操作失败");
                            }
                        });
            }
        }

    }


    @Event(type = CompoundButton.OnCheckedChangeListener.class, value = {R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5})
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox text is the key, so two boxes with the same label would share one set
        // entry.
        String type = buttonView.getText().toString();
        // Unchecking removes the label and checking adds it. The contains checks make repeated
        // events harmless.
        if (types.contains(type)) {
            if (!isChecked) {
                types.remove(type);
            }
        }
        if (isChecked) {
            if (!types.contains(type)) {
                types.add(type);
            }
        }
    }

}
