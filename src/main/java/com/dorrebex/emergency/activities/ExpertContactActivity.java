/*
 * Shows the expert contact list and lets the user search it by Chinese characters or pinyin
 * letters, then call or open a contact. initData posts an empty form to the expert-list endpoint,
 * the OkHttp callback hands the reply to baseHandler, and handleResult passes a successful reply
 * to initContacts. initContacts flattens the grouped JSON into two parallel contact lists plus
 * per-name character and pinyin arrays that share each contact's index. On each edit,
 * beforeTextChanged and onTextChanged set the isInitInput, isOrderAdd and isOrderDelete flags,
 * afterTextChanged uses them to run a full scan, narrow the last MatchModel or pop that history,
 * and showSearchResult clears them. Dialling goes from the call sheet through phoneUri and
 * AccessUtils to onAccessed.
 */
package com.dorrebex.emergency.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.adapters.ContactsAdapter;
import com.dorrebex.emergency.adapters.ContactsSearchResultAdapter;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.common.MatchModel;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.common.PinyinMatchGroup;
import com.dorrebex.emergency.models.ContactsInfo;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;
import com.dorrebex.emergency.utils.AccessUtils;
import com.dorrebex.emergency.utils.DeviceUtils;
import com.dorrebex.emergency.widgets.ActionSheet;
import com.dorrebex.emergency.widgets.IndexBar;
import com.dorrebex.emergency.widgets.TitleItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家联系人界面
 */

