/*
 * Builds conversation-list rows for a ListView from HistoryBean records. For each row, getView
 * decrypts the last message with DES3, turns its type into preview text, picks group or one-to-one
 * styling depending on whether group info is present, formats the last time relative to today and
 * shows a count badge from CoreDB. setmDatas swaps the list and toggles the empty view at once,
 * but it redraws only through a delayed message to the handler. groupNoticeText is static and
 * needs no adapter instance.
 */
package com.elbefen.imstarrtc.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.utils.DateUtil;

import java.util.List;

import org.json.JSONObject;

public class MsgListAdapter extends BaseAdapter {
	
	private Context context;
	private List<HistoryBean> mHistoryList;
	private LayoutInflater mInflater;
	/**
	 * View shown when the list is empty and hidden otherwise; it must be non-null before setmDatas
	 * is called.
	 */
	View empty_ll;

	/**
	 * The handler uses the constructing thread's looper. Message 11 is the only one it acts on,
	 * and it redraws the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				MsgListAdapter.this.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	public MsgListAdapter(Context context, View empty_ll) {
		this.context = context;
		this.empty_ll = empty_ll;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list must be non-null. The redraw is posted 200 ms later, so the empty view changes
	 * immediately while the rows update after the delay; several calls within that window each
	 * post their own message.
	 */
	public void setmDatas(List<HistoryBean> mHistoryList) {
		this.mHistoryList = mHistoryList;
		if (mHistoryList.size() == 0)
			empty_ll.setVisibility(View.VISIBLE);
		else
			empty_ll.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(11, 200);
	}

