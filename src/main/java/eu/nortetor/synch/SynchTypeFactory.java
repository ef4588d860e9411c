/*
 * Builds and runs the synchronization commands that the sync service asks for, each one exchanging
 * one kind of data with the REST server or the local database. getSynchType maps a
 * SynchService.SynchType to a single ISynchType command. Composite commands such as
 * SynchTypeNormal run a fixed list of smaller commands one after another on the calling thread. A
 * network command builds a request, enqueues it with RestRequest, blocks on a TransRequestFuture
 * for up to 30 seconds and hands the response to a listener. All commands share the factory's
 * Context, AuthData and User, and authentication failures go through authError, which may rerun
 * the command.
 */
package eu.nortetor.synch;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.QueryBuilder;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.library.StorageHelper;
import eu.transmessenger.EventData;
import eu.jalrefen.library.interfaces.ICommand;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.rest.TransRequestFuture;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.firstlogin.EntitledPerson;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.MediaAlerts;
import eu.nortetor.library.TransUtility;
import eu.nortetor.notifications.INotificationAlert;
import eu.nortetor.notifications.NotificationUtility;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersAuthData;
import eu.nortetor.rest.RequestHeadersUser;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.rest.request.DictionaryServerRequest;
import eu.nortetor.rest.request.OrderListServerRequest;
import eu.nortetor.rest.request.ServerRequestAbstract;
import eu.nortetor.rest.request.TrackingServerRequest;
import eu.nortetor.rest.request.VehiclesServerRequest;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.json.JsonEntitledPerson;
import eu.nortetor.synch.listeners.RequestChangeVehicle;
import eu.nortetor.synch.listeners.RequestDeleteTaskEventPicture;
import eu.nortetor.synch.listeners.RequestDeleteTaskPicture;
import eu.nortetor.synch.listeners.RequestEntitledPersonSms;
import eu.nortetor.synch.listeners.RequestOrderUpdate;
import eu.nortetor.synch.listeners.RequestTaskAcceptance;
import eu.nortetor.synch.listeners.RequestTaskConfirmation;
import eu.nortetor.synch.listeners.RequestTaskEvent;
import eu.nortetor.synch.listeners.RequestTaskEventPicture;
import eu.nortetor.synch.listeners.RequestTaskPicture;
import eu.nortetor.synch.listeners.RequestTransUserData;
import eu.nortetor.synch.listeners.RequestVehiclePicture;
import eu.nortetor.synch.listeners.RequestVehiclesData;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds the Context, AuthData and User shared by the commands it creates. Most commands keep a
 * reference to the factory and call its getters each time, so a Context swapped in by setContext
 * reaches commands that already exist.
 */
public class SynchTypeFactory {
	private static final String TAG = "eu.nortetor.synch.SynchTypeFactory";
	private Context context; 
	private AuthData mAuthData;
	private User mUser;
	
    public SynchTypeFactory(Context context, User user)
    {
    	this.context = context;
    	// One AuthData is built from the context here. The same instance is attached to the user
    	// and later passed to request headers and authentication error handlers.
    	mAuthData = new AuthData(context);
    	mUser = user;
    	// A null user is accepted. Commands that need the user test getUser() for null and then do
    	// nothing.
    	if (mUser != null)
    	{
    		mUser.setAuthData(mAuthData);
    	}
    }
	
    public Context getContext() {
		return context;
	}
	
	public AuthData getAuthData() {
		return mAuthData;
	}
	
    public User getUser() {
		return mUser;
	}
	
    /**
     * Replaces the context only when a different instance is passed. Commands that call getContext
     * afterwards use the new one.
     */
    public synchronized void setContext(Context context) {
       if(this.context != context)
       {
    	   this.context = context;
       }
	}
	
	/**
	 * After this, getContext returns null, so no command from this factory may run that reaches
	 * getContext or the shared preferences.
	 */
	public void delete()
	{
		context = null;
	}

	/**
	 * Broadcasts a finished synchronization to local receivers.
	 * @param type
	 * @param data extras added to the broadcast, may be null
	 */
	public void notifySync(SynchService.SynchType type, Bundle data)
	{
    	// The action string is the one the response receiver must be registered for. The "method"
    	// extra carries the enum as a Serializable. Because data is merged afterwards, a "method"
    	// key inside data replaces it.
    	Intent intent = new Intent("eu.nortetor.synch.SynchResponseReceiver");
    	intent.putExtra("method", type);
    	if (data != null)
    		intent.putExtras(data);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
	}

	/**
	 * Any type not matched below, including null, falls through to SynchTypeNormal. ORDER_LIST and
	 * ORDER_UPDATE both give the same command. IMMEDIATE needs a non-null Bundle because its
	 * constructor reads idDataSynch from it straight away.
	 */
	public ISynchType getSynchType(SynchService.SynchType type, Bundle parameters)
	{
		// The default is created first and replaced by the first branch that matches.
		ISynchType synchTypeCommand = new SynchTypeNormal(this);

		if (type == SynchService.SynchType.IMMEDIATE)
			synchTypeCommand = new SynchTypeImmediate(this, parameters);
		else if (type == SynchService.SynchType.OFFICE_VEHICLES)
			synchTypeCommand = new SynchTypeVehiclesAll(this);
		else if (type == SynchService.SynchType.VEHICLE_UPDATE)
			synchTypeCommand = new SynchTypeVehiclesLatest(this);
		else if (type == SynchService.SynchType.ORDER_LIST || type == SynchService.SynchType.ORDER_UPDATE)
		{
			MediaAlerts mediaAlerts = new MediaAlerts(context);
			synchTypeCommand = new SynchTypeOrderListLatest(this, mediaAlerts);
		}
		else if (type == SynchService.SynchType.DICTIONARIES)
			synchTypeCommand = new SynchDictionaries(this);
		else if (type == SynchService.SynchType.DATASYNC)
			synchTypeCommand = new SynchTypeSynchFromDb(this);
    	else if (type== SynchService.SynchType.FIRST_LOGIN)
			synchTypeCommand = new SynchTypeFirstLogin(this);
		else if (type == SynchService.SynchType.LOCATIONS)
			synchTypeCommand = new SynchTypeAllLocations(this);

		return synchTypeCommand;
	}
	

