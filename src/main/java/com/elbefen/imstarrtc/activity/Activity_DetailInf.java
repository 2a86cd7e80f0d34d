/*
 * Shows one contact's profile, read from a per-account greenDAO database whose file name is built
 * from values loaded through MLOC.loadSharedData. The screen also lets the user dial the contact
 * or open a one-to-one chat. onCreate looks the record up by the "id" extra, fills the views, and
 * wires the back, phone and send buttons. The send button feeds openChatC2C. That method either
 * opens an existing local chat at once, or first asks the server to create the conversation and
 * records it in history and the local message store. The DevOpenHelper opened in onCreate stays in
 * a field so onDestroy can close it.
 */
package com.elbefen.imstarrtc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.bean.GroupMemberBean;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.UserDBBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.greendaodemo.db.DaoMaster;
import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;
import com.elbefen.imstarrtc.greendaodemo.db.UserDBBeanDao;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.helper.NumAddSubMulDiv;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;
import com.elbefen.imstarrtc.retrofit.RetrofitHelper;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人详情
 *
 */
public class Activity_DetailInf extends Activity {
    /**
     * Session over the per-account database, used in onCreate to query the contact.
     */
    private DaoSession daoSession;
    /**
     * Kept as a field because onDestroy must close the database it opened.
     */
    private DaoMaster.DevOpenHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailinfpage);
        SystemBarTintManager.setSystemTitleColorResource(Activity_DetailInf.this, R.color.app_color, false);
        /******************************** 查找本地数据 **************************************/
        final Integer id = getIntent().getIntExtra("id", 1);
        // The stored own id also decides below whether the send button shows, by comparison with
        // the contact's id as text.
        String uID = MLOC.loadSharedData(this, "userId1", "");//ID
        String realId = MLOC.loadSharedData(this, "realId", "");//用户ID
        String appName = MLOC.loadSharedData(this, "appName", "");//应用名称
        // The file name joins app name, own id, the literal "1_" and the real id, so each account
        // gets its own file; for appName "A", uID "7" and realId "9" it is "A71_9.db".
        helper = new DaoMaster.DevOpenHelper(this, appName + uID + "1_" + realId + ".db");
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        daoSession = master.newSession();
        // Matches on the id from the "id" extra, which falls back to 1 when the caller sets none.
        QueryBuilder queryBuilder = daoSession.getUserDBBeanDao().queryBuilder();
        queryBuilder.where(UserDBBeanDao.Properties.Id.eq(id));
        final List<UserDBBean> userDBBeans = queryBuilder.list();
        Log.e("uni交互:", "通讯录：" + userDBBeans);
        // A null or empty result closes the screen; the return is needed because finish does not
        // stop onCreate, and get(0) below would otherwise throw.
        if (userDBBeans == null || userDBBeans.size() == 0) {
            Log.e("uni交互:", "通讯录1");
            Toast.makeText(this, "没有找到这个用户", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        //不然就拿到用户的信息显示出来
        Log.e("uni交互:", "通讯录2");
        // Only the first match is used, both for the views and for the phone dialog.
        final UserDBBean content = userDBBeans.get(0);

        // The default head image shows while loading and also when the face cannot be loaded.
        Glide.with(this).load(content.getFace()).centerCrop().placeholder(R.drawable.rtc_defaulthead).error(R.drawable.rtc_defaulthead).into((ImageView) findViewById(R.id.user_face));/**头像*/

        ((TextView) findViewById(R.id.tv_name)).setText(content.real_name);
        ((TextView) findViewById(R.id.tv_3)).setText(content.getPhone());
        ((TextView) findViewById(R.id.tv_6)).setText(content.getAddress());
        ((TextView) findViewById(R.id.tv_7)).setText(content.getQq());
        ((TextView) findViewById(R.id.tv_8)).setText(content.getEmail());
        ((TextView) findViewById(R.id.tv_9)).setText(content.getDescription());
        // These lookups can throw, for example on a null group, role, sex or birthday; any
        // exception skips the rest of this block and leaves those views as the layout set them.
        // Sex "0" picks the first label and any other value the second; a birthday of "0" shows as
        // empty.
        try {
            ((TextView) findViewById(R.id.tv_1)).setText(content.getGroupDBBean().getName());/**用户组名称*/
            ((TextView) findViewById(R.id.tv_2)).setText(content.getRoleDBBean().getTitle());/**用户组对应人员角色标题*/
            ((TextView) findViewById(R.id.tv_4)).setText(content.getSex().equals("0") ? "男" : "女");
            ((TextView) findViewById(R.id.tv_5)).setText(content.getBirthday().equals("0") ? "" : content.getBirthday());
        } catch (Exception e) {
        }
        // The send button shows only when the stored own id differs from the contact id as text,
        // so with uID "12" and id 12 it is hidden and no chat with oneself can start.
        try {
            // 如果当前用户ID不等于我的ID时,可以发起消息.
            if (!uID.equals("" + content.getId())) {
                findViewById(R.id.send).setVisibility(View.VISIBLE);
            } else {//不能发给自己
                findViewById(R.id.send).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        findViewById(R.id.title_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null phone number makes the row do nothing.
                if (TextUtils.isEmpty(content.getPhone())) return;
                BaseDialog dialog = new BaseDialog(Activity_DetailInf.this, "base", 200, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String text) {
                        // Any dialog button dismisses it; only the confirm button goes on to dial.
                        dialog.dismiss();
                        if (view.getId() == R.id.dialogsure) {
                            try {
                                // ACTION_DIAL opens the dialer with the number filled in rather
                                // than placing the call; a failure to start it is only logged.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content.getPhone()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Activity_DetailInf.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setContentText("是否拨打" + content.getPhone());
                dialog.setTitleText("提示");
                dialog.show();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupMemberBean bean = new GroupMemberBean();
                UserDBBean user = userDBBeans.get(0);
                // The chat id is the contact's id prefixed with MLOC.projectTag, the form that
                // openChatC2C strips and compares.
                bean.setUser_id(MLOC.projectTag + user.getId());
                bean.setName(user.getReal_name());
                bean.setAvatar(user.getFace());
                openChatC2C(Activity_DetailInf.this, bean);
            }
        });
    }

    /**
     * 发起聊天
     */
    public void openChatC2C(final Context context, GroupMemberBean bean) {
        // The loading dialog opened here must close on every path: right after opening an existing
        // chat, in the network callback, or in the outer catch.
        AppHelperBase.showLoadingDialog(context, "打开私聊中...");
        try {
            final String user_id = bean.getUser_id();
            final String avatar = bean.getAvatar();
            final String name = bean.getName();
            String userId1 = user_id;
            // Both ids lose the project tag before their order is decided, so tagged and untagged
            // ids are treated alike.
            if (userId1.contains(MLOC.projectTag))
                userId1 = userId1.replaceAll(MLOC.projectTag, "");
            String userId2 = MLOC.userId;
            if (userId2.contains(MLOC.projectTag))
                userId2 = userId2.replaceAll(MLOC.projectTag, "");
            // The bare ids go to NumAddSubMulDiv.subStr, and the result parsed as an int picks the
            // concatenation order: a positive value puts the partner's id first, otherwise the own
            // id goes first. A result that does not parse throws into the outer catch.
            String r = NumAddSubMulDiv.subStr(userId2, userId1);
            int g = Integer.valueOf(r);
            final String finalGroup_id;
            if (g > 0) finalGroup_id = MLOC.projectTag + userId1 + userId2;
            else finalGroup_id = MLOC.projectTag + userId2 + userId1;

            // When CoreDB.isExistenceC2C reports the partner, the static CoreDB.MSG_TABLE is
            // pointed at that partner's table and the chat opens without a server call.
            if (CoreDB.isExistenceC2C(user_id)) {
                CoreDB.MSG_TABLE = "allMsgTable_" + user_id;
                Intent intent = new Intent(context, C2CActivity.class);
                intent.putExtra("session_id", user_id);
                intent.putExtra("group_info", "");
                intent.putExtra("group_id", user_id);
                intent.putExtra("conversation_id", finalGroup_id);
                context.startActivity(intent);
                AppHelperBase.closeLoadingDialog(context);
            } else {
                // The request body names the conversation by finalGroup_id, carries the partner's
                // avatar, and lists two users: the own account from MLOC fields, then the partner.
                JSONArray array = new JSONArray();
                JSONObject obj_user = new JSONObject();
                obj_user.put("user_id", MLOC.userId);
                obj_user.put("name", MLOC.userName);
                obj_user.put("avatar", MLOC.userAvatar);
                JSONObject obj_partner = new JSONObject();
                obj_partner.put("user_id", user_id);
                obj_partner.put("name", name);
                obj_partner.put("avatar", avatar);
                array.put(obj_user);
                array.put(obj_partner);
                JSONObject obj = new JSONObject();
                obj.put("group_id", finalGroup_id);
                obj.put("avatar", avatar);
                obj.put("users", array);
                RetrofitHelper.Retrofit_CreateGroup(obj, new RetrofitHelper.RetrofitResultInterface() {
                    @Override
                    public void Result(boolean isok, int ReCode, String response, String ErrMsg, String TAG) {
                        try {
                            // Only isok together with code 200 counts as success; anything else
                            // shows ErrMsg.
                            if (isok && ReCode == 200) {
                                // The history entry stores the time in seconds (milliseconds
                                // divided by 1000) and starts with one unread message. It is
                                // added, updated and given its avatar before the message table is
                                // created and the chat opens.
                                HistoryBean bean = new HistoryBean();
                                bean.setType("group");
                                bean.setLastTimeLong(System.currentTimeMillis() / 1000);
                                bean.setLastMsg("");
                                bean.setSessionID(user_id);
                                bean.setConversation_id(finalGroup_id);
                                bean.setGroupId(user_id);
                                bean.setGroupName(name);
                                bean.setGroup_avatar(avatar);
                                bean.setNewMsgCount(1);
                                MLOC.addHistory(bean, true);
                                MLOC.updateHistory(bean);
                                CoreDB.updateHistoryAvatar(bean);
                                CoreDB.createMsgTable(user_id);
                                Intent intent = new Intent(context, C2CActivity.class);
                                intent.putExtra("session_id", user_id);
                                intent.putExtra("group_info", "");
                                intent.putExtra("group_id", user_id);
                                intent.putExtra("conversation_id", finalGroup_id);
                                context.startActivity(intent);
                            } else {
                                AppHelperBase.showToast(context, ErrMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try, so the loading dialog closes on success, on an
                        // error response and on an exception alike.
                        AppHelperBase.closeLoadingDialog(context);
                    }

                    @Override
                    public void Progress(long progress) {

                    }
                });

            }
        } catch (Exception e) {
            // Any failure before the request is sent, such as an id that does not parse, ends
            // here; closing the dialog keeps it from staying on screen.
            e.printStackTrace();
            AppHelperBase.closeLoadingDialog(context);
        }
    }

    /** The database opened in onCreate is closed with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
    }
}
