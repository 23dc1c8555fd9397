package com.dalnorix.kork.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.entity.KVideoTypeList;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Identity;
import com.google.gson.Gson;
import com.valsarex.kanku.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 上传视频前填写上传者的基本信息：身份证号、身份证照片、手机号、邮箱（可不填）和兴趣（视频类型），
 * 以表单提交到 ConstantUtils.KAPI_UPLOAD_BASE_INFO，成功（flag 为 1）后进入视频上传界面。
 */
public class UploadUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_IMAGE = 0x1002;
    // 身份证照片须小于 10MB
    private static final long MAX_IMAGE_SIZE = 10 * 1024 * 1024;
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private TextView imageView;
    private TextView loveView;
    private TextView errorView;
    private File imageFile;
    private ArrayList<KVideoTypeList.Response.Item> typeList;
    // 选中的兴趣ID，逗号分隔
    private String likeIds = "";

    public static void forward(Context context) {
        context.startActivity(new Intent(context, UploadUserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_updata);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.text_personal_title);
        ((TextView) findViewById(R.id.tv_idcard)).setText(R.string.personal_idcard);
        ((TextView) findViewById(R.id.tv_idim)).setText(R.string.personal_idcard_im);
        ((TextView) findViewById(R.id.tv_phone)).setText(R.string.personal_phone);
        ((TextView) findViewById(R.id.tv_email)).setText(R.string.personal_email);
        ((TextView) findViewById(R.id.tv_love)).setText(R.string.personal_interest);
        ((TextView) findViewById(R.id.submitButton)).setText(R.string.btn_next);
        idCardEdit = (EditText) findViewById(R.id.personal_idCard);
        phoneEdit = (EditText) findViewById(R.id.personal_ed_phone);
        emailEdit = (EditText) findViewById(R.id.personal_et_email);
        imageView = (TextView) findViewById(R.id.personla_inCord_im);
        imageView.setHint(R.string.text_upload_pic);
        loveView = (TextView) findViewById(R.id.personal_love_tv);
        errorView = (TextView) findViewById(R.id.personal_error_tv);
        // 用户ID即登录手机号
        phoneEdit.setText(AccountManager.getInstance().getCurrentUserInfo().userId);

        imageView.setOnClickListener(this);
        findViewById(R.id.personal_love).setOnClickListener(this);
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.personla_inCord_im:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.personal_love:
                if (typeList == null) {
                    requestTypeList();
                } else {
                    showTypeDialog();
                }
                break;
            case R.id.submitButton:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = getFile(data.getData());
        if (file == null) {
            return;
        }
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png")) {
            CustomToast.show(this, R.string.image_no);
        } else if (file.length() >= MAX_IMAGE_SIZE) {
            CustomToast.show(this, R.string.idcard_file_max);
        } else {
            imageFile = file;
            imageView.setText(file.getName());
        }
    }

    private File getFile(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private void requestTypeList() {
        mDilaog.show();
        KVideoTypeList request = new KVideoTypeList(ConstantUtils.KAPI_GET_VIDEO_LIST);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<KVideoTypeList.Response>() {
            @Override
            public void onDeliverSuccess(KVideoTypeList.Response response) {
                mDilaog.dismiss();
                if (response != null && "1".equals(response.flag) && response.list != null) {
                    typeList = response.list;
                    showTypeDialog();
                } else {
                    onDeliverError(new Exception("Response error"));
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                mDilaog.dismiss();
                CustomToast.show(UploadUserInfoActivity.this, R.string.getlikeError);
            }
        });
        APIManager.getInstance().execute(request);
    }

    private void showTypeDialog() {
        String[] names = new String[typeList.size()];
        boolean[] checked = new boolean[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            names[i] = typeList.get(i).key_name;
            checked[i] = typeList.get(i).isChecked;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_liketitle)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        typeList.get(which).isChecked = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        for (KVideoTypeList.Response.Item item : typeList) {
                            if (item.isChecked) {
                                ids.append(ids.length() > 0 ? "," : "").append(item.id);
                                names.append(names.length() > 0 ? "," : "").append(item.key_name);
                            }
                        }
                        likeIds = ids.toString();
                        loveView.setText(names);
                    }
                })
                .show();
    }

    private void submit() {
        String idCard = idCardEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        errorView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(phone) || imageFile == null || TextUtils.isEmpty(likeIds)) {
            errorView.setText(R.string.personal_error1);
            return;
        }
        if (!ID_CARD.matcher(idCard).matches() || !Identity.checkMobileNO(phone)
                || (!TextUtils.isEmpty(email) && !EMAIL.matcher(email).matches())) {
            errorView.setText(R.string.personal_error2);
            return;
        }
        errorView.setVisibility(View.INVISIBLE);
        mDilaog.show();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id_cord_no", idCard)
                .addFormDataPart("pic", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile))
                .addFormDataPart("phone", phone)
                .addFormDataPart("email", email)
                .addFormDataPart("like_ids", likeIds)
                .addFormDataPart("phone_num", String.valueOf(AccountManager.getInstance().getCurrentUserInfo().userId))
                .build();
        Request request = new Request.Builder().url(ConstantUtils.KAPI_UPLOAD_BASE_INFO).post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                try {
                    Result result = new Gson().fromJson(response.body().string(), Result.class);
                    success = result != null && "1".equals(result.flag);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                onResult(success);
            }
        });
    }

    private void onResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mDilaog.dismiss();
                if (success) {
                    UploadVideoActivity.forward(UploadUserInfoActivity.this);
                    finish();
                } else {
                    CustomToast.show(UploadUserInfoActivity.this, R.string.txt_upload_fail);
                }
            }
        });
    }

    private static class Result {
        String flag;
    }
}
