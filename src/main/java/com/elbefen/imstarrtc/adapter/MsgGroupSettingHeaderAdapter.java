/*
 * Runs the member-avatar grid on the group settings screen and the membership actions started from
 * it. The rows come from a static member list that queryGroupMemberList refills from the server.
 * That method takes the first returned user as owner and, for the owner, appends a "btnAdd"
 * placeholder row that opens the contact picker. Adding users either extends the existing group
 * (starrtc addGroupMembers, then HTTP) or, when no group info was set, turns a one-to-one chat
 * into a new group (createGroup, addGroupMembers, HTTP create). After each change, setAdapterUi
 * rewrites groupInfoJO and the shared C2CActivity.historyBeanC2C, getGroupAvatar builds and
 * uploads a combined avatar, and broadcasts notify other screens; setId and setgroupManager must
 * run before any of this.
 */
package com.elbefen.imstarrtc.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.activity.Activity_Choose_Contact1;
import com.elbefen.imstarrtc.activity.C2CActivity;
import com.elbefen.imstarrtc.activity.MessageGroupSettingActivity;
import com.elbefen.imstarrtc.bean.GroupMemberBean;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppFileSystem;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogChooseListener;
import com.elbefen.imstarrtc.helper.BitmapDispose;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.helper.IntentDispose;
import com.elbefen.imstarrtc.helper.NetInterfaceLayer;
import com.elbefen.imstarrtc.helper.NumAddSubMulDiv;
import com.elbefen.imstarrtc.photochoose.view.ImageDialogShow;
import com.elbefen.imstarrtc.retrofit.RetrofitHelper;
import com.elbefen.imstarrtc.ui.CustomRoundAngleImageView;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.api.XHGroupManager;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is one GroupMemberBean, shown as a name and a rounded head image; tapping the head
 * opens a preview, the action dialog or the contact picker, depending on the row and on whether
 * this is a group.
 */
public class MsgGroupSettingHeaderAdapter extends RecyclerView.Adapter<MsgGroupSettingHeaderAdapter.MyViewHolder>{

    /**
     * The settings activity is used as the Android context and also for its public views
     * (group_name_ll, group_name_arrow_iv, group_name_tv) and its getGroupName helper; it is
     * finished when this adapter switches to another chat.
     */
    MessageGroupSettingActivity context;
    /**
     * Static, so every adapter instance and every caller of getmMembersDatas share one list; the
     * methods below mutate it in place and then pass it to setmMembersDatas.
     */
    public  static  List<GroupMemberBean> mMembersDatas = new ArrayList<>();//房间人员list
    /**
     * Swaps the list reference and redraws every row; callers in this class pass the list they
     * just changed, so in practice this is the refresh trigger.
     */
    public  void setmMembersDatas(List<GroupMemberBean> list){
        this.mMembersDatas = list;
        this.notifyDataSetChanged();
    }
    public static List<GroupMemberBean> getmMembersDatas(){
        return mMembersDatas;
    }

