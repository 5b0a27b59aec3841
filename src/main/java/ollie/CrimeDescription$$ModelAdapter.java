/*
 * Maps CrimeDescription objects to the crime_descriptions SQLite table: load fills an object from
 * a cursor row, save builds ContentValues and passes them to insertOrUpdate, and delete removes a
 * row by _id. Unlike the contact and message adapters it links to no other model, and only its
 * violent flag and two timestamps go through type adapters.
 */
package ollie;

import com.fennelia.client.andrioid.model.CrimeDescription;

import ollie.internal.ModelAdapter;

public final class CrimeDescription$$ModelAdapter extends ModelAdapter<CrimeDescription> {
    @Override
    public final java.lang.Class<? extends Model> getModelType() {
        return CrimeDescription.class;
    }

    @Override
    public final java.lang.String getTableName() {
        return "crime_descriptions";
    }

    @Override
    public final java.lang.String getSchema() {
        // crime_type_id is a plain INTEGER column with no foreign key, so nothing checks it
        // against another table.
        return "CREATE TABLE IF NOT EXISTS crime_descriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, crime_type_id INTEGER, name TEXT, violent INTEGER, description TEXT, created_at INTEGER, updated_at INTEGER)";
    }

    @Override
    public final void load(CrimeDescription crimeDescription, android.database.Cursor cursor) {
        // Absent columns give index -1 and leave the matching field null.
        int _idIndex = cursor.getColumnIndex("_id");
        int crime_type_idIndex = cursor.getColumnIndex("crime_type_id");
        int nameIndex = cursor.getColumnIndex("name");
        int violentIndex = cursor.getColumnIndex("violent");
        int descriptionIndex = cursor.getColumnIndex("description");
        int created_atIndex = cursor.getColumnIndex("created_at");
        int updated_atIndex = cursor.getColumnIndex("updated_at");
        crimeDescription.id = _idIndex >= 0 ? java.lang.Long.valueOf(cursor.getLong(_idIndex)) : null;
        // Read as an Integer value, not resolved into a model object.
        crimeDescription.crimeTypeId = crime_type_idIndex >= 0 ? java.lang.Integer.valueOf(cursor.getInt(crime_type_idIndex)) : null;
        crimeDescription.name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
        // The stored int is turned back into a Boolean by the adapter registered for
        // Boolean.class.
        crimeDescription.violent = violentIndex >= 0 ? (java.lang.Boolean) Ollie.getTypeAdapter(java.lang.Boolean.class).deserialize(cursor.getInt(violentIndex)) : null;
        crimeDescription.description = descriptionIndex >= 0 ? cursor.getString(descriptionIndex) : null;
        // The fully qualified java.util.Date key selects UtilDateAdapter rather than
        // SqlDateAdapter.
        crimeDescription.createdAt = created_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(created_atIndex)) : null;
        crimeDescription.updatedAt = updated_atIndex >= 0 ? (java.util.Date) Ollie.getTypeAdapter(java.util.Date.class).deserialize(cursor.getLong(updated_atIndex)) : null;
    }

    @Override
    public final java.lang.Long save(CrimeDescription crimeDescription, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        // The id is written along with the other columns, including when it is null.
        contentValues.put("_id", crimeDescription.id);
        contentValues.put("crime_type_id", crimeDescription.crimeTypeId);
        contentValues.put("name", crimeDescription.name);
        // The Integer and Long casts choose the matching ContentValues.put overload.
        contentValues.put("violent", (java.lang.Integer) Ollie.getTypeAdapter(java.lang.Boolean.class).serialize(crimeDescription.violent));
        contentValues.put("description", crimeDescription.description);
        contentValues.put("created_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(crimeDescription.createdAt));
        contentValues.put("updated_at", (java.lang.Long) Ollie.getTypeAdapter(java.util.Date.class).serialize(crimeDescription.updatedAt));
        return insertOrUpdate(crimeDescription, sQLiteDatabase, contentValues);
    }

    @Override
    public final void delete(CrimeDescription crimeDescription, android.database.sqlite.SQLiteDatabase sQLiteDatabase) {
        // Needs a non-null id, or toString throws NullPointerException.
        sQLiteDatabase.delete("crime_descriptions", "_id=?", new java.lang.String[]{crimeDescription.id.toString()});
    }
}
