/*
 * Shows the emergency contact list fetched from the server and lets the user search it by Chinese
 * characters or pinyin letters. getContacts posts the request, the OkHttp callback forwards the
 * body or a failure to baseHandler, and handleResult passes a successful response to initContacts,
 * which fills the list and index bar and builds the per-name character and pinyin arrays that the
 * search reads. Each edit of the search box runs beforeTextChanged and onTextChanged, which set
 * the add and delete flags, and then afterTextChanged, which either calls matchResult or pops the
 * last saved MatchModel. matchModels keeps one model per narrowing step, and showSearchResult
 * clears the flags after every edit. Tapping a row opens its details, and tapping its call control
 * offers its two numbers to the host activity as tel: URIs.
 */
package com.dorrebex.emergency.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.activities.ContactDetailActivity;
import com.dorrebex.emergency.adapters.ContactsAdapter;
import com.dorrebex.emergency.adapters.ContactsSearchResultAdapter;
import com.dorrebex.emergency.base.BaseFragment;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.common.MatchModel;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.common.PinyinMatchGroup;
import com.dorrebex.emergency.models.ContactsInfo;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;
import com.dorrebex.emergency.utils.DeviceUtils;
import com.dorrebex.emergency.widgets.ActionSheet;
import com.dorrebex.emergency.widgets.IndexBar;
import com.dorrebex.emergency.widgets.TitleItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends BaseFragment implements
        OnRecyclerViewClickListener,
        TextWatcher,
        BaseHandler.OnHandleMessage {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and cleared in onDetach; the call sheet sends its tel:
     * URIs only through it.
     */
    private OnFragmentInteractionListener mListener;

    private View view;
    private RecyclerView rcvContact;
    private IndexBar indexBar;
    private EditText etSearchContact;
    private TextView tvCancelSearch;
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResultHint;
    private RecyclerView rcvSearchResult;
    private LinearLayoutManager searchLayoutManager;
    private ContactsSearchResultAdapter searchResultAdapter;
    private List<ContactsInfo> searchResults;
    private TextView tvSearchTitle;
    private View vDecor;

    /**
     * Contacts shown in the main list and also handed to the title decoration and the index bar.
     * It stays null until the first successful response, and afterTextChanged checks it before
     * touching any search state.
     */
    private List<ContactsInfo> contactsInfos;
    /**
     * A second set of ContactsInfo objects built from the same JSON in the same order; search
     * results are taken from this list by global index, not from contactsInfos.
     */
    private List<ContactsInfo> contactsInfosBasic;
    /**
     * Receives messages posted from the OkHttp callback thread and calls handleResult, so JSON
     * parsing and view updates happen there and not on the network thread.
     */
    private BaseHandler baseHandler;
    private String[] nameArr;    // 用来保存查询名称所在的数组
    private String[][] nameCharactersArr;    // 用来保存所有因汉字名称拆分成字符的数组
    private String[][] namePinyinArr; // 用来保存所有因拼音字符组成的数组
    private int maxNameCharactersLength; // 记录所有联系人名称中，拆分成汉字后的最大值
    private int maxNamePinyinLength;    // 记录所有联系人名称中，换成拼音后的最大值，可以以此判断后续联系人名称是否可能出现匹配结果
    private int currentLength;
    private boolean isHaveMatch;
    /**
     * Candidate positions in the current name's pinyin syllables while a run of letters is
     * matched: the outside index picks the syllable, the inside index the last letter matched in
     * it. It is created in initContacts and cleared for each name.
     */
    private List<PinyinMatchGroup> pinyinGroups;
    private List<String> tempNameList;  //  临时记录从搜索结果中筛选出符合当前输入的名称
    private List<String[]> tempCnList;  //  临时记录从搜索结果中筛选出符合当前输入的中文名数组
    private List<String[]> tempPinyinList;  //  临时记录从搜索结果中筛选出符合当前输入的拼音数组
    private List<Integer> tempIndexList;    //  临时记录从搜索结果中筛选出符合当前输入的结果的索引
    private List<MatchModel> matchModels;   //  记录每次搜索匹配到的结果
    /**
     * Contacts collected by saveToSearchResult during one matchResult run; it is copied into the
     * new model and emptied at the start of each afterTextChanged.
     */
    private List<ContactsInfo> resultContacts;
    private String preResult;
    /**
     * Kept as a field so the click listeners built together with the sheet can dismiss it.
     */
    private ActionSheet callActionSheet;

    private boolean isOrderAdd; // 每次输入时判断当前是添加还是删除字符
    private boolean isOrderDelete; // 每次输入时判断当前是添加还是删除字符
    private boolean isInitInput; // 每次输入时判断当前是否可以继续输入还是开启新的查询

    public ContactsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings as fragment arguments so they are still there when the system recreates
     * the fragment; onCreate reads them back.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Forwards the URI to the host only while the fragment is attached.
     */
    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach time when the host does not implement OnFragmentInteractionListener, because
     * the call sheet can reach the dialer path only through that interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }


    /**
     * When the fragment is shown again, focus moves to the list so the search box is no longer
     * focused, and the cancel button and result overlay are hidden; the focus listener brings them
     * back when the box gains focus again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("onHiddenChanged", "onHiddenChanged: " + hidden);
        if (!hidden) {
            rcvContact.requestFocus();
            tvCancelSearch.setVisibility(View.GONE);
            rlSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same reset as onHiddenChanged each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        rcvContact.requestFocus();
        tvCancelSearch.setVisibility(View.GONE);
        rlSearchResult.setVisibility(View.GONE);
    }

    @Override
    public View setBaseView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        return view;
    }

    /**
     * Needs setBaseView to have inflated view first, since every widget is looked up inside it.
     */
    @Override
    public void initWidget() {
        rcvContact = view.findViewById(R.id.rcv_contact);
        indexBar = view.findViewById(R.id.ib_tag);
        etSearchContact = view.findViewById(R.id.et_search_contact);
        tvCancelSearch = view.findViewById(R.id.tv_cancel_search);
        rlSearchResult = view.findViewById(R.id.rl_search_result);
        tvSearchResultHint = view.findViewById(R.id.tv_search_result_hint);
        rcvSearchResult = view.findViewById(R.id.rcv_search_result);
        tvSearchTitle = view.findViewById(R.id.tv_search_result_title);
        vDecor = view.findViewById(R.id.v_decoration);
    }

    /**
     * The search lists are created before getContacts starts the request, but pinyinGroups and
     * resultContacts only appear in initContacts, which is why afterTextChanged waits for
     * contactsInfos. searchResults is only the adapter's first list; showSearchResult later hands
     * it each model's list through setDatas.
     */
    @Override
    public void initData() {
        searchResults = new ArrayList<>();
        searchResultAdapter = new ContactsSearchResultAdapter(getActivity(), searchResults);
        searchResultAdapter.setOnRecyclerViewClickListener(this);
        searchLayoutManager = new LinearLayoutManager(getActivity());
        rcvSearchResult.setLayoutManager(searchLayoutManager);
        rcvSearchResult.setAdapter(searchResultAdapter);
        baseHandler = new BaseHandler(getActivity(), this);
        tvSearchTitle.setVisibility(View.GONE);
        rcvSearchResult.setVisibility(View.GONE);
        vDecor.setVisibility(View.GONE);
        rlSearchResult.setVisibility(View.GONE);
        preResult = etSearchContact.getText().toString();
        matchModels = new ArrayList<>();
        tempCnList = new ArrayList<>();
        tempPinyinList = new ArrayList<>();
        tempNameList = new ArrayList<>();
        tempIndexList = new ArrayList<>();
        getContacts();
    }

    @Override
    public void initWidgetListener() {
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which shows the
                // prompt and empties matchModels, so the next query starts a new chain.
                tvCancelSearch.setVisibility(View.GONE);
                rcvContact.requestFocus();
                DeviceUtils.hideSoftInput(getActivity(), v);
                rlSearchResult.setVisibility(View.GONE);
                tvSearchTitle.setVisibility(View.GONE);
                vDecor.setVisibility(View.GONE);
                etSearchContact.setText("");
                tvSearchResultHint.setText(getString(R.string.search_contact));
            }
        });
        // Only gaining focus opens the overlay; losing focus leaves it open, and the cancel
        // button, onResume or onHiddenChanged closes it.
        etSearchContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //  true 得到焦点；false 失去焦点
                if (hasFocus) {
                    tvCancelSearch.setVisibility(View.VISIBLE);
                    rlSearchResult.setVisibility(View.VISIBLE);
                }
            }
        });
        // Setting a click listener, even a null one, marks the overlay clickable, so taps on its
        // empty area are consumed instead of reaching the contact list underneath.
        rlSearchResult.setOnClickListener(null);
        etSearchContact.addTextChangedListener(this);
    }

    @Override
    public void onItemClick(View view, int position, String... datas) {
        // The call control passes two numbers in datas, and showCallSheet reads both of them.
        if (view.getId() == R.id.ll_contacts_call) {
            showCallSheet(datas[0], datas[1]);
        }
    }

    /**
     * Any other row click passes the whole ContactsInfo, which goes to ContactDetailActivity as an
     * extra.
     */
    @Override
    public void onItemClick(View view, int position, Object datas) {
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra(ContactsInfo.CONTACTS_INFO_EXTRA, (ContactsInfo) datas);
        startActivity(intent);
    }

    /**
     * Runs before the edit. An empty old text means a fresh search. Typing one character at the
     * end (after == 1, start == old length) sets isOrderAdd when a saved result is there to
     * narrow. For example, "zh" to "zha" gives start 2 and length 2.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isInitInput = s.length() == 0;
        if (s.length() != 0) {
            if (after == 1) {
                isOrderAdd = start == s.length() && matchModels.size() > 0;
            }
        }
    }

    /**
     * Runs after the edit is applied. Removing one character so that start equals the new length
     * means the last character went; for example "zha" to "zh" gives start 2 and new length 2. The
     * flag is set only when matchModels holds at least two models, so one is still left to show
     * after afterTextChanged pops one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
            if (before == 1 && matchModels.size() > 1) {
                isOrderDelete = start == s.length();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Before the first response the search state does not exist, so any input only shows the
        // prompt through the else branch.
        if (contactsInfos != null && contactsInfos.size() > 0) {
            // These lists fill up through saveToSearchResult, so they are emptied before each
            // edit's matching.
            if (pinyinGroups.size() > 0)
                pinyinGroups.clear();
            if (tempNameList.size() > 0)
                tempNameList.clear();
            if (tempCnList.size() > 0)
                tempCnList.clear();
            if (tempPinyinList.size() > 0)
                tempPinyinList.clear();
            if (tempIndexList.size() > 0)
                tempIndexList.clear();
            if (resultContacts.size() > 0)
                resultContacts.clear();
            // Empty text returns to the prompt and drops the whole model chain.
            if (TextUtils.isEmpty(s.toString())) {
                tvSearchResultHint.setVisibility(View.VISIBLE);
                showSearchResult(true, null);

                if (matchModels.size() > 0) {
                    matchModels.clear();
                }
            } else {
                // A first character, an appended character or any other edit, such as an insertion
                // in the middle, a paste or a replacement, runs a match; only deleting the last
                // character reuses saved results.
                if (isInitInput) {
                    matchResult(s.toString());
                } else {
                    if (isOrderAdd) {
                        matchResult(s.toString());
                    } else if (isOrderDelete) {
                        // Pops the model for the removed character and redisplays the one before
                        // it; for example the chain z, zh, zha becomes z, zh and the zh matches
                        // are shown.
                        matchModels.remove(matchModels.size() - 1);
                        showSearchResult(false, matchModels.get(matchModels.size() - 1).getInfos());
                    } else {
                        matchResult(s.toString());
                    }

                }
            }
        } else {
            // isInit is true, so the list argument is ignored and only the prompt is shown.
            showSearchResult(true, contactsInfos);
        }
    }

    /**
     * what 0 carries the response body. Code 40001 broadcasts a token error and stops there. Only
     * a success response rebuilds the contacts. A failure arrives as what 1 and shows the network
     * error.
     */
    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
            case BaseHandler.CODE_REQ_SUCCESS:
                String content = msg.obj.toString();
                Log.i("handleResult", "handleResult: " + content);
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.getInt("code") == NetClient.CODE_TOKEN_ERR) {
                        TokenErrorReceiver.sendBroadcast();
                        return;
                    }
                    // A response missing code, success or any contact field throws JSONException,
                    // which is only logged here.
                    if (object.getBoolean("success")) {
                        initContacts(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case BaseHandler.CODE_REQ_FAILED:
                Toast.makeText(getActivity(), getString(R.string.login_err_net), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * The response's data array holds groups, each with its own data array of contacts; these are
     * flattened in order, so group boundaries are not kept. Each contact becomes two ContactsInfo
     * objects with equal values, one for each list.
     */
    private void initContacts(JSONObject object) throws JSONException {
        contactsInfos = new ArrayList<>();
        contactsInfosBasic = new ArrayList<>();
        resultContacts = new ArrayList<>();
        pinyinGroups = new ArrayList<>();
        JSONArray dataArr = object.getJSONArray("data");
        if (dataArr.length() > 0) {
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject innerObj = dataArr.getJSONObject(i);
                JSONArray innerArr = innerObj.getJSONArray("data");
                if (innerArr.length() > 0) {
                    for (int j = 0; j < innerArr.length(); j++) {
                        JSONObject infoObj = innerArr.getJSONObject(j);
                        contactsInfos.add(new ContactsInfo(
                                infoObj.getString("id"),
                                infoObj.getString("cnName"),
                                infoObj.getString("phone"),
                                infoObj.getString("workPhone"),
                                infoObj.getString("faxNumber"),
                                null,
                                infoObj.getString("emergencyJob"),
                                null
                        ));
                        contactsInfosBasic.add(new ContactsInfo(
                                infoObj.getString("id"),
                                infoObj.getString("cnName"),
                                infoObj.getString("phone"),
                                infoObj.getString("workPhone"),
                                infoObj.getString("faxNumber"),
                                null,
                                infoObj.getString("emergencyJob"),
                                null
                        ));
                    }
                }
            }
        }
        // Index i names the same contact in nameArr, nameCharactersArr, namePinyinArr,
        // contactsInfos and contactsInfosBasic; matchResult and saveToSearchResult rely on this
        // alignment.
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
            // Splits each name into one-character strings for the Chinese branch of matchResult;
            // for example 张三 becomes ["张", "三"].
            String[] tempCharactersArr = new String[nameArr[i].length()];
            for (int j = 0; j < nameArr[i].length(); j++) {
                tempCharactersArr[j] = String.valueOf(nameArr[i].charAt(j));
            }
            nameCharactersArr[i] = tempCharactersArr;
            if (tempCharactersArr.length > maxNameCharactersLength) {
                maxNameCharactersLength = tempCharactersArr.length;
            }

            // Converts each character to its pinyin syllable and sums the lengths; for example 张三
            // gives ZHANG and SAN, 8 letters. The largest sum is the longest key that can still
            // match.
            int pinyinLength = 0;
            String[] tempPinyinArr = new String[nameArr[i].length()];
            for (int j = 0; j < nameArr[i].length(); j++) {
                tempPinyinArr[j] = Pinyin.toPinyin(nameArr[i].charAt(j));
                pinyinLength += tempPinyinArr[j].length();
            }
            if (pinyinLength > maxNamePinyinLength) {
                maxNamePinyinLength = pinyinLength;
            }
            namePinyinArr[i] = tempPinyinArr;

        }
        Log.i("maxNamePinyinLength", "initContacts: " + maxNamePinyinLength);
        // The list, the title decoration and the index bar all read the same contactsInfos list,
        // so section titles and index jumps line up with list positions.
        ContactsAdapter adapter = new ContactsAdapter(getActivity(), contactsInfos);
        adapter.setOnRecyclerViewClickListener(this);
        rcvContact.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcvContact.setLayoutManager(manager);
        rcvContact.addItemDecoration(new TitleItemDecoration(getActivity(), contactsInfos).setColorTitleBg(getResources().getColor(R.color.bg_color_1)));
        indexBar.setNeedRealIndex(true)
                .setLayoutManager(manager).setSourceDatas(contactsInfos);
    }

    /**
     * 通讯录
     */
    private void getContacts() {

        // Posts an empty form to the contacts endpoint. OkHttp runs these callbacks off the main
        // thread, so both outcomes are forwarded to baseHandler as messages.
        NetClient.okHttpPost(new FormBody.Builder(), NetRelateURL.CONTACTS_LIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The whole body is read on the callback thread and sent with what
                // CODE_REQ_SUCCESS whatever the HTTP status; handleResult decides from the JSON.
                msg.obj = response.body().string();
                msg.what = BaseHandler.CODE_REQ_SUCCESS;
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示拨打号码的弹页
     *
     * @param datas 电话号码
     */
    private void showCallSheet(final String... datas) {
        // Any null or empty number sets isError, so the sheet opens only when every passed number
        // is present. Each entry shows its number, and a tap sends it to mListener as a tel: URI
        // and closes the sheet. datas[0] and datas[1] are both read, so callers pass two numbers.
        boolean isError = false;
        for (int i = 0; i < datas.length; i++) {
            isError = isError || TextUtils.isEmpty(datas[i]);
        }
        if (isError) {
            Toast.makeText(getActivity(), getString(R.string.error_num), Toast.LENGTH_SHORT).show();
        } else {
            callActionSheet = new ActionSheet.DialogBuilder(getActivity())
                    .setTitle(getString(R.string.call_sheet_title))
                    .setCancel(getString(R.string.cancel))
                    .setTitleTextColor(R.color.login_txt_color)
                    .setCancelTextColor(R.color.func_indicator_color)
                    .setSheetTextColor(R.color.sheet_txt_color)
                    .addSheet(datas[0], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onFragmentInteraction(Uri.parse("tel:" + datas[0]));
                            callActionSheet.dismiss();
                        }
                    })
                    .addSheet(datas[1], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onFragmentInteraction(Uri.parse("tel:" + datas[1]));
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
     * 匹配搜索结果
     *
     * @param key 输入的查询内容
     */
    private void matchResult(String key) {
        // A key longer than the longest name spelled in pinyin cannot match anything. For example,
        // if the longest is "ZHANGSAN" (8 letters), a 9-letter key shows the prompt at once. No
        // model is saved for it, so the history is dropped and deleting back rescans.
        if (key.length() > maxNamePinyinLength) {
            matchModels.clear();
            showSearchResult(true, null);
            return;
        }
        // When narrowing, only the previous model's matches are tested, and i indexes that model's
        // arrays; otherwise every contact is tested and i is a global index. For example, with 50
        // contacts of which "z" matched 3, typing "h" tests only those 3.
        int count;
        if (isOrderAdd || isOrderDelete) {
            count = matchModels.get(matchModels.size() - 1).getMatchIndex().length;
        } else {
            count = nameArr.length;
        }
        for (int i = 0; i < count; i++) {
            boolean hasMatch = true;
            // Candidate positions belong to one name, so each name starts with none.
            pinyinGroups.clear();
            // Key characters must all match, in order. After the first failure, hasMatch stays
            // false and the rest of the key is skipped for this name.
            for (int j = 0; j < key.length(); j++) {
                if (!hasMatch) {
                    continue;
                }
                // A Chinese key character matches if the name contains it at any position; the
                // loop stops at the first equal entry. For example, key 三 matches 张三.
                if (Pinyin.isChinese(key.charAt(j))) {
                    String[] currentArr;
                    if (isOrderAdd || isOrderDelete) {
                        currentArr = matchModels.get(matchModels.size() - 1).getCnMatchArr()[i];
                    } else {
                        currentArr = nameCharactersArr[i];
                    }
                    String current = key.substring(j, j + 1);
                    hasMatch = false;
                    for (int b = 0; b < currentArr.length; b++) {
                        if (currentArr[b].equals(current)) {
                            if (b == currentArr.length - 1) {
                                hasMatch = true;
                            } else {
                                hasMatch = true;
                                break;
                            }
                        }
                    }
                } else {
                    // The letter branch lets one key match initials of several syllables as well
                    // as a spelling that continues inside one syllable.
                    String[] currentArr;
                    if (isOrderAdd || isOrderDelete) {
                        currentArr = matchModels.get(matchModels.size() - 1).getPinYinMatchArr()[i];
                    } else {
                        currentArr = namePinyinArr[i];
                    }
                    String current = key.substring(j, j + 1);
                    // With no open candidate, every syllable whose first letter equals the key
                    // letter becomes a candidate at letter 0; key "z" against [ZHANG, SAN] adds
                    // (0, 0).
                    if (pinyinGroups.size() == 0) {
                        hasMatch = false;
                        for (int c = 0; c < currentArr.length; c++) {
                            if (current.equalsIgnoreCase(currentArr[c].substring(0, 1))) {
                                pinyinGroups.add(new PinyinMatchGroup(c, 0));
                                hasMatch = true;
                            }
                        }
                    } else {
                        hasMatch = false;
                        // Each candidate advances when the next letter of its syllable equals the
                        // key letter and is dropped otherwise; i1-- after a removal keeps the next
                        // candidate from being skipped.
                        for (int i1 = 0; i1 < pinyinGroups.size(); i1++) {
                            // 符合上个一字符所在位置
                            int lastOutSideIndex = pinyinGroups.get(i1).getMatchOutsideIndex();
                            int lastInsideIndex = pinyinGroups.get(i1).getMatchInsideIndex();

                            if (lastInsideIndex + 1 < currentArr[lastOutSideIndex].length() && current.equalsIgnoreCase(currentArr[lastOutSideIndex].substring(lastInsideIndex + 1, lastInsideIndex + 2))) {
                                // If the letter just matched is the syllable's last one, the
                                // candidate is dropped as fully spelled. For "zhang", g sits at
                                // inside index 4 of ZHANG (length 5), so (0, 3) is removed; with
                                // no candidates left, the next letter starts again from syllable
                                // initials.
                                if (pinyinGroups.get(i1).getMatchInsideIndex() + 1 == currentArr[lastOutSideIndex].length() - 1) {   // 该拼音已匹配完成，可不再参与后面的循环
                                    pinyinGroups.remove(i1);
                                    i1--;

                                } else {
                                    pinyinGroups.get(i1).setMatchInsideIndex(lastInsideIndex + 1);
                                }
                                hasMatch = true;
                            } else {
                                pinyinGroups.remove(i1);
                                i1--;
                            }
                        }
                        // If no candidate went on, the letter may begin another syllable. For "zs"
                        // against [ZHANG, SAN], H is not s, so (0, 0) is dropped, and SAN adds (1,
                        // 0).
                        if (!hasMatch) {

                            for (int c = 0; c < currentArr.length; c++) {
                                if (current.equalsIgnoreCase(currentArr[c].substring(0, 1))) {
                                    pinyinGroups.add(new PinyinMatchGroup(c, 0));
                                    hasMatch = true;
                                }
                            }
                        }
                    }
                }

                // A name is saved only when its last key character still matches.
                if (j == key.length() - 1) {
                    if (hasMatch) {
                        if (pinyinGroups.size() > 0)
                            pinyinGroups.clear();
                        saveToSearchResult(i);
                        hasMatch = false;
                    }
                }
            }
        }
        // Builds this step's model from the temp lists. Entry k of each array and of infos
        // describes the same contact, and matchIndex[k] is its index in the set searched this
        // time.
        MatchModel model = new MatchModel();
        model.setCnMatchArr(tempCnList.toArray(new String[][]{}));
        model.setPinYinMatchArr(tempPinyinList.toArray(new String[][]{}));
        model.setMatchIndex(new int[tempIndexList.size()]);
        model.setNameArr(tempNameList.toArray(new String[]{}));

        // Copied because resultContacts is cleared and reused on the next edit.
        model.setInfos(new ArrayList<>(resultContacts));

        for (int i = 0; i < tempIndexList.size(); i++) {
            model.getMatchIndex()[i] = tempIndexList.get(i);
        }
        // Appending or starting a query pushes the model onto the chain. Any other edit restarts
        // the chain with this model alone, so later narrowing reads only results that match the
        // current text.
        if (isOrderAdd || isInitInput) {
            matchModels.add(model);
        } else {
            if (matchModels.size() > 0)
                matchModels.clear();
            matchModels.add(model);
        }

        // Shows the model just added; an empty result shows the no-result hint.
        showSearchResult(false, matchModels.get(matchModels.size() - 1).getInfos());
    }

    /**
     * 显示搜索结果
     *
     * @param isInit 是否显示初始提示
     * @param infos  匹配到的联系人
     */
    private void showSearchResult(boolean isInit, List<ContactsInfo> infos) {
        // isInit true shows the prompt and ignores infos; false shows the result list, or the
        // no-result hint when infos is empty.
        if (!isInit) {
            if (infos == null || infos.size() == 0) {
                tvSearchTitle.setVisibility(View.GONE);
                rcvSearchResult.setVisibility(View.GONE);
                tvSearchResultHint.setVisibility(View.VISIBLE);
                vDecor.setVisibility(View.GONE);
                tvSearchResultHint.setText(getString(R.string.no_result));
                Log.i("showSearchResult", "showSearchResult: " + isInit);
            } else {
                tvSearchTitle.setVisibility(View.VISIBLE);
                rcvSearchResult.setVisibility(View.VISIBLE);
                tvSearchResultHint.setVisibility(View.GONE);
                vDecor.setVisibility(View.VISIBLE);
            }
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
        // The flags are cleared after every display, so each edit's mode comes only from its own
        // beforeTextChanged and onTextChanged calls; beforeTextChanged leaves isOrderAdd unchanged
        // unless one character is typed, and this reset makes it false then.
        isInitInput = false;
        isOrderAdd = false;
        isOrderDelete = false;
    }

    /**
     * 保存匹配到的结果
     *
     * @param i 匹配到的索引
     */
    private void saveToSearchResult(int i) {
        // When narrowing, i indexes the previous model, so its entries are copied to keep the new
        // model aligned with it; otherwise i is global and the base arrays and contactsInfosBasic
        // are used. tempIndexList records i in whichever set was searched.
        if (matchModels.size() > 0 && isOrderAdd) {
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
        tempIndexList.add(i);
    }

    /**
     * Implemented by the host activity; it receives the tel: URIs from the call sheet and the URIs
     * from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