    /**
     * Compared with MLOC.userId to decide which actions are offered; queryGroupMemberList
     * overwrites it with the first user the server returns.
     */
    String mGroupCreaterId="";//群主id
    private String mGroupId="";//群id
    /**
     * An empty string marks a one-to-one chat and a non-empty one a group; this choice selects the
     * tap behaviour in onBindViewHolder and the branch taken in addUserToGroup.
     */
    private String groupInfo ="";//群组信息 数据库保存的网络获取字符串
    /**
     * Parsed form of groupInfo; setAdapterUi, creteGroupMethod and sendMsg later add number,
     * group_id, group_name, now_group_members and last_user_name to it before it is broadcast or
     * sent.
     */
    private JSONObject groupInfoJO = new JSONObject();
    /**
     * Stores the ids and group info. When groupInfo is not a JSON object (an empty string for a
     * private chat, for example), parsing throws, the error is only printed and groupInfoJO keeps
     * its previous value.
     */
    public void setId(String createId, String id,String groupInfo){
        this.mGroupCreaterId = createId;
        this.mGroupId = id;
        this.groupInfo = groupInfo;
        try {
            this.groupInfoJO = new JSONObject(groupInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The message code that delGroupMemberMethod posts to handler to send the delayed kick-out
     * notice.
     */
    public final int HANDLER_SEND_MSG = 1;

    public MsgGroupSettingHeaderAdapter(MessageGroupSettingActivity context) {
        this.context = context;
    }

    /**
     * The starrtc group manager. It must be set before addUserToGroup, addGroupMemberMethod or
     * delGroupMemberMethod runs, because those methods call it directly.
     */
    private XHGroupManager groupManager;
    public void setgroupManager(XHGroupManager groupManager){
        this.groupManager = groupManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, including the add placeholder, uses item_group_member; viewType is ignored.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_member,parent,false));
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid instead of throwing.
        if(mMembersDatas==null){
            return 0;
        }else{
            return mMembersDatas.size();
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Name and avatar are read unchecked, so every bean in the list is expected to carry
        // non-null strings; the placeholder row only reads the id.
        final GroupMemberBean groupMemberBean = mMembersDatas.get(position);
        String user_id = groupMemberBean.getUser_id();
        String name = groupMemberBean.getName();
        String avatar = groupMemberBean.getAvatar();
        // The sentinel id "btnAdd" marks the add-member placeholder, which queryGroupMemberList
        // appends only when the current user is the owner; it shows the add icon and no name.
        if(user_id.equals("btnAdd")){
            holder.vUserId.setVisibility(View.GONE);
            holder.vUserId.setText("");
            holder.vHeadImage.setImageResource(R.drawable.add_member);
            holder.vHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the current user's id, name, avatar and token, plus the
                    // isSelectChoose flag, into shared preferences for the contact picker; the
                    // token is read and written back unchanged.
                    MLOC.saveSharedData(context, "userId", MLOC.userId);
                    MLOC.saveSharedData(context, "user_name", MLOC.userName);
                    MLOC.saveSharedData(context,"userAvatar", MLOC.userAvatar);
                    MLOC.saveSharedData(context, "userId1", MLOC.userId);
                    String token = MLOC.loadSharedData(context, "userToken", "");
                    MLOC.saveSharedData(context, "userToken", token);
                    MLOC.saveSharedData(context, "isSelectChoose", "true");
                    // Started from the activity with request code 1, so the picker's result goes
                    // to the activity's onActivityResult and not to this adapter.
                    IntentDispose.startActivityForResult(context, Activity_Choose_Contact1.class,1);
                }
            });
        }else{
            holder.vUserId.setVisibility(View.VISIBLE);
            // Shows the display name when there is one, otherwise the raw user id.
            if(!name.isEmpty()){
                holder.vUserId.setText(name);
            }else{
                holder.vUserId.setText(user_id);
            }
            // Sets the default rounded head first, so a recycled view does not keep showing the
            // previous row's avatar while Glide loads.
            AppHelperBase.setRadiusImageByDrawable(context,holder.vHeadImage,R.drawable.rtc_defaulthead,12);
            if(!avatar.isEmpty()){
                // The avatar URL is rewritten with the "_m" argument before loading, and the
                // rewritten value is also what the tap preview shows.
                avatar = AppHelperBase.imgToThumbnail("_m",avatar);
                Glide.with(context)
                        .load(avatar)
                        .centerCrop()
                        .placeholder(R.drawable.rtc_defaulthead)
                        .error(R.drawable.rtc_defaulthead)
                        .into(holder.vHeadImage);
            }else{
                AppHelperBase.setRadiusImageByDrawable(context,holder.vHeadImage,R.drawable.rtc_defaulthead,12);
            }
            // Copied into an effectively final local so the click listener can capture it.
            final String finalAvatar = avatar;
            holder.vHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In a group, tapping a member opens the action dialog; in a private chat, it
                    // only previews the avatar.
                    if(!groupInfo.isEmpty()) {//群聊
                        showManagerDialog(position, groupMemberBean);
                    }else {
                        ImageDialogShow.startShow(context, finalAvatar, R.drawable.rtc_defaulthead);
                    }
                }
            });
        }
    }

    /**
     * Tapping your own avatar only previews it. Otherwise a list dialog opens: the owner gets view
     * avatar, open private chat, remove and cancel, and other members get view avatar, open
     * private chat and cancel. The "which" index maps to the buttons array, and the last (cancel)
     * index only dismisses the dialog.
     */
    private void showManagerDialog(int position ,GroupMemberBean groupMemberBean){
        final String user_id = groupMemberBean.getUser_id();
        final String userAvatar = groupMemberBean.getAvatar();
        final String userName = groupMemberBean.getName();
        // Your own avatar gets no menu, because chatting with or removing yourself makes no sense
        // here.
        if(user_id.equals(MLOC.userId)){//点击是否为自己的头像
            ImageDialogShow.startShow(context, userAvatar, R.drawable.rtc_defaulthead);
            return;
        }
        try {
            // Ownership comes from mGroupCreaterId, so the remove option depends on setId or
            // queryGroupMemberList having run first.
            if (mGroupCreaterId.equals(MLOC.userId)) {//自己是这个会话的群主
                String[] buttons = new String[]{"查看头像", "打开私聊", "移出群聊", "取消"};
                BaseDialog baseDialog = new BaseDialog(context, "list_choose", 200, null);
                baseDialog.setCancelable(true);
                baseDialog.setCanceledOnTouchOutside(true);
                baseDialog.setTitleText("操作提示");
                baseDialog.setChooseItem(buttons, 16, new BaseDialogChooseListener() {
                    @Override
                    public void OnItemClick(Dialog dialog, View view, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            ImageDialogShow.startShow(context, userAvatar, R.drawable.rtc_defaulthead);
                        } else if (which == 1) {
                            openChatC2C(groupMemberBean);
                        } else if (which == 2) {
                            // When the list carries the owner's placeholder, more than 4 entries
                            // means at least 4 real members, so one can be removed and 3 remain,
                            // as the toast requires. Example: 4 members plus btnAdd gives 5 > 4,
                            // and removing one leaves 3.
                            if (mMembersDatas.size() > 4) {
                                // The position captured when the row was bound is the index that
                                // delGroupMemberMethod removes after the server confirms.
                                delGroupMemberMethod(position, groupMemberBean);
                            }else {
                                AppHelperBase.showToast(context,"群聊最少三人");
                            }
                        }
                    }
                });
                baseDialog.show();
            } else {//不是群主
                String[] buttons = new String[]{"查看头像", "打开私聊", "取消"};
                BaseDialog baseDialog = new BaseDialog(context, "list_choose", 200, null);
                baseDialog.setCancelable(true);
                baseDialog.setCanceledOnTouchOutside(true);
                baseDialog.setTitleText("操作提示");
                baseDialog.setChooseItem(buttons, 16, new BaseDialogChooseListener() {
                    @Override
                    public void OnItemClick(Dialog dialog, View view, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            ImageDialogShow.startShow(context, userAvatar, R.drawable.rtc_defaulthead);
                        } else if (which == 1) {
                            openChatC2C(groupMemberBean);
                        }
                    }
                });
                baseDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 查询群成员信息 UNI查询回来才能获取成员信息
     */
    public void queryGroupMemberList(){
        AppHelperBase.ThreadMethod(context, new AppHelperBase.ThreadInterface() {
            @Override
            public String getData() {
                return NetInterfaceLayer.http_getGroupInfo(mGroupId);
            }
            @Override
            public void setData(String v) {
                try {
                    JSONObject jsonObject = new JSONObject(v);
                    if(jsonObject.optInt("code")==200){
                        // Uses the shared des3 instance on NetInterfaceLayer, the same one
                        // getGroupAvatar uses for upload replies.
                        String dataResult = NetInterfaceLayer.des3.decode(jsonObject.optString("data"));
                        JSONArray dataJA = new JSONArray(dataResult).optJSONObject(0).optJSONArray("users");
                        // Cleared in place rather than replaced, so holders of the static list see
                        // the new members.
                        mMembersDatas.clear();
                        for (int i=0;i<dataJA.length();i++){
                            JSONObject obj = dataJA.optJSONObject(i);
                            GroupMemberBean bean = new GroupMemberBean();
                            bean.setUser_id(obj.optString("user_id"));
                            bean.setAvatar(obj.optString("avatar"));
                            bean.setName(obj.optString("name"));
                            mMembersDatas.add(bean);
                        }
                        // The first user in the server order is treated as the group owner. With
                        // an empty users array, get(0) throws, the catch below prints it, and the
                        // dialog still closes.
                        mGroupCreaterId = mMembersDatas.get(0).getUser_id();
                        // Only the owner gets the trailing add placeholder and an enabled, arrowed
                        // group-name row for renaming.
                        if(mGroupCreaterId.equals(MLOC.userId)){//判断是否为群主，显示群名称,添加按钮修改删除成员
                            GroupMemberBean addUserBean = new GroupMemberBean();
                            addUserBean.setUser_id("btnAdd");
                            mMembersDatas.add(addUserBean);
                            context.group_name_ll.setEnabled(true);
                            context.group_name_arrow_iv.setVisibility(View.VISIBLE);
                        }else{
                            context.group_name_ll.setEnabled(false);
                            context.group_name_arrow_iv.setVisibility(View.GONE);
                        }
                        setmMembersDatas(mMembersDatas);
                        // Passes the server array, which never contains the placeholder, so the
                        // member count and name in groupInfoJO cover real users only.
                        setAdapterUi(dataJA);//更新头像栏显示群成员
                    }else{
                        AppHelperBase.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on success, on error codes and
                // on parse failures alike.
                AppHelperBase.closeLoadingDialog(context);
            }
        });
    }

    /**
     * 添加群成员uni操作
     * @param addUserJA
     */
    public void addUserToGroup(final JSONArray addUserJA){
        String groupName = "";
        AppHelperBase.showLoadingDialog(context,"正在加载中...");
        // In a group, the chosen users are appended to it; in a private chat, a new group is built
        // from the current members plus the chosen users.
        if(!groupInfo.isEmpty()){//群聊  群成员添加uni和uni操作
            addGroupMemberMethod(addUserJA);
        }else{//私聊  群组创建uni和uni操作
            // If any chosen user is already in the list, the whole add is aborted with a toast and
            // the dialog is closed; the placeholder row is skipped.
            for (int i=0;i<mMembersDatas.size();i++){
                if(!mMembersDatas.get(i).getUser_id().equals("btnAdd")) {
                    for (int j = 0; j < addUserJA.length(); j++) {
                        if (addUserJA.optJSONObject(j).optString("user_id").equals(mMembersDatas.get(i).getUser_id())) {
                            AppHelperBase.showToast(context, "该用户已存在");
                            AppHelperBase.closeLoadingDialog(context);
                            return;
                        }
                    }
                }
            }
            // The group name given to starrtc at creation is the first chosen contact's name; the
            // HTTP side gets a full name list later.
            groupName = addUserJA.optJSONObject(0).optString("name");//默认群名称为新成员的名称
            groupManager.createGroup(groupName, new IXHResultCallback() {
                @Override
                public void success(Object o) {
                    try {
                        // On success, the starrtc result object is the new group's id.
                        final String newGroupId = (String) o;
                        JSONArray userJA = new JSONArray();
                        // userJA lists the current members (without the placeholder) first, then
                        // the chosen users, and this order carries through to the id list, the
                        // generated name and the invitation payload.
                        for (int i = 0; i < mMembersDatas.size(); i++) {
                            if (!mMembersDatas.get(i).getUser_id().equals("btnAdd")) {//群成员id
                                JSONObject jsonNew = new JSONObject();
                                jsonNew.put("user_id", mMembersDatas.get(i).getUser_id());
                                jsonNew.put("name", mMembersDatas.get(i).getName());
                                jsonNew.put("avatar",mMembersDatas.get(i).getAvatar());
                                userJA.put(jsonNew);
                            }
                        }
                        //将新的成员信息添加到群成员中
                        for (int i = 0; i < addUserJA.length(); i++) {
                            userJA.put(addUserJA.optJSONObject(i));
                        }
                        ArrayList<String> ids = new ArrayList<>();
                        String groupName = "";
                        // Joins each member's name, or their id when the name is empty, with "、".
                        // Example: "Ann" and an unnamed "u2" give "Ann、u2、", which the next step
                        // trims to "Ann、u2".
                        for (int i = 0; i < userJA.length(); i++) {
                            ids.add(userJA.optJSONObject(i).optString("user_id"));
                            if(!userJA.optJSONObject(i).optString("name").isEmpty()){
                                groupName = groupName + userJA.optJSONObject(i).optString("name")+"、";
                            }else{
                                groupName = groupName + userJA.optJSONObject(i).optString("user_id")+"、";
                            }
                        }

                        final String finalGroupName = groupName.substring(0,groupName.length()-1);
                        // Members are added in starrtc before the HTTP create call, which only
                        // runs on success; on failure, nothing is saved on the server and the
                        // dialog is closed.
                        groupManager.addGroupMembers(newGroupId, ids, new IXHResultCallback() {
                            @Override
                            public void success(Object o) {
                                creteGroupMethod(newGroupId,"",finalGroupName,userJA);
                            }

                            @Override
                            public void failed(String s) {
                                MLOC.showMsg(context, "成员添加失败");
                                AppHelperBase.closeLoadingDialog(context);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppHelperBase.closeLoadingDialog(context);
                    }
                }

                @Override
                public void failed(String s) {
                    MLOC.showMsg(context, s);
                    AppHelperBase.closeLoadingDialog(context);
                }
            });

        }
    }
    /**
     * 群聊创建http
     */
    public void creteGroupMethod(final String groupId, final String avatar, final String groupName, final JSONArray userJA){
        AppHelperBase.ThreadMethod(context, new AppHelperBase.ThreadInterface() {
            @Override
            public String getData() {
                return NetInterfaceLayer.http_createGroup(groupId, "", userJA);
            }
            @Override
            public void setData(String v) {
                try {
                    JSONObject jsonObject = new JSONObject(v);
                    if(jsonObject.optInt("code")==200){
                        getGroupAvatar(userJA, new GetGroupAvatarInterface() {
                            @Override
                            public void result(boolean success, String msg, String group_avatar) {
                                if(success){
                                    try {
                                        // number counts every entry in userJA, which includes the
                                        // existing chat members and the newly chosen users.
                                        groupInfoJO.put("number",userJA.length());
                                        groupInfoJO.put("group_id",groupId);
                                        groupInfoJO.put("group_name",groupName);
                                        groupInfoJO.put("now_group_members",userJA);

                                        // historyBeanC2C is a static bean shared with C2CActivity;
                                        // it is rewritten here into a group entry keyed by
                                        // groupId, with the time in seconds and one unread
                                        // message.
                                        C2CActivity.historyBeanC2C.setType("group");
                                        C2CActivity.historyBeanC2C.setLastTimeLong(System.currentTimeMillis()/1000);
                                        C2CActivity.historyBeanC2C.setLastMsg("");
                                        C2CActivity.historyBeanC2C.setSessionID(groupId);
                                        C2CActivity.historyBeanC2C.setConversation_id(groupId);
                                        C2CActivity.historyBeanC2C.setGroupName(groupName);
                                        C2CActivity.historyBeanC2C.setGroup_avatar(group_avatar);
                                        C2CActivity.historyBeanC2C.setGroupInfo(groupInfoJO.toString());
                                        C2CActivity.historyBeanC2C.setGroupId(groupId);
                                        C2CActivity.historyBeanC2C.setNewMsgCount(1);
                                        //出现群聊数据库信息表
                                        MLOC.addHistory(C2CActivity.historyBeanC2C, true);
                                        // The avatar is written to the database separately from
                                        // addHistory, so the stored entry carries the newly
                                        // uploaded composite.
                                        CoreDB.updateHistoryAvatar(C2CActivity.historyBeanC2C);

                                        // The settings screen finishes, and the finishC2CActivity
                                        // broadcast goes out before the new chat starts, so
                                        // listeners for that action can close the old one-to-one
                                        // chat.
                                        context.finish();
                                        IntentDispose.sendBroadcast(context,context.getPackageName()+".finishC2CActivity");
                                        // The group's message table is created before C2CActivity
                                        // opens on it.
                                        CoreDB.createMsgTable(groupId);//创建群聊信息表

                                        //跳转整个群聊
                                        Intent intent = new Intent(context, C2CActivity.class);
                                        // For a group chat, session_id, group_id and
                                        // conversation_id are all the group id; openChatC2C
                                        // instead uses a combined id for conversation_id.
                                        intent.putExtra("session_id", groupId);
                                        intent.putExtra("group_id", groupId);
                                        intent.putExtra("conversation_id", groupId);
                                        intent.putExtra("group_info", groupInfoJO.toString());
                                        context.startActivity(intent);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("group_id",groupId);
                                        bundle.putString("groupInfoJO", groupInfoJO.toString());
                                        bundle.putBoolean("isGroup",true);
                                        bundle.putString("real_session_id","");
                                        // The updateValue broadcast carries the refreshed
                                        // groupInfoJO with isGroup true and an empty
                                        // real_session_id.
                                        IntentDispose.sendBroadcast(context,context.getPackageName()+".updateValue",bundle);

                                        //返回添加群成员的数据，使其它个人收到消息
                                        JSONObject addMsg = new JSONObject();
                                        addMsg.put("inviter_id",MLOC.userId);
                                        addMsg.put("inviter_name",MLOC.userName);
                                        String mIds = "";
                                        for (int i = 0; i < userJA.length(); i++) {
                                            mIds = mIds + userJA.optJSONObject(i).optString("user_id") +"、";
                                        }
                                        String mNames = "";
                                        for (int i = 0; i < userJA.length(); i++) {
                                            mNames = mNames + userJA.optJSONObject(i).optString("name") +"、";
                                        }
                                        addMsg.put("ids",mIds);
                                        // Each entry appends "、" even when its name is empty, so
                                        // two unnamed users give "、、", which is trimmed to "、";
                                        // the empty check only matters for an empty member array.
                                        addMsg.put("names",mNames.isEmpty()?mNames:mNames.substring(0,mNames.length()-1));
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("data",addMsg.toString());
                                        bundle1.putString("msgType","group_invitation");
                                        bundle1.putString("msgContent","");
                                        // The invitation goes out as a .sendMsg broadcast with
                                        // type group_invitation, so the actual send is done by
                                        // whichever receiver handles that action.
                                        IntentDispose.sendBroadcast(context,context.getPackageName()+".sendMsg",bundle1);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                AppHelperBase.closeLoadingDialog(context);
                            }
                        });
                    }else{
                        AppHelperBase.showToast(context, jsonObject.optString("message"));
                        AppHelperBase.closeLoadingDialog(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelperBase.closeLoadingDialog(context);
                }
            }
        });
    }

    /**
     * 添加群成员：先加入 starrtc 群组，再提交 http 接口
     * @param addUserJA
     */
    public void addGroupMemberMethod(final JSONArray addUserJA){
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < addUserJA.length(); i++) {
            ids.add(addUserJA.optJSONObject(i).optString("user_id"));
        }
        groupManager.addGroupMembers(mGroupId, ids, new IXHResultCallback() {
            @Override
            public void success(Object o) {
                AppHelperBase.ThreadMethod(context, new AppHelperBase.ThreadInterface() {
                    @Override
                    public String getData() {
                        return NetInterfaceLayer.http_addGroupMember(mGroupId,addUserJA);
                    }
                    @Override
                    public void setData(String v) {
                        try {
                            JSONObject jsonObject = new JSONObject(v);
                            if(jsonObject.optInt("code")==200){
                                for (int i=0;i<addUserJA.length();i++) {
                                    GroupMemberBean bean = new GroupMemberBean();
                                    bean.setUser_id(addUserJA.optJSONObject(i).optString("user_id"));
                                    bean.setName(addUserJA.optJSONObject(i).optString("name"));
                                    bean.setAvatar(addUserJA.optJSONObject(i).optString("avatar"));
                                    // Each new bean is inserted before the last entry, keeping the
                                    // owner's placeholder at the end. Example: [owner, a, b,
                                    // btnAdd] plus c puts c at index 3, giving [owner, a, b, c,
                                    // btnAdd].
                                    mMembersDatas.add(mMembersDatas.size() - 1, bean);
                                }
                                setmMembersDatas(mMembersDatas);
                                // Rebuilds the full member array without the placeholder; it feeds
                                // both setAdapterUi and the avatar composite.
                                final JSONArray dataJA = new JSONArray();
                                for (int i=0;i<mMembersDatas.size();i++){
                                    GroupMemberBean bean = mMembersDatas.get(i);
                                    JSONObject jsonAdd = new JSONObject();
                                    if (!bean.getUser_id().equals("btnAdd")) {
                                        jsonAdd.put("user_id",bean.getUser_id());
                                        jsonAdd.put("name",bean.getName());
                                        jsonAdd.put("avatar",bean.getAvatar());
                                        dataJA.put(jsonAdd);
                                    }
                                }
                                setAdapterUi(dataJA);
                                getGroupAvatar(dataJA, new GetGroupAvatarInterface() {
                                    @Override
                                    public void result(boolean success, String msg, String group_avatar) {
                                        if(success){
                                            try {
                                                // Only the session id and avatar are set here; the
                                                // rest of the group info was already refreshed by
                                                // setAdapterUi.
                                                C2CActivity.historyBeanC2C.setSessionID(mGroupId);
                                                C2CActivity.historyBeanC2C.setGroup_avatar(group_avatar);
                                                CoreDB.updateHistoryAvatar(C2CActivity.historyBeanC2C);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("group_id",mGroupId);
                                                bundle.putString("groupInfoJO", groupInfoJO.toString());
                                                bundle.putBoolean("isGroup",true);
                                                bundle.putString("real_session_id","");
                                                IntentDispose.sendBroadcast(context,context.getPackageName()+".updateValue",bundle);

                                                //返回添加群成员的数据，使其它个人收到消息
                                                final JSONObject addMsg = new JSONObject();
                                                addMsg.put("inviter_id",MLOC.userId);
                                                addMsg.put("inviter_name",MLOC.userName);
                                                String mIds = "";
                                                // Unlike creteGroupMethod, the invitation lists only
                                                // the newly added users, not the whole group.
                                                for (int i = 0; i < addUserJA.length(); i++) {
                                                    mIds = mIds + addUserJA.optJSONObject(i).optString("user_id") +"、";
                                                }
                                                String mNames = "";
                                                for (int i = 0; i < addUserJA.length(); i++) {
                                                    mNames = mNames + addUserJA.optJSONObject(i).optString("name") +"、";
                                                }
                                                addMsg.put("ids",mIds);
                                                addMsg.put("names",mNames.isEmpty()?mNames:mNames.substring(0,mNames.length()-1));
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putString("data",addMsg.toString());
                                                bundle1.putString("msgType","group_invitation");
                                                bundle1.putString("msgContent","");
                                                IntentDispose.sendBroadcast(context,context.getPackageName()+".sendMsg",bundle1);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        AppHelperBase.closeLoadingDialog(context);
                                    }
                                });
                            }else{
                                AppHelperBase.closeLoadingDialog(context);
                            }
                            // The server message is shown for both success and error codes. On
                            // error, the dialog closes just above; on success, it closes in the
                            // avatar callback.
                            AppHelperBase.showToast(context,jsonObject.optString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppHelperBase.closeLoadingDialog(context);
                        }
                    }
                });
            }

            @Override
            public void failed(String s) {
                MLOC.showMsg(context,"成员添加失败");
                AppHelperBase.closeLoadingDialog(context);
            }
        });
    }

    /**
     * 删除群员信息  http
     * @param position
     * @param groupMemberBean
     */
    public void delGroupMemberMethod(final int position, final GroupMemberBean groupMemberBean){
        AppHelperBase.showLoadingDialog(context,"正在删除...");
        final String userId = groupMemberBean.getUser_id();
        final String userAvatar = groupMemberBean.getAvatar();
        final String userName = groupMemberBean.getName();

        ArrayList<String> ids = new ArrayList<>();
        ids.add(userId);
        groupManager.deleteGroupMembers(mGroupId, ids, new IXHResultCallback() {
            @Override
            public void success(Object o) {
                AppHelperBase.ThreadMethod(context, new AppHelperBase.ThreadInterface() {

                    @Override
                    public String getData() {
                        return NetInterfaceLayer.http_delGroupMember(mGroupId, userId);
                    }
                    @Override
                    public void setData(String v) {
                        try {
                            JSONObject jsonObject = new JSONObject(v);
                            if (jsonObject.optInt("code") == 200) {
                                // Removes the entry at the row position captured when the dialog
                                // was opened.
                                mMembersDatas.remove(position);
                                setmMembersDatas(mMembersDatas);
                                final JSONArray dataJA = new JSONArray();
                                for (int i=0;i<mMembersDatas.size();i++){
                                    GroupMemberBean teamMemberBean = mMembersDatas.get(i);
                                    JSONObject jsonAdd = new JSONObject();
                                    if (!teamMemberBean.getUser_id().equals("btnAdd")) {
                                        jsonAdd.put("user_id",teamMemberBean.getUser_id());
                                        jsonAdd.put("name",teamMemberBean.getName());
                                        jsonAdd.put("avatar",teamMemberBean.getAvatar());
                                        dataJA.put(jsonAdd);
                                    }
                                }
                                setAdapterUi(dataJA);
                                getGroupAvatar(dataJA, new GetGroupAvatarInterface() {
                                    @Override
                                    public void result(boolean success, String msg, String group_avatar) {
                                        if(success){
                                            try {
                                                C2CActivity.historyBeanC2C.setSessionID(mGroupId);
                                                C2CActivity.historyBeanC2C.setGroup_avatar(group_avatar);
                                                CoreDB.updateHistoryAvatar(C2CActivity.historyBeanC2C);
                                                // The kick-out payload names the acting user
                                                // (handler_*) and the removed user (kickouter_*),
                                                // and it is used for both the group broadcast and
                                                // the direct notice.
                                                final JSONObject addMsg = new JSONObject();
                                                addMsg.put("handler_id",MLOC.userId);
                                                addMsg.put("handler_name",MLOC.userName);
                                                addMsg.put("kickouter_uid",userId);
                                                addMsg.put("kickouter_name",userName);
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putString("data",addMsg.toString());
                                                bundle1.putString("msgType","group_kickout");
                                                bundle1.putString("msgContent","");

                                                Bundle bundle = new Bundle();
                                                bundle.putString("group_id",mGroupId);
                                                bundle.putString("groupInfoJO", groupInfoJO.toString());
                                                bundle.putBoolean("isGroup",true);
                                                bundle.putString("real_session_id","");
                                                // The group info update is broadcast before the
                                                // group_kickout message, so receivers have the new
                                                // member list when the message arrives.
                                                IntentDispose.sendBroadcast(context, context.getPackageName() + ".updateValue", bundle);
                                                IntentDispose.sendBroadcast(context,context.getPackageName()+".sendMsg",bundle1);

                                                // The direct notice carries the removed user's id
                                                // and the payload; handler sends it after 1000 ms
                                                // through sendMsg.
                                                Bundle bundle2 = new Bundle();
                                                bundle2.putString("mTargetId",userId);
                                                bundle2.putString("jsonObject",addMsg.toString());
                                                Message message = new Message();
                                                message.setData(bundle2);
                                                message.what = HANDLER_SEND_MSG;
                                                handler.sendMessageDelayed(message,1000);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        AppHelperBase.closeLoadingDialog(context);
                                    }
                                });
                            }else{
                                AppHelperBase.showToast(context, jsonObject.optString("message"));
                                AppHelperBase.closeLoadingDialog(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppHelperBase.closeLoadingDialog(context);
                        }
                    }
                });
            }
            @Override
            public void failed(String s) {
                MLOC.showMsg(context,"成员删除失败");
                AppHelperBase.closeLoadingDialog(context);
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. It turns a HANDLER_SEND_MSG message into a group_kickout message addressed to
     * the removed user, under their private conversation id.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLER_SEND_MSG){
                try {
                    Bundle bundle = msg.getData();
                    String mTargetId = bundle.getString("mTargetId");
                    String jsonObject = bundle.getString("jsonObject");
                    String mTargetId1 = mTargetId;
                    // projectTag is stripped from both ids with replaceAll, which treats the tag
                    // as a regular expression, so the two bare ids are compared.
                    if(mTargetId.contains(MLOC.projectTag)){
                        mTargetId1 = mTargetId.replaceAll(MLOC.projectTag,"");
                    }
                    String userId1 = MLOC.userId;
                    if(MLOC.userId.contains(MLOC.projectTag)){
                        userId1 = MLOC.userId.replaceAll(MLOC.projectTag,"");
                    }
                    // The sign of NumAddSubMulDiv.subStr picks which bare id follows projectTag.
                    // openChatC2C uses the same rule, so both build the same conversation id for a
                    // given pair. A result that does not parse as an int throws and is caught
                    // below.
                    int subStr = Integer.valueOf(NumAddSubMulDiv.subStr(userId1, mTargetId1));
                    String sendId ="";
                    if(subStr>0){
                        sendId = MLOC.projectTag  + mTargetId1 + userId1;
                    }else{
                        sendId = MLOC.projectTag  + userId1 + mTargetId1;
                    }
                    // The random 10-character id becomes the msg_id of the record that sendMsg
                    // builds.
                    String tmpId = AppHelperBase.getRandomString(10, System.currentTimeMillis());
                    // dbData is null, so sendMsg builds the record itself; the session and
                    // real_session_id are both the group id, while the starrtc target is the
                    // removed user.
                    sendMsg(mTargetId,mGroupId,mGroupId,tmpId,sendId,"group_kickout", "", new JSONObject(jsonObject),null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 菜单打开私聊
     * @param groupMemberBean 私聊成员信息
     */
    public void openChatC2C(final GroupMemberBean groupMemberBean){
        AppHelperBase.showLoadingDialog(context,"打开私聊中...");
        try {
            final String user_id = groupMemberBean.getUser_id();
            final String avatar = groupMemberBean.getAvatar();
            final String name = groupMemberBean.getName();

            String u1 = user_id;
            if(user_id.contains(MLOC.projectTag)){
                u1 = user_id.replaceAll(MLOC.projectTag,"");
            }
            String userId1 = MLOC.userId;
            if(MLOC.userId.contains(MLOC.projectTag)){
                userId1 = MLOC.userId.replaceAll(MLOC.projectTag,"");
            }
            // Example: with bare ids "12" for self and "7" for the member, a positive result gives
            // projectTag+"712" and anything else gives projectTag+"127"; group_id and
            // conversation_id always match.
            int subStr = Integer.valueOf(NumAddSubMulDiv.subStr(userId1, u1));
            String group_id = "";
            String conversation_id = "";
            if(subStr>0){
                conversation_id = MLOC.projectTag  + u1 + userId1;
                group_id = conversation_id;
            }else{
                conversation_id = MLOC.projectTag  + userId1 + u1;
                group_id = conversation_id;
            }
            // The first private chat with this user is created on the server as a two-member group
            // named by the combined id.
            if(!CoreDB.isExistenceC2C(user_id)) {
                JSONArray dataJA = new JSONArray();
                JSONObject obj1 = new JSONObject();
                obj1.put("user_id", MLOC.userId);
                obj1.put("name", MLOC.userName);
                obj1.put("avatar", MLOC.userAvatar);
                JSONObject obj2 = new JSONObject();
                obj2.put("user_id", user_id);
                obj2.put("name", name);
                obj2.put("avatar", avatar);
                dataJA.put(obj1);
                dataJA.put(obj2);
                // The request carries the combined id, the other user's avatar, and both users
                // with the current user first.
                JSONObject dataJO = new JSONObject();
                dataJO.put("group_id", group_id);
                dataJO.put("avatar", avatar);
                dataJO.put("users", dataJA);

                final String finalGroup_id = conversation_id;
                RetrofitHelper.Retrofit_CreateGroup(dataJO, new RetrofitHelper.RetrofitResultInterface() {
                    @Override
                    public void Result(boolean isSuccess, int code, String data, String error, String jsonResult) {
                        try {
                            if (isSuccess && code == 200) {
                                // The history entry uses the other user's id as session and group
                                // id, the combined id as conversation id, and type "group", the
                                // same as group chats.
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.setType("group");
                                historyBean.setLastTimeLong(System.currentTimeMillis() / 1000);
                                historyBean.setLastMsg("");
                                historyBean.setSessionID(user_id);
                                historyBean.setConversation_id(finalGroup_id);
                                historyBean.setGroupId(user_id);
                                historyBean.setGroupName(name);
                                historyBean.setGroup_avatar(avatar);
                                historyBean.setNewMsgCount(1);
                                MLOC.addHistory(historyBean, true);
                                MLOC.updateHistory(historyBean);
                                CoreDB.updateHistoryAvatar(historyBean);
                                CoreDB.createMsgTable(user_id);

                                // Same swap as after group creation: this screen finishes,
                                // existing chat screens are told to close, and the private chat
                                // opens.
                                context.finish();
                                IntentDispose.sendBroadcast(context,context.getPackageName()+".finishC2CActivity");
                                Intent intent = new Intent(context, C2CActivity.class);
                                intent.putExtra("session_id", user_id);
                                intent.putExtra("group_info", "");
                                intent.putExtra("group_id", user_id);
                                intent.putExtra("conversation_id", finalGroup_id);
                                context.startActivity(intent);
                            } else {
                                AppHelperBase.showToast(context, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppHelperBase.closeLoadingDialog(context);
                    }
                    @Override
                    public void Progress(long currentBytes) {
                    }
                });
            }else{
                // For an existing chat, the static CoreDB.MSG_TABLE is pointed at this user's
                // table before the chat opens, and this screen stays open.
                CoreDB.MSG_TABLE = "allMsgTable_" + user_id;
                Intent intent = new Intent(context, C2CActivity.class);
                intent.putExtra("session_id", user_id);
                intent.putExtra("group_info", "");
                intent.putExtra("group_id", user_id);
                intent.putExtra("conversation_id", conversation_id);
                context.startActivity(intent);
                AppHelperBase.closeLoadingDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppHelperBase.closeLoadingDialog(context);
        }
    }

    /**
     * Overwritten by every getGroupAvatar call; the callback passed in is the one that is actually
     * invoked.
     */
    GetGroupAvatarInterface getGroupAvatarInterface;
    public interface GetGroupAvatarInterface{
        void result(boolean isSuccess, String msg, String avatar);
    }
    /**
     * Combines up to the first nine members' avatars into one image, with a fixed default image
     * URL for members without one. The image is built by CombineBitmap with size 180 and gap 10,
     * saved as a JPEG at quality 50 and uploaded. The reply's data is DES3-decoded to an array,
     * and its first entry, prefixed with MLOC.ipAdd, is passed to callback; every failure inside
     * the completion and upload handlers reports false with an empty avatar.
     */
    public void getGroupAvatar(JSONArray dataJA, final GetGroupAvatarInterface callback){
        this.getGroupAvatarInterface = callback;
        // The URL count is the member count capped at nine, so 12 members give 9 URLs, 4 give 4,
        // and an empty array gives none.
        String[] urls = new String[dataJA.length()<=9?dataJA.length():9];
        for (int i=0;i<urls.length;i++){
            if(dataJA.optJSONObject(i).optString("avatar").isEmpty()) {
                urls[i] = "http://cdn.example/static/skin/images/wunengmoren.png";
            }else{
                urls[i] = dataJA.optJSONObject(i).optString("avatar");
            }
        }
        CombineBitmap.init(context).setLayoutManager(new WechatLayoutManager())
                .setSize(180)
                .setGap(10)
                .setGapColor(context.getResources().getColor(R.color.color_dddddd))
                .setUrls(urls)
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        try {
                            // The timestamp in the file name gives each composite its own cache
                            // file.
                            String groupAvatarPath = AppFileSystem.savePath + AppFileSystem.imgCache + (System.currentTimeMillis())+"groupAvatar.jpg";
                            BitmapDispose.saveBitmap_JPEG(groupAvatarPath, bitmap, 50);
                            JSONArray filePathsJA = new JSONArray();
                            filePathsJA.put(groupAvatarPath);
                            RetrofitHelper.retrofit_upload_files(filePathsJA, new RetrofitHelper.RetrofitResultInterface() {
                                @Override
                                public void Result(boolean isSuccess, int code, String data, String error, String jsonResult) {
                                    if(isSuccess && code ==200){
                                        try {
                                            String dataResult = NetInterfaceLayer.des3.decode(data);
                                            JSONArray dataJA = new JSONArray(dataResult);
                                            // On success, the callback receives true, the upload's
                                            // error text as msg, and the absolute avatar URL.
                                            callback.result(isSuccess, error, MLOC.ipAdd+dataJA.optString(0));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            callback.result(false, e.getMessage(), "");
                                        }
                                    }else{
                                        callback.result(false, error, "");
                                    }
                                }
                                @Override
                                public void Progress(long currentBytes) {
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            callback.result(false, e.getMessage(), "");
                        }
                    }
                })
                .build();
    }
    /**
     * 更新会话数据到界面
     * @param dataJA
     */
    public void setAdapterUi(final JSONArray dataJA){
        try {
            String groupName = context.getGroupName(dataJA);
            groupInfoJO.put("number",dataJA.length());
            groupInfoJO.put("group_id",mGroupId);
            groupInfoJO.put("group_name",groupName);
            groupInfoJO.put("now_group_members",dataJA);
            C2CActivity.historyBeanC2C.setGroupId(mGroupId);
            C2CActivity.historyBeanC2C.setSessionID(mGroupId);
            C2CActivity.historyBeanC2C.setGroupName(groupName);
            C2CActivity.historyBeanC2C.setName(C2CActivity.historyBeanC2C.getName());
            C2CActivity.historyBeanC2C.setGroupInfo(groupInfoJO.toString());
            MLOC.updateHistory(C2CActivity.historyBeanC2C);
            CoreDB.updateHistoryName(C2CActivity.historyBeanC2C);
            // A custom conversation name, when set, wins over the name generated from the members.
            if(!C2CActivity.historyBeanC2C.getName().isEmpty()) {
                context.group_name_tv.setText(C2CActivity.historyBeanC2C.getName());
            }else{
                context.group_name_tv.setText(C2CActivity.historyBeanC2C.getGroupName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("data",groupInfoJO.toString());
            IntentDispose.sendBroadcast(context,context.getPackageName()+".updateDataMsgContent",bundle);
            IntentDispose.sendBroadcast(context,context.getPackageName()+".updateDataMsgList",bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 设置群信息
     * @param groupId
     * @param number
     * @param groupName
     * @param members
     */
    public JSONObject setGroupInfoMethod(String groupId,String number,String groupName,JSONArray members){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("last_user_name", MLOC.userName);
            jsonObject.put("number",number);
            jsonObject.put("group_id",groupId);
            jsonObject.put("group_name",groupName);
            jsonObject.put("now_group_members",members);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 发送UNI消息的方法
     * @param targetId 发送对象的ID
     * @param targetgid 会话群ID，写入 session_id
     * @param real_session_id 非空时写入消息的 real_session_id
     * @param tmpId 本地添加消息时使用的临时ID
     * @param sendId 消息会话ID
     * @param type 消息类型
     * @param content 消息内容，文本消息且 jsonObject 为空时使用
     * @param jsonObject 发送UNI消息实体
     * @param dbData  从数据库读取到的消息实体
     */
    public MessageBean sendMsg( final String targetId, final String targetgid, final String real_session_id, final String tmpId, final String sendId, final String type, String content, JSONObject jsonObject, JSONObject dbData){
        // A one-element array lets the anonymous callback keep the message returned by
        // sendMessage.
        final XHIMMessage[] imM ={null};
        // Times are in seconds; a caller-supplied record keeps its createtime string, and a
        // missing or empty one falls back to now.
        long createTime = System.currentTimeMillis()/1000;
        if(dbData!=null) {
            if(dbData.optString("createtime").isEmpty()){
                createTime = System.currentTimeMillis()/1000;
            }else {
                createTime = Long.valueOf(dbData.optString("createtime"));
            }
        }
        try {
            // A text message with no jsonObject wraps the content, so "hi" becomes {"text":"hi"};
            // in every other case, the JSON text of jsonObject becomes the content.
            if(type.equals("text")){
                if(jsonObject==null) {
                    jsonObject = new JSONObject();
                    jsonObject.put("text", content);
                    content = jsonObject.toString();
                }else{
                    content = jsonObject.toString();
                }
            }else {
                content = jsonObject.toString();
            }

            // The record is only built when the caller did not pass one. It holds the sender, a
            // group info snapshot, the session (targetgid), the conversation (sendId) and the
            // type, and real_session_id is included only when non-empty.
            if(dbData==null) {
                dbData = new JSONObject();
                dbData.put("content",content);
                dbData.put("createtime",createTime);
                dbData.put("msg_id",tmpId);
                dbData.put("msg_uid",MLOC.userId);
                if(!real_session_id.isEmpty()){
                    dbData.put("real_session_id",real_session_id);
                }
                dbData.put("avatar",MLOC.userAvatar);
                // last_user_name is stamped on the shared groupInfoJO itself, so it also appears
                // in later broadcasts of the group info.
                groupInfoJO.put("last_user_name",MLOC.userName);
                dbData.put("session_id",targetgid);
                dbData.put("name",C2CActivity.historyBeanC2C.getGroupName());
                dbData.put("group_info",groupInfoJO.toString());
                dbData.put("group_avatar",C2CActivity.historyBeanC2C.getGroup_avatar());
                dbData.put("now_group_number",groupInfoJO.optString("number"));
                dbData.put("nick_name",C2CActivity.historyBeanC2C.getGroupName());
                dbData.put("conversation_id",sendId);
                dbData.put("type",type);
                dbData.put("user_name",MLOC.userName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.e("uni交互:","是否登录starrtc："+ XHClient.getInstance().getIsOnline());
            // If the starrtc client is offline, it is re-initialised here, before the server call
            // whose callback does the starrtc send.
            if(!XHClient.getInstance().getIsOnline()) {//未登录 starrtc 时重新初始化
                MLOC.initStarrtc();
            }
            RetrofitHelper.Retrofit_SendMsg(dbData, new RetrofitHelper.RetrofitResultInterface() {
                @Override
                public void Result(boolean isSuccess, int code, String data, String error, String jsonResult) {
                    JSONObject jsonMsg = new JSONObject();
                    try {
                        jsonMsg = new JSONObject(jsonResult);
                        DES3 des3 = new DES3();
                        final String des3Data = des3.encode(jsonMsg.toString());
                        // Non-200 server results are dropped, with no starrtc send and no callback
                        // to the caller.
                        if (isSuccess && code == 200) {
                            imM[0] = XHClient.getInstance().getChatManager().sendMessage(des3Data, targetId, new IXHResultCallback() {
                                @Override
                                public void success(Object o) {
                                    MLOC.d("uni交互 IM_C2C  成功", "消息序号：" + o);
                                }
                                @Override
                                public void failed(String s) {
                                    MLOC.d("IM_C2C  失败", "消息序号：" + s);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void Progress(long currentBytes) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the name label and rounded head image of one item_group_member row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView vUserId;
        public CustomRoundAngleImageView vHeadImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            vUserId = (TextView) itemView.findViewById(R.id.item_id);
            vHeadImage = (CustomRoundAngleImageView)itemView.findViewById(R.id.head_img);
        }
    }
}
