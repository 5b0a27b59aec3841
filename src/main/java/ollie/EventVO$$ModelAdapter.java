/*
 * Maps EventVO objects to the events SQLite table: load fills an existing object from a cursor
 * row, save writes its fields through insertOrUpdate, and delete removes the row by _id. Several
 * columns carry names unlike their fields, so the mapping must be read pair by pair. The user is
 * stored as user_id, and dates go through the java.util.Date type adapter.
 */
package ollie;

import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.User;

import ollie.internal.ModelAdapter;

public final class EventVO$$ModelAdapter extends ModelAdapter<EventVO> {
    @Override
    public final java.lang.Class<? extends Model> getModelType() {
        return EventVO.class;
    }

    @Override
    public final java.lang.String getTableName() {
        return "events";
    }

    @Override
    public final java.lang.String getSchema() {
        // _id is the local primary key; event_id is a separate INTEGER with no constraint, so the
        // two can differ.
        return "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, event_id INTEGER, duration INTEGER, start_time INTEGER, end_time INTEGER, type TEXT, confirm_safety_time INTEGER, message TEXT, created_at INTEGER, updated_at INTEGER)";
    }

    /**
     * Fields whose columns the cursor lacks are set to null, overwriting any earlier value.
     */
    @Override
    public final void load(EventVO eventVO, android.database.Cursor cursor) {
        int _idIndex = cursor.getColumnIndex("_id");
        int user_idIndex = cursor.getColumnIndex("user_id");
        int event_idIndex = cursor.getColumnIndex("event_id");
        int durationIndex = cursor.getColumnIndex("duration");
        int start_timeIndex = cursor.getColumnIndex("start_time");
        int end_timeIndex = cursor.getColumnIndex("end_time");
        int typeIndex = cursor.getColumnIndex("type");
        int confirm_safety_timeIndex = cursor.getColumnIndex("confirm_safety_time");
        int messageIndex = cursor.getColumnIndex("message");
        int created_atIndex = cursor.getColumnIndex("created_at");
        int updated_atIndex = cursor.getColumnIndex("updated_at");
        eventVO.id = _idIndex >= 0 ? java.lang.Long.valueOf(cursor.getLong(_idIndex)) : null;
        // Only user_id is read; Ollie.getOrFindEntity supplies the User for it.
        eventVO.user = user_idIndex >= 0 ? Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
        eventVO.eventId = event_idIndex >= 0 ? java.lang.Long.valueOf(cursor.getLong(event_idIndex)) : null;
        // duration maps to eventDuration, read as an Integer.
        eventVO.eventDuration = durationIndex >= 0 ? java.lang.Integer.valueOf(cursor.getInt(durationIndex)) : null;
        // start_time maps to eventStartTime, while end_time keeps the field name endTime.
        eventVO.eventStartTime = start_timeIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(start_timeIndex)) : null;
        eventVO.endTime = end_timeIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(end_timeIndex)) : null;
        // The column type becomes eventType here, and message becomes eventMsg below.
        eventVO.eventType = typeIndex >= 0 ? cursor.getString(typeIndex) : null;
        // confirm_safety_time is decoded with the same java.util.Date adapter as the other times.
        eventVO.confirmSafetyTime = confirm_safety_timeIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(confirm_safety_timeIndex)) : null;
        eventVO.eventMsg = messageIndex >= 0 ? cursor.getString(messageIndex) : null;
        eventVO.createdAt = created_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(created_atIndex)) : null;
        eventVO.updatedAt = updated_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(updated_atIndex)) : null;
    }

    @Override
    public final java.lang.Long save(EventVO eventVO, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        contentValues.put("_id", eventVO.id);
        // A null user, or one whose id is null, stores NULL in user_id.
        contentValues.put("user_id", eventVO.user != null ? eventVO.user.id : null);
        contentValues.put("event_id", eventVO.eventId);
        contentValues.put("duration", eventVO.eventDuration);
        // Each save must use the same column names as load, or a field would not round-trip.
        contentValues.put("start_time", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(eventVO.eventStartTime));
        contentValues.put("end_time", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(eventVO.endTime));
        contentValues.put("type", eventVO.eventType);
        contentValues.put("confirm_safety_time", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(eventVO.confirmSafetyTime));
        contentValues.put("message", eventVO.eventMsg);
        contentValues.put("created_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(eventVO.createdAt));
        contentValues.put("updated_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(eventVO.updatedAt));
        return insertOrUpdate(eventVO, sQLiteDatabase, contentValues);
    }

    @Override
    public final void delete(EventVO eventVO, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        // A null id throws NullPointerException; at most one row matches the primary key.
        sQLiteDatabase.delete("events", "_id=?", new java.lang.String[]{eventVO.id.toString()});
    }
}
