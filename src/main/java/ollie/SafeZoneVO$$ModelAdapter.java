/*
 * Maps SafeZoneVO entities to and from the safe_zones SQLite table. getSchema supplies the CREATE
 * TABLE statement, load fills an existing entity from one cursor row, save flattens it into
 * ContentValues for the inherited insertOrUpdate, and delete removes the row by _id. Two ids are
 * kept apart: _id is the local row key while zone_id is an ordinary column stored in the entity's
 * zoneId. The user link is kept as the User's id, auto_confirm_safety goes through Ollie's Boolean
 * adapter and the timestamps through its Date adapter.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.model.User;

import java.util.Date;

import ollie.internal.ModelAdapter;

public final class SafeZoneVO$$ModelAdapter extends ModelAdapter<SafeZoneVO> {


	@Override
	public final Class<? extends Model> getModelType() {
		return SafeZoneVO.class;
	}

	@Override
	public final String getTableName() {
		return "safe_zones";
	}

	@Override
	public final String getSchema() {
		// zone_id is a plain INTEGER column, not a key, so duplicate zone ids are not prevented by
		// the table; only _id is the primary key.
		return "CREATE TABLE IF NOT EXISTS " + "safe_zones" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "user_id" + " INTEGER" + ", " + "zone_id" + " INTEGER" + ", " + "name" + " TEXT" + ", " + "address" + " TEXT" + ", " + "created_by" + " TEXT" + ", " + "latitude" + " REAL" + ", " + "longitude" + " REAL" + ", " + "accuracy" + " REAL" + ", " + "auto_confirm_safety" + " INTEGER" + ", " + "created_at" + " INTEGER" + ", " + "updated_at" + " INTEGER" + ")";
	}

	@Override
	public final void load(SafeZoneVO entity, Cursor cursor) {
		// Each index is -1 when the cursor lacks that column, and the matching field is then left
		// null by the assignments below.
		final int _idIndex = cursor.getColumnIndex("_id");
		final int user_idIndex = cursor.getColumnIndex("user_id");
		final int zone_idIndex = cursor.getColumnIndex("zone_id");
		final int nameIndex = cursor.getColumnIndex("name");
		final int addressIndex = cursor.getColumnIndex("address");
		final int created_byIndex = cursor.getColumnIndex("created_by");
		final int latitudeIndex = cursor.getColumnIndex("latitude");
		final int longitudeIndex = cursor.getColumnIndex("longitude");
		final int accuracyIndex = cursor.getColumnIndex("accuracy");
		final int auto_confirm_safetyIndex = cursor.getColumnIndex("auto_confirm_safety");
		final int created_atIndex = cursor.getColumnIndex("created_at");
		final int updated_atIndex = cursor.getColumnIndex("updated_at");
		entity.id = _idIndex >= 0 ? cursor.getLong(_idIndex) : null;
		// user_id holds the related User's _id and Ollie.getOrFindEntity turns it into a User
		// object.
		entity.user = user_idIndex >= 0 ? (User) Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
		entity.zoneId = zone_idIndex >= 0 ? cursor.getLong(zone_idIndex) : null;
		// The columns name and address map to zoneName and zoneAddress, so a rename has to change
		// the column string in getSchema, load and save together.
		entity.zoneName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
		entity.zoneAddress = addressIndex >= 0 ? cursor.getString(addressIndex) : null;
		entity.createdBy = created_byIndex >= 0 ? cursor.getString(created_byIndex) : null;
		entity.latitude = latitudeIndex >= 0 ? cursor.getDouble(latitudeIndex) : null;
		entity.longitude = longitudeIndex >= 0 ? cursor.getDouble(longitudeIndex) : null;
		// accuracy is read as float from a REAL column, so values lose precision beyond float.
		entity.accuracy = accuracyIndex >= 0 ? cursor.getFloat(accuracyIndex) : null;
		// The stored int is turned into a Boolean by Ollie's Boolean adapter, the inverse of the
		// serialize call in save.
		entity.autoConfirmSafety = auto_confirm_safetyIndex >= 0 ? ((Boolean) Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(auto_confirm_safetyIndex))) : null;
		entity.createdAt = created_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(created_atIndex))) : null;
		entity.updatedAt = updated_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(updated_atIndex))) : null;
	}

	@Override
	public final Long save(SafeZoneVO entity, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_id", entity.id);
		// Only the User's id is written; a null user gives a NULL user_id and the User row is not
		// saved here.
		values.put("user_id", entity.user != null ? entity.user.id : null);
		values.put("zone_id", entity.zoneId);
		values.put("name", entity.zoneName);
		values.put("address", entity.zoneAddress);
		values.put("created_by", entity.createdBy);
		values.put("latitude", entity.latitude);
		values.put("longitude", entity.longitude);
		values.put("accuracy", entity.accuracy);
		// The cast to Integer picks the put(String, Integer) overload, matching getInt in load;
		// the timestamps below are cast to Long for the same reason.
		values.put("auto_confirm_safety", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(entity.autoConfirmSafety));
		values.put("created_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.createdAt));
		values.put("updated_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.updatedAt));
		// Returns whatever the inherited insertOrUpdate gives back for these values.
		return insertOrUpdate(entity, db, values);
	}

	@Override
	public final void delete(SafeZoneVO entity, SQLiteDatabase db) {
		// entity.id has to be set, since toString is called on it before it is bound to the ?
		// placeholder.
		db.delete("safe_zones", "_id=?", new String[] { entity.id.toString() });
	}
}
