/*
 * Creates, edits or deletes the note attached to one question. The caller passes isNew,
 * question_id and the existing note text as extras. isNew picks the title, hides the delete button
 * for a new note and sets the request type sent on save: "1" for new, "2" for edit. The delete
 * button sends "3". All three go through submit, which posts the text, type and question id with
 * the user's id and token. On success it sets result code 200 and closes the screen.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_modify_note)
public class ModifyNoteActivity extends CommonActivity {

    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.tv_del)
    private TextView tv_del;
    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;

    private boolean isNew;//true:新建，false:编辑
    private String question_id;//试题id
    private String info = "";//原有笔记内容

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields false, so the screen opens in edit mode with the delete button
        // visible.
        isNew = getIntent().getBooleanExtra("isNew", false);//true:新建，false:编辑
        question_id = getIntent().getStringExtra("question_id");
        info = getIntent().getStringExtra("info");
        tv_del.setVisibility(isNew?View.GONE:View.VISIBLE);
        initView();
    }

    private void initView(){
        initBackTitle(isNew?"新建笔记":"修改笔记").setRightText("保存").setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(isNew?"1":"2");
            }
        });
        et_content.setText(info);
        // The watcher is added after setText, so the counter first updates on the user's first
        // edit, not for the preloaded text.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 500, e.g. 37 characters give "37/500字".
                tv_limit.setText(s.length()+"/500字");
            }
        });
    }

    @Event(R.id.tv_del)
    private void onClick(View v){
        submit("3");//删除
    }

    /**
     * 提交笔记
     */
    private void submit(String type){
        // The trimmed text is what gets sent. Only delete (type 3) goes without content.
        info = et_content.getText().toString().trim();
        if(!"3".equals(type) && TextUtils.isEmpty(info)){
            Toast.makeText(ModifyNoteActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog shown here is dismissed in both callbacks below.
        showProgressDialog();
        Observable<BaseEntity> observable = HttpRequest.getApiService().setremarkinfo(
                UserInfoKeeper.getCurrentUser().getUser_id(),
                UserInfoKeeper.getToken(),
                info,
                type,
                question_id
        );
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<BaseEntity>(ModifyNoteActivity.this) {
            @Override
            public void onNext(BaseEntity entity) {
                super.onNext(entity);
                dismissProgressDialog();
                // A result of 0 goes to onError with the server message. Otherwise result code 200
                // tells the caller the note changed before the screen finishes.
                if (entity.getResult() == 0) {
                    onError(new Throwable(entity.getErr_msg()));
                    return;
                }
                showToast("操作成功");
                setResult(200);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // After the base handling, the dialog is dismissed and a generic failure toast is
                // shown.
                dismissProgressDialog();
                showToast("操作失败");
            }
        });
    }
}
