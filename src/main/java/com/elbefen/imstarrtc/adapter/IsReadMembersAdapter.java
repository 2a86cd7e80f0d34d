/*
 * Shows group members in a RecyclerView and marks those who have read a message. The reader field
 * holds a comma-separated id list, and onBindViewHolder shows the read label for any member whose
 * user id appears in it. queryIsReadMemberList fetches member profiles for a JSON list of ids,
 * drops the logged-in user, places readers first and puts the result into the adapter. setReader
 * does not redraw, so it must be called before the query or before a later data set for the change
 * to show.
 */
package com.elbefen.imstarrtc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.bean.GroupMemberBean;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.NetInterfaceLayer;
import com.elbefen.imstarrtc.ui.CustomRoundAngleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsReadMembersAdapter extends RecyclerView.Adapter<IsReadMembersAdapter.MyViewHolder> {

    private List<GroupMemberBean> mMembersDatas = new ArrayList<>();
    Context context;
    /**
     * Comma-separated user ids of members who have read. Ids are compared exactly, so spaces
     * around an id prevent a match. An empty string splits into one empty element, which matches
     * only an empty user id.
     */
    String reader = "";

    public IsReadMembersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed list itself, so the adapter shares it with the caller, and redraws every
     * row.
     */
    public void setmMembersDatas(List<GroupMemberBean> mMembersDatas) {
        this.mMembersDatas = mMembersDatas;
        notifyDataSetChanged();
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_isread_member, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list from setmMembersDatas yields zero rows rather than a failure.
        if (mMembersDatas == null)
            return 0;

        return mMembersDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public CustomRoundAngleImageView vHeadImage;
        public TextView vUserId;
        public TextView isread_tv;
        public MyViewHolder(View itemView) {
            super(itemView);

            isread_tv = (TextView) itemView.findViewById(R.id.isread_tv);
            vUserId = (TextView) itemView.findViewById(R.id.item_id);
            vHeadImage = (CustomRoundAngleImageView) itemView.findViewById(R.id.head_img);
        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final GroupMemberBean item = mMembersDatas.get(position);
        String userId = item.getUser_id();
        String name = item.getName();
        String avatar = item.getAvatar();

        // Reset first because holders are reused; without it a recycled row could keep the label
        // of an earlier reader.
        holder.isread_tv.setVisibility(View.GONE);
        try {
            // Linear scan over the split ids; for example, reader "a,b" and userId "b" shows the
            // label on the second comparison.
            String[] ss = reader.split(",");
            for (int i = 0; i < ss.length; i++) {
                if (userId.equals(ss[i])){
                    holder.isread_tv.setVisibility(View.VISIBLE);
                    break;
                }
            }

            holder.vUserId.setVisibility(View.VISIBLE);
            // Falls back to the id when the member has no name. A null name or avatar throws here
            // and is caught below, which leaves the row only partly bound.
            if (name.isEmpty())
                holder.vUserId.setText(userId);
            else
                holder.vUserId.setText(name);

            // The default head is set first, and Glide then replaces it with the image at the URL
            // that imgToThumbnail returns for the "_m" suffix and the avatar.
            AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_defaulthead, 12);
            if (avatar.isEmpty()) {
                AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_defaulthead, 12);
            }
            else {
                String imgStr = AppHelperBase.imgToThumbnail("_m", avatar);
                Glide.with(context)
                        .load(imgStr)
                        .centerCrop()
                        .placeholder(R.drawable.rtc_defaulthead)
                        .error(R.drawable.rtc_defaulthead)
                        .into(holder.vHeadImage);
            }

            holder.vHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects userIds as a JSON array of objects that each have a user_id field. getData joins
     * those ids into one comma list for http_getUserInfo. setData parses the reply and, on code
     * 200, decodes the data field with the shared des3 instance into an array of member objects.
     * The loading dialog is closed after every path through setData, including errors.
     */
    public void queryIsReadMemberList(final String userIds) {
        AppHelperBase.ThreadMethod(context, new AppHelperBase.ThreadInterface() {
            @Override
            public String getData() {
                String ids = "";
                try {
                    JSONArray array = new JSONArray(userIds);
                    String[] strings = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        strings[i] = object.optString("user_id");
                    }
                    // Arrays.toString gives "[a, b]"; cutting off the brackets and removing the
                    // spaces leaves "a,b". If parsing fails, ids stays empty and the request is
                    // still made with it.
                    ids = Arrays.toString(strings);
                    ids = ids.substring(1, ids.length() - 1).replaceAll(" ", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return NetInterfaceLayer.http_getUserInfo(ids);
            }

            @Override
            public void setData(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        String jsonStr = jsonObject.optString("data");
                        jsonStr = NetInterfaceLayer.des3.decode(jsonStr);
                        JSONArray jsonArray = new JSONArray(jsonStr);

                        // Clears the current list in place. Because setmMembersDatas shares the
                        // reference, this also empties whatever list was passed in earlier.
                        mMembersDatas.clear();
                        String[] ss = reader.split(",");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            // The logged-in user is left out of the list.
                            if (!item.optString("user_id").trim().equals(MLOC.userId)) {
                                GroupMemberBean data = new GroupMemberBean();
                                data.setUser_id(item.optString("user_id").trim());
                                data.setAvatar(item.optString("avatar").trim());
                                data.setName(item.optString("name").trim());

                                // readers go to the front, the rest are appended
                                for (int j = 0; j < ss.length; j++) {
                                    // A reader is inserted at index 0 and the loop stops; any
                                    // other member is appended only once the last id has been
                                    // checked, so each member is added once. Readers end up in
                                    // reverse response order: readers x then y come out as y, x.
                                    if (item.optString("user_id").equals(ss[j])) {
                                        mMembersDatas.add(0, data);
                                        break;
                                    } else if (j == ss.length - 1){
                                        mMembersDatas.add(data);
                                    }
                                }
                            }
                        }
                        // Passing the same list back only triggers the redraw.
                        setmMembersDatas(mMembersDatas);
                    } else {
                        // On a code other than 200, the server's message is shown and the previous
                        // rows stay unchanged, because the list is cleared only on success.
                        AppHelperBase.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppHelperBase.closeLoadingDialog(context);
            }
        });
    }

}
