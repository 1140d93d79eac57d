/*
 * Runs the home screen: a looping banner loaded from the server, three fixed entry areas, a paged
 * grid of feature tiles and a scrolling notice line. initData reads the user's feature lists from
 * UserInfo, builds one grid page for each six special features, binds the three fixed areas and
 * requests the banner images. onResume starts a pool task that fetches the latest early alarm or
 * company notice and the pending counts every five seconds, and onPause stops it. The network
 * callbacks tag their replies in Message.arg1 and pass them through baseHandler to handleResult,
 * which updates the banner, the notice line and the tile badges, or shows the one-key warning
 * result. Taps on tiles and fixed areas open screens, except the one-key warning tile, which asks
 * for confirmation before posting a warning.
 */
package com.dorrebex.emergency.fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.ZSJMEmergencyApplication;
import com.dorrebex.emergency.activities.AccidentCaseActivity;
import com.dorrebex.emergency.activities.AccidentRecordActivity;
import com.dorrebex.emergency.activities.AccidentReportActivity;
import com.dorrebex.emergency.activities.AlarmActivity;
import com.dorrebex.emergency.activities.DoorControlSystemActivity;
import com.dorrebex.emergency.activities.EmergencyArchiveActivity;
import com.dorrebex.emergency.activities.EmergencyKnowBaseActivity;
import com.dorrebex.emergency.activities.EnviromentDailyActivity;
import com.dorrebex.emergency.activities.ExpertContactActivity;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.MyMessageActivity;
import com.dorrebex.emergency.activities.MytaskActivity;
import com.dorrebex.emergency.activities.PreAlarmActivity;
import com.dorrebex.emergency.activities.ReportStatisticsActivity;
import com.dorrebex.emergency.activities.RescueGroupActivity;
import com.dorrebex.emergency.activities.SafetyCommitmentActivity;
import com.dorrebex.emergency.activities.SpecialTreatmentActivity;
import com.dorrebex.emergency.activities.TroubleshootingActivity;
import com.dorrebex.emergency.adapters.FuncListAdapter;
import com.dorrebex.emergency.adapters.FuncPageAdapter;
import com.dorrebex.emergency.adapters.PropagandaAdapter;
import com.dorrebex.emergency.base.BaseFragment;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;
import com.dorrebex.emergency.utils.ImageUtils;
import com.dorrebex.emergency.utils.ThreadPoolUtils;
import com.dorrebex.emergency.widgets.ActionSheet;
import com.dorrebex.emergency.widgets.BannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页搭配的Fragment
 * 用一个RecyclerView作为首页功能区的容器
 * 显示多个功能模块
 */
