/*
 * Maps Place entities to and from the safer_streets_rated_streets SQLite table. getSchema gives
 * the CREATE TABLE statement, load copies one cursor row into an existing entity, save flattens
 * the entity into ContentValues and passes them to the inherited insertOrUpdate, and delete
 * removes the row by _id. The user relation is stored as the related User's id in user_id and
 * turned back into a User through Ollie.getOrFindEntity, while Date fields pass through Ollie's
 * Date type adapter as longs. Column names have to match across getSchema, load, save and delete.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.model.User;

import java.util.Date;

import ollie.internal.ModelAdapter;

public final class Place$$ModelAdapter extends ModelAdapter<Place> {


	@Override
	public final Class<? extends Model> getModelType() {
		return Place.class;
	}

	@Override
	public final String getTableName() {
		return "safer_streets_rated_streets";
	}

	@Override
	public final String getSchema() {
		// IF NOT EXISTS makes this a no-op when the table already exists, so editing this string
		// adds no columns to an existing table; AUTOINCREMENT on _id lets SQLite assign the id
		// when a row is inserted without one.
		return "CREATE TABLE IF NOT EXISTS " + "safer_streets_rated_streets" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "user_id" + " INTEGER" + ", " + "city" + " TEXT" + ", " + "state" + " TEXT" + ", " + "country" + " TEXT" + ", " + "postcode" + " TEXT" + ", " + "block" + " TEXT" + ", " + "street_name" + " TEXT" + ", " + "latitude" + " REAL" + ", " + "longitude" + " REAL" + ", " + "accuracy" + " REAL" + ", " + "created_at" + " INTEGER" + ", " + "updated_at" + " INTEGER" + ")";
	}

	@Override
	public final void load(Place entity, Cursor cursor) {
		// getColumnIndex returns -1 for a column the cursor does not contain, for example when a
		// query selects only some columns; each assignment below then sets that field to null
		// instead of reading it.
		final int _idIndex = cursor.getColumnIndex("_id");
		final int user_idIndex = cursor.getColumnIndex("user_id");
		final int cityIndex = cursor.getColumnIndex("city");
		final int stateIndex = cursor.getColumnIndex("state");
		final int countryIndex = cursor.getColumnIndex("country");
		final int postcodeIndex = cursor.getColumnIndex("postcode");
		final int blockIndex = cursor.getColumnIndex("block");
		final int street_nameIndex = cursor.getColumnIndex("street_name");
		final int latitudeIndex = cursor.getColumnIndex("latitude");
		final int longitudeIndex = cursor.getColumnIndex("longitude");
		final int accuracyIndex = cursor.getColumnIndex("accuracy");
		final int created_atIndex = cursor.getColumnIndex("created_at");
		final int updated_atIndex = cursor.getColumnIndex("updated_at");
		entity.id = _idIndex >= 0 ? cursor.getLong(_idIndex) : null;
		// user_id holds the related User's _id, as written by save, and that number is passed to
		// Ollie.getOrFindEntity to obtain a User object rather than a bare id.
		entity.user = user_idIndex >= 0 ? (User) Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
		entity.city = cityIndex >= 0 ? cursor.getString(cityIndex) : null;
		entity.state = stateIndex >= 0 ? cursor.getString(stateIndex) : null;
		entity.country = countryIndex >= 0 ? cursor.getString(countryIndex) : null;
		entity.postcode = postcodeIndex >= 0 ? cursor.getString(postcodeIndex) : null;
		entity.block = blockIndex >= 0 ? cursor.getString(blockIndex) : null;
		entity.streetName = street_nameIndex >= 0 ? cursor.getString(street_nameIndex) : null;
		entity.latitude = latitudeIndex >= 0 ? cursor.getDouble(latitudeIndex) : null;
		entity.longitude = longitudeIndex >= 0 ? cursor.getDouble(longitudeIndex) : null;
		// accuracy is read with getFloat although the column is REAL, so a stored value is
		// narrowed to float precision on load.
		entity.accuracy = accuracyIndex >= 0 ? cursor.getFloat(accuracyIndex) : null;
		// The Date type adapter turns the stored long back into a Date; save writes the column
		// with the same adapter's serialize, so both directions rely on that one adapter.
		entity.createdAt = created_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(created_atIndex))) : null;
		entity.updatedAt = updated_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(updated_atIndex))) : null;
	}

	@Override
	public final Long save(Place entity, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// entity.id is put even when null; a null ContentValues entry reaches SQLite as NULL.
		values.put("_id", entity.id);
		// Only the related User's id is stored, not the User itself; a null user gives a NULL
		// user_id, and the User row is not saved by this call.
		values.put("user_id", entity.user != null ? entity.user.id : null);
		values.put("city", entity.city);
		values.put("state", entity.state);
		values.put("country", entity.country);
		values.put("postcode", entity.postcode);
		values.put("block", entity.block);
		values.put("street_name", entity.streetName);
		values.put("latitude", entity.latitude);
		values.put("longitude", entity.longitude);
		values.put("accuracy", entity.accuracy);
		// The serialized value is cast to Long so the put(String, Long) overload is chosen,
		// matching the getLong used in load.
		values.put("created_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.createdAt));
		values.put("updated_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.updatedAt));
		// The Long returned is whatever the inherited insertOrUpdate returns for these values.
		return insertOrUpdate(entity, db, values);
	}

	@Override
	public final void delete(Place entity, SQLiteDatabase db) {
		// entity.id must be non-null because toString is called on it; the id is bound to the ?
		// placeholder instead of being concatenated into the clause.
		db.delete("safer_streets_rated_streets", "_id=?", new String[] { entity.id.toString() });
	}
}
