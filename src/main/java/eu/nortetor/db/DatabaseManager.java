/*
 * Gives the app one entry point to its local ORMLite databases: a main helper and a separate POI
 * helper. Inner classes each wrap the DAOs of one group of tables, and all of them read the outer
 * helper fields, so they share one connection source. init builds the single instance, and
 * getInstance returns null until init has run. Most methods catch SQLException, report it to
 * Crashlytics and TransLogger, and return null, false, 0 or an empty list instead of throwing. The
 * task, task-event and vehicle writes also record DataSynch rows through DataSynchDB inside one
 * transaction, so the data rows and their DataSynch rows commit or roll back together.
 */
package eu.nortetor.db;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.DictionaryAdrs;
import eu.nortetor.db.model.DictionaryLoadType;
import eu.nortetor.db.model.DictionaryPackage;
import eu.nortetor.db.model.DictionaryRequirement;
import eu.nortetor.db.model.DictionaryVehicleBody;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Map;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderAdrs;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.OrderLoadType;
import eu.nortetor.db.model.OrderRequirements;
import eu.nortetor.db.model.POI_ParkingsGasStations;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.TransUtility;
import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.library.model.VehiclePicture;
import eu.nortetor.poi.POIFilter;
import eu.nortetor.poi.POIFilters;
import eu.nortetor.rest.request.OrderListServerRequest;
import eu.nortetor.server.Constants;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager
{

  /**
   * Log tag for DataSynchDB when it skips a row. It holds the fully qualified class name.
   */
  private static final String TAG = DatabaseManager.class.getName();
  /**
   * Volatile, so the double-checked test in init sees a fully built object from any thread. It
   * stays null until init is called.
   */
  private static volatile DatabaseManager instance = null;
  /**
   * Helper for the main database. Every inner wrapper except POIDB works through it. Nothing in
   * this class replaces it after construction.
   */
  private TransDbHelper tras_driver_db_helper;
  /**
   * Helper for the POI database. restartPOIDBHelper swaps it for a new instance, so POIDB reads it
   * again on every call instead of keeping its own copy.
   */
  private POIDbHelper poi_db_helper;

  private UserDB usersDB;
  private MapDB mapDB;
  private VehiclesDB vehiclesDB;
  private LocationDB locationDB;
  private POIDB poiDB;
  private OrderDB orderDB;
  private TaskDB taskDB;
  private TaskEventDB taskEventDB;
  private DataSynchDB dataSynchDB;
  private CargoDB cargoDB;
  private OrderAdrDB orderAdrDB;
  private OrderBodiesDB orderBodiesDB;
  private OrderRequirementDB orderRequirementDB;
  private OrderLoadTypesDB orderLoadTypesDB;
  private TaskEventPicturesDB taskEventPicturesDB;

  private DictionaryAdrsDB dictionaryAdrsDB;
  private DictionaryLoadTypesDB dictionaryLoadTypesDB;
  private DictionaryPackagesDB dictionaryPackageDB;
  private DictionaryRequirementsDB dictionaryRequirementsDB;
  private DictionaryVehicleBodiesDB dictionaryVehicleBodyDB;
  private StatsEventsDB statsEventsDB;
  /**
   * Kept so that restartPOIDBHelper can build a new POI helper later. It is the Context passed to
   * the first init call.
   */
  private Context mContext;
  private FunnelsDB funnelsDB;
  private FunnelActionDB funnelActionDB;

  /**
   * Private, so only init creates the object. Both helpers are built before the table wrappers.
   * FunnelsDB and FunnelActionDB receive their dependencies as arguments; the other wrappers are
   * inner classes that read the outer fields directly.
   */
  private DatabaseManager(Context context)
  {
    mContext = context;
    tras_driver_db_helper = new TransDbHelper(context);
    poi_db_helper = new POIDbHelper(context);

    usersDB = new UserDB();
    mapDB = new MapDB();
    vehiclesDB = new VehiclesDB();
    locationDB = new LocationDB();
    poiDB = new POIDB();
    orderDB = new OrderDB();
    taskDB = new TaskDB();
    taskEventDB = new TaskEventDB();
    dataSynchDB = new DataSynchDB();
    cargoDB = new CargoDB();
    orderAdrDB = new OrderAdrDB();
    orderBodiesDB = new OrderBodiesDB();
    orderRequirementDB = new OrderRequirementDB();
    orderLoadTypesDB = new OrderLoadTypesDB();
    taskEventPicturesDB = new TaskEventPicturesDB();

    dictionaryAdrsDB = new DictionaryAdrsDB();
    dictionaryLoadTypesDB = new DictionaryLoadTypesDB();
    dictionaryPackageDB = new DictionaryPackagesDB();
    dictionaryRequirementsDB = new DictionaryRequirementsDB();
    dictionaryVehicleBodyDB = new DictionaryVehicleBodiesDB();
    statsEventsDB = new StatsEventsDB();
    funnelsDB = new FunnelsDB(this, tras_driver_db_helper);
    funnelActionDB = new FunnelActionDB(tras_driver_db_helper);
  }

  /**
   * Returns null until init has run. The transaction bodies below also call it, so all of them
   * need init to have happened first.
   */
  public static synchronized DatabaseManager getInstance()
  {
    return instance;
  }

  /**
   * Double-checked creation. The unlocked first test skips the lock once the object exists. The
   * second test, under the class lock, stops two threads that both saw null from each building an
   * object. Once the object exists, later calls ignore their Context.
   */
  public static void init(Context context)
  {
    if (null == instance)
    {
      synchronized (DatabaseManager.class)
      {
        if (null == instance)
        {
          instance = new DatabaseManager(context);
        }
      }
    }
  }

  public FunnelsDB getFunnelsDB()
  {
    return funnelsDB;
  }

  public FunnelActionDB getFunnelActionDb()
  {
    return funnelActionDB;
  }

  /**
   * The transactional methods take their connection source from this helper, so their transactions
   * run on the main database.
   */
  public TransDbHelper getDBNorteTorHelper()
  {
    return tras_driver_db_helper;
  }

  public POIDbHelper getDBPOIHelper()
  {
    return poi_db_helper;
  }

  public UserDB getDBUsers()
  {
    return usersDB;
  }

  public MapDB getDBMap()
  {
    return mapDB;
  }

  public VehiclesDB getDBVehicles()
  {
    return vehiclesDB;
  }

  public LocationDB getDBLocation()
  {
    return locationDB;
  }

  public POIDB getDBPOI()
  {
    return poiDB;
  }

  /**
   * Closes the current POI helper and builds a new one from the stored Context. A DAO or query
   * builder taken from the old helper before this call belongs to the closed helper. POIDB methods
   * fetch a new DAO on each call, so calls made afterwards use the new helper.
   */
  public void restartPOIDBHelper()
  {
    if (poi_db_helper != null)
    {
      poi_db_helper.close();
      poi_db_helper = null;
    }
    poi_db_helper = new POIDbHelper(mContext);
  }

  public OrderDB getDBOrder()
  {
    return orderDB;
  }

  public TaskDB getDBTask()
  {
    return taskDB;
  }

  public TaskEventDB getDBTaskEvent()
  {
    return taskEventDB;
  }

  public TaskEventPicturesDB getDBTaskEventPictures()
  {
    return taskEventPicturesDB;
  }

  public DataSynchDB getDataSynchDB()
  {
    return dataSynchDB;
  }

  public CargoDB getDBCargo()
  {
    return cargoDB;
  }

  public OrderAdrDB getDBOrderAdr()
  {
    return orderAdrDB;
  }

  public OrderBodiesDB getDBOrderBodies()
  {
    return orderBodiesDB;
  }

  public OrderRequirementDB getDBOrderRequirement()
  {
    return orderRequirementDB;
  }

  public OrderLoadTypesDB getDBOrderLoadTypes()
  {
    return orderLoadTypesDB;
  }

  public DictionaryLoadTypesDB getDBDictionaryLoadType()
  {
    return dictionaryLoadTypesDB;
  }

  public DictionaryAdrsDB getDBDictionaryAdrs()
  {
    return dictionaryAdrsDB;
  }

  public DictionaryPackagesDB getDBDictionaryPackages()
  {
    return dictionaryPackageDB;
  }

  public DictionaryRequirementsDB getDBDictionaryRequirements()
  {
    return dictionaryRequirementsDB;
  }

  public DictionaryVehicleBodiesDB getDBDictionaryVehicleBodies()
  {
    return dictionaryVehicleBodyDB;
  }

  public StatsEventsDB getStatsEventsDB()
  {
    return statsEventsDB;
  }

  /**
   * Writes and clears the stats-events table. It has no read method; readers go through the DAO
   * returned below.
   */
  public class StatsEventsDB
  {
    public Dao getStatsEventsDao()
    {
      return tras_driver_db_helper.getStatsEventsDao();
    }

    /**
     * Inserts the row when its id is not in the table and updates it otherwise, following ORMLite
     * createOrUpdate. Returns false only when an SQLException was caught.
     */
    public boolean createOrUpdate(StatsEvents statsEvent)
    {
      try
      {
        tras_driver_db_helper.getStatsEventsDao().createOrUpdate(statsEvent);
        return true;
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    /**
     * Clears the table by loading every row and passing the list to delete, so memory use grows
     * with table size. A failure is logged and swallowed, which can leave the table untouched.
     */
    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getStatsEventsDao().delete(tras_driver_db_helper.getStatsEventsDao().queryForAll());
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * Wrapper for the package dictionary. Each call fetches the DAO from the helper again, and each
   * failure is reported and turned into a null, false, 0 or no-op result.
   */
  public class DictionaryPackagesDB
  {
    public Dao getDictionaryPackaDao()
    {
      return tras_driver_db_helper.getDictionaryPackaDao();
    }

    public boolean createOrUpdate(DictionaryPackage dictionaryPackage)
    {
      try
      {
        tras_driver_db_helper.getDictionaryPackaDao().createOrUpdate(dictionaryPackage);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    /**
     * Returns null both when no row has this id and when the query fails. The caller cannot tell
     * the two cases apart.
     */
    public DictionaryPackage getById(int id)
    {
      DictionaryPackage dictionaryPackage = null;
      try
      {
        dictionaryPackage = tras_driver_db_helper.getDictionaryPackaDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return dictionaryPackage;
    }

    /**
     * Returns null after a failed query, not an empty list, so callers must check for null before
     * iterating.
     */
    public List<DictionaryPackage> getAll()
    {
      List<DictionaryPackage> result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryPackaDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Deletes by the ids of the given objects. Ids with no row in the table simply match nothing.
     */
    public void deleteFromDB(List<DictionaryPackage> dictionaryPackageList)
    {
      try
      {
        tras_driver_db_helper.getDictionaryPackaDao().delete(dictionaryPackageList);
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getDictionaryPackaDao().delete(tras_driver_db_helper.getDictionaryPackaDao().queryForAll());
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Returns 0 when counting fails, the same value as an empty table, so a caller cannot tell an
     * error from an empty table by this value alone.
     */
    public long count()
    {
      long result = 0;

      try
      {
        result = tras_driver_db_helper.getDictionaryPackaDao().countOf();
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * Requirement dictionary wrapper. It follows the same pattern as the package dictionary: null
   * from getById and getAll, false from createOrUpdate and 0 from count on error.
   */
  public class DictionaryRequirementsDB
  {
    public Dao getDictionaryRequirementsDao()
    {
      return tras_driver_db_helper.getDictionaryRequirementsDao();
    }

    public boolean createOrUpdate(DictionaryRequirement dictionaryRequirement)
    {
      try
      {
        tras_driver_db_helper.getDictionaryRequirementsDao().createOrUpdate(dictionaryRequirement);
        return true;
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public DictionaryRequirement getById(int id)
    {
      DictionaryRequirement result = null;

      try
      {
        result = tras_driver_db_helper.getDictionaryRequirementsDao().queryForId(id);
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public List<DictionaryRequirement> getAll()
    {
      List<DictionaryRequirement> result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryRequirementsDao().queryForAll();
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(List<DictionaryRequirement> requirementsList)
    {
      try
      {
        tras_driver_db_helper.getDictionaryRequirementsDao().delete(requirementsList);
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getDictionaryRequirementsDao().delete(tras_driver_db_helper.getDictionaryRequirementsDao().queryForAll());
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public long count()
    {
      long result = 0;
      try
      {
        result = tras_driver_db_helper.getDictionaryRequirementsDao().countOf();
      }
      catch (java.sql.SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }
  }

  /**
   * Vehicle-body dictionary wrapper with the same error results as the other dictionary classes.
   */
  public class DictionaryVehicleBodiesDB
  {
    public Dao getDictionaryVehicleBodiesDao()
    {
      return tras_driver_db_helper.getDictionaryVehicleBodiesDao();
    }

    public boolean createOrUpdate(DictionaryVehicleBody dictionaryVehicleBody)
    {
      try
      {
        tras_driver_db_helper.getDictionaryVehicleBodiesDao().createOrUpdate(dictionaryVehicleBody);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public DictionaryVehicleBody getById(int id)
    {
      DictionaryVehicleBody result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryVehicleBodiesDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public List<DictionaryVehicleBody> getAll()
    {
      List<DictionaryVehicleBody> result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryVehicleBodiesDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public void deleteFromDB(List<DictionaryVehicleBody> vehicleBodyList)
    {
      try
      {
        tras_driver_db_helper.getDictionaryVehicleBodiesDao().delete(vehicleBodyList);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getDictionaryVehicleBodiesDao().delete(tras_driver_db_helper.getDictionaryVehicleBodiesDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public long count()
    {
      long result = 0;

      try
      {
        result = tras_driver_db_helper.getDictionaryVehicleBodiesDao().countOf();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * Load-type dictionary wrapper with the same error results as the other dictionary classes.
   */
  public class DictionaryLoadTypesDB
  {
    public Dao getDictionaryLoadTypesDao()
    {
      return tras_driver_db_helper.getDictionaryLoadTypesDao();
    }

    public boolean createOrUpdate(DictionaryLoadType dictionaryLoadType)
    {
      try
      {
        tras_driver_db_helper.getDictionaryLoadTypesDao().createOrUpdate(dictionaryLoadType);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    public DictionaryLoadType getById(int id)
    {
      DictionaryLoadType result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryLoadTypesDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public List<DictionaryLoadType> getAll()
    {
      List<DictionaryLoadType> result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryLoadTypesDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public void deleteFromDB(List<DictionaryLoadType> loadTypesList)
    {
      try
      {
        tras_driver_db_helper.getDictionaryLoadTypesDao().delete(loadTypesList);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getDictionaryLoadTypesDao().delete(tras_driver_db_helper.getDictionaryLoadTypesDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public long count()
    {
      long result = 0;

      try
      {
        result = tras_driver_db_helper.getDictionaryLoadTypesDao().countOf();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * ADRs dictionary wrapper with the same error results as the other dictionary classes.
   * deleteFromDB takes a list of DictionaryAdrs despite its parameter name.
   */
  public class DictionaryAdrsDB
  {
    public Dao getDictionaryAdrsDao()
    {
      return tras_driver_db_helper.getDictionaryAdrsDao();
    }

    public boolean createOrUpdate(DictionaryAdrs dictionaryAdrs)
    {
      try
      {
        tras_driver_db_helper.getDictionaryAdrsDao().createOrUpdate(dictionaryAdrs);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    public DictionaryAdrs getById(int id)
    {
      DictionaryAdrs result = null;

      try
      {
        result = tras_driver_db_helper.getDictionaryAdrsDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public List<DictionaryAdrs> getAll()
    {
      List<DictionaryAdrs> result = null;
      try
      {
        result = tras_driver_db_helper.getDictionaryAdrsDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public void deleteFromDB(List<DictionaryAdrs> requirement_list)
    {
      try
      {
        tras_driver_db_helper.getDictionaryAdrsDao().delete(requirement_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getDictionaryAdrsDao().delete(tras_driver_db_helper.getDictionaryAdrsDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public long count()
    {
      long result = 0;

      try
      {
        result = tras_driver_db_helper.getDictionaryAdrsDao().countOf();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * Holds requirement rows that belong to an order. Unlike the dictionary wrappers, it can delete
   * by owning order, which clearOrderSubTables uses.
   */
  public class OrderRequirementDB
  {
    public Dao getRequirementDao()
    {
      return tras_driver_db_helper.getOrderRequirementDao();
    }

    public boolean createOrUpdate(OrderRequirements requirement)
    {
      Dao<OrderRequirements, Integer> requirementDao = tras_driver_db_helper.getOrderRequirementDao();
      try
      {
        requirementDao.createOrUpdate(requirement);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public OrderRequirements getRequirement(int id)
    {
      OrderRequirements requirement = null;
      try
      {
        requirement = tras_driver_db_helper.getOrderRequirementDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return requirement;
    }

    public List<OrderRequirements> getAllRequirements()
    {
      List<OrderRequirements> result = null;
      try
      {
        result = tras_driver_db_helper.getOrderRequirementDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public void deleteFromDB(Collection<OrderRequirements> requirement_list)
    {
      try
      {
        tras_driver_db_helper.getOrderRequirementDao().delete(requirement_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    /**
     * Selects the rows whose idOrder column equals the order's id, then deletes them in a second
     * call. An order with no rows deletes nothing. A null order throws NullPointerException, which
     * the SQLException handler does not catch.
     */
    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getOrderRequirementDao().delete(tras_driver_db_helper.getOrderRequirementDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getOrderRequirementDao().delete(tras_driver_db_helper.getOrderRequirementDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * Body rows belonging to an order, with the same layout and deleteByOrder behaviour as the
   * requirement wrapper.
   */
  public class OrderBodiesDB
  {
    public Dao getBodyDao()
    {
      return tras_driver_db_helper.getOrderBodiesDao();
    }

    public boolean createOrUpdate(OrderBodies body)
    {
      Dao<OrderBodies, Integer> bodyDao = tras_driver_db_helper.getOrderBodiesDao();
      try
      {
        bodyDao.createOrUpdate(body);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public OrderBodies getBody(int id)
    {
      OrderBodies body = null;
      try
      {
        body = tras_driver_db_helper.getOrderBodiesDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return body;
    }

    public List<OrderBodies> getAllBodies()
    {
      List<OrderBodies> result = null;
      try
      {
        result = tras_driver_db_helper.getOrderBodiesDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(Collection<OrderBodies> body_list)
    {
      try
      {
        tras_driver_db_helper.getOrderBodiesDao().delete(body_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    /**
     * Same two-step select-then-delete by idOrder as the other order sub-table wrappers.
     */
    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getOrderBodiesDao().delete(tras_driver_db_helper.getOrderBodiesDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getOrderBodiesDao().delete(tras_driver_db_helper.getOrderBodiesDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * Load-type rows belonging to an order. getAdrDao and getAllAdrs here return the load-type DAO
   * and its rows.
   */
  public class OrderLoadTypesDB
  {
    public Dao getAdrDao()
    {
      return tras_driver_db_helper.getOrderLoadTypesDao();
    }

    public boolean createOrUpdate(OrderLoadType loadType)
    {
      Dao<OrderLoadType, Integer> adrDao = tras_driver_db_helper.getOrderLoadTypesDao();
      try
      {
        adrDao.createOrUpdate(loadType);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public OrderLoadType getById(int id)
    {
      OrderLoadType loadType = null;
      try
      {
        loadType = tras_driver_db_helper.getOrderLoadTypesDao().queryForId(id);

      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return loadType;
    }

    public List<OrderLoadType> getAllAdrs()
    {
      List<OrderLoadType> result = null;
      try
      {
        result = tras_driver_db_helper.getOrderLoadTypesDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(Collection<OrderLoadType> loadType_list)
    {
      try
      {
        tras_driver_db_helper.getOrderLoadTypesDao().delete(loadType_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getOrderLoadTypesDao().delete(tras_driver_db_helper.getOrderLoadTypesDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getOrderLoadTypesDao().delete(tras_driver_db_helper.getOrderLoadTypesDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * OrderAdrs rows belonging to an order, linked by the idOrder column.
   */
  public class OrderAdrDB
  {
    public Dao getAdrDao()
    {
      return tras_driver_db_helper.getOrderAdrDao();
    }

    public boolean createOrUpdate(OrderAdrs adr)
    {
      Dao<OrderAdrs, Integer> adrDao = tras_driver_db_helper.getOrderAdrDao();
      try
      {
        adrDao.createOrUpdate(adr);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public OrderAdrs getById(int id)
    {
      OrderAdrs adr = null;
      try
      {
        adr = tras_driver_db_helper.getOrderAdrDao().queryForId(id);

      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return adr;
    }

    public List<OrderAdrs> getAllAdrs()
    {
      List<OrderAdrs> result = null;
      try
      {
        result = tras_driver_db_helper.getOrderAdrDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(Collection<OrderAdrs> adr_list)
    {
      try
      {
        tras_driver_db_helper.getOrderAdrDao().delete(adr_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getOrderAdrDao().delete(tras_driver_db_helper.getOrderAdrDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getOrderAdrDao().delete(tras_driver_db_helper.getOrderAdrDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * Cargo rows belonging to an order. Its deleteByOrder is the first step that clearOrderSubTables
   * runs.
   */
  public class CargoDB
  {
    public Dao getCargoDao()
    {
      return tras_driver_db_helper.getCargoDao();
    }

    public boolean createOrUpdate(Cargo cargo)
    {
      Dao<Cargo, Integer> cargoDao = tras_driver_db_helper.getCargoDao();
      try
      {
        cargoDao.createOrUpdate(cargo);

        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public Cargo getCargo(int id)
    {
      Cargo cargo = null;
      try
      {
        cargo = tras_driver_db_helper.getCargoDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return cargo;
    }

    public List<Cargo> getAllCargoes()
    {
      List<Cargo> result = null;
      try
      {
        result = tras_driver_db_helper.getCargoDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(Collection<Cargo> cargo_list)
    {
      try
      {
        tras_driver_db_helper.getCargoDao().delete(cargo_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getCargoDao().delete(tras_driver_db_helper.getCargoDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getCargoDao().delete(tras_driver_db_helper.getCargoDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  public class TaskEventPicturesDB
  {
    /**
     * Looks up by the idTaskEventPicture column through queryForEq and returns the first match. It
     * returns null when nothing matches and also when the query fails.
     */
    public TaskEventPicture getByIdTaskEventPicture(int idTaskEventPicture)
    {
      Dao<TaskEventPicture, Integer> taskEventPictureDao = tras_driver_db_helper.getTaskEventPictureDao();
      TaskEventPicture picture = null;
      try
      {
        List<TaskEventPicture> taskEvetsPicsList = taskEventPictureDao.queryForEq("idTaskEventPicture", idTaskEventPicture);

        picture = taskEvetsPicsList.size() > 0 ? taskEvetsPicsList.get(0) : null;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return picture;
    }
  }

  /**
   * Task events and their pictures. createTaskEvent and updateTaskEvent write only the event row.
   * addTaskEvent also stores pictures and records DataSynch rows for the event and each picture.
   */
  public class TaskEventDB
  {
    public List<TaskEvent> getAll()
    {
      Dao<TaskEvent, Integer> taskEventDao = tras_driver_db_helper.getTaskEventDao();
      List<TaskEvent> list = null;
      try
      {
        list = taskEventDao.queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return list;
    }

    /**
     * Pobiera taskEvent pasujacy do podanego id
     *
     * @param idTaskEvent - id taskEvent'a
     * @return pierwszy task pasujacy do podanego id
     */
    public TaskEvent getById(int idTaskEvent)
    {
      // Uses queryForEq on the idTaskEvent column rather than queryForId, then takes the first of
      // possibly several matches.
      Dao<TaskEvent, Integer> taskEventDao = tras_driver_db_helper.getTaskEventDao();
      TaskEvent event = null;

      try
      {
        List<TaskEvent> tasksList = taskEventDao.queryForEq("idTaskEvent", idTaskEvent);
        event = tasksList.size() > 0 ? tasksList.get(0) : null;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return event;
    }

    public TaskEvent getLastAdded()
    {
      Dao<TaskEvent, Integer> taskEventDao = tras_driver_db_helper.getTaskEventDao();
      TaskEvent result = null;
      try
      {
        // Sorts by idTaskEvent descending with a limit of 1, so the result is the row with the
        // highest id. It returns null for an empty table or on error.
        List<TaskEvent> resultList = taskEventDao.query(taskEventDao.queryBuilder().orderBy("idTaskEvent", false).limit((long) 1).prepare());
        if (resultList.size() > 0)
          result = resultList.get(0);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Dodaj zdarzenie do bazy
     *
     * @param taskEvent - obiekt do dodania do bazy
     * @return czy uda≈Çe sie dodac task
     */
    public boolean createTaskEvent(TaskEvent taskEvent)
    {
      Dao<TaskEvent, Integer> taskEventDao = tras_driver_db_helper.getTaskEventDao();
      try
      {
        taskEventDao.create(taskEvent);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    /**
     * Full update of every column, matched by the object's id. Like createTaskEvent, it records no
     * DataSynch row.
     */
    public boolean updateTaskEvent(TaskEvent taskEvent)
    {
      Dao<TaskEvent, Integer> taskEventDao = tras_driver_db_helper.getTaskEventDao();
      try
      {
        taskEventDao.update(taskEvent);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    public void deleteFromDB(List<TaskEvent> task_event_list)
    {
      try
      {
        tras_driver_db_helper.getTaskEventDao().delete(task_event_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void clearDB()
    {
      try
      {
        // Loads every event and deletes the whole list in one call.
        tras_driver_db_helper.getTaskEventDao().delete(tras_driver_db_helper.getTaskEventDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Overload that passes no table name, so addData takes the DataSynch table name from the
     * TaskEvent class.
     */
    public boolean addTaskEvent(final TaskEvent taskEvent, final List<Picture> taskEventPictures)
    {
      return addTaskEvent(taskEvent, taskEventPictures, null);
    }

    /**
     * Inserts the event, a DataSynch row for it and, for each picture, a Picture row, a
     * TaskEventPicture link and a dependent DataSynch row, all in one transaction on the main
     * connection source. Any null DataSynch result is turned into an SQLException, so the
     * transaction rolls back and no partly written event remains. On failure it logs to
     * TransLogger only and returns false.
     */
    public boolean addTaskEvent(final TaskEvent taskEvent, final List<Picture> taskEventPictures, final String dataSyncTableName)
    {
      try
      {
        TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),
            new Callable<Void>()
            {
              @Override
              public Void call() throws Exception
              {
                // The event row is created first, so every later row in this transaction refers to
                // a stored event.
                DatabaseManager.getInstance().getDBNorteTorHelper().getTaskEventDao().create(taskEvent);
                // Read after the insert, so an id set by the insert becomes the sync rowId.
                // Picture sync rows below hang off this row as dependents.
                DataSynch syncTask = DatabaseManager.getInstance().getDataSynchDB().addDataSynch(taskEvent.getIdTaskEvent(), DataSynch.Type.INSERT, taskEvent, dataSyncTableName);
                // addData returns null when there is no current user or no table name can be
                // found. Throwing here makes the whole transaction roll back in those cases.
                if (syncTask == null)
                  throw new SQLException("DataSynch row not added");
                if (taskEventPictures != null && taskEventPictures.size() > 0)
                {
                  for (Picture p : taskEventPictures)
                  {
                    TaskEventPicture taskEventPicture = new TaskEventPicture();
                    // The Picture row is created before its link, so idPicture is filled in and
                    // the link's foreign key points to a stored row.
                    DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(p);
                    int idPicture = p.getIdPicture();
                    taskEventPicture.setPicture(p);
                    taskEventPicture.setTaskEvent(taskEvent);
                    getDBNorteTorHelper().getTaskEventPictureDao().create(taskEventPicture);
                    // Each picture's DataSynch row is keyed by the picture id and records the
                    // event's DataSynch row as its dependentData.
                    if (DatabaseManager.getInstance().getDataSynchDB().addDependentDataSynch(idPicture, syncTask, DataSynch.Type.INSERT, taskEventPicture) == null)
                      throw new SQLException("DataSynch row not added");
                  }
                }
                return null;
              }
            });
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }
  }

  /**
   * Task reads, queries joined with Orders, and the transactional accept and confirm operations
   * that also record DataSynch rows.
   */
  public class TaskDB
  {
    /**
     * With no where clause, this sets userAcceptanceTime on every Task row at once. Errors go to
     * TransLogger only, and the caller gets no result.
     */
    public void updateUserAcceptanceTime(Date date)
    {
      UpdateBuilder<Task, Integer> updateBuilder = tras_driver_db_helper.getTaskDao().updateBuilder();
      try
      {
        updateBuilder.updateColumnValue("userAcceptanceTime", date);
        updateBuilder.update();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Sets the isSynch column for the row with this idTask only. It returns true even when no row
     * matched, because the update count is not checked.
     */
    public boolean setIsSync(int idTask, Boolean isSync)
    {
      UpdateBuilder<Task, Integer> updateBuilder = tras_driver_db_helper.getTaskDao().updateBuilder();
      try
      {
        updateBuilder.updateColumnValue("isSynch", isSync).where().eq("idTask", idTask);
        updateBuilder.update();
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    /**
     * Dodaj task do bazy
     *
     * @param task - obiekt do dodania do bazy
     * @return czy uda≈Çe sie dodac task
     */
    public boolean createOrUpdate(Task task)
    {
      Dao<Task, Integer> taskDao = tras_driver_db_helper.getTaskDao();
      try
      {
        taskDao.createOrUpdate(task);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    /**
     * Joins Tasks to Orders and keeps tasks whose order has executePerson_idTransUser equal to the
     * given id. It returns an empty list when none match and also when the query fails.
     */
    public List<Task> getAllTasksForTransUserId(int idTransUser)
    {
      List<Task> result = new ArrayList<>();
      try
      {
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        orderBuilder.where().eq("executePerson_idTransUser", idTransUser);

        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        result = taskBuilder.join(orderBuilder).query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Loads the task, follows its Order to the contact person and returns that person's
     * idTransUser. It returns 0 when the task is missing, when the order has no contact person, or
     * on error, so 0 means no dispatcher was found.
     */
    public int getTasksDispatcher(int idTask)
    {
      int result = 0;
      TransUser transUser;
      try
      {
        QueryBuilder<Task, Integer> orderBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        Task task = orderBuilder.where().eq("idTask", idTask).queryForFirst();
        if (task != null)
        {
          transUser = task.getOrder().getContactPerson();
          if (transUser != null)
          {
            result = task.getOrder().getContactPerson().getIdTransUser();
          }
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Returns every row with this idTask as a list. The list is empty when there is no match or on
     * error.
     */
    public List<Task> getAllTasksWithId(int idTask)
    {
      List<Task> result = new ArrayList<>();
      try
      {
        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        result = taskBuilder.where().eq("idTask", idTask).query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Map box query. It returns this executing person's tasks whose lon lies between
     * visibleRect.left and right and whose lat lies between bottom and top, and that have neither
     * userConfirmationTime nor confirmationTime set. top must hold the larger latitude: left 14.0,
     * right 24.2, bottom 49.0 and top 54.8 select lon 14.0–24.2 and lat 49.0–54.8. A missing
     * database file gives an empty list without a query.
     */
    public List<Task> getAllTasksForTransUserIdFromBox(int idTransUser, RectF visibleRect)
    {
      List<Task> list;
      if (!tras_driver_db_helper.databaseExists())
      {
        return list = new ArrayList<>();
      }
      list = new ArrayList<>();
      try
      {
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        orderBuilder.where().eq("executePerson_idTransUser", idTransUser);

        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        taskBuilder.where().between("lon", visibleRect.left, visibleRect.right).and().between("lat", visibleRect.bottom, visibleRect.top)
            .and().isNull("userConfirmationTime")
            .and().isNull("confirmationTime");
        taskBuilder.join(orderBuilder);

        list = taskBuilder.query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return list;
    }

    /**
     * Builds the list by walking each order's task collection, so a task is included only if its
     * order row is stored. An error part-way returns the tasks gathered so far.
     */
    public List<Task> getAllTasksWithOrder()
    {
      List<Order> orders;
      List<Task> result = new ArrayList<>();
      try
      {
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        orders = orderBuilder.query();
        for (Order order : orders)
        {
          for (Task task : order.getTasks())
          {
            result.add(task);
          }
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Returns null on error, unlike the joined queries above, which return an empty list.
     */
    public List<Task> getAllTasks()
    {
      List<Task> result = null;
      try
      {
        result = tras_driver_db_helper.getTaskDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Inner join with Orders, so a task whose order row is missing gives null, the same as an
     * unknown idTask.
     */
    public Task getTaskWithOrder(int idTask)
    {
      Task task = null;
      try
      {
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        taskBuilder.where().eq("idTask", idTask);

        task = taskBuilder.join(orderBuilder).queryForFirst();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return task;
    }

    public void deleteFromDB(Collection<Task> collection)
    {
      try
      {
        tras_driver_db_helper.getTaskDao().delete(collection);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    /**
     * Removes all tasks of the order by their idOrder column. clearOrderSubTables does not call
     * this, so tasks outlive a sub-table clear.
     */
    public void deleteByOrder(Order order)
    {
      try
      {
        tras_driver_db_helper.getTaskDao().delete(tras_driver_db_helper.getTaskDao().queryBuilder().where().eq("idOrder", order.getIdOrder()).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getTaskDao().delete(tras_driver_db_helper.getTaskDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Confirms a task in one transaction. It reloads the task's Order, records an UPDATE DataSynch
     * row for the task, then brings the stored pictures in line with taskPictures by comparing
     * file paths while ignoring case. Finally it sets isSynch to false and writes the whole task
     * back. taskPictures must not be null: the comparison walks it, and the resulting exception
     * rolls everything back and makes the method return false.
     */
    public boolean confirmTask(final Task task, final List<Picture> taskPictures)
    {
      try
      {
        TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),
            new Callable<Void>()
            {
              @Override
              public Void call() throws Exception
              {
                // The order is loaded from the database before the task is serialized, so the
                // DataSynch JSON carries the stored order. If the lookup fails, getOrderByTask
                // returns null and the task is serialized without an order.
                task.setOrder(getDBOrder().getOrderByTask(task.getIdTask()));
                // The task's DataSynch row is added before any picture, so the picture rows below
                // can name it as their dependentData.
                DataSynch syncTask = dataSynchDB.addDataSynch(task.getIdTask(), DataSynch.Type.UPDATE, task);
                if (syncTask == null)
                  throw new SQLException("DataSynch row not added");
                // Takes a copy of the stored pictures before any insert or delete, so both
                // comparisons start from the same set. Example: stored a.jpg and b.jpg, new list
                // B.JPG and c.jpg. c.jpg is added, a.jpg is removed, and b.jpg stays because the
                // match ignores case.
                ArrayList<TaskPicture> currentPictures = new ArrayList<>(task.getTaskPictures());
                for (Picture p : picturesToAdd(currentPictures, taskPictures))
                {
                  TaskPicture taskPicture = new TaskPicture();
                  taskPicture.setTask(task);
                  DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(p);
                  int idPicture = p.getIdPicture();
                  taskPicture.setPicture(p);
                  getDBNorteTorHelper().getTaskPictureDao().create(taskPicture);
                  // Insert rows for pictures are keyed by the new idPicture.
                  if (dataSynchDB.addDependentDataSynch(idPicture, syncTask, DataSynch.Type.INSERT, taskPicture) == null)
                    throw new SQLException("DataSynch row not added");
                }

                for (TaskPicture tPicture : picturesToRemove(currentPictures, taskPictures))
                {
                  if (tPicture.getPicture() != null)
                  {
                    // The link is deleted before the Picture it points to. The DELETE DataSynch
                    // row is keyed by idTaskPicture, not by the picture id used for inserts.
                    getDBNorteTorHelper().getTaskPictureDao().delete(tPicture);
                    getDBNorteTorHelper().getPictureDao().deleteById(tPicture.getPicture().getIdPicture());
                    if (dataSynchDB.addDependentDataSynch(tPicture.getIdTaskPicture(), syncTask, DataSynch.Type.DELETE, tPicture) == null)
                      throw new SQLException("DataSynch row not added");
                  }
                }
                // Full update of the task object, so any other field the caller changed on it
                // before this call is stored as well.
                task.setIsSynch(false);
                getDBNorteTorHelper().getTaskDao().update(task);
                return null;
              }

              // Returns the new pictures whose path matches no stored picture path, ignoring case.
              // A path that appears twice in newList is returned twice.
              private List<Picture> picturesToAdd(List<TaskPicture> currentList, List<Picture> newList)
              {
                List<Picture> toAddList = new ArrayList<>();
                boolean isUnique;
                for (Picture newPic : newList)
                {
                  isUnique = true;
                  for (TaskPicture currentPic : currentList)
                  {
                    if (currentPic.getPicture().getPath().equalsIgnoreCase(newPic.getPath()))
                    {
                      isUnique = false;
                      break;
                    }
                  }
                  if (isUnique)
                  {
                    toAddList.add(newPic);
                  }
                }
                return toAddList;
              }

              // Mirror of picturesToAdd. It returns stored links whose picture path appears
              // nowhere in newList. It reads getPicture().getPath() on every stored link, so each
              // link passed in needs a Picture.
              private List<TaskPicture> picturesToRemove(List<TaskPicture> currentList, List<Picture> newList)
              {
                List<TaskPicture> toRemoveList = new ArrayList<>();
                boolean isUnique;
                for (TaskPicture currentPic : currentList)
                {
                  isUnique = true;
                  for (Picture newPic : newList)
                  {
                    if (currentPic.getPicture().getPath().equalsIgnoreCase(newPic.getPath()))
                    {
                      isUnique = false;
                      break;
                    }
                  }
                  if (isUnique)
                  {
                    toRemoveList.add(currentPic);
                  }
                }
                return toRemoveList;
              }
            });
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }

      return true;
    }

    /**
     * Stamps the current time as the user's acceptance and records it in one transaction. With a
     * nonzero idConfirmationTask, an UPDATE row is written, its table name derived from the
     * TaskAcceptance class. With 0, a GET row is written under
     * OrderListServerRequest.nameOfDbSynchTable. Only the userAcceptanceTime column of this idTask
     * is then written. The caller's object keeps the new time even if the transaction rolls back.
     */
    public boolean acceptTask(final Task task)
    {
      try
      {
        TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),
            new Callable<Void>()
            {
              @Override
              public Void call() throws Exception
              {
                Date date = Calendar.getInstance().getTime();
                task.setUserAcceptanceTime(date);
                if (task.getIdConfirmationTask() != 0)
                {
                  if (dataSynchDB.addDataSynch(task.getIdTask(), DataSynch.Type.UPDATE, new TaskAcceptance(task)) == null)
                    throw new SQLException("DataSynch row not added");
                }
                else
                {
                  if (dataSynchDB.addDataSynch(task.getIdTask(), DataSynch.Type.GET, new TaskAcceptance(task), OrderListServerRequest.nameOfDbSynchTable) == null)
                    throw new SQLException("DataSynch row not added");
                }
                UpdateBuilder<Task, Integer> updateBuilder = getDBNorteTorHelper().getTaskDao().updateBuilder();
                updateBuilder.updateColumnValue("userAcceptanceTime", date).where().eq("idTask", task.getIdTask());
                updateBuilder.update();
                return null;
              }
            });
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }

    /**
     * Writes only the userReviewed column of this task inside a transaction. It returns true once
     * the update ran, whether or not a row matched, and records no DataSynch row.
     */
    public boolean setTaskReviewStatus(final Task task, final boolean status)
    {
      try
      {
        TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),
            new Callable<Void>()
            {
              @Override
              public Void call() throws Exception
              {
                UpdateBuilder<Task, Integer> updateBuilder = getDBNorteTorHelper().getTaskDao().updateBuilder();
                updateBuilder.updateColumnValue("userReviewed", status).where().eq("idTask", task.getIdTask());
                updateBuilder.update();
                return null;
              }
            });
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }

    /**
     * Counts today's tasks for the logged-in executing person that have isSynch set. It returns 0
     * without a query when there is no current user or that user has no TransUser.
     */
    @SuppressWarnings("unchecked")
    public long getTodayTasksCount()
    {
      long result = 0;
      if (Constants.getInstance().getCurrnetUser() != null && Constants.getInstance().getCurrnetUser().getTransUser() != null)
      {
        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        try
        {
          Date startDate;
          Date endDate;

          // The day window comes from the device clock: today's midnight plus 23 h 59 min 59 s.
          // startDate is 00:00:00.000 and endDate is 23:59:59.000 of the same day. between
          // includes both ends.
          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.HOUR, 0);
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          startDate = calendar.getTime();
          calendar.add(Calendar.HOUR, 23);
          calendar.add(Calendar.MINUTE, 59);
          calendar.add(Calendar.SECOND, 59);
          endDate = calendar.getTime();
          orderBuilder.where().eq("executePerson_idTransUser", Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser());
          Where<Task, Integer> w = taskBuilder.where();
          // The condition reads: isSynch is true AND (status is null or does not end in 1) AND
          // (startTime, endTime or date falls inside the window). A task with status 21 is left
          // out, while 12 or null is counted.
          w.and(w.eq("isSynch", true),
              w.and(
                  w.isNull("status").or().not().like("status", "%1"),
                  w.between("startTime", startDate, endDate).or().between("endTime", startDate, endDate).or().between("date", startDate, endDate)
              )
          );
          result = taskBuilder.join(orderBuilder).countOf();
        }
        catch (SQLException e)
        {
          Crashlytics.logException(e);
          TransLogger.getLogger().e(e);
        }
      }
      return result;
    }

    /**
     * Searches this person's tasks for searchText. The text is first trimmed, runs of whitespace
     * are collapsed to one space, and the result goes through TransUtility.removeDiacritic.
     * strings must hold at least two entries: strings[0] is the label placed before a lone start
     * time and strings[1] the label before a lone end time. Returns null on error.
     */
    public List<Task> getAllTaskMatchedBySearchString(int idTransUser, String searchText, String... strings)
    {
      List<Task> result = null;
      List<Task> tasksfound = new ArrayList<>();
      try
      {
        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        orderBuilder.where().eq("executePerson_idTransUser", idTransUser);
        String s = TransUtility.removeDiacritic(searchText.trim().replaceAll("\\s+", " "));
        // quotes doubled so the text stays a literal inside the raw SQL fragments
        String rawS = s.replace("'", "''");
        //Set condition to select appropriate rows
        taskBuilder.where().like("citySearch", "%" + s + "%").or()
            .like("companyNameSearch", "%" + s + "%").or()
            .raw("'Tasks'.'postCode'||' '||'Tasks'.'citySearch'||' '||'Tasks'.'streetSearch'||' '||'Tasks'.'number'" + " LIKE '%" + rawS + "%'").or()
            .raw("'" + strings[0] + " ' || strftime('%H:%M', startTime) like '%" + rawS + "%' AND endTime IS NULL AND startTime IS NOT NULL AND userConfirmationTime IS NULL").or()
            .raw("'" + strings[1] + " ' || strftime('%H:%M', endTime) like '%" + rawS + "%' AND startTime IS NULL AND endTime IS NOT NULL AND userConfirmationTime IS NULL").or()
            .raw("strftime('%H:%M', startTime)  || ' - ' || strftime('%H:%M', endTime) like '%" + rawS + "%'" + " AND startTime IS NOT NULL AND endTime IS NOT NULL AND userConfirmationTime IS NULL").or()
            .raw("strftime('%d.%m.%Y, %H:%M', userConfirmationTime) like '%" + rawS + "%' AND userConfirmationTime IS NOT NULL").or()
            .raw("'Order'.'number' LIKE '%" + rawS + "%'");
        // The where clause built above ORs eight tests: citySearch or companyNameSearch contains
        // the text; postCode, city, street and number joined by spaces contain it; a task with
        // only a start time (or only an end time) and no user confirmation matches label plus
        // HH:MM; a task with both times matches HH:MM - HH:MM; a confirmed task matches its
        // confirmation time as dd.mm.yyyy, HH:MM; or the Order number contains it. The join makes
        // the Order columns available to the raw fragments. Example: with strings[0] set to From,
        // the text om 08 matches an unconfirmed task that has only a start time of 08:15.
        taskBuilder.join(orderBuilder);
        result = taskBuilder.query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * Order rows, their lookups by executing or contact person, and the cleanup of an order's
   * sub-tables.
   */
  public class OrderDB
  {
    public Dao getOrderDao()
    {
      return tras_driver_db_helper.getOrderDao();
    }

    public boolean createOrUpdate(Order order)
    {
      Dao<Order, Integer> orderDao = tras_driver_db_helper.getOrderDao();
      try
      {
        orderDao.createOrUpdate(order);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public Order getOrder(int id)
    {
      Order order = null;
      try
      {
        order = tras_driver_db_helper.getOrderDao().queryForId(id);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return order;
    }

    /**
     * Returns null on error and an empty list when the person has no orders.
     */
    public List<Order> getOrdersByUserId(int idUser)
    {
      List<Order> orders = null;
      try
      {
        orders = tras_driver_db_helper.getOrderDao().queryBuilder().where().eq("executePerson_idTransUser", idUser).query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return orders;
    }

    public List<Order> getAllOrders()
    {
      List<Order> result = null;
      try
      {
        result = tras_driver_db_helper.getOrderDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(List<Order> order_list)
    {
      try
      {
        tras_driver_db_helper.getOrderDao().delete(order_list);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    public void deleteFromDB(Order order)
    {
      try
      {
        tras_driver_db_helper.getOrderDao().delete(order);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getOrderDao().delete(tras_driver_db_helper.getOrderDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Joins Orders to Tasks and filters the task side by its id, returning the order that owns
     * that task, or null. Errors are logged to TransLogger only, so confirmTask, which calls this
     * inside its transaction, carries on with a null order instead of failing.
     */
    public Order getOrderByTask(int taskId)
    {
      Order result = null;

      try
      {
        QueryBuilder<Order, Integer> orderBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();
        QueryBuilder<Task, Integer> taskBuilder = tras_driver_db_helper.getTaskDao().queryBuilder();

        taskBuilder.where().idEq(taskId);
        result = orderBuilder.join(taskBuilder).queryForFirst();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Deletes the order's cargo, ADR, body, requirement and load-type rows, in that order. Each
     * call catches its own errors, so a failure in one table does not stop the rest, and none of
     * this runs in a transaction. The order row and its tasks are left in place.
     */
    public void clearOrderSubTables(Order order)
    {
      DatabaseManager.getInstance().getDBCargo().deleteByOrder(order);
      DatabaseManager.getInstance().getDBOrderAdr().deleteByOrder(order);
      DatabaseManager.getInstance().getDBOrderBodies().deleteByOrder(order);
      DatabaseManager.getInstance().getDBOrderRequirement().deleteByOrder(order);
      DatabaseManager.getInstance().getDBOrderLoadTypes().deleteByOrder(order);
    }

    /**
     * True when at least one order names this user as executing person. It also logs the count at
     * debug level and returns false on error.
     */
    public Boolean checkIfUserHaveATask(int idUser)
    {
      Boolean result = false;
      try
      {
        long numberOfOrders = tras_driver_db_helper.getOrderDao().queryBuilder().where().eq("executePerson_idTransUser", idUser).countOf();
        result = numberOfOrders > 0;
        Log.d("NorteTorApplication", "Current user tasks:" + String.valueOf(numberOfOrders));
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Loads only the contactPerson_idTransUser column of this person's orders, so the other fields
     * of these Order objects stay unset. One id is added per order that has a contact person, so a
     * dispatcher on three orders appears three times. Returns null on error and an empty list when
     * nothing matches.
     */
    public List<Integer> getDistinctDispatchersIdList(int idUser)
    {
      List<Integer> result = null;
      try
      {
        List<Order> tmp = tras_driver_db_helper.getOrderDao().queryBuilder().selectColumns("contactPerson_idTransUser").where().eq("executePerson_idTransUser", idUser).query();
        if (tmp != null)
        {
          result = new ArrayList<>();
          for (Order order : tmp)
          {
            if (order.getContactPerson() != null)
            {
              result.add(order.getContactPerson().getIdTransUser());
            }
          }
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        result = null;
      }
      return result;
    }

    /**
     * Both joins attach to the TransUser builder, and ORMLite joins are inner joins. A contact
     * person is returned only when both the Picture join and the join to the order with this
     * idOrder match, so a contact person with no picture row gives null.
     */
    public TransUser getContactPerson(int idOrder)
    {
      QueryBuilder<TransUser, Integer> transUserQueryBuilder = tras_driver_db_helper.getTransUserDao().queryBuilder();
      QueryBuilder<Picture, Integer> pictureQueryBuilder = tras_driver_db_helper.getPictureDao().queryBuilder();
      QueryBuilder<Order, Integer> orderQueryBuilder = tras_driver_db_helper.getOrderDao().queryBuilder();

      TransUser contactPerson = null;
      try
      {
        orderQueryBuilder.where().eq("idOrder", idOrder);
        contactPerson = transUserQueryBuilder.join(pictureQueryBuilder).join(orderQueryBuilder).queryForFirst();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
      }
      return contactPerson;
    }
  }

  /**
   * Read-only queries on the POI database, all made through the POI helper, which
   * restartPOIDBHelper can replace.
   */
  public class POIDB
  {
    /**
     * Maps the RectF to the box as longitude left to right and latitude bottom to top.
     * RectF(14.0f, 54.8f, 24.2f, 49.0f) gives lon 14.0–24.2 and lat 49.0–54.8. If top is below
     * bottom, between matches nothing.
     */
    public List<POI_ParkingsGasStations> getPOIsFromBox(RectF rect)
    {
      return getPOIsFromBox(rect.left, rect.right, rect.bottom, rect.top);
    }

    /**
     * Returns an empty list without a query when the POI database file is missing, but null when
     * the query fails.
     */
    public List<POI_ParkingsGasStations> getPOIsFromBox(float lon_min, float lon_max, float lat_min, float lat_max)
    {
      List<POI_ParkingsGasStations> list;
      if (!poi_db_helper.databaseExists())
      {
        return list = new ArrayList<>();
      }
      list = null;
      try
      {
        list = DatabaseManager.getInstance().getDBPOIHelper().getPOI_ParkingsGasStationsDao().queryBuilder().where().between("lon", lon_min, lon_max).and()
            .between("lat", lat_min, lat_max).query();

      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return list;
    }

    /**
     * Synchronized on this POIDB. Unlike the other methods here, it lets SQLException reach the
     * caller. type 0 means every category. Each filter adds an ANDed clause: a size filter at
     * Integer.MAX_VALUE becomes size > 100, a positive size becomes size <= value, and zero or
     * less adds nothing; a name filter with text becomes LIKE %text%; any other filter with a
     * positive value becomes column = value.
     */
    public synchronized List<POI_ParkingsGasStations> getFilteredPOIsFromBox(int type, RectF visibleRect, POIFilters filters) throws SQLException
    {
      List<POI_ParkingsGasStations> list;
      if (!poi_db_helper.databaseExists())
      {
        return list = new ArrayList<>();
      }
      QueryBuilder<POI_ParkingsGasStations, Integer> queryBuilder = DatabaseManager.getInstance().getDBPOIHelper().getPOI_ParkingsGasStationsDao().queryBuilder();
      // where stays the same Where object throughout, because each chained ORMLite call returns
      // it. That is why setWhere below receives the whole condition.
      Where<POI_ParkingsGasStations, Integer> where = queryBuilder.where();
      //default for boxes!
      where.between("lon", visibleRect.left, visibleRect.right).and().between("lat", visibleRect.bottom, visibleRect.top);
      //basic category
      if (type != 0)
      {
        where = where.and().eq("type", type);
      }
      //filters settings by user
      for (POIFilter poiFiter : filters)
      {
        // Example: type 3 with filters size 40 and a column X at 2 gives the lon/lat box AND type
        // = 3 AND size <= 40 AND X = 2. A name filter whose text is empty falls through to the
        // last branch and adds a clause only if its int value is positive.
        if (poiFiter.getColumnName().equals("size"))
        {
          //max >100 to unlimited size
          if (poiFiter.getValue() == Integer.MAX_VALUE)
          {
            where = where.and().gt(poiFiter.getColumnName(), 100);
            Log.d("POIFilter where ADDED 1", poiFiter.getColumnName() + ":" + String.valueOf(poiFiter.getValue()));
          }
          else if (poiFiter.getValue() > 0)
          {
            where = where.and().le(poiFiter.getColumnName(), poiFiter.getValue());
            Log.d("POIFilter where ADDED 2", poiFiter.getColumnName() + ":" + String.valueOf(poiFiter.getValue()));
          }
        }
        else if (poiFiter.getColumnName().equals("name") && poiFiter.getStringValue() != null && !poiFiter.getStringValue().equals(""))
        {
          where = where.and().like(poiFiter.getColumnName(), "%" + poiFiter.getStringValue() + "%");
          Log.d("POIFilter where ADDED 3", poiFiter.getColumnName() + ":" + poiFiter.getStringValue());
        }
        else if (poiFiter.getValue() > 0)
        {
          where = where.and().eq(poiFiter.getColumnName(), poiFiter.getValue());
          Log.d("POIFilter where ADDED 4", poiFiter.getColumnName() + ":" + String.valueOf(poiFiter.getValue()));
        }

      }
      Log.d("POIFilter where compleate", where.getStatement());
      queryBuilder.setWhere(where);
      list = queryBuilder.query();
      return list;
    }

    public POI_ParkingsGasStations getPOIById(int idPoi)
    {
      POI_ParkingsGasStations result = null;
      try
      {
        // Uses queryForFirst on the idPoi column. It returns null when no POI matches or the query
        // fails.
        result = DatabaseManager.getInstance().getDBPOIHelper().getPOI_ParkingsGasStationsDao().queryBuilder().where().eq("idPoi", idPoi).queryForFirst();

      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Treats the POI database as usable only when its table has at least one row. A missing table
     * or any query error counts as not correct. It shares the POIDB lock with
     * getFilteredPOIsFromBox.
     */
    public synchronized boolean isPOIDatabaseCorrect()
    {
      boolean result = false;
      try
      {
        if (DatabaseManager.getInstance().getDBPOIHelper().getPOI_ParkingsGasStationsDao().countOf() > 0)
        {
          result = true;
        }
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
      }
      return result;
    }
  }

  /**
   * Vehicle rows. addNew also stores the vehicle's picture and records DataSynch rows; the other
   * writes touch only the Vehicle table.
   */
  public class VehiclesDB
  {
    /**
     * Inserts the optional picture, the vehicle, a DataSynch row for the vehicle and, if there is
     * a picture, a dependent DataSynch row for it, all in one transaction. A null DataSynch result
     * throws, so nothing is stored. Returns false on any rollback.
     */
    public boolean addNew(final Vehicle vehicle)
    {
      try
      {
        TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),
            new Callable<Void>()
            {
              @Override
              public Void call() throws Exception
              {
                VehiclePicture vehiclePicture = null;
                if (vehicle.getPicture() != null)
                {
                  vehiclePicture = new VehiclePicture(vehicle.getPicture());
                  DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(vehiclePicture);
                  // The picture's new id is copied back into the vehicle's own Picture before the
                  // vehicle is inserted, so the stored vehicle row points to the created picture.
                  vehicle.getPicture().setIdPicture(vehiclePicture.getIdPicture());
                }
                DatabaseManager.getInstance().getDBNorteTorHelper().getVehicleDao().create(vehicle);
                // Keyed by idVehicleLocal, read after the insert, so it holds any id the insert
                // set. This row becomes the parent of the picture's DataSynch row.
                DataSynch dependentData = DatabaseManager.getInstance().getDataSynchDB().addDataSynch(vehicle.getIdVehicleLocal(), DataSynch.Type.INSERT, vehicle);
                if (dependentData == null)
                  throw new SQLException("DataSynch row not added");
                if (vehiclePicture != null)
                {
                  // Set after the picture row was created and not written back to that row here.
                  // The value does reach the JSON serialized into the dependent DataSynch row.
                  vehiclePicture.setIdVehicleLocal(vehicle.getIdVehicleLocal());
                  if (DatabaseManager.getInstance().getDataSynchDB().addDependentDataSynch(vehiclePicture.getIdPicture(), dependentData, DataSynch.Type.INSERT, vehiclePicture) == null)
                    throw new SQLException("DataSynch row not added");
                }
                return null;
              }
            });
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }

    /**
     * Newest first by dateCreate. On error it returns an empty list, not null.
     */
    public List<Vehicle> getOfficeVehicles(Office office)
    {
      List<Vehicle> data;
      try
      {
        data = tras_driver_db_helper.getVehicleDao().queryBuilder().orderByRaw("dateCreate DESC").where().eq("idOffice", office.getIdOffice()).query();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        data = new ArrayList<>();
      }
      return data;
    }

    /**
     * Returns how many of the office's vehicles carry exactly this registration plate, or 0 on
     * error.
     */
    public int getOfficeVehiclesByRegitrationPlate(Office office, String registrationPlate)
    {
      int result = 0;
      try
      {
        List<Vehicle> data = tras_driver_db_helper.getVehicleDao().queryBuilder().where().eq("idOffice", office.getIdOffice()).and().eq("registrationPlate", registrationPlate).query();
        if (data != null)
        {
          result = data.size();
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    public Boolean createOrUpdate(Vehicle vehicle)
    {
      Dao<Vehicle, Integer> vehicleDao = tras_driver_db_helper.getVehicleDao();
      try
      {
        vehicleDao.createOrUpdate(vehicle);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }

    /**
     * Clears this vehicle from every user's driven vehicle, then deletes the Vehicle rows whose
     * idVehicle matches, so no stored User keeps pointing to a removed vehicle. The two steps are
     * separate writes, and the first one's boolean result is not checked. Returns the number of
     * Vehicle rows deleted, or 0 on error.
     */
    public int deleteByIdVehicle(int idVehicle)
    {
      int result = 0;
      Dao<Vehicle, Integer> vehicleDao = tras_driver_db_helper.getVehicleDao();
      try
      {
        DatabaseManager.getInstance().getDBUsers().unsetVehicleInUsers(idVehicle);
        result = vehicleDao.delete(vehicleDao.queryBuilder().where().eq("idVehicle", idVehicle).query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Deletes every vehicle with the same registration plate whose idVehicle is null, and returns
     * the count. The passed vehicle is removed too if it is stored with a null idVehicle.
     */
    public int deleteDuplicated(Vehicle vehicle)
    {
      int result = 0;
      Dao<Vehicle, Integer> vehicleDao = tras_driver_db_helper.getVehicleDao();
      try
      {
        result = vehicleDao.delete(vehicleDao.queryBuilder().where().eq("registrationPlate", vehicle.getRegistrationPlate()).and().isNull("idVehicle").query());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * ORMLite createIfNotExists inserts only when no row has this object's id. An existing row is
     * left unchanged, and true is still returned.
     */
    public Boolean createIfNotExists(Vehicle vehicle)
    {
      Dao<Vehicle, Integer> vehicleDao = tras_driver_db_helper.getVehicleDao();
      try
      {
        vehicleDao.createIfNotExists(vehicle);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
      return true;
    }
  }

  /**
   * Callback that MapDB.addMap runs after each successful insert, passing the Map just stored.
   */
  public interface IIncreaseMap
  {
    void onIncrease(eu.nortetor.db.model.Map mapa);
  }

  /**
   * Callback that MapDB.deleteMapByName runs after a delete, passing the row read before deletion,
   * or null when no row had that name.
   */
  public interface IDecreaseMap
  {
    void onDecrease(eu.nortetor.db.model.Map mapa);
  }

  /**
   * Map rows plus two listener lists. The lists are plain ArrayLists without locking or a remove
   * method, so listeners stay registered for the life of this manager.
   */
  public class MapDB
  {
    List<IIncreaseMap> mIncreaseEvents = new ArrayList<>();
    List<IDecreaseMap> mDecreaseEvents = new ArrayList<>();

    public void addIncreaseEvent(IIncreaseMap event)
    {
      if (event != null)
      {
        mIncreaseEvents.add(event);
      }
    }

    public void addDecreaseEvent(IDecreaseMap event)
    {
      if (event != null)
      {
        mDecreaseEvents.add(event);
      }
    }

    /**
     * Listeners run only after the insert succeeded. An exception thrown by a listener is not an
     * SQLException, so it reaches the caller even though the row is already stored.
     */
    public boolean addMap(Map mapa)
    {
      Dao<Map, Integer> mapDao = tras_driver_db_helper.getMapDao();
      try
      {
        Dao<Map, Integer> mapDownloadDao = mapDao;
        mapDownloadDao.create(mapa);
        for (IIncreaseMap event : mIncreaseEvents)
        {
          event.onIncrease(mapa);
        }
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    /**
     * Reads the first map with this name before deleting, because afterwards the row can no longer
     * be loaded for the listeners. Every row with that name is deleted. Listeners get the first
     * one, or null when none existed, and they run in both cases.
     */
    public synchronized boolean deleteMapByName(String nazwa)
    {
      try
      {
        QueryBuilder<Map, Integer> queryBuilder = tras_driver_db_helper.getMapDao().queryBuilder();
        Map map = queryBuilder.where().eq("name", nazwa).queryForFirst();

        DeleteBuilder<Map, Integer> deleteBuilder = tras_driver_db_helper.getMapDao().deleteBuilder();
        deleteBuilder.where().eq("name", nazwa);
        deleteBuilder.delete();

        for (IDecreaseMap event : mDecreaseEvents)
        {
          event.onDecrease(map);
        }
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    /**
     * Deletes every Map row with an unfiltered delete builder. Decrease listeners are not called.
     */
    public boolean deleteAllMaps()
    {
      try
      {
        DeleteBuilder<Map, Integer> deleteBuilder = tras_driver_db_helper.getMapDao().deleteBuilder();
        deleteBuilder.delete();
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }

    /**
     * Returns true only when no Map row has this name. It returns false when one exists and also
     * when the query fails.
     */
    public boolean checkMapExists(String name)
    {
      try
      {
        if (tras_driver_db_helper.getMapDao().queryForEq("name", name).size() == 0)
          return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return false;
    }
  }

  public class LocationDB
  {
    public boolean addLocation(Location l)
    {
      // The Location DAO is keyed by Long, unlike the Integer keys used elsewhere in this class.
      Dao<Location, Long> locationDao = tras_driver_db_helper.getLocationDao();
      try
      {
        locationDao.create(l);
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    /**
     * Returns null on error.
     */
    public List<Location> getAllLocations()
    {
      List<Location> result = null;
      try
      {
        result = tras_driver_db_helper.getLocationDao().queryForAll();
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    public void deleteFromDB(List<Location> lista_lokacji)
    {
      try
      {
        tras_driver_db_helper.getLocationDao().delete(lista_lokacji);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);

      }
    }

    public void clearDB()
    {
      try
      {
        tras_driver_db_helper.getLocationDao().delete(tras_driver_db_helper.getLocationDao().queryForAll());
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }
  }

  /**
   * User and TransUser lookups by login text or id, plus the token and auto-login columns kept on
   * the user row.
   */
  public class UserDB
  {
    /**
     * A value containing @ is matched on email. Any other value must be office-login split at the
     * first hyphen: 12-345 gives noOffice 12 and noLogin 345. The parts are not trimmed here, so
     * 12 - 345 fails to parse. A value without a hyphen or with non-numeric parts throws, because
     * only SQLException is caught. Otherwise it returns the first user matching all given fields,
     * or null.
     */
    public User findUserByEmailOrTransIdAndPassowrd(String emailOrTransId)
    {
      User result = null;
      try
      {
        HashMap<String, Object> args = new HashMap<>();
        if (emailOrTransId.contains("@"))
        {//je≈õli jest maila to wyzukuje po mailu
          args.put("email", emailOrTransId);
        }
        else
        {
          String soOffice = emailOrTransId.substring(0, emailOrTransId.indexOf("-"));
          String snoLogin = emailOrTransId.substring(emailOrTransId.indexOf("-") + 1);
          int noOffice = Integer.parseInt(soOffice);
          int noLogin = Integer.parseInt(snoLogin);
          args.put("noOffice", noOffice);
          args.put("noLogin", noLogin);
        }

        List<User> user_list = tras_driver_db_helper.getUserDao().queryForFieldValuesArgs(args);
        if (user_list.size() > 0)
        {
          result = user_list.get(0);
        }
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
      }

      return result;
    }

    /**
     * Same office-login format, but both parts are trimmed and carriage returns and line feeds are
     * stripped from the login, so 12 - 345 followed by a newline still gives 12 and 345. Only
     * users with a non-null refreshToken match. Every exception, parse errors included, is caught:
     * the method returns null and attaches the input to the Crashlytics report.
     */
    public User findUserByEmailOrTransId(String emailOrTransId)
    {
      User result = null;
      try
      {
        QueryBuilder<User, Integer> queryBuilder = tras_driver_db_helper.getUserDao().queryBuilder();
        Where<User, Integer> where = queryBuilder.where();

        if (emailOrTransId.contains("@"))
        {//je≈õli jest maila to wyzukuje po mailu
          where.eq("email", emailOrTransId);
        }
        else
        {
          String soOffice = emailOrTransId.substring(0, emailOrTransId.indexOf("-")).trim();
          String snoLogin = emailOrTransId.substring(emailOrTransId.indexOf("-") + 1).replaceAll("\\r|\\n", "").trim();
          int noOffice = Integer.parseInt(soOffice);
          int noLogin = Integer.parseInt(snoLogin);
          where.eq("noOffice", noOffice).and().eq("noLogin", noLogin);
        }
        where.and().isNotNull("refreshToken");
        result = queryBuilder.queryForFirst();
      }
      catch (Exception ex)
      {
        TransLogger.getLogger().e(ex);
        Crashlytics.logException(ex);
        Crashlytics.setString("emailOrTransId", emailOrTransId);
      }

      return result;
    }

    /**
     * TransUser version of the lookup. It trims both parts but does not strip line breaks, and it
     * has no refreshToken condition. Parse errors are not caught here.
     */
    public TransUser findTransUserByEmailOrTransId(String emailOrTransId)
    {
      TransUser result = null;
      try
      {
        QueryBuilder<TransUser, Integer> queryBuilder = tras_driver_db_helper.getTransUserDao().queryBuilder();
        Where<TransUser, Integer> where = queryBuilder.where();

        if (emailOrTransId.contains("@"))
        {//je≈õli jest maila to wyzukuje po mailu
          where.eq("email", emailOrTransId);
        }
        else
        {
          String soOffice = emailOrTransId.substring(0, emailOrTransId.indexOf("-")).trim();
          String snoLogin = emailOrTransId.substring(emailOrTransId.indexOf("-") + 1).trim();
          int noOffice = Integer.parseInt(soOffice);
          int noLogin = Integer.parseInt(snoLogin);
          where.eq("noOffice", noOffice).and().eq("noLogin", noLogin);
        }
        result = queryBuilder.queryForFirst();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);

      }
      return result;
    }

    public User findUserByIdUser(int idUser)
    {
      User result = null;
      try
      {
        result = tras_driver_db_helper.getUserDao().queryBuilder().where().eq("idUser", idUser).queryForFirst();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
      }
      return result;
    }

    /**
     * Finds the User whose idTransUser column equals the id. It returns the first match, or null
     * on a miss or error.
     */
    public User findUserByTransUserId(int idTransUser)
    {
      User result = null;
      try
      {
        result = tras_driver_db_helper.getUserDao().queryBuilder().where().eq("idTransUser", idTransUser).queryForFirst();
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
      }
      return result;
    }

    /**
     * Returns the TransUser row with this idTransUser, not a User. Null on a miss or error.
     */
    public TransUser findUserByTransIdUser(int idTransUser)
    {
      TransUser result = null;
      try
      {
        result = tras_driver_db_helper.getTransUserDao().queryBuilder().where().eq("idTransUser", idTransUser).queryForFirst();

      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return result;

    }

    public void createOrUpdateTransUser(TransUser transUserToAdd)
    {
      try
      {
        tras_driver_db_helper.getTransUserDao().createOrUpdate(transUserToAdd);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
    }

    /**
     * Returns the first user with autoLogin set to 1 that still has a refreshToken.
     * setAutoLoginUser clears the flag on users with idUser above 0 before it sets it on one user.
     */
    public User findAutologinUser()
    {
      User result = null;
      try
      {
        QueryBuilder<User, Integer> queryBuilder = tras_driver_db_helper.getUserDao().queryBuilder();
        queryBuilder.where().eq("autoLogin", 1).and().isNotNull("refreshToken");
        List<User> user_list = queryBuilder.query();
        if (user_list.size() > 0)
        {
          result = user_list.get(0);
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Stores a user together with its TransUser, office and picture. Synchronized on this UserDB,
     * so two calls cannot interleave. A null user returns false without touching the database.
     */
    public synchronized boolean addOrUpdateUser(User user)
    {
      boolean result = false;
      if (user != null)
      {
        Dao<Office, Integer> officeDao = tras_driver_db_helper.getOfficeDao();
        Dao<TransUser, Integer> transUserDao = tras_driver_db_helper.getTransUserDao();
        Dao<User, Integer> userDao = tras_driver_db_helper.getUserDao();
        Dao<Picture, Integer> pictureDao = tras_driver_db_helper.getPictureDao();

        // The writes are separate calls, not one transaction. If a later write fails, the earlier
        // ones stay, and the method returns false.
        try
        {
          Dao<Picture, Integer> pictureDao1 = pictureDao;
          // Existing user: the office and trans user are updated in place and the picture is
          // created or updated. Neither the office nor the trans user is inserted in this branch,
          // so one missing from its table is not added here.
          if (userDao.idExists(user.getIdUser()))
          {
            if (user.getTransUser() != null)
            {
              if (user.getTransUser().getOffice() != null)
              {
                officeDao.update(user.getTransUser().getOffice());
              }
              pictureDao1.createOrUpdate(user.getTransUser().getPicture());
              transUserDao.update(user.getTransUser());
            }
            userDao.update(user);
          }
          else
          {
            // New user: the office, picture and trans user are created or updated first, so their
            // rows exist before the user row that refers to them is created.
            if (user.getTransUser() != null)
            {
              if (user.getTransUser().getOffice() != null)
              {
                officeDao.createOrUpdate(user.getTransUser().getOffice());
              }
              if (user.getTransUser().getPicture() != null)
              {
                pictureDao1.createOrUpdate(user.getTransUser().getPicture());
              }
              transUserDao.createOrUpdate(user.getTransUser());
            }
            userDao.create(user);
          }
          result = true;
        }
        catch (SQLException e)
        {
          Crashlytics.logException(e);
          TransLogger.getLogger().e(e);
        }
      }
      return result;
    }

    /**
     * Writes only the four token columns for this idUser and leaves the other user fields
     * untouched. Returns true even when no row matched.
     */
    public boolean updateAuthorizationData(User user)
    {
      Dao<User, Integer> userDao = tras_driver_db_helper.getUserDao();
      try
      {
        UpdateBuilder<User, Integer> updateBuilder = userDao.updateBuilder();
        updateBuilder.updateColumnValue("accessToken", user.getAccessToken());
        updateBuilder.updateColumnValue("refreshToken", user.getRefreshToken());
        updateBuilder.updateColumnValue("tokenExpiredIn", user.getTokenExpiredIn());
        updateBuilder.updateColumnValue("tokenType", user.getTokenType());
        updateBuilder.where().eq("idUser", user.getIdUser());
        updateBuilder.update();
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    public Office findOfficeById(int idOffice)
    {
      Office result = null;
      try
      {
        HashMap<String, Object> args = new HashMap<>();
        args.put("autoLogin", 1);

        // First office whose idOffice column matches, or null when none does or the query fails.
        List<Office> office_list = tras_driver_db_helper.getOfficeDao().queryForEq("idOffice", idOffice);
        if (office_list.size() > 0)
        {
          result = office_list.get(0);
        }
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

      return result;
    }

    /**
     * Clears autoLogin on every user with idUser above 0, then sets it to 1 on this user and
     * writes the whole user object with a full update.
     */
    public void setAutoLoginUser(User user)
    {
      try
      {
        UpdateBuilder<User, Integer> updateBuilder = tras_driver_db_helper.getUserDao().updateBuilder();
        updateBuilder.updateColumnValue("autoLogin", 0).where().gt("idUser", 0);
        updateBuilder.update();
        user.setAutoLogin(1);
        tras_driver_db_helper.getUserDao().update(user);
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }

    }

    /**
     * Nulls the token columns of one user. This also takes that user out of findAutologinUser and
     * findUserByEmailOrTransId, because both require a refreshToken.
     */
    public boolean deleteAuthorizationData(int idUser)
    {
      UpdateBuilder<User, Integer> updateBuilder = tras_driver_db_helper.getUserDao().updateBuilder();
      try
      {
        updateBuilder.updateColumnValue("accessToken", null);
        updateBuilder.updateColumnValue("refreshToken", null);
        updateBuilder.updateColumnValue("tokenType", null);
        updateBuilder.updateColumnValue("tokenExpiredIn", null);
        updateBuilder.where().eq("idUser", idUser);
        updateBuilder.update();

        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
      }
      return false;
    }

    /**
     * Clears the same columns on every user holding this refresh token. A null token returns false
     * without touching the table.
     */
    public boolean deleteAuthorizationData(String refreshToken)
    {
      if (refreshToken != null)
      {
        UpdateBuilder<User, Integer> updateBuilder = tras_driver_db_helper.getUserDao().updateBuilder();
        try
        {
          updateBuilder.updateColumnValue("accessToken", null);
          updateBuilder.updateColumnValue("refreshToken", null);
          updateBuilder.updateColumnValue("tokenType", null);
          updateBuilder.updateColumnValue("tokenExpiredIn", null);
          updateBuilder.where().eq("refreshToken", refreshToken);
          updateBuilder.update();

          return true;
        }
        catch (SQLException e)
        {
          Crashlytics.logException(e);
          TransLogger.getLogger().e(e);
        }
      }
      return false;
    }

    /**
     * Loads every user and writes back, with a full update, each one whose driven vehicle has this
     * idVehicle. Users loaded before a failure may already be updated when false is returned.
     */
    public boolean unsetVehicleInUsers(int idVehicle)
    {
      try
      {
        List<User> userList = tras_driver_db_helper.getUserDao().queryForAll();
        Vehicle drivenVehicle;
        for (User user : userList)
        {
          drivenVehicle = user.getDrivenVehicle();
          if (drivenVehicle != null && drivenVehicle.getIdVehicle() == idVehicle)
          {
            user.setDrivenVehicle(null);
            tras_driver_db_helper.getUserDao().update(user);
          }
        }
        return true;
      }
      catch (SQLException e)
      {
        Crashlytics.logException(e);
        TransLogger.getLogger().e(e);
        return false;
      }
    }
  }

  /**
   * Stores DataSynch rows. Each row holds the current user, a table name, a row id, an operation
   * type, a time and a JSON copy of the data, and can point to a parent row through dependentData.
   */
  public class DataSynchDB
  {
    /**
     * Returns true when a DataSynch row exists for this task under table Tasks or TaskAcceptance,
     * or when a TaskEvents DataSynch row has a rowId equal to the id of one of this task's events.
     * Any error is treated as no row found.
     */
    public boolean isTaskSynch(int idTask)
    {
      try
      {
        QueryBuilder<DataSynch, Integer> dataSynchBuilder = tras_driver_db_helper.getDataSynchDao().queryBuilder();
        Where<DataSynch, Integer> w = dataSynchBuilder.where();
        w.eq("rowId", idTask);
        w.eq("tableName", "Tasks").
            or().
            eq("tableName", "TaskAcceptance");
        // and(2) joins the two clauses built just above, giving rowId = idTask AND (tableName =
        // Tasks OR tableName = TaskAcceptance).
        w.and(2);
        if (w.countOf() > 0)
        {
          return true;
        }

        // reset clears the where clause from the first query, so the same builder can serve as the
        // subquery below.
        dataSynchBuilder.reset();
        QueryBuilder<TaskEvent, Integer> taskEventBuilder = tras_driver_db_helper.getTaskEventDao().queryBuilder();
        dataSynchBuilder.selectColumns("rowId").where().
            eq("tableName", "TaskEvents");
        // Second test: this task's events whose idTaskEvent appears as rowId in a DataSynch row
        // for table TaskEvents.
        taskEventBuilder.where().eq("idTask", idTask).and().in("idTaskEvent", dataSynchBuilder);
        if (taskEventBuilder.countOf() > 0)
        {
          return true;
        }
        return false;
      }
      catch(Exception e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
      }
      return false;
    }

    /**
     * Shared body of the add methods. It returns null and writes nothing when there is no current
     * user, when no table name can be found, or when the insert fails; the transactional callers
     * turn that null into a rollback. The stored row holds the current user, data serialized for
     * its runtime class with Constants.gsonSerializer, the table name, id as rowId, type, the
     * current time and, when given, the parent row.
     */
    private <T> DataSynch addData(int id, DataSynch dependentData, DataSynch.Type type, T data,
                                  String tableName)
    {
      DataSynch dataSynch = new DataSynch();
      try
      {
        if (Constants.getInstance().getCurrnetUser() == null)
        {
          Log.d(TAG, "Brak uzytkownika dane nie zostaly dodane");
          dataSynch = null;
        }
        else
        {
          // Table-name lookup when none is passed. It first tries the tableName of the class's
          // DatabaseTable annotation. A class without that annotation throws on the null
          // annotation, and the catch then reads the public static field dbTableName instead. If
          // that field is missing too, tableName stays null.
          if (tableName == null)
          {
            try
            {
              DatabaseTable annotation = data.getClass().getAnnotation(DatabaseTable.class);
              tableName = annotation.tableName();
            }
            catch (Exception e)
            {
              try
              {
                Field myField = data.getClass().getField("dbTableName");
                // get(null) reads the field as static. A non-static field throws instead and
                // leaves tableName null.
                tableName = (String) myField.get(null);
              }
              catch (NoSuchFieldException e1)
              {
                e1.printStackTrace();
              }
              catch (IllegalAccessException e1)
              {
                e1.printStackTrace();
              }
              catch (IllegalArgumentException e1)
              {
                e1.printStackTrace();
              }
            }
          }
          if (tableName == null)
          {
            Log.d(TAG, "Nie mozna pobrac nazwy tabeli dla DataSynch");
            dataSynch = null;
          }
          else
          {
            dataSynch.setUser(Constants.getInstance().getCurrnetUser());
            Gson gson = Constants.gsonSerializer();
            String jsonData = gson.toJsonTree(data, data.getClass()).toString();
            dataSynch.setData(jsonData);
            dataSynch.setTableName(tableName);
            dataSynch.setRowId(id);
            dataSynch.setType(type);
            dataSynch.setDate(new Date());
            if (dependentData != null)
            {
              dataSynch.setDependentData(dependentData);
            }
            // Created last, after every field is set, so a failed insert leaves no row and makes
            // the method return null.
            getDBNorteTorHelper().getDataSynchDao().create(dataSynch);
          }
        }
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
        dataSynch = null;
      }
      return dataSynch;
    }

    /**
     * Stores caller-built JSON as given, with no parent row. Unlike addData, it returns nothing
     * and silently skips when there is no current user.
     */
    public void addDataSynchCustom(int id, DataSynch.Type type, String jsonData,
                                   String tableName)
    {
      DataSynch dataSynch = new DataSynch();
      try
      {
        if (Constants.getInstance().getCurrnetUser() != null)
        {
          dataSynch.setUser(Constants.getInstance().getCurrnetUser());
          dataSynch.setData(jsonData);
          dataSynch.setTableName(tableName);
          dataSynch.setRowId(id);
          dataSynch.setType(type);
          dataSynch.setDate(new Date());
          dataSynch.setDependentData(null);
          getDBNorteTorHelper().getDataSynchDao().create(dataSynch);
        }
      }
      catch (SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
      }
    }

    /**
     * The table name is derived from data's class by addData.
     */
    public <T> DataSynch addDataSynch(int id, DataSynch.Type type, T data)
    {
      return addData(id, null, type, data, null);
    }

    /**
     * Explicit table name, used when it must differ from the one derived from the class, as
     * acceptTask does for its GET rows.
     */
    public <T> DataSynch addDataSynch(int id, DataSynch.Type type, T data, String tableName)
    {
      return addData(id, null, type, data, tableName);
    }

    /**
     * Child row: id is the dependent object's own id, and dependentData is a parent DataSynch row
     * that this class's callers create earlier in the same transaction.
     */
    public <T> DataSynch addDependentDataSynch(int id, DataSynch dependentData,
                                               DataSynch.Type type, T data)
    {
      return addData(id, dependentData, type, data, null);
    }

    /**
     * True when at least one DataSynch row carries this table name. False when none does or the
     * count fails.
     */
    public boolean isDataSynchPending(String tableName)
    {
      try
      {
        QueryBuilder<DataSynch, Integer> dataSynchBuilder = tras_driver_db_helper.getDataSynchDao().queryBuilder();
        dataSynchBuilder.where().eq("tableName", tableName);
        if (dataSynchBuilder.countOf() > 0)
        {
          return true;
        }
      }
      catch (java.sql.SQLException e)
      {
        TransLogger.getLogger().e(e);
        Crashlytics.logException(e);
      }
      return false;
    }
  }
}