public class HomeFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, OnRecyclerViewClickListener,
        View.OnClickListener, BaseHandler.OnHandleMessage{
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Loop condition for the polling task started in onResume. It is volatile so that the pool
     * thread sees the false that onPause writes on the UI thread.
     */
    private static volatile boolean isCanGetUnProcess;
    /**
     * Handle of the current polling task, kept so that onPause can cancel it with interruption.
     * Each onResume replaces it with a new task.
     */
    private Future<?> unProcessPolling;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int NOTIFICATION_1 = 1;
    /**
     * Kept in a field because the confirm and cancel listeners built inside showWarningSheet need
     * a reference to the sheet they belong to in order to dismiss it.
     */
    private ActionSheet warningActionSheet;
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the hosting context and cleared in onDetach. onButtonPressed forwards
     * to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The three fixed areas. initWidget binds them, initGeneralFunc fills them from the general
     * feature list, and onClick opens a screen for each.
     */
    private RelativeLayout rlDaily, rlLabKnowledge, rlSecurityCaution;
    private ImageView ivDaily, ivLabKnowledge, ivSecurityCaution;
    private TextView tvDaily, tvLabKnowledge, tvSecurityCaution;

    /**
     * The notice line, which initUnProcessCountAndSafetyCom shows, hides or rewrites on each poll
     * reply.
     */
    private LinearLayout llNotice;
    private TextView tvNotice;
    /**
     * view is the inflated layout that setBaseView caches and reuses. firstIndicator is the
     * layout's own dot, whose layout params each extra dot copies.
     */
    private View view, firstIndicator;
    /**
     * Filled by initBannerView once the slide-show reply arrives, and left empty if the reply
     * holds no images.
     */
    private BannerView bvPropaganda;
    private RecyclerView rcvFunc;
    /**
     * vpFunc pages through the feature grids, and llIndicator holds one selectable dot per page.
     */
    private ViewPager vpFunc;
    private LinearLayout llIndicator;
    /**
     * One LinearLayout per grid page, each holding its RecyclerView, passed to FuncPageAdapter in
     * page order.
     */
    private List<View> viewList;


    /**
     * Refers only to the last page's adapter after initVp. The adapters of all pages are kept in
     * adapters.
     */
    private FuncListAdapter funcListAdapter;
    private BaseHandler baseHandler;
    /**
     * Held by reference as UserInfo returns it and only read here, to fill the three fixed areas.
     */
    private List<FuncInfo> generalFuncInfos;
    /**
     * The index in this list is what onItemClick's pos is looked up against. The badge updates
     * write into its FuncInfo elements.
     */
    private List<FuncInfo> specialFuncInfos;
    /**
     * One adapter per grid page, in page order. initUnProcessCountAndSafetyCom pushes the updated
     * list into each of them.
     */
    private List<FuncListAdapter> adapters;

    /**
     * Values put in Message.arg1 by the request callbacks so that handleResult can tell replies
     * apart.
     */
    private final int TAG_GET_BANNER = 0;
    private final int TAG_PRE_ALARM = 1;
    private final int TAG_UNPROCESS_COUNT = 2;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, which the framework keeps when it
        // re-creates the fragment, and onCreate reads them back.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guard for a fragment made with the no-argument constructor, where no Bundle exists and
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置滚动字幕效果
        tvNotice.setSelected(true);
        // tvNotice is used just above, so initWidget must have bound it before the first resume.
        // The flag is set before the task is submitted so that the loop's first check sees true.
        isCanGetUnProcess = true;
        //获取未处理数量和安全生产通知公告
        unProcessPolling = ThreadPoolUtils.getExecutorInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 5 seconds for as long as the flag stays true. The flag is
                    // static, so it is shared by every instance of this fragment. onPause clears
                    // it and interrupts the sleep, and a request already sent can still answer
                    // after that.
                    while(isCanGetUnProcess) {
                        // Each pass posts one request, and its reply reaches handleResult later
                        // through the Callback and baseHandler. The loop does not wait for it.
                        getUnProcessCountAndSafetyCom();
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onPause's cancel(true) lands here, usually during the
                    // sleep, and ends the task. The flag is already false by then, so nothing
                    // restarts the loop.
                    e.printStackTrace();
                }
            }
        });
        Log.i("onChange", "onResume: ");
    }

    @Override
    public void onPause() {
        // This stops the polling loop started in onResume at once, so a quick resume does not leave
        // it running beside the new one.
        isCanGetUnProcess = false;
        // If the thread is inside a request rather than asleep when this runs, its interrupt
        // status stays set and the next Thread.sleep throws at once. Clearing the flag first also
        // makes the while check fail, whichever comes first.
        unProcessPolling.cancel(true);
        super.onPause();
        Log.i("onChange", "onPause: ");
    }


    @Override
    public void onButtonPressed(Uri uri) {
        // Reaches the host only between onAttach and onDetach, while mListener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Any other host fails here at
        // attach time with a RuntimeException.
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
        // Dropping the reference after detach stops the fragment from calling into an activity it
        // no longer belongs to.
        mListener = null;
    }

    @Override
    public View setBaseView(LayoutInflater inflater, ViewGroup container) {
        // Inflates only on the first call. Later calls return the cached tree, together with any
        // children that were added to it before.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return view;
    }

    @Override
    public void initWidget() {
        // All lookups go through the cached view, so setBaseView must run first. initData,
        // initWidgetListener and onResume then rely on these fields being set.
        llNotice = view.findViewById(R.id.ll_notice);
        tvNotice = view.findViewById(R.id.tv_notice);
        bvPropaganda = view.findViewById(R.id.bv_propaganda);
        vpFunc = view.findViewById(R.id.vp_func);
        llIndicator = view.findViewById(R.id.ll_indicator);
        //安全承诺、实验所知、安全提醒
        rlDaily = view.findViewById(R.id.rl_daily);
        ivDaily = view.findViewById(R.id.iv_daily);
        tvDaily = view.findViewById(R.id.tv_daily);
        rlLabKnowledge = view.findViewById(R.id.rl_lab_knowledge);
        ivLabKnowledge = view.findViewById(R.id.iv_lab_knowledge);
        tvLabKnowledge = view.findViewById(R.id.tv_lab_knowledge);
        rlSecurityCaution = view.findViewById(R.id.rl_security_caution);
        ivSecurityCaution = view.findViewById(R.id.iv_security_caution);
        tvSecurityCaution = view.findViewById(R.id.tv_security_caution);
    }

    @Override
    public void initData() {
        // The service is taken from the application context, so the manager does not depend on the
        // hosting activity.
        notificationManager = (NotificationManager) ZSJMEmergencyApplication
                .getZSJMInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.alarm);
        // Replies from all three requests come back through this handler to handleResult, so it
        // must exist before getBannerData and the polling in onResume send anything.
        baseHandler = new BaseHandler(getActivity(), this);
        viewList = new ArrayList<>();
        //获取通用功能
        generalFuncInfos = UserInfo.getUserInstance().getGeneralFuncList();
        //获取部分功能
        specialFuncInfos = new ArrayList<>();
        // addAll copies the references into a new list. Reordering this list leaves UserInfo's
        // list as it is, but the FuncInfo objects are shared, so the counts set later change them
        // for every holder.
        specialFuncInfos.addAll(UserInfo.getUserInstance().getSpecialFuncList());

        //初始化部分功能的RecyclerView
        adapters = new ArrayList<>();
        // initVp must run after specialFuncInfos and adapters exist, because it reads the list and
        // fills adapters. It must also run before an indicator is selected.
        initVp();
        //初始化首页的三个通用功能模块
        initGeneralFunc();
        //选中第一个指示器
        llIndicator.getChildAt(0).setSelected(true);
        //获取宣传板数据
        getBannerData();
    }

    @Override
    public void initWidgetListener() {
        // Registering this fragment as page listener keeps the indicator dots in step with swipes
        // through onPageSelected.
        vpFunc.addOnPageChangeListener(this);
        // The three fixed areas share onClick, which tells them apart by view id.
        rlDaily.setOnClickListener(this);
        rlLabKnowledge.setOnClickListener(this);
        rlSecurityCaution.setOnClickListener(this);
    }


    /**
     * Vp的页面改变监听
     * @param position 页面序号
     */
    @Override
    public void onPageSelected(int position) {
        // Walks all indicator children and marks only the one at position as selected. Example:
        // with three dots and position 1, dots 0 and 2 are cleared and dot 1 is set. A position
        // past the last child clears every dot and selects none.
        for (int i = 0; i < llIndicator.getChildCount(); i++) {
            if(i == position) {
                llIndicator.getChildAt(position).setSelected(true);
            }
            else {
                llIndicator.getChildAt(i).setSelected(false);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 功能列表被点击的处理
     * @param v 被点击的View
     * @param pos 被点击的位置
     * @param data 适配器内数据
     */
    @Override
    public void onItemClick(View v, int pos, Object data) {
        // pos is used as an index into the full specialFuncInfos list, not into one page. So every
        // page's adapter must report positions in the full list. A name without a case does
        // nothing, and IntelbrasISIC is ignored.
        switch (specialFuncInfos.get(pos).getFuncEnName()) {
            // Each navigation case starts its screen with an explicit Intent that carries no
            // extras.
            case "Alarm":
                //报警功能：进入报警界面
                Intent intent = new Intent(getActivity(), AlarmActivity.class);
                startActivity(intent);
                break;
            case "message_alert":
                //安全预警：进入安全预警界面
                intent = new Intent(getActivity(), PreAlarmActivity.class);
                startActivity(intent);
                break;
            case "MyTask":
                //我的任务功能：进入我的任务界面
                intent = new Intent(getActivity(), MytaskActivity.class);
                startActivity(intent);
                break;
            case "EmergencyTask":
                //抢险组任务功能：进入抢险组任务界面
                intent = new Intent(getActivity(), RescueGroupActivity.class);
                startActivity(intent);
                break;
            case "AccidentRecord":
                //事件记录功能：进入事件记录界面
                CommonPlugins.isMyAlarm = "no";
                intent = new Intent(getActivity(), AccidentRecordActivity.class);
                startActivity(intent);
                break;
            case "DangerIdentity":
                //隐患排查功能：进入隐患排查界面
                intent = new Intent(getActivity(), TroubleshootingActivity.class);
                startActivity(intent);
                break;
            case "SpecialTreatment":
                //特殊作业功能：进入特殊作业界面
                intent = new Intent(getActivity(), SpecialTreatmentActivity.class);
                startActivity(intent);
                break;
            case "EnvirReport":
                //环境日报功能：进入环境日报界面
                intent = new Intent(getActivity(), EnviromentDailyActivity.class);
                startActivity(intent);
                break;
            case "EmergencyDoc":
                //应急档案功能：进入应急档案界面
                intent = new Intent(getActivity(), EmergencyArchiveActivity.class);
                startActivity(intent);
                break;
            // This tile opens DoorControlSystemActivity.
            case "StaffStatistics":
                //人员统计功能: 进入门禁系统
                intent = new Intent(getActivity(), DoorControlSystemActivity.class);
                startActivity(intent);
                break;
            case "ReportStatistics":
                //报表统计功能：进入报表统计界面
                intent = new Intent(getActivity(), ReportStatisticsActivity.class);
                startActivity(intent);
                break;
            case "ERContact":
                //专家库功能：进入专家库界面
                intent = new Intent(getActivity(), ExpertContactActivity.class);
                startActivity(intent);
                break;
            case "ATAMWarning":
                //一键预警功能: 生成一个预警信息
                showWarningSheet();
                break;
            case "IntelbrasISIC":
                break;
            case "My_Message":
                //消息：进入我的消息界面
                intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
                break;
            case "AccidentReport":
                //事故报告: 进入事故报告界面
                intent = new Intent(getActivity(), AccidentReportActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int pos, String... str) {

    }

    @Override
    public void onClick(View v) {
        // Only the three fixed areas register this listener in initWidgetListener. Each opens its
        // screen with no extras.
        switch (v.getId()) {
            case R.id.rl_daily:
                //跳转至日常承诺界面
                Intent intent = new Intent(getActivity(), SafetyCommitmentActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_lab_knowledge:
                //跳转至应急知识库界面
                intent = new Intent(getActivity(), EmergencyKnowBaseActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_security_caution:
                //跳转至事故案例界面
                intent = new Intent(getActivity(), AccidentCaseActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * BaseHandler的返回处理
     * @param msg msg
     */
    @Override
    public void handleResult(Message msg) {
        // Every server response arrives with what == CODE_REQ_SUCCESS, and arg1 tells the requests
        // apart: TAG_GET_BANNER, TAG_PRE_ALARM (the one-key warning) or TAG_UNPROCESS_COUNT. Network
        // failures from all three requests arrive as CODE_REQ_FAILED, and a toast is shown there
        // only when arg1 is TAG_PRE_ALARM.
        switch (msg.what) {
            case BaseHandler.CODE_REQ_SUCCESS:
                //获取服务器返回的数据
                String result = msg.obj.toString();
                switch (msg.arg1) {
                    case TAG_GET_BANNER:
                        //banner数据
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A token-error code sends the broadcast and returns at once, which
                            // also skips the log line after the inner switch. A missing "code" or
                            // "success" throws JSONException, which is only printed, so the banner
                            // stays as it was.
                            if(jsonObject.getInt("code") == NetClient.CODE_TOKEN_ERR) {
                                TokenErrorReceiver.sendBroadcast();
                                return;
                            }
                            if(jsonObject.getBoolean("success")) {
                                initBannerView(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                    case TAG_PRE_ALARM:
                        //一键预警功能返回
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // With a token error no toast is shown at all. Otherwise "success"
                            // picks between the success and failure toasts.
                            if(jsonObject.getInt("code") == NetClient.CODE_TOKEN_ERR) {
                                TokenErrorReceiver.sendBroadcast();
                                return;
                            }
                            if(jsonObject.getBoolean("success")) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.atmt_warning_success),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.atmt_warning_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case TAG_UNPROCESS_COUNT:
                        //获取未处理数量和安全生产公告
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A token error or a malformed reply leaves the notice line and the
                            // tiles as they were until the next five-second poll.
                            if(jsonObject.getInt("code") == NetClient.CODE_TOKEN_ERR) {
                                TokenErrorReceiver.sendBroadcast();
                                return;
                            }
                            if(jsonObject.getBoolean("success")) {
                                initUnProcessCountAndSafetyCom(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Reached for every tag unless a token error returned earlier.
                Log.i("handleResult", "handleResult: " + result);
                break;

            case BaseHandler.CODE_REQ_FAILED:
                //一键预警功能返回
                switch (msg.arg1) {
                    case TAG_PRE_ALARM:
                        //预警功能服务器无返回，表示网络连接失败
                        Toast.makeText(getActivity(),
                                getString(R.string.atmt_warning_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    ////////////////////////////////////其他方法////////////////////////////////
    /**
     * 模拟创建应用功能数据
     */
    private void initFuncData() {
        FuncInfo alarm = new FuncInfo("报警", "alarm", 0);

        FuncInfo myTask = new FuncInfo("我的任务", "mission", 0);

        FuncInfo emergencyTask = new FuncInfo("抢险组任务", "rescue", 0);

        FuncInfo accidentRecord = new FuncInfo("事件记录", "record", 0);

        FuncInfo dangIden = new FuncInfo("隐患排查", "danger", 0);

        FuncInfo specialTreatment = new FuncInfo("特殊作业", "assignment", 0);

        FuncInfo envirDaily = new FuncInfo("监控视频", "monitor", 0);

        FuncInfo safeLearn = new FuncInfo("安全承诺公告", "promise", 0);

        FuncInfo emergencyDoc = new FuncInfo("应急档案", "e_record", 0);

        FuncInfo expertContact = new FuncInfo("人员统计", "human_statistics", 0);

        FuncInfo reportStatistics = new FuncInfo("报表统计", "report", 0);

        FuncInfo accidentReport = new FuncInfo("事故报告", "accident_report", 0);

        FuncInfo safeLearn1 = new FuncInfo("专家库", "expert", 0);
    }

    /**
     * 对首页三个功能区域的数据绑定
     */
    private void initGeneralFunc() {
        // Each general feature is matched by English name to one of the three fixed areas, which
        // is then made visible and given that feature's image and label. Names other than these
        // three are ignored. An area whose name is absent keeps the visibility set in the layout.
        // If a name repeats, the later entry's image and label win.
        for (int i = 0; i < generalFuncInfos.size(); i++) {
            String funcEnName = generalFuncInfos.get(i).getFuncEnName();
            switch (funcEnName) {
                case "SafeNotice":
                    rlDaily.setVisibility(View.VISIBLE);
                    ImageUtils.showImage(generalFuncInfos.get(i).getFuncImg(), ivDaily);
                    tvDaily.setText(generalFuncInfos.get(i).getFuncName());
                    break;

                case "EmergencyRepo":
                    rlLabKnowledge.setVisibility(View.VISIBLE);
                    ImageUtils.showImage(generalFuncInfos.get(i).getFuncImg(), ivLabKnowledge);
                    tvLabKnowledge.setText(generalFuncInfos.get(i).getFuncName());
                    break;

                case "SafeLearn":
                    rlSecurityCaution.setVisibility(View.VISIBLE);
                    ImageUtils.showImage(generalFuncInfos.get(i).getFuncImg(), ivSecurityCaution);
                    tvSecurityCaution.setText(generalFuncInfos.get(i).getFuncName());
                    break;

            }
        }
    }

    /**
     * 初始化Vp
     */
    private void initVp() {
        // firstIndicator only supplies the layout params to copy. This method never adds it
        // anywhere.
        firstIndicator = view.findViewById(R.id.v_indicate);

        //总共需要几个页面
        int viewNum = specialFuncInfos.size() / 6 +
                (specialFuncInfos.size() % 6 == 0 ? 0 : 1);
        //构造Vp的数据
        for (int i = 0; i < viewNum; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Each page is a fresh LinearLayout that fills the ViewPager and holds one
            // RecyclerView.
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setLayoutParams(params);
            //创建RecyclerView
            rcvFunc = new RecyclerView(getActivity());
            //设置适配器
            funcListAdapter = new FuncListAdapter(getActivity(), specialFuncInfos, i);
            adapters.add(funcListAdapter);
            // The fragment listens to every page adapter, so onItemClick handles taps from all
            // pages.
            funcListAdapter.setOnRecyclerViewClickListener(this);
            //设置网格布局
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            //设置网格布局的管理器
            rcvFunc.setLayoutManager(gridLayoutManager);
            //设置适配器
            rcvFunc.setAdapter(funcListAdapter);
            //设置布局参数
            rcvFunc.setLayoutParams(params);

            // rcvFunc was created just above and has no parent yet, so it is added on every pass.
            if(null == rcvFunc.getParent()) {
                ll.addView(rcvFunc);
            }

            viewList.add(ll);

            //添加作为指示器的View
            if(i != (viewNum - 1)) {
                // This local shadows the field view inside the if block.
                View view = new View(getActivity());
                view.setLayoutParams(firstIndicator.getLayoutParams());
                view.setBackgroundResource(R.drawable.func_indicator_selector);
                llIndicator.addView(view);
            }
        }

        // Pages are set once here. Later count changes refresh the adapters inside the pages and
        // do not rebuild the ViewPager.
        FuncPageAdapter funcPageAdapter = new FuncPageAdapter(viewList);
        vpFunc.setAdapter(funcPageAdapter);
    }


    /**
     * 获取Banner数据
     */
    private void getBannerData() {
        FormBody.Builder builder = new FormBody.Builder();
        // Posts an empty form to the slide-show endpoint. Nothing here retries it on failure.
        NetClient.okHttpPost(builder, NetRelateURL.SLIDER_SHOW_LIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read into a String on the callback's thread, so handleResult only
                // parses text and never touches the response stream.
                msg.obj = response.body().string();
                msg.what = BaseHandler.CODE_REQ_SUCCESS;
                msg.arg1 = TAG_GET_BANNER;
                baseHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 初始化Banner数据
     * @param jsonObject 下载的数据
     */
    private void initBannerView(JSONObject jsonObject) throws JSONException {
        // Reads "data" as an array of objects that each carry "imgUrl". A missing key throws into
        // handleResult's catch before anything is shown.
        JSONArray bannerIcon = jsonObject.getJSONArray("data");
        // An empty array leaves the banner untouched, with no adapter set and no loop started.
        if(bannerIcon.length() > 0) {
            String[] icons = new String[bannerIcon.length()];
            // Example: data [{"imgUrl":"a"},{"imgUrl":"b"}] gives icons {"a","b"}, in the server's
            // order.
            for (int i = 0; i < icons.length; i++) {
                JSONObject icon = bannerIcon.getJSONObject(i);
                icons[i] = icon.getString("imgUrl");
            }

            // A new adapter replaces any earlier one each time a banner reply is handled, and
            // looping is then started on it.
            PropagandaAdapter propagandaAdapter = new PropagandaAdapter(icons, getActivity());
            bvPropaganda.setAdapter(propagandaAdapter);
            bvPropaganda.startLoop();
            bvPropaganda.setScrollerDuration(1000);
        }
    }

    /**
     * 显示一键预警确定对话框
     */
    private void showWarningSheet() {
        // Builds a sheet with a title, one confirm entry and a cancel entry. The colors passed are
        // color resource ids.
        warningActionSheet = new ActionSheet.DialogBuilder(getActivity())
                .setTitle(getString(R.string.atmt_warning_title))
                .setCancel(getString(R.string.cancel))
                .setTitleTextColor(R.color.login_txt_color)
                .setCancelTextColor(R.color.func_indicator_color)
                .setSheetTextColor(R.color.tab_font_sel)
                .addSheet(getString(R.string.comfirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发起预警
                        warningProcess();
                        warningActionSheet.dismiss();
                    }
                })
                .addCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        warningActionSheet.dismiss();
                    }
                }).create();
    }

    /**
     * 预警处理
     */
    private void warningProcess() {
        // No fields are added, so the pre-alarm endpoint receives an empty form.
        FormBody.Builder builder = new FormBody.Builder();
        NetClient.okHttpPost(builder, NetRelateURL.PRE_ALARM, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obtainMessage puts TAG_PRE_ALARM in arg1, unlike the other two requests, which
                // lets handleResult show the failure toast for a network error.
                baseHandler.obtainMessage(BaseHandler.CODE_REQ_FAILED, TAG_PRE_ALARM, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                // arg1 TAG_PRE_ALARM makes handleResult pick the success or failure toast based on
                // "success".
                msg.what = BaseHandler.CODE_REQ_SUCCESS;
                msg.arg1 = TAG_PRE_ALARM;
                baseHandler.sendMessage(msg);
            }
        });
    }

    private Bitmap bitmap = null;

    /**
     * 显示通知工具栏的通知
     */
    private void showNotification(String msg, Context context) {
        Log.i("onItemClick", "onItemClick: lalallal");
        Intent intent = new Intent(context, HomeActivity.class);

        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, intent, 0);

        Notification.Builder notificationBuilder = new Notification.Builder
                (ZSJMEmergencyApplication.getZSJMInstance());
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText("状态栏会显示一个通知栏的图标")
                .setSubText(msg)
                .setTicker("收到Notification信息")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notification = notificationBuilder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    "zsjm", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(context.getPackageName());
        }

        notificationManager.notify(NOTIFICATION_1, notification);
    }

    /**
     * 获取未处理数量和安全生产数据
     */
    private void getUnProcessCountAndSafetyCom() {
        FormBody.Builder builder = new FormBody.Builder();
        // Called by the polling loop on the pool thread, once per pass. A successful reply is
        // tagged TAG_UNPROCESS_COUNT.
        NetClient.okHttpPost(builder, NetRelateURL.UNPROCESS_COUNT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure carries arg1 0 and is ignored by handleResult, so the next pass of
                // the loop is the only retry.
                baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = BaseHandler.CODE_REQ_SUCCESS;
                msg.arg1 = TAG_UNPROCESS_COUNT;
                baseHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 初始化未处理数量和安全生产数据
     * @param jsonObject 服务器返回的数据
     */
    private void initUnProcessCountAndSafetyCom(JSONObject jsonObject) throws JSONException {
        // Expects "data" to be an object. A missing "data" throws into handleResult's catch before
        // anything changes.
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject earlyAlarm = null;
        JSONObject companyNotice = null;
        // isNull is true both for an absent key and for a JSON null, so either form leaves the
        // reference null.
        if(!data.isNull("latestEarlyAlarm")) {
            earlyAlarm = data.getJSONObject("latestEarlyAlarm");
        }
        if(!data.isNull("latestNotice")) {
            companyNotice = data.getJSONObject("latestNotice");
        }
        //判断安全预警是否存在，存在则显示安全预警
        if(earlyAlarm != null) {
            if(!earlyAlarm.isNull("content")) {
                llNotice.setVisibility(View.VISIBLE);
                // Example: title "Gas" and content "Leak" give "Gas : Leak". getString throws if
                // "title" is missing.
                String notice = earlyAlarm.getString("title") + " : " +
                        earlyAlarm.getString("content");
                //如果安全预警和之前的不同，则更新安全预警
                if(tvNotice.getText() == null) {
                    tvNotice.setText(notice);
                    Log.i("Notice1", "initUnProcessCountAndSafetyCom: ");
                }
                else {
                    if(!tvNotice.getText().toString().equals(notice)) {
                        tvNotice.setText(notice);
                        Log.i("Notice2", "initUnProcessCountAndSafetyCom: ");
                    }

                }
            }

        }
        //否则更新安全生产通告
        else {
            if(companyNotice != null) {
                if(!companyNotice.isNull("notice")) {
                    llNotice.setVisibility(View.VISIBLE);
                    // Example: companyName "A", notice "B", dutyOfficer "C" and noticeDate "D"
                    // give "A : B -总经理：C - D". A missing one of the other three keys throws into
                    // handleResult's catch.
                    String notice = companyNotice.getString("companyName") + " : " +
                            companyNotice.getString("notice") + " -总经理：" +
                            companyNotice.getString("dutyOfficer") + " - "
                            + companyNotice.getString("noticeDate");
                    //如果通告和之前的不同，则更新通告
                    if(tvNotice.getText() == null) {
                        tvNotice.setText(notice);
                        Log.i("Notice1", "initUnProcessCountAndSafetyCom: ");
                    }
                    else {
                        if(!tvNotice.getText().toString().equals(notice)) {
                            tvNotice.setText(notice);
                            Log.i("Notice2", "initUnProcessCountAndSafetyCom: ");
                        }

                    }
                }
            }
            else {
                // The line is hidden only when neither an alarm object nor a notice object exists.
                // A notice object whose "notice" is null leaves the line as it was.
                llNotice.setVisibility(View.GONE);
            }
        }

        // Runs after the notice part, so a reply that lacks "items" has already updated the notice
        // line before the exception.
        JSONArray items = data.getJSONArray("items");
        // Empty items leave every tile as it was and skip the adapter refresh.
        if(items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                boolean isBreak = false;
                JSONObject item = items.getJSONObject(i);
                // For each item this scans the feature list for the tile paired with the item's
                // name: MyTask with myTask, EmergencyTask with deptTask, SpecialTreatment with
                // workCount, DangerIdentity with dangerCount, My_Message with messageCount and
                // AccidentReport with reportCount. isBreak stops the scan at the first match, so a
                // feature listed twice only updates its first entry. Items with other names change
                // nothing.
                for (int j = 0; j < specialFuncInfos.size(); j++) {
                    String funcEnName = specialFuncInfos.get(j).getFuncEnName();
                    switch (funcEnName) {
                        case "MyTask":
                            if(item.getString("name").equals("myTask")) {
                                // Example: {"name":"myTask","count":3} sets the MyTask tile's
                                // count to 3 and its flag to true. A count of 0 or less clears
                                // only the flag and leaves the old count stored in the FuncInfo.
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;

                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                        case "EmergencyTask":
                            if(item.getString("name").equals("deptTask")) {
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;
                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                        case "SpecialTreatment":
                            if(item.getString("name").equals("workCount")) {
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;
                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                        case "DangerIdentity":
                            if(item.getString("name").equals("dangerCount")) {
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;
                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                        case "My_Message":
                            if(item.getString("name").equals("messageCount")) {
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;
                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                        case "AccidentReport":
                            if(item.getString("name").equals("reportCount")) {
                                if(item.getInt("count") > 0) {

                                    Log.i("UnProcess", "initUnProcessCountAndSafetyCom: " +
                                            specialFuncInfos.get(j).getFuncEnName());
                                    specialFuncInfos.get(j).setUnProcessCount(item.getInt("count"));
                                    specialFuncInfos.get(j).setHaveUnProcess(true);
                                    isBreak = true;
                                }
                                else {
                                    specialFuncInfos.get(j).setHaveUnProcess(false);
                                    isBreak = true;
                                }
                            }
                            break;
                    }
                    if(isBreak) {
                        break;
                    }
                }
            }
            // Every page adapter gets the full updated list and redraws, since any page may hold a
            // changed tile.
            for (int k = 0; k < adapters.size(); k++) {
                Log.i("changeHashCode2", "initVp: " + k + " " + System.identityHashCode(adapters.get(k)));
                adapters.get(k).update(specialFuncInfos);
                adapters.get(k).notifyDataSetChanged();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the hosting activity. onAttach checks for it, and onButtonPressed calls
         * it with a Uri.
         */
        void onFragmentInteraction(Uri uri);
    }
}
