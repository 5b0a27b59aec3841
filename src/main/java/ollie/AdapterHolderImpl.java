/*
 * Keeps a registry filled once by a static initializer: one map from model classes to their table
 * adapters and one from field types to value converters, which the getters read. Lookups match the
 * exact class key, so any class not put here yields null. The migration list is created empty.
 */
package ollie;

import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.CrimeDescription;
import com.fennelia.client.andrioid.model.CuteMessage;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.model.QuickTip;
import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.model.User;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ollie.adapter.BooleanAdapter;
import ollie.adapter.CalendarAdapter;
import ollie.adapter.SqlDateAdapter;
import ollie.adapter.UtilDateAdapter;
import ollie.internal.AdapterHolder;
import ollie.internal.ModelAdapter;

public final class AdapterHolderImpl implements AdapterHolder {
    /**
     * Handed out as is by getMigrations, so every caller sees this one list.
     */
    private static final List<Migration> MIGRATIONS;
    private static final Map<Class<? extends Model>, ModelAdapter> MODEL_ADAPTERS;
    private static final Map<Class, TypeAdapter> TYPE_ADAPTERS;

    static {
        MIGRATIONS = new ArrayList<Migration>();
        MODEL_ADAPTERS = new HashMap<Class<? extends Model>, ModelAdapter>();
        MODEL_ADAPTERS.put(ContactVO.class, new ContactVO$$ModelAdapter());
        MODEL_ADAPTERS.put(CrimeDescription.class, new CrimeDescription$$ModelAdapter());
        MODEL_ADAPTERS.put(CuteMessage.class, new CuteMessage$$ModelAdapter());
        MODEL_ADAPTERS.put(EventVO.class, new EventVO$$ModelAdapter());
        MODEL_ADAPTERS.put(Place.class, new Place$$ModelAdapter());
        MODEL_ADAPTERS.put(QuickTip.class, new QuickTip$$ModelAdapter());
        MODEL_ADAPTERS.put(SafeZoneVO.class, new SafeZoneVO$$ModelAdapter());
        MODEL_ADAPTERS.put(User.class, new User$$ModelAdapter());
        TYPE_ADAPTERS = new HashMap<Class, TypeAdapter>();
        TYPE_ADAPTERS.put(Boolean.class, new BooleanAdapter());
        TYPE_ADAPTERS.put(Calendar.class, new CalendarAdapter());
        // java.sql.Date and java.util.Date get separate entries because lookup is by exact class;
        // a java.sql.Date field never reaches UtilDateAdapter.
        TYPE_ADAPTERS.put(Date.class, new SqlDateAdapter());
        TYPE_ADAPTERS.put(java.util.Date.class, new UtilDateAdapter());
    }

    @Override
    public final List<? extends Migration> getMigrations() {
        return MIGRATIONS;
    }

    @Override
    public final <T extends Model> ModelAdapter<T> getModelAdapter(Class<? extends Model> cls) {
        // A subclass of a registered model gets null, since HashMap matches the key exactly; the
        // cast to ModelAdapter<T> is unchecked.
        return MODEL_ADAPTERS.get(cls);
    }

    @Override
    public final List<? extends ModelAdapter> getModelAdapters() {
        // A fresh copy on each call, so callers may change it freely; HashMap values come in no
        // fixed order.
        return new ArrayList<ModelAdapter>(MODEL_ADAPTERS.values());
    }

    @Override
    public final <D, S> TypeAdapter<D, S> getTypeAdapter(Class<D> cls) {
        // Primitive boolean.class is a different key from Boolean.class and returns null.
        return TYPE_ADAPTERS.get(cls);
    }
}
