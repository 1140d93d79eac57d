/*
 * Shows the user's account screen: name, phone, department and a list of roles fetched from the
 * server, plus rows that open the alarm-record and settings screens and a logout button.
 * setBaseView inflates the layout into view, initWidget looks up child views from it, initData
 * creates baseHandler and starts the request, and initWidgetListener wires the clicks. So view
 * must exist before the lookups, and baseHandler must exist before the request is sent. The
 * request callbacks post a Message to baseHandler, and handleResult parses the JSON and updates
 * the views. Logout is not done here; it is handed to the host activity through
 * OnFragmentInteractionListener.
 */
package com.dorrebex.emergency.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.activities.AccidentRecordActivity;
import com.dorrebex.emergency.activities.SettingActivity;
import com.dorrebex.emergency.base.BaseFragment;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass.
 * Use the {@link MineFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, BaseHandler.OnHandleMessage {

    /**
     * Argument keys written by newInstance and read back in onCreate; the framework keeps the
     * arguments Bundle when the fragment is recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;


    private LinearLayout llAlarmRecord;
    private LinearLayout llLoginRecord;
    private LinearLayout llSetting;
    private TextView tvUserName;
    private TextView tvDpmt;
    private TextView tvPhone;
    private TextView tvEPostTitle;
    private TextView tvERole;
    private AppCompatButton btnLogout;
    /**
     * Root inflated by setBaseView; initWidget looks up every child view from it, so it must be
     * set first.
     */
    private View view;
    /**
     * Created in initData before getPersonalData runs, because both request callbacks send to it.
     */
    private BaseHandler baseHandler;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */

    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No view is built here; the layout itself is inflated in setBaseView.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException, so every host must implement it; the logout click relies on this.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its old activity.
        mListener = null;
    }

    @Override
    public View setBaseView(LayoutInflater inflater, ViewGroup container) {

        view=inflater.inflate(R.layout.fragment_mine, container, false);
        return view;
    }

    @Override
    public void initWidget() {


        llAlarmRecord=view.findViewById(R.id.ll_alarm_record);
        llLoginRecord=view.findViewById(R.id.ll_login_record);
        llSetting=view.findViewById(R.id.ll_setting);
        tvUserName=view.findViewById(R.id.tv_username);
        tvDpmt=view.findViewById(R.id.tv_department_content);
        tvPhone=view.findViewById(R.id.tv_phone_content);
        tvEPostTitle=view.findViewById(R.id.tv_e_post_title);
        tvERole=view.findViewById(R.id.tv_e_post_content);
        btnLogout=view.findViewById(R.id.btn_logout);

    }

    @Override
    public void initData() {

        // Order matters: baseHandler has to exist before getPersonalData, whose callbacks send
        // messages to it.
        baseHandler = new BaseHandler(getActivity(),MineFragment.this);
        getPersonalData();
    }

    @Override
    public void initWidgetListener() {
        llSetting.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        llAlarmRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_alarm_record:
                // The shared static flag in CommonPlugins is set before AccidentRecordActivity is
                // started, so it already holds "yes" when that activity starts.
                CommonPlugins.isMyAlarm = "yes";
                startActivity(new Intent(getActivity(),AccidentRecordActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getActivity(),SettingActivity.class));
                break;
            case R.id.ll_login_record:
                break;
            case R.id.btn_logout:
                // Logout is passed to the host as the Uri parsed from "logout"; mListener is not
                // null-checked here, which holds while attached because onAttach demands a
                // listener.
                mListener.onFragmentInteraction(Uri.parse("logout"));

                break;
        }
    }

    /**
     * what 0 carries a response body; what 1 from a failed request shows the network error and
     * leaves the screen as it was.
     */
    @Override
    public void handleResult(Message msg) {

        switch (msg.what){
            case BaseHandler.CODE_REQ_SUCCESS:
                // msg.obj is the raw body string that onResponse read from the response.
                String rs = msg.obj.toString();
                try {
                    JSONObject person = new JSONObject(rs);
                    // A token-error code takes precedence over the success flag: the broadcast
                    // goes out and the method returns, skipping both the view update and the
                    // response log below.
                    if(person.getInt("code") == NetClient.CODE_TOKEN_ERR){
                        TokenErrorReceiver.sendBroadcast();
                        return;
                    }
                    // When success is false nothing is updated and the previous texts remain on
                    // screen.
                    if(person.getBoolean("success")){
                        JSONObject personData = person.getJSONObject("data");
                        // Any missing key makes the getter throw JSONException, which stops the
                        // update midway; views already set keep their new text.
                        tvUserName.setText(personData.getString("cnName"));
                        tvPhone.setText(personData.getString("phone"));
                        tvDpmt.setText(personData.getString("deptName"));
                        StringBuffer sbPost = new StringBuffer();
                        JSONArray roles = personData.getJSONArray("roles");
                        // Roles are joined with a newline between them and none at the end, e.g.
                        // ["a","b","c"] gives "a\nb\nc"; with no roles tvERole keeps its old text.
                        if(roles.length()>0){
                            String role = null;
                            for (int i = 0; i < roles.length(); i++) {
                                role = roles.getString(i);
                                sbPost.append(role);
                                if(i!=roles.length()-1){
                                    sbPost.append("\n");
                                }
                            }
                            tvERole.setText(sbPost.toString());
                        }
                        Log.i("handleResult", "handleResult: "+tvERole.getMeasuredHeight());
                        // Title width is x55 and height is tvERole's measured height plus one sp18
                        // pixel offset per role after the first: 3 roles give measured + 2 × sp18,
                        // while 0 or 1 role adds nothing. getMeasuredHeight reports the last
                        // measure pass, not the text just set.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.x55),tvERole.getMeasuredHeight()+(roles.length()==0?0:(roles.length()-1))*getResources().getDimensionPixelOffset(R.dimen.sp18));
                        tvEPostTitle.setLayoutParams(layoutParams);
                        tvEPostTitle.setGravity(Gravity.CENTER_VERTICAL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logged after parsing, whether it succeeded or threw, but never on the
                // token-error path.
                Log.i("handleResult", "handleResult: "+rs);
                break;
            case BaseHandler.CODE_REQ_FAILED:
                Toast.makeText(getActivity(), getString(R.string.login_err_net), Toast.LENGTH_SHORT).show();
                break;

        }

    }
    /**
     * 获取个人账户信息
     */
    private void getPersonalData() {

        // The form has no fields, so the POST to PERSONAL_LIST goes out with an empty body.
        FormBody.Builder formBody = new FormBody.Builder();
        NetClient.okHttpPost(formBody, NetRelateURL.PERSONAL_LIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what 1 shows the network error; nothing on screen changes.
                baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Views are not touched in the callback; the body goes through baseHandler so
                // handleResult does all the view work.
                Message msg = new Message();
                // string() reads the whole body into memory and closes it; any HTTP status, error
                // codes included, is forwarded as a success message, so handleResult decides from
                // the JSON alone.
                msg.obj = response.body().string();
                msg.what = BaseHandler.CODE_REQ_SUCCESS;
                baseHandler.sendMessage(msg);
            }
        });

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with its Uri and from the logout button with the Uri
         * "logout".
         */
        void onFragmentInteraction(Uri uri);
    }
}
