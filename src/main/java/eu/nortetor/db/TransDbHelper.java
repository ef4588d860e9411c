/*
 * Opens and versions the app's single SQLite file through OrmLite and hands out one cached DAO per
 * model class. Each getter builds its DAO with getDao on first call and keeps it in a field for
 * later calls. If building fails, the error is logged and null is returned, and the next call
 * tries again. onCreate makes every table of a new file at once, while onUpgrade walks an older
 * file forward one version number at a time. The context kept by the constructor is used only to
 * locate the database file for databaseExists.
 */
package eu.nortetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.fensatia.provider.TransStatisticsProviderAbstract;
import eu.dorrario.Log.TransLogger;
import eu.nortetor.R;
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
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Setting;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.db.model.analytics.FunnelAction;
import eu.nortetor.db.model.analytics.FunnelData;
import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.rest.request.OrderListServerRequest;
import eu.nortetor.synch.json.JsonTaskAcceptance;

import java.io.File;
import java.sql.SQLException;

/**
 * Database helper providing lazily created DAOs.
 * 
 */
public class TransDbHelper extends OrmLiteSqliteOpenHelper implements TransStatisticsProviderAbstract.DatabaseHelper
{
	/** Data Access Objects */
	private Dao<DataSynch, Integer>							dataSynchDao						= null;
	/**
	 * Every DAO field starts null and is assigned only inside its own getter and never reset, so
	 * once built a DAO lives as long as this helper.
	 */
	private Dao<User, Integer>								userDao								= null;
	private Dao<Map, Integer>								mapDao								= null;
	private Dao<Setting, Integer>							settingDao							= null;
	private Dao<TransUser, Integer>							transUserDao						= null;

	private Dao<Picture, Integer>							pictureDao							= null;
	private Dao<Office, Integer>							officeDao							= null;
	private Dao<Vehicle, Integer>							vehicleDao							= null;

	/**
	 * The only DAO keyed by Long rather than Integer, so ids passed to it must be Long values.
	 */
	private Dao<Location, Long>								locationDao							= null;

	private Dao<Order, Integer>								orderDao							= null;
	private Dao<Task, Integer>								taskDao								= null;
	private Dao<TaskPicture, Integer>						taskPictureDao						= null;
	private Dao<TaskEvent, Integer>							taskEventDao						= null;
	private Dao<TaskEventPicture, Integer>					taskEventPictureDao					= null;
	private Dao<Cargo, Integer>								cargoDao							= null;
	private Dao<OrderAdrs, Integer>							orderAdrDao							= null;
	private Dao<OrderBodies, Integer>						orderBodiesDao						= null;
	private Dao<OrderRequirements, Integer>					orderRequirementDao					= null;
	private Dao<OrderLoadType, Integer>						orderLoadTypeDao					= null;

	private Dao<DictionaryAdrs, Integer>					dictionaryAdrsDao					= null;
	private Dao<DictionaryLoadType, Integer>				dictionaryLoadTypesDao				= null;
	private Dao<DictionaryVehicleBody, Integer>				dictionaryVehicleBodiesDao			= null;
	private Dao<DictionaryRequirement, Integer>				dictionaryRequirementDao			= null;
	private Dao<DictionaryPackage, Integer>					dictionaryPackagesDao				= null;
	
	private Dao<FunnelAction, Integer>						funnelActionDao						= null;
	private Dao<FunnelData, Integer>						funnelsDao							= null;
	
	private Dao<StatsEvents, Integer>						statsEventsDao = null;
	

	/**
	 * Kept for databaseExists, which needs it to resolve the file path.
	 */
	private Context											context								= null;

	public TransDbHelper(Context context)
	{
		// Passes the file name, no cursor factory, schema version 12 and the raw resource holding
		// OrmLite's table config. Raising 12 is what makes the framework call onUpgrade on
		// existing files, and the loop there runs every number up to the new one, so each new
		// number needs its own step branch.
		super(context, "nortetor.db", null, 12, R.raw.ormlite_config);
		this.context = context;
	}


