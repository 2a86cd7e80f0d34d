/*
 * Opens the same per-account contact database as the detail screen and fills a multi-select list
 * from it. FilterGroupUtil reports department picks to showGroup, which refills the list in place.
 * Picks are kept by contact id, apart from the list, so they survive filtering. The confirm button
 * turns them, in the order they were made, into the "data_JA" result.
 */
package com.elbefen.imstarrtc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.base.CommonAdapter;
import com.elbefen.imstarrtc.adapter.base.ViewHolder;
import com.elbefen.imstarrtc.bean.UserDBBean;
import com.elbefen.imstarrtc.greendaodemo.db.DaoMaster;
import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;
import com.elbefen.imstarrtc.greendaodemo.db.UserDBBeanDao;
import com.elbefen.imstarrtc.utils.screen.FilterGroupUtil;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人: lists the contacts of the per-account database for picking several, narrowed by the
 * department filter, and returns the picks as "data_JA" = [{user_id, name, avatar}].
 */
public class Activity_Choose_Contact1 extends Activity {
    private DaoSession daoSession;
    private CommonAdapter<UserDBBean> adapter;
    /**
     * The adapter's own backing list, so showGroup must change its contents and not replace it.
     */
    private final List<UserDBBean> users = new ArrayList<>();
    // Picks in the order they were made, kept while the filter changes the list.
    private final Map<Long, UserDBBean> chosen = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact1);
        // The same database file as Activity_DetailInf.
        String uID = MLOC.loadSharedData(this, "userId1", "");
        String realId = MLOC.loadSharedData(this, "realId", "");
        String appName = MLOC.loadSharedData(this, "appName", "");
        // The file name is appName + uID + "1_" + realId + ".db", e.g. appName "a", uID "7",
        // realId "9" give "a71_9.db".
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, appName + uID + "1_" + realId + ".db");
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        // The first load is unfiltered, the same as choosing an empty groupId.
        users.addAll(daoSession.getUserDBBeanDao().queryBuilder().list());

        adapter = new CommonAdapter<UserDBBean>(this, users, R.layout.item_choose_contact1) {
            @Override
            public void convert(ViewHolder helper, UserDBBean item) {
                helper.setText(R.id.choose_name, item.getReal_name());
                ((CheckBox) helper.getView(R.id.choose_cb)).setChecked(chosen.containsKey(item.getId()));
                Glide.with(Activity_Choose_Contact1.this).load(item.getFace()).centerCrop().placeholder(R.drawable.rtc_defaulthead).error(R.drawable.rtc_defaulthead).into((ImageView) helper.getView(R.id.choose_avatar));
            }
        };
        ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener((parent, view, position, id) -> {
            UserDBBean user = users.get(position);
            // A toggle: if remove finds the id, that removal is the deselect; if it returns null,
            // the contact was not picked and is added.
            if (chosen.remove(user.getId()) == null) chosen.put(user.getId(), user);
            adapter.notifyDataSetChanged();
        });

        FilterGroupUtil filterGroupUtil = new FilterGroupUtil(findViewById(R.id.ll_group_filter), (LinearLayout) findViewById(R.id.ll_list_all), daoSession);
        // The department name is not used; only its id and the extra ids go to showGroup.
        filterGroupUtil.setListClickListener((name, roleId, all) -> showGroup(roleId, all));

        findViewById(R.id.title_left_icon).setOnClickListener(v -> finish());
        findViewById(R.id.choose_sure).setOnClickListener(v -> {
            // The caller reads at least the first pick, so nothing is returned without one.
            if (chosen.isEmpty()) return;
            try {
                JSONArray ja = new JSONArray();
                for (UserDBBean user : chosen.values()) {
                    JSONObject jo = new JSONObject();
                    // The id is a Long and is returned as a string, e.g. 12 becomes "12".
                    jo.put("user_id", "" + user.getId());
                    jo.put("name", user.getReal_name());
                    jo.put("avatar", user.getFace());
                    ja.put(jo);
                }
                Intent data = new Intent();
                data.putExtra("data_JA", ja.toString());
                setResult(RESULT_OK, data);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists the members of department groupId and of the departments in all; an empty groupId
     * ("所有部门") lists everyone.
     */
    private void showGroup(String groupId, String[] all) {
        QueryBuilder<UserDBBean> queryBuilder = daoSession.getUserDBBeanDao().queryBuilder();
        if (!TextUtils.isEmpty(groupId)) {
            List<Long> ids = new ArrayList<>();
            // Department ids must be numeric strings; Long.valueOf throws on anything else.
            ids.add(Long.valueOf(groupId));
            if (all != null) {
                for (String s : all) ids.add(Long.valueOf(s));
            }
            // E.g. groupId "3" with all ["5","8"] gives Group_id IN (3, 5, 8).
            queryBuilder.where(UserDBBeanDao.Properties.Group_id.in(ids));
        }
        // The picks in chosen are untouched, so hidden contacts stay picked and are still
        // returned.
        users.clear();
        users.addAll(queryBuilder.list());
        adapter.notifyDataSetChanged();
    }
}
