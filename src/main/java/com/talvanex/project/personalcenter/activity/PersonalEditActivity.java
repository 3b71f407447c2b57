/*
 * Shows and edits the signed-in member's profile. On every resume it reads member_id and related
 * values from the "loginUser" preferences and posts a get_member_info request tagged "1002"; the
 * reply fills in the name, grade and round avatar. Tapping the avatar row opens a camera/gallery
 * chooser, and the chosen image is cropped to 150x150 by the system crop action. The returned
 * bitmap is shown, JPEG-encoded to Base64 and posted as edit_member tagged "1001". HttpUtils hands
 * the tag back to onSuccess/onError, which is how replies are routed. The name and password rows
 * open other screens with request code 3, and their result triggers a refetch.
 */
package com.talvanex.project.personalcenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.ChooseImageDialog;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心——编辑个人信息
 */
@ContentView(R.layout.activity_personal_edit)
public class PersonalEditActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "PersonalEditActivity";
    /* 请求码 */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Holds the camera output file, and later whichever uri was last sent to crop. It is set in
     * the camera click handler and read again in onActivityResult after TAKE_PICTURE returns.
     * Being static, it is shared by all instances of this activity.
     */
    protected static Uri tempUri;
    @ViewInject(R.id.iv_head)
    private ImageView mIvHead;
    @ViewInject(R.id.tv_username)//昵称
    private TextView mTvUsername;
    @ViewInject(R.id.tv_level)//等级
    private TextView mTvLevel;
    @ViewInject(R.id.rl_edit_head)//编辑头像
    private RelativeLayout mRlEditHhead;
    @ViewInject(R.id.rl_edit_username)//编辑用户名
    private RelativeLayout mRlEditUsername;
    @ViewInject(R.id.rl_edit_pwd)
    private RelativeLayout mRlEditPwd;//修改密码
    @ViewInject(R.id.rl_look_level)
    private RelativeLayout mRlLookLevel;//查看会员等级
    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Single endpoint for every request here; the "c" and "a" form fields select the operation.
     */
    private String url = "https://www.server.example/mobile/index.php";
    private String member_mobile=""; //手机号
    private String member_id =""; //会员ID
    private String key = ""; //用户登录的特征字符标识
    /**
     * Last cropped bitmap, both shown in mIvHead and uploaded as the avatar.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the profile each time the screen
        // returns to the foreground, including after the child edit screens close.
        initData();
    }
    private void initData(){ //拿登录的数据
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile",""); //手机号
        member_id = sp.getString("member_id",""); //会员ID
        key = sp.getString("key",""); //用户登录的特征字符标识
        // Missing preferences yield empty strings, so the request is still sent, just with an
        // empty member_id.
        LogUtils.d(TAG, member_id + member_mobile); //查看是否保存了该登录信息
        //调取网络获取个人信息接口
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "member");
        map.put("a", "get_member_info");
        map.put("member_id", member_id);
        HttpUtils httpUtils = new HttpUtils();
        // The "1002" tag is what onSuccess switches on to reach the profile-display branch.
        httpUtils.Post("1002", url, map, PersonalEditActivity.this);
    }
    private void initTitle() {
        TitleBarView titleBarView = new TitleBarView(this);
        titleBarView.setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private void initView() {

    }

    // 自定义加载框
    private void showCustomWaitProgessDialog() {
        // The dialog is created lazily; because dismiss nulls the field, the next show builds a
        // fresh one.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 监听事件
     *
     * @param view
     */
    @SuppressLint("NonConstantResourceId")
    @Event({R.id.rl_edit_head, R.id.rl_edit_username, R.id.rl_edit_pwd, R.id.rl_look_level})
    private void getEvent(View view) {
        // Name and password edits are started for result with request code 3 so that
        // onActivityResult can refetch; the level screen uses plain startActivity and returns
        // nothing.
        switch (view.getId()) {
            case R.id.rl_edit_head://编辑头像
                showChoosePicDialog();
                break;
            case R.id.rl_edit_username://修改昵称
                intent = new Intent();
                intent.setClass(this, EditUsernameActivity.class);
                bundle = new Bundle();
                bundle.putString("action", "PersonalEditActivity");
                bundle.putString("head_title", "修改用户名");
                intent.putExtras(bundle);
                // Request code 3 is shared by both edit screens; its case in onActivityResult
                // reloads the profile and toasts any "msg" extra.
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_edit_pwd://修改密码
                intent = new Intent();
                intent.setClass(this, EditPwdActivity.class);
                bundle = new Bundle();
                bundle.putString("action", "PersonalEditActivity");
                bundle.putString("head_title", "修改密码");
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_look_level://查看会员等级
                intent = new Intent(this, MemberLevelActivity.class);
                intent.putExtra("head_title", "会员等级");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only the title bar's left image closes the screen; clicks from other views fall
                // through.
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自定义选择相机，相册的Dialog；
     */
    private void showChoosePicDialog() {
        final ChooseImageDialog dialog = new ChooseImageDialog(this);
        dialog.show();
        dialog.setClickCameraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_image.jpg"));
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
                // The chooser is closed once the camera or gallery has been launched, so it is not
                // still showing when the user comes back.
                dialog.dismiss();
            }
        });
        dialog.setClickGalleryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                dialog.dismiss();
            }
        });
    }

    //设置裁剪
    protected void cutImage(Uri uri) {
        // A null uri stops the chain here: nothing is cropped, shown or uploaded.
        if (uri == null) {
            LogUtils.d(TAG, "The uri is not exist.");
            return;
        }
        // Overwrites tempUri, so after a gallery pick it no longer points at the camera file.
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        //com.android.camera.action.CROP这个action是用来剪裁图片用的
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data true, the crop activity puts the bitmap itself into the "data" extra,
        // which setImageToView reads. The 150x150 output keeps that extra small.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    //获取裁剪后的图片，设置到view中
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // If the crop result carries no "data" bitmap, the view and server are left untouched.
        if (extras != null && extras.getParcelable("data") != null) {
            mBitmap = extras.getParcelable("data");
            mIvHead.setImageBitmap(mBitmap);
            //调取编辑会员接口，上传头像
            HashMap<String, String> mMap = new HashMap<>();
            mMap.put("c", "member");
            mMap.put("a", "edit_member");
            // The whole JPEG travels as one Base64 form field.
            mMap.put("member_avatar", getBitmap2StrByBase64(mBitmap)); //要转为string值，为图片流文件
            mMap.put("member_id", member_id);
            LogUtils.d(TAG, "map:" + mMap);
            HttpUtils httpUtils = new HttpUtils();
            // Tag "1001" routes the reply to the upload branch of onSuccess and onError.
            httpUtils.Post("1001", url, mMap, PersonalEditActivity.this);
        }
    }

    /**
     * @param resultCode 跳转页面返回的结果码
     * @param requestCode  请求码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts RESULT_OK and also the literal 3; any other result code, such as a cancel, is
        // ignored. The image path runs CHOOSE_PICTURE or TAKE_PICTURE → cutImage →
        // CROP_SMALL_PICTURE → setImageToView → upload.
        if (resultCode == RESULT_OK || resultCode == 3) {
            switch (requestCode) {
                case CHOOSE_PICTURE://GET_CONTENT返回的结果，和打开相机一样的方式
                    // For a gallery pick, the content uri comes back in the result Intent's data.
                    cutImage(data.getData());
                    break;
                case TAKE_PICTURE://调取系统相机
                    // For the camera, the image is read from the file uri set before launch.
                    cutImage(tempUri);
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
                // Return from the username or password screen: the profile is fetched again, then
                // an optional "msg" extra is toasted.
                case 3:
                    //重新获取
                    initData();
                    //提示信息
                    if(data.getStringExtra("msg")!=null){
                        ToastUtils.toastShow(this,data.getStringExtra("msg"),Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * bitmap 转base64 字符串
     * @param bit
     * @return
     */
    public String getBitmap2StrByBase64(Bitmap bit){ //压缩图片
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG compression; for a 150x150 crop the byte array stays
        // modest.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes=bos.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters, so the server receives a wrapped
        // string.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
    /**
     * 根据图片的Uri获取图片的绝对路径
     */
    public String getRealPathFromURI(Uri contentUri) {
        // Returns null when the query yields no rows; otherwise it returns the DATA column of the
        // first row.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    @Override
    public void onSuccess(String result, String code) {
        // Dispatches on the tag passed to Post, not on anything in the response body.
        switch (code) {
            case "1001"://上传头像接口
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // The reply's "code" field decides the outcome: "fail" toasts the server's
                    // "error" text, "ok" proceeds, and any other value gives no feedback.
                    String status = jsonObject.getString("code");
                    //提示信息，不跳转页面
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    // After a successful upload the profile is fetched again, so mIvHead is
                    // reloaded from the server's avatar URL in place of the local bitmap.
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, "上传成功", Toast.LENGTH_SHORT);
                        //重新获取会员信息，更新界面
                        initData();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the user sees no message.
                    e.printStackTrace();
                }
                break;
            case "1002"://获取会员信息接口
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    //提示信息，不跳转页面
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // "data" is read as a string and parsed again as a nested object holding
                        // the member fields.
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = JSON.parseObject(data);
                        String member_name = "";
                        // Absent fields are turned into empty strings so setText never receives
                        // null.
                        if (jsonObject1.getString("member_name") == null) {
                            member_name = "";
                        } else {
                            member_name = jsonObject1.getString("member_name");
                        }
                        //显示信息
                        mTvUsername.setText(member_name);//用户名
                        String grade = "";
                        if (jsonObject1.getString("grade") == null) {
                            grade = "";
                        } else {
                            grade = jsonObject1.getString("grade");
                        }
                        mTvLevel.setText(grade);//会员等级
                        String member_avatar = "";
                        if (jsonObject1.getString("member_avatar") == null) {
                            member_avatar = "";
                        } else {
                            member_avatar = jsonObject1.getString("member_avatar");
                        }
                        // A 40dp square with a 40dp corner radius, so the avatar is drawn fully
                        // rounded.
                        int wAndh = DensityUtil.dip2px(40f);//宽高
                        // With the memory cache off, a new avatar served under the same URL is not
                        // taken from memory.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setSize(wAndh, wAndh)
                                .setRadius(DensityUtil.dip2px(40))
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                // 设置加载过程中的图片
                                .setLoadingDrawableId(R.mipmap.head8767)
                                // 设置加载失败的图片
                                .setFailureDrawableId(R.mipmap.head02155)
                                // 不使用内存缓存
                                .setUseMemCache(false)
                                // 设置支持gif
                                .setIgnoreGif(false)
                                .build();
                        x.image().bind(mIvHead, member_avatar, imageOptions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Only upload failures are reported; a failed profile fetch leaves the previous values on
        // screen without notice.
        switch (code) {
            case "1001":
                ToastUtils.toastShow(this, "上传失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
