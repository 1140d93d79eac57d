/*
 * Shows one contact's details and lets the user call that contact. initData reads a ContactsInfo
 * from the intent extra and fills the views found by initWidget, so it relies on initWidget having
 * run first. It hides the cellphone row, the telephone row or the whole phone block when numbers
 * are missing. Tapping a phone row stores a tel: URI in phoneUri and starts the AccessUtils
 * permission flow. onRequestPermissionsResult forwards the outcome to AccessUtils, which answers
 * through onAccessed or onUnAccessed.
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

/**
 * Shows one contact passed in the CONTACTS_INFO_EXTRA extra. Tapping a phone row stores a tel: URI and
 * asks AccessUtils for the call permission with request code 108. The call itself is placed later,
 * in onAccessed.
 */
public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener, AccessUtils.OnAccessResult {
    /**
     * 返回
     */
    private LinearLayout llBack;
    /**
     * 头像
     */
    private RelativeLayout rlAvatar;
    /**
     * 联系人姓名
     */
    private TextView tvContactName;
    /**
     * 电话部分 布局
     */
    private LinearLayout llphone;
    /**
     * 手机
     */
    private LinearLayout llCellphone;
    /**
     * 固话
     */
    private LinearLayout llTelephone;
    /**
     * 手机号
     */
    private TextView tvCellphone;
    /**
     * 固话号
     */
    private TextView tvTelephone;
    /**
     * 装饰view
     */
    private View vDecoration;
    /**
     * 单位
     */
    private TextView tvCompany;
    /**
     * 专业
     */
    private TextView tvEProfessions;
    /**
     * 擅长领域
     */
    private TextView tvSpecialty;
    /**
     * Set only in onClick, just before the permission request, and read later in onAccessed; it
     * stays null until a phone row has been tapped.
     */
    private Uri phoneUri;
    /**
     * Left null when the intent carries no CONTACTS_INFO_EXTRA.
     */
    private ContactsInfo contactsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HomeActivity also registers itself with this static setter, so this screen registers
        // again on each resume to become the receiver of AccessUtils results.
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_expert_detail);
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
        tvEProfessions = findViewById(R.id.tv_e_post);
        tvSpecialty = findViewById(R.id.tv_remarks);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The extra is read once to test for presence and again to cast it to ContactsInfo.
        if (null != intent.getSerializableExtra(ContactsInfo.CONTACTS_INFO_EXTRA)) {
            contactsInfo = (ContactsInfo) intent.getSerializableExtra(ContactsInfo.CONTACTS_INFO_EXTRA);
        } else {
            contactsInfo = null;
        }
        Log.i("contactsInfo", "initData: " + contactsInfo);
        // Builds a rounded background for the avatar, using the x80 dimension as corner radius and
        // filled with the contact's own colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.x80));
        drawable.setColor(contactsInfo.getOwnColor());
        rlAvatar.setBackground(drawable);
        tvContactName.setText(contactsInfo.getContactName());
        //只有手机号的情况
        if (TextUtils.isEmpty(contactsInfo.getTelephone()) && !TextUtils.isEmpty(contactsInfo.getCellphone())) {
            // TextUtils.isEmpty treats null and "" alike. The divider vDecoration is hidden along
            // with the missing row, so it only shows when both rows are visible.
            llTelephone.setVisibility(View.GONE);
            vDecoration.setVisibility(View.GONE);
            tvCellphone.setText(contactsInfo.getCellphone());
        } else if (!TextUtils.isEmpty(contactsInfo.getTelephone()) && !TextUtils.isEmpty(contactsInfo.getCellphone())) {
            //两个号码都有
            tvCellphone.setText(contactsInfo.getCellphone());
            // Both rows and the divider keep their layout visibility here.
            tvTelephone.setText(contactsInfo.getTelephone());
        } else if (!TextUtils.isEmpty(contactsInfo.getTelephone()) && TextUtils.isEmpty(contactsInfo.getCellphone())) {
            //只有座机号
            llCellphone.setVisibility(View.GONE);
            vDecoration.setVisibility(View.GONE);
            tvTelephone.setText(contactsInfo.getTelephone());
        } else {
            //没有号码 隐藏 电话部分
            llphone.setVisibility(View.GONE);
        }
        // Company, profession and specialty are set whatever the phone case was.
        tvCompany.setText(contactsInfo.getCompany());
        tvEProfessions.setText(contactsInfo.getProfession());
        tvSpecialty.setText(contactsInfo.getSpecialty());
        // Same registration as in onResume, so results also reach this screen before its first
        // resume.
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void initWidgetListener() {
        // All three views share this activity as listener, and onClick tells them apart by view
        // id.
        llBack.setOnClickListener(this);
        llCellphone.setOnClickListener(this);
        llTelephone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_cellphone:
                // An empty cellphone shows the error_num toast and starts no permission request.
                if (TextUtils.isEmpty(contactsInfo.getCellphone())) {
                    Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
                } else {
                    phoneUri = Uri.parse("tel:" + contactsInfo.getCellphone());
                    // The call is not placed here. It waits until AccessUtils reports the
                    // permission as granted through onAccessed.
                    AccessUtils.handleAccessFirstStep(this, AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
                }
                break;
            case R.id.ll_telephone:
                // Unlike the cellphone case, this branch builds the URI without checking the
                // number first.
                phoneUri = Uri.parse("tel:" + contactsInfo.getTelephone());
                AccessUtils.handleAccessFirstStep(this, AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
                break;
        }
    }

    /**
     * Ignores requestCode; every grant reported to this screen dials phoneUri with ACTION_CALL,
     * which places the call directly rather than opening the dialer.
     */
    @Override
    public void onAccessed(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Log.i("onAccessed", "onAccessed: " + phoneUri);
        // phoneUri is null if permission is granted before any phone row was tapped; the user then
        // sees the error_num toast instead.
        if (null != phoneUri) {
            intent.setData(phoneUri);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A denied permission only shows the access_phone_call_hand toast; phoneUri is kept, so a
     * later grant reuses it.
     */
    @Override
    public void onUnAccessed(int requestCode) {
        Toast.makeText(this, getString(R.string.access_phone_call_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's grant results to AccessUtils, whose outcome returns through
        // onAccessed or onUnAccessed.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }
}
