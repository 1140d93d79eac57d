/*
 * Shows one emergency contact passed in the starting intent and lets the user call its mobile or
 * landline number. initWidget binds the views, initData fills them from the ContactsInfo extra and
 * hides phone rows that have no number, and initWidgetListener wires the clicks, so initWidget
 * must run before the other two. Tapping a number row stores a tel: Uri in phoneUri and starts the
 * AccessUtils permission flow. onRequestPermissionsResult hands the system reply back to
 * AccessUtils; onAccessed then places the call with the stored Uri, while onUnAccessed shows a
 * hint.
 */
package com.dorrebex.emergency.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.models.ContactsInfo;
import com.dorrebex.emergency.utils.AccessUtils;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, AccessUtils.OnAccessResult {
    private LinearLayout llBack; //返回
    private RelativeLayout rlAvatar; //矩形圆角头像
    private TextView tvContactName; //联系人姓名
    private LinearLayout llphone; //电话号码组
    private LinearLayout llCellphone, llTelephone; //手机号,固定电话
    private TextView tvCellphone, tvTelephone; //手机号码,固定电话号码
    private View vDecoration; //装饰
    private TextView tvCompany; //所在企业或单位
    private TextView tvEPost; //职位
    private TextView tvRemarks; //备注(对联系人的说明)

    private ContactsInfo contactsInfo;
    /**
     * Set in onClick and read later in onAccessed, after the permission round trip, so it must
     * outlive the click handler; it stays null until a number row is tapped.
     */
    private Uri phoneUri; //联系人联系方式(拨打电话的号码)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // AccessUtils takes its callback through a static setter that other screens, such as the
        // door-control screen, also call in their own onResume, so this screen registers again
        // each time it returns to the front.
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_contact_detail);
    }

    @Override
    public void initWidget() {
        llBack = findViewById(R.id.ll_back);
        rlAvatar = findViewById(R.id.rl_avatar);
        tvContactName = findViewById(R.id.tv_contact_name);
        llphone = findViewById(R.id.ll_phone);
        llCellphone = findViewById(R.id.ll_cellphone);
        llTelephone = findViewById(R.id.ll_telephone);
        tvCellphone = findViewById(R.id.tv_cellphone);
        tvTelephone = findViewById(R.id.tv_telephone);
        vDecoration = findViewById(R.id.v_decoration);
        tvCompany = findViewById(R.id.tv_company);
        tvEPost = findViewById(R.id.tv_e_post);
        tvRemarks = findViewById(R.id.tv_remarks);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The CONTACTS_INFO_EXTRA extra is required: every line below reads contactsInfo without a null
        // check.
        contactsInfo = (ContactsInfo) intent.getSerializableExtra(ContactsInfo.CONTACTS_INFO_EXTRA);

        //圆角矩形
        GradientDrawable drawableAvatar = new GradientDrawable(); //创建drawable
        // The corner radius comes from the dimension resource x80 and the fill from the contact's
        // own colour, so each contact gets a coloured rounded-rectangle avatar.
        drawableAvatar.setCornerRadius(getResources().getDimension(R.dimen.x80)); //设置弧度
        drawableAvatar.setColor(contactsInfo.getOwnColor());
        rlAvatar.setBackground(drawableAvatar);
        //联系人姓名
        tvContactName.setText(contactsInfo.getContactName());
        //电话
        if (TextUtils.isEmpty(contactsInfo.getTelephone()) && !TextUtils.isEmpty(contactsInfo.getCellphone())) { //仅手机号码
            llTelephone.setVisibility(View.GONE);
            vDecoration.setVisibility(View.GONE);
            tvCellphone.setText(contactsInfo.getCellphone());
        } else if (!TextUtils.isEmpty(contactsInfo.getTelephone()) && !TextUtils.isEmpty(contactsInfo.getCellphone())) { //双号码都存在
            tvCellphone.setText(contactsInfo.getCellphone());
            tvTelephone.setText(contactsInfo.getTelephone());
        } else if (!TextUtils.isEmpty(contactsInfo.getTelephone())) { //仅固定电话
            llCellphone.setVisibility(View.GONE);
            vDecoration.setVisibility(View.GONE);
            tvTelephone.setText(contactsInfo.getTelephone());
        } else { //无号码
            llphone.setVisibility(View.GONE);
        }
        //所属单位
        tvCompany.setText(contactsInfo.getCompany());
        //职位
        tvEPost.setText(contactsInfo.getRole());
        //备注
        tvRemarks.setText(contactsInfo.getRemarks());
        //权限
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void initWidgetListener() {
        llBack.setOnClickListener(this);
        llCellphone.setOnClickListener(this);
        llTelephone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_cellphone:
                // An empty mobile number shows the error toast and returns before phoneUri is
                // touched, so a Uri left from an earlier landline tap is kept.
                if (TextUtils.isEmpty(contactsInfo.getCellphone())) {
                    Toast.makeText(this, getString(R.string.error_num),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is appended unchanged, so a mobile of 12345 gives tel:12345. Both
                // rows use the same request code, so onAccessed cannot tell them apart and relies
                // only on phoneUri.
                phoneUri = Uri.parse("tel:" + contactsInfo.getCellphone());
                //拨打电话
                AccessUtils.handleAccessFirstStep(this,
                        AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
                break;
            case R.id.ll_telephone:
                // No empty check here: initData leaves this row visible only when the landline is
                // non-empty.
                phoneUri = Uri.parse("tel:" + contactsInfo.getTelephone());
                //拨打电话
                AccessUtils.handleAccessFirstStep(this,
                        AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
                break;
        }
    }

    @Override
    public void onAccessed(int requestCode) {
        //拨打电话
        Intent phoneCallIntent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // phone-call permission is requested first; requestCode is not checked because this
        // activity only requests ACCESS_PHONE_CALL.
        phoneCallIntent.setAction(Intent.ACTION_CALL);
        Log.i("onAccessed", "onAccessed: " + phoneUri);
        // phoneUri is null only if this callback arrives before any number row was tapped; the
        // error toast then replaces the call.
        if (phoneUri != null) {
            phoneCallIntent.setData(phoneUri);
            startActivity(phoneCallIntent);
        } else {
            Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUnAccessed(int requestCode) {
        Toast.makeText(this, getString(R.string.access_phone_call_hand),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Completes the request started by handleAccessFirstStep in onClick by passing the grant
        // array, the permissions and the request code on to AccessUtils.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }
}
