/*
 * Maps ContactVO objects to rows of the emergency_contacts SQLite table. getSchema supplies the
 * create statement, load copies one cursor row into an existing object, save flattens an object
 * into ContentValues for insertOrUpdate, and delete removes a row by _id. Boolean and Date fields
 * go through the type adapters registered with Ollie, and the user link is stored only as the
 * user's id.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.User;

import java.util.Date;

import ollie.internal.ModelAdapter;

public final class ContactVO$$ModelAdapter extends ModelAdapter<ContactVO> {
    @Override
    public final Class<? extends Model> getModelType() {
        return ContactVO.class;
    }

    @Override
    public final String getTableName() {
        return "emergency_contacts";
    }

    @Override
    public final String getSchema() {
        // IF NOT EXISTS lets this run again without failing once the table exists; each column
        // name must match the strings used in load and save.
        return "CREATE TABLE IF NOT EXISTS emergency_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, emergency_contact_id INTEGER, mobile_country_code TEXT, mobile_country_iso TEXT, name TEXT, email_address TEXT, mobile_number TEXT, relationship TEXT, network_contact INTEGER, created_at INTEGER, updated_at INTEGER)";
    }

    @Override
    public final void load(ContactVO contactVO, Cursor cursor) {
        // Columns are looked up by name and a missing one gives -1, leaving its field null; a
        // cursor selecting only _id and name, for example, yields a null user, null dates and a
        // null flag.
        int _idIndex = cursor.getColumnIndex("_id");
        int user_idIndex = cursor.getColumnIndex("user_id");
        int emergency_contact_idIndex = cursor.getColumnIndex("emergency_contact_id");
        int mobile_country_codeIndex = cursor.getColumnIndex("mobile_country_code");
        int mobile_country_isoIndex = cursor.getColumnIndex("mobile_country_iso");
        int nameIndex = cursor.getColumnIndex("name");
        int email_addressIndex = cursor.getColumnIndex("email_address");
        int mobile_numberIndex = cursor.getColumnIndex("mobile_number");
        int relationshipIndex = cursor.getColumnIndex("relationship");
        int network_contactIndex = cursor.getColumnIndex("network_contact");
        int created_atIndex = cursor.getColumnIndex("created_at");
        int updated_atIndex = cursor.getColumnIndex("updated_at");
        contactVO.id = _idIndex >= 0 ? Long.valueOf(cursor.getLong(_idIndex)) : null;
        // Only the stored id is read here; Ollie.getOrFindEntity turns it into a User object.
        contactVO.user = user_idIndex >= 0 ? Ollie.getOrFindEntity(User.class, cursor.getLong(user_idIndex)) : null;
        contactVO.contactId = emergency_contact_idIndex >= 0 ? Long.valueOf(cursor.getLong(emergency_contact_idIndex)) : null;
        contactVO.mobileCountryCode = mobile_country_codeIndex >= 0 ? cursor.getString(mobile_country_codeIndex) : null;
        contactVO.mobileCountry = mobile_country_isoIndex >= 0 ? cursor.getString(mobile_country_isoIndex) : null;
        contactVO.name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
        contactVO.emailAddr = email_addressIndex >= 0 ? cursor.getString(email_addressIndex) : null;
        contactVO.mobileNumber = mobile_numberIndex >= 0 ? cursor.getString(mobile_numberIndex) : null;
        contactVO.relationship = relationshipIndex >= 0 ? cursor.getString(relationshipIndex) : null;
        // network_contact is an INTEGER column; the Boolean adapter turns the read int back into a
        // Boolean.
        contactVO.networkContact = network_contactIndex >= 0 ? (Boolean) Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(network_contactIndex)) : null;
        // Date here is java.util.Date, so the UtilDateAdapter entry is used; the column holds a
        // long.
        contactVO.createdAt = created_atIndex >= 0 ? (Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(created_atIndex)) : null;
        contactVO.updatedAt = updated_atIndex >= 0 ? (Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(updated_atIndex)) : null;
    }

    @Override
    public final Long save(ContactVO contactVO, SQLiteDatabase sQLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", contactVO.id);
        // A null user, or a user whose id is null, writes NULL to user_id.
        contentValues.put("user_id", contactVO.user != null ? contactVO.user.id : null);
        contentValues.put("emergency_contact_id", contactVO.contactId);
        contentValues.put("mobile_country_code", contactVO.mobileCountryCode);
        contentValues.put("mobile_country_iso", contactVO.mobileCountry);
        contentValues.put("name", contactVO.name);
        contentValues.put("email_address", contactVO.emailAddr);
        contentValues.put("mobile_number", contactVO.mobileNumber);
        contentValues.put("relationship", contactVO.relationship);
        // The casts pick the matching ContentValues.put overload, since the adapter getter is
        // generic.
        contentValues.put("network_contact", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(contactVO.networkContact));
        contentValues.put("created_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(contactVO.createdAt));
        contentValues.put("updated_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(contactVO.updatedAt));
        return insertOrUpdate(contactVO, sQLiteDatabase, contentValues);
    }

    @Override
    public final void delete(ContactVO contactVO, SQLiteDatabase sQLiteDatabase) {
        // id must be non-null, or toString throws NullPointerException; as _id is the primary key,
        // at most one row goes.
        sQLiteDatabase.delete("emergency_contacts", "_id=?", new String[]{contactVO.id.toString()});
    }
}
