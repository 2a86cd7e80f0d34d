/*
 * Runs a two-level department filter drop-down backed by the GroupDBBean table in greenDAO.
 * Clicking the header view toggles the panel. The left list holds the root groups plus a "所有部门"
 * row, and choosing a group with children fills the right list with drill-down rows. Each choice
 * goes to OnListClickListener as a name, an id string and, for "所有人员", an array of descendant ids.
 * Leaf choices close the panel. Opening it hides the linked FilterRoleUtil, and item clicks do
 * nothing until a listener is set.
 */
package com.elbefen.imstarrtc.utils.screen;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.FilterLeftAdapter;
import com.elbefen.imstarrtc.bean.GroupDBBean;
import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;
import com.elbefen.imstarrtc.greendaodemo.db.GroupDBBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterGroupUtil{
    /**
     * True while the panel is open. The header click reads it to pick show or hide, and
     * rotateArrowDownAnimation does nothing while it is false.
     */
    public boolean isShowing = false;


    private View showView;
    private LinearLayout ll_list_all;
    private LinearLayout ll_list_show2;
    private TextView tv_group_title;

    private ImageView iv_group_arrow;
    /**
     * Parent id shared by the root groups; it stays "0" unless the first stored row says
     * otherwise. It decides the left list and how much of a codes path setList2Data keeps.
     */
    String groupOneId ="";

    public FilterGroupUtil(View viewById
            ,LinearLayout view,DaoSession daoSession) {
        showView = viewById;
        ll_list_all = view;
        ll_list_show2 = (LinearLayout) view.findViewById(R.id.ll_list_show2);
        tv_group_title =  (TextView) viewById.findViewById(R.id.tv_group_title);

        iv_group_arrow =  (ImageView) viewById.findViewById(R.id.iv_group_arrow);

        // Must be set before initData below, which queries through it.
        this.daoSession = daoSession;

        viewById.setOnClickListener(v -> {
            if (isShowing) hide();
            else show();
        });

        // Taps on either of these two views close the panel.
        view.findViewById(R.id.view_group).setOnClickListener(v -> hide());
        view.findViewById(R.id.view_group1).setOnClickListener(v -> hide());
        initData();
    }



    public void show() {

        tv_group_title.setTextColor(showView.getContext().getResources().getColor(R.color.gray66));
        iv_group_arrow.setImageResource(R.drawable.home_down_arrow);
        // The arrow turns from 0 to 180 degrees and stays turned because of setFillAfter.
        rotateArrowUpAnimation(iv_group_arrow);
        // Keeps the role drop-down closed while this one is open.
        if (filterRoleUtil != null) filterRoleUtil.hide();
        ll_list_all.setVisibility(View.VISIBLE);
        isShowing = true;
    }



    public void rotateArrowUpAnimation(ImageView ivArrow) {
        // 箭头旋转动画
        if (ivArrow == null) return;
        RotateAnimation animation = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        ivArrow.startAnimation(animation);
    }

    public void rotateArrowDownAnimation(ImageView ivArrow) {
        // 箭头反向旋转动画
        if (!isShowing) return;
        if (ivArrow == null) return;
        RotateAnimation animation = new RotateAnimation(180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        ivArrow.startAnimation(animation);
    }

    public void hide() {

        tv_group_title.setTextColor(showView.getContext().getResources().getColor(R.color.gray66));
        iv_group_arrow.setImageResource(R.drawable.home_down_arrow);
        // Runs before isShowing is cleared, so the reverse turn plays only when the panel was
        // open; hiding a panel that is already hidden skips it.
        rotateArrowDownAnimation( iv_group_arrow);
        ll_list_all.setVisibility(View.GONE);
        isShowing = false;
    }


    private void initData() {

        ListView lv_show1= (ListView)ll_list_all.findViewById(R.id.lv_show1);
        ListView listView2 = (ListView) ll_list_all.findViewById(R.id.lv_show2);

        groupOneId = "0";
        Log.e("ceshi", "11111" + groupOneId);
        try {
            // The first stored row's parent_id is taken as the root level. On an empty table or an
            // exception, groupOneId stays "0".
            List<GroupDBBean> groupDBBeans = daoSession.getGroupDBBeanDao().queryBuilder().list();
            if (groupDBBeans != null && groupDBBeans.size() != 0) {
                Log.e("ceshi", "7777");
                groupOneId = groupDBBeans.get(0).getParent_id();
                Log.e("ceshi", "8888" + groupOneId);
            }
        } catch (Exception e) {

            Log.e("ceshi", "1000" );
        }

        // Unlike the query above, this one is not wrapped, so its exceptions reach the
        // constructor.
        List<GroupDBBean> list = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq(groupOneId)).list();
        Log.e("ceshi", "1100" + list);
        if (list != null) Log.e("ceshi", "1200" +list.size());

        GroupDBBean groupDBBean = new GroupDBBean();
        groupDBBean.setName("所有部门");
        // Synthetic first row with id -1, so position 0 always means every department.
        groupDBBean.setId(-1L);
        groupDBBean.setParent_id("");
        list.add(0, groupDBBean);

        FilterLeftAdapter adapter1 = new FilterLeftAdapter(lv_show1.getContext(), list,daoSession,true);
        adapter1.setIndex("所有部门");
        lv_show1.setAdapter(adapter1);
        lv_show1.setOnItemClickListener((parent, v, position, id) -> {

            GroupDBBean itemData = (GroupDBBean) adapter1.getDatas().get(position);
            // Without a listener a click changes nothing, not even the highlight.
            if (listClickListener == null) return;


            adapter1.setIndex(itemData.getName());

            ll_list_show2.setVisibility(View.GONE);

            if (position == 0) {
                tv_group_title.setText(itemData.getName());
                // Reports an empty id and no id array for the all-departments choice, then closes
                // the panel.
                listClickListener.onListClick(itemData.getName(), "", null);
                hide();
                return;
            }
            //查询上级下面的子集信息
            List<GroupDBBean> list2 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq("" + itemData.getId())).list();
            // A group with no children is a final choice: report its id and close.
            if (list2 == null || list2.size() == 0) {
                tv_group_title.setText(itemData.getName());
                listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), null);
                hide();
                return;
            }
            tv_group_title.setText(itemData.getName());
            listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), null);
            // A group with children is reported too, but the panel stays open with its children in
            // the right list.
            setList2Data(itemData.getName(), itemData, list2, listView2);

        });
    }

    /**
     * Fills the right list with item's children plus synthetic rows placed above them, and wires
     * clicks that drill down, go back or make a final choice.
     */
    private void setList2Data(String name, GroupDBBean item, List<GroupDBBean> list2, ListView listView2) {

        ll_list_show2.setVisibility(View.VISIBLE);

        // Splits item's codes path on "_". With groupOneId "5" and codes "5_12_30", only "12" and
        // "30" follow the root and are kept, giving a depth of 2; with groupOneId "0" the whole
        // path is kept.
        String[] strings = item.getCodes().split("_");
        try {
            if (!groupOneId.equals("0")) {
                List<String> collect = new ArrayList<>();
                boolean is = false;
                for (String string : strings) {
                    if (is) collect.add(string);
                    if (groupOneId.equals(string) && !is) {
                        is = true;
                    }
                }
                strings = collect.toArray(new String[0]);
            }
        } catch (Exception e) {
        }


        GroupDBBean groupDBBean = new GroupDBBean();
        groupDBBean.setName("所有人员");
        groupDBBean.setId(item.getId());
        groupDBBean.setParent_id(item.getParent_id());
        groupDBBean.setCreated_at("312312");
        groupDBBean.setCode("");

        // Copy of item under its own name; no created_at is set here, unlike the rows before and
        // after it.
        GroupDBBean groupDBBean1 = new GroupDBBean();
        groupDBBean1.setName(item.getName());
        groupDBBean1.setId(item.getId());
        groupDBBean1.setCode("");
        list2.add(0, groupDBBean1);
        // Inserted last at index 0, so the list reads: back row if any, "所有人员", the item copy,
        // then the children.
        list2.add(0, groupDBBean);

        // The "返回上一级" row is added only when more than one path segment is left, as in the example
        // above.
        if (strings.length > 1) {
            GroupDBBean groupDBBean2 = new GroupDBBean();
            groupDBBean2.setName("返回上一级");
            groupDBBean2.setId(item.getId());
            groupDBBean2.setCode(item.getCodes());
            groupDBBean2.setParent_id(item.getParent_id());
            groupDBBean2.setCreated_at("312312");
            list2.add(0, groupDBBean2);
        }

        FilterLeftAdapter adapter2 = new FilterLeftAdapter(listView2.getContext(), list2,daoSession,false);
        adapter2.setIndex(name);
        listView2.setAdapter(adapter2);
        listView2.setOnItemClickListener((parent, v, position, id) -> {


            FilterLeftAdapter itemAdapter = null;
            // Uses the adapter attached at click time, and ignores the click if it is not a
            // FilterLeftAdapter.
            if (parent.getAdapter() instanceof FilterLeftAdapter)
                itemAdapter = (FilterLeftAdapter) parent.getAdapter();
            if (itemAdapter == null) return;
            GroupDBBean itemData = (GroupDBBean) itemAdapter.getDatas().get(position);
            if (listClickListener == null) return;

            // A row with an empty created_at is reported with its id as a final choice and closes
            // the panel.
            if (TextUtils.isEmpty(itemData.getCreated_at())) {
                listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), null);
                hide();
                return;
            }

            if ("所有人员".equals(itemData.getName())) {
                tv_group_title.setText(itemData.getName());
                //查询上级下面的子集信息
                List<GroupDBBean> list3 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Code.like("%" + itemData.getId() + "_%")).list();

                int index = 0;
                // The keys act as a set of descendant ids, so duplicates collapse and HashMap
                // gives no fixed order. For id 5, codes "1_5_8_9" and "5_8" yield the keys "8" and
                // "9".
                Map<String, String> arrayMap = new HashMap<>();
                for (GroupDBBean groupDBBean3 : list3) {
                    boolean isStrat = false;
                    String[] strings2 = groupDBBean3.getCodes().split("_");
                    for (String string : strings2) {
                        if (TextUtils.isEmpty(string)) continue;
                        if (isStrat) arrayMap.put(string, "1");
                        if (string.equals("" + itemData.getId())) isStrat = true;
                    }
                }
                String[] strings3 = new String[arrayMap.size()];
                for (String key : arrayMap.keySet()) {
                    strings3[index] = key;
                    index++;
                }
                // Reports the descendant ids, possibly an empty array, then closes the panel.
                listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), strings3);
                itemAdapter.setIndex(itemData.getName());
                hide();
            } else if (itemData.getName().equals("返回上一级")) {
                tv_group_title.setText(itemData.getName());

                // The last two codes segments pick the rows: the second-to-last becomes the parent
                // of the refilled list, and the last gives the title and the reported id. Nothing
                // is refilled unless both ids are found.
                String[] strings1 = itemData.getCodes().split("_");
                //查询上级下面的子集信息
                List<GroupDBBean> list3 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq("" + itemData.getParent_id())).list();
                List<GroupDBBean> list4 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Id.eq(strings1[strings1.length - 2])).list();
                List<GroupDBBean> list5 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Id.eq(strings1[strings1.length - 1])).list();
                if (list4 != null && list4.size() > 0 && list5 != null && list5.size() > 0) {
                    tv_group_title.setText(list5.get(0).getName());
                    itemAdapter.setIndex(list4.get(0).getName());
                    setList2Data(list5.get(0).getName(), list4.get(0), list3, listView2);
                    listClickListener.onListClick(list5.get(0).getName(), "" + list5.get(0).getId(), null);
                }

            } else if (isNext(itemData)) {
                tv_group_title.setText(itemData.getName());
                listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), null);
                //查询上级下面的子集信息
                List<GroupDBBean> list3 = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq("" + itemData.getId())).list();
                if (list3 != null && list3.size() > 0) {
                    setList2Data("", itemData, list3, listView2);
                }
            } else {
                tv_group_title.setText(itemData.getName());
                itemAdapter.setIndex(itemData.getName());
                listClickListener.onListClick(itemData.getName(), "" + itemData.getId(), null);
                hide();
            }

        });
    }

    /**
     * True when at least one stored row has this item's id as its parent_id.
     */
    private boolean isNext(GroupDBBean item) {
        List<GroupDBBean> list = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq("" + item.getId())).list();
        return  list != null && list.size() != 0;
    }


    //点击列表项事件
    private OnListClickListener listClickListener = null;
    private FilterRoleUtil filterRoleUtil = null;
    public void setListClickListener(OnListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }
    public interface OnListClickListener {
        /**
         * roleId is the chosen group id as a string, or "" for all departments; all is non-null
         * only for the "所有人员" choice.
         */
        void onListClick(String name, String roleId, String[] all);
    }
    private DaoSession daoSession;


    public void setFilterRoleUtil(FilterRoleUtil filterRoleUtil) {
        this.filterRoleUtil = filterRoleUtil;
    }
}
