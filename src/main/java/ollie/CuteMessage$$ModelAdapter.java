/*
 * Maps CuteMessage objects to the cute_messages SQLite table and back. load reads a cursor row
 * into an existing object, save turns its fields into ContentValues for insertOrUpdate, and delete
 * removes the row by _id. The showed flag, one flag per weekday and four Date fields all pass
 * through the type adapters registered with Ollie, while the owning user is kept as user_id only.
 */
package ollie;

import com.fennelia.client.andrioid.model.CuteMessage;
import com.fennelia.client.andrioid.model.User;

import ollie.internal.ModelAdapter;

public final class CuteMessage$$ModelAdapter extends ModelAdapter<CuteMessage> {
    @Override
    public final java.lang.Class<? extends Model> getModelType() {
        return CuteMessage.class;
    }

    @Override
    public final java.lang.String getTableName() {
        return "cute_messages";
    }

    @Override
    public final java.lang.String getSchema() {
        // All eight flags and all four times are INTEGER columns; their Java types come only from
        // the adapters used in load and save.
        return "CREATE TABLE IF NOT EXISTS cute_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, body TEXT, icon_name TEXT, showed INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER, start_time INTEGER, end_time INTEGER, created_at INTEGER, updated_at INTEGER)";
    }

    /**
     * Fills the given object in place; fields whose columns are absent are overwritten with null
     * rather than kept.
     */
    @Override
    public final void load(CuteMessage cuteMessage, android.database.Cursor cursor) {
        // Each index is -1 when the cursor lacks that column, which leaves the field null; for
        // instance a cursor over _id and body alone leaves every flag and time null.
        int _idIndex = cursor.getColumnIndex("_id");
        int user_idIndex = cursor.getColumnIndex("user_id");
        int bodyIndex = cursor.getColumnIndex("body");
        int icon_nameIndex = cursor.getColumnIndex("icon_name");
        int showedIndex = cursor.getColumnIndex("showed");
        int mondayIndex = cursor.getColumnIndex("monday");
        int tuesdayIndex = cursor.getColumnIndex("tuesday");
        int wednesdayIndex = cursor.getColumnIndex("wednesday");
        int thursdayIndex = cursor.getColumnIndex("thursday");
        int fridayIndex = cursor.getColumnIndex("friday");
        int saturdayIndex = cursor.getColumnIndex("saturday");
        int sundayIndex = cursor.getColumnIndex("sunday");
        int start_timeIndex = cursor.getColumnIndex("start_time");
        int end_timeIndex = cursor.getColumnIndex("end_time");
        int created_atIndex = cursor.getColumnIndex("created_at");
        int updated_atIndex = cursor.getColumnIndex("updated_at");
        cuteMessage.id = _idIndex >= 0 ? java.lang.Long.valueOf(cursor.getLong(_idIndex)) : null;
        // The stored id is handed to Ollie.getOrFindEntity, which supplies the User object.
        cuteMessage.user = user_idIndex >= 0 ? Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
        cuteMessage.body = bodyIndex >= 0 ? cursor.getString(bodyIndex) : null;
        cuteMessage.iconName = icon_nameIndex >= 0 ? cursor.getString(icon_nameIndex) : null;
        cuteMessage.showed = showedIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(showedIndex)) : null;
        // Each weekday is decoded separately, so a cursor may carry some days and not others.
        cuteMessage.monday = mondayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(mondayIndex)) : null;
        cuteMessage.tuesday = tuesdayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(tuesdayIndex)) : null;
        cuteMessage.wednesday = wednesdayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(wednesdayIndex)) : null;
        cuteMessage.thursday = thursdayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(thursdayIndex)) : null;
        cuteMessage.friday = fridayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(fridayIndex)) : null;
        cuteMessage.saturday = saturdayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(saturdayIndex)) : null;
        cuteMessage.sunday = sundayIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(sundayIndex)) : null;
        // start_time and end_time use the same java.util.Date adapter as the timestamps below.
        cuteMessage.startTime = start_timeIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(start_timeIndex)) : null;
        cuteMessage.endTime = end_timeIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(end_timeIndex)) : null;
        cuteMessage.createdAt = created_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(created_atIndex)) : null;
        cuteMessage.updatedAt = updated_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(updated_atIndex)) : null;
    }

    @Override
    public final java.lang.Long save(CuteMessage cuteMessage, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        contentValues.put("_id", cuteMessage.id);
        // A null user or a null user id writes NULL to user_id.
        contentValues.put("user_id", cuteMessage.user != null ? cuteMessage.user.id : null);
        contentValues.put("body", cuteMessage.body);
        contentValues.put("icon_name", cuteMessage.iconName);
        // The Integer cast picks the put overload for the INTEGER column; the same holds for each
        // weekday below.
        contentValues.put("showed", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.showed));
        contentValues.put("monday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.monday));
        contentValues.put("tuesday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.tuesday));
        contentValues.put("wednesday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.wednesday));
        contentValues.put("thursday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.thursday));
        contentValues.put("friday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.friday));
        contentValues.put("saturday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.saturday));
        contentValues.put("sunday", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(cuteMessage.sunday));
        // The Long cast picks the put overload; both times use the java.util.Date adapter.
        contentValues.put("start_time", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(cuteMessage.startTime));
        contentValues.put("end_time", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(cuteMessage.endTime));
        contentValues.put("created_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(cuteMessage.createdAt));
        contentValues.put("updated_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(cuteMessage.updatedAt));
        // insertOrUpdate receives the model with the values, and its returned id is passed back to
        // the caller.
        return insertOrUpdate(cuteMessage, sQLiteDatabase, contentValues);
    }

    @Override
    public final void delete(CuteMessage cuteMessage, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        // A null id throws NullPointerException at toString; _id is the primary key, so at most
        // one row is removed.
        sQLiteDatabase.delete("cute_messages", "_id=?", new java.lang.String[]{cuteMessage.id.toString()});
    }
}
