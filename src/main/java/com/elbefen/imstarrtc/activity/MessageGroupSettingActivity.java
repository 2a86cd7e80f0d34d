/*
 * Shows the settings screen for one chat session: a grid of member avatars ending in an add cell,
 * plus, for group chats, a rename row and an exit button. The launching intent supplies the group
 * id, session id, group JSON and creator id. A non-empty group JSON selects group mode, where the
 * adapter is asked for the member list; an empty one builds a two-person list locally from the
 * current user and the peer stored in C2CActivity.historyBeanC2C. Renaming and exiting edit that
 * shared history bean and groupInfoJO, save them through MLOC and CoreDB, and broadcast
 * ".updateValue" and ".sendMsg" intents so other screens refresh and send a notice. Member lists
 * and refresh notices arrive as AEvent callbacks, which are registered only while the screen is
 * resumed.
 */
package com.elbefen.imstarrtc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.MsgGroupSettingHeaderAdapter;
import com.elbefen.imstarrtc.bean.GroupMemberBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.helper.IntentDispose;
import com.elbefen.imstarrtc.helper.KeyBoardOper;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;
import com.elbefen.imstarrtc.utils.AEvent;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.api.XHGroupManager;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose dispatchEvent override below receives the AEvent notifications
 * registered in onResume.
 */
