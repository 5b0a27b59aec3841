/*
 * Maps User entities to and from the users SQLite table. getSchema supplies the CREATE TABLE
 * statement, load copies one cursor row into an existing User, save flattens a User into
 * ContentValues and passes them to the inherited insertOrUpdate, and delete removes the row by
 * _id. The other adapters store a User reference as this table's _id, so _id is what links them
 * here, while user_id in this table is a separate text value. Dates go through Ollie's Date type
 * adapter as longs and verified through its Boolean adapter as an int.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennelia.client.andrioid.model.User;

import java.util.Date;

import ollie.internal.ModelAdapter;

public final class User$$ModelAdapter extends ModelAdapter<User> {


	@Override
	public final Class<? extends Model> getModelType() {
		return User.class;
	}

	@Override
	public final String getTableName() {
		return "users";
	}

	@Override
	public final String getSchema() {
		// The table has 25 columns, and load and save each handle those same 25 names; user_id is
		// TEXT here, unlike the INTEGER user_id references in the other tables, which point at
		// this table's _id.
		return "CREATE TABLE IF NOT EXISTS " + "users" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "user_id" + " TEXT" + ", " + "email_address" + " TEXT" + ", " + "user_id_type" + " TEXT" + ", " + "billing_pkg" + " TEXT" + ", " + "current_balance" + " INTEGER" + ", " + "last_name" + " TEXT" + ", " + "first_name" + " TEXT" + ", " + "nick_name" + " TEXT" + ", " + "mobile_no" + " TEXT" + ", " + "office_tel" + " TEXT" + ", " + "home_tel" + " TEXT" + ", " + "country_iso" + " TEXT" + ", " + "created_at" + " INTEGER" + ", " + "updated_at" + " INTEGER" + ", " + "verified" + " INTEGER" + ", " + "time_zone" + " TEXT" + ", " + "lang_code" + " TEXT" + ", " + "promote_code" + " TEXT" + ", " + "promote_sign_up_date" + " INTEGER" + ", " + "referral_url" + " TEXT" + ", " + "referral_short_url" + " TEXT" + ", " + "latitude" + " REAL" + ", " + "longitude" + " REAL" + ", " + "profile_picture_url" + " TEXT" + ")";
	}

	@Override
	public final void load(User entity, Cursor cursor) {
		// An index of -1 marks a column the cursor does not contain, and the matching field is
		// then set to null below rather than read.
		final int _idIndex = cursor.getColumnIndex("_id");
		final int user_idIndex = cursor.getColumnIndex("user_id");
		final int email_addressIndex = cursor.getColumnIndex("email_address");
		final int user_id_typeIndex = cursor.getColumnIndex("user_id_type");
		final int billing_pkgIndex = cursor.getColumnIndex("billing_pkg");
		final int current_balanceIndex = cursor.getColumnIndex("current_balance");
		final int last_nameIndex = cursor.getColumnIndex("last_name");
		final int first_nameIndex = cursor.getColumnIndex("first_name");
		final int nick_nameIndex = cursor.getColumnIndex("nick_name");
		final int mobile_noIndex = cursor.getColumnIndex("mobile_no");
		final int office_telIndex = cursor.getColumnIndex("office_tel");
		final int home_telIndex = cursor.getColumnIndex("home_tel");
		final int country_isoIndex = cursor.getColumnIndex("country_iso");
		final int created_atIndex = cursor.getColumnIndex("created_at");
		final int updated_atIndex = cursor.getColumnIndex("updated_at");
		final int verifiedIndex = cursor.getColumnIndex("verified");
		final int time_zoneIndex = cursor.getColumnIndex("time_zone");
		final int lang_codeIndex = cursor.getColumnIndex("lang_code");
		final int promote_codeIndex = cursor.getColumnIndex("promote_code");
		final int promote_sign_up_dateIndex = cursor.getColumnIndex("promote_sign_up_date");
		final int referral_urlIndex = cursor.getColumnIndex("referral_url");
		final int referral_short_urlIndex = cursor.getColumnIndex("referral_short_url");
		final int latitudeIndex = cursor.getColumnIndex("latitude");
		final int longitudeIndex = cursor.getColumnIndex("longitude");
		final int profile_picture_urlIndex = cursor.getColumnIndex("profile_picture_url");
		// _id is the value other tables store in their user_id column and pass to
		// Ollie.getOrFindEntity to find this User.
		entity.id = _idIndex >= 0 ? cursor.getLong(_idIndex) : null;
		entity.userId = user_idIndex >= 0 ? cursor.getString(user_idIndex) : null;
		entity.emailAddress = email_addressIndex >= 0 ? cursor.getString(email_addressIndex) : null;
		entity.userIdType = user_id_typeIndex >= 0 ? cursor.getString(user_id_typeIndex) : null;
		entity.billingPkg = billing_pkgIndex >= 0 ? cursor.getString(billing_pkgIndex) : null;
		// current_balance is read with getInt, so it is kept as an int on load and stored as an
		// INTEGER column.
		entity.currentBalance = current_balanceIndex >= 0 ? cursor.getInt(current_balanceIndex) : null;
		entity.lastName = last_nameIndex >= 0 ? cursor.getString(last_nameIndex) : null;
		entity.firstName = first_nameIndex >= 0 ? cursor.getString(first_nameIndex) : null;
		entity.nickName = nick_nameIndex >= 0 ? cursor.getString(nick_nameIndex) : null;
		entity.mobileNo = mobile_noIndex >= 0 ? cursor.getString(mobile_noIndex) : null;
		entity.officeTel = office_telIndex >= 0 ? cursor.getString(office_telIndex) : null;
		entity.homeTel = home_telIndex >= 0 ? cursor.getString(home_telIndex) : null;
		entity.countryISO = country_isoIndex >= 0 ? cursor.getString(country_isoIndex) : null;
		// created_at and updated_at are stored as longs and turned back into Dates by the Date
		// adapter, the inverse of the serialize calls in save.
		entity.createdAt = created_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(created_atIndex))) : null;
		entity.updatedAt = updated_atIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(updated_atIndex))) : null;
		// The stored int becomes a Boolean through Ollie's Boolean adapter, matching the Integer
		// that save writes.
		entity.verified = verifiedIndex >= 0 ? ((Boolean) Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(verifiedIndex))) : null;
		entity.timeZone = time_zoneIndex >= 0 ? cursor.getString(time_zoneIndex) : null;
		entity.langCode = lang_codeIndex >= 0 ? cursor.getString(lang_codeIndex) : null;
		entity.promoteCode = promote_codeIndex >= 0 ? cursor.getString(promote_codeIndex) : null;
		// promote_sign_up_date uses the same Date adapter as the timestamps, so all three date
		// columns share one stored format.
		entity.promoteSignUpDate = promote_sign_up_dateIndex >= 0 ? ((Date) Ollie.getTypeAdapter(Date.class).deserialize(cursor.getLong(promote_sign_up_dateIndex))) : null;
		entity.referralURL = referral_urlIndex >= 0 ? cursor.getString(referral_urlIndex) : null;
		entity.referralShortURL = referral_short_urlIndex >= 0 ? cursor.getString(referral_short_urlIndex) : null;
		// latitude and longitude are read with getDouble from REAL columns, so they keep full
		// double precision.
		entity.latitude = latitudeIndex >= 0 ? cursor.getDouble(latitudeIndex) : null;
		entity.longitude = longitudeIndex >= 0 ? cursor.getDouble(longitudeIndex) : null;
		entity.profilePictureURL = profile_picture_urlIndex >= 0 ? cursor.getString(profile_picture_urlIndex) : null;
	}

	@Override
	public final Long save(User entity, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// A null entity.id is still put, and reaches SQLite as NULL.
		values.put("_id", entity.id);
		values.put("user_id", entity.userId);
		values.put("email_address", entity.emailAddress);
		values.put("user_id_type", entity.userIdType);
		values.put("billing_pkg", entity.billingPkg);
		values.put("current_balance", entity.currentBalance);
		values.put("last_name", entity.lastName);
		values.put("first_name", entity.firstName);
		values.put("nick_name", entity.nickName);
		values.put("mobile_no", entity.mobileNo);
		values.put("office_tel", entity.officeTel);
		values.put("home_tel", entity.homeTel);
		values.put("country_iso", entity.countryISO);
		// Each serialize result is cast to Long or Integer so that the matching ContentValues.put
		// overload is chosen; load reads these columns with getLong and getInt.
		values.put("created_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.createdAt));
		values.put("updated_at", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.updatedAt));
		values.put("verified", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(entity.verified));
		values.put("time_zone", entity.timeZone);
		values.put("lang_code", entity.langCode);
		values.put("promote_code", entity.promoteCode);
		// This date goes through the same Date adapter as created_at and updated_at, so load can
		// read it back with that adapter.
		values.put("promote_sign_up_date", (Long) Ollie.getTypeAdapter(Date.class).serialize(entity.promoteSignUpDate));
		values.put("referral_url", entity.referralURL);
		values.put("referral_short_url", entity.referralShortURL);
		values.put("latitude", entity.latitude);
		values.put("longitude", entity.longitude);
		values.put("profile_picture_url", entity.profilePictureURL);
		// Returns whatever the inherited insertOrUpdate gives back for these values.
		return insertOrUpdate(entity, db, values);
	}

	@Override
	public final void delete(User entity, SQLiteDatabase db) {
		// Requires a non-null entity.id, which is bound to the ? placeholder; only this table's
		// row is removed here, and rows in other tables whose user_id holds this id are not
		// deleted by this call.
		db.delete("users", "_id=?", new String[] { entity.id.toString() });
	}
}