	/**
	 * returns TaskPictureDao
	 * 
	 * @return Dao
	 */
	public Dao<TaskPicture, Integer> getTaskPictureDao()
	{

		// Lazy creation: the first call asks OrmLite for the DAO. A failed call leaves the field
		// null, so the caller gets null and a later call tries again. Every getter below follows
		// this same pattern.
		if (taskPictureDao == null)
		{
			try
			{
				taskPictureDao = getDao(TaskPicture.class);
			}
			catch (SQLException e)
			{
				// Failures are reported to Crashlytics and printed, not rethrown, so callers must
				// cope with a null DAO.
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return taskPictureDao;
	}


	public Dao<DataSynch, Integer> getDataSynchDao()
	{

		// Same lazy pattern as getTaskPictureDao; the DAO is built on first use and reused
		// afterwards.
		if (dataSynchDao == null)
		{
			try
			{
				dataSynchDao = getDao(DataSynch.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dataSynchDao;
	}

	public Dao<Map, Integer> getMapDao()
	{

		if (mapDao == null)
		{
			try
			{
				mapDao = getDao(Map.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return mapDao;
	}

	public Dao<User, Integer> getUserDao()
	{

		if (userDao == null)
		{
			try
			{
				userDao = getDao(User.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return userDao;
	}

	public Dao<Setting, Integer> getSettingDao()
	{

		if (settingDao == null)
		{
			try
			{
				settingDao = getDao(Setting.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return settingDao;
	}

	public Dao<TransUser, Integer> getTransUserDao()
	{

		if (transUserDao == null)
		{
			try
			{
				transUserDao = getDao(TransUser.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return transUserDao;
	}

	public Dao<Picture, Integer> getPictureDao()
	{

		if (pictureDao == null)
		{
			try
			{
				pictureDao = getDao(Picture.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return pictureDao;
	}

	public Dao<Office, Integer> getOfficeDao()
	{

		if (officeDao == null)
		{
			try
			{
				officeDao = getDao(Office.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return officeDao;
	}

	public Dao<Vehicle, Integer> getVehicleDao()
	{

		if (vehicleDao == null)
		{
			try
			{
				vehicleDao = getDao(Vehicle.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return vehicleDao;
	}

	public Dao<Location, Long> getLocationDao()
	{

		if (locationDao == null)
		{
			try
			{
				// Built from Location.class with a Long id type, unlike the Integer ids of the
				// other getters.
				locationDao = getDao(Location.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return locationDao;
	}

	public Dao<Order, Integer> getOrderDao()
	{

		if (orderDao == null)
		{
			try
			{
				orderDao = getDao(Order.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return orderDao;
	}

	public Dao<Task, Integer> getTaskDao()
	{

		if (taskDao == null)
		{
			try
			{
				// Task rows are also altered by several upgrade steps, which add their columns on
				// older files.
				taskDao = getDao(Task.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return taskDao;
	}

	public Dao<TaskEvent, Integer> getTaskEventDao()
	{

		if (taskEventDao == null)
		{
			try
			{
				taskEventDao = getDao(TaskEvent.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return taskEventDao;
	}

	public Dao<TaskEventPicture, Integer> getTaskEventPictureDao()
	{

		if (taskEventPictureDao == null)
		{
			try
			{
				taskEventPictureDao = getDao(TaskEventPicture.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return taskEventPictureDao;
	}

	public Dao<Cargo, Integer> getCargoDao()
	{

		if (cargoDao == null)
		{
			try
			{
				cargoDao = getDao(Cargo.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return cargoDao;
	}

	public Dao<OrderAdrs, Integer> getOrderAdrDao()
	{

		if (orderAdrDao == null)
		{
			try
			{
				orderAdrDao = getDao(OrderAdrs.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return orderAdrDao;
	}

	public Dao<OrderBodies, Integer> getOrderBodiesDao()
	{

		if (orderBodiesDao == null)
		{
			try
			{
				orderBodiesDao = getDao(OrderBodies.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return orderBodiesDao;
	}

	public Dao<OrderRequirements, Integer> getOrderRequirementDao()
	{

		if (orderRequirementDao == null)
		{
			try
			{
				orderRequirementDao = getDao(OrderRequirements.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return orderRequirementDao;
	}

	public Dao<OrderLoadType, Integer> getOrderLoadTypesDao()
	{

		if (orderLoadTypeDao == null)
		{
			try
			{
				orderLoadTypeDao = getDao(OrderLoadType.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return orderLoadTypeDao;
	}

	public Dao<DictionaryAdrs, Integer> getDictionaryAdrsDao()
	{

		if (dictionaryAdrsDao == null)
		{
			try
			{
				// The five dictionary getters below follow the same lazy pattern and each returns
				// null while its DAO cannot be built.
				dictionaryAdrsDao = getDao(DictionaryAdrs.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dictionaryAdrsDao;
	}

	public Dao<DictionaryLoadType, Integer> getDictionaryLoadTypesDao()
	{

		if (dictionaryLoadTypesDao == null)
		{
			try
			{
				dictionaryLoadTypesDao = getDao(DictionaryLoadType.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dictionaryLoadTypesDao;
	}

	public Dao<DictionaryVehicleBody, Integer> getDictionaryVehicleBodiesDao()
	{

		if (dictionaryVehicleBodiesDao == null)
		{
			try
			{
				dictionaryVehicleBodiesDao = getDao(DictionaryVehicleBody.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dictionaryVehicleBodiesDao;
	}

	public Dao<DictionaryRequirement, Integer> getDictionaryRequirementsDao()
	{

		if (dictionaryRequirementDao == null)
		{
			try
			{
				dictionaryRequirementDao = getDao(DictionaryRequirement.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dictionaryRequirementDao;
	}

	public Dao<DictionaryPackage, Integer> getDictionaryPackaDao()
	{

		if (dictionaryPackagesDao == null)
		{
			try
			{
				dictionaryPackagesDao = getDao(DictionaryPackage.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return dictionaryPackagesDao;
	}
	

	public Dao<StatsEvents, Integer> getStatsEventsDao()
	{

		if (statsEventsDao == null)
		{
			try
			{
				// Backs the StatsEvents table, which upgrade step 9 creates with raw SQL on older
				// files and onCreate creates on new ones.
				statsEventsDao = getDao(StatsEvents.class);
			}
			catch (SQLException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return statsEventsDao;
	}
	
	/**
	 * Declared synchronized, so two threads calling it on the same helper cannot both build the
	 * DAO at once; the same holds for getFunnelDataDao, but not for the unsynchronized getters
	 * above.
	 */
	public synchronized  Dao<FunnelAction, Integer> getFunnelActionDao()
	{

		if (funnelActionDao == null)
		{
			try
			{
				funnelActionDao = getDao(FunnelAction.class);
			}
			catch (Exception e)
			{
				Crashlytics.logException(e);
				// Logged through TransLogger instead of printStackTrace, in addition to
				// Crashlytics.
				TransLogger.getLogger().e(e);
			}
		}
		return funnelActionDao;
	}
	
	public synchronized  Dao<FunnelData, Integer> getFunnelDataDao()
	{

		if (funnelsDao == null)
		{
			try
			{
				funnelsDao = getDao(FunnelData.class);
			}
			catch (Exception e)
			{
				Crashlytics.logException(e);
				TransLogger.getLogger().e(e);
			}
		}
		return funnelsDao;
	}


	/**
	 * Create database tables
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connection)
	{

		// Uses createTableIfNotExists for each class, so running against a file that already holds
		// some of these tables does not fail on them.
		try
		{
			TableUtils.createTableIfNotExists(connection, Vehicle.class);
			TableUtils.createTableIfNotExists(connection, Picture.class);
			TableUtils.createTableIfNotExists(connection, Office.class);
			TableUtils.createTableIfNotExists(connection, TransUser.class);
			TableUtils.createTableIfNotExists(connection, User.class);
			TableUtils.createTableIfNotExists(connection, Map.class);
			TableUtils.createTableIfNotExists(connection, Setting.class);
			TableUtils.createTableIfNotExists(connection, DataSynch.class);
			TableUtils.createTableIfNotExists(connection, Location.class);

			TableUtils.createTableIfNotExists(connection, Task.class);
			TableUtils.createTableIfNotExists(connection, TaskEvent.class);
			TableUtils.createTableIfNotExists(connection, TaskPicture.class);
			TableUtils.createTableIfNotExists(connection, TaskEventPicture.class);
			TableUtils.createTableIfNotExists(connection, Cargo.class);
			TableUtils.createTableIfNotExists(connection, Order.class);
			TableUtils.createTableIfNotExists(connection, OrderAdrs.class);
			TableUtils.createTableIfNotExists(connection, OrderBodies.class);
			TableUtils.createTableIfNotExists(connection, OrderRequirements.class);
			TableUtils.createTableIfNotExists(connection, OrderLoadType.class);

			TableUtils.createTableIfNotExists(connection, DictionaryLoadType.class);
			TableUtils.createTableIfNotExists(connection, DictionaryAdrs.class);
			TableUtils.createTableIfNotExists(connection, DictionaryPackage.class);
			TableUtils.createTableIfNotExists(connection, DictionaryVehicleBody.class);
			TableUtils.createTableIfNotExists(connection, DictionaryRequirement.class);
			
			// StatsEvents and the two funnel tables are also created by upgrade steps 9 and 12; a
			// brand-new file gets them only from here, since onUpgrade is not called for a file
			// that did not exist.
			TableUtils.createTableIfNotExists( connection, StatsEvents.class );
			
			TableUtils.createTableIfNotExists( connection, FunnelData.class );
			TableUtils.createTableIfNotExists( connection, FunnelAction.class );
		}
		catch (SQLException e)
		{
			Crashlytics.logException(e);
			// Unlike the getters, a failure here is rethrown unchecked, so opening a new database
			// fails instead of continuing with missing tables.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Migrate database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion)
	{
		// The loop runs, in order, the step of every version a device missed. For example, going
		// from 3 to 12 runs the steps for 4 through 12 and skips 2. A downgrade, where newVersion
		// is not greater, does nothing here.
		if (newVersion > oldVersion){
			for (int step = oldVersion + 1; step <= newVersion; step++)
			try
			{
				// There is no branch for step 3, so reaching it changes nothing. Each step is
				// tested with its own if, and only the one matching the current loop value runs.
				if (step == 2)
				{
					// SQLite throws if a column already exists. The catch below then swallows it,
					// and the remaining statements of that same step are skipped, while later
					// steps still run.
					db.execSQL("ALTER TABLE Pictures ADD COLUMN idDocument INTEGER NULL;");
					db.execSQL("ALTER TABLE Tasks ADD COLUMN userReviewed SMALLINT;");
					db.execSQL("ALTER TABLE Tasks ADD COLUMN userAcceptanceTime VARCHAR;");
				}
			
				if (step == 4)
				{
					// Reset stored credentials and tokens for all users
					String sql = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?", "Users", "passwordHash", "autoLogin", "accessToken", "refreshToken", "tokenExpiredIn", "tokenType");
					// The six values bind in order to the six placeholders: passwordHash becomes
					// an empty string, autoLogin becomes 0, and accessToken, refreshToken,
					// tokenExpiredIn and tokenType become null. With no WHERE clause, every Users
					// row is changed.
					db.execSQL(sql, new Object[] { "", Integer.valueOf(0), null, null, null, null });
				}
			
				if (step == 5)
				{
					// Adds the column that step 6 relies on when it builds its template Task.
					db.execSQL("ALTER TABLE Tasks ADD COLUMN idConfirmationTask INTEGER NULL;");
				}
			
				if (step == 6)
				{
					// Convert pending TaskAcceptance synch entries into order list GET requests
					Task task = new Task();
					// The template task carries only an idConfirmationTask of 0, so every
					// rewritten row receives the same serialized payload.
					task.setIdConfirmationTask(0);
					TaskAcceptance taskAcceptance = new TaskAcceptance(task);
			
					JsonTaskAcceptance jsonTaskAcceptance = new JsonTaskAcceptance();
					// The serializer is given no context argument, and its result is turned into a
					// string so it can be stored in the data column.
					String data = jsonTaskAcceptance.serialize(taskAcceptance, TaskAcceptance.class, null).toString();
			
					String sql = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?", "DataSynch", "data", "tableName", "type", "tableName" );
					// Rows whose tableName is TaskAcceptance get that payload, the order list
					// request's table name and the type GET, while rows for other tables are
					// untouched. The fourth value binds to the WHERE placeholder.
					db.execSQL(sql, new Object[] { data, OrderListServerRequest.nameOfDbSynchTable, "GET", "TaskAcceptance" });
				}
			
				if (step == 7)
				{
					// The three search columns are added in one step, so a failure on the first
					// leaves the other two unadded for that database.
					db.execSQL("ALTER TABLE Tasks ADD COLUMN citySearch VARCHAR;");
					db.execSQL("ALTER TABLE Tasks ADD COLUMN streetSearch VARCHAR;");
					db.execSQL("ALTER TABLE Tasks ADD COLUMN companyNameSearch VARCHAR;");
				}

				if (step == 8)
				{
					// Single-column step; when it fails, only this column is missing afterwards.
					db.execSQL("ALTER TABLE Tasks ADD COLUMN cmrPicturesCount INTEGER;");
				}
				if (step == 9)
				{
					// Raw SQL with IF NOT EXISTS, so running this on a file that already has the
					// table is harmless.
					db.execSQL("CREATE TABLE IF NOT EXISTS 'StatsEvents' (idEvent INT PRIMARY KEY, applicationName VARCHAR, eventDate VARCHAR, eventGroup VARCHAR, eventName VARCHAR, userTransId VARCHAR);");
				}
				if (step == 10)
				{
					db.execSQL("ALTER TABLE Tasks ADD COLUMN addressNote VARCHAR;");
				}if (step == 11)
				{
					// Adds eventTime to TaskEvents, the only step that alters that table.
					db.execSQL("ALTER TABLE TaskEvents ADD COLUMN eventTime TEXT;");
				}if (step == 12)
				{
					// createTableIfNotExists again, so a file that already holds these tables
					// passes this step without error.
					TableUtils.createTableIfNotExists(connection, FunnelData.class);
					TableUtils.createTableIfNotExists(connection, FunnelAction.class);
				}
			}
			catch (Exception viewDb)
			{
				// Any exception is logged and swallowed, so only the failing step is skipped and the
				// later steps still run in the next turns of the loop.
				Crashlytics.logException(viewDb);
				// The step's failure leaves no mark in the stored version, because the framework
				// still records the new version once onUpgrade returns normally.
				viewDb.printStackTrace();
			}
		}
	}

	public boolean databaseExists()
	{
		// getDatabasePath only builds the path and does not open or create anything, so this check
		// never triggers onCreate. The name must match the one given to super in the constructor.
		File database = context.getDatabasePath("nortetor.db");
		return database.exists();
	}


	@Override
	public SQLiteDatabase getWriteableDatabase() {
		// Satisfies the statistics provider's interface method by delegating to the framework's
		// getWritableDatabase, and the first such call may run onCreate or onUpgrade before
		// returning.
		return getWritableDatabase();
	}
}