	/**
	 * Base of every command. It exposes the factory and reads the stored last-sync times that
	 * decide how far back incremental requests reach.
	 */
	public static abstract class SynchTypeAbstract implements ISynchType
	{
		public boolean mResponseAuthError = false;
		protected SynchTypeFactory mFactory;
		public SynchTypeAbstract(SynchTypeFactory factory) 
		{
			mFactory = factory; 
		}
		
        /**
         * Gives now minus 168 hours in Unix seconds, for use when no time has been stored.
         * Example: at 1,700,000,000 s it returns 1,700,000,000 − 604,800 = 1,699,395,200.
         */
        private long getDefaultSyncDate()
        {
        	Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.HOUR, -24*7);//od ilu dni dzisiaj odjac
			return cal.getTimeInMillis()/1000L;		
        }
        
        /**
         * Reads the stored orders time from the "Td2" preferences. The key comes from Constants.
         * If nothing was ever stored, the first sync reaches back seven days.
         */
        protected long getSynchDateOrders()
        {
    		SharedPreferences settings = mFactory.getContext().getSharedPreferences("Td2", mFactory.getContext().MODE_PRIVATE);
    		return settings.getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateOrders(), getDefaultSyncDate());
        }

        /**
         * Same lookup as for orders, under the vehicles key, with the same seven-day fallback.
         */
        protected long getSynchDateVehicles()
        {
    		SharedPreferences settings = mFactory.getContext().getSharedPreferences("Td2", mFactory.getContext().MODE_PRIVATE);
    		return settings.getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateVehicles(), getDefaultSyncDate());
        }

        /**
         * Same lookup under the user-profile key. SynchTypeProfile always puts the result into its
         * URL.
         */
        protected long getSynchDateUserProfile()
        {
    		SharedPreferences settings = mFactory.getContext().getSharedPreferences("Td2", mFactory.getContext().MODE_PRIVATE);
    		return settings.getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateUserProfile(), getDefaultSyncDate());
        }
    }

	/**
	 * Adds the future that links an enqueued request to the thread waiting for it. Subclasses
	 * create a fresh future in execute before building the request, so a rerun from authError
	 * waits on its own response and not on one already completed.
	 */
	public static abstract class SynchTypeAbstractCustom<T> extends SynchTypeAbstract
	{
		protected TransRequestFuture<T> futureListener;

		public SynchTypeAbstractCustom(SynchTypeFactory factory) {
			super(factory);
		}


		/**
		 * Implementations enqueue the request and then block the calling thread on futureListener
		 * for up to 30 seconds.
		 */
		protected abstract void onResonse(TransRequest<T> request) throws ExecutionException, InterruptedException;

		/**
		 * Counts calls to authError over the whole life of this instance. It is not reset between
		 * runs.
		 */
		private int recursion = 0;
		/**
		 * Only a VolleyError cause is passed, with the request, to AuthAccountManagerError. When
		 * that handler returns true, execute is called again from inside this catch. The counter
		 * is raised before the check, so the first and second failures rerun (1 < 3, 2 < 3) and
		 * the third does not (3 < 3 is false). Any other cause is only logged to Crashlytics.
		 */
		protected void authError(TransRequest<T> request, ExecutionException e)
		{
			recursion ++;
			if (e.getCause() instanceof VolleyError)
			{
				VolleyError error = (VolleyError) e.getCause();
				AuthenticationError.AuthAccountManagerError authError = new AuthenticationError.AuthAccountManagerError(mFactory.getContext(), mFactory.getAuthData());
				authError.setRequest(request);
				if (authError.OnAuthenticationError(error, "eu.nortetor.synch.SynchService"))
				{
					if (recursion < 3)
						execute();
				}
			}else
			{
				Crashlytics.logException(e);
			}

		}
	}
	
	/**
	 * The default full sync. Local changes still queued in DataSynch go out first, then come
	 * vehicles, the profile, locations and finally orders. Each command blocks until it finishes,
	 * and checked failures are caught inside each one, so a failed step does not stop the ones
	 * after it.
	 */
	public static class SynchTypeNormal extends SynchTypeAbstract
	{	
		
		public SynchTypeNormal(SynchTypeFactory factory) {
			super(factory);
		}
		
		public void execute()
		{
			List<ISynchType> synch=new ArrayList<ISynchType>();
			
			synch.add(new SynchTypeSynchFromDb(mFactory));
			synch.add(new SynchTypeVehiclesLatest(mFactory));
			synch.add(new SynchTypeProfile(mFactory));
			synch.add(new SynchTypeAllLocations(mFactory));

			// A new MediaAlerts is built from the current context on every run.
			MediaAlerts mediaAlerts = new MediaAlerts(mFactory.getContext());
	        synch.add(new SynchTypeOrderListLatest(mFactory, mediaAlerts));
	        
	        for (ISynchType s : synch)
		    {
	        	s.execute();	        	
		    }
		}
	}
	
	/**
	 * Fetches the order list for a fixed seven-day window in the given language, then the full
	 * office vehicle list, one after the other.
	 */
	public static class SynchTypeTasksVehicles extends SynchTypeAbstract
	{		
		String mLanguages;
		Account mAccount;
		
		public SynchTypeTasksVehicles(SynchTypeFactory factory, Account account, String languages) {
			super(factory);
			mLanguages = languages;
			mAccount = account;
		}
		
		@Override
		public void execute()
		{
			List<SynchTypeAbstract> synch=new ArrayList<SynchTypeAbstract>();
			
			synch.add(new SynchTypeOrderListAll(mFactory, mLanguages));
			synch.add(new SynchTypeVehiclesAll(mFactory));
	        
	        for (SynchTypeAbstract s : synch)
		    {
	        	s.execute();
		    }
		}
	}
	
	/**
	 * pobiera najnoweszczy zrzut z pojazdami
	 *
	 */
	public static class SynchTypeVehiclesAll extends SynchTypeVehicles
	{
		public SynchTypeVehiclesAll(SynchTypeFactory factory)
		{
			super(factory);
		}
		
		/**
		 * The vehicles request adds the dtUpdate segment only when this value is above 0.
		 * Returning 0 therefore leaves the office URL without a date filter.
		 */
		protected long synchDate()
		{
			return 0;//na 0 bedzie wyswietlal wszystkie dane dla biura
		}
	}

	public static class SynchTypeVehiclesLatest  extends SynchTypeVehicles
	{
		public SynchTypeVehiclesLatest(SynchTypeFactory factory)
		{
			super(factory);
		}
		
		protected long synchDate()
		{
			// Uses the stored vehicles time, or seven days ago when none is stored.
			return getSynchDateVehicles();
		}
	}
	
	/**
	 * Template for vehicle downloads. Subclasses only choose the time passed as dtUpdate.
	 */
	public static abstract class SynchTypeVehicles extends SynchTypeAbstractCustom<Vehicle>
	{
		public SynchTypeVehicles(SynchTypeFactory factory) {
			super(factory);
		}

		/**
		 * Does nothing when there is no user or no TransUser, because the office comes from the
		 * TransUser. Example: with lastUpdate 1,699,395,200 the office URL gets
		 * "/dtUpdate/1699395200" appended.
		 */
		public void execute()
		{
			if(mFactory.getUser() != null)
			{
				if(mFactory.getUser().getTransUser() != null)
				{
				    long lastUpdate = synchDate();

				    futureListener = TransRequestFuture.newFuture();
				   
				    TransBaseRequest.RequestHeaders requestHeaders = new RequestHeadersAuthData(mFactory.getAuthData());
				    RequestBuilder.DefaultRequestBuilder<Vehicle> builder = new VehiclesServerRequest().getOfficeVehicles(mFactory.getUser().getTransUser().getOffice(), requestHeaders);
				    builder.setListener(futureListener);
				    // The URL is read back from the builder, extended, and written again with
				    // setUrl before getRequest, so the request is built with the date suffix.
				    String url = builder.getUrl();
			    	if (lastUpdate > 0){
			    		url += "/dtUpdate/" + String.valueOf(lastUpdate);
			    	} 
					builder.setRequestId("eu.nortetor.synch.SynchService");	
					builder.setDataType(Vehicle.class);
			    	builder.setUrl(url);
					this.onResonse(builder.getRequest());
				}
			}
				
		}
		
		/**
		 * OfficeVehiclesListener takes the stored result. A timeout or interrupt is only printed,
		 * so nothing is stored for that run.
		 */
		protected void onResonse(TransRequest<Vehicle> request)
		{
			try {
				RestRequest.getInstance().addRequest(request);
				// Throws TimeoutException after 30 seconds without a response. Request failures
				// arrive wrapped in ExecutionException, which is what reaches authError.
				ResponseObject<Vehicle>   data = futureListener.get(30L, TimeUnit.SECONDS);
				VehiclesServerRequest.OfficeVehiclesListener response = new VehiclesServerRequest.OfficeVehiclesListener(mFactory.getContext());
				response.onResponse(data);
			}  catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				super.authError(request, e);
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		
		protected abstract long synchDate();
	}
	
	/**
	 * Always asks for the last seven calendar days and ignores the stored orders time.
	 */
	public static class SynchTypeOrderListAll extends SynchTypeOrderList
	{
		public SynchTypeOrderListAll(SynchTypeFactory factory)
		{
			super(factory);
		}
		
		/**
		 * The language is used only when checkAndDownloadDictionaries has to fetch a dictionary
		 * that is empty.
		 */
		public SynchTypeOrderListAll(SynchTypeFactory factory, String lang)
		{
			this(factory);
			mLang = lang;
		}
		
		/**
		 * Subtracts seven days of the year rather than 168 hours. Across a daylight-saving change
		 * the result can differ from getDefaultSyncDate by an hour. Example: at 1,700,000,000 s,
		 * with no such change, it gives 1,699,395,200.
		 */
		protected long synchDateOrders()
		{
			Calendar daysBeforeDate = GregorianCalendar.getInstance();
			daysBeforeDate.add(GregorianCalendar.DAY_OF_YEAR,-7);//od ilu dni dzisiaj odjac
			return daysBeforeDate.getTime().getTime()/1000;
		}
	}
	
	/**
	 * The incremental order sync. It passes a NotificationUtility to the order listener and uses
	 * it for failure alerts.
	 */
	public static class SynchTypeOrderListLatest extends SynchTypeOrderList
	{
		MediaAlerts mMediaAlerts;
		public SynchTypeOrderListLatest(SynchTypeFactory factory, MediaAlerts mediaAlerts)
		{
			super(factory);
			mMediaAlerts = mediaAlerts;
		}
		
		/**
		 * Stored orders time, or seven days ago when none is stored.
		 */
		protected long synchDateOrders()
		{
			return  getSynchDateOrders();
		}
		
		@Override
		protected INotificationAlert getNotificationAlert()
		{
			return new NotificationUtility();
		}
	}

	/**
	 * Uses the stored orders time like SynchTypeOrderListLatest, but supplies no notification, so
	 * its failures raise no alert.
	 */
	public static class SynchTypeOrderListUpdateIdConfirmation extends SynchTypeOrderList
	{
		DataSynch mDataSynch;
		public SynchTypeOrderListUpdateIdConfirmation(SynchTypeFactory factory,  DataSynch dataSynch)
		{
			super(factory);
			mDataSynch = dataSynch;
		}
		
		protected long synchDateOrders()
		{
			return getSynchDateOrders();
		}
	}
	
	/**
	 * Template for order downloads. Subclasses choose the date_from time and whether a
	 * notification is used.
	 */
	public static abstract class SynchTypeOrderList extends SynchTypeAbstractCustom<Order>
	{	
		protected String mLang;
		public static final String TASK_COUNT_PARAM_NAME = "taskCount";
		/**
		 * Turns true only after the listener has handled a response. The ExecutionException branch
		 * checks it to skip the alert when a rerun inside authError has already succeeded.
		 */
		private boolean mOrdersReceived = false;
		public SynchTypeOrderList(SynchTypeFactory factory) {
			super(factory);
		}

		/**
		 * Needs both the user and its TransUser. Missing dictionaries are downloaded first, each
		 * one blocking, and only then is the order request built. If getOrderList returns null,
		 * nothing is sent.
		 */
		@Override
		public void execute() {				
			if(mFactory.getUser() != null)
			{
				if(mFactory.getUser().getTransUser() != null)
				{
					checkAndDownloadDictionaries();
					futureListener = TransRequestFuture.newFuture();
					RequestBuilder.DefaultRequestBuilder<Order> request = new OrderListServerRequest().getOrderList(mFactory.getUser());
					if (request != null)
					{
						request.setDataType(Order.class);
						request.setRequestId("eu.nortetor.synch.SynchService");
						request.setListener(futureListener);	
						String url = request.getUrl();
						// Example: a time of 1,699,395,200 appends "/date_from/1699395200". A time
						// of 0 or less sends the URL with no date filter.
						if (synchDateOrders() > 0)
						{
							url += "/date_from/" + String.valueOf(synchDateOrders());
							request.setUrl(url);
						}
								
						this.onResonse(request.getRequest());
					}
				}				
			}
			
		}
		
		protected abstract long synchDateOrders();
		
		/**
		 * Every failure path sends a sync alert, unless a retry stored the orders, but only when the subclass supplies a
		 * notification. Only SynchTypeOrderListLatest does.
		 */
		protected void onResonse(TransRequest<Order> request)
		{
			// Read once per response. It stays null unless a subclass overrides
			// getNotificationAlert.
			INotificationAlert notification = getNotificationAlert();
			// Reset at the start of each attempt, so a rerun started from authError starts over as
			// not received.
			mOrdersReceived = false;
			try {
				RestRequest.getInstance().addRequest(request);
				ResponseObject<Order> res = futureListener.get(30L, TimeUnit.SECONDS);

				OrderListServerRequest.OrderListListener listener = new OrderListServerRequest.OrderListListener(mFactory.getContext(), notification, mFactory.getAuthData());
				listener.onResponse(res);
				mOrdersReceived = true;
			}  catch (InterruptedException e) {
				e.printStackTrace();
				if (notification != null)
				{
					notification.notifySyncAlert(mFactory.getContext(), null, 0); 
				}
			} catch (ExecutionException e) {
				super.authError(request, e);
				if (notification != null && !mOrdersReceived)
				{
					notification.notifySyncAlert(mFactory.getContext(), null, 0); 
				}				
			} catch (TimeoutException e) {
				e.printStackTrace();
				if (notification != null)
				{
					notification.notifySyncAlert(mFactory.getContext(), null, 0); 
				}				
			}
		}
		/**
		 * Hook for subclasses. Returning null turns off both the listener notification and the
		 * failure alerts.
		 */
		protected INotificationAlert getNotificationAlert()
		{
			return null;
		}

		private void getServerDate() {

			
		}

		/**
		 * Each of the five dictionary tables is checked on its own. Only empty ones are
		 * downloaded, using mLang. When mLang is null, SynchTypeDictionary falls back to the
		 * device locale.
		 */
		private void checkAndDownloadDictionaries() {
			if (DatabaseManager.getInstance().getDBDictionaryAdrs().count() <= 0) {
				ISynchType syncType = new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_ADRS, mLang);
				syncType.execute();
			}
			if (DatabaseManager.getInstance().getDBDictionaryLoadType().count() <= 0) {
				ISynchType syncType = new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_LOAD_TYPES, mLang);
				syncType.execute();
			}
			if (DatabaseManager.getInstance().getDBDictionaryPackages().count() <= 0) {
				ISynchType syncType = new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_PACKAGE, mLang);
				syncType.execute();
			}
			if (DatabaseManager.getInstance().getDBDictionaryRequirements().count() <= 0) {
				ISynchType syncType = new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_REQUIREMENTS, mLang);
				syncType.execute();
			}
			if (DatabaseManager.getInstance().getDBDictionaryVehicleBodies().count() <= 0) {
				ISynchType syncType = new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_VEHICLE_BODY_TYPES, mLang);
				syncType.execute();
			}
		}
	}
	
	/**
	 * Downloads all five dictionaries every time, whatever the tables already hold. No language is
	 * given here, so each one uses the device locale.
	 */
	public static class SynchDictionaries extends SynchTypeAbstract
	{
		private List<ISynchType> commands = new ArrayList<ISynchType>();
		public SynchDictionaries(SynchTypeFactory factory)
		{
			super(factory);
		    	commands.add(new SynchTypeDictionary(mFactory,DictionaryServerRequest.DictionaryType.DICTIONARY_LOAD_TYPES));
				commands.add(new SynchTypeDictionary(mFactory,DictionaryServerRequest.DictionaryType.DICTIONARY_ADRS));
				commands.add(new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_PACKAGE));
				commands.add(new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_REQUIREMENTS));
				commands.add(new SynchTypeDictionary(mFactory, DictionaryServerRequest.DictionaryType.DICTIONARY_VEHICLE_BODY_TYPES));
		}

		@Override
		public void execute() {
	        // The dictionaries run in list order, and each blocks until its response is handled or
	        // fails.
	        for (ISynchType s : commands)
		    {
				ISynchType synchCommand = s;
				synchCommand.execute();
		    }			
		}
	}
	
	public static class SynchTypeDictionary extends SynchTypeAbstractCustom<DictionaryServerRequest.DictionaryEntry>
	{
		private DictionaryServerRequest.DictionaryType dictionaryType;		
		private String mLang;
		/**
		 * This constructor leaves dictionaryType unset. The other two constructors set it.
		 */
		public SynchTypeDictionary(SynchTypeFactory factory)
		{
			super(factory);
		}
		
		public SynchTypeDictionary(SynchTypeFactory factory,
								   DictionaryServerRequest.DictionaryType dicType)
		{
			this(factory);
			this.dictionaryType = dicType;
		}

		public SynchTypeDictionary(SynchTypeFactory factory,
								   DictionaryServerRequest.DictionaryType dicType, String lang)
		{
			this(factory, dicType);
			this.mLang = lang;
		}

		@Override
		public void execute() {
			// The language is resolved when the command runs, from the current configuration
			// locale, for example "pl" or "en". It is kept in mLang, so a rerun from authError
			// uses the same value.
			if (mLang == null)
				mLang = mFactory.getContext().getResources().getConfiguration().locale.getLanguage();
			futureListener = TransRequestFuture.newFuture();
			RequestBuilder.DefaultRequestBuilder<DictionaryServerRequest.DictionaryEntry> request = new DictionaryServerRequest().getDictionary(dictionaryType, mLang);
			// Dictionary requests carry headers built from the user, not from AuthData as the
			// other requests do.
			request.setRequestHeaders(new RequestHeadersUser(mFactory.getUser()));
			request.setDataType(DictionaryServerRequest.DictionaryEntry.class);
			request.setRequestId("eu.nortetor.synch.SynchService");
			request.setListener(futureListener);
			this.onResonse(request.getRequest());
		}
		
		protected void onResonse(TransRequest<DictionaryServerRequest.DictionaryEntry> request)
		{
			try {
				RestRequest.getInstance().addRequest(request);
				ResponseObject<DictionaryServerRequest.DictionaryEntry> res = futureListener.get(30L, TimeUnit.SECONDS);


				// Sends the response to the listener for this dictionary type. Any other type
				// leaves the response unused.
				switch (dictionaryType) {
				case DICTIONARY_LOAD_TYPES:
					DictionaryServerRequest.DictionaryLoadTypesListener listener0 = new DictionaryServerRequest.DictionaryLoadTypesListener();
					listener0.onResponse(res);
					break;
				case DICTIONARY_PACKAGE:
					DictionaryServerRequest.DictionaryPackageListener listener1 = new DictionaryServerRequest.DictionaryPackageListener();
					listener1.onResponse(res);

					break;
				case DICTIONARY_ADRS:
					DictionaryServerRequest.DictionaryAdrsListener listener2 = new DictionaryServerRequest.DictionaryAdrsListener();
					listener2.onResponse(res);
					break;
				case DICTIONARY_REQUIREMENTS:
					DictionaryServerRequest.DictionaryRequierementsListener listener3 = new DictionaryServerRequest.DictionaryRequierementsListener();
					listener3.onResponse(res);
					break;
				case DICTIONARY_VEHICLE_BODY_TYPES:
					DictionaryServerRequest.DictionaryVehicleBodiesListener listener4 = new DictionaryServerRequest.DictionaryVehicleBodiesListener();
					listener4.onResponse(res);				
					break;	
				default:
					break;
				}

			}  catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				super.authError(request, e);
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}

	/**
	 * Asks the server for the entitled person of the current user. It queues a first-login SMS
	 * once and broadcasts a message to that person.
	 */
	public static class SynchTypeFirstLogin extends SynchTypeAbstractCustom<EntitledPerson>
	{
		/**
		 * Preference key in "Td2". It is set to true once the SMS row has been queued.
		 */
		public final static String WAS_FIRST_LOGIN_SMS_SENT = "wasFirstLoginSmsSent";
		SharedPreferences mSharedPrefs;

		public SynchTypeFirstLogin(SynchTypeFactory factory) {
			super(factory);
			// The preferences are taken in the constructor, so the factory's context must be
			// non-null when this command is created.
			mSharedPrefs = mFactory.getContext().getSharedPreferences("Td2", mFactory.getContext().MODE_PRIVATE);
		}

		/**
		 * Whether the request is sent depends on the user in Constants. The message itself is
		 * built from the factory's user.
		 */
		public void execute() {
			TransLogger.getLogger().e("execute");
			if(Constants.getInstance().getCurrnetUser() != null)
			{
				if(Constants.getInstance().getCurrnetUser().getTransUser() != null)
				{
					@SuppressWarnings("unused")
					String transId = Constants.getInstance().getCurrnetUser().getTransUser().getTransId();

					RequestBuilder.DefaultRequestBuilder<EntitledPerson> builder = RestHelper.<EntitledPerson>restBuilder();
					builder.setMethod(Request.Method.GET);
					builder.setRequestHeaders(new RequestHeadersAuthData(mFactory.getAuthData()));
					builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mFactory.getContext(), mFactory.getAuthData()));
					// The target is the PHP domain of the current runtime environment with
					// "/drive/firstlogin" appended.
					String targetUrl = RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString();
					builder.setUrl(targetUrl + "/drive/firstlogin");
					futureListener = TransRequestFuture.newFuture();
					builder.setListener(futureListener);
					builder.setTimeout(30000);
					builder.setRequestId("eu.nortetor.synch.SynchService");
					builder.setDataType(EntitledPerson.class);
					// The response is parsed with the Gson from Constants instead of the builder's
					// default.
					builder.setGson(Constants.gsonSerializer());
					this.onResonse(builder.getRequest());

				}
			}
		}


		protected void onResonse(TransRequest<EntitledPerson> request) {
			TransLogger.getLogger().d("onResonse");
			// The request is enqueued before the try, so only the waiting and the handling of the
			// response are guarded.
			RestRequest.getInstance().addRequest(request);

			try {

				ResponseObject<EntitledPerson> res = futureListener.get(30L, TimeUnit.SECONDS);

				// Only a successful, non-empty response is used, and only its first element.
				if (res.getCode() == ResponseCodes.RESULT_SUCCESS) {
					if (res.getData().size() != 0) {
						EntitledPerson data = res.getData().get(0);
						TransLogger.getLogger().d("EntitledPerson: " + (data != null ? data.getTransId() : "null"));
						if(data != null) {
							// Because of this flag, the INSERT row for EntitledPerson is queued at
							// most once per preferences file. prepareRequest later turns that row
							// into a RequestEntitledPersonSms.
							if(!mSharedPrefs.getBoolean(WAS_FIRST_LOGIN_SMS_SENT, false)) {
								JsonEntitledPerson jsonEntitledPerson = new JsonEntitledPerson();
								// The table name is the simple class name "EntitledPerson", which
								// matches the branch in prepareRequest.
								DatabaseManager.getInstance().getDataSynchDB().addDataSynchCustom(
										0,
										DataSynch.Type.INSERT,
										jsonEntitledPerson.serialize(data,null,null).toString(),
										EntitledPerson.class.getSimpleName());

								// DataSynch - saved, we can send message and update SharedPreferenecs WAS_FIRST_LOGIN_SMS_SENT
								mSharedPrefs.edit().putBoolean(WAS_FIRST_LOGIN_SMS_SENT, true).apply();
							}

                            /* Send Message to entitled person via TransMessenger */
							Intent sendMessageIntent = new Intent("eu.nortetor.messenger.SendMessageReceiver");
							// This broadcast is sent on every successful run, whether or not the
							// flag was already set. The eventData extra is null when
							// createMsgToEntitledPerson declines.
							sendMessageIntent.putExtra("eventData", createMsgToEntitledPerson(mFactory.getContext(),data));
							LocalBroadcastManager.getInstance(mFactory.getContext()).sendBroadcast(sendMessageIntent);
							TransLogger.getLogger().d("LocalBroadcastManager sendBroadcast");
						}
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				super.authError(request, e);
			} catch (TimeoutException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Returns null when the factory has no user, when the entitled person's id is 0 or less,
		 * or when it equals the sender's own idTransUser. Example: sender 42 and entitled person
		 * 42 give null; sender 42 and entitled person 57 give a message addressed to 57.
		 */
		private EventData createMsgToEntitledPerson(Context context, EntitledPerson entitledPerson) {

			EventData messageObj = null;
			if(mFactory.getUser() != null) {
				int idSender = mFactory.getUser().getTransUser().getIdTransUser();

				/* If EntitledPerson is available && EntitledPerson isn't user, that requested it*/
				if(entitledPerson.getIdEntitledPerson() > 0 && idSender != entitledPerson.getIdEntitledPerson()) {

					TransUser sender = mFactory.getUser().getTransUser();
					Date currentTime = new Date();

					messageObj = new EventData();
					messageObj.setmType("transmessenger");
					// The text is the localized firstLoginMsg, a space, the sender's full name,
					// then ", TransID: " and the sender's TransID.
					messageObj.setmMsgText(context.getResources().getString(R.string.firstLoginMsg)
							+ " " + sender.getFullName()
							+ ", TransID: " + sender.getTransId());
					messageObj.setmMsgTimeStamp(currentTime.getTime());
					messageObj.setmMsgReceiverTransId(entitledPerson.getTransId());
					messageObj.setmMsgReceiverIdTransUser(entitledPerson.getIdEntitledPerson());
					messageObj.setmMsgReceiverName(entitledPerson.getGivenName());
					messageObj.setmMsgReceiverSurname(entitledPerson.getFamilyName());
					messageObj.setmMsgSenderTransId(sender.getTransId());
					messageObj.setmMsgType(1);
				}
			}
			return messageObj;
		}
	}

	/**
	 * Sends stored locations in batches, oldest first by user and then by creation time.
	 */
	public static class SynchTypeAllLocations extends SynchTypeAbstract
	{
        /**
         * At most 100 rows per batch and 15 batches per run, so a single run sends at most 1,500
         * locations.
         */
        private static final long PACKAGE_SIZE = 100;
        private static final int RECURSIONS = 15;
        private long locationsCount = 0;

		public SynchTypeAllLocations(SynchTypeFactory factory)
		{
			super(factory);
		}

		/**
		 * Every batch queries from the start of the ordering with no offset. A batch therefore
		 * brings new rows only when the rows sent before it are no longer in the table. Example:
		 * 250 rows give batches of 100, 100 and 50, the count goes 250, 150, 50, 0, and the loop
		 * stops. With 2,000 rows it stops after 15 batches and leaves 500 for a later run.
		 */
		public void execute()
        {
            try {
                QueryBuilder<Location, Long> queryBuilder = DatabaseManager.getInstance().getDBNorteTorHelper().getLocationDao().queryBuilder();

                locationsCount = queryBuilder.orderBy("idUser", true)
                    .orderBy("created", true)
                    .countOf();


                for(int i = 0; (locationsCount > 0) && (i< RECURSIONS);i++) {
                    // reset clears the ordering and limit from the previous pass, so the clauses
                    // are not added twice.
                    queryBuilder.reset();

                    List<Location> locations = queryBuilder.orderBy("idUser", true)
                            .orderBy("created", true)
                            .limit(PACKAGE_SIZE)
                            .query();

                    int listOfLocationsCount = locations.size();

                    ICommand sendLocationsCommand = new SynchTypeLocations(mFactory, locations);
                    sendLocationsCommand.execute();

                    // If a query returns no rows, the count never reaches 0. RECURSIONS is what
                    // then ends the loop.
                    locationsCount -= listOfLocationsCount;

                    // The list was handed to SynchTypeLocations, whose run has already finished by
                    // this point.
                    locations.clear();
                }
            } catch (SQLException e) {
                Crashlytics.logException(e);
                TransLogger.getLogger().e(e);
            }
		}
    }

    /**
     * Posts one batch of locations to the tracking endpoint and gives the response to a listener,
     * together with the same batch.
     */
    public static class SynchTypeLocations extends SynchTypeAbstractCustom<String>
    {
        List<Location> listOfLocationsToSend = new ArrayList<>();

        public SynchTypeLocations(SynchTypeFactory factory, List<Location> locations)
        {
            super(factory);
            listOfLocationsToSend = locations;
        }

        @Override
        public void execute()
        {
            futureListener = TransRequestFuture.newFuture();
            TrackingServerRequest trackingServerRequest =  new TrackingServerRequest();
            RequestBuilder.DefaultRequestBuilder<String> request = trackingServerRequest.requestLocationsBuilder(listOfLocationsToSend);
            request.setRequestHeaders(new RequestHeadersAuthData(mFactory.getAuthData()));
            request.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mFactory.getContext(), mFactory.getAuthData()));
            request.setListener(futureListener);
            request.setRequestId("eu.nortetor.synch.SynchService");
            request.setDataType(String.class);
            // The request's own timeout is 5 seconds, shorter than the 30 seconds onResonse waits
            // on the future.
            request.setTimeout(5000);
            this.onResonse(request.getRequest());
        }

        @Override
        protected void onResonse(TransRequest<String> request) {
            try {
                RestRequest.getInstance().addRequest(request);
                ResponseObject<String> res = futureListener.get(30L, TimeUnit.SECONDS);

                // The listener gets the exact list that was sent, so it can act on those rows
                // only.
                TrackingServerRequest.LocationsListener listener = new TrackingServerRequest.LocationsListener(listOfLocationsToSend);
                listener.onResponse(res);

            }  catch (InterruptedException e) {
                TransLogger.getLogger().e(e);
            } catch (ExecutionException e) {
                // Logged after authError returns, which may already include reruns of execute.
                super.authError(request, e);
                TransLogger.getLogger().e(e);
            } catch (TimeoutException e) {
                TransLogger.getLogger().e(e);
            }
        }

    }

	/**
	 * Downloads the current user's TransUser profile if it changed since the stored profile time,
	 * and saves it locally.
	 */
	public static class SynchTypeProfile extends SynchTypeAbstractCustom<TransUser>
	{
		public SynchTypeProfile(SynchTypeFactory factory)
		{
			super(factory);
		}
		
		public void execute()
		{
			if(Constants.getInstance().getCurrnetUser() != null)
			{
				if(Constants.getInstance().getCurrnetUser().getTransUser() != null)
				{	
				    // Stored profile time, or seven days ago. The dtUpdate segment below is added
				    // even when this is 0.
				    long lastUpdate = getSynchDateUserProfile();				    
					String transId = Constants.getInstance().getCurrnetUser().getTransUser().getTransId();
					
					RequestBuilder.DefaultRequestBuilder<TransUser> builder = RestHelper.<TransUser>restBuilder();
		     		builder.setMethod(Request.Method.GET);
		     		builder.setRequestHeaders(new RequestHeadersAuthData(mFactory.getAuthData()));
		     		builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mFactory.getContext(), mFactory.getAuthData()));
		     		// The URL becomes the mapped "TransUsers" base, then
		     		// "transid/<transId>/dtUpdate/<seconds>".
		     		String url = ServerRequestAbstract.urlMap("TransUsers");
			    	url += "transid/" + transId;
			    		url += "/dtUpdate/" + String.valueOf(lastUpdate);
		     		builder.setUrl(url);
			    	futureListener = TransRequestFuture.newFuture();
					builder.setListener(futureListener);
					builder.setTimeout(30000);
					builder.setRequestId("eu.nortetor.synch.SynchService");	
					builder.setDataType(TransUser.class);
					this.onResonse(builder.getRequest());

				}
			}				
		}
		
		@Override
		protected void onResonse(TransRequest<TransUser> request) {						
			// Enqueued outside the try, as in SynchTypeFirstLogin.
			RestRequest.getInstance().addRequest(request);
			try {				
				ResponseObject<TransUser>  res = futureListener.get(30L, TimeUnit.SECONDS);
				
				if (res.getCode() == ResponseCodes.RESULT_SUCCESS)
    			{    				
					if (res.getData().size() != 0)
					{												
						TransUser profile = res.getData().get(0);
						
						// A profile arriving without an update date is stamped with the local time
						// before it is saved.
						if (profile.getDateUpdate() == null)
							profile.setDateUpdate(new Date());
						// The photo's new Picture is stored first, so the row keeps a link to it.
						if (profile.getPicture() != null)
							DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(profile.getPicture());

						// Uses update, not create, so the TransUser row must already exist.
						// ORMLite's update changes no rows when it does not.
						DatabaseManager.getInstance().
						getDBNorteTorHelper().getTransUserDao().update(profile);
						Log.d(TAG, "Response success - update TransUser");

						// The profile sync time is stored only when the server sent a timestamp.
						// Otherwise the next run reuses the old time.
						if (res.getTimestamp() != null)
						{
							TransUtility.setUserProfileSynchronizationTime(mFactory.getContext(), res.getTimestamp());
						}
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				super.authError(request, e);
			} catch (SQLException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}			
		}		
	}
	/**
	 * Sends one queued DataSynch row, picked by the "idDataSynch" int in the bundle. Bundle.getInt
	 * gives 0 when the key is absent. Unlike the full queue run, it does not check the row's user
	 * and posts no success notification.
	 */
	public static class SynchTypeImmediate extends SynchTypeSynchFromDb
	{
		private int idDataSynch;
		public SynchTypeImmediate(SynchTypeFactory factory, Bundle parameters) {
			super(factory);
			idDataSynch = parameters.getInt("idDataSynch");
		}
		
		@Override
		public void execute() {
			try {
				DataSynch dataSynch = DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().queryForId(idDataSynch);
				ICommand command = prepareRequest(dataSynch);
				command.execute();
			} catch (SQLException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Replays locally queued changes (DataSynch rows) to the server, in date order, for the
	 * current user only.
	 */
	public static class SynchTypeSynchFromDb extends SynchTypeAbstract
	{
		public SynchTypeSynchFromDb(SynchTypeFactory factory) {
			super(factory);
		}
		
		@Override
		public void execute() {
			
			if(Constants.getInstance().getCurrnetUser() != null)
			{
				try {
					User userToCheck = Constants.getInstance().getCurrnetUser();
					// rows without idDataSynch
					QueryBuilder<DataSynch, Integer> dataSyncsIndependentBuilder;
					dataSyncsIndependentBuilder = DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().queryBuilder();
					dataSyncsIndependentBuilder.where().isNull("idDataSynch");
					dataSyncsIndependentBuilder.orderBy("date" , true);
					// rows with idDataSynch, only when no rows without it exist
					QueryBuilder<DataSynch, Integer> dataSyncsWithoutProblemBuilder;
					dataSyncsWithoutProblemBuilder = DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().queryBuilder();
					// The NOT EXISTS subquery is not correlated, so it holds for the whole table
					// at once. Rows that have an idDataSynch are sent only in a run that finds no
					// unlinked rows at all.
					dataSyncsWithoutProblemBuilder.where().isNotNull("idDataSynch")
					.and()
					.not().exists(dataSyncsIndependentBuilder);
					dataSyncsWithoutProblemBuilder.orderBy("date" , true);					
						
				    // Both queries sort by date ascending. In any run at most one of the two lists
				    // is non-empty, so the concatenation is a single date-ordered list.
				    List<DataSynch> data = dataSyncsIndependentBuilder.query();				    
				    data.addAll(dataSyncsWithoutProblemBuilder.query());
				             
				    for (DataSynch s : data)
				    {
				    	// Rows with no user, or with another user's TransID, are skipped and stay
				    	// in the table for that user's session.
				    	if (s.getUser() != null && userToCheck.getTransId().equals(s.getUser().getTransId()))
				    	{
					    	ICommand sender = prepareRequest(s);
					    	sender.execute();
					    	// A success notification goes out only for commands that implement
					    	// ISyncRequest and report success after execute has returned.
					    	if (sender instanceof ISyncRequest)
					    	{
					    		ISyncRequest syncRequest = (ISyncRequest)sender;
						    	if (syncRequest.requestSuccess() == true)										
						    		NotificationUtility.notifySync(mFactory.getContext(), syncRequest.getSyncType(), syncRequest.syncData());    	
			
					    	}
				    	
					    	TransLogger.getLogger().d("sendRequest");
				    	}
				    }
				} catch (SQLException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}	    	
			}			
		}
		
		/**
		 * Chooses the request command by the row's table name, using case-sensitive equals.
		 * Unknown names, and TaskPictures or TaskEventPictures rows whose type is neither DELETE
		 * nor INSERT, get a command that does nothing, so callers can always call execute.
		 */
		public ICommand prepareRequest(DataSynch dataSynch)
		{
			ICommand command;
	    	if (dataSynch.getTableName().equals("Vehicles"))
	    	{
	    		command = new RequestVehiclesData(mFactory.getContext(), dataSynch);
	    	}
	    	else 
	    		if (dataSynch.getTableName().equals("TransUsers"))
	    	{
	    		command = new RequestTransUserData(mFactory.getContext(), dataSynch);
	    	} 
	    	else
	    		if (dataSynch.getTableName().equals("Tasks"))
	    	{ 
	    		command = new RequestTaskConfirmation(mFactory.getContext(), dataSynch);
	    	}
	    	else
	    		if (dataSynch.getTableName().equals("TaskAcceptance"))
	    	{
	    		command = new RequestTaskAcceptance(mFactory.getContext(), dataSynch);
	    	}
	    	else
	    		if (dataSynch.getTableName().equals("TaskPictures"))
	    	{ 
	    		if (dataSynch.getType() == DataSynch.Type.DELETE)
		    	{
	    			return new RequestDeleteTaskPicture(mFactory.getContext(), dataSynch);
		    	} 
	    		else 
	    			if (dataSynch.getType() == DataSynch.Type.INSERT)
	    		{
	    			return new RequestTaskPicture(mFactory.getContext(), dataSynch);
	    		}
	    		command = new ICommand() {					
					@Override
					public void execute() {
					}
				};	    		
	    	}
	    	else
	    		if (dataSynch.getTableName().equals("TaskEvents"))
	    	{ 
	    		return new RequestTaskEvent(mFactory.getContext(), dataSynch);
	    	}
	    	else
	    		if (dataSynch.getTableName().equals("TaskEventPictures"))
	    	{ 
    	    	if (dataSynch.getType() == DataSynch.Type.DELETE)
	    	    {
	    			return new RequestDeleteTaskEventPicture(mFactory.getContext(), dataSynch);
	    	    } 
    	    	else 
    	    		if (dataSynch.getType() == DataSynch.Type.INSERT)
    	    	{
    	    		return new RequestTaskEventPicture(mFactory.getContext(), dataSynch);
    	    	}
	    		command = new ICommand() {					
					@Override
					public void execute() {
					}
				};	    		
	    	}
	    	else
	    		if (dataSynch.getTableName().equals("VehiclePicture"))
	    	{ 
	    		return new RequestVehiclePicture(mFactory.getContext(), dataSynch);
	    	}   
	    	else
	    		if (dataSynch.getTableName().equals(OrderListServerRequest.nameOfDbSynchTable))
		    	{ 
	    			// Order updates are sent for the user in Constants, not the factory's user.
	    			return new RequestOrderUpdate(mFactory.getContext(), Constants.getInstance().getCurrnetUser(), dataSynch);
		    	} 
	    	// entitled person first login
	    	else
		    	if (dataSynch.getTableName().equals("EntitledPerson"))
				{
					// This branch handles the row queued by SynchTypeFirstLogin.
					return new RequestEntitledPersonSms(mFactory.getContext(), dataSynch);
				}
			else if (dataSynch.getTableName().equals("VehicleChange"))
			{ 
				return new RequestChangeVehicle(mFactory.getContext(), dataSynch);
    	    	
	    	} else
	    	{    		    		
	    		command = new ICommand() {					
					@Override
					public void execute() {
					}
				}; 
	    	}
			return command;
		}
		
		 
	}
	
	
	/**
	 * Downloads one URL into a file path and removes the partial file if an IOException occurs
	 * after the file was opened.
	 */
	public static class SynchTypeFileDownload extends SynchTypeAbstract
	{
		private String url;
		private String destination;
		/**
		 * Ignores null. An IOException from close is only printed.
		 */
		private static void closeQuietly(Closeable c) {
			if (c == null)
				return;
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public SynchTypeFileDownload(SynchTypeFactory factory, String url, String destination) {
			super(factory);
			this.url = url;
			this.destination = destination;
		}
		
		/**
		 * The body is read from url.openStream(), which opens its own connection. conexion is only
		 * connected here and then disconnected in finally when it is an HttpURLConnection.
		 */
		@Override
		public void execute() {
			URLConnection conexion = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				
				URL url = new URL(this.url);
				conexion = url.openConnection();
				conexion.connect();
				conexion.getContentLength();


				input = new BufferedInputStream(url.openStream()); 
				File destinationFile = new File(destination);
				
				// When the parent directory is missing, it is created and a no-media marker is
				// written in the external "/transtask" directory, whatever the destination path
				// is.
				File destinationDir = destinationFile.getParentFile();
				if (!destinationDir.exists())
				{
					destinationDir.mkdirs();
					StorageHelper.generateNoMediaFile(new File(StorageHelper.getExnternalDirectory(), "/transtask"));
				}
												
				output = new FileOutputStream(destinationFile);
	 
				// Copies in 1,024-byte chunks until read returns -1.
				byte data[] = new byte[1024];
	 
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
	 
				output.flush();
				output.close();
				input.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				// Only when the output file was opened is it closed and deleted, so a truncated
				// download is not left behind. A failure before that point creates no file.
				if (output != null)
				{
					closeQuietly(output);
					new File(destination).delete();
				}
			} finally {
				// Also runs after the explicit closes on success. A second close is a no-op for
				// these stream types.
				closeQuietly(output);
				closeQuietly(input);
				if (conexion instanceof HttpURLConnection)
					((HttpURLConnection) conexion).disconnect();
			}
			
		}
	}
}
