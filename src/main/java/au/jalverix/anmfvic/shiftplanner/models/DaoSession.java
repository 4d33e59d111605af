/*
 * Holds one DAO per entity for a single session, built from the configs that a DaoMaster
 * registered. The constructor clones each shared DaoConfig and gives the copy an identity scope of
 * the requested type. It then builds the DAO on that copy with this session and registers it under
 * its entity class, so the session's generic entity methods can route to it. Getters expose the
 * DAOs, and clear empties every per-session identity cache.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-private copies of the master's configs; their identity scopes are what clear()
     * empties.
     */
    private final DaoConfig employerConfigDaoConfig;
    private final DaoConfig shiftTypeDaoConfig;
    private final DaoConfig shiftDaoConfig;
    private final DaoConfig shiftIconDaoConfig;
    private final DaoConfig feedDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig eventRegistrationDaoConfig;
    private final DaoConfig memberStoreDaoConfig;
    private final DaoConfig loggingDaoConfig;

    private final EmployerConfigDao employerConfigDao;
    private final ShiftTypeDao shiftTypeDao;
    private final ShiftDao shiftDao;
    private final ShiftIconDao shiftIconDao;
    private final FeedDao feedDao;
    private final NoteDao noteDao;
    private final EventRegistrationDao eventRegistrationDao;
    private final MemberStoreDao memberStoreDao;
    private final LoggingDao loggingDao;

    /**
     * type decides how each DAO caches the entities it loads; daoConfigMap must hold an entry for
     * every DAO class used below.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions that share the
        // master map. A class missing from daoConfigMap yields null here, and the clone call then
        // throws NullPointerException.
        employerConfigDaoConfig = daoConfigMap.get(EmployerConfigDao.class).clone();
        employerConfigDaoConfig.initIdentityScope(type);

        shiftTypeDaoConfig = daoConfigMap.get(ShiftTypeDao.class).clone();
        shiftTypeDaoConfig.initIdentityScope(type);

        shiftDaoConfig = daoConfigMap.get(ShiftDao.class).clone();
        shiftDaoConfig.initIdentityScope(type);

        shiftIconDaoConfig = daoConfigMap.get(ShiftIconDao.class).clone();
        shiftIconDaoConfig.initIdentityScope(type);

        feedDaoConfig = daoConfigMap.get(FeedDao.class).clone();
        feedDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        eventRegistrationDaoConfig = daoConfigMap.get(EventRegistrationDao.class).clone();
        eventRegistrationDaoConfig.initIdentityScope(type);

        memberStoreDaoConfig = daoConfigMap.get(MemberStoreDao.class).clone();
        memberStoreDaoConfig.initIdentityScope(type);

        loggingDaoConfig = daoConfigMap.get(LoggingDao.class).clone();
        loggingDaoConfig.initIdentityScope(type);

        // The configs must be cloned and scoped before these lines, since each DAO takes its
        // config when it is constructed.
        employerConfigDao = new EmployerConfigDao(employerConfigDaoConfig, this);
        shiftTypeDao = new ShiftTypeDao(shiftTypeDaoConfig, this);
        shiftDao = new ShiftDao(shiftDaoConfig, this);
        shiftIconDao = new ShiftIconDao(shiftIconDaoConfig, this);
        feedDao = new FeedDao(feedDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        eventRegistrationDao = new EventRegistrationDao(eventRegistrationDaoConfig, this);
        memberStoreDao = new MemberStoreDao(memberStoreDaoConfig, this);
        loggingDao = new LoggingDao(loggingDaoConfig, this);

        // Maps entity classes to DAOs so the inherited insert, update and load calls that take an
        // entity find the right table.
        registerDao(EmployerConfig.class, employerConfigDao);
        registerDao(ShiftType.class, shiftTypeDao);
        registerDao(Shift.class, shiftDao);
        registerDao(ShiftIcon.class, shiftIconDao);
        registerDao(Feed.class, feedDao);
        registerDao(Note.class, noteDao);
        registerDao(EventRegistration.class, eventRegistrationDao);
        registerDao(MemberStore.class, memberStoreDao);
        registerDao(Logging.class, loggingDao);
    }
    
    /**
     * Drops cached entities from every identity scope, so later loads read fresh rows instead of
     * returning objects already held. The data in the tables is untouched.
     */
    public void clear() {
        employerConfigDaoConfig.getIdentityScope().clear();
        shiftTypeDaoConfig.getIdentityScope().clear();
        shiftDaoConfig.getIdentityScope().clear();
        shiftIconDaoConfig.getIdentityScope().clear();
        feedDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        eventRegistrationDaoConfig.getIdentityScope().clear();
        memberStoreDaoConfig.getIdentityScope().clear();
        loggingDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public EmployerConfigDao getEmployerConfigDao() {
        return employerConfigDao;
    }

    public ShiftTypeDao getShiftTypeDao() {
        return shiftTypeDao;
    }

    public ShiftDao getShiftDao() {
        return shiftDao;
    }

    public ShiftIconDao getShiftIconDao() {
        return shiftIconDao;
    }

    public FeedDao getFeedDao() {
        return feedDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public EventRegistrationDao getEventRegistrationDao() {
        return eventRegistrationDao;
    }

    public MemberStoreDao getMemberStoreDao() {
        return memberStoreDao;
    }

    public LoggingDao getLoggingDao() {
        return loggingDao;
    }

}