public class ExpertContactActivity extends BaseActivity implements
        OnRecyclerViewClickListener, TextWatcher, BaseHandler.OnHandleMessage, AccessUtils.OnAccessResult {
    //IndexBar
    private IndexBar indexBar;
    //联系人数据集合
    private List<ContactsInfo> contactsInfos;
    //联系人RecyclerView
    private RecyclerView rcvContact;
    //联系人搜索结果RecyclerView
    private RecyclerView rcvSearchResult;
    //搜索输入框
    private EditText etSearchContact;
    //取消搜索
    private TextView tvCancelSearch;
    //搜索框提示语
    private TextView tvSearchResultHint;
    //返回键
    private LinearLayout llBack;
    //搜索结果标题
    private TextView tvSearchTitle;
    //联系人搜索结果布局
    private RelativeLayout rlSearchResult;
    //消息处理器
    private BaseHandler baseHandler;
    //拨号Uri
    private Uri phoneUri;
    //联系人原始数据集合
    private List<ContactsInfo> contactsInfosBasic;
    //联系人搜索结果集合
    private List<ContactsInfo> resultContacts;

    //联系人搜索结果适配器
    private ContactsSearchResultAdapter searchResultAdapter;
    //线性布局管理器
    private LinearLayoutManager searchLayoutManager;
    //联系人搜索结果
    private List<ContactsInfo> searchResults;

    //中文二维数组
    private String[][] nameCharactersArr;
    //拼音二维数组
    private String[][] namePinyinArr;
    //中文名一维数组
    private String[] nameArr;
    //每次输入的匹配结果
    private List<MatchModel> matchModels;

    //临时匹配结果集合
    private List<String[]> tempCnList;
    //临时匹配结果拼音集合
    private List<String[]> tempPinyinList;
    //临时匹配结果中文
    private List<String> tempNameList;
    //匹配到的索引集合
    private List<Integer> tempIndexList;

    //是否是初始输入
    private boolean isInitInput;
    //是否是递增输入
    private boolean isOrderAdd;
    //是否是递减输入
    private boolean isOrderDelete;
    //上一结果
    private String preResult;

    //中文长度
    private int maxNameCharactersLength;
    //英文长度
    private int maxNamePinyinLength;
    //当前匹配项目长度
    private int currentLength;
    //是否有递增选择项
    private boolean isHaveMatch;
    //拨号底部选择栏
    private ActionSheet callActionSheet;
    //搜索结果分隔线
    private View vDecor;
    //拼音分组
    private List<PinyinMatchGroup> pinyinGroups;

    /**
     * Only defers to BaseActivity; this class does its own setup in the setBaseView, initWidget,
     * initData and initWidgetListener overrides below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moving focus to the contact list keeps the search box unfocused, so the cancel button
        // and result panel stay hidden until the box is focused again and its focus listener shows
        // them.
        rcvContact.requestFocus();
        tvCancelSearch.setVisibility(View.GONE);
        rlSearchResult.setVisibility(View.GONE);
        // Repeated on every resume, so the permission callbacks set up here reach this activity as
        // the onAccessed and onUnAccessed listener.
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_expert_contact);
        //设置状态栏颜色
        setWindowStatusBarColor(this, R.color.login_start_color);
    }

    @Override
    public void initWidget() {
        // Every view is looked up here, and initData, initWidgetListener and onResume all
        // dereference these fields, so this must run before them.
        llBack = findViewById(R.id.ll_back);
        rcvContact = findViewById(R.id.rcv_contact);
        indexBar = findViewById(R.id.ib_tag);
        etSearchContact = findViewById(R.id.et_search_contact);
        tvCancelSearch = findViewById(R.id.tv_cancel_search);
        rlSearchResult = findViewById(R.id.rl_search_result);
        tvSearchResultHint = findViewById(R.id.tv_search_result_hint);
        rcvSearchResult = findViewById(R.id.rcv_search_result);
        tvSearchTitle = findViewById(R.id.tv_search_result_title);
        vDecor = findViewById(R.id.v_decoration);
    }

    @Override
    public void initData() {
        //确保隐藏
        searchResults = new ArrayList<>();
        // The adapter starts on an empty list; showSearchResult later swaps in each result list
        // with setDatas.
        searchResultAdapter = new ContactsSearchResultAdapter(ExpertContactActivity.this, searchResults);
        searchResultAdapter.setOnRecyclerViewClickListener(this);
        searchLayoutManager = new LinearLayoutManager(ExpertContactActivity.this);
        rcvSearchResult.setLayoutManager(searchLayoutManager);
        rcvSearchResult.setAdapter(searchResultAdapter);
        tvSearchTitle.setVisibility(View.GONE);
        rcvSearchResult.setVisibility(View.GONE);
        vDecor.setVisibility(View.GONE);
        rlSearchResult.setVisibility(View.GONE);
        // The history and scratch lists are created before any edit can reach afterTextChanged,
        // which clears and fills them. contactsInfos stays null until the reply arrives, so edits
        // made earlier take the prompt-only branch.
        preResult = etSearchContact.getText().toString();
        matchModels = new ArrayList<>();
        tempCnList = new ArrayList<>();
        tempPinyinList = new ArrayList<>();
        tempNameList = new ArrayList<>();
        tempIndexList = new ArrayList<>();
        // Created before getContacts, because both network callbacks post to this handler.
        baseHandler = new BaseHandler(ExpertContactActivity.this, this);
        TokenErrorReceiver.setActivity(this);
        getContacts();
    }

    @Override
    public void initWidgetListener() {
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text below fires afterTextChanged with an empty string, which
                // empties matchModels and shows the prompt. The hint text is also reset, because a
                // search with no hits had replaced it with the no-result message.
                tvCancelSearch.setVisibility(View.GONE);
                rcvContact.requestFocus();
                DeviceUtils.hideSoftInput(ExpertContactActivity.this, v);
                rlSearchResult.setVisibility(View.GONE);
                tvSearchTitle.setVisibility(View.GONE);
                vDecor.setVisibility(View.GONE);
                etSearchContact.setText("");
                tvSearchResultHint.setText(getString(R.string.search_contact));
            }
        });

        etSearchContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled; losing focus hides nothing, so the panel closes
                // only through cancel, back or onResume.
                if (hasFocus) {
                    tvCancelSearch.setVisibility(View.VISIBLE);
                    rlSearchResult.setVisibility(View.VISIBLE);
                }
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setting even a null click listener marks the panel clickable, so taps on it are consumed
        // instead of falling through to the views behind it.
        rlSearchResult.setOnClickListener(null);
        etSearchContact.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //断定是否是初始输入
        isInitInput = s.length() == 0;
        if (s.length() != 0) {
            // Only one character typed at the very end, with a saved result to narrow, counts as
            // incremental; any other edit leaves isOrderAdd as showSearchResult last reset it, false.
            if (after == 1) {
                //递增输入
                isOrderAdd = start == s.length() && matchModels.size() > 0;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts as a one-step deletion only when a single character goes from the end (start
        // equals the new length) and at least two models exist, so one is still left after the
        // pop. Example: with "z" and "zs" saved, deleting the s drops the "zs" model and shows the
        // "z" results again.
        if (s.length() != 0) {
            if (before == 1) {
                if (matchModels.size() > 1) {
                    //递减输入
                    isOrderDelete = start == s.length();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The scratch lists and resultContacts are cleared on every edit because matchResult and
        // saveToSearchResult only append to them. Results already shown stay intact, because each
        // MatchModel holds its own copy.
        if (contactsInfos != null && contactsInfos.size() > 0) {
            if (pinyinGroups.size() > 0) {
                pinyinGroups.clear();
            }
            //重置
            if (tempNameList.size() > 0) {
                tempNameList.clear();
            }
            if (tempCnList.size() > 0) {
                tempCnList.clear();
            }
            if (tempPinyinList.size() > 0) {
                tempPinyinList.clear();
            }
            if (tempIndexList.size() > 0) {
                tempIndexList.clear();
            }
            if (resultContacts.size() > 0) {
                resultContacts.clear();
            }
            //调用执行方法
            if (TextUtils.isEmpty(s.toString())) {
                // The box was emptied: the prompt returns and the whole history is dropped, so the
                // next character is handled as initial input.
                tvSearchResultHint.setVisibility(View.VISIBLE);
                showSearchResult(true, null);
                if (matchModels.size() > 0) {
                    matchModels.clear();
                }
            } else {
                // Initial input and one character appended at the end both go to matchResult,
                // which tells them apart by the same flags. The second case scans only the
                // previous model's hits.
                if (isInitInput) {
                    matchResult(s.toString());
                } else if (isOrderAdd) {
                    matchResult(s.toString());
                } else if (isOrderDelete) {
                    // Popping needs no rescan: the remaining last model still holds the contacts
                    // that matched the shorter text.
                    matchModels.remove(matchModels.size() - 1);
                    showSearchResult(false, matchModels.get(matchModels.size() - 1).getInfos());
                } else {
                    // Any other edit (a mid-text insert, a replacement, a multi-character paste or
                    // a deletion with one model left) rescans every name and then resets the
                    // history to this one model.
                    matchResult(s.toString());
                }
            }
        } else {
            // Contacts are not loaded yet, or the list is empty, so only the prompt is shown.
            showSearchResult(true, contactsInfos);
        }
    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
            case BaseHandler.CODE_REQ_SUCCESS:
                // The reply must be a JSON object with an integer "code" and a boolean "success".
                // A JSONException here, including one thrown by initContacts for a missing field,
                // is printed and the list stays unloaded.
                String response = msg.obj.toString();
                Log.i("handleResult", "handleResult: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A token-error code is broadcast and the reply is not parsed further, even if
                    // "success" is true.
                    if (object.getInt("code") == NetClient.CODE_TOKEN_ERR) {
                        //发送TOken过期广播
                        TokenErrorReceiver.sendBroadcast();
                        return;
                    }
                    if (object.getBoolean("success")) {
                        initContacts(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case BaseHandler.CODE_REQ_FAILED:
                // Sent by onFailure when the request itself fails; no retry is made.
                Toast.makeText(this, getString(R.string.login_err_net), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 列表项点击事件回调
     *
     * @param v        视图组件
     * @param position 位置
     * @param infos    额外数据
     */
    @Override
    public void onItemClick(View v, int position, String... infos) {
        // The String variant of the callback carries the contact's display strings. Only the call
        // button's view id opens the dialling sheet, and other views using this variant are
        // ignored.
        if (v.getId() == R.id.ll_contacts_call) {
            showCallSheet(infos);
        }
    }

    /**
     * 列表项点击事件回调
     *
     * @param v        视图组件
     * @param position 位置
     * @param info     额外数据
     */
    @Override
    public void onItemClick(View v, int position, Object info) {
        // The Object variant must deliver a ContactsInfo, or the cast throws; the contact travels
        // to the detail screen as an extra.
        Intent intent = new Intent(ExpertContactActivity.this, ExpertDetailActivity.class);
        intent.putExtra(ContactsInfo.CONTACTS_INFO_EXTRA, (ContactsInfo) info);
        startActivity(intent);
    }

    /**
     * 获取专家联系人
     */
    private void getContacts() {
        // Sends an empty form. Neither callback touches views; both post to baseHandler, and
        // handleResult does the UI work.
        NetClient.okHttpPost(new FormBody.Builder(), NetRelateURL.EXPERT_LIST,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 1 carries no data; handleResult shows the network error.
                        baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message message = new Message();
                        // Reads the whole body as a string here, so handleResult receives plain
                        // text in msg.obj rather than the OkHttp response.
                        message.obj = response.body().string();
                        message.what = BaseHandler.CODE_REQ_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to AccessUtils, which decides between onAccessed and
        // onUnAccessed.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    /**
     * 允许界面
     *
     * @param code 权限标注码
     */
    @Override
    public void onAccessed(int code) {
        // The permission code is ignored: phoneUri, set by the call sheet just before the
        // permission request, decides what is dialled. ACTION_CALL dials at once, which is why the
        // phone-call permission is requested first.
        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);
        Log.i("onAccessed", "onAccessed: " + phoneUri);
        if (phoneUri != null) {
            callIntent.setData(phoneUri);
            startActivity(callIntent);
        } else {
            Log.i("showCallSheet", "showCallSheet2: " + phoneUri);
            Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 禁止界面
     *
     * @param code 权限标注码
     */
    @Override
    public void onUnAccessed(int code) {
        // Only a toast follows a denial; phoneUri stays set until the next sheet tap overwrites
        // it.
        Toast.makeText(this, getString(R.string.access_phone_call_hand), Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示拨打电话的ActionSheet
     */
    private void showCallSheet(final String... infos) {
        // The flag is overwritten on each pass, so after the loop it only reflects whether the
        // last entry is null.
        boolean isNull = false;
        for (int i = 0; i < infos.length; i++) {
            Log.i("showCallSheet", "showCallSheet: " + i + ":" + infos[i]);
            isNull = infos[i] == null && TextUtils.isEmpty(infos[i]);
        }
        if (isNull) {
            Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
        } else {
            // The sheet has one row, labelled with infos[1] and used as the phone number, so the
            // caller must pass at least two entries.
            callActionSheet = new ActionSheet.DialogBuilder(this)
                    .setTitle(getString(R.string.call_sheet_title))
                    .setCancel(getString(R.string.cancel))
                    .setTitleTextColor(R.color.login_txt_color)
                    .setCancelTextColor(R.color.func_indicator_color)
                    .setSheetTextColor(R.color.sheet_txt_color)
                    .addSheet(infos[1], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(infos[1])) {
                                // phoneUri is stored before the permission request because
                                // onAccessed reads it once permission is granted, possibly from a
                                // later callback.
                                phoneUri = Uri.parse("tel:" + infos[1]);
                                AccessUtils.handleAccessFirstStep(ExpertContactActivity.this,
                                        AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
                            } else {
                                Log.i("showCallSheet", "showCallSheet: 2:" + infos[1]);
                                Toast.makeText(ExpertContactActivity.this, getString(R.string.error_num),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The sheet closes whether the number was usable or not.
                            callActionSheet.dismiss();
                        }
                    })
                    .addCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callActionSheet.dismiss();
                        }
                    }).create();
        }

    }

    /**
     * 初始化联系人
     *
     * @param datas 数据json
     * @throws JSONException 异常
     */
    private void initContacts(JSONObject datas) throws JSONException {
        //初始化
        contactsInfos = new ArrayList<>();
        // Two lists are built from identical data: contactsInfos feeds the main adapter, the title
        // decoration and the index bar, while contactsInfosBasic is read by index in
        // saveToSearchResult. Both keep the same order as nameArr.
        contactsInfosBasic = new ArrayList<>();
        resultContacts = new ArrayList<>();
        pinyinGroups = new ArrayList<>();
        // The reply holds an array of groups, each with its own "data" array of contacts. The
        // groups are flattened into one list in reply order. getString throws on any missing
        // field, so the whole load is abandoned.
        JSONArray dataArr = datas.getJSONArray("data");
        if (dataArr.length() > 0) {
            for (int i = 0; i < dataArr.length(); i++) {
                JSONArray objData = dataArr.getJSONObject(i).getJSONArray("data");
                if (objData.length() > 0) {
                    for (int j = 0; j < objData.length(); j++) {
                        JSONObject obj = objData.getJSONObject(j);
                        contactsInfos.add(new ContactsInfo(
                                obj.getString("id"),
                                obj.getString("gender"),
                                obj.getString("name"),
                                obj.getString("phone"),
                                obj.getString("organization"),
                                obj.getString("profession"),
                                obj.getString("specialty")
                        ));
                        contactsInfosBasic.add(new ContactsInfo(
                                obj.getString("id"),
                                obj.getString("gender"),
                                obj.getString("name"),
                                obj.getString("phone"),
                                obj.getString("organization"),
                                obj.getString("profession"),
                                obj.getString("specialty")
                        ));
                    }
                }
            }
        }
        // nameArr, nameCharactersArr, namePinyinArr and both contact lists share one index per
        // contact, and every full scan in matchResult relies on that.
        nameArr = new String[contactsInfos.size()];
        for (int i = 0; i < nameArr.length; i++) {
            nameArr[i] = contactsInfos.get(i).getContactName();
        }
        nameCharactersArr = new String[nameArr.length][];
        namePinyinArr = new String[nameArr.length][];
        maxNameCharactersLength = 0;
        maxNamePinyinLength = 0;
        currentLength = 0;
        isHaveMatch = false;
        for (int i = 0; i < nameArr.length; i++) {
            // Each name is split into one-character strings, so a Chinese query character can be
            // compared with equals.
            String[] characterArr = new String[nameArr[i].length()];
            for (int j = 0; j < nameArr[i].length(); j++) {
                characterArr[j] = String.valueOf(nameArr[i].charAt(j));
            }
            nameCharactersArr[i] = characterArr;
            if (characterArr.length > maxNameCharactersLength) {
                maxNameCharactersLength = characterArr.length;
            }
            int pinyinLength = 0;
            String[] pinyinArr = new String[nameArr[i].length()];
            for (int j = 0; j < nameArr[i].length(); j++) {
                // One pinyin string per character, and the lengths are summed. Example: a
                // two-character name read as ZHANG and SAN gives 5 + 3 = 8, so an 8-letter query
                // can still match it while a 9-letter query cannot.
                pinyinArr[j] = Pinyin.toPinyin(nameArr[i].charAt(j));
                pinyinLength = pinyinLength + pinyinArr[j].length();
            }
            if (pinyinLength > maxNamePinyinLength) {
                maxNamePinyinLength = pinyinLength;
            }
            namePinyinArr[i] = pinyinArr;
        }
        Log.i("maxNamePinyinLength", "initContacts: " + maxNamePinyinLength);
        // The main list shows contactsInfos in the order they were parsed; the title decoration
        // and the index bar read the same list.
        ContactsAdapter adapter = new ContactsAdapter(ExpertContactActivity.this, contactsInfos);
        adapter.setOnRecyclerViewClickListener(this);
        rcvContact.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(ExpertContactActivity.this);
        rcvContact.setLayoutManager(manager);
        rcvContact.addItemDecoration(new TitleItemDecoration(ExpertContactActivity.this, contactsInfos)
                .setColorTitleBg(getResources().getColor(R.color.bg_color_1)));
        // The index bar scrolls the main list through the same layout manager the RecyclerView
        // uses.
        indexBar.setNeedRealIndex(true)
                .setLayoutManager(manager)
                .setSourceDatas(contactsInfos);
    }

    /**
     * 匹配结果
     *
     * @param s 输入
     */
    private void matchResult(String s) {
        // Input longer than every name's pinyin cannot match, so the scan is skipped and no model
        // is saved for this text, so the history is dropped and deleting back rescans.
        if (s.length() > maxNamePinyinLength) {
            matchModels.clear();
            showSearchResult(true, null);
            return;
        } else {
            int count;
            if (isOrderAdd || isOrderDelete) {
                // A narrowing scan walks only the previous model's hits, so i is a position within
                // that model, not within nameArr. A full scan walks every name.
                count = matchModels.get(matchModels.size() - 1).getMatchIndex().length;
            } else {
                count = nameArr.length;
            }
            for (int i = 0; i < count; i++) {
                boolean hasMatch = true;
                // Partial pinyin state is per candidate, so it is reset before each name is
                // tested.
                pinyinGroups.clear();
                for (int j = 0; j < s.length(); j++) {
                    // Once a query character fails, the rest are skipped and this candidate is not
                    // saved.
                    if (hasMatch) {
                        if (Pinyin.isChinese(s.charAt(j))) {
                            //是中文
                            String[] arr;
                            if (isOrderAdd || isOrderDelete) {
                                // On a narrowing scan, i indexes the previous model's arrays,
                                // which line up with its getInfos list.
                                arr = matchModels.get(matchModels.size() - 1).getCnMatchArr()[i];
                            } else {
                                arr = nameCharactersArr[i];
                            }
                            String singleStr = s.substring(j, j + 1);
                            hasMatch = false;
                            // The character only has to occur somewhere in the name: any equal
                            // entry sets hasMatch. Neither order among query characters nor
                            // repeats are checked, so the query "三张" still matches "张三".
                            for (int k = 0; k < arr.length; k++) {
                                if (arr[k].equals(singleStr)) {
                                    if (k == arr.length - 1) {
                                        hasMatch = true;
                                        break;
                                    } else {
                                        if (j != s.length() - 1) {
                                            hasMatch = true;
                                            break;
                                        } else {
                                            hasMatch = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            String[] pinyinArr;
                            if (isOrderAdd || isOrderDelete) {
                                pinyinArr = matchModels.get(matchModels.size() - 1).getPinYinMatchArr()[i];
                            } else {
                                pinyinArr = namePinyinArr[i];
                            }
                            String pinYinStr = s.substring(j, j + 1);
                            //对拼音进行抉择
                            if (pinyinGroups.size() == 0) {
                                //初始化
                                hasMatch = false;
                                for (int k = 0; k < pinyinArr.length; k++) {
                                    if (pinYinStr.equalsIgnoreCase(pinyinArr[k].substring(0, 1))) {
                                        hasMatch = true;
                                        pinyinGroups.add(new PinyinMatchGroup(k, 0));
                                    }
                                }
                            } else {
                                //在某一分组匹配
                                hasMatch = false;
                                // Each group either advances one letter or is removed; k-- makes
                                // up for the shift after a removal. Groups of other syllables
                                // continue independently.
                                for (int k = 0; k < pinyinGroups.size(); k++) {
                                    int lastOutSideIndex = pinyinGroups.get(k).getMatchOutsideIndex();
                                    int lastInsideIndex = pinyinGroups.get(k).getMatchInsideIndex();
                                    // The bound check stops substring from running past the
                                    // syllable's last letter.
                                    if (lastInsideIndex + 1 < pinyinArr[lastOutSideIndex].length() && pinYinStr.equalsIgnoreCase(pinyinArr[lastOutSideIndex].substring(lastInsideIndex + 1, lastInsideIndex + 2))) {
                                        hasMatch = true;
                                        // A group that reaches the syllable's last letter is
                                        // removed, not advanced, so the next letter has to start a
                                        // syllable. Example for SAN and "san": s opens (1,0), a
                                        // moves it to (1,1), and n reaches index 2 and removes the
                                        // group, with hasMatch still true.
                                        if (pinyinGroups.get(k).getMatchInsideIndex() + 1 ==
                                                pinyinArr[lastOutSideIndex].length() - 1) {
                                            //该字拼音已匹配到末尾，移除该分组
                                            pinyinGroups.remove(k);
                                            k--;
                                            continue;
                                        }
                                        pinyinGroups.get(k).setMatchInsideIndex(lastInsideIndex + 1);
                                    } else {
                                        pinyinGroups.remove(k);
                                        k--;
                                    }
                                }
                                //未在具体某项匹配
                                if (!hasMatch) {
                                    // When no group could continue, the letter may start any
                                    // syllable, not only the next one. That is why "zs" and even
                                    // "sz" match ZHANG SAN.
                                    for (int k = 0; k < pinyinArr.length; k++) {
                                        if (pinYinStr.equalsIgnoreCase(pinyinArr[k].substring(0, 1))) {
                                            hasMatch = true;
                                            pinyinGroups.add(new PinyinMatchGroup(k, 0));
                                        }
                                    }
                                }
                            }
                        }
                        // A candidate is saved only when the last query character matched; the
                        // break ends this candidate's character loop.
                        if (j == s.length() - 1 && hasMatch) {
                            if (pinyinGroups.size() > 0) {
                                pinyinGroups.clear();
                            }
                            saveToSearchResult(i);
                            break;
                        }
                    }
                }
            }
        }
        MatchModel model = new MatchModel();
        // The model snapshots this scan's hits in parallel arrays, so the next appended character
        // can narrow them without returning to the full name arrays.
        model.setCnMatchArr(tempCnList.toArray(new String[0][]));
        model.setPinYinMatchArr(tempPinyinList.toArray(new String[0][]));
        model.setMatchIndex(new int[tempIndexList.size()]);
        model.setNameArr(tempNameList.toArray(new String[0]));
        // A copy is stored because resultContacts is cleared and refilled on the next edit.
        model.setInfos(new ArrayList<>(resultContacts));
        for (int i = 0; i < tempIndexList.size(); i++) {
            model.getMatchIndex()[i] = tempIndexList.get(i);
        }
        // Initial and appended input extend the history so a later end deletion can pop back. Any
        // other rescan replaces the history with this single model.
        if (isOrderAdd || isInitInput) {
            matchModels.add(model);
        } else {
            if (matchModels.size() > 0) {
                matchModels.clear();
            }
            matchModels.add(model);
        }
        showSearchResult(false, matchModels.get(matchModels.size() - 1).getInfos());
    }

    /**
     * 是否展示输入标记
     *
     * @param isShow 是否展示输入标记
     */
    private void showSearchResult(boolean isShow, List<ContactsInfo> infos) {
        // isShow means showing the prompt rather than results. With isShow false, an empty list
        // shows the no-result message instead of the result list.
        if (!isShow) {
            if (infos == null || infos.size() == 0) {
                tvSearchTitle.setVisibility(View.GONE);
                rcvSearchResult.setVisibility(View.GONE);
                tvSearchResultHint.setVisibility(View.VISIBLE);
                vDecor.setVisibility(View.GONE);
                tvSearchResultHint.setText(getString(R.string.no_result));
                Log.i("showSearchResult", "showSearchResult: " + isShow);
            } else {
                tvSearchTitle.setVisibility(View.VISIBLE);
                rcvSearchResult.setVisibility(View.VISIBLE);
                tvSearchResultHint.setVisibility(View.GONE);
                vDecor.setVisibility(View.VISIBLE);
            }
            // Callers only pass false with a model's getInfos list, so infos is never null on this
            // path in the shown code.
            searchResultAdapter.setDatas(infos);
            searchResultAdapter.notifyDataSetChanged();
            for (int i = 0; i < infos.size(); i++) {
                Log.i("showSearchResult", "showSearchResult: " + infos.get(i).getContactName());
            }
        } else {
            tvSearchTitle.setVisibility(View.GONE);
            rcvSearchResult.setVisibility(View.GONE);
            tvSearchResultHint.setVisibility(View.VISIBLE);
            vDecor.setVisibility(View.GONE);
            tvSearchResultHint.setText(getString(R.string.search_contact));
        }
        // The flags are cleared after every display, because beforeTextChanged and onTextChanged
        // set them only under their conditions. Without this, a flag left over from one edit would
        // steer the next one.
        isInitInput = false;
        isOrderAdd = false;
        isOrderDelete = false;
    }

    /**
     * 保存搜索结果到集合中
     *
     * @param i 索引
     */
    private void saveToSearchResult(int i) {
        // On a narrowing scan, i is a position within the last model, so its arrays and infos are
        // copied. Otherwise i indexes the full name arrays and contactsInfosBasic.
        if (matchModels.size() > 0) {
            if (isOrderAdd) {
                tempCnList.add(matchModels.get(matchModels.size() - 1).getCnMatchArr()[i]);
                tempPinyinList.add(matchModels.get(matchModels.size() - 1).getPinYinMatchArr()[i]);
                tempNameList.add(matchModels.get(matchModels.size() - 1).getNameArr()[i]);
                resultContacts.add(matchModels.get(matchModels.size() - 1).getInfos().get(i));
            } else {
                tempCnList.add(nameCharactersArr[i]);
                tempPinyinList.add(namePinyinArr[i]);
                tempNameList.add(nameArr[i]);
                resultContacts.add(contactsInfosBasic.get(i));
            }
        } else {
            tempCnList.add(nameCharactersArr[i]);
            tempPinyinList.add(namePinyinArr[i]);
            tempNameList.add(nameArr[i]);
            resultContacts.add(contactsInfosBasic.get(i));
        }
        // i is stored as is, so in a narrowed model the match indexes count positions within the
        // previous model; matchResult only uses their count.
        tempIndexList.add(i);
    }
}
