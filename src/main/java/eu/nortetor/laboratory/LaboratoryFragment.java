/*
 * A debug screen whose buttons each run one manual check. onCreateView looks up the buttons in the
 * layout and registers this fragment as their click listener, and onClick picks a private helper
 * or action by view id. Those actions swap in another screen through the host activity, start
 * SynchService, queue REST requests on the RestRequest singleton, or write sample rows to the
 * local database. Several helpers read the logged-in user from the Constants singleton and stop
 * with a toast when there is none. mAuthData is built in onCreate and is handed to the
 * authentication-error handlers of the GCM requests.
 */
package eu.nortetor.laboratory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import eu.dorrario.controls.TransButton;
import eu.dorrario.controls.TransDialog;
import eu.dorrario.library.StorageHelper;
import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.gcm.GCMManager;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.IController;
import eu.nortetor.library.QuestionDialog;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransFragmentActivity;
import eu.nortetor.map.downloader.MapListFragment;
import eu.nortetor.poi.IOnUnzipError;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.poi.PoiDetailsDescriptionFragment;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersUser;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.rest.request.GCMServerRequest;
import eu.nortetor.rest.request.UserTasksRequests;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;
import eu.nortetor.synch.SynchTypeFactory;
import eu.nortetor.tasks.TaskListVerticalFragment;
import eu.nortetor.tasks.TaskProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LaboratoryFragment extends TransFragment implements View.OnClickListener {

	/**
	 * Buttons looked up from the inflated layout in onCreateView; onClick tells them apart by view
	 * id rather than through these fields.
	 */
	TransButton btSendBySMS;
	TransButton btPoiDetails;
	TransButton btSendCollectedLocations;
	TransButton btVehicleEditTest;
	TransButton btRunSynchService;
	TransButton btSynchronizePOI;
	TransButton btGenerateLocations;
	TransButton btDatabaseBackup;
	TransButton btTaskListVertical;
	TransButton btTaskConfirmation;
	TransButton btGCMPOIUpdate;
	TransButton btSendGCMRegId;
	TransButton btMapDownloader;
	
	/**
	 * Valid only after onCreate, because it needs the host activity.
	 */
	AuthData mAuthData;
	
	
	public LaboratoryFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built here rather than in the constructor because getActivity() returns null until the
		// fragment is attached.
		mAuthData = new AuthData(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_labolatory, container, false);		
		super.setTitle("DriveTeam Laboratory");
		
		// The casts require the layout to declare these ids as TransButton; any other widget type
		// throws ClassCastException here.
		btSendBySMS = (TransButton) rootView.findViewById(R.id.btSendBySMS);
		btSendBySMS.setOnClickListener(this);
		
		btPoiDetails =  (TransButton) rootView.findViewById(R.id.btPoiDetails);
		btPoiDetails.setOnClickListener(this);
		
		btSendCollectedLocations = (TransButton)rootView.findViewById(R.id.btSendCollectedLocations);
		btSendCollectedLocations.setOnClickListener(this);
		
		btVehicleEditTest = (TransButton)rootView.findViewById(R.id.btVehicleEditTest);
		btVehicleEditTest.setOnClickListener(this);
		
		btRunSynchService = (TransButton)rootView.findViewById(R.id.btRunSynchService);
		btRunSynchService.setOnClickListener(this);
		
		btSynchronizePOI = (TransButton)rootView.findViewById(R.id.btSynchronizePOI);
		btSynchronizePOI.setOnClickListener(this);
		
		btGenerateLocations = (TransButton)rootView.findViewById(R.id.btGenerateLocatoins);
		btGenerateLocations.setOnClickListener(this);
		
		btDatabaseBackup = (TransButton)rootView.findViewById(R.id.btDatabaseBackup);
		btDatabaseBackup.setOnClickListener(this);
		
		btTaskListVertical = (TransButton)rootView.findViewById(R.id.btTaskListVertical);
		btTaskListVertical.setOnClickListener(this);
		
		btTaskConfirmation = (TransButton)rootView.findViewById(R.id.btTaskConfirmation);
		btTaskConfirmation.setOnClickListener(this);

		btGCMPOIUpdate = (TransButton)rootView.findViewById(R.id.btGCMPOIUpdate);
		btGCMPOIUpdate.setOnClickListener(this);
		
		btMapDownloader = (TransButton)rootView.findViewById(R.id.btMapDownloader);
		btMapDownloader.setOnClickListener(this);
		
		return rootView;
	}	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Ids that no case lists fall through to default and do nothing.
		switch(v.getId()){
			case R.id.btSendBySMS:
				testSendBySMS();
			break;

			case R.id.btVehicleEditTest:
				RunVehicleEditTest();
			break;
			
			case R.id.btRunSynchService:
				// The builder from Constants is pointed at SynchService explicitly before
				// startService. RunVehicleEditTest uses the same three steps.
				SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
				builder.getIntent().setClass(getActivity(), SynchService.class);
				builder.startService();
			break;
			
			// Navigation cases cast the host activity, so a host that is not a
			// TransFragmentActivity (or an IController, for the task-confirmation case) throws
			// ClassCastException.
			case R.id.btPoiDetails:
				((TransFragmentActivity)getActivity()).switchContent(new PoiDetailsDescriptionFragment());				
			break;
			
			case R.id.btSendCollectedLocations:
				SendCollectedLocationsTest();
			break;
			
			case R.id.btSynchronizePOI:
				// The unzip-error callback is registered before upgrade() is called, so a failed
				// unpack during the upgrade shows the POI error toast.
				POIUtility.POIUpgradeBuilder upgradeBuilder = POIUtility.upgradeBuilder(getActivity());			
				upgradeBuilder.setUnzipErrorCallback(new IOnUnzipError() {					
					@Override
					public void onUnzipError() {
						Toast.makeText(getActivity(), R.string.poiUpdateError, Toast.LENGTH_SHORT).show();						
					}
				});			
				upgradeBuilder.upgrade();
			break;

			case R.id.btGenerateLocatoins:
				createSampleLocations();
			break;

			case R.id.btDatabaseBackup:
				backupDatabase();
			break;

			case R.id.btTaskListVertical:
				((TransFragmentActivity)getActivity()).switchContent(new TaskListVerticalFragment());
			break;

			case R.id.btTaskConfirmation:
				((IController)getActivity()).switchContent(TaskProblem.newInstance(1));
			break;
			
			case R.id.btGCMPOIUpdate:
				testPoiUpdate();	
			break;
			
			case R.id.btMapDownloader:
				((TransFragmentActivity)getActivity()).switchContent(new MapListFragment());
			break;

        default:

            break;

		}
		
	}
	
	/**
	 * Sends an order-confirmation request for the current user and a fixed list of three task ids.
	 * The listener shows a success toast only for RESULT_SUCCESS. Any other result code, and any
	 * Volley error, opens an error dialog with the server or Volley message.
	 */
	private void testSednOrderReciveConfirmation(){
		if(Constants.getInstance().getCurrnetUser() == null){
			Toast.makeText(getActivity(), "No user loged IN", Toast.LENGTH_LONG).show();
			return;
		}

		// ask about tasks
		final List<Integer> listaId = new ArrayList<Integer>();
		listaId.add(208983);
		listaId.add(209031);
		listaId.add(209058);
		
		int idUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
		Toast.makeText(getActivity(), "USER id:"+String.valueOf(idUser), Toast.LENGTH_LONG).show();
		
		// getDataType returns String.class to match the listener's generic parameter.
		TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
			
			@Override
			public void onResponse(ResponseObject<String> response) {
				int rsult_code = response.getCode();
				switch(rsult_code){
	        	case ResponseCodes.RESULT_SUCCESS:
	        		Toast.makeText(getActivity(), "RESULT_SUCCESS", Toast.LENGTH_LONG).show();
	        	break;

	        	default:
	        		TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, response.getMessage());
	        		dlg.Show();
	        	break;
				}
			}
			
			@Override
			public void onFinish(FinishResponse response) {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, error.getMessage());
        		dlg.Show();
			}
			
			@Override
			public Class<String> getDataType() {
				return String.class;
			}
		};
		
		
		
		UserTasksRequests requests = new UserTasksRequests();
		requests.sendOrderConfirmationRequest(idUser, listaId, listener);
	}
	
	/**
	 * Posts a fixed JSON body with the current user's headers and queues the request. Unlike the
	 * other request helpers, it does not check for a logged-in user first. The outcome is shown
	 * only as a short toast.
	 */
	private void testPoiUpdate(){
		RequestBuilder.DefaultRequestBuilder<String> builder = RestHelper.restBuilder();
		// The body is a fixed JSON object posted to the PHP domain's /drive/gcm path.
		builder.setData("{\"type\": \"SYNC_POI\"}");
		builder.setRequestHeaders( new RequestHeadersUser( Constants.getInstance().getCurrnetUser() ) );
		// The target comes from the active runtime environment's PHP domain, so switching
		// environments changes where this POST goes.
		String url = RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString()+"/drive/gcm";
		builder.setUrl( url );
		builder.setMethod( Request.Method.POST );
		
		builder.setListener(new TransBaseRequest.TransListener<String>()
		{
			@Override
			public void onResponse(ResponseObject<String> response)
			{
				Toast.makeText(getActivity(), "GCM success", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish(FinishResponse response)
			{

			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Toast.makeText(getActivity(), "GCM error", Toast.LENGTH_SHORT).show();
			}

			@Override
			public Class<String> getDataType() {
				return String.class;
			}
		});

		// The request is built only after the listener, headers, URL and method are set, so all of
		// them are in the queued request.
		RestRequest.getInstance().addRequest( builder.getRequest() );		
	}
	
	/**
	 * Sends the stored GCM registration id when there is one. Otherwise it shows a toast and calls
	 * register(); the id obtained that way is not sent by this call, so the button has to be used
	 * again.
	 */
	private void testSendGCMRegId(){
		if(Constants.getInstance().getCurrnetUser() == null){
			Toast.makeText(getActivity(), "No user loged IN", Toast.LENGTH_LONG).show();
			return;
		}
		String regId = GCMManager.getInstance(getActivity()).getRegistrationId();
		if(!regId.equals("")){
		
			TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
				
				@Override
				public void onResponse(ResponseObject<String> response) {
					int rsult_code = response.getCode();
					switch(rsult_code){
		        	case ResponseCodes.RESULT_SUCCESS:
		        		Toast.makeText(getActivity(), "Reg Id Send SUCCESS", Toast.LENGTH_LONG).show();
		        	break;
		        	
		        	default:
		        		TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, response.getMessage());
		        		dlg.Show();
		        	break;
					}
				}
				
				@Override
				public void onFinish(FinishResponse response) {
					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, error.getMessage());
					dlg.Show();
				}
				
				@Override
				public Class<String> getDataType() {
					return String.class;
				}
			};		
			
			GCMServerRequest GCMserverRequest = new GCMServerRequest();
			// GCMServerRequest returns a builder already holding the id and listener. User headers
			// and the authentication-error handler, which is built from mAuthData, are added
			// before getRequest.
			RequestBuilder.DefaultRequestBuilder<String> builder = GCMserverRequest.sendGCMRegIdRequest(regId, listener);	
	        builder.setRequestHeaders( new RequestHeadersUser( Constants.getInstance().getCurrnetUser() ) );
	        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(getActivity(), mAuthData));
			TransRequest<String> request = builder.getRequest();
			RestRequest.getInstance().addRequest(request);
		}else{
			Toast.makeText(getActivity(), "No regId", Toast.LENGTH_LONG).show();
			GCMManager.getInstance(getActivity()).register();
		}
	}

	
	/**
	 * Uses the private "Td2" preferences. While the ask flag is true, which is the default when it
	 * is unset, a question dialog is shown and its two buttons store the allow flag as true or
	 * false. Once the ask flag is false, the stored allow flag is only read and reported. This
	 * method itself never writes the ask flag; it only passes its key name to QuestionDialog.
	 */
	private void testSendBySMS(){
		final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);
		
		if(sharedPreferences.getBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS().toString(), true)){
				DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(getActivity(), "Send By SMS", Toast.LENGTH_SHORT).show();
					// commit() writes synchronously on the UI thread, so the choice is on disk by
					// the time the handler returns.
					sharedPreferences.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), true  ).commit();
				}
			};
			
			DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {					
					Toast.makeText(getActivity(), "do nothing", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), false  ).commit();
				}
			};
			
			QuestionDialog.showDialog(getActivity(), getActivity().getString(R.string.SMSSettingDialogHeader) ,
													 getActivity().getString(R.string.SMSSettingDialogMessage) , 
													 getActivity().getString(R.string.SMSSettingDialogPositiveButtonText) ,
													 getActivity().getString(R.string.SMSSettingDialogNegativeButtonText) ,
													 Constants.getSharedPreferencesOptionsAskAboutSMS().toString() ,
													 okButton,
													 cancelButton					
													 );
		}else{
			// The default of false means an allow flag that was never stored reports "do nothing".
			if(sharedPreferences.getBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), false)){
				Toast.makeText(getActivity(), "Send By SMS", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "do nothing", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Same request flow as testSendGCMRegId, but it sends a message through sendGCMMsgRequest.
	 * onResponse is wrapped in try/catch, so an exception while reading the result or showing the
	 * dialog is printed instead of thrown.
	 */
	private void testSendGCMMsg()
	{
		if(Constants.getInstance().getCurrnetUser() == null){
			Toast.makeText(getActivity(), "No user loged IN", Toast.LENGTH_LONG).show();
			return;
		}
		
		String message = "";
	  	  
	  	  TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
		
		@Override
		public void onResponse(ResponseObject<String> response) {
			try{
				int rsult_code = response.getCode();
				switch(rsult_code){
	        	case ResponseCodes.RESULT_SUCCESS:
	        		Toast.makeText(getActivity(), "RESULT_SUCCESS", Toast.LENGTH_LONG).show();
	        	break;
	
	        	default:
	        		TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, response.getMessage());
	        		dlg.Show();
	        	break;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onFinish(FinishResponse response) {
			
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			TransDialog dlg = new TransDialog(getActivity(), R.string.errorMsg, error.getMessage());
    		dlg.Show();
		}
		
		@Override
		public Class<String> getDataType() {
			return String.class;
		}
	};
	
	
	GCMServerRequest GCMserverRequest = new GCMServerRequest();
	RequestBuilder.DefaultRequestBuilder<String> builder = GCMserverRequest.sendGCMMsgRequest(message, listener);	
	builder.setRequestHeaders( new RequestHeadersUser( Constants.getInstance().getCurrnetUser() ) );
    builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(getActivity(), mAuthData));
	TransRequest<String> request = builder.getRequest();
	RestRequest.getInstance().addRequest(request);
	}
	
	

	/**
	 * Sends every stored location through a SynchTypeLocations sync. When the table is empty, it
	 * first creates five sample rows and then calls itself once.
	 */
	private void SendCollectedLocationsTest(){
		try{
			if(Constants.getInstance().getCurrnetUser() != null){
				
				final List<Location> listOfLocationsToSend = DatabaseManager.getInstance().getDBLocation().getAllLocations();
				if((listOfLocationsToSend==null)||(listOfLocationsToSend.size()==0)){

					// If no vehicle is selected, createSampleLocations shows its own toast and
					// writes nothing. The recursive call is then skipped, because it would find
					// the table empty again and repeat.
					createSampleLocations();
					// sample locations are only created when a vehicle is selected
					if(Constants.getInstance().getCurrnetUser().getDrivenVehicle() != null){
						// The recursive call now finds the five new rows and queues their sync,
						// then control returns here and the creation toast is also shown.
						SendCollectedLocationsTest();
					}
					Toast.makeText(getActivity().getApplicationContext(), "tworze lokalizacje do wyslania....",
						Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "Wysylam ... lokacji:"+String.valueOf(listOfLocationsToSend.size()),
						Toast.LENGTH_LONG).show();
				
					// The sync waits for an answer that is delivered on the UI thread, so it runs
					// in the background. The list is final so the Runnable can capture it.
					AsyncTask.execute(new Runnable() {
						  public void run() {
							  SynchTypeFactory syncTypeFactory = new SynchTypeFactory(getActivity(), Constants.getInstance().getCurrnetUser());
								SynchTypeFactory.SynchTypeLocations sync = new SynchTypeFactory.SynchTypeLocations(syncTypeFactory, listOfLocationsToSend);
								sync.execute();}
						});
				}
			}else{
				Toast.makeText(getActivity().getApplicationContext(), "Must be looged IN",
						Toast.LENGTH_LONG).show();			
			}
		}catch(Exception e){e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Copies the database file to nortetor_backup.db on external storage. An existing backup
	 * there is overwritten.
	 */
	private void backupDatabase(){
		
		File sd;
		// Any exception during the directory lookup or the copy is caught and ends the backup with
		// no message to the user.
		try{
			sd = StorageHelper.getExnternalDirectory();
		    File data = StorageHelper.getInternalDirectory();

		    String filesDir = getActivity().getFilesDir().getAbsolutePath();

		    File databaseDir = new File( new File(filesDir), "../databases");

		    // Nothing is copied when the external directory is not writable or the source file
		    // does not exist, and neither case is reported.
		    if (sd.canWrite()) {
		        // java.io.File collapses the doubled separators, so this resolves to
		        // data/eu.nortetor/databases/nortetor.db under the internal directory.
		        String  currentDBPath = "//data//eu.nortetor//databases//nortetor.db";
		        String backupDBPath = "nortetor_backup.db";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = new File(sd, backupDBPath);

		        if (currentDB.exists()) {
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            // FileOutputStream truncates an existing backup, so a shorter new copy leaves
		            // no stale bytes at the end.
		            FileChannel dst = new FileOutputStream(backupDB).getChannel();
		            // Copies src.size() bytes into the output channel starting at position 0,
		            // which is a whole-file copy.
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        }
		    }
		} catch (Exception e) {

		}
	}
	
	/**
	 * Writes five Location rows for the logged-in user's current vehicle and office. It returns
	 * with a toast if there is no user or no selected vehicle.
	 */
	private void createSampleLocations(){
		
		if(Constants.getInstance().getCurrnetUser() == null){
			Toast.makeText(getActivity().getApplicationContext(), "Zaloguj się.", Toast.LENGTH_SHORT).show();
			return;
		}

		if(Constants.getInstance().getCurrnetUser().getDrivenVehicle() == null){
			Toast.makeText(getActivity().getApplicationContext(), "Aktualy uzytkownik nie ma wybranego pojazdu.", Toast.LENGTH_SHORT).show();
			return;
		}

	    int idUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
	    int idVehicle = Constants.getInstance().getCurrnetUser().getDrivenVehicle().getIdVehicle();
		int idOffice = Constants.getInstance().getCurrnetUser().getTransUser().getNoOffice();

		Log.d("TD2","idUser - " + String.valueOf(idUser) );
		Log.d("TD2","idVehicle - " + String.valueOf(idVehicle) );

		DatabaseManager.LocationDB locationDB = DatabaseManager.getInstance().getDBLocation();

		// Longitude is 20 to 25 plus a fixed fraction, and latitude is 49 to 52 plus a fixed
		// fraction. For example, nextInt(6)=3 and nextInt(4)=0 give longitude 23.326445 and
		// latitude 49.5641545.
		int minX = 20;
		int minY = 49;

		Random r = new Random();
		for(int i=0; i<5;i++){
			int X = r.nextInt(6)+minX;
			int Y = r.nextInt(4)+minY;
			Date data = new Date();
			// Each row gets a fresh Date moved forward by i seconds, so the five timestamps fall 0
			// to 4 seconds after creation. Date rolls seconds past 59 into the next minute.
			data.setSeconds(data.getSeconds()+i);
			Location location = new Location();
			location.setCreated(data);
			location.setIdUser(idUser);
			location.setIdVehicle(idVehicle);
			location.setIdOffice(idOffice);
			// Speed equals the loop index, so the rows carry speeds 0 through 4.
			location.setSpeed(i);
			location.setLatitude(Y+0.5641545);
			location.setLongitude(X+0.326445);
			locationDB.addLocation(location);
		}
	}
	
	/**
	 * Changes the capacity of the first three stored vehicles, queues an UPDATE DataSynch entry
	 * for each by its local id, and starts SynchService. With fewer than three vehicles nothing is
	 * queued.
	 */
	private void RunVehicleEditTest(){
		// przygotowuje troche danych testowych
		List<Vehicle> lista_pojazdow = null;
		try {
			// On SQLException the list stays null, so the error toast is followed by the
			// too-few-vehicles toast below.
			lista_pojazdow = DatabaseManager.getInstance().getDBNorteTorHelper().getVehicleDao().queryForAll();
		} catch (SQLException e) {
			Toast.makeText(getActivity().getApplicationContext(), "Blad przy pobieraniu pojazdów z bazy danych.", Toast.LENGTH_SHORT).show();
		} 
		
		if((lista_pojazdow != null) && (lista_pojazdow.size()>=3)){
			Vehicle v1 = lista_pojazdow.get(0);
			Vehicle v2 = lista_pojazdow.get(1);
			Vehicle v3 = lista_pojazdow.get(2);
			
		 	v1.setCapacity(v1.getCapacity()+1);
		 	// v2 and v3 are based on v1's already-incremented capacity. For example, if v1 starts
		 	// at 10, the three vehicles become 11, 13 and 14.
		 	v2.setCapacity(v1.getCapacity()+2);
		 	v3.setCapacity(v1.getCapacity()+3);
			
		 	try {
				DatabaseManager.getInstance().getDataSynchDB().addDataSynch(v1.getIdVehicleLocal(), DataSynch.Type.UPDATE, v1);
				DatabaseManager.getInstance().getDataSynchDB().addDataSynch(v2.getIdVehicleLocal(), DataSynch.Type.UPDATE, v2);
				DatabaseManager.getInstance().getDataSynchDB().addDataSynch(v3.getIdVehicleLocal(), DataSynch.Type.UPDATE, v3);
				Toast.makeText(getActivity().getApplicationContext(), "Pojazdy dodane do serwisu aktualizacji", Toast.LENGTH_SHORT).show();
				SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
				builder.getIntent().setClass(getActivity(), SynchService.class);
				builder.startService();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), "Blad przy uppdate lokalnej bazy", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getActivity().getApplicationContext(), "Brak pojazdów w lokalnej bazie, lub jest ich za malo... potrzebne mi 3", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Results delivered to this fragment are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
