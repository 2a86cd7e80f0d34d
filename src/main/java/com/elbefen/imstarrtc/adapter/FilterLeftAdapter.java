/*
 * Renders a list of group records as rows showing the group name, a background that marks the row
 * whose name matches the selected name, and an arrow icon. The arrow choice queries the GreenDAO
 * session for records whose Parent_id equals the item's id, so each bound row with a regular name
 * and a non-empty created_at runs one database query.
 */
package com.elbefen.imstarrtc.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.base.CommonAdapter;
import com.elbefen.imstarrtc.adapter.base.ViewHolder;
import com.elbefen.imstarrtc.bean.GroupDBBean;
import com.elbefen.imstarrtc.greendaodemo.db.DaoSession;
import com.elbefen.imstarrtc.greendaodemo.db.GroupDBBeanDao;

import java.util.List;

public class FilterLeftAdapter extends CommonAdapter<GroupDBBean> {

    private DaoSession daoSession;
    /**
     * Name of the selected row. It starts empty, so until setIndex is called only rows with an
     * empty name match it.
     */
    private String name = "";
    /**
     * Chooses between two highlighting modes; when false, every row gets the same highlighted
     * background whatever its name.
     */
    private boolean isFirst = true;

    public FilterLeftAdapter(Context context, List<GroupDBBean> mDatas, DaoSession daoSession, boolean isFirst) {
        super(context, mDatas, R.layout.item_contactsgroup_items);
        this.daoSession = daoSession;
        this.isFirst = isFirst;
    }

    /**
     * Replaces the selected name and redraws all rows, so the previous selection loses its
     * highlight on the next bind.
     */
    public void setIndex(String name) {
        this.name = name;
        notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder helper, final GroupDBBean item) {
        helper.setText(R.id.contacts_group_name, item.getName());

        if (isFirst) {
            if (item.getName().equals(name))
                helper.getView(R.id.contacts_item_rl).setBackgroundResource(R.drawable.choose_listitem_eeeeee);
            else
                helper.getView(R.id.contacts_item_rl).setBackgroundResource(R.drawable.choose_listitem);
        } else {
            if (item.getName().equals(name))
                helper.getView(R.id.contacts_item_rl).setBackgroundResource(R.drawable.choose_listitem_eeeeee);
            else
                helper.getView(R.id.contacts_item_rl).setBackgroundResource(R.drawable.choose_listitem_eeeeee);
        }

        // Rows with one of the three fixed names, or with an empty creation time, always get the
        // plain next icon and skip the database lookup. Because of the || order, getCreated_at is
        // checked only for other names.
        if (item.getName().equals("返回上一级") || item.getName().equals("所有部门") || item.getName().equals("所有人员") || TextUtils.isEmpty(item.getCreated_at())) {
            helper.setImageResource(R.id.contacts_imggo, R.drawable.next);
        } else {
            if (isNext(item)) {
                helper.setImageResource(R.id.contacts_imggo, R.drawable.mamsgonext);
            } else {
                helper.setImageResource(R.id.contacts_imggo, R.drawable.next);
            }
        }
    }

    /**
     * True when at least one stored record has this item's id, as a decimal string, as its
     * Parent_id; for example, item id 5 queries Parent_id = "5".
     */
    private boolean isNext(GroupDBBean item) {
        List<GroupDBBean> list = daoSession.getGroupDBBeanDao().queryBuilder().where(GroupDBBeanDao.Properties.Parent_id.eq(item.getId() + "")).list();
        if (list == null || list.size() == 0)
            return false;
        else
            return true;
    }
}
