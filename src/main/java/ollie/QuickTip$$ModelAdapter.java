/*
 * Maps QuickTip entities to and from the quick_tips SQLite table. getSchema supplies the CREATE
 * TABLE statement, load fills an existing entity from the current cursor row, save builds
 * ContentValues and hands them to the inherited insertOrUpdate, and delete removes the row with
 * the entity's _id. The user link is kept as the User's id, the showed flag passes through Ollie's
 * Boolean type adapter as an int, and the timestamps pass through its Date adapter as longs.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennelia.client.andrioid.model.QuickTip;
import com.fennelia.client.andrioid.model.User;

import java.util.Date;

import ollie.internal.ModelAdapter;

public final class QuickTip$$ModelAdapter extends ModelAdapter<QuickTip> {


	@Override
	public final Class<? extends Model> getModelType() {
		return QuickTip.class;
	}

	@Override
	public final String getTableName() {
		return "quick_tips";
	}

	@Override
	public final String getSchema() {
		// The showed column is declared INTEGER because the Boolean adapter stores the flag as an
		// int; the CREATE TABLE IF NOT EXISTS form leaves an existing table unchanged.
		return "CREATE TABLE IF NOT EXISTS " + "quick_tips" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "user_id" + " INTEGER" + ", " + "icon_name" + " TEXT" + ", " + "title" + " TEXT" + ", " + "body" + " TEXT" + ", " + "button_content" + " TEXT" + ", " + "action" + " TEXT" + ", " + "showed" + " INTEGER" + ", " + "created_at" + " INTEGER" + ", " + "updated_at" + " INTEGER" + ")";
	}

	@Override
	public final void load(QuickTip entity, Cursor cursor) {
		// A column missing from the cursor gives index -1, and the matching field is then set to
		// null below instead of being read.
		final int _idIndex = cursor.getColumnIndex("_id");
		final int user_idIndex = cursor.getColumnIndex("user_id");
		final int icon_nameIndex = cursor.getColumnIndex("icon_name");
		final int titleIndex = cursor.getColumnIndex("title");
		final int bodyIndex = cursor.getColumnIndex("body");
		final int button_contentIndex = cursor.getColumnIndex("button_content");
		final int actionIndex = cursor.getColumnIndex("action");
		final int showedIndex = cursor.getColumnIndex("showed");
		final int created_atIndex = cursor.getColumnIndex("created_at");
		final int updated_atIndex = cursor.getColumnIndex("updated_at");
		entity.id = _idIndex >= 0 ? cursor.getLong(_idIndex) : null;
		// user_id holds the related User's _id and is resolved to a User object through
		// Ollie.getOrFindEntity.
		entity.user = user_idIndex >= 0 ? (User) Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
		entity.iconName = icon_nameIndex >= 0 ? cursor.getString(icon_nameIndex) : null;
		entity.title = titleIndex >= 0 ? cursor.getString(titleIndex) : null;
		entity.body = bodyIndex >= 0 ? cursor.getString(bodyIndex) : null;
		entity.buttonContent = button_contentIndex >= 0 ? cursor.getString(button_contentIndex) : null;
		entity.action = actionIndex >= 0 ? cursor.getString(actionIndex) : null;
		// The int read here goes through the Boolean adapter's deserialize; save writes the column
		// with the same adapter's serialize, so the pair must stay in step.
		entity.showed = showedIndex >= 0 ? ((Boolean) Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(showedIndex))) : null;
		entity.createdAt = created_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(created_atIndex))) : null;
		entity.updatedAt = updated_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(updated_atIndex))) : null;
	}

	@Override
	public final Long save(QuickTip entity, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_id", entity.id);
		// Only the related User's id is written; a null user stores NULL, and the User row itself
		// is not saved.
		values.put("user_id", entity.user != null ? entity.user.id : null);
		values.put("icon_name", entity.iconName);
		values.put("title", entity.title);
		values.put("body", entity.body);
		values.put("button_content", entity.buttonContent);
		values.put("action", entity.action);
		// The cast to Integer selects the put(String, Integer) overload, matching the getInt used
		// in load.
		values.put("showed", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(entity.showed));
		values.put("created_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.createdAt));
		values.put("updated_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.updatedAt));
		return insertOrUpdate(entity, db, values);
	}

	@Override
	public final void delete(QuickTip entity, SQLiteDatabase db) {
		// Requires a non-null entity.id, which is bound to the ? placeholder.
		db.delete("quick_tips", "_id=?", new String[] { entity.id.toString() });
	}
}
