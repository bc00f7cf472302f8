/*
 * A Room database of sixteen tables, each served by its own DAO, which is created on first request
 * and cached in a volatile field. A second check under a lock makes threads that make their first
 * call at the same moment share one instance. createOpenHelper passes the open delegate and schema
 * hashes to the platform open helper. createInvalidationTracker registers the tables for change
 * tracking, and clearAllTables empties them in one transaction and then compacts the file. Static
 * helpers let outside code reach the protected callback list and database field, and start
 * invalidation tracking.
 */
package io.bravovia.lib.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.bravovia.lib.advert.AdvertDao;
import io.bravovia.lib.advert.ListDao;
import io.bravovia.lib.advert.resolver.ResolverDao;
import io.bravovia.lib.advert.resolver.paired.decoding.DecodingDao;
import io.bravovia.lib.advert.resolver.paired.PairedDao;
import io.bravovia.lib.report.failure.miss.MissDao;
import io.bravovia.lib.report.failure.miss.post.PostDao;
import io.bravovia.lib.iab.StringDao;
import io.bravovia.lib.iab.IabDao;
import io.bravovia.lib.iab.provider.adapters.allow.AllowDao;
import io.bravovia.lib.iab.provider.adapters.AdaptersDao;
import io.bravovia.lib.BravoViaDbOpenDelegate;
import io.bravovia.lib.consent.ConsentsDao;
import io.bravovia.lib.consent.arguments.ArgumentsDao;
import io.bravovia.lib.consent.arguments.bounds.min.MinDao;
import io.bravovia.lib.objects.ObjectsDao;
import io.bravovia.lib.objects.store.BravoviaDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BravoViaDb_Impl extends BravoViaDb {

    /**
     * Null until getIabDao first runs; volatile so a thread that takes the unlocked fast path in
     * the getter sees a fully built DAO.
     */
    public volatile IabDao iabDao;

    public volatile ObjectsDao objectsDao;

    public volatile PairedDao pairedDao;

    public volatile BravoviaDao bravoviaDao;

    public volatile ResolverDao resolverDao;

    public volatile DecodingDao decodingDao;

    public volatile ListDao listDao;

    public volatile MissDao missDao;

    public volatile AllowDao allowDao;

    public volatile AdaptersDao adaptersDao;

    public volatile StringDao stringDao;

    public volatile PostDao postDao;

    public volatile ArgumentsDao argumentsDao;

    public volatile ConsentsDao consentsDao;

    public volatile MinDao minDao;

    /**
     * Like the DAO fields above, this one is filled by its getter under the lock on this database.
     */
    public volatile AdvertDao advertDao;

    // Static accessors to the protected RoomDatabase state of an instance.
    public static SupportSQLiteDatabase setDatabase(BravoViaDb_Impl impl, SupportSQLiteDatabase mDatabase) {
        impl.mDatabase = mDatabase;
        return mDatabase;
    }

    /**
     * Returns the instance's own mCallbacks reference, so any change made through it alters that
     * instance's list.
     */
    public static List getCallbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Same reference as getCallbacks; each similar accessor further down also returns it.
     */
    public static List callbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public final void clearAllTables() {
        // Room's check throws when this runs on the main thread, because deleting every row and
        // vacuuming can block for a long time.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // Every delete runs in one transaction. If a statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all tables back, so a
            // failed clear leaves no table partly emptied.
            super.beginTransaction();
            // The same sixteen names as the invalidation tracker list; a table left out here would
            // keep its rows after a clear.
            _db.execSQL("DELETE FROM `paired`");
            _db.execSQL("DELETE FROM `bravovia`");
            _db.execSQL("DELETE FROM `resolver`");
            _db.execSQL("DELETE FROM `decoding`");
            _db.execSQL("DELETE FROM `list`");
            _db.execSQL("DELETE FROM `objects`");
            _db.execSQL("DELETE FROM `iab`");
            _db.execSQL("DELETE FROM `miss`");
            _db.execSQL("DELETE FROM `allow`");
            _db.execSQL("DELETE FROM `adapters`");
            _db.execSQL("DELETE FROM `string`");
            _db.execSQL("DELETE FROM `post`");
            _db.execSQL("DELETE FROM `arguments`");
            _db.execSQL("DELETE FROM `consents`");
            _db.execSQL("DELETE FROM `min`");
            _db.execSQL("DELETE FROM `advert`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it runs even when the deletes fail. A FULL checkpoint copies the
            // write-ahead log into the main file, and the cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. When this call sits inside a caller's
            // transaction, endTransaction above leaves it open, so the vacuum is skipped.
            // Otherwise VACUUM rebuilds the file and gives back the space the deletes freed.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: no table has shadow tables and no views are declared, so the
        // tracker watches only the named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers of any of these tables are told when its rows change, clearAllTables included.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "paired","bravovia","resolver","decoding","list","objects","iab","miss","allow","adapters","string","post","arguments","consents","min","advert");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // On open, RoomOpenHelper checks the two hash arguments against the identity stored in the
        // database, and uses the delegate to create, validate or migrate the schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new BravoViaDbOpenDelegate(this),
                "568af1cba7abc6e19ddfe3dda597db9b", "fb9af3fc6da9f41c260596cf0616f23f");
        // Only the context, name and callback are set here; the factory taken from the
        // configuration picks the open helper class that is returned.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                            .name(configuration.name)
                            .callback(_openCallback)
                            .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final IabDao getIabDao() {
        // Double-checked locking. The first test skips the lock once the DAO exists, and the
        // second, under the lock, stops two threads that both saw null from each building one.
        // Example: A and B both see null; A locks and creates; B then locks, finds A's instance
        // and returns it.
        if (iabDao != null) {
            return iabDao;
        } else {
            // Every DAO getter locks the same monitor, so building one DAO briefly holds up first
            // calls to the others.
            synchronized(this) {
                if(iabDao == null) {
                    iabDao = new IabDao(this);
                }
                return iabDao;
            }
        }
    }

    @Override
    public final ObjectsDao getObjectsDao() {
        // Same lazy pattern as getIabDao; the DAO is built with this database as its argument.
        if (objectsDao != null) {
            return objectsDao;
        } else {
            synchronized(this) {
                if(objectsDao == null) {
                    objectsDao = new ObjectsDao(this);
                }
                return objectsDao;
            }
        }
    }

    @Override
    public final PairedDao getPairedDao() {
        if (pairedDao != null) {
            return pairedDao;
        } else {
            synchronized(this) {
                if(pairedDao == null) {
                    pairedDao = new PairedDao(this);
                }
                return pairedDao;
            }
        }
    }

    @Override
    public final BravoviaDao getBravoviaDao() {
        if (bravoviaDao != null) {
            return bravoviaDao;
        } else {
            synchronized(this) {
                if(bravoviaDao == null) {
                    bravoviaDao = new BravoviaDao(this);
                }
                return bravoviaDao;
            }
        }
    }

    @Override
    public final ResolverDao getResolverDao() {
        if (resolverDao != null) {
            return resolverDao;
        } else {
            synchronized(this) {
                if(resolverDao == null) {
                    resolverDao = new ResolverDao(this);
                }
                return resolverDao;
            }
        }
    }

    @Override
    public final DecodingDao getDecodingDao() {
        if (decodingDao != null) {
            return decodingDao;
        } else {
            synchronized(this) {
                if(decodingDao == null) {
                    decodingDao = new DecodingDao(this);
                }
                return decodingDao;
            }
        }
    }

    @Override
    public final ListDao getListDao() {
        if (listDao != null) {
            return listDao;
        } else {
            synchronized(this) {
                if(listDao == null) {
                    listDao = new ListDao(this);
                }
                return listDao;
            }
        }
    }

    @Override
    public final MissDao getMissDao() {
        if (missDao != null) {
            return missDao;
        } else {
            synchronized(this) {
                if(missDao == null) {
                    missDao = new MissDao(this);
                }
                return missDao;
            }
        }
    }

    @Override
    public final AllowDao getAllowDao() {
        if (allowDao != null) {
            return allowDao;
        } else {
            synchronized(this) {
                if(allowDao == null) {
                    allowDao = new AllowDao(this);
                }
                return allowDao;
            }
        }
    }

    @Override
    public final AdaptersDao getAdaptersDao() {
        if (adaptersDao != null) {
            return adaptersDao;
        } else {
            synchronized(this) {
                if(adaptersDao == null) {
                    adaptersDao = new AdaptersDao(this);
                }
                return adaptersDao;
            }
        }
    }

    @Override
    public final StringDao getStringDao() {
        if (stringDao != null) {
            return stringDao;
        } else {
            synchronized(this) {
                if(stringDao == null) {
                    stringDao = new StringDao(this);
                }
                return stringDao;
            }
        }
    }

    @Override
    public final PostDao getPostDao() {
        if (postDao != null) {
            return postDao;
        } else {
            synchronized(this) {
                if(postDao == null) {
                    postDao = new PostDao(this);
                }
                return postDao;
            }
        }
    }

    @Override
    public final ArgumentsDao getArgumentsDao() {
        if (argumentsDao != null) {
            return argumentsDao;
        } else {
            synchronized(this) {
                if(argumentsDao == null) {
                    argumentsDao = new ArgumentsDao(this);
                }
                return argumentsDao;
            }
        }
    }

    @Override
    public final ConsentsDao getConsentsDao() {
        if (consentsDao != null) {
            return consentsDao;
        } else {
            synchronized(this) {
                if(consentsDao == null) {
                    consentsDao = new ConsentsDao(this);
                }
                return consentsDao;
            }
        }
    }

    @Override
    public final MinDao getMinDao() {
        // Same lazy pattern; after the first call the DAO comes from the volatile read with no
        // locking.
        if (minDao != null) {
            return minDao;
        } else {
            synchronized(this) {
                if(minDao == null) {
                    minDao = new MinDao(this);
                }
                return minDao;
            }
        }
    }

    @Override
    public final AdvertDao getAdvertDao() {
        if (advertDao != null) {
            return advertDao;
        } else {
            synchronized(this) {
                if(advertDao == null) {
                    advertDao = new AdvertDao(this);
                }
                return advertDao;
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room checks this map against the converters in the configuration. Every DAO maps to an
        // empty list, so none needs a type converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(StringDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(IabDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(AllowDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ConsentsDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ObjectsDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ListDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BravoviaDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MinDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(AdvertDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(PairedDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ResolverDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MissDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ArgumentsDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(PostDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(DecodingDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(AdaptersDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    /**
     * Another accessor for the same mCallbacks reference, like those near it.
     */
    public static List callbackList(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCallbackList(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List registeredCallbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getRegisteredCallbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List databaseCallbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getDatabaseCallbacks(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksOf(BravoViaDb_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Passes the given database to the protected internalInitInvalidationTracker, so code outside
     * the class can start change tracking on it.
     */
    public static void initInvalidationTracker(BravoViaDb_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }
}
