/*
 * Tests Activity_Choose_Contact1 on a greenDAO contact database written by fillContacts, which
 * DetailInfTest also calls. fillContacts saves appName, userId1 and realId, then writes five
 * departments, two roles and five users into the database file the activities open for those
 * values. setUp saves isSelectChoose as "true" before starting the picker, as the settings screen
 * does before its "+". One test checks that picked contacts come back in the result intent, the
 * other walks the two-level department filter and checks how it narrows the contact list.
 */
package com.elbefen.imstarrtc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.bean.GroupDBBean;
import com.elbefen.imstarrtc.bean.RoleDBBean;
import com.elbefen.imstarrtc.bean.UserDBBean;
import com.elbefen.imstarrtc.greendaodemo.db.DaoMaster;
import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 (pick contacts) and 9 (department filter). */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    /** The account's contact database, named as Activity_DetailInf names it: departments, roles, users. */
    static void fillContacts(Context ctx) {
        MLOC.saveSharedData(ctx, "appName", "demo");
        MLOC.saveSharedData(ctx, "userId1", "10");
        MLOC.saveSharedData(ctx, "realId", "7");
        // The file name must agree with the one the activities derive from the values saved above,
        // or they open an empty database.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx, "demo101_7.db");
        DaoSession s = new DaoMaster(helper.getWritableDatabase()).newSession();
        // Each department gives its parent id, "0" for a top-level one, and a path of ids ending
        // in its own, such as "1_3_5" under "1_3".
        s.getGroupDBBeanDao().insertInTx(new GroupDBBean(1L, "研发部", "0", "2020", "1"),
                new GroupDBBean(2L, "市场部", "0", "2020", "2"), new GroupDBBean(3L, "前端组", "1", "2020", "1_3"),
                new GroupDBBean(4L, "后端组", "1", "2020", "1_4"), new GroupDBBean(5L, "移动组", "3", "2020", "1_3_5"));
        s.getRoleDBBeanDao().insertInTx(new RoleDBBean(1L, "经理"), new RoleDBBean(2L, "工程师"));
        // The first user fills every field, which DetailInfTest reads back; the rest come from
        // user() with only a name and a department set.
        s.getUserDBBeanDao().insertInTx(
                new UserDBBean(11L, "张三", "", "13800000000", "北京", "10001", "zs@example.com", "研发负责人", "0", "1990-01-02", 1L, 1L),
                user(12L, "李四", 3L), user(13L, "王五", 5L), user(14L, "赵六", 2L), user(15L, "钱七", 4L));
        helper.close();
    }

    private static UserDBBean user(Long id, String name, Long group) {
        // Users from this helper all have the role with id 2 and a gender value of "1".
        return new UserDBBean(id, name, "", "", "", "", "", "", "1", "0", group, 2L);
    }

    private Activity_Choose_Contact1 picker;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        fillContacts(ctx);
        // as the group settings' "+" leaves things before it starts the picker
        MLOC.saveSharedData(ctx, "isSelectChoose", "true");
        picker = Robolectric.buildActivity(Activity_Choose_Contact1.class).setup().get();
    }

    private ListView list(int id) {
        return (ListView) picker.findViewById(id);
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        Adapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof UserDBBean ? ((UserDBBean) o).getReal_name() : ((GroupDBBean) o).getName());
        }
        return out;
    }

    private void click(int listId, int position) {
        shadowOf(list(listId)).performItemClick(position);
    }

    @Test
    public void pickingTwoContactsReturnsThem() throws Exception {
        assertEquals(Arrays.asList("张三", "李四", "王五", "赵六", "钱七"), names(list(R.id.lv_contacts)));
        // Picked in the order 3 then 0; the result keeps that pick order, not list order.
        click(R.id.lv_contacts, 3);
        click(R.id.lv_contacts, 0);
        picker.findViewById(R.id.choose_sure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        JSONArray ja = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("data_JA"));
        assertEquals(2, ja.length());
        assertEquals("14", ja.getJSONObject(0).getString("user_id"));
        assertEquals("赵六", ja.getJSONObject(0).getString("name"));
        assertEquals("11", ja.getJSONObject(1).getString("user_id"));
        assertEquals("张三", ja.getJSONObject(1).getString("name"));
    }

    @Test
    public void departmentFilterNarrowsTheContacts() {
        View header = picker.findViewById(R.id.ll_group_filter);
        View panel = picker.findViewById(R.id.ll_list_all);
        header.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first list holds an all-departments row followed by the top-level departments.
        assertEquals(Arrays.asList("所有部门", "研发部", "市场部"), names(list(R.id.lv_show1)));

        // a department with children: its own members, and its children in the second list
        click(R.id.lv_show1, 1);
        // A department with children lists an all-members row, itself and its children, while the
        // contacts show only users placed directly in it.
        assertEquals(Arrays.asList("所有人员", "研发部", "前端组", "后端组"), names(list(R.id.lv_show2)));
        assertEquals(Arrays.asList("张三"), names(list(R.id.lv_contacts)));
        // one level deeper brings the back row
        click(R.id.lv_show2, 2);
        // Picking a child that has children of its own adds a back row at the top.
        assertEquals(Arrays.asList("返回上一级", "所有人员", "前端组", "移动组"), names(list(R.id.lv_show2)));
        assertEquals(Arrays.asList("李四"), names(list(R.id.lv_contacts)));
        // a leaf is picked and the panel closes
        click(R.id.lv_show2, 3);
        assertEquals(Arrays.asList("王五"), names(list(R.id.lv_contacts)));
        assertEquals(View.GONE, panel.getVisibility());

        // "所有人员" covers the department and all its descendants
        header.performClick();
        click(R.id.lv_show1, 1);
        click(R.id.lv_show2, 0);
        // The all-members row under department 1 covers departments 1, 3, 4 and 5, so only the
        // user in department 2 is left out.
        assertEquals(Arrays.asList("张三", "李四", "王五", "钱七"), names(list(R.id.lv_contacts)));
        assertEquals(View.GONE, panel.getVisibility());

        header.performClick();
        click(R.id.lv_show1, 0);
        // The all-departments row brings back all five users and closes the panel.
        assertEquals(5, list(R.id.lv_contacts).getAdapter().getCount());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