	@Override
	public int getCount() {     
		if (mHistoryList != null) {
			return mHistoryList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId both tolerate a null list; getItemId returns the position itself
		// as the id.
		if (mHistoryList == null) {
			return null;
		}
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (mHistoryList == null) {
			return 0;
		}
		return position;
	}

	/**
	 * The line a group notice (invitation, kick-out, rename, exit) reads as for the logged-in user,
	 * or null for other message types.
	 */
	public static String groupNoticeText(String type, JSONObject contentJson) {
		// For an invitation, ids and names are parallel lists joined by "、". If the current user
		// is among the invitees, their name is replaced by 您; for example, ids "u1、u2", names
		// "A、B" and current user u2 give "A、您".
		if (type.equals("group_invitation")) {
			String inviter_id = contentJson.optString("inviter_id");
			String inviter_name = contentJson.optString("inviter_name");
			String ids = contentJson.optString("ids");
			String names = contentJson.optString("names");
			if (inviter_id.equals(MLOC.userId)) {
				return "您 邀请 " + names +" 加入了群聊";
			} else {
				String[] _ids = ids.split("、");
				String[] _names = names.split("、");
				for (int i = 0; i < _ids.length; i++) {
					if (_ids[i].equals(MLOC.userId)) {
						names = names.replaceAll(_names[i], "您");
					}
				}
				return inviter_name + " 邀请 " +  names +" 加入了群聊";
			}
		} else if (type.equals("group_kickout")) {
			String handler_id = contentJson.optString("handler_id");
			String handler_name = contentJson.optString("handler_name");
			String kickouter_uid = contentJson.optString("kickouter_uid");
			String kickouter_name = contentJson.optString("kickouter_name");
			if (handler_id.equals(MLOC.userId)) {
				return kickouter_name + " 已被 您 移出了群聊";
			} else if (kickouter_uid.equals(MLOC.userId)) {
				return "您 已被 " + handler_name + " 移出了群聊";
			} else {
				return kickouter_name + " 已被 " + handler_name +" 移出了群聊";
			}
		} else if (type.equals("group_nameChange")) {
			String text = contentJson.optString("text");
			return text;
		} else if (type.equals("group_exit")) {
			String text = contentJson.optString("text");
			return text;
		}
		// Any other type, including an empty one, gives null, and the caller keeps the preview it
		// already set.
		return null;
	}

	public class ViewHolder {
		public TextView vMessage;
		public TextView vUserId;
		public TextView vTime;
		public TextView vCount;
		public ImageView vHeadImage;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A new row inflates the layout and stores its holder in the tag; a reused row takes its
		// holder from the tag.
		if (itemView == null) {
			holder = new ViewHolder();
			itemView = mInflater.inflate(R.layout.item_c2c_history, null);
			holder.vUserId = (TextView) itemView.findViewById(R.id.item_id);
			holder.vTime = (TextView) itemView.findViewById(R.id.item_time);
			holder.vMessage = (TextView) itemView.findViewById(R.id.item_msg);
			holder.vCount = (TextView) itemView.findViewById(R.id.item_count);
			holder.vHeadImage = (ImageView) itemView.findViewById(R.id.head_img);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		final HistoryBean item = mHistoryList.get(position);
		String type = "";
		String lastMsgText = "";
		JSONObject contentJson = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		String avatarUrl = "";
		try {
			avatarUrl = item.getGroup_avatar();
			// An empty lastMsg leaves the type and preview empty. "isRead" messages skip parsing
			// the content, so contentJson stays an empty object. Unlisted types, and any decode or
			// parse failure, leave the preview empty.
			if (!item.getLastMsg().isEmpty()) {
				DES3 des3 = new DES3();
				jsonObject = new JSONObject(des3.decode(item.getLastMsg()));
				type = jsonObject.optString("type");
				if (!type.equals("isRead"))
					contentJson = new JSONObject(jsonObject.optString("content"));

				if (type.equals("text")) {
					// Text messages keep their body under a key equal to the type, "text".
					lastMsgText = contentJson.optString(type);
				} else if (type.equals("pic")) {
					lastMsgText = "[图片]";
				} else if (type.equals("short")) {
					lastMsgText = "[视频]";
				} else if (type.equals("voice")) {
					lastMsgText = "[语音]";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.vMessage.setText(lastMsgText);

		holder.vUserId.setText(item.getGroupName());

		String groupInfo = item.getGroupInfo();
		// Non-empty group info marks a group conversation. It gets the group default avatar and a
		// preview prefixed with last_user_name and a colon, for example "A:[图片]". A group notice
		// type then replaces that preview with the notice line.
		if (!groupInfo.isEmpty()) {
			try {
				JSONObject object = new JSONObject(groupInfo);
				AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_default_group, 12);
				if (avatarUrl.isEmpty())
					AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_default_group, 12);
				else {
					String imgStr = AppHelperBase.imgToThumbnail("_m", avatarUrl);
					Glide.with(context)
							.load(imgStr)
							.centerCrop()
							.placeholder(R.drawable.rtc_default_group)
							.error(R.drawable.rtc_default_group)
							.into(holder.vHeadImage);
				}
				holder.vMessage.setText(object.optString("last_user_name") + ":" + lastMsgText);

				String notice = groupNoticeText(type, contentJson);
				if (notice != null) {
					holder.vMessage.setText(notice);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// One-to-one conversations use the person default head instead of the group one.
			AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_defaulthead, 12);
			if (avatarUrl.isEmpty())
				AppHelperBase.setRadiusImageByDrawable(context, holder.vHeadImage, R.drawable.rtc_defaulthead, 12);
			else {
				String imgStr = AppHelperBase.imgToThumbnail("_m", avatarUrl);
				Glide.with(context)
						.load(imgStr)
						.centerCrop()
						.placeholder(R.drawable.rtc_defaulthead)
						.error(R.drawable.rtc_defaulthead)
						.into(holder.vHeadImage);
			}
		}

		long longTime = item.getLastTimeLong();
		// timestamps in seconds are converted to milliseconds
		if (String.valueOf(longTime).length() == 10)
			longTime *= 1000;
		// The same calendar day shows only hour and minute, the same year shows month and day, and
		// anything else shows the full date. Values of any length other than 10 digits are used as
		// milliseconds unchanged.
		String today = AppHelperBase.getTodayDate("yyyy-MM-dd");
		if (today.equals(DateUtil.getDateToString(longTime, "yyyy-MM-dd"))) {
			holder.vTime.setText(DateUtil.getDateToString(longTime, "HH:mm"));
		} else if (AppHelperBase.getTodayDate("yyyy").equals(DateUtil.getDateToString(longTime, "yyyy"))) {
			holder.vTime.setText(DateUtil.getDateToString(longTime, "M月dd日"));
		} else {
			holder.vTime.setText(DateUtil.getDateToString(longTime, "yyyy年M月dd日"));
		}

		// The badge count is the length of the string CoreDB returns for this session: 7 shows "7"
		// and 150 shows "99+". Zero makes the badge INVISIBLE, so it still keeps its space in the
		// row.
		String isReadMsg = CoreDB.getIsReadMsg(item.getSessionID());
		int count = isReadMsg.length();
		if (count == 0)
			holder.vCount.setVisibility(View.INVISIBLE);
		else if (count > 0 && count < 100) {
			holder.vCount.setText(count + "");
			holder.vCount.setVisibility(View.VISIBLE);
		} else {
			holder.vCount.setText("99+");
			holder.vCount.setVisibility(View.VISIBLE);
		}
		return itemView;
	}
    
}