public class MessageGroupSettingActivity extends BaseActivity {
    /**
     * Static handle to the running instance. It is set in onCreate and cleared in onDestroy only
     * if no newer instance has replaced it.
     */
    public static Activity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance field context is the Context used by the anonymous listeners below for
        // dialogs, toasts and broadcasts.
        context = this;
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_group_setting);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white, true);
        // Order matters. Views must be found before addListener attaches handlers to them and
        // before init sets their text and visibility. init also creates myAdapter, which the
        // listeners read only later, when clicked.
        getViewId();
        addListener();
        init();
    }

    /**
     * Caches the views that init and the listeners touch, so setContentView must already have run.
     */
    private void getViewId() {
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
        group_name_ll = (RelativeLayout) findViewById(R.id.group_name_ll);
        group_name_tv = (TextView) findViewById(R.id.group_name_tv);
        group_name_arrow_iv = (ImageView) findViewById(R.id.group_name_arrow_iv);
    }

    /**
     * Assigned in onCreate before super.onCreate, so it is non-null by the time any listener runs.
     */
    Context context = null;

    /**
     * Reads the intent extras, wires the adapter, then fills the member grid in one of two ways
     * depending on whether group_info is empty.
     */
    private void init() {
        bottom_view.setVisibility(View.GONE);
        findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("聊天信息");
        // The group manager comes from the SDK singleton and is handed to the adapter, which uses
        // it for the group queries it performs.
        groupManager = XHClient.getInstance().getGroupManager();
        // If group_info is not valid JSON, the exception is caught and groupInfoJO keeps its empty
        // default object.
        try {
            mGroupId = getIntent().getStringExtra("group_id");
            session_id = getIntent().getStringExtra("session_id");
            groupInfo = getIntent().getStringExtra("group_info");
            groupInfoJO = new JSONObject(groupInfo);
            mGroupCreaterId = getIntent().getStringExtra("creator");
        } catch (Exception e) {
            e.printStackTrace();
        }
        myAdapter = new MsgGroupSettingHeaderAdapter(this);
        // The adapter gets creator, group id and raw group JSON before any member data, so its
        // later queries know which group to load.
        myAdapter.setId(mGroupCreaterId, mGroupId, groupInfo);
        myAdapter.setgroupManager(groupManager);
        mMembersDatas = new ArrayList<>();
        vRecyclerView.setAdapter(myAdapter);
        // Five spans per row, vertical. For example, seven entries fill one row and two cells of
        // the next.
        vRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        // An empty group_info string marks a one-to-one chat; any other value is treated as a
        // group. isGroup records this choice for the rename handler.
        if (!groupInfo.isEmpty()) {
            isGroup=true;
            //群聊
            bottom_view.setVisibility(View.VISIBLE);
            // The shown group name is taken from the shared history bean, not from the group JSON.
            group_name_tv.setText(C2CActivity.historyBeanC2C.getGroupName());
            // Only the creator gets the arrow and an enabled rename row. For everyone else the row
            // is disabled, so its click listener does not fire.
            if (mGroupCreaterId.equals(MLOC.userId)) {
                group_name_arrow_iv.setVisibility(View.VISIBLE);
                group_name_ll.setEnabled(true);
            } else {
                group_name_ll.setEnabled(false);
                group_name_arrow_iv.setVisibility(View.GONE);
            }
            // The loading dialog stays up while the adapter queries the group members.
            AppHelperBase.showLoadingDialog(this, "正在加载中...");

            myAdapter.queryGroupMemberList();
        } else {
            //单聊
            try {
                isGroup=false;
                bottom_view.setVisibility(View.GONE);
                GroupMemberBean groupMemberBean4 = new GroupMemberBean();
                groupMemberBean4.setUser_id(MLOC.userId);
                groupMemberBean4.setName(MLOC.userName);
                groupMemberBean4.setAvatar(MLOC.userAvatar);
                mMembersDatas.add(groupMemberBean4);
                GroupMemberBean groupMemberBean3 = new GroupMemberBean();
                groupMemberBean3.setUser_id(session_id);
                // The peer is labelled with the stored name when there is one. Otherwise the
                // session id is shown, so an empty stored name displays as the raw session id.
                if (!C2CActivity.historyBeanC2C.getGroupName().isEmpty()) {
                    groupMemberBean3.setName(C2CActivity.historyBeanC2C.getGroupName());
                } else {
                    groupMemberBean3.setName(session_id);
                }
                groupMemberBean3.setAvatar(C2CActivity.historyBeanC2C.getGroup_avatar());
                mMembersDatas.add(groupMemberBean3);
                GroupMemberBean groupMemberBean2 = new GroupMemberBean();
                // "btnAdd" is a sentinel user id for the plus cell. The exit handler skips it both
                // when counting members and when collecting them.
                groupMemberBean2.setUser_id("btnAdd");
                mMembersDatas.add(groupMemberBean2);//加号
                myAdapter.setmMembersDatas(mMembersDatas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addListener() {
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The exit button opens a confirm dialog. Only the confirm button goes on to the checks
        // and updates below.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog dialog = new BaseDialog(context, "base", 200, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View v, String content) {
                        //确定删除
                        dialog.dismiss();
                        // The dialog is dismissed first for every button, so cancelling simply
                        // closes it.
                        if (v.getId() == R.id.dialogsure) {
                            try {
                                //判断群人数
                                int membersNumber = 0;
                                // Counts real members by skipping the sentinel. Exit is refused
                                // when the count is three or fewer. For example, [A, B, C, D,
                                // btnAdd] counts 4 and is allowed, leaving three others once the
                                // user is removed.
                                for (int i = 0; i < myAdapter.mMembersDatas.size(); i++) {
                                    if (!myAdapter.mMembersDatas.get(i).getUser_id().equals("btnAdd")) {
                                        membersNumber++;
                                    }
                                }
                                if (membersNumber <= 3) {
                                    AppHelperBase.showToast(context, "群聊最少三人");
                                    return;
                                }
                                boolean isInGroupFlag = false;
                                // Checks whether the current user appears in the adapter's list.
                                // If so, the group record is rewritten for the remaining members;
                                // if not, only local messages are removed.
                                for (int i = 0; i < myAdapter.mMembersDatas.size(); i++) {
                                    if (myAdapter.mMembersDatas.get(i).getUser_id().equals(MLOC.userId)) {
                                        isInGroupFlag = true;
                                    }
                                }
                                if (isInGroupFlag) {
                                    AppHelperBase.showLoadingDialog(context, "");
                                    JSONArray userToBeDeleteArray = new JSONArray();
                                    // Collects every member except the sentinel and the current
                                    // user, each as user_id, name and avatar. Because of the count
                                    // check above, this array holds at least three entries, so
                                    // getGroupName always has input.
                                    for (int i = 0; i < myAdapter.mMembersDatas.size(); i++) {
                                        if (!myAdapter.mMembersDatas.get(i).getUser_id().equals("btnAdd")) {
                                            if (!myAdapter.mMembersDatas.get(i).getUser_id().equals(MLOC.userId)) {
                                                JSONObject obj = new JSONObject();
                                                obj.put("user_id", myAdapter.mMembersDatas.get(i).getUser_id());
                                                obj.put("name", myAdapter.mMembersDatas.get(i).getName());
                                                obj.put("avatar", myAdapter.mMembersDatas.get(i).getAvatar());
                                                userToBeDeleteArray.put(obj);
                                            }
                                        }
                                    }
                                    //更新群信息和会话记录
                                    String newGroupName = getGroupName(userToBeDeleteArray);
                                    // groupInfoJO now describes the group without the user. The
                                    // name is rebuilt from the remaining members, for example B, C
                                    // and D give "B、C、D", and number is set to 3.
                                    groupInfoJO.put("number", userToBeDeleteArray.length());
                                    groupInfoJO.put("group_id", mGroupId);
                                    groupInfoJO.put("group_name", newGroupName);
                                    groupInfoJO.put("now_group_members", userToBeDeleteArray);
                                    // The session id is set to the group id so the stored history
                                    // record is keyed by the group. The record is saved through
                                    // MLOC.updateHistory and its name through
                                    // CoreDB.updateHistoryName before the avatar is known.
                                    C2CActivity.historyBeanC2C.setGroupId(mGroupId);
                                    C2CActivity.historyBeanC2C.setSessionID(mGroupId);
                                    C2CActivity.historyBeanC2C.setGroupName(newGroupName);
                                    C2CActivity.historyBeanC2C.setName(C2CActivity.historyBeanC2C.getName());
                                    C2CActivity.historyBeanC2C.setGroupInfo(groupInfoJO.toString());
                                    MLOC.updateHistory(C2CActivity.historyBeanC2C);

                                    CoreDB.updateHistoryName(C2CActivity.historyBeanC2C);
                                    // The adapter builds a composite avatar for the remaining
                                    // members and reports back through the callback.
                                    myAdapter.getGroupAvatar(userToBeDeleteArray,
                                            new MsgGroupSettingHeaderAdapter.GetGroupAvatarInterface() {
                                                @Override
                                                public void result(boolean isValid, String errorMsg, String group_avatar) {
                                                    // Only on success: the avatar is saved, the new
                                                    // group info is broadcast, a group_exit message with
                                                    // the text "<userName> 已退出群聊" is broadcast for
                                                    // sending, and the screen finishes.
                                                    if (isValid) {
                                                        try {
                                                            C2CActivity.historyBeanC2C.setSessionID(mGroupId);
                                                            C2CActivity.historyBeanC2C.setGroup_avatar(group_avatar);
                                                            CoreDB.updateHistoryAvatar(C2CActivity.historyBeanC2C);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("group_id", mGroupId);
                                                            bundle.putString("groupInfoJO", groupInfoJO.toString());
                                                            bundle.putBoolean("isGroup", true);
                                                            bundle.putString("real_session_id", "");
                                                            // Receivers listen on the package name plus
                                                            // ".updateValue". The real_session_id key is sent
                                                            // with an empty string.
                                                            IntentDispose.sendBroadcast(context, context.getPackageName() + ".updateValue", bundle);
                                                            JSONObject obj = new JSONObject();
                                                            try {
                                                                obj.put("text", MLOC.userName + " 已退出群聊");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            Bundle bundle2 = new Bundle();
                                                            bundle2.putString("data", obj.toString());
                                                            bundle2.putString("msgType", "group_exit");
                                                            bundle2.putString("msgContent", "");
                                                            IntentDispose.sendBroadcast(context, context.getPackageName() + ".sendMsg", bundle2);
                                                            //发退出消息
                                                            finish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Runs on both success and failure. After a failure
                                                    // the dialog closes but the screen stays open.
                                                    AppHelperBase.closeLoadingDialog(context);
                                                }
                                            });
                                } else {
                                    //删除该群的消息记录并关闭聊天页面
                                    CoreDB.MSG_TABLE = "allMsgTable_" + mGroupId;
                                    // The static CoreDB.MSG_TABLE assignment just above points
                                    // CoreDB at this group's table ("allMsgTable_" plus the group
                                    // id) before its messages are deleted. The broadcast then
                                    // closes the chat screen, and this one finishes.
                                    MLOC.deleteMsgList(mGroupId);
                                    IntentDispose.sendBroadcast(context, context.getPackageName() + ".finishC2CActivity");
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                dialog.setContentText("确定删除并退出该群聊?");
                dialog.setTitleText("操作信息");
                dialog.show();
            }
        });
        // The rename row opens an input dialog prefilled with the current name. Confirming a
        // non-empty name updates the label, groupInfoJO and the history bean, then broadcasts the
        // change and a group_nameChange message.
        group_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BaseDialog dialog = new BaseDialog(context, "input", 200, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View v, String content) {
                            if (v.getId() == R.id.dialogsure) {
                                // An empty name only shows a notice; the dismiss further down
                                // still closes the dialog.
                                if (TextUtils.isEmpty(content)) {
                                    MLOC.showMsg(context, "群聊名不能为空");
                                } else {
                                    try {
                                        // Setting group_name on groupInfoJO before the broadcast
                                        // ensures the ".updateValue" receivers get the new name.
                                        groupInfoJO.put("group_name", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    group_name_tv.setText(content);
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("group_id", mGroupId);
                                        bundle.putString("groupInfoJO", groupInfoJO.toString());
                                        bundle.putBoolean("isGroup", true);
                                        bundle.putString("real_session_id", "");
                                        IntentDispose.sendBroadcast(context, context.getPackageName() + ".updateValue", bundle);
                                        JSONObject obj = new JSONObject();
                                        // The last-message preview is a JSON object with a text
                                        // field. For example, renaming to "Team" stores
                                        // {"text":"<userName> 修改群名为 Team"}.
                                        obj.put("text", MLOC.userName + " 修改群名为 " + content);
                                        // Stored in whole seconds: 12345 ms becomes 12, since
                                        // integer division drops the remainder.
                                        C2CActivity.historyBeanC2C.setLastTimeLong(System.currentTimeMillis() / 1000);
                                        C2CActivity.historyBeanC2C.setLastMsg(obj.toString());
                                        C2CActivity.historyBeanC2C.setSessionID(mGroupId);
                                        C2CActivity.historyBeanC2C.setGroupId(mGroupId);
                                        C2CActivity.historyBeanC2C.setGroupName(content);
                                        C2CActivity.historyBeanC2C.setName(content);
                                        C2CActivity.historyBeanC2C.setType("group");
                                        // The group JSON is written back only in group mode.
                                        // addHistory then runs in either mode with the new-message
                                        // count set to 1.
                                        if (isGroup) {
                                            C2CActivity.historyBeanC2C.setGroupInfo(groupInfoJO.toString());
                                            MLOC.updateHistory(C2CActivity.historyBeanC2C);
                                        }
                                        C2CActivity.historyBeanC2C.setNewMsgCount(1);
                                        MLOC.addHistory(C2CActivity.historyBeanC2C, true);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("data", obj.toString());
                                        bundle2.putString("msgType", "group_nameChange");
                                        bundle2.putString("msgContent", "");
                                        IntentDispose.sendBroadcast(context, context.getPackageName() + ".sendMsg", bundle2);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }
                            // Runs for every button and input, including cancel and empty input,
                            // then hides the keyboard using the rename row's window.
                            dialog.dismiss();
                            KeyBoardOper.hideKeyBoard(context, group_name_ll);
                        }
                    });
                    dialog.setTitleText("修改群聊名");
                    dialog.setButtonText("完成", "取消");
                    dialog.dialogtitle.setTextColor(getResources().getColor(R.color.app_color));
                    dialog.dialogsure.setTextColor(getResources().getColor(R.color.app_color));
                    // The dialog's public fields are styled after construction. The prefilled name
                    // comes from the label, and input is capped at 15 characters by the length
                    // filter.
                    dialog.intput_et.setText(group_name_tv.getText().toString());
                    dialog.intput_et.setHint("请输入群聊名");
                    dialog.intput_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins member display names with "、", using user_id when the name is empty, then drops the
     * trailing separator. For example, [{user_id:"u1",name:""},{user_id:"u2",name:"Li"}] gives
     * "u1、Li".
     */
    public String getGroupName(JSONArray newMembersArray) {
        List<String> ja = new ArrayList<String>();
        String groupName = "";
        for (int i = 0; i < newMembersArray.length(); i++) {
            ja.add(newMembersArray.optJSONObject(i).optString("user_id"));
            if (!newMembersArray.optJSONObject(i).optString("name").isEmpty()) {
                groupName += newMembersArray.optJSONObject(i).optString("name") + "、";
            } else {
                groupName += newMembersArray.optJSONObject(i).optString("user_id") + "、";
            }
        }
        // Removes exactly one character, the final "、" added by the loop.
        groupName = groupName.substring(0, groupName.length() - 1);
        return groupName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result for request code 1 only. The data_JA extra is a JSON array of picked
        // users.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String datas = data.getStringExtra("data_JA");
            try {
                JSONArray ja = new JSONArray(datas);
                // Each picked user_id is prefixed with MLOC.projectTag before the adapter adds it.
                // If projectTag were "p_", id "42" would become "p_42".
                for (int i = 0; i < ja.length(); i++) {
                    ja.optJSONObject(i).put("user_id", MLOC.projectTag + ja.optJSONObject(i).optString("user_id"));
                }

                myAdapter.addUserToGroup(ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private MsgGroupSettingHeaderAdapter myAdapter;
    private RecyclerView vRecyclerView;
    private LinearLayout bottom_view;
    public RelativeLayout group_name_ll;
    public TextView group_name_tv;
    public ImageView group_name_arrow_iv;
    private XHGroupManager groupManager;
    private String mGroupId;
    private String session_id;
    private String groupInfo;
    private String mGroupCreaterId;
    /**
     * Starts as an empty object, so the puts in the exit and rename handlers work even if the
     * group_info extra failed to parse.
     */
    private JSONObject groupInfoJO = new JSONObject();
    /**
     * Set by init. In the rename handler it decides whether the group JSON is saved with the
     * history.
     */
    boolean isGroup = true;
    /**
     * This activity's list is handed to the adapter. The exit handler reads the adapter's
     * mMembersDatas rather than this field.
     */
    private List<GroupMemberBean> mMembersDatas = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause means events raised while the screen is
        // paused are not delivered to it.
        AEvent.addListener("AEVENT_REFRESH_SETTING_VIEW", this);
        AEvent.addListener("AEVENT_GROUP_GOT_MEMBER_LIST", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AEvent.removeListener("AEVENT_REFRESH_SETTING_VIEW", this);
        AEvent.removeListener("AEVENT_GROUP_GOT_MEMBER_LIST", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is dropped with the screen, unless a newer screen has taken it.
        if (mContext == this) {
            mContext = null;
        }
    }

    @Override
    public void dispatchEvent(String aEventID, boolean success, final Object eventObj) {
        super.dispatchEvent(aEventID, success, eventObj);
        switch (aEventID) {
            case "AEVENT_GROUP_GOT_MEMBER_LIST":
                try {
                    // The event carries a comma-separated userIdList. For example, "a,b,c" gives
                    // three members plus the add cell. These entries carry only ids, with no names
                    // or avatars.
                    String[] userIdList = ((JSONObject) eventObj).getString("userIdList").split(",");
                    ((JSONObject) eventObj).getInt("isIgnore");
                    // The list is cleared first, so a repeated event replaces the members instead
                    // of appending duplicates.
                    mMembersDatas.clear();
                    for (int i = 0; i < userIdList.length; i++) {
                        GroupMemberBean groupMemberBean = new GroupMemberBean();
                        groupMemberBean.setUser_id(userIdList[i]);
                        mMembersDatas.add(groupMemberBean);
                    }
                    GroupMemberBean groupMemberBean2 = new GroupMemberBean();
                    groupMemberBean2.setUser_id("btnAdd");
                    mMembersDatas.add(groupMemberBean2);//加号
                    myAdapter.setmMembersDatas(mMembersDatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "AEVENT_REFRESH_SETTING_VIEW":
                try {
                    // The message body is DES3-decoded into JSON. The type field then decides the
                    // reaction, and only in group mode.
                    XHIMMessage im = (XHIMMessage) eventObj;
                    JSONObject jsonObject = null;
                    try {
                        DES3 des = new DES3();
                        String sourceContent = des.decode(im.contentData);
                        jsonObject = new JSONObject(sourceContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!groupInfo.isEmpty()) {
                        // A rename notice updates the label directly from its nick_name field
                        // without querying.
                        if (jsonObject.optString("type").equals("group_nameChange")) {
                            group_name_tv.setText(jsonObject.optString("nick_name"));
                        } else if (jsonObject.optString("type").equals("group_exit")) {
                            // After an exit notice, the member query waits two seconds, posted
                            // through a Handler bound to the calling thread's looper. Any other
                            // notice type queries immediately.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    myAdapter.queryGroupMemberList();
                                }
                            }, 2000);
                        } else{
                            myAdapter.queryGroupMemberList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
