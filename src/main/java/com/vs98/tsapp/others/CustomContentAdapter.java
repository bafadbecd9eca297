/*
 * Shows stored push event records in a RecyclerView: each row gets the device name, the event date
 * and time, a fixed content label, and a delete button inside a swipe menu. The list is supplied
 * by setData, and getItemCount reports zero until then. Each bind looks up the record's device in
 * the database by its uid. A delete removes the record from the database and from the same list,
 * then reports the removal at the holder's current position.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CustomContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Kept as the reference passed to setData, not a copy, so a removal in the delete handler also
	 * changes the caller's list.
	 */
	private List<custom_content> contents;
	private Context context;
	/**
	 * Both patterns format the same Calendar instant, one giving the date label and the other the
	 * time label, in the default time zone.
	 */
	private SimpleDateFormat dateTimeformat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
	
	public CustomContentAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getItemCount() {
		// The list stays null until setData is called, and returning zero then keeps the list from
		// being read.
		return this.contents == null ? 0 : this.contents.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		// The cast holds because onCreateViewHolder only creates MessageViewHolder instances.
		bindViewHolder((MessageViewHolder) viewHolder, index);
	}
	
	public void bindViewHolder(final MessageViewHolder holder, final int index) {
		if (holder != null) {
			// Each bind runs a synchronous database lookup. A row whose device is no longer stored
			// names the device by its ID.
			final custom_content content = contents.get(index);
			if (content != null) {
				DevItem devItem = null;
				try {
					devItem = DBHelper.getInstance(context).findFirst(Selector.from(DevItem.class).where("devID", "=", content.getUid()));
				} catch (DbException e) { e.printStackTrace(); }
				if (devItem == null) {
					devItem = new DevItem();
					devItem.setDevName(content.getUid());
				}
				Calendar calendar = Calendar.getInstance();
				// The event time is in seconds, and the L suffix makes the product long, so
				// 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
				calendar.setTimeInMillis(content.getEvent_time() * 1000L);
				holder.devText.setText(context.getResources().getString(R.string.remote_playback_dev_list_dev)+": "+ devItem.getDevName());
				holder.dateText.setText(dateTimeformat.format(calendar.getTime()));
				holder.timeText.setText(timeformat.format(calendar.getTime()));
				// The content label is the fixed resource string, not any text carried by the
				// record.
				holder.contentText.setText(R.string.msg_center_happen);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.swipeMenu.isMenuOpen()) {
							holder.swipeMenu.smoothCloseMenu();
						}

						try {
							// A failed database delete is only logged, and the row is still
							// removed from the list below.
							DBHelper.getInstance(context).delete(content);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// The holder's current position: the bind-time index is stale once an
						// earlier row was removed.
						int position = holder.getAdapterPosition();
						contents.remove(content);
						notifyItemRemoved(position);
					}
				});
				// Setting a listener makes the swipe layout clickable, so taps on it go to this
				// empty handler.
				holder.swipeMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				});
			}
		}
	}

	public void setData(List<custom_content> content) {
		// No notify method is called here, so the rows on screen change only when the adapter is
		// refreshed elsewhere.
		this.contents = content;
	}
	
	public MessageViewHolder newViewHolder(ViewGroup parent, int viewType) {
		// The parent supplies layout params, and attachToRoot is false because RecyclerView
		// attaches item views itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_menu_item, parent, false);
		return new MessageViewHolder(view);
	}

	/**
	 * The row's views are looked up once here, so each bind only sets text and listeners.
	 */
	public class MessageViewHolder extends RecyclerView.ViewHolder {
		private TextView timeText;
		private TextView dateText;
		private TextView devText;
		private TextView contentText;
		private TextView deleteButton;
		private SwipeMenuLayout swipeMenu;
		
		public MessageViewHolder(View itemView) {
			super(itemView);
			swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_menu);
			timeText = (TextView) itemView.findViewById(R.id.msgTime);
			dateText = (TextView) itemView.findViewById(R.id.msgDate);
			devText = (TextView) itemView.findViewById(R.id.msgDev);
			contentText = (TextView) itemView.findViewById(R.id.msgContent);
			deleteButton = (TextView) itemView.findViewById(R.id.tv_to_delete);
		}
	}
}
