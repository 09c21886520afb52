package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.ChatListItem;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.DialogFilter;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.WarningObject;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_SQL_B;
	private static final String ALTER_SQL;
	private static final String DATABASE_SQL_C;
	private static final String DATABASE_SQL_D;
	private static final String DATABASE_SQL_E;

	/**
	 * The SQL column names are these constant names, numeric suffix included, because queries
	 * concatenate the enum values. Renaming a constant renames the column used in every statement.
	 */
	enum FolderColumn
	{
		folder_id1,
		name2 ,
		include_objects_json3,
		exclude_objects_json4,
		pinned_objects_json5,
		include_chat_types_json6,
		exclude_chat_types_json7,
		order8,
		suggestion_folder_id9
	}

	enum GroupInfoColumn2
	{
		group_guid1,
		group_title2,
		avatar_thumbnail_file_id3,
		avatar_thumbnail_access_hash4,
		count_members5,
		is_deleted6,
		is_verified7,
		updated_time8,
		avatar_thumbnail_dc_id9,
		warning_info10,
		slow_mode11,
		description12,
		chat_history_for_new_members13,
		event_messages14,
	}

	enum BotInfoColumn
	{
		bot_guid1,
		bot_title2,
		avatar_thumbnail_file_id3,
		avatar_thumbnail_access_hash4,
		avatar_thumbnail_dc_id5,
		description6,
		warning_json7,
		is_deleted8,
		is_verified9,
		updated_time10,
		start_message11,
		username12,
		share_url13,
		commands_json14,
	}

	enum ChannelInfoColumn2
	{
		channel_guid1,
		channel_title2,
		avatar_thumbnail_file_id3,
		avatar_thumbnail_access_hash4,
		count_members5,
		description6,
		username7,
		is_deleted8,
		is_verified9,
		updated_time10,
		avatar_thumbnail_dc_id11,
		warning_info_json12,
		sign_messages13,
		channel_type14
	}

	enum ChatHintColumn
	{
		guid1,
		type2,
		time3,
		rate4
	}


	/**
	 * Table names in SQL are these constant names, so renaming one points queries at a different
	 * table.
	 */
	public enum TableName{
		chatTable,
		messageTable,
		contactTable,
		phoneBookTable,
		fileTable,
		sendSeen,
		shouldGetChat,
		chatLastStateTable,
		messageHoleTable,
		mediaMessageHoleTable,
		localMessageTable,
		channelInfoTable2,
		groupInfoTable2,
		botInfoTable,
		userTable,
		recentChat,
		chatHint,
		notificationTable,
		recentStickerTable,
		myStickerSetTable,
		recentGifTable,
		serviceTable,
		folderTable
	}

	public void saveFolder(DialogFilter dialogFilter) {

		if (dialogFilter==null)
			return;

		SQLiteDatabase database = getWritableDatabase();

		try {
			// INSERT or Replace overwrites any existing row that clashes on a unique constraint
			// instead of failing. Every value is bound as a string, and the order must match the
			// column list.
			String sql = "INSERT or Replace INTO "+TableName.folderTable+
					"("+
					FolderColumn.folder_id1+","+
					FolderColumn.name2+","+
					FolderColumn.include_objects_json3+","+
					FolderColumn.exclude_objects_json4+","+
					FolderColumn.pinned_objects_json5+","+
					FolderColumn.include_chat_types_json6+","+
					FolderColumn.exclude_chat_types_json7+" , "+
					FolderColumn.order8+" , "+
					FolderColumn.suggestion_folder_id9+
					"  )  VALUES(?,?,?,?,?,?,?,?,?)";
			// Only the statement text is logged; the bound values are not.
			ErrorLogger.log("DatabaseHelper", sql);

			// Null lists are stored as SQL NULL, not as a JSON "null" or an empty array.
			database.execSQL(sql, new String[] {
					dialogFilter.folder_id,
					dialogFilter.name,
					dialogFilter.include_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.include_objects):null,
					dialogFilter.exclude_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.exclude_objects):null,
					dialogFilter.pinned_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.pinned_objects):null,
					dialogFilter.include_chat_types!=null? ApplicationLoader.getGson().toJson(dialogFilter.include_chat_types):null,
					dialogFilter.exclude_chat_types!=null? ApplicationLoader.getGson().toJson(dialogFilter.exclude_chat_types):null,
					""+dialogFilter.order,
					dialogFilter.suggestion_folder_id,
			});
		} catch (Exception ignore) {
			// Failures are only logged, so the caller cannot tell whether the folder was saved.
			ErrorLogger.logException(ignore);
		}
	}

	/**
	 * Only the first matching row is used, and null is returned when no row matches.
	 */
	public ChannelInfoObject getChannelInfo(String channel_guid) {
		String sql = "SELECT  * FROM " + DatabaseHelper.TableName.channelInfoTable2 + " WHERE " + DatabaseHelper.ChannelInfoColumn2.channel_guid1 + "=? ";
		SQLiteDatabase database = this.getReadableDatabase();
		List<String> selectionArg = new ArrayList<String>();
		selectionArg.add(channel_guid);
		Cursor cursor = database.rawQuery(sql, selectionArg.toArray(new String[0]));
		new ArrayList<>();
		ChannelInfoObject channelInfo = null;
		if (cursor.moveToFirst()) {
			channelInfo = readChannelInfo(cursor);
		}
		cursor.close();
		return channelInfo;
	}

	/**
	 * A stored file id of 0 means no avatar, and the thumbnail is then left null. Flags are stored
	 * as 1/0, and any other value reads as false.
	 */
	public BotInfoObject cursorToBotInfo(Cursor cursor) {
		BotInfoObject botInfoObject = new BotInfoObject();
		botInfoObject.bot_guid = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_guid1 + ""));
		botInfoObject.bot_title = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_title2 + ""));
		long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_file_id3 + ""));
		if (avatar_thumbnail_file_id != 0) {
			AvatarFileInline fileInline = new AvatarFileInline();
			fileInline.file_id = avatar_thumbnail_file_id;
			fileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_access_hash4 + ""));
			fileInline.dc_id = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_dc_id5 + ""));
			botInfoObject.avatar_thumbnail = fileInline;
		}
		botInfoObject.description = cursor.getString(cursor.getColumnIndex(BotInfoColumn.description6 + ""));
		String warning_info_json = cursor.getString(cursor.getColumnIndex(BotInfoColumn.warning_json7 + ""));
		// A null, empty or unparsable warning leaves warning_info unset, because parse errors are
		// swallowed here.
		if (warning_info_json != null) {
			try {
				if (!warning_info_json.isEmpty())
					botInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json, WarningObject.class);
			} catch (Exception ignore) {
			}

		}
		botInfoObject.is_deleted = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_deleted8 + "")) == 1;
		botInfoObject.is_verified = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_verified9 + "")) == 1;
		botInfoObject.updated_time = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.updated_time10 + ""));
		botInfoObject.start_message = cursor.getString(cursor.getColumnIndex(BotInfoColumn.start_message11 + ""));
		botInfoObject.username = cursor.getString(cursor.getColumnIndex(BotInfoColumn.username12 + ""));
		botInfoObject.share_url = cursor.getString(cursor.getColumnIndex(BotInfoColumn.share_url13 + ""));

		String commands_json = cursor.getString(cursor.getColumnIndex(BotInfoColumn.commands_json14 + ""));
		// Unlike the warning JSON, a parse failure here is not caught and reaches the caller.
		if (commands_json != null && !commands_json.isEmpty())
			botInfoObject.commands = ApplicationLoader.getGson().fromJson(commands_json, BotInfoObject.CommandsWrapper.class).commands;
		return botInfoObject;
	}

	/**
	 * The columns are written in the Set's iteration order. That order does not matter, because
	 * each value is paired with its own placeholder.
	 */
	public void updateChatFields(ChatListItem item, Set<String> fields) {
		updateChatColumns(item, fields.toArray(new String[0]));
	}

	public void saveGroupInfo(GroupInfoObject groupInfoObject) {
		if (groupInfoObject==null)
			return;

		SQLiteDatabase database = getWritableDatabase();

			// Nothing here catches errors, so a failed insert reaches the caller. The fourteen
			// values must stay in the same order as the column list.
			String sql = "INSERT or Replace INTO "+TableName.groupInfoTable2+
					"("+
					GroupInfoColumn2.group_guid1+","+
					GroupInfoColumn2.group_title2+","+
					GroupInfoColumn2.avatar_thumbnail_file_id3+","+
					GroupInfoColumn2.avatar_thumbnail_access_hash4+","+
					GroupInfoColumn2.count_members5+","+
					GroupInfoColumn2.is_deleted6+","+
					GroupInfoColumn2.is_verified7+","+
					GroupInfoColumn2.updated_time8+","+
					GroupInfoColumn2.avatar_thumbnail_dc_id9+","+
					GroupInfoColumn2.warning_info10+" , "+
					GroupInfoColumn2.slow_mode11+" ,"+
					GroupInfoColumn2.description12+" , "+
					GroupInfoColumn2.chat_history_for_new_members13+" , "+
					GroupInfoColumn2.event_messages14+
					"  ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ErrorLogger.log("DatabaseHelper", sql);

			// Booleans are bound as "1"/"0" to match the == 1 checks used by the readers. With no
			// thumbnail, its three columns are stored as NULL.
			database.execSQL(sql, new String[]{
					groupInfoObject.group_guid,
					groupInfoObject.group_title,
					groupInfoObject.avatar_thumbnail!=null?(groupInfoObject.avatar_thumbnail.file_id+""):null,
					groupInfoObject.avatar_thumbnail!=null?(groupInfoObject.avatar_thumbnail.access_hash_rec):null,
					groupInfoObject.count_members+"",
					groupInfoObject.is_deleted?"1":"0",
					groupInfoObject.is_verified?"1":"0",
					groupInfoObject.updated_time+"",
					groupInfoObject.avatar_thumbnail!=null?groupInfoObject.avatar_thumbnail.dc_id:null,
					groupInfoObject.warning_info !=null?ApplicationLoader.getGson().toJson(groupInfoObject.warning_info):null,
					groupInfoObject.slow_mode+"",
					groupInfoObject.description,
					groupInfoObject.chat_history_for_new_members !=null?groupInfoObject.chat_history_for_new_members+"":null,
					groupInfoObject.event_messages ?"1":"0"
			});

	}

	/**
	 * Returns early on an empty list because the loop would leave "IN  (" unclosed. SQLite caps
	 * how many ? parameters one statement can bind, so a very long id list fails as a single
	 * query.
	 */
	public ArrayList<ChannelInfoObject> getChannelInfoList(ArrayList<String> channelIds) {
		if (channelIds.size() == 0)
			return new ArrayList<>();

		List<String> selectionArg = new ArrayList<String>();
		StringBuilder chatIdsStringBuilder = new StringBuilder("(");
		// Builds one "? " per id, closed after index 0. Three ids give "(? ,? ,? )". The ids are
		// bound in reverse list order, and result rows follow no particular order.
		for (int i = channelIds.size() - 1; i >= 0; i--) {
			chatIdsStringBuilder.append("? ");
			selectionArg.add("" + channelIds.get(i));
			if (i == 0)
				chatIdsStringBuilder.append(")");
			else
				chatIdsStringBuilder.append(",");
		}

		String sql = "SELECT  * FROM " + DatabaseHelper.TableName.channelInfoTable2
				+ " WHERE " + DatabaseHelper.ChannelInfoColumn2.channel_guid1+ " IN  " + chatIdsStringBuilder;

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, selectionArg.toArray(new String[0]));
		ArrayList<ChannelInfoObject> channelInfoObjects = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				ChannelInfoObject channelInfo = readChannelInfo(cursor);
				// Rows that readChannelInfo turns into null are dropped, so the result can be
				// shorter than the id list.
				if (channelInfo != null)
					channelInfoObjects.add(channelInfo);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return channelInfoObjects;
	}

	/**
	 * Reads the bot table's column names, so the cursor must come from botInfoTable. The type is
	 * always Bot.
	 */
	public ChatAbsObject cursorToChatAbs(Cursor cursor) {
		ChatAbsObject chatAbsObject = new ChatAbsObject();
		chatAbsObject.object_guid = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_guid1 + ""));
		chatAbsObject.title = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_title2 + ""));
		long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_file_id3 + ""));
		if (avatar_thumbnail_file_id != 0) {
			AvatarFileInline fileInline = new AvatarFileInline();
			fileInline.file_id = avatar_thumbnail_file_id;
			fileInline.dc_id = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_dc_id5 + ""));
			fileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_access_hash4 + ""));
			chatAbsObject.avatar_thumbnail = fileInline;
		}
		chatAbsObject.is_deleted = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_deleted8 + "")) == 1;
		chatAbsObject.is_verified = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_verified9 + "")) == 1;
		chatAbsObject.type = ChatObject.ChatType.Bot;

		return chatAbsObject;
	}

	/**
	 * Each recognised name appends one "column=? ," fragment and exactly one value, so
	 * placeholders and values stay paired in the same order. Names are matched against plain field
	 * names such as "local_time", not the suffixed enum names, and an unrecognised name is skipped
	 * without error.
	 */
	public void updateChatColumns(ChatListItem item, String... columns) {

		List<String> valuesObject = new ArrayList<>(2);

		StringBuilder sqlString = new StringBuilder();
		try {
			for (String columnName : columns) {
				if (columnName.equals("is_local_deleted")) {
					valuesObject.add(item.chat.is_local_deleted ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_local_deleted31);
					sqlString.append("=? ,");
				} else if (columnName.equals("history_deleted_mid_local")) {
					valuesObject.add(item.chat.history_deleted_mid_local + "");
					sqlString.append(DatabaseHelper.ChatColumn.history_deleted_mid_local32);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_delete_history_not_sent")) {
					valuesObject.add(item.chat.is_delete_history_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_delete_history_not_sent33);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_count_unseen")) {
					valuesObject.add(item.chat.local_count_unseen + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_count_unseen34);
					sqlString.append("=? ,");
				} else if (columnName.equals("offset_count_seen")) {
					valuesObject.add(item.chat.offset_count_seen + "");
					sqlString.append(DatabaseHelper.ChatColumn.offset_count_seen35);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_time_string")) {
					valuesObject.add(item.chat.local_time_string);
					sqlString.append(DatabaseHelper.ChatColumn.local_time_string36);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_last_message")) {
					if (item.chat.local_last_message != null) {
						valuesObject.add(item.chat.local_last_message.message_id + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_message_id37);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.rnd + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_rnd60);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.type != null ? item.chat.local_last_message.type + "" : null);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_type38);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.text);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_text39);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_object_guid);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_object_guid40);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_type != null ? item.chat.local_last_message.author_type + "" : null);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_type41);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.is_mine ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_is_mine42);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_title);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_title43);
						sqlString.append("=? ,");

					} else {
						valuesObject.add("0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_message_id37);
						sqlString.append("=? ,");

						valuesObject.add("0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_rnd60);
						sqlString.append("=? ,");
					}
				} else if (columnName.equals("local_abs_object")) {
					if (item.chat.local_abs_object != null) {
						valuesObject.add(item.chat.local_abs_object.object_guid + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_object_guid44);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_abs_object.title);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_title45);
						sqlString.append("=? ,");

						if (item.chat.local_abs_object.avatar_thumbnail != null) {
							valuesObject.add(item.chat.local_abs_object.avatar_thumbnail.dc_id);
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_dc_id49);
							sqlString.append("=? ,");

							valuesObject.add(item.chat.abs_object.avatar_thumbnail.file_id + "");
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_file_id48);
							sqlString.append("=? ,");

							valuesObject.add(item.chat.abs_object.avatar_thumbnail.access_hash_rec);
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_access_hash_rec50);
							sqlString.append("=? ,");
						}
						else
						{
							valuesObject.add("0");
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_file_id48);
							sqlString.append("=? ,");
						}

						valuesObject.add(item.chat.abs_object.first_name);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_first_name46);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.abs_object.last_name);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_last_name47);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.abs_object.is_verified ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_is_verified52);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.abs_object.is_deleted ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_is_deleted53);
						sqlString.append("=? ,");

					} else {
						valuesObject.add(null);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_object_guid44);
						sqlString.append("=? ,");
					}
				} else if (columnName.equals("local_time")) {
					valuesObject.add(item.chat.local_time + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_time54);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_last_seen_my_mid")) {
					valuesObject.add(item.chat.local_last_seen_my_mid + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_last_seen_my_mid55);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_local_last_seen_my_mid_not_sent")) {
					valuesObject.add(item.chat.is_local_last_seen_my_mid_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_local_last_seen_my_mid_not_sent56);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_is_pinned")) {
					valuesObject.add(item.chat.local_is_pinned ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.local_is_pinned57);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_is_pinned_not_sent")) {
					valuesObject.add(item.chat.local_is_pinned_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.local_is_pinned_not_sent58);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_server_last_local_deleted")) {
					valuesObject.add(item.chat.is_server_last_local_deleted ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_server_last_local_deleted59);
					sqlString.append("=? ,");
				}
			}
			// Only when at least one column matched, the trailing comma becomes a space, the
			// UPDATE prefix is added and the guid is bound last. For {local_time, local_is_pinned}
			// this gives "UPDATE chatTable SET local_time54=? ,local_is_pinned57=?  WHERE
			// object_guid1=?" with three values.
			if (sqlString.length() > 0) {
				sqlString.setCharAt(sqlString.lastIndexOf(","), ' ');
				sqlString.insert(0, "UPDATE " + DatabaseHelper.TableName.chatTable + " SET ");
				sqlString.append("WHERE ");
				sqlString.append(DatabaseHelper.ChatColumn.object_guid1);
				sqlString.append("=?");
				valuesObject.add(item.chat.object_guid);
			}
			String sql = sqlString.toString();

			SQLiteDatabase db = this.getWritableDatabase();

			// Any failure, including one from an empty statement, is logged and swallowed.
			db.execSQL(sql, valuesObject.toArray());
		} catch (Exception ignore) {
			ErrorLogger.logException(ignore);
		}


	}

	/**
	 * A single notification goes through the list insert so both paths share one write routine.
	 * Null is ignored.
	 */
	public void saveNotification(ShowNotificationObject showNotificationObject) {
		if (showNotificationObject==null)
			return;
		ArrayList<ShowNotificationObject> list = new ArrayList<>();
		list.add(showNotificationObject);
		insertNotifications(list);
	}

	public ArrayList<String> getRecentChatHints() {

		try {
			// Returns at most 30 guids, with the highest rate first.
			String sql = "SELECT * FROM "+TableName.chatHint+" ORDER BY "+ChatHintColumn.rate4+" DESC  LIMIT 30" ;


			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<String> strings = new ArrayList<>();
			if (cursor.moveToFirst()) {

				do {
					strings.add(cursor.getString(cursor.getColumnIndex(ChatHintColumn.guid1+"")));
				}
				while (cursor.moveToNext());
			}

			cursor.close();

			return strings;
		}
		catch (Exception ignore)
		{
			ErrorLogger.logException(ignore);
			return new ArrayList<>();
		}
	}

}
